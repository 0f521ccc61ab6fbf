/*
 * Looks up the four row views of an ItemSupportViewHolder by resource id and assigns them to the
 * holder's fields, then clears those fields again on unbind. Each lookup is required, so a layout
 * missing one of these ids, or holding another view type there, fails when the binding is built.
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

public class ItemSupportRecycleViewAdapter$ItemSupportViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private ItemSupportRecycleViewAdapter.ItemSupportViewHolder target;

  @UiThread
  public ItemSupportRecycleViewAdapter$ItemSupportViewHolder_ViewBinding(
      ItemSupportRecycleViewAdapter.ItemSupportViewHolder target, View source) {
    this.target = target;

    target.itemSupportLayout = Utils.findRequiredViewAsType(source, R.id.item_support_button_layout, "field 'itemSupportLayout'", PercentRelativeLayout.class);
    target.itemSupportText = Utils.findRequiredViewAsType(source, R.id.item_support_button_text, "field 'itemSupportText'", TextView.class);
    target.itemSupportViewLine = Utils.findRequiredView(source, R.id.item_support_line_view, "field 'itemSupportViewLine'");
    target.itemSupportIcon = Utils.findRequiredViewAsType(source, R.id.item_support_button_image, "field 'itemSupportIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSupportRecycleViewAdapter.ItemSupportViewHolder target = this.target;
    // Unbinding twice throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemSupportLayout = null;
    target.itemSupportText = null;
    target.itemSupportViewLine = null;
    target.itemSupportIcon = null;
  }
}
