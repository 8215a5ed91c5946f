/*
 * The player's play/pause button. A click on the current video view pauses it (reporting the
 * position) or starts it, records the choice in the shared play-on-prepared flag, keeps the next
 * episode card's paused state in step, then refreshes the button and shows the controls.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tech.aircine.tv.MainActivity;

public final class PlayerController implements View.OnClickListener {
    public final MainActivity activity;
    public final VideoView videoView;
    public final FrameLayout container;
    public final boolean[] playOnPrepared;
    public final NextEpisodeCard next;

    public PlayerController(MainActivity activity, VideoView videoView, FrameLayout container, boolean[] playOnPrepared, NextEpisodeCard next) {
        this.activity = activity;
        this.videoView = videoView;
        this.container = container;
        this.playOnPrepared = playOnPrepared;
        this.next = next;
    }

    @Override
    public void onClick(View view) {
        // A button left over from a replaced player does nothing.
        if (activity.videoView != videoView) return;
        if (videoView.isPlaying()) {
            videoView.pause();
            playOnPrepared[0] = false;
            activity.reportProgress(-1, false);
        } else {
            videoView.start();
            playOnPrepared[0] = true;
        }
        if (next != null) next.paused = !videoView.isPlaying();
        activity.updatePlayButton(container, videoView, this);
        activity.setControlsVisible(true);
    }
}
