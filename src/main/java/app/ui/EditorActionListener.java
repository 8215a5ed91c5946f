/*
 * Handles the action key of a text field's keyboard. When the action id matches the configured
 * one, focus moves to the target view, and then either the target's soft keyboard is shown or the
 * input field's keyboard is hidden.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import tech.aircine.tv.MainActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
  public final MainActivity activity;
  public final int actionId;
  public final View focusTarget;
  public final boolean showKeyboard;
  public final EditText input;

  public EditorActionListener(final MainActivity activity, final int actionId, final TextView focusTarget, final boolean showKeyboard, final EditText input) {
    super();
    this.activity = activity;
    this.actionId = actionId;
    this.focusTarget = focusTarget;
    this.showKeyboard = showKeyboard;
    this.input = input;
  }

  @Override
  public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
    // Other action ids return false so the default editor handling still applies; returning true
    // marks the action as consumed.
    if (actionId == this.actionId) {
      this.focusTarget.requestFocus();
      if (this.showKeyboard) {
                EditText target = (EditText)this.focusTarget;
        // The keyboard is requested only when focus is actually granted, and SHOW_IMPLICIT asks
        // for it without forcing it.
        if (target.requestFocus()) {
          this.activity.getSystemService(InputMethodManager.class)
                        .showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
      } else {
        // Hiding uses the window token of the input field, not that of the focus target.
        this.activity.getSystemService(InputMethodManager.class)
                .hideSoftInputFromWindow(this.input.getWindowToken(), 0);
      }
            return true;
    }
            return false;
  }
}
