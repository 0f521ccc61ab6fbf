/*
 * Shows a dialog that asks for a PIN and also drives a forgot-PIN request. One status field moves
 * between UNKNOWN, WAIT_CONFIRMATION, IN_PROGRESS, ERROR and SUCCESS through the button listeners
 * and the three ForgotPinDelegate callbacks. After each change, updateViewForActualForgotStatus
 * sets which widgets are shown and what they say. The outcome goes to a PinPopupDelegate, as
 * confirmPin with a valid PIN or as cancel, and dismissRequested stops a dismissal made by the
 * buttons from also reporting cancel.
 */
package it.zalvanex.bitride.custom_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.ForgotPinController;
import it.zalvanex.bitride.utils.ValidationFieldHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PinPopup extends Dialog implements ForgotPinController.ForgotPinDelegate {

    @BindView(R.id.popup_pin_request_message)
    TextView messageLbl;
    @BindView(R.id.popup_pin_request_pin_lbl)
    TextView pinLbl;
    @BindView(R.id.popup_pin_request_pin_textfield)
    EditText pinEdiText;
    @BindView(R.id.popup_pin_request_cancel_btn)
    TextView cancelBtnLbl;
    @BindView(R.id.popup_pin_request_forgot_btn)
    TextView forgonBtnLbl;
    @BindView(R.id.popup_pin_request_confirm_btn)
    TextView confirmBntLbl;
    @BindView(R.id.popup_pin_progess_bar)
    ProgressBar progressBar;

    private enum ForgotProcessStatus {
        UNKNOWN,
        WAIT_CONFIRMATION,
        IN_PROGRESS,
        ERROR,
        SUCCESS
    }

    /**
     * Created anew for each forgot-PIN request, with this popup as its delegate.
     */
    private ForgotPinController forgotPinController;
    private ForgotProcessStatus actualForgotProcessStatus = ForgotProcessStatus.UNKNOWN;
    /**
     * Set just before the buttons dismiss the dialog; any other dismissal leaves it false and is
     * reported to the delegate as cancel.
     */
    private boolean dismissRequested = false;

    public interface PinPopupDelegate {
        void confirmPin(String pin);

        void cancel();
    }

    Activity activity;
    private PinPopupDelegate delegate;

    public PinPopup(Activity activity, final PinPopupDelegate delegate, boolean showWrongPinMessage) {
        super(activity);
        this.activity = activity;
        this.delegate = delegate;
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);

        getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_background));

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.popup_pin_request, null, false);
        setContentView(content);
        ButterKnife.bind(this,content);

        // Puts the widgets into the initial UNKNOWN layout.
        updateViewForActualForgotStatus();

        cancelBtnLbl.setOnClickListener((view) -> {

            hideKeyboard();
            // UNKNOWN, ERROR and SUCCESS report cancel, set the flag and dismiss, then run on into
            // the WAIT_CONFIRMATION steps, so every listed case ends with the status back at
            // UNKNOWN. IN_PROGRESS has no case, and the cancel button is hidden in that state.
            switch (actualForgotProcessStatus){
                case UNKNOWN:
                case ERROR:
                case SUCCESS:
                    this.delegate.cancel();
                    dismissRequested = true;
                    this.dismiss();
                case WAIT_CONFIRMATION:
                    actualForgotProcessStatus = ForgotProcessStatus.UNKNOWN;
                    updateViewForActualForgotStatus();
                    break;
            }
        });

        forgonBtnLbl.setOnClickListener((view) -> {

            hideKeyboard();
            // WAIT_CONFIRMATION hides the PIN field and turns the confirm button into the send
            // button for the forgot-PIN request.
            actualForgotProcessStatus = ForgotProcessStatus.WAIT_CONFIRMATION;
            updateViewForActualForgotStatus();
        });

        confirmBntLbl.setOnClickListener((view) -> {

            hideKeyboard();

            // While waiting for confirmation, the confirm button sends the forgot-PIN request, and
            // the popup follows it through the ForgotPinDelegate callbacks below.
            if(actualForgotProcessStatus == ForgotProcessStatus.WAIT_CONFIRMATION){
                forgotPinController = new ForgotPinController(this);
                forgotPinController.sendForgotPinRequest();

            } else if(ValidationFieldHelper.isPinValid(pinEdiText.getText().toString())) {

                // The flag is set before dismiss so the dismiss listener does not also report
                // cancel; the PIN is read after dismissing, from the field that is still bound.
                dismissRequested = true;
                this.dismiss();
                this.delegate.confirmPin(pinEdiText.getText().toString());

            } else {

                final Toast toast = Toast.makeText(activity, activity.getString(R.string.forms_control_pin_too_short_error), Toast.LENGTH_SHORT);
                toast.show();
                // The toast is cancelled after 500 ms, well before LENGTH_SHORT would end it.
                new Handler().postDelayed(() -> toast.cancel(), 500);
            }
        });

        if(showWrongPinMessage){
            this.showWrongPinAnimation();
        }

        // Fires on every dismissal, including the back key, and reads the delegate field when it
        // fires, so a delegate set later through setDelegate receives the cancel.
        setOnDismissListener((dialog) -> {
            if(!dismissRequested){
                this.delegate.cancel();
            }
        });
    }

    public PinPopup(Activity activity, final PinPopupDelegate delegate) {
        this(activity, delegate, false);
    }

    /**
     * Replaces the delegate that the buttons and the dismiss listener use from now on.
     */
    public void setDelegate(PinPopupDelegate delegate) {
        this.delegate = delegate;
    }

    public void resetField() {
        this.pinEdiText.setText("");
    }

    public void showWrongPinAnimation() {
        // The Timer runs its task once after 300 ms on its own background thread. Cancelling it
        // inside the task ends that thread, and the view work is posted to the UI thread because
        // views may only be touched there.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                ThreadUtils.runOnUiThread(() -> {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    pinEdiText.startAnimation(shakeAnimation);
                    // updateViewForActualForgotStatus does not reset this red colour, because it
                    // changes only text and visibility.
                    messageLbl.setText(getContext().getString(R.string.pin_popup_wrong_pin_error).toUpperCase());
                    messageLbl.setTextColor(Color.RED);
                    messageLbl.requestLayout();
                });
            }
        }, 300);
    }

    /**
     * Every case sets the visibility of all seven widgets, so the layout depends only on the
     * current status and not on the previous one.
     */
    private void updateViewForActualForgotStatus(){

        switch (actualForgotProcessStatus){
            case UNKNOWN:

                cancelBtnLbl.setVisibility(View.VISIBLE);
                cancelBtnLbl.setText(activity.getString(R.string.generic_back));
                forgonBtnLbl.setVisibility(View.VISIBLE);
                pinLbl.setVisibility(View.VISIBLE);
                pinEdiText.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                messageLbl.setText(activity.getString(R.string.pin_popup_hint));
                confirmBntLbl.setVisibility(View.VISIBLE);
                confirmBntLbl.setText(activity.getString(R.string.generic_ok));
                break;
            case WAIT_CONFIRMATION:

                cancelBtnLbl.setVisibility(View.VISIBLE);
                cancelBtnLbl.setText(activity.getString(R.string.generic_back));
                forgonBtnLbl.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                pinLbl.setVisibility(View.GONE);
                pinEdiText.setVisibility(View.GONE);
                messageLbl.setText(activity.getString(R.string.pin_popup_forgot));
                confirmBntLbl.setVisibility(View.VISIBLE);
                confirmBntLbl.setText(activity.getString(R.string.pin_popup_forgot_pin_send_btn));
                break;
            // While the request runs, only the message and the progress bar are shown, so the user
            // cannot cancel or resend.
            case IN_PROGRESS:

                cancelBtnLbl.setVisibility(View.GONE);
                cancelBtnLbl.setText(activity.getString(R.string.generic_back));
                messageLbl.setText(activity.getString(R.string.pin_popup_forgot_pin_request_message));
                this.progressBar.setVisibility(View.VISIBLE);
                pinLbl.setVisibility(View.GONE);
                pinEdiText.setVisibility(View.GONE);
                forgonBtnLbl.setVisibility(View.GONE);
                confirmBntLbl.setVisibility(View.GONE);

                break;
            // ERROR and SUCCESS both return to PIN entry with the forgot button shown again, and
            // differ only in the message.
            case ERROR:

                cancelBtnLbl.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                cancelBtnLbl.setText(activity.getString(R.string.generic_back));
                pinLbl.setVisibility(View.VISIBLE);
                pinEdiText.setVisibility(View.VISIBLE);
                forgonBtnLbl.setVisibility(View.VISIBLE);
                messageLbl.setText(activity.getString(R.string.pin_popup_forgot_pin_request_error_message));
                confirmBntLbl.setVisibility(View.VISIBLE);
                confirmBntLbl.setText(activity.getString(R.string.generic_ok));
                break;
            case SUCCESS:

                cancelBtnLbl.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                pinLbl.setVisibility(View.VISIBLE);
                pinEdiText.setVisibility(View.VISIBLE);
                cancelBtnLbl.setText(activity.getString(R.string.generic_back));
                forgonBtnLbl.setVisibility(View.VISIBLE);
                messageLbl.setText(activity.getString(R.string.pin_popup_forgot_pin_request_success_message));
                confirmBntLbl.setVisibility(View.VISIBLE);
                confirmBntLbl.setText(activity.getString(R.string.generic_ok));
                break;
        }
    }

    private void hideKeyboard() {

        // Uses the focused view's window token; when nothing in the dialog has focus, nothing is
        // done.
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Each callback records the new status and redraws the views directly, so it must be called on
     * the UI thread.
     */
    @Override
    public void forgotPinInProgress() {

        this.actualForgotProcessStatus = ForgotProcessStatus.IN_PROGRESS;
        this.updateViewForActualForgotStatus();
    }

    @Override
    public void forgotPinError() {

        this.actualForgotProcessStatus = ForgotProcessStatus.ERROR;
        this.updateViewForActualForgotStatus();
    }

    @Override
    public void forgotPinSuccess() {

        this.actualForgotProcessStatus = ForgotProcessStatus.SUCCESS;
        this.updateViewForActualForgotStatus();
    }
}
