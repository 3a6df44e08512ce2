/*
 * Binds a list of GetCountryModel entries into rows. Each row puts the entry's getCountry text in
 * the city view and its getId text in the c_id view.
 */
package blood.donor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blood.donor.R;
import blood.donor.model.GetCountryModel;
import blood.donor.util.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetAllCountryListAdapter extends BaseAdapter implements AsyncTaskCompleteListener{
    private Context mContext;
    private ArrayList<GetCountryModel> mItems;
    GetCountryModel gcm;
    AlertDialog alertDialog;

    /**
     * The list is kept by reference and its size is printed at once, so items must be non-null.
     */
    public GetAllCountryListAdapter(Context c, ArrayList<GetCountryModel> items) {
        mContext = c;
        mItems = items;
        System.out.println("items:..."+items.size());
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        System.out.println("resut: in view");

        // A recycled row is fully rebound, because both texts are set on every call below.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.custom_list_view_getcountry, null);

        }

        TextView txtName = (TextView) view.findViewById(R.id.city);
        TextView txtId = (TextView) view.findViewById(R.id.c_id);
        // gcm is a field overwritten on every bind, so it holds the last bound item rather than
        // belonging to any one row.
        gcm=mItems.get(position);

        txtName.setText(gcm.getCountry());
        txtId.setText(gcm.getId());

        return view;
    }



    @Override
    public void onTaskComplete(List<HashMap<String, String>> result, String tag) {

    }

    @Override
    public void onTaskComplete(String result) {

    }

    @Override
    public void onTaskComplete(String result, String tag) {

    }




}
