/*
 * Shows a list of GetCountryModel entries, each row holding the entry's getCountry text and getId
 * text, and makes the id view tappable. A tap starts a GetAllState task with tag "State" and the
 * adapter's own id, passing this adapter as the completion listener. The getOnScreenLoad counter
 * decides whether taps do anything.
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
import blood.donor.services.GetAllState;
import blood.donor.util.AsyncTaskCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetAllCityListAdapter extends BaseAdapter implements AsyncTaskCompleteListener{
    private Context mContext;
    AlertDialog alertDialog;
    /**
     * Gates the id taps: below 1 a tap does nothing, and at 1 or more each tap adds one, so taps
     * stay enabled. For example, a counter of 1 becomes 2 after the first tap, and a task runs on
     * each tap.
     */
    int getOnScreenLoad;
    private ArrayList<GetCountryModel> mItems;
    GetCountryModel gcm;	
    /**
     * Fixed for the whole adapter, so every row's tap sends the same id to GetAllState regardless
     * of that row's own getId value.
     */
    String id;

    public GetAllCityListAdapter(Context c, ArrayList<GetCountryModel> items, int getOnScreenLoad,String id) {
        mContext = c;
        mItems = items;
        this.getOnScreenLoad=getOnScreenLoad;
        this.id=id;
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

        if (view == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.custom_list_view_getcountry, null);

        }

        TextView txtName = (TextView) view.findViewById(R.id.city);
        final TextView txtId = (TextView) view.findViewById(R.id.c_id);
        txtId.setClickable(true);
        txtId.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                System.out.println("getOnScreenLoad:.."+getOnScreenLoad);
                if(getOnScreenLoad>=1){
                    System.out.println("inside");
                    // The counter is raised before the task starts and is never lowered here.
                    getOnScreenLoad = getOnScreenLoad+1;
                    GetAllState Gas = new GetAllState(mContext, GetAllCityListAdapter.this, "State",id);
                    Gas.execute();
                }
            }
        });
        // gcm is a field overwritten on each bind, so after binding it holds whichever item was
        // bound last, not a particular row.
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
