/*
 * Connects a BikePlusInfoModeViewHolder to its row: the constructor looks up the icon and title
 * views by id and stores them in the holder, and unbind clears both fields again.
 */
package it.zalvanex.bitride.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikePlusInfoModeAdapter$BikePlusInfoModeViewHolder_ViewBinding implements Unbinder {
  private BikePlusInfoModeAdapter.BikePlusInfoModeViewHolder target;

  @UiThread
  public BikePlusInfoModeAdapter$BikePlusInfoModeViewHolder_ViewBinding(BikePlusInfoModeAdapter.BikePlusInfoModeViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name appears in that error.
    target.iconImg = Utils.findRequiredViewAsType(source, R.id.item_bikeplus_info_mode_icon_img, "field 'iconImg'", ImageView.class);
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.item_bikeplus_info_mode_title_lbl, "field 'titleLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BikePlusInfoModeAdapter.BikePlusInfoModeViewHolder target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImg = null;
    target.titleLbl = null;
  }
}
