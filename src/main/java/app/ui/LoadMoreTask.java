/*
 * Loads one more page of a "more" grid. section ({"title", "path"}) is the one whose catalog
 * path asks for page=1; run fetches the same path at this task's page, marking the more row with a
 * fresh tag so only the latest load may fill it. The answer's cards are appended to items and laid
 * into target, filling up the last row first, and the more row gets a new "Carregar mais" button
 * while pages remain. Errors go to RetryOnError, which retries the same page.
 */
package app.ui;

import android.view.Gravity;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class LoadMoreTask implements Runnable, JsonCallback {
    public final MainActivity activity;
    public final JSONObject section;
    public final JSONArray items;
    public final LinearLayout target;
    public final LinearLayout moreRow;
    public final int page;
    /**
     * Set on the more row by run; an answer is used only while the row still carries it.
     */
    public Object tag;

    public LoadMoreTask(MainActivity activity, JSONObject section, JSONArray items, LinearLayout target, LinearLayout moreRow, int page) {
        this.activity = activity;
        this.section = section;
        this.items = items;
        this.target = target;
        this.moreRow = moreRow;
        this.page = page;
    }

    @Override
    public void run() {
        moreRow.removeAllViews();
        tag = new Object();
        moreRow.setTag(tag);
        String path = section.optString("path").replace("page=1", "page=" + page);
        activity.runAsync(new PlaybackRequest(activity, path, 0), this, new RetryOnError(activity, activity.requestId, moreRow, tag, section, items, target, page));
    }

    @Override
    public void onResult(JSONObject result) {
        if (moreRow.getTag() != tag || !moreRow.isAttachedToWindow()) return;
        // The same column count as ListLoader: one per 145 dp of screen width, from 2 to 8.
        int columns = Math.max(2, Math.min(8, activity.getResources().getConfiguration().screenWidthDp / 145));
        LinearLayout row = target.getChildCount() > 0 ? (LinearLayout) target.getChildAt(target.getChildCount() - 1) : null;
        JSONArray results = result.optJSONArray("items");
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.optJSONObject(i);
                if (item == null) continue;
                items.put(item);
                // The last row of the earlier pages takes cards until it holds a full row.
                if (row == null || row.getChildCount() >= columns) {
                    row = activity.newRow();
                    row.setGravity(Gravity.TOP);
                    activity.addWithTopMargin(target, row, 17);
                }
                boolean first = row.getChildCount() == 0;
                LinearLayout card = activity.createTitleCard(item, new CardBindListener(activity, item, 1));
                activity.addWithLeftMargin(row, card, first ? 0 : 10);
            }
        }
        if (page < result.optInt("pages", 1)) {
            moreRow.addView(activity.createButton("Carregar mais", false, new LoadMoreTask(activity, section, items, target, moreRow, page + 1)));
        }
    }
}
