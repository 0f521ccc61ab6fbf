/*
 * Wraps one EmailBikeInfo object, stored as given and returned unchanged by its getter, with no
 * copying.
 */
package it.zalvanex.bitride.events;

import it.zalvanex.bitride.model.data_models.EmailBikeInfo;

public class SendEmailBikeInfoEvent {

    private EmailBikeInfo emailBikeInfo;

    public SendEmailBikeInfoEvent(EmailBikeInfo emailBikeInfo) {
        this.emailBikeInfo = emailBikeInfo;
    }

    public EmailBikeInfo getEmailBikeInfo() {
        return emailBikeInfo;
    }
}
