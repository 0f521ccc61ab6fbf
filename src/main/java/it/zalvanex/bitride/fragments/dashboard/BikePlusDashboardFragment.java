/*
 * Dashboard for the bike-plus device, adding a carousel of riding modes and a tappable left value
 * to the shared connected dashboard. onActivityCreated builds the carousel from every
 * BikePlusModeResources value in declaration order; when the controller allows mode changes, a
 * settled selection is sent through dashboardController after a 500 ms pause. updateValuesFromData
 * sets the battery bar, redraws the left value and, on the first eligible update, moves the
 * carousel to the mode the bike reports. modes, the adapter's selected position and the flags
 * below are shared by the selection listener and the data path.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.ItemTransformation;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.controllers.SettingsAndEolController;
import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.adapters.BikePlusModeAdapter;
import it.zalvanex.bitride.model.enums.BikePlusModeResources;
import it.zalvanex.bitride.model.enums.DeviceType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BikePlusDashboardFragment extends BaseConnectedDashboardFragment {

    @BindView(R.id.generic_dashboard_motorpower_title_lbl) TextView motorPowerTitleLbl;
    @BindView(R.id.generic_dashboard_battery_progress) ProgressBar batteryProgress;
    @BindView(R.id.bikeplus_dashboard_carousel_container) RelativeLayout carouselContainer;
    @BindView(R.id.bikeplus_dashboard_carousel) RecyclerView carousel;

    private BikePlusModeAdapter bikePlusModeAdapter;
    private CarouselLayoutManager layoutManager;
    /**
     * The pending mode request; replaced on every selection, so only the last selection within 500
     * ms is sent.
     */
    private CountDownTimer countDownTimer;
    /**
     * True until a data update arriving while no mode change is being saved has synced the
     * carousel.
     */
    private boolean firstUpdateStatus = true;
    /**
     * False until the carousel's first selection event has been swallowed.
     */
    private boolean carouselIsInitialized = false;
    /**
     * What the left block shows: slope when true, total distance when false; flipped by tapping
     * the block.
     */
    private boolean slopeIsVisible = true;

    List<BikePlusModeResources> modes;

    /**
     * Device type and customer are fixed here, so branding never depends on the connected
     * customer.
     */
    public BikePlusDashboardFragment() {
        this.deviceType = DeviceType.BIKE_PLUS;
        this.customer = Customer.ZALVANEX;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An index in this list is a carousel position, used both to read a selected mode and to
        // scroll to a reported one.
        modes = Arrays.asList(BikePlusModeResources.values());
        bikePlusModeAdapter = new BikePlusModeAdapter(getContext(), modes);
        // canScrollHorizontally asks the controller on every call, so the carousel is locked
        // whenever mode changes are not allowed.
        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true) {
            @Override
            public boolean canScrollHorizontally() {
                return dashboardController.canSetBikeModeInBikePlusDashboard();
            }
        };
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @NonNull
            @Override
            public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                // Scale falls off with distance d from centre: d = 0 gives atan(1) = π/4, so (−0.5
                // + 1)·2 = 1.0; d = 1 gives about 0.59; large d tends to 0.
                final float scale = (float) ((-2.0 / StrictMath.PI * StrictMath.atan(java.lang.Math.abs(itemPositionToCenterDiff)+1.0) + 1) * 2);
                float translationY = 0;
                float translationX = 0;
                if (CarouselLayoutManager.VERTICAL == orientation) {
                    translationY = (1 - scale) * child.getMeasuredHeight() / 2 * java.lang.Math.signum(itemPositionToCenterDiff);
                } else {
                    // Shrunken items are shifted by their lost size over 1.75, signed by their
                    // side of centre: at d = 1 and a width of 100 px that is about (1 −
                    // 0.59)·100/1.75 ≈ 23 px.
                    translationX = (1 - scale) * child.getMeasuredWidth() / 1.75f * java.lang.Math.signum(itemPositionToCenterDiff);
                }

                return new ItemTransformation(scale, scale, translationX, translationY);
            }
        });
        carousel.setLayoutManager(layoutManager);
        carousel.setHasFixedSize(true);
        carousel.addOnScrollListener(new CenterScrollListener());
        carousel.setAdapter(bikePlusModeAdapter);

        // Checked once here; if modes cannot be set at creation no listener is added, even if that
        // changes later.
        if (dashboardController.canSetBikeModeInBikePlusDashboard()) {
            layoutManager.addOnItemSelectionListener(adapterPosition -> {
                // The first selection event comes from the carousel's own first layout: it
                // neither moves the adapter highlight nor asks the bike for a mode.
                if (carouselIsInitialized) {
                    // Later selections first sync the adapter highlight to the chosen item, then
                    // schedule the request.
                    updateBikePlusMode(modes.get(adapterPosition).toBikePlusMode());
                } else {
                    carouselIsInitialized = true;
                    return;
                }
                // Debounce: swiping past three modes within half a second cancels the first two
                // timers, so only the last mode reaches startChangingBikePlusMode, 500 ms after it
                // was selected.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        // The position captured at selection time is checked again before the
                        // request is made.
                        if (CarouselLayoutManager.INVALID_POSITION != adapterPosition)
                            dashboardController.startChangingBikePlusMode(modes.get(adapterPosition).toBikePlusMode());
                    }
                };
                countDownTimer.start();
                carouselIsInitialized = true;
            });
        }

        // Tapping redraws at once from the controller's latest data instead of waiting for the
        // next update.
        tripValuesLeftContainerLayout.setOnClickListener(view -> {
            slopeIsVisible = !slopeIsVisible;
            updateLeftValue(dashboardController.getActualData());
        });
    }

    private void updateLeftValue(DataModelInterface dataModel) {
        // Slope comes from the data model with one decimal, while total distance comes from the
        // controller, in km or mi by the user's preference.
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                if (slopeIsVisible) {
                    tripValuesLeftTitleLbl.setText(getString(R.string.dashboard_slope_label));
                    tripValuesLeftValueLbl.setText(String.format(Locale.getDefault(), "%.1f", dataModel.getSlope()));
                    tripValuesLeftUnitLbl.setText("%");
                } else {
                    tripValuesLeftTitleLbl.setText(getString(R.string.dashboard_distance_total));
                    tripValuesLeftValueLbl.setText(String.format(Locale.getDefault(), "%d", dashboardController.getTotalDistance()));
                    if (dashboardController.isKmUnitPreferenceForCurrentUser()) {
                        tripValuesLeftUnitLbl.setText(getString(R.string.units_km));
                    } else {
                        tripValuesLeftUnitLbl.setText(getString(R.string.units_mi));
                    }
                }
            }
        });
    }

    private void updateBikePlusMode(BikePlusMode bikePlusMode) {
        // Maps the mode to its carousel index; when that already matches the adapter's selection
        // nothing happens, so repeated reports of the same mode don't scroll.
        int position = modes.indexOf(BikePlusModeResources.fromBikePlusMode(bikePlusMode));
        if (position != bikePlusModeAdapter.getSelectedPosition()) {
            layoutManager.scrollToPosition(position);
            bikePlusModeAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();
        if (canUpdateUI()) {
            motorPowerTitleLbl.setTypeface(book);
            batteryProgress.setProgressDrawable(getResources().getDrawable(getBatteryProgressDrawableResourceId()));
        }
    }

    @Override
    int getBatteryProgressDrawableResourceId() {
        return R.drawable.battery_progressbar_background_zalvanex;
    }

    @Override
    int getActionButtonsColor() {
        // Always the ZALVANEX green; unlike the generic dashboard this does not start from the
        // base colour.
        int color = getResources().getColor(R.color.zalvanex_dark_green);
        return color;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_dashboard_bikeplus;
    }

    @Override
    public void updateValuesFromData(DataModelInterface dataModel) {
        super.updateValuesFromData(dataModel);
        ThreadUtils.runOnUiThread(() -> {
            if (canUpdateUI()) {
                int reportedLevel = dataModel.getSoc();
                int batteryLevel = reportedLevel;
                // Every reading below 10, including 0, is drawn as 10 and gets the empty drawable;
                // above 90 is drawn as full. Example: 0 shows 10 on the empty drawable, 50 shows
                // 50, 95 shows 100.
                if (batteryLevel < 10) {
                    batteryLevel = 10;
                } else if (batteryLevel > 90) {
                    batteryLevel = 100;
                }
                batteryProgress.setProgress(batteryLevel);
                if (reportedLevel < 10) {
                    batteryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.battery_progressbar_background_empty));
                } else {
                    batteryProgress.setProgressDrawable(getResources().getDrawable(getBatteryProgressDrawableResourceId()));
                }

                updateLeftValue(dataModel);
                // The carousel follows the bike's reported mode only once; while the save status
                // is UPDATING_BIKE_MODE the sync is postponed to a later update, so a mode
                // reported during that time is never applied.
                if (firstUpdateStatus &&
                        dashboardController.getActualSaveSettingsStatus() != SettingsAndEolController.SaveSettingsStatus.UPDATING_BIKE_MODE) {
                    updateBikePlusMode(BikePlusMode.getModeForValue(dataModel.getMode()));
                    firstUpdateStatus = false;
                }
            }
        });
    }

}
