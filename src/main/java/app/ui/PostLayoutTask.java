/*
 * If showLoading is true, closes the season menu. Otherwise, shows the seasons from payload and
 * items in the left and right containers using the given column count. Either way, focus then
 * moves to seasonLabel. Packing this into a Runnable lets the caller run it later instead of
 * inline.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PostLayoutTask implements Runnable {
    public final MainActivity activity;
    public final boolean showLoading;
    public final JSONObject payload;
    public final JSONArray items;
    public final LinearLayout leftContainer;
    public final LinearLayout rightContainer;
    public final int columns;

    public PostLayoutTask(MainActivity activity, boolean showLoading, JSONObject payload, JSONArray items, LinearLayout leftContainer, LinearLayout rightContainer, int columns) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.payload = payload;
        this.items = items;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.columns = columns;
    }

    @Override
    public final void run() {
        if (showLoading) {
            activity.setSeasonMenuOpen(false);
        } else {
            activity.showSeasons(payload, items, leftContainer, rightContainer, columns);
        }
        // Focus is requested after both branches, so the user ends on the season label whichever
        // path ran.
        activity.seasonLabel.requestFocus();
    }
}
