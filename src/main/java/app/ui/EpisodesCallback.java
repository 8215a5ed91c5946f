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
        public final int index;
        public final LinearLayout container;
        public final Object tag;
        public final int season;
        public final JSONObject seasonInfo;

        public EpisodesCallback(MainActivity activity, int index, LinearLayout container, Object tag, int season, JSONObject seasonInfo) {
            this.activity = activity;
            this.index = index;
            this.container = container;
            this.tag = tag;
            this.season = season;
            this.seasonInfo = seasonInfo;
        }

        @Override
        public final void onResult(JSONObject object) {
            MainActivity activity = this.activity;
            int i = this.index;
            LinearLayout container = this.container;
            Object tag = this.tag;
            int season = this.season;
            JSONObject seasonInfo = this.seasonInfo;
            // Dropped when a newer request was issued or the container was retagged for another
            // season, which also stops two answers from mixing rows.
            if (i != activity.requestId || container.getTag() != tag) return;
            container.removeAllViews();
            JSONArray array = object.optJSONArray("episodes");
            if (array != null) {
                if (array.length() != 0) {
                    JSONObject item;
                    int itemNumber;
                    String itemStill;
                    for (i = 0; i < array.length(); i++) {
                        item = array.optJSONObject(i);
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
                            outer.setOnClickListener(new DetailClickListener(season, itemNumber, seasonInfo, activity));
                            // Reads "still" and falls back to "stillUrl"; with neither present the
                            // string is empty and no poster is added.
                            itemStill = item.optString("still", item.optString("stillUrl"));
                            if (!itemStill.isEmpty()) {
                                View poster = activity.createPoster(itemStill, 7, 240);
                                outer.addView(poster, new LinearLayout.LayoutParams(activity.dpToPx(96.0F), activity.dpToPx(59.0F)));
                            }
                            TextView title2 = activity.createText(itemNumber + ". " + itemTitle, 15, -854273, true);
                            title2.setPadding(0, activity.dpToPx(8.0F), 0, activity.dpToPx(8.0F));
                            // The title gets a 12 left margin only when a poster sits before it.
                            int padding;
                            if (itemStill.isEmpty()) {
                                padding = 0;
                            } else {
                                padding = 12;
                            }
                            activity.addWithLeftMargin(outer, title2, padding);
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
