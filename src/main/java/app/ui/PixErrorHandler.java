/*
 * Error handler of the title-detail load: shows the error only while its request is still the
 * activity's current one. A newer requestId means the user has moved on, so the error is dropped
 * silently. The error view carries a PixRetryAction built from the stored path, title and
 * item, so a retry repeats the same load.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixErrorHandler implements ErrorCallback {
  public final MainActivity activity;
  public final int requestId;
  public final LinearLayout container;
  public final String path;
  public final String title;
  public final JSONObject item;

  public PixErrorHandler(final MainActivity activity, final int requestId, final LinearLayout container, final String path, final String title, final JSONObject item) {
    super();
    this.activity = activity;
    this.requestId = requestId;
    this.container = container;
    this.path = path;
    this.title = title;
    this.item = item;
  }

  @Override
  public final void onError(final Exception error) {
      MainActivity activity = this.activity;
      // Equality with the live activity.requestId is the staleness test, because any later
      // navigation has changed that value.
      if (requestId == activity.requestId) {
        activity.showError(container, error, new PixRetryAction(activity, path, title, item, 0));
      }
  }
}
