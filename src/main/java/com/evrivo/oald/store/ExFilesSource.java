/*
 * ContentSource that reads an entry from inside an expansion archive. The constructor checks that
 * expansion files exist and hold the entry. The getters then ask the manager for the archive path,
 * offset and size, using the entry id as the key.
 */
package com.evrivo.oald.store;

import android.content.Context;

import com.torvibex.exfiles.ExpansionFileManager;
import com.evrivo.core.loadbase.BaseEntry;

import java.io.IOException;

public final class ExFilesSource extends ContentSource {

    private ExpansionFileManager exFileStore;

    public ExFilesSource(Context context, BaseEntry entry) {
        super(context, entry);
        exFileStore = new ExpansionFileManager(mContext);

        // Both checks fail with a RuntimeException, so a source is built only for an entry the
        // archives contain.
        if (!ExpansionFileManager.hasExpansionFiles(mContext))
            throw new RuntimeException("It is not exFiles build");

        if (!exFileStore.areExpansionFilesPresent() ||
                !exFileStore.verifyArchives(new String[] {entry.id}))
            throw new RuntimeException("Ex files not found. Or no database in ex files" +entry.id);
    }

    @Override
    public final String getFilePath() {
        // An IOException is rethrown unchecked because the overridden methods declare no checked
        // exceptions; the offset and size getters follow the same pattern.
        try {
            return exFileStore.findArchiveFor(getSourceName());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final long getStart() {
        try {
            return exFileStore.getEntryOffset(getSourceName());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final long getLength() {
        try {
            return exFileStore.getEntrySize(getSourceName());
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
