/*
 * Marks a text view as a heading for accessibility services.
 */
package app.ui;

import android.widget.TextView;

public abstract class HeadingHelper {
	public static void markAsHeading(TextView view) {
		view.setAccessibilityHeading(true);
	}
}
