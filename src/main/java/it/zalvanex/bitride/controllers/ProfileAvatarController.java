/*
 * Stores the user's profile picture as avatar.png in the app's private "images" directory, reads
 * it back as a Bitmap, and deletes it. Errors while saving or reading are only printed. Callers
 * get no sign of failure apart from a null image on read.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileAvatarController {

    private static final String AVATAR_FILE_NAME = "avatar.png";

    private static final String AVATAR_FOLDER = "images";

    private Context context;

    public ProfileAvatarController(Context context) {
        this.context = context;
    }

    public void saveAsUserProfileImage(Bitmap bitmap) {
        // A null bitmap leaves any existing file untouched.
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(avatarImageFile());
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file handle is released even if
                // compression throws.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when no file exists or when decoding fails.
     */
    public Bitmap retrieveUserProfileImage() {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            File avatarFile = avatarImageFile();
            if (avatarFile.exists()) {
                fis = new FileInputStream(avatarFile);
                bitmap = BitmapFactory.decodeStream(fis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (bitmap != null) ? bitmap : null;
    }

    public void resetUserProfileImage() {
        File avatarImageFile = avatarImageFile();
        if (avatarImageFile.exists()) {
            avatarImageFile.delete();
        }
    }

    private File avatarImageFile() {
        // Salva l'immagine all'interno dello storage privato dell'app
        File directory = context.getDir(AVATAR_FOLDER, Context.MODE_PRIVATE);
        return new File(directory, AVATAR_FILE_NAME);
    }

}
