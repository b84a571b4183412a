// Stand-in for the Google Maps Marker: a marker kept on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

public final class Marker {
	/** 标记所在的地图，由地图实现 */
	public interface Host {
		void removeMarker(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Host mHost;
	private final MarkerOptions mOptions;

	public Marker(Host host, MarkerOptions options) {
		mHost = host;
		mOptions = options;
	}

	public void remove() {
		mHost.removeMarker(this);
	}

	public void showInfoWindow() {
		mHost.showInfoWindow(this);
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return mOptions.getIcon();
	}
}
