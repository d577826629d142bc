/*
 * Stand-in for every outside server the app calls, so that it runs on this machine (README.md, "stubs/": the
 * tests' JVM reads stubs/hosts, which sends every name the app calls here, and trusts stubs/stub.p12, the key the
 * https port serves with):
 * - the news portal, http://www.news-portal.example/portal/phoneInterFace/ (documents, reviews, video lists),
 *   its pictures (any /pic/... path) and its video files (/video/..., with Range);
 * - the update files (/appupdate/.../android.txt), the push server (/api/phoneInterFace/PushMessage.aspx) and
 *   the portal weibo (/api/iphone/sendstatus.php);
 * - the Sina Weibo API (https://api.weibo.com/2/..., /oauth2/access_token);
 * - the Tencent Weibo API (http(s)://open.t.qq.com/api/..., /cgi-bin/oauth2/access_token) and its heads
 *   (t2.qlogo.cn/mbloghead/...).
 * HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443. Data comes from stubs/server/data.json (paths are relative to
 * the project root); what is posted is kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
	private static final String PIC = "http://www.news-portal.example/pic/";
	private static boolean started;
	private static Map<String, Object> data;
	private static final Map<String, Long> sinaTokens = new HashMap<>(); // token -> uid
	private static final Map<String, String> qqTokens = new HashMap<>(); // token -> openid
	private static final List<Object> portalStatuses = new ArrayList<>();
	private static final SecureRandom random = new SecureRandom();

	/**
	 * For the tests and the start command: runs the server in a JVM of its own (under Robolectric the
	 * app's JVM has a TLS provider of its own, whose handshakes an https server there never finishes),
	 * unless one already answers; it ends with this JVM.
	 */
	public static synchronized void start() {
		if (started || answers()) {
			return;
		}
		try {
			Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", "target/test-classes", StubServer.class.getName()).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			while (!answers() && server.isAlive()) {
				Thread.sleep(100);
			}
			started = true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void serve() {
		try {
			data = map(new Json(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8)).value());
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/stub.p12")) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", new StubServer());
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		serve();
		System.out.println("stub server on 127.0.0.1:80 and 127.0.0.1:443");
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/") || path.startsWith("/mbloghead/")) {
				picture(ex, path);
			} else if (path.startsWith("/video/")) {
				video(ex, path);
			} else {
				Map<String, String> p = params(ex);
				Object[] r;
				synchronized (StubServer.class) {
					r = route(path, p, ex.getRequestHeaders());
				}
				send(ex, (Integer) r[0], (String) r[1], ((String) r[2]).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static Object[] route(String path, Map<String, String> p, Headers h) {
		if (path.startsWith("/portal/phoneInterFace/")) {
			return portal(path.substring("/portal/phoneInterFace/".length()), p);
		}
		if (path.startsWith("/appupdate/") && map(data.get("updates")).containsKey(path)) {
			return json(map(data.get("updates")).get(path));
		}
		if (path.equals("/api/phoneInterFace/PushMessage.aspx")) {
			List<Object> l = newestFirst(list(data.get("pushMessages")), "Id");
			return l.isEmpty() ? notFound() : json(l.get(0));
		}
		if (path.equals("/api/iphone/sendstatus.php")) {
			return sendStatus(p);
		}
		if (path.equals("/oauth2/access_token")) {
			return sinaToken(p);
		}
		if (path.startsWith("/2/")) {
			return sina(path.substring(3), p);
		}
		if (path.equals("/cgi-bin/oauth2/access_token")) {
			return qqToken(p);
		}
		if (path.startsWith("/api/")) {
			return qq(path.substring(5), p, h);
		}
		return notFound();
	}

	// ---- news portal ----

	private static Object[] portal(String op, Map<String, String> p) {
		List<Object> docs = newestFirst(list(data.get("documents")), "PublishDate");
		List<Object> reviews = list(data.get("reviews"));
		List<Object> cats = list(data.get("videoCategories"));
		List<Object> l = new ArrayList<>();
		switch (op) {
		case "getDocumentListByChannelId.do":
			for (Object d : docs) {
				if (map(d).get("CatId").equals(p.get("channelId"))) {
					l.add(document(d));
				}
			}
			return json(m("InfoList", page(l, p.get("PageSize"), p.get("PageIndex"), 10)));
		case "getDocumentById.do": {
			Map<String, Object> d = find(docs, "Id", p.get("InfoId"));
			return d == null ? notFound() : json(document(d));
		}
		case "getReviewListByDocid.do":
			for (Object r : newestFirst(reviews, "PublishDate")) {
				if (map(r).get("InfoId").equals(p.get("InfoId"))) {
					l.add(r);
				}
			}
			return json(m("ReviewList", page(l, p.get("PageSize"), p.get("PageIndex"), 10)));
		case "review.do": {
			String text = p.getOrDefault("ReviewContent", "").trim();
			if (find(docs, "Id", p.get("InfoId")) == null || text.isEmpty()) {
				return json(m("StateMessage", "false"));
			}
			reviews.add(m("InfoId", p.get("InfoId"), "Source", "手机网友", "Content", text, "PublishDate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return json(m("StateMessage", "true"));
		}
		case "getHiccItems.do": {
			for (Object c : cats) {
				Map<String, Object> cat = map(c);
				l.add(m("Id", cat.get("Id"), "Name", cat.get("Name"), "Summary", cat.get("Summary"), "VideoPic", cat.get("VideoPic")));
			}
			int size = intOr(p.get("PageSize"), 10);
			Map<String, Object> pager = m("PageIndex", intOr(p.get("PageIndex"), 1), "PageSize", size, "RecordCount", l.size(),
					"PageCount", (l.size() + size - 1) / size);
			return json(m("Pager", pager, "List", page(l, p.get("PageSize"), p.get("PageIndex"), 10)));
		}
		case "getSubVideoList.do": {
			Map<String, Object> cat = find(cats, "Id", p.get("channelId"));
			if (cat == null) {
				return notFound();
			}
			for (Object s : list(cat.get("SubCata"))) {
				List<Object> videos = new ArrayList<>();
				for (Object d : docs) {
					if (map(d).get("CatId").equals(map(s).get("ChannelId"))) {
						videos.add(document(d));
					}
				}
				l.add(m("Name", map(s).get("Name"), "VideoList", videos));
			}
			return json(m("SubCata", l));
		}
		}
		return notFound();
	}

	private static Map<String, Object> document(Object d) {
		Map<String, Object> o = new LinkedHashMap<>(map(d));
		int n = 0;
		for (Object r : list(data.get("reviews"))) {
			if (map(r).get("InfoId").equals(o.get("Id"))) {
				n++;
			}
		}
		o.put("ReviewCount", "" + n);
		return o;
	}

	private static Object[] sendStatus(Map<String, String> p) {
		boolean retweet = "2".equals(p.get("type"));
		if (!retweet && !"1".equals(p.get("type")) || blank(p.get("in_reply_to_status_id"))
				|| !retweet && blank(p.get("status"))) {
			return text("error");
		}
		portalStatuses.add(new HashMap<>(p));
		return text(retweet ? "retweet ok" : "send ok");
	}

	// ---- Sina Weibo ----

	private static Object[] sinaToken(Map<String, String> p) {
		// Only client_id and grant_type are checked, and only for being non-blank; client_secret,
		// code and redirect_uri are never read, and every token is issued for the configured
		// account. Sina Weibo's real token endpoint requires the secret and an authorization code,
		// and rejects wrong values.
		if (blank(p.get("client_id")) || blank(p.get("grant_type"))) {
			return sinaError(400, "invalid_client", 21324, "/oauth2/access_token");
		}
		String token = newToken();
		long uid = num(sinaUser("screen_name", map(data.get("sina")).get("account")).get("id"));
		sinaTokens.put(token, uid);
		return json(m("access_token", token, "remind_in", "157679999", "expires_in", 157679999, "uid", "" + uid));
	}

	private static Object[] sina(String api, Map<String, String> p) {
		String request = "/2/" + api;
		// The token is read only from the query or form parameters. Sina Weibo also accepts it in
		// an "Authorization: OAuth2 <token>" header, but a token sent that way gets error 21301
		// here.
		if (blank(p.get("access_token"))) {
			return sinaError(403, "auth faild!", 21301, request);
		}
		Long me = sinaTokens.get(p.get("access_token"));
		if (me == null) {
			return sinaError(403, "invalid_access_token", 21332, request);
		}
		Map<String, Object> sina = map(data.get("sina"));
		List<Object> statuses = list(sina.get("statuses"));
		List<Object> comments = list(sina.get("comments"));
		Map<String, Object> user = p.containsKey("uid") ? sinaUser("id", p.get("uid"))
				: p.containsKey("screen_name") ? sinaUser("screen_name", p.get("screen_name")) : sinaUser("id", "" + me);
		Map<String, Object> status = find(statuses, "id", p.get("id"));
		List<Object> l = new ArrayList<>();
		switch (api) {
		case "statuses/user_timeline.json": {
			if (user == null) {
				return sinaError(400, "User does not exists!", 20003, request);
			}
			long since = lngOr(p.get("since_id"), 0), max = lngOr(p.get("max_id"), Long.MAX_VALUE);
			for (Object o : newestFirst(statuses, "id")) {
				long id = num(map(o).get("id"));
				if (map(o).get("uid").equals(user.get("id")) && id > since && id <= max) {
					l.add(status(map(o)));
				}
			}
			return json(m("statuses", page(l, p.get("count"), p.get("page"), 20), "total_number", l.size()));
		}
		case "users/show.json":
			return user == null ? sinaError(400, "User does not exists!", 20003, request) : json(sinaUserJson(user));
		case "friendships/friends.json":
		case "friendships/followers.json": {
			if (user == null) {
				return sinaError(400, "User does not exists!", 20003, request);
			}
			List<Object> ids = user.get("screen_name").equals(sina.get("account"))
					? list(sina.get(api.equals("friendships/friends.json") ? "friends" : "followers")) : l;
			int count = intOr(p.get("count"), 20), cursor = intOr(p.get("cursor"), 0);
			List<Object> users = new ArrayList<>();
			for (int k = cursor; k < Math.min(cursor + count, ids.size()); k++) {
				users.add(sinaUserJson(sinaUser("id", "" + ids.get(k))));
			}
			return json(m("users", users, "next_cursor", cursor + count < ids.size() ? cursor + count : 0,
					"previous_cursor", Math.max(0, cursor - count), "total_number", ids.size()));
		}
		case "comments/show.json":
			if (status == null) {
				return sinaError(400, "target weibo does not exist!", 20101, request);
			}
			for (Object c : newestFirst(comments, "id")) {
				if (map(c).get("status_id").equals(status.get("id"))) {
					l.add(commentJson(map(c)));
				}
			}
			return json(m("comments", page(l, p.get("count"), p.get("page"), 50), "total_number", l.size()));
		case "comments/create.json": {
			if (status == null) {
				return sinaError(400, "target weibo does not exist!", 20101, request);
			}
			if (blank(p.get("comment"))) {
				return sinaError(400, "content is null!", 20008, request);
			}
			Map<String, Object> c = m("id", nextId(comments, "id"), "status_id", status.get("id"), "uid", me,
					"text", p.get("comment").trim(), "created_at", sinaDate());
			comments.add(c);
			return json(commentJson(c));
		}
		case "statuses/repost.json": {
			if (status == null) {
				return sinaError(400, "target weibo does not exist!", 20101, request);
			}
			Map<String, Object> s = m("id", nextId(statuses, "id"), "uid", me,
					"text", blank(p.get("status")) ? "转发微博" : p.get("status").trim(), "created_at", sinaDate(),
					"source", sina.get("clientSource"),
					"retweeted_id", status.containsKey("retweeted_id") ? status.get("retweeted_id") : status.get("id"));
			statuses.add(s);
			return json(status(s));
		}
		}
		return sinaError(400, "Request Api not found!", 10014, request);
	}

	private static Map<String, Object> status(Map<String, Object> s) {
		Object id = s.get("id");
		Map<String, Object> o = m("created_at", s.get("created_at"), "id", id, "mid", "" + id, "idstr", "" + id,
				"text", s.get("text"), "source", s.get("source"));
		if (s.containsKey("pic")) {
			for (String size : new String[] { "thumbnail", "bmiddle", "original" }) {
				o.put(size + "_pic", PIC + "sina/" + size + "/" + s.get("pic") + ".png");
			}
		}
		int reposts = 0, comments = 0;
		for (Object x : list(map(data.get("sina")).get("statuses"))) {
			reposts += id.equals(map(x).get("retweeted_id")) ? 1 : 0;
		}
		for (Object x : list(map(data.get("sina")).get("comments"))) {
			comments += id.equals(map(x).get("status_id")) ? 1 : 0;
		}
		o.put("reposts_count", reposts);
		o.put("comments_count", comments);
		o.put("user", sinaUserJson(sinaUser("id", "" + s.get("uid"))));
		if (s.containsKey("retweeted_id")) {
			o.put("retweeted_status", status(find(list(map(data.get("sina")).get("statuses")), "id", "" + s.get("retweeted_id"))));
		}
		return o;
	}

	private static Map<String, Object> commentJson(Map<String, Object> c) {
		return m("created_at", c.get("created_at"), "id", c.get("id"), "idstr", "" + c.get("id"), "text", c.get("text"),
				"user", sinaUserJson(sinaUser("id", "" + c.get("uid"))));
	}

	private static Map<String, Object> sinaUser(String key, Object value) {
		return find(list(map(data.get("sina")).get("users")), key, "" + value);
	}

	private static Map<String, Object> sinaUserJson(Map<String, Object> u) {
		Map<String, Object> sina = map(data.get("sina"));
		Map<String, Object> o = new LinkedHashMap<>(u);
		o.put("idstr", "" + u.get("id"));
		o.put("name", u.get("screen_name"));
		if (u.get("screen_name").equals(sina.get("account"))) {
			int n = 0;
			for (Object s : list(sina.get("statuses"))) {
				n += map(s).get("uid").equals(u.get("id")) ? 1 : 0;
			}
			o.put("followers_count", list(sina.get("followers")).size());
			o.put("friends_count", list(sina.get("friends")).size());
			o.put("statuses_count", n);
		}
		return o;
	}

	private static String sinaDate() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
	}

	private static Object[] sinaError(int code, String error, int errorCode, String request) {
		return new Object[] { code, "application/json; charset=utf-8",
				Json.write(m("error", error, "error_code", errorCode, "request", request)) };
	}

	// ---- Tencent Weibo ----

	private static Object[] qqToken(Map<String, String> p) {
		// The three fields are checked only for being non-blank; the secret and any authorization
		// code are never verified, and every token is issued for the configured account's openid.
		// OAuth 2.0 servers check these values and reject wrong ones.
		if (blank(p.get("client_id")) || blank(p.get("client_secret")) || blank(p.get("grant_type"))) {
			return new Object[] { 400, "application/json; charset=utf-8", Json.write(qqError(1, 1, "client_id, client_secret and grant_type are needed")) };
		}
		Map<String, Object> t = map(data.get("tencent"));
		Map<String, Object> u = find(list(t.get("users")), "name", "" + t.get("account"));
		String token = newToken();
		qqTokens.put(token, "" + t.get("openid"));
		return json(m("access_token", token, "expires_in", 604800, "openid", t.get("openid"), "name", u.get("name"), "nick", u.get("nick")));
	}

	private static Object[] qq(String api, Map<String, String> p, Headers h) {
		if (p.containsKey("access_token")) {
			String openid = qqTokens.get(p.get("access_token"));
			if (openid == null || !openid.equals(p.get("openid")) || blank(p.get("oauth_consumer_key"))) {
				return json(qqError(3, 36, "access_token, openid or oauth_consumer_key invalid"));
			}
		} else {
			String a = h.getFirst("Authorization") == null ? "" : h.getFirst("Authorization");
			// In this signed form of the API, only the presence of oauth_consumer_key and
			// oauth_signature is checked, either as parameters or in the Authorization header. The
			// signature itself is never verified, unlike OAuth 1.0 servers, which reject a request
			// whose signature does not match.
			if (blank(p.get("oauth_consumer_key")) && !a.contains("oauth_consumer_key=")
					|| blank(p.get("oauth_signature")) && !a.contains("oauth_signature=")) {
				return json(qqError(3, 1, "check sign error"));
			}
		}
		Map<String, Object> t = map(data.get("tencent"));
		List<Object> posts = list(t.get("posts"));
		List<Object> users = list(t.get("users"));
		Map<String, Object> user = find(users, "name", blank(p.get("name")) ? "" + t.get("account") : p.get("name"));
		List<Object> l = new ArrayList<>();
		switch (api) {
		case "statuses/user_timeline": {
			if (user == null) {
				return json(qqError(1, 1, "user not exist"));
			}
			int type = intOr(p.get("type"), 0), content = intOr(p.get("contenttype"), 0);
			for (Object o : newestFirst(posts, "timestamp")) {
				Map<String, Object> x = map(o);
				int bit = num(x.get("type")) == 1 ? 0x1 : num(x.get("type")) == 2 ? 0x2 : 0x40;
				if (x.get("name").equals(user.get("name")) && (type == 0 || (type & bit) != 0)
						&& ((content & 0x4) == 0 || x.get("image") != null)) {
					l.add(x);
				}
			}
			return json(qqPage(l, p, p.get("lastid")));
		}
		case "user/other_info":
			return json(user == null ? qqError(1, 1, "user not exist") : qqOk(qqUserJson(user)));
		case "friends/user_idollist":
		case "friends/user_fanslist": {
			if (user == null) {
				return json(qqError(1, 1, "user not exist"));
			}
			List<Object> names = user.get("name").equals(t.get("account")) ? list(t.get(api.endsWith("idollist") ? "idols" : "fans")) : l;
			int n = intOr(p.get("reqnum"), 30), start = intOr(p.get("startindex"), 0);
			List<Object> info = new ArrayList<>();
			for (int k = start; k < Math.min(start + n, names.size()); k++) {
				info.add(qqUserJson(find(users, "name", "" + names.get(k))));
			}
			return json(qqOk(m("info", info, "hasnext", start + n < names.size() ? 0 : 1, "timestamp", System.currentTimeMillis() / 1000)));
		}
		case "t/re_list": {
			if (find(posts, "id", p.get("rootid")) == null) {
				return json(qqError(1, 1, "rootid not exist"));
			}
			int flag = intOr(p.get("flag"), 0);
			for (Object o : newestFirst(posts, "timestamp")) {
				Map<String, Object> x = map(o);
				long type = num(x.get("type"));
				if (p.get("rootid").equals(x.get("source_id")) && (flag == 2 || flag == 0 && type == 2 || flag == 1 && type == 7)) {
					l.add(x);
				}
			}
			return json(qqPage(l, p, p.get("twitterid")));
		}
		case "t/re_add":
		case "t/comment": {
			Map<String, Object> source = find(posts, "id", p.get("reid"));
			if (source == null) {
				return json(qqError(1, 1, "reid not exist"));
			}
			if (api.equals("t/comment") && blank(p.get("content"))) {
				return json(qqError(1, 1, "content is empty"));
			}
			long now = System.currentTimeMillis() / 1000;
			Map<String, Object> x = m("id", "" + nextId(posts, "id"), "name", t.get("account"),
					"text", p.getOrDefault("content", "").trim(), "from", t.get("clientFrom"), "timestamp", now,
					"type", api.equals("t/re_add") ? 2L : 7L, "source_id", source.get("id"));
			posts.add(x);
			return json(qqOk(m("id", x.get("id"), "time", now)));
		}
		}
		return json(qqError(1, 1, "api not found"));
	}

	/** One page of a newest-first list: pageflag 0 from the top, 1 after lastId (or else older than pagetime). */
	private static Map<String, Object> qqPage(List<Object> l, Map<String, String> p, String lastId) {
		int n = intOr(p.get("reqnum"), 20), from = 0;
		if ("1".equals(p.get("pageflag"))) {
			long time = lngOr(p.get("pagetime"), 0);
			from = l.size();
			for (int k = l.size() - 1; k >= 0; k--) {
				if (num(map(l.get(k)).get("timestamp")) < time) {
					from = k;
				}
			}
			for (int k = 0; k < l.size(); k++) {
				if (map(l.get(k)).get("id").equals(lastId)) {
					from = k + 1;
				}
			}
		}
		List<Object> info = new ArrayList<>();
		for (int k = from; k < Math.min(from + n, l.size()); k++) {
			info.add(qqInfo(map(l.get(k)), true));
		}
		return qqOk(m("info", info, "hasnext", from + n < l.size() ? 0 : 1, "timestamp", System.currentTimeMillis() / 1000));
	}

	private static Map<String, Object> qqInfo(Map<String, Object> x, boolean withSource) {
		Map<String, Object> t = map(data.get("tencent"));
		Map<String, Object> u = find(list(t.get("users")), "name", "" + x.get("name"));
		int reposts = 0, comments = 0;
		for (Object o : list(t.get("posts"))) {
			if (x.get("id").equals(map(o).get("source_id"))) {
				reposts += num(map(o).get("type")) == 2 ? 1 : 0;
				comments += num(map(o).get("type")) == 7 ? 1 : 0;
			}
		}
		Map<String, Object> source = x.containsKey("source_id") && withSource
				? qqInfo(find(list(t.get("posts")), "id", "" + x.get("source_id")), false) : null;
		return m("id", x.get("id"), "name", x.get("name"), "nick", u.get("nick"), "head", u.get("head"),
				"location", u.get("location"), "isvip", 0, "text", x.get("text"), "origtext", x.get("text"),
				"from", x.get("from"), "timestamp", x.get("timestamp"), "type", x.get("type"), "count", reposts,
				"mcount", comments, "image", x.get("image"), "source", source);
	}

	private static Map<String, Object> qqUserJson(Map<String, Object> u) {
		Map<String, Object> t = map(data.get("tencent"));
		Map<String, Object> o = new LinkedHashMap<>(u);
		o.put("isvip", 0);
		int n = 0;
		for (Object x : list(t.get("posts"))) {
			n += map(x).get("name").equals(u.get("name")) ? 1 : 0;
		}
		o.put("tweetnum", n);
		if (u.get("name").equals(t.get("account"))) {
			o.put("openid", t.get("openid"));
			o.put("idolnum", list(t.get("idols")).size());
			o.put("fansnum", list(t.get("fans")).size());
		}
		return o;
	}

	private static Map<String, Object> qqOk(Object d) {
		return m("data", d, "errcode", 0, "msg", "ok", "ret", 0);
	}

	/** Starts with {"data":null, which is how the app's callers tell a failure. */
	private static Map<String, Object> qqError(int ret, int errcode, String msg) {
		return m("data", null, "errcode", errcode, "msg", msg, "ret", ret);
	}

	// ---- pictures and videos ----

	private static void picture(HttpExchange ex, String path) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[120 * 90];
		Arrays.fill(pixels, path.hashCode() & 0xffffff);
		img.setRGB(0, 0, 120, 90, pixels, 0, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static void video(HttpExchange ex, String path) throws IOException {
		boolean known = false;
		for (Object d : list(data.get("documents"))) {
			for (String key : new String[] { "VideoUrl", "VideoUrl_Low" }) {
				known |= map(d).containsKey(key) && URI.create("" + map(d).get(key)).getPath().equals(path);
			}
		}
		if (!known) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		byte[] all = new byte[300000 + Math.floorMod(path.hashCode(), 100000)];
		new Random(path.hashCode()).nextBytes(all);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, "video/mp4", all);
			return;
		}
		Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (!r.matches() || Long.parseLong(r.group(1)) >= all.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		int from = Integer.parseInt(r.group(1));
		int to = r.group(2).isEmpty() ? all.length - 1 : (int) Math.min(Long.parseLong(r.group(2)), all.length - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		send(ex, 206, "video/mp4", Arrays.copyOfRange(all, from, to + 1));
	}

	// ---- plumbing ----

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.getResponseHeaders().set("Content-Type", type);
		if (head) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
		}
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** Query and form body together (the query wins). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), new String(ex.getRequestBody().readAllBytes(), UTF_8) }) {
			for (String kv : s == null ? new String[0] : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.putIfAbsent(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
		}
		return p;
	}

	private static Object[] json(Object o) {
		return new Object[] { 200, "application/json; charset=utf-8", Json.write(o) };
	}

	private static Object[] text(String s) {
		return new Object[] { 200, "text/plain; charset=utf-8", s };
	}

	private static Object[] notFound() {
		return new Object[] { 404, "text/plain", "not found" };
	}

	/** Page pageIndex (1-based) of pageSize items. */
	private static List<Object> page(List<Object> l, String pageSize, String pageIndex, int defaultSize) {
		int size = intOr(pageSize, defaultSize), from = (intOr(pageIndex, 1) - 1) * size;
		return new ArrayList<>(l.subList(Math.max(0, Math.min(from, l.size())), Math.max(0, Math.min(from + size, l.size()))));
	}

	/** A copy sorted on key, highest (newest) first. */
	private static List<Object> newestFirst(List<Object> l, String key) {
		List<Object> c = new ArrayList<>(l);
		Collections.reverse(c); // of equals, the one added last comes first
		c.sort((a, b) -> {
			Object x = map(b).get(key), y = map(a).get(key);
			return x instanceof Number || ("" + x).matches("\\d+") ? Long.compare(num(x), num(y)) : ("" + x).compareTo("" + y);
		});
		return c;
	}

	private static Map<String, Object> find(List<Object> l, String key, String value) {
		for (Object o : l) {
			if (("" + map(o).get(key)).equals(value)) {
				return map(o);
			}
		}
		return null;
	}

	private static long nextId(List<Object> l, String key) {
		long max = 0;
		for (Object o : l) {
			max = Math.max(max, num(map(o).get(key)));
		}
		return max + 1;
	}

	private static String newToken() {
		return new BigInteger(128, random).toString(16);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	private static long num(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong("" + o);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int intOr(String s, int otherwise) {
		return (int) lngOr(s, otherwise);
	}

	private static long lngOr(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Plain JSON: objects are LinkedHashMaps, arrays ArrayLists, whole numbers Longs. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> o = new LinkedHashMap<>();
				List<Object> a = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else {
					do {
						if (c == '{') {
							String key = (String) value();
							space();
							i++; // ':'
							o.put(key, value());
						} else {
							a.add(value());
						}
						space();
					} while (s.charAt(i++) == ',');
				}
				return c == '{' ? o : a;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("nrtbf".indexOf(c) >= 0) {
							c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
						}
					}
					b.append(c);
				}
				return b.toString();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map) {
				String sep = "{";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(sep);
					write(e.getKey(), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append(sep.equals("{") ? "{}" : "}");
			} else if (o instanceof List) {
				String sep = "[";
				for (Object x : (List<?>) o) {
					b.append(sep);
					write(x, b);
					sep = ",";
				}
				b.append(sep.equals("[") ? "[]" : "]");
			} else if (o instanceof String) {
				b.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			} else {
				b.append(o);
			}
		}
	}
}
