/*
 * Lists order history entries in a RecyclerView with the item_order_history layout. Binding fills
 * the order number and a time read from getEndTime, picks a background by order type and tags the
 * row view with its place in the list. A tap is routed to the OnOrderHistoryClickCallback given at
 * construction, along with the row's adapter position.
 */
package com.velrevex.iexuetang.xxmskt.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseAdapter;
import com.velrevex.iexuetang.xxmskt.fragments.OrderHistoryFragment;

import java.util.Locale;

public final class OrderHistoryAdapter extends BaseAdapter<OrderHistoryFragment.OrderHistoryBean> {

    /**
     * May be null, in which case taps are ignored.
     */
    private OnOrderHistoryClickCallback callback;

    public OrderHistoryAdapter(OnOrderHistoryClickCallback callback) {
        super("订购历史适配器");
        this.callback = callback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history, parent, false));
    }

    /**
     * RecyclerView binds only positions below getItemCount, so getObject finds an entry here. The
     * tag is "start" on the first of several rows, "only" when there is a single row, "end" on the
     * last row and null otherwise. With three rows, positions 0, 1 and 2 get start, null and end.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderHistoryFragment.OrderHistoryBean orderHistoryBean = getObject(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.orderID.setText(String.format(Locale.CHINESE, "订单号: %s", orderHistoryBean.getOrderID()));
        viewHolder.time.setText(String.format(Locale.CHINESE, "订单购买时间: %s", orderHistoryBean.getEndTime()));
        // Types 1, 2 and 3 select the year, session and month backgrounds. Any other value leaves
        // the background as it is.
        switch (orderHistoryBean.getType()) {
            case 1:
                viewHolder.itemView.setBackgroundResource(R.drawable.order_history_bg_year);
                break;
            case 2:
                viewHolder.itemView.setBackgroundResource(R.drawable.order_history_bg_session);
                break;
            case 3:
                viewHolder.itemView.setBackgroundResource(R.drawable.order_history_bg_month);
                break;
            default:
                break;
        }


        //设置页面在recyclerview中所处的位置
        if (position == 0 && getItemCount() > 1) viewHolder.itemView.setTag("start");
        else if (position == 0 && getItemCount() == 1) viewHolder.itemView.setTag("only");
        else if (position == getItemCount() - 1) viewHolder.itemView.setTag("end");
        else viewHolder.itemView.setTag(null);
    }

    /**
     * Holds the text views that binding fills and forwards taps on the whole row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView orderID;
        TextView time;
        TextView endTime;


        ViewHolder(View itemView) {
            super(itemView);

            orderID = itemView.findViewById(R.id.item_order_history_orderID);
            time = itemView.findViewById(R.id.item_order_history_time);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A position of -1 while the row is being removed gives null from getObject, so the
            // tap is dropped.
            OrderHistoryFragment.OrderHistoryBean orderHistoryBean = getObject(getAdapterPosition());
            if (orderHistoryBean != null && callback != null) {
                callback.onOrderHistoryClick(orderHistoryBean, getAdapterPosition());
            }
        }
    }


    /**
     * Gets the tapped entry, which onClick has checked is non-null, and its adapter position.
     */
    public interface OnOrderHistoryClickCallback {
        void onOrderHistoryClick(@NonNull OrderHistoryFragment.OrderHistoryBean orderHistoryBean, int position);
    }
}
