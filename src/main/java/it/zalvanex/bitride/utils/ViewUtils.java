package it.zalvanex.bitride.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    public static void hideSoftKeyboard(Activity activity) {
        if(activity != null){
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(inputManager != null){
                View focusedView = activity.getCurrentFocus();
                if(focusedView!=null){
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }


    }

    public static int dpToPx(int dp, Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Uses the logical density (the density bucket over the 160 dpi baseline).
        // With density 2, 10 dp gives 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }
    public static int pxToDp(int px, Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds half up, so with density 2, 25 px gives 13 dp and a round trip through dpToPx
        // returns 26.
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public static int mmToPx(int mm, Context context){
        // The cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, context.getResources().getDisplayMetrics() );
    }
}
