/*
 * Error handler for a load-more request: it shows the error inside the more row and offers a retry
 * that builds a LoadMoreTask from the same section, items, target and page. The row passed as
 * moreRow is the one the error replaces and that the retry task receives.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

    public final class RetryOnError implements ErrorCallback {
        public final MainActivity activity;
        public final int requestId;
        public final LinearLayout moreRow;
        public final Object tag;
        public final JSONObject section;
        public final JSONArray items;
        public final LinearLayout target;
        public final int page;

        public RetryOnError(MainActivity activity, int requestId, LinearLayout moreRow, Object tag, JSONObject section, JSONArray items, LinearLayout target, int page) {
            this.activity = activity;
            this.requestId = requestId;
            this.moreRow = moreRow;
            this.tag = tag;
            this.section = section;
            this.items = items;
            this.target = target;
            this.page = page;
        }

        @Override
        public final void onError(Exception e) {
            MainActivity activity = this.activity;
            int i = this.requestId;
            LinearLayout moreRow = this.moreRow;
            Object tag = this.tag;
            JSONObject section = this.section;
            JSONArray items = this.items;
            LinearLayout target = this.target;
            int page = this.page;
            // Dropped when the request id has moved on or the more row now carries a different tag
            // object, so a late failure cannot overwrite newer content.
            if (i != activity.requestId || moreRow.getTag() != tag) return;
            // The retry repeats the same page, not the next one.
            activity.showError(moreRow, e, new LoadMoreTask(activity, section, items, target, moreRow, page));
        }
    }
