/*
 * Runnable that carries out one of four actions, picked by the kind, on loosely typed fields. Kind
 * 0 loads a bitmap for a pending cache request and then always completes and unregisters it. Kind
 * 1 moves focus back to a message view only if nothing changed in between. Kind 2 reports a failed
 * title removal and frees its busy flag. The default kind removes a view from a frame and reports
 * the position to a consumer. The two typed constructors fix kinds 1 and 2 and use position as a
 * request id. As an error callback it just runs its kind, which kind 2 is used for.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import tech.aircine.tv.MainActivity;

public final class ActionRunnable implements Runnable, ErrorCallback {
    public final int kind;
    public final Object activity;
    public final int position;
    public final Object view;
    public final Object extra;

    public ActionRunnable(Object activity, Object view, Object extra, int position, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.extra = extra;
        this.position = position;
    }

    public ActionRunnable(MainActivity activity, int position, TextView messageView, View focus) {
        kind = 1;
        this.activity = activity;
        this.position = position;
        view = messageView;
        extra = focus;
    }

    public ActionRunnable(int position, String key, MainActivity activity, boolean[] busy) {
        kind = 2;
        this.activity = activity;
        this.position = position;
        extra = key;
        view = busy;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ArtworkCache cache = (ArtworkCache) activity;
                CompletableFuture request = (CompletableFuture) view;
                String url = (String) extra;
                ConcurrentHashMap pending = cache.inFlight;
                try {
                    // If fetchBitmap throws, the exception leaves the task, but the finally block
                    // still releases waiters with null.
                    request.complete(cache.fetchBitmap(position, url));
                } finally {
                    // Always release waiters and drop the in-flight entry.
                    request.complete(null);
                    // The two-argument remove only drops the map entry if it still points to this
                    // request, so a newer request for the same URL stays registered.
                    pending.remove(url, request);
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.activity;
                // Focus is moved only if the screen's request id is unchanged, the message view is
                // still attached and focus still sits on the view that had it when this was
                // scheduled.
                if (position == activity.requestId && ((TextView) view).isAttachedToWindow() && activity.rootLayout.findFocus() == extra) {
                    ((TextView) view).requestFocus();
                }
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) this.activity;
                // The busy flag is freed and the toast shown only if the same screen is still the
                // current one, so a late failure does not affect another screen.
                if (activity.isCurrentScreen(position, (String) extra)) {
                    ((boolean[]) view)[0] = false;
                    activity.toast("Não foi possível tirar o título.");
                }
                return;
            }
            default: {
                ((FrameLayout) activity).removeView((FrameLayout) view);
                ((IntConsumer) extra).accept(position);
                return;
            }
        }
    }

    @Override
    public void onError(Exception e) {
        run();
    }
}
