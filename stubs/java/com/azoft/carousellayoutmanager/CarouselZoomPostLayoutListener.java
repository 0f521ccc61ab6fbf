/*
 * Stand-in for the carousel library com.azoft.carousellayoutmanager (not served by any registry):
 * after each layout pass CarouselLayoutManager asks this listener how to transform every item,
 * given the item's distance from the centre in items (negative before it, positive after it).
 */
package com.azoft.carousellayoutmanager;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class CarouselZoomPostLayoutListener {

    @NonNull
    public abstract ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation);
}
