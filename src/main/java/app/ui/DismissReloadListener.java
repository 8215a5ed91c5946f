/*
 * When the dialog it is attached to is dismissed, for whatever reason, shows the activity's
 * controls again.
 */
package app.ui;

import android.content.DialogInterface;

import tech.aircine.tv.MainActivity;

public final class DismissReloadListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissReloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.setControlsVisible(true);
    }
}
