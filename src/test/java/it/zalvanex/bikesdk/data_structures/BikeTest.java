/*
 * Saves one bike through Bike's own preference methods, then reads it back, lists and counts it,
 * re-saves it with a cached customer and deletes it. Each step is checked against the same
 * application context's preferences. The count of one therefore relies on this test's application
 * holding no other saved bike.
 */
package it.zalvanex.bikesdk.data_structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import it.zalvanex.bikesdk.enums.Customer;

/**
 * The bikes kept on the phone: saved, found again by MAC in either form, listed and counted.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeTest {

    @Test
    public void savedBikeIsReadBackByEitherFormOfItsMac() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed instant, so the read-back can be compared exactly.
        Date registered = new Date(1700000000000L);
        new Bike("AABBCCDDEEFF", "rider@example.org", "1234", "Bike+Mario", "7.5", Customer.VELLO, registered,
                12.5f, true, false, true, null, 2205, 42, 18, "HUB1").saveIntoSharedPreferences(context);

        // Looks the bike up with colons, although it was saved as AABBCCDDEEFF; the later reads
        // use the plain form, so both spellings are exercised.
        Bike bike = Bike.retrieveFromSharedPreferences(context, "AA:BB:CC:DD:EE:FF");
        assertEquals("Bike+Mario", bike.getName());
        assertEquals("1234", bike.getPin());
        assertEquals(Customer.VELLO, bike.getCustomer());
        // Compares whole seconds, e.g. 1700000000000 ms / 1000 = 1700000000 on both sides, so a
        // stored form that drops milliseconds still passes.
        assertEquals(registered.getTime() / 1000, bike.getRegistrationDate().getTime() / 1000);
        assertTrue(bike.isFavourite() && bike.isRecall() && !bike.isStolen());
        assertEquals(2205, bike.getWheelLength());
        assertEquals(1, Bike.bikeSavedCount(context));
        assertEquals("AABBCCDDEEFF", Bike.retrieveBikesListFromSharedPreferences(context).get(0).getAddress());

        // A customer cached from the server takes the place of the stored one.
        bike.setCachedCustomer(Customer.SPARTA);
        bike.saveIntoSharedPreferences(context);
        assertEquals(Customer.SPARTA, Bike.retrieveFromSharedPreferences(context, "AABBCCDDEEFF").getCustomer());

        // After deletion the lookup gives null and the count drops back to zero.
        bike.deleteFromSharedPreferences(context);
        assertNull(Bike.retrieveFromSharedPreferences(context, "AABBCCDDEEFF"));
        assertEquals(0, Bike.bikeSavedCount(context));
    }
}
