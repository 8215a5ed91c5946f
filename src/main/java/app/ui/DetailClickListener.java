/*
 * Opens the player for one item when clicked. On the detail screen it first copies seasonNumber
 * into savedSeason, then calls showPlayerScreen with speed 1, a true flag and null options.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class DetailClickListener implements View.OnClickListener {
	public final MainActivity activity;
	public final JSONObject item;
	public final int itemIndex;
	public final int requestId;

	public DetailClickListener(int itemIndex, int requestId, JSONObject item, MainActivity activity) {
		this.activity = activity;
		this.item = item;
		this.itemIndex = itemIndex;
		this.requestId = requestId;
	}

	@Override
	public final void onClick(View view) {
		MainActivity activity = this.activity;
		// currentScreen must not be null here, since equals is called on it.
		if (activity.currentScreen.equals("detail")) {
			activity.savedSeason = activity.seasonNumber;
		}
		activity.showPlayerScreen(item, itemIndex, requestId, 1f, true, null);
	}
}
