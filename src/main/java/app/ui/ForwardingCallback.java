/*
 * Wraps a target object and passes non-null results on to it as a JsonCallback (the cast fails if
 * the target is not one); null results are dropped, so the target never sees a null result.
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
