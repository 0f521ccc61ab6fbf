/*
 * Dashboard for plain bikes, smart wheels and smart peds that layers customer branding and battery
 * and trip rendering over the shared connected dashboard. The branding hooks pick colours and
 * drawables from the customer and deviceType fields inherited from the base.
 * customizeForDeviceTypeAndCustomer applies the drawable and typeface to the two extra views bound
 * here. updateValuesFromData lets the base render first, then on the UI thread shows total km,
 * sizes the trip labels and sets the battery bar.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;

import java.util.Locale;

public class BikeGenericDashboardFragment extends BaseConnectedDashboardFragment {

    /**
     * Views bound only for this layout, filled by the matching binding class; both are null before
     * binding and after unbind.
     */
    @BindView(R.id.generic_dashboard_motorpower_title_lbl) TextView motorPowerTitleLbl;
    @BindView(R.id.generic_dashboard_battery_progress) ProgressBar batteryProgress;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        if (canUpdateUI()) {
            // book is a typeface held by the base fragment.
            motorPowerTitleLbl.setTypeface(book);
            // Starts the battery bar with the customer drawable; updateValuesFromData may later
            // swap it for the empty one.
            batteryProgress.setProgressDrawable(getResources().getDrawable(getBatteryProgressDrawableResourceId()));
        }
    }

    @Override
    int getColorForMotorPowerAssistancePhase() {
        // Only FLYKLY gets its own colour; every other customer keeps the base choice.
        int color = super.getColorForMotorPowerAssistancePhase();
        if (customer == Customer.FLYKLY) {
            color = getResources().getColor(R.color.flykly_light_blue);
        }
        return color;
    }

    /**
     * ZALVANEX drawable by default. Only FLYKLY and KOSTKA override it. The checks are independent
     * and cannot both match.
     */
    @Override
    int getBatteryProgressDrawableResourceId() {
        int resource = R.drawable.battery_progressbar_background_zalvanex;
        if (customer == Customer.FLYKLY) {
            resource = R.drawable.battery_progressbar_background_flykly;
        }
        if (customer == Customer.KOSTKA) {
            resource = R.drawable.battery_progressbar_background_kotska;
        }
        return resource;
    }

    @Override
    int getActionButtonsColor() {
        // Starts from the base colour, which survives for any deviceType not handled below and,
        // for BIKE, for any customer not listed.
        int color = super.getActionButtonsColor();
        switch (deviceType) {
            // Smart wheels use the light blue for every customer.
            case SMART_WHEEL:
                color = getResources().getColor(R.color.flykly_light_blue);
                break;
            case SMART_PED:
                // For smart peds only KOSTKA differs; ZALVANEX and every other customer fall to
                // the light blue.
                switch (customer) {
                    case FLYKLY:
                        color = getResources().getColor(R.color.flykly_light_blue);
                        break;
                    case KOSTKA:
                        color = getResources().getColor(R.color.kotska_red);
                        break;
                    case ZALVANEX:
                    default:
                        color = getResources().getColor(R.color.flykly_light_blue);
                        break;
                }
                break;
            case BIKE:
                // No default branch here: a BIKE customer missing from this list keeps the base
                // colour, unlike the SMART_PED case.
                switch (customer) {
                    case ZALVANEX:
                        color = getResources().getColor(R.color.zalvanex_dark_green);
                        break;
                    case FLYKLY:
                        color = getResources().getColor(R.color.flykly_light_blue);
                        break;
                    case KOSTKA:
                        color = getResources().getColor(R.color.kotska_red);
                        break;
                    case VITTORIA:
                        color = getResources().getColor(R.color.vittoria_red);
                        break;
                    case COOPER:
                        color = getResources().getColor(R.color.cooper_red);
                        break;
                    case VELLO:
                        color = getResources().getColor(R.color.vello_blue);
                        break;
                    case FIXIE:
                        color = getResources().getColor(R.color.fixie_red);
                        break;
                    case ORTLER:
                        color = getResources().getColor(R.color.ortler_black);
                        break;
                    case SPARTA:
                        color = getResources().getColor(R.color.sparta_red);
                        break;
                }
                break;
        }
        return color;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_dashboard_generic;
    }

    @Override
    public void updateValuesFromData(DataModelInterface dataModel) {
        super.updateValuesFromData(dataModel);

        // The view work is handed to ThreadUtils.runOnUiThread, and canUpdateUI is checked inside
        // the block, when it runs, not when the data arrives.
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                tripValuesLeftValueLbl.setText(String.format(Locale.getDefault(), "%d", dataModel.getTotalKm()));

                // The raw reading picks the drawable while a clamped copy sets the bar position,
                // so the two can differ.
                int reportedLevel = dataModel.getSoc();
                int batteryLevel = reportedLevel;

                // Clamping for the bar: 1 to 9 is drawn as 10 and anything above 90 as full, while
                // 0 or below is left as is. Example: 5 shows 10, 95 shows 100, 0 shows 0.
                if (batteryLevel > 0 && batteryLevel < 10) {
                    batteryLevel = 10;
                } else if (batteryLevel > 90) {
                    batteryLevel = 100;
                }
                // Only a reading of 1 to 9 uses the empty drawable; a reading of 0 keeps the
                // customer drawable.
                if (reportedLevel > 0 && reportedLevel < 10) {
                    batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progressbar_background_empty));
                } else {
                    batteryProgress.setProgressDrawable(getResources().getDrawable(getBatteryProgressDrawableResourceId()));
                }

                // Both value labels are sized from partial km alone, so they always share a size:
                // partial km above 999 shrinks both to font_size_15, even though the left label
                // shows total km.
                if (dataModel.getPartialKm() > 999) {
                    tripvaluesRightValueLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_15));
                    tripValuesLeftValueLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_15));
                } else {
                    tripvaluesRightValueLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_17));
                    tripValuesLeftValueLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_17));
                }

                // The clamped level, not the raw reading, goes to the bar.
                batteryProgress.setProgress(batteryLevel);
            }
        });
    }
}
