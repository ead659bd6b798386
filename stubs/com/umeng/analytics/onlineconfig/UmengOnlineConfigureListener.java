// Stand-in for the analytics SDK's online-configuration listener
// (com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
