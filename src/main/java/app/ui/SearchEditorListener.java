/*
 * Handles the search field's keyboard action: when the IME reports "done", it hides the keyboard
 * for the search field and consumes the event. Every other action returns false, so the system's
 * default handling still applies.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import tech.aircine.tv.MainActivity;

public final class SearchEditorListener
implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public final EditText searchField;

    public SearchEditorListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.searchField = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Hides the keyboard for the stored field, not for the textView argument.
            activity.hideKeyboard(this.searchField);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
