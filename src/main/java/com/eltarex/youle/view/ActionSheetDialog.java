/*
 * Every setter reads a field that builder() fills, so the sheet is laid out once in builder() and
 * later calls only change that layout or add rows to it. The title and item rows share one white
 * panel, while the cancel row is a separate white block below a gap, so the two look like separate
 * cards. Each row's click handler reads the dialog field, which builder() assigns before any row
 * can be tapped.
 */
package com.eltarex.youle.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarex.youle.util.DensityUtil;

/**
 * A sheet of choices at the bottom of the screen: an optional title, one row per item and a
 * cancel row. Built in code: builder() first, then the setters, addSheetItem and show().
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    private TextView titleView;
    private TextView cancelView;
    /**
     * Counts the item rows only, not the title or cancel rows; it is raised before use, so the
     * third addSheetItem call reports 3.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Makes the dialog and its fixed parts. Must be called before the other methods.
     */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converted once to pixels and reused for the side padding, the bottom padding and the gap
        // above the cancel row; the top padding stays 0.
        int gap = DensityUtil.dp2px(8);
        root.setPadding(gap, 0, gap, gap);

        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(Color.WHITE);
        // The title is the panel's first child, so each item's divider and row land below it;
        // hiding the title leaves the first divider at the top of the panel.
        titleView = createRow("请选择", Color.parseColor("#8F8F8F"), 13);
        itemLayout.addView(titleView);
        root.addView(itemLayout);

        cancelView = createRow("取消", Color.parseColor("#037BFF"), 18);
        cancelView.setBackgroundColor(Color.WHITE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Safe to read here, because the dialog is assigned later in this method and the
                // click can only happen after show().
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = gap;
        root.addView(cancelView, cancelParams);

        dialog = new Dialog(context);
        // Android requires window features to be requested before any content is set, so this has
        // to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background drops the dialog's default frame, so the padding and
            // the gap between the panel and the cancel row show what lies behind.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ActionSheetDialog setCancelTextColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    /**
     * Adds a row. A tap closes the sheet, then calls the listener with the row's number (from 1).
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
                                          final OnSheetItemClickListener listener) {
        // Each row captures its own final copy of the count, so later additions do not change the
        // number a row reports.
        final int which = ++itemCount;
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The height is 1 pixel, not 1 dp, so the line stays hairline thin on any density.
        itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // A null colour falls back to Yellow; getName returns a hex string such as "#FFA015",
        // which parseColor turns into the colour int.
        TextView row = createRow(text, Color.parseColor((color == null ? SheetItemColor.Yellow : color).getName()), 18);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs, and a null listener still closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        itemLayout.addView(row);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createRow(String text, int color, int textSizeSp) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setGravity(Gravity.CENTER);
        // Each row is at least 48 dp tall, whatever its text size.
        row.setMinHeight(DensityUtil.dp2px(48));
        return row;
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Text colours of the rows.
     */
    public enum SheetItemColor {
        Yellow("#FFA015");

        /**
         * Holds the colour's hex code, so getName returns that code and not the constant's name,
         * which name() would give.
         */
        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
