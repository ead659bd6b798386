/*
 * Base class for fragments that list setting headers. loadHeadersFromConfigJson reads a JSON file
 * and turns each entry of its "children" array into a Header. updateHeader then maps the header's
 * textual title to the resource ids that OptionsFragment later reads from its arguments.
 * BackToFirstLevelHeader returns focus to SettingsActivity's header list.
 */
package com.youku.tv.settings.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;
import com.youku.tv.settings.model.Header;
import com.youku.tv.settings.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingBaseListFragment extends SettingBaseFragment {
	private static final String TAG = SettingBaseListFragment.class.getSimpleName();
	
	/**
	 * Hook for subclasses to fill target; it does nothing here.
	 */
	protected void onBuildHeaders(List<Header> target) {
	}
	
	protected void loadHeadersFromConfigJson(String jsonFileName,
			List<Header> target) {
		String jsonStr = Utils.getJsonFromFile(getActivity(), jsonFileName);
		Log.e("XXX", "fileStr = " + jsonStr);
		// An empty or missing file adds no headers.
		if (!TextUtils.isEmpty(jsonStr)) {
			// A JSONException stops parsing silently, and headers added before the failing entry
			// stay in target.
			try {
				JSONObject obj = new JSONObject(jsonStr);
				if (null != obj) {
					// A missing or empty "children" array leaves target unchanged.
					JSONArray jArray = obj.optJSONArray("children");
					if (null != jArray && jArray.length() > 0) {
						int length = jArray.length();
						for (int i = 0; i != length; ++i) {
							JSONObject item = (JSONObject) jArray.get(i);
							
							Header header = new Header();
							header.parseJson(item);
							// Resource ids must be set before the header is added, because
							// OptionsFragment uses titleRes, defValueRes and arrayRes.
							updateHeader(header);
							
							Log.e("XXX", "fileStr, header  " + header.fragment);
							target.add(header);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	private void updateHeader(Header header) {
		// Titles are matched as literal text such as "R.string.player_quality"; an unmatched title
		// leaves the header's resource fields untouched.
		if (header.title.equals("R.string.player_quality")) {
			header.titleRes = R.string.player_quality;
			header.defValueRes = R.string.lib_option_value_format_hd;
			header.arrayRes = R.array.player_quality;
		} else if (header.title.equals("R.string.player_language")) {
			header.titleRes = R.string.player_language;
			header.defValueRes = R.string.lib_option_language_ch;
			header.arrayRes = R.array.player_language;
		} else if (header.title.equals("R.string.player_aspect_ratio")) {
			header.titleRes = R.string.player_aspect_ratio;
			header.defValueRes = R.string.lib_option_value_aspect_ratio_original;
			header.arrayRes = R.array.player_aspect_ratio;
		} else if (header.title.equals("R.string.player_decode")) {
			header.titleRes = R.string.player_decode;
			header.defValueRes = R.string.lib_option_value_player_type_compatible;
			header.arrayRes = R.array.player_decode;
		} else if (header.title.equals("R.string.player_key_up_and_down")) {
			header.titleRes = R.string.player_key_up_and_down;
			header.defValueRes = R.string.lib_option_value_dpad_key_up_down_control_volume;
			header.arrayRes = R.array.player_key_up_and_down;
		} else if (header.title.equals("R.string.player_skip_header_and_tail")) {
			// Only a title is set, with no default value and no option array.
			header.titleRes = R.string.player_skip_header_and_tail;
		} else if (header.title.equals("R.string.multi_screen_name")) {
			header.titleRes = R.string.multi_screen_name;
			header.defValueRes = R.string.name_youku_large_screen;
			header.arrayRes = R.array.multi_screen_name;
		} else if (header.title.equals("R.string.launch_options_home")) {
			// No option array is set, because OptionsFragment builds this list from installed home
			// apps instead.
			header.titleRes = R.string.launch_options_home;
			header.defValueRes = R.string.home_youku;
		} else if (header.title.equals("R.string.weather_province")) {
			// The weather headers get a title and a default but no option array.
			header.titleRes = R.string.weather_province;
			header.defValueRes = R.string.default_province;
		} else if (header.title.equals("R.string.weather_city")) {
			header.titleRes = R.string.weather_city;
			header.defValueRes = R.string.default_city;
		}
	}
	
    protected void BackToFirstLevelHeader(){
    	// Only SettingsActivity can take the focus request; any other host is ignored.
    	if (getActivity() instanceof SettingsActivity) {
			((SettingsActivity) getActivity()).requestFocusByHeaders();
		}
    }
}
