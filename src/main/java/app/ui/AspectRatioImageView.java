/*
 * Image view whose height follows its measured width, at 9:16 or 3:2 of the width depending on the
 * widescreen flag.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

public final class AspectRatioImageView extends ImageView {
    public final boolean widescreen;

    public AspectRatioImageView(Context context) {
        super(context);
        widescreen = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 300 px and widescreen false, the height is round(300 × 1.5) = 450 px,
        // forced with an EXACTLY spec.
        int height = Math.round(width * (widescreen ? 9f / 16f : 3f / 2f));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
