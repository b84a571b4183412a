/*
 * Binds service outlet records to rows with four text fields and a map button. The records are
 * maps with "service_name", "straight_line_distance", "telephone" and "detail_address". Each row's
 * map button carries that row's map as its tag, so the one shared click listener can tell which
 * outlet was chosen; the appointment button is hidden on every row. setData swaps the list and
 * redraws.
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

import java.util.HashMap;
import java.util.List;

/**
 * 查询附近理赔网点的Adapter
 */
public class NetAddressListClaimsOutletsAdapter extends BaseAdapter {
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext ;
	private List<PAHashMap<String, Object>> mData;
	LayoutInflater mIinflate = null ;
	private int mResourceID  = -1;
	private HashMap<String, Object> mCityInfoMap ;
	
	public NetAddressListClaimsOutletsAdapter( Context ctx , List<PAHashMap<String, Object>> _data , int resID ){
		mContext = ctx ;
		mResourceID = resID ;
		mIinflate = LayoutInflater.from( ctx ) ;
		mData = _data ;
	}
	
	public int getCount() {
		return mData.size() ;
	}
	public Object getItem(int position) {
		return mData.get(position) ;
	}
	public long getItemId(int position) {
		return position ;
	}
	
	public View getView(int position, View convertView, ViewGroup arg2) {
		HashMap<String, Object> map = mData.get(position) ;
		
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder() ;
			convertView = mIinflate.inflate(mResourceID, null);
			
			holder.text1 = ((TextView) convertView.findViewById(R.id.text1)) ;
			holder.text2 = ((TextView) convertView.findViewById(R.id.text2)) ;
			holder.text3 = ((TextView) convertView.findViewById(R.id.text3)) ;
			holder.text4 = ((TextView) convertView.findViewById(R.id.text4)) ;
			holder.buttonLayout = convertView.findViewById(R.id.main_netaddresslist_adapteritem_buttonlayout) ;
			holder.appointmentBtn = convertView.findViewById(R.id.main_netaddresslist_adapteritem_appointmentBtn) ;
			// Hidden once at inflation; nothing here shows it again, so recycled rows stay hidden
			// too.
			holder.appointmentBtn.setVisibility(View.GONE);
			holder.mapBtn = convertView.findViewById(R.id.main_netaddresslist_adapteritem_mapBtn) ;
			// One listener shared by all rows, set only at inflation; the per-row tag set below
			// tells the rows apart.
			holder.mapBtn.setOnClickListener( mapBtnOnClickListener );
			
			convertView.setTag(holder); 
		}else{
			holder = (ViewHolder) convertView.getTag() ;
		}
		
		//设置地图的Button的Tag
		holder.mapBtn.setTag(map);
		// Each field uses toString, so a missing key throws NullPointerException.
		holder.text1.setText( map.get("service_name").toString() );
		
		// The distance value is followed by a unit suffix taken from the string resources.
		String text2 = map.get("straight_line_distance").toString() + mContext.getResources().getString(R.string.main_netaddresslist_adapter_item_Txt2_rightText) ;
		holder.text2.setText( text2 );
		holder.text3.setText( map.get("telephone").toString() );

		holder.text4.setText( map.get("detail_address").toString() );
		
		return convertView ;
	}
	
	public void setData( List<PAHashMap<String, Object>> data ){
		this.mData = data ;
		notifyDataSetChanged();
	}
	
	public void setCityInfo( HashMap<String, Object> map ){
		mCityInfoMap = map ;
	}
	
	View.OnClickListener mapBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	private class ViewHolder{
		public TextView text1 ;
		public TextView text2 ;
		public TextView text3 ;
		public TextView text4 ;
		public View buttonLayout ;
		public View appointmentBtn ; //预约
		public View mapBtn ;  //地图
	}
	
}
