/*
 * Click handler of the button that removes a title from Continue watching. It runs a
 * RemoveItemTask and blocks double clicks with a one-slot removing flag shared with the
 * task. The flag is set before the task is queued on the activity's serialExecutor, so further
 * clicks return at once until something clears it.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PlayClickListener implements View.OnClickListener {
  public final MainActivity activity;
  /**
   * A shared one-element array; while it holds true, onClick ignores clicks.
   */
  public final boolean[] removing;
  public final JSONObject item;
  public final int requestId;
  public final String key;
  public final JSONObject[] resume;
  public final TextView watchButton;
  public final TextView resumeButton;
  public final boolean focusNext;
  public final TextView myListButton;
  public final LinearLayout container;
  public final TextView progressLabel;

  public PlayClickListener(final int requestId, final LinearLayout container, final TextView watchButton, final TextView resumeButton, final TextView myListButton, final TextView progressLabel, final String key, final JSONObject item, final MainActivity activity, final boolean focusNext, final JSONObject[] resume, final boolean[] removing) {
    super();
    this.activity = activity;
    this.removing = removing;
    this.item = item;
    this.requestId = requestId;
    this.key = key;
    this.resume = resume;
    this.watchButton = watchButton;
    this.resumeButton = resumeButton;
    this.focusNext = focusNext;
    this.myListButton = myListButton;
    this.container = container;
    this.progressLabel = progressLabel;
  }

  @Override
  public final void onClick(final View view) {
  if (removing[0]) {
    return;
  }
  removing[0] = true;
        // The task receives the same requestId, views, item, resume and removing array that this
        // listener captured.
        RemoveItemTask task = new RemoveItemTask(requestId, container, watchButton, resumeButton, myListButton, progressLabel, key, item, activity, focusNext, resume, removing);
  activity.serialExecutor.execute(task);
  }
}
