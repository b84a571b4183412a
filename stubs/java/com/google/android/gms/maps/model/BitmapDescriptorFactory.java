// Stand-in for the Google Maps BitmapDescriptorFactory: an icon from a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
