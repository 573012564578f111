/*
 * Supplies list rows inflated from item_waimaiorder, one per map in arrayList, and caches each
 * row's views in a ViewHolder stored as the view's tag. Its Callback declares the same two methods
 * as OrderAdapter's, details and ordrt, each taking a position and a label.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorlania.paotui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WaimaiorderAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private Context context;
    private Callback callback;

    public interface Callback {
        void details(int position, String string);

        void ordrt(int position, String string);
    }

    public WaimaiorderAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, Callback callback) {
        this.context = context;
        // The caller's list is kept as given rather than copied, so the adapter sees the caller's
        // later changes.
        this.arrayList = arrayList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when entries are inserted or removed.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with no parent, so the layout's root layout_ attributes are not
        // applied. Its views are then found once and kept on the tag, and recycled rows fetch them
        // back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_waimaiorder, null);
            holder.julitxt=convertView.findViewById(R.id.julitxt);
            holder.jiagetxt=convertView.findViewById(R.id.jiagetxt);
            holder.xintxt=convertView.findViewById(R.id.xintxt);
            holder.shouhuoaddrss=convertView.findViewById(R.id.shouhuoaddrss);
            holder.tv_xiadantime=convertView.findViewById(R.id.tv_xiadantime);
            holder.checkbuts=convertView.findViewById(R.id.checkbuts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tv_xiadantime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Holds the looked-up row views so recycled rows avoid repeating findViewById.
     */
    class ViewHolder {
        TextView julitxt,jiagetxt,xintxt,shouhuoaddrss,tv_xiadantime;
        CheckBox checkbuts;
    }
}
