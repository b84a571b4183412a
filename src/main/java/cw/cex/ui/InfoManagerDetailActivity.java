/*
 * Lists the stored info entries of the same type as the entry passed in the launching intent,
 * scrolled to the last one, and lets the user delete one by long-pressing it. The list comes from
 * the current device's info manager. After a confirmed delete, the activity asks that manager to
 * remove the chosen id, queries the type again and installs a fresh adapter on the result. Pause
 * and resume are reported to the statistics service.
 */
package cw.cex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IInfoManager;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.InfoManagerData;

import java.util.ArrayList;

public class InfoManagerDetailActivity extends Activity{
	private ImageButton btnHome;
	private ImageButton btnexplan;
	private ListView detialList;
	private InfoDetialAdapter adapter;
	InfoManagerData data;
	String title;
	private IInfoManager infoManager;
	private IStatistics iStatistics;
	/**
	 * Entries currently shown; replaced after every delete and used to map a long-pressed position
	 * back to a stored id.
	 */
	private ArrayList<InfoManagerData> infoManagerDatas;
	private ArrayList<Long> idList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodetail);
		init();
	}
	public void init(){
		btnHome = (ImageButton) findViewById(R.id.btnBack);
		// The layout's home button is held in this field and hidden, so only the back button,
		// which finishes the activity, remains.
		btnexplan = (ImageButton) findViewById(R.id.btnHome);
		btnexplan.setVisibility(View.GONE);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The intent must carry a Parcelable under "data"; its info type chooses the listed
		// entries and its note becomes the title.
		data = getIntent().getParcelableExtra("data");
		infoManager = CEXContext.getInfoManager(CEXContext.getCurrentCexNumber());
		infoManagerDatas = infoManager.getInfoManagerByType(data.getInfoType());
		iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
		title = data.getInfoNote();
		((TextView)findViewById(R.id.TextTitle)).setText(title);
		detialList = (ListView) findViewById(R.id.infoDetial_List);
		adapter = new InfoDetialAdapter(InfoManagerDetailActivity.this,infoManagerDatas);
		detialList.setAdapter(adapter);
		// Scrolls to the last row: with five entries the count is 5 and the selection goes to
		// position 4.
		detialList.setSelection(detialList.getAdapter().getCount() - 1);
		adapter.notifyDataSetChanged();
		detialList.setOnItemLongClickListener(new ItemClickLinster());
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reported to statistics on every pause; the matching resume report is made in
		// onPostResume, once the activity has fully resumed.
		iStatistics.setOnPause(this);
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		iStatistics.setOnResume(this);
	}
	class InfoDetialAdapter extends BaseAdapter{
		private ArrayList<InfoManagerData> infoDatas;
		private LayoutInflater inflater;
		private Context mContext;
		public InfoDetialAdapter(Context context,ArrayList<InfoManagerData> infoDatas){
			// A null query result becomes an empty list, so getCount returns 0 instead of
			// throwing.
			if (infoDatas != null) {
				this.infoDatas = infoDatas;
			}else{
				this.infoDatas = new ArrayList<InfoManagerData>();
			}
			inflater = LayoutInflater.from(context);
			mContext = context;
		}
		@Override
		public int getCount() {
			return infoDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return infoDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; deletion reads the stored id from the entry itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row inflates a new item layout; the time line is the alarm_time label followed
			// by the entry's time.
			convertView = inflater.inflate(R.layout.infodetial_item, null);
			TextView infotime = (TextView) convertView.findViewById(R.id.infodetial_time);
			TextView infoData = (TextView) convertView.findViewById(R.id.infodetial_data);
			infotime.setText(mContext.getResources().getString(R.string.alarm_time) 
			             + infoDatas.get(position).getInfoTime());
			infoData.setText(infoDatas.get(position).getInfoData());
			return convertView;
		}
	}
	class ItemClickLinster implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			new AlertDialog.Builder(InfoManagerDetailActivity.this).setTitle(R.string.notify)
			.setMessage(R.string.delete_notice)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {  
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {
			    	// The manager deletes by a list of ids, so the single chosen id is wrapped in
			    	// a new one-element list.
			    	idList = new ArrayList<Long>();
			    	idList.add(infoManagerDatas.get(position).getId());
			    	System.out.println("id>>>"+infoManagerDatas.get(position).getId());
					infoManager.deleteInfoManager(idList);
					// The store is queried again after deleting; the adapter holds the old list
					// reference, so a new adapter is built on the fresh list and set on the view.
					infoManagerDatas = infoManager.getInfoManagerByType(data.getInfoType());
					adapter = new InfoDetialAdapter(InfoManagerDetailActivity.this,infoManagerDatas);
					detialList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
			    	
			    }  })
			.setNegativeButton(R.string.cancel, null)
			.create()
			.show();

			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
		
	}

}
