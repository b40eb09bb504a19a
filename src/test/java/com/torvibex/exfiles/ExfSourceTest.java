/*
 * Checks that a dictionary stored inside the main expansion zip is found and opened in place. The
 * asset dictionary is copied into a zip installed through ExfBuild, and BaseLoader reports which
 * entries the file holds. The ContentSource built for an entry gives the file path plus the start
 * and length of that entry's bytes, and the native engine opens those directly.
 */
package com.torvibex.exfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.engine.NativeWordEngine;
import com.evrivo.oald.store.ContentSource;
import com.evrivo.oald.store.ContentSourceFactory;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExfBuild.class)
public class ExfSourceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dictionaryOpensInsideTheExpansionFile() throws Exception {
        byte[] dictionary;
        try (InputStream in = app.getAssets().open("base/DICT.sdc")) {
            dictionary = in.readAllBytes();
        }
        // DICT.sdc goes second, so its data starts after another entry's header and data. A wrong
        // start offset would then break the engine's open.
        ExfBuild.install(3, "help.txt", "other data".getBytes(), "DICT.sdc", dictionary);
        BaseLoader bases = BaseLoader.getInstance(app, false);
        BaseEntry entry = bases.findEntryById("DICT");
        assertTrue(entry.isAvailableInExFiles(app));
        assertFalse(bases.findEntryById("SNUK").isAvailableInExFiles(app));

        // As DictionaryLoader opens a purchased dictionary
        ContentSource source = ContentSourceFactory.create(app).createSource(entry);
        NativeWordEngine engine = new NativeWordEngine();
        engine.open(source.getFilePath(), source.getStart(), source.getLength());
        assertEquals(dictionary.length, source.getLength());
        assertEquals(10, engine.getNumberOfWords());
        engine.close();
    }
}
