/*
 * Draws a motor power gauge as one path made of four segments: a bottom line from the right edge
 * to the centre, a half circle up the left side, a quarter circle across the top to the right, and
 * a short vertical line down from the right middle. Attributes are read once in the two-argument
 * constructor, and init turns them into paints. onSizeChanged computes the radius and arc bounds
 * from the view size. onDraw paints the whole base track, then fills the path in order according
 * to motorPowerProgress, a value from 0 to 100.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.SpartaFonts;

public class MotorPowerView extends View {

    /**
     * Shares of the progress range for each segment; the vertical line gets the remainder, 100 -
     * (20 + 50 + 25) = 5.
     */
    private static final int FIRST_LINE_REL_PROGRESS = 20; //%
    private static final int FIRST_ARC_LINE_REL_PROGRESS = 50; //%
    private static final int SECOND_ARC_LINE_REL_PROGRESS = 25; //%

    private static final float POWER_STROKE_RELATIVE_TO_BASE_STROKE_DEFAULT = 2f;
    /**
     * Length in pixels of the round-capped piece at each tip of the power stroke; the rest of the
     * stroke uses the square-capped paint.
     */
    private static final int EDGES = 10;

    int baseColor;
    float strokeWidth;
    Paint basePaint;

    int motorPowerColor;
    Paint powerPaint;
    Paint edgePowerPaint;

    int motorPowerProgress;

    int unitTextColor;
    int unitTextSize;
    String unitText;
    Paint unitTextPaint;


    float radius;

    /**
     * Power stroke width as a multiple of strokeWidth; with strokeWidth 4 and the default 2, the
     * power stroke is 8 px wide.
     */
    float powerStrokeRelativeToBaseStroke;

    RectF bounds;

    /**
     * Without attributes every field keeps its zero default, so the stroke width and text size
     * stay 0 and unitText stays null, which means no label is drawn.
     */
    public MotorPowerView(Context context) {
        super(context);
        init();
    }

    public MotorPowerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        processAttributes(context, attributeSet);
        init();
    }

    public void setMotorPowerProgress(int motorPowerProgress) {
        this.motorPowerProgress = motorPowerProgress;
        invalidate();
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        this.basePaint.setColor(this.baseColor);
        invalidate();
    }

    public void setMotorPowerColor(int motorPowerColor) {
        this.motorPowerColor = motorPowerColor;
        this.powerPaint.setColor(this.motorPowerColor);
        this.edgePowerPaint.setColor(this.motorPowerColor);
        invalidate();
    }

    public void setUnitTextColor(int unitTextColor) {
        this.unitTextColor = unitTextColor;
        // Rebuilds every paint from the current fields, not only the text paint.
        this.init();
        invalidate();
    }

    void processAttributes(Context context, AttributeSet attributeSet) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.MotorPowerView,
                0, 0);

        try {
            baseColor = a.getColor(R.styleable.MotorPowerView_mpv_base_color, Color.BLACK);
            strokeWidth = a.getDimensionPixelSize(R.styleable.MotorPowerView_mpv_base_circle_stroke_width, 0);

            motorPowerColor = a.getColor(R.styleable.MotorPowerView_mpv_motor_power_circle_color, Color.GREEN);
            motorPowerProgress = a.getInt(R.styleable.MotorPowerView_mpv_motor_power_circle_progress, 0);

            powerStrokeRelativeToBaseStroke = a.getFloat(R.styleable.MotorPowerView_mpv_motor_power_circle_stroke_width_relative_to_base, POWER_STROKE_RELATIVE_TO_BASE_STROKE_DEFAULT);

            unitTextColor = a.getColor(R.styleable.MotorPowerView_mpv_unit_text_color, Color.GREEN);
            unitText = a.getString(R.styleable.MotorPowerView_mpv_unit_text);
            unitTextSize = a.getDimensionPixelSize(R.styleable.MotorPowerView_mpv_unit_text_font_size, 0);

        } finally {
            // The TypedArray is recycled even if a lookup throws.
            a.recycle();
        }
    }

    void init() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(baseColor);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeCap(getPaintCapForBasePaint());
        basePaint.setStrokeWidth(strokeWidth);

        powerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        powerPaint.setColor(motorPowerColor);
        powerPaint.setStyle(Paint.Style.STROKE);
        powerPaint.setStrokeCap(Paint.Cap.SQUARE);
        powerPaint.setStrokeWidth(strokeWidth * powerStrokeRelativeToBaseStroke);

        edgePowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePowerPaint.setColor(motorPowerColor);
        edgePowerPaint.setStyle(Paint.Style.STROKE);
        edgePowerPaint.setStrokeCap(Paint.Cap.ROUND);
        edgePowerPaint.setStrokeWidth(strokeWidth * powerStrokeRelativeToBaseStroke);

        unitTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint.setColor(unitTextColor);
        unitTextPaint.setStyle(Paint.Style.FILL);
        unitTextPaint.setTextSize(unitTextSize);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setTypeface(getTypefaceForUnitLbl());
    }

    /**
     * Package-private, so a subclass in this package can change the label font or the base cap;
     * both methods are called from init, which runs inside the constructors.
     */
    Typeface getTypefaceForUnitLbl() {
        return SpartaFonts.getSemiBoldTypeface(this.getContext());
    }

    Paint.Cap getPaintCapForBasePaint() {
        return Paint.Cap.ROUND;
    }

    void specificDraw(Canvas c) {
        // Half the power stroke is used as an inset so the bottom and right lines sit fully inside
        // the view.
        float powerStroke = strokeWidth * powerStrokeRelativeToBaseStroke;

        float baseStartPointRadius = powerStroke / 2;

        float bottomLineY = getHeight() - baseStartPointRadius;
        float bottomLineStartX = (getWidth() / 2f) + radius - baseStartPointRadius;

        float lineHeight = radius / 4;

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        c.drawLine(bottomLineStartX, bottomLineY, centerX, bottomLineY, basePaint);
        // Android measures angles clockwise from three o'clock, so 90 to 270 runs from the bottom
        // through the left side to the top, and 270 to 360 runs from the top to the right side.
        c.drawArc(bounds, 90, 180, false, basePaint);

        c.drawArc(bounds, 270, 90, false, basePaint);

        c.drawLine(centerX + radius - baseStartPointRadius, centerY, centerX + radius - baseStartPointRadius, centerY + lineHeight, basePaint);

        if (unitText != null) {
            // The label is centred on the vertical line's x, 0.6 of the radius below the centre.
            c.drawText(unitText, centerX + radius - baseStartPointRadius, centerY + radius * 0.6f, unitTextPaint);
        }

        // Zero or negative progress leaves only the base track. Each band below fills the earlier
        // segments completely and the current one in proportion, using integer percentages that
        // truncate.
        if (motorPowerProgress > 0) {
            bottomLineY = getHeight() - baseStartPointRadius;
            if (motorPowerProgress > FIRST_LINE_REL_PROGRESS) {

                bottomLineStartX = (getWidth() / 2f) + radius - baseStartPointRadius;
                float relativeEndX = (getWidth() / 2f);

                Paint paint = powerPaint;
                // The straight part stops EDGES pixels short of the right end, where the
                // round-capped piece gives the path a rounded starting tip.
                c.drawLine(bottomLineStartX - EDGES, bottomLineY, relativeEndX, bottomLineY, paint);
                c.drawLine(bottomLineStartX , bottomLineY, bottomLineStartX - EDGES, bottomLineY, edgePowerPaint);

                if (motorPowerProgress > (FIRST_LINE_REL_PROGRESS + FIRST_ARC_LINE_REL_PROGRESS)) {

                    c.drawArc(bounds, 90, 180, false, powerPaint);

                    if (motorPowerProgress > (FIRST_LINE_REL_PROGRESS + FIRST_ARC_LINE_REL_PROGRESS + SECOND_ARC_LINE_REL_PROGRESS)) {
                        //SECOND_ARC_LINE_REL_PROGRESS%
                        c.drawArc(bounds, 270, 90, false, powerPaint);

                        // At 100 or more the whole vertical line is drawn, with its last 10 px in
                        // the round-capped paint to round the end tip.
                        if (motorPowerProgress >= 100) {

                            float verticalLineTopY = centerY + lineHeight;

                            int margin = 10;
                            float lastClosestMargin = verticalLineTopY - margin;

                            c.drawLine(centerX + radius - baseStartPointRadius, centerY, centerX + radius - baseStartPointRadius, lastClosestMargin, powerPaint);
                            c.drawLine(centerX + radius - baseStartPointRadius, lastClosestMargin, centerX + radius - baseStartPointRadius, verticalLineTopY, edgePowerPaint);

                        } else {

                            // Example: progress 97 gives (97 - 95) * 100 / 5 = 40, so the line
                            // reaches 40% of lineHeight.
                            int relVerticalProgress = (motorPowerProgress - (FIRST_LINE_REL_PROGRESS + FIRST_ARC_LINE_REL_PROGRESS + SECOND_ARC_LINE_REL_PROGRESS)) * 100 / (100 - (FIRST_LINE_REL_PROGRESS + FIRST_ARC_LINE_REL_PROGRESS + SECOND_ARC_LINE_REL_PROGRESS));
                            c.drawLine(centerX + radius - baseStartPointRadius, centerY, centerX + radius - baseStartPointRadius, centerY + ((lineHeight) * (float) relVerticalProgress / 100), powerPaint);
                        }
                    } else {

                        // Example: progress 85 gives (85 - 70) * 100 / 25 = 60, a sweep of 54
                        // degrees from the top.
                        int relArcSecondProgress = (motorPowerProgress - (FIRST_LINE_REL_PROGRESS + FIRST_ARC_LINE_REL_PROGRESS)) * 100 / SECOND_ARC_LINE_REL_PROGRESS;
                        c.drawArc(bounds, 270, 90 * (float) relArcSecondProgress / 100, false, powerPaint);
                    }

                } else {

                    // Example: progress 60 gives (60 - 20) * 100 / 50 = 80, a sweep of 144
                    // degrees; progress of exactly 70 also lands here and gives the full 180.
                    int relArcProgress = (motorPowerProgress - FIRST_LINE_REL_PROGRESS) * 100 / FIRST_ARC_LINE_REL_PROGRESS;
                    c.drawArc(bounds, 90, 180 * (float) relArcProgress / 100, false, powerPaint);
                }
            } else {

                // Progress from 1 to 20 lands here. Progress 10 gives 50, so the line runs halfway
                // from the right end towards the centre, and progress 20 reaches the centre.
                int realtiveMotorPowerProgress = motorPowerProgress * 100 / FIRST_LINE_REL_PROGRESS;
                bottomLineStartX = (getWidth() / 2f) + radius - baseStartPointRadius;
                Paint paint = edgePowerPaint;
                c.drawLine(bottomLineStartX , bottomLineY, bottomLineStartX - EDGES, bottomLineY, paint);
                c.drawLine(bottomLineStartX - EDGES , bottomLineY, centerX + ((radius - baseStartPointRadius) * (1 - (float) realtiveMotorPowerProgress / 100)), bottomLineY, powerPaint);
            }
        }
    }


    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        specificDraw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radius is half the smaller padded dimension, so the gauge fits the shorter side of
        // the content area.
        radius = (Math.min(w - (this.getPaddingLeft() + this.getPaddingRight()), h - (this.getPaddingTop() + this.getPaddingBottom()))) / 2f;

        float centerX = this.getWidth() / 2f;

        // The bounds are inset by half the power stroke so the thick stroke stays inside the view;
        // they are centred horizontally and span the full height. Example: a 200 by 200 view with
        // no padding, strokeWidth 4 and ratio 2 gives radius 100 and bounds (4, 4, 196, 196).
        bounds = new RectF(centerX - radius + strokeWidth * powerStrokeRelativeToBaseStroke / 2,
                strokeWidth * powerStrokeRelativeToBaseStroke / 2,
                centerX + radius - strokeWidth * powerStrokeRelativeToBaseStroke / 2,
                this.getHeight() - strokeWidth * powerStrokeRelativeToBaseStroke / 2);
    }
}
