/*
 * Builds and displays modal dialogs in the ModernBindingDialogTheme style. createProgress returns
 * an unshown, non-cancelable progress dialog, and showMessage fills in a title and message, wires
 * the confirm button and shows the dialog at once. Both reach the screen through show, which skips
 * a finishing or destroyed activity, then sizes the window to the visible frame and dims what lies
 * behind it. canShow is the shared guard that every entry point checks before touching the
 * activity.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class ModernBindingDialogs {

    private ModernBindingDialogs() {}

    /**
     * The dialog is not shown here; pass it to show. It can't be cancelled by back press or
     * outside touch, so only code can dismiss it.
     */
    public static Dialog createProgress(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.ModernBindingDialogTheme);
        dialog.setContentView(R.layout.dialog_binding_progress);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog showMessage(
        final Activity activity,
        final CharSequence title,
        final CharSequence message,
        final boolean cancelable,
        final Runnable afterConfirm) {
        // Returns null instead of a dialog when the activity is finishing or destroyed, so callers
        // must handle null.
        if (!canShow(activity)) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, R.style.ModernBindingDialogTheme);
        dialog.setContentView(R.layout.dialog_binding_message);
        final TextView txtTitle = dialog.findViewById(R.id.txt_binding_dialog_title);
        final TextView txtMessage = dialog.findViewById(R.id.txt_binding_dialog_message);
        txtTitle.setText(title);
        txtMessage.setText(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Dismisses before running the callback, and checks again whether the activity is alive,
        // because it may have finished while the dialog was open.
        dialog.findViewById(R.id.btn_binding_dialog_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (afterConfirm != null && canShow(activity)) {
                afterConfirm.run();
            }
        });
        show(activity, dialog);
        return dialog;
    }

    public static void show(final Activity activity, final Dialog dialog) {
        // Returns early for a dialog that is already showing, so repeated calls neither show it
        // twice nor size it again.
        if (!canShow(activity) || dialog == null || dialog.isShowing()) {
            return;
        }
        // The window is sized after show(), once its attributes are in place.
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // Falls back to the full display size when the visible frame is empty, so the width and
        // height below are not derived from zero.
        final int visibleWidth = visibleFrame.width() > 0
            ? visibleFrame.width()
            : activity.getResources().getDisplayMetrics().widthPixels;
        final int visibleHeight = visibleFrame.height() > 0
            ? visibleFrame.height()
            : activity.getResources().getDisplayMetrics().heightPixels;
        final float density = activity.getResources().getDisplayMetrics().density;
        final int horizontalPadding = Math.round(48 * density);
        final int preferredWidth = Math.round(400 * density);
        // Example at density 2 with a 1080 px frame: the 48 dp margin is 96 px and the 400 dp
        // preference is 800 px, so the width is min(984, 800) = 800. At density 3 the result is
        // min(936, 1200) = 936.
        final int dialogWidth = Math.max(1, Math.min(visibleWidth - horizontalPadding, preferredWidth));
        // The height uses the same 48dp margin and is limited to the measured content height below.
        final int maxHeight = Math.max(1, visibleHeight - horizontalPadding);
        final View root = dialog.findViewById(R.id.binding_dialog_root);
        // Measures the content at the exact chosen width with unbounded height to learn the height
        // it needs.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.4f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
        // The height is the content's natural height, capped at maxHeight; with a 2000 px frame at
        // density 2 the cap is 1904 px.
        window.setLayout(dialogWidth, Math.min(root.getMeasuredHeight(), maxHeight));
    }

    private static boolean canShow(final Activity activity) {
        return activity != null
            && !activity.isFinishing()
            && !activity.isDestroyed();
    }
}
