/*
 * Shows a catalog loading error inside the grid, with a retry action that repeats the same page
 * load. It keeps every argument of the failed loadCatalogGrid request (type, query, columns, page,
 * maxPage and scroll target) so that GridRetryAction can rebuild the same call.
 */
package app.ui;

import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class ErrorRetryCallback implements ErrorCallback {
  public final MainActivity activity;
  public final int requestId;
  public final LinearLayout container;
  public final LinearLayout gridView;
  public final String type;
  public final String query;
  public final int columns;
  public final int page;
  public final int maxPage;
  public final int scrollTarget;

  public ErrorRetryCallback(final MainActivity activity, final int requestId, final LinearLayout container, final LinearLayout gridView, final String type, final String query, final int columns, final int page, final int maxPage, final int scrollTarget) {
    super();
    this.activity = activity;
    this.requestId = requestId;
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
  public final void onError(final Exception error) {
    MainActivity activity = this.activity;
    final int requestId = this.requestId;
    LinearLayout container = this.container;
    LinearLayout gridView = this.gridView;
    String type = this.type;
    String query = this.query;
    int columns = this.columns;
    int page = this.page;
    int maxPage = this.maxPage;
    int scrollTarget = this.scrollTarget;
    // An error for a request that is no longer current, or for a container already detached from
    // the window, is ignored so it cannot overwrite a newer screen.
    if (requestId != activity.requestId || !container.isAttachedToWindow()) {
      return;
    }
    // The error goes into gridView rather than the container, the same place where the page's
    // empty message and load-more button go.
    activity.showError(
              gridView,
              error,
              new GridRetryAction(
                  activity,
                  container,
                  gridView,
                  type,
                  query,
                  columns,
                  page,
                  maxPage,
                  scrollTarget));
  }
}
