/*
 * Shows one assist mode's icon, title and description, and rebuilds them whenever the mode is set.
 * setBikePlusMode stores the mode and calls updateUI. onActivityCreated also calls updateUI after
 * it creates the controller and sets the typefaces, so a mode that was stored earlier is rendered
 * then. updateUI looks up BikePlusModeResources for the mode. For five known description strings
 * it fills in distance or speed values in the user's chosen units before showing the text.
 */
package it.zalvanex.bitride.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.DashboardAndSettingsController;
import it.zalvanex.bitride.fragments.BaseDashboardSettingsInfoFragment;
import it.zalvanex.bitride.model.enums.BikePlusModeResources;
import it.zalvanex.bitride.utils.UnitsUtils;

public class BikePlusModeDetailInfoFragment extends BaseDashboardSettingsInfoFragment {

    /**
     * Null until setBikePlusMode is called. The updateUI lambda reads this field when it runs, so
     * it shows the latest mode stored.
     */
    private BikePlusMode bikePlusMode;

    @BindView(R.id.info_bikeplus_mode_detail_icon_img)
    ImageView detailIconImg;
    @BindView(R.id.info_bikeplus_mode_detail_title_lbl)
    TextView detailTitleLbl;
    @BindView(R.id.info_bikeplus_mode_detail_message_lbl)
    TextView detailMessageLbl;

    /**
     * Created in onActivityCreated; updateUI asks it whether the user prefers kilometres.
     */
    DashboardAndSettingsController dashboardController;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dashboardController = new DashboardAndSettingsController(getContext());

        detailTitleLbl.setTypeface(semiBold);
        detailMessageLbl.setTypeface(book);

        // Renders any mode already stored, now that the controller and typefaces are ready.
        updateUI();
    }

    public BikePlusMode getBikePlusMode() {
        return bikePlusMode;
    }

    public void setBikePlusMode(BikePlusMode bikePlusMode) {
        this.bikePlusMode = bikePlusMode;

        // Shows the mode at once if the views are bound. Otherwise canUpdateUI turns the call into
        // a no-op, and the call in onActivityCreated renders the mode instead.
        updateUI();
    }

    private void updateUI() {
        final BikePlusModeDetailInfoFragment fragment = this;

        // View writes go through ThreadUtils.runOnUiThread. canUpdateUI is checked inside the
        // lambda, so bindings cleared before the lambda runs are caught.
        ThreadUtils.runOnUiThread(() -> {
            if(fragment.canUpdateUI()) {
                BikePlusModeResources bikePlusModeResources = BikePlusModeResources.fromBikePlusMode(bikePlusMode);

                fragment.detailIconImg.setImageResource(bikePlusModeResources.getImageActiveResourceId());

                fragment.detailTitleLbl.setText(bikePlusModeResources.getTitleResourseId());

                String text = null;
                // Chooses the text by the description string id. Each range message gets one
                // distance (55, 70 or 90). Turbo gets the speeds 25, 35 and 22, and ebike gets 40,
                // 22 and 40. These values go to UnitsUtils.replacePlh with METRIC when the user
                // prefers km and IMPERIAL otherwise. Any other id is shown unchanged. In every
                // case, the note string is appended after three newlines when the mode has notes.
                switch (bikePlusModeResources.getInfoDetailResourceId()) {
                    case R.string.info_bikeplus_mode_range_1_message:
                        text = UnitsUtils.replacePlh(fragment.getString(bikePlusModeResources.getInfoDetailResourceId())
                                , fragment.dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.DISTANCE, 55));
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                    case R.string.info_bikeplus_mode_range_2_message:
                        text = UnitsUtils.replacePlh(fragment.getString(bikePlusModeResources.getInfoDetailResourceId())
                                , fragment.dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.DISTANCE, 70));
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                    case R.string.info_bikeplus_mode_range_3_message:
                        text = UnitsUtils.replacePlh(fragment.getString(bikePlusModeResources.getInfoDetailResourceId())
                                , fragment.dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.DISTANCE, 90));
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                    case R.string.info_bikeplus_mode_turbo_message:
                        text = UnitsUtils.replacePlh(fragment.getString(bikePlusModeResources.getInfoDetailResourceId())
                                , fragment.dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL,
                                new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 25)
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 35)
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 22));
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                    case R.string.info_bikeplus_mode_ebike_message:
                        text = UnitsUtils.replacePlh(fragment.getString(bikePlusModeResources.getInfoDetailResourceId())
                                , fragment.dashboardController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL,
                                new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 40)
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 22)
                                , new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 40));
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                    default:
                        text = fragment.getString(bikePlusModeResources.getInfoDetailResourceId());
                        text += bikePlusModeResources.isHasNotes() ? ("\n\n\n" + fragment.getString(R.string.info_bikeplus_mode_note)) : "";
                        break;
                }
                fragment.detailMessageLbl.setText(text);
            }
        });

    }

    @Override
    public boolean canUpdateUI() {
        // detailTitleLbl is null before binding and after unbind, so this check gates every view
        // write in updateUI.
        return super.canUpdateUI() && detailTitleLbl != null;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_info_bikeplus_mode_detail;
    }

}
