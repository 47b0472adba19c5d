/*
 * Tests the binder clients under Robolectric in one process. RemoteService plays the service end:
 * it checks the interface token, records each call's code and fields in the order they are read,
 * and replies with a set int or exception. The receiver test parcels a ResultReceiver and checks
 * that the copy shares its binder, so a send on the copy reaches the original.
 */
package app.customtabs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.customtabs.service.ICustomTabsCallback;
import app.customtabs.service.ICustomTabsService;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {

    /** The remote service: it records what each call sent and answers `answer`. */
    static class RemoteService extends Binder {
        /**
         * Each transaction appends its code and then its fields in read order; the tests index
         * into this list, so that order fixes the expected positions.
         */
        final List<Object> seen = new ArrayList<>();
        int answer = 1;
        RuntimeException failure;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("android.support.customtabs.ICustomTabsService");
            seen.add(code);
            // Code 2 carries a long; every other code starts with the session binder.
            if (code == 2) {
                seen.add(data.readLong());
            } else {
                seen.add(data.readStrongBinder());
            }
            if (code == 4) {
                seen.add(data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : "no url");
                seen.add(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data).getString("k") : "no extras");
                // The last field of code 4 is a typed Bundle list, which reads back as null when
                // the caller passed null, as seen.get(8) checks.
                seen.add(data.createTypedArrayList(Bundle.CREATOR));
            }
            if (failure != null) {
                reply.writeException(failure);
            } else {
                reply.writeNoException();
                reply.writeInt(answer);
            }
            return true;
        }
    }

    @Test
    public void serviceProxySendsEachCallsLayout() throws Exception {
        RemoteService remote = new RemoteService();
        ICustomTabsService service = ICustomTabsService.ICustomTabsServiceStub.asInterface(remote);
        assertSame(remote, service.asBinder());
        IBinder session = new Binder();
        ICustomTabsCallback callback = () -> session;

        assertTrue(service.warmup(7L));
        remote.answer = 0;
        assertFalse(service.newSession(callback));
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        service.mayLaunchUrl(callback, null, extras, null);
        // Positions 0 to 7 hold warmup's code and 7, newSession's code and binder, then
        // mayLaunchUrl's code, binder, absent url and the extras' "k" value.
        assertEquals(List.of(2, 7L, 3, session, 4, session, "no url", "v"), remote.seen.subList(0, 8));
        assertNull(remote.seen.get(8));

        remote.failure = new IllegalStateException("busy");
        assertThrows(IllegalStateException.class, () -> service.mayLaunchUrl(callback, Uri.parse("https://a.example"), null, List.of()));
        // The failing call still records its fields (9 code, 10 binder, 11 url), and the proxy
        // rethrows the exception that the reply carries.
        assertEquals(Uri.parse("https://a.example"), remote.seen.get(11));
    }

    static class Receiver extends ResultReceiver {
        int code;
        Bundle data;

        Receiver(Parcel in) {
            super(in);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }
    }

    @Test
    public void receiverTravelsAsItsBinderAndGetsResults() throws Exception {
        Parcel none = Parcel.obtain();
        none.writeStrongBinder(null);
        none.setDataPosition(0);
        Receiver original = new Receiver(none);

        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
        // The assertSame shows that writeToParcel sends the callback's binder and that CREATOR
        // wraps that same binder again.
        assertSame(original.callback.asBinder(), copy.callback.asBinder());

        Bundle result = new Bundle();
        // The assertSame on the bundle shows that the send reached onReceiveResult in this process
        // with the very object passed.
        copy.callback.send(5, result);
        assertEquals(5, original.code);
        assertSame(result, original.data);
    }
}
