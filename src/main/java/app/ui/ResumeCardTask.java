/*
 * Runs the steps of a NextEpisodeCard by mode. Mode 0 runs on the I/O executor: it finds the
 * episode after the card's season and episode, fetching the title's seasons when the title has
 * none, and posts the result to the main handler. On failure it posts mode 1 instead, which clears
 * loading. Mode 2 plays the next episode at once, and any other mode hides the card for good.
 */
package app.ui;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import app.episodes.Episode;
import tech.aircine.tv.MainActivity;

public final class ResumeCardTask implements Runnable {
	public final int mode;
	public final NextEpisodeCard card;
	public ResumeCardTask(NextEpisodeCard card, int mode) {
		this.mode = mode;
		this.card = card;
	}
	@Override public final void run() {
        switch (mode) {
            case 0: {
                final NextEpisodeCard card = this.card;
                JSONObject title = card.title;
                final MainActivity activity = card.activity;
                try {
                    JSONArray seasons = title.optJSONArray("seasons");
                    // The API is asked for seasons only when the title carries none.
                    if (seasons == null || seasons.length() == 0) {
                        seasons = activity.apiClient.request("/api/titles/" + MainActivity.escapedId(title), null, null).optJSONArray("seasons");
                    }
                    Episode next = Episode.findNext(seasons, card.season, card.episode, new ForwardingCallback(card));
                    activity.mainHandler.post(new UiTask(card, next, 6));
                } catch (Exception ignored) {
                    activity.mainHandler.post(new ResumeCardTask(card, 1));
                }
                return;
            }
            case 1: {
                card.loading = false;
                return;
            }
            case 2: {
                card.playNext();
                return;
            }
            default: {
                final NextEpisodeCard card = this.card;
                card.finished = true;
                card.container.setVisibility(View.GONE);
            }
        }
	}
}
