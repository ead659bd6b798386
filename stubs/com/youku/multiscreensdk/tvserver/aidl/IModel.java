// Stand-in for the multiscreen SDK's command callback (com.youku.multiscreensdk.tvserver.aidl.IModel):
// a plain interface in place of the AIDL one, with a local Binder Stub.
package com.youku.multiscreensdk.tvserver.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IModel extends IInterface {

	/** Whether this callback handles the command; its "method" extra names it. */
	boolean canExcuteCommand(Bundle command) throws RemoteException;

	void excuteCommand(Bundle command) throws RemoteException;

	public abstract static class Stub extends Binder implements IModel {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
