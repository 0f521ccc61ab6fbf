package it.zalvanex.bitride.controllers;

import android.content.Context;

import java.util.Date;

import rx.functions.Action1;

/**
 * Adapts an Rx error callback. The emitted object is cast to Throwable, so it must be one, and it
 * is passed on together with the captured context, text, values and date.
 */
public final class ConnectionErrorAction implements Action1 {
    private final Context context;
    private final String text;
    private final double firstValue;
    private final double secondValue;
    private final Date date;

    public ConnectionErrorAction(Context context, String text, double firstValue, double secondValue, Date date) {
        this.context = context;
        this.text = text;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.date = date;
    }

    @Override
    public final void call(Object obj) {
        ConnectionViewController._lambda$null$1(this.context, 
            this.text, 
            this.firstValue, 
            this.secondValue, 
            this.date, 
            (Throwable) obj);
    }
}
