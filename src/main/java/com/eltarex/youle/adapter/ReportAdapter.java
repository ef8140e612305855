/*
 * Feeds a list widget with report reasons, drawing each reason's name and a check view whose
 * selected state mirrors the entity's checked flag. The adapter works on the caller's list itself,
 * so select changes those shared entities in place and then asks the widget to redraw every row.
 */
package com.eltarex.youle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltarex.youle.R;
import com.eltarex.youle.bean.ReportReasonEntity;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private Context context;
    private List<ReportReasonEntity> reasons;

    public ReportAdapter(Context context, List<ReportReasonEntity> reasons) {
        this.context = context;
        this.reasons = reasons;
    }


    public ReportReasonEntity getEntity(int pos) {
        return reasons.get(pos);
    }

    /**
     * Leaves at most one reason checked: the one at pos, or none when pos is outside 0..size-1.
     * For example, select(0) on three reasons gives true, false, false.
     */
    public void select(int pos) {
        for (int i = 0; i < reasons.size(); i++) {
            if (i == pos) {
                reasons.get(i).setChecked(true);
            } else {
                reasons.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id follows the slot rather than the reason when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView, and its tag holds the looked-up TextViews, so
        // findViewById runs only when a row is first inflated.
        ReportViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
            viewHolder = new ReportViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.report_reason);
            viewHolder.checkView = (TextView) convertView.findViewById(R.id.check_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportViewHolder) convertView.getTag();
        }
        ReportReasonEntity reason = reasons.get(position);
        viewHolder.nameView.setText(reason.getReasonname());
        // Only the selected state is set here; how a checked row looks comes from the item layout.
        viewHolder.checkView.setSelected(reason.isChecked());

        return convertView;
    }

    static class ReportViewHolder {

        TextView nameView;
        TextView checkView;
    }

}
