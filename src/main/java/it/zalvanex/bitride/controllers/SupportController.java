/*
 * Routes the support screens and builds and sends support emails for the currently connected bike
 * or the single cached one. Navigation requests are posted as events on the default EventBus
 * rather than acting on views directly, so a subscriber elsewhere opens fragments, URLs and FAQ
 * layouts. getFragmentForIssue picks the next screen from firmware version, active fault flags,
 * state of charge and bike name, read through the application's BikeManager. The issue type chosen
 * with setIssueType is held in a field and later written into connected-device reports, so it must
 * be set before such a report is sent. Mail text is assembled by generateFeedbackMail and sent
 * through WebServicesManager with Basic credentials built from the stored user.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.os.Build;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.utils.AppInfoUtils;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.BaseActivity;
import it.zalvanex.bitride.custom_ui.SendMailView;
import it.zalvanex.bitride.events.OpenFragmentEvent;
import it.zalvanex.bitride.events.OpenURLIntent;
import it.zalvanex.bitride.events.ShowFaqExpandedLayoutEvent;
import it.zalvanex.bitride.fragments.support.DocumentsManualsFragment;
import it.zalvanex.bitride.model.data_models.EmailBikeInfo;
import it.zalvanex.bitride.model.enums.FaultType;
import it.zalvanex.bitride.model.enums.SupportFragmentsType;
import it.zalvanex.bitride.model.preferences.SettingsPreferenceController;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import it.zalvanex.bitride.webservices.WebServicesManager;
import it.zalvanex.bitride.webservices.datamodel.response.CommonResponse;

import java.util.ArrayList;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import rx.subjects.PublishSubject;

import timber.log.Timber;

public class SupportController {

    public static final String TAG = "SupportController";

    /**
     * Fixed list of issues a user can pick; toString returns the human-readable text, which is
     * what ends up in the "Selected issue" line of a connected-device report.
     */
    public enum IssueType {
        ISSUE_1("HUB turns ON but doesn’t assist"),
        ISSUE_2("Activation procedure doesn't work"),
        ISSUE_3("The warning icon is always shown"),
        ISSUE_4("Other issues");

        private final String text;

        IssueType(String s) {
            text = s;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Context given to the constructor; sending and bike lookups take their own Context argument
     * instead.
     */
    private Context context;
    private SettingsPreferenceController settingsPreferenceController;
    /**
     * Null until setIssueType is called with an index from 0 to 3; read by sendUserFeedbackEmail
     * when it builds the mail.
     */
    private IssueType issueType;
    /**
     * Captured once in the constructor, so a later change of the user's unit preference is not
     * seen by this instance.
     */
    private boolean isKmPreference;

    public SupportController(Context mContext) {
        this.context = mContext;
        this.settingsPreferenceController = new SettingsPreferenceController(mContext);

        UserPreferenceController userPreferenceController = new UserPreferenceController(mContext);
        // With no stored user info the preference defaults to kilometres. Otherwise the stored
        // user's own flag is used.
        this.isKmPreference = userPreferenceController.getBitrideUserInfo() == null || userPreferenceController.getBitrideUserInfo().isKmPreference();
    }

    //===================== Active Fragment -------------------------------------------------------

    public void openFragment(SupportFragmentsType fragmentType, BaseActivity.SlideAnimation animation) {
        // Both overloads only post an OpenFragmentEvent; whichever subscriber is registered on the
        // default bus does the actual fragment transaction.
        EventBus.getDefault().post(new OpenFragmentEvent(fragmentType, animation));
    }

    /**
     * The varargs are passed on as the event payload, e.g. the suggestion string resource returned
     * by getFragmentForIssue.
     */
    public void openFragment(SupportFragmentsType fragmentType, BaseActivity.SlideAnimation animation, Object... data) {
        EventBus.getDefault().post(new OpenFragmentEvent(fragmentType, animation, data));
    }

    //===================== Bike Cache List -------------------------------------------------------

    public ArrayList<Bike> getCachedDevices(Context mContext) {
        // Reads the bike list saved in shared preferences on each call, not a copy kept by this
        // controller.
        return Bike.retrieveBikesListFromSharedPreferences(mContext);
    }

    //===================== Current Active Fragment Logic -----------------------------------------

    public Object[] getFragmentForIssue(int clickedItem) {
        // Starts empty, so with a connected bike an index outside 1 to 4 returns a zero-length
        // array.
        Object data[] = new Object[0];

        // Without a connected bike every index leads back to the plain SUPPORT screen.
        Bike actualBike = BitrideApplication.getInstance().getBikeManager().getActualBike();

        if (actualBike == null) {
            data = new Object[]{SupportFragmentsType.SUPPORT};
        } else {
            // Live data of the connected bike; only its state of charge is read from this
            // reference, fault checks go through getActualDataModel.
            DataModelInterface dataModelInterface = BitrideApplication.getInstance().getBikeManager().getData();

            // Items 1 and 2 run diagnostics; items 3 and 4 always go to the information-gathering
            // screen.
            switch (clickedItem) {
                case 1:

                    // The firmware version string is parsed as an integer, so it must be purely
                    // numeric; 75 is compared where the logs say 7.5. Example: "80" passes, "74"
                    // and a null version fall through to SUPPORT_RETRIVE_INF0_1.
                    if (actualBike.getFwVersion() != null && Integer.parseInt(actualBike.getFwVersion()) >= 75) {
                        Timber.d("FW >= 7.5:" + Integer.parseInt(actualBike.getFwVersion()));

                        // Stops at the first active hardware fault, since any single one is enough
                        // to send the user to information gathering.
                        boolean hwFaultsDetected = false;
                        for (FaultType fault : FaultType.getDeviceHWFaults()) {
                            if (fault.isActive(getActualDataModel())) {
                                hwFaultsDetected = true;
                                break;
                            }
                        }

                        // Example: version "80", no hardware fault, state of charge 15 gives
                        // SUPPORT_ANALYSIS_PAGE_2 with suggestion_1_2; at 20 or above the bike
                        // name and the activation fault decide.
                        if (!hwFaultsDetected) {
                            Timber.d("HW FAULTS NOT DETECTED");
                            if (dataModelInterface.getSoc() >= 20) {
                                Timber.d("SOC >= 20:" + dataModelInterface.getSoc());
                                // Substring match on the bike name, so any name containing
                                // "SmartPed" skips the activation fault check.
                                if (actualBike.getName().contains("SmartPed")) {
                                    Timber.d("DEVICE IS A SMARTPED");
                                    data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};

                                } else {
                                    Timber.d("DEVICE IS NOT A SMARTPED");
                                    Timber.d("ACTIVATION_PROCEDURE_FAULT:" + FaultType.ACTIVATION_PROCEDURE_FAULT.isActive(getActualDataModel()));
                                    // Only an active activation procedure fault yields an analysis
                                    // page with a suggestion; otherwise the user is asked for more
                                    // information.
                                    if (FaultType.ACTIVATION_PROCEDURE_FAULT.isActive(getActualDataModel())) {
                                        data = new Object[]{SupportFragmentsType.SUPPORT_ANALYSIS_PAGE_1, R.string.support_suggestion_1_1};
                                    } else {
                                        data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                                    }
                                }

                            } else {
                                Timber.d("SOC < 20");
                                data = new Object[]{SupportFragmentsType.SUPPORT_ANALYSIS_PAGE_2, R.string.support_suggestion_1_2};
                            }

                        } else {
                            Timber.d("HW FAULTS DETECTED");
                            // Active hardware faults skip the charge and name checks entirely.
                            data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                        }

                    } else {
                        Timber.d("FW < 7.5");
                        data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                    }

                    break;

                case 2:

                    // Same firmware and hardware-fault gate as item 1, but no state-of-charge or
                    // name check follows.
                    if (actualBike.getFwVersion() != null && Integer.parseInt(actualBike.getFwVersion()) >= 75) {
                        Timber.d("FW >= 7.5");

                        boolean hwFaultsDetected = false;
                        for (FaultType fault : FaultType.getDeviceHWFaults()) {
                            if (fault.isActive(getActualDataModel())) {
                                hwFaultsDetected = true;
                                break;
                            }
                        }

                        if (!hwFaultsDetected) {
                            Timber.d("HW FAULTS NOT DETECTED");

                            Timber.d("ACTIVATION_PROCEDURE_FAULT:" + FaultType.ACTIVATION_PROCEDURE_FAULT.isActive(getActualDataModel()));
                            // Both outcomes open SUPPORT_ANALYSIS_PAGE_1; only the suggestion
                            // string differs with the activation fault flag.
                            if (FaultType.ACTIVATION_PROCEDURE_FAULT.isActive(getActualDataModel())) {
                                data = new Object[]{SupportFragmentsType.SUPPORT_ANALYSIS_PAGE_1, R.string.support_suggestion_2_1};
                            } else {
                                data = new Object[]{SupportFragmentsType.SUPPORT_ANALYSIS_PAGE_1, R.string.support_suggestion_2_2};
                            }

                        } else {
                            Timber.d("HW FAULTS DETECTED");
                            data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                        }

                    } else {
                        Timber.d("FW < 7.5");
                        data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                    }

                    break;

                case 3:

                    data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                    break;

                case 4:

                    data = new Object[]{SupportFragmentsType.SUPPORT_RETRIVE_INF0_1};
                    break;
            }
        }

        // Element 0 is the fragment type and an optional element 1 a string resource id, ready to
        // be spread into openFragment's varargs.
        return data;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    /**
     * Indices 0 to 3 map to ISSUE_1 to ISSUE_4; any other value leaves the previous selection, or
     * null, in place.
     */
    public void setIssueType(int clickedItem) {
        switch (clickedItem) {
            case 0:
                issueType = IssueType.ISSUE_1;
                break;

            case 1:
                issueType = IssueType.ISSUE_2;
                break;

            case 2:
                issueType = IssueType.ISSUE_3;
                break;

            case 3:
                issueType = IssueType.ISSUE_4;
                break;
        }
    }

    //===================== Open URL --------------------------------------------------------------

    public void openPrivacyUrl() {

        String language = new UserPreferenceController(BitrideApplication.getInstance().getApplicationContext()).getDefaultLanguage();

        openURL("http://www.vendor.example/bitride-mybike-app-privacy-policy/");
    }

    public void openWarrantyUrl() {

        String language = new UserPreferenceController(BitrideApplication.getInstance().getApplicationContext()).getDefaultLanguage();
        // Builds the warranty PDF name from the document type and the user's default language.
        // Example: language "it" gives the WARRANTY text followed by "_it.pdf".
        openURL("http://www.vendor.example/" + DocumentsManualsFragment.DocumentsManualsType.WARRANTY.toString() + "_" + language + ".pdf");
    }

    public void openDocumentUrl(String documentName, String language) {

        String userLanguage = new UserPreferenceController(BitrideApplication.getInstance().getApplicationContext()).getDefaultLanguage();
        // Combines two languages, the document's and the user's. Example: documentName "manual",
        // language "en", user language "it" produces "manual_en_it.pdf".
        openURL("http://www.vendor.example/" + documentName + "_" + language + "_" + userLanguage + ".pdf");
    }

    /**
     * URLs are opened by the subscriber to OpenURLIntent, not by this class.
     */
    private void openURL(String url) {
        EventBus.getDefault().post(new OpenURLIntent(url));
    }

    //===================== Problem Analisys ------------------------------------------------------

    public void showFaqExpandedLayoutEvent(int resId, float y) {
        // The vertical position is forwarded unchanged, so the receiving view can place the
        // expanded FAQ layout at that offset.
        EventBus.getDefault().post(new ShowFaqExpandedLayoutEvent(resId, y));
    }

    //===================== Connected Bike --------------------------------------------------------

    public EmailBikeInfo getEmailBikeInfoFromConnectedBike(Context mContext) {
        // Returns null when no bike is connected and the cache holds zero or more than one bike,
        // so callers must handle null before sending a REPORT_CONNECTED mail.
        EmailBikeInfo emailBikeInfo = null;

        BikeManager bikeManager = BitrideApplication.getInstance().getBikeManager();

        // A connected bike supplies live total and partial kilometres from the BikeManager data.
        if (bikeManager != null && bikeManager.getActualBike() != null) {

            Bike bike = bikeManager.getActualBike();

            emailBikeInfo = new EmailBikeInfo(
                    bike.getAddress(), bike.getName(), bike.getCustomer(), bike.getHubSerialNumber(), bike.getFwVersion(),
                    bikeManager.getData().getTotalKm(), bikeManager.getData().getPartialKm(), bike.getWheelLength(), bike.getFrontRingGear(), bike.getRearRingGear());

        } else {

            // A cached bike is used only when exactly one is stored, since otherwise there is no
            // way to tell which one the report is about.
            if (Bike.retrieveBikesListFromSharedPreferences(mContext).size() == 1) {
                Bike bike = Bike.retrieveBikesListFromSharedPreferences(mContext).get(0);

                // Offline, partial kilometres are reported as 0 and the total is the last value
                // sent, rounded. Example: 1234.6 becomes 1235.
                emailBikeInfo = new EmailBikeInfo(
                        bike.getAddress(), bike.getName(), bike.getCustomer(), bike.getHubSerialNumber(), bike.getFwVersion(),
                        Math.round(bike.getLastTotalKmSent()), 0, bike.getWheelLength(), bike.getFrontRingGear(), bike.getRearRingGear());
            }
        }

        return emailBikeInfo;
    }

    //===================== Send Feedback Email ---------------------------------------------------

    public PublishSubject<CommonResponse> sendUserFeedbackEmail(Context mContext, SendMailView.SendMailType mailType, EmailBikeInfo emailBikeInfo, String emailContent) {
        // Basic authentication uses the stored user's email and password, so a stored user is
        // required here; only the constructor allows it to be missing.
        String auth = null;
        UserPreferenceController userPreferenceController = new UserPreferenceController(mContext);
        auth = Credentials.basic(userPreferenceController.getBitrideUserInfo().getEmail(), userPreferenceController.getBitrideUserInfo().getPassword());

        // Recipient, sender, subject and body all derive from mailType. The issueType field is
        // read at this point, so setIssueType must run first for a REPORT_CONNECTED mail.
        return new WebServicesManager().sendSupportEmail(emailRecepientForMailType(mailType), emailSenderForMailType(mailType), emailSubjectForMailType(mailType), generateFeedbackMail(mContext, mailType, issueType, emailBikeInfo, emailContent), auth);
    }

    //===================== Current Data Model ----------------------------------------------------

    private DataModelInterface getActualDataModel() {
        // Fetched fresh on each call so fault checks see the bike's current data.
        return BitrideApplication.getInstance().getBikeManager().getData();
    }

    //===================== Measurement Unit ------------------------------------------------------

    public boolean isKmUnitPreferenceForCurrentUser() {
        return isKmPreference;
    }

    //--------------------------------------------------------------------------------------------
    //region: [ Private Methods ]
    //--------------------------------------------------------------------------------------------

    private String emailRecepientForMailType(SendMailView.SendMailType typeOfMail) {
        // Feedback and both report types go to different addresses. A type not listed would leave
        // the empty string.
        String sendTo = "";
        switch (typeOfMail) {
            case FEEDBACK:
                sendTo = "app@vendor.example";
                break;

            case REPORT_CONNECTED:
                sendTo = "support@vendor.example";
                break;

            case REPORT_NOT_CONNECTED:
                sendTo = "support@vendor.example";
                break;
        }

        return sendTo;
    }

    /**
     * All three mail types currently share the same sender.
     */
    private String emailSenderForMailType(SendMailView.SendMailType typeOfMail) {
        String sender = "";
        switch (typeOfMail) {
            case FEEDBACK:
                sender = "noreply@vendor.example";
                break;

            case REPORT_CONNECTED:
                sender = "noreply@vendor.example";
                break;

            case REPORT_NOT_CONNECTED:
                sender = "noreply@vendor.example";
                break;
        }

        return sender;
    }

    /**
     * The subject distinguishes whether the device was connected, matching the body layout chosen
     * in generateFeedbackMail.
     */
    private String emailSubjectForMailType(SendMailView.SendMailType typeOfMail) {
        String subject = "";
        switch (typeOfMail) {
            case FEEDBACK:
                subject = "Bitride user's suggestions";
                break;

            case REPORT_CONNECTED:
                subject = "Bitride user's support request (device connected)";
                break;

            case REPORT_NOT_CONNECTED:
                subject = "Bitride user's support request (device not connected)";
                break;
        }

        return subject;
    }

    /**
     * Each branch fills a String.format template whose %s placeholders must match the arguments in
     * count and order. Adding a field means changing both together.
     */
    private String generateFeedbackMail(Context mContext, SendMailView.SendMailType typeOfMail, IssueType issueType, EmailBikeInfo bikeInfo, String emailContent) {
        String appVersion = AppInfoUtils.getAppVersion(mContext);

        String mailContent = "";
        UserPreferenceController userPreferenceController = new UserPreferenceController(mContext);

        // A type not handled here returns an empty body.
        switch (typeOfMail) {
            case FEEDBACK: {
                mailContent = String.format("BITRIDE USER'S DATA" + "\n\n" +
                                "Client name:\t%s\n" +
                                "Client surname:\t%s\n" +
                                "Client email:\t%s\n\n" +
                                "--------------------------------------------------------------------------------------\n\n"
                                + "MOBILE INFO\n" +

                                "Os type:\t%s\n" +
                                "Os version:\t%s\n" +
                                "Device brand:\t%s\n" +
                                "Device model:\t%s\n" +
                                "App version:\t%s\n\n" +

                                "--------------------------------------------------------------------------------------\n\n"
                                + "MESSAGE OF THE BITRIDE USER\n\n" +
                                "%s\n" + "\n" +

                                "The Bitride team",

                        userPreferenceController.getBitrideUserInfo().getName(),
                        userPreferenceController.getBitrideUserInfo().getLastName(),
                        userPreferenceController.getBitrideUserInfo().getEmail(),
                        "Android",
                        Build.VERSION.RELEASE,
                        Build.BRAND,
                        Build.MODEL,
                        appVersion,
                        emailContent);
            } break;

            // Requires a non-null bikeInfo and a set issueType, since both are dereferenced in the
            // arguments below.
            case REPORT_CONNECTED: {
                // Each active fault is appended followed by a newline and tab, so every name lands
                // on its own indented line. Example: faults A and B give "\n\tA\n\tB\n\t"; none
                // gives just "\n\t".
                String detectedHwFaults = "\n\t";
                for (FaultType fault : FaultType.getDeviceHWFaults()) {
                    if (fault.isActive(getActualDataModel())) {
                        detectedHwFaults = detectedHwFaults + fault.toString() + "\n\t";
                    }
                }

                // Warnings are collected the same way from the warning list, checked against the
                // current live data.
                String detectedWarnings = "\n\t";
                for (FaultType fault : FaultType.getDeviceWarnings()) {
                    if (fault.isActive(getActualDataModel())) {
                        detectedWarnings = detectedWarnings + fault.toString() + "\n\t";
                    }
                }

                mailContent = String.format("BITRIDE USER'S DATA" + "\n\n" +
                                "Client name:\t%s\n" +
                                "Client surname:\t%s\n" +
                                "Client email:\t%s\n\n" +
                                "--------------------------------------------------------------------------------------\n\n"
                                + "MOBILE INFO\n" +

                                "Os type:\t%s\n" +
                                "Os version:\t%s\n" +
                                "Device brand:\t%s\n" +
                                "Device model:\t%s\n" +
                                "App version:\t%s\n\n" +

                                "--------------------------------------------------------------------------------------\n\n"
                                + "DEVICE INFO\n" +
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

                                "--------------------------------------------------------------------------------------\n\n"
                                + "USERS'S ISSUE\n" +
                                "Selected issue:\t%s\n" +
                                "Other information:\t%s\n\n" +

                                "Thank you for contacting us! We follow up with you shortly!\n\n" +

                                "Bests\n" + "\n" +

                                "The Bitride team",

                        userPreferenceController.getBitrideUserInfo().getName(),
                        userPreferenceController.getBitrideUserInfo().getLastName(),
                        userPreferenceController.getBitrideUserInfo().getEmail(),
                        "Android",
                        Build.VERSION.RELEASE,
                        Build.BRAND,
                        Build.MODEL,
                        appVersion,
                        bikeInfo.getMacAddress(),
                        bikeInfo.getDeviceName(),
                        bikeInfo.getCustomer().toString(),
                        bikeInfo.getHubSN(),
                        bikeInfo.getFwVersion(),
                        bikeInfo.getTotalKilometers(),
                        bikeInfo.getPartialKilometers(),
                        detectedHwFaults,
                        detectedWarnings,
                        bikeInfo.getWheelLength(),
                        bikeInfo.getFrontRingGear(),
                        bikeInfo.getRearRingGear(),
                        issueType.toString(),
                        emailContent);
            } break;

            // The issue line is a fixed text here rather than the selected issueType, so this
            // branch works even when no issue was chosen.
            case REPORT_NOT_CONNECTED: {
                mailContent = String.format("BITRIDE USER'S DATA" + "\n\n" +
                                "Client name:\t%s\n" +
                                "Client surname:\t%s\n" +
                                "Client email:\t%s\n\n" +
                                "--------------------------------------------------------------------------------------\n\n"
                                + "MOBILE INFO\n" +

                                "Os type:\t%s\n" +
                                "Os version:\t%s\n" +
                                "Device brand:\t%s\n" +
                                "Device model:\t%s\n" +
                                "App version:\t%s\n\n" +

                                "--------------------------------------------------------------------------------------\n\n"
                                + "USERS'S ISSUE\n" +
                                "Selected issue:\t%s\n" +
                                "Other information:\t%s\n\n" +

                                "Thank you for contacting us! We follow up with you shortly!\n\n" +

                                "Bests\n" + "\n" +

                                "The Bitride team",

                        userPreferenceController.getBitrideUserInfo().getName(),
                        userPreferenceController.getBitrideUserInfo().getLastName(),
                        userPreferenceController.getBitrideUserInfo().getEmail(),
                        "Android",
                        Build.VERSION.RELEASE,
                        Build.BRAND,
                        Build.MODEL,
                        appVersion,
                        "Others issues",
                        emailContent);
            } break;
        }

        // Returned as plain text; the web service call sends it as the mail body.
        return mailContent;
    }

    //endregion: [ Private Methods ]

}
