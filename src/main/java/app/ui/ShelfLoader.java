/*
 * Loads the home shelves lazily, one row at a time, for one version of the screen. A row already in
 * the activity's loadedShelves is drawn at once; otherwise its path is fetched in the background
 * and onRowLoaded draws it, or hides the row when the answer is missing or has no items. Work for a
 * version that is no longer the activity's requestId is dropped.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ShelfLoader {
    public final MainActivity activity;
    public final int version;
    public final ArrayList<ShelfRow> rows;

    public ShelfLoader(MainActivity activity, int version, ArrayList<ShelfRow> rows) {
        this.activity = activity;
        this.version = version;
        this.rows = rows;
    }

    public void loadUpTo(int index) {
        for (int i = 0; i <= index && i < rows.size(); i++) {
            loadRow(i);
        }
    }

    public void loadRow(int index) {
        if (version != activity.requestId || index < 0 || index >= rows.size()) return;
        ShelfRow row = rows.get(index);
        if (row.requested) return;
        row.requested = true;
        JSONObject cached = activity.loadedShelves.get(row.key);
        if (cached != null) {
            onRowLoaded(index, cached);
            return;
        }
        // The index travels as the request id of both callbacks, so each reports its own row.
        activity.runAsync(new BackgroundApiTask(this, row, 1), new ApiRequestTask(index, 0, this, row), new ResponseHandler(this, index, 1));
    }

    public void onRowLoaded(int index, JSONObject result) {
        ShelfRow row = rows.get(index);
        row.container.removeAllViews();
        JSONArray items = result == null ? null : result.optJSONArray("items");
        // A failed or empty shelf leaves no gap on the screen.
        if (items == null || items.length() == 0) {
            row.container.setVisibility(View.GONE);
            return;
        }
        activity.addShelf(row.container, items, row.title);
    }
}
