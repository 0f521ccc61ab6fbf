/*
 * Holds app-wide constants: contact addresses and subjects for support and feedback mail, three
 * mail body templates built from shared section titles, and a few numeric limits. The templates
 * are compile-time constants, because every part joined into them is itself a static final String
 * literal.
 */
package it.zalvanex.bitride.utils;

public class Constants {
    public static final String ZALVANEX_ROOT_URL = "http://www.company.example/";

    // contacts
    public static final String EMAIL_REPORT_RECEPIENT = "support@company.example";
    public static final String EMAIL_FEEDBACK_RECEPIENT = "feedback@company.example";
    public static final String EMAIL_SIGNATURE = "The Bitride team";

    // feedback
    public static final String FEEDBACK_EMAIL_SENDER = "noreply@company.example";
    /**
     * Each mail kind has its own subject, while feedback and problem mail use the same sender
     * value.
     */
    public static final String FEEDBACK_EMAIL_SUBJECT = "Bitride user's suggestions";
    public static final String EMAIL_MESSAGE_USER_TITLE = "MESSAGE OF THE BITRIDE USER";

    // problems (connected)
    public static final String PROBLEMS_EMAIL_SENDER = "noreply@company.example";
    public static final String PROBLEMS_EMAIL_SUBJECT = "Bitride user's support request (device connected)";
    public static final String EMAIL_USERDATA_TITLE = "BITRIDE USER'S DATA";
    public static final String EMAIL_MOBILE_INFO_TITLE = "MOBILE INFO";
    public static final String EMAIL_MESSAGE_USER_ISSUE = "USERS'S ISSUE";
    public static final String EMAIL_MESSAGE_DEVICE_INFO = "DEVICE INFO";
    /**
     * Appended literally to the templates, so any % added here would be read as a format
     * specifier.
     */
    public static final String EMAIL_PROBLEMS_SIGNATURE = "Thank you for contacting us! We follow up with you shortly!\n\nBests\n\nThe Bitride team";

    // problems (not connected)
    public static final String PROBLEMS_NOTC_EMAIL_SUBJECT = "Bitride user's support request (device not connected)";

    /**
     * Body for a support request sent with a device connected. Its 22 %s placeholders take, in
     * order, 3 user fields, 5 phone and app fields, and 12 device fields from MAC address to rear
     * ring gear, then the selected issue and other information. Passing fewer arguments to
     * String.format throws MissingFormatArgumentException, while extra arguments are ignored.
     */
    public static final String EMAIL_PROBLEMS_STRUCTURE = EMAIL_USERDATA_TITLE + "\n\n" +
            "Client name:\t%s\n" +
            "Client surname:\t%s\n" +
            "Client email:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MOBILE_INFO_TITLE + "\n" +
            "Os type:\t%s\n" +
            "Os version:\t%s\n" +
            "Device brand:\t%s\n" +
            "Device model:\t%s\n" +
            "App version:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MESSAGE_DEVICE_INFO + "\n" +
            "Mac address:\t%s\n" +
            "Device name:\t%s\n" +
            "Customer:\t%s\n" +
            "HUB serial number:\t%s\n" +
            "FW version:\t%s\n" +
            "Total kilometers [km]:\t%s\n" +
            "Partial kilometers [km]:\t%s\n\n" +
            "Detected faults:\t%s\n" +
            "Detected warnings:\t%s\n" +
            "Wheel length [mm]:\t%s\n" +
            "Front ring gear:\t%s\n" +
            "Rear ring gear:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MESSAGE_USER_ISSUE + "\n" +
            "Selected issue:\t%s\n" +
            "Other information:\t%s\n\n" +
            EMAIL_PROBLEMS_SIGNATURE;

    /**
     * Same layout without the device section, so it takes 10 %s values: 3 user fields, 5 phone and
     * app fields, then the issue and other information.
     */
    public static final String EMAIL_PROBLEMS_NOTC_STRUCTURE = EMAIL_USERDATA_TITLE + "\n\n" +
            "Client name:\t%s\n" +
            "Client surname:\t%s\n" +
            "Client email:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MOBILE_INFO_TITLE + "\n" +
            "Os type:\t%s\n" +
            "Os version:\t%s\n" +
            "Device brand:\t%s\n" +
            "Device model:\t%s\n" +
            "App version:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MESSAGE_USER_ISSUE + "\n" +
            "Selected issue:\t%s\n" +
            "Other information:\t%s\n\n" +
            EMAIL_PROBLEMS_SIGNATURE;

    /**
     * Feedback body with 9 %s values: the same 8 user and phone fields, then the user's message.
     */
    public static final String EMAIL_FEEDBACK_STRUCTURE = EMAIL_USERDATA_TITLE + "\n\n" +
            "Client name:\t%s\n" +
            "Client surname:\t%s\n" +
            "Client email:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MOBILE_INFO_TITLE + "\n" +
            "Os type:\t%s\n" +
            "Os version:\t%s\n" +
            "Device brand:\t%s\n" +
            "Device model:\t%s\n" +
            "App version:\t%s\n\n" +
            "--------------------------------------------------------------------------------------\n\n" +
            EMAIL_MESSAGE_USER_TITLE + "\n\n" +
            "%s\n\n" +
            EMAIL_SIGNATURE;

    public static final int MAX_MOTOR_POWER = 250; // watt

    public static final double FIRST_TEMPERATURE_THRESHOLD = 65.0; // °C
    public static final double SECOND_TEMPERATURE_THRESHOLD = 85.0; // °C

    public static final int THUMB_OFFSET = 28;
}
