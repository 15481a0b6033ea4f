/*
 * Shows LessonBean items in a RecyclerView, each with a name and a cover loaded through
 * BaseAdapter's loadPicture. Items come from BaseAdapter's getObject. Each ViewHolder routes
 * clicks to the optional listener along with the item and its position.
 */
package com.velrevex.iexuetang.xxmskt.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseAdapter;
import com.velrevex.iexuetang.xxmskt.bean.LessonBean;
import com.velrevex.iexuetang.xxmskt.callback.OnItemClickListener;

/**
 * 课程列表适配器 , 每项显示课程封面与名称
 */
public final class MainLessonsListAdapter extends BaseAdapter<LessonBean> {

    /**
     * The listener may be null, and clicks are then ignored.
     */
    private OnItemClickListener<LessonBean> listener;

    /**
     * @param TAG      适配器的Log打印标签
     * @param listener 课程点击回调
     */
    public MainLessonsListAdapter(String TAG, @Nullable OnItemClickListener<LessonBean> listener) {
        super(TAG);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LessonBean lessonBean = getObject(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null item leaves the holder's old text and image in place, because a recycled view is
        // not cleared.
        if (lessonBean != null) {
            viewHolder.name.setText(lessonBean.getName());
            //图片
            loadPicture(lessonBean.getBigimg(), viewHolder.cover);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.item_main_lesson_cover);
            name = itemView.findViewById(R.id.item_main_lesson_name);
            // The whole item row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than at bind time, so it reflects moves
            // made since binding. Nothing happens if the item or the listener is null.
            LessonBean lessonBean = getObject(getAdapterPosition());
            if (lessonBean != null && listener != null) {
                listener.onItemClick(lessonBean, getAdapterPosition());
            }
        }
    }
}
