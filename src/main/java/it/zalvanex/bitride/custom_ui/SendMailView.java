/*
 * Builds a support panel with a message field and a send control that emails the message through
 * SupportController. Typing enables sending once the text is longer than nine characters. Tapping
 * the send layout then hides the keyboard, shows a progress dialog and subscribes to
 * sendUserFeedbackEmail, ending in either a success alert that returns to support or an error
 * alert. The controller, type and bike info must be set through their setters before the tap,
 * because the click handler reads them only at that moment.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.controllers.SupportController;
import it.zalvanex.bitride.fragments.support.BaseSupportFragment;
import it.zalvanex.bitride.model.data_models.EmailBikeInfo;
import it.zalvanex.bitride.utils.BitrideFonts;

import rx.android.schedulers.AndroidSchedulers;

public class SendMailView extends PercentRelativeLayout{

    /**
     * The type is passed to the controller and picks the success branch, so it must be non-null
     * when the response arrives, since a switch on a null enum throws.
     */
    public enum SendMailType{
        FEEDBACK,
        REPORT_NOT_CONNECTED,
        REPORT_CONNECTED
    };

    @BindView(R.id.support_feedback_send_mail_button) ImageButton sendMailButton;
    @BindView(R.id.support_feedback_message_edittext) EditText messageEditText;
    @BindView(R.id.support_feedback_send_mail_text) TextView sendMailText;
    @BindView(R.id.support_feedback_send_mail_layout) PercentRelativeLayout sendMailLayout;

    /**
     * Mirrors the length check in the text watcher and starts false, so an untouched field cannot
     * be sent.
     */
    private boolean sendMail = false;
    private String emailRecepient = "";
    private String emailSender = "";
    private String emailSubject = "";
    private String emailBody = "";
    private SendMailType sendMailType;
    private EmailBikeInfo emailBikeInfo;
    private SupportController supportController;

    /**
     * The fragment supplies keyboard hiding, dialogs and navigation; the layout is inflated into
     * this view itself.
     */
    public SendMailView(BaseSupportFragment baseSupportFragment,Context context) {
        super(context);

        View view = inflate(context, R.layout.layout_support_send_email, this);
        // Binding must come before the typeface calls, because the view fields are null until it
        // runs.
        ButterKnife.bind(this,view);

        sendMailText.setTypeface(BitrideFonts.getRegularTypeface(getContext()));
        messageEditText.setTypeface(BitrideFonts.getRegularTypeface(getContext()));
        messageEditText.setSelection(0);

        sendMailLayout.setOnClickListener((v) -> {
            if(sendMail) {

                baseSupportFragment.hideKeyboard();

                baseSupportFragment.showProgressDialogWithTitleAndMessage(R.drawable.icon_loading, "", context.getString(R.string.support_feedback_sending_email));

                // The text is read at tap time, and results are observed on the main thread, so
                // the dialog and navigation calls below run on the UI thread.
                supportController.sendUserFeedbackEmail(context, sendMailType, emailBikeInfo, messageEditText.getText().toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((emailResponse) -> {


                        baseSupportFragment.hideProgressDialog();

                        // Every type shows the same success alert, and pressing OK returns to
                        // support with no animation.
                        switch (sendMailType) {
                            case FEEDBACK:
                                baseSupportFragment.showAlertDialog(R.drawable.icon_feedback_positive, "", context.getString(R.string.support_feedback_email_sent), context.getString(R.string.generic_ok), (dialogView) -> {
                                    baseSupportFragment.goToSupport(BaseActivity.SlideAnimation.NO_ANIMATION);
                                }, null, null);
                                break;

                            case REPORT_CONNECTED:
                            case REPORT_NOT_CONNECTED:

                                baseSupportFragment.showAlertDialog(R.drawable.icon_feedback_positive, "", context.getString(R.string.support_feedback_email_sent), context.getString(R.string.generic_ok), (dialogView) -> {
                                    baseSupportFragment.goToSupport(BaseActivity.SlideAnimation.NO_ANIMATION);
                                }, null, null);
                                break;

                        }

                    }, (th) -> {
                        // On failure the progress dialog is closed and the throwable's message
                        // becomes the alert text.
                        baseSupportFragment.hideProgressDialog();

                        baseSupportFragment.showAlertDialog(R.drawable.icon_feedback_negative, context.getString(R.string.generic_error_title), th.getMessage());
                    });
            }else{
                // Reached while the message has nine characters or fewer.
                baseSupportFragment.showAlertDialog(R.drawable.icon_feedback_negative, context.getString(R.string.generic_error_title), context.getString(R.string.support_feedback_email_error_length));
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "hello" (5 characters) keeps sending disabled, while exactly 10 characters, such
                // as "helloworld", enables it and swaps the button icon.
                if(s.length() > 9){
                    sendMail = true;
                    sendMailButton.setImageResource(R.drawable.icon_send_enabled);
                }else{
                    sendMail = false;
                    sendMailButton.setImageResource(R.drawable.icon_send_disabled);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This constructor only calls super, so nothing is inflated or bound, the view fields stay
     * null and no listeners are set.
     */
    public SendMailView(Context context){
        super(context);
    }

    public void setSupportController(SupportController supportController) {
        this.supportController = supportController;
    }

    public void setType(SendMailType type){
        this.sendMailType = type;
    }

    public void setEmailBikeInfo(EmailBikeInfo emailBikeInfo){ this.emailBikeInfo = emailBikeInfo;}
}
