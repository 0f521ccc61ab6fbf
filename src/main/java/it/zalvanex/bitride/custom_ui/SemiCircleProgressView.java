/*
 * Draws a stroked arc whose sweep follows a 0 to 100 progress, filling it while a finger is held
 * on the view. A touch down starts a Timer that posts one increment every 10 ms to the UI thread,
 * and progress is changed only inside those posted lambdas. Reaching 100, or lifting or cancelling
 * the touch, calls completeProgress, which stops the timer, tells the listener whether 100 was
 * reached and resets progress to 0. The orientation attribute sets the arc's bounds in
 * onSizeChanged and its start angle and direction in onDraw, so drawing relies on a size change
 * having happened.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.zalvanex.bikesdk.utils.ThreadUtils;
import it.zalvanex.bitride.R;

import java.util.Timer;
import java.util.TimerTask;

public class SemiCircleProgressView extends View {

    /**
     * These values match the integer orientation attribute: a half arc centred on the right edge,
     * a half arc centred on the left edge, and a full circle.
     */
    private static final int SEMI_LEFT = 0;
    private static final int SEMI_RIGHT = 1;
    private static final int COMPLETE_RIGHT = 2;
    /**
     * At 10 ms per step, filling from 0 to 100 takes about one second.
     */
    private static final int TIMER_PROGRESS_INC_STEP_MILLIS = 10;
    private static final int PROGRESS_INC_STEP = 1;

    private int color = Color.BLACK;
    private int orientation = SEMI_LEFT;
    private int thickness = 10;

    /**
     * Progress in percent; onDraw clamps it to 0 to 100.
     */
    int progress = 0;

    private Paint paint;
    private RectF bounds;

    private Timer timer;

    /**
     * Called from completeProgress with true when the fill reached 100 and false when the touch
     * ended first.
     */
    public interface OnSemiCircleProgressBarChangeListener{
        void onMaxReached(boolean completed);
    }

    private OnSemiCircleProgressBarChangeListener onSemiCircleProgressBarChangeListener;

    public SemiCircleProgressView(Context context) {
        super(context);
        init();
    }

    public SemiCircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
        init();
    }

    public SemiCircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context,attrs);
        init();
    }

    public OnSemiCircleProgressBarChangeListener getOnSemiCircleProgressBarChangeListener() {
        return onSemiCircleProgressBarChangeListener;
    }

    public void setOnSemiCircleProgressBarChangeListener(OnSemiCircleProgressBarChangeListener onSemiCircleProgressBarChangeListener) {
        this.onSemiCircleProgressBarChangeListener = onSemiCircleProgressBarChangeListener;
    }

    /**
     * The paint exists only after init, so this works only once construction is complete.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(thickness);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SemiCircleProgressView, 0, 0);

        try {
            this.color = a.getColor(0, Color.BLACK);
            this.orientation = a.getInt(1, SEMI_LEFT);
            // Index 3 is thickness and index 2 is progress; a missing thickness attribute yields 0
            // rather than the field's 10, giving a hairline stroke.
            this.thickness = a.getDimensionPixelSize(3, 0);
            this.progress = a.getInteger(2,0);

        } finally {
            a.recycle();
        }
    }

    private void startProgressTimer(){
        // Cancelling any running timer first means repeated touch downs never leave two timers
        // incrementing together.
        stopProgressTimer();

        timer = new Timer();
        // The limit is checked in the posted lambda, so completion comes one tick after the
        // target: a tick moves 99 to 100, and the next tick calls completeProgress.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {
                    if(progress < 100){
                        progress++;
                        invalidate();
                    }else
                        completeProgress();
                });
            }
        },0,TIMER_PROGRESS_INC_STEP_MILLIS);
    }

    private void stopProgressTimer(){
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    final void completeProgress(){
        stopProgressTimer();

        if(onSemiCircleProgressBarChangeListener != null)
            onSemiCircleProgressBarChangeListener.onMaxReached(progress >= 100);

        progress = 0;

        // This unstored Timer repeats the reset 50 ms later on the UI thread, overwriting any
        // increment that the cancelled timer had already posted.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {progress = 0; invalidate();});
            }
        }, 50);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamping here corrects out-of-range values written directly to the package-private
        // field.
        if(progress < 0)
            progress = 0;
        else if(progress > 100)
            progress = 100;

        float semiCircleMaxDegrees = 180;
        if(orientation == COMPLETE_RIGHT)
            semiCircleMaxDegrees = 360;

        // Progress 50 gives a 90 degree sweep for either half arc and 180 degrees for the full
        // circle.
        float realProgress = semiCircleMaxDegrees * ((float)progress / 100);

        // Canvas angles run clockwise from three o'clock. Half arcs start at the bottom (90), with
        // SEMI_LEFT sweeping clockwise through the left side and SEMI_RIGHT counter-clockwise
        // through the right side. The full circle starts at the top (270).
        canvas.drawArc(bounds,orientation == COMPLETE_RIGHT ? 270 : 90,orientation == SEMI_RIGHT ? -realProgress : realProgress,false,paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float left = 0;
        float right = 0;

        // With w 100 and h 200, SEMI_LEFT gives left 0 and right 200, a circle of radius 100
        // centred on the right edge, so only its left half lies inside the view.
        float halfHeight = h / 2f;

        // Semi circles are centered on the left or right edge of the view
        switch (orientation) {
            case SEMI_LEFT:
                left = getWidth() - halfHeight;
                right = halfHeight + getWidth();
                break;
            case SEMI_RIGHT:
                left = -halfHeight;
                right = halfHeight;
                break;
            case COMPLETE_RIGHT:
                // Insetting by half the stroke keeps the full circle's stroke inside the view;
                // integer division makes a thickness of 5 inset by 2.
                left = thickness / 2;
                right = getWidth() - (thickness/2);
                break;
        }


        // Any other orientation value leaves left and right at 0, so the bounds have zero width.
        bounds = new RectF(left,thickness/2,right,getHeight() - (thickness/2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps receiving the whole gesture; moves fall
        // through without action.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startProgressTimer();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A fill that already reached 100 was reported and stopped its timer.
                if (timer != null) completeProgress();
                return true;
        }
        return true;
    }
}
