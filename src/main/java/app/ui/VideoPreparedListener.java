/*
 * Runs when a `VideoView`'s media is ready and finishes setting up the player screen. It ignores
 * callbacks for a video view the activity no longer holds. Otherwise it publishes the
 * `MediaPlayer` to the activity and the shared slot, attaches buffering and seek listeners, and
 * sizes the seek bar to the duration. It then resumes from the saved position, may open a playback
 * session and report progress, and may start playback at the chosen speed. The array fields are
 * shared with the code that builds the player, which lets later toggles of play state and speed be
 * seen here.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

  public final MainActivity mainActivity;
  public final VideoView videoView;
  public final MediaPlayer[] playerSlot;
  public final ProgressBar loading;
  public final NextEpisodeCard nextEpisodeCard;
  public final LinearLayout controlsBar;
  public final SeekBar seekBar;
  public final boolean seekOnly;
  public final JSONObject info;
  public final int season;
  public final int number;
  public final boolean[] playOnPrepared;
  public final float[] speedSlot;
  public final FrameLayout playerContainer;
  public final PlayerController playerController;

  public VideoPreparedListener(MainActivity mainActivity, VideoView videoView, MediaPlayer[] playerSlot,
      ProgressBar loading, NextEpisodeCard nextEpisodeCard, LinearLayout controlsBar, SeekBar seekBar,
      boolean seekOnly, JSONObject info, int season, int number, boolean[] playOnPrepared, float[] speedSlot,
      FrameLayout playerContainer, PlayerController playerController) {
    this.mainActivity = mainActivity;
    this.videoView = videoView;
    this.playerSlot = playerSlot;
    this.loading = loading;
    this.nextEpisodeCard = nextEpisodeCard;
    this.controlsBar = controlsBar;
    this.seekBar = seekBar;
    this.seekOnly = seekOnly;
    this.info = info;
    this.season = season;
    this.number = number;
    this.playOnPrepared = playOnPrepared;
    this.speedSlot = speedSlot;
    this.playerContainer = playerContainer;
    this.playerController = playerController;
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    MainActivity mainActivity = this.mainActivity;
    VideoView videoView = this.videoView;
    MediaPlayer[] playerSlot = this.playerSlot;
    ProgressBar loading = this.loading;
    NextEpisodeCard nextEpisodeCard = this.nextEpisodeCard;
    LinearLayout controlsBar = this.controlsBar;
    SeekBar seekBar = this.seekBar;
    boolean seekOnly = this.seekOnly;
    JSONObject info = this.info;
    int season = this.season;
    int number = this.number;
    boolean[] playOnPrepared = this.playOnPrepared;
    float[] speedSlot = this.speedSlot;
    FrameLayout playerContainer = this.playerContainer;
    PlayerController playerController = this.playerController;
    // A prepare callback from a player that has since been replaced must not touch the current
    // screen.
    if (mainActivity.videoView != videoView) return;
    mainActivity.playerReady = true;
    mainActivity.mediaPlayer = player;
    playerSlot[0] = player;
    // The info and seek listeners can only be attached once the `MediaPlayer` exists, which is
    // first known here.
    player.setOnInfoListener(new BufferingListener(mainActivity, videoView, loading));
    player.setOnSeekCompleteListener(new PlayerSeekListener(mainActivity, videoView, nextEpisodeCard));
    loading.setVisibility(View.GONE);
    controlsBar.setVisibility(View.VISIBLE);
    final int videoDuration = videoView.getDuration();
    // With an unknown duration, such as a live stream, the bar keeps its previous max.
    if (videoDuration > 0) seekBar.setMax(videoDuration);
    // Resume from the saved position, clamped to just before the end.
    if (mainActivity.seekPosition > 0 && videoDuration > 0) {
      // The saved position is in milliseconds and is held at least 230 ms before the end. A saved
      // 100000 against a duration of 90000 seeks to 89770.
      videoView.seekTo(Math.min(mainActivity.seekPosition,
          Math.max(0, videoDuration - 230)));
    }
    // A session is created only for real playback, not a seek-only prepare, for a signed-in user,
    // and only if none exists. So a second prepare does not open another one.
    if (!seekOnly && mainActivity.user != null && mainActivity.playback == null) {
      mainActivity.playback = new PlaybackSession(info, season, number);
      // The progress report takes seconds, so 95000 ms is reported as 95.
      mainActivity.reportProgress(mainActivity.seekPosition / 1000, false);
    }
    // Playback starts only if the activity is resumed and the shared flag still asks for it, so a
    // prepare that finishes in the background stays paused.
    if (mainActivity.resumed && playOnPrepared[0]) {
      videoView.start();
      // Re-apply a non-default playback speed.
      if (speedSlot[0] != 1.0f) {
        try {
          player.setPlaybackParams(player.getPlaybackParams().setSpeed(speedSlot[0]));
        } catch (IllegalStateException | IllegalArgumentException e) {
          // The shared speed is reset so later UI reflects the speed actually in effect.
          speedSlot[0] = 1.0f; // stream does not allow speed changes — fall back to normal speed
        }
      }
    }
    mainActivity.updatePlayButton(playerContainer, videoView, playerController);
    mainActivity.setControlsVisible(true);
    // Seek-only prepares put focus on the container rather than the bar.
    if (!seekOnly) seekBar.requestFocus();
    else playerContainer.requestFocus();
  }
}
