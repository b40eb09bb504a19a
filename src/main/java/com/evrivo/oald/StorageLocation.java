/*
 * Names two storage volumes by the first path in the matching StorageVolumes list: EXTERNAL reads
 * the removable list, INTERNAL_SD the emulated one. Both methods check for an empty list before
 * taking the first element.
 */
package com.evrivo.oald;

import android.os.Environment;

import com.evrivo.core.StorageVolumes;

import java.io.File;
import java.util.List;

/**
 * Storage 1 (EXTERNAL) is the first removable volume, storage 3 (INTERNAL_SD) the first emulated
 * one, as StorageVolumes.scanStorageVolumes found them.
 */
public enum StorageLocation {
    EXTERNAL,
    INTERNAL_SD;

    private List<String> paths() {
        return this == EXTERNAL ? StorageVolumes.removableVolumePaths : StorageVolumes.emulatedVolumePaths;
    }

    /**
     * True when the volume was found and is mounted now.
     */
    public boolean isAvailable() {
        // The emptiness test comes first, so an unfound volume returns false without reaching
        // get(0). A found volume must also report MEDIA_MOUNTED at the time of the call.
        return !paths().isEmpty()
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(paths().get(0))));
    }

    /**
     * Null when no such volume was found.
     */
    public String getRootPath() {
        return paths().isEmpty() ? null : paths().get(0);
    }
}
