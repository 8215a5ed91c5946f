/*
 * Renders the answer to a plans or channels request into a container, and shows the error when
 * such a request fails. Mode 0 finds the plan whose id is "basic", builds one button per period
 * option, a price card with a Pix button and two placeholder cards; any other mode redraws the
 * channel list. Every callback first compares its captured index with activity.requestId, so an
 * answer that arrives after the activity has started another request is dropped. The chosen option
 * sits in a one-element array that is handed to PlayAction, each DeferredAction and
 * PaymentTask, so they all read one shared current choice.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.style.PlanStyle;
import tech.aircine.tv.MainActivity;

    public final class PlansCallback implements JsonCallback, ErrorCallback {
        /**
         * In onResult, 0 handles plans and any other value handles channels; onError instead
         * treats 1 as the plain retry case and every other value, 0 included, as the channel case.
         */
        public final int mode;
        public final MainActivity activity;
        /**
         * Request id captured when the request was issued; it is compared with activity.requestId
         * to discard stale answers.
         */
        public final int index;
        public final LinearLayout container;

        public PlansCallback(int index, int mode, LinearLayout layout, MainActivity activity) {
            this.mode = mode;
            this.activity = activity;
            this.index = index;
            this.container = layout;
        }

        @Override
        public void onResult(JSONObject object) {
            switch (mode) {
                case 0:
                    MainActivity activity = this.activity;
                    int index = this.index;
                    LinearLayout container = this.container;
                    // A newer request has replaced this one, so its container must not be touched.
                    if (index != activity.requestId) return;
                    JSONArray plans = object.optJSONArray("plans");
                    JSONObject basicPlan = null;
                    // Linear search that stops at the first entry with id "basic"; null entries
                    // and entries without an id are skipped, and a missing "plans" array leaves
                    // basicPlan null.
                    if (plans != null) {
                        int i = 0;
                        while (true) {
                            if (i >= plans.length()) {
                                break;
                            }
                            JSONObject candidate = plans.optJSONObject(i);
                            if (candidate != null && candidate.optString("id").equals("basic")) {
                                basicPlan = candidate;
                                break;
                            }
                            i++;
                        }
                    }
                    JSONArray options;
                    if (basicPlan == null) {
                        options = null;
                    } else {
                        options = basicPlan.optJSONArray("options");
                    }
                    // No basic plan, no "options" array and an empty one all end here with a 503
                    // error and a retry action, so an empty card is never drawn.
                    if (options == null || options.length() == 0) {
                        Exception error = new ApiException(503, "Os planos est\u00e3o indispon\u00edveis agora.");
                        activity.showError(container, error, new NavigationAction(activity, 3));
                        return;
                    }
                    // The old content is cleared only after the data has been checked; the failure
                    // paths hand the container to showError instead.
                    container.removeAllViews();
                    LinearLayout cards = activity.newRow();
                    activity.addWithTopMargin(container, cards, 0);
                    // Period buttons fill the first row; this second, top-aligned row holds the
                    // basic card and later the two placeholder cards.
                    LinearLayout placeholders = activity.newRow();
                    placeholders.setGravity(Gravity.TOP);
                    activity.addWithTopMargin(container, placeholders, 12);
                    LinearLayout basicCard = activity.createCard(-14991817, -15983583, -12424100);
                    // Zero width with weight 1.65, so the card's width comes from its share of the
                    // row rather than its content.
                    placeholders.addView(basicCard, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.65f));
                    LinearLayout header = activity.newRow();
                    LinearLayout titleColumn = activity.newColumn();
                    activity.addWithTopMargin(titleColumn, activity.createLabel(basicPlan.optString("name", "B\u00e1sico"), 26, -854273, true), 0);
                    activity.addWithLeftMargin(header, titleColumn, 0);
                    View ticket = new IconView(activity, PlanStyle.iconName(1), PlanStyle.iconColor(1));
                    int ticketBorder = PlanStyle.borderColor(1);
                    ticket.setBackground(activity.createRoundedBox(PlanStyle.fillColor(1), 11, ticketBorder));
                    ticket.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    header.addView(ticket, new LinearLayout.LayoutParams(activity.dp(42.0F), activity.dp(42.0F)));
                    activity.addWithTopMargin(basicCard, header, 0);
                    // Price and renewal start empty; they are handed to PaymentTask below
                    // along with the shared selection.
                    TextView price = activity.createLabel("", 32, -854273, true);
                    activity.addWithTopMargin(basicCard, price, 4);
                    TextView renewal = activity.createLabel("", 17, -6245686, false);
                    activity.addWithTopMargin(basicCard, renewal, 4);
                    activity.addWithTopMargin(basicCard, activity.createLabel("Filmes, s\u00e9ries, doramas, animes e infantil", 16, -854273, false), 9);
                    activity.addWithTopMargin(basicCard, activity.createLabel("At\u00e9 2 telas ao mesmo tempo", 16, -854273, false), 6);
                    activity.addWithTopMargin(basicCard, activity.createLabel("Pix sem renova\u00e7\u00e3o autom\u00e1tica", 15, -6245686, false), 6);
                    // Starts with the first option, then a null start is replaced by the first
                    // non-null option and any option whose id equals activity.lastPath wins. With
                    // ids "m1", "m3", "m12" and lastPath "m3" the result is "m3"; with no match it
                    // stays "m1".
                    JSONObject[] selected = new JSONObject[]{options.optJSONObject(0)};
                    int i = 0;
                    while (true) {
                        if (i >= options.length()) {
                            break;
                        }
                        JSONObject option = options.optJSONObject(i);
                        if (option != null && (selected[0] == null || option.optString("id").equals(activity.lastPath))) {
                            selected[0] = option;
                        }
                        i++;
                    }
                    // Only reachable when every entry in options is null.
                    if (selected[0] == null) {
                        Exception error = new ApiException(503, "Os planos est\u00e3o indispon\u00edveis agora.");
                        activity.showError(container, error, new NavigationAction(activity, 3));
                        return;
                    }
                    // PlayAction reads selected[0] when clicked, not now, so it follows any later
                    // period choice.
                    TextView play = activity.createLargeButton("Assinar via Pix  \u203a", true, new PlayAction(activity, basicPlan, selected));
                    // When no plan is needed the button is never attached, which leaves
                    // play.getParent() null for the focus linking below.
                    if (!activity.needsPlan()) {
                        activity.addWithTopMargin(basicCard, activity.createLabel("Seu acesso já está liberado.", 17, -7343686, true), 18);
                    } else {
                        play.setBackground(new RippleDrawable(ColorStateList.valueOf(1076054326), activity.createRoundedBox(-7343686, 12, 0), null));
                        activity.addWithTopMargin(basicCard, play, 10);
                    }
                    ArrayList periodButtons = new ArrayList();
                    PaymentTask refresh = new PaymentTask(activity, selected, periodButtons, play, price, renewal, 0);
                    int first = 0;
                    while (true) {
                        if (first >= options.length()) {
                            break;
                        }
                        JSONObject option = options.optJSONObject(first);
                        if (option != null) {
                            // The click and the focus-change listener are both built from the same
                            // DeferredAction, which gets the shared selection, this option and the
                            // refresh.
                            DeferredAction selectOption = new DeferredAction(selected, option, refresh, 0);
                            View periodButton = activity.createLargeButton(option.optString("label"), false, selectOption);
                            // The option id is kept as the view tag so each button can be matched
                            // to its option.
                            periodButton.setTag(option.optString("id"));
                            periodButton.setOnFocusChangeListener(new FocusTintListener(selectOption, 0));
                            periodButtons.add(periodButton);
                            // The first button gets no left margin and every later one gets 6.
                            activity.addWithLeftMargin(cards, periodButton, periodButtons.size() == 1 ? 0 : 6);
                        }
                        first++;
                    }
                    View[] freeChoices = (View[]) periodButtons.toArray(new View[0]);
                    // Focus is linked from the period row to the Pix button only when that button
                    // is on screen; otherwise the period row is linked on its own.
                    if (play.getParent() != null) MainActivity.linkFocus(freeChoices, new View[]{play});
                    else              MainActivity.linkFocus(new View[][]{ freeChoices });
                    // Pressing up from any period button goes to the back button.
                    for (TextView periodButton : (ArrayList<TextView>) periodButtons) {
                        periodButton.setNextFocusUpId(activity.backButton.getId());
                    }
                    // Run once before the focus search below, with the selection computed above.
                    refresh.run();
                    activity.addWithLeftMargin(placeholders, activity.createPlaceholderCard(2, "Cine+"), 9);
                    activity.addWithLeftMargin(placeholders, activity.createPlaceholderCard(3, "Infinity"), 9);
                    // Focus goes to the first period button reporting itself selected; if none
                    // does, focus is left where it is.
                    View selectedChoice = null;
                    for (View freeChoice : freeChoices) {
                        if (freeChoice.isSelected()) {
                            selectedChoice = freeChoice;
                            break;
                        }
                    }
                    if (selectedChoice != null) selectedChoice.requestFocus();
                    return;
                default:
                    // Channel mode, under the same stale-request check.
                    activity = this.activity;
                    index = this.index;
                    container = this.container;
                    if (index != activity.requestId) return;
                    JSONObject channels = activity.channels;
                    // The new answer is compared with the cached one as JSON text, so an identical
                    // answer does not redraw the list.
                    if (channels == null || !channels.toString().equals(object.toString())) {
                        activity.showChannels(container, object);
                    }
                    // Cached even when unchanged, so the next answer is compared with this one.
                    activity.channels = object;
                    return;
            }
        }

        @Override
        public void onError(Exception error) {
            switch (mode) {
                case 1:
                    MainActivity activity = this.activity;
                    int index = this.index;
                    LinearLayout container = this.container;
                    if (index != activity.requestId) return;
                    // Plans failure: the error replaces the container with retry action 3.
                    activity.showError(container, error, new NavigationAction(activity, 3));
                    return;
                default:
                    activity = this.activity;
                    index = this.index;
                    container = this.container;
                    // A channel failure is shown only while no channel list is cached, so a list
                    // already on screen stays in place.
                    if (index != activity.requestId || activity.channels != null) return;
                    activity.showError(container, error, new MainActivityTask(activity, 24));
            }
        }
    }
