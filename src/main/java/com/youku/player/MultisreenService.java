/*
 * Sets up a multiscreen server service and handles its playback and app-open requests. In
 * onCreate, it passes four values to the base service before super.onCreate() runs: the app
 * version code, a display name taken from a stored preference, an RSA private key read from a raw
 * resource, and the debug flag. Playback requests go to the player activity with a fixed history
 * record. App-open requests launch one hard-coded launcher activity. Lookups fall back instead of
 * throwing: a fixed name, version 0, or a null key.
 */
package com.youku.player;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.multiscreensdk.tvserver.api.MultiScreenServerCoreService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class MultisreenService extends MultiScreenServerCoreService  {
    private final static String TAG = "MultisreenService";

    @Override
    public void startPlayerActivity(Intent intent) {
			// Every remotely started playback carries this same history entry, with only a source
			// tag and a title set and the other fields empty.
			PlayHistory ph = new PlayHistory("XFromDmc", "", "来自移动设备的视频", "", "");
			intent.putExtra(Utils_TVPlayer.KEY_PLAYHISTORY, ph);
			intent.setClass(getApplicationContext(), YoukuTVPlayerActivity.class);
			getApplicationContext().startActivity(intent);
    }

	private String getPreferenceServiceName() {
		String name = "";
		try {
			// Reads the stored option value, defaulting to the large-screen option's value when
			// nothing is stored.
			String value = YoukuTVBaseApplication.getPreferenceString("setting_dlna_name", Settings.SettingOption.DLNA_NAME_LARGESCREEN.getValue());
			Logger.d(TAG, "onCreate dlnaName:value="+value);
			
			// Turns the stored value into a display title; an unrecognised value gets the
			// large-screen title.
			if(value.equals(Settings.SettingOption.DLNA_NAME_LIVINGROOM.getValue())) {
				value = Settings.SettingOption.DLNA_NAME_LIVINGROOM.getTitle();
			} else if(value.equals(Settings.SettingOption.DLNA_NAME_BEDROOM.getValue())) {
				value = Settings.SettingOption.DLNA_NAME_BEDROOM.getTitle();
			} else {
				value =  Settings.SettingOption.DLNA_NAME_LARGESCREEN.getTitle();
			}
			Logger.d(TAG, "onCreate dlnaName:title="+value);
	        name = value;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading or mapping the preference gives this fixed fallback
			// name.
			name = "YoukuTV";
		}

        return name;
	}

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        // All four settings are applied before super.onCreate() runs.
        setVerCode(getVersionCode(this));
        setServiceName(getPreferenceServiceName());
        setPk(getPk());
        setDebug(YoukuTVBaseApplication.isDebug);
        super.onCreate();
    }
    
    public static int getVersionCode(Context context) {
		int verCode = 0;
		try {
			// Flags 0 fetch only basic package info; if the lookup throws, verCode stays 0.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			verCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return verCode;
	}

	/**
	 * Loads the PKCS#8 encoded RSA private key from the raw "key" resource.
	 *
	 * @return the private key, or null if it could not be loaded
	 */
	private PrivateKey getPk() {
		PrivateKey pk = null;
		PKCS8EncodedKeySpec privateKeySpec;

		try {
			Resources r = getResources();

			if (r != null) {
				InputStream rawResource = r.openRawResource(R.raw.key);
				// The raw resource bytes are parsed as a PKCS#8 key spec and turned into an RSA
				// private key.
				privateKeySpec = new PKCS8EncodedKeySpec(getByteArrayFromStream(rawResource));
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				pk = keyFactory.generatePrivate(privateKeySpec);
			}
		} catch (Exception e) {
			Log.i("Airplay", "getPk Exception, " + e);
			e.printStackTrace();
		} catch (Error err) {
			Log.i("Airplay", "getPk Error, " + err);
			err.printStackTrace();
		}

		return pk;
	}

	private byte[] getByteArrayFromStream(InputStream in) throws IOException {
		int size = 0;
		byte[] b = new byte[10000];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the stream in chunks of up to 10000 bytes and stops when read returns 0 or -1.
		while ((size = in.read(b, 0, b.length)) > 0) {
			out.write(b, 0, size);
		}
		Log.i("Airplay", "out:" + out.toByteArray().toString());

		return out.toByteArray();
	}

	@Override
	protected void startPlayer(String tag, String appName) {
		
	}
	
	@Override
	protected void openApp(String appName) {
		Logger.d(TAG, "openYoukuApp ");
		
        try {
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because the activity is started from a service, not from an
			// activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Always launches this fixed component; the appName argument is not used.
			ComponentName cn = ComponentName.unflattenFromString("com.eltevel.tv/.WelcomeActivity");
			intent.setComponent(cn);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			
			// If launching fails, for example because the activity isn't installed, a short toast
			// is shown instead.
			Toast.makeText(getApplicationContext(), "不能打开土豆, 请查看土豆是否安装！", Toast.LENGTH_SHORT).show();
		}
	}
}
