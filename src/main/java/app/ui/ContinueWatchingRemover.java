/*
 * Updates the detail screen after a Continue watching removal, once the activity confirms the
 * captured request and screen are still the current ones. It clears the shared entry slot,
 * relabels the watch button, moves focus off the row that is about to disappear, and hides the
 * related views before showing a toast.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ContinueWatchingRemover
implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final String key;
    public final JSONObject[] resume;
    public final TextView watchLabel;
    public final TextView resumeLabel;
    public final boolean focusNext;
    public final TextView nextFocus;
    public final LinearLayout container;
    public final TextView hintView;

    public ContinueWatchingRemover(MainActivity activity, int requestId, String key, JSONObject[] resume, TextView watchLabel, TextView resumeLabel, boolean focusNext, TextView nextFocus, LinearLayout container, TextView hintView) {
        this.activity = activity;
        this.requestId = requestId;
        this.key = key;
        this.resume = resume;
        this.watchLabel = watchLabel;
        this.resumeLabel = resumeLabel;
        this.focusNext = focusNext;
        this.nextFocus = nextFocus;
        this.container = container;
        this.hintView = hintView;
    }

    @Override
    public final void run() {
        // A late run after the screen has changed is rejected by isCurrentScreen and leaves the screen
        // untouched.
        if (!this.activity.isCurrentScreen(this.requestId, this.key)) {
            return;
        }
        // Clears slot 0 of the shared array, so every other holder of the same array now sees null
        // there.
        this.resume[0] = null;
        this.watchLabel.setText("\u25b6  Assistir");
        if (this.resumeLabel.hasFocus()) {
            // Focus moves before resumeLabel is set to GONE below: to nextFocus when focusNext is
            // true, otherwise to watchLabel.
            (this.focusNext ? this.nextFocus : this.watchLabel).requestFocus();
        }
        this.container.setVisibility(this.focusNext ? View.GONE : View.VISIBLE);
        this.hintView.setVisibility(View.GONE);
        this.resumeLabel.setVisibility(View.GONE);
        this.activity.toast("T\u00edtulo retirado de Continuar assistindo.");
    }
}
