/*
 * Shows a maintenance menu with three reset actions, and lets each one start only after checks on
 * the connected bike pass. onActivityCreated sets the fonts, hides the charging and no-internet
 * warnings, and reads the recall flag from the arguments. The first updateValuesFromData call then
 * runs initUIComponents on the UI thread to tint the icons and attach the click listeners. A click
 * posts RestoreEOLEvent, FactoryResetEvent or DeepResetEvent on the default EventBus, but only
 * when checkConditionsToStartMaintenance returns true. In recall mode the factory and deep entries
 * are hidden, leaving only the EOL entry.
 */
package it.zalvanex.bitride.fragments.maintenance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.utils.DeviceUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.MaintenanceController;
import it.zalvanex.bitride.events.DeepResetEvent;
import it.zalvanex.bitride.events.FactoryResetEvent;
import it.zalvanex.bitride.events.RestoreEOLEvent;
import it.zalvanex.bitride.events.SetDisconnectEvent;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.BitrideFonts;

import org.greenrobot.eventbus.EventBus;

public class MaintenanceFragment extends BaseDashboardSettingsInfoFragment {

    @BindView(R.id.clEOL)
    ConstraintLayout clEOL;
    @BindView(R.id.clFactory)
    ConstraintLayout clFactory;
    @BindView(R.id.clDeep)
    ConstraintLayout clDeep;

    @BindView(R.id.imgRestoreEOL)
    ImageView imgRestoreEol;
    @BindView(R.id.tvRestoreEol)
    TextView tvRestoreEol;

    @BindView(R.id.imgFactoryReset)
    ImageView imgFactoryReset;
    @BindView(R.id.tvFactoryReset)
    TextView tvFactoryReset;

    @BindView(R.id.imgDeepMemoryReset)
    ImageView imgDeepMemoryReset;
    @BindView(R.id.tvDeepMemoryReset)
    TextView tvDeepMemoryReset;

    @BindView(R.id.imgNoInternet)
    ImageView imgNoInternet;
    @BindView(R.id.tvNoInternet)
    TextView tvNoInternet;

    @BindView(R.id.tvCharging)
    TextView tvCharging;
    @BindView(R.id.imgCharging)
    ImageView imgCharging;

    @BindView(R.id.maintenance_title_lbl)
    TextView maintenance_title_lbl;

    private MaintenanceController maintenanceController;

