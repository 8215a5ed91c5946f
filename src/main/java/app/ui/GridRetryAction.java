/*
 * Retry of a failed catalog page: clears the error shown in the grid view and loads the same page
 * again with the same genre, sort, columns, scroll target and maxPage.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class GridRetryAction implements Runnable {
    public final MainActivity activity;
    public final LinearLayout container;
    public final LinearLayout gridView;
    public final String genre;
    public final String sort;
    public final int columns;
    public final int page;
    public final int maxPage;
    public final int scrollTarget;

    public GridRetryAction(MainActivity activity, LinearLayout container, LinearLayout gridView, String genre, String sort, int columns, int page, int maxPage, int scrollTarget) {
        this.activity = activity;
        this.container = container;
        this.gridView = gridView;
        this.genre = genre;
        this.sort = sort;
        this.columns = columns;
        this.page = page;
        this.maxPage = maxPage;
        this.scrollTarget = scrollTarget;
    }

    @Override
    public void run() {
        gridView.removeAllViews();
        // loadCatalogGrid takes the scroll target before maxPage, the reverse of the fields here.
        activity.loadCatalogGrid(container, gridView, genre, sort, columns, page, scrollTarget, maxPage);
    }
}
