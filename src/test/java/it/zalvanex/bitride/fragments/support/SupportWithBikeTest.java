package it.zalvanex.bitride.fragments.support;

import static it.zalvanex.bitride.activities.SignedInRoot.await;
import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.BitrideApplication;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.ConnectedBike;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.controllers.SupportController;
import stubs.host.bike.BikeRadio;
import stubs.host.bike.SimulatedBike;
import stubs.host.server.ReplacementServer.Mail;

/** The problem pages with the simulated bike. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BikeRadio.RadioAdapter.class, BikeRadio.RadioDevice.class})
public class SupportWithBikeTest {

    private RootActivity root;

    /** From Support, which is shown. */
    private void openProblems() throws InterruptedException {
        tapRow(2);
        await(() -> shown(root) instanceof ProblemsFragment);
    }

    private void tapRow(int i) {
        SupportTest.tapRow(root, i);
    }

    private String suggestion() {
        return ((TextView) shown(root).getView().findViewById(R.id.support_analysis_suggestion_text)).getText().toString();
    }

    /**
     * A Smartped with a low battery, known to this phone but not connected: page two's inline
     * ConnectionView connects it and the problems open; its suggestion pages; a report naming the
     * issue tapped (a Smartped has no issue 2, so the second row is issue 3) with the bike's data;
     * then the bike goes out of range on the first retrieve page with two bikes on this phone, so
     * there is no bike's data to read.
     */
    @Test
    public void problemsWithTheBike() throws Exception {
        SimulatedBike bike = new SimulatedBike(SimulatedBike.Kind.SMARTPED, "00:11:22:33:44:02").setBattery(15);
        ConnectedBike.inRange(bike);
        root = SignedInRoot.start();
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_support_layout);
        tapRow(2);
        click(shown(root).getView().findViewById(R.id.support_retrieve_info_connect_device_layout));
        BikeRadio.setBluetoothOn(true);
        await(() -> shown(root) instanceof ProblemsFragment);

        assertEquals(3, ((RecyclerView) shown(root).getView().findViewById(R.id.item_support_recycle_view)).getAdapter().getItemCount());
        tapRow(0);
        assertEquals(root.getString(R.string.support_suggestion_1_2), suggestion());
        click(shown(root).getView().findViewById(R.id.support_analysis_yes_button_layout));
        assertEquals(root.getString(R.string.support_suggestion_1_3), suggestion());
        click(shown(root).getView().findViewById(R.id.support_analysis_done_button_layout));
        assertTrue(shown(root) instanceof SupportFragment);

        openProblems();
        tapRow(1);
        click(shown(root).getView().findViewById(R.id.support_retrieve_info_yes_button_layout));
        await(() -> shown(root) instanceof SendReportFragment);
        Mail mail = SupportTest.sendMail(root, "The warning icon never goes away.");
        assertTrue(mail.body.contains("Selected issue:\t" + SupportController.IssueType.ISSUE_3));
        assertTrue(mail.body.contains(bike.getMac().replace(":", "")));
        SignedInRoot.tapOkInDialog();
        assertTrue(shown(root) instanceof SupportFragment);

        SignedInRoot.saveBike("00:11:22:33:44:04", "Bike_Other", Customer.ZALVANEX);
        openProblems();
        tapRow(2);
        assertTrue(shown(root) instanceof RetrieveInfoFragment);
        BikeRadio.detach(bike);
        await(() -> BitrideApplication.getInstance().getBikeManager().getActualBike() == null);
        click(shown(root).getView().findViewById(R.id.support_retrieve_info_yes_button_layout));
        await(() -> shown(root) instanceof ProblemsFragment);
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(last != null && last.isShowing());
    }
}
