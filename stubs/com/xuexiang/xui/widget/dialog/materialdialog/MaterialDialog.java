// Stand-in for the XUI library's MaterialDialog: builds a plain android.app.AlertDialog holding a RecyclerView list.
package com.xuexiang.xui.widget.dialog.materialdialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xuexiang.xui.widget.dialog.materialdialog.simplelist.MaterialSimpleListAdapter;

public class MaterialDialog {
    private final AlertDialog mDialog;

    private MaterialDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private RecyclerView.Adapter<?> mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        // A null layout manager means a vertical list.
        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            mAdapter = adapter;
            mLayoutManager = layoutManager;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(mTitle);
            if (mAdapter != null) {
                RecyclerView list = new RecyclerView(mContext);
                list.setLayoutManager(mLayoutManager != null ? mLayoutManager : new LinearLayoutManager(mContext));
                list.setAdapter(mAdapter);
                builder.setView(list);
            }
            MaterialDialog dialog = new MaterialDialog(builder.create());
            if (mAdapter instanceof MaterialSimpleListAdapter) {
                ((MaterialSimpleListAdapter) mAdapter).setDialog(dialog);
            }
            dialog.mDialog.show();
            return dialog;
        }
    }
}
