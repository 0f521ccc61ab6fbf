/*
 * Shows the FAQ list of the support section and swaps it for one expanded question-and-answer view
 * when an item is chosen. onViewCreated fills the shared title, greeting and recycler from the
 * base fragment. showFaqExpandedLayout hides the recycler and puts a FaqExpandedView into
 * itemLinearLayout, and hideFaqExpandedLayout switches the two back.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.adapters.ItemSupportRecycleViewAdapter;
import it.zalvanex.bitride.custom_ui.FaqExpandedView;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.utils.UnitsUtils;

import java.util.ArrayList;

public class FaqFragment extends BaseSupportFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		supportTitleText.setTypeface(book);
		supportWelcomeText.setTypeface(book);

		supportTitleText.setText(getString(R.string.support_faq));
		supportWelcomeText.setText(String.format(getString(R.string.support_documents_welcome_message), userPreferenceController.getBitrideUserInfo().getName()));
		
		// The expanded-answer container starts hidden, so only the list shows until
		// showFaqExpandedLayout runs.
		itemLinearLayout.setVisibility(View.GONE);
		
		// With no controller the recycler gets no adapter and stays empty.
		if (supportController != null) {
			ArrayList<Object[]> faqsItems = getFaqsItems(supportController.getCachedDevices(view.getContext()));
			ItemSupportRecycleViewAdapter rcViewAdapter = new ItemSupportRecycleViewAdapter(supportController, faqsItems, 4, R.drawable.icon_plus);
			itemRecycleView.setAdapter(rcViewAdapter);
			LinearLayoutManager rcLnLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
			itemRecycleView.setLayoutManager(rcLnLayoutManager);
		}
	}
	
	/**
	 * itemYPosition is the tapped row's Y in window coordinates, and position selects one of six
	 * question and answer pairs (0 to 5); any other position adds a view with no text set.
	 */
	public void showFaqExpandedLayout(int position, int itemYPosition) {
		
		FaqExpandedView faqExpandedLayout = new FaqExpandedView(getContext());
		int[] itemLayoutWindowCoordinate = new int[2];
		itemLinearLayout.getLocationInWindow(itemLayoutWindowCoordinate);
		int itemLayoutSupportWindowY = itemLayoutWindowCoordinate[1];
		
		// The view starts offset by the distance from the container's top to the tapped row and
		// slides to zero, so it seems to rise from that row; for example, a row at window y 820
		// and a container at 300 give a 520 px start offset.
		final TranslateAnimation scrollUp = new TranslateAnimation(
		    0f, 0f,
		    itemYPosition - itemLayoutSupportWindowY, 0f
		);
		// Only the end callback does work: the view switches to its expanded display once the
		// slide finishes.
		scrollUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                faqExpandedLayout.setFaqExpandedVisualization();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
		// The animation is attached rather than started, so the duration set in the switch below
		// still applies when the view is first drawn after addView.
		faqExpandedLayout.setAnimation(scrollUp);
		
		switch (position) {
		case 0:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_1));
			faqExpandedLayout.setAnswerText(getString(R.string.support_faq_answer_1));
            // With zero duration the first answer appears without a slide, and the end callback
            // still runs.
            scrollUp.setDuration(0);
			break;
		case 1:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_2));
			faqExpandedLayout.setAnswerText(getString(R.string.support_faq_answer_2));
            scrollUp.setDuration(300);
			break;
		case 2:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_3));
			faqExpandedLayout.setAnswerText(getString(R.string.support_faq_answer_3));
            scrollUp.setDuration(300);
			break;
		case 3:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_4));
			faqExpandedLayout.setAnswerText(getString(R.string.support_faq_answer_4));
            scrollUp.setDuration(300);
			break;
		case 4:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_5));
			// The answer's unit placeholders are filled with a speed of 10, in metric or imperial
			// units depending on the user's preference.
			faqExpandedLayout.setAnswerText(UnitsUtils.replacePlh(
                getString(R.string.support_faq_answer_5),
                supportController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL,
                new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 10))
            );
			scrollUp.setDuration(300);
			break;
		case 5:
			faqExpandedLayout.setQuestionText(getString(R.string.support_faq_issue_6));
			faqExpandedLayout.setAnswerText(UnitsUtils.replacePlh(
                getString(R.string.support_faq_answer_6),
                supportController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL,
                new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 10))
            );
            scrollUp.setDuration(300);
			break;
		}
		
		itemRecycleView.setVisibility(View.GONE);
		itemLinearLayout.setVisibility(View.VISIBLE);
		// Clears any earlier expanded view so only the newest one is shown.
		itemLinearLayout.removeAllViews();
		itemLinearLayout.addView(faqExpandedLayout);
	}
	
	/**
	 * The last expanded view stays inside the hidden container until the next show call removes
	 * it.
	 */
	public void hideFaqExpandedLayout() {
		itemLinearLayout.setVisibility(View.GONE);
		itemRecycleView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void back() {
		supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
	}

}
