/*
 * Loads one of five weights of a font family from the assets fonts folder. Each call builds a new
 * Typeface from the file and nothing is cached, so callers that reuse a face should keep the
 * returned instance.
 */
package it.zalvanex.bitride.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

public class BitrideFonts {
        public static Typeface getRegularTypeface(@NonNull Context context){
            return Typeface.createFromAsset(context.getAssets(), "fonts/ITCAvantGardeStd-Bk.otf");
        }

    public static Typeface getDemiBoldTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/ITCAvantGardeStd-Demi.otf");
    }

    /**
     * The semi-bold style is read from the asset whose name ends in Md.
     */
    public static Typeface getSemiBoldTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/ITCAvantGardeStd-Md.otf");
    }

    public static Typeface getBoldTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/ITCAvantGardeStd-Bold.otf");
    }

    public static Typeface getExtraLightTypeface(@NonNull Context context){
        return Typeface.createFromAsset(context.getAssets(), "fonts/ITCAvantGardeStd-XLt.otf");
    }
}
