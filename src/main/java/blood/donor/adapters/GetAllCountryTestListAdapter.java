/*
 * Backs a list of countries: each row inflates custom_list_view_getcountry and shows one
 * GetCountryModel's country text and id from the list passed in. Tapping a row's id view starts a
 * GetAllState task with the tag "State" and that row's id, with this adapter as the listener. The
 * task starts only while the getOnScreenLoad counter is at least 1, and the counter goes up by one
 * per tap. The three onTaskComplete callbacks are empty, so results do not change the rows.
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

public class GetAllCountryTestListAdapter extends BaseAdapter implements
		AsyncTaskCompleteListener {

	private Context mContext;
	private ArrayList<GetCountryModel> mItems;
	AlertDialog alertDialog;
	GetCountryModel gcm;
	int getOnScreenLoad;
	String id;

	public GetAllCountryTestListAdapter(Context c,
			ArrayList<GetCountryModel> mItems, int getOnScreenLoad, String id) {
		mContext = c;
		this.mItems = mItems;
		this.getOnScreenLoad = getOnScreenLoad;
		this.id = id;
		System.out.println("items:..." + mItems.size());

	}

	@Override
	public int getCount() {

		// The count always follows the size of the list given to the constructor, so rows added to
		// that list show once the view refreshes.
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("resut: in view");

		// Row views are recycled, so the texts and click listener below are set again on every
		// bind and a reused view always carries the current position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.custom_list_view_getcountry, null);
		}


		TextView city = (TextView) convertView.findViewById(R.id.city);
		final TextView c_id = (TextView) convertView.findViewById(R.id.c_id);

		c_id.setClickable(true);
		c_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("getOnScreenLoad:.." + getOnScreenLoad);
				// A starting value of 0 or less never sends a request; a start of 1 sends on the
				// first tap and becomes 2, so every later tap sends too.
				if (getOnScreenLoad >= 1) {
					System.out.println("inside");

					getOnScreenLoad++;
					GetAllState Gas = new GetAllState(mContext, GetAllCountryTestListAdapter.this,
							"State", mItems.get(position).getId());
					Gas.execute();

				}

			}
		});


		// gcm is overwritten on each bind and afterwards holds only the row bound most recently.
		gcm = mItems.get(position);

		city.setText(gcm.getCountry());
		c_id.setText(gcm.getId());
		return convertView;

	}

	@Override
	public void onTaskComplete(String result) {

	}

	@Override
	public void onTaskComplete(List<HashMap<String, String>> result, String tag) {

	}

	@Override
	public void onTaskComplete(String result, String activityName) {


	}
}
