/*
 * Shared click listener whose behaviour is picked by mode. Mode 0 treats the target as
 * MainActivity and toggles the player controls. Any other mode treats the target as a FeaturedCard
 * and opens the title at its featured index in the activity's featuredItems list.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import tech.aircine.tv.MainActivity;

public final class ClickDispatcher
implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ClickDispatcher(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode == 0) {
            MainActivity activity = (MainActivity)this.target;
            // The controls are shown when the overlay is not visible and
            // hidden when it is.
            boolean show = activity.playerOverlay.getVisibility() != View.VISIBLE;
            activity.setControlsVisible(show);
            return;
        }
        FeaturedCard card = (FeaturedCard)this.target;
        int index = card.featuredIndex;
        // A negative index means no featured item is set, and the click is ignored.
        if (index < 0) return;
        MainActivity activity = card.activity;
        activity.openTitle(activity.featuredItems.get(index));
    }
}
