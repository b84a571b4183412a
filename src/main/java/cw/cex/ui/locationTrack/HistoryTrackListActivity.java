/*
 * Shows a list of history track points taken from the launching intent's "data" extra, one row per
 * point with time, speed, direction and elevation, or a bold gray no-data message when the list is
 * null or empty. onCreate reads the list and hands it to showDate, which either binds a
 * HistoryAdapter or swaps the list for the message, then wires the buttons. Play and back end the
 * activity with a result code picked from the currently selected map engine. onPause and onResume
 * report to the statistics object fetched for the current CEX number.
 */
package cw.cex.ui.locationTrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.HistoryTrackData;
import cw.cex.integrate.IStatistics;

import java.util.ArrayList;

public class HistoryTrackListActivity extends Activity {
	private ListView listView;
	private HistoryAdapter adapter;
	private ImageButton btnHome;
	private ImageButton btnBack;
	private IStatistics iStatistics;
	private ArrayList<HistoryTrackData> data;
	/**
	 * Each result code pairs the pressed button (play or back) with the map engine selected at the
	 * moment of the press: 10 and 11 for Google Maps, 12 and 13 for MapABC, 14 and 15 for Baidu
	 * Maps. One code therefore tells the caller both things.
	 */
	private static final int RESULT_PLAY = 10;
	private static final int RESULT_BACK = 11;
	private static final int RESULT_PLAY_MABC = 12;
	private static final int RESULT_BACK_MABC = 13;
	private static final int RESULT_PLAY_BM = 14;
	private static final int RESULT_BACK_BM = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historydata);
		((TextView) findViewById(R.id.TextTitle)).setText(getResources()
				.getString(R.string.his_data));
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		Intent intent = getIntent();
		// This is null when the extra is absent; showDate and the play-button check below both
		// treat null like an empty list.
		data = intent.getParcelableArrayListExtra("data");
		showDate(data);
		// This must be assigned before onPause or onResume runs, since both call it directly.
		iStatistics = CEXContext
				.getIStatistics(CEXContext.getCurrentCexNumber());

		// The play button is only configured when there are points to show, and it is set to GONE
		// right after its image is set.
		if (data != null && data.size() > 0) {
			btnHome = (ImageButton) findViewById(R.id.btnHome);
			Drawable drawable = getResources().getDrawable(
					R.drawable.play_play_selector);
			btnHome.setImageDrawable(drawable);
			btnHome.setVisibility(View.GONE);
			btnHome.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If none of the three engines reports selected, no result is set and the
					// activity stays open.
					if (CEXContext.getMapEngineChooser().isGoogleMapsSelected()) {
						HistoryTrackListActivity.this.setResult(RESULT_PLAY);
						HistoryTrackListActivity.this.finish();
					} else if (CEXContext.getMapEngineChooser()
							.isMapABCSelected()) {
						HistoryTrackListActivity.this
								.setResult(RESULT_PLAY_MABC);
						HistoryTrackListActivity.this.finish();
					} else if (CEXContext.getMapEngineChooser()
							.isBaiduMapsSelected()) {
						HistoryTrackListActivity.this.setResult(RESULT_PLAY_BM);
						HistoryTrackListActivity.this.finish();
					}

				}
			});
		}
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CEXContext.getMapEngineChooser().isGoogleMapsSelected()) {
					HistoryTrackListActivity.this.setResult(RESULT_BACK);
					HistoryTrackListActivity.this.finish();
				} else if (CEXContext.getMapEngineChooser().isMapABCSelected()) {
					HistoryTrackListActivity.this.setResult(RESULT_BACK_MABC);
					HistoryTrackListActivity.this.finish();
				} else if (CEXContext.getMapEngineChooser().isBaiduMapsSelected()) {
					HistoryTrackListActivity.this.setResult(RESULT_BACK_BM);
					HistoryTrackListActivity.this.finish();
				}

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		iStatistics.setOnPause(HistoryTrackListActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		iStatistics.setOnResume(HistoryTrackListActivity.this);
	}

	/**
	 * Each call picks one of two display states: a bound list, or a hidden list with a centered
	 * message added to the enclosing layout.
	 */
	private void showDate(ArrayList<HistoryTrackData> historyTrackData) {
		if (historyTrackData != null && historyTrackData.size() > 0) {
			listView = (ListView) findViewById(R.id.historyListView);
			adapter = new HistoryAdapter(HistoryTrackListActivity.this,
					historyTrackData);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.historyListViewLinearLayout);
			layout.setGravity(Gravity.CENTER);
			ListView slistView = (ListView) findViewById(R.id.historyListView);
			slistView.setVisibility(View.GONE);
			TextView noData = new TextView(this);
			SpannableString sp = new SpannableString(getString(R.string.nodata));
			// The bold span runs from index 0 to the message length, so every character is bold.
			sp.setSpan(new StyleSpan(Typeface.BOLD), 0,
					getString(R.string.nodata).length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			noData.setText(sp);
			noData.setGravity(Gravity.CENTER);
			noData.setTextSize(16);
			noData.setTextColor(Color.GRAY);
			layout.addView(noData);
		}
	}

	class HistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HistoryTrackData> datas;

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public HistoryAdapter(Context context,
				ArrayList<HistoryTrackData> historyTrackData) {
			if (historyTrackData != null) {
				datas = historyTrackData;
			} else {
				datas = new ArrayList<HistoryTrackData>();
			}
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its four text views are cached in a ViewHolder tag only
			// when no recycled view is passed in. Otherwise the cached holder is reused, which
			// avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.historyitem, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvSpeed = (TextView) convertView
						.findViewById(R.id.tvSpeed);
				viewHolder.tvDirection = (TextView) convertView
						.findViewById(R.id.tvDirection);
				viewHolder.tvElevation = (TextView) convertView
						.findViewById(R.id.tvElevation);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HistoryTrackData item = datas.get(position);
			viewHolder.tvTime.setText(item.getTrackTime() + "");
			// The cast drops any fractional part, so a speed of 42.9 shows as 42; the other fields
			// use their default string form.
			viewHolder.tvSpeed.setText((int) item.getTrackSpeed() + "");
			viewHolder.tvDirection.setText(item.getTrackDirection() + "");
			viewHolder.tvElevation.setText(item.getTrackElevation() + "");
			return convertView;
		}

		class ViewHolder {
			TextView tvTime;
			TextView tvSpeed;
			TextView tvElevation;
			TextView tvDirection;
		}

	}

}
