package com.evrivo.core.loadbase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Object that creates the {@link com.evrivo.core.loadbase.DownloadData} from a Parcel.
 */
final class DownloadDataCreator implements Parcelable.Creator {
    /**
     * Implements {@link android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)}
     */
    public final Object createFromParcel(Parcel in) {
        // Builds a fresh DownloadData from the parcel at its current read position.
        return new DownloadData(in);
    }

    /**
     * Implements {@link android.os.Parcelable.Creator#newArray(int)}
     */
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new DownloadData[size];
    }
}
