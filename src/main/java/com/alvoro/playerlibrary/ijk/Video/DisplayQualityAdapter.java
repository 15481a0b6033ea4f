/*
 * Lists only the qualities a PlayableObject actually has a source for, and reports a click on a
 * quality other than the current one to the Callback. The list stays empty, with no rows shown,
 * until updateVideoQualitySource fills it. The current quality is drawn with a translucent blue
 * background and a focused row with translucent white. When focus leaves the current row, its blue
 * is restored.
 */
package com.alvoro.playerlibrary.ijk.Video;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoro.playerlibrary.ijk.Video.Core.ICore;
import com.alvoro.playerlibrary_ijk.R;

import java.util.ArrayList;

/**
 * 显示播放的分辨率列表
 */

public final class DisplayQualityAdapter extends RecyclerView.Adapter {

    interface Callback {
        void onVideoQualityClicked(@NonNull PlayableObject playableObject, ICore.QUALITY quality);
    }

    private Callback callback;
    private PlayableObject playableObject = null;
    /**
     * Stays at normal quality until updateVideoQualitySource supplies the real value.
     */
    private ICore.QUALITY currentQuality = ICore.QUALITY.普清;
    /**
     * Holds the available qualities in the fixed order normal, high, super; an index in this list
     * is the row position.
     */
    private ArrayList<ICore.QUALITY> qualityPairs = new ArrayList<>();

    DisplayQualityAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * 更新当前的播放视频的Resource
     */
    void updateVideoQualitySource(@NonNull PlayableObject playableObject, ICore.QUALITY currentQuality) {
        // Rebuilt from scratch on each update so that qualities from a previous video do not
        // linger.
        this.qualityPairs.clear();
        // For an empty or null source string, getSourceURI returns the Uri.EMPTY instance itself,
        // so this identity check skips qualities with no link. For example, if only the normal and
        // super sources are set, the rows are [普清, 超清].
        if (playableObject.getSourceURI(ICore.QUALITY.普清) != Uri.EMPTY) {
            this.qualityPairs.add(ICore.QUALITY.普清);
        }

        if (playableObject.getSourceURI(ICore.QUALITY.高清) != Uri.EMPTY) {
            this.qualityPairs.add(ICore.QUALITY.高清);
        }

        if (playableObject.getSourceURI(ICore.QUALITY.超清) != Uri.EMPTY) {
            this.qualityPairs.add(ICore.QUALITY.超清);
        }

        this.currentQuality = currentQuality;
        this.playableObject = playableObject;
        // A full refresh, because both the list and the highlighted row may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ICore.QUALITY quality = qualityPairs.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The row label is the enum constant's own name.
        viewHolder.qualityName.setText(quality.name());
        // The row matching currentQuality gets blue (alpha 100, blue 200) and every other row gets
        // transparent, which also resets colours left on recycled rows.
        viewHolder.itemView.setBackgroundColor(quality == currentQuality ? Color.argb(100, 0, 0, 200) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return this.qualityPairs == null ? 0 : this.qualityPairs.size();
    }

    /* ------------------------------------------------------------------------------------------ */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        TextView qualityName;

        ViewHolder(View itemView) {
            super(itemView);
            this.qualityName = (TextView) itemView.findViewById(R.id.textView_videoQuality);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // A negative position, such as NO_POSITION while the row is being removed, would make
            // get() throw, so the click is ignored.
            if (this.getAdapterPosition() < 0) return;
            // Clicking the quality that is already current does nothing. Only a change is
            // reported, together with the object last passed to updateVideoQualitySource.
            if (qualityPairs.get(this.getAdapterPosition()) != currentQuality) {
                callback.onVideoQualityClicked(playableObject, qualityPairs.get(this.getAdapterPosition()));
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int index = this.getAdapterPosition();
            if (index < 0) return;
            // Focus first sets the background to white or transparent. The next check then
            // repaints the current quality blue when it loses focus, so the marker is not wiped.
            this.itemView.setBackgroundColor(hasFocus ? Color.argb(100, 255, 255, 255) : Color.TRANSPARENT);
            if (!hasFocus && qualityPairs.get(index) == currentQuality) {
                this.itemView.setBackgroundColor(Color.argb(100, 0, 0, 200));
            }
        }

    }

}
