/*
 * Sends playback progress for one session to the watch-history endpoint. The first call with no
 * session id opens a session with a "begin" action and saves the returned id. Later calls send
 * "update", or "finish" when playback ended, with a revision that rises on each send. All network
 * and parse errors are swallowed so progress reporting never interrupts playback.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlaybackProgressTask implements Runnable {
        public final MainActivity activity;
        public final PlaybackSession session;
        public final int position;
        public final int duration;
        public final boolean finished;

        public PlaybackProgressTask(MainActivity activity, PlaybackSession session, int position, int duration, boolean finished) {
            this.activity = activity;
            this.session = session;
            this.position = position;
            this.duration = duration;
            this.finished = finished;
        }

        @Override
        public void run() {
            try {
                String path = MainActivity.watchHistoryPath(session.item);
                if (session.sessionId.isEmpty()) {
                    // The begin request carries the season and episode; later updates identify the
                    // playback only by the session id.
                    JSONObject started = activity.apiClient.request(path, MainActivity.params("action", "begin", "position", position, "duration", duration, "season", session.season, "episode", session.episode), null);
                    session.sessionId = started.optString("session");
                    // For a non-final report the begin request alone records this position, so
                    // nothing more is sent on this run.
                    if (!finished) return;
                }
                // If the server returned no session id, updates are skipped; the next run will try
                // "begin" again.
                if (session.sessionId.isEmpty()) return;
                // The revision is increased before sending, so the first update after begin is
                // sent as 1 when the counter starts at 0.
                JSONObject telemetry = MainActivity.params("action", finished ? "finish" : "update", "position", position, "duration", duration, "session", session.sessionId, "revision", ++session.revision);
                activity.apiClient.request(path, telemetry, null);
            } catch (Exception ignored) { }
        }
    }
