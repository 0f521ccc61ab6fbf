/*
 * Shows carousel images for a list of BikePlusModeResources, drawing the active image for the
 * selected position and the normal image for the rest. setSelectedPosition changes the highlight
 * and redraws the whole list through ThreadUtils.runOnUiThread.
 */
package it.zalvanex.bitride.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.enums.BikePlusModeResources;

import java.util.List;

public class BikePlusModeAdapter extends RecyclerView.Adapter<BikePlusModeAdapter.BikePlusModeViewHolder> {

    /**
     * Value of selectedPosition when nothing is selected; no row matches it, because indexOf of an
     * element taken from the list is never negative.
     */
    public static final int INVALID_VALUE = -1;
    private int selectedPosition = INVALID_VALUE;

    private Context context;
    private List<BikePlusModeResources> modes;

    public BikePlusModeAdapter(Context context, List<BikePlusModeResources> modes) {
        this.context = context;
        this.modes = modes;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        ThreadUtils.runOnUiThread(this::notifyDataSetChanged);
    }

    @Override
    public BikePlusModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bikeplusmode_carousel_layout, null);

        return new BikePlusModeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BikePlusModeViewHolder holder, int position) {
        BikePlusModeResources mode = modes.get(position);

        // Selection is compared through indexOf, which finds the first equal element: if the same
        // mode sits at positions 1 and 3 and position 1 is selected, both rows show the active
        // image.
        if (modes != null && modes.indexOf(mode) == selectedPosition) {
            holder.carouselImg.setImageResource(mode.getImageActiveResourceId());
        } else {
            holder.carouselImg.setImageResource(mode.getImageResourceId());
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty carousel.
        return modes != null ? modes.size() : 0;
    }

    public class BikePlusModeViewHolder extends RecyclerView.ViewHolder {

        ImageView carouselImg;

        public BikePlusModeViewHolder(View itemView) {
            super(itemView);
            carouselImg = (ImageView) itemView.findViewById(R.id.item_bikeplus_carousel_image);
        }
    }
}
