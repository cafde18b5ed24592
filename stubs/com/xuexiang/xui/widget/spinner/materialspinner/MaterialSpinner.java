// Stand-in for the XUI library's MaterialSpinner: a plain Spinner; its items come from android:entries in the layout.
package com.xuexiang.xui.widget.spinner.materialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MaterialSpinner extends Spinner {
    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedIndex(int position) {
        setSelection(position);
    }
}
