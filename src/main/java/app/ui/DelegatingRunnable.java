/*
 * Small runnable that picks its action from the kind: kind 0 trims the artwork disk cache, and any
 * other kind calls the target's click handler.
 */
package app.ui;

import android.view.View;

public final class DelegatingRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelegatingRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((ArtworkCache) target).trimDiskCache();
                break;
            default:
                // Replays the click without a source view.
                ((View.OnClickListener) target).onClick(null);
                break;
        }
    }
}
