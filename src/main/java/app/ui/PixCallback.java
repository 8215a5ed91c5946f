/*
 * Handles the result or failure of a Pix payment request, ignoring both once requestId no longer
 * matches the activity. When access is already granted, it reloads the account and runs the
 * pending cancel action or goes home. Otherwise it builds the Pix screen: a card with a QR code
 * sized to fit, the price, instructions, a live status line and a confirm button. Polling is then
 * handed to PixPayment through PixPollTask. A 409 error adds a single button that refreshes the
 * plans.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixCallback implements JsonCallback, ErrorCallback {
	public final MainActivity activity;
	public final int requestId;
	public final TextView statusView;
	public final TextView submitButton;
	public PixCallback(MainActivity activity, int requestId, TextView statusView, TextView submitButton) { this.activity = activity; this.requestId = requestId; this.statusView = statusView; this.submitButton = submitButton; }
	@Override
	public void onResult(JSONObject result) {
		final MainActivity activity = this.activity;
		final int requestId = this.requestId;
		final TextView statusView = this.statusView;
		final TextView submitButton = this.submitButton;
		if (requestId != activity.requestId) {
			return;
		}
		if (result.optBoolean("accessChanged")) {
			activity.toast("Seu acesso já está liberado.");
			activity.loadAccount();
			// The cancel action is read before both plan fields are cleared, so it still runs
			// once.
			Runnable action = activity.planCancelAction;
			activity.planAction = null;
			activity.planCancelAction = null;
			if (action != null) {
				action.run();
			} else {
				activity.showHome();
			}
			return;
		}
		JSONObject payment = result.optJSONObject("payment");
		JSONObject plan = result.optJSONObject("plan");
		// A missing plan or a payment without an id counts as a failure and re-enables the submit
		// button for another try.
		if (payment == null || plan == null || payment.optString("id").isEmpty()) {
			statusView.setText("Não foi possível gerar o Pix. Tente novamente.");
			submitButton.setEnabled(true);
			return;
		}
		// showScreen runs before any layout is built, so the views below go into the new Pix
		// screen.
		activity.showScreen("pix", "Pagamento via Pix", true);
		final PixPayment checkout = new PixPayment(activity, payment, plan);

		activity.contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout header = activity.addCenteredColumn(1120);
		LinearLayout panel = activity.createCard(-15588293, -16051423, -13611664);
		activity.addWithTopMargin(header, panel, 0);
		LinearLayout qrRow = activity.newRow();
		activity.addWithTopMargin(panel, qrRow, 0);
		LinearLayout details = activity.newColumn();
		details.setPadding(activity.dp(10.0F), 0, activity.dp(12.0F), 0);
		activity.addWithTopMargin(details, activity.createLabel("Pix para " + plan.optString("name", "Básico"), 31, -854273, true), 0);
		activity.addWithTopMargin(details, activity.createLabel(MainActivity.formatPrice(plan.optInt("priceCents")), 45, -7157505, true), 8);
		// Status changes are announced by accessibility services.
		checkout.statusView = activity.createLabel("Aguardando confirmação do pagamento…", 19, -6245686, false);
		checkout.statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
			// An empty pixCode skips the QR image and its instruction, and the details then get no
			// left margin.
			String rawPayload = checkout.pixCode;
		if (!rawPayload.isEmpty()) {
			checkout.qrView = new ImageView(activity);
				checkout.qrView.setContentDescription("QR Code Pix");
				checkout.qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int panelContentWidth = header.getLayoutParams().width
						- panel.getPaddingLeft() - panel.getPaddingRight();
				int contentHeightDp = activity.getResources().getConfiguration().screenHeightDp
						- 112;
				int panelContentHeight = activity.dpToPx(contentHeightDp)
						- panel.getPaddingTop() - panel.getPaddingBottom() - activity.dp(12.0F);
				// The QR side is at most 440dp, half the panel's inner width and the height left on screen.
				int qrSize = Math.max(1, Math.min(activity.dp(440.0F),
						Math.min(panelContentWidth / 2, panelContentHeight)));
				qrRow.addView(checkout.qrView, new LinearLayout.LayoutParams(qrSize, qrSize));
			TextView scanInstruction = activity.createLabel("Abra o app do seu banco no celular e escaneie o QR Code.", 22, -854273, false);
			activity.addWithTopMargin(details, scanInstruction, 18);
			// The QR bitmap is built on ioExecutor with qrSize as its pixel side, and the
			// instruction label goes along as the view for that task.
			activity.ioExecutor.execute(new MultiActionRunnable(qrSize, 4, checkout, scanInstruction));
		}
		activity.addWithTopMargin(details, checkout.statusView, 16);
		View button = activity.createLargeButton("Já paguei",
				true, new PixPollTask(checkout, 0));
			activity.addWithTopMargin(details, button, 16);
		activity.addWithLeftMargin(qrRow, details, rawPayload.isEmpty() ? 0 : 18);
			// A generated id lets the focus links below refer to the button.
			button.setId(View.generateViewId());
			// Link the back button and the confirm button for D-pad navigation.
			button.setNextFocusUpId(activity.backButton.getId());
			activity.backButton.setNextFocusDownId(button.getId());
		button.requestFocus();
		// Check at once when the payment is no longer pending or there is no Pix code.
		if (!payment.optString("status").equals("PENDING") || rawPayload.isEmpty()) {
			checkout.checkPayment(true);
		}
		// Polling starts through the main handler after the screen has been built.
		activity.mainHandler.post(new PixPollTask(checkout, 1));
	}
	@Override
	public void onError(Exception error) {
		final MainActivity activity = this.activity;
		final int requestId = this.requestId;
		final TextView statusView = this.statusView;
		final TextView submitButton = this.submitButton;
		if (requestId != activity.requestId) {
			return;
		}
		// ApiException messages are shown as they are; other errors get a generic message.
		statusView.setText(error instanceof ApiException ? error.getMessage() : "Não foi possível gerar o Pix. Tente novamente.");
		submitButton.setEnabled(true);
		if (error instanceof ApiException && ((ApiException) error).statusCode == 409) {
			// On a conflict, offer a button that refreshes the plans once.
			LinearLayout actions = (LinearLayout) submitButton.getParent();
			// The child count check adds the refresh button only once, so repeated conflicts do
			// not stack buttons; the submit button's parent must be a LinearLayout.
			if (actions.getChildCount() == 1) {
				View refresh = activity.createLargeButton("Atualizar planos", false, new NavigationAction(activity, 3));
					refresh.setId(View.generateViewId());
					submitButton.setNextFocusDownId(refresh.getId());
					refresh.setNextFocusUpId(submitButton.getId());
					activity.addWithTopMargin(actions, refresh, 8);
			}
		}
	}
}
