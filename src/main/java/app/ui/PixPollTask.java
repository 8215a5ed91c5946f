/*
 * Polls the state of a Pix payment from the main handler. Mode 0 runs a single forced check. Mode
 * 1 is a loop that starts a check once the retry time has passed, hides the QR code once the
 * expiry time passes, and posts a new mode-1 task every second until the payment is no longer
 * active.
 */
package app.ui;

import android.os.SystemClock;

import tech.aircine.tv.MainActivity;

public final class PixPollTask
implements Runnable {
    public final int mode;
    public final PixPayment payment;

    public PixPollTask(PixPayment payment, int n) {
        this.mode = n;
        this.payment = payment;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.payment.checkPayment(true);
            return;
        }
        PixPayment pixPayment = this.payment;
        // This is the only way the loop ends: once isActive is false, no new task is posted.
        if (!pixPayment.isActive()) return;
        long l = SystemClock.elapsedRealtime();
        long l2 = pixPayment.expiresAt;
        MainActivity activity = pixPayment.activity;
        // An expiresAt of 0 or less means no expiry is known, so only the retry branch applies.
        if (l2 > 0L && l >= l2) {
            // The code has expired: hide it and check once more.
            if (pixPayment.qrView != null) {
                pixPayment.qrView.setVisibility(4);
            }
            if (!pixPayment.pending && activity.resumed && l >= pixPayment.retryAt) {
                pixPayment.checkPayment(true);
            }
        } else if (activity.resumed && l >= pixPayment.retryAt && !pixPayment.pending) {
            pixPayment.checkPayment(false);
        }
        // The loop posts itself again after one second, whether or not a check was started.
        activity.mainHandler.postDelayed(new PixPollTask(pixPayment, 1), 1000L);
    }
}
