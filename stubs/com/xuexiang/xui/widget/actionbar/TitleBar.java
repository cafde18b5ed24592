// Stand-in for the XUI library's TitleBar: a plain FrameLayout with a left back text/icon, a centred title and
// image actions on the right, with the members this app calls.
package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Function;

// Layout attributes: android:title, android:textColor (default white), and from res/values/attrs_xui.xml
// xui_leftText (text of the left back button) and xui_leftImage (its icon).
public class TitleBar extends FrameLayout {
    private final TextView mLeftText;
    private final TextView mCenterText;
    private final LinearLayout mActionLayout;
    private final int mDp;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = (int) getResources().getDisplayMetrics().density;
        ColorStateList color = attr(context, attrs, android.R.attr.textColor, a -> a.getColorStateList(0));
        if (color == null) {
            color = ColorStateList.valueOf(Color.WHITE);
        }
        mLeftText = new TextView(context);
        mLeftText.setTextColor(color);
        mLeftText.setTextSize(16);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setPadding(12 * mDp, 0, 12 * mDp, 0);
        mLeftText.setText(attr(context, attrs, "xui_leftText", a -> a.getText(0)));
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(attr(context, attrs, "xui_leftImage", a -> a.getDrawable(0)), null, null, null);
        addView(mLeftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        mCenterText = new TextView(context);
        mCenterText.setTextColor(color);
        mCenterText.setTextSize(18);
        mCenterText.setSingleLine();
        mCenterText.setText(attr(context, attrs, android.R.attr.title, a -> a.getText(0)));
        addView(mCenterText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mActionLayout = new LinearLayout(context);
        addView(mActionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    // Reads one attribute: an android.R.attr id, or the name of one of the stand-in's attributes.
    private static <T> T attr(Context context, AttributeSet attrs, Object attr, Function<TypedArray, T> get) {
        int id = attr instanceof String ? context.getResources().getIdentifier((String) attr, "attr", context.getPackageName()) : (Integer) attr;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return get.apply(a);
        } finally {
            a.recycle();
        }
    }

    public TitleBar setLeftClickListener(View.OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
        return this;
    }

    public TitleBar setCenterClickListener(View.OnClickListener listener) {
        mCenterText.setOnClickListener(listener);
        return this;
    }

    public void setTitle(CharSequence title) {
        mCenterText.setText(title);
    }

    public void setLeftImageResource(int resId) {
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void addAction(ImageAction action) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(action.mDrawable);
        view.setPadding(12 * mDp, 0, 12 * mDp, 0);
        view.setOnClickListener(action::performAction);
        mActionLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public abstract static class ImageAction {
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }

        public abstract void performAction(View view);
    }
}
