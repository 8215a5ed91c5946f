/*
 * One Runnable whose mode picks an action, with target and view cast to that mode's types. Modes
 * 0, 1 and 3 act only while requestId still matches the activity's. Mode 2 ends a carousel step.
 * Any other mode builds a Pix QR bitmap on the calling thread and posts it to the main handler.
 * Callers must pass the types the chosen mode casts to, or run throws ClassCastException.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Map;

import tech.aircine.tv.MainActivity;

public final class MultiActionRunnable implements Runnable {
	public final int mode;
	public final Object target;
	public final int requestId;
	public final Object view;
	public MultiActionRunnable(int requestId, int mode, Object target, Object view) {
		this.mode = mode;
		this.target = target;
		this.requestId = requestId;
		this.view = view;
	}
	/**
	 * Builds a mode 2 task; here requestId carries the featured index the card should show when
	 * the step ends.
	 */
	public MultiActionRunnable(MainActivity activity, FeaturedCard card, int requestId) {
		this.mode = 2;
		this.target = activity;
		this.view = card;
		this.requestId = requestId;
	}
	@Override
	public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                final int requestId = this.requestId;
                final SavedScrollState state = (SavedScrollState) view;
                // The restore also needs the saved state to still be the activity's current one,
                // so an older state object is ignored.
                if (requestId == activity.requestId && activity.restoredState == state) {
                    View focusTarget = state.findTarget(activity.rootLayout, activity.scrollView, true);
                    // The pending restore is ended even when no view is found.
                    activity.cancelScrollRestore();
                    if (focusTarget != null) {
                        state.restore(focusTarget, activity.scrollView);
                    }
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                final int requestId = this.requestId;
                final Runnable action = (Runnable) view;
                if (requestId == activity.requestId) {
                    action.run();
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                // The busy flag is cleared in every case, even when the card shows another index.
                activity.carouselBusy = false;
                if (((FeaturedCard) view).featuredIndex == requestId) {
                    activity.featuredIndex = requestId;
                    // The carousel index wraps with modulo; e.g. index 4 of 5 children becomes 0.
                    activity.carouselIndex = (activity.carouselIndex + 1) % activity.carouselLayout.getChildCount();
                    activity.preloadNext();
                }
                activity.scheduleCarouselStep();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                final int requestId = this.requestId;
                LinearLayout grid = (LinearLayout) view;
                if (requestId == activity.requestId) {
                    grid.removeAllViews();
                    // An empty query leaves the grid cleared and loads nothing.
                    if (!activity.searchQuery.isEmpty()) {
                        // The query is URL-encoded and appended after fixed sort and titleOnly
                        // parameters.
                        activity.loadGrid(grid, "", "&sort=attention&titleOnly=1&q=" + ApiClient.urlEncode(activity.searchQuery), 0);
                    }
                }
                return;
            }
            default: {
                // Renders the Pix code as a black and white QR bitmap.
                final int qrSize = this.requestId;
                final PixPayment payment = (PixPayment) target;
                final String pixCode = payment.pixCode;
                MainActivity activity = payment.activity;
                Bitmap qrBitmap = null;
                try {
                    // The matrix size may differ from qrSize, so the pixel array is sized from
                    // the matrix width.
                    BitMatrix matrix = new QRCodeWriter().encode(pixCode, BarcodeFormat.QR_CODE, qrSize, qrSize, Map.of(EncodeHintType.MARGIN, 1));
                    int size = matrix.getWidth();
                    int[] pixels = new int[size * size];
                    for (int y = 0, i = 0; y < size; ++y) {
                        for (int x = 0; x < size; ++x, ++i) {
                            // Pixels are stored row by row at i = y * size + x; set modules become
                            // opaque black, the rest opaque white.
                            pixels[i] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    }
                    qrBitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
                } catch (Exception ignored) {
                }
                // When run on ioExecutor, as PixCallback does, only the view update comes back to
                // the main thread.
                activity.mainHandler.post(new DeferredAction(payment, qrBitmap, (TextView) view, 8));
                return;
            }
        }
	}
}
