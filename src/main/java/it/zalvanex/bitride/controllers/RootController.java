/*
 * Holds a bike name and PIN in memory between bike registration steps. It also checks the bike
 * SDK's preferences for a reset-km procedure left unfinished on the currently selected bike. The
 * temporary values are lost with the instance.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;

import it.zalvanex.bikesdk.BikeManager;
import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bitride.BitrideApplication;

public class RootController {

    private String tempBikeName;
    private String tempPin;

    private PreferenceController preferenceController;

    public RootController(Context context) {
        preferenceController = new PreferenceController(context);
    }

    public void saveBikeRegistrationParameters(String bikeName, String pin) {
        this.tempBikeName = bikeName;
        this.tempPin = pin;
    }

    public String getTempBikeName() {
        return tempBikeName;
    }

    public String getTempPin() {
        return tempPin;
    }

    public boolean errorInResetKmProcedure() {
        if (getBikeManager().getActualBike() != null) {
            // Verifica se per la bici attuale è rimasta in sospeso
            // una procedura di reset kilometri non completata
            int maintenanceResetNotCompleted = preferenceController.getLastMaintenanceStatusNotCompleted(getBikeManager().getActualBike().getAddress());
            // Any stored value other than -1 is treated as an unfinished procedure; with no bike
            // selected, the method returns false.
            return maintenanceResetNotCompleted != -1;
        }
        return false;
    }

    private BikeManager getBikeManager() {
        return BitrideApplication.getInstance().getBikeManager();
    }

}
