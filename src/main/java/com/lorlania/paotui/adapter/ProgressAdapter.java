/*
 * Renders each map in lvData as one selectable text chip that shows its "ping" value and is styled
 * from its "IsSelect" flag. Taps go to the CheckCallback with the row position and the current
 * flag. The adapter never changes the flag itself, so a chip restyles only after the list data
 * changes and the row is bound again.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.interfaced.CheckCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> lvData = new ArrayList<>();
    private Context context;
    private CheckCallback callback;

    public ProgressAdapter(Context context, ArrayList<HashMap<String, String>> lvData, CheckCallback callback) {
        this.context = context;
        // The caller's list is kept as given, so getView reads the caller's latest values on each
        // bind.
        this.lvData = lvData;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no chips are requested.
        return lvData == null ? 0 : lvData.size();
    }

    @Override
    public Object getItem(int position) {
        return lvData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_goods, null);
            holder.jindu_shaixuan = view.findViewById(R.id.jindu_shaixuan);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.jindu_shaixuan.setText(lvData.get(position).get("ping"));

        // A null IsSelect leaves the chip styled as this recycled view last showed it. Only the
        // exact string "true" selects; any other value draws the unselected background with the
        // li_text colour.
        if (lvData.get(position).get("IsSelect") != null) {
            if ("true".equals(lvData.get(position).get("IsSelect"))) {
                holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb2);
                holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.jindu_shaixuan.setBackgroundResource(R.drawable.shaixuan_cb1);
                holder.jindu_shaixuan.setTextColor(context.getResources().getColor(R.color.li_text));
            }
        }
        holder.jindu_shaixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boolean.valueOf gives true for "true" in any letter case and false for null or
                // anything else, so a missing flag is reported as unselected.
                callback.backGroup(position, Boolean.valueOf(lvData.get(position).get("IsSelect")));
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView jindu_shaixuan;
    }
}
