/*
 * Single-method callback that receives a JSONObject result through onResult.
 */
package app.ui;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject result);
}
