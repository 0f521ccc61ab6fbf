/*
 * Shows three slider settings, each a seek bar with a value label: assist level in the centre,
 * brake on the right and top boost speed on the left. onActivityCreated seeds every pair from the
 * settings controller's initial values through the update helpers, which write both the label text
 * and the seek bar progress. customizeForDeviceTypeAndCustomer applies customer fonts, colours and
 * drawables, and wires each seek bar's listener back to its update helper so dragging refreshes
 * the label. saveSettings reads the three progress values straight from the seek bars.
 */
package it.zalvanex.bitride.fragments.settings;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.events.ShowEolRequestEvent;
import it.zalvanex.bitride.model.Customizer;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.Constants;
import it.zalvanex.bitride.utils.SpartaFonts;
import it.zalvanex.bitride.utils.UnitsUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.subjects.PublishSubject;

public class GenericSettingsFragment extends BaseSettingsFragment {

    @BindView(R.id.generic_settings_center_title_lbl)
    TextView centerTitleLbl;

    @BindView(R.id.generic_settings_left_title_lbl)
    TextView leftTitleLbl;

    @BindView(R.id.generic_settings_right_title_lbl)
    TextView rightTitleLbl;

    @BindView(R.id.generic_settings_center_value_lbl)
    TextView centerValueLbl;

    @BindView(R.id.generic_settings_left_value_lbl)
    TextView leftValueLbl;

    @BindView(R.id.generic_settings_right_value_lbl)
    TextView rightValueLbl;

    @BindView(R.id.generic_settings_central_seekbar)
    SeekBar centralSeekBar;

    @BindView(R.id.generic_settings_left_seekbar)
    SeekBar leftSeekBar;

    @BindView(R.id.generic_settings_right_seekbar)
    SeekBar rightSeekBar;

    /**
     * Tapping it opens a pin prompt; it is shown for only one device type and customer pair.
     */
    @BindView(R.id.generic_settings_eol_lbl)
    TextView eolLbl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each helper sets its seek bar directly, so the initial values appear even before any
        // change listener is attached.
        updateTopBoostLevel(settingsController.getInitialTopBoostSpeed());
        updateAssistLevel(settingsController.getInitialAssistLevel());
        updateBrake(settingsController.getInitialBrake());

