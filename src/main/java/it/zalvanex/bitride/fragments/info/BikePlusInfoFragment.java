/*
 * Adds KERS text and a list of assist modes to the base info screen, with the list rows splitting
 * the list's measured height evenly. After the base setup, onActivityCreated attaches a
 * BikePlusInfoModeAdapter to the RecyclerView. It then registers a layout listener that resizes
 * the rows once the list has a real height, and sets the label typefaces.
 */
package it.zalvanex.bitride.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.adapters.BikePlusInfoModeAdapter;
import it.zalvanex.bitride.model.Customizer;

public class BikePlusInfoFragment extends BaseInfoFragment {

    @BindView(R.id.info_bikeplus_first_paragraph_title_lbl)
    TextView firstParagraphTitleLbl;
    @BindView(R.id.info_bikeplus_kers_title_lbl)
    TextView kersTitleLbl;
    @BindView(R.id.info_bikeplus_kers_text_lbl)
    TextView kersTextLbl;
    @BindView(R.id.info_bikeplus_second_paragraph_title_lbl)
    TextView secondParagraphTitleLbl;
    @BindView(R.id.info_bikeplus_modes_list_view)
    RecyclerView listView;

    private BikePlusInfoModeAdapter bikePlusInfoModeAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bikePlusInfoModeAdapter = new BikePlusInfoModeAdapter(200);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(bikePlusInfoModeAdapter);

        final BikePlusInfoFragment fragment = this;
        // The listener runs after every global layout and gives each row a quarter of the list
        // height. For example, 803 px gives 200 px rows by integer division. It acts only when the
        // height is positive and differs from the adapter's current child height. The
        // requestLayout it triggers leads to one more pass that then changes nothing, so the
        // passes do not loop.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // listView is nulled when the bindings are cleared, but the listener can still fire
            // after that.
            if(fragment.listView != null) {
                int height = fragment.listView.getMeasuredHeight();
                int individualHeight = height / 4;
                if (fragment.bikePlusInfoModeAdapter.getChildHeight() != individualHeight && height > 0) {
                    fragment.bikePlusInfoModeAdapter.setChildHeight(individualHeight);
                    fragment.bikePlusInfoModeAdapter.notifyDataSetChanged();
                    fragment.listView.invalidate();
                    fragment.listView.requestLayout();
                    fragment.listView.setVisibility(View.VISIBLE);
                }
            }
        });


        firstParagraphTitleLbl.setTypeface(book);
        secondParagraphTitleLbl.setTypeface(book);
        kersTitleLbl.setTypeface(semiBold);
        // Only VELLO gets a customer colour on the KERS title; other customers keep the colour
        // from the layout.
        if(customer == Customer.VELLO) {
            kersTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        }
        kersTextLbl.setTypeface(book);

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_info_bikeplus;
    }

}
