package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the three servers the app calls and that can't be had here: the league's API, the
 * video host's list call and the social network's list timeline. Plain JDK HTTP server on this
 * machine; the app reaches it through proxy settings, so it keeps its own host names, and this
 * routes on the Host header. It serves the files of a data folder:
 * <ul>
 * <li>api.nowapps.com.au: data/api/PATH by path, 404 for what isn't there; the useronline pings
 * are recorded per match and usersonline.json is answered from those seen in the last 90 s;</li>
 * <li>api.jwplatform.com /v1/videos/list: the videos of data/jwplatform/videos.json that carry
 * any asked tag, newest first, at most result_limit;</li>
 * <li>api.twitter.com: /oauth2/token issues a bearer token to a Basic-authenticated
 * client_credentials grant; /1.1/lists/statuses.json answers that token only, with
 * data/twitter/lists/OWNER/SLUG.json, retweets left out when include_rts=0.</li>
 * </ul>
 * Dates in the JSON files are written relative to today so that the sample season is always
 * under way: {{match:D@HH:MM}} is local midnight D days from today at HH:MM, {{match:~M}} is M
 * minutes from now, in the league API's format; twitter: and epoch: give the same instants in the
 * social network's format and in seconds.
 */
public class StandInServer {
	static final String API_HOST = "api.nowapps.com.au";
	static final String VIDEO_HOST = "api.jwplatform.com";
	static final String TWITTER_HOST = "api.twitter.com";

	private static final long ONLINE_WINDOW_MILLIS = 90 * 1000;
	private static final Pattern DATE_TOKEN = Pattern.compile("\\{\\{(match|twitter|epoch):(?:([+-]?\\d+)@(\\d\\d):(\\d\\d)|~([+-]?\\d+))\\}\\}");
	private static final Pattern USER_ONLINE = Pattern.compile(".*/submission/useractivity/useronline(?:/match-(\\d+))?");

	private final File _dataDir;
	private final HttpServer _server;
	private final ConcurrentLinkedQueue<long[]> _pings = new ConcurrentLinkedQueue<long[]>();
	private final Set<String> _tokens = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

	public StandInServer(File dataDir, int port) throws IOException {
		_dataDir = dataDir;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
	}

	public void start() {
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	/**
	 * Sends this process's HTTP requests (HttpURLConnection and twitter4j, kept on plain HTTP) to
	 * this server, so the app keeps its own host names.
	 */
	public void routeThisProcessHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
		System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
		System.setProperty("twitter4j.oauth2.tokenURL", "http://api.twitter.com/oauth2/token");
	}

	/**
	 * Each request seen, as "HOST PATH".
	 */
	public List<String> getRequests() {
		synchronized (_requests) {
			return new ArrayList<String>(_requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			URI uri = exchange.getRequestURI();
			_requests.add(host + " " + uri.getPath());
			if (host.equals(API_HOST)) {
				handleApi(exchange, uri);
			} else if (host.equals(VIDEO_HOST) && uri.getPath().equals("/v1/videos/list")) {
				handleVideos(exchange, query(uri));
			} else if (host.equals(TWITTER_HOST) && uri.getPath().equals("/oauth2/token")) {
				handleToken(exchange);
			} else if (host.equals(TWITTER_HOST) && uri.getPath().equals("/1.1/lists/statuses.json")) {
				handleListStatuses(exchange, query(uri));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString());
		} finally {
			exchange.close();
		}
	}

	private void handleApi(HttpExchange exchange, URI uri) throws IOException, JSONException {
		String path = uri.getPath();
		Matcher ping = USER_ONLINE.matcher(path);
		if (ping.matches()) {
			int matchID = ping.group(1) != null ? Integer.parseInt(ping.group(1)) : 0;
			_pings.add(new long[] { matchID, System.currentTimeMillis() });
			send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
		} else if (path.endsWith("/usersonline.json")) {
			send(exchange, 200, "application/json", usersOnline().toString());
		} else {
			sendFile(exchange, new File(_dataDir, "api" + path));
		}
	}

	/**
	 * App-wide count first (match 0: every recent ping), then one entry per match being watched.
	 */
	JSONArray usersOnline() throws JSONException {
		long since = System.currentTimeMillis() - ONLINE_WINDOW_MILLIS;
		Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
		counts.put(0L, 0);
		for (Iterator<long[]> it = _pings.iterator(); it.hasNext();) {
			long[] ping = it.next();
			if (ping[1] < since) {
				it.remove();
				continue;
			}
			counts.put(0L, counts.get(0L) + 1);
			if (ping[0] != 0) {
				counts.put(ping[0], counts.containsKey(ping[0]) ? counts.get(ping[0]) + 1 : 1);
			}
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<Long, Integer> count : counts.entrySet()) {
			result.put(new JSONObject().put("matchId", count.getKey().intValue()).put("onlineUsers", count.getValue().intValue()));
		}
		return result;
	}

	/**
	 * The key and signature parameters that the real list call requires are not checked here.
	 */
	private void handleVideos(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		Set<String> tags = new HashSet<String>();
		for (String tag : query.getOrDefault("tags", "").split(",")) {
			tags.add(tag.trim().toLowerCase());
		}
		int limit = query.containsKey("result_limit") ? Integer.parseInt(query.get("result_limit")) : 50;
		JSONArray all = new JSONObject(readData(new File(_dataDir, "jwplatform/videos.json"))).getJSONArray("videos");
		List<JSONObject> videos = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject video = all.getJSONObject(i);
			for (String tag : video.optString("tags").split(",")) {
				if (tags.contains(tag.trim().toLowerCase())) {
					videos.add(video);
					break;
				}
			}
		}
		videos.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
		JSONArray result = new JSONArray();
		for (int i = 0; i < videos.size() && i < limit; i++) {
			result.put(videos.get(i));
		}
		send(exchange, 200, "application/json", new JSONObject().put("status", "ok").put("videos", result).toString());
	}

