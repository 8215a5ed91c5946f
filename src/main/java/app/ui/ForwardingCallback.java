/*
 * Wraps another JsonCallback and passes results on only when they are non-null, so the wrapped
 * callback never sees a null result.
 */
package app.ui;

import org.json.JSONObject;

public final class ForwardingCallback implements JsonCallback {
  public final Object delegate;

  public ForwardingCallback(final Object delegate) {
    super();
    this.delegate = delegate;
  }

  @Override
  public void onResult(final JSONObject result) {
    if (result != null) {
          ((JsonCallback) this.delegate).onResult(result);
    }
  }
}
