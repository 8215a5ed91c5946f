/*
 * Applies the server's saved playback progress for one title to its detail screen. The response is
 * ignored unless the same screen is still current. A position of 5 or more, plus a season and
 * episode of at least 1 for series, fills the shared resume holder. It also shows the resume row
 * with a two-line label whose second line is smaller.
 */
package app.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class ContinueWatchingCallback implements JsonCallback {
    public final MainActivity activity;
    public final int requestId;
    public final String key;
    public final TextView progressView;
    public final boolean isSeries;
    /**
     * Single-slot array shared with the resume button's handler, so the accepted progress object
     * can be read there after this callback stores it.
     */
    public final JSONObject[] resumeHolder;
    public final TextView resumeLabel;
    public final LinearLayout resumeRow;
    public final TextView resumeAction;

    public ContinueWatchingCallback(MainActivity activity, int requestId, String key, TextView progressView, boolean isSeries, JSONObject[] resumeHolder, TextView resumeLabel, LinearLayout resumeRow, TextView resumeAction) {
        this.activity = activity;
        this.requestId = requestId;
        this.key = key;
        this.progressView = progressView;
        this.isSeries = isSeries;
        this.resumeHolder = resumeHolder;
        this.resumeLabel = resumeLabel;
        this.resumeRow = resumeRow;
        this.resumeAction = resumeAction;
    }

    @Override
    public void onResult(JSONObject response) {
        // Drops late responses once the user has moved to another title, so a slow request cannot
        // fill in a different screen.
        if (!activity.isCurrentScreen(requestId, key)) {
            return;
        }
        JSONObject progress = response.optJSONObject("progress");
        if (progress == null) {
            return;
        }
        // The progress view becomes visible as soon as any progress object exists, even when the
        // checks below then hide the resume row.
        progressView.setVisibility(View.VISIBLE);
        int position = progress.optInt("position"), season = progress.optInt("season"), episode = progress.optInt("episode");
        // Positions under 5 count as not started; for example position 3 returns here and leaves
        // the resume holder and resume row untouched.
        if (position < 5 || (isSeries && (season < 1 || episode < 1))) {
            return;
        }
        resumeHolder[0] = progress;
        // For a series at season 2, episode 4 this gives "T2 E4 · ", placed before the formatted
        // time; movies get only the time.
        String detail = isSeries ? "T" + season + " E" + episode + " · " : "";
        SpannableString text = new SpannableString("▶  Continuar assistindo\n" + detail + MainActivity.formatTime(position));
        // Offset 24 is the length of the first line including its newline (arrow, two spaces, 9 +
        // 1 + 10 letters, newline), so only the detail line is scaled to 79%.
        text.setSpan(new RelativeSizeSpan(0.79f), 24, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resumeLabel.setText(text);
        resumeRow.setVisibility(View.VISIBLE);
        resumeAction.setVisibility(View.VISIBLE);
    }
}
