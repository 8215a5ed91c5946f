/*
 * Starts the play task for a title on click, guarded by a one-slot loading flag shared with the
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
  public final boolean[] loading;
  public final JSONObject item;
  public final int requestId;
  public final String id;
  public final JSONObject[] holder;
  public final TextView titleView;
  public final TextView subtitleView;
  public final boolean flag;
  public final TextView detailView;
  public final LinearLayout container;
  public final TextView footerView;

  public PlayClickListener(final int requestId, final LinearLayout container, final TextView titleView, final TextView subtitleView, final TextView detailView, final TextView footerView, final String id, final JSONObject item, final MainActivity activity, final boolean flag, final JSONObject[] holder, final boolean[] loading) {
    super();
    this.activity = activity;
    this.loading = loading;
    this.item = item;
    this.requestId = requestId;
    this.id = id;
    this.holder = holder;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.flag = flag;
    this.detailView = detailView;
    this.container = container;
    this.footerView = footerView;
  }

  @Override
  public final void onClick(final View view) {
  if (loading[0]) {
    return;
  }
  loading[0] = true;
        // The task receives the same requestId, views, item, holder and loading array that this
        // listener captured.
        RemoveItemTask task = new RemoveItemTask(requestId, container, titleView, subtitleView, detailView, footerView, id, item, activity, flag, holder, loading);
  activity.serialExecutor.execute(task);
  }
}
