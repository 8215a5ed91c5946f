/*
 * Each test calls ApiClient, ArtworkCache and Catalog directly on the Robolectric application
 * context, with no activity, and writes the clients' shared preferences by hand to set up a case.
 * The session checks build a new ApiClient after each write, since a client reads storage when
 * built.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.ApiClient;
import app.ui.ArtworkCache;
import app.ui.Catalog;

/** The rules of the session storage, the session cookie, artwork addresses and catalog repeats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class RulesTest {
    @Test
    public void storedSessionIsEncryptedAndBadStorageStartsSignedOut() throws Exception {
        AppHarness.server();
        Context context = RuntimeEnvironment.getApplication();
        ApiClient client = new ApiClient(context);
        // A token under the old plain key is read by a new client and the key removed; a third
        // client still reads it, so it now sits elsewhere in storage.
        client.store.prefs.edit().putString("aircine_session", "legacy.token_1").commit();
        ApiClient migrated = new ApiClient(context);
        assertEquals("legacy.token_1", migrated.sessionToken);
        assertFalse(migrated.store.prefs.contains("aircine_session"));
        assertEquals("legacy.token_1", new ApiClient(context).sessionToken);
        // An unreadable value under the encrypted key gives an empty token, and the entry is
        // deleted.
        client.store.prefs.edit().putString("encrypted_session_v1", "AAAAAAAAAAAAAAAAAAAA").commit();
        assertEquals("", new ApiClient(context).sessionToken);
        assertFalse(client.store.prefs.contains("encrypted_session_v1"));
        client.store.prefs.edit().putString("aircine_session", "not a token!").commit();
        assertEquals("", new ApiClient(context).sessionToken);
        assertFalse(client.store.prefs.contains("aircine_session"));
    }

    @Test
    public void sessionCookieFollowsItsRules() throws Exception {
        AppHarness.server();
        ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
        // The header name matches in any case, other cookies are skipped and attributes after ';'
        // are dropped.
        client.storeSessionCookie(Map.of("SET-COOKIE", List.of("other=1", "aircine_session=abc; Path=/")), "", null);
        assertEquals("abc", client.sessionToken);
        // With "old" as the second argument while the client holds "abc", the cookie is ignored.
        client.storeSessionCookie(Map.of("Set-Cookie", List.of("aircine_session=stale")), "old", null);
        assertEquals("abc", client.sessionToken);
        // With false as the third argument the same mismatch is accepted, and no encrypted session
        // is left in preferences.
        client.storeSessionCookie(Map.of("Set-Cookie", List.of("aircine_session=kept")), "old", false);
        assertEquals("kept", client.sessionToken);
        assertFalse(client.store.prefs.contains("encrypted_session_v1"));
        // An empty cookie value, when the second argument matches the held token, clears it.
        client.storeSessionCookie(Map.of("Set-Cookie", List.of("aircine_session=")), "kept", null);
        assertEquals("", client.sessionToken);
    }

    @Test
    public void artworkAddressesAreHttpsAndSizedForTheirWidth() {
        String tmdb = "https://image.tmdb.org/t/p/original/a.jpg";
        // Plain http and the literal text "null" both give "", and a path is joined to the host
        // from streambox.host or its default.
        assertEquals("", ArtworkCache.normalizeUrl(300, "http://example.invalid/a.png"));
        assertEquals("", ArtworkCache.normalizeUrl(300, "null"));
        assertEquals(System.getProperty("streambox.host", "https://api.catalog.example") + "/img/a.png", ArtworkCache.normalizeUrl(300, "/img/a.png"));
        // The "original" size segment is swapped for one chosen by width: 200→w185, 300→w300,
        // 400→w342, 900→w780, 1280→w1280.
        assertEquals("https://image.tmdb.org/t/p/w185/a.jpg", ArtworkCache.normalizeUrl(200, tmdb));
        assertEquals("https://image.tmdb.org/t/p/w300/a.jpg", ArtworkCache.normalizeUrl(300, tmdb));
        assertEquals("https://image.tmdb.org/t/p/w342/a.jpg", ArtworkCache.normalizeUrl(400, tmdb));
        assertEquals("https://image.tmdb.org/t/p/w780/a.jpg", ArtworkCache.normalizeUrl(900, tmdb));
        assertEquals("https://image.tmdb.org/t/p/w1280/a.jpg", ArtworkCache.normalizeUrl(1280, tmdb));
    }

    @Test
    public void catalogKeepsOneCopyOfATitleByIdVersionOrPicture() throws Exception {
        Catalog seen = new Catalog();
        JSONArray page = new JSONArray()
                .put(new JSONObject("{id:'a',title:'Mar',type:'filme',year:2024,poster:'https://image.tmdb.org/t/p/w342/m.jpg',versions:[{id:'a2'}]}"))
                .put(new JSONObject("{id:'a2',title:'Outro'}"))
                .put(new JSONObject("{id:'b',title:' MAR ',type:'filme',year:2024,poster:'https://image.tmdb.org/t/p/original/m.jpg'}"))
                .put(new JSONObject("{id:'  ',title:'Sem id'}"))
                .put(new JSONObject("{id:'c',title:'Mar',type:'serie',year:2024,poster:'https://image.tmdb.org/t/p/w342/m.jpg'}"))
                .put(new JSONObject("{id:'d',title:'Rio'}"));
        // a is kept; a2 is a version of a; b repeats a's title (case and spaces aside), type, year
        // and picture at another size; the blank id is dropped; c differs in type and is kept as
        // the second, filling the limit of 2 before d.
        List<?> kept = seen.filterNew(page, 2);
        assertEquals(2, kept.size());
        assertEquals("c", ((JSONObject) kept.get(1)).optString("id"));
        // The catalog remembers what it kept, so a second pass over the same page adds only d.
        assertEquals(1, seen.filterNew(page, 9).size());
    }
}
