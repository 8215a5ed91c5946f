/*
 * Retry of a failed title-detail load (despite the name, which it shares with PixErrorHandler):
 * shows the detail screen again for the same path, title and item.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixRetryAction implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String path;
    public final String title;
    public final JSONObject item;

    public PixRetryAction(MainActivity activity, String path, String title, JSONObject item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.item = item;
    }

    @Override
    public void run() {
        activity.showDetail(path, title, item);
    }
}
