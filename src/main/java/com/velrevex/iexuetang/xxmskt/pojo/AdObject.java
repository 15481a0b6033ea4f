/*
 * Holds one advertisement entry so it can be passed between Android components as a Parcelable. An
 * entry is built with its ID, name and type, and its URLs, course ID, enable flag and image
 * resource are set afterwards. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.velrevex.iexuetang.xxmskt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.pojo.Enums.AdType;

public class AdObject implements Parcelable {

    private String ID;
    private String imageURL, webUrl , videoUrl;
    private String courseID;
    private int imageRes;
    private boolean isEnable;
    private AdType adType;
    private String name;

    public AdObject(String ID, String name, AdType adType) {
        this.ID = ID;
        this.name = name;
        this.adType = adType;
        // Every new ad starts with the bundled loading image until setImageRes replaces it.
        this.imageRes = R.drawable.loading_big_bg;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; videoUrl comes before webUrl
     * here, unlike the field declarations, so any change must be made on both sides.
     */
    protected AdObject(Parcel in) {
        ID = in.readString();
        imageURL = in.readString();
        imageRes = in.readInt();
        // The boolean travels as one byte, and any nonzero value means true.
        isEnable = in.readByte() != 0;
        videoUrl = in.readString();
        webUrl = in.readString();
        courseID = in.readString();
        adType = (AdType) in.readSerializable();
        name = in.readString();
    }

    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    public String getID() {
        return ID;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(imageURL);
        dest.writeInt(imageRes);
        // Writes 1 for enabled and 0 for disabled, matching the byte read in the parcel
        // constructor.
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeString(videoUrl);
        dest.writeString(webUrl);
        dest.writeString(courseID);
        // The enum is written as a Serializable and cast back on reading, so an adType that was
        // null comes back null.
        dest.writeSerializable(adType);
        dest.writeString(name);
    }
}
