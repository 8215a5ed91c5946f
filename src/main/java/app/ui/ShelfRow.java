/*
 * One lazily loaded home shelf: key is the API path its items come from, title its heading and
 * container the layout the shelf is drawn into. requested is set once a load has started, so each
 * row is fetched at most once.
 */
package app.ui;

import android.widget.LinearLayout;

public final class ShelfRow {
    public final String key;
    public final String title;
    public final LinearLayout container;
    public boolean requested;

    public ShelfRow(String key, String title, LinearLayout container) {
        this.key = key;
        this.title = title;
        this.container = container;
    }
}
