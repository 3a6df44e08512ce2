/*
 * All reading happens once, in the constructor; the getters only return stored values, so a newer
 * fix needs a new instance.
 */
package blood.donor.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known fix, from GPS first and then the network; latitude and longitude stay 0
 * when there is none.
 */
public class GettingUserCurrentLocation {
    private double latitude;
    private double longitude;

    public GettingUserCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Returns a cached fix without asking for a new one; it is null when the provider has
            // none.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException ex) {
            // A missing location permission raises SecurityException; it is only printed, so
            // callers cannot tell it apart from having no fix.
            System.out.println("Error:.." + ex.getMessage());
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
