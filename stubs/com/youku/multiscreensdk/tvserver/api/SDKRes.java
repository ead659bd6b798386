// Stand-in for the multiscreen SDK's resource table (com.youku.multiscreensdk.tvserver.api.SDKRes):
// the app's ids for the SDK's voice-control popup, filled in by the app.
package com.youku.multiscreensdk.tvserver.api;

public class SDKRes {

	public static int voice_control_guide_layout;
	public static int voice_control_info_layout;
	public static int voice_control_info_ope;
	public static int voice_control_info_text;
	public static int voice_level;
	public static int tv_voice_controller_pop_window;
	public static int dialog;
	public static int id_voice_searching;
}
