/*
 * If closeMenu is true, closes the season menu. Otherwise, shows the seasons from detail and
 * seasons in the menu and episodes containers using the given column count. Either way, focus then
 * moves to seasonLabel. Packing this into a Runnable lets the caller run it later instead of
 * inline.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PostLayoutTask implements Runnable {
    public final MainActivity activity;
    public final boolean closeMenu;
    public final JSONObject detail;
    public final JSONArray seasons;
    public final LinearLayout menu;
    public final LinearLayout episodes;
    public final int columns;

    public PostLayoutTask(MainActivity activity, boolean closeMenu, JSONObject detail, JSONArray seasons, LinearLayout menu, LinearLayout episodes, int columns) {
        this.activity = activity;
        this.closeMenu = closeMenu;
        this.detail = detail;
        this.seasons = seasons;
        this.menu = menu;
        this.episodes = episodes;
        this.columns = columns;
    }

    @Override
    public final void run() {
        if (closeMenu) {
            activity.setSeasonMenuOpen(false);
        } else {
            activity.showSeasons(detail, seasons, menu, episodes, columns);
        }
        // Focus is requested after both branches, so the user ends on the season label whichever
        // path ran.
        activity.seasonLabel.requestFocus();
    }
}
