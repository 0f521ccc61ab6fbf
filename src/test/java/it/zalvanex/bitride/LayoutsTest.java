/*
 * Checks the app's layouts and its generated view bindings without starting the screens that use
 * them. One test inflates every layout in R.layout into a throwaway parent. The other builds each
 * pair's _ViewBinding class in BINDINGS with two inputs. The first is a target allocated without
 * running its constructor. The second is a view inflated from the paired layout. A view the
 * binding looks up that is missing, or of another class, fails there. Both tests collect every
 * failure and compare the list with an empty one, so a run names all broken entries rather than
 * stopping at the first.
 */
package it.zalvanex.bitride;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout the code names inflates, and every committed view binding finds its views, of the
 * classes it casts to, in the layout its class inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Binding class (under it.zalvanex.bitride) and the layout its target inflates. */
    private static final String[][] BINDINGS = {
            {"activities.AuthenticationActivity", "activity_authentication"},
            {"activities.RootActivity", "activity_root"},
            {"custom_ui.ConnectionView", "view_connection"},
            {"custom_ui.EmailValidationPopup", "dialog_bitride_email"},
            {"custom_ui.BitrideDialog", "dialog_bitride"},
            {"custom_ui.FaqExpandedView", "layout_support_faq_expanded"},
            {"custom_ui.SendMailView", "layout_support_send_email"},
            {"custom_ui.WarningPopup", "popup_warning"},
            {"custom_ui.PinPopup", "popup_pin_request"},
            {"custom_ui.BitrideHeader", "view_header"},
            {"fragments.MyDevicesFragment", "fragment_mydevices"},
            {"fragments.MapFragment", "fragment_map"},
            {"fragments.user.PrivacyPolicyFragment", "fragment_privacy_policy"},
            {"fragments.user.ChangePasswordFragment", "fragment_change_password"},
            {"fragments.user.ResetPasswordFragment", "fragment_reset_password"},
            {"fragments.user.RegistrationFragment", "fragment_user_registration"},
            {"fragments.user.LoginFragment", "fragment_login"},
            {"fragments.user.ProfileFragment", "fragment_profile"},
            {"fragments.lock.LockFragment", "fragment_lock"},
            {"fragments.settings.BikePlusSettingsFragment", "fragment_settings_bikeplus"},
            {"fragments.settings.SmartpedSettingsFragment", "fragment_settings_smartped_new"},
            {"fragments.settings.EolFragment", "fragment_settings_eol"},
            {"fragments.settings.GenericSettingsFragment", "fragment_settings_generic"},
            {"fragments.maintenance.FactoryResetFragment", "fragment_maintenance_factory_reset"},
            {"fragments.maintenance.MaintenanceFragment", "fragment_maintenance"},
            {"fragments.maintenance.DeepMemoryResetFragment", "fragment_maintenance_deep_reset"},
            {"fragments.maintenance.RestoreEOLFragment", "fragment_maintenance_eol"},
            {"fragments.support.FeedbackFragment", "fragment_support"},
            {"fragments.support.SendReportFragment", "fragment_support"},
            {"fragments.support.RetrieveInfoFragment$RetrieveInfoYesNoButtonsView", "layout_support_retrieve_info"},
            {"fragments.support.AnalysisFragment$AnalysisButtonsView", "layout_support_analysis"},
            {"fragments.dashboard.BikeGenericDashboardFragment", "fragment_dashboard_generic"},
            {"fragments.dashboard.BikeGenericDashboardFragment", "fragment_dashboard_sparta"},
            {"fragments.dashboard.BikePlusDashboardFragment", "fragment_dashboard_bikeplus"},
            {"fragments.bike.BikeRegistrationFragment", "fragment_bike_registration"},
            {"fragments.info.GenericInfoFragment", "fragment_info_bike"},
            {"fragments.info.SmartpedInfoFragment", "fragment_info_smartped"},
            {"fragments.info.BikePlusModeDetailInfoFragment", "fragment_info_bikeplus_mode_detail"},
            {"fragments.info.BikePlusInfoFragment", "fragment_info_bikeplus"},
            {"adapters.ItemSupportRecycleViewAdapter$ItemSupportViewHolder", "item_support_button"},
            {"adapters.BikePlusInfoModeAdapter$BikePlusInfoModeViewHolder", "item_bikeplus_mode_info"},
            {"adapters.MyDevicesListAdapter$MyDeviceViewHolder", "item_device_list"},
            {"adapters.ItemSupportBikesRecycleViewAdapter$ItemSupportBikesViewHolder", "item_support_icon_button"},
            {"adapters.BluetoothDeviceListAdapter$DeviceViewHolder", "item_bt_device_list"},
    };

    /**
     * Gives inflation an AppCompat activity context and theme; rebuilt before each test.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Inflates into a FrameLayout with attachToRoot true, which a layout whose root is merge
     * requires. It returns the parent, so lookups search the whole inflated tree.
     */
    private View inflate(int layout) {
        FrameLayout parent = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(layout, parent, true);
        return parent;
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<>();
        // Each public field of R.layout is a static int id, read with getInt(null).
        for (Field field : R.layout.class.getFields()) {
            try {
                inflate(field.getInt(null));
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        // Comparing with an empty list puts every recorded failure into the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void everyBindingFindsItsViews() throws Exception {
        // Unsafe is reached by reflection for its allocateInstance, which creates the target
        // without running any constructor or needing its dependencies.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        List<String> failures = new ArrayList<>();
        for (String[] binding : BINDINGS) {
            try {
                // The binding class name is built from the pair, e.g.
                // it.zalvanex.bitride.activities.RootActivity_ViewBinding. Nested ones come out as
                // fragments.support.AnalysisFragment$AnalysisButtonsView_ViewBinding.
                Class<?> bindingClass = Class.forName("it.zalvanex.bitride." + binding[0] + "_ViewBinding");
                Constructor<?> constructor = null;
                for (Constructor<?> candidate : bindingClass.getConstructors()) {
                    // Takes the public constructor with two parameters, the target then the source
                    // view. If several match the last wins; if none match, the null constructor
                    // throws below and is recorded as a failure.
                    if (candidate.getParameterCount() == 2) constructor = candidate;
                }
                // The target is left unconstructed: the binding only assigns its fields.
                Object target = unsafe.getClass().getMethod("allocateInstance", Class.class)
                        .invoke(unsafe, constructor.getParameterTypes()[0]);
                // A layout name missing from R.layout throws NoSuchFieldException, recorded like
                // any other failure.
                View source = inflate(R.layout.class.getField(binding[1]).getInt(null));
                // A lookup failure inside the binding arrives wrapped in
                // InvocationTargetException.
                constructor.newInstance(target, source);
            } catch (Exception e) {
                // Unwraps the cause, so the message names the binding's own error rather than the
                // reflective wrapper.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failures.add(binding[0] + " in " + binding[1] + ": " + cause);
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }
}
