/*
 * Lets the user pick a country, state and city from server-supplied lists, then opens
 * RequestNearDonor with the chosen state and city plus the blood group details it was started
 * with. onCreate fires GetAllCountry, and every service reports back through
 * onTaskComplete(result, tag), where the tag decides which spinner is filled. Each spinner's
 * selection listener drives the next step: a country choice fires GetAllState, a real state choice
 * fires GetAllCity, and a city choice records selectedcity. The counters countcon and countstate
 * and the three server lists are shared by the listeners and the callback, so a reset in one
 * listener shapes what the next response and selection do.
 */
package blood.donor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import blood.donor.activities.ChooseBloodGroup;
import blood.donor.activities.ProfilePage;
import blood.donor.activities.RequestNearDonor;
import blood.donor.adapters.BloodGridViewAdapter;
import blood.donor.adapters.GetAllCountryListAdapter;
import blood.donor.model.GetCountryModel;
import blood.donor.services.GetAllCity;
import blood.donor.services.GetAllCountry;
import blood.donor.services.GetAllState;
import blood.donor.util.AppFonts;
import blood.donor.util.GetBlood;
import blood.donor.util.AsyncTaskCompleteListener;
import blood.donor.util.InternetConnectionCheker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStateActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener {

	/**
	 * Label shown in the header. It comes from BloodGridViewAdapter.selectedBloodGroup or the
	 * stored preference, while userBloodGroup is the intent extra that is passed on.
	 */
	private String bloodGroup;
	private ImageView imageView1;
	private RelativeLayout profileborder;
	private RelativeLayout relativeLayoutHeader;
	private Button slideup;
	private Button arrow;
	private RelativeLayout backtogamemain;
	private String userIdentification;
	private String userBloodGroup;
	private String BloodGrouSlogan;
	String selectedcountry = "";
	/**
	 * selectedstate and selectedcity stay empty until the matching spinner reports a selection.
	 * onClick will not continue while the state is empty or "Select", or while the city is empty.
	 */
	String selectedstate = "";
	String selectedcity = "";
	String con_id, state_id, city_id;
	/**
	 * Each list holds name/id pairs in GetCountryModel, with the name kept in the country field at
	 * all three levels. Each list is the data its spinner's adapter is built from, and getIndex
	 * and getstateIndex look up positions in these lists.
	 */
	ArrayList<GetCountryModel> cityFromServer = new ArrayList<GetCountryModel>();
	ArrayList<GetCountryModel> stateFromServer = new ArrayList<GetCountryModel>();
	ArrayList<GetCountryModel> countryFromServer = new ArrayList<GetCountryModel>();
	/**
	 * countcon and countstate count selection events; countstate tells the automatic selection
	 * fired when the state adapter is set apart from a user's choice.
	 */
	int getOnScreenLoad = 0, countcon = 0, countstate = 0;
	private Button submitdonordetail;
	Spinner countryaddress, stateaddress, cityaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_state);

		Typeface typeFaceFlamaBook = AppFonts.getFont(getApplicationContext(),
				"flama-book.ttf");
		Button button = (Button) findViewById(R.id.submitdonordetail);
		submitdonordetail = (Button) findViewById(R.id.submitdonordetail);
		slideup = (Button) findViewById(R.id.slideup);
		arrow = (Button) findViewById(R.id.arrow);

		// These extras are handed on unchanged to RequestNearDonor or ProfilePage.
		// UserIdentification must be present, because it is compared with equals further down and
		// a null would throw there.
		userIdentification = getIntent().getStringExtra("UserIdentification");
		userBloodGroup = getIntent().getStringExtra("BloodGroupChoosen");
		BloodGrouSlogan = getIntent().getStringExtra("BloodGrouSlogan");
		System.out.println("group" + userBloodGroup);
		System.out.println("Slogan" + BloodGrouSlogan);
		System.out.println("userIdentification" + userIdentification);

		InternetConnectionCheker cd = new InternetConnectionCheker(this);
		// Without a connection only the dialog appears. No country list loads, the spinners stay
		// empty, and submit keeps showing the select-state message.
		if (cd.isConnectingToInternet()) {

			try {
				// The "country" tag given here is the one onTaskComplete matches to parse the
				// reply.
				GetAllCountry c = new GetAllCountry(SearchStateActivity.this,
						this, "country");
				c.execute();
			} catch (Exception ex) {
				System.out.println("error:" + ex.getMessage());
			}
		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					SearchStateActivity.this);

			alertDialogBuilder.setTitle(getResources().getString(
					R.string.attention));

			alertDialogBuilder.setMessage(getResources().getString(
					R.string.nointernetconnection));

			alertDialogBuilder.setPositiveButton(getResources().getString(
					R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}

		TextView txtBloodGroup = (TextView) findViewById(R.id.displaycurrentbloodgroup);
		TextView usernameborder = (TextView) findViewById(R.id.usernameborder);
		TextView onelinner = (TextView) findViewById(R.id.onelinner);
		relativeLayoutHeader = (RelativeLayout) findViewById(R.id.header);
		profileborder = (RelativeLayout) findViewById(R.id.profileborder);
		backtogamemain = (RelativeLayout) findViewById(R.id.backtogamemain);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		countryaddress = (Spinner) findViewById(R.id.countryaddress);
		stateaddress = (Spinner) findViewById(R.id.stateaddress);
		cityaddress = (Spinner) findViewById(R.id.cityaddress);

		txtBloodGroup.setTypeface(typeFaceFlamaBook);

		usernameborder.setTypeface(typeFaceFlamaBook);
		// The city spinner stays disabled until the state listener sees a selection after the
		// automatic first one.
		cityaddress.setEnabled(false);
		cityaddress.setClickable(false);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// An empty adapter value falls back to the stored "bloodGroup" preference.
		if (BloodGridViewAdapter.selectedBloodGroup.equals("")) {
			bloodGroup = new GetBlood().getBloodGroup(preferences.getString("bloodGroup", ""), this);
		} else {
			bloodGroup = BloodGridViewAdapter.selectedBloodGroup;
		}
		usernameborder.setText(preferences.getString("name", ""));
		onelinner.setText(BloodGrouSlogan);
		txtBloodGroup.setText(bloodGroup);
		txtBloodGroup.setTypeface(typeFaceFlamaBook);

		// set background based on user type
		if (userIdentification.equals("DONOR")) {

			relativeLayoutHeader.setBackgroundResource(R.drawable.head_bg);
			submitdonordetail.setBackgroundResource(R.drawable.submit);
			profileborder.setBackgroundResource(R.drawable.head_bg);
			imageView1.setBackgroundResource(R.drawable.user_icon);
			slideup.setBackgroundResource(R.drawable.profile_slide_up);

		} else {

			// Any identification other than DONOR, including an unexpected value, gets the green
			// resources.
			relativeLayoutHeader.setBackgroundResource(R.drawable.head_green_bg);
			submitdonordetail.setBackgroundResource(R.drawable.submit_green);
			profileborder.setBackgroundResource(R.drawable.head_green_bg);
			imageView1.setBackgroundResource(R.drawable.user_icon_r);
			slideup.setBackgroundResource(R.drawable.profile_slide_up_r);

		}

		slideup.setOnClickListener(this);
		submitdonordetail.setOnClickListener(this);
		arrow.setOnClickListener(this);
		backtogamemain.setOnClickListener(this);
		// getIndex walks spinner.getCount() positions, which is 0 before any adapter exists, so it
		// returns 0 here. The INDIA default is applied again in onTaskComplete once the countries
		// arrive.
		countryaddress.setSelection(getIndex(countryaddress, "INDIA"));
		// Spinner item selection Listener
		countryaddress
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View v,
							int arg2, long arg3) {

						// Each row view carries the id in c_id and the name in city. The id is
						// what GetAllState sends to the server.
						TextView txt = ((TextView) v.findViewById(R.id.c_id));
						String id = txt.getText().toString();
						System.out.println("id get:" + id);
						TextView text = ((TextView) v.findViewById(R.id.city));
						selectedcountry = text.getText().toString();
						// Clearing states and zeroing countstate means the selection fired by the
						// next state adapter is skipped again. The old state and city go with them.
						selectedstate = "";
						selectedcity = "";
						stateFromServer.clear();
						countcon++;
						countstate = 0;
						System.out.println("countcon:.." + countcon);
						// the first selection event comes from setting the adapter;
						// states are loaded on it too, for the country it shows
						if (countryFromServer.size() == 1) {

							// The "State" tag routes the reply to the state branch of
							// onTaskComplete.
							GetAllState Gas = new GetAllState(
									SearchStateActivity.this,
									SearchStateActivity.this, "State", id);
							Gas.execute();

							cityFromServer.clear();
						} else {
							// With several countries, the event from setting the adapter is
							// countcon 1; it and every later choice load states.
							if (countcon >= 1) {

								stateFromServer.clear();

								GetAllState Gas = new GetAllState(
										SearchStateActivity.this,
										SearchStateActivity.this, "State", id);
								Gas.execute();
								cityFromServer.clear();
							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		stateaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {

				// A new state voids any earlier city, so submit needs a fresh city pick.
				selectedcity = "";
				TextView txt = ((TextView) v.findViewById(R.id.c_id));
				String id = txt.getText().toString();
				System.out.println("id get:" + id);
				TextView text = ((TextView) v.findViewById(R.id.city));
				selectedstate = text.getText().toString();
				cityFromServer.clear();
				// Example: loading a state list selects "Select", so countstate becomes 1 and no
				// request is made. The user's first real pick raises it to 2 and fetches that
				// state's cities.
				countstate++;

				// skip the automatic selection made when the state list is loaded
				if (countstate >= 2) {
					cityFromServer.clear();
					cityaddress.setEnabled(true);
					cityaddress.setClickable(true);

					// The "City" tag routes the reply to the city branch, and id here is the
					// chosen state's c_id.
					GetAllCity Gas = new GetAllCity(SearchStateActivity.this,
							SearchStateActivity.this, "City", id);
					Gas.execute();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		cityaddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {

				// Only the name is kept, since RequestNearDonor receives the state and city as
				// names, not ids.
				TextView text = ((TextView) v.findViewById(R.id.city));
				selectedcity = text.getText().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * This method will set the action to performed on click of various button
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.submitdonordetail) {
			// The state is checked before the city, so a missing state is reported even when the
			// city is also empty. "Select" is the placeholder row put at the head of every state
			// list.
			if (selectedstate.equals("Select") || selectedstate.equals("")) {
				Toast.makeText(SearchStateActivity.this,
						getResources().getString(R.string.Pleaseselectstate),
						2000).show();
			} else {
				if (selectedcity.equals("")) {
					Toast.makeText(SearchStateActivity.this,
							getResources().getString(R.string.Pleaseselectcity),
							2000).show();
				} else {

					Intent intent = new Intent(SearchStateActivity.this,
							RequestNearDonor.class);
					intent.putExtra("UserIdentification", userIdentification);
					intent.putExtra("BloodGroupChoosen", userBloodGroup);
					intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
					intent.putExtra("getstate", selectedstate);
					intent.putExtra("getcity", selectedcity);
					// Registered is read from this activity's own intent and forwarded to every
					// screen it opens.
					intent.putExtra("Registered", getIntent()
							.getStringExtra("Registered"));
					startActivity(intent);
					finish();
				}

			}

		}
		if (v.getId() == R.id.arrow)// back to the search page
		{
			Intent intent = new Intent(SearchStateActivity.this,
					SearchActivity.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", getIntent().getStringExtra(
					"Registered"));
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.backtogamemain)// if user went to
		// blood group
		// selection page
		{
			// The static flag on RequestNearDonor is cleared before going to ChooseBloodGroup.
			// onBackPressed reaches the same screen without clearing it.
			RequestNearDonor.POPUP_STATUS = false;
			Intent intent = new Intent(SearchStateActivity.this,
					ChooseBloodGroup.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("Registered", getIntent().getStringExtra(
					"Registered"));
			startActivity(intent);
			finish();

		}

		else if (v.getId() == R.id.slideup)// if user went profile page
		{

			Intent intent = new Intent(SearchStateActivity.this,
					ProfilePage.class);
			intent.putExtra("UserIdentification", userIdentification);
			intent.putExtra("BloodGroupChoosen", userBloodGroup);
			intent.putExtra("BloodGrouSlogan", BloodGrouSlogan);
			// Sent with the current state and city, which may still be empty if nothing was picked
			// yet.
			intent.putExtra("BackPageIdentifier", "SearchStateActivity");
			intent.putExtra("getstate", selectedstate);
			intent.putExtra("getcity", selectedcity);
			intent.putExtra("Registered", getIntent().getStringExtra(
					"Registered"));
			// REORDER_TO_FRONT brings an existing ProfilePage in the task to the front instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_bottom);
		}
	}

	/**
	 * Override method of onBackPressed
	 */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// ChooseBloodGroup is started after the default back handling, carrying the identification
		// and Registered extras.
		Intent intent = new Intent(SearchStateActivity.this,
				ChooseBloodGroup.class);
		intent.putExtra("UserIdentification", userIdentification);
		intent.putExtra("Registered", getIntent().getStringExtra(
				"Registered"));
		startActivity(intent);
		finish();
	}

	/**
	 * Returns the position of the last country whose name exactly equals myString, or 0 when none
	 * matches. It counts spinner positions but reads countryFromServer, so the spinner's adapter
	 * must be built on that list for the positions to line up.
	 */
	private int getIndex(Spinner spinner, String myString) {

		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (countryFromServer.get(i).getCountry().equals(myString)) {
				index = i;
			}
		}

		return index;

	}

	/**
	 * The single-string and list callbacks belong to AsyncTaskCompleteListener. This screen works
	 * only through the tagged form.
	 */
	@Override
	public void onTaskComplete(String result) {

	}

	@Override
	public void onTaskComplete(String result, String tag) {

		// Each reply is a JSON array of objects with name and id. On a JSONException, entries
		// parsed before it stay in the list, but no adapter is set.
		if (tag.equals("country")) {
			try {

				System.out.println("tag 1: of server:" + tag);
				System.out.println("resut: of server:" + result);

				JSONArray middleObject = new JSONArray(result);

				for (int i = 0; i < middleObject.length(); i++) {

					// Creating JSONObject from JSONArray
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gcm = new GetCountryModel();
					gcm.setCountry((curr.getString("name")));
					gcm.setId((curr.getString("id")));

					countryFromServer.add(gcm);

				}

				System.out.println("countryFromServer:.."
						+ countryFromServer.size());

				// Sorting by name happens before the adapter is built, so getIndex works on sorted
				// positions. If INDIA is absent, the first country in sorted order is selected.
				Collections.sort(countryFromServer,
						GetCountryModel.COMPARE_BY_Country);
				stateFromServer.clear();
				GetAllCountryListAdapter c = new GetAllCountryListAdapter(
						SearchStateActivity.this, countryFromServer);
				// Setting the adapter and then the default country fires one selection, for that
				// country, which loads its states.
				countryaddress.setAdapter(c);
				countryaddress.setSelection(getIndex(countryaddress, "INDIA"));

			} catch (JSONException e) {
				System.out.println("Error in service:.." + e.getMessage());
			}
		}

		// for state
		if (tag.equals("State")) {
			try {

				System.out.println("tag 2: of server:" + tag);
				System.out.println("resut: of server:" + result);

				JSONArray middleObject = new JSONArray(result);

				for (int i = 0; i < middleObject.length(); i++) {

					// Creating JSONObject from JSONArray
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();

					gsm.setCountry((curr.getString("name")));
					gsm.setId((curr.getString("id")));

					stateFromServer.add(gsm);

				}

				// The list is sorted before the placeholder is inserted, so "Select" stays at
				// position 0 however it would sort.
				Collections.sort(stateFromServer,
						GetCountryModel.COMPARE_BY_Country);

				// to add additional state as select
				GetCountryModel gsmone = new GetCountryModel();
				// This placeholder name is what onClick treats as no state chosen.
				gsmone.setCountry("Select");
				gsmone.setId("0");
				stateFromServer.add(0, gsmone);
				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(
						SearchStateActivity.this, stateFromServer);
				stateaddress.setAdapter(cm);
				// getstateIndex returns 0 here, the placeholder's position, unless a server state
				// is also named Select, in which case the later match wins. The selection made
				// from it is the one countstate skips.
				int pos = getstateIndex(stateaddress, "Select");
				System.out.println("pos:.." + pos);

				stateaddress.setSelection(pos);

			} catch (JSONException e) {
				System.out.println("Error in service:.." + e.getMessage());
			}
		}

		// for city
		if (tag.equals("City")) {
			try {

				System.out.println("tag 3: of server:" + tag);
				System.out.println("resut: of server:" + result);

				JSONArray middleObject = new JSONArray(result);

				for (int i = 0; i < middleObject.length(); i++) {

					// Creating JSONObject from JSONArray
					JSONObject curr = middleObject.getJSONObject(i);
					GetCountryModel gsm = new GetCountryModel();

					gsm.setCountry((curr.getString("name")));
					gsm.setId((curr.getString("id")));

					cityFromServer.add(gsm);

				}

				System.out.println("cityFromServer:.." + cityFromServer.size());

				Collections.sort(cityFromServer,
						GetCountryModel.COMPARE_BY_Country);
				GetAllCountryListAdapter cm = new GetAllCountryListAdapter(
						SearchStateActivity.this, cityFromServer);
				// Cities get no placeholder, so the first city in sorted order is shown selected.
				// The selection event the spinner fires for it fills selectedcity without a tap.
				cityaddress.setAdapter(cm);

			} catch (JSONException e) {
				System.out.println("Error in service:.." + e.getMessage());
			}
		}

	}

	/**
	 * This method will get index of the state from given state string
	 */
	private int getstateIndex(Spinner spinner, String myString) {

		int index = 0;

		for (int i = 0; i < stateFromServer.size(); i++) {

			GetCountryModel gsm = new GetCountryModel();
			gsm = stateFromServer.get(i);
			System.out.println("item value:.." + gsm.getCountry());
			if (gsm.getCountry().equals(myString)) {
				index = i;
			}
		}

		return index;

	}

	@Override
	public void onTaskComplete(List<HashMap<String, String>> pairs, String str) {

	}

}
