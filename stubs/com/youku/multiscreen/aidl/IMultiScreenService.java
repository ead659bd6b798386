// Stand-in for the multiscreen SDK's player-side service (com.youku.multiscreen.aidl.IMultiScreenService):
// a plain interface in place of the AIDL one; MultiScreenServerCoreService implements it.
package com.youku.multiscreen.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiScreenService extends IInterface {

	void startDlnaAndAirplay() throws RemoteException;

	void stopDlnaAndAirplay() throws RemoteException;
}
