/*
 * Binds the FAQ list: each row shows a question and its answer from the row map, and the answer is
 * shown only when the map's "checked" entry is Boolean.TRUE. Row views are recycled through a
 * ViewHolder in the view's tag, so the expanded state must be reapplied on every bind.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.paframe.util.PAHashMap;

import java.util.List;

/**
 * 常见问题列表的Adapter：每行显示问题，"checked" 为 true 时展开答案
 */
public class QuestionsAnswersAdapter extends BaseAdapter
{
	private LayoutInflater mIinflate;
	/**
	 * Layout id of each row, supplied by the caller.
	 */
	private int mResourceID; // 列表项布局
	private List<PAHashMap<String, Object>> mData;

	public QuestionsAnswersAdapter(Context ctx, List<PAHashMap<String, Object>> _data, int resID)
	{
		mIinflate = LayoutInflater.from(ctx);
		mData = _data;
		mResourceID = resID;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mIinflate.inflate(mResourceID, null);
			holder.question = (TextView) convertView.findViewById(R.id.main_questionsanswers_list_question);
			holder.answer = (TextView) convertView.findViewById(R.id.main_questionsanswers_list_answer);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		PAHashMap<String, Object> map = mData.get(position);
		holder.question.setText(map.getStringBykey("question"));
		holder.answer.setText(map.getStringBykey("answer"));
		// 选中的问题展开答案，再次点击收起
		Object checked = map.get("checked");
		// Only a Boolean TRUE expands the answer; a missing entry, false or the string "true" all
		// collapse it, and GONE also frees the row's space. Setting it on each bind stops a
		// recycled, expanded view from showing an answer under another question.
		holder.answer.setVisibility(Boolean.TRUE.equals(checked) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder
	{
		public TextView question;
		public TextView answer;
	}
}
