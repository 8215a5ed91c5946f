/*
 * Starts a plan checkout or playback from a shared one-element choice array. Kind 0 opens the Pix
 * form for the plan and the chosen option, kind 1 starts playback with the chosen episode, and
 * other kinds resume one only when a choice exists. The array is read at run time, so a choice
 * made after construction is used.
 */
package app.ui;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class PlayAction implements Runnable {
        public final int kind;
        public final MainActivity activity;
        public final JSONObject plan;
        public final JSONObject[] choices;

        /**
         * Argument order differs from the three-argument constructor: the choice array comes
         * before the plan here.
         */
        public PlayAction(MainActivity activity, JSONObject[] choices, JSONObject plan, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.choices = choices;
            this.plan = plan;
        }

        /**
         * Always kind 0, the Pix form.
         */
        public PlayAction(MainActivity activity, JSONObject plan, JSONObject[] choices) {
            this.kind = 0;
            this.activity = activity;
            this.plan = plan;
            this.choices = choices;
        }

        @Override
        public final void run() {
            JSONObject[] capture = this.choices;
            int i = 0;
            switch (kind) {
                case 0:
                    MainActivity pixActivity = this.activity;
                    // A null entry is passed on as is.
                    JSONObject pixChoice = capture[0];
                    pixActivity.showPixForm(this.plan, pixChoice);
                    return;
                case 1:
                    MainActivity mainActivity = this.activity;
                    JSONObject choice = capture[0];
                    // With no choice, season and episode both stay 0.
                    int season = choice == null ? 0 : choice.optInt("season");
                    if (choice != null) {
                        i = choice.optInt("episode");
                    }
                    // The detail screen's season number is saved before leaving it, so it can be
                    // restored later.
                    if (mainActivity.currentScreen.equals("detail")) {
                        mainActivity.savedSeason = mainActivity.seasonNumber;
                    }
                    mainActivity.showPlayerScreen(this.plan, season, i, 1.0f, true, choice);
                    return;
                default:
                    MainActivity resumeActivity = this.activity;
                    JSONObject resumeChoice = capture[0];
                    // Without a choice nothing happens; here the season is saved whatever the
                    // current screen is.
                    if (resumeChoice != null) {
                        resumeActivity.savedSeason = resumeActivity.seasonNumber;
                        resumeActivity.showPlayerScreen(this.plan, resumeChoice.optInt("season"), resumeChoice.optInt("episode"), 1.0f, false, null);
                    }
            }
        }
    }
