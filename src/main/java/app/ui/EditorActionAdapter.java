/*
 * Runs its action when the keyboard's action key reports IME_ACTION_SEARCH, and
 * returns true to consume it; every other action returns false and is left to the default
 * handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

    public final class EditorActionAdapter implements TextView.OnEditorActionListener {
        public final Runnable action;

        public EditorActionAdapter(DeferredAction deferredAction) {
            this.action = deferredAction;
        }

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled;
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                handled = false;
            } else {
                action.run();
                handled = true;
            }
            return handled;
        }
    }
