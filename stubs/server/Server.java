// Stand-in for the app's API server (the api., files., download., presence. and push. hosts of the production region) for local runs: HTTPS on 127.0.0.1:443 with the pinned certificate, an in-memory store loaded from data.json that every POST, PUT and DELETE changes, and Bayeux long polling for push; also the sign-in providers' authorize pages (login.microsoftonline.com, secure.sharefile.com).
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	static final Object LOCK = new Object();
	static JsonObject db;
	static final Map<String, Long> tokens = new HashMap<String, Long>();
	static final Map<String, Long> refreshTokens = new HashMap<String, Long>();
	static final Map<String, Long> ssoCodes = new HashMap<String, Long>();
	static final Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
	static final Bayeux bayeux = new Bayeux();

	static class Req {
		String method, host, path;
		Map<String, String> query = new LinkedHashMap<String, String>();
		byte[] raw;
		String contentType;
		long user;
		Matcher m;

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
				return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			} catch (RuntimeException e) {
				return new JsonObject();
			}
		}

		String q(String name, String otherwise) {
			String v = query.get(name);
			return v == null || v.isEmpty() ? otherwise : v;
		}

		long id(int group) {
			return Long.parseLong(m.group(group));
		}
	}

	static class Res {
		int code;
		String type;
		byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final List<Object[]> routes = new ArrayList<Object[]>();

	static void route(String method, String regex, Handler handler) {
		routes.add(new Object[] {method, Pattern.compile(regex), handler});
	}

	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "stubs/server";
		String trustStore = args.length > 1 ? args[1] : "target/server/truststore.p12";
		db = load(new String(Files.readAllBytes(Paths.get(dir, "data.json")), StandardCharsets.UTF_8));
		for (JsonObject f : where("files", null, null)) {
			if (f.has("content")) {
				fileBytes.put(str(f, "file_id"), Base64.getDecoder().decode(str(f, "content")));
			}
		}
		String pem = new String(Files.readAllBytes(Paths.get(dir, "localhost.key")), StandardCharsets.US_ASCII);
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		Certificate cert;
		try (InputStream in = new FileInputStream("src/main/res/raw/production_new.crt")) {
			cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("server", key, password, new Certificate[] {cert});
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("server", cert);
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trust.store(out, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		routes();
		moreRoutes();
		inboxRoutes();
		conversationRoutes();
		otherRoutes();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", Server::exchange);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("API stand-in listening on https://127.0.0.1:443 (sign in as " + str(table("users").get(0).getAsJsonObject(), "email") + ")");
	}

	/** Reads the data file; a string "@N HH:mm:ss" becomes the date N days from today at that time (UTC). */
	static JsonObject load(String text) {
		return relative(JsonParser.parseString(text)).getAsJsonObject();
	}

	static JsonElement relative(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				entry.setValue(relative(entry.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, relative(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("@-?\\d+.*")) {
			String s = e.getAsString();
			int space = s.indexOf(' ');
			int days = Integer.parseInt(space < 0 ? s.substring(1) : s.substring(1, space));
			return new JsonPrimitive(format("yyyy-MM-dd", System.currentTimeMillis() + days * 86400000L) + (space < 0 ? "" : s.substring(space)));
		}
		return e;
	}

	static String format(String pattern, long time) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	static String now() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	static void exchange(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			r.path = ex.getRequestURI().getRawPath().replaceAll("//+", "/").replaceFirst("^/", "");
			r.raw = readAll(ex.getRequestBody());
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			parseForm(ex.getRequestURI().getRawQuery(), r.query);
			String text = new String(r.raw, StandardCharsets.UTF_8);
			if (r.contentType.startsWith("application/x-www-form-urlencoded") || text.matches("[\\w.%+-]+=[^{\\[]*")) {
				parseForm(text, r.query);
			}
			if (r.host.matches("login\\.microsoftonline\\.com|secure\\.sharefile\\.com")) {
				signIn(ex, r);
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : r.query.get("oauth_token");
			Res res;
			synchronized (LOCK) {
				Long user = token != null ? tokens.get(token) : null;
				r.user = user != null ? user : 0;
				try {
					res = dispatch(r);
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = error(500, "server_error", String.valueOf(e));
				}
			}
			if (res == null) {
				res = bayeux.connect(r);
			}
			System.out.println(r.method + " " + r.host + "/" + r.path + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "") + " -> " + res.code);
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
			if (res.body.length > 0) {
				ex.getResponseBody().write(res.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parseForm(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static Res json(int code, Object body) {
		return new Res(code, "application/json; charset=utf-8", (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
	}

	static Res error(int code, String error, String description) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("error_description", description);
		o.addProperty("error_detail", (String) null);
		o.addProperty("error_propagate", "invalid_grant".equals(error));
		o.add("error_parameters", new JsonObject());
		return json(code, o);
	}

	static Res dispatch(Req r) throws Exception {
		if (r.host.startsWith("push.") && r.path.startsWith("faye")) {
			return bayeux.handle(r);
		}
		boolean known = false;
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(r.host.replaceFirst("\\..*", "") + ":" + r.path);
			if (!m.matches()) {
				continue;
			}
			known = true;
			if (!route[0].equals(r.method)) {
				continue;
			}
			if (r.user == 0 && !m.group().matches("api:(oauth/token|experiment/combined|user/(status/activation|activate_user|recover_password|inactive/))|presence:|download:.*")) {
				return error(401, "invalid_token", "invalid_request");
			}
			r.m = m;
			Map<Long, String> counts = counts();
			Object out = ((Handler) route[2]).handle(r);
			Map<Long, String> after = counts();
			for (Map.Entry<Long, String> e : after.entrySet()) {
				if (!e.getValue().equals(counts.get(e.getKey()))) {
					bayeux.publish(e.getKey());
				}
			}
			if (out instanceof Res) {
				return (Res) out;
			}
			return json(200, out == null ? new JsonObject() : out);
		}
		return known ? error(405, "method_not_allowed", r.method + " is not allowed on " + r.path)
				: error(404, "not_found", "No such endpoint: " + r.method + " " + r.path);
	}

	static Map<Long, String> counts() {
		Map<Long, String> out = new HashMap<Long, String>();
		for (JsonObject u : where("users", null, null)) {
			out.put(num(u, "user_id"), unread(num(u, "user_id")) + "/" + unreadMessages(num(u, "user_id")));
		}
		return out;
	}


	static JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	static JsonObject find(String table, String key, long id) {
		for (JsonElement e : table(table)) {
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static List<JsonObject> where(String table, String key, Object value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (value == null || v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	static long nextId(String table, String key) {
		long max = 100;
		for (JsonElement e : table(table)) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
		}
		return max + 1;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static long num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	static JsonElement user(long id) {
		return find("users", "user_id", id);
	}

	static String link(String path) {
		return "https://jalsalio.com/" + path;
	}

	/** The author as User: type, id, user_id, name, url, avatar, image. */
	static JsonObject author(long userId) {
		JsonObject u = find("users", "user_id", userId);
		return obj("type", "user", "id", userId, "user_id", userId, "name", str(u, "name"), "url", link("users/" + userId), "avatar", u.get("avatar"), "image", image(u));
	}

	static JsonObject profile(long userId) {
		JsonObject u = find("users", "user_id", userId);
		return obj("profile_id", num(u, "profile_id"), "user_id", userId, "name", str(u, "name"), "type", "user",
				"link", link("users/" + userId), "avatar", u.get("avatar"), "image", image(u), "mail", u.get("mail"));
	}

	/** The user's avatar file, as PUT user/profile/avatar stored it, or null. */
	static JsonObject image(JsonObject u) {
		return u.has("avatar") ? file(find("files", "file_id", num(u, "avatar"))) : null;
	}

	static JsonObject space(long spaceId) {
		JsonObject s = find("spaces", "space_id", spaceId);
		if (s == null) {
			return null;
		}
		JsonObject org = find("orgs", "org_id", num(s, "org_id"));
		JsonObject out = obj("space_id", spaceId, "org_id", num(s, "org_id"), "name", str(s, "name"), "url", str(s, "url"), "url_label", str(s, "url_label"),
				"status", str(s, "status"), "type", str(s, "type"), "top", s.get("top"), "role", "admin", "member_count", s.getAsJsonArray("members").size(),
				"org", obj("org_id", num(org, "org_id"), "name", str(org, "name"), "url", str(org, "url")),
				"rights", rights("view", "add_status", "add_item", "add_task", "add_app", "add_file", "add_conversation", "add_member", "view_members", "update", "comment", "rate"));
		return out;
	}

	static JsonArray rights(String... names) {
		return GSON.toJsonTree(names).getAsJsonArray();
	}

	static boolean member(long spaceId, long userId) {
		JsonObject s = find("spaces", "space_id", spaceId);
		return s != null && s.getAsJsonArray("members").contains(new JsonPrimitive(userId));
	}

	static JsonObject app(long appId, boolean withSpace) {
		JsonObject a = find("apps", "app_id", appId);
		if (a == null) {
			return null;
		}
		JsonObject out = a.deepCopy();
		out.addProperty("status", "active");
		out.addProperty("link", link("apps/" + appId));
		out.addProperty("url", link("apps/" + appId));
		out.getAsJsonObject("config").addProperty("allow_edit", true);
		out.getAsJsonObject("config").addProperty("allow_create", true);
		out.add("rights", rights(APP_RIGHTS));
		if (withSpace) {
			out.add("space", space(num(a, "space_id")));
		}
		for (JsonElement f : out.getAsJsonArray("fields")) {
			JsonObject settings = f.getAsJsonObject().getAsJsonObject("config").getAsJsonObject("settings");
			for (JsonElement ref : "app".equals(str(f.getAsJsonObject(), "type")) ? settings.getAsJsonArray("referenced_apps") : new JsonArray()) {
				ref.getAsJsonObject().add("app", appRef(num(ref.getAsJsonObject(), "app_id")));
			}
		}
		return out;
	}

	static final String[] APP_RIGHTS = {"view", "add_item", "update", "delete", "add_task", "comment", "rate", "add_file", "subscribe", "view_structure"};

	/** An app as a relationship names it: its id, config, rights and space, without its fields. */
	static JsonObject appRef(long appId) {
		JsonObject a = find("apps", "app_id", appId);
		return obj("app_id", appId, "space_id", num(a, "space_id"), "status", "active", "link", link("apps/" + appId), "url", link("apps/" + appId),
				"config", a.get("config"), "rights", rights(APP_RIGHTS), "space", space(num(a, "space_id")));
	}

	/** An item as a relationship value or a reference names it: its id, title, link, app and space. */
	static JsonObject itemRef(JsonObject i) {
		long id = num(i, "item_id");
		return obj("item_id", id, "app_item_id", id, "title", itemTitle(i), "link", link("items/" + id), "created_on", str(i, "created_on"),
				"app", appRef(num(i, "app_id")), "space", space(num(find("apps", "app_id", num(i, "app_id")), "space_id")));
	}

	static JsonObject appField(JsonObject app, String key) {
		for (JsonElement f : app.getAsJsonArray("fields")) {
			JsonObject field = f.getAsJsonObject();
			if (key.equals(str(field, "field_id")) || key.equals(str(field, "external_id"))) {
				return field;
			}
		}
		return null;
	}

	static String itemTitle(JsonObject item) {
		JsonObject app = find("apps", "app_id", num(item, "app_id"));
		for (JsonElement f : item.getAsJsonArray("fields")) {
			JsonObject def = appField(app, str(f.getAsJsonObject(), "field_id"));
			JsonArray values = f.getAsJsonObject().getAsJsonArray("values");
			if (def != null && "text".equals(str(def, "type")) && values.size() > 0) {
				return str(values.get(0).getAsJsonObject(), "value");
			}
		}
		return "Untitled";
	}

	static JsonObject item(long itemId, long me) {
		JsonObject i = find("items", "item_id", itemId);
		if (i == null) {
			return null;
		}
		JsonObject app = app(num(i, "app_id"), true);
		JsonArray fields = new JsonArray();
		for (JsonElement f : i.getAsJsonArray("fields")) {
			JsonObject def = appField(app, str(f.getAsJsonObject(), "field_id"));
			JsonArray values = new JsonArray();
			for (JsonElement v : def == null ? new JsonArray() : f.getAsJsonObject().getAsJsonArray("values")) {
				JsonObject ref = "app".equals(str(def, "type")) ? find("items", "item_id", num(v.getAsJsonObject(), "value")) : null;
				if ("embed".equals(str(def, "type"))) {
					values.add(obj("embed", find("embeds", "embed_id", num(v.getAsJsonObject(), "embed")), "file", null));
				} else if (!"app".equals(str(def, "type"))) {
					values.add(v);
				} else if (ref != null) {
					values.add(obj("value", itemRef(ref)));
				}
			}
			if (values.size() > 0) {
				JsonObject field = def.deepCopy();
				field.add("values", values);
				fields.add(field);
			}
		}
		JsonArray rights = rights("view", "update", "delete", "comment", "rate", "add_task", "add_file", "subscribe", "share");
		List<JsonObject> grants = on("grants", "item", itemId);
		boolean shared = false;
		for (JsonObject g : grants) {
			shared |= num(g, "created_by") == me;
		}
		if (num(i, "created_by") == me || shared) {
			rights.add("grant");
		}
		return obj("item_id", itemId, "app_item_id", itemId, "title", itemTitle(i), "link", link("items/" + itemId), "created_on", str(i, "created_on"),
				"created_by", author(num(i, "created_by")), "app", app, "space", space(num(app, "space_id")),
				"fields", fields, "rights", rights,
				"tags", new JsonArray(), "files", files("item", itemId), "comments", comments("item", itemId, me), "votes", votes(i, me), "grant_count", grants.size(),
				"like_count", on("likes", "item", itemId).size(), "user_ratings", obj("like", liked("item", itemId, me) ? 1 : 0), "participants", participants(i));
	}

	/** Each meeting participant's answer by profile id: the one given to PUT item/{id}/participation, else invited. */
	static JsonObject participants(JsonObject item) {
		JsonObject out = new JsonObject();
		JsonObject answers = item.has("participation") ? item.getAsJsonObject("participation") : new JsonObject();
		for (JsonElement f : item.getAsJsonArray("fields")) {
			JsonObject def = appField(find("apps", "app_id", num(item, "app_id")), str(f.getAsJsonObject(), "field_id"));
			if (def != null && "meeting_participants".equals(str(def.getAsJsonObject("config"), "mapping"))) {
				for (JsonElement v : f.getAsJsonObject().getAsJsonArray("values")) {
					String profile = str(v.getAsJsonObject().getAsJsonObject("value"), "profile_id");
					out.add(profile, obj("status", answers.has(profile) ? str(answers, profile) : "invited"));
				}
			}
		}
		return out;
	}

	/** The item's votes on each of its app's votings: the user's own value (0 for none), the count, the average and the count of each value. */
	static JsonArray votes(JsonObject item, long me) {
		JsonArray out = new JsonArray();
		JsonObject app = find("apps", "app_id", num(item, "app_id"));
		for (JsonElement voting : app.has("votings") ? app.getAsJsonArray("votings") : new JsonArray()) {
			long mine = 0, sum = 0;
			int count = 0;
			JsonObject values = new JsonObject();
			for (JsonObject v : where("votes", "item_id", num(item, "item_id"))) {
				if (num(v, "voting_id") == num(voting.getAsJsonObject(), "voting_id")) {
					String value = str(v, "value");
					values.addProperty(value, num(values, value) + 1);
					mine = num(v, "user_id") == me ? num(v, "value") : mine;
					sum += num(v, "value");
					count++;
				}
			}
			out.add(obj("voting", voting, "value", mine, "count", count, "average", count > 0 ? (float) sum / count : 0f, "values", values));
		}
		return out;
	}

	/** The items that a view's filters let through: each filter names a category field by "key" and the option ids it takes. */
	static List<JsonObject> inView(List<JsonObject> items, JsonObject view) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject i : items) {
			boolean shown = true;
			for (JsonElement filter : view != null && view.has("filters") ? view.getAsJsonArray("filters") : new JsonArray()) {
				JsonElement value = firstValue(i, str(filter.getAsJsonObject(), "key"));
				shown &= value != null && value.isJsonObject() && filter.getAsJsonObject().getAsJsonArray("values").contains(value.getAsJsonObject().get("id"));
			}
			if (shown) {
				out.add(i);
			}
		}
		return out;
	}

	/** The first value of the item's field, or null. */
	static JsonElement firstValue(JsonObject item, String fieldId) {
		for (JsonElement f : item.getAsJsonArray("fields")) {
			JsonArray values = f.getAsJsonObject().getAsJsonArray("values");
			if (String.valueOf(fieldId).equals(str(f.getAsJsonObject(), "field_id")) && values.size() > 0) {
				return values.get(0).getAsJsonObject().get("value");
			}
		}
		return null;
	}

	/** A value's text to sort by: a category option's text, or the value itself. */
	static String sortKey(JsonElement value) {
		return value == null || value.isJsonNull() ? null : value.isJsonObject() ? str(value.getAsJsonObject(), "text") : value.getAsString();
	}

	static JsonObject status(long statusId, long me) {
		JsonObject s = find("statuses", "status_id", statusId);
		return s == null ? null : obj("status_id", statusId, "value", str(s, "value"), "rich_value", str(s, "value"), "created_on", str(s, "created_on"),
				"created_by", author(num(s, "created_by")), "link", link("status/" + statusId), "embed", null, "embed_file", null,
				"files", files("status", statusId), "questions", new JsonArray(), "space_id", num(s, "space_id"));
	}

	static JsonArray files(String refType, long refId) {
		JsonArray out = new JsonArray();
		for (JsonObject f : where("files", "ref_type", refType)) {
			if (num(f, "ref_id") == refId) {
				out.add(file(f));
			}
		}
		return out;
	}

	static JsonObject file(JsonObject f) {
		long id = num(f, "file_id");
		return obj("file_id", id, "name", str(f, "name"), "description", null, "mimetype", str(f, "mimetype"), "size", num(f, "size"),
				"link", "https://files.jalsalio.com/" + id, "thumbnail_link", "https://download.jalsalio.com/" + id, "hosted_by", "podio",
				"hosted_by_humanized_name", "Jalsalio", "created_on", str(f, "created_on"));
	}

	/** The rows of a table (likes, grants) that are on an object. */
	static List<JsonObject> on(String table, String refType, long refId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject l : where(table, "ref_type", refType)) {
			if (num(l, "ref_id") == refId) {
				out.add(l);
			}
		}
		return out;
	}

	static boolean liked(String refType, long refId, long me) {
		for (JsonObject l : on("likes", refType, refId)) {
			if (num(l, "user_id") == me) {
				return true;
			}
		}
		return false;
	}

	static JsonObject comment(JsonObject c, long me) {
		long id = num(c, "comment_id");
		return obj("comment_id", id, "value", str(c, "value"), "rich_value", str(c, "value"), "created_on", str(c, "created_on"),
				"created_by", author(num(c, "created_by")), "embed", null, "embed_file", null, "files", files("comment", id), "questions", new JsonArray(),
				"like_count", on("likes", "comment", id).size(), "is_liked", liked("comment", id, me),
				"ref", obj("type", str(c, "ref_type"), "id", num(c, "ref_id")));
	}

	static JsonArray comments(String refType, long refId, long me) {
		JsonArray out = new JsonArray();
		for (JsonObject c : where("comments", "ref_type", refType)) {
			if (num(c, "ref_id") == refId) {
				out.add(comment(c, me));
			}
		}
		return out;
	}

	/** The stream object of a status, item or task. */
	static JsonObject streamObject(String type, long id, long me) {
		JsonObject data;
		long spaceId;
		String title, createdOn;
		long createdBy;
		JsonObject app = null;
		if ("status".equals(type)) {
			data = status(id, me);
			JsonObject s = find("statuses", "status_id", id);
			if (s == null) {
				return null;
			}
			spaceId = num(s, "space_id");
			title = str(s, "value");
			createdOn = str(s, "created_on");
			createdBy = num(s, "created_by");
		} else if ("item".equals(type)) {
			data = item(id, me);
			if (data == null) {
				return null;
			}
			app = data.getAsJsonObject("app");
			spaceId = num(app, "space_id");
			title = str(data, "title");
			createdOn = str(data, "created_on");
			createdBy = num(find("items", "item_id", id), "created_by");
		} else if ("file".equals(type)) {
			JsonObject f = find("files", "file_id", id);
			if (f == null) {
				return null;
			}
			data = file(f);
			spaceId = fileSpace(f);
			title = str(f, "name");
			createdOn = str(f, "created_on");
			createdBy = num(f, "created_by");
		} else if ("task".equals(type)) {
			data = task(find("tasks", "task_id", id), me);
			if (data == null) {
				return null;
			}
			spaceId = num(find("tasks", "task_id", id), "space_id");
			title = str(data, "text");
			createdOn = str(find("tasks", "task_id", id), "created_on");
			createdBy = num(find("tasks", "task_id", id), "created_by");
		} else {
			return null;
		}
		return obj("type", type, "id", id, "title", title, "link", str(data, "link"), "created_on", createdOn, "last_update_on", createdOn,
				"created_by", author(createdBy), "space", space(spaceId), "app", app, "data", data,
				"rights", rights("view", "update", "delete", "comment", "rate", "add_task", "add_file", "subscribe", "share"),
				"comments", comments(type, id, me), "files", files(type, id), "activity", new JsonArray(),
				"user_ratings", obj("like", liked(type, id, me) ? 1 : 0), "like_count", on("likes", type, id).size());
	}

	static JsonArray stream(long spaceId, long me, int offset, int limit) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject s : where("statuses", null, null)) {
			all.add(obj("type", "status", "id", num(s, "status_id"), "on", str(s, "created_on"), "space", num(s, "space_id")));
		}
		for (JsonObject i : where("items", null, null)) {
			all.add(obj("type", "item", "id", num(i, "item_id"), "on", str(i, "created_on"), "space", num(find("apps", "app_id", num(i, "app_id")), "space_id")));
		}
		for (JsonObject t : where("tasks", null, null)) {
			all.add(obj("type", "task", "id", num(t, "task_id"), "on", str(t, "created_on"), "space", num(t, "space_id")));
		}
		all.sort((a, b) -> str(b, "on").compareTo(str(a, "on")));
		JsonArray out = new JsonArray();
		for (JsonObject o : all) {
			long space = num(o, "space");
			if ((spaceId == 0 || spaceId == space) && member(space, me) && out.size() < offset + limit) {
				out.add(streamObject(str(o, "type"), num(o, "id"), me));
			}
		}
		JsonArray page = new JsonArray();
		for (int i = offset; i < out.size(); i++) {
			page.add(out.get(i));
		}
		return page;
	}

	static JsonObject task(JsonObject t, long me) {
		if (t == null) {
			return null;
		}
		long id = num(t, "task_id");
		String due = str(t, "due_on");
		JsonObject ref = null;
		if (t.has("ref_type")) {
			ref = obj("type", str(t, "ref_type"), "id", num(t, "ref_id"), "title", "item".equals(str(t, "ref_type")) ? itemTitle(find("items", "item_id", num(t, "ref_id"))) : null);
		}
		return obj("task_id", id, "text", str(t, "text"), "description", str(t, "description"), "status", str(t, "status"),
				"group", group(due), "due_on", due, "due_date", due == null ? null : due.substring(0, 10), "due_time", due == null || due.length() < 19 ? null : due.substring(11),
				"link", link("tasks/" + id), "responsible", profile(num(t, "responsible")), "created_by", author(num(t, "created_by")),
				"created_on", str(t, "created_on"), "ref", ref, "space_id", num(t, "space_id"), "is_private", false, "private", false,
				"comments", comments("task", id, me), "files", files("task", id), "rights", rights("view", "update", "delete", "comment"));
	}

	static String group(String due) {
		if (due == null) {
			return "later";
		}
		String today = format("yyyy-MM-dd", System.currentTimeMillis());
		String tomorrow = format("yyyy-MM-dd", System.currentTimeMillis() + 86400000L);
		String day = due.substring(0, 10);
		return day.compareTo(today) < 0 ? "overdue" : day.equals(today) ? "today" : day.equals(tomorrow) ? "tomorrow" : "upcoming";
	}

	static int unread(long me) {
		int n = 0;
		for (JsonObject o : where("notifications", "user_id", me)) {
			if (str(o, "viewed_on") == null) {
				n++;
			}
		}
		return n;
	}

	static JsonObject notify(long to, long from, String type, String refType, long refId, String text) {
		if (to == from || to == 0) {
			return new JsonObject();
		}
		JsonObject n = obj("notification_id", nextId("notifications", "notification_id"), "user_id", to, "type", type,
				"text", text, "created_by", from, "created_on", now(), "viewed_on", null, "ref_type", refType, "ref_id", refId);
		table("notifications").add(n);
		return n;
	}

	static final Pattern MENTION = Pattern.compile("@\\[([^\\]]*)\\]\\(user:(\\d+)\\)");

	/** An alert for each user that the text mentions as @[Name](user:ID), on the status or item it was written on (and with the comment). */
	static void mention(String text, long from, String refType, long refId, long commentId) {
		List<Long> mentioned = new ArrayList<Long>();
		for (Matcher m = MENTION.matcher(String.valueOf(text)); m.find(); ) {
			long user = Long.parseLong(m.group(2));
			if (find("users", "user_id", user) != null && !mentioned.contains(user)) {
				mentioned.add(user);
				JsonObject n = notify(user, from, "alert", refType, refId, str(find("users", "user_id", from), "name") + " mentioned you on "
						+ MENTION.matcher(String.valueOf(refTitle(refType, refId))).replaceAll("@$1"));
				if (commentId > 0 && n.has("notification_id")) {
					n.addProperty("comment_id", commentId);
				}
			}
		}
	}

	static long owner(String refType, long refId) {
		JsonObject o = "status".equals(refType) ? find("statuses", "status_id", refId) : "item".equals(refType) ? find("items", "item_id", refId)
				: "task".equals(refType) ? find("tasks", "task_id", refId) : "comment".equals(refType) ? find("comments", "comment_id", refId) : null;
		return num(o, "created_by");
	}

	static String refTitle(String refType, long refId) {
		if ("status".equals(refType)) {
			return str(find("statuses", "status_id", refId), "value");
		} else if ("item".equals(refType)) {
			JsonObject i = find("items", "item_id", refId);
			return i == null ? null : itemTitle(i);
		} else if ("task".equals(refType)) {
			return str(find("tasks", "task_id", refId), "text");
		} else if ("conversation".equals(refType)) {
			return str(find("conversations", "conversation_id", refId), "subject");
		} else if ("app".equals(refType)) {
			JsonObject a = find("apps", "app_id", refId);
			return a == null ? null : str(a.getAsJsonObject("config"), "name");
		}
		return null;
	}

	static void routes() {
		route("POST", "api:oauth/token", Server::token);
		route("GET", "api:user/status", r -> {
			JsonObject u = find("users", "user_id", r.user);
			return obj("user", obj("user_id", r.user, "mail", str(u, "email"), "locale", "en_US", "timezone", "UTC"), "profile", profile(r.user),
					"push", bayeux.channel(r.user), "presence", obj("user_id", r.user, "ref_type", "user", "ref_id", r.user, "signature", "presence-" + r.user),
					"inbox_new", unread(r.user), "message_unread_count", unreadMessages(r.user), "calendar_code", "cal-" + r.user, "properties", new JsonObject());
		});
		route("GET", "api:org/", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject o : where("orgs", null, null)) {
				JsonArray spaces = new JsonArray();
				for (JsonObject s : where("spaces", "org_id", num(o, "org_id"))) {
					if (member(num(s, "space_id"), r.user)) {
						spaces.add(space(num(s, "space_id")));
					}
				}
				if (spaces.size() == 0 && !(o.has("members") && o.getAsJsonArray("members").contains(new JsonPrimitive(r.user)))) {
					continue;
				}
				JsonObject org = o.deepCopy();
				org.add("spaces", spaces);
				org.add("rights", rights("view", "add_space"));
				out.add(org);
			}
			return out;
		});
		route("GET", "api:space/(\\d+)", r -> space(r.id(1)));
		route("GET", "api:stream/v3/", r -> stream(0, r.user, Integer.parseInt(r.q("offset", "0")), Integer.parseInt(r.q("limit", "10"))));
		route("GET", "api:stream/space/(\\d+)/v3/", r -> stream(r.id(1), r.user, Integer.parseInt(r.q("offset", "0")), Integer.parseInt(r.q("limit", "10"))));
		route("GET", "api:stream/(\\w+)/(\\d+)/v3", r -> found(streamObject(r.m.group(1), r.id(2), r.user)));
		route("POST", "api:status/space/(\\d+)/", r -> {
			long id = nextId("statuses", "status_id");
			table("statuses").add(obj("status_id", id, "space_id", r.id(1), "value", str(r.json(), "value"), "created_by", r.user, "created_on", now()));
			attach(r.json(), "status", id);
			mention(str(r.json(), "value"), r.user, "status", id, 0);
			return status(id, r.user);
		});
		route("POST", "api:comment/(\\w+)/(\\d+)/?", r -> {
			long id = nextId("comments", "comment_id");
			JsonObject c = obj("comment_id", id, "ref_type", r.m.group(1), "ref_id", r.id(2), "value", str(r.json(), "value"), "created_by", r.user, "created_on", now());
			table("comments").add(c);
			attach(r.json(), "comment", id);
			notify(owner(r.m.group(1), r.id(2)), r.user, "comment", r.m.group(1), r.id(2), str(find("users", "user_id", r.user), "name") + " commented on " + refTitle(r.m.group(1), r.id(2)))
					.addProperty("comment_id", id);
			mention(str(r.json(), "value"), r.user, r.m.group(1), r.id(2), id);
			return comment(c, r.user);
		});
		route("GET", "api:comment/(\\d+)", r -> {
			JsonObject c = find("comments", "comment_id", r.id(1));
			return c == null ? notFound() : comment(c, r.user);
		});
		route("POST", "api:rating/(\\w+)/(\\d+)/like", r -> {
			if (!liked(r.m.group(1), r.id(2), r.user)) {
				table("likes").add(obj("ref_type", r.m.group(1), "ref_id", r.id(2), "user_id", r.user));
				notify(owner(r.m.group(1), r.id(2)), r.user, "rating", r.m.group(1), r.id(2), str(find("users", "user_id", r.user), "name") + " liked " + refTitle(r.m.group(1), r.id(2)));
			}
			return obj("like_count", on("likes", r.m.group(1), r.id(2)).size());
		});
		route("DELETE", "api:rating/(\\w+)/(\\d+)/like", r -> {
			for (JsonObject l : on("likes", r.m.group(1), r.id(2))) {
				if (num(l, "user_id") == r.user) {
					table("likes").remove(l);
				}
			}
			return null;
		});
		route("GET", "api:rating/(\\w+)/(\\d+)/liked_by/", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject l : on("likes", r.m.group(1), r.id(2))) {
				out.add(profile(num(l, "user_id")));
			}
			return out;
		});
	}

	static void moreRoutes() {
		route("GET", "api:user/setting/mobile/", r -> settings(r.user));
		route("PUT", "api:user/setting/mobile/", r -> {
			for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
				settings(r.user).add(e.getKey(), e.getValue());
			}
			return null;
		});
		route("PUT", "api:user/setting/", r -> {
			for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
				settings(r.user).add(e.getKey(), e.getValue());
			}
			return null;
		});
		route("GET", "api:promotion/(\\w+)", r -> promotion(r.m.group(1), r.user));
		route("POST", "api:mobile/push/", r -> null);
		route("DELETE", "api:mobile/push/android/.+", r -> null);
		route("POST", "api:mobile/push/opened", r -> null);
		route("GET", "api:app/(\\d+)", r -> found(app(r.id(1), true)));
		route("GET", "api:app/space/(\\d+)/", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject a : where("apps", "space_id", r.id(1))) {
				out.add(app(num(a, "app_id"), false));
			}
			return out;
		});
		route("GET", "api:view/app/(\\d+)/", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject v : where("views", "app_id", r.id(1))) {
				out.add(obj("view_id", num(v, "view_id"), "name", str(v, "name"), "private", v.get("private"), "items", inView(where("items", "app_id", r.id(1)), v).size()));
			}
			return out;
		});
		route("POST", "api:item/app/(\\d+)/filter/((\\d+)/)?", r -> {
			JsonObject body = r.json();
			List<JsonObject> items = inView(where("items", "app_id", r.id(1)), r.m.group(3) != null ? find("views", "view_id", r.id(3)) : null);
			items.sort((a, b) -> str(b, "created_on").compareTo(str(a, "created_on")));
			if (body.has("sort_by")) {
				Comparator<String> order = body.has("sort_desc") && body.get("sort_desc").getAsBoolean() ? Comparator.reverseOrder() : Comparator.naturalOrder();
				items.sort(Comparator.comparing(i -> sortKey(firstValue(i, str(body, "sort_by"))), Comparator.nullsLast(order)));
			}
			int offset = (int) num(body, "offset"), limit = body.has("limit") ? (int) num(body, "limit") : 30;
			JsonArray page = new JsonArray();
			for (int i = offset; i < items.size() && i < offset + limit; i++) {
				page.add(item(num(items.get(i), "item_id"), r.user));
			}
			return obj("items", page, "filtered", items.size(), "total", items.size());
		});
		route("GET", "api:item/(\\d+)", r -> found(item(r.id(1), r.user)));
		route("POST", "api:item/app/(\\d+)/", r -> {
			if (find("apps", "app_id", r.id(1)) == null) {
				return notFound();
			}
			long id = nextId("items", "item_id");
			JsonObject i = obj("item_id", id, "app_id", r.id(1), "created_by", r.user, "created_on", now(), "fields", new JsonArray());
			table("items").add(i);
			values(i, r.json());
			return item(id, r.user);
		});
		route("PUT", "api:item/(\\d+)", r -> {
			JsonObject i = find("items", "item_id", r.id(1));
			if (i == null) {
				return notFound();
			}
			values(i, r.json());
			return item(r.id(1), r.user);
		});
		route("DELETE", "api:item/(\\d+)", r -> {
			table("items").remove(find("items", "item_id", r.id(1)));
			return null;
		});
		route("GET", "api:item/(\\d+)/reference/", r -> {
			Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
			for (JsonObject i : where("items", null, null)) {
				JsonObject app = find("apps", "app_id", num(i, "app_id"));
				for (JsonElement f : i.getAsJsonArray("fields")) {
					JsonObject def = appField(app, str(f.getAsJsonObject(), "field_id"));
					if (!"app".equals(str(def, "type")) || !f.getAsJsonObject().getAsJsonArray("values").contains(obj("value", r.id(1)))) {
						continue;
					}
					String key = num(app, "app_id") + "/" + num(def, "field_id");
					if (!groups.containsKey(key)) {
						groups.put(key, obj("app", appRef(num(app, "app_id")), "field", def, "items", new JsonArray()));
					}
					groups.get(key).getAsJsonArray("items").add(itemRef(i));
				}
			}
			return GSON.toJsonTree(groups.values());
		});
		route("GET", "api:task/", r -> tasks(r));
		route("GET", "api:task/(\\d+)", r -> found(task(find("tasks", "task_id", r.id(1)), r.user)));
		route("POST", "api:task/", r -> newTask(r, r.json(), null, 0));
		route("POST", "api:task/(\\w+)/(\\d+)/", r -> newTask(r, r.json(), r.m.group(1), r.id(2)));
		route("PUT", "api:task/(\\d+)", r -> {
			JsonObject t = find("tasks", "task_id", r.id(1));
			if (t == null) {
				return notFound();
			}
			editTask(t, r.json());
			return task(t, r.user);
		});
		route("DELETE", "api:task/(\\d+)", r -> {
			table("tasks").remove(find("tasks", "task_id", r.id(1)));
			return null;
		});
		route("POST", "api:task/(\\d+)/(complete|incomplete)", r -> {
			JsonObject t = find("tasks", "task_id", r.id(1));
			if (t == null) {
				return notFound();
			}
			t.addProperty("status", "complete".equals(r.m.group(2)) ? "completed" : "active");
			t.addProperty("completed_on", "complete".equals(r.m.group(2)) ? now() : null);
			return new JsonObject();
		});
	}

	static void inboxRoutes() {
		route("GET", "api:notification/", r -> {
			Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
			for (JsonObject n : sortedNotifications(r.user)) {
				boolean viewed = str(n, "viewed_on") != null;
				if (r.query.containsKey("viewed") && viewed != Boolean.parseBoolean(r.q("viewed", "")) || r.query.containsKey("type") && !r.q("type", "").equals(str(n, "type"))) {
					continue;
				}
				String key = str(n, "ref_type") + "/" + num(n, "ref_id");
				if (!groups.containsKey(key)) {
					groups.put(key, obj("context", context(str(n, "ref_type"), num(n, "ref_id"), r.user), "notifications", new JsonArray()));
				}
				groups.get(key).getAsJsonArray("notifications").asList().add(0, notification(n, r.user));
			}
			List<JsonObject> all = new ArrayList<JsonObject>(groups.values());
			int offset = Integer.parseInt(r.q("offset", "0")), limit = Integer.parseInt(r.q("limit", "20"));
			JsonArray out = new JsonArray();
			for (int i = offset; i < all.size() && i < offset + limit; i++) {
				out.add(all.get(i));
			}
			return out;
		});
		route("GET", "api:notification/(\\d+)/v2", r -> {
			JsonObject n = find("notifications", "notification_id", r.id(1));
			return n == null ? notFound() : group(str(n, "ref_type"), num(n, "ref_id"), r.user);
		});
		route("GET", "api:notification/(\\w+)/(\\d+)/", r -> group(r.m.group(1), r.id(2), r.user));
		route("GET", "api:notification/inbox/new/count", r -> obj("new", unread(r.user)));
		route("POST", "api:notification/(\\d+)/viewed", r -> {
			JsonObject n = find("notifications", "notification_id", r.id(1));
			if (n != null && str(n, "viewed_on") == null) {
				n.addProperty("viewed_on", now());
			}
			return null;
		});
		route("POST", "api:notification/(\\w+)/(\\d+)/viewed", r -> {
			for (JsonObject n : where("notifications", "user_id", r.user)) {
				if (r.m.group(1).equals(str(n, "ref_type")) && num(n, "ref_id") == r.id(2) && str(n, "viewed_on") == null) {
					n.addProperty("viewed_on", now());
				}
			}
			return null;
		});
		route("POST", "api:notification/viewed", r -> {
			for (JsonObject n : where("notifications", "user_id", r.user)) {
				if (str(n, "viewed_on") == null) {
					n.addProperty("viewed_on", now());
				}
			}
			return null;
		});
		route("GET", "api:search/(space/(\\d+)/)?v2/?", r -> {
			String query = r.q("query", "").toLowerCase(Locale.ROOT);
			JsonObject counts = obj("status", 0, "conversation", 0, "app", 0, "file", 0, "item", 0, "profile", 0, "task", 0);
			JsonArray results = new JsonArray();
			for (Object[] hit : searchables(r.user)) {
				JsonObject space = hit[3] == null ? null : space((Long) hit[3]);
				if (!((String) hit[2]).toLowerCase(Locale.ROOT).contains(query) || r.m.group(2) != null && (space == null || num(space, "space_id") != r.id(2))) {
					continue;
				}
				counts.addProperty((String) hit[0], num(counts, (String) hit[0]) + 1);
				if (!r.query.containsKey("ref_type") || r.q("ref_type", "").equals(hit[0])) {
					JsonObject source = (JsonObject) hit[4];
					results.add(obj("type", hit[0], "id", hit[1], "title", hit[2], "rank", results.size() + 1, "created_on", str(source, "created_on"),
							"created_by", author(num(source, "created_by")), "app", source.has("app_id") ? app(num(source, "app_id"), true) : null,
							"space", space, "org", space == null ? null : space.get("org"), "link", link(hit[0] + "/" + hit[1])));
				}
			}
			int offset = Integer.parseInt(r.q("offset", "0")), limit = Integer.parseInt(r.q("limit", "20"));
			JsonArray page = new JsonArray();
			for (int i = offset; i < results.size() && i < offset + limit; i++) {
				page.add(results.get(i));
			}
			return obj("counts", counts, "results", page);
		});
		route("GET", "api:calendar/(space/(\\d+)/)?", r -> {
			String from = r.q("date_from", "0000-00-00"), to = r.q("date_to", "9999-99-99");
			long priority = Long.parseLong(r.q("priority", "3"));
			List<JsonObject> events = new ArrayList<JsonObject>();
			for (JsonObject i : where("items", null, null)) {
				JsonObject app = find("apps", "app_id", num(i, "app_id"));
				if (!member(num(app, "space_id"), r.user) || r.m.group(2) != null && num(app, "space_id") != r.id(2) || (i.has("priority") ? num(i, "priority") : 2) > priority) {
					continue;
				}
				for (JsonElement f : i.getAsJsonArray("fields")) {
					JsonObject def = appField(app, str(f.getAsJsonObject(), "field_id"));
					for (JsonElement v : f.getAsJsonObject().getAsJsonArray("values")) {
						JsonObject d = v.getAsJsonObject();
						String start = str(d, "start_date"), end = str(d, "end_date") != null ? str(d, "end_date") : start;
						if (!"date".equals(str(def, "type")) || start == null || start.compareTo(to) > 0 || end.compareTo(from) < 0) {
							continue;
						}
						events.add(obj("ref_type", "item", "ref_id", num(i, "item_id"), "title", itemTitle(i), "description", str(def, "label"),
								"link", link("items/" + num(i, "item_id")), "color", "DCEBD8", "category_text", null, "forged", false,
								"start_date", start, "start_time", str(d, "start_time"), "start_utc", str(d, "start_utc"),
								"end_date", end, "end_time", str(d, "end_time"), "end_utc", str(d, "end_utc") != null ? str(d, "end_utc") : str(d, "start_utc"),
								"app", app(num(app, "app_id"), true)));
					}
				}
			}
			for (JsonObject t : r.q("tasks", "").matches("1|true") ? where("tasks", "responsible", r.user) : new ArrayList<JsonObject>()) {
				String due = str(t, "due_on");
				if (due != null && due.substring(0, 10).compareTo(from) >= 0 && due.substring(0, 10).compareTo(to) <= 0 && (r.m.group(2) == null || num(t, "space_id") == r.id(2))) {
					events.add(obj("ref_type", "task", "ref_id", num(t, "task_id"), "title", str(t, "text"), "description", null, "link", link("tasks/" + num(t, "task_id")),
							"color", "DCEBD8", "category_text", null, "forged", false, "start_date", due.substring(0, 10), "start_time", due.substring(11), "start_utc", due,
							"end_date", due.substring(0, 10), "end_time", due.substring(11), "end_utc", due, "app", null));
				}
			}
			events.sort((a, b) -> String.valueOf(str(a, "start_utc")).compareTo(String.valueOf(str(b, "start_utc"))));
			return GSON.toJsonTree(events);
		});
	}

	static void conversationRoutes() {
		route("GET", "api:conversation/", r -> conversations(r, null));
		route("GET", "api:conversation/(\\w+)/", r -> conversations(r, r.m.group(1)));
		route("GET", "api:conversation/(\\d+)", r -> {
			JsonObject c = find("conversations", "conversation_id", r.id(1));
			return c == null ? notFound() : conversation(c, r.user);
		});
		route("GET", "api:conversation/unread/count", r -> obj("count", unreadMessages(r.user)));
		route("GET", "api:conversation/(\\d+)/event/", r -> {
			JsonObject c = find("conversations", "conversation_id", r.id(1));
			if (c == null) {
				return notFound();
			}
			JsonArray events = new JsonArray();
			JsonArray messages = c.getAsJsonArray("messages");
			int offset = Integer.parseInt(r.q("offset", "0")), limit = Integer.parseInt(r.q("limit", "20"));
			for (int i = messages.size() - 1 - offset; i >= 0 && events.size() < limit; i--) {
				events.add(event(messages.get(i).getAsJsonObject(), c));
			}
			return events;
		});
		route("GET", "api:conversation/event/(\\d+)", r -> {
			for (JsonObject c : where("conversations", null, null)) {
				for (JsonElement m : c.getAsJsonArray("messages")) {
					if (num(m.getAsJsonObject(), "message_id") == r.id(1)) {
						return event(m.getAsJsonObject(), c);
					}
				}
			}
			return notFound();
		});
		route("POST", "api:conversation/v2/", r -> {
			JsonObject body = r.json();
			long id = nextId("conversations", "conversation_id");
			JsonArray participants = new JsonArray();
			participants.add(r.user);
			if (body.has("participants")) {
				for (JsonElement p : body.getAsJsonArray("participants")) {
					long user = p.isJsonPrimitive() ? p.getAsLong() : "user".equals(str(p.getAsJsonObject(), "type")) ? num(p.getAsJsonObject(), "id") : 0;
					if (find("users", "user_id", user) != null && !participants.contains(new JsonPrimitive(user))) {
						participants.add(user);
					}
				}
			}
			JsonObject c = obj("conversation_id", id, "subject", str(body, "subject") != null ? str(body, "subject") : str(body, "text"), "participants", participants,
					"created_on", now(), "created_by", r.user, "read_by", new JsonArray(), "messages", new JsonArray());
			table("conversations").add(c);
			reply(c, r.user, body);
			return conversation(c, r.user);
		});
		route("POST", "api:conversation/(\\d+)/reply", r -> {
			JsonObject c = find("conversations", "conversation_id", r.id(1));
			return c == null ? notFound() : event(reply(c, r.user, r.json()), c);
		});
		route("POST", "api:conversation/(\\d+)/participant/", r -> {
			JsonObject c = find("conversations", "conversation_id", r.id(1));
			if (c == null) {
				return notFound();
			}
			JsonElement list = r.json().get("participants");
			for (JsonElement p : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
				long user = p.isJsonPrimitive() ? p.getAsLong() : num(p.getAsJsonObject(), "id");
				if (find("users", "user_id", user) != null && !c.getAsJsonArray("participants").contains(new JsonPrimitive(user))) {
					c.getAsJsonArray("participants").add(user);
				}
			}
			return conversation(c, r.user);
		});
		route("POST", "api:conversation/(\\d+)/(read|star|leave)", r -> mark(r, true));
		route("DELETE", "api:conversation/(\\d+)/(read|star)", r -> mark(r, false));
		route("POST", "api:file/(v2/)?", Server::upload);
		route("GET", "(files|download):(\\d+)(/\\w+)?", r -> {
			JsonObject f = find("files", "file_id", r.id(2));
			return f == null ? notFound() : new Res(200, str(f, "mimetype"), fileBytes.getOrDefault(str(f, "file_id"), new byte[0]));
		});
		route("POST", "presence:", r -> {
			JsonObject event = r.json().getAsJsonObject("event");
			long user = num(event, "user_id");
			if (event == null || !("presence-" + user).equals(str(event, "signature"))) {
				return error(401, "invalid_signature", "The presence signature is not valid");
			}
			JsonObject p = obj("type", str(event, "type"), "user_id", user, "ref_type", str(event, "ref_type"), "ref_id", num(event, "ref_id"), "on", now());
			table("presence").add(p);
			return p;
		});
	}

	static void otherRoutes() {
		route("GET", "api:contact/", r -> contacts(r, 0));
		route("GET", "api:contact/space/(\\d+)/", r -> contacts(r, r.id(1)));
		route("POST", "api:contact/space/(\\d+)/", r -> newContact(r, r.id(1)));
		route("GET", "api:contact/user/(\\d+)", r -> find("users", "user_id", r.id(1)) == null ? notFound() : profile(r.id(1)));
		route("GET", "api:contact/(\\d+)/v2", r -> {
			JsonObject u = find("users", "profile_id", r.id(1));
			return u == null ? found(contact(find("contacts", "profile_id", r.id(1)))) : profile(num(u, "user_id"));
		});
		route("GET", "api:grant/(\\w+)/(\\d+)/", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : on("grants", r.m.group(1), r.id(2))) {
				out.add(obj("user", profile(num(g, "user_id")), "action", str(g, "action"), "message", str(g, "message"),
						"created_on", str(g, "created_on"), "created_by", author(num(g, "created_by"))));
			}
			return out;
		});
		route("GET", "api:grant/org/(\\d+)/own/", r -> new JsonArray());
		route("POST", "api:grant/(\\w+)/(\\d+)", r -> null);
		route("DELETE", "api:grant/(\\w+)/(\\d+)/(\\d+)", r -> {
			for (JsonObject g : on("grants", r.m.group(1), r.id(2))) {
				if (num(g, "user_id") == r.id(3)) {
					table("grants").remove(g);
				}
			}
			return null;
		});
		route("GET", "api:stream/org/(\\d+)/", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement o : stream(0, r.user, Integer.parseInt(r.q("offset", "0")), Integer.parseInt(r.q("limit", "20")))) {
				if (num(o.getAsJsonObject().getAsJsonObject("space"), "org_id") == r.id(1)) {
					out.add(o);
				}
			}
			return out;
		});
		route("GET", "api:stream/space/(\\d+)/", r -> stream(r.id(1), r.user, Integer.parseInt(r.q("offset", "0")), Integer.parseInt(r.q("limit", "20"))));
		route("GET", "api:item/field/(\\d+)/(top/|find)", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject i : where("items", null, null)) {
				if (itemTitle(i).toLowerCase(Locale.ROOT).contains(r.q("text", "").toLowerCase(Locale.ROOT)) && num(i, "item_id") != Long.parseLong(r.q("not_item_id", "0"))
						&& out.size() < Integer.parseInt(r.q("limit", "20"))) {
					out.add(obj("item_id", num(i, "item_id"), "title", itemTitle(i), "app", app(num(i, "app_id"), true), "link", link("items/" + num(i, "item_id"))));
				}
			}
			return out;
		});
		route("PUT", "api:item/(\\d+)/participation", r -> {
			JsonObject i = find("items", "item_id", r.id(1));
			if (i == null) {
				return notFound();
			}
			if (!i.has("participation")) {
				i.add("participation", new JsonObject());
			}
			i.getAsJsonObject("participation").addProperty(str(find("users", "user_id", r.user), "profile_id"), str(r.json(), "status"));
			return r.json();
		});
		route("PUT", "api:reminder/item/(\\d+)", r -> {
			JsonObject value = reminderValue(r.id(1));
			if (value == null) {
				return notFound();
			}
			value.add("remind_delta", r.json().get("remind_delta"));
			return r.json();
		});
		route("DELETE", "api:reminder/item/(\\d+)", r -> {
			JsonObject value = reminderValue(r.id(1));
			if (value != null) {
				value.remove("remind_delta");
			}
			return null;
		});
		route("PUT", "api:(recurrence)/item/(\\d+)", r -> {
			JsonObject i = find("items", "item_id", r.id(2));
			if (i == null) {
				return notFound();
			}
			i.add(r.m.group(1), r.json());
			return r.json();
		});
		route("DELETE", "api:(recurrence)/item/(\\d+)", r -> {
			JsonObject i = find("items", "item_id", r.id(2));
			if (i != null) {
				i.remove(r.m.group(1));
			}
			return null;
		});
		route("POST", "api:question/(\\d+)/", r -> null);
		route("POST", "api:voting/(\\d+)/(\\d+)", r -> {
			unvote(r);
			table("votes").add(obj("item_id", r.id(1), "voting_id", r.id(2), "user_id", r.user, "value", num(r.json(), "rating")));
			return null;
		});
		route("DELETE", "api:voting/(\\d+)/(\\d+)", Server::unvote);
		route("GET", "api:reference/resolve", r -> {
			for (JsonObject s : where("spaces", "url", r.q("url", "").replaceFirst("/$", ""))) {
				return obj("type", "space", "id", num(s, "space_id"), "title", str(s, "name"), "link", str(s, "url"), "data", space(num(s, "space_id")));
			}
			Matcher m = Pattern.compile("/(status|items|tasks|conversations|apps)/(\\d+)").matcher(r.q("url", ""));
			if (!m.find()) {
				return notFound();
			}
			String type = m.group(1).replaceFirst("s$", "").replace("statu", "status");
			long id = Long.parseLong(m.group(2));
			if (refTitle(type, id) == null) {
				return notFound();
			}
			Object data = "item".equals(type) ? item(id, r.user) : "app".equals(type) ? app(id, true) : null;
			return obj("type", type, "id", id, "title", refTitle(type, id), "link", link(m.group(1) + "/" + id), "data", data);
		});
		route("POST", "api:reference/search/", r -> {
			JsonObject body = r.json();
			String text = String.valueOf(str(body, "text")).toLowerCase(Locale.ROOT).replace("null", "");
			int limit = body.has("limit") ? (int) num(body, "limit") : 20;
			JsonArray groups = new JsonArray();
			JsonObject field = contactField(body);
			if (field != null) {
				return people(field, text, limit);
			}
			if ("item_field".equals(str(body, "target")) || "task_reference".equals(str(body, "target")) || "global".equals(str(body, "target"))) {
				JsonArray referenced = referencedApps(body);
				for (JsonObject a : where("apps", null, null)) {
					JsonArray items = new JsonArray();
					for (JsonObject i : where("items", "app_id", num(a, "app_id"))) {
						if (itemTitle(i).toLowerCase(Locale.ROOT).contains(text) && items.size() < limit && member(num(a, "space_id"), r.user)
								&& (referenced == null || referenced.contains(a.get("app_id")))) {
							items.add(obj("item_id", num(i, "item_id"), "title", itemTitle(i), "link", link("items/" + num(i, "item_id"))));
						}
					}
					if (items.size() > 0) {
						groups.add(obj("name", "app", "data", app(num(a, "app_id"), true), "contents", items));
					}
				}
			} else {
				JsonArray people = new JsonArray();
				for (JsonObject u : where("users", null, null)) {
					if (str(u, "name").toLowerCase(Locale.ROOT).contains(text) && people.size() < limit) {
						people.add(profile(num(u, "user_id")));
					}
				}
				groups.add(obj("name", "profiles", "contents", people));
			}
			return groups;
		});
		route("POST", "api:embed/", r -> {
			String url = str(r.json(), "url");
			JsonObject embed = obj("embed_id", nextId("embeds", "embed_id"), "original_url", url, "resolved_url", url, "type", "link", "title", url, "description", null, "files", new JsonArray(), "url", url);
			table("embeds").add(embed);
			return embed;
		});
		route("GET", "api:location/lookup/", r -> new JsonArray());
		route("GET", "api:linked_account/", r -> new JsonArray());
		route("POST", "api:experiment/combined", r -> {
			JsonObject chosen = new JsonObject();
			for (Map.Entry<String, JsonElement> e : (r.json().has("experiments") ? r.json().getAsJsonObject("experiments") : new JsonObject()).entrySet()) {
				chosen.add(e.getKey(), e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0 ? e.getValue().getAsJsonArray().get(0) : e.getValue());
			}
			return obj("identifier", str(r.json(), "identifier") != null ? str(r.json(), "identifier") : UUID.randomUUID().toString(), "experiments", chosen);
		});
		route("POST", "api:promotion/(\\d+)/(click|end)", r -> {
			table("promotion_actions").add(obj("promotion_id", r.id(1), "user_id", r.user, "action", r.m.group(2), "on", now()));
			return null;
		});
		route("POST", "api:nps/", Server::newNps);
		route("PUT", "api:nps/(\\d+)", r -> {
			JsonObject n = find("nps", "nps_id", r.id(1));
			if (n == null || num(n, "user_id") != r.user) {
				return notFound();
			}
			n.add("feedback", r.json().get("feedback"));
			return nps(n);
		});
		route("GET", "api:file/(\\d+)/raw", r -> {
			JsonObject f = find("files", "file_id", r.id(1));
			return f == null ? notFound() : new Res(200, str(f, "mimetype"), fileBytes.getOrDefault(str(f, "file_id"), new byte[0]));
		});
		route("POST", "api:org/", r -> {
			long id = nextId("orgs", "org_id");
			JsonObject org = obj("org_id", id, "name", str(r.json(), "name"), "url", link("org" + id), "url_label", "org" + id, "type", "free", "status", "active", "grant_count", 0, "image", null);
			JsonArray members = new JsonArray();
			members.add(r.user);
			org.add("members", members);
			table("orgs").add(org);
			return org;
		});
		route("PUT", "api:org/(\\d+)", r -> {
			JsonObject org = find("orgs", "org_id", r.id(1));
			if (org == null) {
				return notFound();
			}
			if (r.json().has("name")) {
				org.add("name", r.json().get("name"));
			}
			return org;
		});
		route("PUT", "api:user/profile/avatar", r -> {
			find("users", "user_id", r.user).add("avatar", r.json().get("value"));
			return null;
		});
		route("GET", "api:user/status/activation", r -> {
			JsonObject invite = invite(r.q("activation_code", ""));
			return invite == null ? error(404, "not_found", "The activation code is not valid") : obj("status", "inactive", "mail", str(invite, "email"));
		});
		route("POST", "api:user/activate_user", r -> {
			JsonObject invite = invite(str(r.json(), "activation_code"));
			if (invite == null) {
				return error(404, "not_found", "The activation code is not valid");
			}
			table("invites").remove(invite);
			long id = nextId("users", "user_id");
			JsonArray mail = new JsonArray();
			mail.add(str(invite, "email"));
			table("users").add(obj("user_id", id, "profile_id", id + 100, "name", str(r.json(), "name"), "email", str(invite, "email"), "password", str(r.json(), "password"), "mail", mail, "created_on", now()));
			for (JsonObject space : where("spaces", null, null)) {
				if (num(space, "space_id") == num(invite, "space_id")) {
					space.getAsJsonArray("members").add(id);
				}
			}
			return obj("user_id", id, "mail", str(invite, "email"), "name", str(r.json(), "name"));
		});
		route("POST", "api:user/(recover_password|inactive/)", r -> {
			String mail = str(r.json(), "mail");
			for (JsonObject u : where("users", null, null)) {
				if (String.valueOf(mail).equalsIgnoreCase(str(u, "email"))) {
					return new JsonObject();
				}
			}
			return error(404, "not_found", "No user with the mail " + mail);
		});
	}

	/** The first value of the item's reminder and recurrence field, where the app reads remind_delta; null when its app has no such field. */
	static JsonObject reminderValue(long itemId) {
		JsonObject i = find("items", "item_id", itemId);
		for (JsonElement def : i == null ? new JsonArray() : find("apps", "app_id", num(i, "app_id")).getAsJsonArray("fields")) {
			if ("reminder_recurrence".equals(str(def.getAsJsonObject(), "type"))) {
				long field = num(def.getAsJsonObject(), "field_id");
				for (JsonElement f : i.getAsJsonArray("fields")) {
					if (num(f.getAsJsonObject(), "field_id") == field && f.getAsJsonObject().getAsJsonArray("values").size() > 0) {
						return f.getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject();
					}
				}
				JsonObject value = obj("step", 1);
				JsonArray values = new JsonArray();
				values.add(value);
				i.getAsJsonArray("fields").add(obj("field_id", field, "values", values));
				return value;
			}
		}
		return null;
	}

	static Object unvote(Req r) {
		for (JsonObject v : where("votes", "item_id", r.id(1))) {
			if (num(v, "voting_id") == r.id(2) && num(v, "user_id") == r.user) {
				table("votes").remove(v);
			}
		}
		return null;
	}

	/** The contact field that an item_field search names by its target_params' field_id, with its app's space_id added; null for other searches. */
	static JsonObject contactField(JsonObject body) {
		JsonObject params = body.has("target_params") && body.get("target_params").isJsonObject() ? body.getAsJsonObject("target_params") : null;
		if (!"item_field".equals(str(body, "target")) || params == null) {
			return null;
		}
		for (JsonObject a : where("apps", null, null)) {
			JsonObject field = appField(a, String.valueOf(num(params, "field_id")));
			if (field != null && "contact".equals(str(field, "type"))) {
				JsonObject out = field.deepCopy();
				out.addProperty("space_id", num(a, "space_id"));
				return out;
			}
		}
		return null;
	}

	/** The ids of the apps that the relationship field named by an item_field search's target_params may refer to; null for other searches. */
	static JsonArray referencedApps(JsonObject body) {
		JsonObject params = body.has("target_params") && body.get("target_params").isJsonObject() ? body.getAsJsonObject("target_params") : null;
		for (JsonObject a : params == null || !"item_field".equals(str(body, "target")) ? new ArrayList<JsonObject>() : where("apps", null, null)) {
			JsonObject field = appField(a, String.valueOf(num(params, "field_id")));
			if (field != null && "app".equals(str(field, "type"))) {
				JsonArray ids = new JsonArray();
				for (JsonElement ref : field.getAsJsonObject("config").getAsJsonObject("settings").getAsJsonArray("referenced_apps")) {
					ids.add(ref.getAsJsonObject().get("app_id"));
				}
				return ids;
			}
		}
		return null;
	}

	/** The people a contact field may take whose names hold the text: its space's members (all users' profiles for all_users) and the space's contacts, as its settings' type allows. */
	static JsonArray people(JsonObject field, String text, int limit) {
		String type = str(field.getAsJsonObject("config").getAsJsonObject("settings"), "type");
		long spaceId = num(field, "space_id");
		JsonArray members = new JsonArray(), contacts = new JsonArray();
		for (JsonObject u : where("users", null, null)) {
			if (!"space_contacts".equals(type) && ("all_users".equals(type) || member(spaceId, num(u, "user_id")))
					&& str(u, "name").toLowerCase(Locale.ROOT).contains(text) && members.size() < limit) {
				members.add(profile(num(u, "user_id")));
			}
		}
		for (JsonObject c : where("contacts", "space_id", spaceId)) {
			if (String.valueOf(type).endsWith("contacts") && str(c, "name").toLowerCase(Locale.ROOT).contains(text) && contacts.size() < limit) {
				contacts.add(contact(c));
			}
		}
		JsonArray groups = new JsonArray();
		groups.add(obj("name", "all_users".equals(type) ? "profiles" : "space_members", "contents", members));
		groups.add(obj("name", "space_contacts", "contents", contacts));
		return groups;
	}

	/** Stores a contact of the space from the body's name, mail and phone; space 0 holds the user's own contacts. Answers its profile_id. */
	static Object newContact(Req r, long spaceId) {
		JsonObject body = r.json();
		long id = Math.max(nextId("contacts", "profile_id"), nextId("users", "profile_id"));
		JsonObject c = obj("profile_id", id, "space_id", spaceId, "name", str(body, "name"), "created_by", r.user, "created_on", now());
		for (String key : new String[] {"mail", "phone"}) {
			if (body.has(key)) {
				c.add(key, body.get(key));
			}
		}
		table("contacts").add(c);
		return obj("profile_id", id);
	}

	/** A stored contact as a profile: of type user among the user's own contacts (space 0), else of type space. */
	static JsonObject contact(JsonObject c) {
		if (c == null) {
			return null;
		}
		JsonObject out = obj("profile_id", num(c, "profile_id"), "user_id", null, "space_id", num(c, "space_id"), "name", str(c, "name"),
				"type", num(c, "space_id") == 0 ? "user" : "space", "link", link("contacts/" + num(c, "profile_id")), "avatar", null, "image", null);
		for (String key : new String[] {"mail", "phone"}) {
			if (c.has(key)) {
				out.add(key, c.get(key));
			}
		}
		return out;
	}

	/** The first promotion of the context (promotion/{context}) that the user has neither ended nor answered, else 204. */
	static Object promotion(String context, long user) {
		for (JsonObject p : where("promotions", "context", context)) {
			long id = num(p, "promotion_id");
			boolean done = false;
			for (JsonObject a : where("promotion_actions", "promotion_id", id)) {
				done |= num(a, "user_id") == user && "end".equals(str(a, "action"));
			}
			for (JsonObject n : where("nps", "promotion_id", id)) {
				done |= num(n, "user_id") == user;
			}
			if (!done) {
				return obj("promotion_id", id, "name", str(p, "name"), "display_type", str(p, "display_type"), "display_data", p.get("display_data"));
			}
		}
		return json(204, "");
	}

	/** Stores the score of an NPS promotion, for the promotion the user clicked last. */
	static Object newNps(Req r) {
		long promotion = 0;
		for (JsonObject a : where("promotion_actions", "user_id", r.user)) {
			promotion = "click".equals(str(a, "action")) ? num(a, "promotion_id") : promotion;
		}
		JsonObject n = obj("nps_id", nextId("nps", "nps_id"), "promotion_id", promotion, "user_id", r.user, "score", num(r.json(), "score"), "feedback", null, "created_on", now());
		table("nps").add(n);
		return nps(n);
	}

	static JsonObject nps(JsonObject n) {
		return obj("nps_id", num(n, "nps_id"), "score", num(n, "score"), "feedback", n.get("feedback"));
	}

	static JsonObject invite(String code) {
		for (JsonObject i : where("invites", "activation_code", code)) {
			return i;
		}
		return null;
	}

	static JsonArray contacts(Req r, long spaceId) {
		JsonArray out = new JsonArray();
		String name = r.q("name", "").toLowerCase(Locale.ROOT);
		for (JsonObject u : where("users", null, null)) {
			long id = num(u, "user_id");
			boolean shared = false;
			for (JsonObject s : where("spaces", null, null)) {
				shared |= (spaceId == 0 || spaceId == num(s, "space_id")) && member(num(s, "space_id"), id) && member(num(s, "space_id"), r.user);
			}
			if (shared && str(u, "name").toLowerCase(Locale.ROOT).contains(name) && !(id == r.user && "true".equals(r.q("exclude_self", "")))) {
				out.add(profile(id));
			}
		}
		for (JsonObject c : where("contacts", "space_id", spaceId)) {
			if ((spaceId > 0 ? member(spaceId, r.user) : num(c, "created_by") == r.user) && str(c, "name").toLowerCase(Locale.ROOT).contains(name)) {
				out.add(contact(c));
			}
		}
		return out;
	}

	static Object mark(Req r, boolean on) {
		JsonObject c = find("conversations", "conversation_id", r.id(1));
		if (c == null) {
			return notFound();
		}
		String what = r.m.group(2);
		JsonArray list = c.has(what + "_by") ? c.getAsJsonArray(what + "_by") : new JsonArray();
		c.add(what + "_by", list);
		JsonPrimitive me = new JsonPrimitive(r.user);
		if ("leave".equals(what)) {
			c.getAsJsonArray("participants").remove(me);
		} else if (on && !list.contains(me)) {
			list.add(me);
		} else if (!on) {
			list.remove(me);
		}
		return null;
	}

	static JsonObject reply(JsonObject c, long from, JsonObject body) {
		long id = 50;
		for (JsonObject o : where("conversations", null, null)) {
			for (JsonElement m : o.getAsJsonArray("messages")) {
				id = Math.max(id, num(m.getAsJsonObject(), "message_id"));
			}
		}
		JsonObject m = obj("message_id", id + 1, "text", str(body, "text"), "created_by", from, "created_on", now());
		c.getAsJsonArray("messages").add(m);
		JsonArray readBy = new JsonArray();
		readBy.add(from);
		c.add("read_by", readBy);
		attach(body, "message", id + 1);
		JsonObject event = event(m, c);
		event.addProperty("text", str(m, "text"));
		for (JsonElement p : c.getAsJsonArray("participants")) {
			if (p.getAsLong() != from) {
				bayeux.send(p.getAsLong(), obj("event", "conversation_event", "data", event));
			}
		}
		return m;
	}

	static JsonObject participant(long userId) {
		JsonObject p = profile(userId);
		p.addProperty("id", userId);
		return p;
	}

	static JsonObject event(JsonObject m, JsonObject c) {
		long id = num(m, "message_id");
		JsonObject data = obj("message_id", id, "text", str(m, "text"), "rich_text", str(m, "text"), "created_on", str(m, "created_on"),
				"files", files("message", id), "embed", null, "embed_file", null);
		return obj("event_id", id, "action", "message", "conversation_id", num(c, "conversation_id"), "data", data, "created_on", str(m, "created_on"),
				"created_by", participant(num(m, "created_by")), "created_via", obj("id", 1, "name", "Jalsalio"));
	}

	static JsonObject conversation(JsonObject c, long me) {
		JsonArray participants = new JsonArray();
		for (JsonElement p : c.getAsJsonArray("participants")) {
			participants.add(participant(p.getAsLong()));
		}
		JsonArray messages = c.getAsJsonArray("messages");
		JsonObject last = messages.size() > 0 ? messages.get(messages.size() - 1).getAsJsonObject() : null;
		boolean unread = !c.getAsJsonArray("read_by").contains(new JsonPrimitive(me));
		boolean starred = c.has("star_by") && c.getAsJsonArray("star_by").contains(new JsonPrimitive(me));
		return obj("conversation_id", num(c, "conversation_id"), "subject", str(c, "subject"), "type", participants.size() == 2 ? "direct" : "group",
				"excerpt", last == null ? "" : str(last, "text"), "last_event_on", last == null ? str(c, "created_on") : str(last, "created_on"),
				"created_on", str(c, "created_on"), "created_by", author(num(c, "created_by")), "participants", participants,
				"unread", unread, "unread_count", unread ? 1 : 0, "starred", starred, "live", null, "link", link("conversations/" + num(c, "conversation_id")));
	}

	static JsonArray conversations(Req r, String type) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject c : where("conversations", null, null)) {
			JsonObject view = conversation(c, r.user);
			if (c.getAsJsonArray("participants").contains(new JsonPrimitive(r.user)) && (type == null || view.get(type) != null && view.get(type).getAsBoolean())) {
				mine.add(view);
			}
		}
		mine.sort((a, b) -> str(b, "last_event_on").compareTo(str(a, "last_event_on")));
		int offset = Integer.parseInt(r.q("offset", "0")), limit = Integer.parseInt(r.q("limit", "20"));
		JsonArray out = new JsonArray();
		for (int i = offset; i < mine.size() && i < offset + limit; i++) {
			out.add(mine.get(i));
		}
		return out;
	}

	/** A multipart "source" part, a raw body, or (the HTTP service's form) nothing but the name. */
	static Object upload(Req r) {
		byte[] content = r.raw;
		String name = r.q("filename", "file");
		if (r.contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + r.contentType.replaceFirst(".*boundary=", "");
			String text = new String(r.raw, StandardCharsets.ISO_8859_1);
			content = new byte[0];
			for (String part : text.split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split), value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				if (head.contains("name=\"filename\"")) {
					name = value;
				} else if (head.contains("name=\"source\"")) {
					content = value.getBytes(StandardCharsets.ISO_8859_1);
				}
			}
		} else if (r.query.containsKey("filename") && !r.contentType.startsWith("application/octet-stream")) {
			content = new byte[0];
		}
		long id = nextId("files", "file_id");
		String type = java.net.URLConnection.guessContentTypeFromName(name);
		JsonObject f = obj("file_id", id, "name", name, "mimetype", type != null ? type : "application/octet-stream", "size", content.length,
				"created_on", now(), "created_by", r.user);
		table("files").add(f);
		fileBytes.put(String.valueOf(id), content);
		return file(f);
	}

	static List<JsonObject> sortedNotifications(long me) {
		List<JsonObject> all = where("notifications", "user_id", me);
		all.sort((a, b) -> str(b, "created_on").compareTo(str(a, "created_on")));
		return all;
	}

	static JsonObject notification(JsonObject n, long me) {
		JsonObject c = find("comments", "comment_id", num(n, "comment_id"));
		return obj("notification_id", num(n, "notification_id"), "type", str(n, "type"), "text", str(n, "text"), "created_on", str(n, "created_on"),
				"viewed_on", str(n, "viewed_on"), "created_by", author(num(n, "created_by")), "data", c != null ? comment(c, me) : obj("value", 1, "type", "like"));
	}

	static JsonObject context(String refType, long refId, long me) {
		Object data = "item".equals(refType) ? item(refId, me) : "status".equals(refType) ? status(refId, me)
				: "task".equals(refType) ? task(find("tasks", "task_id", refId), me) : null;
		JsonObject space = null;
		if ("status".equals(refType)) {
			space = space(num(find("statuses", "status_id", refId), "space_id"));
		} else if ("item".equals(refType) && data != null) {
			space = ((JsonObject) data).getAsJsonObject("space");
		} else if ("task".equals(refType)) {
			space = space(num(find("tasks", "task_id", refId), "space_id"));
		}
		return obj("ref", obj("type", refType, "id", refId, "title", refTitle(refType, refId), "link", link(refType + "/" + refId), "data", data), "data", data,
				"title", refTitle(refType, refId), "link", link(refType + "/" + refId), "space", space, "rights", rights("view", "comment", "rate"));
	}

	static JsonObject group(String refType, long refId, long me) {
		JsonArray list = new JsonArray();
		for (JsonObject n : sortedNotifications(me)) {
			if (refType.equals(str(n, "ref_type")) && num(n, "ref_id") == refId) {
				list.asList().add(0, notification(n, me));
			}
		}
		return obj("context", context(refType, refId, me), "notifications", list);
	}

	/** The space of the status, item, task or comment that a file is attached to; 0 for none. */
	static long fileSpace(JsonObject f) {
		String refType = str(f, "ref_type");
		long refId = num(f, "ref_id");
		JsonObject c = "comment".equals(refType) ? find("comments", "comment_id", refId) : null;
		if (c != null) {
			refType = str(c, "ref_type");
			refId = num(c, "ref_id");
		}
		return "item".equals(refType) ? num(find("apps", "app_id", num(find("items", "item_id", refId), "app_id")), "space_id")
				: "status".equals(refType) ? num(find("statuses", "status_id", refId), "space_id") : "task".equals(refType) ? num(find("tasks", "task_id", refId), "space_id") : 0;
	}

	/** What search looks in: {type, id, text, space_id, source}. */
	static List<Object[]> searchables(long me) {
		List<Object[]> out = new ArrayList<Object[]>();
		for (JsonObject o : where("statuses", null, null)) {
			out.add(new Object[] {"status", num(o, "status_id"), MENTION.matcher(str(o, "value")).replaceAll("@$1"), num(o, "space_id"), o});
		}
		for (JsonObject o : where("items", null, null)) {
			out.add(new Object[] {"item", num(o, "item_id"), itemTitle(o), num(find("apps", "app_id", num(o, "app_id")), "space_id"), o});
		}
		for (JsonObject o : where("tasks", null, null)) {
			out.add(new Object[] {"task", num(o, "task_id"), str(o, "text"), num(o, "space_id"), o});
		}
		for (JsonObject o : where("apps", null, null)) {
			out.add(new Object[] {"app", num(o, "app_id"), str(o.getAsJsonObject("config"), "name"), num(o, "space_id"), o});
		}
		for (JsonObject o : where("conversations", null, null)) {
			if (o.getAsJsonArray("participants").contains(new JsonPrimitive(me))) {
				out.add(new Object[] {"conversation", num(o, "conversation_id"), str(o, "subject"), null, o});
			}
		}
		for (JsonObject o : where("users", null, null)) {
			out.add(new Object[] {"profile", num(o, "profile_id"), str(o, "name"), null, obj("created_by", num(o, "user_id"), "created_on", str(o, "created_on"))});
		}
		for (JsonObject o : where("files", null, null)) {
			long space = fileSpace(o);
			out.add(new Object[] {"file", num(o, "file_id"), str(o, "name"), space == 0 ? null : space, o});
		}
		List<Object[]> visible = new ArrayList<Object[]>();
		for (Object[] hit : out) {
			if (hit[3] == null || member((Long) hit[3], me)) {
				visible.add(hit);
			}
		}
		return visible;
	}

	static JsonObject settings(long user) {
		JsonObject u = find("users", "user_id", user);
		if (!u.has("settings")) {
			u.add("settings", obj("message", true, "reminder", true, "space", true, "subscription", true, "reference", true, "meeting", true, "push_notification", true));
		}
		return u.getAsJsonObject("settings");
	}

	/** Stores the values of a create or edit body {"fields": {field_id or external_id: [values]}, "file_ids": [...]}. */
	static void values(JsonObject item, JsonObject body) {
		JsonObject app = find("apps", "app_id", num(item, "app_id"));
		JsonElement fields = body.get("fields");
		if (fields != null && fields.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject().entrySet()) {
				JsonObject def = appField(app, e.getKey());
				if (def == null) {
					continue;
				}
				JsonArray values = new JsonArray();
				JsonArray given = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : new JsonArray();
				if (!e.getValue().isJsonArray()) {
					given.add(e.getValue());
				}
				for (JsonElement v : given) {
					JsonObject value = v.isJsonObject() ? v.getAsJsonObject().deepCopy() : obj("value", v);
					if ("app".equals(str(def, "type")) && value.get("value").isJsonObject()) {
						value = obj("value", num(value.getAsJsonObject("value"), "item_id"));
					}
					if ("embed".equals(str(def, "type"))) {
						value = obj("embed", value.get("embed").isJsonObject() ? num(value.getAsJsonObject("embed"), "embed_id") : num(value, "embed"));
					}
					if ("category".equals(str(def, "type")) && value.get("value").isJsonPrimitive()) {
						for (JsonElement option : def.getAsJsonObject("config").getAsJsonObject("settings").getAsJsonArray("options")) {
							if (num(option.getAsJsonObject(), "id") == value.get("value").getAsLong()) {
								value.add("value", option);
								break;
							}
						}
					}
					for (String end : new String[] {"start", "end"}) {
						String date = str(value, end);
						if (date != null && !value.has(end + "_date")) {
							value.addProperty(end + "_date", date.substring(0, 10));
							value.addProperty(end + "_time", date.length() > 10 ? date.substring(11) : null);
							value.addProperty(end + "_utc", date);
							value.addProperty(end + "_date_utc", date.substring(0, 10));
						}
					}
					values.add(value);
				}
				JsonArray stored = item.getAsJsonArray("fields");
				for (int i = stored.size() - 1; i >= 0; i--) {
					if (num(stored.get(i).getAsJsonObject(), "field_id") == num(def, "field_id")) {
						stored.remove(i);
					}
				}
				stored.add(obj("field_id", num(def, "field_id"), "values", values));
			}
		}
		attach(body, "item", num(item, "item_id"));
	}

	static JsonArray tasks(Req r) {
		boolean completed = r.q("completed", "").matches("1|true");
		long me = r.user;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : where("tasks", null, null)) {
			if (r.query.containsKey("completed") && completed != "completed".equals(str(t, "status"))
					|| r.query.containsKey("responsible") && num(t, "responsible") != (r.q("responsible", "0").equals("0") ? me : Long.parseLong(r.q("responsible", "0")))
					|| r.q("reassigned", "").matches("1|true") && (num(t, "created_by") != me || num(t, "responsible") == me)
					|| r.query.containsKey("created_by") && num(t, "created_by") != me
					|| r.query.containsKey("space") && num(t, "space_id") != Long.parseLong(r.q("space", "0"))
					|| !r.query.containsKey("responsible") && !r.query.containsKey("created_by") && !r.q("reassigned", "").matches("1|true")
							&& num(t, "responsible") != me && num(t, "created_by") != me
					|| r.query.containsKey("due_date_from") && (str(t, "due_on") == null || str(t, "due_on").substring(0, 10).compareTo(r.q("due_date_from", "")) < 0)
					|| r.query.containsKey("due_date_to") && (str(t, "due_on") == null || str(t, "due_on").substring(0, 10).compareTo(r.q("due_date_to", "")) > 0)) {
				continue;
			}
			found.add(t);
		}
		found.sort((a, b) -> String.valueOf(str(a, "due_on")).compareTo(String.valueOf(str(b, "due_on"))));
		int offset = Integer.parseInt(r.q("offset", "0")), limit = Integer.parseInt(r.q("limit", "20"));
		JsonArray out = new JsonArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			out.add(task(found.get(i), me));
		}
		return out;
	}

	static Object newTask(Req r, JsonObject body, String refType, long refId) {
		long id = nextId("tasks", "task_id");
		JsonObject t = obj("task_id", id, "status", "active", "responsible", r.user, "created_by", r.user, "created_on", now(), "space_id", 0);
		if (refType == null && body.has("ref_type")) {
			refType = str(body, "ref_type");
			refId = num(body, "ref_id");
		}
		if (refType != null) {
			t.addProperty("ref_type", refType);
			t.addProperty("ref_id", refId);
			JsonObject item = "item".equals(refType) ? find("items", "item_id", refId) : null;
			t.addProperty("space_id", "space".equals(refType) ? refId : item != null ? num(find("apps", "app_id", num(item, "app_id")), "space_id")
					: num(find("statuses", "status_id", "status".equals(refType) ? refId : -1), "space_id"));
		}
		table("tasks").add(t);
		editTask(t, body);
		notify(num(t, "responsible"), r.user, "creation", "task", id, str(find("users", "user_id", r.user), "name") + " assigned you a task: " + str(t, "text"));
		return task(t, r.user);
	}

	static void editTask(JsonObject t, JsonObject body) {
		for (String key : new String[] {"text", "description"}) {
			if (body.has(key)) {
				t.add(key, body.get(key));
			}
		}
		JsonElement responsible = body.get("responsible");
		if (responsible != null && !responsible.isJsonNull()) {
			t.addProperty("responsible", responsible.isJsonPrimitive() ? responsible.getAsLong()
					: num(responsible.getAsJsonObject(), responsible.getAsJsonObject().has("user_id") ? "user_id" : "id"));
		}
		String due = body.has("due_on") ? str(body, "due_on") : body.has("due_date") ? str(body, "due_date") : null;
		if (due != null) {
			t.addProperty("due_on", due.length() > 10 ? due : due + " " + (body.has("due_time") && str(body, "due_time") != null ? str(body, "due_time") : "00:00:00"));
		}
		attach(body, "task", num(t, "task_id"));
	}

	static Object found(Object o) {
		return o == null ? notFound() : o;
	}

	static Res notFound() {
		return error(404, "not_found", "Object not found");
	}

	static void attach(JsonObject body, String refType, long refId) {
		if (body.has("file_ids") && body.get("file_ids").isJsonArray()) {
			for (JsonElement id : body.getAsJsonArray("file_ids")) {
				JsonObject f = find("files", "file_id", id.getAsLong());
				if (f != null) {
					f.addProperty("ref_type", refType);
					f.addProperty("ref_id", refId);
				}
			}
		}
	}

	static int unreadMessages(long me) {
		int n = 0;
		for (JsonObject c : where("conversations", null, null)) {
			if (c.getAsJsonArray("participants").contains(new JsonPrimitive(me)) && !c.getAsJsonArray("read_by").contains(new JsonPrimitive(me))) {
				n++;
			}
		}
		return n;
	}

	static Object token(Req r) {
		String grant = r.q("grant_type", "");
		long user = 0;
		if ("password".equals(grant)) {
			for (JsonObject u : where("users", null, null)) {
				if (r.q("username", "").equalsIgnoreCase(str(u, "email")) && r.q("password", "").equals(str(u, "password"))) {
					user = num(u, "user_id");
				}
			}
			if (user == 0) {
				return error(400, "invalid_grant", "Sorry, your email or password was incorrect");
			}
		} else if ("refresh_token".equals(grant)) {
			Long known = refreshTokens.get(r.q("refresh_token", ""));
			if (known == null) {
				return error(400, "invalid_grant", "The refresh token is not valid");
			}
			user = known;
		} else if ("sso".equals(grant) && r.query.containsKey("code")) {
			Long known = ssoCodes.remove(r.q("code", ""));
			if (known == null) {
				return error(400, "invalid_grant", "The authorization code is not valid");
			}
			user = known;
		} else {
			return error(400, "unsupported_grant_type", "The grant type " + grant + " is not supported");
		}
		String access = UUID.randomUUID().toString().replace("-", "");
		String refresh = UUID.randomUUID().toString().replace("-", "");
		tokens.put(access, user);
		refreshTokens.put(refresh, user);
		return obj("access_token", access, "refresh_token", refresh, "transfer_token", UUID.randomUUID().toString(), "token_type", "bearer",
				"expires_in", 28800, "ref", obj("type", "user", "id", user), "scope", "global:all");
	}

	/** The sign-in providers' stand-in (login.microsoftonline.com, secure.sharefile.com): their authorize page stands for the data file's first user signing in there, sending the browser on to the request's redirect_uri with a code that oauth/token's sso grant exchanges once for that user's tokens. */
	static void signIn(HttpExchange ex, Req r) throws Exception {
		String to = r.q("redirect_uri", "");
		int code = 404;
		// The authorize page answers at once with a 302 to redirect_uri, carrying a new code for
		// the data file's first user. It shows no sign-in form and checks neither client_id nor
		// response_type nor the redirect URI. The real providers' pages do both: they ask the user
		// to sign in and accept only registered redirect URIs. Every other path on these hosts
		// answers 404, including the providers' own token endpoints, so the code can only be
		// exchanged through api:oauth/token with the sso grant.
		if (r.path.matches("common/oauth2/v2\\.0/authorize|oauth/authorize")) {
			String given = UUID.randomUUID().toString().replace("-", "");
			synchronized (LOCK) {
				ssoCodes.put(given, num(table("users").get(0).getAsJsonObject(), "user_id"));
			}
			ex.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + given + "&state=" + r.q("state", ""));
			code = 302;
		}
		System.out.println(r.method + " " + r.host + "/" + r.path + " -> " + code);
		ex.sendResponseHeaders(code, -1);
	}

	/** Bayeux (cometd long polling) on push.jalsalio.com/faye: handshake, subscribe, connect; the user's channel gets a message when the unread counts change and a conversation_event when another participant posts a message. */
	static class Bayeux {
		final Map<String, java.util.Set<String>> subscriptions = new HashMap<String, java.util.Set<String>>();
		final Map<String, java.util.concurrent.LinkedBlockingQueue<JsonObject>> queues = new HashMap<String, java.util.concurrent.LinkedBlockingQueue<JsonObject>>();

		JsonObject advice() {
			return obj("reconnect", "retry", "interval", 0, "timeout", 25000);
		}

		/** Answers a batch under the store's lock; a connect that has to wait is left to {@link #connect}. */
		Res handle(Req r) {
			JsonElement batch = JsonParser.parseString(new String(r.raw, StandardCharsets.UTF_8));
			JsonArray replies = new JsonArray();
			for (JsonElement e : batch.isJsonArray() ? batch.getAsJsonArray() : new JsonArray()) {
				JsonObject m = e.getAsJsonObject();
				String channel = str(m, "channel"), client = str(m, "clientId");
				JsonObject reply = obj("channel", channel, "id", m.get("id"), "clientId", client, "successful", true);
				if ("/meta/handshake".equals(channel)) {
					client = UUID.randomUUID().toString().replace("-", "");
					subscriptions.put(client, new java.util.HashSet<String>());
					queues.put(client, new java.util.concurrent.LinkedBlockingQueue<JsonObject>());
					reply = obj("channel", channel, "id", m.get("id"), "clientId", client, "successful", true, "version", "1.0",
							"supportedConnectionTypes", rights("long-polling"), "advice", advice());
				} else if (!subscriptions.containsKey(client)) {
					reply.addProperty("successful", false);
					reply.addProperty("error", "402::Unknown client");
					reply.add("advice", obj("reconnect", "handshake", "interval", 0));
				} else if ("/meta/subscribe".equals(channel)) {
					String subscription = str(m, "subscription");
					String signature = m.has("ext") ? str(m.getAsJsonObject("ext"), "private_pub_signature") : null;
					reply.addProperty("subscription", subscription);
					if (subscription != null && subscription.matches("/user/\\d+") && ("push-" + subscription.substring(6)).equals(signature)) {
						subscriptions.get(client).add(subscription);
					} else {
						reply.addProperty("successful", false);
						reply.addProperty("error", "403::Signature not valid");
					}
				} else if ("/meta/unsubscribe".equals(channel)) {
					subscriptions.get(client).remove(str(m, "subscription"));
					reply.addProperty("subscription", str(m, "subscription"));
				} else if ("/meta/disconnect".equals(channel)) {
					subscriptions.remove(client);
					queues.remove(client);
				} else if ("/meta/connect".equals(channel)) {
					reply.add("advice", advice());
					JsonObject advice = m.getAsJsonObject("advice");
					if (queues.get(client).isEmpty() && !(advice != null && num(advice, "timeout") == 0)) {
						r.query.put("bayeux.client", client);
						r.query.put("bayeux.connect", GSON.toJson(reply));
						r.query.put("bayeux.replies", GSON.toJson(replies));
						return null;
					}
				}
				// A message on any channel that is not one of the meta channels handled above is
				// answered successful here, but it goes to no subscriber. A publish to /user/N
				// therefore reaches nobody, unlike on a Bayeux server, which delivers published
				// data to that channel's subscribers. Only send, called from reply and publish,
				// puts messages into the clients' queues.
				replies.add(reply);
				if ("/meta/connect".equals(channel)) {
					drain(client, replies);
				}
			}
			return json(200, replies);
		}

		void drain(String client, JsonArray into) {
			java.util.concurrent.LinkedBlockingQueue<JsonObject> queue = queues.get(client);
			for (JsonObject m; queue != null && (m = queue.poll()) != null; ) {
				into.add(m);
			}
		}

		/** The long poll: answers the connect when a message comes or after the advised timeout. */
		Res connect(Req r) throws InterruptedException {
			String client = r.query.get("bayeux.client");
			JsonArray replies = JsonParser.parseString(r.query.get("bayeux.replies")).getAsJsonArray();
			java.util.concurrent.LinkedBlockingQueue<JsonObject> queue;
			synchronized (LOCK) {
				queue = queues.get(client);
			}
			JsonObject first = queue == null ? null : queue.poll(25, java.util.concurrent.TimeUnit.SECONDS);
			replies.add(JsonParser.parseString(r.query.get("bayeux.connect")));
			if (first != null) {
				replies.add(first);
			}
			synchronized (LOCK) {
				drain(client, replies);
			}
			return json(200, replies);
		}

		JsonObject channel(long user) {
			return obj("channel", "/user/" + user, "signature", "push-" + user, "timestamp", System.currentTimeMillis() / 1000);
		}

		void send(long user, JsonObject event) {
			for (Map.Entry<String, java.util.Set<String>> e : subscriptions.entrySet()) {
				if (e.getValue().contains("/user/" + user)) {
					queues.get(e.getKey()).add(obj("channel", "/user/" + user, "data", obj("data", event), "id", UUID.randomUUID().toString()));
				}
			}
		}

		void publish(long user) {
			send(user, obj("event", "notification_unread", "data", obj("count", unread(user))));
			send(user, obj("event", "conversation_unread_count", "data", obj("count", unreadMessages(user))));
		}
	}
}
