/*
 * Drives one connected app through the info pages of three simulated bike kinds in turn: a generic
 * bike, a Bike+ and a Smartped. Each round opens settings, taps the header's right button to reach
 * that kind's info fragment, checks text on it, then walks back to the dashboard before switching
 * bikes, so every round starts from the same screen. openInfo and backToDashboard carry the
 * navigation and text reads a TextView's content as a plain string.
 */
package it.zalvanex.bitride.fragments.info;

import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.fragments.dashboard.BaseConnectedDashboardFragment;
import it.zalvanex.bitride.fragments.settings.BaseSettingsFragment;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.bike.SimulatedBike.Kind;

/** The info page of each kind of bike, from its settings' header; the Bike+ mode details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class InfoPagesTest {

    // Gives back the root view of the info fragment once the shown fragment is an instance of
    // page; while another fragment is still shown the lambda yields null and await keeps waiting.
    private static View openInfo(RootActivity root, Class<?> page) throws InterruptedException {
        ConnectedBike.openSettings(root, BaseSettingsFragment.class);
        click(root.findViewById(R.id.header_right_button_layout)); // info
        return await(() -> page.isInstance(shown(root)) ? shown(root).getView() : null);
    }

    /** Back through the header to the dashboard. */
    private static void backToDashboard(RootActivity root) throws InterruptedException {
        // Taps back at most three times and stops early once the dashboard shows, enough to unwind
        // mode detail, info and settings without clicking past the dashboard.
        for (int i = 0; i < 3 && !(shown(root) instanceof BaseConnectedDashboardFragment); i++) {
            click(root.findViewById(R.id.header_left_button_layout));
        }
        // The loop can end on its last tap before the fragment transaction lands, so the dashboard
        // is still awaited here.
        await(() -> shown(root) instanceof BaseConnectedDashboardFragment);
    }

    // The view under id must be a TextView, or the cast throws.
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void eachKindShowsItsInfoPageAndBikePlusModesTheirDetails() throws Exception {
        // Set once before the first start, so both later switches use the same discovery delay.
        BikeRadio.discoveryMillis = 1000;
        SimulatedBike generic = new SimulatedBike(Kind.GENERIC, "00:11:22:33:44:01");
        RootActivity root = ConnectedBike.start(generic);
        View page = openInfo(root, GenericInfoFragment.class);
        assertEquals("The motor assists you up to 25 km/h.", text(page, R.id.info_generic_top_boost_speed_text_lbl));
        backToDashboard(root);

        SimulatedBike bikePlus = new SimulatedBike(Kind.BIKE_PLUS, "00:11:22:33:44:02");
        ConnectedBike.switchTo(root, generic, bikePlus);
        page = openInfo(root, BikePlusInfoFragment.class);
        RecyclerView modes = page.findViewById(R.id.info_bikeplus_modes_list_view);
        // Scrolling before the list is shown would act on an unlaid list.
        await(modes::isShown);
        // Position 3 may be off screen; scrolling first lets it be laid out.
        modes.scrollToPosition(3); // RANGE_1
        // findViewHolderForAdapterPosition returns null until position 3 is laid out, so the
        // lambda yields null until then and the click lands on the row's item view.
        click(await(() -> modes.findViewHolderForAdapterPosition(3) == null ? null : modes.findViewHolderForAdapterPosition(3).itemView));
        View detail = await(() -> shown(root) instanceof BikePlusModeDetailInfoFragment ? shown(root).getView() : null);
        assertEquals(root.getString(R.string.bikeplus_mode_range_1), text(detail, R.id.info_bikeplus_mode_detail_title_lbl));
        // The detail message is the mode's description, three newlines, then the shared mode note.
        assertEquals("Light assistance for a range of about 55 km.\n\n\n" + root.getString(R.string.info_bikeplus_mode_note),
                text(detail, R.id.info_bikeplus_mode_detail_message_lbl));
        backToDashboard(root);

        // This Smartped runs firmware 8.2; its info page is expected to title the off mode with
        // the 25 km/h pedelec label and to show its bottom title.
        SimulatedBike smartped = new SimulatedBike(Kind.SMARTPED, "00:11:22:33:44:03").setFirmware(8.2f);
        ConnectedBike.switchTo(root, bikePlus, smartped);
        page = openInfo(root, SmartpedInfoFragment.class);
        assertEquals(root.getString(R.string.settings_pedelec_25), text(page, R.id.info_smartped_off_mode_title_lbl));
        assertEquals(View.VISIBLE, page.findViewById(R.id.info_smartped_bottom_title_lbl).getVisibility());
    }
}
