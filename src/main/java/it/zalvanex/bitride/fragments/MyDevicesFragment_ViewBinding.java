/*
 * Finds the title label, list container and recycler view of a MyDevicesFragment in its root view
 * by id and stores them in the fragment's fields. unbind sets those fields back to null and works
 * only once, because a second call throws.
 */
package it.zalvanex.bitride.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class MyDevicesFragment_ViewBinding implements Unbinder {
  private MyDevicesFragment target;

  @UiThread
  public MyDevicesFragment_ViewBinding(MyDevicesFragment target, View source) {
    this.target = target;

    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.mydevices_title_lbl, "field 'titleLbl'", TextView.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.mydevices_list_container, "field 'listContainer'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.mydevices_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDevicesFragment target = this.target;
    // The held target doubles as the bound flag: clearing it before the fields makes a repeated
    // unbind fail at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLbl = null;
    target.listContainer = null;
    target.recyclerView = null;
  }
}
