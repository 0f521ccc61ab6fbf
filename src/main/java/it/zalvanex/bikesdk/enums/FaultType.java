/*
 * Names device faults and warnings, and decides whether each one is active from a data model's two
 * fault bit arrays, its firmware version and its temperature. isActive maps every constant to one
 * bit, a firmware-gated bit or a temperature range. The static helpers build fresh lists that
 * group the constants by device type, or into hardware faults and warnings. Each constant's text
 * is what toString returns.
 */
package it.zalvanex.bikesdk.enums;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;

public enum FaultType {

    BMS_FAULT ("BMS fault"),
    BMS_TIMEOUT_FAULT ("BMS timeout fault"),
    HUB_UPSIDE_DOWN ("HUBupsideDown"),
    HALL_1_FUNCTIONALITY_FAULT ("hall1functionality"),
    HALL_2_FUNCTIONALITY_FAULT ("hall2functionality"),
    CELL_VOLTAGE_FAULT ("cellVoltageFault"),
    ELEAN_HW_FAULT ("eleanHWfault"),
    OPPOSITE_SIDE_FAULT ("oppositeSideFault"),
    OVER_VOLTAGE_FAULT ("overVoltageFault"),
    UNDER_VOLTAGE_FAULT ("underVoltageFault"),
    BIKE_TRANS_FAULT ("bikeTransFault"),
    EOL_FAULT ("EOLInit"),
    OVER_TEMPERATURE_FAULT ("overTempFault"),
    OVER_SPEED_FAULT ("overSpeedFault"),
    CALIBRATION_PROCEDURE_FAULT ("calibProcFault"),
    SIDE_WALK_START_FAULT ("sideWalkStartFault"),
    START_IN_DOWNHILL_FAULT ("startInDownHill"),
    LAW_SPEED_CONSTRAIN ("lawSpeedConstr"),
    ACTIVATION_PROCEDURE_FAULT ("activeProcFault"),
    AUTHENTICATION_FAULT ("authenticState"),
    SLOPE_SENSOR_FAULT ("slopeEstCoher"),
    ANTI_SPIN ("antiSpinFault"),
    BIKE_ON_THE_GROUND ("bikeOnTheGndTurnOff"),
    CHARGER_PLUGGED_IN ("chargerPluggedIn"),

    DRIVER_POWER_FAULT ("driverPowerFault"),
    STATIC_CURRENT_FAULT ("staticCurrentFault"),
    DYNAMIC_CURRENT_FAULT ("dynamicCurrentFault"),
    CALIBRATED_BIKE_FAULT ("calibratedBikeFault"),
    HALL_ALIGNMENT_FAULT ("hallAlignamentFault"),
    TEMPERATURE_IS_BETWEEN_65_85 ("temperatureBetween6585");

    /**
     * Label returned by toString in place of the constant name.
     */
    private final String text;

    /**
     * Temperature bounds in the same units as model.getTemperature(). Both isActive temperature
     * checks and the TEMPERATURE_IS_BETWEEN_65_85 name depend on these two values.
     */
    public final static double FIRST_TEMPERATURE_THRESHOLD = 65.0;
    public final static double SECOND_TEMPERATURE_THRESHOLD = 85.0;

    private FaultType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    // Utils

