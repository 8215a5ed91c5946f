/*
 * The "Carregar mais" action of a catalog grid: calls loadCatalogGrid again with the same
 * containers, type, query and column count for the page after the one shown.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class RetryLoadTask implements Runnable {
    public final MainActivity activity;
    public final LinearLayout listContainer;
    public final LinearLayout gridContainer;
    public final String type;
    public final String query;
    public final int columns;
    public final int page;

    public RetryLoadTask(MainActivity activity, LinearLayout listContainer, LinearLayout gridContainer, String type, String query, int columns, int page) {
        this.activity = activity;
        this.listContainer = listContainer;
        this.gridContainer = gridContainer;
        this.type = type;
        this.query = query;
        this.columns = columns;
        this.page = page;
    }

    @Override
    public final void run() {
        // The page after the stored one is loaded. The two trailing zeros (no scroll target, no
        // further pages loaded at once) are the same on every press.
        activity.loadCatalogGrid(listContainer, gridContainer, type, query, columns, page + 1, 0, 0);
    }
}
