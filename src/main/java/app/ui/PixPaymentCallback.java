/*
 * Checks the status of one Pix payment. A single instance can serve as the work step, the success
 * callback and the error callback of MainActivity.runAsync: run() fetches the payment record,
 * onResult reacts to it, and onError schedules a retry. Each callback returns early once the
 * payment is no longer active, and otherwise clears the pending flag that checkPayment set, so the
 * poll loop can start another check.
 */
package app.ui;

import android.os.SystemClock;

import java.io.IOException;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixPaymentCallback
implements JsonTask,
JsonCallback,
ErrorCallback {
    public final PixPayment payment;

    public PixPaymentCallback(PixPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onResult(JSONObject jSONObject) {
        PixPayment pixPayment = this.payment;
        if (!pixPayment.isActive()) {
            return;
        }
        // Cleared here so that PixPollTask can start the next check once retryAt has passed.
        pixPayment.pending = false;
        JSONObject jSONObject2 = jSONObject.optJSONObject("payment");
        if (jSONObject2 == null) {
            // A response without a payment object is treated like a failure, and another check is
            // allowed 5 seconds from now.
            pixPayment.retryAt = SystemClock.elapsedRealtime() + 5000L;
            pixPayment.statusView.setText("Ainda n\u00e3o foi poss\u00edvel confirmar. Tente novamente.");
            return;
        }
        String string = jSONObject2.optString("status");
        MainActivity mainActivity = pixPayment.activity;
        if (string.equals("COMPLETED")) {
            JSONObject jSONObject3 = jSONObject.optJSONObject("user");
            if (jSONObject3 != null) {
                mainActivity.user = jSONObject3;
            }
            pixPayment.finished = true;
            mainActivity.toast("Pagamento confirmado. Seu plano est\u00e1 ativo.");
            // Both plan callbacks are cleared before the cancel action runs, so anything it calls
            // sees no plan pending; when there is no cancel action, the home screen is shown.
            Runnable runnable = mainActivity.planCancelAction;
            mainActivity.planAction = null;
            mainActivity.planCancelAction = null;
            if (runnable != null) {
                runnable.run();
                return;
            }
            mainActivity.showHome();
            return;
        }
        // The expiry time is refreshed from this response before deciding whether the code is
        // still usable.
        pixPayment.readValidity(jSONObject2);
        long l = SystemClock.elapsedRealtime();
        if (string.equals("PENDING") && (pixPayment.expiresAt <= 0L || l < pixPayment.expiresAt) && !pixPayment.pixCode.isEmpty()) {
            // Next check between 5 and 60 seconds from now, as suggested by the server.
            pixPayment.retryAt = Math.max(5000L, Math.min(60000L, jSONObject2.optLong("retryAt") - System.currentTimeMillis())) + l;
            pixPayment.statusView.setText("Aguardando confirma\u00e7\u00e3o do pagamento\u2026");
            return;
        }
        // Every other outcome ends this payment: any status other than COMPLETED or PENDING, a
        // passed expiry time, or an empty Pix code.
        pixPayment.finished = true;
        // Reports the code as expired when the status is EXPIRED or the local expiry time has
        // passed, and as unavailable otherwise.
        String string2 = !(string.equals("EXPIRED") || pixPayment.expiresAt > 0L && l >= pixPayment.expiresAt) ? "Este Pix est\u00e1 indispon\u00edvel. Gere outro c\u00f3digo." : "Este Pix expirou. Gere outro c\u00f3digo.";
        mainActivity.toast(string2);
        mainActivity.showPlans();
    }

    @Override
    public void onError(Exception exception) {
        PixPayment pixPayment = this.payment;
        if (!pixPayment.isActive()) {
            return;
        }
        pixPayment.pending = false;
        // Any failure allows another check after 5 seconds, the same as a response without a
        // payment object.
        pixPayment.retryAt = SystemClock.elapsedRealtime() + 5000L;
        pixPayment.statusView.setText("Ainda n\u00e3o foi poss\u00edvel confirmar. Tente novamente.");
    }

    @Override
    public JSONObject run() throws IOException {
        PixPayment pixPayment = this.payment;
        return pixPayment.activity.apiClient.request("/api/payments/" + ApiClient.urlEncode(pixPayment.paymentId), null, null);
    }
}
