/*
 * Links FactoryResetFragment's four view fields to the views found by ID under the given root, and
 * clears them on unbind. Construction fails if any of these views is missing or has the wrong
 * type.
 */
package it.zalvanex.bitride.fragments.maintenance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class FactoryResetFragment_ViewBinding implements Unbinder {
  private FactoryResetFragment target;

  @UiThread
  public FactoryResetFragment_ViewBinding(FactoryResetFragment target, View source) {
    this.target = target;

    target.imgMaintenance = Utils.findRequiredViewAsType(source, R.id.imgMaintenance, "field 'imgMaintenance'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.btnProcedure = Utils.findRequiredViewAsType(source, R.id.btnProcedure, "field 'btnProcedure'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FactoryResetFragment target = this.target;
    // target becomes null after the first unbind, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references stops the fragment from holding views after unbinding.
    target.imgMaintenance = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnProcedure = null;
  }
}
