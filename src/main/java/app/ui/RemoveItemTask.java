/*
 * Runnable that asks the API to remove an item from watch history and then hands the outcome to
 * the activity's main handler. The constructor only captures a row's views, the resume array, its
 * key and requestId, and a shared removing flag array. run sends the request, then posts a
 * ContinueWatchingRemover with the views on success, or an ActionRunnable with removing on
 * any exception.
 */
package app.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class RemoveItemTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject item;
    public final int requestId;
    public final String key;
    public final JSONObject[] resume;
    public final TextView watchButton;
    public final TextView resumeButton;
    public final boolean focusNext;
    public final TextView myListButton;
    public final LinearLayout container;
    public final TextView progressLabel;
    public final boolean[] removing;

    public RemoveItemTask(int requestId, LinearLayout container, TextView watchButton, TextView resumeButton, TextView myListButton,
                          TextView progressLabel, String key, JSONObject item, MainActivity activity,
                          boolean focusNext, JSONObject[] resume, boolean[] removing) {
        this.activity = activity;
        this.item = item;
        this.requestId = requestId;
        this.key = key;
        this.resume = resume;
        this.watchButton = watchButton;
        this.resumeButton = resumeButton;
        this.focusNext = focusNext;
        this.myListButton = myListButton;
        this.container = container;
        this.progressLabel = progressLabel;
        this.removing = removing;
    }

    @Override
    public void run() {
        JSONObject item = this.item;
        int requestId = this.requestId;
        String key = this.key;
        JSONObject[] resume = this.resume;
        TextView watchButton = this.watchButton;
        TextView resumeButton = this.resumeButton;
        boolean focusNext = this.focusNext;
        TextView myListButton = this.myListButton;
        LinearLayout container = this.container;
        TextView progressLabel = this.progressLabel;
        MainActivity activity = this.activity;
        // The request blocks until it returns or throws, and both outcomes are posted to this
        // handler. As a result, this task never touches the captured views itself.
        Handler handler = activity.mainHandler;
        try {
            activity.apiClient.request(MainActivity.watchHistoryPath(item), MainActivity.jsonOf("action", "remove"), null);
            handler.post(new ContinueWatchingRemover(activity, requestId, key, resume, watchButton, resumeButton, focusNext,
                    myListButton, container, progressLabel));
        } catch (Exception failure) {
            handler.post(new ActionRunnable(requestId, key, activity, removing));
        }
    }
}
