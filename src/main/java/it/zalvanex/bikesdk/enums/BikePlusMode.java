/*
 * Maps numeric assist-mode codes to named modes and steps between modes by swipe direction.
 * nextMode first turns the raw code into a constant through getModeForValue, then moves one step
 * along a fixed chain, so both methods rely on the same code table.
 */
package it.zalvanex.bikesdk.enums;

public enum BikePlusMode {

    OFF (0),
    BIKEPLUS (1),
    TURBO (2),
    RANGE_1 (3),
    EBIKE (5),
    RANGE_2 (6),
    RANGE_3 (7),
    MOUNTAIN(8),
    BIKEPLUS_MODE_LOCKED(9),

    INVALID_MODE(10);

    /**
     * Numeric code of the mode. The codes skip 4, and getModeForValue maps a code back to its
     * constant.
     */
    private int value = 0;

    BikePlusMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // Utils

    public static  BikePlusMode getModeForValue(int value) {
        // The switch always overwrites this OFF. Any code it does not list, such as 4, 10 or -1,
        // falls to the default and yields INVALID_MODE.
        BikePlusMode mode = OFF;

        switch (value) {
            case 0: mode = OFF; break;
            case 1: mode = BIKEPLUS; break;
            case 2: mode = TURBO; break;
            case 3: mode = RANGE_1; break;
            case 5: mode = EBIKE; break;
            case 6: mode = RANGE_2; break;
            case 7: mode = RANGE_3; break;
            case 8: mode = MOUNTAIN; break;
            case 9: mode = BIKEPLUS_MODE_LOCKED; break;

            default: mode = INVALID_MODE; break;
        }

        return mode;
    }

    /**
     * Walks the chain OFF, BIKEPLUS, RANGE_3, RANGE_2, RANGE_1, EBIKE, TURBO, where -1 moves
     * toward TURBO and 1 moves toward OFF. For example, nextMode(6, -1) gives RANGE_1 and
     * nextMode(6, 1) gives RANGE_3. Any other direction value, or a step past an end (OFF with 1,
     * TURBO with -1), returns the current mode.
     */
    public static  BikePlusMode nextMode(int modeValue, int swipeDirection) {
        BikePlusMode mode = BikePlusMode.getModeForValue(modeValue);

        switch (mode) {
            case OFF:
                if(swipeDirection == -1) {
                    mode = BikePlusMode.BIKEPLUS;
                }
                break;
            case BIKEPLUS:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.OFF;
                }
                if(swipeDirection == -1) {
                    mode = BikePlusMode.RANGE_3;
                }
                break;
            case RANGE_3:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.BIKEPLUS;
                }
                if(swipeDirection == -1) {
                    mode = BikePlusMode.RANGE_2;
                }
                break;
            case RANGE_2:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.RANGE_3;
                }
                if(swipeDirection == -1) {
                    mode = BikePlusMode.RANGE_1;
                }
                break;
            case RANGE_1:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.RANGE_2;
                }
                if(swipeDirection == -1) {
                    mode = BikePlusMode.EBIKE;
                }
                break;
            case EBIKE:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.RANGE_1;
                }
                if(swipeDirection == -1) {
                    mode = BikePlusMode.TURBO;
                }
                break;
            case TURBO:
                if(swipeDirection == 1) {
                    mode = BikePlusMode.EBIKE;
                }
                break;

            // MOUNTAIN, BIKEPLUS_MODE_LOCKED and INVALID_MODE have no neighbours in the chain, so
            // they come back unchanged for every direction.
            default: break;
        }

        return mode;
    }

}
