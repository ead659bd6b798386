/*
 * Stand-in for the app's content server (not part of the app): a small HTTP server on 127.0.0.1
 * that answers every URL com.youku.lib.http.URLContainer builds, each answer computed from the
 * catalogue data file stubs/server/catalogue.json. Per-account play log, favourites, follows,
 * VIP state and login cookies are kept in memory; feedback posts are recorded. Images and the
 * media file are served from stubs/server. Paths run from the working directory (the project
 * root under Maven).
 *
 * Tests and the start driver call startForTests() before anything loads URLContainer. Alone:
 * mvn -q compile exec:java -Dexec.mainClass=server.ContentServer -Dexec.args=8080
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ContentServer implements HttpHandler {

	static final File DIR = new File("stubs/server");
	/** A QR login code expires after this many ms. */
	static final long QR_TTL = 10 * 60 * 1000L;

	private static ContentServer running;

	private final HttpServer http;
	private final String root;
	private final Catalogue cat;
	/** Login tokens (cookie tk=<token>) to user names. */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, QrCode> qrCodes = new HashMap<String, QrCode>();
	private String lastQrCode;
	private final List<String> feedback = new ArrayList<String>();
	private int guessAsks;
	/** The newest app version; older apps are offered the data's update. */
	private String version;

	private static class Account {
		JSONObject data;
		/** Play log by video id. */
		Map<String, JSONObject> history = new LinkedHashMap<String, JSONObject>();
		/** Video ids, newest first. */
		List<String> favorites = new ArrayList<String>();
		/** "id-type", newest first. */
		List<String> follows = new ArrayList<String>();
		/** yyyy-MM-dd; null: not VIP. */
		String vipEnd;
	}

	private static class QrCode {
		String sign;
		long created;
		String userName;
	}

	private ContentServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		root = "http://127.0.0.1:" + http.getAddress().getPort();
		cat = new Catalogue(new File(DIR, "catalogue.json"), root);
		version = cat.data.getString("version");
		for (JSONObject data : cat.accounts()) {
			Account a = new Account();
			a.data = data;
			if (data.containsKey("follows")) {
				a.follows.addAll(data.getJSONArray("follows").toJavaList(String.class));
			}
			accounts.put(data.getString("name"), a);
		}
	}

	/**
	 * Starts the server once per class loader on a free port of 127.0.0.1 and points the
	 * URLContainer setting (system property api.base) at it; a second call returns the running
	 * server. Call it before anything loads URLContainer, which reads the setting once.
	 */
	public static synchronized ContentServer startForTests() {
		if (running == null) {
			try {
				final ContentServer s = new ContentServer(0);
				// Started from a daemon thread, so the server's thread is a daemon too and does not
				// keep the test JVM alive.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						s.http.start();
					}
				});
				t.setDaemon(true);
				t.start();
				t.join();
				running = s;
			} catch (Exception e) {
				throw new IllegalStateException("content server stand-in did not start", e);
			}
			System.setProperty("api.base", running.getBase());
		}
		return running;
	}

	/** Runs the server alone on the port given (default 8080) until killed. */
	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.http.start();
		System.out.println("content server stand-in: " + s.getBase());
	}

	/** The base URL for the api.base setting. */
	public String getBase() {
		return root + "/xl";
	}

	/** URL of the media file every play info points at (for ShadowMediaPlayer). */
	public String getMediaURL() {
		return cat.file("clip.wav");
	}

	/** The code of the latest QR login ticket handed out, or null. */
	public synchronized String lastQrCode() {
		return lastQrCode;
	}

	/** The phone side of QR login: confirms the code for the account. False if either is unknown. */
	public synchronized boolean confirmQrCode(String code, String userName) {
		QrCode qr = qrCodes.get(code);
		if (qr == null || !accounts.containsKey(userName)) {
			return false;
		}
		qr.userName = userName;
		return true;
	}

	/** Makes the account a VIP for a year from today, or not a VIP. */
	public synchronized void setVip(String userName, boolean vip) {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 1);
		accounts.get(userName).vipEnd = vip ? new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(end.getTime()) : null;
	}

	/** Makes version the newest app version (the data's is the app's own). */
	public synchronized void setVersion(String version) {
		this.version = version;
	}

	/** Sets how many seconds the start-up image stays (the data's is 3). */
	public synchronized void setStartImageStayTime(int seconds) {
		cat.data.getJSONObject("start_image").put("stay_time", seconds);
	}

	/** The feedback JSON texts posted so far. */
	public synchronized List<String> getFeedback() {
		return new ArrayList<String>(feedback);
	}

	/** The account's play log, newest first. */
	public synchronized List<JSONObject> getPlayLog(String userName) {
		return history(accounts.get(userName));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/") || path.startsWith("/media/")) {
			sendFile(ex, path.substring(path.lastIndexOf('/') + 1));
			return;
		}
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String body = new String(readAll(ex.getRequestBody()), "UTF-8");
		int status = 200;
		Object answer;
		try {
			synchronized (this) {
				answer = path.startsWith("/xl/") ? answer(path.substring(3), q, body, ex) : null;
			}
			if (answer == null) {
				status = 404;
				answer = fail(-404, "no such URL: " + path);
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = fail(-2, "bad request: " + e);
		}
		byte[] bytes = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		File f = new File(DIR, name);
		if (!name.matches("[a-z0-9_]+\\.(png|wav|apk)") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "audio/wav");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer to an API path (after /xl), or null for an unknown path. */
	private Object answer(String path, Map<String, String> q, String body, HttpExchange ex) {
		Account user = user(ex);
		// the videos of given follows are no one's own data: also asked for the local follows
		if (path.startsWith("/user/") && !path.equals("/user/login") && !path.equals("/user/logout")
				&& !path.equals("/user/subs/videos") && user == null) {
			return fail(-1, "not logged in");
		}
		if (path.equals("/init")) {
			JSONObject start = cat.data.getJSONObject("start_image");
			return Catalogue.obj("status", "success", "helper_switch", cat.data.getIntValue("helper_switch"),
					"init_img_info", Catalogue.obj("image", cat.file(start.getString("image")), "stay_time", start.getIntValue("stay_time")),
					"update", update(q.get("ver")));
		} else if (path.equals("/update")) {
			return Catalogue.obj("status", "success", "update", update(q.get("ver")));
		} else if (path.equals("/home/tags")) {
			List<JSONObject> homeTags = new ArrayList<JSONObject>();
			List<JSONObject> itemTags = new ArrayList<JSONObject>();
			homeTags.add(tag(cat.data.getJSONObject("home_tab")));
			for (JSONObject c : cat.channels) {
				if (c.getIntValue("type") == 1) {
					homeTags.add(tag(c));
				}
				itemTags.add(tag(c));
			}
			homeTags.add(tag(cat.data.getJSONObject("more_tab")));
			return Catalogue.obj("status", "success", "homeTags", homeTags, "itemTags", itemTags);
		} else if (path.equals("/home/recommend")) {
			return Catalogue.obj("status", "success", "videos", recommends(cat.shows, 6));
		} else if (path.equals("/home/operation")) {
			List<JSONObject> modules = new ArrayList<JSONObject>();
			for (JSONObject subject : Catalogue.list(cat.data.getJSONArray("subjects"))) {
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject show : subjectShows(subject)) {
					JSONObject picked = cat.picked(show);
					items.add(Catalogue.obj("show_thumburl", picked.get("show_thumburl"), "showname", picked.get("showname"),
							"tid", picked.get("tid")));
				}
				modules.add(Catalogue.obj("title", subject.getString("title"), "items", items));
			}
			return Catalogue.obj("status", "success", "data", modules);
		} else if (path.equals("/home/guess")) {
			List<String> seen = new ArrayList<String>();
			if (user != null) {
				for (JSONObject h : history(user)) {
					seen.add(h.getString("videoid"));
				}
			} else if (q.get("history") != null) {
				Collections.addAll(seen, q.get("history").split(","));
			}
			// Each ask is for another batch (the home row's "换一换"): the answers go round the list.
			List<JSONObject> guessed = cat.guess(seen);
			int batch = guessAsks++ % Math.max(1, (guessed.size() + 9) / 10);
			return Catalogue.obj("status", "success", "results", relateds(Catalogue.page(guessed, batch + 1, 10)));
		} else if (path.equals("/channel/recommend")) {
			return Catalogue.obj("status", "success", "videos", recommends(cat.shows(num(q, "cid", 0), 1, null), 5));
		} else if (path.equals("/channel/body")) {
			return channelBody(cat.channel(num(q, "cid", 0)));
		} else if (path.equals("/channel/videos")) {
			// Videos for type 2 and for a request that names no tags (the all-videos screen; the
			// film library always sends its tags, "" for all); else shows, as albums.
			int type = q.containsKey("tags") ? num(q, "type", 1) : 2;
			List<JSONObject> list = Catalogue.sort(type == 2 ? cat.videos(num(q, "cid", 0), 1, q.get("tags"))
					: cat.shows(num(q, "cid", 0), type, q.get("tags")), q.get("sort"));
			int pg = num(q, "pg", 1);
			if (q.containsKey("pz")) {
				list = Catalogue.page(list, pg, num(q, "pz", 40));
			}
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (JSONObject o : list) {
				results.add(type == 2 ? cat.item(o) : cat.album(o));
			}
			return Catalogue.obj("status", "success", "pg", pg, "type", type == 2 ? "item" : "album", "results", results);
		} else if (path.equals("/channel/subchannels")) {
			return subChannels(cat.channel(num(q, "cid", 0)));
		} else if (path.equals("/channel/bestpicked")) {
			JSONObject channel = cat.channel(num(q, "cid", 0));
			if (channel == null) {
				return fail(-404, "no such channel");
			}
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (JSONObject tag : Catalogue.list(channel.getJSONArray("tags"))) {
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject show : Catalogue.first(Catalogue.sort(cat.shows(channel.getIntValue("id"), 1, tag.getString("id")), "hot"), 5)) {
					items.add(cat.picked(show));
				}
				if (!items.isEmpty()) {
					results.add(Catalogue.obj("name", tag.getString("name"), "items", items));
				}
			}
			return Catalogue.obj("status", "success", "type", "album", "results", results);
		} else if (path.equals("/channel/filter")) {
			JSONObject channel = cat.channel(num(q, "cid", 0));
			if (channel == null) {
				return fail(-404, "no such channel");
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			items.add(Catalogue.obj("title", "全部", "value", ""));
			for (JSONObject tag : Catalogue.list(channel.getJSONArray("tags"))) {
				items.add(Catalogue.obj("title", tag.getString("name"), "value", tag.getString("id")));
			}
			List<JSONObject> filter = new ArrayList<JSONObject>();
			filter.add(Catalogue.obj("cat", "类型", "items", items));
			return Catalogue.obj("status", "success", "filter", filter, "sort",
					Catalogue.list(cat.data.getJSONArray("channel_sort")));
		} else if (path.equals("/detail")) {
			JSONObject show = cat.showById.get(q.get("showid"));
			return show == null ? fail(-404, "no such show") : detail(show, user);
		} else if (path.equals("/detail/episodes")) {
			JSONObject show = cat.showById.get(q.get("showid"));
			if (show == null) {
				return fail(-404, "no such show");
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject ep : cat.episodes(show)) {
				String img = cat.file(ep.getString("img"));
				items.add(Catalogue.obj("itemCode", ep.getString("videoid"), "videoid", ep.getString("videoid"),
						"show_videostage", ep.getString("seq"), "show_videoseq", ep.getIntValue("seq"),
						"title", ep.getString("title"), "img", img, "img_hd", img, "video_date", ep.getString("date")));
			}
			if ("1".equals(q.get("reverse"))) {
				Collections.reverse(items);
			}
			return Catalogue.obj("status", "success", "episode_total", items.size(), "items", items);
		} else if (path.equals("/related")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject show : Catalogue.sort(cat.shows, "hot")) {
				if (!"1".equals(q.get("byshow")) || (show.getString("cid").equals(q.get("cid")) && !show.getString("id").equals(q.get("showid")))) {
					list.add(show);
				}
			}
			return Catalogue.obj("status", "success", "results", relateds(Catalogue.first(list, num(q, "count", 10))));
		} else if (path.equals("/search/hot")) {
			List<JSONObject> words = new ArrayList<JSONObject>();
			for (JSONObject show : Catalogue.first(Catalogue.sort(cat.shows, "hot"), 8)) {
				words.add(Catalogue.obj("title", show.getString("title")));
			}
			return Catalogue.obj("status", "success", "keyword", words);
		} else if (path.equals("/search/suggest")) {
			String kw = q.containsKey("kw") ? q.get("kw") : "";
			List<JSONObject> words = new ArrayList<JSONObject>();
			for (JSONObject show : Catalogue.first(cat.searchShows(kw), 10)) {
				words.add(Catalogue.obj("title", show.getString("title")));
			}
			return Catalogue.obj("status", "success", "keyword", kw, "dropWordResult", Catalogue.obj("dropWords", words));
		} else if (path.equals("/search")) {
			return search(q.containsKey("kw") ? q.get("kw") : "", num(q, "pg", 1), num(q, "pz", 20), q.get("ob"), q.get("filter"));
		} else if (path.equals("/tvhelper/qrcode")) {
			return Catalogue.obj("status", "success", "data", Catalogue.obj("img", cat.file(cat.data.getString("tvhelper_img"))));
		} else if (path.equals("/login/qrcode")) {
			QrCode qr = new QrCode();
			qr.sign = UUID.randomUUID().toString().replace("-", "");
			qr.created = System.currentTimeMillis();
			lastQrCode = UUID.randomUUID().toString().substring(0, 8);
			qrCodes.put(lastQrCode, qr);
			return Catalogue.obj("status", "success", "data", Catalogue.obj("url", cat.file(cat.data.getString("qrcode_img")),
					"code", lastQrCode, "sign", qr.sign));
		} else if (path.equals("/login/qrcode/check")) {
			QrCode qr = qrCodes.get(q.get("code"));
			if (qr == null || !qr.sign.equals(q.get("sign")) || System.currentTimeMillis() - qr.created > QR_TTL) {
				return fail(5, "二维码已失效");
			}
			if (qr.userName == null) {
				return Catalogue.obj("status", "waiting");
			}
			qrCodes.remove(q.get("code"));
			return login(accounts.get(qr.userName), ex);
		} else if (path.equals("/user/login")) {
			Map<String, String> p = form(body);
			p.putAll(q);
			Account a = accounts.get(p.get("username"));
			if (a == null) {
				return fail(-101, "用户名不存在");
			}
			if (!a.data.getString("password").equals(p.get("password"))) {
				return fail(-102, "密码错误");
			}
			return login(a, ex);
		} else if (path.equals("/user/info")) {
			return loginAnswer(user, "tk=" + token(ex));
		} else if (path.equals("/user/logout")) {
			tokens.remove(token(ex));
			return Catalogue.obj("status", "success");
		} else if (path.equals("/user/vip")) {
			return user.vipEnd == null ? fail(-301, "不是会员") : Catalogue.obj("status", "success", "data", Catalogue.obj("endtime", user.vipEnd));
		} else if (path.equals("/user/vip/activate")) {
			JSONObject refused = fail(-302, "卡密无效，激活失败");
			refused.put("msg", refused.getString("desc"));
			return refused;
		} else if (path.equals("/user/uploads")) {
			List<JSONObject> uploads = Catalogue.sort(Catalogue.list(user.data.getJSONArray("uploads")), "new");
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (JSONObject up : Catalogue.page(uploads, num(q, "pg", 1), num(q, "pz", 20))) {
				results.add(favorite(up));
			}
			return Catalogue.obj("status", "success", "count", String.valueOf(uploads.size()), "results", results);
		} else if (path.equals("/user/subs")) {
			List<JSONObject> subs = new ArrayList<JSONObject>();
			int pg = num(q, "pg", 1);
			for (String key : Catalogue.page(user.follows, pg, num(q, "pz", 10))) {
				subs.add(sub(key));
			}
			return Catalogue.obj("status", "success", "data", Catalogue.obj("subs", subs, "total_count", user.follows.size(), "page", pg));
		} else if (path.equals("/user/subs/videos")) {
			JSONObject results = new JSONObject(true);
			for (JSONObject want : Catalogue.list(JSON.parseArray(body))) {
				String key = want.getString("id") + "-" + want.getString("type");
				List<JSONObject> videos = followedVideos(key);
				if (videos != null) {
					int pg = want.getIntValue("pg");
					int pz = want.getIntValue("pz");
					List<JSONObject> data = new ArrayList<JSONObject>();
					for (JSONObject v : Catalogue.page(videos, pg, pz)) {
						data.add(Catalogue.obj("title", v.getString("title"), "picurl", cat.file(v.getString("img")),
								"code", v.getString("videoid"), "total_pv", v.getString("pv"),
								"formatTotalTime", Catalogue.time(v.getIntValue("duration")), "formatPubDate", v.getString("date")));
					}
					results.put(key, Catalogue.obj("result", Catalogue.obj("pageNumber", pg, "pageSize", pz,
							"totalNumberOfElements", videos.size(), "data", data)));
				}
			}
			return Catalogue.obj("status", "success", "results", results);
		} else if (path.equals("/user/subs/add")) {
			String key = q.get("subid") + "-" + q.get("subtype");
			if (followedVideos(key) == null) {
				return fail(-404, "no such show or user");
			}
			if (!user.follows.contains(key)) {
				user.follows.add(0, key);
			}
			return Catalogue.obj("status", "success");
		} else if (path.equals("/user/subs/cancel")) {
			return Catalogue.obj("status", "success", "result", user.follows.remove(q.get("subid") + "-" + q.get("subtype")));
		} else if (path.equals("/podcast")) {
			JSONObject a = podcaster(q.get("uid"));
			if (a == null) {
				return fail(-404, "no such user");
			}
			List<JSONObject> uploads = Catalogue.sort(Catalogue.list(a.getJSONArray("uploads")), "new");
			long plays = 0;
			for (JSONObject up : uploads) {
				plays += up.getLongValue("pv");
			}
			int followers = 0;
			for (Account fan : accounts.values()) {
				if (fan.follows.contains(a.getString("id") + "-2")) {
					followers++;
				}
			}
			return Catalogue.obj("status", "success", "data", Catalogue.obj("nickname", a.getString("name"),
					"userpic_220_220", cat.file(a.getString("avatar")), "subedNum", String.valueOf(followers),
					"totalPlayTimes", String.valueOf(plays), "itemNum", String.valueOf(uploads.size()),
					"updatetime", uploads.isEmpty() ? "" : uploads.get(0).getString("date"), "desc", a.getString("desc")));
		} else if (path.equals("/podcast/videos")) {
			JSONObject a = podcaster(q.get("uid"));
			if (a == null) {
				return fail(-404, "no such user");
			}
			String ob = q.get("ob");
			List<JSONObject> uploads = Catalogue.sort(Catalogue.list(a.getJSONArray("uploads")), ob == null || ob.isEmpty() ? "new" : ob);
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (JSONObject up : Catalogue.page(uploads, num(q, "pg", 1), num(q, "pz", 20))) {
				String img = cat.file(up.getString("img"));
				results.add(Catalogue.obj("icode", up.getString("videoid"), "title", up.getString("title"), "picUrl", img,
						"bigPicUrl", img, "totalTime", String.valueOf(up.getIntValue("duration") * 1000L), "playTimes", up.getString("pv")));
			}
			return Catalogue.obj("status", "success", "total", uploads.size(), "results", results);
		} else if (path.equals("/user/history")) {
			List<JSONObject> all = history(user);
			return Catalogue.obj("status", "success", "total", all.size(),
					"results", Catalogue.page(all, num(q, "pg", 1), num(q, "pz", 20)));
		} else if (path.equals("/user/history/add")) {
			for (JSONObject h : Catalogue.list(JSON.parseArray(body))) {
				JSONObject video = cat.videoById.get(h.getString("videoid"));
				if (video != null && cat.showOf(video) != null) {
					h.put("paid", cat.showOf(video).getIntValue("paid"));
				}
				if (h.getLongValue("lastupdate") <= 0) {
					h.put("lastupdate", System.currentTimeMillis());
				}
				user.history.put(h.getString("videoid"), h);
			}
			return Catalogue.obj("status", "success");
		} else if (path.equals("/user/history/clear")) {
			user.history.clear();
			return Catalogue.obj("status", "success");
		} else if (path.equals("/user/favorites")) {
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (String vid : Catalogue.page(user.favorites, num(q, "pg", 1), num(q, "pz", 20))) {
				results.add(favorite(cat.videoById.get(vid)));
			}
			return Catalogue.obj("status", "success", "total", user.favorites.size(), "results", results);
		} else if (path.equals("/user/favorites/add")) {
			if (!cat.videoById.containsKey(q.get("videoid"))) {
				return fail(-404, "no such video");
			}
			if (!user.favorites.contains(q.get("videoid"))) {
				user.favorites.add(0, q.get("videoid"));
			}
			return Catalogue.obj("status", "success");
		} else if (path.equals("/user/favorites/remove")) {
			user.favorites.remove(q.get("videoid"));
			return Catalogue.obj("status", "success");
		} else if (path.equals("/play/info")) {
			JSONObject video = cat.videoById.get(q.get("vid"));
			return video == null ? fail(-404, "no such video") : playInfo(video, user);
		} else if (path.equals("/subject")) {
			for (JSONObject subject : Catalogue.list(cat.data.getJSONArray("subjects"))) {
				if (subject.getString("id").equals(q.get("sid"))) {
					List<JSONObject> results = new ArrayList<JSONObject>();
					for (JSONObject show : subjectShows(subject)) {
						results.add(Catalogue.obj("showid", show.getString("id"), "title", show.getString("title"),
								"videoid", cat.episodes(show).get(0).getString("videoid"),
								"category", cat.channelName(show.getIntValue("cid")), "show_vthumburl", cat.file(show.getString("img")),
								"releasedate", show.getString("date"), "reputation", show.getDouble("score"), "area", show.get("area")));
					}
					return Catalogue.obj("status", "success", "title", subject.getString("title"), "results", results);
				}
			}
			return fail(-404, "no such subject");
		} else if (path.equals("/feedback/options")) {
			return Catalogue.obj("status", "success", "userid", user == null ? 0 : user.data.getIntValue("id"),
					"user_ip", ex.getRemoteAddress().getAddress().getHostAddress(), "results", cat.data.getJSONArray("feedback_options"));
		} else if (path.equals("/feedback")) {
			feedback.add(form(body).get("json_data"));
			return Catalogue.obj("msg", "success", "error_code", 0);
		}
		return null;
	}

	static JSONObject fail(int code, String desc) {
		return Catalogue.obj("status", "failed", "code", code, "desc", desc);
	}

	/**
	 * The data file's update offer at the newest version (download made absolute) when that is
	 * newer than the app's version ver; else, or without ver, null.
	 */
	private JSONObject update(String ver) {
		JSONObject update = cat.data.getJSONObject("update");
		if (update == null || ver == null || !newer(version, ver)) {
			return null;
		}
		update = update.clone();
		update.put("version", version);
		if (!update.getString("download").startsWith("http")) {
			update.put("download", cat.file(update.getString("download")));
		}
		return update;
	}

	/** Whether dotted version a is above b ("1.1" > "1.0.9"; "1.0" = "1.0.0"). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private JSONObject tag(JSONObject c) {
		return Catalogue.obj("id", c.getIntValue("id"), "type", c.getIntValue("type"), "name", c.getString("name"),
				"image", cat.file(c.getString("image")), "selected_image", cat.file(c.getString("selected_image")));
	}

	/** The n most recently updated of the shows. */
	private List<JSONObject> recommends(List<JSONObject> shows, int n) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject show : Catalogue.first(Catalogue.sort(shows, "new"), n)) {
			list.add(cat.recommend(show));
		}
		return list;
	}

	private List<JSONObject> relateds(List<JSONObject> shows) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject show : shows) {
			list.add(cat.related(show));
		}
		return list;
	}

	private List<JSONObject> subjectShows(JSONObject subject) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object id : subject.getJSONArray("shows")) {
			list.add(cat.showById.get(id));
		}
		return list;
	}

	/**
	 * One album row per tag of the channel (its shows, with the film-library filter tiles), and
	 * one item row of the channel's newest videos.
	 */
	private JSONObject channelBody(JSONObject channel) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (channel != null) {
			int cid = channel.getIntValue("id");
			for (JSONObject tag : Catalogue.list(channel.getJSONArray("tags"))) {
				List<JSONObject> shows = cat.shows(cid, 1, tag.getString("id"));
				List<JSONObject> data = new ArrayList<JSONObject>();
				for (JSONObject show : Catalogue.first(shows, 8)) {
					data.add(Catalogue.obj("show_thumburl", cat.file(show.getString("img")), "showname", show.getString("title"),
							"tid", show.getString("id")));
				}
				if (!data.isEmpty()) {
					rows.add(Catalogue.obj("info", rowInfo(channel, "album", tag.getString("name"), tag.getString("id"), "1",
							tag.getIntValue("id"), shows.size()), "data", data));
				}
			}
			List<JSONObject> videos = Catalogue.sort(cat.videos(cid, 1, null), "new");
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject video : Catalogue.first(videos, 8)) {
				data.add(Catalogue.obj("show_thumburl", cat.file(video.getString("img")), "showname", video.getString("title"),
						"tid", video.getString("videoid")));
			}
			if (!data.isEmpty()) {
				rows.add(Catalogue.obj("info", rowInfo(channel, "item", "最新视频", null, "2", cid * 1000 + 1, videos.size()), "data", data));
			}
		}
		return Catalogue.obj("status", "success", "results", rows);
	}

	private JSONObject rowInfo(JSONObject channel, String layout, String name, String tagId, String tagType, int mysqlId, int count) {
		List<String> tags = new ArrayList<String>();
		if (tagId != null) {
			tags.add(tagId);
		}
		return Catalogue.obj("layout_type", layout, "type", 2, "name", name, "image", cat.file(channel.getString("image")),
				"sort", "item".equals(layout) ? "new" : "", "count", count, "first_tagid", channel.getString("id"), "tags", tags,
				"first_tag_name", channel.getString("name"), "mysql_id", mysqlId, "tag_type", tagType,
				"stripe_bottom", "共" + count + ("item".equals(layout) ? "个" : "部"));
	}

	/**
	 * The film library's left list: best picked (when the channel has tags), all, one entry per
	 * tag, and (for a plain channel) its newest videos.
	 */
	private JSONObject subChannels(JSONObject channel) {
		if (channel == null) {
			return fail(-404, "no such channel");
		}
		int cid = channel.getIntValue("id");
		String cidText = channel.getString("id");
		String type = channel.getString("type");
		List<JSONObject> data = new ArrayList<JSONObject>();
		List<JSONObject> tags = Catalogue.list(channel.getJSONArray("tags"));
		if (!tags.isEmpty()) {
			data.add(subChannel(3, "精选", cidText, type, null, "", cid * 1000 + 2));
		}
		data.add(subChannel(1, "全部", cidText, type, null, "", cid * 1000));
		for (JSONObject tag : tags) {
			data.add(subChannel(1, tag.getString("name"), cidText, type, tag.getString("id"), "", tag.getIntValue("id")));
		}
		if (channel.getIntValue("type") == 1) {
			data.add(subChannel(1, "最新视频", cidText, "2", null, "new", cid * 1000 + 1));
		}
		return Catalogue.obj("status", "success", "data", data);
	}

	private static JSONObject subChannel(int type, String name, String cid, String tagType, String tag, String sort, int mysqlId) {
		List<String> tags = new ArrayList<String>();
		if (tag != null) {
			tags.add(tag);
		}
		return Catalogue.obj("type", type, "name", name, "first_tagid", cid, "tag_type", tagType, "tags", tags,
				"sort", sort, "mysql_id", mysqlId);
	}

	private JSONObject detail(JSONObject show, Account user) {
		List<JSONObject> episodes = cat.episodes(show);
		int duration = 0;
		for (JSONObject ep : episodes) {
			duration += ep.getIntValue("duration");
		}
		String first = episodes.get(0).getString("videoid");
		String img = cat.file(show.getString("img"));
		JSONObject playLog = null;
		boolean subed = false;
		boolean favor = false;
		if (user != null) {
			for (JSONObject h : history(user)) {
				if (show.getString("id").equals(h.getString("showid"))
						|| (cat.videoById.containsKey(h.getString("videoid")) && show.getString("id").equals(cat.videoById.get(h.getString("videoid")).getString("showid")))) {
					playLog = Catalogue.obj("last_videoid", h.getString("videoid"), "last_point", h.getIntValue("point"));
					break;
				}
			}
			subed = user.follows.contains(show.getString("id") + "-1");
			favor = user.favorites.contains(first);
		}
		JSONObject d = Catalogue.obj("albumid", show.getString("id"), "album_code", show.getString("id"), "itemCode", first,
				"cid", show.getIntValue("cid"), "cats", cat.channelName(show.getIntValue("cid")), "title", show.getString("title"),
				"img", img, "item_img_hd", img, "showdate", show.getString("date"), "duration", duration,
				"completed", show.getIntValue("completed"),
				"stripe_bottom", show.getIntValue("completed") == 1 ? episodes.size() + "集" : "更新至" + episodes.size() + "集",
				"episode_total", String.valueOf(episodes.size()), "area", show.get("area"), "genre", genre(show),
				"desc", show.getString("desc"), "total_vv", show.getString("pv"), "total_fav", show.getString("fav"),
				"paid", show.getIntValue("paid"), "sub_type", 1, "is_subed", subed ? 1 : 0, "is_favor", favor ? 1 : 0,
				"play_log", playLog);
		d.putAll(show.getJSONObject("people"));
		return Catalogue.obj("status", "success", "detail", d);
	}

	private List<String> genre(JSONObject show) {
		List<String> names = new ArrayList<String>();
		for (JSONObject tag : Catalogue.list(cat.channel(show.getIntValue("cid")).getJSONArray("tags"))) {
			if (show.getJSONArray("tags").contains(tag.getIntValue("id"))) {
				names.add(tag.getString("name"));
			}
		}
		return names;
	}

	/**
	 * Play info of a video: streams (three quality levels of the media file) unless the show is
	 * paid and the user no VIP, head/tail points from the show's credits, audio languages.
	 */
	private JSONObject playInfo(JSONObject video, Account user) {
		JSONObject show = cat.showOf(video);
		int total = video.getIntValue("duration");
		int paid = show == null ? 0 : show.getIntValue("paid");
		JSONArray credits = show == null ? null : show.getJSONArray("credits");
		String vid = video.getString("videoid");
		JSONObject info = Catalogue.obj("status", "success", "vid", vid, "showid", video.getString("showid"),
				"cid", show == null ? 0 : show.getIntValue("cid"), "title", video.getString("title"), "totalseconds", total,
				"head", credits == null ? 0 : credits.getIntValue(0), "tail", credits == null ? 0 : total - credits.getIntValue(1),
				"paid", paid, "is_favor", user != null && user.favorites.contains(vid) ? 1 : 0);
		if (paid == 0 || (user != null && user.vipEnd != null)) {
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (int level = 1; level <= 3; level++) {
				results.add(Catalogue.obj("type", 1, "level", level, "url", getMediaURL()));
			}
			info.put("results", results);
		}
		List<JSONObject> langs = new ArrayList<JSONObject>();
		JSONArray names = show == null || show.getJSONArray("langs") == null ? JSON.parseArray("[\"国语\"]") : show.getJSONArray("langs");
		for (Object lang : names) {
			langs.add(Catalogue.obj("lang", lang, "vid", vid));
		}
		info.put("audiolang", langs);
		return info;
	}

	/** Favourite / upload entry of a video. */
	private JSONObject favorite(JSONObject video) {
		return Catalogue.obj("videoid", video.getString("videoid"), "cats", video.getString("cats"),
				"img_hd", cat.file(video.getString("img")), "title", video.getString("title"), "total_pv", video.getString("pv"));
	}

	/** The videos of a followed "id-type" (1 show: episodes, 2 user: uploads), newest first; null if unknown. */
	private List<JSONObject> followedVideos(String key) {
		String[] idType = key.split("-");
		if ("1".equals(idType[1]) && cat.showById.containsKey(idType[0])) {
			List<JSONObject> episodes = cat.episodes(cat.showById.get(idType[0]));
			Collections.reverse(episodes);
			return episodes;
		}
		JSONObject a = "2".equals(idType[1]) ? podcaster(idType[0]) : null;
		return a == null ? null : Catalogue.sort(Catalogue.list(a.getJSONArray("uploads")), "new");
	}

	/** The account whose uploads make the user channel uid, or null. */
	private JSONObject podcaster(String uid) {
		for (JSONObject a : cat.accounts()) {
			if (a.getString("id").equals(uid)) {
				return a;
			}
		}
		return null;
	}

	/** A followed "id-type" as the app's Details. */
	private JSONObject sub(String key) {
		String[] idType = key.split("-");
		List<JSONObject> videos = followedVideos(key);
		long updateTime = 0;
		try {
			updateTime = videos.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(videos.get(0).getString("date")).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		String title;
		String img;
		if ("1".equals(idType[1])) {
			title = cat.showById.get(idType[0]).getString("title");
			img = cat.showById.get(idType[0]).getString("img");
		} else {
			JSONObject a = podcaster(idType[0]);
			title = a.getString("name");
			img = a.getString("avatar");
		}
		return Catalogue.obj("id", Integer.parseInt(idType[0]), "type", Integer.parseInt(idType[1]),
				"showid", "1".equals(idType[1]) ? idType[0] : "", "title", title, "img", cat.file(img), "smallPic", cat.file(img),
				"updateTime", updateTime);
	}

	private JSONObject search(String kw, int pg, int pz, String ob, String filter) {
		List<JSONObject> albums = new ArrayList<JSONObject>();
		for (JSONObject show : cat.searchShows(kw)) {
			albums.add(Catalogue.obj("albumid", show.getString("id"), "cid", show.getString("cid"),
					"picurl", cat.file(show.getString("img")), "title", show.getString("title")));
		}
		List<JSONObject> videos = Catalogue.sort(cat.searchVideos(kw, filter), ob);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject v : Catalogue.page(videos, pg, pz)) {
			items.add(Catalogue.obj("itemCode", v.getString("videoid"), "title", v.getString("title"),
					"picurl", cat.file(v.getString("img")), "playtimes", v.getString("pv"), "totaltime", v.getString("duration")));
		}
		JSONObject config = cat.data.getJSONObject("search");
		List<JSONObject> filters = new ArrayList<JSONObject>();
		filters.add(Catalogue.obj("cat", "timescope", "items", config.get("timescope")));
		return Catalogue.obj("status", "success", "keyword", kw, "wirelessSearchResult", Catalogue.obj("total", videos.size(), "pg", pg,
				"albums", albums, "items", items, "filter", filters, "sort", config.get("sort")));
	}

	private JSONObject login(Account a, HttpExchange ex) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.data.getString("name"));
		ex.getResponseHeaders().add("Set-Cookie", "tk=" + token + "; Path=/");
		return loginAnswer(a, "tk=" + token);
	}

	private JSONObject loginAnswer(Account a, String cookie) {
		return Catalogue.obj("status", "success", "cookie", cookie, "user", Catalogue.obj("userName", a.data.getString("name"),
				"avatar", cat.file(a.data.getString("avatar")), "vip", a.vipEnd == null ? 0 : 1, "vip_endtime", a.vipEnd == null ? "" : a.vipEnd));
	}

	private List<JSONObject> history(Account a) {
		List<JSONObject> list = new ArrayList<JSONObject>(a.history.values());
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(y.getLongValue("lastupdate"), x.getLongValue("lastupdate"));
			}
		});
		return list;
	}

	/** The login token of the request's Cookie header (tk=...), or null. */
	private static String token(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				if (part.trim().startsWith("tk=")) {
					return part.trim().substring(3);
				}
			}
		}
		return null;
	}

	private Account user(HttpExchange ex) {
		String name = tokens.get(token(ex));
		return name == null ? null : accounts.get(name);
	}

	private static int num(Map<String, String> q, String name, int def) {
		String v = q.get(name);
		return v == null || v.length() == 0 ? def : Integer.parseInt(v);
	}

	/** Decodes a query or form body (a=b&c=d). */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
