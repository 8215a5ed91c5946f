/*
 * Removes one title from the Continue watching row, but only after the activity confirms the
 * captured request and screen are still the current ones. It clears the shared entry slot,
 * relabels the watch button, moves focus off the row that is about to disappear, and hides the
 * related views before showing a toast.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ContinueWatchingRemover
implements Runnable {
    public final MainActivity activity;
    public final int position;
    public final String title;
    public final JSONObject[] entries;
    public final TextView watchLabel;
    public final TextView rowView;
    public final boolean focusNext;
    public final TextView nextFocus;
    public final LinearLayout container;
    public final TextView hintView;

    public ContinueWatchingRemover(MainActivity activity, int n, String string, JSONObject[] arrjSONObject, TextView textView, TextView textView2, boolean bl, TextView textView3, LinearLayout linearLayout, TextView textView4) {
        this.activity = activity;
        this.position = n;
        this.title = string;
        this.entries = arrjSONObject;
        this.watchLabel = textView;
        this.rowView = textView2;
        this.focusNext = bl;
        this.nextFocus = textView3;
        this.container = linearLayout;
        this.hintView = textView4;
    }

    @Override
    public final void run() {
        // A late run after the screen has changed is rejected by isCurrentScreen and leaves the screen
        // untouched.
        if (!this.activity.isCurrentScreen(this.position, this.title)) {
            return;
        }
        // Clears slot 0 of the shared array, so every other holder of the same array now sees null
        // there.
        this.entries[0] = null;
        this.watchLabel.setText("\u25b6  Assistir");
        if (this.rowView.hasFocus()) {
            // Focus is moved before rowView is set to GONE below: to nextFocus when focusNext is
            // true, otherwise to watchLabel.
            TextView textView = this.focusNext ? this.nextFocus : this.watchLabel;
            textView.requestFocus();
        }
        LinearLayout linearLayout = this.container;
        // 8 is View.GONE and 0 is View.VISIBLE, so the container is hidden when focusNext is true
        // and shown otherwise.
        int n2 = this.focusNext ? 8 : 0;
        linearLayout.setVisibility(n2);
        this.hintView.setVisibility(8);
        this.rowView.setVisibility(8);
        this.activity.toast("T\u00edtulo retirado de Continuar assistindo.");
    }
}
