/*
 * Robolectric tests of the video player, played through Robolectric's VideoView and MediaPlayer
 * shadows. Each test signs a paid account in, opens a title and calls streamReady to play the
 * device's part, then drives playback with clicks, key events, seek-bar touches and clock advances
 * from AppHarness. The assertions read the app's fields (videoView, playerOverlay, mediaPlayer,
 * pendingUrl, presenceId) and the shared server's records for telemetry, saved progress, active
 * screens and presence, so each test uses a random email to keep its records apart.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerTest {
    /** Signs a fresh account, given a plan by the test, in through the login form. */
    private static ActivityController<MainActivity> paidUser(String email) throws Exception {
        AppHarness.newAccount(email, "Paula", "Player");
        AppHarness.givePlan(email);
        ActivityController<MainActivity> controller = AppHarness.controller();
        AppHarness.signIn(controller.get(), email, "segredo123");
        return controller;
    }

    /**
     * A random email gives each call its own account, progress and screen records.
     */
    private static MainActivity paidUser() throws Exception {
        return paidUser("player-" + UUID.randomUUID() + "@example.com").get();
    }

    /**
     * The device's part: the stream at the VideoView's URI is prepared with the given length.
     * ShadowVideoView keeps no MediaPlayer of its own, so its duration is set on it and the
     * prepared callback gets a fake player prepared for that stream.
     */
    private static void streamReady(MainActivity activity, int millis) throws Exception {
        ShadowVideoView video = shadowOf(activity.videoView);
        String url = video.getVideoURIString();
        // Registers the length for this URL, so the MediaPlayer shadow knows the data source and
        // prepare() gives that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer() { // the fake answers no PlaybackParams; a device player keeps them
            PlaybackParams params = new PlaybackParams().setSpeed(1f);

            @Override
            public PlaybackParams getPlaybackParams() {
                return params;
            }

            @Override
            public void setPlaybackParams(PlaybackParams next) {
                params = next;
            }
        };
        player.setDataSource(url);
        player.prepare();
        video.setDuration(millis);
        // Calls the app's own prepared listener with the player, then settle lets the work it
        // posts run.
        video.getOnPreparedListener().onPrepared(player);
        AppHarness.settle(activity);
    }

    /** Touches the player's seek bar at the given fraction of its width. */
    private static void dragSeekBar(MainActivity activity, float fraction) {
        SeekBar bar = seekBar(activity.playerLayout);
        // The touch lies within the padded track: with width 1000 and padding 20 on each side, 0.5
        // gives 20 + 0.5 × 960 = 500.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same point make one tap at that fraction.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        AppHarness.settle(activity);
    }

    private static SeekBar seekBar(View view) {
        // Depth-first search; returns the first SeekBar found, or null when the tree holds none.
        if (view instanceof SeekBar) return (SeekBar) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            SeekBar found = seekBar(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the icon button with the given content description. */
    private static void tap(MainActivity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the player layout; get(0) throws when no view carries that description.
        activity.playerLayout.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppHarness.settle(activity);
    }

    private static void key(MainActivity activity, int action, int code) {
        // Goes through dispatchKeyEvent so the activity's own key handling sees the event, then
        // settles.
        activity.dispatchKeyEvent(new KeyEvent(action, code));
        AppHarness.settle(activity);
    }

    private static void back(MainActivity activity) {
        // Back is sent as a down and up pair, as a remote sends it.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    }

    private static JSONObject savedProgress(MainActivity activity, String id) throws Exception {
        // Reads the server's saved progress for the title id through the app's own API client.
        return activity.apiClient.request("/api/watch-history/" + id, null, null).getJSONObject("progress");
    }

    @Test
    public void filmPlaysFromDetailReportsProgressAndBackReturnsToDetail() throws Exception {
        MainActivity activity = paidUser();
        AppHarness.click(activity, "O Farol");
        int plays = AppHarness.server().telemetry.getOrDefault("play", 0);
        AppHarness.click(activity, "▶  Assistir");
        streamReady(activity, 6480_000);
        AppHarness.advance(activity, 1000);
        assertTrue(activity.videoView.isPlaying());
        // Exactly one "play" telemetry event is counted after the first second of playback.
        assertEquals(plays + 1, (int) AppHarness.server().telemetry.get("play"));
        // 6480_000 ms is 1:48:00, and playback starts at 0:00.
        assertTrue(AppHarness.shows(activity, "0:00  /  1:48:00"));
        tap(activity, "Avançar 10 segundos");
        back(activity);
        assertEquals("detail", activity.currentScreen);
        assertNull(activity.videoView);
        AppHarness.find(activity, "▶  Assistir");
        // After a 10-second skip, back saves position 10 and duration 6480, both in seconds.
        assertEquals(10, savedProgress(activity, "o-farol").getInt("position"));
        assertEquals(6480, savedProgress(activity, "o-farol").getInt("duration"));
    }

    @Test
    public void watchOnASeriesNeverStartedPlaysItsFirstEpisode() throws Exception {
        MainActivity activity = paidUser();
        AppHarness.click(activity, "Séries");
        AppHarness.click(activity, "Plantão Noturno");
        AppHarness.click(activity, "▶  Assistir");
        assertEquals("player", activity.currentScreen);
        assertTrue(shadowOf(activity.videoView).getVideoURIString().endsWith("/stream/plantao-noturno/s1e1.mp4"));
    }

    @Test
    public void seriesEpisodeResumesAtTheSavedPosition() throws Exception {
        MainActivity activity = paidUser();
        AppHarness.click(activity, "Distrito Sul");
        AppHarness.click(activity, "2. Sinais");
        streamReady(activity, 2820_000);
        // Half of 2820_000 ms is 1410_000 ms, 23:30, which the detail's resume label shows below.
        dragSeekBar(activity, 0.5f);
        activity.onBackPressed(); // twice quickly: the detail's load is dropped unanswered
        back(activity);
        AppHarness.click(activity, "Distrito Sul");
        AppHarness.click(activity, "▶  Continuar assistindo\nT1 E2 · 23:30");
        streamReady(activity, 2820_000);
        assertTrue(AppHarness.shows(activity, "Distrito Sul  ·  T1 E2"));
        // Playback resumes at the exact millisecond saved.
        assertEquals(1410_000, activity.videoView.getCurrentPosition());
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void nearTheEndTheNextEpisodeCardCountsDownAndPlaysTheNextEpisode() throws Exception {
        MainActivity activity = paidUser();
        AppHarness.click(activity, "Distrito Sul");
        AppHarness.click(activity, "5. O reencontro");
        streamReady(activity, 2880_000);
        // 0.995 of 2880_000 ms is 2865_600 ms, leaving about 14.4 s of the episode.
        dragSeekBar(activity, 0.995f);
        AppHarness.advance(activity, 1000);
        assertTrue(AppHarness.shows(activity, "T2 E1"));
        // The countdown starts at 10 s and falls one per second, reaching 6 s four seconds later;
        // the next episode plays before six more pass.
        assertTrue(AppHarness.shows(activity, "Próximo episódio  ·  10 s"));
        AppHarness.advance(activity, 4000);
        assertTrue(AppHarness.shows(activity, "Próximo episódio  ·  6 s"));
        AppHarness.advance(activity, 6000);
        assertTrue(AppHarness.shows(activity, "Distrito Sul  ·  T2 E1"));
        // The episode after this one is season 2 episode 1, so the card crosses a season.
        assertTrue(shadowOf(activity.videoView).getVideoURIString().endsWith("/stream/distrito-sul/s2e1.mp4"));
    }

    @Test
    public void aThirdScreenPastTheLimitShowsTheLimitAndAStreamErrorLeavesThePlayer() throws Exception {
        String email = "player-" + UUID.randomUUID() + "@example.com";
        MainActivity activity = paidUser(email).get();
        long now = System.currentTimeMillis();
        // Two other screens marked active now fill the limit of 2 that the message below names.
        AppHarness.server().screens.put(email, new HashMap<>(Map.of("sala", now, "quarto", now)));
        AppHarness.click(activity, "O Farol");
        AppHarness.click(activity, "▶  Assistir");
        streamReady(activity, 6480_000);
        // After 26 s the third screen has been refused, leaving no video view.
        AppHarness.advance(activity, 26_000);
        assertTrue(AppHarness.shows(activity, "Você já está usando 2 telas ao mesmo tempo."));
        assertNull(activity.videoView);
        // Freeing one screen lets the retry register this one under the key read from pendingUrl.
        AppHarness.server().screens.get(email).remove("sala");
        AppHarness.click(activity, "Tentar novamente");
        streamReady(activity, 6480_000);
        AppHarness.advance(activity, 26_000);
        assertTrue(activity.videoView.isPlaying());
        String screen = activity.pendingUrl;
        assertTrue(AppHarness.server().screens.get(email).containsKey(screen));
        // A playback error reported through the VideoView's listener shows the error and removes
        // this screen from the server.
        shadowOf(activity.videoView).getOnErrorListener().onError(activity.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppHarness.settle(activity);
        assertTrue(AppHarness.shows(activity, "Não foi possível reproduzir este vídeo agora."));
        assertFalse(AppHarness.server().screens.get(email).containsKey(screen));
        AppHarness.click(activity, "Voltar");
        assertEquals("detail", activity.currentScreen);
    }

    @Test
    public void controlsHideSeekPauseChangeSpeedAndGoPictureInPicture() throws Exception {
        MainActivity activity = paidUser();
        AppHarness.click(activity, "O Farol");
        AppHarness.click(activity, "▶  Assistir");
        streamReady(activity, 6480_000);
        AppHarness.advance(activity, 5000);
        // With no input, the controls hide within 5 s of playback.
        assertEquals(View.GONE, activity.playerOverlay.getVisibility());
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.advance(activity, 1000);
        // Holding DPAD_RIGHT for about a second seeks to 60 s, farther than the 10-second button.
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHarness.advance(activity, 1000);
        assertEquals(60_000, activity.videoView.getCurrentPosition());
        // A click on the player layout leaves hidden controls hidden.
        activity.playerLayout.performClick();
        assertEquals(View.GONE, activity.playerOverlay.getVisibility());
        // Play/pause shows the controls and pauses; while paused they stay up after 6 s, and the
        // paused position, 60 s, is saved.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(View.VISIBLE, activity.playerOverlay.getVisibility());
        assertFalse(activity.videoView.isPlaying());
        AppHarness.advance(activity, 6000);
        assertEquals(View.VISIBLE, activity.playerOverlay.getVisibility());
        assertEquals(60, savedProgress(activity, "o-farol").getInt("position"));
        tap(activity, "Reproduzir");
        AppHarness.click(activity, "1x");
        // Item 3 of the speed dialog is 1.5x, and its label is written with a decimal comma,
        // "1,5x".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        AppHarness.settle(activity);
        assertEquals(1.5f, activity.mediaPlayer.getPlaybackParams().getSpeed(), 0f);
        assertTrue(AppHarness.shows(activity, "1,5x"));
        assertEquals(View.VISIBLE, activity.playerOverlay.getVisibility());
        // onUserLeaveHint enters picture-in-picture; the mode change is then reported by hand, and
        // the controls hide.
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());
        int presence = AppHarness.server().presence.get(activity.presenceId);
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, activity.playerOverlay.getVisibility());
        AppHarness.advance(activity, 50_000);
        // Two presence reports arrive in 50 s under the same presenceId.
        assertEquals(presence + 2, (int) AppHarness.server().presence.get(activity.presenceId));
    }

    @Test
    public void screenPulseRunsAgainAfterThePauseAndALostConnectionLeavesThePlayer() throws Exception {
        String email = "player-" + UUID.randomUUID() + "@example.com";
        ActivityController<MainActivity> controller = paidUser(email);
        MainActivity activity = controller.get();
        AppHarness.click(activity, "O Farol");
        AppHarness.click(activity, "▶  Assistir");
        streamReady(activity, 6480_000);
        // After 26 s paused and 1 s resumed, the screen pulse has run again and this screen is
        // registered.
        controller.pause();
        AppHarness.advance(activity, 26_000);
        controller.resume();
        AppHarness.advance(activity, 1000);
        assertTrue(AppHarness.server().screens.getOrDefault(email, Map.of()).containsKey(activity.pendingUrl));
        // Port 1 on the loopback address takes no requests, so calls to this host fail from here.
        System.setProperty("streambox.host", "https://127.0.0.1:1");
        try {
            AppHarness.advance(activity, 50_000);
            // 50 s of failures still leave the player open; after 40 s more it returns to detail
            // with the lost-connection toast.
            assertEquals("player", activity.currentScreen);
            AppHarness.advance(activity, 40_000);
        } finally {
            AppHarness.server();
        }
        assertEquals("detail", activity.currentScreen);
        assertEquals("A conexão com o StreamBox foi interrompida.", ShadowToast.getTextOfLatestToast());
    }
}
