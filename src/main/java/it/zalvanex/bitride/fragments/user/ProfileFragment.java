/*
 * Profile screen showing the stored user's name, email and avatar, the app version and a km/mi
 * units toggle, with entry points to password reset and logout. onActivityCreated installs a new
 * AuthenticationController before anything reads the units preference, then styles the views,
 * fills them and attaches listeners. Units changes go through that controller, and the avatar is
 * loaded and saved through ProfileAvatarController. Reset and logout are announced on the default
 * EventBus. Views are bound in onCreateView and released in onDestroyView.
 */
package it.zalvanex.bitride.fragments.user;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.AuthenticationController;
import it.zalvanex.bitride.controllers.ProfileAvatarController;
import it.zalvanex.bitride.custom_ui.RoundedImageView;
import it.zalvanex.bitride.events.LogoutEvent;
import it.zalvanex.bitride.events.PasswordResetRequestedEvent;
import it.zalvanex.bitride.model.ImageRxPicker;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

public class ProfileFragment extends BaseUserFragment {

    private Unbinder unbinder;

    /**
     * Created in onActivityCreated. It loads the saved avatar and stores a newly picked one.
     */
    private ProfileAvatarController profileAvatarController;

    @BindView(R.id.profile_title_lbl) TextView titleLbl;
    @BindView(R.id.profile_avatar_img) RoundedImageView avatarImg;
    @BindView(R.id.profile_user_name_lbl) TextView userNameLbl;
    @BindView(R.id.profile_user_email_lbl) TextView userEmailLbl;
    @BindView(R.id.profile_reset_password_lbl) TextView resetPasswordLbl;
    @BindView(R.id.profile_units_preference_lbl) TextView unitsPreferenceLbl;
    @BindView(R.id.profile_units_preference_segmented_group) SegmentedGroup unitsPreferenceSegmentedGroup;
    @BindView(R.id.profile_units_preference_segmented_group_km_choice) RadioButton unitsPreferenceSegmentedGroupKmChoice;
    @BindView(R.id.profile_units_preference_segmented_group_mi_choice) RadioButton unitsPreferenceSegmentedGroupMiChoice;
    @BindView(R.id.profile_infos_title_lbl) TextView infosTitleLbl;
    @BindView(R.id.profile_infos_copyright_title_lbl) TextView copyrightTitleLbl;
    @BindView(R.id.profile_infos_copyright_lbl) TextView copyrightLbl;
    @BindView(R.id.profile_infos_app_version_title_lbl) TextView appVersionTitleLbl;
    @BindView(R.id.profile_infos_app_version_lbl) TextView appVersionLbl;
    @BindView(R.id.profile_logout_btn) Button logoutBtn;

    public ProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        profileAvatarController = new ProfileAvatarController(getContext());

        //Init AuthenticationController
        setAuthenticationController(new AuthenticationController(getContext(),
                new UserPreferenceController(getContext())));

        //Set typeface
        Typeface typeface = BitrideFonts.getRegularTypeface(getContext());
        // Labels use the regular face, the user name and info values use semi-bold, and the unit
        // choices and logout button use demi-bold.
        titleLbl.setTypeface(typeface);
        userNameLbl.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        userEmailLbl.setTypeface(typeface);
        resetPasswordLbl.setTypeface(typeface);
        unitsPreferenceLbl.setTypeface(typeface);
        unitsPreferenceSegmentedGroupKmChoice.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));
        unitsPreferenceSegmentedGroupMiChoice.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));
        infosTitleLbl.setTypeface(typeface);
        copyrightTitleLbl.setTypeface(typeface);
        copyrightLbl.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        appVersionTitleLbl.setTypeface(typeface);
        appVersionLbl.setTypeface(BitrideFonts.getSemiBoldTypeface(getContext()));
        logoutBtn.setTypeface(BitrideFonts.getDemiBoldTypeface(getContext()));

        //Setup preference units
        unitsPreferenceSegmentedGroupKmChoice.setChecked(authenticationController.isKmUserUnitsPreference());
        unitsPreferenceSegmentedGroupMiChoice.setChecked(!authenticationController.isKmUserUnitsPreference());

        // Registered after the initial setChecked calls, so restoring the saved state does not
        // write it back. Only user changes reach setUserUnitsPreference.
        unitsPreferenceSegmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.profile_units_preference_segmented_group_km_choice:
                    authenticationController.setUserUnitsPreference(true);
                    break;

                case R.id.profile_units_preference_segmented_group_mi_choice:
                    authenticationController.setUserUnitsPreference(false);
                    break;

                // Any other id leaves the stored preference unchanged.
                default: break;
            }
        });

        //Setup Reset button
        resetPasswordLbl.setOnClickListener(v ->
                EventBus.getDefault().post(new PasswordResetRequestedEvent()));

        //Setup Logout button
        logoutBtn.setOnClickListener(v -> {
            // Disabled while the confirmation dialog is open, so a second tap cannot open another
            // one. Choosing no turns it back on, while choosing yes leaves it disabled.
            logoutBtn.setEnabled(false);
            showAlertDialog(R.drawable.icon_warning,
                    getString(R.string.profile_logout_confirm_title),
                    getString(R.string.profile_logout_confirm_message),
                    getString(R.string.generic_yes),
                    yesView -> {
                        // Logout runs before the event is posted, so subscribers see the user
                        // already logged out.
                        authenticationController.logout();
                        EventBus.getDefault().post(new LogoutEvent());
                    },
                    getString(R.string.generic_no),
                    noView -> logoutBtn.setEnabled(true));
        });

        //Setup Profile avatar
        avatarImg.setOnClickListener(v ->
                ImageRxPicker.getInstance()
                        .pickImage(getActivity(), getString(R.string.profile_choose_image_title))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pickedBitmap -> {
                            // observeOn above brings the bitmap to the main thread before it
                            // touches the view. The image is shown first and then saved, and a
                            // failed or cancelled pick is ignored, so the current avatar stays.
                            avatarImg.setImageBitmap(pickedBitmap);
                            profileAvatarController.saveAsUserProfileImage(pickedBitmap);
                        }, err -> {
                            //Do nothing on Exception!
                        }));

        // With no saved image this is null, and the layout's default avatar stays.
        Bitmap userBitmap = profileAvatarController.retrieveUserProfileImage();
        if (userBitmap != null)
            avatarImg.setImageBitmap(userBitmap);

        //Setup User Infos
        User bitrideUser = new UserPreferenceController(getContext()).getBitrideUserInfo();
        // Shows first name, a space, then last name. For example, "Name" and "LastName" give "Name
        // LastName".
        userNameLbl.setText(String.format(Locale.getDefault(), "%s %s", bitrideUser.getName(), bitrideUser.getLastName()));
        userEmailLbl.setText(bitrideUser.getEmail());

        //Set App version
        appVersionLbl.setText(AppInfoUtils.getAppVersion(getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
