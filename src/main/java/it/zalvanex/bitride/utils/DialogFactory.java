/*
 * Shows an app-styled dialog on the UI thread of the given Activity and fills its two buttons
 * according to the labels passed; the shorter overload makes the dialog cancelable.
 */
package it.zalvanex.bitride.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.custom_ui.BitrideDialog;

public class DialogFactory {

    public static void showAlertDialog(@NonNull Activity context, @NonNull String title, @NonNull String message, String rightBtnLabel,
                                                View.OnClickListener rightBtnCallback, String leftBtnLabel, View.OnClickListener leftBtnCallback){
        showAlertDialog(context, title, message, rightBtnLabel, rightBtnCallback, leftBtnLabel, leftBtnCallback, true);
    }


    public static void showAlertDialog(@NonNull Activity context, @NonNull String title, @NonNull String message, String rightBtnLabel,
                                       View.OnClickListener rightBtnCallback, String leftBtnLabel, View.OnClickListener leftBtnCallback, boolean isCancelable){

        // Runs on the UI thread, so callers may call from any thread; if the Activity is already
        // finishing, nothing is shown and no callback will run.
        context.runOnUiThread(() -> {
            if (!context.isFinishing()) {

                BitrideDialog dialog = new BitrideDialog.BitrideDialogBuilder(context)
                                .setTitle(title)
                                .setMessage(message)
                                .setCancelable(isCancelable)
                                .create();

                int sdkVersion = Build.VERSION.SDK_INT;

                // With no labels, a single left button shows the generic OK string and still uses
                // leftBtnCallback, which may be null. One label fills only its own side, and two
                // labels fill both, with the right button set first.
                if (rightBtnLabel == null && leftBtnLabel == null) {
                    dialog.setLeftButton(context.getString(R.string.generic_ok), leftBtnCallback);
                } else if (rightBtnLabel == null && leftBtnLabel != null) {
                    dialog.setLeftButton(leftBtnLabel, leftBtnCallback);
                } else if (rightBtnLabel != null && leftBtnLabel == null) {
                    dialog.setRightButton(rightBtnLabel, rightBtnCallback);
                } else {
                    dialog.setRightButton(rightBtnLabel, rightBtnCallback);
                    dialog.setLeftButton(leftBtnLabel, leftBtnCallback);
                }
                dialog.show();
            }
        });
    }
}
