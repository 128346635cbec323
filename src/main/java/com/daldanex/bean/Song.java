/*
 * Carries a song between screens; the picker puts it in a result Intent, which needs it to be
 * Parcelable. Its fields are set once by either constructor and only read afterwards.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music file: name, path and size.
 */
public class Song implements Parcelable {
    private String name;
    private String path;
    private long size;

    public Song(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    /**
     * Reads in the exact order writeToParcel writes (name, path, size); a change to one must be
     * made in the other.
     */
    protected Song(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    /**
     * Android uses CREATOR to rebuild a Song from a parcel, as when the "data" extra of the result
     * is read back.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /** The name, as the music list shows it. */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
    }
}
