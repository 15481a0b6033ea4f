/*
 * Pairs a display name with a map from string keys to IDs and makes the pair parcelable; callers
 * fill the map with putArg and look values up with getID.
 */
package com.velrevex.iexuetang.xxmskt.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ClassDataItem implements Parcelable {
    private String name;
    private HashMap<String, String> ids;

    public ClassDataItem(String name) {
        this.name = name;
        this.ids = new HashMap<>();
    }

    protected ClassDataItem(Parcel in) {
        name = in.readString();
        // The map is rebuilt from the parcel and can come back null if a null map was written,
        // which getID guards against.
        ids = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<ClassDataItem> CREATOR = new Creator<ClassDataItem>() {
        @Override
        public ClassDataItem createFromParcel(Parcel in) {
            return new ClassDataItem(in);
        }

        @Override
        public ClassDataItem[] newArray(int size) {
            return new ClassDataItem[size];
        }
    };

    /**
     * A repeated key overwrites the earlier value.
     */
    public void putArg(String key, String value) {
        this.ids.put(key, value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeMap(ids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so changes made through it change this item.
     */
    public Map<String, String> getIds() {
        return ids;
    }

    @Nullable
    public String getID(@NonNull String key) {
        // Returns null both when the map is missing and when the key is absent.
        if (!(ids == null || !ids.containsKey(key))) {
            return ids.get(key);
        }

        return null;
    }
}
