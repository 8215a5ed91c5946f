/*
 * Retries a catalog grid load by calling loadCatalogGrid again with the same containers, category,
 * sort order and page. Only the attempt count changes, so each scheduled retry moves the counter
 * on by one.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class RetryLoadTask implements Runnable {
    public final MainActivity activity;
    public final LinearLayout listContainer;
    public final LinearLayout gridContainer;
    public final String categoryId;
    public final String sortOrder;
    public final int page;
    public final int attempt;

    public RetryLoadTask(MainActivity activity, LinearLayout listContainer, LinearLayout gridContainer, String id, String sort, int page, int attempt) {
        this.activity = activity;
        this.listContainer = listContainer;
        this.gridContainer = gridContainer;
        this.categoryId = id;
        this.sortOrder = sort;
        this.page = page;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // The attempt argument is one higher than the stored value, so a task built with attempt 2
        // asks for attempt 3. The two trailing zeros are the same on every retry.
        activity.loadCatalogGrid(listContainer, gridContainer, categoryId, sortOrder, page, attempt + 1, 0, 0);
    }
}
