/*
 * Fills SendMailView's four view fields by id and sets them back to null on unbind. The
 * one-argument form uses the view itself as the search root, which suits a view that inflates its
 * layout into itself. Unbind works once, and a further call throws.
 */
package it.zalvanex.bitride.custom_ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.zalvanex.bitride.R;

public class SendMailView_ViewBinding implements Unbinder {
    private SendMailView target;

    @UiThread
    public SendMailView_ViewBinding(SendMailView target) {
        this(target, target);
    }

    @UiThread
    public SendMailView_ViewBinding(SendMailView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or has another view type, naming the field in
        // the message; the lookups are independent of each other.
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.support_feedback_message_edittext, "field 'messageEditText'", EditText.class);
        target.sendMailText = Utils.findRequiredViewAsType(source, R.id.support_feedback_send_mail_text, "field 'sendMailText'", TextView.class);
        target.sendMailLayout = Utils.findRequiredViewAsType(source, R.id.support_feedback_send_mail_layout, "field 'sendMailLayout'", PercentRelativeLayout.class);
        target.sendMailButton = Utils.findRequiredViewAsType(source, R.id.support_feedback_send_mail_button, "field 'sendMailButton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SendMailView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped first so that a repeated unbind fails at the check above instead
        // of nulling fields again.
        this.target = null;

        target.messageEditText = null;
        target.sendMailText = null;
        target.sendMailLayout = null;
        target.sendMailButton = null;
    }
}
