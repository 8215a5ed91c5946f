/*
 * Holds a Context and a visibility flag. applyVisibility shows or removes a non-null view and
 * hides it from accessibility, and dpToPx rounds to whole pixels, e.g. 13dp at density 1.5 gives
 * 20.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class ViewHelper {
    public final Context context;
    public BackdropView backdrop;
    public ImageView image;
    public boolean visible;

    public ViewHelper(Context context) {
        this.context = context;
    }

    public void applyVisibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int dpToPx(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
