/*
 * Handles the response to a playback start request and either starts the player or stops. The
 * result is dropped when the activity's requestId has moved on. A URL that fails the https check
 * shows a player error instead. In both cases, a positive screenLeaseMs with a content ref queues
 * a ScreenActionTask with mode 0 on the serial executor. A positive lease on a started playback
 * also stores pending state on the activity and schedules a seek tick before startPlayer runs.
 */
package app.ui;

import android.net.Uri;
import android.os.SystemClock;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlaybackStartCallback implements JsonCallback {
	public final MainActivity activity;
	public final int requestId;
	public final String contentRef;
	public final JSONObject item;
	public final int season;
	public final int episode;
	public final float speed;
	public final JSONObject progress;

	public PlaybackStartCallback(MainActivity activity, int requestId, String contentRef, JSONObject item, int season, int episode, float speed, JSONObject progress) {
		this.activity = activity;
		this.requestId = requestId;
		this.contentRef = contentRef;
		this.item = item;
		this.season = season;
		this.episode = episode;
		this.speed = speed;
		this.progress = progress;
	}

	@Override
	public final void onResult(JSONObject response) {
		final MainActivity activity = this.activity;
		final int requestId = this.requestId;
		final String contentRef = this.contentRef;
		final JSONObject item = this.item;
		final int season = this.season;
		final int episode = this.episode;
		final float speed = this.speed;
		final JSONObject progress = this.progress;
		// optLong returns 0 when screenLeaseMs is missing, so the lease branches below only run
		// for a positive value.
		long leaseMs = response.optLong("screenLeaseMs");
		// A newer request has replaced this one, so its result is dropped; e.g. requestId 4
		// against an activity at 5 returns here.
		if (requestId != activity.requestId) {
			if (leaseMs > 0 && contentRef != null) {
				activity.serialExecutor.execute(new ScreenActionTask(activity, contentRef, 0));
			}
			return;
		}
		Uri source = Uri.parse(response.optString("url"));
		// Only https URLs with a host and without user info are played in the app.
		if (!"https".equals(source.getScheme()) || source.getHost() == null || source.getUserInfo() != null) {
			if (leaseMs > 0 && contentRef != null) {
				activity.serialExecutor.execute(new ScreenActionTask(activity, contentRef, 0));
			}
			activity.showPlayerError(item, season, episode, "Este título está disponível no player do site.");
			return;
		}
		// The pending fields and lastTickMillis are all set before scheduleSeekTick, with the
		// start time taken from the monotonic elapsedRealtime clock.
		if (leaseMs > 0) {
			activity.pendingUrl = contentRef;
			activity.pendingPlayer = new PlayerSession(activity, item, season, episode, speed);
			activity.pendingDelayMillis = leaseMs;
			activity.lastTickMillis = SystemClock.elapsedRealtime();
			activity.scheduleSeekTick(25000L);
		}
		// The last argument is true only when no progress was given; resumePosition defaults to 0
		// when absent.
		activity.startPlayer(item, season, episode, response.optInt("resumePosition"), source, false, speed, progress == null);
	}

}
