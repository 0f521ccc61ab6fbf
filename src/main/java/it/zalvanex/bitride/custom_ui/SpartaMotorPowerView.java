/*
 * Adds a title text to MotorPowerView and draws the gauge as a three-quarter arc. It extends the
 * parent's attribute reading with the title colour, text and size, builds the title paint in init,
 * and in specificDraw draws the base arc, unit label, title and a power arc scaled from
 * motorPowerProgress. The bounds, radius, stroke widths, paints and progress it uses all come from
 * the parent.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.SpartaFonts;
import it.zalvanex.bitride.utils.ViewUtils;

public class SpartaMotorPowerView extends MotorPowerView {

    /**
     * Both paddings are in dp and are converted with ViewUtils.dpToPx at draw time.
     */
    private final static int PADDING_TOP_UNIT_TEXT = 20;
    private final static int PADDING_LEFT_TITLE_TEXT = 10;

    private Paint titleTextPaint;

    private int titleTextColor;
    private String titleText;
    private int titleTextSize;

    public SpartaMotorPowerView(Context context) {
        super(context);
    }

    public SpartaMotorPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void processAttributes(Context context, AttributeSet attrs) {
        super.processAttributes(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SpartaMotorPowerView, 0, 0);

        try {
            // Missing attributes give a green colour, a null title and a text size of 0.
            this.titleTextColor = a.getColor(1, Color.GREEN);
            this.titleText = a.getString(0);
            this.titleTextSize = a.getDimensionPixelSize(2, 0);

        } finally {
            a.recycle();
        }
    }

    @Override
    void init(){
        super.init();

        // The paint reads the title fields, so their attribute values take effect only if
        // processAttributes ran before this.
        titleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setColor(titleTextColor);
        titleTextPaint.setStyle(Paint.Style.FILL);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setTextAlign(Paint.Align.LEFT);
        titleTextPaint.setTypeface(SpartaFonts.getSemiBoldTypeface(getContext()));
    }

    @Override
    Typeface getTypefaceForUnitLbl() {
        return SpartaFonts.getSemiBoldTypeface(getContext());
    }

    @Override
    Paint.Cap getPaintCapForBasePaint(){
        return Paint.Cap.SQUARE;
    }

    @Override
    void specificDraw(Canvas canvas){
        // With a stroke ratio of 2 and a strokeWidth of 10, strokeSize is 10, which moves the unit
        // text 10 px left of the arc's right edge.
        float centerText = powerStrokeRelativeToBaseStroke/2f;
        float strokeSize = strokeWidth * centerText;

        float realMidX = getWidth()/2f;
        float realMidY = getHeight()/2f;

        float unitTextY = realMidY + ViewUtils.dpToPx(PADDING_TOP_UNIT_TEXT,getContext());
        float unitTextX = realMidX + radius - strokeSize;

        // Subtracting and adding strokeSize cancel out, so the title baseline sits on the bottom
        // edge of the view.
        float titleTextY = ((float) getHeight() - strokeSize) + strokeSize;
        float titleTextX = realMidX + ViewUtils.dpToPx(PADDING_LEFT_TITLE_TEXT,getContext());

        // Arc covers three quarters of the circle, starting from the bottom
        canvas.drawArc(bounds, 90, 270, false, basePaint);
        canvas.drawText(unitText,unitTextX,unitTextY,unitTextPaint);
        canvas.drawText(titleText,titleTextX,titleTextY,titleTextPaint);

        // Progress above 100 is capped: 50 sweeps 135 degrees and 100 or more sweeps the full 270.
        if(motorPowerProgress > 0)
            canvas.drawArc(bounds, 90, (motorPowerProgress > 100 ? 100 : motorPowerProgress) * 270 / 100, false, powerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
