// Stand-in for the multiscreen SDK's core service interface
// (com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService): a plain interface in place of
// the AIDL one, with a local Binder Stub. MultiScreenServerCoreService.onBind returns it.
package com.youku.multiscreensdk.tvserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.youku.multiscreen.aidl.IMultiScreenService;

public interface IRemoteMultiScreenService extends IInterface {

	/** Adds a callback that is offered every command. */
	void registerCallback(IModel model) throws RemoteException;

	void unregisterCallback(IModel model) throws RemoteException;

	/** Sets the one global callback, offered every command after the others. */
	void registerGlobalCallback(IModel model) throws RemoteException;

	void unregisterGlobalCallback(IModel model) throws RemoteException;

	/** The app's channels as JSON: {"channles":[{"cid","mtype","cname"}]}. */
	void initVideoChannelInfo(String channelInfo) throws RemoteException;

	/** The app's AppInfo as JSON. */
	void initAppInfo(String appInfo) throws RemoteException;

	IMultiScreenService getPlayerService() throws RemoteException;

	public abstract static class Stub extends Binder implements IRemoteMultiScreenService {

		private static final String DESCRIPTOR = "com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder of this process; null for any other binder. */
		public static IRemoteMultiScreenService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			return (IRemoteMultiScreenService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
