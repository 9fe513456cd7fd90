/*
 * Binder interface with three string identifier queries; only getDeviceId declares
 * RemoteException.
 */
package samsung.deviceid.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getAltId();
    String getDeviceId() throws RemoteException;
    String getThirdId();
}
