package it.zalvanex.bitride.events;

/**
 * Asks the activity to show an alert with this title and message.
 */
public class ShowAlertDialogEvent {

    private String title;
    private String message;

    public ShowAlertDialogEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
