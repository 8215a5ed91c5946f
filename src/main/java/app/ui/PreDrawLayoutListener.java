/*
 * On every pre-draw pass, searches for the saved target view under the root layout and scroll
 * view. Once the view is found, it ends the activity's pending restore and lets SavedScrollState
 * restore the position in the scroll view. Returning true never cancels the draw.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import tech.aircine.tv.MainActivity;

public final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
  public final MainActivity activity;
  public final SavedScrollState renderer;

  public PreDrawLayoutListener(final MainActivity activity, final SavedScrollState renderer) {
    super();
    this.activity = activity;
    this.renderer = renderer;
  }

  @Override
  public final boolean onPreDraw() {
    final View current = renderer.findTarget(
        this.activity.rootLayout, this.activity.scrollView, false);
    if (current != null) {
      this.activity.cancelScrollRestore();
      renderer.restore(current, this.activity.scrollView);
    }
    return true;
  }
}
