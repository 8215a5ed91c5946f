/*
 * Click handler that runs the stored `Runnable` on each click, ignoring the clicked view and the
 * stored `mode`.
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {

  public final int mode;
  public final Runnable callback;

  public RunnableClickListener(int mode, Runnable callback) {
    this.mode = mode;
    this.callback = callback;
  }

  @Override
  public void onClick(View view) {
    this.callback.run();
  }
}
