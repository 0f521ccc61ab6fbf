/*
 * Lists the device families whose manuals can be opened for one kind of document. The kind arrives
 * as a serializable argument, and it chooses the title and is paired with each family row from
 * getDocumentsBikes. Those rows depend on the devices the SupportController has cached. The rows
 * feed ItemSupportBikesRecycleViewAdapter in a non-scrolling list, and back returns to the
 * documents menu.
 */
package it.zalvanex.bitride.fragments.support;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.adapters.ItemSupportBikesRecycleViewAdapter;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;

import java.util.ArrayList;

public class DocumentsManualsFragment extends BaseSupportFragment {

    // #########################################    CONSTANTS     #########################################

    public static final String TAG = "DocumentsManualsFragment";
    /**
     * Argument key under which the opener stores a DocumentsManualsType; onViewCreated reads it
     * with getSerializable.
     */
    public static final String EXTRAS_DOCUMENTS_MANUALS_TYPE = "it.zalvanex.bitride.documents_manuals_type";

    // #########################################     MEMBERS      #########################################

    private DocumentsManualsType documentsManualsType;

    // #########################################      INIT        #########################################

    public DocumentsManualsFragment() {
        // required empty constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        supportTitleText.setTypeface(book);
        supportWelcomeText.setTypeface(book);

        supportWelcomeText.setText(getString(R.string.support_documents_manuals_welcome_message));

        itemLinearLayout.setVisibility(View.GONE);

        // The arguments must carry this key. Missing arguments throw, and a missing value reaches
        // setType as null, whose switch throws.
        setType((DocumentsManualsType) getArguments().getSerializable(EXTRAS_DOCUMENTS_MANUALS_TYPE));

        // Without an injected controller the title and welcome are still shown, but the recycler
        // gets no adapter.
        if (supportController != null) {
            ArrayList<Bike> cachedDevices = supportController.getCachedDevices(view.getContext());
            ArrayList<Object[]> bikes = getDocumentsBikes(cachedDevices, documentsManualsType);

            int itemsNumber = bikes.size();
            if (itemsNumber == 3) {
                itemsNumber = bikes.size();
            } else {
                itemsNumber = 4;
            }

            itemRecycleView.setHasFixedSize(true);
            ItemSupportBikesRecycleViewAdapter adapter = new ItemSupportBikesRecycleViewAdapter(supportController, bikes, itemsNumber);
            itemRecycleView.setAdapter(adapter);

            itemRecycleView.setLayoutManager(new LinearLayoutManager(view.getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    // #########################################    SETTINGS      #########################################

    public void setType(DocumentsManualsType documentsManualsType) {
        // Writes the title directly, so it may only be called once the views are bound.
        this.documentsManualsType = documentsManualsType;

        // Only the two manual kinds set a title. WARRANTY and PRIVACY_POLICY leave whatever text
        // the layout already had.
        switch (this.documentsManualsType) {
            case USER_MANUALS:
                supportTitleText.setText(getString(R.string.support_documents_user_manuals).toUpperCase());
                break;
            case GETTING_STARTED_MANUALS:
                supportTitleText.setText(getString(R.string.support_documents_getting_started).toUpperCase());
                break;
        }
    }

    // #########################################  NAVIGATION      #########################################

    @Override
    public void back() {
        supportController.openFragment(SupportFragmentsType.SUPPORT_DOCUMENTS, BaseActivity.SlideAnimation.SLIDE_LEFT_TO_RIGHT);
    }

    /**
     * Each constant carries a short code that toString returns. Concatenating a constant into a
     * string therefore yields gs, man, warranty or privacy instead of the constant name.
     */
    public enum DocumentsManualsType {
        GETTING_STARTED_MANUALS("gs"),
        USER_MANUALS("man"),
        WARRANTY("warranty"),
        PRIVACY_POLICY("privacy");


        private final String text;

        DocumentsManualsType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }
}
