// Stand-in for the XUI library's ButtonView: a plain Button.
package com.xuexiang.xui.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonView extends Button {
    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
