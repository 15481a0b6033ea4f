/*
 * Shows a fixed two-entry settings menu in a RecyclerView and reports the tapped entry's text to
 * the Callback, which can compare it with the two option constants to decide what to open. A row
 * shows a translucent white background while it has focus and turns transparent again when focus
 * leaves.
 */
package com.alvoro.playerlibrary.ijk.Video;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoro.playerlibrary_ijk.R;

/**
 * 设置列表选项
 */

public final class DisplayOptionAdapter extends RecyclerView.Adapter {

    interface Callback {
        void onDisplayOptionClicked(@NonNull String optionName);
    }

    /**
     * These strings are both the row labels and the values handed to the callback, so changing one
     * changes what listeners must match.
     */
    static final String OPTION_NAME_QUALITY = "设置分辨率";
    static final String OPTION_NAME_VIDEOS = "浏览播放列表";

    private Callback callback;
    private String[] optionsName = null;

    DisplayOptionAdapter(Callback callback) {
        this.callback = callback;
        // Array order is display order: position 0 is the quality option and position 1 the
        // playlist option.
        this.optionsName = new String[]{
                OPTION_NAME_QUALITY,
                OPTION_NAME_VIDEOS
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_display_option, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String optionName = this.optionsName[position];
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.optionNameTV.setText(optionName);
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the array is null; after construction it is always 2.
        return this.optionsName == null ? 0 : this.optionsName.length;
    }

    /* ------------------------------------------------------------------------------------------ */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        TextView optionNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            this.optionNameTV = (TextView) itemView.findViewById(R.id.textView_optionName);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the label by the holder's current adapter position, so the callback
            // receives the same text the row shows.
            callback.onDisplayOptionClicked(optionsName[this.getAdapterPosition()]);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Alpha 100 of 255 gives a translucent white while focused; losing focus clears the
            // row to transparent.
            this.itemView.setBackgroundColor(hasFocus ? Color.argb(100, 255, 255, 255) : Color.TRANSPARENT);
        }

    }

}
