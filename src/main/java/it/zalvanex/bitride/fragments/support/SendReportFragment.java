/*
 * Fills the shared support screen with a mail form for sending a report. The title, the greeting
 * and the mail type depend on a type that must be set before the view is created. onViewCreated
 * builds a SendMailView, hands it the controller and adds it to the linear item container, while
 * the recycler list is hidden. setSupportController also reaches that view once it exists, and
 * back always returns to the problem screen.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import butterknife.BindView;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.custom_ui.SendMailView;
import it.zalvanex.bitride.model.data_models.EmailBikeInfo;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

public class SendReportFragment extends BaseSupportFragment {

    /**
     * ONE gives a REPORT_CONNECTED mail that carries the bike info, and TWO gives a
     * REPORT_NOT_CONNECTED mail without it.
     */
    public enum SendReportFragmentType {
        ONE, TWO
    }

    @BindView(R.id.fragment_support_layout)
    PercentRelativeLayout mainLayout;

    /**
     * Must be set through setType before onViewCreated runs, because switching on a null enum
     * throws NullPointerException.
     */
    private SendReportFragmentType type;
    /**
     * Read only in the ONE branch and passed on as it is, so it stays null there if
     * setEmailBikeInfo was never called.
     */
    private EmailBikeInfo emailBikeInfo;
    /**
     * Null until onViewCreated creates it, which is why setSupportController checks it before
     * forwarding.
     */
    SendMailView sendMailView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setupViewForHideKeyboard(this.mainLayout);

        this.supportTitleText.setTypeface(book);
        this.supportWelcomeText.setTypeface(book);

        this.sendMailView = new SendMailView(this, this.getContext());
        this.sendMailView.setSupportController(this.supportController);

        // The recycler becomes INVISIBLE rather than GONE, so it keeps its layout space while the
        // mail view is shown in itemLinearLayout.
        this.bottomSpace.setVisibility(View.VISIBLE);
        this.itemRecycleView.setVisibility(View.INVISIBLE);

        switch (this.type) {
            case ONE:
                this.supportTitleText.setText(this.getString(R.string.support_retrieve_info_title));
                this.supportWelcomeText.setText(String.format(this.getString(R.string.support_send_report_1_welcome_message), this.userPreferenceController.getBitrideUserInfo().getName()));
                this.dividerView.setVisibility(View.INVISIBLE);

                this.sendMailView.setType(SendMailView.SendMailType.REPORT_CONNECTED);
                this.sendMailView.setEmailBikeInfo(this.emailBikeInfo);

                this.itemLinearLayout.addView(sendMailView);

                break;
            case TWO:
                this.supportTitleText.setText(this.getString(R.string.support_feedback_title));
                this.supportWelcomeText.setText(String.format(this.getString(R.string.support_send_report_2_welcome_message), this.userPreferenceController.getBitrideUserInfo().getName()));
                this.dividerView.setVisibility(View.INVISIBLE);

                this.sendMailView.setType(SendMailView.SendMailType.REPORT_NOT_CONNECTED);
                this.itemLinearLayout.addView(sendMailView);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Reverts the VISIBLE set in onViewCreated before the base class tears the view down.
        this.bottomSpace.setVisibility(View.GONE);

        super.onDestroyView();
    }

    public void setType(SendReportFragmentType type) {
        this.type = type;
    }

    public void setEmailBikeInfo(EmailBikeInfo emailBikeInfo) {
        this.emailBikeInfo = emailBikeInfo;
    }

    @Override
    public void setSupportController(SupportController supportController) {
        super.setSupportController(supportController);

        // Before onViewCreated there is no mail view, and that method later passes it the stored
        // this.supportController.
        if (this.sendMailView != null) {
            this.sendMailView.setSupportController(supportController);
        }
    }

    @Override
    public void back() {
        // Back from either report type opens SUPPORT_PROBLEM with a left-to-right slide.
        this.supportController.openFragment(SupportFragmentsType.SUPPORT_PROBLEM, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    }
}
