/*
 * Fetches private data in the background through privateRequest and sends the result on by
 * requestKind. Kind 1 treats the response as a channel stream URL and starts playback. Any other
 * kind stores a loaded shelf row for a ShelfLoader. Both paths compare a version with the
 * activity's requestId, so a result from a superseded request is dropped. target and payload
 * change type with the kind: the activity and an item JSON for kind 1, or a ShelfLoader and a
 * ShelfRow otherwise.
 */
package app.ui;

import android.net.Uri;

import java.io.IOException;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ApiRequestTask implements JsonTask, JsonCallback, ErrorCallback {
    public final int requestKind;
    public final Object target;
    public final Object payload;
    public final int requestId;

    public ApiRequestTask(int requestId, int requestKind, Object target, Object payload) {
        this.requestKind = requestKind;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
    }

    /**
     * This constructor always targets the activity and takes its arguments in a different order
     * from the other one.
     */
    public ApiRequestTask(int requestId, int requestKind, JSONObject payload, MainActivity activity) {
        this.requestKind = requestKind;
        this.target = activity;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public void onResult(JSONObject object) {
        switch (requestKind) {
            case 1:
                {
                    MainActivity mainActivity = (MainActivity) target;
                    int requestId = this.requestId;
                    JSONObject item = (JSONObject) payload;
                    // A reply to an older request is ignored. For example, a task with requestId 4
                    // does nothing once the activity's requestId is 5.
                    if (requestId == mainActivity.requestId) {
                        Uri uri = Uri.parse(object.optString("url"));
                        // Only https stream URLs with a host and no embedded credentials are played.
                        if ("https".equals(uri.getScheme()) && uri.getHost() != null && uri.getUserInfo() == null) {
                            mainActivity.startPlayer(item, 0, 0, 0, uri, true, 1.0f, false);
                        } else {
                            mainActivity.showChannelError(item);
                        }
                    }
                    return;
                }
            default:
                {
                    ShelfLoader shelfLoader = (ShelfLoader) target;
                    ShelfRow row = (ShelfRow) payload;
                    int requestId = this.requestId;
                    if (object != null) {
                        if (shelfLoader.version == shelfLoader.activity.requestId) {
                            // The shelf is cached under the row's key before the loader is told.
                            // Both happen only while the loader's version still matches; a null
                            // response is not stored.
                            shelfLoader.activity.loadedShelves.put(row.key, object);
                            shelfLoader.onRowLoaded(requestId, object);
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public void onError(Exception exc) {
        MainActivity mainActivity = (MainActivity) target;
        int requestId = this.requestId;
        JSONObject item = (JSONObject) payload;
        if (requestId == mainActivity.requestId) {
            // A 401 clears the user, queues a CardBindListener for this item as pendingAfterLogin
            // and shows login. Any other error shows the channel error for the item.
            if (exc instanceof ApiException && ((ApiException) exc).statusCode == 401) {
                mainActivity.user = null;
                mainActivity.pendingAfterLogin = new CardBindListener(mainActivity, item, 3);
                mainActivity.showLogin(false);
            } else {
                mainActivity.showChannelError(item);
            }
        }
    }

    @Override
    public JSONObject run() throws IOException {
        MainActivity mainActivity = (MainActivity) target;
        JSONObject item = (JSONObject) payload;
        // The task's requestId is passed through to privateRequest together with the item.
        return mainActivity.privateRequest(requestId, item);
    }
}
