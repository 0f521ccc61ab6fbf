/*
 * Tests the My devices list. Three bikes are saved one after another, and the list is reopened
 * after each. Each favourite check reads the saved Bike flag and requires the row's star drawable
 * to agree with it. With two bikes already starred, starring a third keeps the third and leaves
 * only one of the others starred. Tapping a row's customer area opens that customer's web link.
 */
package it.zalvanex.bitride.fragments;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;

@RunWith(RobolectricTestRunner.class)
public class MyDevicesFragmentTest {

    /**
     * The three MACs differ only in the last byte.
     */
    private static final String ALPHA = "00:00:00:00:00:0A", BETA = "00:00:00:00:00:0B", GAMMA = "00:00:00:00:00:0C";

    /**
     * Set at the start of the test and read by every helper below.
     */
    private RootActivity root;

    @Test
    public void savedBikesAreListedWithTwoFavouritesAtMostAndTheMakersLink() throws Exception {
        root = SignedInRoot.start();
        // The phone meets the bikes one by one; the first two become favourites by themselves.
        SignedInRoot.saveBike(ALPHA, "Bike_Alpha", Customer.ZALVANEX);
        openMyDevices();
        SignedInRoot.saveBike(BETA, "Bikep_Beta", Customer.VELLO);
        openMyDevices();
        SignedInRoot.saveBike(GAMMA, "SmartPed_Gamma", Customer.FLYKLY);
        openMyDevices();
        assertEquals(3, list().getAdapter().getItemCount());
        // The first two saved bikes became favourites without a tap, and the third did not.
        assertFavourites(true, true, false);

        // A star taken off stays off when the list is read again; a third one takes a place.
        click(row("Alpha").findViewById(R.id.device_bike_favourite_icon_img));
        assertFavourites(false, true, false);
        // Reopening reads the saved flags again, so the removed star must not come back.
        openMyDevices();
        assertFavourites(false, true, false);
        click(row("Gamma").findViewById(R.id.device_bike_favourite_icon_img));
        assertFavourites(false, true, true);
        // Beta and Gamma are starred, so starring Alpha keeps Alpha and unstars exactly one of
        // them, keeping the total at two.
        click(row("Alpha").findViewById(R.id.device_bike_favourite_icon_img));
        assertTrue(favourite(ALPHA));
        assertEquals(1, (favourite(BETA) ? 1 : 0) + (favourite(GAMMA) ? 1 : 0));

        click(row("Beta").findViewById(R.id.device_customer_layout));
        Intent link = Shadows.shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://" + root.getString(R.string.customers_vello_link), link.getDataString());
    }

    /** From another screen, as My devices doesn't open over itself. */
    private void openMyDevices() {
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_ride_layout);
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_mydevices_layout);
        assertTrue(SignedInRoot.shown(root) instanceof MyDevicesFragment);
    }

    private RecyclerView list() {
        // The list of whatever fragment is shown, so this works only while My devices is on
        // screen.
        return SignedInRoot.shown(root).getView().findViewById(R.id.mydevices_list);
    }

    /** The row of the bike, scrolled into view. */
    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and idling bind the holder at position i; without them
            // findViewHolderForAdapterPosition can return null for rows off screen.
            list.scrollToPosition(i);
            SignedInRoot.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched on the shown label, which lacks the type prefix: saved "Bike_Alpha"
            // is found as "Alpha".
            if (((TextView) row.findViewById(R.id.device_bike_name_lbl)).getText().toString().equals(name)) return row;
        }
        // No row carries the name, so the test fails here.
        throw new AssertionError(name + " is not listed");
    }

    private void assertFavourites(boolean alpha, boolean beta, boolean gamma) {
        assertEquals(alpha, favourite(ALPHA));
        assertEquals(beta, favourite(BETA));
        assertEquals(gamma, favourite(GAMMA));
    }

    private boolean favourite(String mac) {
        // Idle first so that a preceding click has been applied before the saved flag is read.
        SignedInRoot.idle();
        boolean saved = Bike.retrieveFromSharedPreferences(root, mac).isFavourite();
        // The row is looked up by the saved name with its type removed, matching how rows are
        // labelled.
        View star = row(Bike.bikeNameWithoutType(Bike.retrieveFromSharedPreferences(root, mac).getName())).findViewById(R.id.device_bike_favourite_icon_img);
        // The star must be icon_star_on for a favourite and icon_star_off otherwise.
        assertEquals(saved ? R.drawable.icon_star_on : R.drawable.icon_star_off, Shadows.shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
        return saved;
    }
}
