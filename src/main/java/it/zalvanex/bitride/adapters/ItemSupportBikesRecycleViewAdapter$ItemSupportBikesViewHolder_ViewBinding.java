/*
 * Connects an ItemSupportBikesViewHolder to its row: the constructor finds the clickable layout,
 * the brand and bike images, the caption and the divider line by id and stores them in the holder,
 * and unbind clears all five fields. The holder sets the caption typeface right after
 * ButterKnife.bind, so these fields must already be filled at that point.
 */
package it.zalvanex.bitride.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class ItemSupportBikesRecycleViewAdapter$ItemSupportBikesViewHolder_ViewBinding implements Unbinder {
  private ItemSupportBikesRecycleViewAdapter.ItemSupportBikesViewHolder target;

  @UiThread
  public ItemSupportBikesRecycleViewAdapter$ItemSupportBikesViewHolder_ViewBinding(ItemSupportBikesRecycleViewAdapter.ItemSupportBikesViewHolder target,
      View source) {
    this.target = target;

    target.itemSupportIconLayout = Utils.findRequiredViewAsType(source, R.id.item_support_icon_button_layout, "field 'itemSupportIconLayout'", PercentRelativeLayout.class);
    target.itemSupportIconBrandImage = Utils.findRequiredViewAsType(source, R.id.item_support_icon_brand_image, "field 'itemSupportIconBrandImage'", ImageView.class);
    target.itemSupportIconBikeImage = Utils.findRequiredViewAsType(source, R.id.item_support_icon_bike_image, "field 'itemSupportIconBikeImage'", ImageView.class);
    target.itemSupportIconText = Utils.findRequiredViewAsType(source, R.id.item_support_icon_button_text, "field 'itemSupportIconText'", TextView.class);
    // The divider is only used as a plain View, so it is looked up without a type check.
    target.itemSupportIconViewLine = Utils.findRequiredView(source, R.id.item_support_icon_line_view, "field 'itemSupportIconViewLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSupportBikesRecycleViewAdapter.ItemSupportBikesViewHolder target = this.target;
    // Guards against a second unbind; target is nulled before the fields are cleared, so a repeat
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSupportIconLayout = null;
    target.itemSupportIconBrandImage = null;
    target.itemSupportIconBikeImage = null;
    target.itemSupportIconText = null;
    target.itemSupportIconViewLine = null;
  }
}
