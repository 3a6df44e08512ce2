// Stands in for the app's REST backend (the HTTPS service under .../apis/ that HitServerMethods and
// the services call): users, blood-donation requests, notifications, push tokens, feedback and places,
// kept in memory for the life of the process. Mail and device pushes go to a log and to lists.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	private static final String[] USER_KEYS = {"name", "email", "willing_to_donate", "blood_group", "phone",
			"address_1", "address_2", "city", "state", "country", "zip", "latitude", "longitude", "last_donated",
			"last_donated_comments", "showhide"};
	private static final String[] REQUEST_KEYS = {"blood_group", "number_of_units_required", "name", "phone",
			"email", "latitude", "longitude", "address_1", "address_2", "city", "state", "country", "zip", "comments"};
	private static final String[] REQUEST_EDIT_KEYS = {"blood_group", "number_of_units_required", "address_2",
			"phone", "city", "state", "country"};
	private static final String[] SENDER_KEYS = {"name", "email", "phone", "blood_group", "address_1", "address_2",
			"number_of_units_required"};
	/** Blood group codes are 1 << index: O+ 1, O- 2, A+ 4, A- 8, B+ 16, B- 32, AB+ 64, AB- 128. */
	private static final String[] GROUPS = {"O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-"};
	/** By donor group index: the mask of the recipient groups it can give to (ABO/Rh). */
	private static final int[] GIVES_TO = {1 | 4 | 16 | 64, 255, 4 | 64, 4 | 8 | 64 | 128, 16 | 64,
			16 | 32 | 64 | 128, 64, 64 | 128};
	private static final int PAGE = 10;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpsServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JSONArray places;
	// Nothing is ever deleted, so a table's next id is its size + 1.
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, String> passwords = new HashMap<Integer, String>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<Integer, JSONObject> requests = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> notifications = new LinkedHashMap<Integer, JSONObject>();
	private final List<JSONObject> pushTokens = new ArrayList<JSONObject>();
	private final List<JSONObject> pushes = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> outbox = new ArrayList<JSONObject>();

	private BackendServer(int port) throws Exception {
		places = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/backend/places.json")), "UTF-8"));
		char[] password = "backend-store".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/backend/server.p12");
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/apis/", this);
		server.setExecutor(executor);
	}

	/**
	 * Starts the server on 127.0.0.1; port 0 takes any free port. Under Robolectric call it from a test or
	 * an @Before, not an @BeforeClass: the TLS context must come from the Conscrypt provider that Robolectric
	 * installs only then (a SunJSSE context made earlier leaves the app's handshakes hanging).
	 */
	public static BackendServer start(int port) throws Exception {
		BackendServer backend = new BackendServer(port);
		backend.server.start();
		return backend;
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Backend serving " + backend.baseUrl());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "https://127.0.0.1:" + port() + "/apis/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Mails sent (forgot-password): {to, subject, body}. */
	public synchronized List<JSONObject> outbox() {
		return new ArrayList<JSONObject>(outbox);
	}

	/** Feedback posted: the bodies as sent. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** Pushes sent to stored device tokens: {user_id, device, token, notification_id, message}. */
	public synchronized List<JSONObject> pushes() {
		return new ArrayList<JSONObject>(pushes);
	}

	/** Blood-donation requests stored, open (status 1) and closed (status 0), oldest first. */
	public synchronized List<JSONObject> requests() {
		return new ArrayList<JSONObject>(requests.values());
	}

	private static final class Reply {
		final int status;
		final String body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = String.valueOf(body);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath().substring("/apis/".length());
			String text = read(exchange);
			JSONObject in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			synchronized (this) {
				reply = route(exchange.getRequestMethod(), path.split("/"), query(exchange.getRequestURI().getRawQuery()),
						in, auth);
			}
		} catch (JSONException e) {
			reply = new Reply(400, "Bad Request");
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "Internal Server Error");
		}
		if (reply.status == 204) {
			exchange.sendResponseHeaders(204, -1);
		} else {
			byte[] bytes = reply.body.getBytes("UTF-8");
			boolean json = reply.body.startsWith("{") || reply.body.startsWith("[");
			exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
			exchange.sendResponseHeaders(reply.status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	private Reply route(String method, String[] p, Map<String, String> q, JSONObject in, String auth) throws Exception {
		String path = join(p);
		String get = method.equals("GET") ? path : "";
		String put = method.equals("PUT") ? path : "";
		String post = method.equals("POST") ? path : "";
		if (post.equals("users/signup"))
			return signup(in);
		if (post.equals("users/login"))
			return login(in);
		if (put.equals("users/forgot-password"))
			return forgotPassword(in);
		if (get.equals("countries"))
			return new Reply(200, idNames(places));
		if (get.matches("states/[^/]+"))
			return new Reply(200, states(num(p[1])));
		if (get.matches("cities/[^/]+"))
			return new Reply(200, cities(num(p[1])));
		if (post.equals("notifications/push"))
			return push(in);
		if (post.equals("feedback/post")) {
			feedback.add(in);
			return new Reply(200, in);
		}
		if (!path.startsWith("users/") && !path.startsWith("blood-donation-requests")
				&& !path.startsWith("notifications/"))
			return new Reply(404, "Not Found");

		Integer me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
		if (me == null)
			return new Reply(401, "Unauthorized");
		if (get.equals("users/current"))
			return new Reply(200, publicUser(users.get(me)));
		if (put.equals("users/current"))
			return updateUser(me, in);
		if (post.equals("blood-donation-requests"))
			return createRequest(me, in);
		if (put.matches("blood-donation-requests/[^/]+(/close)?"))
			return updateRequest(me, requests.get(num(p[1])), p.length == 3 ? null : in);
		if (get.matches("users/[^/]+/blood-donation-requests"))
			return ownRequests(num(p[1]), q);
		if (get.matches("users/(receiver|donor)/distance/[^/]+"))
			return page(nearest(listing(p[1], me, null, num(q.get("bloodGroup"))), q.get("latitude"), q.get("longitude")),
					num(p[3]), PAGE);
		if (get.matches("users/(receiver|donor)/city/[^/]+/[^/]+"))
			return page(listing(p[1], me, p[3], num(q.get("bloodGroup"))), num(p[4]), PAGE);
		if (put.equals("notifications/push/add-token"))
			return addToken(me, in);
		if (post.equals("notifications/add"))
			return addNotification(me, in);
		if (get.matches("notifications/to/user/[^/]+/[^/]+"))
			return userNotifications(me, num(p[3]), num(p[4]));
		if (path.matches("notifications/read/[^/]+") && (method.equals("GET") || method.equals("PUT")))
			return readNotification(me, notifications.get(num(p[2])), method.equals("PUT"));
		return new Reply(404, "Not Found");
	}

	// ---- users

	private Reply signup(JSONObject in) throws JSONException {
		String email = str(in, "email");
		if (email.isEmpty() || str(in, "password").isEmpty())
			return new Reply(400, new JSONObject().put("message", "Please enter an email and a password."));
		String taken = taken(in, 0);
		if (taken != null)
			return new Reply(400, new JSONObject().put("error", "E_VALIDATION").put("message", taken));
		int id = users.size() + 1;
		JSONObject user = new JSONObject().put("id", id).put("role", "user").put("enabled", true)
				.put("imported", false).put("push_notifications_disabled", false).put("created_on", now());
		for (String key : USER_KEYS)
			user.put(key, val(in, key));
		users.put(id, user);
		passwords.put(id, str(in, "password"));
		return new Reply(201, publicUser(user));
	}

	private Reply login(JSONObject in) throws JSONException {
		JSONObject user = userByEmail(str(in, "email"));
		if (user == null || !passwords.get(user.getInt("id")).equals(in.optString("password")))
			return new Reply(401, new JSONObject().put("message", "Invalid email or password."));
		String token = new BigInteger(160, RANDOM).toString(32);
		tokens.put(token, user.getInt("id"));
		return new Reply(200, new JSONObject().put("token", token).put("user", publicUser(user)));
	}

	private Reply forgotPassword(JSONObject in) throws JSONException {
		JSONObject user = userByEmail(str(in, "email"));
		if (user == null)
			return new Reply(401, "Unauthorized");
		String password = new BigInteger(50, RANDOM).toString(36);
		passwords.put(user.getInt("id"), password);
		JSONObject mail = new JSONObject().put("to", user.getString("email")).put("subject", "Your new password")
				.put("body", "Your new password is: " + password);
		outbox.add(mail);
		System.out.println("[backend mail] " + mail);
		return new Reply(204, "");
	}

	private Reply updateUser(int me, JSONObject in) throws JSONException {
		String taken = taken(in, me);
		// UpdateNewUser hands the body on only for 200, and UpdateRegistration looks for these messages in it.
		if (taken != null)
			return new Reply(200, new JSONObject().put("error", "E_VALIDATION").put("message", taken));
		JSONObject user = users.get(me);
		// The password is not changed here: the update screen sends a fixed placeholder text for it.
		for (String key : USER_KEYS)
			if (in.has(key))
				user.put(key, val(in, key));
		if (in.has("push_notifications_disabled"))
			user.put("push_notifications_disabled", val(in, "push_notifications_disabled"));
		user.put("modified_on", now());
		return new Reply(200, publicUser(user));
	}

	/** The unique-value message for an email or phone in the body that another user already has. */
	private String taken(JSONObject in, int except) throws JSONException {
		for (String key : new String[] {"email", "phone"}) {
			String value = str(in, key);
			for (JSONObject user : users.values())
				if (!value.isEmpty() && user.getInt("id") != except && value.equalsIgnoreCase(str(user, key)))
					return "Please enter a unique " + key + " value.";
		}
		return null;
	}

	private JSONObject userByEmail(String email) {
		for (JSONObject user : users.values())
			if (!email.isEmpty() && email.equalsIgnoreCase(str(user, "email")))
				return user;
		return null;
	}

	private static JSONObject publicUser(JSONObject user) throws JSONException {
		return new JSONObject(user.toString());
	}

	// ---- blood-donation requests and the lists

	private Reply createRequest(int me, JSONObject in) throws JSONException {
		int id = requests.size() + 1;
		JSONObject request = new JSONObject().put("id", id).put("user_id", me).put("status", 1)
				.put("created_on", now()).put("modified_on", now());
		for (String key : REQUEST_KEYS)
			request.put(key, val(in, key));
		requests.put(id, request);
		return new Reply(201, requestRow(request));
	}

	/** Edits the request with the body's keys, or closes it when body is null. */
	private Reply updateRequest(int me, JSONObject request, JSONObject body) throws JSONException {
		if (request == null)
			return new Reply(404, "Not Found");
		if (request.getInt("user_id") != me)
			return new Reply(403, "Forbidden");
		if (body == null)
			request.put("status", 0);
		else
			for (String key : REQUEST_EDIT_KEYS)
				if (body.has(key))
					request.put(key, val(body, key));
		request.put("modified_on", now());
		return new Reply(200, requestRow(request));
	}

	private Reply ownRequests(int userId, Map<String, String> q) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject request : requests.values())
			if (request.getInt("user_id") == userId && request.getInt("status") == 1)
				rows.add(0, withDistance(requestRow(request), q.get("current-latitude"), q.get("current-longitude")));
		String limit = q.get("limit"), number = q.get("page");
		return page(rows, number == null ? 1 : num(number), limit == null ? PAGE : num(limit));
	}

	/**
	 * Open requests by others that a donor of the group can give to ("receiver"), or willing donors other
	 * than me who can give to the group ("donor"), in a city if given.
	 */
	private List<JSONObject> listing(String kind, int me, String city, int group) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (kind.equals("receiver")) {
			for (JSONObject request : requests.values())
				if (request.getInt("status") == 1 && request.getInt("user_id") != me
						&& gives(group, num(str(request, "blood_group")))
						&& (city == null || city.trim().equalsIgnoreCase(str(request, "city"))))
					rows.add(requestRow(request));
		} else {
			for (JSONObject user : users.values())
				if (user.getInt("id") != me && "true".equals(String.valueOf(user.opt("willing_to_donate")))
						&& gives(num(str(user, "blood_group")), group)
						&& (city == null || city.trim().equalsIgnoreCase(str(user, "city"))))
					rows.add(publicUser(user));
		}
		return rows;
	}

	private JSONObject requestRow(JSONObject request) throws JSONException {
		JSONObject owner = users.get(request.getInt("user_id"));
		return new JSONObject(request.toString()).put("showhide", owner == null ? JSONObject.NULL : val(owner, "showhide"));
	}

	private static List<JSONObject> nearest(List<JSONObject> rows, String latitude, String longitude)
			throws JSONException {
		for (JSONObject row : rows)
			withDistance(row, latitude, longitude);
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble("distance", Double.MAX_VALUE), b.optDouble("distance", Double.MAX_VALUE));
			}
		});
		return rows;
	}

	/** Puts "distance": km from the given point by the haversine formula, or null when a coordinate is missing. */
	private static JSONObject withDistance(JSONObject row, String latitude, String longitude) throws JSONException {
		Object distance = JSONObject.NULL;
		try {
			double lat1 = Math.toRadians(Double.parseDouble(latitude));
			double lat2 = Math.toRadians(Double.parseDouble(str(row, "latitude")));
			double dLat = lat2 - lat1;
			double dLon = Math.toRadians(Double.parseDouble(str(row, "longitude")) - Double.parseDouble(longitude));
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
			double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			if (!Double.isNaN(km))
				distance = km;
		} catch (RuntimeException e) {
			// no usable point: distance stays null
		}
		return row.put("distance", distance);
	}

	private static Reply page(List<JSONObject> rows, int page, int size) {
		JSONArray slice = slice(rows, page, size);
		return slice == null ? new Reply(404, "Not Found") : new Reply(200, slice);
	}

	/** Page (from 1) of the rows, or null for a page or size below 1. */
	private static JSONArray slice(List<JSONObject> rows, int page, int size) {
		if (page < 1 || size < 1)
			return null;
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			out.put(rows.get(i));
		return out;
	}

	// ---- push tokens and notifications

	private Reply addToken(int me, JSONObject in) throws JSONException {
		String token = str(in, "token");
		for (Iterator<JSONObject> it = pushTokens.iterator(); it.hasNext();)
			if (str(it.next(), "token").equals(token))
				it.remove();
		JSONObject entry = new JSONObject().put("user_id", me).put("device", val(in, "device")).put("token", token);
		pushTokens.add(entry);
		return new Reply(200, entry);
	}

	/** Notifies every willing donor (not the requester) whose group can give to the request's group. */
	private Reply push(JSONObject in) throws JSONException {
		JSONObject request = requests.get(num(str(in, "blood_donation_request_id")));
		if (request == null)
			return new Reply(404, "Not Found");
		int owner = request.getInt("user_id");
		int needed = num(str(request, "blood_group"));
		String message = str(request, "name") + " needs " + group(needed) + " blood, "
				+ str(request, "number_of_units_required") + " unit(s), in " + str(request, "city");
		int count = 0;
		for (JSONObject user : users.values()) {
			if (user.getInt("id") != owner && "true".equals(String.valueOf(user.opt("willing_to_donate")))
					&& gives(num(str(user, "blood_group")), needed)) {
				notify(owner, user, "2", needed, request.get("id"), message);
				count++;
			}
		}
		return new Reply(200, new JSONObject().put("notified", count));
	}

	/** A notification from me; it points at my newest open request for the group asked for, if any. */
	private Reply addNotification(int me, JSONObject in) throws JSONException {
		JSONObject receiver = users.get(num(str(in, "receiver_id")));
		if (receiver == null)
			return new Reply(404, "Not Found");
		String requested = str(in, "blood_requested");
		Object requestId = JSONObject.NULL;
		for (JSONObject request : requests.values())
			if (request.getInt("user_id") == me && request.getInt("status") == 1
					&& (requested.isEmpty() || requested.equals(str(request, "blood_group"))))
				requestId = request.get("id");
		String type = str(in, "notification_type");
		String message = str(users.get(me), "name") + " asks you for " + group(num(requested)) + " blood";
		JSONObject notification = notify(me, receiver, type.isEmpty() ? "1" : type,
				requested.isEmpty() ? JSONObject.NULL : requested, requestId, message);
		return new Reply(201, notification);
	}

	private JSONObject notify(int sender, JSONObject receiver, String type, Object requested, Object requestId,
			String message) throws JSONException {
		int id = notifications.size() + 1;
		JSONObject notification = new JSONObject().put("id", id).put("sender_id", sender)
				.put("receiver_id", receiver.getInt("id")).put("message", message).put("read", false)
				.put("notification_type", type).put("blood_requested", requested)
				.put("blood_donation_request_id", requestId).put("created_on", now()).put("modified_on", now());
		notifications.put(id, notification);
		if (!"true".equals(String.valueOf(receiver.opt("push_notifications_disabled"))))
			for (JSONObject device : pushTokens)
				if (device.getInt("user_id") == receiver.getInt("id")) {
					JSONObject sent = new JSONObject(device.toString()).put("notification_id", id).put("message", message);
					pushes.add(sent);
					System.out.println("[backend push] " + sent);
				}
		return notification;
	}

	private Reply userNotifications(int me, int userId, int page) throws JSONException {
		if (userId != me)
			return new Reply(403, "Forbidden");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject notification : notifications.values())
			if (notification.getInt("receiver_id") == userId)
				rows.add(0, notification);
		JSONArray slice = slice(rows, page, PAGE);
		return slice == null ? new Reply(404, "Not Found") : new Reply(200, new JSONObject().put("notification", slice));
	}

	/** PUT marks it read; GET adds "sender": the linked request's details, or the sender's own. */
	private Reply readNotification(int me, JSONObject notification, boolean markRead) throws JSONException {
		if (notification == null)
			return new Reply(404, "Not Found");
		if (notification.getInt("receiver_id") != me && notification.getInt("sender_id") != me)
			return new Reply(403, "Forbidden");
		if (markRead)
			notification.put("read", true).put("modified_on", now());
		JSONObject out = new JSONObject(notification.toString());
		if (!markRead) {
			JSONObject request = requests.get(num(str(notification, "blood_donation_request_id")));
			JSONObject sender = new JSONObject();
			JSONObject from = request != null ? request : users.get(notification.getInt("sender_id"));
			for (String key : SENDER_KEYS)
				if (from.has(key))
					sender.put(key, val(from, key));
			if (request == null && !notification.isNull("blood_requested"))
				sender.put("blood_group", notification.get("blood_requested"));
			out.put("sender", sender);
		}
		return new Reply(200, new JSONObject().put("notification", out));
	}

	// ---- places

	private JSONArray states(int countryId) throws JSONException {
		for (int i = 0; i < places.length(); i++)
			if (places.getJSONObject(i).getInt("id") == countryId)
				return idNames(places.getJSONObject(i).getJSONArray("states"));
		return new JSONArray();
	}

	private JSONArray cities(int stateId) throws JSONException {
		for (int i = 0; i < places.length(); i++) {
			JSONArray states = places.getJSONObject(i).getJSONArray("states");
			for (int j = 0; j < states.length(); j++)
				if (states.getJSONObject(j).getInt("id") == stateId)
					return idNames(states.getJSONObject(j).getJSONArray("cities"));
		}
		return new JSONArray();
	}

	private static JSONArray idNames(JSONArray items) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++)
			out.put(new JSONObject().put("id", items.getJSONObject(i).get("id")).put("name",
					items.getJSONObject(i).get("name")));
		return out;
	}

	// ---- helpers

	/** The value to store: JSON null when the key is absent or null. */
	private static Object val(JSONObject in, String key) {
		return in.isNull(key) ? JSONObject.NULL : in.opt(key);
	}

	private static String str(JSONObject in, String key) {
		return in.isNull(key) ? "" : in.optString(key).trim();
	}

	private static int num(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static int groupIndex(int code) {
		return code > 0 && code <= 128 && (code & (code - 1)) == 0 ? Integer.numberOfTrailingZeros(code) : -1;
	}

	/** Whether a donor of the first group code can give to the second (GIVES_TO). */
	private static boolean gives(int donor, int needed) {
		return groupIndex(donor) >= 0 && groupIndex(needed) >= 0 && (GIVES_TO[groupIndex(donor)] & needed) != 0;
	}

	private static String group(int code) {
		return groupIndex(code) < 0 ? "" : GROUPS[groupIndex(code)];
	}

	private static String now() {
		return Instant.now().toString();
	}

	private static String join(String[] parts) {
		StringBuilder out = new StringBuilder();
		for (String part : parts)
			out.append(out.length() == 0 ? "" : "/").append(part);
		return out.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	/** The body text; without a charset it is UTF-8, what the app's StringEntity sends. */
	private static String read(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		InputStream in = exchange.getRequestBody();
		for (int n; (n = in.read(chunk)) > 0;)
			buffer.write(chunk, 0, n);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		int at = type.indexOf("charset=");
		return buffer.toString(at < 0 ? "UTF-8" : type.substring(at + 8).split(";")[0].trim());
	}
}
