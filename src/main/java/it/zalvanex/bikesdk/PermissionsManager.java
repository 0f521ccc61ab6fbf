/*
 * Checks location permission through the support-library compat helpers. On API 23 and above, when
 * coarse location is denied, it asks the caller to prompt the user through a callback instead of
 * requesting the permission itself.
 */
package it.zalvanex.bikesdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsManager {

    public void requestLocationPermissions(Context context, PermissionManagerInterface pmi) {
        // Runtime permissions exist only from API 23 (M). On older versions the callback is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow

            if (checkAccessCoarseLocationPermission(context) == PackageManager.PERMISSION_DENIED) {
                pmi.showForceLocationPermissionRequest();
            }
        }
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as an int, not a boolean.
     */
    public int checkAccessCoarseLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True if either fine or coarse location is granted, so coarse alone is enough.
     */
    public boolean isLocationPermissionAvailable(Context context) {
        return (isAccessFineLocationGranted(context)
                || isAccessCoarseLocationGranted(context));
    }

    private boolean isAccessFineLocationGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAccessCoarseLocationGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Implemented by the caller to show its own permission prompt.
     */
    public interface PermissionManagerInterface {

        void showForceLocationPermissionRequest();
    }
}
