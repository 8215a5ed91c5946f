/*
 * Shared test helper: starts the stand-in API server once, points the app at it, builds the real
 * activity under Robolectric, lets the main looper and the app's worker pools settle, and finds
 * and clicks views by their text.
 */
package tech.aircine.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubkeystore.AndroidKeyStoreProvider;
import stubserver.StubApiServer;

public final class AppHarness {
    public static StubApiServer server;

    public static StubApiServer server() throws Exception {
        if (server == null) server = StubApiServer.start();
        System.setProperty("streambox.host", server.baseUrl());
        AndroidKeyStoreProvider.install();
        return server;
    }

    public static ActivityController<MainActivity> controller() throws Exception {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    public static MainActivity start() throws Exception {
        return controller().get();
    }

    /** Starts the app and signs in with the seeded account. */
    public static MainActivity signedIn() throws Exception {
        MainActivity activity = start();
        signIn(activity, "demo@streambox.example", "streambox123");
        return activity;
    }

    public static void signIn(MainActivity activity, String email, String password) {
        type(activity, "E-mail", email);
        type(activity, "Senha", password);
        click(activity, "Entrar");
    }

    /** Puts a new account (password segredo123) into the stand-in, so what a test changes is its own. */
    public static String newAccount(String email, String firstName, String lastName) throws Exception {
        server().accounts.put(email, new JSONObject().put("id", email).put("email", email).put("password", "segredo123")
                .put("firstName", firstName).put("lastName", lastName));
        return email;
    }

    /** Gives a test user a plan by changing the stand-in's state; only tests do this. */
    public static void givePlan(String email) throws Exception {
        server().accounts.get(email).put("plan", new JSONObject().put("id", "basic").put("name", "Básico")
                .put("active", true).put("enforced", true).put("expiresAt", System.currentTimeMillis() + 86_400_000L));
    }

    static boolean busy(ExecutorService executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getTaskCount() != pool.getCompletedTaskCount();
    }

    /** Runs the main looper until no worker of the app has work and nothing new is posted. */
    public static void settle(MainActivity activity) {
        long deadline = System.currentTimeMillis() + 20_000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = busy(activity.ioExecutor) || busy(activity.serialExecutor) || busy(activity.imageLoader.defaultExecutor)
                    || busy(activity.imageLoader.smallExecutor) || busy(activity.imageLoader.largeExecutor);
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main looper, settling after each second. */
    public static void advance(MainActivity activity, long millis) {
        for (long done = 0; done < millis; done += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, millis - done)));
            settle(activity);
        }
    }

    /** The shown texts (an empty field gives its hint), in layout order. */
    public static List<String> texts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, null);
        return texts;
    }

    static TextView collect(View view, List<String> texts, String wanted) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && text.getHint() != null ? text.getHint().toString() : text.getText().toString();
            if (texts != null && !shown.isEmpty()) texts.add(shown);
            if (wanted != null && shown.equals(wanted)) return text;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = collect(group.getChildAt(i), texts, wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(MainActivity activity, String text) {
        for (String shown : texts(activity)) if (shown.contains(text)) return true;
        return false;
    }

    /** The shown view whose text, or hint when empty, is exactly text. */
    public static TextView find(MainActivity activity, String text) {
        TextView found = collect(activity.getWindow().getDecorView(), null, text);
        if (found == null) throw new AssertionError("\"" + text + "\" not on screen: " + texts(activity));
        return found;
    }

    /** Clicks the view showing text, or the nearest clickable view around it. */
    public static void click(MainActivity activity, String text) {
        View view = find(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle(activity);
    }

    public static void type(MainActivity activity, String hint, String text) {
        EditText field = (EditText) find(activity, hint);
        field.setText(text);
        settle(activity);
    }
}
