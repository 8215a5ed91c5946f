/*
 * Global focus listener that sends every newly focused view, possibly null, to the activity's
 * `setFocusHighlight`, so the highlight follows focus anywhere in the view tree.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import tech.aircine.tv.MainActivity;

public final class FocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

  public final MainActivity mainActivity;

  public FocusListener(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
  }

  @Override
  public void onGlobalFocusChanged(View oldFocus, View newFocus) {
    mainActivity.setFocusHighlight(newFocus);
  }
}
