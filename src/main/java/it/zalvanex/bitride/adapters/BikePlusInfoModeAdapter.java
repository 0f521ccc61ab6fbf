/*
 * Lists the bike-plus modes as fixed-height rows, each showing a mode icon and title; tapping a
 * row posts a ShowDetailBikePlusInfoModeEvent on the default EventBus with that row's mode. The
 * mode list is built once from the BikePlusMode enum in the constructor and never changes
 * afterwards.
 */
package it.zalvanex.bitride.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.enums.BikePlusMode;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.events.ShowDetailBikePlusInfoModeEvent;
import it.zalvanex.bitride.model.enums.BikePlusModeResources;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BikePlusInfoModeAdapter extends RecyclerView.Adapter<BikePlusInfoModeAdapter.BikePlusInfoModeViewHolder> {

    private int childHeight = 200;
    private List<BikePlusMode> bikePlusModes = new ArrayList<>();

    /**
     * With five enum constants, for example, the loop runs for i = 0 to 2 and shows three rows, in
     * declaration order.
     */
    public BikePlusInfoModeAdapter(int childHeight) {
        this.childHeight = childHeight;
        bikePlusModes = new ArrayList<>();

        // all modes except the last two
        for (int i = 0; i < BikePlusMode.values().length - 2; i++) {
            bikePlusModes.add(BikePlusMode.values()[i]);
        }
    }

    public int getChildHeight() {
        return childHeight;
    }

    public void setChildHeight(int childHeight) {
        // Only affects rows created afterwards; holders already built keep the height they were
        // given.
        this.childHeight = childHeight;
    }

    @Override
    public BikePlusInfoModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bikeplus_mode_info, parent, false);
        // Both the minimum height and the layout params use childHeight, so each new row is full
        // width and exactly that tall.
        v.setMinimumHeight(childHeight);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight));
        return new BikePlusInfoModeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BikePlusInfoModeViewHolder holder, int position) {
        holder.setBikeMode(bikePlusModes.get(position));
    }

    @Override
    public int getItemCount() {
        return bikePlusModes.size();
    }

    static class BikePlusInfoModeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_bikeplus_info_mode_icon_img)
        ImageView iconImg;

        @BindView(R.id.item_bikeplus_info_mode_title_lbl)
        TextView titleLbl;

        /**
         * Placeholder until setBikeMode runs; the click listener reads this field at click time,
         * so a recycled holder posts its current mode.
         */
        BikePlusMode bikePlusMode = BikePlusMode.OFF;

        public BikePlusInfoModeViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(v -> EventBus.getDefault().post(new ShowDetailBikePlusInfoModeEvent(bikePlusMode)));

            titleLbl.setTypeface(BitrideFonts.getRegularTypeface(itemView.getContext()));
        }

        public void setBikeMode(BikePlusMode bikePlusMode) {
            this.bikePlusMode = bikePlusMode;
            // Icon and title come from BikePlusModeResources, and the active image variant is used
            // for every row.
            BikePlusModeResources resources = BikePlusModeResources.fromBikePlusMode(bikePlusMode);

            iconImg.setImageResource(resources.getImageActiveResourceId());
            titleLbl.setText(resources.getTitleResourseId());
        }
    }
}
