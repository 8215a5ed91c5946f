/*
 * The "Remover de Continuar assistindo" choice of a continue-watching card's dialog. It asks the
 * server to remove the item from the watch history in the background, then takes the card out of
 * its row (DeferredAction kind 2, which also empties the list once the row is empty), or tells the
 * user the removal failed.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener, JsonTask, JsonCallback, ErrorCallback {
    public final MainActivity activity;
    public final JSONObject item;
    public final LinearLayout row;
    public final FrameLayout card;
    public final LinearLayout list;

    public DialogClickListener(MainActivity activity, JSONObject item, LinearLayout row, FrameLayout card, LinearLayout list) {
        this.activity = activity;
        this.item = item;
        this.row = row;
        this.card = card;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runAsync(this, this, this);
    }

    @Override
    public JSONObject run() throws IOException {
        return activity.apiClient.request(MainActivity.watchHistoryPath(item), MainActivity.jsonOf("action", "remove"), null);
    }

    @Override
    public void onResult(JSONObject result) {
        new DeferredAction(row, card, list, 2).run();
    }

    @Override
    public void onError(Exception e) {
        activity.toast("Não foi possível tirar o título.");
    }
}
