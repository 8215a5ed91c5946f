/*
 * Click handler with two uses chosen by kind: kind 0 asks the activity to show more items for a
 * stored Catalog, and any other kind toggles whether a password field shows its text. In the
 * toggle case view must be an EditText and target the IconView beside it; in kind 0 view must be a
 * MainActivity and target a Catalog, or the casts fail.
 */
package app.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import tech.aircine.tv.MainActivity;

    public final class ClickAction implements View.OnClickListener {
        public final int kind;
        public final KeyEvent.Callback view;
        public final Object target;

        public ClickAction(KeyEvent.Callback view, Object target, int kind) {
            this.kind = kind;
            this.view = view;
            this.target = target;
        }

        @Override
        public final void onClick(View v) {
            Object capture = this.target;
            KeyEvent.Callback callback = this.view;
            switch (kind) {
                case 0:
                    ((MainActivity) callback).showMoreFromScroll((Catalog) capture);
                    return;
                default:
                    EditText field = (EditText) callback;
                    // A transformation in place means the text is masked, so this click reveals it
                    // by removing the transformation.
                    boolean reveal = field.getTransformationMethod() != null;
                    field.setTransformationMethod(reveal
                            ? null
                            : PasswordTransformationMethod.getInstance());
                    // Moves the cursor back to the end after the swap.
                    field.setSelection(field.length());
                    // The hint, lower-cased, names the field in the icon's description: a masked
                    // field hinted "Senha" becomes revealed, with description "Ocultar senha" and
                    // icon "eye".
                    String topic = field.getHint().toString().toLowerCase(Locale.ROOT);
                    String verb  = reveal ? "Ocultar " : "Mostrar ";
                    IconView icon = (IconView) capture;
                    icon.setContentDescription(verb + topic);
                    icon.iconName = reveal ? "eye" : "eye-off";
                    icon.invalidate();
                    return;
            }
        }
    }
