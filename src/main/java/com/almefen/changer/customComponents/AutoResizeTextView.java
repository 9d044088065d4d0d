/*
 * Shrinks the text one pixel at a time until it fits the view, starting from the size captured at
 * construction and redoing this on every layout. Text changes request a new layout, so the size is
 * checked again for each new text.
 */
package com.almefen.changer.customComponents;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, from the size the layout gives, until it fits the view's width
 * and height.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once as the ceiling, so a shorter text can grow back up to this size but never
        // past it.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A copy, so trying out sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Both one-line width and line height must fit; the loop stops at MIN_TEXT_SIZE even if
        // the text still overflows. For example, a 20 px start for text measuring 130 px in a 100
        // px width steps down until the measured width is 100 or less.
        while (size > MIN_TEXT_SIZE && (paint.measureText(getText().toString()) > width || paint.getFontSpacing() > height)) {
            size--;
            paint.setTextSize(size);
        }
        // Skipped when the size is unchanged, so a layout at the settled size makes no further
        // setTextSize call.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
