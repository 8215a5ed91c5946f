/*
 * Click action of a title card, also usable as a plain Runnable. Kinds 0 and 1 (my-list, grid and
 * continue-watching cards) open the card's title. Kind 3 plays a live channel again, through the
 * same private request as the first try; it is the action kept as pendingAfterLogin when that try
 * needed a sign-in.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class CardBindListener implements View.OnClickListener, Runnable {
    public final int kind;
    public final MainActivity activity;
    public final JSONObject item;

    public CardBindListener(MainActivity activity, JSONObject item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        run();
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // Built at run time, so the request carries the requestId of the screen shown then.
                ApiRequestTask task = new ApiRequestTask(activity.requestId, 1, item, activity);
                activity.runAsync(task, task, task);
                return;
            }
            default:
                activity.openTitle(item);
        }
    }
}
