/*
 * Drives the plan checkout screen with one Runnable that has two modes. Mode 0 marks the chosen
 * plan among the plan buttons, links focus to it and shows its formatted price and access length.
 * Any other mode checks the phone and CPF/CNPJ fields, disables the submit button and starts an
 * asynchronous Pix charge whose callbacks carry the activity's current requestId. The Object
 * fields hold different types in each mode, so the constructor arguments must match the mode used.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PaymentTask implements Runnable {
  /**
   * 0 selects the plan-display branch; every other value runs the payment branch.
   */
  public final int mode;
  public final MainActivity activity;
  /**
   * In mode 0, firstArg is a one-slot JSONObject[] holding the plan and secondArg is the list of
   * plan buttons; otherwise both are the phone and document EditTexts, priceView is the plan
   * JSONObject and monthsView is a LinearLayout whose first child is the submit button.
   */
  public final Object firstArg;
  public final Object secondArg;
  public final TextView statusView;
  public final Object priceView;
  public final View monthsView;

  public PaymentTask(final MainActivity activity, final Object firstArg, final Object secondArg, final TextView statusView, final Object priceView, final View monthsView, final int mode) {
    super();
    this.mode = mode;
    this.activity = activity;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.statusView = statusView;
    this.priceView = priceView;
    this.monthsView = monthsView;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0: {
      // The plan id is stored in activity.lastPath, and each button counts as selected when its
      // tag equals that id.
      this.activity.lastPath = ((JSONObject[]) this.firstArg)[0].optString("id");
      for (TextView button : (ArrayList<TextView>) this.secondArg) {
        boolean selected = this.activity.lastPath.equals(button.getTag());
        button.setSelected(selected);
        button.setTextColor(selected ? -16249319 : -854273);
        button.setBackground(this.activity.createRoundedBox(selected ? -7157505 : -15589839, 12, selected ? 0 : -14139815));
        if (selected) {
          // Focus moving up from the status view and down from the back button lands on the
          // selected plan.
          this.statusView.setNextFocusUpId(button.getId());
          this.activity.backButton.setNextFocusDownId(button.getId());
        }
      }
      String price = MainActivity.formatPrice(((JSONObject[]) this.firstArg)[0].optInt("priceCents"));
      ((TextView) this.priceView).setText(price);
      int months = ((JSONObject[]) this.firstArg)[0].optInt("months");
      // For example, months 1 gives "1 mês de acesso" and months 3 gives "3 meses de acesso".
      String duration = months == 1 ? "1 mês de acesso" : months + " meses de acesso";
      ((TextView) this.monthsView).setText(duration);
        break;
      }
      default: {
      if (!this.activity.needsPlan()) {
        this.activity.showPlans();
        return;
      }
      // Non-digits are stripped, so "(11) 98765-4321" becomes 11987654321, which has eleven digits
      // and passes; the document must come to 11 digits for a CPF or 14 for a CNPJ.
      String phone = ((EditText) this.firstArg).getText().toString().replaceAll("\\D", "");
      String document = ((EditText) this.secondArg).getText().toString().replaceAll("\\D", "");
      if ((phone.length() != 10 && phone.length() != 11) || (document.length() != 11 && document.length() != 14)) {
        this.statusView.setText("Confira o celular com DDD e o CPF ou CNPJ.");
        return;
      }
      this.activity.hideKeyboard((EditText) this.secondArg);
      final TextView button = (TextView)((LinearLayout)this.monthsView).getChildAt(0);
      // The requestId is read before the async call so both callbacks can tell whether the screen
      // changed meanwhile; the button is disabled against a second submission and is handed to the
      // callbacks.
      final int requestId = this.activity.requestId;
      button.setEnabled(false);
      this.statusView.setText("Gerando Pix…");
      this.activity.runAsync(
        new PixPaymentTask(this.activity, (JSONObject)this.priceView, phone, document),
        new PixCallback(this.activity, requestId, this.statusView, button),
        new PixCallback(this.activity, requestId, this.statusView, button));
        break;
      }
    }
  }
}
