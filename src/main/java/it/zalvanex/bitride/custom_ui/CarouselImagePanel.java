/*
 * Carousel panel that shows a single image. The base constructor inflates the panel layout first,
 * then an ImageView is created and added to mPanelContainer, and setImageResId replaces its
 * drawable.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselImagePanel extends CarouselBasePanel {
    ImageView mImageViewHolder;

    public CarouselImagePanel(Context context) {
        this(context, null);
    }

    public CarouselImagePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselImagePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run after super, which is where mPanelContainer is set; adding the image earlier
        // would hit a null container.
        initImagePanel();
    }

    public void setImageResId(int resId) {
        mImageViewHolder.setImageResource(resId);
    }

    private void initImagePanel () {
        mImageViewHolder = new ImageView(getContext());
        mImageViewHolder.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Full width with a fixed height of 190 raw pixels, not dp, so the image's on-screen
        // height changes with screen density.
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 190);
        mImageViewHolder.setLayoutParams(imgParams);
        mPanelContainer.addView(mImageViewHolder);
    }
}
