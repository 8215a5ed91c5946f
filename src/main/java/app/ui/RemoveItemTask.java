/*
 * Runnable that asks the API to remove an item from watch history and then hands the outcome to
 * the activity's main handler. The constructor only captures a row's views, the items array, its
 * key and index, and a shared failed flag array. run sends the request, then posts a
 * ContinueWatchingRemover with the views on success, or an ActionRunnable with the failed array on
 * any exception.
 */
package app.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class RemoveItemTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject item;
    public final int index;
    public final String key;
    public final JSONObject[] items;
    public final TextView titleView;
    public final TextView subtitleView;
    public final boolean enabled;
    public final TextView badgeView;
    public final LinearLayout container;
    public final TextView statusView;
    public final boolean[] failed;

    public RemoveItemTask(int index, LinearLayout container, TextView titleView, TextView subtitleView, TextView badgeView,
                          TextView statusView, String key, JSONObject item, MainActivity activity,
                          boolean enabled, JSONObject[] items, boolean[] failed) {
        this.activity = activity;
        this.item = item;
        this.index = index;
        this.key = key;
        this.items = items;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.enabled = enabled;
        this.badgeView = badgeView;
        this.container = container;
        this.statusView = statusView;
        this.failed = failed;
    }

    @Override
    public void run() {
        JSONObject item = this.item;
        int index = this.index;
        String key = this.key;
        JSONObject[] items = this.items;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        boolean enabled = this.enabled;
        TextView badgeView = this.badgeView;
        LinearLayout container = this.container;
        TextView statusView = this.statusView;
        MainActivity activity = this.activity;
        // The request blocks until it returns or throws, and both outcomes are posted to this
        // handler. As a result, this task never touches the captured views itself.
        Handler handler = activity.mainHandler;
        try {
            activity.apiClient.request(MainActivity.watchHistoryPath(item), MainActivity.jsonOf("action", "remove"), null);
            handler.post(new ContinueWatchingRemover(activity, index, key, items, titleView, subtitleView, enabled,
                    badgeView, container, statusView));
        } catch (Exception failure) {
            handler.post(new ActionRunnable(index, key, activity, failed));
        }
    }
}