	private void handleToken(HttpExchange exchange) throws IOException, JSONException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Any Basic credentials holding a colon are accepted, where the real endpoint checks the
		// consumer key and secret.
		boolean basic = authorization != null && authorization.startsWith("Basic ") && new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).contains(":");
		if (!"POST".equals(exchange.getRequestMethod()) || !basic || !form(body).getOrDefault("grant_type", "").equals("client_credentials")) {
			send(exchange, 403, "application/json", "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
			return;
		}
		// A new token is issued on every call, whereas the real endpoint returns the same token
		// for an app until it is invalidated.
		byte[] random = new byte[24];
		new SecureRandom().nextBytes(random);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
		_tokens.add(token);
		send(exchange, 200, "application/json", new JSONObject().put("token_type", "bearer").put("access_token", token).toString());
	}

	private void handleListStatuses(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization == null || !authorization.startsWith("Bearer ") || !_tokens.contains(authorization.substring(7).trim())) {
			send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
			return;
		}
		// Lists are found by owner_id and slug only; the real call also takes list_id or
		// owner_screen_name.
		File file = new File(_dataDir, "twitter/lists/" + query.get("owner_id") + "/" + query.get("slug") + ".json");
		if (!file.isFile() || query.get("slug").contains("/") || query.get("slug").contains("..")) {
			send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
			return;
		}
		JSONArray statuses = new JSONArray(readData(file));
		JSONArray result = new JSONArray();
		for (int i = 0; i < statuses.length(); i++) {
			if (!("0".equals(query.get("include_rts")) && statuses.getJSONObject(i).has("retweeted_status"))) {
				result.put(statuses.get(i));
			}
		}
		send(exchange, 200, "application/json", result.toString());
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile() || !file.getCanonicalPath().startsWith(_dataDir.getCanonicalPath() + File.separator)) {
			send(exchange, 404, "text/plain", "Not found");
		} else if (file.getName().endsWith(".json")) {
			send(exchange, 200, "application/json", readData(file));
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
	}

	/**
	 * A data file's text, with its date tokens filled in for today.
	 */
	String readData(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Matcher matcher = DATE_TOKEN.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Calendar calendar = Calendar.getInstance();
			if (matcher.group(5) != null) {
				calendar.add(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
			} else {
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(3)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(4)));
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DATE, Integer.parseInt(matcher.group(2)));
			}
			String value;
			if (matcher.group(1).equals("epoch")) {
				value = Long.toString(calendar.getTimeInMillis() / 1000);
			} else {
				String pattern = matcher.group(1).equals("match") ? "EEE, dd MMM yyyy HH:mm:ss zzz" : "EEE MMM dd HH:mm:ss Z yyyy";
				value = new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}

	private static Map<String, String> query(URI uri) {
		return form(uri.getRawQuery());
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	/**
	 * Runs the server on its own: arguments are the data folder and the port (0 for a free one).
	 */
	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/data"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		server.start();
		System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort());
	}
}
