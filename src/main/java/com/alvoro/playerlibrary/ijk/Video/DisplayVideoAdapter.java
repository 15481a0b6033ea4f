/*
 * Shows a list of PlayableObjects, each with its name and a pay icon, and highlights every entry
 * whose name equals the playing name. Clicks on other entries are reported to the Callback
 * together with their position. The caller's ArrayList is held by reference, and this adapter
 * refreshes itself only in updatePlayingVideoName. Because matching is by name, entries that share
 * a name are highlighted and skipped together.
 */
package com.alvoro.playerlibrary.ijk.Video;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoro.playerlibrary_ijk.R;

import java.util.ArrayList;

/**
 * 显示播放视频列表
 */

public final class DisplayVideoAdapter extends RecyclerView.Adapter {

    interface Callback {
        void onVideoClicked(@NonNull PlayableObject playableObject, int position);
    }

    private Callback callback;
    private ArrayList<PlayableObject> playableObjects;
    /**
     * Null until updatePlayingVideoName is called. While it is null, no row is highlighted and
     * clicks are ignored.
     */
    private String playingVideoName = null;

    DisplayVideoAdapter(ArrayList<PlayableObject> playableObjects, Callback callback) {
        this.playableObjects = playableObjects;
        this.callback = callback;
    }

    /**
     * 设置当前播放的视频名字
     */
    void updatePlayingVideoName(@NonNull String videoName) {
        // A full refresh, because both the old and the new playing rows change colour.
        this.playingVideoName = videoName;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < 0) return;
        PlayableObject playableObject = playableObjects.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.videoName.setText(playableObject.getName());
        // GONE rather than INVISIBLE, so the icon takes up no space when the video needs no
        // payment.
        viewHolder.vipIcon.setVisibility(playableObject.isNeedPay() ? View.VISIBLE : View.GONE);
        // The playing entry gets blue and every other entry transparent, which also resets
        // recycled rows. getName() must be non-null here, or equals throws.
        viewHolder.itemView.setBackgroundColor(playableObject.getName().equals(playingVideoName) ? Color.argb(100, 0, 0, 200) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return this.playableObjects == null ? 0 : this.playableObjects.size();
    }

    /* ------------------------------------------------------------------------------------------ */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        TextView videoName;
        ImageView vipIcon;

        ViewHolder(View itemView) {
            super(itemView);
            this.videoName = (TextView) itemView.findViewById(R.id.textView_videoName);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.imageView_VIP_Icon);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.getAdapterPosition() < 0) return;
            // No click is reported while no playing name is set, and clicking the entry that is
            // already playing does nothing.
            if (!TextUtils.isEmpty(playingVideoName)) {
                if (!playableObjects.get(this.getAdapterPosition()).getName().equals(playingVideoName)) {
                    // Passes both the object and its adapter position to the callback.
                    callback.onVideoClicked(playableObjects.get(this.getAdapterPosition()), this.getAdapterPosition());
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int itemPosition = this.getAdapterPosition();
            // The name view's selected state follows focus. It is set before the position checks,
            // so it applies even to a row that is being removed.
            this.videoName.setSelected(hasFocus);

            if (this.itemView == null) return;
            // Returns before any list access when the position is negative or past the end of the
            // list.
            if (itemPosition < 0 || itemPosition >= playableObjects.size()) return;

            // Same repaint scheme as the other lists: white or transparent according to focus,
            // then blue restored on the playing row when it loses focus.
            this.itemView.setBackgroundColor(hasFocus ? Color.argb(100, 255, 255, 255) : Color.TRANSPARENT);
            if (!hasFocus && playableObjects.get(itemPosition).getName().equals(playingVideoName)) {
                this.itemView.setBackgroundColor(Color.argb(100, 0, 0, 200));
            }
        }

    }

}
