// Stand-in for the Google Maps MarkerOptions: keeps what a marker is built from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private String mTitle;
	private String mSnippet;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	/**
	 * Anchor values are only stored and nothing reads them, so unlike Google Maps they never move
	 * the marker.
	 */
	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	LatLng getPosition() {
		return mPosition;
	}

	BitmapDescriptor getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	String getSnippet() {
		return mSnippet;
	}
}
