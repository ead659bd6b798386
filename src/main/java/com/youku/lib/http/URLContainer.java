/*
 * Builds the content server's request URLs as strings; nothing here sends a request. Every public
 * method passes a path and name/value pairs to get or post, which name the HTTP method for the
 * signature. url joins the base, the path and the URL-encoded pairs, leaving out pairs whose value
 * is null, then appends what Util.addTudouParams returns for the finished string. Request bodies,
 * where noted, are built by the callers.
 */
package com.youku.lib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import com.eltevel.tv.util.Util;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;

/**
 * Builds every URL of the content server: one base, a path, and the caller's arguments as
 * URL-encoded query parameters. The base is the system property api.base, read once when the class
 * loads; it defaults to the host the code names.
 */
public class URLContainer {

	/**
	 * Read once at class load; set api.base before this class loads to point all URLs elsewhere,
	 * since a later change has no effect.
	 */
	private static final String BASE = System.getProperty("api.base", "http://xl.api.demo.example/xl");

	/** This device's id, made once per run; WelcomeActivity stores it as pref guid on first run. */
	public static final String GUID = UUID.randomUUID().toString().replace("-", "");

	/**
	 * BASE + path + "?" + the name/value pairs whose value is not null, then the signature
	 * Util.addTudouParams gives for the method (nothing for another host than the named one).
	 */
	private static String url(String method, String path, String... params) {
		// With no pairs the URL ends in '?', e.g. BASE + "/home/tags?".
		StringBuilder sb = new StringBuilder(BASE).append(path).append('?');
		// Pairs come as name then value; an odd trailing name is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			// A null value drops the pair, so optional arguments vanish from the URL; an empty
			// string still gives "name=".
			if (params[i + 1] == null) {
				continue;
			}
			// An '&' goes before every pair but the first.
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append('&');
			}
			try {
				// Only the value is encoded; names are written as given. E.g. "showid" with "a b"
				// gives showid=a+b.
				sb.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java platforms always support UTF-8, so this does not happen.
				throw new IllegalStateException(e);
			}
		}
		String url = sb.toString();
		// The signature is computed on the full URL, so every parameter must be in place before
		// this call.
		return url + Util.addTudouParams(url, method);
	}

	private static String get(String path, String... params) {
		return url("GET", path, params);
	}

	/**
	 * Parameters still go in the query string; only the method handed to the signature differs.
	 */
	private static String post(String path, String... params) {
		return url("POST", path, params);
	}

	/** Its update offer as for getUpdateURL. */
	public static String getInitURL() {
		// A null versionName drops ver from the URL.
		return get("/init", "ver", YoukuTVBaseApplication.versionName);
	}

	/** The server offers an update when its version is newer than ver, this app's. */
	public static String getUpdateURL() {
		return get("/update", "ver", YoukuTVBaseApplication.versionName);
	}

	public static String getHomeFirstTags() {
		return get("/home/tags");
	}

	public static String getHomeData() {
		return get("/home/recommend");
	}

	public static String getOperationData() {
		return get("/home/operation");
	}

	/** The server takes the account's play log (from the cookie). */
	public static String getGuessULikeForLogin() {
		return get("/home/guess");
	}

	/** The local history goes in the URL: show ids, or the video id where a record has no show. */
	public static String getGuessULikeForUnlogin(List<PlayHistory> histories) {
		// Example: a record with showid "" and videoid "v1", then one with showid "s2", gives
		// "v1,s2", sent as history=v1%2Cs2.
		StringBuilder ids = new StringBuilder();
		if (histories != null) {
			for (PlayHistory h : histories) {
				// A null or empty showid falls back to the video id; records with neither are
				// skipped.
				String id = h.getShowid() == null || h.getShowid().length() == 0 ? h.getVideoid() : h.getShowid();
				if (id != null && id.length() > 0) {
					ids.append(ids.length() == 0 ? "" : ",").append(id);
				}
			}
		}
		// No usable records still sends an empty history=, since "" is not null.
		return get("/home/guess", "history", ids.toString());
	}

	public static String getChannelRecommendData(int channelId) {
		return get("/channel/recommend", "cid", String.valueOf(channelId));
	}

	public static String getChannelBodyData(int channelId) {
		return get("/channel/body", "cid", String.valueOf(channelId));
	}

	public static String getChannelVideo(int cid, int type, String tags, String sort, int pg, int pz) {
		// A null tags or sort is left out of the URL.
		return get("/channel/videos", "cid", String.valueOf(cid), "type", String.valueOf(type), "tags", tags, "sort", sort,
				"pg", String.valueOf(pg), "pz", String.valueOf(pz));
	}

	/** The whole list, unpaged. */
	public static String getChanelVideoWithoutPaging(int cid, int type, String tags, String sort) {
		// Same path as getChannelVideo, without pg and pz.
		return get("/channel/videos", "cid", String.valueOf(cid), "type", String.valueOf(type), "tags", tags, "sort", sort);
	}

	public static String getFilmLibrarySecondList(int cid) {
		return get("/channel/subchannels", "cid", String.valueOf(cid));
	}

	/** The filter tags and sorts of a channel's film library. */
	public static String getFilmLibraryFilter(int cid) {
		return get("/channel/filter", "cid", String.valueOf(cid));
	}

	public static String getFilmLibraryBestPicked(int cid) {
		return get("/channel/bestpicked", "cid", String.valueOf(cid));
	}

	public static String getDetailInfo(String showid) {
		return get("/detail", "showid", showid);
	}

	/** reverse: episodes last first. */
	public static String getDrama(String showid, boolean reverse) {
		// reverse goes as "1" or "0".
		return get("/detail/episodes", "showid", showid, "reverse", reverse ? "1" : "0");
	}

	/**
	 * byShow: shows related to the show albumCode of channel cid; otherwise the most played.
	 * count entries at most.
	 */
	public static String getRelatedInfo(boolean byShow, String albumCode, String cid, String title, int count) {
		// A null albumCode, cid or title is left out of the URL.
		return get("/related", "byshow", byShow ? "1" : "0", "showid", albumCode, "cid", cid, "title", title,
				"count", String.valueOf(count));
	}

	public static String getHotKeywords() {
		return get("/search/hot");
	}

	public static String getSuggestKeywords(String keyword) {
		return get("/search/suggest", "kw", keyword);
	}

	/** ob: a sort value and filter: a time-scope value, both from the previous answer's lists. */
	public static String getSearchResult(String keyword, int pg, String ob, String filter) {
		// A null ob or filter is left out of the URL.
		return get("/search", "kw", keyword, "pg", String.valueOf(pg), "ob", ob, "filter", filter);
	}

	public static String getTvHelperInfoWithQRCode() {
		return get("/tvhelper/qrcode");
	}

	public static String getQRCode() {
		return get("/login/qrcode");
	}

	/** Polled until the QR code is confirmed on the phone. */
	public static String getQrLoginURL(String code, String sign) {
		return get("/login/qrcode/check", "code", code, "sign", sign);
	}

	/** POST, body username=&password= (form-encoded). */
	public static String getLoginURL() {
		// No query parameters; the credentials go in the body, not the URL.
		return post("/user/login");
	}

	public static String getRefreshCookieURL() {
		return get("/user/info");
	}

	public static String getLogoutURL() {
		return get("/user/logout");
	}

	public static String getSubjectURL(String sid) {
		return get("/subject", "sid", sid);
	}

	public static String getVipInfo() {
		return get("/user/vip");
	}

	public static String getVipCardActivateUrl(String cardPwd) {
		// The card password travels in the query string.
		return get("/user/vip/activate", "card", cardPwd);
	}

	public static String getUserUploadUrl(int pg) {
		return get("/user/uploads", "pg", String.valueOf(pg));
	}

	public static String getUserConcernChannel(int pg, int pz, long updateTime) {
		// All three numbers go as decimal text; ut carries updateTime unchanged.
		return get("/user/subs", "pg", String.valueOf(pg), "pz", String.valueOf(pz), "ut", String.valueOf(updateTime));
	}

	/** POST, body JSON [{"id","type","pg","pz"}]. */
	public static String getUserConcernVideosList() {
		return post("/user/subs/videos");
	}

	public static String addSubscript(String subid, String subtype) {
		// subid and subtype go in the query string even though this is a POST.
		return post("/user/subs/add", "subid", subid, "subtype", subtype);
	}

	public static String cancelSubscript(String subid, String subtype) {
		return post("/user/subs/cancel", "subid", subid, "subtype", subtype);
	}

	/** A user channel's owner and counts. */
	public static String getPodCastInfo(String uid) {
		return get("/podcast", "uid", uid);
	}

	/** A page of a user channel's videos; orderby "" for the newest first. */
	public static String getPodCastVideos(String uid, String orderby, String pg, String pz) {
		// An empty orderby still sends ob=; pg and pz are passed as text, unchecked.
		return get("/podcast/videos", "uid", uid, "ob", orderby, "pg", pg, "pz", pz);
	}

	public static String getPlayHistoryURL(int pg, int pz) {
		// pg and pz go as decimal text.
		return get("/user/history", "pg", String.valueOf(pg), "pz", String.valueOf(pz));
	}

	/** POST, body JSON array of PlayHistory. */
	public static String getAddPlayHistoryURL() {
		return post("/user/history/add");
	}

	public static String getClearPlayHistoryURL() {
		return post("/user/history/clear");
	}

	public static String getUserFavoriteURL(int pg, int pz) {
		return get("/user/favorites", "pg", String.valueOf(pg), "pz", String.valueOf(pz));
	}

	public static String getAddFavoriteURL(String videoid) {
		// A null videoid is left out, giving a URL with no video.
		return post("/user/favorites/add", "videoid", videoid);
	}

	public static String getRemoveFavoriteURL(String videoid) {
		return post("/user/favorites/remove", "videoid", videoid);
	}

	public static String getPlayInfoURL(String vid) {
		return get("/play/info", "vid", vid);
	}

	/** The feedback choices, with the user's id and address as the server sees them. */
	public static String getFeedbackOptionsURL() {
		return get("/feedback/options");
	}

	/** POST, body json_data=<URL-encoded JSON> (FeedbackFragment.FEEDBACK_URL). */
	public static String getFeedbackURL() {
		return post("/feedback");
	}
}
