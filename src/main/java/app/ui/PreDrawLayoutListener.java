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
  public final SavedScrollState state;

  public PreDrawLayoutListener(final MainActivity activity, final SavedScrollState state) {
    super();
    this.activity = activity;
    this.state = state;
  }

  @Override
  public final boolean onPreDraw() {
    final View target = state.findTarget(
        this.activity.rootLayout, this.activity.scrollView, false);
    if (target != null) {
      this.activity.cancelScrollRestore();
      state.restore(target, this.activity.scrollView);
    }
    return true;
  }
}
