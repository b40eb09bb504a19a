/*
 * Locates the dictionary data, opens two NativeWordEngine adapters on it with optional morphology,
 * and wraps them in a DictionaryIndex. The Context constructor reads the dictionary, sound and
 * morphology IDs from string resources and loads the two native libraries. openDictionary first
 * calls refreshStatus, which records in AppSettings whether sound, morphology and dictionary data
 * are present, and then opens the adapters from a bundled file, purchased content or a storage
 * path. Storage paths come from numeric storage bases mapped by getStoragePath. refreshStatus and
 * openDictionary rely on the context and IDs set by the Context constructor.
 */
package com.evrivo.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.engine.DictionaryOpener;
import com.evrivo.engine.NativeWordEngine;
import com.evrivo.morphology.jni.Native;
import com.evrivo.oald.StorageLocation;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.oald.store.ContentSource;
import com.evrivo.oald.store.ContentSourceFactory;

import java.io.File;
import java.util.List;

public final class DictionaryLoader {

    /**
     * Replaced on each successful openDictionary, which closes the previous index first.
     */
    private DictionaryIndex engine;

    private Context context;

    private String dictionaryId;

    /**
     * Two-part IDs, where an empty string marks an absent part; allFilesExist and refreshStatus
     * treat empty parts as missing.
     */
    private String [] dictionaryIds = new String [2];
    private String [] soundIds = new String [2];
    private String [] morphIds = new String [2];

    private static String [] libraryNames;

    static {
        // Runs once at class load, so the volume lists read by getStorageRoot are filled before
        // any path is built.
        StorageVolumes.scanStorageVolumes();
        // Index 0 is the morphology library and index 1 the engine library, matching their use in
        // the constructor.
        libraryNames = new String [] {"evrivo-morpho-jni", "native_engine"};
    }


    /**
     * Code 1 maps to EXTERNAL and 3 to INTERNAL_SD. Any other code, including 2, gives null, so
     * getStoragePath calls this only for 1 and 3 before dereferencing.
     */
    public static StorageLocation storageTypeFor(int storageBase) {
        switch (storageBase) {
            case 1: /* external memory */
                return StorageLocation.EXTERNAL;

            case 3: /* internal SD card */
                return StorageLocation.INTERNAL_SD;

            default:
                return null;
        }
    }

    /**
     * Get storage path for the specified storage identifier
     * @param context
     * @param id storage identifier
     * @return path to the corresponding storage or null
     * if storage identifier is not one of known
     */
    public static String getStoragePath(Context context, int id) {
        String path = null;
        switch (id) {
        case 1: /* external memory */
        case 3: /* internal SD card */
            // Starts from the default volume root and switches to the location's own root only
            // when that location reports it is available.
            path = getStorageRoot();
            StorageLocation storageType = storageTypeFor(id);
            if (storageType.isAvailable()) {
                path = storageType.getRootPath();
            }

            // Before KitKat the app-specific subdirectory is appended, so a root "/mnt/sdcard"
            // becomes "/mnt/sdcard/Android/data/<package>/files".
            if (!StorageVolumes.isKitKatOrNewer()) {
                if (! path.endsWith("/")) {
                    path += "/";
                }
                path += "Android/data/" + context.getPackageName() + "/files";
            }
            break;
        case 2: /* internal memory */
            // Base 2 uses the app's private files directory; any unknown id leaves path null.
            path = context.getFilesDir().getAbsolutePath();
            break;
        }
        return path;
    }

