/*
 * Reloads the explore grid after a filter dialog choice. Each filter is a one-slot array that
 * DialogChoiceListener fills with "" (no filter) or the chosen label. The type label is mapped to
 * its catalog type, genre and year become query parameters, and page 1 (up to maxPage) is loaded
 * under a new requestId so pages of the old filter that still arrive are dropped.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class FilterRefreshAction implements Runnable {
    public final MainActivity activity;
    public final LinearLayout container;
    public final LinearLayout gridView;
    public final String[] type;
    public final String[] genre;
    public final String[] year;
    public final int columns;
    /** Pages the next run loads at once; more than 1 only when explore comes back further down. */
    public int maxPage = 1;

    public FilterRefreshAction(MainActivity activity, LinearLayout container, LinearLayout gridView, String[] type, String[] genre, String[] year, int columns) {
        this.activity = activity;
        this.container = container;
        this.gridView = gridView;
        this.type = type;
        this.genre = genre;
        this.year = year;
        this.columns = columns;
    }

    @Override
    public void run() {
        activity.requestId++;
        container.removeAllViews();
        gridView.removeAllViews();
        String typeCode;
        switch (type[0]) {
            case "Filmes":
                typeCode = "filme";
                break;
            case "Séries":
                typeCode = "serie";
                break;
            case "Animes":
                typeCode = "anime";
                break;
            case "Doramas":
                typeCode = "dorama";
                break;
            case "Infantil":
                typeCode = "kids";
                break;
            default:
                typeCode = "";
                break;
        }
        String query = "&sort=attention"
                + (genre[0].isEmpty() ? "" : "&genre=" + ApiClient.urlEncode(genre[0]))
                + (year[0].isEmpty() ? "" : "&year=" + year[0]);
        activity.loadCatalogGrid(container, gridView, typeCode, query, columns, 1, 0, maxPage);
        maxPage = 1;
    }
}
