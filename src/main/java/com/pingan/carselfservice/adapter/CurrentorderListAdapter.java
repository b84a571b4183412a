/*
 * Lists the user's rescue requests, filling each row from a map of request fields. The
 * "salvation_state" code decides the status text and which sections and buttons are visible. The
 * call button dials a number from the string resources directly. The cancel button shows a confirm
 * dialog whose positive button dials the same number. The evaluation button opens ServeEvaluation
 * with the request id and its comment info.
 */
package com.pingan.carselfservice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.ServeEvaluation;
import com.pingan.paframe.util.PAHashMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class CurrentorderListAdapter extends BaseAdapter {

    private Context mContext;

    private List<PAHashMap<String, Object>> mData;
    private LayoutInflater mInflater;

    private int mResourceID;

    /**
     * cxt must be an Activity, because the evaluation click casts mContext to Activity to reuse
     * its Intent.
     */
    public CurrentorderListAdapter(Context cxt, List<PAHashMap<String,Object>> attr, int resID){
        super();
        mContext = cxt;
        mData = attr;
        mResourceID = resID;
        mInflater = LayoutInflater.from(cxt);
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so rows show the new data
     * only once the adapter is next notified.
     */
    public void setData(List<PAHashMap<String, Object>> data){
        this.mData = data;
    }
    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mData.size();
    }


    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Declared final so the evaluation listener created below can capture this row's map.
        final HashMap<String, Object> map = mData.get(position);
        // The holder is built only when a row is first inflated. The call and cancel listeners do
        // not depend on the row, so they are attached once here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(mResourceID, null);

            holder.text1 = (TextView) convertView.findViewById(R.id.text1);//申报流水号
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);//车牌
            holder.text3 = (TextView) convertView.findViewById(R.id.text3);//发起申请时间
            holder.text4 = (TextView) convertView.findViewById(R.id.text4);//当前状态
            holder.text5 = (TextView) convertView.findViewById(R.id.text5);//救援公司
            holder.text6 = (TextView) convertView.findViewById(R.id.text6);//调度人员
            holder.text7 = (TextView) convertView.findViewById(R.id.text7);//联系电话
            holder.text8_left = (TextView) convertView.findViewById(R.id.text8_left);//服务类型
            holder.text8 = (TextView) convertView.findViewById(R.id.text8);//服务类型

            holder.layout5 = convertView.findViewById(R.id.layout5);//救援公司
            holder.layout6 = convertView.findViewById(R.id.layout6);//调度人员
            holder.layout7 = convertView.findViewById(R.id.layout7);//联系方式

            holder.callButton = (Button) convertView.findViewById(R.id.callButton);//联系方式
            holder.callButton.setOnClickListener(callButtonOnClickListener);
            holder.cancelBtn = (Button) convertView.findViewById(R.id.cancelBtn);//申请取消
            holder.cancelBtn.setOnClickListener(cancelBtnOnClickListener);
            holder.mSuggestButton = (Button) convertView.findViewById(R.id.button);//评价
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each key read here must map to a non-null value, since toString() is called on it.
        holder.text1.setText(map.get("salvation_apply_id").toString());
        holder.text2.setText(map.get("car_mark").toString());
        holder.text3.setText(map.get("salvation_time").toString());
        // Filled from a fixed string resource, not from the map.
        holder.text5.setText(mContext.getString(R.string.main_currentorder_salvation_corporation));

        holder.text6.setText(map.get("salvation_person_name").toString());
        holder.text7.setText(map.get("salvation_person_telno").toString());
        // Reset on every bind because state "2" switches this label to the rescue type. Without
        // the reset, a recycled row would keep that label.
        holder.text8_left.setText(R.string.main_currentorder_type_apply);
        holder.text8.setText(map.get("salvation_type").toString());

        final String state = map.get("salvation_state").toString();

        // Visibility returns to defaults before the state branch because recycled rows keep what
        // the last bound row set. For example, a row reused from state "1" would otherwise still
        // show the dispatcher and phone sections.
        holder.cancelBtn.setVisibility(View.GONE);
        holder.callButton.setVisibility(View.GONE);
        holder.layout5.setVisibility(View.VISIBLE); // 救援公司
        holder.layout6.setVisibility(View.GONE); // 调度人员
        holder.layout7.setVisibility(View.GONE); // 联系电话

        // Codes with no branch here, such as "5", keep the defaults set above, and text4 is not
        // set for them.
        if (state.equals("0")) { // 该服务请求正在等待服务商接受
            holder.text4.setText(R.string.main_currentorder_state_wait);
            holder.cancelBtn.setVisibility(View.VISIBLE);
        } else if (state.equals("1")) { // 救援中心已经接受，调度员正在派车
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.layout6.setVisibility(View.VISIBLE); // 调度人员
            holder.layout7.setVisibility(View.VISIBLE); // 联系电话
            holder.text4.setText(R.string.main_currentorder_state_center);
        } else if (state.equals("2")) { // 服务已完成，等待用户评价
            // Finished requests show the actual service type under the rescue label instead of the
            // requested type.
            holder.text4.setText(R.string.main_currentorder_state_finish);
            holder.text8_left.setText(R.string.main_currentorder_type_rescue);
            holder.text8.setText(map.get("salvation_type_act").toString());
        } else if (state.equals("3")) { // 服务已过期
            holder.text4.setText(R.string.main_currentorder_state_already);
        } else if (state.equals("4")) { // 调度员将工单注销，服务终止
            holder.text4.setText(R.string.main_currentorder_state_logout);
        } else if (state.equals("7")) {
            // State "7" hides the company section and shows both the call and cancel buttons.
            holder.text4.setText( R.string.main_currentorder_state_netError);
            holder.layout5.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.cancelBtn.setVisibility(View.VISIBLE);
        }

        //评分
        holder.mSuggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("salvation_apply_id", map.get("salvation_apply_id").toString());
                // The cast throws if comment_info holds a non-Serializable value.
                b.putSerializable("comment_info", (Serializable)map.get("comment_info"));

                // Reuses the host activity's own Intent object. Its existing extras travel along
                // with "b" to ServeEvaluation, and the activity's Intent itself is retargeted.
                Intent intent = ((Activity)mContext).getIntent();
                intent.setClass(mContext, ServeEvaluation.class);
                intent.putExtra("b", b);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Shared by all rows, so it dials the same resource number whichever row is tapped;
     * ACTION_CALL needs the CALL_PHONE permission.
     */
    View.OnClickListener callButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String telNumber = mContext.getString(R.string.phone_95511);
            Intent intent = new Intent(
                    android.content.Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
            mContext.startActivity(intent);
        }
    };
    /**
     * Nothing is cancelled in the app. The positive button dials the number, and the negative
     * button has no listener, so it only dismisses the dialog.
     */
    View.OnClickListener cancelBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(R.string.tipsdialog_title);
            alert.setMessage(R.string.main_roadrescue_cleanDialog_message);
            alert.setNegativeButton(R.string.tipsdialog_Negative, null);
            alert.setPositiveButton(R.string.tipsdialog_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String telNumber = mContext.getString(R.string.phone_95511);
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                    mContext.startActivity(intent);
                }
            });
            alert.show();
        }
    };
    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder{

        public TextView text1; // 流水号
        public TextView text2; // 车牌
        public TextView text3; // 申请时间
        public TextView text4; // 流程状态
        public TextView text5; // 救援公司
        public TextView text6; // 调度员
        public TextView text7; // 联系电话
        public TextView text8; // 服务类型
        public TextView text8_left; // 服务类型的字符串的前部分
        public View layout5;
        public View layout6;
        public View layout7;
        public Button callButton;
        public Button cancelBtn;
        public Button mSuggestButton;//评价按钮
    }


}
