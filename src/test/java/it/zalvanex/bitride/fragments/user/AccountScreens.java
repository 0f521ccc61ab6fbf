package it.zalvanex.bitride.fragments.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.zalvanex.bitride.R;
import stubs.host.server.ReplacementServer;

/**
 * What the account tests share: the location permission the screens ask for, bounded waiting for
 * the replacement server's answers, and reading what the user sees.
 */
public final class AccountScreens {

    /** The activities a test opened: the test methods of a class share EventBus's registrations. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AccountScreens() { }

    /** Builds the activity as the app starts it, with the location permission already granted. */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        OPENED.add(controller);
        idle();
        return controller.get();
    }

    /** Stops and destroys what the test opened, so that it hears no later test's events. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock kept in step with the real one, until the condition holds,
     * for at most ten seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    /**
     * Submits while the server holds its answers, leaves the screens, then lets the answer reach
     * the app: the main thread must throw nothing, as an app that crashes would.
     */
    public static void leaveBeforeTheAnswer(ReplacementServer server, Runnable submit, String what, BooleanSupplier answered) throws InterruptedException {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        Throwable[] thrown = new Throwable[1];
        main.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            synchronized (server) {
                submit.run();
                closeAll();
            }
            waitUntil(what, answered);
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        assertNull(thrown[0]);
    }

    /** The next activity the app started, waited for. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil("an activity is started", () ->
                (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_fragment_container);
    }

    public static void type(Fragment fragment, int editTextId, String text) {
        ((EditText) fragment.getView().findViewById(editTextId)).setText(text);
    }

    public static void click(Fragment fragment, int viewId) {
        fragment.getView().findViewById(viewId).performClick();
        idle();
    }

    /** Clicks a view of the dialog shown last (a BitrideDialog's buttons, a popup's). */
    public static void clickInDialog(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        idle();
    }

    /** The message of the app's dialog (BitrideDialog) shown last, or null while none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View label = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_bitride_message_lbl);
        return label == null ? null : ((TextView) label).getText().toString();
    }
}
