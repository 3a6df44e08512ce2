/*
 * Robolectric tests of the search flows: near-me search from a fixed location, search by country,
 * state and city spinners, appending the next page, turning GPS on from the list, and empty and
 * failed searches. setUp starts a fresh backend and stores the application context and a
 * HitServerMethods client in static fields. request seeds blood requests through that client, rows
 * waits for a page and reads its visible rows, alert reads the open dialog, and searchNagpur runs
 * an empty place search. SearchDetailJobsTest reuses these helpers. Each test signs its people up
 * at its own city and coordinates so results from other tests do not mix in.
 */
package blood.donor.activities;

import static blood.donor.AppTestSupport.introOk;
import static blood.donor.AppTestSupport.locateAt;
import static blood.donor.AppTestSupport.logIn;
import static blood.donor.AppTestSupport.next;
import static blood.donor.AppTestSupport.pickGroup;
import static blood.donor.AppTestSupport.select;
import static blood.donor.AppTestSupport.signUp;
import static blood.donor.AppTestSupport.tap;
import static blood.donor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import blood.donor.AppTestSupport;
import blood.donor.R;
import blood.donor.SearchActivity;
import blood.donor.SearchStateActivity;
import blood.donor.util.HitServerMethods;

/**
 * Finding open requests (donor) or donors (receiver) near the current fix or in a chosen city, page
 * after page, and the empty and failed searches. Each test keeps its people at its own place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PlaceGeocoder.class)
public class SearchJobsTest {
	/**
	 * Static and package-visible so the helpers, and SearchDetailJobsTest, can use them. Both are
	 * reassigned in every setUp.
	 */
	static Context app;
	static HitServerMethods server;

	@Before
	public void setUp() {
		// The backend is started before the client is built over the application context.
		AppTestSupport.backend();
		app = RuntimeEnvironment.getApplication();
		server = new HitServerMethods(app);
	}

	@Test
	public void donorSearchesNearMe() throws Exception {
		signUp("search.near.d@test.in", "Dev", true, 4, "9600000001", "Wellington", "", "-41.2900", "174.7800", false);
		signUp("search.near.r1@test.in", "Rina", false, 4, "9600000002", "Wellington", "", "-41.2800", "174.7700",
				false);
		signUp("search.near.r2@test.in", "Ravi", false, 64, "9600000003", "Wellington", "", "-41.2000",
				"174.7000", false);
		request("search.near.r2@test.in", 64, 2, "Ravi", "9700000003", "-41.2000", "174.7000", "Wellington");
		// Rina is 0.01° south and 0.01° west of Dev, about 1.11 km and 0.84 km at this latitude,
		// which gives the 1.39 km row. Ravi is 0.09° and 0.08° away, about 12.04 km.
		request("search.near.r1@test.in", 4, 3, "Rina", "9700000002", "-41.2800", "174.7700", "Wellington");
		// A second request by Rina with group 16 must not appear to an A+ donor.
		request("search.near.r1@test.in", 16, 1, "Rina B", "9700000002", "-41.2800", "174.7700", "Wellington");
		locateAt(-41.2900, 174.7800, "Wellington");
		SearchActivity search = pickGroup(logIn("search.near.d@test.in", "secret1"), "A+");

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the donate tap shows the gpsenable alert instead of opening the list. Its
		// positive button opens the location-source settings screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(search, R.id.donatemodule);
		assertEquals(app.getString(R.string.gpsenable), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		// The located place name is kept in default preferences under "result".
		assertEquals("Wellington", PreferenceManager.getDefaultSharedPreferences(app).getString("result", ""));
		assertEquals("You have A+ blood. You can donate to A+ and AB+. You are in Wellington.", introOk());
		List<String> rows = rows(near);
		assertEquals("[Rina 1.39km, Ravi 12.04km]", rows.subList(0, 2).toString());
		// The row text is passed as the failure message so a failed check prints what was listed.
		assertFalse(rows.toString(), rows.toString().contains("Rina B"));
	}

	@Test
	public void receiverSearchesByPlace() throws Exception {
		// No coordinates are given, so only the place search can find these people. Bina is in
		// another city and Anil's group is not offered to AB-, which leaves two rows with empty
		// distances, hence the trailing spaces.
		signUp("search.place.r@test.in", "Priya", false, 128, "9600000011", "Chennai", "", "", "", false);
		signUp("search.place.d1@test.in", "Bala", true, 32, "9600000012", "Chennai", "", "", "", false);
		signUp("search.place.d2@test.in", "Omar", true, 2, "9600000013", "Chennai", "", "", "", false);
		signUp("search.place.d3@test.in", "Anil", true, 4, "9600000014", "Chennai", "", "", "", false);
		signUp("search.place.d4@test.in", "Bina", true, 32, "9600000015", "Coimbatore", "", "", "", false);
		SearchActivity search = pickGroup(logIn("search.place.r@test.in", "secret1"), "AB-");
		tap(search, R.id.recivermodule);
		SearchStateActivity place = next(search, SearchStateActivity.class);
		Spinner states = (Spinner) place.findViewById(R.id.stateaddress);
		Spinner cities = (Spinner) place.findViewById(R.id.cityaddress);

		select((Spinner) place.findViewById(R.id.countryaddress), "INDIA");
		waitFor(() -> states.getSelectedView() != null);
		// The state spinner is filled but nothing is chosen yet, so submitting only toasts
		// Pleaseselectstate.
		tap(place, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseselectstate), ShadowToast.getTextOfLatestToast());
		// Holding AsyncTasks on a paused executor keeps the city list from loading. This lets the
		// test submit while the city spinner is still empty and see Pleaseselectcity.
		PausedExecutorService cityList = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(cityList);
		select(states, "Tamil Nadu");
		assertEquals(0, cities.getCount()); // the city list has not come yet
		tap(place, R.id.submitdonordetail);
		assertEquals(app.getString(R.string.Pleaseselectcity), ShadowToast.getTextOfLatestToast());
		// Later tasks are no longer held; runAll then releases the queued city fetch, and the
		// spinner fills with three cities.
		ShadowPausedAsyncTask.overrideExecutor(null);
		cityList.runAll();
		waitFor(() -> cities.getCount() == 3);
		tap(place, R.id.submitdonordetail);

		RequestNearDonor near = next(place, RequestNearDonor.class);
		assertEquals("You need AB- blood. You can receive from AB-, A-, B- and O-. You are in Chennai.", introOk());
		assertEquals("[Bala , Omar ]", rows(near).toString());
	}

	@Test
	public void nextPageIsAppendedAtTheLastRow() throws Exception {
		signUp("search.page.r@test.in", "Pia", false, 4, "9600000020", "Reykjavik", "", "64.1400", "-21.9400", false);
		// Donor i stands i/1000° north of Pia, about 0.111 km per step. Donors 1 and 2 get group
		// 16 and the rest 1 << (i % 4), so the first row is Pager 3 at about 0.33 km.
		for (int i = 1; i <= 14; i++) { // the two nearest are B+, who can't give to A+
			signUp("search.page.d" + i + "@test.in", "Pager " + i, true, i <= 2 ? 16 : 1 << (i % 4),
					"96100000" + (10 + i),
					"Reykjavik", "", String.valueOf(64.1400 + i / 1000.0), "-21.9400", false);
		}
		locateAt(64.1400, -21.9400, "Reykjavik");
		SearchActivity search = pickGroup(logIn("search.page.r@test.in", "secret1"), "A+");
		tap(search, R.id.donatemodule);
		RequestNearDonor near = next(search, RequestNearDonor.class);
		introOk();
		ListView list = (ListView) near.findViewById(R.id.requestnearme);
		assertEquals("Pager 3 0.33km", rows(near).get(0));
		// The first page holds ten rows; scrolling to the last of them asks for the next page.
		assertEquals(10, list.getAdapter().getCount());

		PausedExecutorService pages = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(pages);
		list.setSelection(9);
		ShadowLooper.idleMainLooper();
		// runAll finishes the background fetch, but the rows are only added when its result is
		// handled on the main thread. So the count is still ten until the waitFor below sees it
		// grow.
		pages.runAll();
		assertEquals(10, list.getAdapter().getCount()); // the page is added on the main thread
		waitFor(() -> list.getAdapter().getCount() > 10);
		list.setSelection(9);
		// Pager 12 and 13 are 0.012° and 0.013° north, about 1.33 km and 1.45 km.
		assertEquals("[Pager 12 1.33km, Pager 13 1.45km]", rows(near).subList(0, 2).toString());
	}

	@Test
	public void receiverTurnsGpsOnFromTheList() throws Exception {
		signUp("search.gps.r@test.in", "Gita", false, 1, "9600000081", "Sao Tome", "", "0.3400", "6.7300", false);
		signUp("search.gps.d@test.in", "Hema", true, 1, "9600000082", "Sao Tome", "", "0.3410", "6.7300", false);
		signUp("search.gps.k@test.in", "Kiran", false, 1, "9600000083", "Sao Tome", "", "0.3420", "6.7300", false);
		request("search.gps.k@test.in", 1, 2, "Kiran", "9700000083", "0.3420", "6.7300", "Sao Tome");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled but no fix has been set, so the first list comes without a location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // on, with no fix yet
		SearchActivity search = pickGroup(logIn("search.gps.r@test.in", "secret1"), "O+");
		tap(search, R.id.donatemodule);
		// The controller is kept so the activity can be paused and resumed after a fix arrives.
		ActivityController<RequestNearDonor> near = AppTestSupport.open(search, RequestNearDonor.class);
		introOk();
		assertEquals("Hema", rows(near.get()).get(0).split(" ")[0]);

		tap(near.get(), R.id.nosignal);
		locateAt(0.3400, 6.7300, "Sao Tome");
		ListView list = (ListView) near.get().findViewById(R.id.requestnearme);
		int loaded = list.getAdapter().getCount();
		// Resuming after the fix loads more rows onto the list. The position after setSelection is
		// turned into a visible-child index before reading the row.
		near.pause().resume();
		waitFor(() -> list.getAdapter().getCount() > loaded);
		list.setSelection(loaded);
		assertEquals("Hema", rows(near.get()).get(loaded - list.getFirstVisiblePosition()).split(" ")[0]); // a donor
	}

	@Test
	public void emptyAndFailedSearches() throws Exception {
		// Nila signs up in Nagpur but her fix is in Cape Town; the place search for Nagpur finds
		// nobody and hides the list.
		signUp("search.none.r@test.in", "Nila", false, 2, "9600000031", "Nagpur", "", "-33.9000", "18.4200", false);
		locateAt(-33.9000, 18.4200, "Cape Town");
		SearchActivity search = pickGroup(logIn("search.none.r@test.in", "secret1"), "O-");
		RequestNearDonor near = searchNagpur(search);
		TextView none = (TextView) near.findViewById(R.id.norequests);
		assertEquals(app.getString(R.string.nouser), none.getText().toString());
		assertFalse(near.findViewById(R.id.requestnearme).isShown());

		tap(near, R.id.arrow);
		search = next(near, SearchActivity.class);
		// With the backend stopped, the donate search fails. The servernotresponding alert's
		// positive button leads to HomePage.
		AppTestSupport.stopBackend();
		tap(search, R.id.donatemodule);
		near = next(search, RequestNearDonor.class);
		introOk();
		waitFor(() -> alert().equals(app.getString(R.string.servernotresponding)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(HomePage.class.getName(), shadowOf(near).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers, also used by SearchDetailJobsTest

	/** Searches by place for Nagpur (Maharashtra, INDIA), where no one lives, and waits for the answer. */
	static RequestNearDonor searchNagpur(SearchActivity search) {
		tap(search, R.id.recivermodule);
		SearchStateActivity place = next(search, SearchStateActivity.class);
		select((Spinner) place.findViewById(R.id.countryaddress), "INDIA");
		select((Spinner) place.findViewById(R.id.stateaddress), "Maharashtra");
		select((Spinner) place.findViewById(R.id.cityaddress), "Nagpur");
		tap(place, R.id.submitdonordetail);
		RequestNearDonor near = next(place, RequestNearDonor.class);
		introOk();
		rows(near);
		return near;
	}

	/**
	 * Logs in as the requester with the shared test password and posts one request. address_1
	 * becomes "Ward <units>" and address_2 "Hospital <name>", which the detail tests read back.
	 */
	static void request(String email, int group, int units, String name, String phone, String lat, String lon,
			String city) throws Exception {
		String token = new JSONObject(server.loginUser(email, "secret1", app)).getString("token");
		JSONObject body = new JSONObject().put("blood_group", group).put("number_of_units_required", units)
				.put("name", name).put("phone", phone).put("email", email).put("latitude", lat)
				.put("longitude", lon).put("address_1", "Ward " + units).put("address_2", "Hospital " + name)
				.put("city", city).put("state", "").put("country", "").put("zip", "").put("comments", "");
		server.sendingAddBloodRequest("blood-donation-requests", body.toString(), token);
	}

	/** The message of the alert dialog on screen, or "". */
	static String alert() {
		// Returns "" when no dialog exists, it is closed or it has no message, so waitFor can poll
		// it without a null check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() || shadowOf(dialog).getMessage() == null ? ""
				: shadowOf(dialog).getMessage().toString();
	}

	/** The list rows shown once a page has loaded: "name distance". */
	static List<String> rows(Activity screen) {
		// Waiting for either an adapter or the empty label covers both outcomes. Idling afterwards
		// lays the rows out, and only visible children are read, so an empty result gives an empty
		// list.
		ListView list = (ListView) screen.findViewById(R.id.requestnearme);
		waitFor(() -> list.getAdapter() != null || screen.findViewById(R.id.norequests).isShown());
		ShadowLooper.idleMainLooper();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.username)).getText() + " "
					+ ((TextView) row.findViewById(R.id.distance)).getText());
		}
		return rows;
	}
}
