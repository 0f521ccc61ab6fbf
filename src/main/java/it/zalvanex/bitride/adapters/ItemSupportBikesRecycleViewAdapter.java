/*
 * Lists support-document entries as rows, one per Object[] pair of DeviceType and
 * DocumentsManualsType. Each row gets a caption and brand and bike icons chosen by device type,
 * and a tap passes both values as strings to SupportController.openDocumentUrl. Row height divides
 * the parent's measured height by itemToShow, and a divider line is drawn under every row but the
 * last.
 */
package it.zalvanex.bitride.adapters;

import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.fragments.support.DocumentsManualsFragment;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.ArrayList;

public class ItemSupportBikesRecycleViewAdapter extends RecyclerView.Adapter<ItemSupportBikesRecycleViewAdapter.ItemSupportBikesViewHolder> {

    private static final String TAG = "ItemSupportBikesRecycleViewAdapter";
    private SupportController supportController = null;
    /**
     * Each element must hold a DeviceType at index 0 and a DocumentsManualsType at index 1, or the
     * casts in onBindViewHolder throw ClassCastException; a null list shows no rows.
     */
    private ArrayList<Object[]> objectsList = null;
    /**
     * Number of rows meant to fill the parent's height; it must be positive, since zero makes the
     * integer division in onCreateViewHolder throw ArithmeticException.
     */
    private int itemToShow = 0;

    public ItemSupportBikesRecycleViewAdapter(SupportController supportController, ArrayList<Object[]> objectsList, int itemToShow) {
        this.supportController = supportController;
        this.objectsList = objectsList;
        this.itemToShow = itemToShow;
    }

    @Override
    public ItemSupportBikesRecycleViewAdapter.ItemSupportBikesViewHolder onCreateViewHolder (ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_icon_button, parent, false);
        // For a parent measured at 900 px and itemToShow of 3, each row is 300 px tall; a parent
        // not yet measured reports 0, giving zero-height rows.
        int height = parent.getMeasuredHeight() / itemToShow;
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new ItemSupportBikesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemSupportBikesViewHolder holder, int position) {

        // each entry holds the device type and the document type
        final DeviceType deviceType = (DeviceType) objectsList.get(position)[0];
        final DocumentsManualsFragment.DocumentsManualsType documentType = (DocumentsManualsFragment.DocumentsManualsType) objectsList.get(position)[1];

        // The listener is replaced on every bind, so a recycled holder opens the document of its
        // current entry.
        holder.itemSupportIconLayout.setOnClickListener(view -> {
            supportController.openDocumentUrl(deviceType.toString(),documentType.toString());
        });

        // Each case sets all three views; a device type not listed here leaves the caption and
        // images from the holder's previous binding.
        switch (deviceType) {
            case BIKE:
                holder.itemSupportIconText.setText(R.string.bike_type_bike);
                holder.itemSupportIconBrandImage.setImageResource(R.drawable.icon_zalvanex);
                holder.itemSupportIconBikeImage.setImageResource(R.drawable.icon_bike);
                break;
            case BIKE_PLUS:
                holder.itemSupportIconText.setText(R.string.bike_type_bikeplus);
                holder.itemSupportIconBrandImage.setImageResource(R.drawable.icon_zalvanex);
                holder.itemSupportIconBikeImage.setImageResource(R.drawable.icon_bike);
                break;
            case SMART_WHEEL:
                holder.itemSupportIconText.setText(R.string.bike_type_smart_wheel);
                holder.itemSupportIconBrandImage.setImageResource(R.drawable.icon_flykly);
                holder.itemSupportIconBikeImage.setImageResource(R.drawable.icon_smart_wheel);
                break;
            case SMART_PED:
                holder.itemSupportIconText.setText(R.string.bike_type_smartped);
                holder.itemSupportIconBrandImage.setImageResource(R.drawable.icon_flykly);
                holder.itemSupportIconBikeImage.setImageResource(R.drawable.icon_smart_ped);
                break;
        }

        // With four entries, positions 0 to 2 show the divider and position 3 hides it; INVISIBLE
        // keeps the line's space, so the last row lays out like the others.
        holder.showViewLine(position != objectsList.size()-1);

    }

    @Override
    public int getItemCount() {
        return objectsList!=null?objectsList.size():0;
    }

    public static class ItemSupportBikesViewHolder extends  RecyclerView.ViewHolder {

        @BindView(R.id.item_support_icon_button_layout)
        PercentRelativeLayout itemSupportIconLayout;

        @BindView(R.id.item_support_icon_brand_image)
        ImageView itemSupportIconBrandImage;

        @BindView(R.id.item_support_icon_bike_image)
        ImageView itemSupportIconBikeImage;

        @BindView(R.id.item_support_icon_button_text)
        TextView itemSupportIconText;

        @BindView(R.id.item_support_icon_line_view)
        View itemSupportIconViewLine;

        public ItemSupportBikesViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            itemSupportIconText.setTypeface(BitrideFonts.getRegularTypeface(v.getContext()));
        }

        private void showViewLine(boolean show){
            itemSupportIconViewLine.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
    }
}
