/*
 * A focusable, clickable featured card that shows one item's artwork, with its title over a
 * gradient at the bottom. bindImage adds a new image view behind the current one and loads artwork
 * through the activity's ArtworkCache. FeaturedImageUpdate then either calls showFeatured, which
 * removes the old image and records the new index, or removes the new image. imageView and
 * featuredIndex are the state that carousel code reads.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
		titleView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, -687272426}));
		titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		// The title spans the full width at the bottom.
		addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	// Adds a new image behind the current one and loads the item's artwork into it,
	// using a cached or smaller version first when one is available.
	public final void bindImage(int index, boolean focusCheck, Runnable onDone) {
		final MainActivity activity = this.activity;
		JSONObject item = activity.featuredItems.get(index);
		LinearLayout layout = activity.carouselLayout;
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		image.setBackgroundColor(-16183786);
		// Index 0 puts the new image below the current image and the title, so it stays covered
		// until the old image is removed.
		this.addView(image, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// On the first bind there is no current image, so the new one is shown at once rather than
		// after loading.
		if (imageView == null) {
			showFeatured(image, item, index);
		}
		ArtworkCache imageLoader = activity.imageLoader;
		String url = MainActivity.imageUrl(item, true);
		TabSelectedCheck tabCheck = new TabSelectedCheck(this, layout);
		FeaturedImageUpdate update = new FeaturedImageUpdate(this, focusCheck, image, onDone, item, index);
		// Both URLs come from the same source at widths 900 and 300, and the main URL is set as
		// the view's tag before any loading starts.
		String mainUrl = ArtworkCache.normalizeUrl(900, url);
		String thumbUrl = ArtworkCache.normalizeUrl(300, url);
		image.setTag(mainUrl);
		// An empty URL has nothing to load, so the update runs straight away and the image keeps
		// its background color.
		if (mainUrl.isEmpty()) {
			update.run();
		} else {
			BitmapCache memoryCache = imageLoader.memoryCache;
			// A full-size bitmap already in memory finishes the bind without any loading.
			Bitmap thumb = memoryCache.get(mainUrl);
			if (thumb != null) {
				image.setImageBitmap(thumb);
				update.run();
			} else {
				// The same one-element skip array is handed to both the thumbnail consumer and the
				// main callback.
				boolean[] skip = new boolean[] {false};
				ImageLoadCallback mainCallback = new ImageLoadCallback(tabCheck, mainUrl, image, skip, update);
				// A thumbnail is only used when its URL differs from the main one; it comes from
				// memory or the small executor, while the main image always loads on the large
				// executor.
				if (!thumbUrl.equals(mainUrl)) {
					thumb = memoryCache.get(thumbUrl);
					if (thumb != null) {
						mainCallback.accept(thumb);
					} else {
						BitmapDeliveryConsumer bitmapTask = new BitmapDeliveryConsumer(skip, mainCallback, 1);
						imageLoader.load(thumbUrl, 300, imageLoader.smallExecutor, bitmapTask);
					}
				}
				imageLoader.load(mainUrl, 900, imageLoader.largeExecutor, mainCallback);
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
