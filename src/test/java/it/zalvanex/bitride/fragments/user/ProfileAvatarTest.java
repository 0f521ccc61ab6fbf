/*
 * Checks that tapping the profile avatar asks for an image through a chooser and that the returned
 * image is shown. It also checks that the image is shown again after leaving the profile for the
 * ride screen and coming back. The result is fed back by hand: a small red PNG is written to the
 * cache directory and handed over as the data URI of an OK result.
 */
package it.zalvanex.bitride.fragments.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.activities.RootActivity;
import it.zalvanex.bitride.activities.SignedInRoot;

@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarTest {

    @Test
    public void theAvatarPickedFromTheGalleryIsShownAndKept() throws Exception {
        RootActivity root = SignedInRoot.start();
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_profile_layout);
        ImageView avatar = SignedInRoot.shown(root).getView().findViewById(R.id.profile_avatar_img);
        SignedInRoot.click(avatar);

        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(root).getNextStartedActivityForResult();
        // This is the request code the app starts the chooser with; receiveResult below hands the
        // result back for the same intent.
        assertEquals(234, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 40 by 30 bitmap filled red, so sameAs below compares both the size and the pixels of
        // what the avatar displays.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        File image = new File(root.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(root).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        SignedInRoot.idle();
        assertTrue(picked.sameAs(((BitmapDrawable) avatar.getDrawable()).getBitmap()));

        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_ride_layout);
        SignedInRoot.tapDrawerRow(root, R.id.navigation_view_profile_layout);
        ImageView reopened = SignedInRoot.shown(root).getView().findViewById(R.id.profile_avatar_img);
        // A new ImageView shows the fragment was rebuilt, so the image must come from what the app
        // kept, not from the old view.
        assertTrue(reopened != avatar);
        assertTrue(picked.sameAs(((BitmapDrawable) reopened.getDrawable()).getBitmap()));
    }
}
