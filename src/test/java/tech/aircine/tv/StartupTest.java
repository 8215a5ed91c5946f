/*
 * A Robolectric check that a fresh start with no session lands on the login screen showing its
 * title text.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartupTest {
    @Test
    public void signedOutStartReachesLogin() throws Exception {
        MainActivity activity = AppHarness.start();
        // Prints the visible texts, so a failing run shows what was on screen.
        System.out.println("TEXTS " + AppHarness.texts(activity));
        assertEquals("login", activity.currentScreen);
        assertTrue(AppHarness.shows(activity, "Entrar no StreamBox"));
    }
}
