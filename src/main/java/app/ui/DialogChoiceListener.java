/*
 * Applies a choice from a filter dialog: it stores the picked value in the shared one-slot choices
 * array, updates the label view and runs the refresh callback.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
  public final String[] choices;
  public final ArrayList labels;
  public final LinearLayout labelView;
  public final Runnable callback;

  public DialogChoiceListener(final String[] choices, final ArrayList labels, final LinearLayout labelView, final FilterRefreshAction callback) {
    super();
    this.choices = choices;
    this.labels = labels;
    this.labelView = labelView;
    this.callback = callback;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Index 0 stores an empty string, meaning no filter; any other index stores labels.get(which),
    // so labels must line up with the dialog items. The visible label always shows the picked text
    // followed by "  ▾".
    String value = which == 0 ? "" : (String) this.labels.get(which);
    this.choices[0] = value;
            ((TextView) this.labelView.getChildAt(0)).setText((String) this.labels.get(which) + "  ▾");
    this.callback.run();
  }
}
