/*
 * Opens the player for one item when clicked. On the detail screen it first copies seasonNumber
 * into savedSeason, then calls showPlayerScreen with speed 1, autoPlay true and no saved progress.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class DetailClickListener implements View.OnClickListener {
	public final MainActivity activity;
	public final JSONObject item;
	public final int season;
	public final int episode;

	public DetailClickListener(int season, int episode, JSONObject item, MainActivity activity) {
		this.activity = activity;
		this.item = item;
		this.season = season;
		this.episode = episode;
	}

	@Override
	public final void onClick(View view) {
		MainActivity activity = this.activity;
		// currentScreen must not be null here, since equals is called on it.
		if (activity.currentScreen.equals("detail")) {
			activity.savedSeason = activity.seasonNumber;
		}
		activity.showPlayerScreen(item, season, episode, 1f, true, null);
	}
}
