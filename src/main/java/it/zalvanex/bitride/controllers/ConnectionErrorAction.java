package it.zalvanex.bitride.controllers;

import android.content.Context;

import java.util.Date;

import rx.functions.Action1;

/**
 * Adapts an Rx error callback. The emitted object is cast to Throwable, so it must be one, and it
 * is passed on together with the captured context, bike address, coordinates and time.
 */
public final class ConnectionErrorAction implements Action1 {
    private final Context context;
    private final String macAddress;
    private final double latitude;
    private final double longitude;
    private final Date dateTime;

    public ConnectionErrorAction(Context context, String macAddress, double latitude, double longitude, Date dateTime) {
        this.context = context;
        this.macAddress = macAddress;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateTime = dateTime;
    }

    @Override
    public final void call(Object obj) {
        ConnectionViewController.queueRegistrationPositionForRetry(this.context, 
            this.macAddress, 
            this.latitude, 
            this.longitude, 
            this.dateTime, 
            (Throwable) obj);
    }
}