    public boolean isActive(DataModelInterface model) {

        // Always true. Each case returns it as soon as its condition holds, and every other path
        // ends with false.
        boolean isActive = true;

        // Each case reads a fixed index, so getFaults1() must have at least 16 entries and
        // getFaults2() at least 15 for the constants that read them; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        switch (this) {
            case ELEAN_HW_FAULT:
                if( model.getFaults1()[0] ) {
                    return isActive;
                }
                break;
            case BMS_FAULT:
                // Bit 1 of faults1 is read as a BMS fault only above firmware 6.3. Below 6.3,
                // CHARGER_PLUGGED_IN reads the same bit. At exactly 6.3, neither constant uses it.
                if( model.getFirmwareVersion() > 6.3 && model.getFaults1()[1] ) {
                    return isActive;
                }
                break;
            case OVER_VOLTAGE_FAULT:
                if( model.getFaults1()[2] ) {
                    return isActive;
                }
                break;
            case UNDER_VOLTAGE_FAULT:
                if( model.getFaults1()[3] ) {
                    return isActive;
                }
                break;
            case BMS_TIMEOUT_FAULT:
                if( model.getFaults1()[4] ) {
                    return isActive;
                }
                break;
            case BIKE_TRANS_FAULT:
                if( model.getFaults1()[5] ) {
                    return isActive;
                }
                break;
            case EOL_FAULT:
                if( model.getFaults1()[6] ) {
                    return isActive;
                }
                break;
            case OVER_SPEED_FAULT:
                if( model.getFaults1()[8] ) {
                    return isActive;
                }
                break;
            case HUB_UPSIDE_DOWN:
                // HUB_UPSIDE_DOWN and OPPOSITE_SIDE_FAULT read the same bit 9. Above firmware 6.2,
                // a set bit 9 makes both active.
                if( model.getFirmwareVersion() > 6.2 && model.getFaults1()[9] ) {
                    return isActive;
                }
                break;
            case OPPOSITE_SIDE_FAULT:
                if( model.getFaults1()[9] ) {
                    return isActive;
                }
                break;
            case HALL_1_FUNCTIONALITY_FAULT:
                if( model.getFaults1()[10] ) {
                    return isActive;
                }
                break;
            case HALL_2_FUNCTIONALITY_FAULT:
                if( model.getFaults1()[11] ) {
                    return isActive;
                }
                break;
            case CALIBRATION_PROCEDURE_FAULT:
                if( model.getFirmwareVersion() > 6.3 && model.getFaults1()[12] ) {
                    return isActive;
                }
                break;
            case STATIC_CURRENT_FAULT:
                if( model.getFaults1()[13] ) {
                    return isActive;
                }
                break;
            case DYNAMIC_CURRENT_FAULT:
                if( model.getFaults1()[14] ) {
                    return isActive;
                }
                break;
            case CALIBRATED_BIKE_FAULT:
                if( model.getFaults1()[15] ) {
                    return isActive;
                }
                break;
            // Inclusive at 85, so a reading of exactly 85 also satisfies
            // TEMPERATURE_IS_BETWEEN_65_85. At 70 only the range case below is active, and at 90
            // only this one is.
            case OVER_TEMPERATURE_FAULT:
                if( model.getTemperature() >= FaultType.SECOND_TEMPERATURE_THRESHOLD ) {
                    return isActive;
                }
                break;
            // Both ends are inclusive: 65 and 85 count, while 64.9 does not.
            case TEMPERATURE_IS_BETWEEN_65_85:
                if( model.getTemperature() >= FaultType.FIRST_TEMPERATURE_THRESHOLD &&
                        model.getTemperature() <= FaultType.SECOND_TEMPERATURE_THRESHOLD ) {
                    return isActive;
                }
                break;
            // From here on the bits come from the second fault array, starting at index 2.
            case SIDE_WALK_START_FAULT:
                if( model.getFaults2()[2] ) {
                    return isActive;
                }
                break;
            case START_IN_DOWNHILL_FAULT:
                if( model.getFaults2()[3] ) {
                    return isActive;
                }
                break;
            case HALL_ALIGNMENT_FAULT:
                if( model.getFaults2()[4] ) {
                    return isActive;
                }
                break;
            case DRIVER_POWER_FAULT:
                if( model.getFaults2()[5] ) {
                    return isActive;
                }
                break;
            case LAW_SPEED_CONSTRAIN:
                if( model.getFaults2()[6] ) {
                    return isActive;
                }
                break;
            case CELL_VOLTAGE_FAULT:
                if( model.getFaults2()[7] ) {
                    return isActive;
                }
                break;
            case ACTIVATION_PROCEDURE_FAULT:
                if( model.getFaults2()[8] ) {
                    return isActive;
                }
                break;
            case BIKE_ON_THE_GROUND:
                if( model.getFaults2()[9] ) {
                    return isActive;
                }
                break;
            case AUTHENTICATION_FAULT:
                if( model.getFaults2()[10] ) {
                    return isActive;
                }
                break;
            case SLOPE_SENSOR_FAULT:
                if( model.getFaults2()[11] ) {
                    return isActive;
                }
                break;
            case ANTI_SPIN:
                if( model.getFaults2()[12] ) {
                    return isActive;
                }
                break;
            case CHARGER_PLUGGED_IN:
                // Active either when firmware is below 6.3 and faults1 bit 1 is set, or when
                // faults2 bit 14 is set at any firmware version. For example, firmware 6.2 with
                // only faults1[1] set gives true.
                if( (model.getFirmwareVersion() < 6.3 && model.getFaults1()[1]) ||
                        model.getFaults2()[14]) {
                    return isActive;
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Returns a new list the caller may modify: all 30 constants for BIKE_PLUS, 14 for BIKE and
     * SMART_WHEEL, and 10 for SMART_PED.
     */
    public static ArrayList<FaultType> getFaultsForDeviceType(DeviceUtils.DeviceType type) {

        ArrayList<FaultType> array = new ArrayList<>();

        // Switching on a null type throws NullPointerException.
        switch (type) {
            case BIKE_PLUS:
                // Adds every constant in declaration order.
                Collections.addAll(array, FaultType.values());
                break;

            // BIKE and SMART_WHEEL share this list through case fall-through.
            case BIKE:
            case SMART_WHEEL:
                array.add(FaultType.HALL_1_FUNCTIONALITY_FAULT);
                array.add(FaultType.HALL_2_FUNCTIONALITY_FAULT);
                array.add(FaultType.OVER_SPEED_FAULT);
                array.add(FaultType.OVER_TEMPERATURE_FAULT);
                array.add(FaultType.EOL_FAULT);
                array.add(FaultType.BMS_TIMEOUT_FAULT);
                array.add(FaultType.UNDER_VOLTAGE_FAULT);
                array.add(FaultType.OVER_VOLTAGE_FAULT);
                array.add(FaultType.BMS_FAULT);
                array.add(FaultType.CHARGER_PLUGGED_IN);
                array.add(FaultType.ANTI_SPIN);
                array.add(FaultType.AUTHENTICATION_FAULT);
                array.add(FaultType.ACTIVATION_PROCEDURE_FAULT);
                array.add(FaultType.CELL_VOLTAGE_FAULT);
                break;


            case SMART_PED:
                array.add(FaultType.HUB_UPSIDE_DOWN);
                array.add(FaultType.OVER_TEMPERATURE_FAULT);
                array.add(FaultType.BMS_FAULT);
                array.add(FaultType.UNDER_VOLTAGE_FAULT);
                array.add(FaultType.BMS_TIMEOUT_FAULT);
                array.add(FaultType.OVER_VOLTAGE_FAULT);
                array.add(FaultType.CHARGER_PLUGGED_IN);
                array.add(FaultType.ANTI_SPIN);
                array.add(FaultType.AUTHENTICATION_FAULT);
                array.add(FaultType.CELL_VOLTAGE_FAULT);
                break;

            // Any other device type gets an empty list.
            default:
                break;
        }

        return  array;
    }


    /**
     * Builds a new list of the eight constants treated as hardware faults, in this order, on each
     * call.
     */
    public static ArrayList<FaultType> getDeviceHWFaults() {

        ArrayList<FaultType> array = new ArrayList<>();
        array.add(FaultType.BMS_FAULT);
        array.add(FaultType.BMS_TIMEOUT_FAULT);
        array.add(FaultType.HUB_UPSIDE_DOWN);
        array.add(FaultType.HALL_1_FUNCTIONALITY_FAULT);
        array.add(FaultType.HALL_2_FUNCTIONALITY_FAULT);
        array.add(FaultType.CELL_VOLTAGE_FAULT);
        array.add(FaultType.ELEAN_HW_FAULT);
        array.add(FaultType.OPPOSITE_SIDE_FAULT);

        return  array;
    }

    /**
     * Builds a new list of the sixteen constants treated as warnings on each call. None of them
     * appear in getDeviceHWFaults.
     */
    public static ArrayList<FaultType> getDeviceWarnings() {

        ArrayList<FaultType> array = new ArrayList<>();
        array.add(FaultType.OVER_VOLTAGE_FAULT);
        array.add(FaultType.UNDER_VOLTAGE_FAULT);
        array.add(FaultType.BIKE_TRANS_FAULT);
        array.add(FaultType.EOL_FAULT);
        array.add(FaultType.OVER_TEMPERATURE_FAULT);
        array.add(FaultType.OVER_SPEED_FAULT);
        array.add(FaultType.CALIBRATION_PROCEDURE_FAULT);
        array.add(FaultType.SIDE_WALK_START_FAULT);
        array.add(FaultType.START_IN_DOWNHILL_FAULT);
        array.add(FaultType.LAW_SPEED_CONSTRAIN);
        array.add(FaultType.ACTIVATION_PROCEDURE_FAULT);
        array.add(FaultType.AUTHENTICATION_FAULT);
        array.add(FaultType.SLOPE_SENSOR_FAULT);
        array.add(FaultType.ANTI_SPIN);
        array.add(FaultType.BIKE_ON_THE_GROUND);
        array.add(FaultType.CHARGER_PLUGGED_IN);

        return  array;
    }

}
