/*
 * Binds the icon, title and message views of BikePlusModeDetailInfoFragment. It implements
 * Unbinder directly rather than extending BaseInfoFragment_ViewBinding, because this fragment
 * extends BaseDashboardSettingsInfoFragment and has no titleLbl. Each lookup fails if the id is
 * missing or the view has another type.
 */
package it.zalvanex.bitride.fragments.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikePlusModeDetailInfoFragment_ViewBinding implements Unbinder {
  private BikePlusModeDetailInfoFragment target;

  @UiThread
  public BikePlusModeDetailInfoFragment_ViewBinding(BikePlusModeDetailInfoFragment target,
      View source) {
    this.target = target;

    target.detailIconImg = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_mode_detail_icon_img, "field 'detailIconImg'", ImageView.class);
    target.detailTitleLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_mode_detail_title_lbl, "field 'detailTitleLbl'", TextView.class);
    target.detailMessageLbl = Utils.findRequiredViewAsType(source, R.id.info_bikeplus_mode_detail_message_lbl, "field 'detailMessageLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BikePlusModeDetailInfoFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again. Nulling the
    // fields makes the fragment's canUpdateUI return false.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailIconImg = null;
    target.detailTitleLbl = null;
    target.detailMessageLbl = null;
  }
}
