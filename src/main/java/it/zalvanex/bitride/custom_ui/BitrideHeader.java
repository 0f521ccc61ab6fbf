/*
 * Header bar view that inflates its own layout into itself and binds seven children, then offers
 * calls to show or hide a left and right image button and to switch between a small and a big
 * bottom-line image. Every constructor runs init, so the bound fields are usable as soon as
 * construction returns. Showing a button makes both its wrapping layout and the button visible and
 * enabled and sets its image. Hiding makes both invisible and disabled. Of the two buttons, only
 * the right one can be given a tint.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;

public class BitrideHeader extends RelativeLayout {
    /**
     * Filled by ButterKnife.bind in init. Each button is paired with a wrapping layout, and the
     * show and hide methods change the pair together.
     */
    @BindView(R.id.header_left_button_layout)   PercentRelativeLayout leftButtonLayout;
    @BindView(R.id.header_left_button)          ImageButton leftButton;
    @BindView(R.id.header_right_button_layout)  PercentRelativeLayout rightButtonLayout;
    @BindView(R.id.header_right_button)         ImageButton rightButton;
    @BindView(R.id.header_image)                ImageView headerBottomLineImg;
    @BindView(R.id.header_image_big)                ImageView headerBottomLineBigImg;
    @BindView(R.id.header_logo)                 ImageView logo;

    public BitrideHeader(Context context) {
        super(context);
        init();
    }

    public BitrideHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BitrideHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImageView getLogo(){
        return logo;
    }

    public PercentRelativeLayout getLeftButtonLayout(){
        return leftButtonLayout;
    }

    public PercentRelativeLayout getRightButtonLayout(){
        return rightButtonLayout;
    }

    private void init (){
        // Passing this as root attaches the inflated layout's views as children of the header,
        // which is what lets bind(this) find them; binding before inflating would fail.
        inflate(getContext(), R.layout.view_header, this);
        ButterKnife.bind(this);
    }

    /**
     * The left button is never tinted: it goes through the overload that passes a null filter,
     * which clears any tint set earlier.
     */
    public void showLeftButtonWithResId (int resId){
        leftButtonLayout.setVisibility(View.VISIBLE);
        leftButtonLayout.setEnabled(true);
        showAndUpdateButton(leftButton, resId);
    }

    public void showRightButtonWithResId (int resId){
        // -1 is the "no tint" marker understood by the method below.
        showRightButtonWithResIdAndColorFilter(resId, -1);
    }

    public void showRightButtonWithResIdAndColorFilter (int resId, int color){
        PorterDuffColorFilter filterColor = null;

        // -1 as an ARGB int is opaque white (0xFFFFFFFF), so that exact color is treated as "no
        // tint" rather than applied.
        if (color != -1){
            // SRC_ATOP paints the color only over the icon's non-transparent pixels, so the icon
            // keeps its shape and takes the single color.
            filterColor = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        rightButtonLayout.setVisibility(View.VISIBLE);
        rightButtonLayout.setEnabled(true);
        showAndUpdateButton(rightButton, resId, filterColor);
    }

    public void hideLeftButton (){
        // INVISIBLE rather than GONE keeps the button's space, so the logo and the other button do
        // not shift when one side is hidden.
        leftButton.setVisibility(View.INVISIBLE);
        leftButton.setEnabled(false);
        leftButtonLayout.setVisibility(View.INVISIBLE);
        leftButtonLayout.setEnabled(false);
    }

    public void hideRightButton (){
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setEnabled(false);
        rightButtonLayout.setVisibility(View.INVISIBLE);
        rightButtonLayout.setEnabled(false);
    }

    private void showAndUpdateButton (ImageButton button, int resId) {
        showAndUpdateButton(button, resId, null);
    }

    private void showAndUpdateButton (ImageButton button, int resId, ColorFilter colorFilter) {
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setImageResource(resId);
        // A null filter removes any earlier tint, so a button first shown tinted and later shown
        // through the plain path loses the tint.
        button.setColorFilter(colorFilter);
    }

    /**
     * After any call, exactly one of the two bottom-line images is visible; the other stays
     * INVISIBLE and still takes up its layout space.
     */
    public void setHeaderBottomLineSmall (boolean isBottomSmall){
        // Show either the small or the big bottom line
        headerBottomLineImg.setVisibility((isBottomSmall) ? View.VISIBLE : View.INVISIBLE);
        headerBottomLineBigImg.setVisibility((isBottomSmall) ? View.INVISIBLE : View.VISIBLE);
    }
}
