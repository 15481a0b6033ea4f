package com.alvoro.playerlibrary.ijk.Video;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvoro.playerlibrary.ijk.Video.Core.ICore;

/**
 * 可播放的视频
 */

public final class PlayableObject implements Parcelable {

    /**
     * The ID of Video
     */
    private String ID;

    /**
     * The name of video
     */
    private String name;

    /**
     * Save raw json data
     */
    private String rawJson;

    /**
     * Normal quality source
     */
    private String normalSource = "";

    /**
     * High quality source
     */
    private String highSource = "";

    /**
     * Super quality source
     */
    private String superSource = "";

    /**
     * If Video needs decoding, set TRUE
     */
    private boolean needDecode;

    /**
     * If Video is VIP needed, set TRUE
     */
    private boolean needPay;

    /**
     * If Video is M3U8, set TRUE
     */
    private boolean isM3U8 = false;

    /**
     * Create new Object for saving any data about a video
     *
     * @param ID         The id of video
     * @param name       The name of video
     * @param source     The normal quality source of video
     * @param needDecode TRUE if the video needs decoding
     * @param needPay    TRUE if the video needs payment
     * @param isM3U8     TRUE for M3U8 source
     */
    public PlayableObject(String ID, String name, String source, boolean needDecode, boolean needPay, boolean isM3U8) {
        this.ID = ID;
        this.name = name;
        this.normalSource = source;
        this.needDecode = needDecode;
        this.needPay = needPay;
        this.isM3U8 = isM3U8;
    }

    /**
     * Restore from parcel data
     */
    private PlayableObject(Parcel in) {
        rawJson = in.readString();
        name = in.readString();
        normalSource = in.readString();
        highSource = in.readString();
        superSource = in.readString();
        needDecode = in.readInt() == 1;
        needPay = in.readInt() == 1;
        isM3U8 = in.readInt() == 1;
        ID = in.readString();
    }

    /**
     * 获取视频的ID
     */
    public String getID() {
        return this.ID;
    }

    /**
     * 获取视频的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 设置正常画质链接
     */
    public void setNormalSource(String normalSource) {
        this.normalSource = normalSource;
    }

    /**
     * 设置高清画质链接
     */
    public void setHighSource(String highSource) {
        this.highSource = highSource;
    }

    /**
     * 设置超清画质链接
     */
    public void setSuperSource(String superSource) {
        this.superSource = superSource;
    }

    /**
     * 依据指定分辨率获取播放链接
     */
    @Nullable
    public Uri getSourceURI(ICore.QUALITY quality) {
        String sourceString;
        switch (quality) {
            case 普清:
                sourceString = this.normalSource;
                break;

            case 高清:
                sourceString = this.highSource;
                break;

            case 超清:
                sourceString = this.superSource;
                break;

            default:
                sourceString = this.normalSource;
                break;
        }
        return TextUtils.isEmpty(sourceString) ? Uri.EMPTY : Uri.parse(sourceString);
    }

    /**
     * 依据指定分辨率获取播放链接
     */
    @Nullable
    public String getSourceString(ICore.QUALITY quality) {
        String sourceString;
        switch (quality) {
            case 普清:
                sourceString = this.normalSource;
                break;

            case 高清:
                sourceString = this.highSource;
                break;

            case 超清:
                sourceString = this.superSource;
                break;

            default:
                sourceString = this.normalSource;
                break;
        }
        return TextUtils.isEmpty(sourceString) ? null : sourceString;
    }

    /**
     * Use this to check if Video needs to be paid for
     */
    public boolean isNeedPay() {
        return needPay;
    }

    /**
     * Use this to check if Video needs decoding
     */
    public boolean isNeedDecode() {
        return needDecode;
    }

    /**
     * Use this to check if Video is M3U8
     */
    public boolean isM3U8() {
        return this.isM3U8;
    }

    /**
     * Save Raw json data
     */
    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    /**
     * get Raw json data
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * Use name+id to get hash code
     */
    @Override
    public int hashCode() {
        return this.name.hashCode() + this.ID.hashCode();
    }

    /**
     * Compare by name and id
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlayableObject && this.name.equals(((PlayableObject) obj).name) && this.ID.equals(((PlayableObject) obj).ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(rawJson);
        parcel.writeString(name);
        parcel.writeString(normalSource);
        parcel.writeString(highSource);
        parcel.writeString(superSource);
        parcel.writeInt(needDecode ? 1 : 0);
        parcel.writeInt(needPay ? 1 : 0);
        parcel.writeInt(isM3U8 ? 1 : 0);
        parcel.writeString(ID);
    }

    public static final Creator<PlayableObject> CREATOR = new Creator<PlayableObject>() {
        public PlayableObject createFromParcel(Parcel in) {
            return new PlayableObject(in);
        }

        public PlayableObject[] newArray(int size) {
            return new PlayableObject[size];
        }
    };

}
