/*
 * Loads one of five weights of a second font family from the assets fonts folder and builds a new
 * Typeface on every call, with no caching. Its getters match the other font helper's, except that
 * light and thin replace demi-bold and extra-light.
 */
package it.zalvanex.bitride.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

public class SpartaFonts {

    public static Typeface getRegularTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Yummo-Regular.otf");
    }

    public static Typeface getSemiBoldTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Yummo-SemiBold.otf");
    }

    public static Typeface getBoldTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Yummo-Bold.otf");
    }

    public static Typeface getLightTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Yummo-Light.otf");
    }

    public static Typeface getThinTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/Yummo-Thin.otf");
    }
}