    /**
     * Opens the dictionary data in the adapter from the bundled file, the purchased
     * content or the storage directory, in that order of preference.
     */
    private boolean prepareDictionary(DictionaryOpener adapter, String dictionaryId) {
        // checkDictionaries also stores the word-base flag in AppSettings as a side effect.
        if (checkDictionaries()) {
            String editionName = AppHelper.getEditionName(PurchaseStateStore.isDisabled());
            if (AppHelper.hasDictionaryFile(context, editionName)) {
                // The bundled case opens the app's own source file at the offset and length
                // recorded for the current edition.
                adapter.open(AppHelper.getSourceDir(context), AppHelper.getDictionaryStartOffset(context, editionName), AppHelper.getDictionaryLength(context, editionName));
            }
            else if (AppHelper.hasPurchasedDictionary(context)) {
                BaseEntry entry = BaseLoader.getInstance(context, PurchaseStateStore.isDisabled()).findEntryById(dictionaryId);
                ContentSource dictionarySource = ContentSourceFactory.create(context).createSource(entry);
                adapter.open(dictionarySource.getFilePath(), dictionarySource.getStart(), dictionarySource.getLength());
            }
            else {
                // A standalone file is opened whole with start and length 0; an ID "abc" resolves
                // to "<storage path>/abc.sdc".
                adapter.open(getStoragePath(context, AppSettings.getStorageBase()) + File.separator + dictionaryId + ".sdc", 0, 0);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * return <code>true</code> if every non-empty supplied filename
     * exists in the directory with the <code>.sdc</code> extension
     * (or <code>.prc</code> when <code>extension</code> is false), or
     * the files list is empty. <code>false</code> if any of them is missing.
     */
    private static boolean allFilesExist(String [] names, String path, boolean extension) {
        StringBuilder sb;
        for (String name : names) {
            // Skipping empty names lets a dictionary with only one part still pass.
            if (name.compareTo("") == 0)
                continue;
            sb = new StringBuilder(path);
            // For path "/files" and name "abc", this checks "/files/abc.sdc", or "/files/abc.prc"
            // when extension is false.
            sb.append("/").append(name).append(extension ? ".sdc" : ".prc");
            if (!new File(sb.toString()).exists())
                return false;
        }
        return true;
    }


    /**
     * Marks dictionary data as available when a bundled file or purchase exists. Otherwise it is
     * available only if every non-empty dictionary ID has an .sdc file under the storage-base
     * path; the stored flag is returned.
     */
    private boolean checkDictionaries() {
        if (AppHelper.hasDictionaryFile(context, AppHelper.getEditionName(PurchaseStateStore.isDisabled())) || AppHelper.hasPurchasedDictionary(context)) {
            AppSettings.setWordBase(true);
        } else {
            final String storagePath = getStoragePath(context, AppSettings.getStorageBase());
            AppSettings.setWordBase(allFilesExist(dictionaryIds, storagePath, true));
        }

        return AppSettings.getWordBase();
    }

    /**
     * The morph-base flag is set by refreshStatus, so checkMorphology must run after it.
     */
    private boolean checkMorphology() {
        if (!AppSettings.getMorphBase())
            return false;

        boolean preinstalledMorphology = true;
        // Morphology counts as preinstalled only if every non-empty morph ID is found among the
        // "morpho" assets.
        for (String morphId : morphIds) {
            if (morphId.compareTo("") != 0 && AppHelper.findAssetPath(context, morphId, "morpho") == null) {
                preinstalledMorphology = false;
                break;
            }
        }

        final String storagePath = getStoragePath(context, AppSettings.getStorageMorph());
        // The non-short-circuit | always runs the file check. Readiness holds if either the assets
        // or the .prc files in the morphology storage path cover all non-empty IDs.
        AppSettings.setMorphologyReady(preinstalledMorphology | allFilesExist(morphIds, storagePath, false));
        return AppSettings.isMorphologyReady();
    }

    public final DictionaryIndex getEngine() {
        return engine;
    }

    public final void refreshStatus() {

        // Files sound1, sound2 checking
        if (soundIds[0].compareTo("") == 0 && soundIds[1].compareTo("") == 0) {
            // Sound and morphology bases are marked present when at least one of their two IDs is
            // non-empty.
            AppSettings.setSoundBase(false);
        } else {
            AppSettings.setSoundBase(true);
        }

        if (morphIds[0].compareTo("") == 0 && morphIds[1].compareTo("") == 0) {
            AppSettings.setMorphBase(false);
        } else {
            AppSettings.setMorphBase(true);
        }

        for (BaseEntry entry : (List<BaseEntry>) BaseLoader.getInstance(context, PurchaseStateStore.isDisabled()).getEntries()) {
            entry.isInstalled(context);
        }

        // Must follow the flag updates above, since checkMorphology reads the morph-base flag just
        // set.
        checkDictionaries();
        checkMorphology();
    }

    public DictionaryLoader(Context context) {
        this.context = context;

        dictionaryIds[0] = this.context.getString(R.string.shdd_id_dictionary_part1);
        dictionaryIds[1] = this.context.getString(R.string.shdd_id_dictionary_part2);

        soundIds[0] = this.context.getString(R.string.shdd_id_sound_part1);
        soundIds[1] = this.context.getString(R.string.shdd_id_sound_part2);

        morphIds[0] = this.context.getString(R.string.shdd_morph_id1);
        morphIds[1] = this.context.getString(R.string.shdd_morph_id2);


        // A morphology library failure is recorded in settings; an engine library failure is only
        // logged.
        //morphology
        try {
            Native.load(context, libraryNames[0] /*"evrivo-morpho-jni"*/);
            // Failure here is kept in settings for later checks; the engine failure below is only
            // logged.
            AppSettings.setMorphologyLibraryLoaded(true);
        } catch (UnsatisfiedLinkError e) {
            AppSettings.setMorphologyLibraryLoaded(false);
        }
        //engine
        try {
            com.evrivo.jni.engine.Native.load(context, libraryNames[1]/*"native_engine"*/);
        } catch (UnsatisfiedLinkError e) {
            Log.e("Load engine:", "failed");
        }
    }

    /**
     * Leaves context and all ID entries null.
     */
    public DictionaryLoader() { }


    /**
     * Prefers the first removable volume, then the first emulated one, and finally the platform's
     * external storage directory.
     */
    public static String getStorageRoot(){
        final String defaultStorageRoot;
        if (!StorageVolumes.removableVolumePaths.isEmpty()) {
            defaultStorageRoot = StorageVolumes.removableVolumePaths.get(0);
        }
        else if (!StorageVolumes.emulatedVolumePaths.isEmpty()) {
            defaultStorageRoot = StorageVolumes.emulatedVolumePaths.get(0);
        }
        else {
            defaultStorageRoot = Environment.getExternalStorageDirectory().getPath();
        }

        return defaultStorageRoot;
    }

    /**
     * No base opens then. Only external memory (base 1) is checked; mounted and read-only mounted
     * both count as present, and state is only read when base is 1.
     */
    public static boolean isExternalStorageOut() {
        final String state;
        return (AppSettings.getStorageBase() == 1) &&
                !(state = Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public final LoadResult openDictionary() {
        // Refreshes the settings flags first so the storage and morphology decisions below use
        // current state.
        refreshStatus();

        final NativeWordEngine speedAdapter = new NativeWordEngine();
        final NativeWordEngine accuracyAdapter = new NativeWordEngine();

        // Only the first dictionary part's ID is used to open both adapters.
        dictionaryId = context.getString(R.string.shdd_id_dictionary_part1);


        // Returns before any adapter is opened, leaving the current engine untouched.
        if (isExternalStorageOut())
            return LoadResult.ERROR_COMMON;

        MorphologyProvider provider = null;
        try {
            // The speed adapter must open before the accuracy adapter is prepared. Morphology is
            // optional and decided below.
            if (prepareDictionary(speedAdapter, dictionaryId))
                prepareDictionary(accuracyAdapter, dictionaryId);
            else
                return LoadResult.ERROR_COMMON;


            // The morphology path comes from its own storage setting, which may differ from the
            // dictionary's storage base.
            final String morphPath = getStoragePath(context, AppSettings.getStorageMorph());
            // Ready morphology gives a full provider. If morph IDs exist but files are missing,
            // the provider is built with an extra (byte) 0 argument. With no morph IDs, a null
            // provider is passed to DictionaryIndex.
            if (checkMorphology()) {
                provider = new MorphologyProvider(context, morphPath);
            } else if (AppSettings.getMorphBase()) {
                provider = new MorphologyProvider(context, morphPath, (byte) 0);
            }
        } catch (Exception e) {
            // Any exception while opening or building the provider yields ERROR_JNI and keeps the
            // previous engine.
            e.printStackTrace();
            return LoadResult.ERROR_JNI;
        }

        // The old index is closed only after the new adapters opened, so a failed load never drops
        // a working engine.
        if (engine != null) {
            engine.close();
        }
        engine = new DictionaryIndex(speedAdapter, accuracyAdapter, provider, context);

        return LoadResult.ERROR_NO;
    }


}
