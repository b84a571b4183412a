/*
 * Binds a list of material records, each a map with "doc_name" and "doc_type", to rows that show a
 * name, a status line and a status icon. For each row, getView reuses or inflates the layout. It
 * then calls getMaterialStageText, which looks the doc_type up through MaterialTypeManage, counts
 * the stored pictures by stage and picks a text and an icon. Last, getBackgroundResId picks a
 * rounded or square background from the row's place in the list. setIsStartUpload switches every
 * row between a "pictures taken" view and an upload-progress view, then redraws the list.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.MaterialTypeManage;
import com.pingan.paframe.util.PAHashMap;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传补充材料主页面的Adapter
 */
public class MaterialSupplementInfoAdapter extends BaseAdapter {
	
	private Context mContext ;
	private List<PAHashMap<String, Object>> mData;
	private LayoutInflater mIinflate = null ;
	
	/**
	 * When true, a header sits above the first row, so row 0 is not the top of the rounded group.
	 */
	private boolean mHeaderExist = false ;
	private int mRound               = R.drawable.ui_headlistview_item_round_selector ;
	private int mNotRound            = R.drawable.ui_headlistview_item_roundnot_selector ;
	private int mTopRound            = R.drawable.ui_headlistview_item_roundtop_selector ;
	private int mBottomRound         = R.drawable.ui_headlistview_item_roundbottom_selector ;
	private MaterialTypeManage mMaterialTypeManage ;
	
	/**
	 * Row layout to inflate; it must contain image1, image2, text1 and text2, which getView looks
	 * up.
	 */
	private int mResourceID  = -1 ;
	/**
	 * Chooses which set of status texts getMaterialStageText returns; changed only through
	 * setIsStartUpload.
	 */
	private boolean mIsStartUpload = false ;
	
