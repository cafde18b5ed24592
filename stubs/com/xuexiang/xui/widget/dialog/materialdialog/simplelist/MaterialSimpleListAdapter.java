// Stand-in for the XUI library's MaterialSimpleListAdapter: a RecyclerView adapter of icon + text rows that reports
// the clicked row, with the dialog showing it, to its listener (the dialog stays open unless the listener dismisses it).
package com.xuexiang.xui.widget.dialog.materialdialog.simplelist;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.util.List;

public class MaterialSimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item);
    }

    private final List<MaterialSimpleListItem> mItems;
    private OnItemClickListener mListener;
    private MaterialDialog mDialog;

    public MaterialSimpleListAdapter(List<MaterialSimpleListItem> items) {
        mItems = items;
    }

    public MaterialSimpleListAdapter setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
        return this;
    }

    // Called by MaterialDialog.Builder.show() with the dialog that shows this list.
    public void setDialog(MaterialDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int dp = (int) parent.getResources().getDisplayMetrics().density;
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 * dp));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24 * dp, 0, 24 * dp, 0);
        row.setCompoundDrawablePadding(16 * dp);
        row.setTextSize(16);
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaterialSimpleListItem item = mItems.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(item.getContent());
        Drawable icon = item.getIcon();
        if (icon != null) {
            int size = (int) (24 * row.getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        row.setCompoundDrawables(icon, null, null, null);
        row.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMaterialListItemSelected(mDialog, position, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
