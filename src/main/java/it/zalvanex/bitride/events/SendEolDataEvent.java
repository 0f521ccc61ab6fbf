/*
 * Holds one EolResponse, stored as given and returned unchanged by getEolData.
 */
package it.zalvanex.bitride.events;

import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

public class SendEolDataEvent {

    private EolResponse eolData;

    public SendEolDataEvent(EolResponse eolData) {
        this.eolData = eolData;
    }

    public EolResponse getEolData() {
        return eolData;
    }
}
