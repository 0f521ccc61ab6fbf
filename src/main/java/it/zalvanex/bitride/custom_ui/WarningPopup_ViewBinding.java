/*
 * Finds each view of a WarningPopup by its layout id, checks its type and stores it in the
 * matching field of the popup; unbind clears those fields again. The one-argument constructor
 * searches the dialog window's decor view. The two-argument one searches whatever root view it is
 * given. An instance holds the popup until unbind, and unbind can succeed only once.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class WarningPopup_ViewBinding implements Unbinder {
  private WarningPopup target;

  @UiThread
  public WarningPopup_ViewBinding(WarningPopup target) {
    // The decor view holds the dialog's content only after setContentView, so this constructor
    // needs the layout already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WarningPopup_ViewBinding(WarningPopup target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class fails at once with an exception that names the
    // field, instead of leaving a null field.
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.warning_popup_alert_info_layout, "field 'infoLayout'", RelativeLayout.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.warning_popup_alert_buttons_layout, "field 'buttonsLayout'", RelativeLayout.class);
    target.warningIcon = Utils.findRequiredViewAsType(source, R.id.warning_popup_alert_img, "field 'warningIcon'", ImageView.class);
    target.infoButton = Utils.findRequiredViewAsType(source, R.id.warning_popup_alert_info_img, "field 'infoButton'", ImageView.class);
    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_title_lbl, "field 'titleLbl'", TextView.class);
    target.messageLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_message_lbl, "field 'messageLbl'", TextView.class);
    target.slopeTitleLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_slope_title_lbl, "field 'slopeTitleLbl'", TextView.class);
    target.slopeValueLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_slope_value_lbl, "field 'slopeValueLbl'", TextView.class);
    target.backBtnLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_back_btn_lbl, "field 'backBtnLbl'", TextView.class);
    target.confirmBtnLbl = Utils.findRequiredViewAsType(source, R.id.warning_popup_confirm_btn_lbl, "field 'confirmBtnLbl'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WarningPopup target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any popup code that touches these fields gets a NullPointerException.
    target.infoLayout = null;
    target.buttonsLayout = null;
    target.warningIcon = null;
    target.infoButton = null;
    target.titleLbl = null;
    target.messageLbl = null;
    target.slopeTitleLbl = null;
    target.slopeValueLbl = null;
    target.backBtnLbl = null;
    target.confirmBtnLbl = null;
  }
}
