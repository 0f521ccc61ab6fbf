/*
 * Walks the support screen of a signed-in app with no connected bike. The FAQ row expands and
 * collapses an answer in place. The document rows open the manual, warranty and privacy links for
 * the Italian locale and the saved bike's customer. The problem and feedback rows end in a mail
 * that the replacement server's outbox receives. Each test starts its own signed-in RootActivity
 * through openSupport, taps rows through tapRow and sends mail through sendMail, which
 * SupportWithBikeTest also calls.
 */
package it.zalvanex.bitride.fragments.support;

import static it.zalvanex.bitride.activities.SignedInRoot.click;
import static it.zalvanex.bitride.activities.SignedInRoot.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;
import it.zalvanex.bitride.custom_ui.BitrideHeader;
import it.zalvanex.bitride.custom_ui.ConnectionView;
import it.zalvanex.bitride.custom_ui.FaqExpandedView;
import stubs.host.Host;
import stubs.host.server.ReplacementServer.Mail;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Set by openSupport; it is the instance that tapRow and the tests use.
     */
    private RootActivity root;

    private void openSupport() {
        root = SignedInRoot.start();
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_support_layout);
        assertTrue(shown(root) instanceof SupportFragment);
    }

    private void tapRow(int i) {
        tapRow(root, i);
    }

    /** Taps row i of the list that the support screen shown holds. */
    static void tapRow(RootActivity root, int i) {
        RecyclerView list = shown(root).getView().findViewById(R.id.item_support_recycle_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so i must
        // be a row the list has bound; the click then goes to that row's own view.
        click(list.findViewHolderForAdapterPosition(i).itemView);
    }

    @Test
    public void faqAnswerExpandsAndCollapses() {
        openSupport();
        tapRow(1);
        FaqFragment faq = (FaqFragment) shown(root);
        // Row 1 of the FAQ list is question 2, because positions count from zero while the string
        // names count from one.
        tapRow(1);
        View list = faq.getView().findViewById(R.id.item_support_recycle_view);
        FaqExpandedView expanded = (FaqExpandedView) ((ViewGroup) faq.getView().findViewById(R.id.item_support_layout)).getChildAt(0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(root.getString(R.string.support_faq_issue_2), ((TextView) expanded.findViewById(R.id.item_support_faq_question_text)).getText().toString());
        assertEquals(root.getString(R.string.support_faq_answer_2), ((TextView) expanded.findViewById(R.id.item_support_faq_answer_text)).getText().toString());

        click(expanded.findViewById(R.id.item_support_faq_question_layout));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, faq.getView().findViewById(R.id.item_support_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = "it")
    public void documentRowsOpenTheDocumentForTheLanguageAndTheKindOfBike() {
        // Saved before the app starts, because the manual link depends on this bike; with the it
        // qualifier, the document links end in _it.
        SignedInRoot.saveBike("00:11:22:33:44:55", "SmartPed_Anna", Customer.FLYKLY);
        openSupport();
        tapRow(0);
        assertTrue(shown(root) instanceof DocumentsFragment);
        tapRow(2);
        // getNextStartedActivity removes the intent it returns, so each tap is checked only
        // against the activity it started.
        assertEquals("http://www.vendor.example/warranty_it.pdf", Shadows.shadowOf(root).getNextStartedActivity().getDataString());
        tapRow(3);
        Intent privacy = Shadows.shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.vendor.example/bitride-mybike-app-privacy-policy/", privacy.getDataString());
        tapRow(1);
        assertTrue(shown(root) instanceof DocumentsManualsFragment);
        // This bike has one manual, so its single row is position 0.
        assertEquals(1, ((RecyclerView) shown(root).getView().findViewById(R.id.item_support_recycle_view)).getAdapter().getItemCount());
        tapRow(0);
        assertEquals("http://www.vendor.example/flysp_man_it.pdf", Shadows.shadowOf(root).getNextStartedActivity().getDataString());
    }

    /**
     * Without a connected bike: page two offers the inline ConnectionView; skipped, page three
     * mails a report without the bike's data, or with the data of this phone's only bike.
     */
    @Test
    public void problemsWithoutAConnectedBikeOfferToConnectThenMailAReport() throws Exception {
        openSupport();
        tapRow(2);
        RetrieveInfoFragment connectPage = (RetrieveInfoFragment) shown(root);
        // Tapping the connect row puts a ConnectionView into the page itself instead of moving to
        // another screen.
        click(connectPage.getView().findViewById(R.id.support_retrieve_info_connect_device_layout));
        View inline = ((ViewGroup) connectPage.getView().findViewById(R.id.item_support_layout)).getChildAt(0);
        assertTrue(inline instanceof ConnectionView);
        assertTrue(inline.isShown());

        // No bike is saved yet, so the subject marks the device as not connected.
        Mail mail = reportFromPageThree("The display stays dark since yesterday.");
        assertEquals("support@vendor.example", mail.to);
        assertTrue(mail.subject.contains("(device not connected)"));

        // Once this phone's only bike is saved, the same path mails that bike's MAC without colons
        // and its name, although no bike connects.
        SignedInRoot.saveBike("00:11:22:33:44:66", "Bike_Anna", Customer.ZALVANEX);
        tapRow(2);
        mail = reportFromPageThree("It stops assisting after ten minutes.");
        assertTrue(mail.subject.contains("(device connected)"));
        assertTrue(mail.body.contains("001122334466") && mail.body.contains("Bike_Anna"));
    }

    /** From page two: skip, yes, the mail; then back to Support. */
    private Mail reportFromPageThree(String text) throws Exception {
        // The header's right button skips connecting and leads to the page with the yes button.
        click(((BitrideHeader) root.findViewById(R.id.bitride_header)).getRightButtonLayout());
        click(shown(root).getView().findViewById(R.id.support_retrieve_info_yes_button_layout));
        SignedInRoot.await(() -> shown(root) instanceof SendReportFragment);
        Mail mail = sendMail(root, text);
        // Confirming the sent dialog is what returns the app to Support, and the next tapRow
        // relies on that.
        SignedInRoot.tapOkInDialog();
        assertTrue(shown(root) instanceof SupportFragment);
        return mail;
    }

    @Test
    public void feedbackIsMailedThenSupportOpensAgain() throws Exception {
        openSupport();
        tapRow(3);
        assertTrue(shown(root) instanceof FeedbackFragment);
        Mail mail = sendMail(root, "Please add a night mode.");
        assertEquals("app@vendor.example", mail.to);
        // The body must carry the signed-in user's e-mail.
        assertTrue(mail.body.contains(SignedInRoot.EMAIL));
        SignedInRoot.tapOkInDialog();
        assertTrue(shown(root) instanceof SupportFragment);
    }

    /** Types the text into the mail page shown, sends it and waits for the server's outbox to get it. */
    static Mail sendMail(RootActivity root, String text) throws Exception {
        View page = shown(root).getView();
        ((EditText) page.findViewById(R.id.support_feedback_message_edittext)).setText(text);
        // The outbox size before the click is the index the new mail will take, so earlier mails
        // are not mistaken for it.
        int before = Host.server().outbox().size();
        click(page.findViewById(R.id.support_feedback_send_mail_layout));
        // await retries until the lambda returns the new mail instead of null, and then hands that
        // mail back.
        Mail mail = SignedInRoot.await(() -> Host.server().outbox().size() > before ? Host.server().outbox().get(before) : null);
        assertTrue(mail.body.contains(text));
        return mail;
    }
}
