/*
 * Holds the strings that identify what started the app and which screen a launch asks for.
 */
package com.eltevel.tv;

/**
 * Launch sources. The constants are the scheme-specific parts of the deep links the app accepts
 * (tudoutv://&lt;part&gt;?..., tudoutvLogin://login?...) and the "whichTag" values of the user
 * center; from is "youku_tv" for a normal start and "youku_corperation" for a partner launch.
 */
public final class From {
	public static final String DETAIL = "detail";
	public static final String UGC = "ugc";
	public static final String PLAY = "play";
	public static final String PLAYHISTORY = "playhistory";
	public static final String SEARCH = "search";
	public static final String MYCONCERNS = "myconcerns";
	public static final String MYFAVORIES = "myfavorites";
	public static final String MYUPLOADS = "myuploads";
	public static final String USERCENTER = "usercenter";
	public static final String VIP_FREE = "vipfree";
	public static final String LOGIN = "login";

	/**
	 * Mutable and shared: whatever sets it changes the value every later reader in the process
	 * sees.
	 */
	public static String from = "youku_tv";

	/**
	 * Never instantiated; only the constants and from are used.
	 */
	private From() {
	}
}
