/*
 * Holds the state of one Pix payment on screen: its id and code, the views it updates, its expiry
 * and next-retry times on the elapsed-realtime clock, and its pending and finished flags.
 * PixPollTask reads the times to decide when to call checkPayment. checkPayment runs a
 * PixPaymentCallback, and that callback writes the times and flags back.
 */
package app.ui;

import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixPayment {
    public TextView statusView;
    public ImageView qrView;
    /**
     * 0 means no expiry is known; otherwise this is an elapsed-realtime instant.
     */
    public long expiresAt;
    /**
     * Elapsed-realtime instant before which the poll loop starts no automatic check.
     */
    public long retryAt;
    public boolean pending;
    public boolean finished;
    public final MainActivity activity;
    /**
     * The activity's request id at creation; once requestId changes, isActive returns false and
     * all further polling and callbacks stop.
     */
    public final int sessionId;
    public final String paymentId;
    public final String pixCode;

    public PixPayment(MainActivity activity, JSONObject jSONObject, JSONObject jSONObject2) {
        this.activity = activity;
        this.sessionId = activity.requestId;
        this.paymentId = jSONObject.optString("id");
        this.pixCode = jSONObject.optString("code");
        this.readValidity(jSONObject);
    }

    public final boolean isActive() {
        return !this.finished && this.sessionId == this.activity.requestId && !this.activity.isDestroyed();
    }

    public final void checkPayment(boolean bl) {
        if (this.isActive()) {
            // pending stays true until a callback clears it, so at most one check is in flight at
            // a time.
            if (this.pending) {
                return;
            }
            this.pending = true;
            // Only forced checks show the "checking" status; periodic checks run without changing
            // the text.
            if (bl) {
                this.statusView.setText("Verificando pagamento\u2026");
            }
            PixPaymentCallback task = new PixPaymentCallback(this);
            PixPaymentCallback callback = new PixPaymentCallback(this);
            PixPaymentCallback errorCallback = new PixPaymentCallback(this);
            this.activity.runAsync(task, callback, errorCallback);
        }
    }

    /** Sets the expiry time, on the elapsed-realtime clock, from the payment's validity. */
    public final void readValidity(JSONObject jSONObject) {
        // Nothing changes when validForMs is absent. With validForMs 600000, the expiry becomes
        // now + 600000 ms. With validForMs at 0 or below but a positive expiresAt, the max makes
        // the expiry now, so the code counts as expired at once.
        if (jSONObject.has("validForMs")) {
            long l = jSONObject.optLong("validForMs");
            if (l > 0L || jSONObject.optLong("expiresAt") > 0L) {
                long l2 = SystemClock.elapsedRealtime();
                this.expiresAt = Math.max(0L, l) + l2;
            }
        }
    }
}
