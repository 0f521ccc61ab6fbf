/*
 * Lists the device faults and warnings, each with its display resources, and decides whether each
 * is active from a DataModelInterface. isActive reads fixed indexes of the two fault flag arrays,
 * with some firmware-version gates and two temperature bands. The static lists choose which faults
 * apply to a device type and split them into hardware faults and warnings. The icon and popup
 * methods choose per-customer resources, where 0 means "nothing to show".
 */
package it.zalvanex.bitride.model.enums;

import android.content.Context;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.Constants;
import it.zalvanex.bitride.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public enum FaultType {

    /**
     * Arguments are: text label, default icon, Customer.SPARTA icon (0 = use default), popup
     * message (0 = no message).
     */
    BMS_FAULT("BMS fault", R.drawable.icon_warning_powertrain, R.drawable.icon_warning_powertrain_2, R.string.fault_contact_support_message),
    BMS_TIMEOUT_FAULT("BMS timeout fault", R.drawable.icon_warning_connectivity, 0, R.string.fault_contact_support_message),
    HUB_UPSIDE_DOWN("HUBupsideDown", R.drawable.icon_warning_mounting, 0, R.string.faults_hub_upside_down_message),
    HALL_1_FUNCTIONALITY_FAULT("hall1functionality", R.drawable.icon_warning_pedaling_sensor, 0, R.string.fault_contact_support_message),
    HALL_2_FUNCTIONALITY_FAULT("hall2functionality", R.drawable.icon_warning_pedaling_sensor, 0, R.string.fault_contact_support_message),
    CELL_VOLTAGE_FAULT("cellVoltageFault", R.drawable.icon_warning_battery, 0, R.string.fault_contact_support_message),
    ELEAN_HW_FAULT("eleanHWfault", R.drawable.icon_warning_slope_sensor, 0, R.string.fault_contact_support_message),
    /**
     * All-zero resources: hasIconToShow and hasMessageToShow both return false for this entry.
     */
    OPPOSITE_SIDE_FAULT("oppositeSideFault", 0, 0, 0),

    OVER_VOLTAGE_FAULT("overVoltageFault", R.drawable.icon_warning_battery_yellow, 0, R.string.faults_recharging_disabled_message),
    UNDER_VOLTAGE_FAULT("underVoltageFault", R.drawable.icon_warning_battery_yellow, 0, R.string.faults_electric_assistance_disabled_message),
    BIKE_TRANS_FAULT("bikeTransFault", 0, 0, 0),
    EOL_FAULT("EOLInit", R.drawable.icon_warning_warn_yellow, 0, R.string.faults_message_eol_fault_default),
    OVER_TEMPERATURE_FAULT("overTempFault", R.drawable.icon_warning_temperature_red, R.drawable.icon_warning_temperature_red_2, R.string.faults_over_temperature_fault_message),
    OVER_SPEED_FAULT("overSpeedFault", R.drawable.icon_warning_battery_yellow, 0, R.string.faults_recharging_disabled_message),
    CALIBRATION_PROCEDURE_FAULT("calibProcFault", R.drawable.icon_warning_slope_sensor_yellow, 0, R.string.faults_calibration_procedure_message),
    SIDE_WALK_START_FAULT("sideWalkStartFault", 0, 0, 0),
    START_IN_DOWNHILL_FAULT("startInDownHill", 0, 0, 0),
    LAW_SPEED_CONSTRAIN("lawSpeedConstr", 0, 0, 0),
    ACTIVATION_PROCEDURE_FAULT("activeProcFault", 0, 0, 0),
    AUTHENTICATION_FAULT("authenticState", R.drawable.icon_warning_warn_yellow, 0, R.string.faults_authentication_message),
    SLOPE_SENSOR_FAULT("slopeEstCoher", R.drawable.icon_warning_slope_sensor_yellow, 0, R.string.fault_contact_support_message),
    ANTI_SPIN("antiSpinFault", 0, 0, 0),
    BIKE_ON_THE_GROUND("bikeOnTheGndTurnOff", R.drawable.icon_warning_warn_yellow, 0, R.string.faults_bike_on_ground_message),
    CHARGER_PLUGGED_IN("chargerPluggedIn", R.drawable.icon_warning_powertrain_2, 0, R.string.fault_charger_plugged_in_message),
    DRIVER_POWER_FAULT("driverPowerFault", R.drawable.icon_warning_powertrain, R.drawable.icon_warning_powertrain_2, R.string.fault_contact_support_message),
    STATIC_CURRENT_FAULT("staticCurrentFault", R.drawable.icon_warning_powertrain, R.drawable.icon_warning_powertrain_2, R.string.fault_contact_support_message),
    DYNAMIC_CURRENT_FAULT("dynamicCurrentFault", R.drawable.icon_warning_powertrain, R.drawable.icon_warning_powertrain_2, R.string.fault_contact_support_message),
    CALIBRATED_BIKE_FAULT("calibratedBikeFault",R.drawable.icon_warning_slope_sensor_yellow, 0, R.string.faults_calibrated_bike_fault_message),
    HALL_ALIGNMENT_FAULT("hallAlignamentFault", R.drawable.icon_warning_pedaling_sensor, 0, R.string.fault_contact_support_message),

    /**
     * Flagged only inside [FIRST_TEMPERATURE_THRESHOLD, SECOND_TEMPERATURE_THRESHOLD). From the
     * second threshold up, OVER_TEMPERATURE_FAULT is flagged instead, so the two never hold for
     * the same reading.
     */
    TEMPERATURE_IS_BETWEEN_65_85("temperatureBetween6585", R.drawable.icon_warning_temperature_orange, R.drawable.icon_warning_temperature_orange_2, R.string.faults_temperature_warning_message);

    private final String text;
    private final int iconResourceId;
    private final int spartaIconResourceId;
    private final int popupMessageResourceId;

    FaultType(String text, int iconResourceId, int spartaIconResourceId, int popupMessageResourceId) {
        this.text = text;
        this.iconResourceId = iconResourceId;
        this.spartaIconResourceId = spartaIconResourceId;
        this.popupMessageResourceId = popupMessageResourceId;
    }

    public boolean hasIconToShow(Customer customer) {
        return (getIconResourceIdForCustomer(customer) != 0);
    }

    /**
     * The SPARTA icon replaces the default only when nonzero. For example, HUB_UPSIDE_DOWN for
     * SPARTA has 0 there and returns the mounting icon, while BMS_FAULT for SPARTA returns
     * icon_warning_powertrain_2.
     */
    public int getIconResourceIdForCustomer(Customer customer) {
        int result = iconResourceId;
        if (customer == Customer.SPARTA && spartaIconResourceId != 0) {
            result = spartaIconResourceId;
        }
        return result;
    }

    public boolean hasMessageToShow() {
        return (popupMessageResourceId != 0);
    }

    /**
     * Call only when hasMessageToShow is true, since 0 is not a valid string resource. customer
     * must be non-null, because its capitalized name is formatted into the message. Only the EOL
     * default message is swapped for the custom one when the customer is FLYKLY.
     */
    public String getPopupMessage(Context context, Customer customer) {
        int messageId = popupMessageResourceId;
        if (customer == Customer.FLYKLY) {
            if (popupMessageResourceId == R.string.faults_message_eol_fault_default) {
                messageId = R.string.faults_message_eol_fault_custom;
            }
        }
        return String.format(Locale.getDefault(), context.getResources().getString(messageId), StringUtils.capitalizeFirstLetter(customer.name()));
    }

    /**
     * Reads getFaults1 up to index 15 and getFaults2 up to index 14, so both arrays must be at
     * least that long. Every constant has a case here; the false default only applies to an entry
     * added without one.
     */
    public boolean isActive(DataModelInterface dataModel) {
        boolean faultFlag = false;
        switch (this) {
            // Bit 1 of getFaults1 means BMS fault above firmware 6.3 and charger plugged in below
            // it (see CHARGER_PLUGGED_IN). With that bit set, firmware 6.5 flags BMS_FAULT and
            // firmware 6.0 flags CHARGER_PLUGGED_IN instead.
            case BMS_FAULT:
                if (dataModel.getFirmwareVersion() > 6.3) {
                    faultFlag = dataModel.getFaults1()[1];
                }
                break;
            case BMS_TIMEOUT_FAULT:
                faultFlag = dataModel.getFaults1()[4];
                break;
            // Bit 9 of getFaults1 is shared: HUB_UPSIDE_DOWN needs firmware above 6.2, while
            // OPPOSITE_SIDE_FAULT reads it on any firmware.
            case HUB_UPSIDE_DOWN:
                if (dataModel.getFirmwareVersion() > 6.2) {
                    faultFlag = dataModel.getFaults1()[9];
                }
                break;
            case HALL_1_FUNCTIONALITY_FAULT:
                faultFlag = dataModel.getFaults1()[10];
                break;
            case HALL_2_FUNCTIONALITY_FAULT:
                faultFlag = dataModel.getFaults1()[11];
                break;
            case ELEAN_HW_FAULT:
                faultFlag = dataModel.getFaults1()[0];
                break;
            case OPPOSITE_SIDE_FAULT:
                if (dataModel.getFaults1()[9]) {
                    faultFlag = true;
                }
                break;
            case OVER_VOLTAGE_FAULT:
                faultFlag = dataModel.getFaults1()[2];
                break;
            case UNDER_VOLTAGE_FAULT:
                faultFlag = dataModel.getFaults1()[3];
                break;
            case BIKE_TRANS_FAULT:
                if (dataModel.getFaults1()[5]) {
                    faultFlag = true;
                }
                break;
            case EOL_FAULT:
                if (dataModel.getFaults1()[6]) {
                    faultFlag = true;
                }
                break;
            case OVER_TEMPERATURE_FAULT:
                if (dataModel.getTemperature() >= Constants.SECOND_TEMPERATURE_THRESHOLD) {
                    faultFlag = true;
                }
                break;
            case OVER_SPEED_FAULT:
                faultFlag = dataModel.getFaults1()[8];
                break;
            case CALIBRATION_PROCEDURE_FAULT:
                if (dataModel.getFirmwareVersion() > 6.3) {
                    faultFlag = dataModel.getFaults1()[12];
                }
                break;
            case STATIC_CURRENT_FAULT:
                faultFlag = dataModel.getFaults1()[13];
                break;
            case DYNAMIC_CURRENT_FAULT:
                faultFlag = dataModel.getFaults1()[14];
                break;
            case CALIBRATED_BIKE_FAULT:
                faultFlag = dataModel.getFaults1()[15];
                break;
            case TEMPERATURE_IS_BETWEEN_65_85:
                if (dataModel.getTemperature() >= Constants.FIRST_TEMPERATURE_THRESHOLD && dataModel.getTemperature() < Constants.SECOND_TEMPERATURE_THRESHOLD) {
                    faultFlag = true;
                }
                break;
            case SIDE_WALK_START_FAULT:
                if (dataModel.getFaults2()[2]) {
                    faultFlag = true;
                }
                break;
            case START_IN_DOWNHILL_FAULT:
                if (dataModel.getFaults2()[3]) {
                    faultFlag = true;
                }
                break;
            case HALL_ALIGNMENT_FAULT:
                faultFlag = dataModel.getFaults2()[4];
                break;
            case DRIVER_POWER_FAULT:
                faultFlag = dataModel.getFaults2()[5];
                break;
            case LAW_SPEED_CONSTRAIN:
                if (dataModel.getFaults2()[6]) {
                    faultFlag = true;
                }
                break;
            case AUTHENTICATION_FAULT:
                if (dataModel.getFaults2()[10]) {
                    faultFlag = true;
                }
                break;
            case SLOPE_SENSOR_FAULT:
                faultFlag = dataModel.getFaults2()[11];
                break;
            case ANTI_SPIN:
                if (dataModel.getFaults2()[12]) {
                    faultFlag = true;
                }
                break;
            case BIKE_ON_THE_GROUND:
                if (dataModel.getFaults2()[9]) {
                    faultFlag = true;
                }
                break;
            // The old-firmware check on getFaults1 bit 1 comes first. When it does not apply,
            // getFaults2 bit 14 decides, so newer firmware reports the charger only through that
            // bit.
            case CHARGER_PLUGGED_IN:
                if (dataModel.getFirmwareVersion() < 6.3 && dataModel.getFaults1()[1]) {
                    faultFlag = true;
                } else if (dataModel.getFaults2()[14]) {
                    faultFlag = true;
                }
                break;
            case ACTIVATION_PROCEDURE_FAULT:
                if (dataModel.getFaults2()[8]) {
                    faultFlag = true;
                }
                break;
            case CELL_VOLTAGE_FAULT:
                faultFlag = dataModel.getFaults2()[7];
                break;
        }
        return faultFlag;
    }

    /**
     * A new list is built per call, so callers may modify it. BIKE and SMART_WHEEL share 14
     * entries and SMART_PED gets 10; BIKE_PLUS gets all 30 constants in declaration order. List
     * order follows insertion, and a null deviceType throws NullPointerException.
     */
    public static ArrayList<FaultType> getFaultsForDeviceType(DeviceType deviceType) {
        ArrayList<FaultType> result = new ArrayList<>();
        switch (deviceType) {
            case BIKE:
            case SMART_WHEEL:
                result.add(HALL_1_FUNCTIONALITY_FAULT);
                result.add(HALL_2_FUNCTIONALITY_FAULT);
                result.add(OVER_SPEED_FAULT);
                result.add(OVER_TEMPERATURE_FAULT);
                result.add(EOL_FAULT);
                result.add(BMS_TIMEOUT_FAULT);
                result.add(UNDER_VOLTAGE_FAULT);
                result.add(OVER_VOLTAGE_FAULT);
                result.add(BMS_FAULT);
                result.add(CHARGER_PLUGGED_IN);
                result.add(ANTI_SPIN);
                result.add(AUTHENTICATION_FAULT);
                result.add(ACTIVATION_PROCEDURE_FAULT);
                result.add(CELL_VOLTAGE_FAULT);
                break;
            case SMART_PED:
                result.add(HUB_UPSIDE_DOWN);
                result.add(OVER_TEMPERATURE_FAULT);
                result.add(BMS_FAULT);
                result.add(UNDER_VOLTAGE_FAULT);
                result.add(BMS_TIMEOUT_FAULT);
                result.add(OVER_VOLTAGE_FAULT);
                result.add(CHARGER_PLUGGED_IN);
                result.add(ANTI_SPIN);
                result.add(AUTHENTICATION_FAULT);
                result.add(CELL_VOLTAGE_FAULT);
                break;
            case BIKE_PLUS:
                Collections.addAll(result, values());
                break;
        }
        return result;
    }

    /**
     * The 8 entries here and the 16 from getDeviceWarnings do not overlap. Together they leave out
     * DRIVER_POWER_FAULT, STATIC_CURRENT_FAULT, DYNAMIC_CURRENT_FAULT, CALIBRATED_BIKE_FAULT,
     * HALL_ALIGNMENT_FAULT and TEMPERATURE_IS_BETWEEN_65_85.
     */
    public static ArrayList<FaultType> getDeviceHWFaults() {
        ArrayList<FaultType> result = new ArrayList<>();
        result.add(BMS_FAULT);
        result.add(BMS_TIMEOUT_FAULT);
        result.add(HUB_UPSIDE_DOWN);
        result.add(HALL_1_FUNCTIONALITY_FAULT);
        result.add(HALL_2_FUNCTIONALITY_FAULT);
        result.add(CELL_VOLTAGE_FAULT);
        result.add(ELEAN_HW_FAULT);
        result.add(OPPOSITE_SIDE_FAULT);
        return result;
    }

    /**
     * Returns a fresh list of 16 non-hardware conditions, in this fixed order.
     */
    public static ArrayList<FaultType> getDeviceWarnings() {
        ArrayList<FaultType> result = new ArrayList<>();
        result.add(OVER_VOLTAGE_FAULT);
        result.add(UNDER_VOLTAGE_FAULT);
        result.add(BIKE_TRANS_FAULT);
        result.add(EOL_FAULT);
        result.add(OVER_TEMPERATURE_FAULT);
        result.add(OVER_SPEED_FAULT);
        result.add(CALIBRATION_PROCEDURE_FAULT);
        result.add(SIDE_WALK_START_FAULT);
        result.add(START_IN_DOWNHILL_FAULT);
        result.add(LAW_SPEED_CONSTRAIN);
        result.add(ACTIVATION_PROCEDURE_FAULT);
        result.add(AUTHENTICATION_FAULT);
        result.add(SLOPE_SENSOR_FAULT);
        result.add(ANTI_SPIN);
        result.add(BIKE_ON_THE_GROUND);
        result.add(CHARGER_PLUGGED_IN);
        return result;
    }
    /**
     * Returns the text label, e.g. "overTempFault" for OVER_TEMPERATURE_FAULT, which valueOf would
     * not accept.
     */
    @Override
    public String toString() {
        return text;
    }
}
