/*
 * Client side of the binder interface. getDeviceId sends transaction 1 with the interface token
 * and reads back a string. Both parcels are recycled whether or not the call throws.
 */
package samsung.deviceid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdServiceProxy implements DeviceIdService {
    public IBinder binder;

    @Override
    public final IBinder asBinder() { return binder; }

    @Override
    public final String getAltId() { throw null; }

    @Override
    public final String getThirdId() { throw null; }

    @Override
    public final String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            // Flags 0 make a two-way call that waits for the reply.
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote, before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
