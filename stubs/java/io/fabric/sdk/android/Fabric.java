/*
 * Stand-in for io.fabric.sdk.android.Fabric (the start-up of a remote crash-reporting service, not
 * served by any registry): it keeps the context and kits it is given and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final Object[] kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context, kits);
        }
        return instance;
    }
}
