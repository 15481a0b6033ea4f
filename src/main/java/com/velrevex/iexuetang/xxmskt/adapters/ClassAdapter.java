/*
 * Displays course items (ClassItem) in a RecyclerView using the item_class layout. Each bind reads
 * the item from the BaseAdapter list through getObject, shows or hides the pay marker and the
 * teacher line, sets the first title and loads the cover through loadPicture. A tap on a row looks
 * the item up again by its adapter position and hands it, with that position, to the
 * OnItemClickCallback given at construction. Focus changes on a row toggle the first title's
 * selected state.
 */
package com.velrevex.iexuetang.xxmskt.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.base.BaseAdapter;
import com.velrevex.iexuetang.xxmskt.pojo.ClassItem;

import java.util.Locale;

public final class ClassAdapter extends BaseAdapter<ClassItem> {

    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickCallback clickCallback;

    public ClassAdapter(OnItemClickCallback clickCallback) {
        super("课程适配器");
        this.clickCallback = clickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Null when the position is outside the list; the holder then keeps whatever it showed
        // last.
        ClassItem classItem = getObject(position);
        if (classItem != null) {

            //vip的小角标
            viewHolder.vipIcon.setVisibility(classItem.isNeedPay() ? View.VISIBLE : View.GONE);
            //任课教师
            if (!TextUtils.isEmpty(classItem.getTeacherName())) {
                // The teacher name follows the fixed prefix, so a name X is shown as 任课教师:X.
                viewHolder.teacher.setText(String.format(Locale.CHINESE, "任课教师:%s", classItem.getTeacherName()));
                viewHolder.teacher.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the teacher line's space, so rows with and
                // without a teacher keep the same layout.
                viewHolder.teacher.setVisibility(View.INVISIBLE);
            }

            //标题1
            viewHolder.title_1.setText(classItem.getTitle1());
            if ("4".equals("3")) viewHolder.title_1.setSelected(true);

            //图片
            loadPicture(classItem.getCoverURL(), viewHolder.cover);
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        private ImageView cover;
        private TextView title_1;
        private TextView title_2;
        private TextView teacher;
        private View vipIcon;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.item_class_cover);
            title_1 = itemView.findViewById(R.id.item_class_title_1);
            title_2 = itemView.findViewById(R.id.item_class_title_2);
            teacher = itemView.findViewById(R.id.item_class_teacher);
            vipIcon = itemView.findViewById(R.id.item_class_vip_icon);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 (NO_POSITION) while the row is being removed or not yet
            // laid out; getObject then returns null and the tap is dropped.
            ClassItem object = getObject(getAdapterPosition());
            if (object != null && clickCallback != null) {
                clickCallback.onItemClick(object, getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The title's selected state follows only the row's focus, because binding never sets
            // it.
            title_1.setSelected(hasFocus);
        }
    }


    /**
     * Receives the tapped item, which is non-null because onClick checks it first, together with
     * its adapter position.
     */
    public interface OnItemClickCallback {
        void onItemClick(@NonNull ClassItem classItem, int position);
    }
}
