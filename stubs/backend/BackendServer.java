// Stand-in for the app's backend server: serves the paths the app calls from in-memory data loaded from a seed JSON.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 80 and, with stubs/backend/server.p12, on 443 for every host name (the run maps them to 127.0.0.1
 * with stubs/hosts). Requests are routed by path suffix, so the host part of the app's URLs does not matter, except
 * for the CDN hosts, which serve back the uploaded files. Handlers run one at a time.
 */
public class BackendServer {
	public static final String KEYSTORE_PASSWORD = "backend";
	static final String IMG_CDN = "http://img.cdn.example";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] USER_TEXT = {"uid", "user_name", "name", "title", "city", "mem", "company", "remark", "qq",
			"start_time", "alipay", "realname", "id_card", "id_card_image", "id_card_image_small", "id_card_image_big",
			"qualification_image", "qualification_image_small", "qualification_image_big", "avatar_file",
			"avatar_file_small", "avatar_file_big", "token", "auth_message"};
	static final String[] USER_NUMBERS = {"user_type", "auth_code", "cityid", "grade", "is_expert", "point", "balance"};
	static final Map<Integer, String> AUTH_MESSAGES = new HashMap<>();
	static final Map<String, Route> ROUTES = new LinkedHashMap<>();
	static final SecureRandom RANDOM = new SecureRandom();

	private static boolean started;
	static JsonObject db;
	static Map<String, String> smsCodes, wxTokens;
	private static Set<String> verifiedPhones;
	static Map<String, byte[]> files;

	interface Route {
		JsonObject handle(Req r) throws Exception;
	}

	static {
		AUTH_MESSAGES.put(11000, "已认证");
		AUTH_MESSAGES.put(11003, "您的认证资料正在审核中");
		AUTH_MESSAGES.put(11004, "您的认证资料未通过审核，请重新提交");
		AUTH_MESSAGES.put(11006, "请完善认证资料");
		ROUTES.put("user/role", BackendServer::role);
		ROUTES.put("code/getphonecode", BackendServer::getPhoneCode);
		ROUTES.put("code/verifyphonecode", BackendServer::verifyPhoneCode);
		ROUTES.put("user/mechaniclogin", BackendServer::mechanicLogin);
		ROUTES.put("user/mechanicregister", BackendServer::mechanicRegister);
		ROUTES.put("user/getinfo", BackendServer::getInfo);
		ROUTES.put("user/mechanicupdate", BackendServer::mechanicUpdate);
		ROUTES.put("user/loginthird", BackendServer::loginThird);
		ROUTES.put("mechanic/config", r -> ok(db.get("config")));
		ROUTES.put("util/getcitybycoordinate", BackendServer::cityByCoordinate);
		// The list starts with two rows that the app's CityAdapter overwrites with its "no city" and "locating" rows.
		ROUTES.put("util/getallcities", r -> { JsonArray a = JsonParser.parseString("[{\"cid\":\"0\",\"name\":\"不选择地址\"},{\"cid\":\"-1\",\"name\":\"定位中...\"}]").getAsJsonArray(); a.addAll(sorted("cities", "cid", "name", "letter")); return ok(a); });
		ROUTES.put("util/getbrandlist", r -> ok(sorted("brands", "id", "name", "letter", "logo")));
		ROUTES.put("sns/oauth2/access_token", BackendServer::wxAccessToken);
		ROUTES.put("sns/userinfo", BackendServer::wxUserInfo);
		ROUTES.put("dashi-img", r -> upload(r, "dashi-img"));
		ROUTES.put("dashi-audio", r -> upload(r, "dashi-audio"));
		// Each area's paths, from its own file.
		ChatRoutes.register();
		HomeRoutes.register();
		// After the home paths: its grab also takes the pushed question's "qid".
		QuestionRoutes.register();
		PayRoutes.register();
		MasterRoutes.register();
		PickerRoutes.register();
		ProfileRoutes.register();
		NoticeRoutes.register();
		OrderRoutes.register();
		QuestionListRoutes.register();
	}

	public static void main(String[] args) throws Exception {
		start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		System.out.println("[backend] listening on 80 and 443 with seed " + args[0]);
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; every call (re)loads the data from the seed JSON text. */
	public static synchronized void start(String seedJson) {
		db = JsonParser.parseString(seedJson).getAsJsonObject();
		for (String key : new String[] {"users", "cities", "brands", "good_at_types", "wechat_users"}) {
			if (!db.has(key)) db.add(key, new JsonArray());
		}
		if (!db.has("config")) db.add("config", new JsonObject());
		if (!db.has("sms_codes")) db.add("sms_codes", new JsonObject());
		for (JsonElement u : db.getAsJsonArray("users")) withDefaults(u.getAsJsonObject());
		smsCodes = new HashMap<>();
		wxTokens = new HashMap<>();
		verifiedPhones = new HashSet<>();
		files = new HashMap<>();
		if (started) return;
		// Opened from a daemon thread so that the server's threads are daemons too and never keep a test JVM alive.
		Exception[] failure = new Exception[1];
		Thread opener = new Thread(() -> {
			try {
				open();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		opener.setDaemon(true);
		opener.start();
		try {
			opener.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) throw new IllegalStateException("backend stand-in could not start", failure[0]);
		started = true;
	}

	static void open() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = BackendServer.class.getResourceAsStream("server.p12");
		if (in == null) in = new FileInputStream("stubs/backend/server.p12");
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] {http, https}) {
			s.createContext("/", BackendServer::exchange);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
	}

	// ---- HTTP plumbing ----

	static class Req {
		String host, path, cookie;
		Map<String, String> params = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		String authUser;

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		String uid() {
			String uid = p("uid");
			if (uid.isEmpty() || "0".equals(uid)) uid = authUser == null ? "" : authUser;
			return "0".equals(uid) ? "" : uid;
		}
	}

	static void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Req r = read(ex);
			synchronized (BackendServer.class) {
				// Only files uploaded since the last start are served. Any "!" suffix is cut off
				// the path and the stored bytes come back as they are, whereas the upyun CDN would
				// return the image version named after the "!".
				if (r.host.startsWith("img.cdn.") || r.host.startsWith("audio.cdn.")) {
					String name = r.path.replaceAll("!.*$", "");
					body = files.get((r.host.startsWith("img") ? "dashi-img" : "dashi-audio") + name);
					if (body == null) {
						status = 404;
						body = "not found".getBytes(StandardCharsets.UTF_8);
						type = "text/plain";
					} else {
						type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : "image/jpeg";
					}
				} else {
					JsonObject out = null;
					for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
						if (r.path.endsWith("/" + e.getKey())) {
							out = e.getValue().handle(r);
							break;
						}
					}
					if (out == null) {
						status = 404;
						out = reply(404, "no such path: " + r.path);
					} else if (!r.uid().isEmpty() && out.has("code") && !out.has("auth_code")) {
						JsonObject user = user("uid", r.uid());
						out.addProperty("auth_code", user == null ? 10001 : user.get("auth_code").getAsInt());
						out.addProperty("auth_message", user == null ? "用户身份验证失败" : user.get("auth_message").getAsString());
					}
					if (r.cookie != null) setCookie(ex.getResponseHeaders(), "login_auth=" + r.cookie + "; path=/");
					body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = GSON.toJson(reply(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * Headers would send "Set-cookie", and the app looks for the exact name "Set-Cookie" (as real servers send it), so
	 * the entry goes into Headers' own map as it is.
	 */
	@SuppressWarnings("unchecked")
	static void setCookie(Headers headers, String value) {
		try {
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			long offset = (Long) unsafe.getClass().getMethod("objectFieldOffset", Field.class)
					.invoke(unsafe, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getClass()
					.getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
			map.put("Set-Cookie", new ArrayList<>(Arrays.asList(value)));
		} catch (Exception e) {
			headers.add("Set-Cookie", value);
		}
	}

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
		r.path = ex.getRequestURI().getPath().replaceAll("/+$", "");
		r.authUser = ex.getRequestHeaders().getFirst("authuser");
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/") && m.find()) {
			parseMultipart(buf.toByteArray(), m.group(1), r);
		} else {
			parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	static void parseForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name"), fileName = attribute(head, "filename");
			if (fileName != null) r.files.put(name, data);
			else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	static String attribute(String head, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- data helpers ----

	static JsonObject reply(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	static JsonObject ok(JsonElement result) {
		JsonObject o = reply(0, "success");
		if (result != null) o.add("result", result);
		return o;
	}

	/** The seed's list of that name, created empty where the seed has none. */
	static JsonArray list(String key) {
		if (!db.has(key)) db.add(key, new JsonArray());
		return db.getAsJsonArray(key);
	}

	static JsonObject find(String list, String key, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
		}
		return null;
	}

	static JsonObject user(String key, String value) {
		return value.isEmpty() ? null : find("users", key, value);
	}

	static JsonObject withDefaults(JsonObject u) {
		for (String k : USER_TEXT) if (!u.has(k)) u.addProperty(k, "");
		for (String k : USER_NUMBERS) if (!u.has(k)) u.addProperty(k, 0);
		if (!u.has("good_at")) u.add("good_at", new JsonArray());
		if (u.get("auth_message").getAsString().isEmpty() && AUTH_MESSAGES.containsKey(u.get("auth_code").getAsInt()))
			u.addProperty("auth_message", AUTH_MESSAGES.get(u.get("auth_code").getAsInt()));
		return u;
	}

	static void setAuth(JsonObject u, int code) {
		u.addProperty("auth_code", code);
		u.addProperty("auth_message", AUTH_MESSAGES.get(code));
	}

	/** A list from the seed, sorted by letter then name, with only the given keys. */
	static JsonArray sorted(String list, String... keys) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(list)) {
			JsonObject item = new JsonObject();
			for (String k : keys) if (e.getAsJsonObject().has(k)) item.add(k, e.getAsJsonObject().get(k));
			items.add(item);
		}
		items.sort(Comparator.comparing((JsonObject o) -> text(o, "letter")).thenComparing(o -> text(o, "name")));
		JsonArray out = new JsonArray();
		for (JsonObject o : items) out.add(o);
		return out;
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** A full CDN URL for an uploaded path ("/ab/cd/x.jpg"); full URLs stay as they are. */
	static String cdnUrl(String path, String cdn) {
		path = path.trim();
		return path.isEmpty() || path.startsWith("http") ? path : cdn + (path.startsWith("/") ? "" : "/") + path;
	}

	static String cdnUrls(String paths) {
		StringBuilder sb = new StringBuilder();
		for (String p : paths.split(",")) {
			if (p.trim().isEmpty()) continue;
			if (sb.length() > 0) sb.append(',');
			sb.append(cdnUrl(p, IMG_CDN));
		}
		return sb.toString();
	}

	static boolean isPhone(String phone) {
		return phone.matches("1[0-9]{10}");
	}

	static String newToken() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.currentTimeMillis());
	}

	// ---- start and login paths ----

	/** user/role (phone): result.user_type 1 mechanic, 0 car owner, -1 no such user. */
	static JsonObject role(Req r) {
		if (!isPhone(r.p("phone"))) return reply(1, "手机号格式错误");
		JsonObject u = user("phone", r.p("phone"));
		JsonObject result = new JsonObject();
		result.addProperty("user_type", u == null ? -1 : u.get("user_type").getAsInt());
		return ok(result);
	}

	/** code/getphonecode (phone): stores a new code for the phone (the seed's sms_codes may fix it). */
	static JsonObject getPhoneCode(Req r) {
		String phone = r.p("phone");
		if (!isPhone(phone)) return reply(1, "手机号格式错误");
		JsonObject fixed = db.getAsJsonObject("sms_codes");
		String code = fixed.has(phone) ? fixed.get(phone).getAsString() : String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[backend] sms code for " + phone + ": " + code);
		return reply(0, "验证码已发送");
	}

	/** code/verifyphonecode (phone, code, invite?): checks the code; the phone may then register. */
	static JsonObject verifyPhoneCode(Req r) {
		String phone = r.p("phone");
		if (r.p("code").isEmpty() || !r.p("code").equals(smsCodes.get(phone))) return reply(1, "验证码错误");
		if (!r.p("invite").isEmpty() && user("invite_code", r.p("invite")) == null) return reply(1, "邀请码不存在");
		smsCodes.remove(phone);
		verifiedPhones.add(phone);
		return reply(0, "验证成功");
	}

	/** user/mechaniclogin (phone, code): result = the mechanic with a new token, cookie login_auth. */
	static JsonObject mechanicLogin(Req r) {
		String phone = r.p("phone");
		JsonObject u = user("phone", phone);
		if (u == null) return reply(1, "用户不存在");
		if (u.get("user_type").getAsInt() != 1) return reply(1, "此手机号已是车主，无法登录");
		if (r.p("code").isEmpty() || !r.p("code").equals(smsCodes.get(phone))) return reply(1, "验证码错误");
		smsCodes.remove(phone);
		return loggedIn(r, u);
	}

	static JsonObject loggedIn(Req r, JsonObject u) {
		u.addProperty("token", newToken());
		r.cookie = u.get("token").getAsString();
		return ok(u);
	}

	/** api2.0/user/mechanicregister (phone, invitecode?, title, cityid, mem): creates the mechanic, not yet verified. */
	static JsonObject mechanicRegister(Req r) {
		String phone = r.p("phone");
		if (!isPhone(phone)) return reply(1, "手机号格式错误");
		if (user("phone", phone) != null) return reply(1, "手机号已被注册");
		if (!verifiedPhones.contains(phone)) return reply(1, "请先验证手机号");
		int uid = 1000;
		for (JsonElement e : db.getAsJsonArray("users")) {
			if (text(e.getAsJsonObject(), "uid").matches("\\d{1,9}")) uid = Math.max(uid, Integer.parseInt(text(e.getAsJsonObject(), "uid")));
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", String.valueOf(uid + 1));
		u.addProperty("phone", phone);
		u.addProperty("user_type", 1);
		u.addProperty("user_name", phone.substring(0, 3) + "****" + phone.substring(7));
		u.addProperty("name", u.get("user_name").getAsString());
		u.addProperty("title", r.p("title"));
		u.addProperty("mem", r.p("mem"));
		u.addProperty("invitecode", r.p("invitecode"));
		u.addProperty("grade", 1);
		setCity(u, r.p("cityid"));
		setAuth(u, 11006);
		db.getAsJsonArray("users").add(withDefaults(u));
		verifiedPhones.remove(phone);
		return loggedIn(r, u);
	}

	static void setCity(JsonObject u, String cid) {
		JsonObject city = find("cities", "cid", cid);
		if (city == null) return;
		u.addProperty("cityid", Integer.parseInt(cid));
		u.addProperty("city", text(city, "name"));
	}

	/** user/getinfo (uid): result = the user. */
	static JsonObject getInfo(Req r) {
		JsonObject u = user("uid", r.uid());
		return u == null ? reply(1, "用户不存在") : ok(u);
	}

	/** user/mechanicupdate (uid; any of title, start_time, mem, good_at ids, company, city id, remark, qq, avatar,
	 * realname, id_card, alipay, id_card_images, qualification_image): result = the changed user. New papers go to review. */
	static JsonObject mechanicUpdate(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		for (String k : new String[] {"title", "start_time", "mem", "company", "remark", "qq", "realname", "id_card", "alipay"}) {
			if (r.params.containsKey(k)) u.addProperty(k, r.p(k));
		}
		if (r.params.containsKey("city")) setCity(u, r.p("city"));
		if (r.params.containsKey("good_at")) {
			JsonArray types = new JsonArray();
			for (String id : r.p("good_at").split(",")) {
				JsonObject t = find("good_at_types", "id", id.trim());
				if (t != null) types.add(t);
			}
			u.add("good_at", types);
		}
		if (!r.p("avatar").isEmpty()) {
			for (String k : new String[] {"avatar_file", "avatar_file_small", "avatar_file_big"}) u.addProperty(k, cdnUrl(r.p("avatar"), IMG_CDN));
		}
		if (!r.p("id_card_images").isEmpty()) {
			for (String k : new String[] {"id_card_image", "id_card_image_small", "id_card_image_big"}) u.addProperty(k, cdnUrls(r.p("id_card_images")));
		}
		if (!r.p("qualification_image").isEmpty()) {
			for (String k : new String[] {"qualification_image", "qualification_image_small", "qualification_image_big"}) u.addProperty(k, cdnUrls(r.p("qualification_image")));
		}
		for (String k : new String[] {"realname", "id_card", "id_card_images", "qualification_image"}) {
			if (!r.p(k).isEmpty()) setAuth(u, 11003);
		}
		return ok(u);
	}

	/** user/loginthird (source_from, source_uid, unique_id, avatar, gender, real_name, uid?): with a uid binds the
	 * account to that user, without one logs in the user bound to it. */
	static JsonObject loginThird(Req r) {
		if (r.p("unique_id").isEmpty()) return reply(1, "缺少第三方账号");
		JsonObject u = user("uid", r.uid());
		if (u != null) {
			u.addProperty("third_unique_id", r.p("unique_id"));
			u.addProperty("third_source_uid", r.p("source_uid"));
			return ok(u);
		}
		u = user("third_unique_id", r.p("unique_id"));
		if (u == null) return reply(1, "该微信尚未绑定账号，请先用手机号登录");
		return loggedIn(r, u);
	}

	/** util/getcitybycoordinate (lng, lat): result = [{cid, name}] of the nearest seed city, [] without a location. */
	static JsonObject cityByCoordinate(Req r) {
		JsonArray out = new JsonArray();
		double lng, lat;
		try {
			lng = Double.parseDouble(r.p("lng"));
			lat = Double.parseDouble(r.p("lat"));
		} catch (NumberFormatException e) {
			return ok(out);
		}
		if (lng == 0 && lat == 0) return ok(out);
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement e : db.getAsJsonArray("cities")) {
			JsonObject c = e.getAsJsonObject();
			if (!c.has("lng") || !c.has("lat")) continue;
			double d = Math.pow(c.get("lng").getAsDouble() - lng, 2) + Math.pow(c.get("lat").getAsDouble() - lat, 2);
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		if (best != null) {
			JsonObject city = new JsonObject();
			city.add("cid", best.get("cid"));
			city.add("name", best.get("name"));
			if (best.has("province_id")) city.add("province_id", best.get("province_id"));
			out.add(city);
		}
		return ok(out);
	}

	// ---- WeChat (api.weixin.qq.com) ----

	static JsonObject wxError(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", code);
		o.addProperty("errmsg", message);
		return o;
	}

	/** sns/oauth2/access_token (appid, secret, code, grant_type): the seed's wechat_users hold the valid codes. */
	static JsonObject wxAccessToken(Req r) {
		// appid, secret and grant_type are never read, and a code works any number of times. The
		// WeChat API rejects a wrong app id or secret and accepts each code only once.
		JsonObject account = r.p("code").isEmpty() ? null : find("wechat_users", "code", r.p("code"));
		if (account == null) return wxError(40029, "invalid code");
		String token = "wx-" + newToken();
		wxTokens.put(token, text(account, "openid"));
		JsonObject o = new JsonObject();
		o.addProperty("access_token", token);
		o.addProperty("expires_in", 7200);
		o.addProperty("refresh_token", "wxr-" + newToken());
		o.addProperty("openid", text(account, "openid"));
		o.addProperty("scope", "snsapi_userinfo");
		o.addProperty("unionid", text(account, "unionid"));
		return o;
	}

	/** sns/userinfo (access_token, openid): the account's profile. */
	static JsonObject wxUserInfo(Req r) {
		String openid = wxTokens.get(r.p("access_token"));
		if (openid == null || !openid.equals(r.p("openid"))) return wxError(40001, "invalid credential, access_token is invalid or not latest");
		JsonObject a = find("wechat_users", "openid", openid);
		JsonObject o = new JsonObject();
		for (String k : new String[] {"openid", "nickname", "sex", "province", "city", "country", "headimgurl", "unionid"}) {
			if (a.has(k)) o.add(k, a.get(k));
		}
		o.add("privilege", new JsonArray());
		return o;
	}

	// ---- upyun form upload (v0.api.upyun.com/dashi-img/, /dashi-audio/) ----

	/** policy (base64 JSON with save-key), signature, file: stores the file at save-key; {code:200, url:save-key}.
	 * A seed's "buckets" list, when given, names the buckets that exist. */
	static JsonObject upload(Req r, String bucket) {
		if (db.has("buckets") && !db.getAsJsonArray("buckets").contains(new com.google.gson.JsonPrimitive(bucket))) return reply(404, "bucket not found");
		byte[] file = r.files.get("file");
		if (file == null) return reply(400, "file is required");
		String saveKey;
		try {
			// Only save-key is read from the policy and the signature parameter is ignored, so any
			// signature passes. The upyun form API rejects a request whose signature does not
			// match its policy or whose policy has expired.
			String policy = r.p("policy");
			byte[] json = policy.contains("-") || policy.contains("_") ? Base64.getUrlDecoder().decode(policy) : Base64.getMimeDecoder().decode(policy);
			saveKey = text(JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject(), "save-key");
		} catch (Exception e) {
			return reply(401, "policy error");
		}
		if (saveKey.isEmpty()) return reply(401, "save-key is required");
		if (!saveKey.startsWith("/")) saveKey = "/" + saveKey;
		files.put(bucket + saveKey, file);
		JsonObject o = reply(200, "ok");
		o.addProperty("url", saveKey);
		o.addProperty("time", System.currentTimeMillis() / 1000);
		return o;
	}
}
