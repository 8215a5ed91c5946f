/*
 * Fills a season's episode list when the episodes answer arrives. It draws only if both the
 * request id and the container's tag are still the ones captured when the request started; the tag
 * test is by reference. Each non-null entry becomes a focusable row whose click goes through
 * DetailClickListener with its season and episode number, showing an optional still image and a
 * numbered title. A missing or empty array yields one message line.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class EpisodesCallback implements JsonCallback {
        public final MainActivity activity;
        public final int requestId;
        public final LinearLayout container;
        public final Object tag;
        public final int season;
        public final JSONObject detail;

        public EpisodesCallback(MainActivity activity, int requestId, LinearLayout container, Object tag, int season, JSONObject detail) {
            this.activity = activity;
            this.requestId = requestId;
            this.container = container;
            this.tag = tag;
            this.season = season;
            this.detail = detail;
        }

        @Override
        public final void onResult(JSONObject object) {
            MainActivity activity = this.activity;
            int requestId = this.requestId;
            LinearLayout container = this.container;
            Object tag = this.tag;
            int season = this.season;
            JSONObject detail = this.detail;
            // Dropped when a newer request was issued or the container was retagged for another
            // season, which also stops two answers from mixing rows.
            if (requestId != activity.requestId || container.getTag() != tag) return;
            container.removeAllViews();
            JSONArray episodes = object.optJSONArray("episodes");
            if (episodes != null) {
                if (episodes.length() != 0) {
                    JSONObject item;
                    int itemNumber;
                    String itemStill;
                    for (int i = 0; i < episodes.length(); i++) {
                        item = episodes.optJSONObject(i);
                        if (item != null) {
                            // A missing number falls back to position plus one: the entry at index
                            // 2 becomes episode 3, titled "Episódio 3" when it has no title.
                            itemNumber = item.optInt("number", i + 1);
                            String itemTitle = item.optString("title", "Episódio " + itemNumber);
                            LinearLayout outer = activity.newRow();
                            // Row tag has the form "episode:season:number", for example
                            // "episode:1:3".
                            outer.setTag("episode:" + season + ":" + itemNumber);
                            outer.setPadding(activity.dpToPx(10.0F), activity.dpToPx(9.0F), activity.dpToPx(10.0F), activity.dpToPx(9.0F));
                            outer.setBackground(activity.createRoundedBox(-15589839, 12, -14139815));
                            outer.setClickable(true);
                            outer.setFocusable(true);
                            outer.setOnClickListener(new DetailClickListener(season, itemNumber, detail, activity));
                            // Reads "still" and falls back to "stillUrl"; with neither present the
                            // string is empty and no poster is added.
                            itemStill = item.optString("still", item.optString("stillUrl"));
                            if (!itemStill.isEmpty()) {
                                View poster = activity.createPoster(itemStill, 7, 240);
                                outer.addView(poster, new LinearLayout.LayoutParams(activity.dpToPx(96.0F), activity.dpToPx(59.0F)));
                            }
                            TextView titleView = activity.createText(itemNumber + ". " + itemTitle, 15, -854273, true);
                            titleView.setPadding(0, activity.dpToPx(8.0F), 0, activity.dpToPx(8.0F));
                            // The title gets a 12 left margin only when a poster sits before it.
                            int leftMargin;
                            if (itemStill.isEmpty()) {
                                leftMargin = 0;
                            } else {
                                leftMargin = 12;
                            }
                            activity.addWithLeftMargin(outer, titleView, leftMargin);
                            activity.addWithTopMargin(container, outer, 8);
                        }
                    }
                    return;
                }
            }
            // Reached for both a missing and an empty "episodes" array.
            activity.addWithTopMargin(container, activity.createText("Nenhum episódio nesta temporada.", 15, -6245686, false), 8);
        }
    }
