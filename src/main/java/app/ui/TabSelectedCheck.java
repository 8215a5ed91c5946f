/*
 * BooleanSupplier that is true only while the activity's carouselLayout is this exact LinearLayout
 * instance, compared by reference.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.function.BooleanSupplier;

public final class TabSelectedCheck implements BooleanSupplier {
    public final FeaturedCard home;
    public final LinearLayout tab;

    public TabSelectedCheck(FeaturedCard home, LinearLayout tab) {
        this.home = home;
        this.tab = tab;
    }

    @Override
    public boolean getAsBoolean() {
        return home.activity.carouselLayout == tab;
    }
}
