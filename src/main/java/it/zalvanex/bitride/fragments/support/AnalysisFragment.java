/*
 * Shows one support analysis step: a fixed retrieve-info title and welcome, the shared list
 * hidden, and an AnalysisButtonsView added below it. That view carries one suggestion string and
 * either a single done button or a yes/no pair. Whoever opens the fragment sets the step kind with
 * setType and the suggestion resource with setResourceSuggestionText, and onViewCreated reads both
 * to build the inner view. The inner view is a non-static inner class, so its typeface, getString
 * and supportController are the enclosing fragment's, and its click handlers navigate through that
 * controller.
 */
package it.zalvanex.bitride.fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.utils.UnitsUtils;

public class AnalysisFragment extends BaseSupportFragment {

    /**
     * Must be set before onViewCreated, because the inner view switches on it and a null value
     * makes that switch throw.
     */
    private AnalysisFragmentType type;
    private AnalysisFragment.AnalysisButtonsView analysisButtonsView;
    /**
     * Zero until set. It is kept so that a value set before the view exists is still applied in
     * onViewCreated.
     */
    private int resourceSuggestionText;

    public AnalysisFragment() {
        // required empty constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        supportTitleText.setTypeface(book);
        supportWelcomeText.setTypeface(book);

        supportTitleText.setText(getString(R.string.support_retrieve_info_title));
        supportWelcomeText.setText(getString(R.string.support_retrieve_info_welcome_message));

        // INVISIBLE rather than GONE, so the list keeps its layout space while the analysis view
        // is shown in the linear container.
        itemRecycleView.setVisibility(View.INVISIBLE);

        analysisButtonsView = new AnalysisFragment.AnalysisButtonsView(getContext(), type);
        analysisButtonsView.setSuggestionText(resourceSuggestionText);
        itemLinearLayout.addView(analysisButtonsView);
    }

    public void setType(AnalysisFragmentType type) {
        this.type = type;
    }

    public void setResourceSuggestionText(int resourceSuggestionText) {
        this.resourceSuggestionText = resourceSuggestionText;
        // Works in either order: before the view is built only the field is stored, and afterwards
        // the shown text is replaced as well.
        if (analysisButtonsView != null) analysisButtonsView.setSuggestionText(resourceSuggestionText);
    }

    @Override
    public void back() {
        // Back always returns to the problem list, whatever the step kind.
        supportController.openFragment(SupportFragmentsType.SUPPORT_PROBLEM, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    }

    /**
     * Selects the button layout: ONE shows only the done box, and TWO shows only the yes/no box.
     */
    public enum AnalysisFragmentType {
        ONE,
        TWO
    }

    public class AnalysisButtonsView extends PercentRelativeLayout {

        @BindView(R.id.support_analysis_suggestion_text)
        TextView suggestionText;

        @BindView(R.id.support_analysis_yes_no_box_layout)
        PercentRelativeLayout yesNoBoxLayout;

        @BindView(R.id.support_analysis_yes_button_layout)
        PercentRelativeLayout yesButtonLayout;
        @BindView(R.id.support_analysis_yes_button_text)
        TextView yesButtonText;

        @BindView(R.id.support_analysis_no_button_layout)
        PercentRelativeLayout noButtonLayout;
        @BindView(R.id.support_analysis_no_button_text)
        TextView noButtonText;

        @BindView(R.id.support_analysis_done_box_layout)
        PercentRelativeLayout doneBoxLayout;

        @BindView(R.id.support_analysis_done_button_layout)
        PercentRelativeLayout doneButtonLayout;
        @BindView(R.id.support_analysis_done_button_text)
        TextView doneButtonText;

        public AnalysisButtonsView(Context context, AnalysisFragmentType type) {
            super(context);
            // View.inflate with this as root attaches the layout and returns this, so binding
            // hierarchyView binds the ids found inside this view.
            View hierarchyView = inflate(context, R.layout.layout_support_analysis, this);
            ButterKnife.bind(this, hierarchyView);

            suggestionText.setTypeface(book);
            yesButtonText.setTypeface(book);
            noButtonText.setTypeface(book);
            doneButtonText.setTypeface(book);

            // getString resolves to the enclosing fragment's method, because PercentRelativeLayout
            // has none.
            yesButtonText.setText(getString(R.string.generic_yes).toUpperCase());
            noButtonText.setText(getString(R.string.generic_no).toUpperCase());
            doneButtonText.setText(getString(R.string.generic_done).toUpperCase());

            // The unused box is made INVISIBLE rather than GONE, so both boxes keep their space in
            // the layout.
            switch (type) {
                case ONE:
                    yesNoBoxLayout.setVisibility(View.INVISIBLE);
                    doneButtonLayout.setOnClickListener(v -> {
                        // go to support home page
                        supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
                    });
                    break;
                case TWO:
                    doneBoxLayout.setVisibility(View.INVISIBLE);

                    // Yes slides forward (right to left) to analysis page one with suggestion 1_3
                    // as an extra argument. No slides back (left to right) to the first
                    // retrieve-info page.
                    yesButtonLayout.setOnClickListener(v -> {
                        // go to analysis page one
                        supportController.openFragment(SupportFragmentsType.SUPPORT_ANALYSIS_PAGE_1, BaseActivity.SlideAnimation.SLIDE_RIGHT_TO_LEFT, R.string.support_suggestion_1_3);
                    });
                    noButtonLayout.setOnClickListener(v -> {
                        // go retrieve information page one
                        supportController.openFragment(SupportFragmentsType.SUPPORT_RETRIVE_INF0_1, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);

                    });
                    break;
            }
        }

        /**
         * Only suggestions 1_1 and 2_1 go through UnitsUtils.replacePlh, with METRIC when the
         * current user prefers km, IMPERIAL otherwise, and a SPEED value of 10. Every other
         * resource is shown as its plain string. Those two resources need supportController to be
         * set, or the lookup throws.
         */
        protected void setSuggestionText(int resource) {
            String text;
            if (resource == R.string.support_suggestion_1_1 || resource == R.string.support_suggestion_2_1) {
                text = UnitsUtils.replacePlh(getString(resource),
                        supportController.isKmUnitPreferenceForCurrentUser() ? UnitsUtils.UnitMeasure.METRIC : UnitsUtils.UnitMeasure.IMPERIAL,
                        new UnitsUtils.MeasureValues(UnitsUtils.MeasureType.SPEED, 10));
            } else {
                text = getString(resource);
            }
            suggestionText.setText(text);
        }
    }
}
