/*
 * One cached response, such as a title's detail JSON kept in the activity's detailCache.
 */
package app.ui;

import org.json.JSONObject;

public final class CacheEntry {
    public final JSONObject data;

    public CacheEntry(JSONObject data) {
        this.data = data;
    }
}
