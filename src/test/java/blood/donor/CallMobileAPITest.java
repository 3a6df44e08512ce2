/*
 * Runs CallMobileAPI against a local HTTP server that echoes back the request method and raw body,
 * so the test sees exactly what the task sent. The post helper builds a two-field form and
 * executes the task. It waits for the background work, then drains the main looper so the
 * listener's callback fills a one-slot array. A second post after the server stops checks the
 * answer on failure.
 */
package blood.donor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blood.donor.util.AsyncTaskCompleteListener;

/** CallMobileAPI posts its form fields and hands the answer's body to the listener, or "" when the call fails. */
@RunWith(RobolectricTestRunner.class)
public class CallMobileAPITest {

	@Test
	public void postsTheFormAndHandsOnTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> { // answers with the method and the body it was sent
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Copies one byte at a time until read returns -1 at the end of the body.
			for (int b; (b = in.read()) >= 0;)
				body.write(b);
			byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
		// The '+' of the second value arrives as %2B, which shows the fields are form-URL-encoded
		// before the POST.
		assertEquals("POST name=Asha&group=A%2B", post(url));
		server.stop(0);
		// The port no longer answers, so the connection fails and the listener gets an empty
		// string.
		assertEquals("", post(url));
	}

	private static String post(String url) throws Exception {
		// A one-slot array lets the anonymous listener store a value, since a captured local must
		// be effectively final.
		String[] result = new String[1];
		AsyncTaskCompleteListener listener = new AsyncTaskCompleteListener() {
			public void onTaskComplete(String answer) {
				result[0] = answer;
			}

			public void onTaskComplete(String answer, String type) {
			}

			public void onTaskComplete(List<HashMap<String, String>> rows, String type) {
			}
		};
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "Asha"),
				new BasicNameValuePair("group", "A+"));
		// get blocks, with a timeout, until doInBackground ends. onPostExecute is queued on the
		// main looper, which the idle call then runs.
		new CallMobileAPI(RuntimeEnvironment.getApplication(), listener, form).execute(url).get(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
