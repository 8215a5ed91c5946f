/*
 * Performs one blocking GET as a JsonTask: kind 0 fetches the item's watch-history path, and any
 * other kind fetches the TV play data at /api/tv/play/ plus the escaped item id. An IOException
 * from the client reaches the caller.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlayRequest implements JsonTask {
  public final int kind;
  public final MainActivity activity;
  public final JSONObject item;

  public PlayRequest(final MainActivity activity, final JSONObject item, final int kind) {
    super();
    this.kind = kind;
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final JSONObject run() throws IOException {
    switch (this.kind) {
      case 0: return activity.apiClient.request(MainActivity.watchHistoryPath(this.item),
        null,
        null);
      default: return activity.apiClient.request("/api/tv/play/" + MainActivity.escapedId(this.item), null, null);
    }
  }
}
