// Stand-in for the analytics SDK's agent (com.umeng.analytics.MobclickAgent): the calls are
// accepted and nothing is recorded or sent. Online configuration gives no values, so the listener
// is never called and the app's own defaults stand.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}
}
