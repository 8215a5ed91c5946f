/*
 * When a seek finishes, stores the player's new position in the activity and reports progress. If
 * a next-episode card is attached, it also un-pauses the card and refreshes its countdown.
 */
package app.ui;

import android.media.MediaPlayer;
import android.widget.VideoView;

import tech.aircine.tv.MainActivity;

public final class PlayerSeekListener implements MediaPlayer.OnSeekCompleteListener {
    public final MainActivity activity;
    public final NextEpisodeCard nextEpisodeCard;
    public final VideoView videoView;

    public PlayerSeekListener(MainActivity activity, VideoView view, NextEpisodeCard nextEpisodeCard) {
        this.activity = activity;
        this.videoView = view;
        this.nextEpisodeCard = nextEpisodeCard;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        // Seek callbacks are ignored when the view this listener was built for is no longer the
        // activity's current VideoView.
        if (activity.videoView == videoView) {
            activity.seekPosition = videoView.getCurrentPosition();
            activity.reportProgress(-1, false);
            if (nextEpisodeCard != null) {
                nextEpisodeCard.paused = false;
                nextEpisodeCard.updateCountdown();
            }
        }
    }
}
