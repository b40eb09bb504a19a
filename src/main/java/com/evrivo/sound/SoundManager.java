/*
 * Opens the sound databases named by the keys of soundTypeById as native word engines. It caches
 * one WordSearcher per database under its byte-swapped integer id and answers lookups against
 * those searchers. refreshSounds must run before findPosition or hasWord can find anything; it
 * opens each id that the loader knows and that is not yet cached. findPosition turns a word into
 * an index, and hasWord plays the sound at that index and reports success. close releases every
 * searcher and empties the cache.
 */
package com.evrivo.sound;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.DictionaryLoader;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.engine.NativeWordEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SoundManager {
    /**
     * Keys are Integer values of swapByteOrder(stringToInt(id)). The int ids given to hasSound,
     * findPosition and hasWord must be in that same form.
     */
    private Map soundCache = new HashMap();
    private boolean preferExpansion;
    private Context mContext;
    private DictionaryIndex database;
    /**
     * Static and shared, but every constructor fills it again with the same four keys. Only its
     * key set is read in this file.
     */
    private static final Map soundTypeById = new HashMap();
    private BaseLoader soundLoader;

    public SoundManager(Context context, DictionaryIndex index, boolean preferExpansion) {
        this.mContext = context;
        this.database = index;
        this.preferExpansion = preferExpansion;

        soundTypeById.put(mContext.getString(R.string.shdd_id_sound_part1), SoundType.SOUND_EN_UK);
        soundTypeById.put(mContext.getString(R.string.shdd_id_sound_part2), SoundType.SOUND_EN_US);
        soundTypeById.put(mContext.getString(R.string.shdd_id_sound_part3), SoundType.SOUND_EN_UK);
        soundTypeById.put(mContext.getString(R.string.shdd_id_sound_part4), SoundType.SOUND_EN_US);

        soundLoader = BaseLoader.getInstance(context, this.preferExpansion);
    }

    /**
     * Returns true when the id is already cached or was opened now. It returns false when neither
     * the asset nor the stored .sdc file exists, or when opening throws. A searcher is cached only
     * after the engine opened, so a failure leaves no entry.
     */
    private boolean loadSound(BaseEntry entry, Handler resultHandler) {
        String id = entry.id;
        int swapcode = AppHelper.swapByteOrder(AppHelper.stringToInt(id));
        WordSearcher ws = (WordSearcher) soundCache.get(swapcode);
        if (ws == null) {
            NativeWordEngine engine = new NativeWordEngine();
            try {

                String nameExtension = AppHelper.getEditionName(preferExpansion);
                // An asset packaged with the app is opened in place: the engine reads the source
                // dir file at the asset's start offset and length.
                if (AppHelper.assetExists(mContext, id, nameExtension)) {
                    engine.open(AppHelper.getSourceDir(mContext),
                            AppHelper.getFileStartOffset(mContext, id, nameExtension),
                            AppHelper.getFileLength(mContext, id, nameExtension));
                } else {
                    // Otherwise the database is expected at the entry's storage path as <id>.sdc.
                    String fileName = DictionaryLoader
                            .getStoragePath(mContext, entry.getStoredNumber(mContext))
                            + File.separator + id + ".sdc";
                    File file = new File(fileName);
                    if (!file.exists())
                        return false;

                    engine.open(fileName, 0L, 0L);
                }

                // Word list 0 and the result handler are set on the engine before it is wrapped,
                // so every later search uses them.
                engine.setCurrentWordlist(0);
                engine.setHandler(resultHandler);
                ws = new WordSearcher(mContext, engine, null, database);
                soundCache.put(swapcode, ws);

                Log.v("Oald", "add sound " + id);

            } catch (Exception ex) {
                ex.printStackTrace();
                // The exception is printed and reported as false, which sends refreshSounds into
                // its removal branch.
                return false;
            }
        }
        return true;
    }

    private WordSearcher getSound(int id) {
        return (WordSearcher) soundCache.get(id);
    }

    public final boolean hasSound(int id) {
        return soundCache.get(id) != null;
    }

    public final void refreshSounds(Handler resultHandler) {
        Set ids = soundTypeById.keySet();
        Iterator itr = ids.iterator();
        while (itr.hasNext()) {
            String id = (String) itr.next();
            // Ids the loader cannot find are skipped and keep any cache state they have.
            BaseEntry entry = soundLoader.findEntryById(id);
            if (entry != null) {
                // On failure, any cached searcher for that id is removed and closed.
                if (!loadSound(entry, resultHandler)) {
                    int swapcode = AppHelper.swapByteOrder(AppHelper.stringToInt(id));
                    WordSearcher ws = (WordSearcher) soundCache.remove(swapcode);
                    if (ws != null)
                        ws.close();
                    Log.v("Oald", "remove sound " + id);
                }
            }
        }
    }

    public final void close() {
        Set keys = soundCache.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            // Keys are unboxed here and boxed again by get.
            int key = ((Integer) iter.next()).intValue();
            WordSearcher ws = (WordSearcher) soundCache.get(key);
            if (ws != null)
                ws.close();
        }
        // After clearing, hasSound is false for every id until refreshSounds runs again.
        soundCache.clear();
    }

    /**
     * Returns -1 when no searcher exists for soundId. Otherwise it selects listIndex first,
     * because one searcher serves calls for different lists, and then asks for the word's index.
     */
    public final int findPosition(int soundId, int listIndex, String word) {
        int pos = -1;
        if (hasSound(soundId)) {
            WordSearcher ws = getSound(soundId);
            ws.selectDictionary(listIndex);
            pos = ws.getSoundIndexByText(word);
        }
        return pos;
    }

    /**
     * Checks by actually playing the sound at pos and treating a result of 0 as success. Example:
     * pos -1 from a failed findPosition returns false without calling playSoundAt.
     */
    public final boolean hasWord(int soundId, int listIndex, int pos) {
        boolean has = false;
        if (hasSound(soundId)) {
            WordSearcher ws = getSound(soundId);
            ws.selectDictionary(listIndex);
            if (pos != -1)
                has = ws.playSoundAt(pos, 0) == 0;
        }
        return has;
    }

}
