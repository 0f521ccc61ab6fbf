/*
 * Keeps a TextView's text within its bounds: any change of text size, text or view size triggers
 * resizeText, which steps the size down one pixel at a time from maxTextSize, testing each step
 * with fits on a copied paint. It applies the result through the parent's setter, so maxTextSize
 * keeps the size that was asked for.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to a third of the size it was given, until the text fits
 * the view's width and height. The given size is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The size asked for, in pixels; it is the ceiling for resizeText and is changed only by
     * setTextSize.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converted to pixels so it compares with getTextSize; e.g. 20 sp at a scaled density of 2
        // gives 40 px.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Before the first layout there is nothing to fit into.
        if (width <= 0 || height <= 0 || maxTextSize <= 0 || text == null || text.length() == 0) return;

        // E.g. 30 px gives a floor of 10: sizes 30, 29 … 11 are tried, and if none fits the loop
        // ends at 10.
        float minTextSize = maxTextSize / 3;
        float size = maxTextSize;
        // A copy, so trial sizes never touch the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        while (size > minTextSize) {
            paint.setTextSize(size);
            if (fits(text, paint, width, height)) break;
            size -= 1;
        }
        if (size != getTextSize()) {
            // Calling super keeps the overridden setter from resetting maxTextSize to the shrunk
            // size. Math.max lifts a last step that fell below a fractional floor: with 31 px the
            // floor is 10.33, and 10 becomes 10.33.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, int width, int height) {
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .setIncludePad(getIncludeFontPadding()).build();
        } else {
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        }
        // A single word wider than the view also counts as not fitting.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) return false;
        }
        // A non-positive getMaxLines counts as no line limit.
        return layout.getHeight() <= height && (getMaxLines() <= 0 || layout.getLineCount() <= getMaxLines());
    }
}
