/*
 * Retry of a failed catalog page: clears the error shown in the grid view and loads the same page
 * again with the same type, query, columns, scroll target and maxPage.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class GridRetryAction implements Runnable {
    public final MainActivity activity;
    public final LinearLayout container;
    public final LinearLayout gridView;
    public final String type;
    public final String query;
    public final int columns;
    public final int page;
    public final int maxPage;
    public final int scrollTarget;

    public GridRetryAction(MainActivity activity, LinearLayout container, LinearLayout gridView, String type, String query, int columns, int page, int maxPage, int scrollTarget) {
        this.activity = activity;
        this.container = container;
        this.gridView = gridView;
        this.type = type;
        this.query = query;
        this.columns = columns;
        this.page = page;
        this.maxPage = maxPage;
        this.scrollTarget = scrollTarget;
    }

    @Override
    public void run() {
        gridView.removeAllViews();
        // loadCatalogGrid takes the scroll target before maxPage, the reverse of the fields here.
        activity.loadCatalogGrid(container, gridView, type, query, columns, page, scrollTarget, maxPage);
    }
}
