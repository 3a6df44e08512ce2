package blood.donor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blood.donor.AppTestSupport;

/**
 * The app's HitServerMethods against the backend replacement, over HTTPS through the app's own
 * socket factory and trust manager.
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

	@Test
	public void signUpThenLogIn() throws Exception {
		String user = server.registerNewUser("signup@test.in", "secret1", "Asha", true, 4, "9000000101",
				"1 Road", "", "Mumbai", "Maharashtra", "INDIA", "", "19.07", "72.87", "", "", false);
		assertTrue(user, new JSONObject(user).has("id"));
		JSONObject login = new JSONObject(server.loginUser("signup@test.in", "secret1", RuntimeEnvironment.getApplication()));
		assertEquals("Asha", login.getJSONObject("user").getString("name"));
		assertTrue(login.getString("token").length() > 0);
	}

}
