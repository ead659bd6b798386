/*
 * Stand-in for the app's content server (not part of the app): reads the catalogue data file
 * (stubs/server/catalogue.json) and computes the lists and entries the server answers with.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Catalogue {

	final JSONObject data;
	final List<JSONObject> channels = new ArrayList<JSONObject>();
	final List<JSONObject> shows = new ArrayList<JSONObject>();
	final Map<String, JSONObject> showById = new HashMap<String, JSONObject>();
	/** Episodes and uploads by video id. */
	final Map<String, JSONObject> videoById = new LinkedHashMap<String, JSONObject>();
	private final String root;

	/** Most played first. */
	static final Comparator<JSONObject> HOT = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject a, JSONObject b) {
			return Long.compare(b.getLongValue("pv"), a.getLongValue("pv"));
		}
	};

	/** Newest first ("updated" is yyyy-MM-dd). */
	static final Comparator<JSONObject> NEW = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject a, JSONObject b) {
			return b.getString("updated").compareTo(a.getString("updated"));
		}
	};

	/**
	 * Gives each episode its video id (show id + two-digit number), show id, number, image and
	 * category name, and each show its play count (sum of its episodes) and latest episode date.
	 * Uploads get ids "u" + account id + number.
	 */
	Catalogue(File file, String root) throws IOException {
		this.root = root;
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		channels.addAll(list(data.getJSONArray("channels")));
		for (JSONObject show : list(data.getJSONArray("shows"))) {
			long pv = 0;
			String updated = show.getString("date");
			List<JSONObject> episodes = list(show.getJSONArray("episodes"));
			for (int j = 0; j < episodes.size(); j++) {
				JSONObject ep = episodes.get(j);
				ep.put("videoid", "v" + show.getString("id") + (j < 9 ? "0" : "") + (j + 1));
				ep.put("showid", show.getString("id"));
				ep.put("seq", j + 1);
				ep.put("img", show.getString("img"));
				ep.put("cats", channelName(show.getIntValue("cid")));
				ep.put("updated", ep.getString("date"));
				pv += ep.getLongValue("pv");
				if (ep.getString("date").compareTo(updated) > 0) {
					updated = ep.getString("date");
				}
				videoById.put(ep.getString("videoid"), ep);
			}
			show.put("pv", pv);
			show.put("updated", updated);
			shows.add(show);
			showById.put(show.getString("id"), show);
		}
		for (JSONObject account : accounts()) {
			List<JSONObject> uploads = list(account.getJSONArray("uploads"));
			for (int j = 0; j < uploads.size(); j++) {
				JSONObject up = uploads.get(j);
				up.put("videoid", "u" + account.getIntValue("id") + (j < 9 ? "0" : "") + (j + 1));
				up.put("showid", "");
				up.put("img", account.getString("avatar"));
				up.put("cats", "原创");
				up.put("updated", up.getString("date"));
				videoById.put(up.getString("videoid"), up);
			}
		}
	}

	static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.size(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	List<JSONObject> accounts() {
		return list(data.getJSONArray("accounts"));
	}

	/** Absolute URL of an image or media file of the data folder; "" for none. */
	String file(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		return root + (name.endsWith(".png") ? "/img/" : "/media/") + name;
	}

	JSONObject channel(int id) {
		for (JSONObject c : channels) {
			if (c.getIntValue("id") == id) {
				return c;
			}
		}
		return null;
	}

	String channelName(int cid) {
		JSONObject c = channel(cid);
		return c == null ? "" : c.getString("name");
	}

	List<JSONObject> episodes(JSONObject show) {
		return list(show.getJSONArray("episodes"));
	}

	JSONObject showOf(JSONObject video) {
		return showById.get(video.getString("showid"));
	}

	/**
	 * Shows of channel cid (type 3: the paid shows of every channel) that carry every tag id of
	 * the comma-separated tags.
	 */
	List<JSONObject> shows(int cid, int type, String tags) {
		Set<Integer> want = new HashSet<Integer>();
		if (tags != null) {
			for (String t : tags.split(",")) {
				if (t.trim().length() > 0) {
					want.add(Integer.valueOf(t.trim()));
				}
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject show : shows) {
			boolean in = type == 3 ? show.getIntValue("paid") == 1 : show.getIntValue("cid") == cid;
			if (in && show.getJSONArray("tags").toJavaList(Integer.class).containsAll(want)) {
				list.add(show);
			}
		}
		return list;
	}

	/** The episodes of shows(cid, type, tags). */
	List<JSONObject> videos(int cid, int type, String tags) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject show : shows(cid, type, tags)) {
			list.addAll(episodes(show));
		}
		return list;
	}

	/** A sorted copy: "hot" most played first, "new" newest first, anything else as listed. */
	static List<JSONObject> sort(List<JSONObject> list, String sort) {
		List<JSONObject> copy = new ArrayList<JSONObject>(list);
		if ("hot".equals(sort)) {
			Collections.sort(copy, HOT);
		} else if ("new".equals(sort)) {
			Collections.sort(copy, NEW);
		}
		return copy;
	}

	/** Page pg (1-based) of pz entries. */
	static <T> List<T> page(List<T> list, int pg, int pz) {
		int from = (Math.max(pg, 1) - 1) * pz;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pz)));
	}

	static <T> List<T> first(List<T> list, int n) {
		return page(list, 1, n);
	}

	/** "4集全" for a completed series, "更新至3集" for a running one, "" for a single video. */
	String stripe(JSONObject show) {
		int n = show.getJSONArray("episodes").size();
		if (n <= 1) {
			return "";
		}
		return show.getIntValue("completed") == 1 ? n + "集全" : "更新至" + n + "集";
	}

	static String time(int seconds) {
		int h = seconds / 3600;
		int m = seconds / 60 % 60;
		int s = seconds % 60;
		return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.ROOT, "%02d:%02d", m, s);
	}

	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	/** Channel-list entry of a show (MViewPagerList result). */
	JSONObject album(JSONObject show) {
		return obj("type", "album", "tid", show.getString("id"), "lid", show.getString("id"),
				"showname", show.getString("title"), "show_thumburl", file(show.getString("img")),
				"stripe_bottom_right", stripe(show), "pv", show.getString("pv"));
	}

	/** Channel-list entry of a video (MViewPagerList result). */
	JSONObject item(JSONObject video) {
		return obj("type", "item", "tid", video.getString("videoid"), "lid", video.getString("showid"),
				"showname", video.getString("title"), "show_thumburl", file(video.getString("img")),
				"stripe_bottom_right", time(video.getIntValue("duration")), "pv", video.getString("pv"));
	}

	/** Best-picked entry: the show's first video. */
	JSONObject picked(JSONObject show) {
		return obj("tid", episodes(show).get(0).getString("videoid"), "showname", show.getString("title"),
				"show_thumburl", file(show.getString("img")), "stripe_bottom_right", stripe(show),
				"pv", show.getString("pv"));
	}

	/** Home and channel head-row entry. */
	JSONObject recommend(JSONObject show) {
		String img = file(show.getString("img"));
		String update = show.getIntValue("completed") == 1 ? "" : stripe(show);
		return obj("show_id", show.getString("id"), "video_id", episodes(show).get(0).getString("videoid"),
				"title", show.getString("title"), "current_update", update,
				"large_horizontal_image", img, "large_vertical_image", img,
				"middle_vertical_image", img, "middle_horizontal_image", img, "special_image", "",
				"module_name", channelName(show.getIntValue("cid")));
	}

	/** Related / guess-you-like entry. */
	JSONObject related(JSONObject show) {
		return obj("lid", show.getString("id"), "title", show.getString("title"),
				"picUrl", file(show.getString("img")), "itemCode", episodes(show).get(0).getString("videoid"));
	}

	/**
	 * Most played shows not in the history (show or video ids), those of the history's channels
	 * first; with no history simply the most played.
	 */
	List<JSONObject> guess(Collection<String> history) {
		Set<JSONObject> seen = new HashSet<JSONObject>();
		Set<Integer> cids = new HashSet<Integer>();
		for (String id : history) {
			JSONObject show = showById.get(id);
			if (show == null && videoById.containsKey(id)) {
				show = showOf(videoById.get(id));
			}
			if (show != null) {
				seen.add(show);
				cids.add(show.getIntValue("cid"));
			}
		}
		List<JSONObject> near = new ArrayList<JSONObject>();
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject show : sort(shows, "hot")) {
			if (!seen.contains(show)) {
				(cids.contains(show.getIntValue("cid")) ? near : rest).add(show);
			}
		}
		near.addAll(rest);
		return near;
	}

	/** A title matches a keyword it contains, or whose pinyin initials start with it. */
	static boolean matches(String title, String py, String kw) {
		return title.contains(kw) || (py != null && py.startsWith(kw.toUpperCase(Locale.ROOT)));
	}

	List<JSONObject> searchShows(String kw) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject show : shows) {
			if (matches(show.getString("title"), show.getString("py"), kw)) {
				list.add(show);
			}
		}
		return list;
	}

	/**
	 * Videos whose title or show matches kw, within the minutes range "a-b" ("60-": 60 and
	 * more; null: any).
	 */
	List<JSONObject> searchVideos(String kw, String timescope) {
		int min = 0;
		int max = Integer.MAX_VALUE;
		if (timescope != null && timescope.contains("-")) {
			String[] range = timescope.split("-", -1);
			min = Integer.parseInt(range[0]) * 60;
			max = range[1].length() == 0 ? max : Integer.parseInt(range[1]) * 60;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject video : videoById.values()) {
			JSONObject show = showOf(video);
			boolean hit = video.getString("title").contains(kw)
					|| (show != null && matches(show.getString("title"), show.getString("py"), kw));
			int d = video.getIntValue("duration");
			if (hit && d >= min && d < max) {
				list.add(video);
			}
		}
		return list;
	}
}
