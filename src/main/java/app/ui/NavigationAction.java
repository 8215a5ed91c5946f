/*
 * Maps a top navigation index to a screen: 0 opens the newest titles sorted by release, 1 the most
 * watched titles sorted by attention, 2 the home screen, and any other value the plans screen.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class NavigationAction implements Runnable {
  public final int action;
  public final MainActivity activity;

  public NavigationAction(final MainActivity activity, final int action) {
    super();
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.action) {
    case 0:
      this.activity.showHomeBrowse("Novidades", "&sort=release", false, 0);
      break;
    case 1:
      this.activity.showHomeBrowse("Mais vistos", "&sort=attention", false, 0);
      break;
    case 2:
      this.activity.showHome();
      break;
    default:
      this.activity.showPlans();
      break;
    }
  }
}
