/*
 * Shows the documents menu: four fixed rows, each a label paired with the SupportFragmentsType it
 * opens, in a recycler driven by ItemSupportRecycleViewAdapter. The welcome line has the stored
 * user's name formatted into it, and back returns to the support home.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.adapters.ItemSupportRecycleViewAdapter;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

import java.util.ArrayList;

public class DocumentsFragment extends BaseSupportFragment {

    public DocumentsFragment() {
        // required empty constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each row has the shape {label, SupportFragmentsType}, the form the adapter receives
        // along with the row count of 4.
        ArrayList<Object[]> documents = new ArrayList<>();

        documents.add(new Object[] { getString(R.string.support_documents_getting_started), SupportFragmentsType.SUPPORT_DOCUMENTS_GETTING_STARTED_MANUALS });
        documents.add(new Object[] { getString(R.string.support_documents_user_manuals), SupportFragmentsType.SUPPORT_DOCUMENTS_USER_MANUALS });
        documents.add(new Object[] { getString(R.string.support_documents_warranty), SupportFragmentsType.SUPPORT_DOCUMENTS_WARRANTY });
        documents.add(new Object[] { getString(R.string.support_documents_privacy_policy), SupportFragmentsType.SUPPORT_DOCUMENTS_PRIVACY_POLICY });

        supportTitleText.setTypeface(book);
        supportWelcomeText.setTypeface(book);

        supportTitleText.setText(getString(R.string.support_documents_title));
        // String.format fills the welcome string's placeholder with the name from
        // userPreferenceController, which onCreateView created.
        supportWelcomeText.setText(String.format(getString(R.string.support_documents_welcome_message), userPreferenceController.getBitrideUserInfo().getName()));

        itemRecycleView.setHasFixedSize(true);
        ItemSupportRecycleViewAdapter adapter = new ItemSupportRecycleViewAdapter(supportController, documents, documents.size());
        itemRecycleView.setAdapter(adapter);

        itemRecycleView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // GONE, because this screen uses only the recycler.
        itemLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void back() {
        supportController.openFragment(SupportFragmentsType.SUPPORT, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    }
}
