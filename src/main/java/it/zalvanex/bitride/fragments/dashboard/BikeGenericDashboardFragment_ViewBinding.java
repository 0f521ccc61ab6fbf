/*
 * Binds the two views that only the generic bike dashboard adds on top of the shared dashboard
 * views. The constructor calls super first, so all base fields are set before these two; unbind
 * clears these two and then calls super, as the base's CallSuper requires. Each level keeps its
 * own target reference and so runs its own already-cleared check.
 */
package it.zalvanex.bitride.fragments.dashboard;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BikeGenericDashboardFragment_ViewBinding extends BaseConnectedDashboardFragment_ViewBinding {
  private BikeGenericDashboardFragment target;

  @UiThread
  public BikeGenericDashboardFragment_ViewBinding(BikeGenericDashboardFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.motorPowerTitleLbl = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_motorpower_title_lbl, "field 'motorPowerTitleLbl'", TextView.class);
    target.batteryProgress = Utils.findRequiredViewAsType(source, R.id.generic_dashboard_battery_progress, "field 'batteryProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BikeGenericDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.motorPowerTitleLbl = null;
    target.batteryProgress = null;

    super.unbind();
  }
}
