/*
 * Service side of the same interface: subclasses supply the three methods. onTransact decodes
 * codes 1 to 3 into calls to them, then writes a no-exception marker and the string result.
 * asInterface returns the local object when caller and service share a process, and otherwise
 * wraps the binder in the proxy.
 */
package samsung.deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DeviceIdServiceStub extends Binder implements DeviceIdService {

    /**
     * Registering the descriptor lets queryLocalInterface in asInterface find this object for
     * callers in the same process.
     */
    public DeviceIdServiceStub() { attachInterface(this, "com.samsung.android.deviceidservice.IDeviceIdService"); }

    @Override
    public final IBinder asBinder() { return this; }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                // Throws SecurityException when the parcel's interface token does not match the
                // descriptor.
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                String deviceId = getDeviceId();
                reply.writeNoException();
                reply.writeString(deviceId);
                return true;
            }

            case 2: {
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                // Codes 2 and 3 carry one string argument, which is read and ignored.
                data.readString();
                String altId = getAltId();
                reply.writeNoException();
                reply.writeString(altId);
                return true;
            }

            case 3: {
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                data.readString();
                String thirdId = getThirdId();
                reply.writeNoException();
                reply.writeString(thirdId);
                return true;
            }

            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                return true;
        }
        // Unknown codes fall back to Binder's own handling.
        return super.onTransact(code, data, reply, flags);
    }

    public static DeviceIdService asInterface(IBinder binder) {
        // A null binder gives null.
        if (binder == null) return null;
        IInterface iin = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
        if ((iin != null) && (iin instanceof DeviceIdService)) {
            return (DeviceIdService) iin;
        }
        DeviceIdServiceProxy proxy = new DeviceIdServiceProxy();
        proxy.binder = binder;
        return proxy;
    }
}
