/*
 * A card over the player that counts down and then starts the following episode. The constructor
 * builds the hidden card and starts the first lookup on ioExecutor; ResumeCardTask then fills
 * nextEpisode or clears loading. updateCountdown, called repeatedly, shows the card near the end of
 * the video and subtracts elapsed time while playing or paused. When 10 seconds have run out it
 * calls playNext. finished stops all further work.
 */
package app.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;

import app.episodes.Episode;
import tech.aircine.tv.MainActivity;

public final class NextEpisodeCard {
	public final MainActivity activity;
	public final VideoView video;
	public final JSONObject title;
	public final int season;
	public final int episode;
	public final float[] speedSlot;
	public final ApiClient api;
	public final String showId;
	public final LinearLayout container;
	public final TextView titleLabel;
	public final TextView labelView;
	public final TextView countdownView;
	public Episode nextEpisode;
	public boolean loading;
	public boolean finished;
	public boolean paused;
	public long lastTick;
	/**
	 * Countdown length in milliseconds, reset whenever playback is outside the end window.
	 */
	public long remainingMs = 10_000;
	/**
	 * Counts lookups, including the one the constructor starts, so at most two are made.
	 */
	public int retries;
	public NextEpisodeCard(MainActivity activity, VideoView surface, FrameLayout root, JSONObject title, int season, int episode, float[] speedSlot) {
		this.activity = activity;
		this.video = surface;
		this.title = title;
		this.season = season;
		this.episode = episode;
		this.speedSlot = speedSlot;
		this.api = activity.apiClient;
		this.showId = MainActivity.escapedId(title);
		container = activity.newColumn();
		container.setVisibility(View.GONE);
		container.setPadding(activity.dpToPx(13.0F), activity.dpToPx(11.0F), activity.dpToPx(13.0F), activity.dpToPx(9.0F));
		container.setBackground(activity.createRoundedBox(-166584269, 15, -14139815));
		// The card is at most 318dp wide, and 28dp narrower than the screen on screens under
		// 346dp.
		int cardWidth = Math.min(318, activity.getResources().getConfiguration().screenWidthDp - 28);
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(activity.dpToPx(cardWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		cardParams.bottomMargin = activity.dpToPx(92.0F);
		cardParams.rightMargin = activity.dpToPx(14.0F);
		root.addView(container, cardParams);
		activity.addWithTopMargin(container, activity.createText("A seguir", 12, -7157505, true), 0);
		labelView = activity.createText("", 16, -854273, true);
		activity.addWithTopMargin(container, labelView, 5);
		titleLabel = activity.createText("", 13, -6245686, false);
		titleLabel.setSingleLine();
		titleLabel.setEllipsize(TextUtils.TruncateAt.END);
		activity.addWithTopMargin(container, titleLabel, 4);
		countdownView = activity.createButton("Próximo episódio", true, new ResumeCardTask(this, 2));
		activity.addWithTopMargin(container, countdownView, 9);
		activity.addWithTopMargin(container, activity.createButton("Continuar neste episódio", false, new ResumeCardTask(this, 3)), 5);
		loading = true;
		retries++;
		activity.ioExecutor.execute(new ResumeCardTask(this, 0));
	}
	// Shows the card near the end of the episode and counts down while playing.
	public final void updateCountdown() {
		// Work stops once finished, or once the activity plays a different VideoView.
		if (finished || activity.videoView != video) {
			return;
		}
		int duration = video.getDuration();
		// The end window is 1.5% of the duration, kept between 10 and 35 seconds; e.g. 2,400,000
		// ms gives 36,000, capped to 35,000.
		int threshold = Math.min(35000, Math.max(10000, (int) (duration * 0.015)));
		// While paused the card keeps its end state; otherwise an unknown duration or a position
		// before the window hides it and resets the countdown.
		if (!paused && (duration <= 0 || video.getCurrentPosition() < duration - threshold)) {
			container.setVisibility(View.GONE);
			remainingMs = 10_000;
			lastTick = 0L;
			return;
		}
		if (nextEpisode == null) {
			if (!loading && retries < 2) {
				loading = true;
				retries++;
				activity.ioExecutor.execute(new ResumeCardTask(this, 0));
			}
			return;
		}
		// In the background or in picture in picture the card hides, and lastTick is cleared so
		// the hidden time is not counted.
		if (!activity.resumed || activity.isInPictureInPictureMode()) {
			lastTick = 0L;
			container.setVisibility(View.GONE);
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (container.getVisibility() != View.VISIBLE) {
			// The card first appears only while the video plays or is paused.
			if (!video.isPlaying() && !paused) {
				return;
			}
			container.setVisibility(View.VISIBLE);
			lastTick = now;
		}
		if (lastTick > 0 && (video.isPlaying() || paused)) {
			// Each step counts at most 1.2 seconds, so a long gap between calls cannot skip most
			// of the countdown; e.g. a 5 s gap subtracts 1200.
			remainingMs -= Math.min(1_200, Math.max(0, now - lastTick));
		}
		lastTick = now;
		if (remainingMs <= 0) {
			playNext();
		} else {
			// Seconds round up; e.g. 9,001 ms left shows 10 s and 1 ms shows 1 s.
			countdownView.setText("Próximo episódio  ·  " + ((remainingMs + 999) / 1000) + " s");
		}
	}
	public final void playNext() {
		if (finished || activity.videoView != video || nextEpisode == null) {
			return;
		}
		// finished is set before playback stops, so a second call returns early.
		finished = true;
		activity.reportProgress(-1, true);
		activity.stopPlayback();
		// The first entry of speedSlot is passed on as the playback speed.
		activity.showPlayerScreen(title, nextEpisode.season, nextEpisode.number, speedSlot[0], false, null);
	}
}
