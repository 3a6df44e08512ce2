package blood.donor.services;

import android.content.Context;

import blood.donor.util.AsyncTaskCompleteListener;

/**
 * Loads the country list with a GET to countries, handled like GetAllState.
 */
public class GetAllCountry extends GetAllState {

    public GetAllCountry(Context context, AsyncTaskCompleteListener callback, String tag) {
        super(context, callback, tag, "");
        path = "countries";
    }
}
