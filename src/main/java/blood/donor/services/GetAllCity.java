package blood.donor.services;

import android.content.Context;

import blood.donor.util.AsyncTaskCompleteListener;

/**
 * Loads the cities of one state with a GET to cities/{id}, handled like GetAllState.
 */
public class GetAllCity extends GetAllState {

    public GetAllCity(Context context, AsyncTaskCompleteListener callback, String tag, String id) {
        super(context, callback, tag, id);
        path = "cities/";
    }
}
