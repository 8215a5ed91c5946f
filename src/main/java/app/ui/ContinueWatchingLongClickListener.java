/*
 * Long-pressing a continue-watching entry opens a dialog titled with the item's title. Its one
 * choice hands the item, its row and the enclosing containers to a dialog listener that handles
 * the removal. Cancel just closes the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ContinueWatchingLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final JSONObject item;
    public final LinearLayout row;
    public final FrameLayout card;
    public final LinearLayout list;

    public ContinueWatchingLongClickListener(MainActivity activity, JSONObject item, LinearLayout row, FrameLayout card, LinearLayout list) {
        this.activity = activity;
        this.item = item;
        this.row = row;
        this.card = card;
        this.list = list;
    }

    @Override
    public boolean onLongClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle(MainActivity.titleOf(item)).setItems(new String[]{"Remover de Continuar assistindo"},
                        new DialogClickListener(activity, item, row, card, list)).setNegativeButton("Cancelar", null).show();
        // Returning true consumes the long press, so the entry's normal click does not also fire.
        return true;
    }
}
