/*
 * A focusable, clickable featured card that shows one item's artwork, with its title over a
 * gradient at the bottom. bindImage adds a new image view behind the current one and loads artwork
 * through the activity's ArtworkCache. FeaturedImageUpdate then either calls showFeatured, which
 * removes the old image and records the new index, or removes the new image. imageView and
 * featuredIndex are the state that carousel code reads.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class FeaturedCard extends FrameLayout {
	public final MainActivity activity;
	public final TextView titleView;
	public ImageView imageView;
	/**
	 * Stays -1 until an image has been shown; MultiActionRunnable mode 2 compares it with the
	 * index it expects.
	 */
	public int featuredIndex = -1;

	public FeaturedCard(MainActivity activity) {
		super(activity);
		this.activity = activity;
		setId(View.generateViewId());
        setFocusableInTouchMode(true);
		this.setBackground(activity.createRoundedBox(-16183786, 14, -14272439));
		this.setClipToOutline(true);
		this.setOnClickListener(new ClickDispatcher(this, 1));
        titleView = activity.createText("", 18, -854273, true);
		titleView.setTextSize(activity.scaledSize(27.0F));
		titleView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setPadding(activity.dp(24.0F), activity.dp(26.0F), activity.dp(24.0F), activity.dp(14.0F));
		// The gradient runs from transparent at the top to the given color at the bottom, behind
		// the title text.
		titleView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0, -687272426}));
		titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the full width at the
		// bottom.
		addView(titleView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}

	// Adds a new image behind the current one and loads the item's artwork into it,
	// using a cached or smaller version first when one is available.
	public final void bindImage(int index, boolean focusCheck, Runnable onDone) {
		final MainActivity activity = this.activity;
		JSONObject item = (JSONObject) activity.featuredItems.get(index);
		LinearLayout layout = activity.carouselLayout;
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		image.setBackgroundColor(-16183786);
		// Index 0 puts the new image below the current image and the title, so it stays covered
		// until the old image is removed.
		this.addView(image, 0, new FrameLayout.LayoutParams(-1, -1));
		// On the first bind there is no current image, so the new one is shown at once rather than
		// after loading.
		if (imageView == null) {
			showFeatured(image, item, index);
		}
		ArtworkCache imageLoader = activity.imageLoader;
		String url = MainActivity.imageUrl(item, true);
		TabSelectedCheck tabCheck = new TabSelectedCheck(this, layout);
		FeaturedImageUpdate update = new FeaturedImageUpdate(this, focusCheck, image, onDone, item, index);
		final FeaturedImageUpdate updateListener = update;
		final TabSelectedCheck checkCallback = tabCheck;
		final ImageView imageView = image;
		ArtworkCache artworkCache = imageLoader;
		// Both URLs come from the same source at widths 900 and 300, and the main URL is set as
		// the view's tag before any loading starts.
		String mainUrl = ArtworkCache.normalizeUrl(900, url);
		String thumbUrl = ArtworkCache.normalizeUrl(300, url);
		imageView.setTag(mainUrl);
		// An empty URL has nothing to load, so the update runs straight away and the image keeps
		// its background color.
		if (mainUrl.isEmpty()) {
			updateListener.run();
		} else {
			LruCache memoryCache = artworkCache.memoryCache;
			// A full-size bitmap already in memory finishes the bind without any loading.
			Bitmap thumb = (Bitmap) memoryCache.get(mainUrl);
			if (thumb != null) {
				imageView.setImageBitmap(thumb);
				updateListener.run();
			} else {
				// The same one-element skip array is handed to both the thumbnail consumer and the
				// main callback.
				boolean[] skip = new boolean[] {false};
				ImageLoadCallback closer = new ImageLoadCallback(checkCallback, mainUrl, imageView, skip, updateListener);
				// A thumbnail is only used when its URL differs from the main one; it comes from
				// memory or the small executor, while the main image always loads on the large
				// executor.
				if (!thumbUrl.equals(mainUrl)) {
					thumb = (Bitmap) memoryCache.get(thumbUrl);
					if (thumb != null) {
						closer.accept(thumb);
					} else {
						BitmapDeliveryConsumer bitmapTask = new BitmapDeliveryConsumer(skip, closer, 1);
						artworkCache.load(thumbUrl, 300, artworkCache.smallExecutor, bitmapTask);
					}
				}
				artworkCache.load(mainUrl, 900, artworkCache.largeExecutor, closer);
			}
		}
	}

	// Makes the given image the current one and shows the item's title.
	public final void showFeatured(ImageView image, JSONObject item, int index) {
		// Only a different view is removed, so calling again with the current image keeps it.
		if (imageView != null && imageView != image) {
			removeView(imageView);
		}
		imageView = image;
		featuredIndex = index;
		titleView.setText(MainActivity.titleOf(item));
		// The tag joins a fixed prefix with the item id, e.g. "featured:42" for id 42.
		setTag("featured:" + item.optString("id"));
		setContentDescription(MainActivity.titleOf(item));
	}
}
