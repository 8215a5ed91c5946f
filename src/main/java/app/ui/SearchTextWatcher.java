/*
 * Debounces the search box: every edit stores the trimmed query on the activity, cancels any
 * pending search, and clears the shown results. When the query is not empty, it schedules the
 * search task 250 ms later. Only the last edit in a burst of typing therefore triggers a search.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import tech.aircine.tv.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final Runnable searchTask;
    public final LinearLayout resultsContainer;

    public SearchTextWatcher(MainActivity activity, MultiActionRunnable searchTask, LinearLayout resultsContainer) {
        this.activity = activity;
        this.searchTask = searchTask;
        this.resultsContainer = resultsContainer;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        activity.searchQuery = text.toString().trim();
        // Cancelling first means the task posted by the previous keystroke never runs, so typing
        // "abc" quickly yields one search for "abc".
        activity.mainHandler.removeCallbacks(searchTask);
        resultsContainer.removeAllViews();
        // An empty or whitespace-only query leaves the results cleared and schedules nothing.
        if (!activity.searchQuery.isEmpty()) {
            activity.mainHandler.postDelayed(searchTask, 250L);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
