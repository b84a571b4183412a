/*
 * Lists injury-accident case records, each row showing report id, car mark and report time. The
 * row shows either a mediation button, when has_reserve_injure_mediation is 0, or the details of
 * the first reservation found in the record. Each bind tags the row's map onto both buttons, so
 * the shared listeners act on the clicked record. One listener confirms in a dialog and then dials
 * the survey contact, falling back to a hotline string resource when the contact is empty. The
 * other opens AppointmentMediation with the whole map. ConvertViewOnClickListener toggles a row's
 * button layout and tracks the last clicked position, and hideItem collapses one row.
 */
package com.pingan.carselfservice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.AppointmentMediation;
import com.pingan.paframe.util.PAHashMap;

import java.util.List;

/**
 * 
 * 人伤事故案件Adapter
 * 
 * 
 */
public class PersonInjureAdapter extends BaseAdapter {

	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private int mResourceID;
	LayoutInflater mIinflate = null;
	private List<PAHashMap<String, Object>> mData;

	public PersonInjureAdapter(Context ctx,
			List<PAHashMap<String, Object>> _data, int resID) {
		this.mContext = ctx;
		this.mResourceID = resID;
		mIinflate = LayoutInflater.from(ctx);
		mData = _data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Kept as PAHashMap rather than HashMap because getListByKey and getStringBykey are needed
		// below.
		PAHashMap<String, Object> map = mData.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mIinflate.inflate(mResourceID, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			holder.text5 = (TextView) convertView.findViewById(R.id.text5);
			holder.text6 = (TextView) convertView.findViewById(R.id.text6);
			
			holder.appointmentInfoLayout = convertView.findViewById(R.id.main_personinjure_adapteritem_appointmentInfoLayout);
			
			holder.buttonLayout = convertView
					.findViewById(R.id.main_personinjure_adapteritem_buttonlayout);
			holder.intimateOnlineBtn = holder.buttonLayout
					.findViewById(R.id.main_personinjure_adapteritem_intimateOnlineBtn);
			holder.mediateBtn = holder.buttonLayout
					.findViewById(R.id.main_personinjure_adapteritem_mediateBtn);

			holder.intimateOnlineBtn
					.setOnClickListener(intimateOnlineBtnOnClickListener);
			holder.mediateBtn.setOnClickListener(mediateBtnOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.intimateOnlineBtn.setTag(map);
		holder.mediateBtn.setTag(map);

		holder.text1.setText(map.get("report_id").toString());
		holder.text2.setText(map.get("car_mark").toString());
		holder.text3.setText(map.get("report_time").toString());
		
		// Both are reset to GONE on every bind and only revealed below, so a recycled row does not
		// show the previous record's state.
		holder.appointmentInfoLayout.setVisibility(View.GONE);
		holder.mediateBtn.setVisibility(View.GONE);
		
		// The flag arrives as a string and is parsed; a non-numeric value throws
		// NumberFormatException. 0 shows the mediation button, and any other value, e.g. 1, looks
		// up reservation details instead.
		int has_reserve_injure_mediation = Integer.valueOf(map.get("has_reserve_injure_mediation").toString());
		if (has_reserve_injure_mediation == 0) {
			holder.mediateBtn.setVisibility(View.VISIBLE);
		} else {
			// When the lookup returns null, the info layout stays hidden. A non-null list must
			// hold at least one item, since only element 0 is read.
			List<PAHashMap<String, Object>> reservationInfoMaps = map.getListByKey("injure_case_info/reservation_info_list", "reservation_info");
			if (reservationInfoMaps != null) {
				PAHashMap<String, Object> reservationInfoMap = reservationInfoMaps.get(0);
				holder.appointmentInfoLayout.setVisibility(View.VISIBLE);
				String reservation_initiate_name = reservationInfoMap.getStringBykey("reservation_initiate_name");
				String reservation_time = reservationInfoMap.getStringBykey("reservation_time");
				String reservation_initiate_time = reservationInfoMap.getStringBykey("reservation_initiate_time");
				String reservation_contact_tel = reservationInfoMap.getStringBykey("reservation_contact_tel");
				
				// The format resource receives the initiator's name first and the initiation time
				// second.
				String text4 = String.format(mContext.getString(R.string.main_personinjure_adapter_item_Txt4_text),reservation_initiate_name, reservation_initiate_time);
				String text6 = mContext.getString(R.string.main_personinjure_adapter_item_Txt6_text);
				// The contact part is appended only when a contact number is present.
				if (!reservation_contact_tel.equals("")) {
					text6 += String.format(mContext.getString(R.string.main_personinjure_adapter_item_Txt6_text2),reservation_contact_tel);
				}
				
				holder.text4.setText(text4);
				holder.text5.setText(reservation_time);
				holder.text6.setText(text6);
				
			}
		}
		
		return convertView;
	}

	private class ViewHolder {

		public TextView text1, text2, text3, text4, text5, text6;
		
		public View appointmentInfoLayout;
		
		public View buttonLayout, intimateOnlineBtn, mediateBtn;
	}

	View.OnClickListener intimateOnlineBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PAHashMap<String, Object> map = (PAHashMap<String, Object>) v.getTag();
			String injure_survey_user_tel = map.getStringBykey("injure_survey_user_tel");
			// The message is built before the emptiness check and is replaced together with the
			// number when the survey contact is null or empty.
			String message = String.format(mContext.getString(R.string.main_personinjure_adapteritem_mediateBtn_callInjure), injure_survey_user_tel);
			if (injure_survey_user_tel == null || injure_survey_user_tel.equals("")) {
				injure_survey_user_tel = mContext.getString(R.string.phone_95511);
				message = mContext.getString(R.string.main_personinjure_adapteritem_mediateBtn_call95511);
			}
			// A final copy is needed because the anonymous dialog listener captures it, and
			// injure_survey_user_tel is reassigned above.
			final String tel = injure_survey_user_tel;
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.tipsdialog_title);
			dialog.setMessage(message);
			// A null listener means the negative button only dismisses the dialog.
			dialog.setNegativeButton(R.string.tipsdialog_Negative, null);
			dialog.setPositiveButton(
			R.string.main_personinjure_adapteritem_callDialog_positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials without further confirmation and needs the
							// CALL_PHONE permission; the dialog above is the user's only
							// confirmation.
							Intent phoneIntent = new Intent(
									"android.intent.action.CALL", Uri
											.parse("tel:"
													+ tel));
							mContext.startActivity(phoneIntent);

						}
					});

			dialog.show();
		}
	};

	View.OnClickListener mediateBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PAHashMap<String, Object> map = (PAHashMap<String, Object>) v.getTag();

			Intent intent = new Intent(mContext,
					AppointmentMediation.class);
			// The cast works because the map is a HashMap, which implements Serializable; the
			// activity receives the whole record under the key "map".
			intent.putExtra("map", (java.io.Serializable) map);
			mContext.startActivity(intent);

		}
	};

	// ------------选中item展开----------//
	private int mSelectedPosition = -1;

	/**
	 * Each instance stores the position it was made for. A click toggles the button layout inside
	 * the clicked row and records that position. When the click lands on a different row than the
	 * last one recorded, the visible rows are rebound. Example: clicking row 2 first does no
	 * refresh and records 2; clicking row 5 refreshes and records 5; clicking row 5 again only
	 * toggles.
	 */
	class ConvertViewOnClickListener implements View.OnClickListener {
		int position;

		public ConvertViewOnClickListener(int _position) {
			this.position = _position;
		}

		@Override
		public void onClick(View v) {
			View buttonLayout = v
					.findViewById(R.id.main_personinjure_adapteritem_buttonlayout);
			if (buttonLayout.getVisibility() == View.GONE) {
				buttonLayout.setVisibility(View.VISIBLE);
			} else {
				buttonLayout.setVisibility(View.GONE);
			}
			if (mSelectedPosition != -1 && mSelectedPosition != position) {
				notifyDataSetChanged();
			}
			mSelectedPosition = position;
		}
	}

	/**
	 * v must be a row view that contains the button layout, or findViewById returns null.
	 */
	public void hideItem(View v) {
		v.findViewById(R.id.main_personinjure_adapteritem_buttonlayout)
				.setVisibility(View.GONE);
	}
}
