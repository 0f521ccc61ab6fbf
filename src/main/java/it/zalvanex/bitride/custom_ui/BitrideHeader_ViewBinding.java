/*
 * Fills BitrideHeader's seven bound fields by id and nulls them in unbind. The one-argument
 * constructor uses the header itself as the search root, because the header inflates its layout
 * into itself. Each lookup fails with the quoted field name if its id is missing or of another
 * class.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class BitrideHeader_ViewBinding implements Unbinder {
  private BitrideHeader target;

  @UiThread
  public BitrideHeader_ViewBinding(BitrideHeader target) {
    // The header is both the target and the root searched for views.
    this(target, target);
  }

  @UiThread
  public BitrideHeader_ViewBinding(BitrideHeader target, View source) {
    this.target = target;

    // The layout must already be inflated into the header when this runs, or each required lookup
    // throws.
    target.leftButtonLayout = Utils.findRequiredViewAsType(source, R.id.header_left_button_layout, "field 'leftButtonLayout'", PercentRelativeLayout.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.header_left_button, "field 'leftButton'", ImageButton.class);
    target.rightButtonLayout = Utils.findRequiredViewAsType(source, R.id.header_right_button_layout, "field 'rightButtonLayout'", PercentRelativeLayout.class);
    target.rightButton = Utils.findRequiredViewAsType(source, R.id.header_right_button, "field 'rightButton'", ImageButton.class);
    target.headerBottomLineImg = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerBottomLineImg'", ImageView.class);
    target.headerBottomLineBigImg = Utils.findRequiredViewAsType(source, R.id.header_image_big, "field 'headerBottomLineBigImg'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.header_logo, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BitrideHeader target = this.target;
    // A second unbind throws because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, calls such as showLeftButtonWithResId would throw a NullPointerException on
    // these fields.
    target.leftButtonLayout = null;
    target.leftButton = null;
    target.rightButtonLayout = null;
    target.rightButton = null;
    target.headerBottomLineImg = null;
    target.headerBottomLineBigImg = null;
    target.logo = null;
  }
}
