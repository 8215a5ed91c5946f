/*
 * Waits until a view is drawn at least partly on screen for the current request, then removes its
 * watchers and runs a callback once. It shares state with AttachPreDrawListener: the bounds Rect,
 * the observer and the pre-draw listener it removes.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final AttachPreDrawListener listener;
    public final int requestId;
    public final View view;
    public final Runnable callback;

    public OneShotPreDrawListener(final AttachPreDrawListener listener, final int requestId, final View view, final Runnable callback) {
        super();
        this.listener = listener;
        this.requestId = requestId;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final boolean onPreDraw() {
        final int requestId = this.requestId;
        final View view = this.view;
        final Runnable callback = this.callback;
        // getGlobalVisibleRect returns false while the view is entirely off screen or clipped;
        // returning true keeps frames drawing while the listener waits.
        if (requestId != listener.activity.requestId || !view.getGlobalVisibleRect(listener.bounds)) return true;
        if (listener.observer != null && listener.observer.isAlive()) {
            listener.observer.removeOnPreDrawListener(listener.preDrawListener);
        }
        // Clearing the observer and the attach listener ends both watchers before the callback
        // runs.
        listener.observer = null;
        view.removeOnAttachStateChangeListener(listener);
        callback.run();
        return true;
    }
}
