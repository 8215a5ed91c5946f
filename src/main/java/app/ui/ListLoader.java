/*
 * Loads a JSON list from a path and draws it, acting as task, result handler and error handler
 * together. Kind 0 caches a title's detail and shows it, and any other kind draws the user's list
 * as a grid of title cards in contentLayout. run skips the request once it is stale, and
 * the list callbacks draw only while activity.isCurrentScreen accepts the request id and path.
 */
package app.ui;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class ListLoader implements JsonCallback, ErrorCallback, JsonTask {
        public final int kind;
        public final MainActivity activity;
        public final int requestId;
        public final String path;

        public ListLoader(MainActivity activity, int requestId, String path, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.requestId = requestId;
            this.path = path;
        }

        /**
         * Always kind 0; note that path comes before requestId here.
         */
        public ListLoader(MainActivity activity, String path, int requestId) {
            this.kind = 0;
            this.activity = activity;
            this.path = path;
            this.requestId = requestId;
        }

        @Override
        public void onResult(JSONObject object) {
            final int cols;
            switch (kind) {
                case 0:
                    if (object == null) return;
                    // The detail is cached before the stale check, so even an answer nobody waits
                    // for fills the cache under its path.
                    CacheEntry entry = new CacheEntry(object);
                    activity.detailCache.put(path, entry);
                    if (requestId != activity.requestId) return;
                    activity.showDetailContent(object, true);
                    return;
                default:
                    String path = this.path;
                    MainActivity activity = this.activity;
                    // Stale or mismatched answers leave the screen untouched.
                    if (!activity.isCurrentScreen(requestId, path)) return;
                    activity.contentLayout.removeAllViews();
                    JSONArray items = object.optJSONArray("items");
                    if (items != null) {
                        if (items.length() != 0) {
                                // One column per 145 dp of screen width, clamped to 2..8: 960 dp
                                // gives 6, 1280 dp gives 8 (8.8 truncated) and 200 dp gives 2
                                // instead of 1.
                                cols = Math.max(2, Math.min(8, activity.getResources().getConfiguration().screenWidthDp / 145));
                            LinearLayout row = null;
                            int shown = 0;
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    // shown counts only non-null items, so null entries leave no
                                    // gaps. Each new row starts at a multiple of cols; the first
                                    // row gets no top margin and later rows 17.
                                    if (shown % cols == 0) {
                                        row = activity.newRow();
                                        row.setGravity(Gravity.TOP);
                                        activity.addWithTopMargin(activity.contentLayout, row, shown == 0 ? 0 : 17);
                                    }
                                    LinearLayout card = activity.createTitleCard(item, new CardBindListener(activity, item, 0));
                                    activity.addWithLeftMargin(row, card, shown % cols == 0 ? 0 : 10);
                                    shown++;
                                }
                            }
                            // Pads an incomplete last row with Space views up to cols children:
                            // with 7 items and 6 columns the last row gets its card plus 5 spaces.
                            if (row != null && shown % cols != 0)
                                for (int i = shown % cols; i < cols; i++) {
                                    activity.addWithLeftMargin(row, new Space(activity), 10);
                                }
                            return;
                        }
                    }
                    // Reached when "items" is missing or empty.
                    TextView emptyLabel = activity.createText("Sua lista está vazia. Adicione títulos pela tela de detalhes.", 16, -6245686, false);
                    activity.addWithTopMargin(activity.contentLayout, emptyLabel, 8);
            }
        }

        @Override
        public void onError(Exception error) {
            int i = requestId;
            String path = this.path;
            MainActivity activity = this.activity;
            // Errors are shown only for the current request id and path, with retry task 18.
            if (activity.isCurrentScreen(i, path))
                activity.showError(activity.contentLayout, error, new MainActivityTask(activity, 18));
        }

        @Override
        public JSONObject run() throws IOException {
            // A request that has become stale before it starts is skipped and null is returned in
            // place of a response.
            return this.requestId == activity.requestId
                    ? activity.apiClient.request(this.path, null, null)
                    : null;
        }
    }
