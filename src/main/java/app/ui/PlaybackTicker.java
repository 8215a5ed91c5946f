/*
 * Sends the "play" telemetry event for an item in the background (BackgroundApiTask kind 0); the
 * answer and any error are ignored.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlaybackTicker implements Runnable {
    public final MainActivity activity;
    public final JSONObject item;

    public PlaybackTicker(MainActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.runAsync(new BackgroundApiTask(this, item, 0), new NullCallback(0), new NullCallback(0));
    }
}
