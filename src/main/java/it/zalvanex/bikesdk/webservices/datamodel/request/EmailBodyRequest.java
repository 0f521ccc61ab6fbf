package it.zalvanex.bikesdk.webservices.datamodel.request;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only body, set once here. Under Gson's default settings, a null argument is left out of
 * the JSON unless serializeNulls is enabled.
 */
public class EmailBodyRequest {

    //It is the recipient email
    @SerializedName("EmailRecipient")
    private String emailRecipient;

    //It is the sender email
    @SerializedName("EmailSender")
    private String emailSender;

    //subject of the mail
    @SerializedName("EmailSubject")
    private String emailsubject;

    //It is the text of the mail
    @SerializedName("EmailBody")
    private String emailBody;

    public EmailBodyRequest(String emailRecipient, String emailSender, String emailsubject, String emailBody) {
        this.emailRecipient = emailRecipient;
        this.emailSender = emailSender;
        this.emailsubject = emailsubject;
        this.emailBody = emailBody;
    }
}
