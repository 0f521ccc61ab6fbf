package it.zalvanex.bitride.fragments.support;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void smoke() throws Exception {
        RootActivity root = SignedInRoot.start();
        System.out.println("SHOWN " + SignedInRoot.shown(root));
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_support_layout);
        System.out.println("SHOWN " + SignedInRoot.shown(root));
        assertTrue(SignedInRoot.shown(root) instanceof SupportFragment);
    }
}
