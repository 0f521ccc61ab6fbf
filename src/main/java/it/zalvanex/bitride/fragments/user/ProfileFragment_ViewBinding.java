/*
 * Binds the views of a ProfileFragment layout to that fragment's fields, and later releases them.
 * The constructor looks up each view by id under the given source view and stores it in the
 * matching field of the target. unbind() drops the binding's own reference to the target and sets
 * the same fields back to null. A binding can be cleared only once.
 */
package it.zalvanex.bitride.fragments.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.RoundedImageView;

/**
 * A binding for one fragment instance. A null target marks it as already cleared.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(). It doubles as the "still bound" flag.
   */
  private ProfileFragment target;

  /**
   * Each ButterKnife lookup fails at bind time if the id is missing under source or the view has
   * another type. The quoted string names the field in that failure message.
   */
  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.titleLbl = Utils.findRequiredViewAsType(source, R.id.profile_title_lbl, "field 'titleLbl'", TextView.class);
    // The avatar must be the app's RoundedImageView; a plain image view under this id fails the
    // type check.
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.profile_avatar_img, "field 'avatarImg'", RoundedImageView.class);
    target.userNameLbl = Utils.findRequiredViewAsType(source, R.id.profile_user_name_lbl, "field 'userNameLbl'", TextView.class);
    target.userEmailLbl = Utils.findRequiredViewAsType(source, R.id.profile_user_email_lbl, "field 'userEmailLbl'", TextView.class);
    target.resetPasswordLbl = Utils.findRequiredViewAsType(source, R.id.profile_reset_password_lbl, "field 'resetPasswordLbl'", TextView.class);
    target.unitsPreferenceLbl = Utils.findRequiredViewAsType(source, R.id.profile_units_preference_lbl, "field 'unitsPreferenceLbl'", TextView.class);
    // The segmented group and its two radio choices are bound as separate fields, so the fragment
    // can reach either choice directly.
    target.unitsPreferenceSegmentedGroup = Utils.findRequiredViewAsType(source, R.id.profile_units_preference_segmented_group, "field 'unitsPreferenceSegmentedGroup'", SegmentedGroup.class);
    target.unitsPreferenceSegmentedGroupKmChoice = Utils.findRequiredViewAsType(source, R.id.profile_units_preference_segmented_group_km_choice, "field 'unitsPreferenceSegmentedGroupKmChoice'", RadioButton.class);
    target.unitsPreferenceSegmentedGroupMiChoice = Utils.findRequiredViewAsType(source, R.id.profile_units_preference_segmented_group_mi_choice, "field 'unitsPreferenceSegmentedGroupMiChoice'", RadioButton.class);
    target.infosTitleLbl = Utils.findRequiredViewAsType(source, R.id.profile_infos_title_lbl, "field 'infosTitleLbl'", TextView.class);
    target.copyrightTitleLbl = Utils.findRequiredViewAsType(source, R.id.profile_infos_copyright_title_lbl, "field 'copyrightTitleLbl'", TextView.class);
    target.copyrightLbl = Utils.findRequiredViewAsType(source, R.id.profile_infos_copyright_lbl, "field 'copyrightLbl'", TextView.class);
    target.appVersionTitleLbl = Utils.findRequiredViewAsType(source, R.id.profile_infos_app_version_title_lbl, "field 'appVersionTitleLbl'", TextView.class);
    target.appVersionLbl = Utils.findRequiredViewAsType(source, R.id.profile_infos_app_version_lbl, "field 'appVersionLbl'", TextView.class);
    target.logoutBtn = Utils.findRequiredViewAsType(source, R.id.profile_logout_btn, "field 'logoutBtn'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind() call ends here, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means any later call trips the check above.
    this.target = null;

    // Nulls exactly the fields the constructor set, so the fragment keeps no view references once
    // unbound.
    target.titleLbl = null;
    target.avatarImg = null;
    target.userNameLbl = null;
    target.userEmailLbl = null;
    target.resetPasswordLbl = null;
    target.unitsPreferenceLbl = null;
    target.unitsPreferenceSegmentedGroup = null;
    target.unitsPreferenceSegmentedGroupKmChoice = null;
    target.unitsPreferenceSegmentedGroupMiChoice = null;
    target.infosTitleLbl = null;
    target.copyrightTitleLbl = null;
    target.copyrightLbl = null;
    target.appVersionTitleLbl = null;
    target.appVersionLbl = null;
    target.logoutBtn = null;
  }
}
