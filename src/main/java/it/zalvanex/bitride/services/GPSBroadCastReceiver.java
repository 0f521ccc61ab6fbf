/*
 * Whenever a broadcast reaches this receiver, whatever its action, it checks whether the GPS
 * location provider is enabled right now and posts that state as a GPSEnabled event on the default
 * EventBus.
 */
package it.zalvanex.bitride.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import it.zalvanex.bitride.events.GPSEnabled;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GPSBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive");

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            EventBus.getDefault().post(new GPSEnabled(true));
        else
            EventBus.getDefault().post(new GPSEnabled(false));
    }
}
