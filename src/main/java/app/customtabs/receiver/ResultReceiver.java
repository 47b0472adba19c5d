/*
 * Wraps a result callback so it can cross a process boundary inside a Parcel, and calls
 * onReceiveResult when a result comes back through send. A new instance is built only from a
 * Parcel, by reading a binder back into callback. writeToParcel puts that binder back into the
 * Parcel, creating a local stub first if callback is empty. Subclasses override onReceiveResult to
 * handle each result.
 */
package app.customtabs.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {

    /**
     * Final and set to null, so no Handler can ever be assigned and send always takes its direct
     * branch.
     */
    final Handler handler = null;
    IResultReceiver callback;

    /**
     * Carries one result code and Bundle so that the result could be posted to a Handler and
     * delivered later.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    class ResultReceiverStub extends IResultReceiver.Stub {
        ResultReceiverStub() {
        }

        /**
         * Because handler is always null, onReceiveResult runs at once on whichever thread invoked
         * send.
         */
        public void send(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    ResultReceiver(Parcel in) {
        // Reads the strong binder written by writeToParcel and turns it back into a callback
        // interface.
        this.callback = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Under the lock, at most one stub is created even if several threads write at once, and later
     * writes reuse the same binder.
     */
    public void writeToParcel(Parcel out, int flags) {
        synchronized (this) {
            if (this.callback == null) {
                this.callback = new ResultReceiverStub();
            }

            out.writeStrongBinder(this.callback.asBinder());
        }
    }
}
