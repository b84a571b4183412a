/*
 * Backs one step's thumbnail grid with a bitmap list and a parallel id list shared with the
 * gallery adapter, so both must stay the same length and order. Each cell shows its bitmap with a
 * delete mark, which is hidden on the last cell holding the camera icon, and carries its slot id
 * as its view id so click handlers can tell which photo was chosen.
 */
package com.pingan.carselfservice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pingan.carselfservice.R;

import java.util.List;

public class TakePicGuideGalleryItemGridAdapter extends BaseAdapter {
	private final String TAG = this.getClass().getSimpleName();

	private List<Bitmap> mBitmapList = null;
	private List<Integer> mBitmapIDList;
	private LayoutInflater mIinflate = null;

	public TakePicGuideGalleryItemGridAdapter(Context ctx, List<Bitmap> list, List<Integer> ID) {
		mBitmapList = list;
		mBitmapIDList = ID;
		mIinflate = LayoutInflater.from(ctx);
	}

	public void setData(List<Bitmap> list, List<Integer> ID) {
		mBitmapList = list;
		mBitmapIDList = ID;
	}

	@Override
	public int getCount() {
		return mBitmapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 得到一个指定的VIEW 例如为一个layout的界面
			convertView = mIinflate
					.inflate(
							R.layout.main_takepicguide_gallery_adpter_item_grid_item,
							null);
		}
		ImageView image = (ImageView) convertView
				.findViewById(R.id.main_takepicguide_gallery_adpter_item_grid_item_image);
		image.setImageBitmap(mBitmapList.get(position));
		ImageView deleteImage = (ImageView) convertView
				.findViewById(R.id.main_takepicguide_gallery_adpter_item_grid_item_deleteimage);
		deleteImage.setVisibility(View.VISIBLE);
		if (position == mBitmapList.size() - 1) {
			deleteImage.setVisibility(View.INVISIBLE);
		}
		// The slot id becomes the view id; the camera cell gets -1.
		convertView.setId(mBitmapIDList.get(position));
		convertView.setVisibility(View.VISIBLE);
		// The sixth cell is always made invisible, whatever it holds.
		if (position == 5) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Removes from both lists at the same index to keep them aligned. Example: [t0, camera] after
	 * removing position 0 leaves [camera], which is then removed too, so the lists are empty and
	 * the gallery hides the grid on the next bind.
	 */
	public void removeItem(int position) {
		mBitmapList.remove(position);
		mBitmapIDList.remove(position);
		if (mBitmapList.size() == 1) {
			// The camera icon is a shared resource bitmap and stays alive for other grids.
			mBitmapList.remove(0);
			mBitmapIDList.remove(0);
		}
	}
}
