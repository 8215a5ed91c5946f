/*
 * Error handler for a load-more request: it shows the error inside the more row and offers a retry
 * that builds a LoadMoreTask from the same request, items, target and page. The row passed as
 * container is the one the error replaces and that the retry task receives.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class RetryOnError implements ErrorCallback {
        public final MainActivity activity;
        public final int index;
        public final LinearLayout container;
        public final Object tag;
        public final JSONObject request;
        public final JSONArray items;
        public final LinearLayout target;
        public final int page;

        public RetryOnError(MainActivity activity, int index, LinearLayout container, Object tag, JSONObject request, JSONArray items, LinearLayout target, int page) {
            this.activity = activity;
            this.index = index;
            this.container = container;
            this.tag = tag;
            this.request = request;
            this.items = items;
            this.target = target;
            this.page = page;
        }

        @Override
        public final void onError(Exception e) {
            MainActivity activity = this.activity;
            int i = this.index;
            LinearLayout moreRow = this.container;
            Object tag = this.tag;
            JSONObject request = this.request;
            JSONArray items = this.items;
            LinearLayout target = this.target;
            int page = this.page;
            // Dropped when the request id has moved on or the more row now carries a different tag
            // object, so a late failure cannot overwrite newer content.
            if (i != activity.requestId || moreRow.getTag() != tag) return;
            // The retry repeats the same page, not the next one.
            activity.showError(moreRow, e, new LoadMoreTask(activity, request, items, target, moreRow, page));
        }
    }
