/*
 * Runs once a featured image has finished loading or has been skipped. When focusCheck is set and
 * the featured layout holds focus, the new image is removed instead of swapped in, so the visible
 * card does not change under the user; onDone runs in both cases.
 */
package app.ui;

import android.widget.ImageView;

import org.json.JSONObject;

public final class FeaturedImageUpdate implements Runnable {
	public final FeaturedCard card;
	public final boolean focusCheck;
	public final ImageView image;
	public final Runnable onDone;
	public final JSONObject item;
	public final int index;

	public FeaturedImageUpdate(FeaturedCard card, boolean focusCheck, ImageView image, Runnable onDone, JSONObject item, int index) {
		this.card = card;
		this.focusCheck = focusCheck;
		this.image = image;
		this.onDone = onDone;
		this.item = item;
		this.index = index;
	}

	@Override
	public final void run() {
		if (focusCheck && card.activity.featuredLayout.hasFocus()) {
			card.removeView(image);
		} else {
			card.showFeatured(image, item, index);
		}
		onDone.run();
	}
}
