/*
 * Lists the user's devices in a RecyclerView built from MyDevicesController's bike list. A
 * global-layout listener sizes each row to a third of the list container's measured height and
 * shows the list once that size is known. Row callbacks either toggle a favourite and reload the
 * list, or open the customer's link in a browser.
 */
package it.zalvanex.bitride.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.adapters.MyDevicesListAdapter;
import it.zalvanex.bitride.controllers.MyDevicesController;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.List;

public class MyDevicesFragment extends BaseFragment {

    MyDevicesController myDevicesController;
    @BindView(R.id.mydevices_list)
    RecyclerView recyclerView;
    MyDevicesListAdapter adapter;
    @BindView(R.id.mydevices_title_lbl)
    TextView titleLbl;

    @BindView(R.id.mydevices_list_container)
    RelativeLayout listContainer;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mydevices, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.myDevicesController = new MyDevicesController(this.getContext());

        titleLbl.setTypeface(BitrideFonts.getRegularTypeface(this.getContext()));

        List<Bike> devices = this.myDevicesController.getBikeList();

        // Registered before the adapter exists, but layout callbacks come on a later UI pass,
        // after this method has assigned adapter below. For example, a 900 px container gives 300
        // px rows. A height of 0 means the container is not yet measured and is skipped. The
        // unchanged-height check stops repeated layout passes from rebinding the rows.
        this.listContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (this.listContainer != null) {
                int listHeight = this.listContainer.getMeasuredHeight();
                int childHeight = listHeight / 3;
                if (this.adapter.getChildHeight() != childHeight && listHeight > 0) {
                    this.adapter.setChildHeight(childHeight);
                    this.adapter.notifyDataSetChanged();
                    this.recyclerView.invalidate();
                    this.recyclerView.requestLayout();
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 200 is the row height used until the first measured layout replaces it.
        this.adapter = new MyDevicesListAdapter(devices, 200, new MyDevicesListAdapter.MyDeviceItemDelegate() {
            @Override
            public void toggleFavourite(Bike bike) {
                MyDevicesFragment.this.myDevicesController.toggleFavourite(bike);
                // The list is fetched again from the controller after the toggle, and the whole
                // adapter is redrawn.
                MyDevicesFragment.this.adapter.setDeviceList(MyDevicesFragment.this.myDevicesController.getBikeList());
                MyDevicesFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void clickOnLink(Bike bike) {
                ThreadUtils.runOnUiThread(() -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Customizer.linkForCustomer(MyDevicesFragment.this.getContext(), bike.getCustomer())));
                    MyDevicesFragment.this.startActivity(browserIntent);
                });
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onDestroyView() {
        // The global-layout listener stays registered; it checks listContainer for null, which
        // unbind sets.
        unbinder.unbind();
        super.onDestroyView();
    }
}
