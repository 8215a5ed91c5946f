/*
 * Scores an item by how many of the given genres appear in its "genre" text, ignoring case.
 */
package app.ui;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.ToIntFunction;

import org.json.JSONObject;

public final class GenreMatchCounter implements ToIntFunction {
    public final String[] genres;

    public GenreMatchCounter(String[] genres) {
        this.genres = genres;
    }

    @Override
    public int applyAsInt(Object itemRaw) {
        JSONObject item = (JSONObject) itemRaw;
        Set<String> itemGenres = new HashSet<>();
        // Genres are split on "·" with any spaces around it, so "Ação · Drama" gives {"ação",
        // "drama"}; compared with ["DRAMA", "Terror"] the score is 1.
        for (String genre : item.optString("genre").split("\\s*·\\s*")) {
            itemGenres.add(genre.toLowerCase(Locale.ROOT));
        }
        int matches = 0;
        // Each entry in the given array is counted, so a genre listed twice counts twice.
        for (String genre : genres) {
            if (itemGenres.contains(genre.toLowerCase(Locale.ROOT))) {
                ++matches;
            }
        }
        return matches;
    }
}
