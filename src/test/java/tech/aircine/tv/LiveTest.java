/*
 * Robolectric tests of the live-TV screen, driven through AppHarness by clicking visible texts and
 * moving the clock forward. Each test signs in, opens the live list and compares what the app
 * shows with the data the shared harness server hands out. Any server data a test changes is put
 * back in a finally block, so the other tests see it unchanged.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.aircine.tv.AppHarness.*;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LiveTest {
    private static MainActivity onLive() throws Exception {
        MainActivity a = signedIn();
        click(a, "Ao vivo");
        return a;
    }

    private static void assertPlaying(MainActivity a, String stream) throws Exception {
        assertEquals("player", a.currentScreen);
        // The URI must equal the base URL plus the stream path, so callers pass the path with its
        // leading slash.
        assertEquals(server().baseUrl() + stream, shadowOf(a.videoView).getVideoURIString());
    }

    @Test
    public void theLiveScreenListsTheDataFilesChannels() throws Exception {
        MainActivity a = onLive();
        assertEquals("live", a.currentScreen);
        List<String> texts = texts(a);
        // Channel texts follow the last navigation entry "Conta", so the sublist starts one past
        // its index; they alternate channel name and category.
        assertEquals(List.of("Aircine Notícias", "Notícias", "Aircine Esporte", "Esportes", "Cine 24h", "Filmes",
                "Canal Criança", "Infantil", "Canal Externo", "Variedades"), texts.subList(texts.indexOf("Conta") + 1, texts.size()));
    }

    @Test
    public void choosingAChannelOpensThePlayerOnItsStream() throws Exception {
        MainActivity a = onLive();
        click(a, "Aircine Notícias");
        assertPlaying(a, "/stream/live/noticias.m3u8");
        // The player title puts two spaces on each side of the middle dot between channel name and
        // label.
        assertTrue(shows(a, "Aircine Notícias  ·  Ao vivo"));
    }

    @Test
    public void aChannelWhoseStreamIsNotHttpsShowsTheChannelError() throws Exception {
        MainActivity a = onLive();
        click(a, "Canal Externo");
        assertTrue(shows(a, "Não foi possível abrir Canal Externo agora."));
        assertNull(a.videoView);
        click(a, "Voltar");
        assertEquals("live", a.currentScreen);
    }

    @Test
    public void signedOutAChannelLeadsToLoginAndPlaysAfterSignIn() throws Exception {
        String email = "live1@test.example";
        JSONObject account = server().accounts.get(newAccount(email, "Teste", "Ao Vivo"));
        MainActivity a = start();
        signIn(a, email, "segredo123");
        click(a, "Ao vivo");
        // The server no longer knows the session, as when it has expired.
        server().accounts.remove(email);
        try {
            click(a, "Cine 24h");
            assertEquals("login", a.currentScreen);
        } finally {
            // Restored even if the assertion fails, so the second sign-in and later tests still
            // find this account.
            server().accounts.put(email, account);
        }
        // Signing in again plays the channel picked before the login, so that choice survives the
        // trip through the login screen.
        signIn(a, email, "segredo123");
        assertPlaying(a, "/stream/live/cinema.m3u8");
    }

    @Test
    public void theListRefreshesWithoutRedrawingTheSameAnswerAndShowsErrorsOnlyWhenEmpty() throws Exception {
        MainActivity a = onLive();
        Object card = find(a, "Cine 24h");
        advance(a, 60_000);
        // The same view object after a 60-second refresh shows that an unchanged answer does not
        // rebuild the list.
        assertSame(card, find(a, "Cine 24h"));
        JSONObject data = server().data;
        JSONArray channels = (JSONArray) data.remove("channels");
        try {
            // A failed refresh keeps the list already shown; the error appears only on reopening
            // the screen with nothing loaded.
            advance(a, 60_000);
            assertTrue(shows(a, "Cine 24h"));
            click(a, "Início");
            click(a, "Ao vivo");
            assertTrue(shows(a, "Erro interno do servidor de teste."));
        } finally {
            data.put("channels", channels);
        }
        click(a, "Tentar novamente");
        // Index 2 is "Cine 24h" in the order asserted by the first test; the rename must show
        // after the next refresh.
        channels.getJSONObject(2).put("name", "Cine 24 horas");
        try {
            advance(a, 60_000);
            assertTrue(shows(a, "Cine 24 horas"));
        } finally {
            channels.getJSONObject(2).put("name", "Cine 24h");
        }
    }

    @Test
    public void liveTvTurnedOffOnItsPlayerReturnsHome() throws Exception {
        MainActivity a = onLive();
        click(a, "Aircine Esporte");
        JSONObject settings = server().data.getJSONObject("settings");
        settings.put("liveTv", false);
        try {
            // Live TV is switched off while a channel plays; the assertions after finally check
            // what this refresh already did.
            advance(a, 60_000);
        } finally {
            settings.put("liveTv", true);
        }
        assertEquals("home", a.currentScreen);
        assertNull(a.videoView);
        assertFalse(shows(a, "Ao vivo"));
    }
}
