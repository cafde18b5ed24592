// Stand-in for the XUI library's XToast: plain android.widget.Toast messages, short unless a duration is given.
package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class XToast {
    public static Toast info(Context context, CharSequence text) {
        return info(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast success(Context context, CharSequence text) {
        return success(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast warning(Context context, CharSequence text) {
        return warning(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast error(Context context, CharSequence text) {
        return error(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
