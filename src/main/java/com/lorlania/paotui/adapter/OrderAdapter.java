/*
 * Turns a list of order records, each a map of string fields, into list rows and forwards taps to
 * a Callback supplied by the caller. getView reuses a recycled row through its ViewHolder and
 * styles the card and icon by "type". It then picks which of the two action buttons show, and what
 * they say, from "state", "type" and "isPayGoods", fills the text fields, and rebinds click
 * listeners that carry the row position. The action buttons report through ordrt with the label
 * they showed when bound, and a tap on the card reports through details. Every field is compared
 * as a string with literal codes, so a missing key falls into the default branches.
 */
package com.lorlania.paotui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.paotui.R;
import com.lorlania.paotui.until.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter {
    /**
     * The empty list set here is replaced by the constructor argument, which may be null; getCount
     * handles that case.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private Context context;
    private Callback callback;

    /**
     * Both methods receive the row position and a label: details from a tap on the card, ordrt
     * from either action button.
     */
    public interface Callback {
        void details(int position, String string);

        void ordrt(int position, String string);
    }

    public OrderAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, Callback callback) {
        this.context = context;
        // The caller's list is kept as given rather than copied, so changes the caller makes to it
        // are what getView reads the next time rows are bound.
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
        // Ids are just positions, so a record's id changes when records before it are inserted or
        // removed.
        return position;
    }

    /**
     * setBackground, used below on the card, needs API 16 (Jelly Bean), which this annotation
     * declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root layout_ attributes of item_order are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            holder.ll_details_or_evaluate = convertView.findViewById(R.id.ll_details_or_evaluate);
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_xiadantime = convertView.findViewById(R.id.tv_xiadantime);
            holder.tv_danhaoss = convertView.findViewById(R.id.tv_danhaoss);
            holder.tv_shouma = convertView.findViewById(R.id.tv_shouma);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.tv_button = convertView.findViewById(R.id.tv_button);
            holder.tv_btn_cancel = convertView.findViewById(R.id.tv_btn_cancel);
            holder.type_icon = convertView.findViewById(R.id.type_icon);
            holder.qudizhi = convertView.findViewById(R.id.qudizhi);
            holder.shoudizhi = convertView.findViewById(R.id.shoudizhi);
            // Storing the holder on the view lets a recycled row skip the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only type "1" is styled as a buy order ("帮我买", buy for me); any other value, including a
        // missing one, is styled as a delivery ("帮我送", deliver for me). A new GradientDrawable
        // gives the card a rounded rectangle with a 10 px radius in that type's colour.
        if ("1".equals(arrayList.get(position).get("type"))) {
            holder.tv_title.setText("帮我买");
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setColor(context.getResources().getColor(R.color.bmcolor));
            holder.ll_details_or_evaluate.setBackground(gradientDrawable);
            holder.type_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bmico));
        } else {
            holder.tv_title.setText("帮我送");
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(10);
            gradientDrawable.setColor(context.getResources().getColor(R.color.bscolor));
            holder.ll_details_or_evaluate.setBackground(gradientDrawable);
            holder.type_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bsico));
        }
        // State "1" also reaches the final else of the chain below, which sets both buttons again,
        // so that branch decides what the row shows. For example, state "1" with type "1" and
        // isPayGoods "1" ends with both buttons hidden.
        if ("1".equals(arrayList.get(position).get("state"))) {
            holder.tv_button.setVisibility(View.GONE);
            holder.tv_btn_cancel.setText("取消订单");
            holder.tv_btn_cancel.setVisibility(View.VISIBLE);
        }

        // Every branch of this chain sets the visibility of both buttons, because the row may be
        // recycled from a record in another state. States "-1" and "-2" show only the republish
        // button ("重新发布").
        if ("-1".equals(arrayList.get(position).get("state")) || "-2".equals(arrayList.get(position).get("state"))) {
            holder.tv_button.setText("重新发布");
            holder.tv_button.setVisibility(View.VISIBLE);
            holder.tv_btn_cancel.setVisibility(View.GONE);
        } else if ("4".equals(arrayList.get(position).get("state"))) {
            //已完工
            holder.tv_btn_cancel.setText("再来一单");
            holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            // In states 4 and 5 the cancel button is reused for ordering again ("再来一单"), so its
            // click reports that label through ordrt rather than a cancel.
            holder.tv_button.setText("去评价");
            holder.tv_button.setVisibility(View.VISIBLE);
        } else if ("5".equals(arrayList.get(position).get("state"))) {
            //已评价
            holder.tv_btn_cancel.setText("再来一单");
            holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            holder.tv_button.setText("已评价");
            holder.tv_button.setVisibility(View.VISIBLE);
        } else if ("2".equals(arrayList.get(position).get("state"))) {
            // In state 2 every buy order gets the pay-goods button ("付商品金额"). In state 3 a buy
            // order gets it only while isPayGoods is "0". Deliveries keep just the cancel button.
            if ("1".equals(arrayList.get(position).get("type"))) {
                holder.tv_button.setText("付商品金额");
                holder.tv_button.setVisibility(View.VISIBLE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            } else {
                holder.tv_button.setVisibility(View.GONE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            }
        } else if ("3".equals(arrayList.get(position).get("state"))) {
            if ("1".equals(arrayList.get(position).get("type")) && "0".equals(arrayList.get(position).get("isPayGoods"))) {
                holder.tv_button.setText("付商品金额");
                holder.tv_button.setVisibility(View.VISIBLE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            } else {
                holder.tv_button.setVisibility(View.GONE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other state, including "1" and a missing one, ends here. A buy order whose goods
            // are paid (isPayGoods "1") shows no buttons; anything else shows only cancel.
            if ("1".equals(arrayList.get(position).get("isPayGoods")) && "1".equals(arrayList.get(position).get("type"))) {
                holder.tv_button.setVisibility(View.GONE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.GONE);
            } else {
                holder.tv_button.setVisibility(View.GONE);
                holder.tv_btn_cancel.setText("取消订单");
                holder.tv_btn_cancel.setVisibility(View.VISIBLE);
            }
        }

        // These values go straight from the map. The address lines below use string concatenation
        // instead, so a missing key there shows as the text "null".
        holder.tv_danhaoss.setText(arrayList.get(position).get("order_number"));
        holder.tv_xiadantime.setText(arrayList.get(position).get("time"));
        holder.tv_shouma.setText(arrayList.get(position).get("receipt_code"));
        holder.tv_status.setText(arrayList.get(position).get("state_txt"));

        // The stored preference "type" decides the qudizhi line. When it is "3", records with
        // ortype "2" show the send address and floor, and all other records show the stored "name"
        // preference. For any other stored type, the send address and floor are used.
        if ("3".equals(PreferenceUtil.getStringValue(context, "type"))) {
            if ("2".equals(arrayList.get(position).get("ortype"))) {
                holder.qudizhi.setText(arrayList.get(position).get("send_address") + "  " + arrayList.get(position).get("send_floor"));
            } else {
                holder.qudizhi.setText(PreferenceUtil.getStringValue(context, "name"));
            }
        } else {
            holder.qudizhi.setText(arrayList.get(position).get("send_address") + "  " + arrayList.get(position).get("send_floor"));
        }
        holder.shoudizhi.setText(arrayList.get(position).get("receipt_address") + "  " + arrayList.get(position).get("receipt_floor"));
        // The label is read after all the branches above, so ordrt receives what the button
        // displays. Where a branch only hides tv_button, its text is whatever the view kept from
        // an earlier bind.
        final String buttonLabel = holder.tv_button.getText().toString();
        // Listeners are replaced on every bind, so a recycled row reports its current position,
        // not the one it was created for.
        holder.tv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.ordrt(position, buttonLabel);
            }
        });
        final String cancelLabel = holder.tv_btn_cancel.getText().toString();
        holder.tv_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button also goes through ordrt, so the label is the only thing that
                // tells a cancel from an order-again.
                callback.ordrt(position, cancelLabel);
            }
        });
        holder.ll_details_or_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card passes tv_button's text even when that button is hidden, so details can
                // still see the state-based label.
                callback.details(position, holder.tv_button.getText().toString());
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation, so rebinding only touches these references.
     */
    class ViewHolder {
        LinearLayout ll_details_or_evaluate;
        TextView tv_title, tv_zongjia, tv_xiadantime, tv_danhaoss, tv_shouma, tv_status, tv_button, tv_btn_cancel,
                qudizhi, shoudizhi;
        ImageView type_icon;
    }
}
