/*
 * Gson-mapped request body for an email; the constructor sets all four fields once, and each is
 * written under its capitalised JSON key.
 */
package it.zalvanex.bitride.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;

public class EmailBodyRequest {

    @SerializedName("EmailRecipient")
    private String emailRecipient;
    @SerializedName("EmailSender")
    private String emailSender;

    @SerializedName("EmailSubject")
    private String emailsubject;

    @SerializedName("EmailBody")
    private String emailBody;


    /**
     * Arguments map in order to recipient, sender, subject and body; none is checked for null.
     */
    public EmailBodyRequest(String to, String from, String subject, String message){

        this.emailRecipient = to;
        this.emailSender = from;
        this.emailsubject = subject;
        this.emailBody = message;
    }

}
