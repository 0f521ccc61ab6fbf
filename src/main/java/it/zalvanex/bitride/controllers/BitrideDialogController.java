/*
 * Builds and shows the app's custom dialogs. These are confirmation dialogs whose content is
 * chosen by BitrideDialogType, a PIN entry dialog that validates input before handing it to a
 * delegate, an info pop-up, and progress and result dialogs for a forgot-PIN request. References
 * to the dialogs currently shown are kept so that a second tap does not open a duplicate and
 * dismiss() can close them. sendForgotPinRequest starts a ForgotPinController with this object as
 * its delegate. The error and success callbacks dismiss the progress dialog, so
 * forgotPinInProgress must have run before either one.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideDialog;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.utils.StringUtils;
import it.zalvanex.bitride.utils.ValidationFieldHelper;

import java.util.Locale;

public class BitrideDialogController implements ForgotPinController.ForgotPinDelegate {

    /**
     * Last dialog built by showDialog. It is used for the double-show guard and by dismiss().
     */
    private BitrideDialog bitrideDialog;
    /**
     * Info pop-up opened from the LOCK dialog's info icon. It is closed by infoDismiss.
     */
    private BitrideDialog infoBitrideDialog;
    /**
     * Created by forgotPinInProgress and dismissed by forgotPinError or forgotPinSuccess.
     */
    private BitrideDialog forgotPinProgressDialog;
    /**
     * Last dialog built by showPinDialog. Its focus is used by hideKeyboard.
     */
    private BitrideDialog pinDialog;
    private ForgotPinController forgotPinController;
    private Context context;
    /**
     * Most recently inflated PIN layout. The confirm button reads the entered PIN from it at click
     * time, not at build time.
     */
    private View pinView;

    /**
     * Selects the icon, texts and button labels in showDialog.
     */
    public enum BitrideDialogType {
        SEND_PIN, CALIBRATION, FACTORY_RESET, LOCK, SMARTPED_FUN
    }

    /**
     * Receives the two button clicks of a showDialog dialog.
     */
    public interface BitrideDialogActionDelegate {
        void onClickLeftButton();
        void onClickRightButton();
    }

    /**
     * The right button receives the PIN only after it passes ValidationFieldHelper.isPinValid.
     * onClickQuestionButton fires from the question label in the PIN layout.
     */
    public interface BitridePinDialogActionDelegate {
        void onClickLeftButton();
        void onClickRightButton(String pin);
        void onClickQuestionButton();
    }

    private boolean dismissRequested = false;

    public BitrideDialogController(Context context) {
        this.context = context;
    }

    /**
     * The bike must be non-null for LOCK, FACTORY_RESET and SEND_PIN, because those cases read its
     * customer or DeviceType. message is only used by LOCK. If the previous dialog is still
     * showing, the call returns before anything is built.
     */
    public void showDialog(BitrideDialogType type, Bike bike, String message, final BitrideDialogActionDelegate actionDelegate) {

        BitrideDialog.BitrideDialogBuilder dialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);

        // Extra check for avoiding double tap showing twice the same dialog
        if (bitrideDialog != null && bitrideDialog.isShowing()) {
            return;
        }

        switch (type) {
            case LOCK:
                // The bike's customer picks the lock icon. Two customer values share one icon,
                // three share another, and every other value gets the green icon.
                switch (bike.getCustomer()) {
                    case FLYKLY:
                    case VELLO:
                        dialogBuilder.setIcon(R.drawable.icon_lock_fk);
                        break;
                    case SPARTA:
                    case VITTORIA:
                    case COOPER:
                        dialogBuilder.setIcon(R.drawable.icon_lock_red);
                        break;
                    default:
                        dialogBuilder.setIcon(R.drawable.icon_lock_green);
                        break;
                }
                dialogBuilder.setTitle(context.getString(R.string.lock_warning_title));
                // The localized template gets the device's pretty name and the caller's message,
                // formatted with the default locale.
                dialogBuilder.setMessage(String.format(Locale.getDefault(), context.getString(R.string.lock_warning_message), DeviceType.fromBike(bike).getPrettyName(), message));
                dialogBuilder.setLeftButton(context.getString(R.string.generic_back), v -> actionDelegate.onClickLeftButton());
                dialogBuilder.setRightButton(context.getString(R.string.generic_confirm), v -> actionDelegate.onClickRightButton());
                // Each tap on the info icon builds a new info dialog whose only button closes it
                // through infoDismiss.
                dialogBuilder.showInfoIcon(true, v -> {

                    BitrideDialog.BitrideDialogBuilder infoDialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);
                    infoDialogBuilder.setTitle(context.getString(R.string.warning_popup_info))
                            .setMessage(context.getString(R.string.lock_info_pop_up_message))
                            .setLeftButton(context.getString(R.string.generic_back), v1 -> infoDismiss());
                    infoBitrideDialog = infoDialogBuilder.create();
                    if (!infoBitrideDialog.isShowing()) {
                        infoBitrideDialog.show();
                    }
                });
                break;
            case FACTORY_RESET:
                dialogBuilder.setIcon(R.drawable.icon_warning);
                dialogBuilder.setTitle(context.getString(R.string.warning_generic_title));
                // The device name here is the DeviceType constant's name in lower case, passed to
                // StringUtils.capitalizeFirstLetter, rather than getPrettyName as in LOCK.
                dialogBuilder.setMessage(String.format(Locale.getDefault(), context.getString(R.string.factory_reset_warning_message), StringUtils.capitalizeFirstLetter(DeviceType.fromBike(bike).name().toLowerCase())));
                dialogBuilder.setLeftButton(context.getString(R.string.generic_back), v -> actionDelegate.onClickLeftButton());
                dialogBuilder.setRightButton(context.getString(R.string.generic_confirm), v -> actionDelegate.onClickRightButton());
                break;
            case CALIBRATION:
                dialogBuilder.setIcon(R.drawable.icon_warning);
                dialogBuilder.setTitle(context.getString(R.string.warning_generic_title));
                dialogBuilder.setMessage(context.getString(R.string.calibration_procedure_warning_message));
                dialogBuilder.setLeftButton(context.getString(R.string.generic_back), v -> actionDelegate.onClickLeftButton());
                dialogBuilder.setRightButton(context.getString(R.string.generic_confirm), v -> actionDelegate.onClickRightButton());
                break;
            case SEND_PIN:
                // The customer-to-icon mapping is the same as in showPinDialog, with a default
                // icon for any unlisted customer.
                switch (bike.getCustomer()) {
                    case FLYKLY:
                        dialogBuilder.setIcon(R.drawable.icon_flykly);
                        break;
                    case VELLO:
                        dialogBuilder.setIcon(R.drawable.icon_vello);
                        break;
                    case SPARTA:
                        dialogBuilder.setIcon(R.drawable.icon_sparta);
                        break;
                    case VITTORIA:
                        dialogBuilder.setIcon(R.drawable.icon_vittoria);
                        break;
                    case COOPER:
                        dialogBuilder.setIcon(R.drawable.icon_cooper);
                        break;
                    case FIXIE:
                        dialogBuilder.setIcon(R.drawable.icon_fixie);
                        break;
                    case ORTLER:
                        dialogBuilder.setIcon(R.drawable.icon_ortler);
                        break;
                    case KOSTKA:
                        dialogBuilder.setIcon(R.drawable.icon_kotska);
                        break;
                    default:
                        dialogBuilder.setIcon(R.drawable.icon_popup_pin_zalvanex);
                        break;
                }
                // SEND_PIN sets no title, only a message, with the right button labelled send.
                dialogBuilder.setMessage(context.getString(R.string.pin_popup_forgot));
                dialogBuilder.setLeftButton(context.getString(R.string.generic_back), v -> actionDelegate.onClickLeftButton());
                dialogBuilder.setRightButton(context.getString(R.string.generic_send), v -> actionDelegate.onClickRightButton());
                break;
            case SMARTPED_FUN:
                dialogBuilder.setIcon(R.drawable.icon_warning);
                dialogBuilder.setTitle(context.getString(R.string.funmode_disclaimer_warning_title));
                dialogBuilder.setMessage(context.getString(R.string.funmode_disclaimer_warning_message));
                dialogBuilder.setLeftButton(context.getString(R.string.generic_decline), v -> actionDelegate.onClickLeftButton());
                dialogBuilder.setRightButton(context.getString(R.string.generic_accept), v -> actionDelegate.onClickRightButton());
                break;
        }

        // Overwrites the stored reference, so dismiss() closes only the most recent dialog.
        bitrideDialog = dialogBuilder.create();
        bitrideDialog.show();
    }

    /**
     * Nothing is shown when bike is null. When forgot is true, the wrong-PIN error replaces the
     * usual hint. A null delegate yields buttons with no callbacks and an inert question label.
     */
    public void showPinDialog(Bike bike, boolean forgot, final BitridePinDialogActionDelegate actionDelegate) {

        BitrideDialog.BitrideDialogBuilder dialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);

        // Extra check for avoiding double tap showing twice the same dialog
        if (pinDialog != null && pinDialog.isShowing()) {
            return;
        }

        if (bike != null) {

            switch (bike.getCustomer()) {
                case FLYKLY:
                    dialogBuilder.setIcon(R.drawable.icon_flykly);
                    break;
                case VELLO:
                    dialogBuilder.setIcon(R.drawable.icon_vello);
                    break;
                case SPARTA:
                    dialogBuilder.setIcon(R.drawable.icon_sparta);
                    break;
                case VITTORIA:
                    dialogBuilder.setIcon(R.drawable.icon_vittoria);
                    break;
                case COOPER:
                    dialogBuilder.setIcon(R.drawable.icon_cooper);
                    break;
                case FIXIE:
                    dialogBuilder.setIcon(R.drawable.icon_fixie);
                    break;
                case ORTLER:
                    dialogBuilder.setIcon(R.drawable.icon_ortler);
                    break;
                case KOSTKA:
                    dialogBuilder.setIcon(R.drawable.icon_kotska);
                    break;
                default:
                    dialogBuilder.setIcon(R.drawable.icon_popup_pin_zalvanex);
                    break;
            }

            // Buttons without listeners are set first. When a delegate is given they are replaced
            // with listener versions, which also changes the left label from back to cancel.
            dialogBuilder.setLeftButton(context.getString(R.string.generic_back));

            if (actionDelegate != null) {
                dialogBuilder.setLeftButton(context.getString(R.string.generic_cancel), v -> actionDelegate.onClickLeftButton());
            }
            dialogBuilder.setRightButton(context.getString(R.string.generic_confirm));
            if (actionDelegate != null) {
                // Reads the PIN from pinView on click. A valid PIN goes to the delegate. An
                // invalid one shows a short toast instead, and the delegate is not called.
                dialogBuilder.setRightButton(context.getString(R.string.generic_confirm), v -> {

                    if (pinView != null) {
                        EditText pinEt = pinView.findViewById(R.id.pin_popup_pin);
                        if (ValidationFieldHelper.isPinValid(pinEt.getText().toString())) {
                            actionDelegate.onClickRightButton(pinEt.getText().toString());
                        } else {
                            Toast toast = Toast.makeText(context, context.getString(R.string.forms_control_pin_too_short_error), Toast.LENGTH_SHORT);
                            toast.show();
                            // The Handler uses the current thread's Looper (the click runs on the
                            // UI thread) and cancels the toast after 500 ms, before LENGTH_SHORT
                            // would end it.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> toast.cancel(), 500);
                        }
                    }
                }, false);
            }

            // getInsertPinView also stores the inflated view in pinView, which the confirm lambda
            // above depends on.
            dialogBuilder.setExtraView(getInsertPinView(actionDelegate));

            if (forgot) {
                dialogBuilder.setMessage(context.getString(R.string.pin_popup_wrong_pin_error));
            } else {
                // This branch runs only when forgot is false, so it always selects the hint text.
                dialogBuilder.setMessage(forgot ? context.getString(R.string.pin_popup_forgot) : context.getString(R.string.pin_popup_hint));
            }

            pinDialog = dialogBuilder.create();
            pinDialog.show();
        }
    }

    /**
     * A new ForgotPinController is created per request, with this object receiving its progress,
     * error and success callbacks.
     */
    public void sendForgotPinRequest() {
        forgotPinController = new ForgotPinController(this);
        forgotPinController.sendForgotPinRequest();
    }

    /**
     * Closes only the main and PIN dialogs; the info and forgot-PIN dialogs are left as they are.
     * The keyboard is hidden before pinDialog is dismissed and nulled, because hideKeyboard reads
     * pinDialog's focused view.
     */
    public void dismiss() {
        if (bitrideDialog != null) {
            bitrideDialog.dismiss();
            bitrideDialog = null;
        }
        if (pinDialog != null) {
            hideKeyboard();
            pinDialog.dismiss();
            pinDialog = null;
        }
    }

    private View getInsertPinView(final BitridePinDialogActionDelegate actionDelegate) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and attachToRoot false, because the dialog builder places
        // the view itself.
        pinView = inflater.inflate(R.layout.pin_popup_layout, null, false);

        TextView label = pinView.findViewById(R.id.pin_popup_pin_lbl);
        EditText pinEt = pinView.findViewById(R.id.pin_popup_pin);
        TextView quest = pinView.findViewById(R.id.pin_popup_quest_lbl);

        label.setTypeface(BitrideFonts.getRegularTypeface(context));
        pinEt.setTypeface(BitrideFonts.getSemiBoldTypeface(context));
        quest.setTypeface(BitrideFonts.getSemiBoldTypeface(context));

        // Without a delegate the question label gets no click listener.
        if (actionDelegate != null) {
            quest.setOnClickListener(v -> actionDelegate.onClickQuestionButton());
        }

        return pinView;
    }

    private void infoDismiss() {
        // The null check makes repeated calls harmless; the field is cleared so a later dialog
        // starts fresh.
        if (infoBitrideDialog != null) {
            infoBitrideDialog.dismiss();
            infoBitrideDialog = null;
        }
    }

    private void hideKeyboard() {

        // Needs pinDialog to be non-null. If nothing in the dialog has focus, no keyboard is
        // hidden.
        View view = pinDialog.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // region ForgotPinDelegate

    @Override
    public void forgotPinInProgress() {
        // Cannot be cancelled by back or outside touch, so it stays until a result callback
        // dismisses it. The icon is animated while the request runs.
        BitrideDialog.BitrideDialogBuilder dialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);
        dialogBuilder.setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIcon(R.drawable.icon_loading)
                .setMessage(context.getString(R.string.pin_popup_forgot_pin_request_message))
                .setIconAnimation(true);
        forgotPinProgressDialog = dialogBuilder.create();
        forgotPinProgressDialog.show();
    }

    @Override
    public void forgotPinError() {
        // Relies on forgotPinProgressDialog having been set by forgotPinInProgress. The error
        // dialog is not stored; the user closes it by touching outside or pressing back.
        forgotPinProgressDialog.dismiss();

        BitrideDialog.BitrideDialogBuilder dialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);
        dialogBuilder.setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setIcon(R.drawable.icon_feedback_negative)
                .setMessage(context.getString(R.string.pin_popup_forgot_pin_request_error_message))
                .create().show();
    }

    @Override
    public void forgotPinSuccess() {
        // Same precondition as forgotPinError. The success dialog is likewise fire-and-forget and
        // cancelable by the user.
        forgotPinProgressDialog.dismiss();

        BitrideDialog.BitrideDialogBuilder dialogBuilder = new BitrideDialog.BitrideDialogBuilder(context);
        dialogBuilder.setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setIcon(R.drawable.icon_feedback_positive)
                .setMessage(context.getString(R.string.pin_popup_forgot_pin_request_success_message))
                .create().show();
    }

    // endregion
}
