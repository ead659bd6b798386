// Stand-in for the multiscreen SDK's core service
// (com.youku.multiscreensdk.tvserver.api.MultiScreenServerCoreService): keeps what the app sets and
// hands commands to the app as the real service does: a pushed video to startPlayerActivity, an
// open request to openApp, others to the app's registered callbacks. No network protocol runs: a
// command arrives through dispatchCommand.
package com.youku.multiscreensdk.tvserver.api;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.youku.multiscreen.aidl.IMultiScreenService;
import com.youku.multiscreensdk.tvserver.aidl.IModel;
import com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService;

import java.security.PrivateKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MultiScreenServerCoreService extends Service {

	private int mVerCode;
	private String mServiceName;
	private PrivateKey mPk;
	private boolean mDebug;
	private String mAppInfo;
	private String mVideoChannelInfo;
	private volatile boolean mDlnaAndAirplayStarted;
	private volatile IModel mGlobalCallback;
	private final List<IModel> mCallbacks = new CopyOnWriteArrayList<IModel>();

	private final IMultiScreenService mPlayerService = new PlayerService();

	private final IRemoteMultiScreenService.Stub mBinder = new IRemoteMultiScreenService.Stub() {
		@Override
		public void registerCallback(IModel model) {
			if (!mCallbacks.contains(model)) {
				mCallbacks.add(model);
			}
		}

		@Override
		public void unregisterCallback(IModel model) {
			mCallbacks.remove(model);
		}

		@Override
		public void registerGlobalCallback(IModel model) {
			mGlobalCallback = model;
		}

		@Override
		public void unregisterGlobalCallback(IModel model) {
			if (mGlobalCallback == model) {
				mGlobalCallback = null;
			}
		}

		@Override
		public void initVideoChannelInfo(String channelInfo) {
			mVideoChannelInfo = channelInfo;
		}

		@Override
		public void initAppInfo(String appInfo) {
			mAppInfo = appInfo;
		}

		@Override
		public IMultiScreenService getPlayerService() {
			return mPlayerService;
		}
	};

	/** Turns the media renderers on and off; the stand-in only keeps the state. */
	private class PlayerService extends Binder implements IMultiScreenService {
		@Override
		public void startDlnaAndAirplay() {
			mDlnaAndAirplayStarted = true;
		}

		@Override
		public void stopDlnaAndAirplay() {
			mDlnaAndAirplayStarted = false;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** Whether the media renderers are on (the last start/stopDlnaAndAirplay). */
	public boolean isDlnaAndAirplayStarted() {
		return mDlnaAndAirplayStarted;
	}

	public void setVerCode(int verCode) {
		mVerCode = verCode;
	}

	/** The name under which phones see this TV. */
	public void setServiceName(String serviceName) {
		mServiceName = serviceName;
	}

	public void setPk(PrivateKey pk) {
		mPk = pk;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * A command from a phone, run on the calling thread. Its "method" extra names it: "play" (extra
	 * url: the address of the pushed video) starts the player through startPlayerActivity, "open"
	 * (extra appname) opens the app through openApp; any other is offered to each registered
	 * callback and then the global one, and each whose canExcuteCommand accepts it executes it.
	 */
	public void dispatchCommand(Bundle command) throws RemoteException {
		String method = command.getString("method");
		if ("play".equals(method)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(command.getString("url")));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startPlayerActivity(intent);
			return;
		}
		if ("open".equals(method)) {
			openApp(command.getString("appname"));
			return;
		}
		for (IModel model : mCallbacks) {
			if (model.canExcuteCommand(command)) {
				model.excuteCommand(command);
			}
		}
		IModel global = mGlobalCallback;
		if (global != null && global.canExcuteCommand(command)) {
			global.excuteCommand(command);
		}
	}

	/** Starts the player for a video pushed from a phone. */
	public abstract void startPlayerActivity(Intent intent);

	protected abstract void startPlayer(String tag, String appName);

	/** Opens the named app at a phone's request. */
	protected abstract void openApp(String appName);
}
