/*
 * Holds one of two shapes, chosen by `kind`: a season episode read from JSON (`kind` 1, title in
 * `data`) or a byte grid (`kind` 0) whose width and height reuse `season` and `number`. `findNext`
 * gets the current season from the API behind a `NextEpisodeCard`, looks for a higher episode
 * number, and otherwise walks later seasons in ascending order. `byNumber` turns any JSON array
 * into a map sorted by "number", which is what makes "higher" and "first" lookups possible. `get`,
 * `set` and the grid form of `toString` work only on grid instances, since they cast `data` to
 * `byte[][]`.
 */
package app.episodes;

import app.ui.ApiException;
import app.ui.ForwardingCallback;
import app.ui.NextEpisodeCard;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Either an episode (season, number, title) or, in grid form, a byte matrix whose width and height
 * are held in `season` and `number`.
 */
public final class Episode {
  public final int kind;
  public final Serializable data;
  public final int season;
  public final int number;

  public Episode(int season, JSONObject episode) {
    this.kind = 1;
    this.season = season;
    this.number = episode.optInt("number");
    // A JSON null title is stored as an empty string, so `data` is never null for this form.
    this.data = episode.isNull("title") ? "" : episode.optString("title");
  }

  public Episode(int width, int height) {
    this.kind = 0;
    // The array is indexed row first, as `[y][x]`, which is why `get` and `set` swap their
    // arguments when indexing.
    this.data = new byte[height][width];
    this.season = width;
    this.number = height;
  }

  /**
   * Returns the episode after `number` in `season`, or else the first episode of the next season
   * that has any. Seasons the server answers with 404 are skipped.
   */
  public static Episode findNext(JSONArray seasons, int season, int number, ForwardingCallback callback)
      throws IOException {
    // The callback's delegate must be a `NextEpisodeCard`, or this cast throws before any request is
    // made.
    NextEpisodeCard card = (NextEpisodeCard) callback.delegate;
    Map.Entry<Integer, JSONObject> next =
        byNumber(card.api.fetchSeason(season, card.showId).optJSONArray("episodes")).higherEntry(number);
    if (next != null) {
      return new Episode(season, next.getValue());
    }
    // The `false` argument excludes the current season, and the map keeps later seasons in
    // ascending order.
    for (int laterSeason : byNumber(seasons).tailMap(season, false).keySet()) {
      TreeMap<Integer, JSONObject> episodes;
      try {
        episodes = byNumber(card.api.fetchSeason(laterSeason, card.showId).optJSONArray("episodes"));
      } catch (ApiException e) {
        if (e.statusCode != 404) {
          throw e;
        }
        continue;
      }
      // An empty season is passed over, like a 404.
      if (!episodes.isEmpty()) {
        return new Episode(laterSeason, episodes.firstEntry().getValue());
      }
    }
    // Reached when no later season has an episode.
    return null;
  }

  /** Maps each entry with a positive "number" to that number. */
  public static TreeMap<Integer, JSONObject> byNumber(JSONArray array) {
    TreeMap<Integer, JSONObject> map = new TreeMap<>();
    if (array == null) {
      return map;
    }
    // Entries that are not objects or whose number is zero, negative or missing are dropped. When
    // two entries share a number, the later one wins.
    for (int i = 0; i < array.length(); i++) {
      JSONObject item = array.optJSONObject(i);
      if (item != null && item.optInt("number") > 0) {
        map.put(item.optInt("number"), item);
      }
    }
    return map;
  }

  public byte get(int x, int y) {
    return ((byte[][]) data)[y][x];
  }

  /**
   * The value is cast to a byte, so only its low 8 bits are kept: 257 is stored as 1.
   */
  public void set(int x, int y, int value) {
    ((byte[][]) data)[y][x] = (byte) value;
  }

  @Override
  public String toString() {
    if (kind != 0) {
      return super.toString();
    }
    int width = season;
    int height = number;
    // Each cell adds two characters, so a 3×2 grid yields two rows of six characters plus a
    // newline each.
    StringBuilder builder = new StringBuilder(width * 2 * height + 2);
    for (int y = 0; y < height; y++) {
      byte[] row = ((byte[][]) data)[y];
      for (int x = 0; x < width; x++) {
        byte cell = row[x];
        if (cell == 0) {
          builder.append(" 0");
        } else if (cell == 1) {
          builder.append(" 1");
        } else {
          // Any value other than 0 or 1 prints as two spaces.
          builder.append("  ");
        }
      }
      builder.append('\n');
    }
    return builder.toString();
  }
}
