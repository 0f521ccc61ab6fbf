/*
 * Guides the user toward sending bike information to support through a yes/no prompt view in
 * itemLinearLayout, chosen by RetrieveInfoFragmentType. For type ONE, and for type THREE with one
 * saved bike, "yes" reads info from the connected bike, then opens the first report page and posts
 * that info on EventBus. Type TWO swaps in a ConnectionView and watches the bike manager until the
 * bike is connected and authenticated, then opens the problem screen. The "no" buttons go back to
 * the main support screen.
 */
package it.zalvanex.bitride.fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.BikeManagerObserver;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.generics.GenericSubscriber;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.custom_ui.ConnectionView;
import it.zalvanex.bitride.events.SendEmailBikeInfoEvent;
import it.zalvanex.bitride.model.data_models.EmailBikeInfo;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class RetrieveInfoFragment extends BaseSupportFragment {
	
	/**
	 * Selects which text and buttons the prompt shows; the constructor's switch applies it.
	 */
	public enum RetrieveInfoFragmentType {
		ONE,
		TWO,
		THREE
	}
	
	private ConnectionView connectionView;
	private RetrieveInfoYesNoButtonsView retrieveInfoYesNoButtonsView;
	/**
	 * Stored so that a type set before the view exists is applied when onViewCreated runs.
	 */
	private RetrieveInfoFragmentType type = RetrieveInfoFragmentType.ONE;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		supportTitleText.setTypeface(book);
		supportWelcomeText.setTypeface(book);
		
		supportTitleText.setText(getString(R.string.support_retrieve_info_title));
		supportWelcomeText.setText(getString(R.string.support_retrieve_info_welcome_message));
		
		itemRecycleView.setVisibility(View.INVISIBLE);
		
		setType(type);
	}
	
	/**
	 * Replaces the current prompt with one for the given type; before the fragment is attached
	 * there is no context, so only the type is stored.
	 */
	public void setType(RetrieveInfoFragmentType type) {
		
		this.type = type;
		
		if (retrieveInfoYesNoButtonsView != null) {
			// Removing the old prompt first keeps at most one prompt in the container.
			itemLinearLayout.removeView(retrieveInfoYesNoButtonsView);
		}
		
		if (getContext() != null) {
			retrieveInfoYesNoButtonsView = new RetrieveInfoYesNoButtonsView(getContext(), type);
			itemLinearLayout.addView(retrieveInfoYesNoButtonsView);
		}
	}
	
	@Override
	public void observerBikeManager() {
		final RetrieveInfoFragment fragment = this;
		// A one-element array lets the lambdas change the flag, so repeated connected updates
		// during the 500 ms wait do not open the screen again.
		final boolean[] opened = {false};
		bikeManagerObserver = new BikeManagerObserver(new GenericSubscriber(), BitrideApplication.getInstance().getBikeManager(), (bikeStatus, bleStatus, operationsStatus, authenticationStatus) -> {
			ThreadUtils.runOnUiThread(() -> {
				switch (bikeStatus) {
				case CONNECTED_AND_AUTHENTICATED:
					if (opened[0]) {
						break;
					}
					opened[0] = true;
					// The Handler is created on the UI thread, so the delayed action also runs
					// there.
					new Handler().postDelayed(() -> {
                        Timber.d("S -> OPEN SUPPORT_PROBLEM FORM RETREIVE_INFO_"+fragment.type);
                        fragment.supportController.openFragment(SupportFragmentsType.SUPPORT_PROBLEM, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT);
                        fragment.unobserverBikeManager();
                    }, 500);
					break;
				default:
					break;
				}
			});
		});
	}
	
	@Override
	public void back() {
		supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
	}
	
	/**
	 * As an inner class it can reach the fragment's typefaces, getString and supportController
	 * directly.
	 */
	public class RetrieveInfoYesNoButtonsView extends PercentRelativeLayout {
		
		@BindView(R.id.support_retrieve_info_text)
		TextView infoText;
		@BindView(R.id.support_retrieve_info_yes_button_layout)
		PercentRelativeLayout yesButtonLayout;
		@BindView(R.id.support_retrieve_info_yes_button_text)
		TextView yesButtonText;
		@BindView(R.id.support_retrieve_info_no_button_layout)
		PercentRelativeLayout noButtonLayout;
		@BindView(R.id.support_retrieve_info_no_button_text)
		TextView noButtonText;
		
		@BindView(R.id.support_retrieve_info_connect_device_layout)
		PercentRelativeLayout connectDeviceLayout;
		@BindView(R.id.support_retrieve_info_connect_device_text)
		TextView connectDeviceText;
		
		public RetrieveInfoYesNoButtonsView(Context context, RetrieveInfoFragmentType type) {
			super(context);

			// Inflates the prompt layout into this view and binds the fields before any of them
			// are used below.
			ButterKnife.bind(this, inflate(context, R.layout.layout_support_retrieve_info, this));
			
			infoText.setTypeface(book);
			yesButtonText.setTypeface(book);
			noButtonText.setTypeface(book);
			
			yesButtonText.setText(getString(R.string.generic_yes).toUpperCase());
			noButtonText.setText(getString(R.string.generic_no).toUpperCase());
			
			switch (type) {
			case ONE:
				infoText.setText(getString(R.string.support_retrieve_info_1_message));
				
				yesButtonLayout.setOnClickListener(view -> retriveBikeInfo());
				
				noButtonLayout.setOnClickListener(view -> outerFragment().supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.NO_ANIMATION));
				
				connectDeviceLayout.setVisibility(View.GONE);
				
				break;
			case TWO:
				infoText.setText(getString(R.string.support_retrieve_info_2_message));
				
				connectDeviceText.setTypeface(demiBold);
				
				yesButtonLayout.setVisibility(View.GONE);
				
				noButtonLayout.setVisibility(View.GONE);
				
				// The prompt is removed from the container in favour of a ConnectionView, and bike
				// status is observed from then on.
				connectDeviceLayout.setOnClickListener(view -> {
					outerFragment().connectionView = new ConnectionView(getContext());
					outerFragment().connectionView.setActivity(outerFragment().getActivity());
					outerFragment().connectionView.activate();
					outerFragment().itemLinearLayout.removeAllViews();
					outerFragment().itemLinearLayout.addView(outerFragment().connectionView);
					outerFragment().observerBikeManager();
				});
				
				break;
			case THREE:
				infoText.setText(getString(R.string.support_retrieve_info_3_message));
				
				ArrayList<Bike> bikes = Bike.retrieveBikesListFromSharedPreferences(getContext());
				
				outerFragment().supportController.setIssueType(3);
				
				// Only 1 bike -> go directly to retrieve info
				if (bikes.size() == 1) {
					yesButtonLayout.setOnClickListener(view -> retriveBikeInfo());
				}
				
				else {
					yesButtonLayout.setOnClickListener(view -> outerFragment().supportController.openFragment(SupportFragmentsType.SUPPORT_SEND_REPORT_PAGE_2, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT));
				}
				
				noButtonLayout.setOnClickListener(view -> outerFragment().supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.NO_ANIMATION));
				
				connectDeviceLayout.setVisibility(View.GONE);
				
				break;
			}
		}
		
		/**
		 * Shows a loading dialog while it reads info from the connected bike; when no info comes
		 * back it closes the dialog and opens the problem screen at once.
		 */
		private void retriveBikeInfo() {
			showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, "", getString(R.string.generic_process_message));
			
			EmailBikeInfo bikeInfo = supportController.getEmailBikeInfoFromConnectedBike(getContext());
			
			if (bikeInfo == null) {
				outerFragment().hideProgressDialog();
				outerFragment().supportController.openFragment(SupportFragmentsType.SUPPORT_PROBLEM, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
			}
			
			else {
				
				// Opens the report page after a fixed delay
				new Handler().postDelayed(() -> {
					outerFragment().hideProgressDialog();
					outerFragment().supportController.openFragment(SupportFragmentsType.SUPPORT_SEND_REPORT_PAGE_1, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT);
					// The info event is posted only after the report page has been opened.
					EventBus.getDefault().post(new SendEmailBikeInfoEvent(bikeInfo));
				}, 3000);
				
			}
		}
		
		/**
		 * Returns the enclosing fragment instance for the listeners above.
		 */
		private RetrieveInfoFragment outerFragment() {
			return RetrieveInfoFragment.this;
		}
		
	}
}
