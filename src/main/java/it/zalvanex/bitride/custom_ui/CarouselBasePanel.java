/*
 * Package-private base panel that inflates carousel_base_panel into itself when constructed and
 * keeps the result in mPanelContainer for subclasses to add their content to.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import it.zalvanex.bitride.R;

class CarouselBasePanel extends RelativeLayout {

    ViewGroup mPanelContainer;

    CarouselBasePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPanelContainer();

    }

    private void initPanelContainer() {

        // With attachToRoot true, inflate returns the root passed in, so mPanelContainer is this
        // panel itself rather than the layout's top view.
        mPanelContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.carousel_base_panel, this, true);

    }

}
