// Stand-in for the XUI library's SuperTextView: a plain horizontal LinearLayout of a left icon, left texts
// (top/middle/bottom), a centre text, right texts (top/middle/bottom), a right icon and an optional checkbox.
package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Function;

// Layout attributes: android:text (left text), android:checked (checkbox state), and from res/values/attrs_xui.xml
// xui_leftTopText, xui_leftBottomText, xui_centerText, xui_rightText, xui_rightTopText, xui_rightBottomText,
// xui_leftIcon, xui_rightIcon and xui_rightCheckBox (shows the checkbox on the right).
public class SuperTextView extends LinearLayout {
    private final ImageView mLeftIcon;
    private final TextView mLeftTop, mLeft, mLeftBottom, mCenter, mRightTop, mRight, mRightBottom;
    private CheckBox mCheckBox;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int dp = (int) getResources().getDisplayMetrics().density;
        setPadding(16 * dp, 8 * dp, 16 * dp, 8 * dp);
        mLeftIcon = icon(attr(context, attrs, "xui_leftIcon", a -> a.getDrawable(0)), dp);
        LinearLayout left = column(Gravity.START, 0);
        mLeftTop = text(left, attr(context, attrs, "xui_leftTopText", a -> a.getText(0)), 15, 0xFF333333);
        mLeft = text(left, attr(context, attrs, android.R.attr.text, a -> a.getText(0)), 15, 0xFF333333);
        mLeftBottom = text(left, attr(context, attrs, "xui_leftBottomText", a -> a.getText(0)), 13, 0xFF999999);
        LinearLayout center = column(Gravity.CENTER, 1);
        mCenter = text(center, attr(context, attrs, "xui_centerText", a -> a.getText(0)), 15, 0xFF333333);
        LinearLayout right = column(Gravity.END, 0);
        mRightTop = text(right, attr(context, attrs, "xui_rightTopText", a -> a.getText(0)), 13, 0xFF999999);
        mRight = text(right, attr(context, attrs, "xui_rightText", a -> a.getText(0)), 14, 0xFF666666);
        mRightBottom = text(right, attr(context, attrs, "xui_rightBottomText", a -> a.getText(0)), 13, 0xFF999999);
        icon(attr(context, attrs, "xui_rightIcon", a -> a.getDrawable(0)), dp);
        if (attr(context, attrs, "xui_rightCheckBox", a -> a.getBoolean(0, false))) {
            setCbChecked(attr(context, attrs, android.R.attr.checked, a -> a.getBoolean(0, false)));
        }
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

    private ImageView icon(Drawable drawable, int dp) {
        ImageView view = new ImageView(getContext());
        LayoutParams params = new LayoutParams(36 * dp, 36 * dp);
        params.setMargins(6 * dp, 0, 6 * dp, 0);
        addView(view, params);
        setIcon(view, drawable);
        return view;
    }

    private static void setIcon(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        view.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    private LinearLayout column(int gravity, float weight) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(gravity);
        addView(column, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return column;
    }

    private static TextView text(LinearLayout parent, CharSequence text, float sp, int color) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        parent.addView(view);
        setText(view, text);
        return view;
    }

    // Empty texts are hidden so that the others stay centred in their column.
    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) && view.getCompoundDrawables()[0] == null ? GONE : VISIBLE);
    }

    public void setLeftIcon(Drawable drawable) {
        setIcon(mLeftIcon, drawable);
    }

    public ImageView getLeftIconIV() {
        return mLeftIcon;
    }

    public void setLeftString(CharSequence text) {
        setText(mLeft, text);
    }

    public void setLeftTopString(CharSequence text) {
        setText(mLeftTop, text);
    }

    public String getLeftTopString() {
        return mLeftTop.getText().toString();
    }

    public void setLeftBottomString(CharSequence text) {
        setText(mLeftBottom, text);
    }

    public String getLeftBottomString() {
        return mLeftBottom.getText().toString();
    }

    public void setCenterString(CharSequence text) {
        setText(mCenter, text);
    }

    public void setRightString(CharSequence text) {
        setText(mRight, text);
    }

    public String getRightString() {
        return mRight.getText().toString();
    }

    public void setRightTopString(CharSequence text) {
        setText(mRightTop, text);
    }

    public String getRightTopString() {
        return mRightTop.getText().toString();
    }

    public void setRightBottomString(CharSequence text) {
        setText(mRightBottom, text);
    }

    public String getRightBottomString() {
        return mRightBottom.getText().toString();
    }

    public void setRightTvDrawableLeft(Drawable drawable) {
        mRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        setText(mRight, mRight.getText());
    }

    public void setLeftTopTextColor(int color) {
        mLeftTop.setTextColor(color);
    }

    public void setLeftBottomTextColor(int color) {
        mLeftBottom.setTextColor(color);
    }

    public void setRightTopTextColor(int color) {
        mRightTop.setTextColor(color);
    }

    public void setRightBottomTextColor(int color) {
        mRightBottom.setTextColor(color);
    }

    // The checkbox is added on the right the first time it is needed.
    public void setCbChecked(boolean checked) {
        if (mCheckBox == null) {
            mCheckBox = new CheckBox(getContext());
            addView(mCheckBox);
        }
        mCheckBox.setChecked(checked);
    }

    public boolean getCbisChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }
}
