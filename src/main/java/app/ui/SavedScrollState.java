/*
 * A saved place on a scrolling screen: the tag of the focused view (or of its nearest tagged
 * ancestor), how far that view's top sat below the top of the visible area, and the scroll offset.
 * restore brings the found view back to the same height and focuses it, or, when no tagged view
 * was saved or found, just scrolls back to the saved offset.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public final class SavedScrollState {
    /**
     * Null when nothing focused carried a tag; findTarget then finds no view.
     */
    public final Object tag;
    public final int offset;
    public final int scrollY;

    public SavedScrollState(Object tag, int offset, int scrollY) {
        this.tag = tag;
        this.offset = offset;
        this.scrollY = scrollY;
    }

    public static SavedScrollState capture(View root, ScrollView scroll, int mode) {
        View view = root.findFocus();
        // Walks up from the focused view to the first view that has a tag.
        while (view != null && view.getTag() == null) {
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        int scrollY = scroll.getScrollY();
        if (view == null) return new SavedScrollState(null, 0, scrollY);
        return new SavedScrollState(view.getTag(), topOf(view, scroll) - scrollY, scrollY);
    }

    /** The view's top inside the scroll content: the sum of the tops up to the scroll view. */
    static int topOf(View view, ScrollView scroll) {
        int top = 0;
        for (View v = view; v != null && v != scroll; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            top += v.getTop();
        }
        return top;
    }

    /**
     * Finds the view that carries the saved tag under root; when several do (the same title in two
     * shelves), the one nearest the saved place. When there is none, fallback gives the scroll view
     * itself, which restore treats as "scroll back to scrollY".
     */
    public View findTarget(View root, ScrollView scroll, boolean fallback) {
        View found = tag != null ? nearest(root, scroll, null) : null;
        if (found != null) return found;
        return fallback ? scroll : null;
    }

    View nearest(View view, ScrollView scroll, View best) {
        if (tag.equals(view.getTag()) && (best == null
                || Math.abs(topOf(view, scroll) - offset - scrollY) < Math.abs(topOf(best, scroll) - offset - scrollY))) best = view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            best = nearest(((ViewGroup) view).getChildAt(i), scroll, best);
        }
        return best;
    }

    public void restore(View target, ScrollView scroll) {
        if (target == scroll) {
            scroll.scrollTo(0, scrollY);
            return;
        }
        // The view goes back to the same distance below the visible top, but never above the start.
        scroll.scrollTo(0, Math.max(0, topOf(target, scroll) - offset));
        target.requestFocus();
    }
}
