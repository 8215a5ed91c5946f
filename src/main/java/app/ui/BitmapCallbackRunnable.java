/*
 * Hands a bitmap, possibly null, to a consumer when run; posted to the main handler so the consumer
 * sees the result on that thread.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class BitmapCallbackRunnable implements Runnable {
    public final int kind;
    public final Consumer delegate;
    public final Bitmap bitmap;

    public BitmapCallbackRunnable(Consumer delegate, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        delegate.accept(bitmap);
    }
}
