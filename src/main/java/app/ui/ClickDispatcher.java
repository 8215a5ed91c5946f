/*
 * Shared click listener whose behaviour is picked by mode. Mode 0 treats the target as
 * MainActivity and toggles the player controls. Any other mode treats the target as a FeaturedCard
 * and opens the title at its featured index in the activity's featuredItems list.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ClickDispatcher
implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ClickDispatcher(KeyEvent.Callback callback, int n) {
        this.mode = n;
        this.target = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode == 0) {
            MainActivity activity = (MainActivity)this.target;
            // 0 is View.VISIBLE, so the controls are shown when the overlay is not visible and
            // hidden when it is.
            boolean bl = activity.playerOverlay.getVisibility() != 0;
            activity.setControlsVisible(bl);
            return;
        }
        FeaturedCard card = (FeaturedCard)this.target;
        int n = card.featuredIndex;
        // A negative index means no featured item is set, and the click is ignored.
        if (n < 0) return;
        MainActivity activity = card.activity;
        activity.openTitle((JSONObject)activity.featuredItems.get(n));
    }
}
