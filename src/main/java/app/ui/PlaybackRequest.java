/*
 * One request object for several player and title calls: run picks the endpoint by kind, and
 * onResult and onError drive the periodic playback-screen pulse. Both callbacks act only while
 * path still equals activity.pendingUrl, and both clear pendingFlag. A success schedules the next
 * pulse in 25 seconds; a failure either reacts to a screen limit, retries in 4 seconds, or leaves
 * the player with a message.
 */
package app.ui;

import android.os.SystemClock;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class PlaybackRequest implements JsonTask, JsonCallback, ErrorCallback {
        public final int kind;
        public final MainActivity activity;
        public final String path;

        public PlaybackRequest(MainActivity activity, String path, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void onResult(JSONObject object) {
            MainActivity activity = this.activity;
            // Only the pulse still pending reacts; an answer for an older path is ignored.
            if (path.equals(activity.pendingUrl)) {
                activity.pendingFlag = false;
                // The time of the last success is the start of the retry window used in onError.
                activity.lastTickMillis = SystemClock.elapsedRealtime();
                activity.scheduleSeekTick(25000L);
            }
        }

        @Override
        public void onError(Exception e) {
            MainActivity mainActivity = this.activity;
            if (path.equals(mainActivity.pendingUrl)) {
                mainActivity.pendingFlag = false;
                int statusCode = 0;
                ApiException ex = null;
                if (e instanceof ApiException) {
                    ex = (ApiException) e;
                }
                if (ex != null) statusCode = ex.statusCode;
                // A screen-limit error is recognized by its error code, not by its status.
                boolean limit = ex != null && ex.errorCode.equals("SCREEN_LIMIT");
                // The limit screen is shown only with a player session to hand over and outside
                // picture-in-picture; otherwise the error falls through to the retry rules.
                if (limit && mainActivity.pendingPlayer != null && !mainActivity.isInPictureInPictureMode()) {
                    PlayerSession nav = mainActivity.pendingPlayer;
                    mainActivity.exitPlayer();
                    String title = MainActivity.titleOf(mainActivity.currentTitle);
                    mainActivity.showScreen("player", title, true);
                    mainActivity.showScreenLimit(ex.limit, nav);
                } else {
                    // Retries unless the status is 409, 401 or 403 or the window has run out. With
                    // pendingDelayMillis 60000 and the last success 30000 ms ago, a 500 retries in
                    // 4 s; the same error 70000 ms after the last success gives up.
                    boolean retry = statusCode != 409
                            && statusCode != 401
                            && statusCode != 403
                            && SystemClock.elapsedRealtime() - mainActivity.lastTickMillis < mainActivity.pendingDelayMillis;
                    if (retry) {
                        mainActivity.scheduleSeekTick(4000L);
                    } else {
                        // Status 0 means the error was not an ApiException, so a fixed connection
                        // message replaces its own text.
                        String message = statusCode == 0
                                ? "A conexão com o StreamBox foi interrompida."
                                : e.getMessage();
                        mainActivity.handleBack();
                        mainActivity.toast(message);
                    }
                }
            }
        }

        @Override
        public JSONObject run() throws IOException, JSONException {
            switch (kind) {
                case 0:
                    return activity.apiClient.request(this.path, null, null);
                case 1:
                    return activity.apiClient.request(this.path, null, null);
                case 2:
                    // Reads the current "saved" flag, then sends the opposite value to the same
                    // path, so each call flips it; this makes two requests.
                    Object[] pairs = new Object[2];
                    pairs[0] = "saved";
                    MainActivity mainActivity = activity;
                    boolean currentSaved = mainActivity.apiClient.request(this.path, null, null).optBoolean("saved");
                    ApiClient client = mainActivity.apiClient;
                    pairs[1] = (!currentSaved);
                    return client.request(this.path, MainActivity.jsonOf(pairs), null);
                case 3:
                    // Pulse for the playback screen, with path used as the screen value.
                    return activity.apiClient.request("/api/playback-screen", MainActivity.jsonOf("screen", this.path, "action", "pulse"), null);
                default:
                    // Any other kind treats path as a title id and URL-encodes it into the path.
                    return activity.apiClient.request("/api/titles/" + ApiClient.urlEncode(this.path), null, null);
            }
        }
    }
