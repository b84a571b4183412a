/*
 * Builds one gallery page per photo step from a JSON array whose entries each carry a "picTemp"
 * description and a "picItemList" of photo slots. loadData decodes, for each step, a main bitmap
 * and, for steps allowing several photos, the thumbnails already taken plus a trailing camera
 * icon, with an id list kept index-aligned to them. getView shows the main image and, when
 * thumbnails exist, a nested grid backed by TakePicGuideGalleryItemGridAdapter over the very same
 * lists, so removals in the grid change this adapter's data too. setPositionBitmap adds a newly
 * taken photo; grid touches are passed to the gallery set through setParent so swipes over the
 * grid still move it.
 */
package com.pingan.carselfservice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.listeners.IRemovePictrueListener;
import com.pingan.carselfservice.main.TakePicGuide;
import com.pingan.carselfservice.ui.MyGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePicGuideGalleryAdapter extends BaseAdapter {

	private final String TAG = this.getClass().getSimpleName();
	LayoutInflater mIinflate = null;
	private Context mContext;
	private List<HashMap<String, Object>> stepBmpList;
	private int mResourceID;
	public MyGallery mGallery;
	/**
	 * inSampleSize for the single main photo, decoding at a third of each dimension; newly added
	 * thumbnails use this plus one and loaded thumbnails use 8.
	 */
	private int sampleSize = 3;
	private String mReportId;
	private IRemovePictrueListener mIRemovePictrueListener;
	public static final String IMAGEBTIMAP = "image";
	public static final String GRIDBTIMAPS = "grids";
	public static final String GRIDID = "gridID";

	public TakePicGuideGalleryAdapter(Context ctx, JSONArray _data,
			int resID, String report_id) {
		mContext = ctx;
		mResourceID = resID;
		mIinflate = LayoutInflater.from(ctx);
		mReportId = report_id;
		stepBmpList = loadData(_data);
	}

	/**
	 * The JSONException is caught outside the loop, so a malformed step stops parsing and only the
	 * steps built before it are returned; picItemList must hold at least PicLimit entries or
	 * getJSONObject throws.
	 */
	public List<HashMap<String, Object>> loadData(JSONArray data) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			for (int k = 0; k < data.length(); k++) {
				// 每个岗位的图片
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject picItem = data.getJSONObject(k);// 岗位图片组
				JSONObject picTemp = picItem.getJSONObject("picTemp");// 要拍照的图片信息
				int picLimit = picTemp.getInt("PicLimit");// 最大照片张数
				String imageName = picTemp.getString("PicSampleName");
				// 样例图
				String packageName = mContext.getPackageName();
				// The sample image is found by resource name; getIdentifier returns 0 when no
				// drawable has that name.
				int imageId = mContext.getResources().getIdentifier(imageName,
						"drawable", packageName);
				JSONArray picItemList = picItem.getJSONArray("picItemList");// 要拍的照片
				Bitmap imgbmp;
				List<Bitmap> bmpList = new ArrayList<Bitmap>();
				List<Integer> bmpID = new ArrayList<Integer>();
				// Multi-photo steps always show the sample as main image; only slots with a photo
				// produce a thumbnail, with the slot index as its id. Example: PicLimit 3 and
				// slots 0 and 2 taken give bitmaps [t0, t2, camera] and ids [0, 2, -1]; with no
				// photos both lists stay empty.
				if (picLimit != 1) {
					imgbmp = BitmapFactory.decodeResource(
							mContext.getResources(), imageId);
					for (int i = 0; i < picLimit; i++) {
						JSONObject pic = picItemList.getJSONObject(i);
						String picPath = getPicName(pic);
						if ((picLimit > 1) && (picPath != null)) {
							Bitmap bmp = getBitmap(picPath, 8);
							bmpList.add(bmp);
							bmpID.add(i);
						}
					}
					if (bmpList.size() > 0) {
						bmpList.add(getTakePicBitmap());// 对于最后一张图片作特殊处理：当已经拍摄的图片后面，会有一张灰色的照相机小图标，与真正的可以直接点击拍照的图标相区别，防止误点击。
						bmpID.add(new Integer(-1));// 当已经拍摄的图片后面，会有一张灰色的照相机小图标，-1表示不进行拍照事件。
					}
				} else {
					JSONObject pic = picItemList.getJSONObject(0);
					// 照相得到的图片
					String picPath = getPicName(pic);
					if (picPath != null) {
						imgbmp = getBitmap(picPath, sampleSize);
					} else {
						// 样例图
						imgbmp = BitmapFactory.decodeResource(
								mContext.getResources(), imageId);
					}
				}
				map.put(IMAGEBTIMAP, imgbmp);
				map.put(GRIDBTIMAPS, bmpList);
				map.put(GRIDID, bmpID);
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setParent(MyGallery instance) {
		mGallery = instance;
	}

	/**
	 * Returns null when picState is 0 or less, meaning no photo taken for the slot; otherwise the
	 * file path inside the task folder for mReportId.
	 */
	public String getPicName(JSONObject pic) throws JSONException {
		String picPath = null;
		int picState = pic.getInt("picState");
		if (picState > 0) {
			String picName = pic.getString("picName");
			String path = G
					.getTaskFolderPath(mReportId);
			picPath = path + "/" + picName;
		}
		return picPath;
	}

	@Override
	public int getCount() {
		return stepBmpList.size();
	}

	public Object getItem(int position) {
		return stepBmpList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// 得到一个指定的VIEW 例如为一个layout的界面
			convertView = mIinflate.inflate(mResourceID, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.main_takepicguide_gallery_adpter_item_image);
			holder.grid = (GridView) convertView
					.findViewById(R.id.main_takepicguide_gallery_adpter_item_grid);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden first because a recycled page may have shown a grid; it is shown again only when
		// this step has thumbnails, with a new grid adapter on each bind.
		holder.grid.setVisibility(View.GONE);
		HashMap<String, Object> map = stepBmpList.get(position);
		Bitmap bmp = (Bitmap) map.get(IMAGEBTIMAP);
		holder.image.setImageBitmap(bmp);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

		@SuppressWarnings("unchecked")
		List<Bitmap> listBmp = (List<Bitmap>) map.get(GRIDBTIMAPS);
		if (listBmp.size() > 0) {
			TakePicGuideGalleryItemGridAdapter gridAdapter = new TakePicGuideGalleryItemGridAdapter(
					mContext, listBmp, (List<Integer>) map.get(GRIDID));
			holder.grid.setAdapter(gridAdapter);
			holder.grid.setVisibility(View.VISIBLE);
			holder.grid.setOnTouchListener(gridOnTouchListener);
			holder.grid.setOnItemClickListener(gridOnItemClickListener);
		}

		return convertView;
	}

	/**
	 * decodeFile returns null when the file cannot be decoded, and callers store that result
	 * without checking.
	 */
	public Bitmap getBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = size;
		Bitmap bmp = BitmapFactory.decodeFile(
				path, options);
		return bmp;
	}

	private class ViewHolder {
		public ImageView image;
		public GridView grid;
	}

	/**
	 * step indexes stepBmpList, picLimit chooses grid or main image, and index is the slot id
	 * stored with a new thumbnail. Example: [t0, camera] with ids [0, -1] and slot 1 inserts
	 * before the camera, giving [t0, t1, camera] and [0, 1, -1]; an empty grid gets the photo
	 * followed by the camera icon.
	 */
	public void setPositionBitmap(int step, int picLimit, String bmpPath,
			int index) {
		HashMap<String, Object> map = stepBmpList.get(step);
		@SuppressWarnings("unchecked")
		List<Bitmap> list = (List<Bitmap>) map.get(GRIDBTIMAPS);
		@SuppressWarnings("unchecked")
		List<Integer> IDlist = (List<Integer>) map.get(GRIDID);
		if (picLimit > 1) {
			Bitmap imgbmp = getBitmap(bmpPath, sampleSize + 1);
			int picCount = list.size();
			if (picCount == 0) {
				list.add(imgbmp);
				IDlist.add(index);
				list.add(getTakePicBitmap());// 对于最后一张图片作特殊处理：当已经拍摄的图片后面，会有一张灰色的照相机小图标，与真正的可以直接点击拍照的图标相区别，防止误点击。
				IDlist.add(new Integer(-1));//当已经拍摄的图片后面，会有一张灰色的照相机小图标，-1表示不进行拍照事件。
			} else {
				list.add(picCount - 1, imgbmp);
				IDlist.add(picCount - 1, index);
			}
		} else {
			// 照相得到的图片
			Bitmap imgbmp = getBitmap(bmpPath, sampleSize);
			// The replaced main bitmap is recycled to free its pixel memory before the new one
			// takes its place in the map.
			Bitmap oldBmp = (Bitmap) map.get(IMAGEBTIMAP);
			if (oldBmp != null) {
				oldBmp.recycle();
			}
			map.put(IMAGEBTIMAP, imgbmp);
		}
		notifyDataSetChanged();
	}

	View.OnTouchListener gridOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes each grid touch to the gallery but returns false, so the grid still handles
			// the same event and its item clicks keep working.
			if (mGallery != null) {
				mGallery.onTouchEvent(event);
			}
			return false;
		}
	};

	AdapterView.OnItemClickListener gridOnItemClickListener = new AdapterView.OnItemClickListener() {
		private int picID;

		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				final int position, long id) {
			// The cell's view id is the slot id set by the grid adapter; it is held in a field of
			// this shared listener so the dialog callback can read it, and each click overwrites
			// it.
			picID = view.getId();
			// The last cell is the camera icon and starts a new capture in the hosting
			// TakePicGuide, which mContext must be; any other cell asks to confirm removal.
			if (position == (((Adapter) parent.getAdapter()).getCount() - 1)) {
				((TakePicGuide) mContext).takePic();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setTitle(R.string.tipsdialog_title);
				alert.setMessage(R.string.main_takepicguide_removePicDialog_message);
				alert.setNegativeButton(R.string.tipsdialog_Negative, null);
				alert.setPositiveButton(R.string.tipsdialog_positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The listener gets the slot id; the cell is then removed from the
								// grid adapter's lists, which are the lists stored in this step's
								// map, and the rebind rebuilds the grid.
								if (mIRemovePictrueListener != null) {
									mIRemovePictrueListener
											.removePicture(picID);
								}
								TakePicGuideGalleryItemGridAdapter gridAdapter = (TakePicGuideGalleryItemGridAdapter) parent
										.getAdapter();
								gridAdapter.removeItem(position);
								notifyDataSetChanged();
							}
						});
				alert.show();
			}
		}
	};

	/**
	 * Returns the bitmap held by the drawable resource, and every grid receives the same instance.
	 */
	public Bitmap getTakePicBitmap() {
		BitmapDrawable bd = (BitmapDrawable) mContext.getResources()
				.getDrawable(
						R.drawable.main_takepicguide_gallery_adpter_item_grid_item_takepic);
		return bd.getBitmap();
	}

	public void setIRemovePictrueListener(IRemovePictrueListener l) {
		mIRemovePictrueListener = l;
	}
}
