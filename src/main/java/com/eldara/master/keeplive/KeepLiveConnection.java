/*
 * Defines a Binder IPC interface with one remote call, getKeepLiveInfo, and an abstract stub that
 * a service extends to answer it. The stub's onTransact handles transaction code 1: it checks the
 * interface token, calls the subclass's getKeepLiveInfo, then writes a no-exception header
 * followed by the returned string into the reply.
 */
package com.eldara.master.keeplive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KeepLiveConnection extends IInterface {
    public static abstract class KeepLiveConnectionStub extends Binder implements KeepLiveConnection {
        public KeepLiveConnectionStub() {
            // Registering the descriptor lets an in-process caller's queryLocalInterface lookup
            // get this object directly instead of going through a parcel.
            this.attachInterface(this, "com.eldara.master.aidl.KeepLiveConnection");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            String descriptor = "com.eldara.master.aidl.KeepLiveConnection";
            switch(code) {
                case 1: {
                    // Fails the transaction when the caller's parcel does not begin with this same
                    // descriptor token.
                    data.enforceInterface(descriptor);
                    String result = this.getKeepLiveInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                // INTERFACE_TRANSACTION
                case 1598968902: {
                    reply.writeString(descriptor);
                    break;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which normally reports them
                    // as not handled.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }
    }


    public abstract String getKeepLiveInfo() throws RemoteException;
}
