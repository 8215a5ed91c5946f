/*
 * Dispatches one of 29 fixed actions on a MainActivity, chosen by the integer given at
 * construction, so a single Runnable type can be posted to a handler or stored as a callback for
 * many different screen changes. Each case reads or writes the activity's shared fields, such as
 * scroll positions, the current category, pending flags and plan callbacks, and then calls one
 * activity method. Several cases depend on values an earlier action saved, such as savedScroll or
 * detailScroll. Any value outside 0 to 28, negative ones included, falls through to the default
 * branch, which opens search.
 */
package app.ui;

import android.graphics.Rect;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import tech.aircine.tv.MainActivity;

/**
 * Runs one of several MainActivity actions, chosen by {@code caseId}.
 */
public final class MainActivityTask
implements Runnable {
    /**
     * Set once at construction and never changed by run(), so the same instance repeats the same
     * action each time it is run.
     */
    public final int caseId;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.caseId) {
            case 0: {
                // The scroll position is saved before leaving so that cases 4 and 7 can return to
                // the catalog at the same place.
                activity.savedScroll = activity.scrollView.getScrollY();
                activity.showGenres();
                break;
            }
            case 1: {
                activity.openCatalog(new Catalog("Todos os t\u00edtulos", "&sort=attention"));
                break;
            }
            case 2: {
                activity.showGenres();
                break;
            }
            case 3: {
                activity.goBackFromPlayer();
                break;
            }
            case 4: {
                // Returns to the catalog at the position case 0 recorded; case 7 does exactly the
                // same.
                activity.showCatalog(activity.savedScroll, activity.currentCategory);
                break;
            }
            case 5: {
                activity.loadAccount();
                break;
            }
            case 6: {
                activity.openUrl("/privacy");
                break;
            }
            case 7: {
                activity.showCatalog(activity.savedScroll, activity.currentCategory);
                break;
            }
            case 8: {
                MainActivity.populateGenres(activity);
                break;
            }
            case 9: {
                MainActivity.showAccount(activity);
                break;
            }
            case 10: {
                // Shows a spinner only while the screen is still loading and empty.
                if (activity.isDestroyed() || !activity.currentScreen.equals("loading") || activity.contentLayout.getChildCount() != 0) break;
                ProgressBar spinner = new ProgressBar(activity);
                // Builds a 26 dp square spinner, centred horizontally and placed 24 dp
                // below the top of the content area.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.dpToPx(26.0f), activity.dpToPx(26.0f));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = activity.dpToPx(24.0f);
                activity.contentLayout.addView(spinner, layoutParams);
                break;
            }
            case 11: {
                activity.scheduleRefresh();
                break;
            }
            case 12: {
                // Nothing happens unless the activity is resumed or in picture-in-picture mode.
                if (!activity.resumed && !activity.isInPictureInPictureMode()) break;
                // presenceTask is scheduled 45 seconds out on every pass that reaches this line,
                // even when presenceRunning is already set and no new request is started.
                activity.mainHandler.postDelayed(activity.presenceTask, 45000L);
                // presenceRunning makes sure only one request chain (handlers 5, 6 and 7) is started
                // until handler 6 or 7 clears the flag.
                if (activity.presenceRunning) break;
                activity.presenceRunning = true;
                activity.runAsync(new MainRequestHandler(activity, 5), new MainRequestHandler(activity, 6), new MainRequestHandler(activity, 7));
                break;
            }
            case 13: {
                activity.toast("N\u00e3o foi poss\u00edvel tirar o t\u00edtulo.");
                break;
            }
            case 14: {
                Rect rect = new Rect();
                // Advances the carousel only when the activity is resumed, a featured area exists
                // without focus, and at least half the carousel is on screen. With a carousel 300
                // px tall and 160 px visible, 160 * 2 = 320 >= 300, so it moves; with 140 px
                // visible it does not, and the next carousel step is scheduled instead.
                if (activity.resumed && activity.featuredLayout != null && !activity.featuredLayout.hasFocus() && activity.carouselLayout.getGlobalVisibleRect(rect) && rect.height() * 2 >= activity.carouselLayout.getHeight()) {
                    activity.moveCarousel(1, true);
                    break;
                }
                activity.scheduleCarouselStep();
                break;
            }
            case 15: {
                String string = activity.pendingUrl;
                // Needs a pending URL, no request already in flight, and a resumed or
                // picture-in-picture activity; pendingFlag is set before runAsync so that a second
                // run cannot start a duplicate request.
                if (string == null || activity.pendingFlag || !activity.resumed && !activity.isInPictureInPictureMode()) break;
                activity.pendingFlag = true;
                activity.runAsync(new PlaybackRequest(activity, string, 3), new PlaybackRequest(activity, string, 4), new PlaybackRequest(activity, string, 5));
                break;
            }
            case 16: {
                activity.setControlsVisible(false);
                break;
            }
            case 17: {
                activity.handleBack();
                break;
            }
            case 18: {
                MainActivity.showMyList(activity);
                break;
            }
            case 19: {
                // Unlike cases 4 and 7, returns to the catalog at detailScroll rather than
                // savedScroll.
                activity.showCatalog(activity.detailScroll, activity.currentCategory);
                break;
            }
            case 20: {
                activity.showExplore(activity.detailScroll);
                break;
            }
            case 21: {
                activity.showMore(activity.moreSection, activity.detailScroll);
                break;
            }
            case 22: {
                activity.showHomeBrowse(activity.browseTitle, activity.browsePath, activity.browseFromHome, activity.detailScroll);
                break;
            }
            case 23: {
                activity.showSearch(activity.searchQuery);
                break;
            }
            case 24: {
                activity.showLive();
                break;
            }
            case 25: {
                // Clears loadError before showHome rebuilds the home screen.
                activity.loadError = null;
                activity.showHome();
                break;
            }
            case 26: {
                // Both the confirm and the cancel action of the plans screen are case 9, so either
                // choice ends in showAccount; currentPath and lastPath are set before showPlans is
                // called.
                MainActivityTask runnable = new MainActivityTask(activity, 9);
                MainActivityTask runnable2 = new MainActivityTask(activity, 9);
                activity.planAction = runnable;
                activity.planCancelAction = runnable2;
                activity.currentPath = "/";
                activity.lastPath = "";
                activity.showPlans();
                break;
            }
            case 27: {
                activity.runAsync(new MainRequestHandler(activity, 15), new MainRequestHandler(activity, 16), new MainRequestHandler(activity, 17));
                break;
            }
            case 28: {
                activity.showExplore(0);
                break;
            }
            default: {
                // Records the screen and scroll offset that search was opened from, then shows
                // search with an empty query.
                activity.searchReturn = activity.currentScreen;
                activity.searchScroll = activity.scrollView.getScrollY();
                activity.showSearch("");
            }
        }
    }
}
