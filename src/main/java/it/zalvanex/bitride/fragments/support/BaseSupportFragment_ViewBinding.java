/*
 * Binds and clears the view fields declared on BaseSupportFragment, following ButterKnife's
 * Unbinder contract. The constructor looks up six ids in the given root view and writes them into
 * the fragment. unbind nulls the same fields and refuses a second call.
 */
package it.zalvanex.bitride.fragments.support;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BaseSupportFragment_ViewBinding implements Unbinder {
  private BaseSupportFragment target;

  @UiThread
  public BaseSupportFragment_ViewBinding(BaseSupportFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the inflated support layout.
    target.itemRecycleView = Utils.findRequiredViewAsType(source, R.id.item_support_recycle_view, "field 'itemRecycleView'", RecyclerView.class);
    target.itemLinearLayout = Utils.findRequiredViewAsType(source, R.id.item_support_layout, "field 'itemLinearLayout'", LinearLayout.class);
    target.supportTitleText = Utils.findRequiredViewAsType(source, R.id.support_title_text, "field 'supportTitleText'", TextView.class);
    target.supportWelcomeText = Utils.findRequiredViewAsType(source, R.id.support_welcome_text, "field 'supportWelcomeText'", TextView.class);
    // These two fields are plain Views, so only their presence is checked, not their type.
    target.dividerView = Utils.findRequiredView(source, R.id.support_divider_item, "field 'dividerView'");
    target.bottomSpace = Utils.findRequiredView(source, R.id.support_bottom_space, "field 'bottomSpace'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseSupportFragment target = this.target;
    // Clearing target first makes any later unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemRecycleView = null;
    target.itemLinearLayout = null;
    target.supportTitleText = null;
    target.supportWelcomeText = null;
    target.dividerView = null;
    target.bottomSpace = null;
  }
}
