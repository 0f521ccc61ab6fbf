/*
 * Fetches end-of-line information for one device MAC address and broadcasts it on the default
 * EventBus. A caller starts the service with an Intent carrying EXTRA_MAC_ADDRESS; onHandleIntent
 * reads it, makes a blocking request through a new WebServicesManager, and posts an
 * OnBikeInfosUpdatedEvent with the response and the address.
 */
package it.zalvanex.bikesdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import it.zalvanex.bikesdk.events.OnBikeInfosUpdatedEvent;
import it.zalvanex.bikesdk.webservices.WebServicesManager;
import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
@Deprecated
public class UpdateBikeInfosIntentService extends IntentService {
	public static final String EXTRA_MAC_ADDRESS = "it.zalvanex.bitride.update_bike_customer.mac_address";

	public UpdateBikeInfosIntentService() {
		super(UpdateBikeInfosIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		String macAddress = intent.getStringExtra(EXTRA_MAC_ADDRESS);
		Timber.d("Into UpdateBikeInfosIntentService! macAddress: " + macAddress);

		WebServicesManager webServicesManager = new WebServicesManager();
		try {
			// A blocking call is acceptable here because IntentService runs onHandleIntent on a
			// worker thread, one intent at a time.
			EolResponse eolResponse = webServicesManager.getEndOfLineInformationsForMacAddress(macAddress);
			if(eolResponse != null) {
				Timber.d("customer recuperato dal server: " + eolResponse.getCustomer());
			}

			// Posted even when the response is null, so subscribers must handle null; an
			// IOException skips the post, so no event signals failure.
			EventBus.getDefault().post(new OnBikeInfosUpdatedEvent(eolResponse, macAddress));
		} catch (IOException e) {
			Timber.e("Errore durante il recupero delle informazioni relative alla bici dal server", e);
		}
	}
}
