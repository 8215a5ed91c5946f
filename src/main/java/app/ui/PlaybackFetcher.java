/*
 * JsonTask that fetches playback data for an item and may attach a resume position. run requests
 * /api/playback with the item's escaped id and the query. When resume is set, it uses the given
 * progress, or reads watch-history progress if that is null and fetchProgress is set.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlaybackFetcher implements JsonTask {
    public final MainActivity activity;
    public final JSONObject item;
    public final String query;
    public final boolean resume;
    public final JSONObject progress;
    public final boolean fetchProgress;
    public final int season;
    public final int episode;

    public PlaybackFetcher(MainActivity activity, JSONObject item, String query, boolean resume,
                           JSONObject progress, boolean fetchProgress, int season, int episode) {
        this.activity = activity;
        this.item = item;
        this.query = query;
        this.resume = resume;
        this.progress = progress;
        this.fetchProgress = fetchProgress;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        // A failure here propagates to the caller. Only the progress lookup below may fail
        // silently, which leaves playback without a resume position.
        JSONObject playback = activity.apiClient.request(
                "/api/playback/" + MainActivity.escapedId(item) + query, null, null);
        if (resume) {
            JSONObject currentProgress = progress;
            if (currentProgress == null && fetchProgress) {
                try {
                    currentProgress = activity.apiClient.request(
                            MainActivity.watchHistoryPath(item), null, null).optJSONObject("progress");
                } catch (Exception ignored) {
                    currentProgress = null;
                }
            }
            // Missing fields read as 0, so progress without season or episode matches season 0,
            // episode 0. A negative position is stored as 0.
            if (currentProgress != null && currentProgress.optInt("season") == season
                    && currentProgress.optInt("episode") == episode) {
                playback.put("resumePosition", Math.max(0, currentProgress.optInt("position")));
            }
        }
        return playback;
    }
}
