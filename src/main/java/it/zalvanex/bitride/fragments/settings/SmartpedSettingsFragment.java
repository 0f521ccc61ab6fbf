/*
 * Provides the settings screen for the SMART_PED device type, where the user picks one of three
 * modes (off, pedelec, fun), adjusts up to three sliders and hands the result to
 * settingsController for saving. onActivityCreated reads the firmware version and the initial mode
 * from settingsController, wires the mode buttons and fills the sliders from either the
 * controller's initial values or values cached per bike by PreferenceController. Every mode change
 * goes through setActualSmartPedMode, which stores actualSmartpedMode and refreshes slider
 * visibility, label weight and colour, and button icons. A firmware version below 82 hides the
 * pedelec button and uses a reduced visibility table. saveSettings builds the save call from the
 * mode and the firmware split, and onSaveSettingsDone writes the slider positions back to the
 * per-bike cache.
 */
package it.zalvanex.bitride.fragments.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.enums.SmartpedMode;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.Constants;

import rx.subjects.PublishSubject;

public class SmartpedSettingsFragment extends BaseSettingsFragment {

    @BindView(R.id.smartped_settings_mode_off) ImageButton modeOff;
    @BindView(R.id.smartped_settings_mode_pedelec) ImageButton modePedelec;
    @BindView(R.id.smartped_settings_mode_fun) ImageButton modeFun;

    @BindView(R.id.smartped_settings_mode_off_title_lbl) TextView modeOffLbl;
    @BindView(R.id.smartped_settings_mode_fun_title_lbl) TextView modeFunLbl;
    @BindView(R.id.smartped_settings_mode_pedelec_title_lbl) TextView modePedelecLbl;
    @BindView(R.id.smartped_settings_top_title_lbl) TextView topTitleLbl;
    @BindView(R.id.smartped_settings_middle_title_lbl) TextView middleTitleLbl;
    @BindView(R.id.smartped_settings_bottom_title_lbl) TextView bottomTitleLbl;

    @BindView(R.id.smartped_settings_top_seekbar) SeekBar kersSeekbar;
    @BindView(R.id.smartped_settings_middle_seekbar) SeekBar kickIntensitySeekbar;
    @BindView(R.id.smartped_settings_bottom_seekbar) SeekBar assistanceDurationSeekbar;

    @BindView(R.id.smartped_settings_top_seekbar_min_lbl) TextView topMinLbl;
    @BindView(R.id.smartped_settings_top_seekbar_max_lbl) TextView topMaxLbl;
    @BindView(R.id.smartped_settings_middle_seekbar_min_lbl) TextView middleMinLbl;
    @BindView(R.id.smartped_settings_middle_seekbar_max_lbl) TextView middleMaxLbl;
    @BindView(R.id.smartped_settings_bottom_seekbar_min_lbl) TextView bottomMinLbl;
    @BindView(R.id.smartped_settings_bottom_seekbar_max_lbl) TextView bottomMaxLbl;

    @BindView(R.id.smartped_settings_top_slider_container) Group kersContainer;
    @BindView(R.id.smartped_settings_middle_slider_container) Group kickIntensityContainer;
    @BindView(R.id.smartped_settings_bottom_slider_container) Group assistanceDurationContainer;

    /**
     * Created in onActivityCreated, so initCachedSeekbars and onSaveSettingsDone can only run
     * after that callback has happened.
     */
    private PreferenceController preferenceController;

    /**
     * Holds the current selection and is written only by setActualSmartPedMode. The manage*
     * methods and saveSettings switch on it, and it stays null until onActivityCreated applies the
     * initial mode.
     */
    private SmartpedMode actualSmartpedMode;

    /**
     * Read once in onActivityCreated. Every comparison against 82 unboxes it, and the result
     * chooses between the two label, visibility and save layouts.
     */
    private Integer firmwareVersion;

