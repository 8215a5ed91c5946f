/*
 * Performs one of three screen actions on value, selected by actionKind. Kind 0 asks the server to
 * release a playback screen. Kind 1 opens a home browse view filtered by genre and sorted by
 * attention. Any other kind opens the catalog for that category, scrolled to the top.
 */
package app.ui;

import tech.aircine.tv.MainActivity;

public final class ScreenActionTask implements Runnable {
    public final int actionKind;
    public final MainActivity activity;
    public final String value;

    public ScreenActionTask(MainActivity activity, String value, int actionKind) {
        this.actionKind = actionKind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        switch (actionKind) {
            case 0:
                {
                    try {
                        // Any failure of the release request is caught and ignored, so nothing is
                        // reported back.
                        mainActivity.apiClient.request("/api/playback-screen", MainActivity.jsonOf("screen", value, "action", "release"), null);
                    } catch (Exception exc) {
                    }
                    return;
                }
            case 1:
                {
                    // value is URL-encoded only inside the query string, so a genre with spaces or
                    // accents still forms a valid parameter. It is passed unencoded as the first
                    // argument.
                    mainActivity.showHomeBrowse(value, "&sort=attention&genre=" + ApiClient.urlEncode(value), true, 0);
                    return;
                }
            default:
                {
                    mainActivity.showCatalog(0, value);
                    return;
                }
        }
    }
}
