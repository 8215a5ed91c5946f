/*
 * One class with two roles sharing the same two fields. Built by category or the two-argument
 * constructor, it is a catalog row whose seenIds holds the label and seenKeys the query string.
 * Built with no arguments, it is a duplicate filter whose fields are hash sets. categoriesFor
 * builds rows for a content type, catalogPath turns a row's query into an API path, and filterNew
 * drops items already seen across successive pages.
 */
package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Catalog {
    public final Serializable seenIds;
    public final Serializable seenKeys;

    public Catalog() {
        this.seenIds = new HashSet<>();
        this.seenKeys = new HashSet<>();
    }

    public Catalog(String label, String query) {
        this.seenIds = label;
        this.seenKeys = query;
    }

    /**
     * The genre is URL-encoded, and every genre row sorts by attention.
     */
    public static Catalog category(String label, String genre) {
        return new Catalog(label, "&sort=attention&genre=" + ApiClient.urlEncode(genre));
    }

    /**
     * Three fixed rows come first: trending, this year's highlights rated at least 6, and releases
     * rated at least 5. E.g. "filme" gives 3 + 8 = 11 rows. Any unlisted type falls back to the
     * kids genres with the plural "Infantil".
     */
    public static Catalog[] categoriesFor(String type) {
        String plural;
        Catalog[] options;
        switch (type) {
            case "filme" -> {
                plural = "Filmes";
                options = new Catalog[] {
                        category("Para ver em família", "Família"),
                        category("Terror", "Terror"),
                        category("Suspense", "Suspense"),
                        category("Comédias", "Comédia"),
                        category("Ação e adrenalina", "Ação"),
                        category("Romances", "Romance"),
                        category("Ficção científica", "Ficção Científica"),
                        category("Aventuras", "Aventura")
                };
            }
            case "serie" -> {
                plural = "Séries";
                options = new Catalog[] {
                        category("Crime e investigação", "Crime"),
                        category("Comédias", "Comédia"),
                        category("Dramas", "Drama"),
                        category("Mistérios", "Mistério"),
                        category("Aventuras", "Aventura"),
                        category("Ficção científica", "Ficção Científica")
                };
            }
            case "anime" -> {
                plural = "Animes";
                options = new Catalog[] {
                        category("Animes de ação", "Ação"),
                        category("Aventuras", "Aventura"),
                        category("Mundos de fantasia", "Fantasia"),
                        category("Animes de comédia", "Comédia"),
                        category("Mistério", "Mistério"),
                        category("Drama", "Drama")
                };
            }
            case "dorama" -> {
                plural = "Doramas";
                options = new Catalog[] {
                        category("Doramas de comédia", "Comédia"),
                        category("Drama", "Drama"),
                        category("Mistério", "Mistério"),
                        category("Fantasia", "Fantasia"),
                        category("Doramas de ação", "Ação")
                };
            }
            default -> {
                plural = "Infantil";
                options = new Catalog[] {
                        category("Para toda a família", "Família"),
                        category("Animações", "Animação"),
                        category("Pequenas aventuras", "Aventura"),
                        category("Para dar risada", "Comédia"),
                        category("Mundos de fantasia", "Fantasia"),
                        category("Histórias musicais", "Música")
                };
            }
        }
        Catalog[] categories = new Catalog[options.length + 3];
        categories[0] = new Catalog(plural + " em alta", "&sort=attention");
        categories[1] = new Catalog("Destaques de " + Calendar.getInstance().get(Calendar.YEAR),
                "&sort=attention&minRating=6&year=" + Calendar.getInstance().get(Calendar.YEAR));
        categories[2] = new Catalog("Lançamentos", "&sort=release&minRating=5");
        System.arraycopy(options, 0, categories, 3, options.length);
        return categories;
    }

    /**
     * The row query goes before the type filter; e.g. page 2, limit 20, "filme" and
     * "&sort=release&minRating=5" give
     * /api/catalog?page=2&limit=20&sort=release&minRating=5&type=filme. An unknown type adds no
     * filter.
     */
    public static String catalogPath(int page, int limit, String type, String query) {
        String path = "/api/catalog?page=" + page + "&limit=" + limit + query;
        switch (type) {
            case "filme" -> {
                return path + "&type=filme";
            }
            case "serie" -> {
                return path + "&type=serie&regularSeries=1";
            }
            case "anime" -> {
                return path + "&anime=1";
            }
            case "dorama" -> {
                return path + "&dorama=1";
            }
            case "kids" -> {
                return path + "&kids=1";
            }
            default -> {
                return path;
            }
        }
    }

    /**
     * Valid only on an instance from the no-argument constructor, because the fields are cast to
     * hash sets. Returns false for null or blank-id items; otherwise it records the item and
     * reports whether it was unseen.
     */
    public boolean isNew(JSONObject item) {
        boolean duplicateId = false;
        if (item == null) {
            return false;
        }
        String itemId = item.optString("id").trim();
        if (itemId.isEmpty()) {
            return false;
        }
        HashSet<String> identifiers = new HashSet<>();
        identifiers.add(itemId);
        JSONArray versions = item.optJSONArray("versions");
        if (versions != null) {
            for (int index = 0; index < versions.length(); index++) {
                JSONObject version = versions.optJSONObject(index);
                if (version != null) {
                    String versionId = version.optString("id").trim();
                    if (!versionId.isEmpty()) {
                        identifiers.add(versionId);
                    }
                }
            }
        }
        // All ids are recorded even for a duplicate, so a later item sharing just one version id
        // is rejected too.
        HashSet<String> previousIds = (HashSet<String>) this.seenIds;
        if (!Collections.disjoint(previousIds, identifiers)) {
            duplicateId = true;
        }
        previousIds.addAll(identifiers);
        String title = item.optString("canonicalTitle", item.optString("title")).trim().toLowerCase(Locale.ROOT);
        String type = item.optString("type");
        String year = item.optString("year");
        String poster = item.optString("poster");
        // TMDB posters are reduced to the file name, so the same image under different size paths
        // gives the same key.
        if (poster.startsWith("https://image.tmdb.org/t/p/")) {
            poster = poster.substring(poster.lastIndexOf('/') + 1);
        }
        // A complete (type, year, title, poster) key seen before marks a duplicate
        boolean duplicateKey = !title.isEmpty() && !type.isEmpty() && year.matches("[0-9]{4}")
                && !poster.isEmpty() && !poster.equals("null")
                && !((HashSet<List<String>>) this.seenKeys).add(Arrays.asList(type, year, title, poster));
        // An item without a valid year or poster can only be caught by its ids.
        return !duplicateId && !duplicateKey;
    }

    /**
     * Stops once maximum items are accepted or the array ends. Because the seen sets persist,
     * later pages skip items from earlier ones. Non-object entries are dropped, and a null array
     * or a maximum of 0 gives an empty list.
     */
    public ArrayList filterNew(JSONArray source, int maximum) {
        ArrayList result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (int index = 0; index < source.length() && result.size() < maximum; index++) {
            JSONObject item = source.optJSONObject(index);
            if (isNew(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
