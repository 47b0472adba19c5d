/*
 * Declares three calls on a custom tabs service: warmup, newSession and mayLaunchUrl. asInterface
 * returns the object itself when the binder belongs to this process, and otherwise wraps it in a
 * proxy that sends each call over Binder IPC. Each proxy method writes the interface token and its
 * arguments into a fresh Parcel and sends a blocking transaction. It then rethrows any exception
 * the remote side reported and reads a nonzero int as true. Both Parcels are recycled in a finally
 * block, so they are returned to the pool even when the call throws.
 */
package app.customtabs.service;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    boolean warmup(long flags) throws RemoteException;
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;
    boolean mayLaunchUrl(ICustomTabsCallback callback, Uri uri, Bundle bundle, List<Bundle> otherLikelyBundles) throws RemoteException;

    abstract class ICustomTabsServiceStub extends Binder implements ICustomTabsService {
        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static ICustomTabsService asInterface(IBinder service) {
            if (service == null) {
                return null;
            } else {
                // queryLocalInterface returns the local object only when the binder was registered
                // in this process under this exact descriptor; otherwise it is null and a proxy is
                // built.
                IInterface iInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
                return iInterface instanceof ICustomTabsService ? (ICustomTabsService) iInterface : new ICustomTabsServiceProxy(service);
            }
        }

        /**
         * Holds the remote binder and turns each interface call into a transaction on it.
         */
        private static class ICustomTabsServiceProxy implements ICustomTabsService {

            private IBinder remote;

            ICustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean success;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder, so the receiving side sees no
                    // callback rather than failing.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The int 1 or 0 tells the reader whether a Uri follows. With url null only 0
                    // is written, and no Uri data is read back.
                    if (url != null) {
                        _data.writeInt(1);
                        url.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Uses the same presence flag as the Uri, so extras may be null.
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // writeTypedList writes -1 for a null list and otherwise a count followed by
                    // each Bundle.
                    _data.writeTypedList(otherLikelyBundles);
                    // Flags 0 make this a two-way call that blocks until the remote side replies;
                    // code 4 identifies this method in the transaction.
                    this.remote.transact(4, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply before the result
                    // is read.
                    _reply.readException();
                    success = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return success;
            }

            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean success;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    success = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return success;
            }

            /**
             * The flags are sent unchanged as a long; the reply int decides the boolean result the
             * same way as in the other calls.
             */
            public boolean warmup(long flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean success;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    success = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return success;
            }
        }
    }
}
