/*
 * Delivers a decoded bitmap in one of two ways, chosen by the kind. Kind 0 posts it, even when
 * null, to the artwork cache's handler wrapped in a callback runnable. Any other kind passes it on
 * directly only when the shared cancelled flag is still false and the bitmap is not null.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class BitmapDeliveryConsumer implements Consumer {
    public final int kind;
    public final Object source;
    public final Consumer delegate;

    public BitmapDeliveryConsumer(Object source, Consumer delegate, int kind) {
        this.kind = kind;
        this.source = source;
        this.delegate = delegate;
    }

    @Override
    public void accept(Object o) {
        Bitmap bitmap = (Bitmap) o;
        switch (kind) {
            case 0: {
                ArtworkCache cache = (ArtworkCache) source;
                // Posting moves the delegate call onto the handler's thread rather than the thread
                // that decoded the bitmap.
                cache.handler.post(new BitmapCallbackRunnable(delegate, bitmap, 0));
                return;
            }
            default: {
                boolean[] cancelled = (boolean[]) source;
                // A request cancelled after decoding started, such as a recycled row, gets
                // nothing; null bitmaps are dropped here as well.
                if (!cancelled[0] && bitmap != null) {
                    delegate.accept(bitmap);
                }
                return;
            }
        }
    }
}
