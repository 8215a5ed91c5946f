/*
 * Runnable that opens the player screen for an item. It forwards the season, episode, speed,
 * autoPlay flag and extra JSON captured at construction unchanged to
 * MainActivity.showPlayerScreen, on whatever thread runs it.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class LaunchTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject item;
    public final int season;
    public final int episode;
    public final float speed;
    public final boolean autoPlay;
    public final JSONObject extra;

    public LaunchTask(MainActivity activity, JSONObject item, int season, int episode,
                      float speed, boolean autoPlay, JSONObject extra) {
        this.activity = activity;
        this.item = item;
        this.season = season;
        this.episode = episode;
        this.speed = speed;
        this.autoPlay = autoPlay;
        this.extra = extra;
    }

    @Override
    public void run() {
        JSONObject item = this.item;
        activity.showPlayerScreen(item, season, episode, speed, autoPlay, extra);
    }
}
