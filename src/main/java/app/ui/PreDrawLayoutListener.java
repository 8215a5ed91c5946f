/*
 * On every pre-draw pass, searches for the saved target view under the root layout and scroll
 * view. Once the view is found, it removes the activity's focus listener and lets SavedScrollState
 * restore the position in the scroll view. Returning true never cancels the draw.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import tech.aircine.tv.MainActivity;

// PreDrawLayoutListener (onPreDraw — once the saved target view is found,
// drop the focus listener and restore it in the scroll view).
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
      this.activity.removeFocusListener();
      renderer.restore(current, this.activity.scrollView);
    }
    return true;
  }
}
