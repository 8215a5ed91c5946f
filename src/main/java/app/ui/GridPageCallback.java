/*
 * Renders one page of catalog results as a grid of cards, then decides how paging continues. It
 * drops results for an old requestId or a detached container, caches the page, lays the cards into
 * rows of a fixed column count and pads the last row. Pages up to maxPage are fetched one after
 * another through loadCatalogGrid; beyond that a "Carregar mais" button waits for the user. Only
 * the callback that ends the chain restores the saved scroll position.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class GridPageCallback implements JsonCallback {
  public final MainActivity activity;
  public final int requestId;
  public final LinearLayout container;
  public final String path;
  public final int page;
  public final LinearLayout gridView;
  public final int columns;
  public final int maxPage;
  public final String type;
  public final String query;
  public final int scrollTarget;

  public GridPageCallback(final MainActivity activity, final int requestId, final LinearLayout container, final String path, final int page, final LinearLayout gridView, final int columns, final int maxPage, final String type, final String query, final int scrollTarget) {
    super();
    this.activity = activity;
    this.requestId = requestId;
    this.container = container;
    this.path = path;
    this.page = page;
    this.gridView = gridView;
    this.columns = columns;
    this.maxPage = maxPage;
    this.type = type;
    this.query = query;
    this.scrollTarget = scrollTarget;
  }

  @Override
  public final void onResult(final JSONObject result) {
  MainActivity activity = this.activity;
  final int requestId = this.requestId;
  LinearLayout container = this.container;
  String path = this.path;
  int page = this.page;
  LinearLayout gridView = this.gridView;
  int columns = this.columns;
  int maxPage = this.maxPage;
  String type = this.type;
  String query = this.query;
  int scrollTarget = this.scrollTarget;
  if (requestId != activity.requestId || !container.isAttachedToWindow()) {
    return;
  }
  // The whole result is cached under its path, and gridPage records the page just
  // shown.
  activity.pageCache.put(path, result);
  activity.gridPage = page;
  JSONArray items = result.optJSONArray("items");
  gridView.removeAllViews();
  LinearLayout row = null;
  int rendered = 0;
  if (items != null) {
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.optJSONObject(i);
      if (item != null) {
        // Only non-null items take a column; with 4 columns, items 0–3 fill one row and item 4
        // starts a new one.
        int column = rendered % columns;
        if (column == 0) {
          row = activity.newRow();
          row.setGravity(Gravity.TOP);
                // Rows go into the container, not into gridView; only the first row of page 1 has
                // no top gap, and every other row gets 17.
                activity.addWithTopMargin(
            container, row, rendered == 0 && page == 1 ? 0 : 17);
        }
              activity.addWithLeftMargin(
          row, activity.createTitleCard(item, new CardBindListener(activity, item, 1)), column == 0 ? 0 : 10);
        rendered++;
      }
    }
  }
  // Pad the last row with empty cells so its cards keep the column width
  if (row != null && rendered % columns != 0) {
    // With 4 columns and 6 cards, two spacer views of width 0 and weight 1 fill out the last row,
    // so its two cards keep the same width as cards in full rows.
    for (int i = rendered % columns; i < columns; i++) {
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, 1, 1.0f);
            params.leftMargin = activity.dpToPx(10.0f);
            row.addView(new View(activity), params);
    }
  }
  if (page == 1 && rendered == 0) {
        activity.addWithTopMargin(
        gridView, activity.createText("Nenhum título encontrado.", 15, -6245686, false), 8);
  }
  // A page below "pages" (default 1) means more pages exist: below maxPage the next page loads at
  // once and this call returns, leaving scroll restore to the last page; at maxPage the user must
  // press the button, which loads the next page.
  if (page < result.optInt("pages", 1)) {
    if (page < maxPage) {
            activity.loadCatalogGrid(
          container, gridView, type, query, columns, page + 1, scrollTarget, maxPage);
            return;
    } else {
          activity.addWithTopMargin(
              gridView, activity.createButton("Carregar mais", false,
              new RetryLoadTask(activity, container, gridView, type, query, columns, page)), 6);
    }
  }
  // The scroll is posted so it runs after the new rows have been laid out.
  if (scrollTarget > 0) {
        ScrollView scrollView = activity.scrollView;
        scrollView.post(new ScrollRestoreTask(scrollView, scrollTarget, 0));
  }
  }
}
