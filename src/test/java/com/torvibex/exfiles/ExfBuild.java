/*
 * Robolectric shadow of Resources that lets a test override string resources by id. The static map
 * values holds the overrides; getText returns an override when one exists and otherwise calls the
 * real Resources through the Real reflector, whose @Direct skips the shadow. declare writes the
 * main expansion file's version and size as strings. install writes a zip to the path the
 * downloader Helpers derive for a version and then declares the zip's real length. service builds
 * the download service and registers its binder so that the app's bindService reaches it, and
 * reset clears the overrides between tests.
 */
package com.torvibex.exfiles;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.vending.expansion.downloader.Helpers;
import com.oxford.oald.common.gp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A build with expansion files (this build's shdd.exf_main_size and _version are 0: none). The string
 * resources a test sets replace the build's, wherever the app reads them; use with
 * {@code @Config(shadows = ExfBuild.class)}. Also what Android does for the download screen: the main
 * expansion file on storage, and the download service bound.
 */
@Implements(Resources.class)
public class ExfBuild extends ShadowResources {
    /**
     * The map is static so the static declare and install can fill it before the app reads
     * resources. It outlives each shadow instance until reset clears it.
     */
    static final Map<Integer, String> values = new HashMap<>();
    @RealObject private Resources real;

    /** The build declares a main expansion file of this version and size. */
    static void declare(long version, long size) {
        values.put(R.string.shdd_exf_main_version, String.valueOf(version));
        values.put(R.string.shdd_exf_main_size, String.valueOf(size));
    }

    /** Puts a zip of stored entries (name, data, ...) where the app keeps the main file, and declares it. */
    static File install(long version, Object... entries) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // true asks for the main file's name for this version, which matches the place where the
        // app looks for that version.
        File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, version)));
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternate name and data, so the loop steps by two. An odd count fails on
            // entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = (byte[]) entries[i + 1];
                ZipEntry entry = new ZipEntry((String) entries[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                // ZipOutputStream throws for a STORED entry unless its size and CRC are set before
                // putNextEntry. Stored data also keeps each entry's bytes uncompressed and in one
                // piece within the file.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        // The zip is declared only after the stream has closed, so the size is the finished file's
        // length, including the central directory.
        declare(version, file.length());
        return file;
    }

    /** The download service, created, bound as Android binds it to the screen that asks. */
    static ServiceController<ExFilesDownloaderService> service() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ExFilesDownloaderService> service = Robolectric.buildService(ExFilesDownloaderService.class).create();
        Intent bind = new Intent(app, ExFilesDownloaderService.class);
        // The binder that onBind returns is registered for this Intent, so the app's bindService
        // connects to this service instance and not to a new one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        return service;
    }

    @Implementation
    protected CharSequence getText(int id) {
        String value = values.get(id);
        return value != null ? value : reflector(Real.class, real).getText(id);
    }

    @Resetter
    public static void reset() {
        values.clear();
        // ShadowResources' own reset also runs, so its state is cleared along with the overrides.
        ShadowResources.reset();
    }

    @ForType(Resources.class)
    interface Real {
        @Direct
        CharSequence getText(int id);
    }
}
