/*
 * Handles three kinds of JSON result. Kinds 0 and 1 keep the "Minha lista" button label in step
 * with the server's saved flag, and share a one-slot boolean array; kind 2 turns a list of titles
 * into a shelf of at most 12 similar titles. The second constructor serves kinds 0 and 1 with a
 * TextView, and the first fixes kind 2 with the current title and its genres.
 */
package app.ui;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class RecommendationCallback implements JsonCallback {
  public final int kind;
  public final MainActivity activity;
  public final Object payload;
  public final int requestId;
  public final String type;
  public final Object genresOrView;

  public RecommendationCallback(final MainActivity activity, final int requestId, final JSONObject payload, final String[] genres, final String type) {
    super();
    this.kind = 2;
    this.activity = activity;
    this.requestId = requestId;
    this.payload = payload;
    this.genresOrView = genres;
    this.type = type;
  }

  public RecommendationCallback(final MainActivity activity, final boolean[] busy, final int requestId, final String type, final TextView view, final int kind) {
    super();
    this.kind = kind;
    this.activity = activity;
    this.payload = busy;
    this.requestId = requestId;
    this.type = type;
    this.genresOrView = view;
  }

  @Override
  public final void onResult(final JSONObject result) {
        switch(this.kind) {
            case 0: {
      // A status result is ignored while the flag is set, so it cannot overwrite the label from a
      // pending add or remove; the label also changes only if isCurrentScreen accepts the stored
      // requestId and type.
      if (!((boolean[]) this.payload)[0]) {
        if (this.activity.isCurrentScreen(this.requestId, this.type)) {
          String label = result.optBoolean("saved") ? "✓  Remover da Minha lista" : "＋  Adicionar à Minha lista";
          ((TextView) this.genresOrView).setText(label);
        }
      }
        break;
      }
      case 1: {
      ((boolean[]) this.payload)[0] = false;
      if (this.activity.isCurrentScreen(this.requestId, this.type)) {
        final boolean saved = result.optBoolean("saved");
        ((TextView) this.genresOrView).setText(saved
  ? "✓  Remover da Minha lista"
  : "＋  Adicionar à Minha lista");
        this.activity.toast(saved
  ? "Título adicionado à Minha lista."
  : "Título removido da Minha lista.");
      }
        break;
      }
      default: {
                MainActivity activity = this.activity;
                int requestId = this.requestId;
                JSONObject current = (JSONObject)this.payload;
                String[] genres = (String[])this.genresOrView;
                String type = this.type;
                // Results apply only to the same request and to the very same title object still
                // on screen.
                if (requestId != activity.requestId || activity.currentTitle != current) return;
                JSONArray source = result.optJSONArray("items");
                if (source == null) return;
                ArrayList<JSONObject> candidates = new ArrayList<>();
                for (int i = 0; i < source.length(); i++) {
                    JSONObject item = source.optJSONObject(i);
                    if (item != null) candidates.add(item);
                }
                // List.sort is stable, so titles with equal GenreMatchCounter values keep the
                // server's order; reversed puts the highest values first.
                candidates.sort(Comparator.comparingInt(new GenreMatchCounter(genres)).reversed());
                JSONArray filtered = new JSONArray();
                Catalog dedupe = new Catalog();
                // The current title is passed to dedupe before the candidates, so the candidates
                // are checked against it as well.
                dedupe.isNew(current);
                for (JSONObject candidate : candidates) {
                    if (dedupe.isNew(candidate)) filtered.put(candidate);
                    // The loop stops once 12 titles have been kept.
                    if (filtered.length() == 12) break;
                }
                // Any type other than filme, anime or dorama gets the series heading.
                String title = type.equals("filme") ? "Filmes parecidos" :
                        type.equals("anime") ? "Animes parecidos" :
                        type.equals("dorama") ? "Doramas parecidos" : "Séries parecidas";
                activity.addShelf(activity.contentLayout, filtered, title);
        break;
      }
    }
  }
}
