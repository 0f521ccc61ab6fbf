/*
 * Connects BaseInfoFragment's title field to its view and clears it again. The constructor finds
 * info_title_lbl in the given root view and fails if that view is missing or is not a TextView;
 * unbind nulls the field and works only once.
 */
package it.zalvanex.bitride.fragments.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BaseInfoFragment_ViewBinding implements Unbinder {
  private BaseInfoFragment target;

  @UiThread
  public BaseInfoFragment_ViewBinding(BaseInfoFragment target, View source) {
    this.target = target;

    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.info_title_lbl, "field 'titleLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLbl = null;
  }
}
