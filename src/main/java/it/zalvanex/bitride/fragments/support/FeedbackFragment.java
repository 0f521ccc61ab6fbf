/*
 * Turns the shared support layout into a feedback form: it hides the divider and recycler, shows
 * the bottom spacer and adds a SendMailView of FEEDBACK type to itemLinearLayout. The support
 * controller can arrive before or after the form exists, so onViewCreated and setSupportController
 * both hand it to the form.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.View;

import butterknife.BindView;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.custom_ui.SendMailView;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

public class FeedbackFragment extends BaseSupportFragment {

	private static final String TAG = "FeedbackFragment";
	
	@BindView(R.id.fragment_support_layout)
	PercentRelativeLayout mainLayout;
	private SendMailView sendMailView;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupViewForHideKeyboard(mainLayout);
		
		supportTitleText.setTypeface(book);
		supportWelcomeText.setTypeface(book);
		
		supportTitleText.setText(getString(R.string.support_feedback_title));
		supportWelcomeText.setText(String.format(getString(R.string.support_feedback_welcome_message), userPreferenceController.getBitrideUserInfo().getName()));
		
		dividerView.setVisibility(View.INVISIBLE);
		
		bottomSpace.setVisibility(View.VISIBLE);
		
		itemRecycleView.setVisibility(View.INVISIBLE);
		
		sendMailView = new SendMailView(this, getContext());
		sendMailView.setType(SendMailView.SendMailType.FEEDBACK);
		if (supportController != null) {
			sendMailView.setSupportController(supportController);
		}
		
		itemLinearLayout.addView(sendMailView);
	}
	
	/**
	 * The spacer shown in onViewCreated is hidden again before the base teardown runs.
	 */
	@Override
	public void onDestroyView() {
		bottomSpace.setVisibility(View.GONE);
		super.onDestroyView();
	}
	
	/**
	 * Passes a late controller to the form if the form already exists; otherwise onViewCreated
	 * passes it when the form is built.
	 */
	@Override
	public void setSupportController(SupportController supportController) {
		super.setSupportController(supportController);
		if (sendMailView != null) {
			sendMailView.setSupportController(supportController);
		}
	}
	
	@Override
	public void back() {
		// Returns to the main support screen with a left-to-right slide.
		supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
	}
}
