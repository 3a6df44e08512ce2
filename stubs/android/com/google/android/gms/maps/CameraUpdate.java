// Stand-in for the Google Maps Android API's CameraUpdate: carries nothing, as the stand-in map
// draws nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
