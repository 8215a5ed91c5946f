/*
 * Receives the artwork of one featured-card bind on the main thread: maybe a thumbnail first, then
 * the main image (null when it failed). Each bitmap is shown while the carousel and the image view
 * still belong to this bind. The main result ends the bind by running the update once; the shared
 * skip flag then drops anything that still arrives, as it does once the bind is stale.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class ImageLoadCallback implements Consumer<Bitmap> {
    public final TabSelectedCheck check;
    public final String url;
    public final ImageView imageView;
    public final boolean[] skip;
    public final FeaturedImageUpdate update;

    public ImageLoadCallback(TabSelectedCheck check, String url, ImageView imageView, boolean[] skip, FeaturedImageUpdate update) {
        this.check = check;
        this.url = url;
        this.imageView = imageView;
        this.skip = skip;
        this.update = update;
    }

    @Override
    public void accept(Bitmap bitmap) {
        if (skip[0]) return;
        // A replaced carousel or a view now tagged with another URL means this bind is stale; it
        // stops without running the update.
        if (!check.getAsBoolean() || !url.equals(imageView.getTag())) {
            skip[0] = true;
            return;
        }
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        // The main image is the one cached under the main URL; a null bitmap is a failed main load,
        // since thumbnails only arrive when not null.
        if (bitmap == null || bitmap == check.card.activity.imageLoader.memoryCache.get(url)) {
            skip[0] = true;
            update.run();
        }
    }
}
