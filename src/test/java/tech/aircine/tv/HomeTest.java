/*
 * Tests of the home screen: the featured carousel, poster shelves, the continue-watching row, the
 * seasonal shelf, connection errors, shelves loaded on scroll and the periodic refresh. The class
 * also provides DOWN, freshUser, shelf and settleUntil, which the browse tests use as well. shelf
 * finds a shelf by its view structure and heading, and timed behaviour is driven by advancing the
 * clock: 8 s moves the carousel and 61 s covers one refresh.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeTest {
    /**
     * A loopback address on port 1; tests set it as the host so requests fail to connect.
     */
    static final String DOWN = "https://127.0.0.1:1";

    /** Signs in with a new account of the stand-in, so its history and list start empty. */
    static MainActivity freshUser(MainActivity activity, String email) throws Exception {
        // New account, so its history and list start empty.
        AppHarness.newAccount(email, "Teste", "Home");
        AppHarness.signIn(activity, email, "segredo123");
        return activity;
    }

    /** The cards of the shelf headed by title inside view, or null when there is none. */
    static LinearLayout shelf(View view, String title) {
        // Only LinearLayouts are searched, so a shelf wrapped in another kind of container is not
        // found.
        if (!(view instanceof LinearLayout)) return null;
        LinearLayout group = (LinearLayout) view;
        // A shelf is a LinearLayout with exactly two children: a heading whose text equals title
        // and a HorizontalScrollView whose first child holds the cards, which is returned.
        if (group.getChildCount() == 2 && group.getChildAt(0) instanceof TextView && group.getChildAt(1) instanceof HorizontalScrollView
                && ((TextView) group.getChildAt(0)).getText().toString().equals(title)) {
            return (LinearLayout) ((HorizontalScrollView) group.getChildAt(1)).getChildAt(0);
        }
        // Depth-first search; the first matching shelf wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            LinearLayout found = shelf(group.getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    static LinearLayout shelf(MainActivity activity, String title) {
        return shelf(activity.contentLayout, title);
    }

    /** Settles until ok holds, for ten seconds at most: a pool's new thread may start after settle saw it idle. */
    static void settleUntil(MainActivity activity, BooleanSupplier ok) throws InterruptedException {
        // Checks ok, then the ten-second deadline, and sleeps 50 ms between settles; at the
        // deadline it returns without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10_000; !ok.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            AppHarness.settle(activity);
        }
    }

    static void scrollToEnd(MainActivity activity) {
        // Scrolling to the content height goes past the end; scrollTo stops at the bottom.
        activity.scrollView.scrollTo(0, activity.contentLayout.getHeight());
        activity.scrollView.requestLayout(); // a pass of layout and draw, as scrolling gives on a device
        // A second of clock time lets loads started by the scroll finish.
        AppHarness.advance(activity, 1000);
    }

    static List<String> dataTitles() throws Exception {
        JSONArray titles = AppHarness.server().data.getJSONArray("titles");
        List<String> names = new ArrayList<>();
        // Display names of every title in the data file, in file order.
        for (int i = 0; i < titles.length(); i++) names.add(titles.getJSONObject(i).getString("title"));
        return names;
    }

    @Test
    public void homeShowsTheFeaturedTitleAndShelvesOfPosters() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        assertEquals("O Farol", activity.featuredLayout.titleView.getText().toString());
        for (String title : new String[]{"Lançamentos", "Filmes", "Séries", "Doramas", "Animes"}) {
            LinearLayout cards = shelf(activity, title);
            // Every listed shelf must hold at least six cards; each card has its poster first and
            // its title text second.
            assertTrue(title, cards.getChildCount() >= 6);
            for (int i = 0; i < cards.getChildCount(); i++) {
                LinearLayout card = (LinearLayout) cards.getChildAt(i);
                assertTrue(dataTitles().contains(((TextView) card.getChildAt(1)).getText().toString()));
                ImageView poster = (ImageView) card.getChildAt(0);
                // Posters may arrive after settle, so each is waited for before the check.
                settleUntil(activity, () -> poster.getDrawable() != null);
                assertNotNull(poster.getDrawable());
            }
        }
    }

    @Test
    public void carouselAdvancesHoldsWhileFocusedAndOpensTheShownTitle() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        // After 8 s the carousel has moved to the second title.
        AppHarness.advance(activity, 8000);
        assertEquals("Distrito Sul", activity.featuredLayout.titleView.getText().toString());
        activity.featuredLayout.requestFocus();
        // While the featured area has focus it holds: 17 more seconds leave the index at 1.
        AppHarness.advance(activity, 17000);
        assertEquals(1, activity.featuredIndex);
        // Clicking a carousel entry shows its title in the featured area, and clicking that area
        // opens its detail.
        activity.carouselLayout.getChildAt(3).performClick();
        AppHarness.settle(activity);
        assertEquals("Café da Meia-Noite", activity.featuredLayout.titleView.getText().toString());
        activity.featuredLayout.performClick();
        AppHarness.settle(activity);
        assertEquals("detail", activity.currentScreen);
        assertTrue(AppHarness.shows(activity, "Uma confeiteira abre um café"));
    }

    @Test
    public void continueWatchingEntryOpensItsTitleAndLongPressRemovesIt() throws Exception {
        MainActivity activity = freshUser(AppHarness.start(), "continua@streambox.example");
        // 600 s into a 6480 s film gives the account an entry in the row.
        activity.apiClient.request("/api/watch-history/o-farol", MainActivity.params("action", "begin", "position", 600, "duration", 6480), null);
        AppHarness.click(activity, "Início");
        assertTrue(AppHarness.shows(activity, "Continuar assistindo"));
        // The continue-watching card shows the title in capitals.
        AppHarness.click(activity, "O FAROL");
        assertEquals("O Farol", activity.getTitle().toString());
        AppHarness.click(activity, "‹  Voltar");
        View card = activity.continueRow.findViewWithTag("history:o-farol");
        // A failed removal keeps the card and says so.
        System.setProperty("streambox.host", DOWN);
        // The first entry of the long-press dialog removes the title.
        card.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHarness.settle(activity);
        assertEquals("Não foi possível tirar o título.", ShadowToast.getTextOfLatestToast());
        // The failed removal leaves the card attached to the window.
        assertTrue(card.isAttachedToWindow());
        AppHarness.server();
        card.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHarness.settle(activity);
        assertFalse(AppHarness.shows(activity, "Continuar assistindo"));
        // After a successful removal the server history is empty.
        assertEquals(0, activity.apiClient.request("/api/watch-history", null, null).getJSONArray("items").length());
    }

    @Test
    public void seasonalFlagBringsTheChristmasShelfAndSnowAndTakesThemAway() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        assertNull(shelf(activity, "Especial de Natal"));
        JSONObject settings = AppHarness.server().data.getJSONObject("settings");
        try {
            // The flag is read on refresh, so 61 s of clock time brings in the three-card shelf
            // and the snow backdrop; finally clears it because the data is shared.
            settings.put("christmas", true);
            AppHarness.advance(activity, 61000);
            LinearLayout cards = shelf(activity, "Especial de Natal");
            assertEquals(3, cards.getChildCount());
            assertEquals("title:a-estrela-de-natal", cards.getChildAt(0).getTag());
            assertEquals(View.VISIBLE, activity.displayHelper.backdrop.getVisibility());
        } finally {
            settings.put("christmas", false);
        }
        // The next refresh removes the shelf and hides the backdrop again.
        AppHarness.advance(activity, 61000);
        assertNull(shelf(activity, "Especial de Natal"));
        assertEquals(View.GONE, activity.displayHelper.backdrop.getVisibility());
    }

    @Test
    public void unreachableServerShowsTheErrorAndRetryLoadsTheHome() throws Exception {
        AppHarness.server();
        System.setProperty("streambox.host", DOWN);
        // Built directly while the host is down, so startup shows the connection error; retry
        // after the server returns leads to the sign-in fields.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.settle(activity);
        AppHarness.server();
        AppHarness.click(activity, "Tentar novamente");
        AppHarness.type(activity, "E-mail", "demo@streambox.example");
        AppHarness.type(activity, "Senha", "streambox123");
        // The sign-in answer arrives, then the server goes away before the home is asked for.
        AppHarness.find(activity, "Entrar").performClick();
        while (AppHarness.busy(activity.ioExecutor)) Thread.sleep(10);
        // The host goes down once the sign-in request has finished, so only the home load fails.
        System.setProperty("streambox.host", DOWN);
        AppHarness.settle(activity);
        assertEquals("home", activity.currentScreen);
        assertTrue(AppHarness.shows(activity, "Falha de conexão. Tente novamente."));
        AppHarness.server();
        AppHarness.click(activity, "Tentar novamente");
        assertEquals("O Farol", activity.featuredLayout.titleView.getText().toString());
        assertNotNull(shelf(activity, "Filmes"));
    }

    @Test
    public void shelvesFurtherDownLoadOnlyOnceScrolledIntoView() throws Exception {
        MainActivity activity = AppHarness.signedIn();
        // Comédias is not built until scrolled into view.
        assertNull(shelf(activity, "Comédias"));
        // A shelf that fails leaves no gap.
        System.setProperty("streambox.host", DOWN);
        scrollToEnd(activity);
        assertNull(shelf(activity, "Comédias"));
        int count = activity.contentLayout.getChildCount(); // the last shelves: Terror, Comédias and Aventuras, each and its "Ver mais"
        // From the end the children are Terror, its "Ver mais", Comédias, its "Ver mais",
        // Aventuras, its "Ver mais", so count - 4 is the Comédias slot, gone after its load
        // failed.
        assertEquals(View.GONE, activity.contentLayout.getChildAt(count - 4).getVisibility());
        AppHarness.server();
        AppHarness.click(activity, "Início");
        scrollToEnd(activity);
        // After reloading the home, scrolling to the end loads Comédias and not Terror, two
        // shelves in all.
        assertNotNull(shelf(activity, "Comédias"));
        assertNull(shelf(activity, "Terror"));
        assertEquals(2, activity.loadedShelves.size());
    }

    @Test
    public void periodicRefreshAppliesTheLiveFlagSendsPresenceAndKeepsAnUnchangedHome() throws Exception {
        // A controller is used so the activity can be paused later.
        ActivityController<MainActivity> controller = AppHarness.controller();
        MainActivity activity = controller.get();
        AppHarness.signIn(activity, "demo@streambox.example", "streambox123");
        View featured = activity.featuredLayout;
        long loaded = activity.lastLoadMillis;
        // Presence count the server holds for this session, before any refresh.
        int presence = AppHarness.server().presence.get(activity.presenceId);
        JSONObject settings = AppHarness.server().data.getJSONObject("settings");
        try {
            // With live TV off, the refresh hides the live tab and button, and left focus from
            // Explorar skips to Gêneros.
            settings.put("liveTv", false);
            AppHarness.advance(activity, 61000);
            assertEquals(View.GONE, activity.liveTab.getVisibility());
            assertEquals(View.GONE, activity.liveButton.getVisibility());
            assertEquals(AppHarness.find(activity, "Gêneros").getId(), AppHarness.find(activity, "Explorar").getNextFocusLeftId());
        } finally {
            settings.put("liveTv", true);
        }
        // The refresh ran, yet the same featured view remains, so an unchanged home is not
        // rebuilt.
        assertTrue(activity.lastLoadMillis > loaded);
        assertSame(featured, activity.featuredLayout);
        // One refresh sends one presence ping.
        assertEquals(presence + 1, (int) AppHarness.server().presence.get(activity.presenceId));
        controller.pause();
        AppHarness.advance(activity, 61000);
        // While paused, no presence is sent.
        assertEquals(presence + 1, (int) AppHarness.server().presence.get(activity.presenceId));
        assertEquals(View.VISIBLE, activity.liveTab.getVisibility());
    }
}
