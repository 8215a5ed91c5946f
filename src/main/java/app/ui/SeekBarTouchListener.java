/*
 * Turns touches on the seek bar into seeks on the video, using where the pointer sits across the
 * bar's padded width. During a drag it moves the bar and the time label and keeps `seeking[0]`
 * true. The video seeks only when the finger lifts, which also stores the seek position in the
 * activity and shows the controls again. The `seeking` array is shared with its creator, so other
 * code can see that a scrub is in progress.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import tech.aircine.tv.MainActivity;

public final class SeekBarTouchListener implements View.OnTouchListener {

  public final MainActivity mainActivity;
  public final VideoView videoView;
  public final SeekBar seekBar;
  public final TextView progressText;
  public final boolean[] seeking;

  public SeekBarTouchListener(MainActivity mainActivity, VideoView videoView, SeekBar seekBar,
      TextView progressText, boolean[] seeking) {
    this.mainActivity = mainActivity;
    this.videoView = videoView;
    this.seekBar = seekBar;
    this.progressText = progressText;
    this.seeking = seeking;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    MainActivity mainActivity = this.mainActivity;
    VideoView videoView = this.videoView;
    SeekBar seekBar = this.seekBar;
    TextView progressText = this.progressText;
    boolean[] seeking = this.seeking;
    // While the duration is unknown every touch is consumed without seeking, so the bar cannot be
    // moved before playback is ready.
    if (videoView.getDuration() <= 0) return true;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP: {
        // Cancels the pending auto-hide so the controls stay on screen while scrubbing.
        mainActivity.mainHandler.removeCallbacks(mainActivity.hideControls);
        // Proportional seek for pointer-driven scrubbing (progress-bar clicks, touch).
        final int barWidth = Math
            .max(1, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        // With a bar 200 pixels wide after padding and the pointer 50 pixels in, `fraction` is
        // 0.25. With a max of 60000 ms, that gives `seekTo` 15000.
        final float eventX = event.getX() - view.getPaddingLeft();
        // The clamp keeps drags past either end of the bar at 0 or at the max.
        final float fraction = Math.max(0f, Math.min(1f, eventX / barWidth));
        final int seekTo = (int) (seekBar.getMax() * fraction);
        seekBar.setProgress(seekTo);
        progressText.setText(
            MainActivity.formatTime(seekTo / 1000) + "  /  " +
                MainActivity.formatTime(videoView.getDuration() / 1000));
        // Down and move mark a scrub in progress, and up ends it.
        seeking[0] = event.getActionMasked() != MotionEvent.ACTION_UP;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          // The real seek happens once, on release, so a drag does not issue a seek for every move
          // event.
          videoView.seekTo(seekTo);
          mainActivity.seekPosition = seekTo;
          // Reports the click for accessibility, since this listener consumes the touch.
          view.performClick();
          mainActivity.setControlsVisible(true);
        }
        return true;
      }
      // A cancelled gesture ends the scrub without seeking, leaving the bar wherever the last move
      // put it.
      case MotionEvent.ACTION_CANCEL:
        seeking[0] = false;
        mainActivity.setControlsVisible(true);
        return true;
      default:
        return true;
    }
  }
}
