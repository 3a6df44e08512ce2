/*
 * Robolectric tests drive a logged-in receiver's request jobs from the app's start: adding a
 * request, picking its place on the map, listing their own requests, editing one and marking it
 * fulfilled. The PlaceGeocoder shadow from AppTestSupport turns the picked point into the address
 * the tests expect. Each test starts the backend in setUp. receiverOnRequests signs up, sets the
 * fix and logs in, and requestForm waits until the form's lists are loaded. The map screen is
 * built by hand in pickPlace and its result handed back to the form. Results are checked in two
 * ways: storedRequest reads the backend's records directly, and the HitServerMethods client reads
 * what a user would see. requestOnServer and token use the token the app saved at login, so they
 * work only after logIn.
 */
package blood.donor.activities;

import static blood.donor.AppTestSupport.backend;
import static blood.donor.AppTestSupport.introOk;
import static blood.donor.AppTestSupport.locateAt;
import static blood.donor.AppTestSupport.logIn;
import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.pickGroup;
import static blood.donor.AppTestSupport.signUp;
import static blood.donor.AppTestSupport.stopBackend;
import static blood.donor.AppTestSupport.tap;
import static blood.donor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import blood.donor.AppTestSupport;
import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.util.HitServerMethods;

/**
 * Blood request jobs of a logged-in receiver (profile: Mysuru, Karnataka, INDIA), from the app's
 * start: add a request, pick its place on the map, see my requests, edit one, mark it fulfilled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PlaceGeocoder.class)
public class RequestJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HitServerMethods server;

	@Before
	public void setUp() {
		backend();
		server = new HitServerMethods(app);
	}

	/** A new receiver at a location fix logs in, chooses A+ and finds requests near them. */
	private RequestNearDonor receiverOnRequests(String email, String phone) throws Exception {
		// Receivers sign up with false at the Mysuru coordinates, and the fix set next matches
		// them.
		signUp(email, "Ravi Kumar", false, 4, phone, "Mysuru", "Karnataka", "12.30", "76.64", false);
		locateAt(12.30, 76.64, "Mysuru");
		SearchActivity search = pickGroup(logIn(email, "secret1"), "A+");
		tap(search, R.id.donatemodule);
		RequestNearDonor requests = next(search, RequestNearDonor.class);
		introOk();
		return requests;
	}

	/** The add-request form, with the state and city lists of the user's country in. */
	private AddNewRequest requestForm(String email, String phone) throws Exception {
		RequestNearDonor requests = receiverOnRequests(email, phone);
		tap(requests, R.id.addrequest);
		AddNewRequest form = next(requests, AddNewRequest.class);
		// The form fills its spinners after it opens; the city spinner reaching 3 entries marks
		// the point where the state and city lists are in.
		waitFor(() -> ((Spinner) form.findViewById(R.id.cityaddress)).getCount() == 3);
		return form;
	}

	/** Taps the location field, then on the map taps the point, or presses back when it is null. */
	private static void pickPlace(AddNewRequest form, LatLng point) {
		tap(form, R.id.lookingaround);
		// The location field starts the map for a result, so the map is built from that same
		// intent. Its result code and intent are handed back to the form at the end, as if it had
		// returned.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, pick.intent).setup().get();
		// A null point presses back on the map, leaving the field empty. Otherwise the map is
		// clicked at the point once ready, and the form receives the geocoded address.
		if (point == null) {
			map.onBackPressed();
		} else {
			((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> m.performMapClick(point));
		}
		shadowOf(form).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	private static EditText field(AddNewRequest form, int id, String text) {
		EditText field = (EditText) form.findViewById(id);
		// With null the field is only looked up, so field(form, id, null) just reads it.
		if (text != null) {
			field.setText(text);
		}
		return field;
	}

	/** The text of the app's own message dialog now shown, or "". */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// "" covers three cases: no dialog, a hidden one, or one without the app's textView1.
		// waitFor can therefore poll this before the dialog appears.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.textView1);
		return text == null ? "" : text.getText().toString();
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// As with message, "" when no alert is showing, so polling is possible before the alert
		// appears.
		return alert == null || !alert.isShowing() ? "" : shadowOf(alert).getMessage().toString();
	}

	private static JSONObject storedRequest(String email) {
		JSONObject found = null;
		// All stored requests are scanned and the last match is kept. The result is null when the
		// email has none, as the server-down test expects.
		for (JSONObject request : backend().requests()) {
			if (email.equals(request.optString("email"))) {
				found = request;
			}
		}
		return found;
	}

	/** The notifications the backend holds for that user, read with the user's own login. */
	private int notificationCount(String email, String id) throws Exception {
		// Logs in as that user through the client and counts page 1 with size 10, so at most 10
		// can be counted.
		String token = new JSONObject(server.loginUser(email, "secret1", app)).getString("token");
		return server.gettingNotificationList("10", "1", id, token, 1).size();
	}

	/** A request of the logged-in user, stored through the app's own call; returns its id. */
	private String requestOnServer(String email, String place) throws Exception {
		// Units are sent as the string "2" and blood_group as 4; the place goes into address_2,
		// which the my-requests rows show as "at Ward 2".
		return new JSONObject(server.sendingAddBloodRequest("blood-donation-requests", new JSONObject()
				.put("blood_group", 4).put("number_of_units_required", "2").put("name", "Ravi Kumar").put("email", email)
				.put("phone", "9200000100").put("address_2", place).put("latitude", 12.30).put("longitude", 76.64)
				.put("city", "Mysuru").toString(), token())).getString("id");
	}

	private String token() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("token", "");
	}

	/** The profile, opened with that button (the profile tab, or back from my requests). */
	private static ProfilePage profile(Activity from, int button) {
		tap(from, button);
		return next(from, ProfilePage.class);
	}

	/** The user's own requests, through the profile's my-requests entry, once the list is in. */
	private CurrentUserRequests myRequests(ProfilePage profile) {
		tap(profile, R.id.myRequestLayout);
		CurrentUserRequests mine = next(profile, CurrentUserRequests.class);
		// Waits for one of three end states of the load: the empty label, at least one row, or the
		// server-down alert.
		waitFor(() -> mine.findViewById(R.id.norequests).isShown() || rows(mine).getCount() > 0
				|| alertMessage().equals(app.getString(R.string.servernotresponding)));
		return mine;
	}

	private static ListView rows(CurrentUserRequests mine) {
		ListView list = (ListView) mine.findViewById(R.id.myrequestlist);
		// populateItems makes the ListView create its rows, so getChildAt(0) works without a
		// layout pass.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void addRequestNotifiesCompatibleDonors() throws Exception {
		String giver = signUp("request.giver@test.in", "Ravi Kumar", true, 2, "9200000011", "Mysuru", "Karnataka",
				"12.30", "76.64", false);
		AddNewRequest form = requestForm("request.add@test.in", "9200000001");
		// The form opens filled from the profile: group, name, address, and the profile's state
		// and city.
		assertEquals("A+", ((TextView) form.findViewById(R.id.displaycurrentbloodgroup)).getText().toString());
		assertEquals("Ravi Kumar", field(form, R.id.username, null).getText().toString());
		assertEquals("1 Ravi Kumar Road", field(form, R.id.useraddress, null).getText().toString());
		assertEquals("Karnataka", form.selectedstate);
		assertEquals("Mysuru", form.selectedcity);
		pickPlace(form, new LatLng(12.30, 76.64));
		field(form, R.id.units, "2");
		tap(form, R.id.submitdonordetail);

		// The success dialog's button1 closes it and goes back to the near-me screen.
		waitFor(() -> message().equals(app.getString(R.string.push_success)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		next(form, RequestNearDonor.class);
		JSONObject stored = storedRequest("request.add@test.in");
		assertEquals(4, stored.getInt("blood_group"));
		assertEquals("2", stored.getString("number_of_units_required"));
		assertEquals("9200000001", stored.getString("phone"));
		// address_2 comes from the picked place, while city, state and country come from the
		// form's profile-based selection.
		assertEquals("Main Road, Mysuru", stored.getString("address_2"));
		assertEquals("Mysuru Karnataka INDIA", stored.getString("city") + " " + stored.getString("state") + " "
				+ stored.getString("country"));
		assertEquals(12.30, stored.getDouble("latitude"), 1e-9);
		// The donor signed up before the request receives exactly one notification for it.
		assertEquals(1, notificationCount("request.giver@test.in", giver));
	}

	@Test
	public void placeFromMapOrNone() throws Exception {
		AddNewRequest form = requestForm("request.place@test.in", "9200000002");
		field(form, R.id.units, "1");
		pickPlace(form, null);
		EditText place = field(form, R.id.lookingaround, null);
		assertEquals("ADD LOCATION FROM MAP", place.getHint().toString());
		assertEquals("", place.getText().toString());
		tap(form, R.id.submitdonordetail);
		// An empty map place is reported on the location field itself.
		assertEquals(app.getString(R.string.Pleaseentercity), place.getError().toString());

		pickPlace(form, new LatLng(12.30, 76.64));
		assertEquals("Main Road, Mysuru", place.getText().toString());

		((Spinner) form.findViewById(R.id.stateaddress)).setSelection(0); // "Select": no state, no city
		ShadowLooper.idleMainLooper();
		tap(form, R.id.submitdonordetail);
		// With "Select" chosen, the state error shows on tv_stateaddress, not on the spinner.
		assertEquals(app.getString(R.string.Pleaseenterstate), field(form, R.id.tv_stateaddress, null).getError().toString());
	}

	@Test
	public void addRequestMistakesAndServerDown() throws Exception {
		AddNewRequest form = requestForm("request.wrong@test.in", "9200000003");
		// The prefilled fields are cleared, so each empty field reports its own error on one
		// submit.
		EditText name = field(form, R.id.username, ""), phone = field(form, R.id.usernumber, "");
		EditText email = field(form, R.id.useremail, ""), units = field(form, R.id.units, "");
		tap(form, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseenterthename), name.getError().toString());
		assertEquals(app.getString(R.string.Pleaseentertendigitnumber), phone.getError().toString());
		assertEquals(app.getString(R.string.Pleaseenteranemailaddress), email.getError().toString());
		assertEquals(app.getString(R.string.Pleaseenterunitsofbloodrequired), units.getError().toString());

		name.setText("Ravi Kumar");
		phone.setText("98765");
		email.setText("request.wrong@test.in");
		units.setText("0");
		tap(form, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseentervalidbloodunits), units.getError().toString());
		// Units with a trailing space are rejected, just like 0.
		units.setText("2 ");
		tap(form, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseentervalidbloodunits), units.getError().toString());
		units.setText("2");
		pickPlace(form, new LatLng(12.30, 76.64));
		// Once units and place pass, the five-digit phone is reported; after that, an email
		// without a dot in its domain is rejected.
		tap(form, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseentertendigitnumber), phone.getError().toString());
		phone.setText("9876543210");
		email.setText("ravi@mail");
		tap(form, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseuseavalidemailaddress), email.getError().toString());

		email.setText("request.wrong@test.in");
		// With the backend stopped, a valid form ends in the server-down alert and nothing is
		// stored.
		stopBackend();
		tap(form, R.id.submitdonordetail);
		waitFor(() -> alertMessage().equals(app.getString(R.string.servernotresponding)));
		assertNull(storedRequest("request.wrong@test.in"));
	}

	@Test
	public void myOpenRequestsOrNone() throws Exception {
		CurrentUserRequests mine = myRequests(profile(receiverOnRequests("request.mine@test.in", "9200000004"), R.id.slideup));
		assertEquals(app.getString(R.string.norequests), ((TextView) mine.findViewById(R.id.norequests)).getText());
		assertTrue(mine.findViewById(R.id.norequests).isShown());

		// The first request is closed at once and the second left open, so only "Ward 2" is
		// listed.
		server.closeBloodRequest(requestOnServer("request.mine@test.in", "Ward 1"), token());
		requestOnServer("request.mine@test.in", "Ward 2");
		ListView list = rows(myRequests(profile(mine, R.id.arrow)));
		assertEquals(1, list.getCount());
		assertEquals("A+ Nedeed", ((TextView) list.getChildAt(0).findViewById(R.id.bloodgrouprequested)).getText());
		assertEquals("at Ward 2", ((TextView) list.getChildAt(0).findViewById(R.id.requestaddress)).getText());

		stopBackend();
		// The list's context is the my-requests activity, whose arrow opens the profile again for
		// a load that fails.
		myRequests(profile((Activity) list.getContext(), R.id.arrow));
		assertEquals(app.getString(R.string.servernotresponding), alertMessage());
	}

	@Test
	public void editRequest() throws Exception {
		RequestNearDonor requests = receiverOnRequests("request.edit@test.in", "9200000005");
		requestOnServer("request.edit@test.in", "Ward 3");
		CurrentUserRequests mine = myRequests(profile(requests, R.id.slideup));
		// The update button opens the add form filled from the stored request.
		rows(mine).getChildAt(0).findViewById(R.id.update).performClick();
		AddNewRequest form = next(mine, AddNewRequest.class);
		assertEquals("A+", ((TextView) form.findViewById(R.id.displaycurrentbloodgroup)).getText().toString());
		assertEquals("2", field(form, R.id.units, null).getText().toString());
		assertEquals("Ward 3", field(form, R.id.lookingaround, null).getText().toString());
		Spinner state = (Spinner) form.findViewById(R.id.stateaddress);
		waitFor(() -> state.getCount() == 5);
		ShadowLooper.idleMainLooper(); // the list's own first selection ("Select") is reported first
		// Index 1 of the five-entry state list is the state whose city the form then selects as
		// New Delhi, stored with state Delhi.
		state.setSelection(1);
		waitFor(() -> "New Delhi".equals(form.selectedcity));
		field(form, R.id.units, "3");
		field(form, R.id.usernumber, "9200000055");
		tap(form, R.id.submitdonordetail);

		next(form, RequestNearDonor.class);
		JSONObject stored = storedRequest("request.edit@test.in");
		// Units and phone change while the group stays 4.
		assertEquals("3 9200000055 4", stored.getString("number_of_units_required") + " " + stored.getString("phone") + " "
				+ stored.getString("blood_group"));
		assertEquals("New Delhi Delhi INDIA", stored.getString("city") + " " + stored.getString("state") + " "
				+ stored.getString("country"));
	}

	@Test
	public void markRequestFulfilled() throws Exception {
		RequestNearDonor requests = receiverOnRequests("request.done@test.in", "9200000006");
		requestOnServer("request.done@test.in", "Ward 5");
		CurrentUserRequests mine = myRequests(profile(requests, R.id.slideup));
		// The fulfilled button asks for confirmation; button1 confirms and returns to the profile,
		// and the stored status becomes 0.
		rows(mine).getChildAt(0).findViewById(R.id.fulfilled).performClick();
		waitFor(() -> message().equals(app.getString(R.string.closerequest)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		next(mine, ProfilePage.class);
		assertEquals(0, storedRequest("request.done@test.in").getInt("status"));
	}
}