    private boolean automaticStartResetKm = false;
    /**
     * Set on the first data update so that listeners and tints are wired once per view, however
     * many updates follow.
     */
    private boolean updateValue = false;
    /**
     * Read from the "isRecall" argument and left false when the fragment has no arguments; it is
     * applied only when the first data update wires the UI.
     */
    private boolean isRecalled;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_maintenance;
    }


    /**
     * Stores the recall flag under "isRecall", the same key onActivityCreated reads back; a
     * fragment created any other way gets no arguments and so has isRecalled false.
     */
    public static MaintenanceFragment newInstance(boolean isRecall) {

        MaintenanceFragment fragment = new MaintenanceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRecall", isRecall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted on the default EventBus each time the activity is created, before the controller
        // and the views are set up.
        EventBus.getDefault().post(new SetDisconnectEvent());

        maintenanceController = new MaintenanceController(getContext());

        Typeface regularTypeface = BitrideFonts.getRegularTypeface(getContext());
        Typeface extraLightTypeface = BitrideFonts.getExtraLightTypeface(getContext());
        Typeface demiBoldTypeface = BitrideFonts.getDemiBoldTypeface(getContext());

        maintenance_title_lbl.setTypeface(demiBoldTypeface);
        tvRestoreEol.setTypeface(regularTypeface);
        tvFactoryReset.setTypeface(regularTypeface);
        tvDeepMemoryReset.setTypeface(regularTypeface);
        tvCharging.setTypeface(extraLightTypeface);
        tvNoInternet.setTypeface(extraLightTypeface);

        // Both warnings start hidden and appear only when checkConditionsToStartMaintenance fails;
        // nothing in this class hides them again afterwards.
        setChargingLabelVisibility(false);
        setCheckInternetConnectionLabelVisibility(false);

        Bundle arguments = getArguments();
        if (arguments != null) {

            isRecalled = arguments.getBoolean("isRecall", false);

        }

        // Reset so that the next data update rewires listeners and tints on the views bound for
        // this creation, even if the fragment ran before.
        updateValue = false;
    }

    private void initUIComponents(){
        // The work is posted to the UI thread because it touches views, whatever thread delivered
        // the data update.
        getActivity().runOnUiThread(() -> {

            // Spaces are stripped from the pretty name so it can be compared with the bike's type
            // name; on a match the EOL entry is removed with GONE, which frees its space, unlike
            // the INVISIBLE used in recall mode.
            if (maintenanceController.getActualBike().getDeviceTypeNameWithoutBikeName().equals(DeviceUtils.DeviceType.SMART_PED.getPrettyName().replace(" ", ""))) {
                clEOL.setVisibility(View.GONE);
            }

            // All three icons take the same colour, derived from the current bike's customer.
            imgRestoreEol.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            imgFactoryReset.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));
            imgDeepMemoryReset.setColorFilter(Customizer.colorForCustomer(getContext(), maintenanceController.getActualBike().getCustomer()));

            // Each listener runs the checks again at click time, so changes in bike state after
            // the wiring are still seen.
            clEOL.setOnClickListener(view -> {

                if (checkConditionsToStartMaintenance()) {
                    EventBus.getDefault().post(new RestoreEOLEvent());
                }
            });

            clFactory.setOnClickListener(view -> {

                if (checkConditionsToStartMaintenance()) {
                    EventBus.getDefault().post(new FactoryResetEvent());
                }
            });

            clDeep.setOnClickListener(view -> {

                if (checkConditionsToStartMaintenance()) {
                    EventBus.getDefault().post(new DeepResetEvent());
                }
            });

            // Applied after the listeners are set, so in recall mode the EOL entry stays clickable
            // while the other two entries are hidden.
            if (isRecalled) {

                setHideAllExceptEOL();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a moving bike raises a dialog,
     * charging reveals the charging label, and no connection reveals the no-internet label. For
     * example, a bike that is both charging and offline reveals only the charging label. Returns
     * true only when none of the three applies.
     */
    private boolean checkConditionsToStartMaintenance(){

        if(maintenanceController.isBikeMoving()){

            showAlertDialog(R.drawable.icon_warning, getString(R.string.generic_error_title), getString(R.string.generic_speed_not_zero_error_message));

            return false;
        }
        else if(maintenanceController.isInCharge()){

            setChargingLabelVisibility(true);

            return false;
        }
        else if(!maintenanceController.isOnline()){

            setCheckInternetConnectionLabelVisibility(true);

            return false;
        }
        return true;
    }

    private void setCheckInternetConnectionLabelVisibility(boolean value){

        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
        // the warning appears.
        if(value){

            imgNoInternet.setVisibility(View.VISIBLE);
            tvNoInternet.setVisibility(View.VISIBLE);
        }
        else{

            imgNoInternet.setVisibility(View.INVISIBLE);
            tvNoInternet.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same INVISIBLE choice as the internet warning, so showing the charging warning does
     * not move the other entries.
     */
    private void setChargingLabelVisibility(boolean value){

        if(value){

            imgCharging.setVisibility(View.VISIBLE);
            tvCharging.setVisibility(View.VISIBLE);
        }
        else{

            imgCharging.setVisibility(View.INVISIBLE);
            tvCharging.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateValuesFromData(DataModelInterface dataModel) {
        super.updateValuesFromData(dataModel);

        // Only the first update after onActivityCreated wires the UI; later updates only reach the
        // superclass.
        if (!updateValue) {

            initUIComponents();
            updateValue = true;
        }
    }


    /**
     * INVISIBLE keeps the space of the hidden entries, so the EOL entry stays in its place.
     */
    public void setHideAllExceptEOL(){

        clFactory.setVisibility(View.INVISIBLE);
        clDeep.setVisibility(View.INVISIBLE);
    }
}
