/*
 * Connects MaintenanceFragment's view fields to the views of an inflated layout and disconnects
 * them again. The constructor looks up each view by its id in the source hierarchy with
 * ButterKnife's Utils.findRequiredViewAsType, which throws when a view is missing or has another
 * type. Each result is assigned directly to the fragment's package-private fields, so those fields
 * must keep non-private access and their declared types. unbind may run only once for each
 * binding: it first drops the target and then clears every field the constructor set.
 */
package it.zalvanex.bitride.fragments.maintenance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class MaintenanceFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already cleared.
   */
  private MaintenanceFragment target;

  @UiThread
  public MaintenanceFragment_ViewBinding(MaintenanceFragment target, View source) {
    this.target = target;

    target.clEOL = Utils.findRequiredViewAsType(source, R.id.clEOL, "field 'clEOL'", ConstraintLayout.class);
    target.clFactory = Utils.findRequiredViewAsType(source, R.id.clFactory, "field 'clFactory'", ConstraintLayout.class);
    target.clDeep = Utils.findRequiredViewAsType(source, R.id.clDeep, "field 'clDeep'", ConstraintLayout.class);
    target.maintenance_title_lbl = Utils.findRequiredViewAsType(source, R.id.maintenance_title_lbl, "field 'maintenance_title_lbl'", TextView.class);
    // The resource id is R.id.imgRestoreEOL while the field is imgRestoreEol; the two names differ
    // in case, and each must match its own declaration.
    target.imgRestoreEol = Utils.findRequiredViewAsType(source, R.id.imgRestoreEOL, "field 'imgRestoreEol'", ImageView.class);
    target.tvRestoreEol = Utils.findRequiredViewAsType(source, R.id.tvRestoreEol, "field 'tvRestoreEol'", TextView.class);
    target.imgFactoryReset = Utils.findRequiredViewAsType(source, R.id.imgFactoryReset, "field 'imgFactoryReset'", ImageView.class);
    target.tvFactoryReset = Utils.findRequiredViewAsType(source, R.id.tvFactoryReset, "field 'tvFactoryReset'", TextView.class);
    target.imgDeepMemoryReset = Utils.findRequiredViewAsType(source, R.id.imgDeepMemoryReset, "field 'imgDeepMemoryReset'", ImageView.class);
    target.tvDeepMemoryReset = Utils.findRequiredViewAsType(source, R.id.tvDeepMemoryReset, "field 'tvDeepMemoryReset'", TextView.class);
    target.imgNoInternet = Utils.findRequiredViewAsType(source, R.id.imgNoInternet, "field 'imgNoInternet'", ImageView.class);
    target.tvNoInternet = Utils.findRequiredViewAsType(source, R.id.tvNoInternet, "field 'tvNoInternet'", TextView.class);
    target.tvCharging = Utils.findRequiredViewAsType(source, R.id.tvCharging, "field 'tvCharging'", TextView.class);
    target.imgCharging = Utils.findRequiredViewAsType(source, R.id.imgCharging, "field 'imgCharging'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MaintenanceFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the fragment's references to the old view hierarchy; the
    // fragment must not use these fields until it is bound again.
    target.clEOL = null;
    target.clFactory = null;
    target.clDeep = null;
    target.maintenance_title_lbl = null;
    target.imgRestoreEol = null;
    target.tvRestoreEol = null;
    target.imgFactoryReset = null;
    target.tvFactoryReset = null;
    target.imgDeepMemoryReset = null;
    target.tvDeepMemoryReset = null;
    target.imgNoInternet = null;
    target.tvNoInternet = null;
    target.tvCharging = null;
    target.imgCharging = null;
  }
}
