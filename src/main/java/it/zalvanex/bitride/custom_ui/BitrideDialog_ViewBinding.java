/*
 * Binds fourteen views from a BitrideDialog layout to the dialog's package-visible fields by id,
 * and nulls them again in unbind. The one-argument constructor searches the dialog window's decor
 * view, while the two-argument one searches any root view it is given. Each lookup goes through
 * ButterKnife's required-view helper, which casts to the requested class and uses the quoted field
 * name in its failure message when the id is missing. An instance can be unbound once; a second
 * unbind throws.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.lzyzsd.circleprogress.DonutProgress;

import it.zalvanex.bitride.R;

public class BitrideDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields this binding fills; null after unbind, which is how a repeated unbind is
   * detected.
   */
  private BitrideDialog target;

  @UiThread
  public BitrideDialog_ViewBinding(BitrideDialog target) {
    // Looks up views under the window's decor view, so the dialog's content view must already be
    // set when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BitrideDialog_ViewBinding(BitrideDialog target, View source) {
    this.target = target;

    // Every id below must exist in the searched hierarchy with a view of the listed class, or
    // construction throws and the later fields stay unset.
    target.infoIconImageView = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_info_icon, "field 'infoIconImageView'", ImageView.class);
    target.circularProgress = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_circular_progress, "field 'circularProgress'", DonutProgress.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_icon, "field 'iconImageView'", ImageView.class);
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_title_lbl, "field 'titleLbl'", TextView.class);
    target.messageLbl = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_message_lbl, "field 'messageLbl'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_title_layout, "field 'titleLayout'", LinearLayout.class);
    target.defaultLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_default_layout, "field 'defaultLayout'", LinearLayout.class);
    target.extraLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_extra_layout, "field 'extraLayout'", LinearLayout.class);
    // The three button labels are found by popup_rental ids rather than dialog_bitride ids, so
    // whatever layout backs the dialog has to include views with those ids.
    target.leftButtonLbl = Utils.findRequiredViewAsType(source, R.id.popup_rental_left_lbl, "field 'leftButtonLbl'", TextView.class);
    target.centerButtonLbl = Utils.findRequiredViewAsType(source, R.id.popup_rental_center_lbl, "field 'centerButtonLbl'", TextView.class);
    target.rightButtonLbl = Utils.findRequiredViewAsType(source, R.id.popup_rental_right_lbl, "field 'rightButtonLbl'", TextView.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_buttons_layout, "field 'buttonsLayout'", FrameLayout.class);
    target.doubleButtonsLinearLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_double_buttons_layout, "field 'doubleButtonsLinearLayout'", LinearLayout.class);
    target.singleButtonLinearLayout = Utils.findRequiredViewAsType(source, R.id.dialog_bitride_single_button_layout, "field 'singleButtonLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BitrideDialog target = this.target;
    // Guards against a second unbind: the first call leaves target null, so calling again fails
    // here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, so it no longer holds the dialog even though the
    // fields are cleared afterwards.
    this.target = null;

    // After this point every bound field is null, so dialog code that touches a view after unbind
    // gets a NullPointerException.
    target.infoIconImageView = null;
    target.circularProgress = null;
    target.iconImageView = null;
    target.titleLbl = null;
    target.messageLbl = null;
    target.titleLayout = null;
    target.defaultLayout = null;
    target.extraLayout = null;
    target.leftButtonLbl = null;
    target.centerButtonLbl = null;
    target.rightButtonLbl = null;
    target.buttonsLayout = null;
    target.doubleButtonsLinearLayout = null;
    target.singleButtonLinearLayout = null;
  }
}
