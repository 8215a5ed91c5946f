/*
 * BooleanSupplier that checks the carousel row captured at bind time is still the activity's
 * carouselLayout, compared by reference.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.function.BooleanSupplier;

public final class TabSelectedCheck implements BooleanSupplier {
    public final FeaturedCard card;
    public final LinearLayout carousel;

    public TabSelectedCheck(FeaturedCard card, LinearLayout carousel) {
        this.card = card;
        this.carousel = carousel;
    }

    @Override
    public boolean getAsBoolean() {
        return card.activity.carouselLayout == carousel;
    }
}
