/*
 * Adapts the image picker's activity-result flow to RxJava. pickImage launches the picker and
 * returns a new subject, and the activity must forward onActivityResult to handleOnActivityResult,
 * which emits the bitmap or a "Cancelled" error. Only the latest subject receives results.
 */
package it.zalvanex.bitride.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mvc.imagepicker.ImagePicker;

import rx.subjects.PublishSubject;

public class ImageRxPicker {

    private static ImageRxPicker instance;

    private PublishSubject<Bitmap> bitmapPublishSubject;

    public static ImageRxPicker getInstance() {

        if(instance == null) {
            instance = new ImageRxPicker();
        }

        return instance;
    }

    private ImageRxPicker() {

    }

    public PublishSubject<Bitmap> pickImage(Activity activity, String title) {

        ImagePicker.pickImage(activity, title);

        // A PublishSubject does not replay, so callers must subscribe before the activity result
        // arrives.
        this.bitmapPublishSubject = PublishSubject.create();

        return this.bitmapPublishSubject;
    }

    public void handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {

        Bitmap bitmap = ImagePicker.getImageFromResult(context, requestCode, resultCode, data);

        // Request code used by the image picker
        if(234 == requestCode && bitmapPublishSubject != null) {

            if (bitmap != null) {
                bitmapPublishSubject.onNext(bitmap);
            }
            else {
                bitmapPublishSubject.onError(new Exception("Cancelled"));
            }
        }
    }

}
