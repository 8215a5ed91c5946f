/*
 * Runs and answers several unrelated main-screen requests, serving as background task, result
 * callback and error callback in one, with requestKind choosing the branch. run() maps kinds to
 * API calls: themes, current user, presence, plans, the Android home feed (also written to a cache
 * file), reading that cached home, TV and my list, with logout for any other kind. onResult and
 * onError each have their own set of kind numbers, so one instance only takes the branches that
 * match the kind it was built with. The callbacks change shared activity state such as home, user,
 * liveEnabled and accountVersion.
 */
package app.ui;

import android.util.AtomicFile;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class MainRequestHandler implements JsonTask, JsonCallback, ErrorCallback {
    /**
     * Any kind not listed in a switch goes to that switch's default branch. For example, kind 1
     * sends a logout in run() but applies config in onResult.
     */
    public final int requestKind;
    public final MainActivity activity;

    public MainRequestHandler(MainActivity activity, int requestKind) {
        this.requestKind = requestKind;
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject object) {
        switch (requestKind) {
            case 1:
                {
                    MainActivity mainActivity = activity;
                    mainActivity.themesLoading = false;
                    JSONObject christmas = object.optJSONObject("christmas");
                    if (christmas != null) {
                        boolean androidEnabled = christmas.optBoolean("android");
                        // Acts only when the android flag differs from the stored one. A stored
                        // null means no value has arrived yet, and Boolean.equals(null) is false,
                        // so the first response always counts as a change.
                        if (!Boolean.valueOf(androidEnabled).equals(mainActivity.christmasFlag)) {
                            boolean firstValue = mainActivity.christmasFlag == null;
                            mainActivity.christmasFlag = Boolean.valueOf(androidEnabled);
                            ViewHelper viewHelper = mainActivity.displayHelper;
                            viewHelper.visible = androidEnabled;
                            viewHelper.applyVisibility(viewHelper.image);
                            viewHelper.applyVisibility(viewHelper.backdrop);
                            mainActivity.homeVersion++;
                            mainActivity.refreshChristmasShelf();
                            // On the first value, the home is reloaded only when a home is already
                            // loaded and does not match the flag. On any later change it is always
                            // reloaded.
                            if (firstValue) {
                                JSONObject home = mainActivity.home;
                                if (home != null && !mainActivity.matchesChristmas(home)) {
                                    mainActivity.lastLoadMillis = -45000L;
                                    mainActivity.loadHome();
                                }
                            } else {
                                mainActivity.lastLoadMillis = -45000L;
                                mainActivity.loadHome();
                            }
                        }
                    }
                    JSONObject features = object.optJSONObject("features");
                    if (features != null) {
                        boolean liveTv = features.optBoolean("liveTv");
                        if (mainActivity.liveEnabled != liveTv) {
                            mainActivity.liveEnabled = liveTv;
                            // The live tab is just shown or hidden, unless live TV is being turned
                            // off while the user is on the live screen or in a player opened from
                            // it. In that case the player is closed, home is shown instead and the
                            // tab is hidden there too.
                            if (liveTv || !mainActivity.currentScreen.equals("live") && (!mainActivity.currentScreen.equals("player") || !mainActivity.resumeScreen.equals("live"))) {
                                View liveTab = mainActivity.liveTab;
                                if (liveTab != null) {
                                    // Focus moves to defaultFocus before the tab is hidden, so
                                    // focus is not left on a view that becomes gone.
                                    if (!liveTv && liveTab.hasFocus()) {
                                        View defaultFocus = mainActivity.defaultFocus;
                                        if (defaultFocus != null) {
                                            defaultFocus.requestFocus();
                                        }
                                    }
                                    // linkNavFocus runs after every visibility change.
                                    mainActivity.liveTab.setVisibility(liveTv ? View.VISIBLE : View.GONE);
                                    mainActivity.linkNavFocus();
                                }
                            } else {
                                mainActivity.exitPlayer();
                                mainActivity.showHome();
                                mainActivity.liveTab.setVisibility(View.GONE);
                                mainActivity.linkNavFocus();
                            }
                            View liveButton = mainActivity.liveButton;
                            // The menu's live button is updated only while it is attached to a
                            // window. If it is being hidden while focused, focus moves to
                            // genreButton first.
                            if (liveButton != null && liveButton.isAttachedToWindow()) {
                                if (!liveTv && mainActivity.liveButton.hasFocus()) {
                                    View genreButton = mainActivity.genreButton;
                                    if (genreButton != null) {
                                        genreButton.requestFocus();
                                    }
                                }
                                mainActivity.liveButton.setVisibility(liveTv ? View.VISIBLE : View.GONE);
                                mainActivity.linkMenuFocus();
                            }
                        }
                    }
                    return;
                }
            case 6:
                activity.presenceRunning = false;
                return;
            case 12:
                {
                    MainActivity mainActivity = activity;
                    if (object != null) {
                        // A response is taken as home only while homeFetched is false and its
                        // rows contain christmasEnabled. Once ResponseHandler has accepted a home
                        // and set homeFetched, this branch does nothing.
                        if (!mainActivity.homeFetched
                                && object.optJSONObject("rows") != null
                                && object.optJSONObject("rows").has("christmasEnabled")) {
                            mainActivity.home = object;
                            mainActivity.preloadImages(object);
                            mainActivity.showHomeContent();
                        }
                    }
                    return;
                }
            default:
                {
                    // Any other kind clears the session token and the stored session under the
                    // ApiClient lock. It then bumps accountVersion, so ResponseHandler drops
                    // account responses started before this point. Login is shown when accounts
                    // are enabled; otherwise home is shown.
                    MainActivity mainActivity = activity;
                    ApiClient apiClient = mainActivity.apiClient;
                    synchronized (apiClient) {
                        apiClient.sessionToken = "";
                        apiClient.store.clearSession();
                    }
                    mainActivity.accountVersion++;
                    mainActivity.user = null;
                    mainActivity.pendingAfterLogin = null;
                    if (mainActivity.accountEnabled) {
                        mainActivity.showLogin(false);
                    } else {
                        mainActivity.showHome();
                    }
                    return;
                }
        }
    }

    @Override
    public JSONObject run() throws IOException, JSONException {
        switch (requestKind) {
            case 0:
                return activity.apiClient.request("/api/themes", null, null);
            case 3:
                return activity.apiClient.request("/api/auth/me", null, null);
            case 5:
                {
                    MainActivity mainActivity = activity;
                    // The presence response is not returned; run() gives back null for this kind.
                    mainActivity.apiClient.request("/api/presence", new JSONObject().put("id", mainActivity.presenceId), null);
                    return null;
                }
            case 8:
                return activity.apiClient.request("/api/plans", null, null);
            case 9:
                {
                    MainActivity mainActivity = activity;
                    ApiClient apiClient = mainActivity.apiClient;
                    FileOutputStream stream = null;
                    JSONObject home = apiClient.request("/api/home?platform=android", null, null);
                    // Cache the response; a failed write is rolled back and ignored.
                    synchronized (mainActivity.cacheLock) {
                        // Writing under cacheLock stops this write from overlapping the read in
                        // kind 11. AtomicFile replaces home-v1.json only in finishWrite.
                        AtomicFile file = new AtomicFile(new File(mainActivity.getCacheDir(), "home-v1.json"));
                        try {
                            stream = file.startWrite();
                            stream.write(home.toString().getBytes(StandardCharsets.UTF_8));
                            file.finishWrite(stream);
                        } catch (IOException e) {
                            if (stream != null) {
                                file.failWrite(stream);
                            }
                        }
                    }
                    return home;
                }
            case 11:
                {
                    MainActivity mainActivity = activity;
                    JSONObject cached;
                    synchronized (mainActivity.cacheLock) {
                        AtomicFile file = new AtomicFile(new File(mainActivity.getCacheDir(), "home-v1.json"));
                        // Cache files over 4 MiB are ignored.
                        if (file.getBaseFile().length() > 4194304L) {
                            cached = null;
                        } else {
                            // A read failure or bad JSON throws out of run() instead of returning
                            // a value.
                            cached = new JSONObject(new String(file.readFully(), StandardCharsets.UTF_8));
                        }
                    }
                    return cached;
                }
            case 13:
                return activity.apiClient.request("/api/tv", null, null);
            case 14:
                return activity.apiClient.request("/api/my-list", null, null);
            default:
                // Logout posts an empty JSON body.
                return activity.apiClient.request("/api/auth/logout", new JSONObject(), null);
        }
    }

    @Override
    public void onError(Exception exc) {
        MainActivity mainActivity = activity;
        switch (requestKind) {
            case 2:
                mainActivity.themesLoading = false;
                return;
            case 4:
                mainActivity.accountLoading = false;
                // An account error replaces the loading screen with an error view only when no
                // account answer has been applied; MainActivityTask kind 5 is given as its retry.
                if (!mainActivity.accountLoaded && mainActivity.currentScreen.equals("loading")) {
                    mainActivity.showError(mainActivity.contentLayout, exc, new MainActivityTask(mainActivity, 5));
                }
                return;
            case 7:
                mainActivity.presenceRunning = false;
                return;
            case 10:
                mainActivity.homeLoading = false;
                // The error is kept in loadError. If the user is on home with no home loaded yet,
                // home content is drawn anyway so the screen is not left empty.
                mainActivity.loadError = exc;
                if (mainActivity.currentScreen.equals("home") && mainActivity.home == null) {
                    mainActivity.showHomeContent();
                }
                return;
            default:
                {
                    // Any other kind is treated as a failed logout. It only shows a toast, and the
                    // session state stays as it was.
                    mainActivity.toast("Não foi possível sair. Tente novamente.");
                    return;
                }
        }
    }
}
