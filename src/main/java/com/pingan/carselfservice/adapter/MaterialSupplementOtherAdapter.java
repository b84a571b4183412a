/*
 * Shows the pictures of one material record, its "pic_list" array, as rows with a thumbnail and an
 * editable memo. Memo edits go back into the array when the memo field loses focus. A long press
 * offers deletion, which rebuilds the array, stores it back into the material JSON and asks
 * MaterialTypeManage to save. If the material has no pic_list, the list starts empty.
 */
package com.pingan.carselfservice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.main.MaterialTypeManage;
import com.pingan.carselfservice.util.BitmapUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件照列表的Adapter
 */
public class MaterialSupplementOtherAdapter extends BaseAdapter {
	private final String TAG = getClass().getSimpleName();
	
	private Context mContext ;
	private JSONArray mData;
	private JSONObject mMaterialJson ;
	LayoutInflater mIinflate = null ;
	private int mResourceID ;
	
	public MaterialSupplementOtherAdapter( Context ctx , JSONObject materialJson , int resID ){
		mContext = ctx ;
		mResourceID = resID ;
		mIinflate = LayoutInflater.from( ctx ) ;
		mMaterialJson = materialJson ;
		try {
			// mData is the same array object held in materialJson, so memo edits reach the
			// material record directly.
			mData = materialJson.getJSONArray("pic_list");
		} catch (JSONException e) {
			mData = new JSONArray() ;
			e.printStackTrace();
		}
	}
	
	public int getCount() {
		return mData.length() ;
	}
	public Object getItem(int position) {
		Object o = null ;
		try {
			o = mData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o ;
	}
	public long getItemId(int position) {
		return position ;
	}
	
	public View getView(final int position, View convertView, ViewGroup arg2) {
		try {
			JSONObject map = (JSONObject) mData.get(position);
			ViewHolder holder ;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag() ;
			}else{
				holder = new ViewHolder() ;
				convertView = mIinflate.inflate(mResourceID, null);
				holder.image1 = ((ImageView) convertView.findViewById(R.id.image1)) ;
				holder.edit2 = ((EditText) convertView.findViewById(R.id.edit1)) ;
				convertView.setTag(holder); 
			}
			
			// A missing "pic_item_filepath" or "memo" key throws, which skips the rest of the
			// binding, so a recycled row keeps its old picture and memo.
			String filePath = map.getString("pic_item_filepath") ;
			File file = new File( filePath ) ;
			if ( file.exists()){
				//判断原图是否存在
				Bitmap bm = BitmapUtil.getBitmap( filePath , 10 );
				holder.image1.setImageBitmap( bm )  ;
			}else{
				holder.image1.setImageResource( R.drawable.takepicguide_picsample_1 ) ;
			}
			
			String mome = map.getString("memo").toString();
			holder.edit2.setText( mome ) ;
			// A new listener on each bind keeps the captured position in step with the row's
			// current position.
			holder.edit2.setOnFocusChangeListener(new Edit2OnFocusChangeListener( position ));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Set on every bind for the same reason, so a recycled row deletes its current entry.
		convertView.setOnLongClickListener( new ConvertViewOnLongClickListener( position )) ;
		
		return convertView ;
	}
	
	public void setData( JSONArray data ){
		// Only the displayed array is replaced; mMaterialJson keeps its own pic_list until
		// removeItem writes one back.
		this.mData = data ;
		notifyDataSetChanged();
	}
	
	/**
	 * Copies every entry except the one at position into a new array; for example, removing
	 * position 1 from [a, b, c] gives [a, c]. The result replaces "pic_list" in the material JSON
	 * before the save is requested, so the stored record matches the list. A position out of range
	 * copies every entry.
	 */
	public void removeItem( int position ){
		try {
			JSONArray _data = new JSONArray() ;
			for ( int i = 0 ; i < mData.length() ; i ++ ){
				if ( position != i ){
					_data.put(mData.get(i)) ;
				}
			}
			this.mData = _data ;
			mMaterialJson.put("pic_list", mData);
			notifyDataSetChanged();
			
			MaterialTypeManage.instance().notifysevaData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class ViewHolder{
		public ImageView image1 ;
		public EditText edit2 ;
	}
	
	/**
	 * 长按Item 触发删除效果
	 */
	class ConvertViewOnLongClickListener implements View.OnLongClickListener{
		/**
		 * Position captured when the row was bound.
		 */
		private int _position = 0 ;
		
		public ConvertViewOnLongClickListener( int position ){
			_position = position ;
		}
		
		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);  
			alert.setTitle("确认删除该项");  
			alert.setItems(new String[]{"删除"},new DialogInterface.OnClickListener() {  
			     @Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog has one item, so only index 0 ("删除") is handled.
					switch ( which ){
					case 0:
						//删除某条数据
						removeItem( _position );
						break ;
					}
			    }  
			 });  
			
			alert.show();
			
	        return true;  
		}
		
	}
	
	class Edit2OnFocusChangeListener implements View.OnFocusChangeListener{
		int _position = -1 ;
		
		public Edit2OnFocusChangeListener( int _position ){
			this._position = _position ;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The memo is saved only when focus is lost; the trimmed text overwrites "memo" of the
			// entry at the captured position.
			if ( !hasFocus ){
				try {
					String momo = ((EditText)v).getText().toString().trim();
					mData.getJSONObject(_position).put("memo", momo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
