/*
 * Progress state of one playback: the item, season and episode being watched, the session id the
 * server returns on "begin" (empty until then) and the revision sent with each later update.
 */
package app.ui;

import org.json.JSONObject;

public final class PlaybackSession {
    public final JSONObject item;
    public final int season;
    public final int episode;
    public String sessionId = "";
    public int revision;

    public PlaybackSession(JSONObject item, int season, int episode) {
        this.item = item;
        this.season = season;
        this.episode = episode;
    }
}
