/*
 * Handles a click that toggles the title's "Minha lista" flag, running the request off the main
 * thread with result and error callbacks that share the busy flag. Repeat clicks while a request
 * is in flight are ignored. Clicks are also ignored once the detail screen (request id and key) is
 * no longer the current one.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import tech.aircine.tv.MainActivity;

public final class TitleRemoveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Single-slot flag shared with both callbacks; it is set here and cleared by them, so it
     * blocks overlapping requests.
     */
    public final boolean[] busy;
    public final int requestId;
    public final String key;
    public final String myListPath;
    public final TextView myListButton;

    public TitleRemoveClickListener(MainActivity activity, boolean[] busy, int requestId, String key, String myListPath, TextView myListButton) {
        this.activity = activity;
        this.busy = busy;
        this.requestId = requestId;
        this.key = key;
        this.myListPath = myListPath;
        this.myListButton = myListButton;
    }

    @Override
    public void onClick(View button) {
        if (busy[0]) return;
        int requestId = this.requestId;
        String key = this.key;
        if (!activity.isCurrentScreen(requestId, key)) {
            return;
        }
        // Set before the async call so a second click arriving before any callback runs is already
        // rejected.
        busy[0] = true;
        activity.runAsync(new PlaybackRequest(activity, myListPath, 2),
                new RecommendationCallback(activity, busy, requestId, key, myListButton, 1),
                new ActionRunnable(requestId, key, activity, busy));
    }
}
