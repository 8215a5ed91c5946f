/*
 * Robolectric tests of signing in, creating an account, keeping or dropping a session, signing out
 * and losing the account on the server, all driven through AppHarness by typing into fields and
 * clicking views by their Portuguese text. Every test shares one StubApiServer whose accounts map
 * outlives each test, so tests that change accounts use fresh or removed-and-restored emails.
 * start() builds a new MainActivity each time, and a kept session stored by an earlier activity
 * decides whether the new one opens on home or login.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tech.aircine.tv.AppHarness.*;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers give a 960x540 dp landscape television screen, so the TV layouts are the ones
 * inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AuthTest {
    @Test
    public void seededAccountSignsInAndReachesHome() throws Exception {
        MainActivity activity = signedIn();
        assertEquals("home", activity.currentScreen);
        assertEquals("demo@streambox.example", activity.user.optString("email"));
    }

    @Test
    public void signInFormMovesOnShowsThePasswordAndShowsErrors() throws Exception {
        MainActivity activity = start();
        EditText password = (EditText) find(activity, "Senha");
        // Sending the IME next action from the e-mail field must hand focus to the password field,
        // which the next line checks.
        find(activity, "E-mail").onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(password.hasFocus());
        // The show-password toggle is matched by content description, which find() cannot reach
        // because it only compares text and hints.
        ArrayList<View> eye = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(eye, "Mostrar senha", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        eye.get(0).performClick();
        // A null transformation method means the password is drawn as plain text, and the toggle's
        // description flips to the hide label.
        assertNull(password.getTransformationMethod());
        assertEquals("Ocultar senha", eye.get(0).getContentDescription());
        // Submitting with both fields empty gives the validation message, checked before the
        // wrong-password attempt.
        click(activity, "Entrar");
        assertTrue(shows(activity, "Informe e-mail e senha."));
        signIn(activity, "demo@streambox.example", "wrong-password");
        assertTrue(shows(activity, "E-mail ou senha incorretos."));
        assertEquals("login", activity.currentScreen);
        assertNull(activity.user);
    }

    @Test
    public void newAccountIsCreatedAndAnExistingEmailIsRefused() throws Exception {
        MainActivity activity = start();
        click(activity, "Criar conta");
        assertTrue(shows(activity, "Criar sua conta"));
        type(activity, "Nome", "Bia");
        type(activity, "Sobrenome", "Lima");
        type(activity, "E-mail", "demo@streambox.example");
        type(activity, "Senha", "segredo123");
        type(activity, "Confirme a senha", "segredo123");
        // The first submit happens without the privacy box ticked and is refused; only after
        // ticking it does the seeded email hit the duplicate check.
        click(activity, "Criar conta");
        assertTrue(shows(activity, "Preencha nome e sobrenome"));
        click(activity, "Li e aceito a política de privacidade");
        click(activity, "Criar conta");
        assertTrue(shows(activity, "Este e-mail já está cadastrado."));
        // A random address keeps this account new even though the shared server keeps accounts
        // between tests.
        String email = UUID.randomUUID() + "@new.example";
        // The e-mail field is found by the address typed into it earlier, since find() matches
        // shown text once a field is filled.
        find(activity, "demo@streambox.example").setText(email);
        click(activity, "Criar conta");
        assertEquals("home", activity.currentScreen);
        assertEquals("Bia Lima", activity.user.optString("name"));
        assertEquals("segredo123", server().accounts.get(email).optString("password"));
    }

    @Test
    public void keptSessionSurvivesANewActivityAndAnUnkeptOneDoesNot() throws Exception {
        signedIn();
        MainActivity again = start();
        assertEquals("home", again.currentScreen);
        assertEquals("demo@streambox.example", again.user.optString("email"));

        click(again, "Conta");
        click(again, "Sair");
        // After signing out, the kept session is gone, so this fresh activity shows the login
        // form.
        MainActivity unkept = start();
        type(unkept, "E-mail", "demo@streambox.example");
        type(unkept, "Senha", "streambox123");
        ((CheckBox) find(unkept, "Manter conectado")).setChecked(false);
        click(unkept, "Entrar");
        assertEquals("home", unkept.currentScreen);
        // With Manter conectado unchecked, the sign-in reaches home but leaves nothing a new
        // activity can restore.
        assertEquals("login", start().currentScreen);
    }

    @Test
    public void signOutReturnsToLoginAndAFailedOneOnlyTellsTheUser() throws Exception {
        MainActivity activity = signedIn();
        click(activity, "Conta");
        String host = System.getProperty("streambox.host");
        // Port 1 on loopback refuses connections, so this sign-out request fails; the finally
        // block restores the host so the retry and later tests reach the server.
        System.setProperty("streambox.host", "https://127.0.0.1:1");
        try {
            click(activity, "Sair");
        } finally {
            System.setProperty("streambox.host", host);
        }
        assertEquals("Não foi possível sair. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("account", activity.currentScreen);
        click(activity, "Sair");
        assertEquals("login", activity.currentScreen);
        assertNull(activity.user);
        // A successful sign-out must also remove the encrypted session entry from preferences.
        assertFalse(activity.apiClient.store.prefs.contains("encrypted_session_v1"));
        assertEquals("login", start().currentScreen);
    }

    @Test
    public void anAccountGoneOnTheServerShowsLoginAndThePendingChannelPlaysAfterSignIn() throws Exception {
        JSONObject account = new JSONObject().put("email", "gone@new.example").put("password", "segredo123");
        // The account carries only email and password, which is all the server needs to accept a
        // sign-in.
        server().accounts.put("gone@new.example", account);
        MainActivity activity = start();
        signIn(activity, "gone@new.example", "segredo123");
        server().accounts.remove("gone@new.example");
        click(activity, "Conta");
        assertEquals("login", activity.currentScreen);
        assertNull(activity.user);

        server().accounts.put("gone@new.example", account);
        signIn(activity, "gone@new.example", "segredo123");
        click(activity, "Ao vivo");
        server().accounts.remove("gone@new.example");
        click(activity, "Aircine Notícias");
        // Removing the account before choosing a channel sends the user to login, and signing in
        // again must resume playback of that pending channel.
        assertEquals("login", activity.currentScreen);
        server().accounts.put("gone@new.example", account);
        signIn(activity, "gone@new.example", "segredo123");
        assertEquals("player", activity.currentScreen);
        assertNotNull(activity.videoView);
    }
}
