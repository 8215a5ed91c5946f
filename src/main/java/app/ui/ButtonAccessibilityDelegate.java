/*
 * Makes accessibility services treat any view it is set on as a Button, by setting that class name
 * on the node info after the default fields are filled in.
 */
package app.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
  @Override
  public final void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    info.setClassName(Button.class.getName());
  }
}
