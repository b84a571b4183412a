/*
 * Lists message types for the current device, one row per type with its count and newest entry,
 * plus one trailing row for car tasks when there are any. Data is reloaded on every onResume, and
 * the inner adapter reads mInfoDatas and mTasks from the activity directly, so those two fields
 * decide both the row count and which row is the task row. The click handler uses the same rule:
 * position equal to mInfoDatas.size() is the task row, any lower position opens the detail screen
 * for that type.
 */
package cw.cex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.cex.module.R;

import cw.cex.integrate.CEXContext;
import cw.cex.integrate.IInfoManager;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.InfoManagerData;
import cw.cex.ui.task_of_car.TaskCarListActivity;
import cw.cex.ui.task_of_car.TaskOfCarData;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理：每种消息（报警、违章）一行，显示类型、条数和最新的一条；点一行打开该类型的消息列表。
 * 有出车任务时最后再加一行任务，点它打开任务列表。
 */
public class InfoManagerActivity extends Activity {
	private ListView mInfoList;
	private TextView mNoInfo;
	private IInfoManager mInfoManager;
	/**
	 * Statistics hook for the current device, told of each resume and pause of this screen.
	 */
	private IStatistics iStatistics;
	private ArrayList<InfoManagerData> mInfoDatas = new ArrayList<InfoManagerData>();
	private List<TaskOfCarData> mTasks = new ArrayList<TaskOfCarData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infomanager);
		((TextView) findViewById(R.id.TextTitle)).setText(R.string.info_manager);
		findViewById(R.id.btnHome).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInfoList = (ListView) findViewById(R.id.infoManager_List);
		mNoInfo = (TextView) findViewById(R.id.no_info_tv);
		// Both managers are fetched once for the device current at creation; a later change of
		// current device does not reach this instance.
		mInfoManager = CEXContext.getInfoManager(CEXContext.getCurrentCexNumber());
		iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
		mInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position exists only when mTasks is non-empty, since the task row is
				// counted only then and always sits right after the info rows.
				if (position == mInfoDatas.size()) {
					startActivity(new Intent(InfoManagerActivity.this, TaskCarListActivity.class));
					return;
				}
				Intent intent = new Intent(InfoManagerActivity.this, InfoManagerDetailActivity.class);
				// Putting the data object in an extra requires InfoManagerData to be Serializable
				// or Parcelable.
				intent.putExtra("data", mInfoDatas.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		iStatistics.setOnResume(this);
		// 从详细列表回来时可能删了消息，每次都重新读
		mInfoDatas = mInfoManager.getLatestInfoManagerOfTypes();
		mTasks = CEXContext.getTaskOfCar(CEXContext.getCurrentCexNumber()).getAllTask();
		// A new adapter makes the list call getCount and getView again against the freshly loaded
		// lists.
		mInfoList.setAdapter(new InfoAdapter(this));
		// The empty-state text shows only when there are neither messages nor tasks.
		mNoInfo.setVisibility(mInfoDatas.size() == 0 && mTasks.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		iStatistics.setOnPause(this);
	}

	class InfoAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		InfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			// With 2 message types and 3 tasks this gives 3 rows: positions 0 and 1 are types and
			// position 2 is the task row.
			return mInfoDatas.size() + (mTasks.size() > 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Past the info rows the item is the first task, which stands for the whole task row.
			return position < mInfoDatas.size() ? mInfoDatas.get(position) : mTasks.get(0);
		}

		@Override
		public long getItemId(int position) {
			return position < mInfoDatas.size() ? mInfoDatas.get(position).getId() : mTasks.get(0).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so each branch sets all four text views to keep stale text
			// from a reused row off screen.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.infomanager_item, parent, false);
			}
			// The task row summarises every task: the count is mTasks.size(), while time and
			// content come from mTasks.get(0).
			if (position == mInfoDatas.size()) {
				// 任务行：最新的任务在最前
				TaskOfCarData task = mTasks.get(0);
				((TextView) convertView.findViewById(R.id.tvInfoNote)).setText(R.string.taskof_car_list);
				((TextView) convertView.findViewById(R.id.tvInfoCount)).setText(String.format(
						mContext.getString(R.string.info_count), mTasks.size()));
				((TextView) convertView.findViewById(R.id.tvInfoTime)).setText(task.getIssuedTime());
				((TextView) convertView.findViewById(R.id.tvInfoData)).setText(task.getTaskContent());
				return convertView;
			}
			// The count shown is asked of the manager per type on each bind, not taken from this
			// row's data.
			InfoManagerData data = mInfoDatas.get(position);
			((TextView) convertView.findViewById(R.id.tvInfoNote)).setText(data.getInfoNote());
			((TextView) convertView.findViewById(R.id.tvInfoCount)).setText(String.format(
					mContext.getString(R.string.info_count), mInfoManager.getInfoManagerCount(data.getInfoType())));
			((TextView) convertView.findViewById(R.id.tvInfoTime)).setText(data.getInfoTime());
			((TextView) convertView.findViewById(R.id.tvInfoData)).setText(data.getInfoData());
			return convertView;
		}
	}
}
