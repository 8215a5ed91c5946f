/*
 * Builds UI rows on the main thread from data that was already fetched. Kind 0 renders the
 * "Continuar assistindo" row from a JSON history array into the activity's continueRow, but only
 * after checking that the request id, row revision, user, account flag and target container all
 * still match the activity's current state. Kind 1 removes the last child of a container and hands
 * a list to addChannelGrid together with the two captured numbers. For kind 0, results that arrive
 * after the request id or row revision has moved on are dropped without touching the screen.
 */
package app.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class HistoryRowBuilder
implements Runnable {
    /**
     * 1 for the channel-grid constructor and 0 for the history-row constructor; run() picks its
     * branch by this value.
     */
    public final int kind;
    public final MainActivity activity;
    public final int requestId;
    public final int revision;
    public final LinearLayout container;
    /**
     * A JSONArray when kind is 0 and an ArrayList when kind is 1; run() casts it according to
     * kind.
     */
    public final Object data;

    public HistoryRowBuilder(MainActivity activity, LinearLayout container, ArrayList data, int requestId, int columns) {
        this.kind = 1;
        this.activity = activity;
        this.container = container;
        this.data = data;
        this.requestId = requestId;
        this.revision = columns;
    }

    public HistoryRowBuilder(MainActivity activity, int requestId, int revision, LinearLayout container, JSONArray data) {
        this.kind = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.revision = revision;
        this.container = container;
        this.data = data;
    }

    @Override
    public final void run() {
        int n = this.kind;
        if (n == 0) {
            MainActivity activity = this.activity;
            int requestId = this.requestId;
            int revision = this.revision;
            LinearLayout container = this.container;
            JSONArray history = (JSONArray)this.data;
            // Skip stale results for another request, account or row.
            if (activity.isDestroyed()) return;
            if (requestId != activity.requestId) return;
            if (revision != activity.continueVersion) return;
            if (activity.user == null) return;
            if (!activity.accountEnabled) return;
            if (container != activity.continueRow) return;
            // When no restored state is pending and the page is scrolled, the scroll state is
            // captured before removeAllViews and restored just after, so the position survives the
            // row being emptied.
            SavedScrollState snapshot = activity.restoredState == null && activity.scrollView.getScrollY() > 0 ? SavedScrollState.capture(activity.rootLayout, activity.scrollView, 0) : null;
            container.removeAllViews();
            if (snapshot != null) {
                activity.restoreScroll(snapshot);
            }
            // A null or empty history leaves the row empty, without even a header.
            if (history == null) return;
            if (history.length() == 0) return;
            LinearLayout header = activity.newRow();
            header.addView(new IconView(activity, "film-reel", -7157505), new LinearLayout.LayoutParams(activity.dp(38.0f), activity.dp(38.0f)));
            TextView headerTitle = activity.createText("Continuar assistindo", 20, -854273, true);
            headerTitle.setTextSize(activity.scaledSize(22.0f));
            header.addView(headerTitle);
            activity.addWithTopMargin(container, header, Math.round(activity.scaledSize(9.0f)));
            HorizontalScrollView rowScroll = new HorizontalScrollView(activity);
            rowScroll.setTag("history");
            rowScroll.setHorizontalScrollBarEnabled(false);
            rowScroll.setFocusable(false);
            LinearLayout row = activity.newRow();
            rowScroll.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            activity.addWithTopMargin(container, rowScroll, Math.round(activity.scaledSize(6.0f)));
            // Fits four cards across the width left after subtracting 70 and 42 dp, but never
            // narrower than 150 dp. At scale 1 on a 960 dp screen, (960 - 70 - 42) / 4 = 212; on a
            // 600 dp screen, (600 - 112) / 4 = 122, so 150 is used instead.
            int cardWidth = Math.max(activity.dp(150.0f), (activity.dpToPx(activity.getResources().getConfiguration().screenWidthDp) - activity.dp(70.0f) - activity.dp(42.0f)) / 4);
            // At most the first 20 entries are considered; entries that are not JSON objects are
            // skipped without leaving a gap.
            for (int i = 0; i < Math.min(20, history.length()); i++) {
                JSONObject item = history.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                FrameLayout card = new FrameLayout(activity);
                card.setTag("history:" + item.optString("id"));
                card.setId(View.generateViewId());
                card.setFocusableInTouchMode(true);
                card.setOnClickListener(new CardBindListener(activity, item, 0));
                card.setContentDescription("Continuar: " + MainActivity.titleOf(item));
                card.setBackground(activity.createRoundedBox(-15589839, 8, -13351593));
                card.setClipToOutline(true);
                card.addView(activity.createPoster(MainActivity.imageUrl(item, true), 0, 420), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View shade = new View(activity);
                shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-519565799, 1695026713, 386403865}));
                card.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView titleView = activity.createText(MainActivity.titleOf(item).toUpperCase(Locale.ROOT), 17, -854273, true);
                titleView.setTextSize(activity.scaledSize(18.0f));
                titleView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                // The 78 dp right margin leaves room for the 34 dp
                // play icon, which sits 22 dp from the right edge.
                FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
                titleParams.leftMargin = activity.dp(13.0f);
                titleParams.rightMargin = activity.dp(78.0f);
                card.addView(titleView, titleParams);
                View playIcon = new IconView(activity, "play", -854273);
                playIcon.setBackground(activity.createRoundedBox(-2145375173, 24, -1708295));
                FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(activity.dp(34.0f), activity.dp(34.0f), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                playParams.rightMargin = activity.dp(22.0f);
                card.addView(playIcon, playParams);
                int duration = item.optInt("duration");
                int position = item.optInt("position");
                if (duration > 0) {
                    // Progress bar: watched part weighted against the remaining part.
                    LinearLayout progressBar = activity.newRow();
                    progressBar.setBackground(activity.createRoundedBox(-1122688720, 3, 0));
                    // The fraction is clamped to the range 0 to 1. A position of 1200 in a
                    // duration of 4800 gives 0.25, so the watched view gets weight 0.25 and the
                    // empty view 0.75; a position past the duration gives 1.0, and only the
                    // watched view is added.
                    float watchedFraction = Math.max(0.0f, Math.min(1.0f, (float)position / duration));
                    if (watchedFraction > 0.0f) {
                        View watched = new View(activity);
                        watched.setBackground(activity.createRoundedBox(-7157505, 3, 0));
                        progressBar.addView(watched, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, watchedFraction));
                    }
                    if (watchedFraction < 1.0f) {
                        progressBar.addView(new View(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f - watchedFraction));
                    }
                    // Gives a 4 dp bar along the bottom of the card, inset
                    // 14 dp on each side and lifted 10 dp.
                    FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(4.0f), Gravity.BOTTOM);
                    progressParams.leftMargin = activity.dp(14.0f);
                    progressParams.rightMargin = activity.dp(14.0f);
                    progressParams.bottomMargin = activity.dp(10.0f);
                    card.addView(progressBar, progressParams);
                }
                // The long-press handler receives the item, the row, the card and the outer
                // container, so it can act on all of them.
                card.setOnLongClickListener(new ContinueWatchingLongClickListener(activity, item, row, card, container));
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardWidth, activity.dp(104.0f));
                // Only cards after the first get a 14 dp left gap, so skipped entries never leave
                // leading space.
                if (row.getChildCount() > 0) {
                    cardParams.leftMargin = activity.dp(14.0f);
                }
                row.addView(card, cardParams);
            }
            return;
        }
        MainActivity activity = this.activity;
        // Removes the container's last child before addChannelGrid appends the new grid.
        container.removeViewAt(container.getChildCount() - 1);
        // For kind 1, revision holds the grid's column count.
        activity.addChannelGrid(container, (ArrayList)this.data, this.requestId, this.revision);
    }
}
