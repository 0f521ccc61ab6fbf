/*
 * Shows the splash layout, makes sure location permission is granted, then after three seconds
 * sends the user to login or to the dashboard. onResume either schedules the delayed launch or
 * starts the permission flow, which shows an explanatory dialog whose dismissal asks the system
 * for coarse location. openNextView picks the destination from the AuthenticationController: no
 * cached user goes to login, no internet goes straight to the dashboard, otherwise a login with
 * the saved user decides. startDelayedTimer is shared by onResume, onPause and the timer task.
 */
package it.zalvanex.bitride.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.controllers.AuthenticationController;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;

import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Request code used both for the system permission request and for matching the result in
     * onActivityResult.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION = 12321;

    private AuthenticationController authenticationController;

    private Timer startDelayedTimer;
    private AlertDialog showRequestCoarseLocationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setStatusBarColorLight(false);

        // setAuthenticationController can replace this instance, but it only takes effect if
        // called before openNextView runs.
        authenticationController = new AuthenticationController(this, new UserPreferenceController(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getPermissionsManager().isLocationPermissionAvailable(this)) {
            startDelayedLaunch();
        } else {
            // Without permission no launch is scheduled; showForceLocationPermissionRequest is
            // handed over as the callback for the permission flow.
            getPermissionsManager().requestLocationPermissions(this, this::showForceLocationPermissionRequest);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling and clearing the timer keeps a paused splash from launching, and lets the
        // next onResume schedule a fresh three-second launch.
        if (startDelayedTimer != null) {
            startDelayedTimer.cancel();
            startDelayedTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {
            // A refusal restarts the permission flow, so the screen cannot move on until the
            // result is OK.
            if (resultCode != RESULT_OK) {
                getPermissionsManager().requestLocationPermissions(this, this::showForceLocationPermissionRequest);
            } else {
                openNextView();
            }
        }
    }

    public void setAuthenticationController(AuthenticationController authenticationController) {
        this.authenticationController = authenticationController;
    }

    /**
     * Runs openNextView after 3000 ms on the Timer's own background thread, not on the main
     * thread.
     */
    private void startDelayedLaunch() {
        // The timer is cleared only in onPause, so repeated onResume calls schedule at most one
        // pending launch at a time.
        if (startDelayedTimer == null) {
            final Timer timer = new Timer();
            startDelayedTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling from inside the task ends the Timer thread after this single run;
                    // startDelayedTimer stays set until onPause.
                    timer.cancel();
                    openNextView();
                }
            }, 3000L);
        }
    }

    private void openNextView() {
        if (!authenticationController.isThereAnUserSavedInCache()) {
            showLogin();
        } else {
            if (authenticationController.isInternetAvailable()) {
                // Results are observed on the main thread; onNext does nothing, and only
                // onCompleted opens the dashboard.
                authenticationController.loginWithSavedUser()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(user -> {
                        }, throwable -> {
                            // parsing and network errors still open the dashboard with the cached user
                            if (throwable instanceof MalformedJsonException ||
                                    throwable instanceof JsonSyntaxException ||
                                    throwable instanceof UnknownHostException) {
                                showDashboard();
                            } else {
                                // Any other error type sends the user back to the login screen.
                                showLogin();
                            }
                        }, this::showDashboard);
            } else {
                // Offline, the cached user is enough to open the dashboard without contacting the
                // server.
                showDashboard();
            }
        }

    }

    /**
     * Both destinations start without a transition animation and finish the splash, so Back does
     * not return to it.
     */
    private void showDashboard() {
        Intent rootActivity = new Intent(getApplicationContext(), RootActivity.class);
        rootActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(rootActivity);
        finish();
    }

    private void showLogin() {
        Intent authActivity = new Intent(getApplicationContext(), AuthenticationActivity.class);
        authActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(authActivity);
        finish();
    }

    public void showForceLocationPermissionRequest() {
        // Only one dialog at a time: a new one is built when none exists or the previous one is no
        // longer showing.
        if (showRequestCoarseLocationDialog == null || !showRequestCoarseLocationDialog.isShowing()) {
            // The OK button has no listener and simply dismisses the dialog, and every dismissal
            // triggers the system permission request.
            showRequestCoarseLocationDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.gps_permissions_request_title))
                    .setMessage(getString(R.string.gps_permissions_request_message))
                    .setNeutralButton(getString(R.string.generic_ok), null)
                    .setOnDismissListener(dialog -> startRequestForCoarseLocation())
                    .show();
        }
    }

    private void startRequestForCoarseLocation() {
        // The system request is skipped when coarse location is already granted, so dismissing the
        // dialog then does nothing more.
        if (ContextCompat
                .checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_ACCESS_COARSE_LOCATION);
        }
    }
}
