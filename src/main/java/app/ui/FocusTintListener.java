/*
 * Reacts to focus changes in one of two ways chosen by kind. Kind 0 runs the wrapped Runnable each
 * time the view gains focus and ignores focus loss. Any other kind recolors a SeekBar: with focus,
 * progress and thumb share one highlight color; without focus they take two separate colors.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.SeekBar;

public final class FocusTintListener implements View.OnFocusChangeListener {
  public final int kind;
  public final Object target;

  public FocusTintListener(final Object target, final int kind) {
    super();
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onFocusChange(final View view, final boolean hasFocus) {
    switch (this.kind) {
      case 0: {
      if (hasFocus) {
        ((Runnable) this.target).run();
      }
        break;
      }
      default: {
      final ColorStateList progressTint = ColorStateList.valueOf(
        hasFocus ? -11168 : -8804651);
      ((SeekBar) this.target).setProgressTintList(progressTint);
      ((SeekBar) this.target).setThumbTintList(ColorStateList.valueOf(
        hasFocus ? -11168 : -4663825));
        break;
      }
    }
  }
}
