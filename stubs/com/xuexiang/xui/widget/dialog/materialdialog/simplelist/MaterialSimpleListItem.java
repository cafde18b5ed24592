// Stand-in for the XUI library's MaterialSimpleListItem: one entry (text and icon) of a MaterialSimpleListAdapter.
package com.xuexiang.xui.widget.dialog.materialdialog.simplelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MaterialSimpleListItem {
    private final CharSequence mContent;
    private final Drawable mIcon;

    private MaterialSimpleListItem(Builder builder) {
        mContent = builder.mContent;
        mIcon = builder.mIcon;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mContent;
        private Drawable mIcon;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder icon(int iconRes) {
            mIcon = mContext.getDrawable(iconRes);
            return this;
        }

        public MaterialSimpleListItem build() {
            return new MaterialSimpleListItem(this);
        }
    }
}
