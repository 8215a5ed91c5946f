/*
 * Click handler that moves the activity's carousel to the fixed index given at construction,
 * passing `false` to `moveCarousel`.
 */
package app.ui;

import android.view.View;

import tech.aircine.tv.MainActivity;

public final class IndexClickListener implements View.OnClickListener {

  public final MainActivity mainActivity;
  public final int index;

  public IndexClickListener(MainActivity mainActivity, int index) {
    this.mainActivity = mainActivity;
    this.index = index;
  }

  @Override
  public void onClick(View view) {
    mainActivity.moveCarousel(index, false);
  }
}
