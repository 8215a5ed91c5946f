/*
 * A task that returns a JSON object and may fail with an I/O or JSON error.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonTask {
	JSONObject run() throws IOException, JSONException;
}