	public MaterialSupplementInfoAdapter( Context _ctx , List<PAHashMap<String, Object>> _data , 
			boolean _headerExist , int resId ){
		mContext = _ctx ;
		mData = _data ;
		mHeaderExist = _headerExist ;
		mIinflate = LayoutInflater.from( _ctx ) ;
		mResourceID = resId ;
		mMaterialTypeManage = MaterialTypeManage.instance();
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
	
	public void setIsStartUpload( boolean b ){
		mIsStartUpload = b ;
		// Redraws the visible rows so their status text and icon switch to the new mode at once.
		notifyDataSetChanged();
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder() ;
			convertView = mIinflate.inflate(mResourceID, null);
			holder.image1 = ((ImageView) convertView.findViewById(R.id.image1)) ;
			holder.image1.setImageResource(R.drawable.main_materialsupplementinfo_notakepic) ;
			holder.image2 = ((ImageView) convertView.findViewById(R.id.image2)) ;
			holder.text1 = ((TextView) convertView.findViewById(R.id.text1)) ;
			holder.text2 = ((TextView) convertView.findViewById(R.id.text2)) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only upload mode touches visibility; when the flag is false, a recycled row keeps
		// whatever visibility it had before.
		if ( mIsStartUpload ) {
			holder.image1.setVisibility(View.VISIBLE);
			holder.image2.setVisibility(View.GONE);
		}
		
		HashMap<String, Object> map = mData.get(position) ;
		// The toString call throws NullPointerException if the map has no "doc_name".
		holder.text1.setText( map.get("doc_name").toString() );
		
		String satgeText = getMaterialStageText( map , holder);
		holder.text2.setText( satgeText );
		
		int sourceResID = getBackgroundResId( position );
		convertView.setBackgroundResource( sourceResID );
		
		return convertView ;
	}
	
	/**
	 * Besides returning the text, this sets image1 on the given holder. Example: in upload mode,
	 * with doc_type "GX01" and a pic_list of 3 entries, 2 of them at the finished stage, the loop
	 * gives uoloadPicCount 2, so the text is "正在上传 2/3 张" and the icon is the uploading one.
	 */
	public String getMaterialStageText( HashMap<String, Object> map, ViewHolder holder ){
		int imageResId = -1 ;
		String stageText = "";
		String doc_type = map.get("doc_type").toString() ;
		try {
			JSONObject materialJson = mMaterialTypeManage.queryMaterialByDocType(  doc_type ) ;
			// No stored record for this doc_type: shows "未拍照" with the "not taken" icon.
			if ( materialJson == null ){
				//证件显示未拍照
				stageText = "未拍照" ;
				imageResId = R.drawable.main_materialsupplementinfo_notakepic ;
			}else{
				JSONArray picList = materialJson.getJSONArray("pic_list") ;
				int picItemCount = picList.length()  ;
				if ( picItemCount > 0 ){
					// Counts pictures at the finished stage; isUploadIng only records whether at
					// least one picture is at the uploading stage.
					int uoloadPicCount = 0  ;
					boolean isUploadIng = false ;
					for ( int i = 0 ; i < picItemCount ; i ++ ){
						JSONObject picItemJson = picList.getJSONObject(i) ;
						int stage = picItemJson.getInt("pic_item_stage") ;
						//3：已上传完成，2：正在上传
						if ( stage == MaterialTypeManage.PIC_ITEM_STAHE_UPLOADFINISH ){
							uoloadPicCount ++ ;
						}else if ( stage == MaterialTypeManage.PIC_ITEM_STAHE_UPLOAD && !isUploadIng ){
							isUploadIng = true ;
						}
					}
					
					// In upload mode, GX01 and 219 show per-picture counts. Other types show a
					// single state, where one finished picture already counts as done, and
					// "payment_info" uses the submit wording.
					if ( mIsStartUpload ){
						//开始上传时
						if ( doc_type.equals("GX01") || doc_type.equals("219")){
							//这两类证件按张数显示上传进度
							if ( uoloadPicCount == 0 ){
								if ( isUploadIng ){
									stageText = "正在上传" ;
									imageResId = R.drawable.main_materialsupplementinfo_upload ;
								}else{
									imageResId = R.drawable.main_materialsupplementinfo_takepic ;
									stageText = "等待上传" ;
								}
							}else if ( uoloadPicCount == picItemCount ){
								stageText = "上传完成 " + picItemCount + " 张" ;
								imageResId = R.drawable.main_materialsupplementinfo_uploadfinish ;
							}else{
								stageText = "正在上传 " + uoloadPicCount + "/" + picItemCount + " 张" ;
								imageResId = R.drawable.main_materialsupplementinfo_upload ;
							}
						}else{
							if ( uoloadPicCount > 0 ){
								if ( doc_type.equals("payment_info"))
									stageText = "已提交" ;
								else
									stageText = "上传完成" ;
								imageResId = R.drawable.main_materialsupplementinfo_uploadfinish ;
							}else if ( isUploadIng ){
								if ( doc_type.equals("payment_info"))
									stageText = "正在提交" ;
								else
									stageText = "正在上传" ;
								imageResId = R.drawable.main_materialsupplementinfo_upload ;
							}else{
								if ( doc_type.equals("payment_info"))
									stageText = "等待提交" ; 
								else
									stageText = "等待上传" ;
								imageResId = R.drawable.main_materialsupplementinfo_takepic ;
							}
						}
					}else{
						// Before upload starts, the text only reports how many pictures are
						// stored, or that the account is set for payment_info.
						if ( doc_type.equals("GX01") || doc_type.equals("219")){
							stageText = "已拍摄" + picItemCount + "张" ; 
						}else{
							if ( doc_type.equals("payment_info")){
								stageText = "账户已设";
							}else{
								stageText = "已拍摄" + picItemCount + "张" ; 
							}
						}
						imageResId = R.drawable.main_materialsupplementinfo_takepic ;
					}
				}else{
					if ( doc_type.equals("payment_info"))
						stageText = "账户空缺" ;
					else
						stageText = "尚未拍摄" ; 
					imageResId = R.drawable.main_materialsupplementinfo_notakepic ;
				}
			}
		} catch (JSONException e) {
			// The assignments come after all reads, so a JSON error leaves the text empty and
			// imageResId at -1.
			e.printStackTrace();
		}
		
		// -1 means no branch chose an icon, so image1 keeps its previous picture.
		if ( imageResId != -1 ){
			holder.image1.setImageResource( imageResId ) ;
		}
		
		return stageText;
	}
	
	/**
	 * Example: with no header and 3 rows, row 0 gets the top-rounded background, row 1 the square
	 * one and row 2 the bottom-rounded one; a single row gets the fully rounded one. With a
	 * header, row 0 is square, or bottom-rounded if it is also the last row.
	 */
	public int getBackgroundResId( int position ){
		int rtnResourceId = -1 ;
		
		if ( position == 0 ){
			if ( mHeaderExist ){
				if ( position == mData.size()-1 ){
					rtnResourceId = mBottomRound;
				}else{
					rtnResourceId = mNotRound;
				}
			}else{
				if ( position == mData.size()-1 ){
					rtnResourceId = mRound;
				}else{
					rtnResourceId = mTopRound ;
				}
			}
		}else{
			if ( position == mData.size()-1 ){
				rtnResourceId = mBottomRound ;
			}else{
				rtnResourceId = mNotRound;
			}
		}
		
		return rtnResourceId ;
	}
	/**
	 * Kept as the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		public ImageView image1 ;
		public ImageView image2 ;
		public TextView  text1  ;
		public TextView  text2  ;
	}
}
