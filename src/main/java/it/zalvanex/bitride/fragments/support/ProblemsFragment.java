/*
 * Shows the support problem list from getProblemsIssues as a fixed-size recycler that does not
 * scroll. The adapter receives the support controller, the issues and a row count.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.adapters.ItemSupportRecycleViewAdapter;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

import java.util.ArrayList;

public class ProblemsFragment extends BaseSupportFragment {
	
	private static final String TAG = "ProblemsFragment";
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		supportTitleText.setTypeface(book);
		supportWelcomeText.setTypeface(book);

		supportTitleText.setText(getString(R.string.support_problems_title));
		supportWelcomeText.setText(String.format(getString(R.string.support_problems_welcome_message), userPreferenceController.getBitrideUserInfo().getName()));
		
		itemLinearLayout.setVisibility(View.GONE);
		
		if (supportController != null) {

			ArrayList<Object[]> problemsList = getProblemsIssues();
			// The adapter gets 3 rows only when there are exactly 3 issues; any other count, for
			// example 2 or 5, becomes 4.
			int numberOfRows = problemsList.size();
			if (numberOfRows != 3) {
				numberOfRows = 4;
			}

			itemRecycleView.setHasFixedSize(true);
			ItemSupportRecycleViewAdapter rcViewAdapter = new ItemSupportRecycleViewAdapter(supportController, problemsList, numberOfRows);
			
			itemRecycleView.setAdapter(rcViewAdapter);
			// Vertical scrolling is turned off, so the list shows only what fits within its
			// bounds.
			LinearLayoutManager rcLnLayoutManager = new LinearLayoutManager(view.getContext()) {
								
				@Override public boolean canScrollVertically() {
					return false;
				}
			};
			itemRecycleView.setLayoutManager(rcLnLayoutManager);
		}
	}
	
	@Override
	public void back() {
		// Returns to the main support screen with a left-to-right slide.
		supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
	}
	
}
