/*
 * Shows a modal warning dialog whose texts, icon and controls depend on a WarningPopupType, and
 * reports the user's choice to an optional delegate. The constructor does all the work. It
 * prepares the window, inflates and binds the layout, fills the views for the chosen type and
 * wires the three click handlers. For CALIBRATION only, it also subscribes to hub data so a live
 * slope reading can be shown. onStop releases that subscription. Both text buttons dismiss the
 * popup first and then call the delegate, if one was given.
 */
package it.zalvanex.bitride.custom_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.StringUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class WarningPopup extends Dialog {

    /**
     * The info button swaps which of these two layouts is visible, so they take turns in the same
     * place.
     */
    @BindView(R.id.warning_popup_alert_info_layout)    RelativeLayout infoLayout;
    @BindView(R.id.warning_popup_alert_buttons_layout) RelativeLayout buttonsLayout;

    @BindView(R.id.warning_popup_alert_img)      ImageView  warningIcon;
    @BindView(R.id.warning_popup_alert_info_img) ImageView  infoButton;
    @BindView(R.id.warning_popup_title_lbl)      TextView   titleLbl;
    @BindView(R.id.warning_popup_message_lbl)    TextView   messageLbl;
    @BindView(R.id.warning_popup_slope_title_lbl) TextView   slopeTitleLbl;
    @BindView(R.id.warning_popup_slope_value_lbl) TextView   slopeValueLbl;
    @BindView(R.id.warning_popup_back_btn_lbl)   TextView   backBtnLbl;
    @BindView(R.id.warning_popup_confirm_btn_lbl) TextView   confirmBtnLbl;

    private WarningPopupType type = WarningPopupType.FACTORY_RESET;
    private Activity                 activity;
    private WarningPopupDelegate     delegate;
    /**
     * Set only for CALIBRATION. It stays null for the other types and is cleared again in onStop.
     */
    private Subscription             hubSubscription;

    /**
     * deviceType is dereferenced for FACTORY_RESET and LOCK, so it must be non-null there.
     * deviceMac is read only for LOCK, and delegate may be null.
     */
    public WarningPopup(@NonNull Activity context, WarningPopupType type, DeviceType deviceType, String deviceMac, WarningPopupDelegate delegate) {
        super(context);

        this.activity = context;
        this.delegate = delegate;
        this.type     = type;

        getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
        // Android accepts window features only before content is added, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_warning, null, false);
        setContentView(contentView);

        // Fills every @BindView field from the inflated view. All view access below depends on
        // this running first.
        ButterKnife.bind(this, contentView);

        // INVISIBLE rather than GONE keeps the slope labels' space in the layout for the types
        // that do not show them.
        slopeTitleLbl.setVisibility(type == WarningPopupType.CALIBRATION ? View.VISIBLE :View.INVISIBLE);
        slopeValueLbl.setVisibility(type == WarningPopupType.CALIBRATION ? View.VISIBLE :View.INVISIBLE);

        switch (type) {
            case FACTORY_RESET:
                // FACTORY_RESET builds the name from the enum constant, lower-cased and then
                // passed to capitalizeFirstLetter. LOCK uses getPrettyName plus the MAC instead.
                String deviceName = deviceType.name();
                messageLbl.setText(String.format(Locale.getDefault(), getContext().getString(R.string.factory_reset_warning_message), StringUtils.capitalizeFirstLetter(deviceName.toLowerCase())));
                infoButton.setVisibility(View.GONE);
                infoButton.setEnabled(false);
                break;
            case LOCK:
                messageLbl.setText(String.format(Locale.getDefault(), getContext().getString(R.string.lock_warning_message), deviceType.getPrettyName(), deviceMac));
                break;

            case CALIBRATION:
                messageLbl.setText(getContext().getString(R.string.calibration_procedure_warning_message));
                infoButton.setVisibility(View.GONE);
                infoButton.setEnabled(false);
                break;

            // SMARTPED_FUN is the only type that replaces the title, the icon and both button
            // labels; the other types keep the layout's defaults.
            case SMARTPED_FUN:
                titleLbl.setText(getContext().getString(R.string.funmode_disclaimer_warning_title));
                messageLbl.setText(getContext().getString(R.string.funmode_disclaimer_warning_message));
                infoButton.setVisibility(View.GONE);
                infoButton.setEnabled(false);
                warningIcon.setImageResource(R.drawable.popup_alert_logo);
                backBtnLbl.setText(getContext().getString(R.string.generic_decline));
                confirmBtnLbl.setText(getContext().getString(R.string.generic_accept));
                break;
        }

        // Toggles between the buttons and the info panel
        infoButton.setOnClickListener(v -> {
            // The three other types hide and disable the info button, so only LOCK can reach this
            // toggle.
            if(buttonsLayout.getVisibility() == View.VISIBLE) {
                buttonsLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
            } else {
                buttonsLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        });

        backBtnLbl.setOnClickListener(btn -> {

            // The popup closes before the delegate runs. With a null delegate, the tap just closes
            // it.
            dismiss();
            if(delegate != null) {
                delegate.cancel();
            }
        });

        confirmBtnLbl.setOnClickListener(btn -> {
            // Mirrors the back button, but reports confirm instead of cancel.
            dismiss();
            if(delegate != null) {
                delegate.confirm();
            }
        });


        if(type == WarningPopupType.CALIBRATION) {
            // Debounce drops readings that arrive within 100 ms of each other and passes on only
            // the last one. That happens once 100 ms go by with no new reading.
            hubSubscription = ObservableManager.getInstance().getObservableHubParsedData()
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(dataModelInterface -> {
                        // Debounce emits on RxJava's computation scheduler, so the label change is
                        // handed to ThreadUtils.runOnUiThread.
                        ThreadUtils.runOnUiThread(() -> {
                            float slope = dataModelInterface.getSlope();
                            // Example: a slope of 1.04 shows as "1.0" (or "1,0" in comma locales)
                            // but turns red, because 1.04 > 1.0. Exactly -1.0 or 1.0 stays green.
                            slopeValueLbl.setText(String.format(Locale.getDefault(), "%.1f", slope));
                            // Slope outside [-1, 1] is shown in red
                            if(slope < -1f || slope > 1.0f) {
                                slopeValueLbl.setTextColor(Color.RED);
                            } else {
                                slopeValueLbl.setTextColor(Color.GREEN);
                            }
                        });
                    });
        }

    }

    /**
     * Runs on every dismiss (either button, Back, or the screen hiding the popup), so the hub
     * readings stop however the popup closes.
     */
    @Override
    protected void onStop() {
        // The null check covers non-calibration popups and repeated stops. Resetting the field to
        // null makes a later onStop skip the unsubscribe.
        if(hubSubscription != null) {
            hubSubscription.unsubscribe();
            hubSubscription = null;
        }
        super.onStop();
    }

    /**
     * Chooses the message set, and whether the slope readout and the info button are shown.
     */
    public enum  WarningPopupType {
        CALIBRATION,
        FACTORY_RESET,
        LOCK,
        SMARTPED_FUN
    }

    /**
     * confirm follows a tap on the confirm label and cancel follows the back label. Each is called
     * after the popup has been dismissed.
     */
    public interface WarningPopupDelegate {
        void confirm();
        void cancel();
    }

}
