/*
 * Restarts a 120 ms delay on every text change, so the task runs once after the user stops typing
 * rather than on every keystroke.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import tech.aircine.tv.MainActivity;

public final class DebouncedTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final Runnable task;

    public DebouncedTextWatcher(MainActivity activity, MultiActionRunnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Removing the pending post first keeps at most one scheduled run of this task in the
        // handler queue.
        activity.mainHandler.removeCallbacks(task);
        activity.mainHandler.postDelayed(task, 120);
    }

    @Override
    public void afterTextChanged(Editable editable) { }
}
