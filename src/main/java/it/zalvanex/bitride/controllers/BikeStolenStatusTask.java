/*
 * Posts a bike's stolen/recall status on the default EventBus when the timer fires, so that
 * subscribers learn about a stolen bike after the code that scheduled it has already signalled an
 * error.
 */
package it.zalvanex.bitride.controllers;

import it.zalvanex.bikesdk.events.OnBikeStatusUpdated;
import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;

import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Task that posts the stolen/recall status of a bike as an OnBikeStatusUpdated event
 */
class BikeStolenStatusTask extends TimerTask {

    final BikeStolenRecallStatus bikeStolenRecallStatus;
    final String bikeMacAddress;
    final DashboardAndSettingsController controller;

    BikeStolenStatusTask(DashboardAndSettingsController controller, BikeStolenRecallStatus bikeStolenRecallStatus, String bikeMacAddress) {
        this.controller = controller;
        this.bikeStolenRecallStatus = bikeStolenRecallStatus;
        this.bikeMacAddress = bikeMacAddress;
    }

    /**
     * Runs on the Timer's background thread, so OnBikeStatusUpdated subscribers receive the stored
     * status and MAC address from that thread unless their subscription says otherwise.
     */
    @Override
    public void run() {
        EventBus.getDefault().post(new OnBikeStatusUpdated(bikeStolenRecallStatus, bikeMacAddress));
    }
}
