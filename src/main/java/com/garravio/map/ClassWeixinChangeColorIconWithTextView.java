package com.garravio.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A tab indicator of the main screen: an icon over a label (attributes color, icon, text, text_size
 * of ChangeColorIconView). setIconAlpha(0..1) fades icon and label from grey to the tab's color.
 */
public class ClassWeixinChangeColorIconWithTextView extends View {
    private static final int GREY = 0xFF777777;
    private int mColor = 0xFF45C01A;
    private Drawable mIcon;
    private CharSequence mText = "";
    private float mAlpha = 0f;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClassWeixinChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassWeixinChangeColorIconWithTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float sp12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // The app's attrs do not keep R.java's ids under aapt 1, so they are read by name.
        TypedArray a = attr(context, attrs, "color");
        mColor = a.getColor(0, mColor);
        a.recycle();
        a = attr(context, attrs, "icon");
        mIcon = a.getDrawable(0);
        a.recycle();
        a = attr(context, attrs, "text");
        if (a.getText(0) != null) mText = a.getText(0);
        a.recycle();
        a = attr(context, attrs, "text_size");
        mTextPaint.setTextSize(a.getDimension(0, sp12));
        a.recycle();
        if (mIcon != null) mIcon = mIcon.mutate();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return context.obtainStyledAttributes(attrs, new int[]{id});
    }

    public void setIconAlpha(float alpha) {
        mAlpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = (int) Math.max(0, Math.min(w, h - textHeight));
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (int) (h - textHeight - size) / 2;
        int alpha = Math.round(255 * mAlpha);
        if (mIcon != null) {
            // the icon as drawn, then the same shape in the tab's color with the given alpha over it
            mIcon.setBounds(left, top, left + size, top + size);
            mIcon.setColorFilter(null);
            mIcon.setAlpha(255);
            mIcon.draw(canvas);
            mIcon.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
            mIcon.setAlpha(alpha);
            mIcon.draw(canvas);
        }
        float x = getPaddingLeft() + w / 2f, y = top + size - fm.ascent;
        String text = mText.toString();
        mTextPaint.setColor(GREY);
        mTextPaint.setAlpha(255 - alpha);
        canvas.drawText(text, x, y, mTextPaint);
        mTextPaint.setColor(mColor);
        mTextPaint.setAlpha(alpha);
        canvas.drawText(text, x, y, mTextPaint);
    }
}
