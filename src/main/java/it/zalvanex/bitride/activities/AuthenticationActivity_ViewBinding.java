/*
 * Connects AuthenticationActivity's bitrideHeader field to the view with id bitride_header when
 * ButterKnife.bind runs, and clears that field again through the returned Unbinder.
 */
package it.zalvanex.bitride.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideHeader;

public class AuthenticationActivity_ViewBinding implements Unbinder {
  private AuthenticationActivity target;

  @UiThread
  public AuthenticationActivity_ViewBinding(AuthenticationActivity target) {
    // Searches the whole window decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not a BitrideHeader.
    target.bitrideHeader = Utils.findRequiredViewAsType(source, R.id.bitride_header, "field 'bitrideHeader'", BitrideHeader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthenticationActivity target = this.target;
    // A second unbind fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bitrideHeader = null;
  }
}
