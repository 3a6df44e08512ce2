// Stand-in for the Google Maps Android API's BitmapDescriptor: a marker image; the stand-in map
// draws nothing, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
