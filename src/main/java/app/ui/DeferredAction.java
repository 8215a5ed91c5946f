/*
 * Packs several small one-shot UI steps into one Runnable, chosen by kind, so they can be posted
 * or run later. What target, data and callback hold depends on kind, and the three-argument
 * constructor fixes kind 6 for delivering a JSON result. Cases 6 and 7 skip delivery once the
 * activity is destroyed, and the default case places the QR image of a PixPayment.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.IntConsumer;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class DeferredAction implements Runnable {
  public final int kind;
  public final Object target;
  public final Object data;
  public final Object callback;

  public DeferredAction(final Object target, final Object data, final Object callback, final int kind) {
    super();
    this.kind = kind;
    this.target = target;
    this.data = data;
    this.callback = callback;
  }

  public DeferredAction(final MainActivity target, final JsonCallback callback, final JSONObject data) {
    super();
    this.kind = 6;
    this.target = target;
    this.callback = callback;
    this.data = data;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
      // This compares references, not content: storing the same object again does nothing, while a
      // different object replaces the slot and then runs the callback.
      boolean changed = ((JSONObject[]) this.target)[0] != (JSONObject) this.data;
      if (changed) {
        ((JSONObject[]) this.target)[0] = (JSONObject) this.data;
        ((Runnable) this.callback).run();
      }
        break;
      }
      case 1: {
      ((MainActivity) this.target).showPixForm((JSONObject) this.data, (JSONObject) this.callback);
        break;
      }
      case 2: {
      ((LinearLayout) this.target).removeView((FrameLayout) this.data);
      // Once the last card has left the row, the outer layout passed as callback is emptied as
      // well.
      if (((LinearLayout) this.target).getChildCount() == 0) {
        ((LinearLayout) this.callback).removeAllViews();
      }
        break;
      }
      case 3: {
      ((MainActivity) this.target).openUrl("/watch/" + MainActivity.escapedId((JSONObject) this.data) + (String) this.callback);
        break;
      }
      case 4: {
      ((FrameLayout) this.target).removeView((FrameLayout) this.data);
      ((IntConsumer) this.callback).accept(0);
        break;
      }
      case 5: {
      MainActivity activity = (MainActivity) this.target;
      activity.hideKeyboard((EditText) this.data);
      // Removing the callback's pending posts first means it runs once now rather than again
      // later.
      activity.mainHandler.removeCallbacks((Runnable) this.callback);
      ((Runnable) this.callback).run();
        break;
      }
      case 6: {
      if (!((MainActivity) this.target).isDestroyed()) {
        ((JsonCallback) this.callback).onResult((JSONObject) this.data);
      }
        break;
      }
      case 7: {
      // Here data holds the ErrorCallback and callback holds the Exception, the reverse of the
      // roles in case 6.
      if (!((MainActivity) this.target).isDestroyed()) {
        ((ErrorCallback)this.data).onError((Exception)this.callback);
      }
        break;
      }
      default: {
      PixPayment payment = (PixPayment) this.target;
      // An inactive payment ignores an image that arrives late.
      if (!payment.isActive()) {
        return;
      }
      // A null bitmap shows a retry hint; otherwise the image is set only if the payment has no
      // expiry (expiresAt zero or less) or the elapsedRealtime clock has not yet reached it.
      if (((Bitmap) this.data) == null) {
        ((TextView) this.callback).setText("Não foi possível exibir o QR Code. Volte e tente novamente.");
      } else if (payment.expiresAt <= 0L
        || SystemClock.elapsedRealtime() < payment.expiresAt) {
        payment.qrView.setImageBitmap((Bitmap) this.data);
        }
        break;
      }
    }
  }
}
