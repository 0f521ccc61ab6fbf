/*
 * Tests the map screen's service-centre markers. The test opens Maps from the drawer, calls
 * onMapReady with a RecordingMap and waits for five markers. It checks each marker against the
 * list cached on disk, then the info window and the dial intent it starts. Finally it points the
 * server URL at an address where no server answers and repeats, so the markers must come from the
 * cache. The URL property is restored in finally, so later code reaches the server again.
 */
package it.zalvanex.bitride.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.utils.LocalPersistance;
import it.zalvanex.bitride.webservices.datamodel.response.ServiceCenter;
import stubs.host.server.ReplacementServer;

/**
 * The map screen up to Google's renderer: the renderer's onMapReady call is made by the test with
 * a GoogleMap that records what the app gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Indexed by scServiceCenterType: slot 0 has no icon, and types 1 to 3 map to the headquarter,
     * service-centre and dealer marker drawables.
     */
    private static final int[] ICONS = {0, R.drawable.ic_marker_headquarter, R.drawable.ic_marker_service_center, R.drawable.ic_marker_zalvanex_dealer};

    @Test
    public void serviceCentresFromTheServerAreCachedAndMarkedAndTheirInfoWindowDials() throws Exception {
        RootActivity root = SignedInRoot.start();
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_maps_layout);
        MapFragment mapScreen = (MapFragment) SignedInRoot.shown(root);
        RecordingMap map = new RecordingMap();
        // Called directly, since the renderer that would normally call it can't run in the test.
        mapScreen.onMapReady(map.map);
        SignedInRoot.await(() -> map.markers.size() == 5);
        // Once the markers are placed, the loading indicator is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, mapScreen.getView().findViewById(R.id.pbLoading).getVisibility());

        @SuppressWarnings("unchecked")
        List<ServiceCenter> cached = (ArrayList<ServiceCenter>) LocalPersistance.readObjectFromFile(root, "cachedmarkers");
        assertEquals(5, cached.size());
        // Markers are expected in the cache's order, so index i pairs a cached centre with the
        // i-th marker options.
        for (int i = 0; i < cached.size(); i++) {
            ServiceCenter centre = cached.get(i);
            assertEquals(centre.scLatitude, map.markerOptions.get(i).getPosition().latitude, 1e-9);
            Bitmap icon = RecordingMap.bitmapOf(map.markerOptions.get(i).getIcon());
            // The expected icon is the resource decoded and scaled to 150 by 150 without
            // filtering; sameAs then compares the pixels.
            Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(root.getResources(), ICONS[centre.scServiceCenterType]), 150, 150, false);
            assertTrue(expected.sameAs(icon));
        }

        // The fifth cached centre is compared with the fifth recorded marker, again relying on the
        // shared order.
        ServiceCenter dealer = cached.get(4);
        View window = map.infoWindowFor(map.markers.get(4));
        assertEquals(dealer.scName, ((TextView) window.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(dealer.scPhoneNumber, ((TextView) window.findViewById(R.id.tvPhoneNumber)).getText().toString());
        // Tapping the info window must start a dial intent whose data is "tel:" followed by the
        // centre's number.
        map.tapInfoWindow(map.markers.get(4));
        Intent dial = Shadows.shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + dealer.scPhoneNumber, dial.getDataString());

        // With the server out of reach the markers come from the cache.
        String server = System.getProperty(ReplacementServer.URL_PROPERTY);
        System.setProperty(ReplacementServer.URL_PROPERTY, "http://127.0.0.1:9");
        try {
            RecordingMap offline = new RecordingMap();
            mapScreen.onMapReady(offline.map);
            SignedInRoot.await(() -> offline.markers.size() == 5);
            // An info window is still built for a marker loaded from the cache.
            assertNotNull(offline.infoWindowFor(offline.markers.get(0)));
        } finally {
            System.setProperty(ReplacementServer.URL_PROPERTY, server);
        }
    }
}
