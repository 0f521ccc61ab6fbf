/*
 * Builds the support menu: four entries, each pairing a label with the SupportFragmentsType it
 * leads to, are handed with the controller to a recycler adapter. The list is fixed in size and
 * cannot scroll, and the linear item container is hidden because this screen uses only the
 * recycler. back does nothing here.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.adapters.ItemSupportRecycleViewAdapter;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

import java.util.ArrayList;

public class SupportFragment extends BaseSupportFragment {

    private static final String TAG = "SupportFragment";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.supportTitleText.setTypeface(book);
        this.supportWelcomeText.setTypeface(book);

        // Setup labels and text
        this.supportWelcomeText.setText(String.format(this.getString(R.string.support_welcome_message), this.userPreferenceController.getBitrideUserInfo().getName()));

        // Setup RecycleView Items
        ArrayList<Object[]> items = new ArrayList<>();

        // Each entry is an Object array holding the label string and then the target
        // SupportFragmentsType, and the adapter receives both together with the controller.
        items.add(new Object[]{this.getString(R.string.support_warranty_manuals), SupportFragmentsType.SUPPORT_DOCUMENTS});
        items.add(new Object[]{this.getString(R.string.support_faq), SupportFragmentsType.SUPPORT_FAQ});
        items.add(new Object[]{this.getString(R.string.support_problems), SupportFragmentsType.SUPPORT_PROBLEM});
        items.add(new Object[]{this.getString(R.string.support_feedback), SupportFragmentsType.SUPPORT_FEEDBACK});

        // The adapter content never changes the recycler's own size, so RecyclerView can skip
        // relayout when items change.
        this.itemRecycleView.setHasFixedSize(true);

        // The count is passed separately from the list, and here items.size() is 4.
        ItemSupportRecycleViewAdapter adapter = new ItemSupportRecycleViewAdapter(this.supportController, items, items.size());
        this.itemRecycleView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext()) {
            @Override
            public boolean canScrollVertically() {
                // With vertical scrolling off, any row beyond the visible height of the recycler
                // cannot be reached.
                return false; // forbidden vertically scrolling
            }
        };

        this.itemRecycleView.setLayoutManager(layoutManager);

        // Hide Linear LAyout
        this.itemLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void back() {}
}