    /**
     * Marks the inherited deviceType as SMART_PED before any lifecycle callback of this fragment
     * runs.
     */
    public SmartpedSettingsFragment() {
        deviceType = DeviceType.SMART_PED;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_smartped_new;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be assigned before setActualSmartPedMode and initLabelTranslation run below,
        // because both compare it with 82.
        this.firmwareVersion = settingsController.getFirmwareVersion();
        // Built before initCachedSeekbars can be called below, since that method reads the
        // per-bike cache through it.
        this.preferenceController = new PreferenceController(getContext());

        //Hide assistance duration container
        assistanceDurationContainer.setVisibility(View.INVISIBLE);

        //Set mode
        setActualSmartPedMode(settingsController.getInitialSmartpedMode());

        // Choosing OFF or PEDELEC clears the disclaimer flag, so a FUN tap followed by OFF leaves
        // no disclaimer pending.
        modeOff.setOnClickListener(v -> {
            setActualSmartPedMode(SmartpedMode.OFF);
            settingsController.setSmartpedDisclamerRequired(false);
        });

        modePedelec.setOnClickListener(v -> {
            setActualSmartPedMode(SmartpedMode.PEDELEC);
            settingsController.setSmartpedDisclamerRequired(false);
        });

        // On firmware 82 and above, the disclaimer is required only when the mode found on entry
        // was not FUN. For example, an entry mode of PEDELEC followed by a FUN tap gives true,
        // while an entry mode of FUN gives false. Below 82 the flag is left as it was.
        modeFun.setOnClickListener(v -> {
            setActualSmartPedMode(SmartpedMode.FUN);
            if (firmwareVersion >= 82) {
                settingsController.setSmartpedDisclamerRequired(settingsController.getInitialSmartpedMode() != SmartpedMode.FUN);
            }
        });

        //Set label
        initLabelTranslation();

        //Default seekbar init
        if (settingsController.getInitialSmartpedMode() == SmartpedMode.OFF) {
            // When the bike starts in OFF, the sliders show the last values cached for this bike
            // by onSaveSettingsDone. Otherwise they show the controller's current initial values.
            initCachedSeekbars();
        } else {
            initSeekbar();
        }

        //Customize color
        topTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        middleTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
        bottomTitleLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));

        //Customize color of circular thumb
        Drawable myIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_thumb_seekbar);
        // The tinted thumb is wrapped once, and each seekbar later receives its own copy made from
        // it.
        Drawable dw = DrawableCompat.wrap(myIcon);
        DrawableCompat.setTint(dw, Customizer.colorForCustomer(getContext(), customer));

        // Declared final and assigned in every branch, including default, so the compiler confirms
        // it is set before use.
        final int settingsProgressDrawableRes;
        // Any customer not listed falls back to the Zalvanex progress drawable.
        switch (customer) {
            case FLYKLY:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_flykly;
                break;
            case KOSTKA:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_kotska;
                break;
            case SPARTA:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_sparta;
                break;
            case VITTORIA:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_vittoria;
                break;
            case COOPER:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_cooper;
                break;
            case VELLO:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_vello;
                break;
            case FIXIE:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_fixie;
                break;
            case ORTLER:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_ortler;
                break;
            default:
                settingsProgressDrawableRes = R.drawable.settings_progress_drawable_zalvanex;
                break;
        }

        //Seekbar design
        kersSeekbar.setProgressDrawable(getResources().getDrawable(settingsProgressDrawableRes));
        // Each seekbar gets its own drawable from a separate getDrawable call, so their progress
        // levels do not share drawable state.
        kickIntensitySeekbar.setProgressDrawable(getResources().getDrawable(settingsProgressDrawableRes));
        assistanceDurationSeekbar.setProgressDrawable(getResources().getDrawable(settingsProgressDrawableRes));

        // newDrawable gives each seekbar a separate thumb instance, because one Drawable shared by
        // three views would share its bounds and state.
        kersSeekbar.setThumb(dw.getConstantState().newDrawable());
        kickIntensitySeekbar.setThumb(dw.getConstantState().newDrawable());
        assistanceDurationSeekbar.setThumb(dw.getConstantState().newDrawable());

        // Applies the same thumb offset to all three bars so the recoloured thumb lines up with
        // the progress track.
        kersSeekbar.setThumbOffset(Constants.THUMB_OFFSET);
        kickIntensitySeekbar.setThumbOffset(Constants.THUMB_OFFSET);
        assistanceDurationSeekbar.setThumbOffset(Constants.THUMB_OFFSET);
    }

    /**
     * Sets the sliders to the controller's initial values; SeekBar.setProgress clamps any value
     * outside the bar's range.
     */
    private void initSeekbar() {
        kersSeekbar.setProgress(settingsController.getSmartpedInitialKers());
        kickIntensitySeekbar.setProgress(settingsController.getSmartpedInitialKickIntensity());
        assistanceDurationSeekbar.setProgress(settingsController.getSmartpedInitialAssistanceDuration());
    }

    /**
     * Reads the three cached values keyed by the current bike's address. This needs getActualBike
     * to return a bike, and it mirrors the write in onSaveSettingsDone.
     */
    private void initCachedSeekbars() {
        //Set last kers, kick and assistance duration values for the bike
        final String bikeMac = settingsController.getActualBike().getAddress();

        int kersCacheValue = preferenceController.getLastParametersSmartpedKers(bikeMac);
        int kickIntensityCacheValue = preferenceController.getLastParametersSmartpedKick(bikeMac);
        int assistanceDurationCacheValue = preferenceController.getLastParametersSmartpedAssistance(bikeMac);

        kersSeekbar.setProgress(kersCacheValue);
        kickIntensitySeekbar.setProgress(kickIntensityCacheValue);
        assistanceDurationSeekbar.setProgress(assistanceDurationCacheValue);
    }

    /**
     * Only the off and fun labels are set here; the pedelec label keeps whatever text the layout
     * gives it.
     */
    private void initLabelTranslation() {
        modeOffLbl.setText(getString(R.string.settings_off));

        // For example, firmware 81 gets the kick assistance title, while 82 or higher gets the
        // power mode fun title.
        if (firmwareVersion < 82) {
            modeFunLbl.setText(getString(R.string.info_smartped_kick_assistance_title));
        } else {
            modeFunLbl.setText(R.string.info_smartped_power_mode_fun_title);
        }
    }

    /**
     * Caches all three slider positions under the bike's address, including sliders hidden in the
     * current mode, so that initCachedSeekbars can restore them later.
     */
    @Override
    protected void onSaveSettingsDone() {
        //Save last kers, kick and assistance duration values for the bike
        final String bikeMac = settingsController.getActualBike().getAddress();

        preferenceController.setLastParametersSmartped(bikeMac,
                kersSeekbar.getProgress(),
                kickIntensitySeekbar.getProgress(),
                assistanceDurationSeekbar.getProgress());
    }

    /**
     * Acts as the single entry point for a mode change: it stores the mode, then redraws every
     * control that depends on it.
     */
    private void setActualSmartPedMode(SmartpedMode mode) {
        this.actualSmartpedMode = mode;

        // Below firmware 82 the pedelec button is set to GONE again on each call, and the reduced
        // visibility table is used.
        if (firmwareVersion < 82) {
            modePedelec.setVisibility(View.GONE); //hide smatrped mode
            manageSeekbarVisibility82();
            manageBoldModeTitleSelected();
            manageRoundButtonColorState();
        } else {
            manageSeekbarVisibility();
            manageBoldModeTitleSelected();
            manageRoundButtonColorState();
        }

        // Label colours do not depend on firmware, so this runs after either branch.
        manageLabelSelectedColor();

    }

    /**
     * Gives the selected mode's label the customer colour and the other two labels the light text
     * colour.
     */
    private void manageLabelSelectedColor() {
        switch (actualSmartpedMode) {
            case OFF:
                modeOffLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
                modePedelecLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                modeFunLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                break;
            case PEDELEC:
                modeOffLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                modePedelecLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
                modeFunLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                break;
            case FUN:
                modeOffLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                modePedelecLbl.setTextColor(getResources().getColor(R.color.generic_settings_light_text_color));
                modeFunLbl.setTextColor(Customizer.colorForCustomer(getContext(), customer));
                break;
            default:
                break;
        }
    }

    /**
     * Used when firmware is below 82. OFF hides all three sliders and FUN shows only the bottom
     * one. For PEDELEC, no case matches, so the containers keep their previous visibility.
     */
    private void manageSeekbarVisibility82() {
        switch (actualSmartpedMode) {
            case OFF:
                kersContainer.setVisibility(View.GONE);
                kickIntensityContainer.setVisibility(View.GONE);
                assistanceDurationContainer.setVisibility(View.GONE);
                break;
            case FUN:
                kersContainer.setVisibility(View.GONE);
                kickIntensityContainer.setVisibility(View.GONE);
                assistanceDurationContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the selected mode's "on" icon tinted with the customer colour and the other two modes'
     * fixed "off" icons.
     */
    private void manageRoundButtonColorState() {
        switch (actualSmartpedMode) {
            case OFF:
                Drawable drawableOff = ContextCompat.getDrawable(getContext(), R.drawable.icon_mode_off_on);
                Drawable wrappedDrawableOff = DrawableCompat.wrap(drawableOff);
                DrawableCompat.setTint(wrappedDrawableOff, Customizer.colorForCustomer(getContext(), customer));
                modeOff.setImageDrawable(wrappedDrawableOff);

                modePedelec.setImageDrawable(getResources().getDrawable(R.drawable.icon_pedelec_off));
                modeFun.setImageDrawable(getResources().getDrawable(R.drawable.icon_fun_off));
                break;
            case PEDELEC:
                modeOff.setImageDrawable(getResources().getDrawable(R.drawable.icon_mode_off_off));

                Drawable drawablePedelec = ContextCompat.getDrawable(getContext(), R.drawable.icon_pedelec_on);
                Drawable wrappedDrawablePedelec = DrawableCompat.wrap(drawablePedelec);
                DrawableCompat.setTint(wrappedDrawablePedelec, Customizer.colorForCustomer(getContext(), customer));
                modePedelec.setImageDrawable(wrappedDrawablePedelec);

                modeFun.setImageDrawable(getResources().getDrawable(R.drawable.icon_fun_off));
                break;
            case FUN:
                modeOff.setImageDrawable(getResources().getDrawable(R.drawable.icon_mode_off_off));
                modePedelec.setImageDrawable(getResources().getDrawable(R.drawable.icon_pedelec_off));

                Drawable drawableFun = ContextCompat.getDrawable(getContext(), R.drawable.icon_fun_on);
                Drawable wrappedDrawableFun = DrawableCompat.wrap(drawableFun);
                DrawableCompat.setTint(wrappedDrawableFun, Customizer.colorForCustomer(getContext(), customer));
                modeFun.setImageDrawable(wrappedDrawableFun);
                break;
            default:
                break;
        }
    }

    /**
     * Used for firmware 82 and above. OFF hides every slider, PEDELEC shows the top and middle
     * ones, and FUN shows all three.
     */
    private void manageSeekbarVisibility() {
        switch (actualSmartpedMode) {
            case OFF:
                kersContainer.setVisibility(View.GONE);
                kickIntensityContainer.setVisibility(View.GONE);
                assistanceDurationContainer.setVisibility(View.GONE);
                break;
            case PEDELEC:
                kersContainer.setVisibility(View.VISIBLE);
                kickIntensityContainer.setVisibility(View.VISIBLE);
                assistanceDurationContainer.setVisibility(View.GONE);
                break;
            case FUN:
                kersContainer.setVisibility(View.VISIBLE);
                kickIntensityContainer.setVisibility(View.VISIBLE);
                assistanceDurationContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three labels to the book weight first, so that only the newly selected label ends
     * up semi-bold.
     */
    private void manageBoldModeTitleSelected() {
        modeOffLbl.setTypeface(book);
        modePedelecLbl.setTypeface(book);
        modeFunLbl.setTypeface(book);
        switch (actualSmartpedMode) {
            case OFF:
                modeOffLbl.setTypeface(semiBold);
                break;
            case PEDELEC:
                modePedelecLbl.setTypeface(semiBold);
                break;
            case FUN:
                modeFunLbl.setTypeface(semiBold);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the save through settingsController and returns its subject. The call sites pass the
     * arguments as mode, assistance duration, kick intensity and kers. Values for sliders that are
     * hidden in a mode come from zeros or from the controller's initial values rather than from
     * the seekbar.
     */
    @Override
    public PublishSubject<Void> saveSettings() {
        // Stays null if actualSmartpedMode matches none of the cases.
        PublishSubject<Void> subject = null;

        if (firmwareVersion >= 82) {
            switch (actualSmartpedMode) {
                case OFF:
                    // OFF sends zero for every parameter.
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode, 0, 0, 0);
                    break;
                case PEDELEC:
                    // PEDELEC keeps the controller's initial assistance duration, because that
                    // slider is hidden in this mode.
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode,
                            settingsController.getSmartpedInitialAssistanceDuration(),
                            kickIntensitySeekbar.getProgress(), kersSeekbar.getProgress());
                    break;
                case FUN:
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode,
                            assistanceDurationSeekbar.getProgress(),
                            kickIntensitySeekbar.getProgress(), kersSeekbar.getProgress());
                    break;
                default:
                    break;
            }
        } else {
            switch (actualSmartpedMode) {
                case OFF:
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode, 0, 0, 0);
                    break;
                case PEDELEC:
                    // Below firmware 82 no kick slider is shown, so PEDELEC sends a kick of 0 and
                    // the initial kers.
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode,
                            settingsController.getSmartpedInitialAssistanceDuration(),
                            0, settingsController.getSmartpedInitialKers());
                    break;
                case FUN:
                    // Below firmware 82 only the bottom slider is visible in FUN, so kick and kers
                    // come from the controller's initial values.
                    subject = settingsController.startSaveSmartpedSettings(actualSmartpedMode,
                            assistanceDurationSeekbar.getProgress(),
                            settingsController.getSmartpedInitialKickIntensity(),
                            settingsController.getSmartpedInitialKers());
                    break;
                default:
                    break;
            }
        }
        return subject;
    }

    /**
     * Applies the typefaces after the base customisation, but only if canUpdateUI allows it.
     */
    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        //Check if the actual fragment can follow the update process
        if (!canUpdateUI()) {
            // Skips the typeface changes when the fragment cannot update its UI.
            return;
        }

        topTitleLbl.setTypeface(semiBold);
        middleTitleLbl.setTypeface(semiBold);
        bottomTitleLbl.setTypeface(semiBold);
        modeOffLbl.setTypeface(book);
        // Makes the fun label semi-bold whatever the current mode is; the next
        // manageBoldModeTitleSelected call resets it to match the selection.
        modeFunLbl.setTypeface(semiBold);
        topMinLbl.setTypeface(book);
        topMaxLbl.setTypeface(book);
        middleMinLbl.setTypeface(book);
        middleMaxLbl.setTypeface(book);
        bottomMinLbl.setTypeface(book);
        bottomMaxLbl.setTypeface(book);
    }
}
