package blood.donor.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import blood.donor.R;

/**
 * Lets the user pick a point on the map for a request. A tap returns RESULT_OK with
 * selected_lat, selected_lng and selectedAddress (the Geocoder's first address line, or the
 * coordinates when it finds none); back returns with nothing chosen.
 */
public class MapActivity extends Activity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		Fragment map = getFragmentManager().findFragmentById(R.id.map);
		((MapFragment) map).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng point) {
		String selectedAddress = point.latitude + ", " + point.longitude;
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault())
					.getFromLocation(point.latitude, point.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				selectedAddress = addresses.get(0).getAddressLine(0);
			}
		} catch (Exception ex) {
			System.out.println("Error:.." + ex.getMessage());
		}
		Intent result = new Intent();
		result.putExtra("selected_lat", point.latitude);
		result.putExtra("selected_lng", point.longitude);
		result.putExtra("selectedAddress", selectedAddress);
		setResult(RESULT_OK, result);
		finish();
	}
}
