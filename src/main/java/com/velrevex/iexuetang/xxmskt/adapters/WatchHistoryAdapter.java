/*
 * Lists watch history entries in a RecyclerView with the item_watch_history layout. Binding fills
 * the title, the teacher and time lines, loads the cover through loadPicture and tags the row view
 * with its place in the list. A tap looks the entry up by adapter position and passes it to the
 * optional OnWatchHistoryClickCallback.
 */
package com.velrevex.iexuetang.xxmskt.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseAdapter;
import com.velrevex.iexuetang.xxmskt.fragments.WatchHistoryFragment;

import java.util.Locale;

public final class WatchHistoryAdapter extends BaseAdapter<WatchHistoryFragment.WatchHistoryBean> {

    /**
     * Stays null when none was given, and onClick then does nothing.
     */
    private OnWatchHistoryClickCallback callback;

    public WatchHistoryAdapter(@Nullable OnWatchHistoryClickCallback callback) {
        super("观看历史适配器");
        this.callback = callback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watch_history, parent, false));
    }

    /**
     * The tag is "start" on the first of several rows, "only" when there is a single row, "end" on
     * the last row and null in between. With four rows, positions 0 to 3 get start, null, null and
     * end.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // RecyclerView binds only positions below getItemCount, so this lookup is in range.
        WatchHistoryFragment.WatchHistoryBean watchHistoryBean = getObject(position);

        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.title.setText(watchHistoryBean.getTitle());
        // A teacher X is shown as 主讲教师: X, and the time line uses the same pattern with 时间.
        viewHolder.teacherName.setText(String.format(Locale.CHINESE, "主讲教师: %s", watchHistoryBean.getTeacher()));
        viewHolder.time.setText(String.format(Locale.CHINESE, "时间: %s", watchHistoryBean.getTime()));

        //设置图片
        loadPicture(watchHistoryBean.getCoverURL(), viewHolder.cover);


        //设置页面在recyclerview中所处的位置
        if (position == 0 && getItemCount() > 1) viewHolder.itemView.setTag("start");
        else if (position == 0 && getItemCount() == 1) viewHolder.itemView.setTag("only");
        else if (position == getItemCount() - 1) viewHolder.itemView.setTag("end");
        else viewHolder.itemView.setTag(null);

    }

    /**
     * Caches the four child views once per inflated row, so binding does no view lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView teacherName;
        TextView time;
        ImageView cover;


        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_watch_history_title);
            teacherName = itemView.findViewById(R.id.item_watch_history_teacher);
            time = itemView.findViewById(R.id.item_watch_history_time);
            cover = itemView.findViewById(R.id.item_watch_history_cover);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // During removal the adapter position is -1; getObject returns null for it and the tap
            // is ignored.
            WatchHistoryFragment.WatchHistoryBean watchHistoryBean = getObject(getAdapterPosition());
            if (watchHistoryBean != null && callback != null) {
                callback.onWatchHistoryClick(watchHistoryBean, getAdapterPosition());
            }
        }
    }


    /**
     * The entry passed in is never null, because onClick checks it before calling.
     */
    public interface OnWatchHistoryClickCallback {
        void onWatchHistoryClick(@NonNull WatchHistoryFragment.WatchHistoryBean watchHistoryBean, int position);
    }
}
