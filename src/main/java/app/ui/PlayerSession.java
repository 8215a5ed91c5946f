/*
 * A playback that can be started again: kept as the activity's pendingPlayer while a screen lease
 * runs, it is the retry of the screen-limit screen and reopens the player for the same item,
 * season, episode and speed, playing at once.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlayerSession implements Runnable {
    public final MainActivity activity;
    public final JSONObject item;
    public final int season;
    public final int episode;
    public final float speed;

    public PlayerSession(MainActivity activity, JSONObject item, int season, int episode, float speed) {
        this.activity = activity;
        this.item = item;
        this.season = season;
        this.episode = episode;
        this.speed = speed;
    }

    @Override
    public void run() {
        activity.showPlayerScreen(item, season, episode, speed, true, null);
    }
}
