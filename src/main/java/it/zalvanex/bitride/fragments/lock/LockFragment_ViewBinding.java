/*
 * Connects LockFragment's six view fields to views under a root view and clears them on unbind.
 * Unlike the Smartped binding, it implements Unbinder directly, so there is no base binding to
 * call. Clearing timeRemainingLbl is what makes LockFragment.canUpdateUI return false afterwards.
 */
package it.zalvanex.bitride.fragments.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.SemiCircleProgressView;

public class LockFragment_ViewBinding implements Unbinder {
  private LockFragment target;

  @UiThread
  public LockFragment_ViewBinding(LockFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is absent from source or its view has a
    // different type.
    target.menuBtnContainer = Utils.findRequiredViewAsType(source, R.id.lock_menu_btn_container, "field 'menuBtnContainer'", PercentRelativeLayout.class);
    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.lock_menu_btn, "field 'menuBtn'", ImageButton.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.lock_image, "field 'image'", ImageView.class);
    target.semiCircleProgressView = Utils.findRequiredViewAsType(source, R.id.lock_image_semicircleprogress, "field 'semiCircleProgressView'", SemiCircleProgressView.class);
    target.timeRemainingLbl = Utils.findRequiredViewAsType(source, R.id.lock_time_remaining_lbl, "field 'timeRemainingLbl'", TextView.class);
    target.lockTipLbl = Utils.findRequiredViewAsType(source, R.id.lock_tip_lbl, "field 'lockTipLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockFragment target = this.target;
    // A second unbind call throws here rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuBtnContainer = null;
    target.menuBtn = null;
    target.image = null;
    target.semiCircleProgressView = null;
    target.timeRemainingLbl = null;
    target.lockTipLbl = null;
  }
}
