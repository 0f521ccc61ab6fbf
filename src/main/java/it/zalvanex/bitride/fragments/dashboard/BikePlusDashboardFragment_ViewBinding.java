/*
 * Binds four views of BikePlusDashboardFragment's layout onto its fields, after the base dashboard
 * binding has bound its own; unbind clears them and then hands back to the base.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikePlusDashboardFragment_ViewBinding extends BaseConnectedDashboardFragment_ViewBinding {
  private BikePlusDashboardFragment target;

  @UiThread
  public BikePlusDashboardFragment_ViewBinding(BikePlusDashboardFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent from source, so a layout lacking these views fails at
    // bind time.
    target.motorPowerTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_motorpower_title_lbl, "field 'motorPowerTitleLbl'", TextView.class);
    target.batteryProgress = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_battery_progress, "field 'batteryProgress'", ProgressBar.class);
    target.carouselContainer = Utils.findRequiredViewAsType(source, R.id.bikeplus_dashboard_carousel_container, "field 'carouselContainer'", RelativeLayout.class);
    target.carousel = Utils.findRequiredViewAsType(source, R.id.bikeplus_dashboard_carousel, "field 'carousel'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BikePlusDashboardFragment target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.motorPowerTitleLbl = null;
    target.batteryProgress = null;
    target.carouselContainer = null;
    target.carousel = null;

    // The base clears its own fields last, after this subclass has released its fields.
    super.unbind();
  }
}
