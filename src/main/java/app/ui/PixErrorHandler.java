/*
 * Shows a failed Pix request on screen, but only while the request that produced it is still the
 * activity's current one. A newer requestId means the user has moved on, so the error is dropped
 * silently. The error view carries a PixRetryAction built from the stored title, subtitle and
 * payload, so a retry repeats the same request.
 */
package app.ui;

import android.widget.LinearLayout;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class PixErrorHandler implements ErrorCallback {
  public final MainActivity activity;
  public final int requestId;
  public final LinearLayout container;
  public final String itemTitle;
  public final String itemSubtitle;
  public final JSONObject payload;

  public PixErrorHandler(final MainActivity activity, final int requestId, final LinearLayout container, final String itemTitle, final String itemSubtitle, final JSONObject payload) {
    super();
    this.activity = activity;
    this.requestId = requestId;
    this.container = container;
    this.itemTitle = itemTitle;
    this.itemSubtitle = itemSubtitle;
    this.payload = payload;
  }

  @Override
  public final void onError(final Exception error) {
      MainActivity activity = this.activity;
      final int requestId = this.requestId;
      LinearLayout container = this.container;
      String itemTitle = this.itemTitle;
      String itemSubtitle = this.itemSubtitle;
      JSONObject payload = this.payload;
      // Equality with the live activity.requestId is the staleness test, because any later
      // navigation has changed that value.
      if (requestId == activity.requestId) {
        activity.showError(container, error, new PixRetryAction(activity, itemTitle, itemSubtitle, payload, 0));
      }
  }
}
