/*
 * Lists a user's car plates, one row per plate, each showing a fixed label, the plate text and a
 * delete button. The button is visible only while the static edit flag on UserSetting is set. Each
 * button's tag carries its row position, and one shared listener reads it. The listener refuses to
 * delete the last remaining plate. Otherwise it asks for confirmation, then removes the plate
 * through UserInfo, refreshes the adapter and passes the ListView to
 * G.setListViewHeightBasedOnChildren.
 */
package com.pingan.carselfservice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.global.TipsDialog;
import com.pingan.carselfservice.main.CarMarkInfo;
import com.pingan.carselfservice.main.UserInfo;
import com.pingan.carselfservice.main.UserSetting;

import java.util.List;

/*
 * 该Adapter 用于在 个人设置主界面的车牌listView
 */
public class UserSettingCarNumListAdapter extends BaseAdapter
{
    private List<CarMarkInfo> mData;
    private LayoutInflater mInflater = null;
    private int mResourceID = -1;
    private Context mContext;
    /**
     * Kept only so it can be handed to the height call after a deletion.
     */
    private ListView mCarNumList;
    /**
     * Deletions go through this object; the adapter itself never removes anything from mData.
     */
    private UserInfo mUserInfo;

    public UserSettingCarNumListAdapter(Context _ctx,List<CarMarkInfo> data, int resId,ListView mCarNumList,UserInfo uInfo)
    {
        mContext = _ctx;
        mData = data;
        mInflater = LayoutInflater.from(_ctx);
        mResourceID = resId;
        this.mCarNumList = mCarNumList;
        mUserInfo = uInfo;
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
            convertView = mInflater.inflate(mResourceID, null);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text2);
            holder.button = (Button) convertView.findViewById(R.id.button);
            // The listener is attached only when a row is first inflated. Because rows are
            // recycled, the item it acts on comes from the tag that every bind sets, not from this
            // call.
            holder.button.setOnClickListener(mOnClickListener);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        CarMarkInfo carMarkInfo = mData.get(position);
        holder.text1.setText(R.string.main_userSetting_carNumTxt_text);
        holder.text2.setText(carMarkInfo.carMark);
        // The position is rewritten on every bind, so a recycled row's button points at the item
        // it now shows.
        holder.button.setTag(position);
        // 隐藏
        holder.button.setVisibility(View.GONE);
        if(UserSetting.CAREDITSTATUS){
            holder.button.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder
    {
        public TextView text1;
        public TextView text2;
        public Button button;
    }
    
    // 删除调车辆的Delete事件响应
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The tag holds the Integer boxed from the position set in getView.
            final int position = (Integer) v.getTag();
            // With exactly one plate left, an alert replaces the confirm dialog, so this button
            // can never empty the list.
            if(mData.size()==1){
                TipsDialog.showDialog(mContext, TipsDialog.TIPSDIALOG_ALERT, R.string.main_userSetting_adapter_removeLastCarMark_message);
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(R.string.tipsdialog_title);
            dialog.setMessage(R.string.main_userSetting_deletecarDialog);
            dialog.setPositiveButton(R.string.tipsdialog_positive, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The position is captured when the button is pressed but used to index mData
                    // only on confirmation, so it reads whatever mData holds at that moment.
                    CarMarkInfo carMarkInfo = mData.get(position);
                    mUserInfo.removeCarMark(carMarkInfo);
                    notifyDataSetChanged();
                    G.setListViewHeightBasedOnChildren(mCarNumList);
                }
            });
            dialog.setNegativeButton(R.string.tipsdialog_Negative, null);
            dialog.show();

        }
    };

}
