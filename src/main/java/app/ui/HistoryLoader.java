/*
 * Fetches the watch history on a background thread and posts a HistoryRowBuilder to the main
 * handler with the items, the requestId, the continue-row version and the container.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONArray;

import tech.aircine.tv.MainActivity;

public final class HistoryLoader implements Runnable {
  public final MainActivity activity;
  public final int requestId;
  public final int continueVersion;
  public final LinearLayout container;

  public HistoryLoader(final int requestId, final int continueVersion, final LinearLayout container, final MainActivity activity) {
    super();
    this.activity = activity;
    this.requestId = requestId;
    this.continueVersion = continueVersion;
    this.container = container;
  }

  @Override
  public final void run() {
    final int requestId = this.requestId;
    final int continueVersion = this.continueVersion;
    final LinearLayout container = this.container;
    final MainActivity activity = this.activity;
    try {
      // items may be null if the response has none; any exception, whether from the network or
      // from parsing, is swallowed and nothing is posted, so the screen stays as it was.
      JSONArray items =
          activity.apiClient.request("/api/watch-history", null, null).optJSONArray("items");
          activity.mainHandler.post(
        new HistoryRowBuilder(activity, requestId, continueVersion, container, items));
    } catch (Exception ignored) {
    }
  }
}
