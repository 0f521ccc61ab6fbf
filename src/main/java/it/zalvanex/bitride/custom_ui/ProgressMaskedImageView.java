/*
 * Shows a bitmap cropped from the left to a width proportional to an integer progress. The bitmap
 * comes from a layout attribute, and setProgress stores the value, hides or shows the view and
 * requests a redraw. On each draw the bitmap is scaled to the view, cropped, set as the image and
 * then drawn by ImageView, tinted red when progress is low.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.BitmapUtils;

public class ProgressMaskedImageView extends ImageView {

    private Paint paint;
    private int progress;
    private Drawable baseDrawable;

    public ProgressMaskedImageView(Context context) {
        super(context);
        init();
    }

    public ProgressMaskedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context,attrs);
        init();
    }

    public ProgressMaskedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processAttributes(context,attrs);
        init();
    }

    /**
     * Any value of 0 or less hides the view and any positive value shows it; the invalidate call
     * is passed to ThreadUtils.runOnUiThread.
     */
    public void setProgress(int progress){
        this.progress = progress;
        if(progress <= 0)
            setVisibility(View.INVISIBLE);
        else
            setVisibility(View.VISIBLE);

        ThreadUtils.runOnUiThread(this::invalidate);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        // Styleable index 0 holds the base drawable and index 1 the starting progress, which
        // defaults to 0; the array is recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressMaskedImageView, 0, 0);

        try {
            this.progress = a.getInt(1, 0);
            this.baseDrawable = a.getDrawable(0);

        } finally {
            a.recycle();
        }
    }

    private void init(){
        paint = new Paint();
        paint.setFilterBitmap(false);
        // Clearing the will-not-draw flag makes the framework call onDraw for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamp the shown portion between 10% and 100%
        float progress = this.progress;
        // The checks test the stored field, so 5 becomes 10 (0.10), 40 stays 40 (0.40) and 150
        // becomes 100 (1.0).
        if(this.progress <= 10)
            progress = 10;
        else if (this.progress >= 100)
            progress = 100;

        float realProgress = progress / 100;

        // With no drawable from the attributes the view draws as a plain ImageView; otherwise the
        // cast below requires a BitmapDrawable.
        if(baseDrawable == null) {
            super.onDraw(canvas);
            return;
        }

        Bitmap baseBitMap = ((BitmapDrawable)baseDrawable).getBitmap();
        // The bitmap is stretched to the current view size, so the crop is a share of the view
        // width: a 200 px width at 0.40 keeps 80 px.
        Bitmap progressBitmap = Bitmap.createScaledBitmap(baseBitMap,getWidth(),getHeight(),false);

        // Crop the scaled bitmap horizontally to the progress width
        float progressWidth = progressBitmap.getWidth() * realProgress;
        realProgress = progressWidth;
        int distance = (int) realProgress;
        // A zero crop width would make createBitmap throw; a 5 px wide view at 0.10 gives 0.5,
        // truncated to 0, so it is raised to 1.
        if(distance <= 0) distance = 1;
        progressBitmap = Bitmap.createBitmap(progressBitmap,0,0,distance,progressBitmap.getHeight());

        // Progress of 10 or less, including values that hid the view, goes through
        // BitmapUtils.tintImage with red before being set.
        if(this.progress <= 10)
            setImageBitmap(BitmapUtils.tintImage(progressBitmap, Color.RED));
        else
            setImageBitmap(progressBitmap);

        super.onDraw(canvas);
    }

}
