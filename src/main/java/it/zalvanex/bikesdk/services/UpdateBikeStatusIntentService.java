/*
 * Asks the server for a device's stolen/recall status by MAC address and broadcasts the outcome on
 * the default EventBus. The caller supplies the address as EXTRA_MAC_ADDRESS; onHandleIntent
 * performs a synchronous request on IntentService's worker thread and posts an OnBikeStatusUpdated
 * carrying the status and the address.
 */
package it.zalvanex.bikesdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import it.zalvanex.bikesdk.events.OnBikeStatusUpdated;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
@Deprecated
public class UpdateBikeStatusIntentService extends IntentService {
	public static final String EXTRA_MAC_ADDRESS = "it.zalvanex.bitride.update_bike_status.mac_address";

	public UpdateBikeStatusIntentService() {
		super(UpdateBikeStatusIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		String macAddress = intent.getStringExtra(EXTRA_MAC_ADDRESS);
		Timber.d("Into UpdateBikeStatusIntentService! macAddress: " + macAddress);

		WebServicesManager webServicesManager = new WebServicesManager();
		try {
			BikeStolenRecallStatus bikeStatus = webServicesManager.checkBikeStatusWithMacAddressSync(macAddress);
			if(bikeStatus != null) {
				Timber.d("bikeStolenRecallStatus: " + bikeStatus.toString());
			}
			else {
				// A null status is only logged; execution continues and the null is still posted
				// below.
				Timber.e("nessun bike status? C'è stato un cambiamento nei web services?");
			}

			EventBus.getDefault().post(new OnBikeStatusUpdated(bikeStatus, macAddress));
		} catch (IOException e) {
			// On a network failure only a log line is written and no event is posted, so
			// subscribers waiting for a status receive nothing.
			Timber.e("Errore durante la richiesta al server dello stato della bici %s", e.getLocalizedMessage());
		}
	}
}
