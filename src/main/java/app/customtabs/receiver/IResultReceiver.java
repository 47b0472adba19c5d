/*
 * Carries a result code and an optional Bundle across a binder. Stub.asInterface returns the Stub
 * itself when the binder belongs to this process, so send runs as a direct call. Otherwise it
 * wraps the binder in a Proxy, which writes the interface token, the code, a presence flag and the
 * bundle into a Parcel and sends it one-way. Stub.onTransact reads those fields back in the same
 * order and calls the concrete send.
 */
package app.customtabs.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way binder interface that carries a result code and bundle back to a ResultReceiver.
 */
public interface IResultReceiver extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
    int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it, which lets asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IResultReceiver ? (IResultReceiver) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_send) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int resultCode = data.readInt();
            // A 0 flag means the sender passed null; a nonzero flag means the bundle follows,
            // which is the layout Proxy.send writes.
            Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            send(resultCode, resultData);
            return true;
        }

        private static class Proxy implements IResultReceiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply Parcel is
                    // passed and there is nothing to read back.
                    remote.transact(TRANSACTION_send, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Runs in finally so the obtained Parcel is recycled even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
