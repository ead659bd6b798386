/*
 * Base class for the settings fragments. Closing a screen goes through the activity's back
 * handling, opening another screen is delegated to SettingsActivity, and checkLanguage normalises
 * stored language values.
 */
package com.youku.tv.settings.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;

public class SettingBaseFragment extends Fragment {
	private static final String TAG = SettingBaseFragment.class.getSimpleName();
	
	/**
	 * Declared final and behaves the same as finish(); both need the fragment to be attached to an
	 * activity.
	 */
	public final void finishFragment() {
        Log.d(TAG, "finishFragment");
        getActivity().onBackPressed();
    }
	
    public void finish() {
        Log.d(TAG, "finish");
        getActivity().onBackPressed();
    }

	/**
	 * Returns true only when the host is SettingsActivity; otherwise nothing is started and a
	 * warning is logged.
	 */
	public boolean startFragment(Fragment caller, String fragmentName,
			int requestCode, Bundle args) {
		boolean hasStarted = false;
		if (getActivity() instanceof SettingsActivity) {
			((SettingsActivity) getActivity()).startPropertiesFragment(
					fragmentName, args, 0, null, caller, requestCode);
			hasStarted = true;
		} else {
			Log.w(TAG,
					"Parent isn't SettingsActivity, thus there's no way"
							+ " to launch the given Fragment (name: "
							+ fragmentName + ", requestCode: " + requestCode
							+ ")");
		}
		return hasStarted;
	}
    
    /**
     * Empty hook; SettingBaseListFragment overrides it to return focus to the header list.
     */
    protected void BackToFirstLevelHeader(){
    	
    }
    
    /**
     * Empty or null input is returned as it is, and any of the three known language options is
     * kept; anything else becomes the Chinese option.
     */
    public static String checkLanguage(String value){
		if(TextUtils.isEmpty(value)){
			return value;
		}
		
		if(value.equals(YoukuTVBaseApplication.getStr(R.string.lib_option_language_ch))
				||value.equals(YoukuTVBaseApplication.getStr(R.string.lib_option_language_eg))
				||value.equals(YoukuTVBaseApplication.getStr(R.string.lib_option_language_yue))){
			return value;
		}else{
			return YoukuTVBaseApplication.getStr(R.string.lib_option_language_ch);
		}
	}
}
