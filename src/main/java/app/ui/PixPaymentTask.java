/*
 * Creates a Pix charge for the chosen plan, or skips it when the account already has access. It
 * first requests /api/auth/me. A charge is requested only when access checks are enabled and the
 * user has no plan, or has an enforced plan that is inactive. Missing user data in that case
 * raises a 401 ApiException.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixPaymentTask implements JsonTask {

	public final MainActivity activity;
	public final JSONObject plan;
	public final String phone;
	public final String document;

	public PixPaymentTask(MainActivity activity, JSONObject plan, String phone, String document) {
		this.activity = activity;
		this.plan = plan;
		this.phone = phone;
		this.document = document;
	}

	@Override
	public final JSONObject run() throws IOException, JSONException {
		MainActivity activity = this.activity;
		// Checks the account's current access before creating a Pix charge.
		JSONObject authentication = activity.apiClient.request("/api/auth/me", null, null);
		JSONObject user = authentication.optJSONObject("user");
		JSONObject activePlan = user == null ? null : user.optJSONObject("plan");
		// A missing accessEnabled counts as enabled, and a missing enforced counts as enforced.
		boolean accessEnabled = authentication.optBoolean("accessEnabled", true);
		// && binds tighter than ||, so a null plan alone gives true, as does enforced true with
		// active false.
		boolean enforced = activePlan == null
				|| activePlan.optBoolean("enforced", true) && !activePlan.optBoolean("active");
		if (accessEnabled && enforced) {
			if (user == null) {
				throw new ApiException(401, "Entre novamente para continuar.");
			}
			// planId is always basic; the plan's id is sent as the period, together with its price
			// in cents as the expected price.
			return activity.apiClient.request("/api/payments/pix", MainActivity.jsonOf("planId", "basic", "period", plan.optString("id"), "expectedPriceCents", plan.optInt("priceCents"), "returnTo", activity.currentPath, "phone", phone, "document", document), null);
		}
		// Access is already granted, so no charge is created.
		return MainActivity.jsonOf("accessChanged", true);
	}
}
