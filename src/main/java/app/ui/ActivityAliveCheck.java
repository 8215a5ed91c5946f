/*
 * Boolean check that reports whether the activity is not yet destroyed. Every `mode` value gets
 * the same answer, because the switch has only a default branch.
 */
package app.ui;

import java.util.function.BooleanSupplier;

import tech.aircine.tv.MainActivity;

public final class ActivityAliveCheck implements BooleanSupplier {

  public final int mode;
  public final MainActivity activity;

  public ActivityAliveCheck(MainActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final boolean getAsBoolean() {
    switch (mode) {
      default:
        return !activity.isDestroyed();
    }
  }
}
