/*
 * Carries one class entry for display, with two title lines, a teacher name, a cover image URL, an
 * ID and a pay flag, and can be sent through a Parcel. Only the pay flag can change after
 * construction.
 */
package com.velrevex.iexuetang.xxmskt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClassItem implements Parcelable {
    private String title1;
    private String title2;
    private String teacherName;
    private String coverURL;
    private String VID;
    private boolean needPay;

    /**
     * The isBlock argument is stored as needPay; for example, passing true makes isNeedPay return
     * true until setNeedPay changes it.
     */
    public ClassItem(String title1, String title2, String teacherName, String coverURL, String VID, boolean isBlock) {
        this.title1 = title1;
        this.title2 = title2;
        this.teacherName = teacherName;
        this.coverURL = coverURL;
        this.VID = VID;
        this.needPay = isBlock;
    }

    /**
     * Reads title1, title2, teacherName, coverURL, VID and then the pay byte, the same order
     * writeToParcel uses; reordering one side alone would shift every value.
     */
    protected ClassItem(Parcel in) {
        title1 = in.readString();
        title2 = in.readString();
        teacherName = in.readString();
        coverURL = in.readString();
        VID = in.readString();
        needPay = in.readByte() != 0;
    }

    public static final Creator<ClassItem> CREATOR = new Creator<ClassItem>() {
        @Override
        public ClassItem createFromParcel(Parcel in) {
            return new ClassItem(in);
        }

        @Override
        public ClassItem[] newArray(int size) {
            return new ClassItem[size];
        }
    };

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public String getVID() {
        return VID;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title1);
        dest.writeString(title2);
        dest.writeString(teacherName);
        dest.writeString(coverURL);
        dest.writeString(VID);
        // The flag is packed as 1 or 0, and on reading any nonzero byte means true.
        dest.writeByte((byte) (needPay ? 1 : 0));
    }
}
