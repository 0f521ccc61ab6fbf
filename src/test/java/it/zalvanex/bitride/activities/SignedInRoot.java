package it.zalvanex.bitride.activities;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.data_models.User;
import it.zalvanex.bitride.model.preferences.UserPreferenceController;
import stubs.host.Host;

/**
 * Test set-up shared by the drawer's screens: a user known to the replacement server and cached as
 * the login caches it, then RootActivity started as the splash starts it for a cached user.
 */
public final class SignedInRoot {

    public static final String EMAIL = "rider@example.com";
    public static final String PASSWORD = "a-long-password";

    private SignedInRoot() { }

    public static RootActivity start() {
        Host.server().addUser("Anna", "Rossi", EMAIL, PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        new UserPreferenceController(app).setBitrideUserInfo(new User("Anna", "Rossi", EMAIL, PASSWORD));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
        return root;
    }

    /** A bike saved on this phone as the SDK saves the bike it registered or connected to. */
    public static Bike saveBike(String mac, String name, Customer customer) {
        Bike bike = new Bike();
        bike.setAddress(mac);
        bike.setName(name);
        bike.setPin("1234");
        bike.setEmail(EMAIL);
        bike.setFwVersion("075");
        bike.setCustomer(customer);
        bike.setRegistrationDate(new Date());
        bike.saveIntoSharedPreferences(RuntimeEnvironment.getApplication());
        return bike;
    }

    /** Opens the drawer, taps the row and lets the drawer finish closing (no frames slide it here). */
    public static void tapDrawerRow(RootActivity root, int rowId) {
        root.drawerLayout.openDrawer(Gravity.START, false);
        root.findViewById(rowId).performClick();
        root.drawerLayout.closeDrawer(Gravity.START, false);
        idle();
    }

    public static Fragment shown(RootActivity root) {
        idle();
        return root.getSupportFragmentManager().findFragmentById(R.id.root_fragment_container);
    }

    public static View click(View view) {
        view.performClick();
        idle();
        return view;
    }

    /**
     * Polls for at most 20 s (a busy two-core machine is slow) until the supplier gives neither
     * null nor false: each round sleeps (for the app's threads) and moves the main looper's clock
     * on as far (for its delayed tasks).
     */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for a dialog with one button that reads OK, and taps it. */
    public static void tapOkInDialog() throws InterruptedException {
        String ok = RuntimeEnvironment.getApplication().getString(R.string.generic_ok);
        click(await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView button = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.popup_rental_center_lbl);
            return button != null && button.isShown() && ok.contentEquals(button.getText()) ? button : null;
        }));
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
