/*
 * Fills the Smartped information screen: it picks which title and text go in each label slot from
 * the bike's firmware version, then recolours and restyles those labels for the current customer.
 * onActivityCreated sets visibility, rewrites the slot texts for firmware 81 or for 82 and above,
 * and then tints the titles. customizeForDeviceTypeAndCustomer separately applies the inherited
 * book and semiBold typefaces. The layout returned by getLayoutResourceId must contain every id
 * bound below.
 */
package it.zalvanex.bitride.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;

public class SmartpedInfoFragment extends BaseInfoFragment {

    //region Views

    @BindView(R.id.info_smartped_first_paragraph_title_lbl)
    TextView firstParagraphTitleLbl;

    @BindView(R.id.info_smartped_off_mode_title_lbl)
    TextView offModeTitleLbl;

    @BindView(R.id.info_smartped_off_mode_text_lbl)
    TextView offModeTextLbl;

    @BindView(R.id.info_smartped_kick_assisted_mode_title_lbl)
    TextView kickAssistedModeTitleLbl;

    @BindView(R.id.info_smartped_kick_assisted_mode_text_lbl)
    TextView kickAssistedModeTextLbl;

    @BindView(R.id.info_smartped_second_paragraph_title_lbl)
    TextView secondParagraphTitleLbl;

    @BindView(R.id.info_smartped_assistance_duration_title_lbl)
    TextView assistanceDurationTitleLbl;

    @BindView(R.id.info_smartped_assistance_duration_text_lbl)
    TextView assistanceDurationTextLbl;

    @BindView(R.id.info_smartped_kers_title_lbl)
    TextView kersTitleLbl;

    @BindView(R.id.info_smartped_kers_text_lbl)
    TextView kersTextLbl;

    @BindView(R.id.info_smartped_bottom_title_lbl)
    TextView bottomTitleLbl;

    @BindView(R.id.info_smartped_bottom_text_lbl)
    TextView bottomTextLbl;

    /**
     * A plain View used only as vertical spacing; it is hidden only on the 82-and-above branch.
     */
    @BindView(R.id.info_smartped_space_under_first_paragraph)
    View spaceUnderFirstParagraph;

    //endregion

    //region Life cycle

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // INVISIBLE rather than GONE keeps the kers labels' space in the layout when the brake
        // detection level can't be shown. This visibility holds in both firmware branches, even
        // where the kers slot is reused for kick intensity text.
        int newVisibility = dashboardAndSettingsController.canShowBrakeDetectionLevel() ? View.VISIBLE : View.INVISIBLE;
        kersTitleLbl.setVisibility(newVisibility);
        kersTextLbl.setVisibility(newVisibility);
        // The bottom labels start hidden and only the 82-and-above branch shows them, so firmware
        // below 82 never displays them.
        bottomTitleLbl.setVisibility(View.GONE);
        bottomTextLbl.setVisibility(View.GONE);

        // Integer.parseInt throws NumberFormatException if the firmware version string is not a
        // plain decimal integer. Exactly 81 relabels two slots, and versions below 81 keep the
        // layout's own texts.
        if (Integer.parseInt(dashboardAndSettingsController.getActualBike().getFwVersion()) == 81) {
            kickAssistedModeTitleLbl.setText(getString(R.string.settings_pedelec_25));
            kickAssistedModeTextLbl.setText(getString(R.string.info_smartped_power_mode_pedelec_25_message));

            assistanceDurationTitleLbl.setText(getString(R.string.settings_kick_assistance));
            assistanceDurationTextLbl.setText(getString(R.string.info_smartped_kick_assistance_message));
        }
        else if (Integer.parseInt(dashboardAndSettingsController.getActualBike().getFwVersion()) >= 82) {
            offModeTitleLbl.setText(getString(R.string.settings_pedelec_25));
            offModeTextLbl.setText(getString(R.string.info_smartped_power_mode_pedelec_25_message));

            kickAssistedModeTitleLbl.setText(R.string.info_smartped_power_mode_fun_title);
            kickAssistedModeTextLbl.setText(R.string.info_smartped_power_mode_fun_message);

            assistanceDurationTitleLbl.setText(R.string.settings_kers);
            assistanceDurationTextLbl.setText(R.string.info_bikeplus_kers_message);

            kersTitleLbl.setText(R.string.settings_kick_intensity);
            kersTextLbl.setText(R.string.info_smartped_kick_assistance_message);

            bottomTitleLbl.setText(R.string.info_smartped_assistance_duration_title);
            bottomTextLbl.setText(R.string.info_smartped_assistance_duration_message);
            bottomTitleLbl.setVisibility(View.VISIBLE);
            bottomTextLbl.setVisibility(View.VISIBLE);

            // With GONE the spacer takes no room, which pulls the second paragraph up under the
            // first.
            spaceUnderFirstParagraph.setVisibility(View.GONE);
        }

        // The colour is applied after the branches, so every firmware version gets tinted slot
        // titles; the two paragraph titles keep their layout colour.
        int color = Customizer.colorForCustomer(getContext(), customer);
        kickAssistedModeTitleLbl.setTextColor(color);
        offModeTitleLbl.setTextColor(color);
        assistanceDurationTitleLbl.setTextColor(color);
        kersTitleLbl.setTextColor(color);
        bottomTitleLbl.setTextColor(color);
    }

    //endregion

    //region Customization

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        // Styling is applied only when canUpdateUI allows it; otherwise the call does nothing
        // beyond the base class's work.
        if (canUpdateUI()) {
            firstParagraphTitleLbl.setTypeface(book);
            secondParagraphTitleLbl.setTypeface(book);

            // Slot titles use semiBold and their body texts use book, the same pairing in every
            // slot.
            offModeTitleLbl.setTypeface(semiBold);
            kickAssistedModeTitleLbl.setTypeface(semiBold);
            assistanceDurationTitleLbl.setTypeface(semiBold);
            bottomTitleLbl.setTypeface(semiBold);
            kersTitleLbl.setTypeface(semiBold);

            offModeTextLbl.setTypeface(book);
            kickAssistedModeTextLbl.setTypeface(book);
            assistanceDurationTextLbl.setTypeface(book);
            kersTextLbl.setTypeface(book);
            bottomTextLbl.setTypeface(book);
        }
    }

    //endregion

    //region Getters

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_info_smartped;
    }

    //endregion
}
