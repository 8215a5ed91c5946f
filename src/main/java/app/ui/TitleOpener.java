/*
 * Opens a title in two stages. Mode 0 sends the user to the plans screen, storing a mode-1 copy of
 * itself as the action to run after a plan is chosen and the given LaunchTask as the cancel
 * action. Mode 1 switches to the player screen and shows the subscription prompt with the same
 * LaunchTask.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class TitleOpener
implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject item;
    public final Runnable onDone;

    public TitleOpener(int n, LaunchTask launchTask, JSONObject jSONObject, MainActivity mainActivity) {
        this.mode = n;
        this.activity = mainActivity;
        this.item = jSONObject;
        this.onDone = launchTask;
    }

    @Override
    public final void run() {
        Runnable runnable = this.onDone;
        JSONObject jSONObject = this.item;
        MainActivity mainActivity = this.activity;
        if (this.mode == 0) {
            // The follow-up keeps the same item, activity and LaunchTask, so mode 1 acts on
            // exactly what mode 0 was given.
            TitleOpener titleOpener = new TitleOpener(1, (LaunchTask)runnable, jSONObject, mainActivity);
            // The plans screen gets a path pointing at this title, built from its escaped id,
            // where MainActivityTask case 26 uses "/".
            String string = "/title/" + MainActivity.escapedId(jSONObject);
            mainActivity.planAction = titleOpener;
            mainActivity.planCancelAction = runnable;
            mainActivity.currentPath = string;
            mainActivity.lastPath = "";
            mainActivity.showPlans();
            return;
        }
        mainActivity.showScreen("player", MainActivity.titleOf(jSONObject), true);
        mainActivity.showSubscriptionPrompt(jSONObject, (LaunchTask)runnable);
    }
}
