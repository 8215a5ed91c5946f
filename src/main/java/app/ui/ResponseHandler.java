/*
 * Applies responses to the activity. Kind 0 applies account state, and any other kind applies a
 * freshly loaded home feed. requestId holds the version the request started under. It is compared
 * with accountVersion or homeVersion, so outdated responses are dropped or trigger a new load.
 * onError instead casts target to a ShelfLoader and reports a failed shelf row, so the type of
 * target depends on which callback the instance is registered for.
 */
package app.ui;

import android.os.SystemClock;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ResponseHandler implements JsonCallback, ErrorCallback {
    public final int requestKind;
    public final Object target;
    public final int requestId;

    public ResponseHandler(Object target, int requestId, int requestKind) {
        this.requestKind = requestKind;
        this.target = target;
        this.requestId = requestId;
    }

    @Override
    public void onResult(JSONObject object) {
        switch (requestKind) {
            case 0:
                {
                    MainActivity mainActivity = (MainActivity) target;
                    mainActivity.accountLoading = false;
                    // The response is applied only when no sign-in is running and accountVersion
                    // has not moved. For example, a request started at version 3 is ignored once
                    // accountVersion is 4.
                    if (!mainActivity.userLoading && requestId == mainActivity.accountVersion) {
                        boolean enabled = mainActivity.accountEnabled;
                        JSONObject previousUser = mainActivity.user;
                        mainActivity.accountLoaded = true;
                        // accessEnabled defaults to true when absent. When it is false, user is
                        // forced to null whatever the response holds.
                        mainActivity.accountEnabled = object.optBoolean("accessEnabled", true);
                        mainActivity.user = mainActivity.accountEnabled ? object.optJSONObject("user") : null;
                        // With access on and no user, the player is closed and login is shown,
                        // unless login is already showing.
                        if (mainActivity.accountEnabled && mainActivity.user == null) {
                            if (!mainActivity.currentScreen.equals("login")) {
                                mainActivity.exitPlayer();
                                mainActivity.showLogin(false);
                            }
                        } else if (!mainActivity.currentScreen.equals("loading")
                                && !mainActivity.currentScreen.equals("login")
                                && (mainActivity.accountEnabled || !mainActivity.currentScreen.equals("account"))) {
                            // Browsing screens are rebuilt only when accessEnabled changed.
                            // Catalog and explore keep their current scroll offset.
                            if (enabled != mainActivity.accountEnabled
                                    && (mainActivity.currentScreen.equals("home")
                                            || mainActivity.currentScreen.equals("catalog")
                                            || mainActivity.currentScreen.equals("live")
                                            || mainActivity.currentScreen.equals("explore"))) {
                                if (mainActivity.currentScreen.equals("catalog")) {
                                    String currentCategory = mainActivity.currentCategory;
                                    mainActivity.showCatalog(mainActivity.scrollView.getScrollY(), currentCategory);
                                } else if (mainActivity.currentScreen.equals("live")) {
                                    mainActivity.showLive();
                                } else if (mainActivity.currentScreen.equals("explore")) {
                                    mainActivity.showExplore(mainActivity.scrollView.getScrollY());
                                } else {
                                    mainActivity.showHome();
                                }
                            } else if (mainActivity.currentScreen.equals("account") && mainActivity.user != null
                                    && (previousUser == null || !previousUser.toString().equals(mainActivity.user.toString()))) {
                                mainActivity.showAccountPage();
                            }
                        } else {
                            mainActivity.pendingAfterLogin = null;
                            mainActivity.showHome();
                        }
                    }
                    return;
                }
            default:
                {
                    MainActivity mainActivity = (MainActivity) target;
                    boolean changed = false;
                    mainActivity.homeLoading = false;
                    int homeVersion = mainActivity.homeVersion;
                    // A home fetched under an older homeVersion that no longer matches the
                    // Christmas setting is fetched again. A stale home that still matches is
                    // accepted like a current one.
                    if (requestId != homeVersion && !mainActivity.matchesChristmas(object)) {
                        mainActivity.lastLoadMillis = -45000L;
                        mainActivity.loadHome();
                    } else {
                        mainActivity.homeFetched = true;
                        mainActivity.loadError = null;
                        mainActivity.lastLoadMillis = SystemClock.elapsedRealtime();
                        JSONObject previousHome = mainActivity.home;
                        // Re-render only when the featured items or a shelf differ from the shown home.
                        unchanged: {
                            // Any mismatch in the featured items, a flag string or a shelf breaks
                            // to changed = true. If everything matches, control breaks past it and
                            // changed stays false.
                            different: {
                                if (previousHome != null && MainActivity.sameItems(previousHome.optJSONArray("featured"),
                                        object.optJSONArray("featured"), 8)) {
                                    JSONObject previousRows = previousHome.optJSONObject("rows");
                                    JSONObject rows = object.optJSONObject("rows");
                                    if (previousRows != null && rows != null) {
                                        String[] flagKeys = {"launchesEnabled", "launchesTitle", "christmasEnabled"};
                                        for (int index = 0; index < 3; index++) {
                                            String key = flagKeys[index];
                                            if (!previousRows.optString(key).equals(rows.optString(key))) {
                                                break different;
                                            }
                                        }
                                        String[] shelfKeys = {"christmas", "launches", "films", "series", "Dorama", "dorama",
                                                "Anime", "anime"};
                                        for (int index = 0; index < 8; index++) {
                                            String key = shelfKeys[index];
                                            if (!MainActivity.sameItems(previousRows.optJSONArray(key), rows.optJSONArray(key), 18)) {
                                                break different;
                                            }
                                        }
                                        break unchanged;
                                    }
                                    // When either rows object is missing, the home counts as
                                    // unchanged only if both are missing. With no previous home at
                                    // all, it always counts as changed.
                                    if (previousRows == rows) {
                                        break unchanged;
                                    }
                                }
                            }
                            changed = true;
                        }
                        // The new home is always stored, even when nothing changed. Images are
                        // preloaded only while the loading or login screen is showing.
                        mainActivity.home = object;
                        if (mainActivity.currentScreen.equals("loading") || mainActivity.currentScreen.equals("login")) {
                            mainActivity.preloadImages(object);
                        }
                        if (changed) {
                            mainActivity.showHomeContent();
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public void onError(Exception exc) {
        // Errors are used only for shelf rows. A failure is reported as the row loading with null,
        // but only while the loader's version still equals the activity's requestId.
        ShelfLoader shelfLoader = (ShelfLoader) target;
        int requestId = this.requestId;
        if (shelfLoader.version == shelfLoader.activity.requestId) {
            shelfLoader.onRowLoaded(requestId, null);
        }
    }
}
