/*
 * Custom view that measures and draws one icon above one centred label by itself. Text size,
 * colour, label and first icon come from styled attributes at construction, while icon size and
 * gap are fixed dp values. onMeasure asks for the wider of icon and label and for icon, gap and
 * text height stacked, and onDraw fits that same stack into whatever size the parent gives.
 */
package com.vallenix.smartcam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Bottom tab of the main screen: an icon with a label under it. The tab is lit or unlit by
 * swapping its icon with setIcon(int). XML attributes: android:text (label), android:src (first
 * icon), android:textColor, android:textSize.
 */
public class ChangeColorIconWithTextView extends View {

    /**
     * obtainStyledAttributes expects ascending attribute ids, and the indexes 0 to 3 read below
     * follow this order, so reordering the array breaks both.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.src, android.R.attr.text};

    private Drawable icon;
    private String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect iconRect = new Rect();
    private final int iconSize;
    private final int gap;

    public ChangeColorIconWithTextView(Context context) {
        this(context, null);
    }

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 3.0 the icon is 78 pixels and the gap 9 pixels.
        iconSize = (int) (26 * density);
        gap = (int) (3 * density);
        // Default of 12sp, used when no attributes are given or textSize is absent.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        int textColor = Color.DKGRAY;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            textSize = a.getDimension(0, textSize);
            textColor = a.getColor(1, textColor);
            CharSequence label = a.getText(3);
            if (label != null) {
                text = label.toString();
            }
            icon = a.getDrawable(2);
            a.recycle();
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        // The label also serves as the accessibility description.
        setContentDescription(text);
    }

    /**
     * Shows the given drawable resource as the tab's icon.
     */
    public void setIcon(int resId) {
        // The new drawable gets its bounds in the next onDraw.
        icon = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this is the full line height of the label.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int wantW = getPaddingLeft() + getPaddingRight()
                + Math.max(iconSize, (int) Math.ceil(textPaint.measureText(text)));
        int wantH = getPaddingTop() + getPaddingBottom() + iconSize + gap + textHeight;
        // resolveSize keeps the wanted size under an AT_MOST limit and takes the given size under
        // EXACTLY.
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec),
                resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Icon and label are centred together; the icon shrinks if the tab is too low.
        int size = Math.max(0, Math.min(iconSize, Math.min(contentW, contentH - gap - textHeight)));
        // Centres icon, gap and label as one block; if they don't fit, the block starts at the top
        // padding.
        int top = getPaddingTop() + Math.max(0, (contentH - size - gap - textHeight) / 2);
        int centerX = getPaddingLeft() + contentW / 2;
        if (icon != null && size > 0) {
            iconRect.set(centerX - size / 2, top, centerX - size / 2 + size, top + size);
            icon.setBounds(iconRect);
            icon.draw(canvas);
        }
        // The baseline sits ascent below the gap, so the label's top lines up just under the icon.
        canvas.drawText(text, centerX, top + size + gap - fm.ascent, textPaint);
    }
}
