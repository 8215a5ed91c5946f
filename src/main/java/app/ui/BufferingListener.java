/*
 * Shows the loading spinner while the player buffers and hides it when buffering ends. It does
 * nothing once the activity has moved on to a different `VideoView`. Other info codes leave the
 * spinner unchanged.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import tech.aircine.tv.MainActivity;

public final class BufferingListener implements android.media.MediaPlayer.OnInfoListener {

  public final MainActivity mainActivity;
  public final VideoView videoView;
  public final ProgressBar loading;

  public BufferingListener(MainActivity mainActivity, VideoView videoView, ProgressBar loading) {
    this.mainActivity = mainActivity;
    this.videoView = videoView;
    this.loading = loading;
  }

  @Override
  public boolean onInfo(android.media.MediaPlayer player, int what, int extra) {
    MainActivity mainActivity = this.mainActivity;
    VideoView videoView = this.videoView;
    ProgressBar loading = this.loading;
    // Events from a replaced player must not toggle the spinner of the current one.
    if (mainActivity.videoView != videoView) return false;
    if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START ||
        what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
      loading.setVisibility(what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START
          ? View.VISIBLE : View.GONE);
    }
    // Returning false marks the info as not handled, on every path.
    return false;
  }
}
