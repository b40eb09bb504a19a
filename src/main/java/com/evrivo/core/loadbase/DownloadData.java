/*
 * Parcelable description of one base file, passed to BaseLoaderService in the start intent's list.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them, and
 * the type travels as its enum name.
 */
package com.evrivo.core.loadbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One base file to download: where from, where to, its type and sizes.
 */
public final class DownloadData implements Parcelable {
    /**
     * The platform uses this to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new DownloadDataCreator();

    /**
     * Base id; it also names the checksum progress kept in preferences.
     */
    public String id;
    public String url;
    /**
     * Path of the finished file.
     */
    public String filePath;
    /**
     * Path of the temp file that receives the data.
     */
    public String mFileName;
    public BaseType type;
    public long mTotalLength;
    public long downloadedLength;

    public DownloadData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    DownloadData(Parcel in) {
        id = in.readString();
        url = in.readString();
        filePath = in.readString();
        mFileName = in.readString();
        // valueOf throws for a name that BaseType lacks, so both sides must share the same enum.
        type = BaseType.valueOf(in.readString());
        mTotalLength = in.readLong();
        downloadedLength = in.readLong();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(filePath);
        out.writeString(mFileName);
        // type must be set before writing; a null type fails here.
        out.writeString(type.name());
        out.writeLong(mTotalLength);
        out.writeLong(downloadedLength);
    }
}
