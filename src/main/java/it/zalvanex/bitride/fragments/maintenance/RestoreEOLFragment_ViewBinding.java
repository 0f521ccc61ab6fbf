/*
 * Connects RestoreEOLFragment's four view fields to an inflated layout and clears them again. The
 * constructor resolves each view by its id with Utils.findRequiredViewAsType, which throws when a
 * view is missing or has the wrong type. unbind nulls the target first, so a second call throws
 * IllegalStateException, and then clears each field the constructor set.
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

public class RestoreEOLFragment_ViewBinding implements Unbinder {
  private RestoreEOLFragment target;

  @UiThread
  public RestoreEOLFragment_ViewBinding(RestoreEOLFragment target, View source) {
    this.target = target;

    target.imgMaintenance = Utils.findRequiredViewAsType(source, R.id.imgMaintenance, "field 'imgMaintenance'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.btnProcedure = Utils.findRequiredViewAsType(source, R.id.btnProcedure, "field 'btnProcedure'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RestoreEOLFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMaintenance = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnProcedure = null;
  }
}
