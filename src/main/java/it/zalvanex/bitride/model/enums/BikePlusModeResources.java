/*
 * Pairs each assist mode the app shows with its Android resources (inactive and active icon,
 * title, info text) and a flag for whether it has notes. It also converts to and from the SDK's
 * BikePlusMode. Each constant maps to exactly one SDK mode, but the reverse mapping folds several
 * SDK modes into one constant, so a round trip does not always return the starting mode.
 */
package it.zalvanex.bitride.model.enums;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.R;

public enum BikePlusModeResources {
    /**
     * Constructor argument order is: inactive icon, active icon, title string, info message
     * string, hasNotes.
     */
    OFF(R.drawable.icon_bikemode_off_off, R.drawable.icon_bikemode_off_on, R.string.bikeplus_mode_off, R.string.info_bikeplus_mode_off_message, false),
    BIKEPLUS(R.drawable.icon_bikemode_bikeplus_off, R.drawable.icon_bikemode_bikeplus_on, R.string.bikeplus_mode_bikeplus, R.string.info_bikeplus_mode_bikeplus_message, false),
    RANGE_1(R.drawable.icon_bikemode_range1_off, R.drawable.icon_bikemode_range1_on, R.string.bikeplus_mode_range_1, R.string.info_bikeplus_mode_range_1_message, true),
    RANGE_2(R.drawable.icon_bikemode_range2_off, R.drawable.icon_bikemode_range2_on, R.string.bikeplus_mode_range_2, R.string.info_bikeplus_mode_range_2_message, true),
    RANGE_3(R.drawable.icon_bikemode_range3_off, R.drawable.icon_bikemode_range3_on, R.string.bikeplus_mode_range_3, R.string.info_bikeplus_mode_range_3_message, true),
    EBIKE(R.drawable.icon_bikemode_ebike_off, R.drawable.icon_bikemode_ebike_on, R.string.bikeplus_mode_ebike, R.string.info_bikeplus_mode_ebike_message, true),
    TURBO(R.drawable.icon_bikemode_turbo_off, R.drawable.icon_bikemode_turbo_on, R.string.bikeplus_mode_turbo, R.string.info_bikeplus_mode_turbo_message, true);

    /**
     * The -1 defaults are always overwritten by the constructor, so no declared constant ever
     * reports -1.
     */
    private int imageResourceId = -1;
    private int imageActiveResourceId = -1;
    private int titleResourseId = -1;
    private int infoDetailResourceId = -1;
    /**
     * True for RANGE_1 to RANGE_3, EBIKE and TURBO; false for OFF and BIKEPLUS.
     */
    private boolean hasNotes;

    BikePlusModeResources(int imageResourceId, int imageActiveResourceId, int titleResourseId, int infoDetailResourceId, boolean hasNotes) {
        this.imageResourceId = imageResourceId;
        this.imageActiveResourceId = imageActiveResourceId;
        this.titleResourseId = titleResourseId;
        this.infoDetailResourceId = infoDetailResourceId;
        this.hasNotes = hasNotes;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getImageActiveResourceId() {
        return imageActiveResourceId;
    }

    public int getTitleResourseId() {
        return titleResourseId;
    }

    public int getInfoDetailResourceId() {
        return infoDetailResourceId;
    }

    public boolean isHasNotes() {
        return hasNotes;
    }

    /**
     * One-to-one mapping by case; the OFF initial value is only returned if a constant is added
     * here without a matching case.
     */
    public BikePlusMode toBikePlusMode() {
        BikePlusMode result = BikePlusMode.OFF;
        switch (this) {
            case OFF:
                result = BikePlusMode.OFF;
                break;
            case EBIKE:
                result = BikePlusMode.EBIKE;
                break;
            case BIKEPLUS:
                result = BikePlusMode.BIKEPLUS;
                break;
            case TURBO:
                result = BikePlusMode.TURBO;
                break;
            case RANGE_1:
                result = BikePlusMode.RANGE_1;
                break;
            case RANGE_2:
                result = BikePlusMode.RANGE_2;
                break;
            case RANGE_3:
                result = BikePlusMode.RANGE_3;
                break;
        }
        return result;
    }

    /**
     * Many-to-one: BIKEPLUS, BIKEPLUS_MODE_LOCKED and MOUNTAIN all become BIKEPLUS, so MOUNTAIN
     * comes back from toBikePlusMode as BikePlusMode.BIKEPLUS. Any SDK value without a case falls
     * back to OFF, while a null argument throws NullPointerException from the switch.
     */
    public static BikePlusModeResources fromBikePlusMode(BikePlusMode bikePlusMode) {
        BikePlusModeResources result = BikePlusModeResources.OFF;
        switch (bikePlusMode) {
            case OFF:
                result = OFF;
                break;
            case EBIKE:
                result = EBIKE;
                break;
            case BIKEPLUS:
            case BIKEPLUS_MODE_LOCKED:
            case MOUNTAIN:
                result = BIKEPLUS;
                break;
            case TURBO:
                result = TURBO;
                break;
            case RANGE_1:
                result = RANGE_1;
                break;
            case RANGE_2:
                result = RANGE_2;
                break;
            case RANGE_3:
                result = RANGE_3;
                break;
        }
        return result;
    }

    /**
     * Static form of the instance method; a null argument throws NullPointerException rather than
     * returning a default.
     */
    public static BikePlusMode toBikePlusMode(BikePlusModeResources bikePlusModeResources) {
        return bikePlusModeResources.toBikePlusMode();
    }
}
