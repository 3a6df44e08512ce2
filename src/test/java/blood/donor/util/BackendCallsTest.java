package blood.donor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blood.donor.AppTestSupport;
import blood.donor.activities.HomePage;
import blood.donor.model.NotificationModel;
import blood.donor.model.RequestDetailModel;
import blood.donor.services.GetUserProfile;
import blood.donor.services.UpdateNotificationStatus;

/**
 * The app's HitServerMethods and services against the backend replacement, over HTTPS through
 * the app's own socket factory and trust manager.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
	private HitServerMethods server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.backend();
		server = new HitServerMethods(RuntimeEnvironment.getApplication());
		AppTestSupport.waitFor(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "mytruststore.bks").exists());
	}

	private String signUp(String email, boolean donor, int group, String phone, double lat, double lng) throws Exception {
		return server.registerNewUser(email, "secret1", "User " + phone, donor, group, phone, "1 Road", "",
				"Mumbai", "Maharashtra", "INDIA", "", String.valueOf(lat), String.valueOf(lng), "", "", false);
	}

	private String token(String email, String password) throws Exception {
		return new JSONObject(server.loginUser(email, password, RuntimeEnvironment.getApplication())).getString("token");
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		assertTrue(new JSONObject(signUp("calls.signup@test.in", true, 4, "9800000001", 19.07, 72.87)).has("id"));
		JSONObject login = new JSONObject(server.loginUser("calls.signup@test.in", "secret1", RuntimeEnvironment.getApplication()));
		assertEquals("User 9800000001", login.getJSONObject("user").getString("name"));
		assertTrue(login.getString("token").length() > 0);
	}

	@Test
	public void accountErrorsAreTheAnswersTheAppChecks() throws Exception {
		signUp("calls.taken@test.in", true, 4, "9800000002", 19.07, 72.87);
		assertTrue(signUp("calls.taken@test.in", true, 4, "9800000003", 19.07, 72.87).contains("Please enter a unique email value."));
		assertTrue(signUp("calls.other@test.in", true, 4, "9800000002", 19.07, 72.87).contains("Please enter a unique phone value."));
		assertFalse(server.loginUser("calls.taken@test.in", "wrong", RuntimeEnvironment.getApplication()).contains("token"));

		assertEquals("401", server.forgotUser("calls.nobody@test.in", ""));
		assertEquals("204", server.forgotUser("calls.taken@test.in", ""));
		List<JSONObject> outbox = AppTestSupport.backend().outbox();
		JSONObject mail = outbox.get(outbox.size() - 1);
		assertEquals("calls.taken@test.in", mail.getString("to"));
		String newPassword = mail.getString("body").replaceFirst(".*: ", "").trim();
		assertTrue(token("calls.taken@test.in", newPassword).length() > 0);

		server.awsurl = "https://127.0.0.1:1/apis/";
		assertEquals("Server not responding", server.loginUser("calls.taken@test.in", newPassword, RuntimeEnvironment.getApplication()));
		assertEquals("Server not responding", server.gettingNdonorList("10", "1", "t", "O+", "", "", 1, "").get(0).getWebServiceStatus());
	}

	@Test
	public void nearDonorsComeNearestFirstTenAPage() throws Exception {
		for (int i = 10; i >= 0; i--) {
			signUp("calls.near" + i + "@test.in", true, 2, "98000001" + (10 + i), 61.0 + i * 0.01, 101.0);
		}
		signUp("calls.seeker@test.in", false, 64, "9800000200", 61.0, 101.0);
		String token = token("calls.seeker@test.in", "secret1");
		HomePage.currentLattitude = 61.0;
		HomePage.currentLongitude = 101.0;

		ArrayList<RequestDetailModel> first = server.gettingNdonorList("10", "1", token, "AB+", "", "", 1, "Mumbai");
		assertEquals(10, first.size());
		assertEquals("calls.near0@test.in", first.get(0).getRequestEmail());
		for (int i = 1; i < 10; i++) {
			assertTrue(Double.parseDouble(first.get(i - 1).getRequestDistance()) < Double.parseDouble(first.get(i).getRequestDistance()));
		}
		assertEquals(1.11, Double.parseDouble(first.get(1).getRequestDistance()), 0.01);
		assertEquals("calls.near10@test.in", server.gettingNdonorList("10", "2", token, "AB+", "", "", 2, "Mumbai").get(0).getRequestEmail());
	}

	@Test
	public void requestCreatedThenClosed() throws Exception {
		signUp("calls.requester@test.in", false, 4, "9800000300", 12.97, 77.59);
		String token = token("calls.requester@test.in", "secret1");
		String created = server.sendingAddBloodRequest("blood-donation-requests", new JSONObject()
				.put("blood_group", 4).put("number_of_units_required", "2").put("name", "Req").put("city", "Mumbai")
				.put("latitude", "12.97").put("longitude", "77.59").toString(), token);
		String id = new JSONObject(created).getString("id");
		String userId = new JSONObject(created).getString("user_id");
		assertEquals(id, server.gettingNRequestByCurrentUser(userId, "10", "1", token).get(0).getRequestID());

		assertEquals("200", server.closeBloodRequest(id, token));
		assertTrue(server.gettingNRequestByCurrentUser(userId, "10", "1", token).isEmpty());
	}

	@Test
	public void notificationListedThenRead() throws Exception {
		String donorId = new JSONObject(signUp("calls.giver@test.in", true, 2, "9800000400", 28.61, 77.20)).getString("id");
		signUp("calls.needer@test.in", false, 8, "9800000401", 28.62, 77.21);
		String needer = token("calls.needer@test.in", "secret1");
		String request = server.sendingAddBloodRequest("blood-donation-requests", new JSONObject()
				.put("blood_group", 8).put("number_of_units_required", "3").put("name", "Needer").put("address_1", "Ward 4")
				.put("latitude", "28.62").put("longitude", "77.21").toString(), needer);
		assertEquals("200", server.sendPush(needer, new JSONObject(request).getString("id")));

		String giver = token("calls.giver@test.in", "secret1");
		ArrayList<NotificationModel> list = server.gettingNotificationList("10", "1", donorId, giver, 1);
		assertEquals(1, list.size());
		assertEquals("false", list.get(0).getReadStatus());

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final HashMap<String, String> results = new HashMap<String, String>();
		AsyncTaskCompleteListener listener = new AsyncTaskCompleteListener() {
			public void onTaskComplete(String result) {
			}

			public void onTaskComplete(String result, String type) {
				results.put(type, result);
			}

			public void onTaskComplete(List<HashMap<String, String>> rows, String type) {
			}
		};
		new UpdateNotificationStatus(screen, listener, list.get(0).getNId(), giver, "read").execute();
		new GetUserProfile(screen, listener, list.get(0).getNId(), "", giver, "sender").execute();
		AppTestSupport.waitFor(() -> results.size() == 2);

		assertEquals(donorId, new JSONObject(results.get("read")).getString("receiver_id"));
		assertTrue(results.get("sender"), results.get("sender").contains("Ward 4"));
		assertEquals("true", server.gettingNotificationList("10", "1", donorId, giver, 1).get(0).getReadStatus());
	}
}
