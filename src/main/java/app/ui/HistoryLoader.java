/*
 * Fetches the watch history on a background thread and posts a HistoryRowBuilder to the main
 * handler with the items, the requestId, the column count and the container.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;

import tech.aircine.tv.MainActivity;

public final class HistoryLoader implements Runnable {
  public final MainActivity activity;
  public final int requestId;
  public final int columns;
  public final LinearLayout container;

  public HistoryLoader(final int requestId, final int columns, final LinearLayout container, final MainActivity activity) {
    super();
    this.activity = activity;
    this.requestId = requestId;
    this.columns = columns;
    this.container = container;
  }

  @Override
  public final void run() {
    final int requestId = this.requestId;
    final int columns = this.columns;
    final LinearLayout container = this.container;
    final MainActivity activity = this.activity;
    try {
      // items may be null if the response has none; any exception, whether from the network or
      // from parsing, is swallowed and nothing is posted, so the screen stays as it was.
      JSONArray rows =
          activity.apiClient.request("/api/watch-history", null, null).optJSONArray("items");
          activity.mainHandler.post(
        new HistoryRowBuilder(activity, requestId, columns, container, rows));
    } catch (Exception ignored) {
    }
  }
}
