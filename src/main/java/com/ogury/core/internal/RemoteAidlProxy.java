/*
 * Client-side binder proxy for a remote service with two transactions. Each call writes the
 * descriptor as the interface token, waits synchronously for the reply and rethrows any exception
 * the remote side reported.
 */
package com.ogury.core.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteAidlProxy implements IInterface {
    public final String descriptor;
    public final IBinder remote;

    public RemoteAidlProxy(IBinder remote, String descriptor) {
        remote.getClass();
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    /**
     * Sends transaction code 1 with no arguments and reads back a string. A null reply becomes the
     * empty string, and the finally block recycles both parcels even on failure.
     */
    public final String getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.descriptor);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            String result = reply.readString();
            if (result == null) {
                result = "";
            }
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean isEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.descriptor);
            // Sends 1 as the only int argument with transaction code 2; any nonzero int in the
            // reply is read as true.
            data.writeInt(1);
            this.remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
