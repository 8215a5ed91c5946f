/*
 * Look of the plan tiers 1 to 3: the IconView icon of each tier and its colours. Every tier has a
 * dark fill with a border and icon in a lighter accent of its own (gold, teal, violet), so the
 * badge stays readable on the app's dark navy background. Tier 3's fill is the navy that IconView
 * paints inside its front screen, so that screen blends in.
 */
package app.style;

public abstract class PlanStyle {

    /** Names IconView draws: a star, a diamond and two screens. */
    public static String iconName(int tier) {
        switch (tier) {
            case 1:
                return "star";
            case 2:
                return "diamond";
            default:
                return "screens-in-use";
        }
    }

    public static int iconColor(int tier) {
        switch (tier) {
            case 1:
                return 0xFFFFD27A;
            case 2:
                return 0xFF7FDDEB;
            default:
                return 0xFFC9B0FF;
        }
    }

    public static int borderColor(int tier) {
        switch (tier) {
            case 1:
                return 0xFF7A6330;
            case 2:
                return 0xFF2C6670;
            default:
                return 0xFF5D4A92;
        }
    }

    public static int fillColor(int tier) {
        switch (tier) {
            case 1:
                return 0xFF2B2413;
            case 2:
                return 0xFF0E2A30;
            default:
                return 0xFF122A44;
        }
    }
}
