/*
 * Shrinks a single-line text view's font until its text fits its width. The size from the layout
 * is kept as the largest size, and the smallest is taken from MIN_TEXT_SIZE_SP. Each text change
 * and each width change calls fitText. fitText measures the text on a copy of the paint and steps
 * the size down from the largest size, then applies the result in pixels.
 */
package com.garrebex.ocndenwa.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 文字列が幅に収まらないときに文字サイズを縮める TextView（一行表示用）。
 * <p>
 * The size set in the layout is the largest size; every change of text or width starts again
 * from it and steps down one pixel at a time until the text fits the width between the paddings,
 * but not below {@link #MIN_TEXT_SIZE_SP}.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /** The smallest size the text is shrunk to, in sp. */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /** The size from the layout, in px. 0 while the TextView constructor is still running. */
    private float baseTextSize;
    /**
     * The floor in px, converted once from MIN_TEXT_SIZE_SP with the display metrics; for example,
     * 8 sp with a scaled density of 2.0 gives 16 px.
     */
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs only after super() returns, so any onTextChanged call made from inside the
        // TextView constructor reaches fitText while baseTextSize is still 0, and the guard there
        // skips it.
        baseTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    /**
     * 表示できる最大文字数を設定する（android:maxLength と同じ。超えた分は切り捨て）。
     * The limit applies to the following setText calls, not to the text already shown.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width decides whether a single line fits, so a change of height alone does not
        // measure the text again.
        if (w != oldw) {
            fitText();
        }
    }

    /**
     * Shrinks the text size until the text fits the current width. Nothing happens before the
     * view has a width.
     */
    private void fitText() {
        // The compound paddings include any drawables beside the text, so the text is measured
        // against the room left between them.
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (baseTextSize <= 0 || available <= 0) {
            return;
        }
        String text = getText().toString();
        // Trial sizes are set on this copy, so the view's own paint keeps its size until the final
        // size is chosen.
        TextPaint paint = new TextPaint(getPaint());
        float size = baseTextSize;
        paint.setTextSize(size);
        // Example: base 30 px, floor 16 px, available 200 px, and the text measures 240 px at 30
        // px; the loop tries 29, 28 and so on until the text measures 200 px or less, or the size
        // reaches 16 px. If the text fits at 30 px, the loop does not run.
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        // The size is set only when it changed, and it is set through super in px, so baseTextSize
        // stays the layout size for the next fit.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
