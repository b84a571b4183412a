/*
 * Binds a list of string-keyed maps, one per claim task, to rows of five text views. Each row
 * keeps a view holder in its tag, so a recycled row skips the view lookups. getView reads five
 * fixed keys from each map and turns the status key into a label through getCaseStatus, which
 * reads string resources from the stored context. setRadius separately changes the backgrounds of
 * a row's first two children.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.paframe.util.PAHashMap;

import java.util.List;

/**
 * 理赔任务列表的Adapter
 */
public class TaskListAdapter extends BaseAdapter
{
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Built once from the constructor's context and reused for every row that getView inflates.
     */
    LayoutInflater mIinflate = null;
    private int mResourceID;
    /**
     * The caller's list object itself is kept, so getCount and getItem always reflect its current
     * contents.
     */
    private List<PAHashMap<String, Object>> mData;

    /**
     * 初始化
     * 
     * @param ctx
     * @param _data
     * @param resID
     */
    public TaskListAdapter(Context ctx,List<PAHashMap<String, Object>> _data,int resID)
    {
        mContext = ctx;
        mResourceID = resID;
        mIinflate = LayoutInflater.from(ctx);
        mData = _data;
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

            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);
            holder.text4 = (TextView) convertView.findViewById(R.id.text4);
            holder.text5 = (TextView) convertView.findViewById(R.id.text5);

            // Storing the holder lets the else branch reuse the five views without calling
            // findViewById again.
            convertView.setTag(holder); // 存储数据
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取当前位置的数据
        PAHashMap<String, Object> map = mData.get(position);
        // Each map must hold report_id, car_mark, case_deal_status, accident_place and report_time
        // with non-null values, because toString is called on each one.
        holder.text1.setText(map.get("report_id").toString());
        holder.text2.setText(map.get("car_mark").toString());
        // The status is parsed from its string form, so both 3 and "3" give 3. A value that is not
        // numeric throws NumberFormatException.
        String txt3text = getCaseStatus(Integer.valueOf(map.get("case_deal_status").toString()));
        holder.text3.setText(txt3text);
        holder.text4.setText(map.get("accident_place").toString());
        holder.text5.setText(map.get("report_time").toString());
        return convertView;
    }

    private class ViewHolder
    {
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public TextView text4;
        public TextView text5;
    }
    
    /**
     * Nothing happens when the version check fails or the view is null. A view that is not a
     * ViewGroup, or one with fewer than two children, throws inside the try, and the exception is
     * only logged.
     */
    public void setRadius(View view){
        if(G.SYSVERSION>=14){
            if(view!=null){
                try{
                    ViewGroup vg = (ViewGroup)view;
                    vg.getChildAt(0).setBackgroundResource(R.drawable.main_tasklist_adapteritem_leftlayout_selector_v4_0);
                    vg.getChildAt(1).setBackgroundResource(R.drawable.main_tasklist_adapteritem_rightlayout_selector_v4_0);
                }catch(Exception e){
                    Log.e(TAG, "class convert error");
                }
            }
        }
    }
    
    /**
     * Codes 1 to 4 map to localized labels. Any other value, such as 0 or 5, returns null.
     */
    public String getCaseStatus(int status)
    {
        String StausText =null;
        switch (status)
        {
        case 1:
            StausText = mContext.getString(R.string.CASE_DEAL_STATUS_BEGIN_NAME);
            break;
        case 2:
            StausText = mContext.getString(R.string.CASE_DEAL_STATUS_PROCESS_NAME);
            break;
        case 3:
            StausText = mContext.getString(R.string.CASE_DEAL_STATUS_FINISH_NAME);
            break;
        case 4:
            StausText = mContext.getString(R.string.CASE_DEAL_STATUS_LACK_NAME);
            break;
        }

        return StausText;
    }

}
