/*
 * Dialog that asks for a code and reports the user's choice to a delegate: confirm with the typed
 * code, resend, or cancel. The constructor inflates and binds the layout, applies fonts and wires
 * three button handlers. Each handler sets dismissRequested before dismissing, so the dismiss
 * listener does not call cancel a second time. Any dismissal not started by a button reaches
 * delegate.cancel through that listener. With showWrongCodeError, an error toast appears about 500
 * ms after construction.
 */
package it.zalvanex.bitride.custom_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.BitrideFonts;

import java.util.Timer;
import java.util.TimerTask;

public class EmailValidationPopup extends Dialog {

    /**
     * Kept for building toasts and looking up strings in the click handlers.
     */
    Activity activity;

    @BindView(R.id.email_validation_popup_icon)                 ImageView iconImage;
    @BindView(R.id.email_validation_popup_title_lbl)            TextView titleLbl;
    @BindView(R.id.email_validation_popup_message_lbl)          TextView messageLbl;

    @BindView(R.id.email_validation_popup_insert_code_label)    TextView insertCodeLbl;
    @BindView(R.id.email_validation_popup_code_edittext)        EditText codeEditText;

    @BindView(R.id.email_validation_popup_back_btn_lbl)         TextView backBtnLbl;
    @BindView(R.id.email_validation_popup_resend_btn_lbl)       TextView resendBtnLbl;
    @BindView(R.id.email_validation_popup_confirm_btn_lbl)      TextView confirmBtnLbl;

    /**
     * Set to true by each button handler before dismiss, so the dismiss listener can tell a button
     * dismissal from any other kind.
     */
    private boolean dismissRequested = false;

    private EmailValidationPopupDelegate delegate;

    public EmailValidationPopup(Activity activity, EmailValidationPopupDelegate delegate) {
        this(activity, delegate,false);
    }


    public EmailValidationPopup(final Activity activity, EmailValidationPopupDelegate delegate, boolean showWrongCodeError) {
        super(activity);

        this.activity = activity;
        this.delegate = delegate;

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_bitride_email, null, false);
        setContentView(layout);
        // Binds against the inflated layout, which is now the content; the fields must be set
        // before the typeface and listener calls below use them.
        ButterKnife.bind(this, layout);

        Typeface regularTypeface = BitrideFonts.getRegularTypeface(getContext());
        Typeface semiBoldTypeface = BitrideFonts.getSemiBoldTypeface(getContext());

        iconImage.setImageResource(R.drawable.icon_popup_pin_zalvanex);
        titleLbl.setTypeface(semiBoldTypeface);
        messageLbl.setTypeface(regularTypeface);
        insertCodeLbl.setTypeface(regularTypeface);
        codeEditText.setTypeface(semiBoldTypeface);
        backBtnLbl.setTypeface(semiBoldTypeface);
        // The flag is set before delegate.cancel and dismiss, so the dismiss listener skips its
        // own cancel and the delegate is told only once.
        backBtnLbl.setOnClickListener(v -> {
            dismissRequested = true;
            delegate.cancel();
            dismiss();
        });
        resendBtnLbl.setTypeface(semiBoldTypeface);
        // Resend closes the dialog; this class does not reopen it or start any further code entry.
        resendBtnLbl.setOnClickListener(v -> {
            dismissRequested = true;
            delegate.resendCode();
            dismiss();
        });
        confirmBtnLbl.setTypeface(semiBoldTypeface);
        confirmBtnLbl.setOnClickListener(v -> {
            // Only an empty field is rejected, with no trimming: "" shows a toast and keeps the
            // dialog open, while " " is passed unchanged to confirmCode.
            if (codeEditText.getText().toString().isEmpty()) {
                Toast toast = Toast.makeText(activity, activity.getString(R.string.forms_control_empty_error), Toast.LENGTH_SHORT);
                toast.show();

                // Cancels the toast after 500 ms, so it disappears sooner than LENGTH_SHORT would.
                new Handler().postDelayed(toast::cancel, 500);
            } else {
                dismissRequested = true;
                delegate.confirmCode(codeEditText.getText().toString());
                dismiss();
            }
        });

        if (showWrongCodeError){
            //Show wrong code error
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadUtils.runOnUiThread(() ->
                    {
                        Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.email_validation_wrong_code_error), Toast.LENGTH_SHORT);
                        toast.show();

                        new Handler().postDelayed(toast::cancel, 500);
                    });
                }
            }, 500);
        }

        // Registered last. It covers every dismissal that did not come from a button and turns it
        // into a cancel.
        this.setOnDismissListener(dialog -> {
            if (!dismissRequested) {
                this.delegate.cancel();
            }
        });
    }

    /**
     * Clears only the typed code; fonts, listeners and dismissRequested stay as they were.
     */
    public void resetFields () {
        codeEditText.setText("");
    }

    /**
     * Callbacks are invoked from the click handlers or the dismiss listener, which run on the UI
     * thread.
     */
    public interface EmailValidationPopupDelegate {
        void confirmCode(String code);
        void resendCode();
        void cancel();
    }
}
