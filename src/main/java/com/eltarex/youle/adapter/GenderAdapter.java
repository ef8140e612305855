/*
 * Feeds a list widget with selectable gender entries, drawing each row's name and a check view
 * whose selected state mirrors the entity's checked flag. The adapter works on the caller's list
 * itself, so select changes those shared entities in place and then asks the widget to redraw
 * every row.
 */
package com.eltarex.youle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltarex.youle.R;
import com.eltarex.youle.bean.GenderEntity;

import java.util.List;

public class GenderAdapter extends BaseAdapter {

    private Context context;
    private List<GenderEntity> genders;

    public GenderAdapter(Context context, List<GenderEntity> genders) {
        this.context = context;
        this.genders = genders;
    }


    public GenderEntity getEntity(int pos) {
        return genders.get(pos);
    }

    /**
     * Leaves at most one entry checked: the one at pos, or none when pos is outside 0..size-1. For
     * example, select(1) on three entries gives false, true, false.
     */
    public void select(int pos) {
        for (int i = 0; i < genders.size(); i++) {
            if (i == pos) {
                genders.get(i).setChecked(true);
            } else {
                genders.get(i).setChecked(false);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return genders.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id follows the slot rather than the entity when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row arrives as convertView, and its tag holds the looked-up TextViews, so
        // findViewById runs only when a row is first inflated.
        GenderViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gender, null);
            viewHolder = new GenderViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.report_reason);
            viewHolder.checkView = (TextView) convertView.findViewById(R.id.check_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GenderViewHolder) convertView.getTag();
        }
        GenderEntity gender = genders.get(position);
        viewHolder.nameView.setText(gender.getName());
        // Only the selected state is set here; how a checked row looks comes from the item layout.
        viewHolder.checkView.setSelected(gender.isChecked());

        return convertView;
    }

    static class GenderViewHolder {

        TextView nameView;
        TextView checkView;
    }

}
