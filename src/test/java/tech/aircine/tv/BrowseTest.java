/*
 * Robolectric tests, on a landscape TV screen, of the browsing screens: type catalogs, genres,
 * paged grids, search, My list, back navigation and retry after a failed load. Each test drives a
 * signed-in MainActivity through AppHarness clicks, then compares the title cards found by walking
 * the view tree (ids) with ids computed from the server's data file (titles), or with fixed ids
 * from that data. choose picks an entry from a filter dialog. To make loads fail, tests set the
 * host property to HomeTest.DOWN and later call AppHarness.server() again before pressing retry,
 * which then succeeds.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BrowseTest {
    /** The ids of the title cards shown under view, in layout order. */
    static List<String> ids(View view, List<String> found) {
        // A card is any visible view whose String tag starts with "title:"; the id is the rest
        // after that six-character prefix, so "title:o-farol" yields "o-farol".
        if (view.getVisibility() == View.VISIBLE && view.getTag() instanceof String && ((String) view.getTag()).startsWith("title:")) {
            found.add(((String) view.getTag()).substring(6));
        }
        // Only visible ViewGroups are descended into, so cards inside a hidden or gone container
        // are skipped even if they are visible themselves; depth-first order gives layout order.
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            ids(((ViewGroup) view).getChildAt(i), found);
        }
        // Duplicates are kept, which lets a test count how often one title appears on screen.
        return found;
    }

    static List<String> ids(MainActivity activity) {
        // Collects into a fresh list from activity.contentLayout.
        return ids(activity.contentLayout, new ArrayList<>());
    }

    /** The ids of the data file's titles whose field key has value (a genre when key is "genres"). */
    static Set<String> titles(String key, Object value) throws Exception {
        JSONArray titles = AppHarness.server().data.getJSONArray("titles");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < titles.length(); i++) {
            JSONObject title = titles.getJSONObject(i);
            // For genres the test is a substring match on the array's JSON text with the value in
            // quotes, so only a whole element such as "Terror" matches. Otherwise equals needs the
            // same type as the stored value, so a boolean field must be queried with a Boolean,
            // not the string "true"; a title lacking the key makes JSONObject.get throw.
            if (key.equals("genres") ? title.getJSONArray("genres").toString().contains("\"" + value + "\"") : title.get(key).equals(value)) ids.add(title.getString("id"));
        }
        return ids;
    }

    /**
     * Clicks the filter button, then clicks list position which in the newest dialog, which must
     * be the one that click opened; settle lets the filtered load finish before the caller reads
     * cards.
     */
    static void choose(MainActivity activity, String filter, int which) {
        AppHarness.click(activity, filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        AppHarness.settle(activity);
    }

    @Test
    public void eachTypeOpensRowsOfThatTypeOnlyEachTitleOnceInRowOrder() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        // Each row gives the tab label, the data field to match and its value; for Infantil the
        // value is turned into Boolean true below.
        String[][] tabs = {{"Filmes", "type", "filme"}, {"Séries", "type", "serie"}, {"Animes", "type", "anime"}, {"Doramas", "type", "dorama"}, {"Infantil", "kids", "true"}};
        for (String[] tab : tabs) {
            AppHarness.click(activity, tab[0]);
            List<String> shown = ids(activity);
            Set<String> ofType = titles(tab[1], tab[1].equals("kids") ? (Object) true : tab[2]);
            // Every card shown must belong to the tab's type, and comparing list size with set
            // size proves no title appears twice.
            assertTrue(tab[0], ofType.containsAll(shown));
            assertEquals(tab[0], shown.size(), new HashSet<>(shown).size());
            // The first row, the type's most watched, is drawn first and keeps all its titles.
            assertEquals(Math.min(12, ofType.size()), HomeTest.shelf(activity, tab[0] + " em alta").getChildCount());
        }
    }

    @Test
    public void genreListsOnlyTitlesOfThatGenre() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        AppHarness.click(activity, "Gêneros");
        AppHarness.click(activity, "Terror");
        assertEquals("browse", activity.currentScreen);
        // Set equality checks that every Terror title is shown and nothing else, ignoring order.
        assertEquals(titles("genres", "Terror"), new HashSet<>(ids(activity)));
        AppHarness.click(activity, "‹  Voltar");
        AppHarness.click(activity, "Todos os títulos");
        // Twenty-four is the size of one grid page, as the paging test also shows.
        assertEquals(24, ids(activity).size());
    }

    @Test
    public void gridLongerThanAPageShowsLoadMoreThenTheNextPage() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        AppHarness.click(activity, "Mais vistos");
        // The first page shows 24 cards; after "Carregar mais" there are 40 distinct ids and the
        // button is gone, so the second page is the last.
        assertEquals(24, ids(activity).size());
        AppHarness.click(activity, "Carregar mais");
        assertEquals(40, new HashSet<>(ids(activity)).size());
        assertFalse(AppHarness.shows(activity, "Carregar mais"));
    }

    @Test
    public void searchFindsAWordOfOneTitleOrSaysNoneAndGoesBackWhereItStarted() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        AppHarness.click(activity, "Filmes");
        // This scroll position is what the final back press must restore on the catalog.
        activity.scrollView.scrollTo(0, 900);
        AppHarness.click(activity, "Buscar");
        AppHarness.type(activity, "Buscar títulos", "farol");
        // The search action from the keyboard submits the query; settle then waits for the
        // results.
        AppHarness.find(activity, "farol").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.settle(activity);
        assertEquals(List.of("o-farol"), ids(activity));
        AppHarness.click(activity, "O Farol");
        AppHarness.click(activity, "‹  Voltar");
        // After returning from the detail, the earlier results are still shown.
        AppHarness.advance(activity, 300);
        assertEquals(List.of("o-farol"), ids(activity));
        AppHarness.type(activity, "farol", "xyzzy");
        // Each text change is followed by advancing the clock 300 ms before the screen is checked.
        AppHarness.advance(activity, 300);
        assertTrue(AppHarness.shows(activity, "Nenhum título encontrado."));
        AppHarness.type(activity, "xyzzy", "");
        AppHarness.advance(activity, 300);
        // An empty query shows no cards and no "no results" message.
        assertTrue(ids(activity).isEmpty());
        assertFalse(AppHarness.shows(activity, "Nenhum título"));
        AppHarness.click(activity, "‹  Voltar");
        AppHarness.advance(activity, 100);
        assertEquals("catalog", activity.currentScreen);
        // Back from search lands on the catalog at the 900 px offset set before search opened.
        assertEquals(900, activity.scrollView.getScrollY());
    }

    @Test
    public void myListShowsSavedTitlesAndWhenEmptyItsMessage() throws Exception {
        // A new account so the list starts empty and its empty message shows.
        MainActivity activity = HomeTest.freshUser(AppHarness.start(), "lista@streambox.example");
        AppHarness.click(activity, "Minha lista");
        assertTrue(AppHarness.shows(activity, "Sua lista está vazia."));
        for (String id : new String[]{"o-farol", "clube-do-ramen"}) {
            // Saves through the API rather than the UI, so the list only shows them once its
            // screen is opened again.
            activity.apiClient.request("/api/my-list/" + id, MainActivity.params("saved", true), null);
        }
        AppHarness.click(activity, "Minha lista");
        // The later save comes first: clube-do-ramen was saved after o-farol.
        assertEquals(List.of("clube-do-ramen", "o-farol"), ids(activity));
        AppHarness.click(activity, "O Farol");
        AppHarness.click(activity, "‹  Voltar");
        // Back from a detail opened from the list returns to the list screen.
        assertEquals("mylist", activity.currentScreen);
    }

    @Test
    public void backReturnsToThePreviousScreenAtItsScrollPosition() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        // Home: the same title sits in two shelves; back returns to the copy that was chosen.
        activity.scrollView.scrollTo(0, 1400);
        // At this offset the title appears in two shelves, which is what makes the focus check
        // below meaningful.
        assertEquals(2, Collections.frequency(ids(activity), "noite-sem-fim"));
        // Focus goes to the Filmes copy before clicking, so the restored focus must be on that
        // copy and not on the other one.
        View chosen = HomeTest.shelf(activity, "Filmes").findViewWithTag("title:noite-sem-fim");
        chosen.requestFocus();
        chosen.performClick();
        AppHarness.settle(activity);
        assertEquals("detail", activity.currentScreen);
        activity.onBackPressed();
        // Two seconds of clock time let the scroll and focus restoration run.
        AppHarness.advance(activity, 2000);
        assertEquals(1400, activity.scrollView.getScrollY());
        assertSame(HomeTest.shelf(activity, "Filmes").findViewWithTag("title:noite-sem-fim"), activity.getWindow().getDecorView().findFocus());
        // Catalog, then genres from the top bar, a genre, and back twice.
        AppHarness.click(activity, "Filmes");
        activity.scrollView.scrollTo(0, 900);
        AppHarness.click(activity, "Gêneros");
        AppHarness.click(activity, "Comédia");
        AppHarness.click(activity, "‹  Voltar");
        assertEquals("genres", activity.currentScreen);
        AppHarness.click(activity, "‹  Voltar");
        // A short advance lets the catalog restore its scroll position.
        AppHarness.advance(activity, 100);
        assertEquals("catalog", activity.currentScreen);
        assertEquals(900, activity.scrollView.getScrollY());
        // Explore, with its second page loaded and a title from it opened.
        AppHarness.click(activity, "Explorar");
        // Both grid pages are loaded before scrolling deep, so back must bring back 40 cards, not
        // just the first page.
        AppHarness.click(activity, "Carregar mais");
        activity.scrollView.scrollTo(0, 2600);
        AppHarness.settle(activity);
        View last = activity.contentLayout.findViewWithTag("title:sombras-no-porao");
        last.requestFocus();
        // The offset is read after requestFocus, because focusing a card can scroll the view; that
        // value, not 2600, is what back must restore.
        int scrolled = activity.scrollView.getScrollY();
        last.performClick();
        AppHarness.settle(activity);
        activity.onBackPressed();
        AppHarness.advance(activity, 2000);
        assertEquals(40, ids(activity).size());
        assertEquals(scrolled, activity.scrollView.getScrollY());
        assertEquals("title:sombras-no-porao", activity.getWindow().getDecorView().findFocus().getTag());
    }

    @Test
    public void exploreFiltersAndSeeAllGridsKeepTheirChoice() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        AppHarness.click(activity, "Explorar");
        // Entry 3 of the type dialog selects anime; the genre choice then combines with it and
        // leaves one title.
        choose(activity, "Todos os tipos  ▾", 3);
        assertEquals(titles("type", "anime"), new HashSet<>(ids(activity)));
        choose(activity, "Todos os gêneros  ▾", 4);
        assertEquals(List.of("clube-do-ramen"), ids(activity));
        // "Ver tudo" of a catalog row lists that row's query for the catalog's type only.
        AppHarness.click(activity, "Filmes");
        AppHarness.click(activity, "Ver tudo");
        // "Ver tudo" titles the screen with the row name, here the catalog's most watched row.
        assertEquals("Filmes em alta", activity.getTitle().toString());
        assertEquals(titles("type", "filme"), new HashSet<>(ids(activity)));
        AppHarness.click(activity, "‹  Voltar");
        assertEquals("catalog", activity.currentScreen);
    }

    @Test
    public void listAndGridErrorsOfferARetryThatLoadsThem() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        // Pointing the host at DOWN makes the next load fail, so the list shows its connection
        // error and retry button.
        System.setProperty("streambox.host", HomeTest.DOWN);
        AppHarness.click(activity, "Minha lista");
        assertTrue(AppHarness.shows(activity, "Falha de conexão. Tente novamente."));
        // AppHarness.server() is called again before retrying, and the retry then loads the empty
        // list.
        AppHarness.server();
        AppHarness.click(activity, "Tentar novamente");
        assertTrue(AppHarness.shows(activity, "Sua lista está vazia."));
        System.setProperty("streambox.host", HomeTest.DOWN);
        AppHarness.click(activity, "Novidades");
        assertTrue(AppHarness.shows(activity, "Falha de conexão. Tente novamente."));
        AppHarness.server();
        AppHarness.click(activity, "Tentar novamente");
        // The retried grid shows one full page of 24 cards.
        assertEquals(24, ids(activity).size());
        // A home shelf's "Ver mais" page.
        AppHarness.click(activity, "‹  Voltar");
        System.setProperty("streambox.host", HomeTest.DOWN);
        // The home shelf's "Ver mais" page fails and retries the same way, then lists exactly the
        // Terror titles.
        AppHarness.click(activity, "Ver mais de Terror");
        assertTrue(AppHarness.shows(activity, "Falha de conexão. Tente novamente."));
        AppHarness.server();
        AppHarness.click(activity, "Tentar novamente");
        assertEquals(titles("genres", "Terror"), new HashSet<>(ids(activity)));
    }
}
