/*
 * Seeks the video when the user drags the seek bar, treating the bar's progress value as a
 * position in milliseconds.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.VideoView;

public final class SeekBarSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoView video;

    public SeekBarSeekListener(VideoView video) {
        this.video = video;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates, such as a periodic sync from the player, have fromUser
        // false and do not seek, which avoids a feedback loop.
        if (fromUser) video.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }
}
