package com.youku.tv.settings.stubs;

import android.content.Context;

/**
 * Turns the app's multiscreen service (DLNA and AirPlay) on or off
 * (PropertiesFragment.switchMultiscreen, set by the app).
 */
public interface ISwitchMultiScreenStub {

	/** value: the shown title of the new state (Settings.SettingOption.MULTI_SCREEN_ON/OFF). */
	void switchMultiscreen(Context context, ISwitchMultiScreenCallback callback, String value);
}