        // The pin handed to the callback is not used; once the popup calls back, a
        // ShowEolRequestEvent is posted on the default EventBus for whichever subscriber handles
        // it.
        eolLbl.setOnClickListener(v -> this.showPinPopup(false, pin -> EventBus.getDefault().post(new ShowEolRequestEvent())));
    }

    /**
     * The seek bar always receives the unconverted speed, and only the label switches to mph when
     * the user does not prefer km, so saveSettings later sends the unconverted value.
     */
    private void updateTopBoostLevel(int speed) {
        int value = speed;
        if (!settingsController.isKmUnitPreferenceForCurrentUser()) {
            // The int cast drops any fraction, so a converted 15.5 is shown as 15.
            value = (int) UnitsUtils.mphFromKmh(value);
        }
        String unit = getString(settingsController.isKmUnitPreferenceForCurrentUser() ? R.string.units_kmh : R.string.units_mph);
        leftValueLbl.setText(String.format(Locale.getDefault(), "%d %s", value, unit));

        leftSeekBar.setProgress(speed);
    }

    private void updateAssistLevel(int level) {
        // The doubled percent sign prints a literal %, so level 40 is shown as "40 %".
        centerValueLbl.setText(String.format(Locale.getDefault(), "%d %%", level));

        centralSeekBar.setProgress(level);
    }

    private void updateBrake(int level) {
        // Same format as the assist label: 70 becomes "70 %".
        rightValueLbl.setText(String.format(Locale.getDefault(), "%d %%", level));

        rightSeekBar.setProgress(level);
    }

    @Override
    public void customizeForDeviceTypeAndCustomer() {
        super.customizeForDeviceTypeAndCustomer();

        // When canUpdateUI() returns false this stops after the base customization, leaving the
        // views with their current styling and no seek bar listeners.
        if (!canUpdateUI()) return;

        // One customer gets its own regular typeface at size 14 for titles and bold at 17 for
        // values; every other customer uses the inherited book and semiBold typefaces at 10 and
        // 15.
        if (this.customer == Customer.SPARTA) {
            Typeface regularSFont = SpartaFonts.getRegularTypeface(getContext());
            Typeface boldSFont = SpartaFonts.getBoldTypeface(getContext());

            centerTitleLbl.setTypeface(regularSFont);
            leftTitleLbl.setTypeface(regularSFont);
            rightTitleLbl.setTypeface(regularSFont);
            this.setTextSizeWithDimensionResourceIdToLabel(centerTitleLbl, R.dimen.font_size_14);
            this.setTextSizeWithDimensionResourceIdToLabel(leftTitleLbl, R.dimen.font_size_14);
            this.setTextSizeWithDimensionResourceIdToLabel(rightTitleLbl, R.dimen.font_size_14);

            centerValueLbl.setTypeface(boldSFont);
            leftValueLbl.setTypeface(boldSFont);
            rightValueLbl.setTypeface(boldSFont);
            this.setTextSizeWithDimensionResourceIdToLabel(centerValueLbl, R.dimen.font_size_17);
            this.setTextSizeWithDimensionResourceIdToLabel(leftValueLbl, R.dimen.font_size_17);
            this.setTextSizeWithDimensionResourceIdToLabel(rightValueLbl, R.dimen.font_size_17);
        } else {
            centerTitleLbl.setTypeface(book);
            leftTitleLbl.setTypeface(book);
            rightTitleLbl.setTypeface(book);
            this.setTextSizeWithDimensionResourceIdToLabel(centerTitleLbl, R.dimen.font_size_10);
            this.setTextSizeWithDimensionResourceIdToLabel(leftTitleLbl, R.dimen.font_size_10);
            this.setTextSizeWithDimensionResourceIdToLabel(rightTitleLbl, R.dimen.font_size_10);

            centerValueLbl.setTypeface(semiBold);
            leftValueLbl.setTypeface(semiBold);
            rightValueLbl.setTypeface(semiBold);
            this.setTextSizeWithDimensionResourceIdToLabel(centerValueLbl, R.dimen.font_size_15);
            this.setTextSizeWithDimensionResourceIdToLabel(leftValueLbl, R.dimen.font_size_15);
            this.setTextSizeWithDimensionResourceIdToLabel(rightValueLbl, R.dimen.font_size_15);
        }

        // The eol label uses the book typeface whatever the customer.
        eolLbl.setTypeface(book);

        centerValueLbl.setTextColor(Customizer.colorForCustomer(getContext(), this.customer));
        leftValueLbl.setTextColor(Customizer.colorForCustomer(getContext(), this.customer));
        rightValueLbl.setTextColor(Customizer.colorForCustomer(getContext(), this.customer));

        // Wrapping lets the tint apply through the support library on older platform versions; the
        // wrapped drawable is tinted once and then copied for each seek bar below.
        Drawable thumbDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_thumb_seekbar));
        DrawableCompat.setTint(thumbDrawable, Customizer.colorForCustomer(getContext(), this.customer));

        // Default progress drawable, kept for any customer the switch does not list.
        int drawableId = R.drawable.settings_progress_drawable_zalvanex;

        switch (this.customer) {
            case SPARTA: {
                drawableId = R.drawable.settings_progress_drawable_sparta;
                break;
            }
            case COOPER: {
                drawableId = R.drawable.settings_progress_drawable_cooper;
                break;
            }
            case VELLO: {
                drawableId = R.drawable.settings_progress_drawable_vello;
                break;
            }
            case KOSTKA: {
                drawableId = R.drawable.settings_progress_drawable_kotska;
                break;
            }
            case FLYKLY: {
                drawableId = R.drawable.settings_progress_drawable_flykly;
                break;
            }
            case VITTORIA: {
                drawableId = R.drawable.settings_progress_drawable_vittoria;
                break;
            }
            case ORTLER: {
                drawableId = R.drawable.settings_progress_drawable_ortler;
                break;
            }
            case FIXIE: {
                drawableId = R.drawable.settings_progress_drawable_fixie;
                break;
            }
            default: {
                break;
            }
        }

        // Each seek bar gets its own getDrawable result, so their progress levels are not held by
        // one shared drawable object.
        centralSeekBar.setProgressDrawable(getResources().getDrawable(drawableId));
        rightSeekBar.setProgressDrawable(getResources().getDrawable(drawableId));
        leftSeekBar.setProgressDrawable(getResources().getDrawable(drawableId));

        // newDrawable() from the constant state yields a separate drawable per seek bar, since one
        // Drawable object holds only one set of bounds and one callback view.
        centralSeekBar.setThumb(thumbDrawable.getConstantState().newDrawable());
        rightSeekBar.setThumb(thumbDrawable.getConstantState().newDrawable());
        leftSeekBar.setThumb(thumbDrawable.getConstantState().newDrawable());

        centralSeekBar.setThumbOffset(Constants.THUMB_OFFSET);
        rightSeekBar.setThumbOffset(Constants.THUMB_OFFSET);
        leftSeekBar.setThumbOffset(Constants.THUMB_OFFSET);

        // Each listener reacts only to progress changes, including ones made by setProgress, and
        // routes them to the matching update helper; touch start and stop are ignored.
        centralSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateAssistLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateBrake(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        leftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress here is the unconverted speed, converted again for display inside
                // updateTopBoostLevel.
                updateTopBoostLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // INVISIBLE rather than GONE keeps the label's layout space, so the surrounding layout
        // does not shift between device types.
        eolLbl.setVisibility(deviceType == DeviceType.SMART_WHEEL && customer == Customer.FLYKLY ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings_generic;
    }

    @Override
    public PublishSubject<Void> saveSettings() {
        // The order here is assist from the centre, brake from the right and top boost from the
        // left; swapping seek bars would store values under the wrong settings.
        return settingsController.startSaveBikeSettings(centralSeekBar.getProgress(), rightSeekBar.getProgress(), leftSeekBar.getProgress());
    }
}
