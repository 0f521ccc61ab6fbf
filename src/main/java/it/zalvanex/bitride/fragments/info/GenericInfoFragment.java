/*
 * Fills the general info screen with a top boost speed message in the user's units and styles
 * three title/text pairs plus the first paragraph title for each customer. onActivityCreated uses
 * the controller set by BaseInfoFragment, so it must run after the super call.
 * customizeForDeviceTypeAndCustomer first lets the base style the title. Then, if the views are
 * bound, it applies one of two styles. For SPARTA it uses Sparta fonts, light grey body text and a
 * 13.5 size. For every other customer it uses book and semiBold fonts, black body text and a 13
 * size.
 */
package it.zalvanex.bitride.fragments.info;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.SpartaFonts;
import it.zalvanex.bitride.utils.UnitsUtils;

public class GenericInfoFragment extends BaseInfoFragment {

    @BindView(R.id.info_generic_first_paragraph_title_lbl)
    TextView firstParagraphTitleLbl;
    @BindView(R.id.info_generic_top_boost_speed_title_lbl)
    TextView topBoostSpeedTitleLbl;
    @BindView(R.id.info_generic_top_boost_speed_text_lbl)
    TextView topBoostSpeedTextLbl;
    @BindView(R.id.info_generic_assist_level_title_lbl)
    TextView assistLevelTibleLbl;
    @BindView(R.id.info_generic_assist_level_text_lbl)
    TextView assistLevelTextLbl;
    @BindView(R.id.info_generic_brake_title_lbl)
    TextView brakeTitleLbl;
    @BindView(R.id.info_generic_brake_text_lbl)
    TextView brakeTextLbl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 25 is passed as a speed value, with METRIC when the user prefers km and IMPERIAL
        // otherwise, and UnitsUtils.replacePlh builds the shown message from the template.
        String topBoostMessage = UnitsUtils.replacePlh(getString(R.string.info_generic_top_boots_speed_message), dashboardAndSettingsController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL, new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 25));
        topBoostSpeedTextLbl.setText(topBoostMessage);
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        // canUpdateUI checks only titleLbl. That covers these labels too, because this class's
        // binding sets and clears them in the same call as titleLbl.
        if(canUpdateUI()) {
            if(customer == Customer.SPARTA) {
                Typeface regularTypeface = SpartaFonts.getRegularTypeface(getContext());
                Typeface semiBoldTypeface = SpartaFonts.getSemiBoldTypeface(getContext());
                firstParagraphTitleLbl.setTypeface(regularTypeface);
                topBoostSpeedTitleLbl.setTypeface(semiBoldTypeface);
                assistLevelTibleLbl.setTypeface(semiBoldTypeface);
                brakeTitleLbl.setTypeface(semiBoldTypeface);
                topBoostSpeedTextLbl.setTypeface(regularTypeface);
                assistLevelTextLbl.setTypeface(regularTypeface);
                brakeTextLbl.setTypeface(regularTypeface);
                firstParagraphTitleLbl.setTextColor(getResources().getColor(R.color.info_settings_sparta_light_grey_color));
                topBoostSpeedTextLbl.setTextColor(getResources().getColor(R.color.info_settings_sparta_light_grey_color));
                assistLevelTextLbl.setTextColor(getResources().getColor(R.color.info_settings_sparta_light_grey_color));
                brakeTextLbl.setTextColor(getResources().getColor(R.color.info_settings_sparta_light_grey_color));
                setTextSizeWithDimensionResourceIdToLabel(topBoostSpeedTextLbl, R.dimen.font_size_13_5);
                setTextSizeWithDimensionResourceIdToLabel(assistLevelTextLbl, R.dimen.font_size_13_5);
                setTextSizeWithDimensionResourceIdToLabel(brakeTextLbl, R.dimen.font_size_13_5);
            } else {
                firstParagraphTitleLbl.setTypeface(book);
                topBoostSpeedTitleLbl.setTypeface(semiBold);
                assistLevelTibleLbl.setTypeface(semiBold);
                brakeTitleLbl.setTypeface(semiBold);
                topBoostSpeedTextLbl.setTypeface(book);
                assistLevelTextLbl.setTypeface(book);
                brakeTextLbl.setTypeface(book);
                firstParagraphTitleLbl.setTextColor(getResources().getColor(R.color.info_settings_paragraph_title_color));
                topBoostSpeedTextLbl.setTextColor(Color.BLACK);
                assistLevelTextLbl.setTextColor(Color.BLACK);
                brakeTextLbl.setTextColor(Color.BLACK);
                setTextSizeWithDimensionResourceIdToLabel(topBoostSpeedTextLbl, R.dimen.font_size_13);
                setTextSizeWithDimensionResourceIdToLabel(assistLevelTextLbl, R.dimen.font_size_13);
                setTextSizeWithDimensionResourceIdToLabel(brakeTextLbl, R.dimen.font_size_13);
            }

            // Title colours come from Customizer after either branch, so they follow the customer
            // for SPARTA as well.
            topBoostSpeedTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
            assistLevelTibleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
            brakeTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        }
    }

    @Override
    public int getLayoutResourceId() {
        // This is the same layout id as BaseInfoFragment's, so that layout must hold both
        // info_title_lbl and every generic label id the binding requires.
        return R.layout.fragment_info_bike;
    }

}
