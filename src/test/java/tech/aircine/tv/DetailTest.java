/*
 * Tests of the title detail screen: its metadata, similar titles, seasons and episodes, the resume
 * row, the My list toggle, play gated by a plan, and error handling with retry. Tests that change
 * server state use freshUser, which signs in a new numbered account each time so history and list
 * entries from one test cannot reach another; the rest use the shared signed-in account. Screen
 * order is checked through after, which slices the shown texts following an anchor text, and
 * server state is read back through apiClient.request.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tech.aircine.tv.AppHarness.*;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DetailTest {
    /**
     * Button labels exactly as drawn, including their symbols; the save button switches from SAVE
     * to SAVED once the title is in the list.
     */
    private static final String SAVE = "＋  Adicionar à Minha lista", SAVED = "✓  Remover da Minha lista";
    private static final String REMOVE = "Remover de Continuar assistindo";
    /**
     * Counts accounts made across tests so every email differs; email keeps the latest so a test
     * can pull that account from the server.
     */
    private static int users;
    private static String email;

    /** The app signed in as a new account of its own, so the server state it changes is its own. */
    private static MainActivity freshUser(boolean plan) throws Exception {
        // Pre-increment, so the first account is detail1.
        email = "detail" + (++users) + "@test.example";
        newAccount(email, "Teste", "Detalhe");
        // With a plan, play opens the player instead of the subscription prompt.
        if (plan) givePlan(email);
        MainActivity a = start();
        signIn(a, email, "segredo123");
        return a;
    }

    private static void recordProgress(MainActivity a, String id, int season, int episode, int position) throws Exception {
        // Records progress with a "begin" action; position is in seconds, so 600 shows as 10:00
        // and 300 as 5:00, and season and episode 0 stand for a film.
        a.apiClient.request("/api/watch-history/" + id, MainActivity.jsonOf("action", "begin", "season", season,
                "episode", episode, "position", position, "duration", 2760), null);
    }

    /** The shown texts after the first one that equals from. */
    private static List<String> after(MainActivity a, String from, int count) {
        List<String> texts = texts(a);
        // If from is not shown, indexOf gives -1 and the slice starts at the first text; near the
        // end the slice is cut at the list size, so it can hold fewer than count texts.
        int start = texts.indexOf(from) + 1;
        return new ArrayList<>(texts.subList(start, Math.min(texts.size(), start + count)));
    }

    @Test
    public void filmAndSeriesOpenWithTheirDataAndSimilarTitles() throws Exception {
        MainActivity a = signedIn();
        click(a, "O Farol");
        assertEquals("detail", a.currentScreen);
        assertTrue(shows(a, "2024  ·  Suspense · Mistério  ·  Filmes"));
        assertTrue(shows(a, "Uma faroleira descobre que as luzes da ilha"));
        // Only one similar film comes back although up to five texts are read.
        assertEquals(List.of("A Casa do Lago Escuro"), after(a, "Filmes parecidos", 5));
        click(a, "‹  Voltar");
        click(a, "Distrito Sul");
        assertTrue(shows(a, "2024  ·  Crime · Drama  ·  Séries"));
        // Five episodes followed by the next heading show that season 1 ends there.
        assertEquals(List.of("1. O começo", "2. Sinais", "3. A escolha", "4. Sem volta", "5. O reencontro", "Séries parecidas"),
                after(a, "Temporada 1  ▾", 6));
        // Both share Crime; Os Herdeiros also shares Drama, so it comes first although the server ranks it lower.
        assertEquals(List.of("Os Herdeiros", "O Caso Moreira"), after(a, "Séries parecidas", 5));
    }

    @Test
    public void choosingAnotherSeasonListsItsEpisodes() throws Exception {
        MainActivity a = signedIn();
        click(a, "Distrito Sul");
        click(a, "Temporada 1  ▾");
        click(a, "Temporada 3");
        // The selector now reads "Temporada 3  ▾", which is the anchor used here.
        assertEquals(List.of("1. Portas fechadas", "2. A carta", "3. Noite longa", "4. O acordo", "Séries parecidas"),
                after(a, "Temporada 3  ▾", 5));
        click(a, "‹  Voltar");
        click(a, "Segredos de Itaguara");
        click(a, "Temporada 1  ▾");
        click(a, "Temporada 2");
        // A season without episodes shows a message in place of the list.
        assertEquals(List.of("Nenhum episódio nesta temporada."), after(a, "Temporada 2  ▾", 1));
    }

    @Test
    public void serverProgressShowsTheResumeRow() throws Exception {
        MainActivity a = freshUser(false);
        recordProgress(a, "distrito-sul", 2, 4, 600);
        click(a, "Distrito Sul");
        // The button text holds a newline: the label, then season, episode and the 600 s position
        // as 10:00.
        assertTrue(shows(a, "▶  Continuar assistindo\nT2 E4 · 10:00"));
    }

    @Test
    public void removingFromContinueWatchingHidesTheRow() throws Exception {
        MainActivity a = freshUser(false);
        recordProgress(a, "distrito-sul", 2, 4, 600);
        click(a, "Distrito Sul");
        click(a, REMOVE);
        assertFalse(shows(a, "Continuar assistindo"));
        // Reading the history with no parameters shows its progress cleared on the server.
        assertTrue(a.apiClient.request("/api/watch-history/distrito-sul", null, null).isNull("progress"));
    }

    @Test
    public void myListTogglesAndTheMyListScreenAgrees() throws Exception {
        MainActivity a = freshUser(false);
        click(a, "Distrito Sul");
        click(a, SAVE);
        assertEquals("Título adicionado à Minha lista.", ShadowToast.getTextOfLatestToast());
        click(a, "‹  Voltar");
        click(a, "Minha lista");
        // "Conta" is the anchor; the texts after it are the list contents.
        assertEquals(List.of("Distrito Sul"), after(a, "Conta", 5));
        click(a, "Distrito Sul");
        click(a, SAVED);
        assertTrue(shows(a, SAVE));
        click(a, "‹  Voltar");
        assertEquals(List.of("Sua lista está vazia. Adicione títulos pela tela de detalhes."), after(a, "Conta", 5));
    }

    @Test
    public void withoutAPlanPlayLeadsToTheSubscriptionPromptAndThePlans() throws Exception {
        MainActivity a = signedIn();
        click(a, "O Farol");
        click(a, "▶  Assistir");
        assertTrue(shows(a, "Assine para assistir O Farol"));
        // No video view exists, so the player was never opened.
        assertNull(a.videoView);
        click(a, "Ver planos");
        assertEquals("plans", a.currentScreen);
    }

    @Test
    public void withAPlanEpisodesAndResumeOpenThePlayerAtTheirEpisode() throws Exception {
        MainActivity a = freshUser(true);
        recordProgress(a, "distrito-sul", 2, 4, 600);
        click(a, "Distrito Sul");
        click(a, "Temporada 1  ▾");
        click(a, "Temporada 3");
        click(a, "2. A carta");
        // Episode 2 of season 3 opens the player with that episode in its header.
        assertTrue(shows(a, "Distrito Sul  ·  T3 E2"));
        assertFalse(shows(a, "Assine para assistir"));
        a.onBackPressed();
        settle(a);
        // Back from the player keeps the season chosen before playing.
        assertTrue(shows(a, "Temporada 3  ▾"));
        click(a, "▶  Continuar assistindo\nT2 E4 · 10:00");
        assertTrue(shows(a, "Distrito Sul  ·  T2 E4"));
    }

    @Test
    public void progressOfAFilmShowsOnlyTheTimeAndUnderFiveSecondsNoRow() throws Exception {
        MainActivity a = freshUser(false);
        recordProgress(a, "o-farol", 0, 0, 300);
        // Four seconds is below the five-second threshold, so the series shows only a started
        // notice and no resume row, while the film's 300 s shows as 5:00 with no episode.
        recordProgress(a, "distrito-sul", 1, 2, 4);
        click(a, "O Farol");
        assertTrue(shows(a, "▶  Continuar assistindo\n5:00"));
        click(a, "‹  Voltar");
        click(a, "Distrito Sul");
        assertTrue(shows(a, "Você já começou este título."));
        assertFalse(shows(a, "Continuar assistindo"));
    }

    @Test
    public void aFailedDetailOffersRetryAndALaterVisitShowsAtOnce() throws Exception {
        MainActivity a = signedIn();
        JSONArray titles = server().data.getJSONArray("titles");
        JSONObject series = null;
        // Searches with no upper bound; if the id were missing, getJSONObject past the end would
        // throw.
        for (int i = 0; series == null; i++) if (titles.getJSONObject(i).optString("id").equals("distrito-sul")) series = titles.getJSONObject(i);
        try {
            // Renaming the id makes the server miss the title so the detail fails; finally
            // restores it even if the assertion fails, since the data is shared.
            series.put("id", "distrito-sul-hidden");
            click(a, "Distrito Sul");
            assertTrue(shows(a, "Título não encontrado."));
        } finally {
            series.put("id", "distrito-sul");
        }
        // With the id restored, retry loads the detail.
        click(a, "Tentar novamente");
        assertTrue(shows(a, "Uma delegada recém-chegada"));
        click(a, "‹  Voltar");
        for (int visit = 0; visit < 2; visit++) {
            // The text view is not the clickable element, so the loop climbs to the enclosing
            // card.
            View card = find(a, "Distrito Sul");
            while (!card.isClickable()) card = (View) card.getParent();
            card.performClick();
            // Checked without settle, so the text must come from data already held from the
            // earlier visit.
            assertTrue(shows(a, "Uma delegada recém-chegada"));
            // Leaving at once makes the detail's own fresh request stale before it starts.
            a.onBackPressed();
            settle(a);
        }
    }

    @Test
    public void failedRemovalsTellTheUserAndLetThemTryAgain() throws Exception {
        MainActivity a = freshUser(false);
        recordProgress(a, "distrito-sul", 2, 4, 600);
        click(a, "Distrito Sul");
        // With the account removed from the server, requests made as this user fail; finally puts
        // it back.
        JSONObject account = server().accounts.remove(email);
        try {
            click(a, REMOVE);
            assertEquals("Não foi possível tirar o título.", ShadowToast.getTextOfLatestToast());
            click(a, SAVE);
            // Each failed action shows its own toast, two in all, and both buttons keep their
            // labels.
            assertEquals(2, ShadowToast.shownToastCount());
            assertTrue(shows(a, REMOVE));
            assertTrue(shows(a, SAVE));
        } finally {
            server().accounts.put(email, account);
        }
        // With the account back, removal hides the row and saving flips the button to SAVED.
        click(a, REMOVE);
        click(a, SAVE);
        assertFalse(shows(a, REMOVE));
        assertTrue(shows(a, SAVED));
    }
}
