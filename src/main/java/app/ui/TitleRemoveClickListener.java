/*
 * Handles a click that removes a title, running the request off the main thread with result and
 * error callbacks that share the busy flag. Repeat clicks while a request is in flight are
 * ignored. Clicks are also ignored when the title is no longer the current one.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import tech.aircine.tv.MainActivity;

public final class TitleRemoveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Single-slot flag shared with both callbacks; it is set here and cleared by them, so it
     * blocks overlapping removals.
     */
    public final boolean[] busy;
    public final int titleId;
    public final String mediaType;
    public final String titleSlug;
    public final TextView statusView;

    public TitleRemoveClickListener(MainActivity activity, boolean[] busy, int titleId, String mediaType, String titleSlug, TextView statusView) {
        this.activity = activity;
        this.busy = busy;
        this.titleId = titleId;
        this.mediaType = mediaType;
        this.titleSlug = titleSlug;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View button) {
        if (busy[0]) return;
        int titleId = this.titleId;
        String mediaType = this.mediaType;
        if (!activity.isCurrentScreen(titleId, mediaType)) {
            return;
        }
        // Set before the async call so a second click arriving before any callback runs is already
        // rejected.
        busy[0] = true;
        activity.runAsync(new PlaybackRequest(activity, titleSlug, 2),
                new RecommendationCallback(activity, busy, titleId, mediaType, statusView, 1),
                new ActionRunnable(titleId, mediaType, activity, busy));
    }
}
