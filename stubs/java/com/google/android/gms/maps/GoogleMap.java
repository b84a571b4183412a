// Stand-in for the Google Maps GoogleMap: a plain renderer that keeps the markers, lines, camera and map type it is given.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
	private int mMapType = MAP_TYPE_NORMAL;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mOnMarkerClickListener;
	private Marker mInfoWindowMarker;
	private View mInfoWindow;
	private FrameLayout mView;
	private View mCanvasView;

	GoogleMap() {
	}

	/** 地图的视图：底层画线和标记，上层放信息窗 */
	View createView(Context context) {
		mView = new FrameLayout(context);
		mCanvasView = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawMap(canvas, getWidth(), getHeight());
			}
		};
		mView.addView(mCanvasView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mView;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
		invalidate();
	}

	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		hideInfoWindow();
		invalidate();
	}

	/**
	 * Returns nothing here, whereas Google Maps returns the added Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		mPolylines.add(options);
		invalidate();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		invalidate();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.mPosition;
		invalidate();
	}

	/**
	 * Jumps straight to the new camera position, while Google Maps animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// The listener is only stored: the drawn view handles no touches, so it is never called,
		// unlike in Google Maps, where tapping a marker calls it.
		mOnMarkerClickListener = listener;
	}

	/** 地图上现有的标记 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	/** 地图上现有的线 */
	public List<PolylineOptions> getPolylines() {
		return new ArrayList<PolylineOptions>(mPolylines);
	}

	@Override
	public void removeMarker(Marker marker) {
		mMarkers.remove(marker);
		if (marker == mInfoWindowMarker) {
			hideInfoWindow();
		}
		invalidate();
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (!mMarkers.contains(marker) || mView == null) {
			return;
		}
		hideInfoWindow();
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView text = new TextView(mView.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mInfoWindowMarker = marker;
		mInfoWindow = window;
	}

	private void hideInfoWindow() {
		if (mInfoWindow != null && mView != null) {
			mView.removeView(mInfoWindow);
		}
		mInfoWindow = null;
		mInfoWindowMarker = null;
	}

	private void invalidate() {
		if (mCanvasView != null) {
			mCanvasView.postInvalidate();
		}
	}

	/** 以镜头为中心，按经纬度等距投影画出线和标记 */
	private void drawMap(Canvas canvas, int width, int height) {
		// No map tiles are drawn, only a background colour with the lines and markers; the
		// satellite type changes nothing but that colour.
		canvas.drawColor(mMapType == MAP_TYPE_SATELLITE ? Color.rgb(40, 70, 40) : Color.rgb(235, 232, 220));
		float scale = (float) (256 * Math.pow(2, mCamera.zoom) / 360);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (PolylineOptions line : mPolylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(x(points.get(i - 1), scale, width), y(points.get(i - 1), scale, height),
						x(points.get(i), scale, width), y(points.get(i), scale, height), paint);
			}
		}
		paint.setColor(Color.RED);
		for (Marker marker : mMarkers) {
			if (marker.getPosition() != null) {
				canvas.drawCircle(x(marker.getPosition(), scale, width), y(marker.getPosition(), scale, height), 8, paint);
			}
		}
	}

	private float x(LatLng point, float scale, int width) {
		return (float) ((point.longitude - mCamera.target.longitude) * scale + width / 2f);
	}

	private float y(LatLng point, float scale, int height) {
		return (float) ((mCamera.target.latitude - point.latitude) * scale + height / 2f);
	}
}
