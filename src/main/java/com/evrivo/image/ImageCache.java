/*
 * Keeps one open WordSearcher per image package, keyed by an int derived from the package name,
 * and answers image lookups through them. refreshImages opens each listed package, either from the
 * app's own bundled file or from a content source found through BaseLoader. It closes and drops a
 * package whose content file is missing. A lookup runs from getImageBytes through findImageId,
 * which finds the most similar key in a chosen word list and reads its picture index, and ends at
 * the searcher's getBlob. close shuts every searcher and empties the map.
 */
package com.evrivo.image;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryIndex;
import com.evrivo.core.ResourceLoader;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.engine.NativeWordEngine;
import com.evrivo.oald.store.ContentSource;
import com.evrivo.oald.store.ContentSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ImageCache
{
    
    /**
     * Static and shared by every instance. Each constructor call appends the names again, so
     * repeats can occur; addImage skips ids that are already loaded.
     */
    private static final ArrayList<String> imageNames = new ArrayList<String>();
    private Context mContext;
    /**
     * Maps Integer ids, computed as in addImage, to WordSearcher values.
     */
    private Map loadedImages = new HashMap();
    private DictionaryIndex dictionaryInfo;
    private String editionName;
    private boolean internalMode;
    private BaseLoader imageLoader;

    public ImageCache(Context context, DictionaryIndex dictionaryInfo,boolean intMode)
    {
        mContext=context;
        this.dictionaryInfo = dictionaryInfo;
        internalMode = intMode;
        editionName=AppHelper.getEditionName(internalMode);
        imageNames.addAll( getImageNames( mContext ) );
        imageLoader = BaseLoader.getInstance(context,internalMode);
    }

    /**
     * Returns true when the name list is empty. Otherwise every image package must be available
     * for the given edition.
     */
    public static boolean hasAllImages( Context context,String editionName )
    {
        for ( final String name : getImageNames( context ) )
        {
            if ( !AppHelper.assetExists( context, name, editionName ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A single-entry list read from a string resource. Both the constructor and hasAllImages use
     * it.
     */
    private static List<String> getImageNames(Context context)
    {
        List<String> result = new ArrayList<String>(1);
        result.add(context.getString(R.string.shdd_id_image_part1));
        return result;
    }

    /**
     * Returns without opening anything when the id is already in the map. If open or setup throws,
     * the error is printed and no searcher is stored, so hasImage stays false for that id.
     */
    private void addImage(String name, Handler handler, final String sourceFile, final long start, final long length) {
		int id = AppHelper.swapByteOrder(AppHelper.stringToInt(name));
		if (loadedImages.get(id) != null) {
			return;
		}
		NativeWordEngine engine = new NativeWordEngine();
		try {

			engine.open(sourceFile, start, length);
			engine.setCurrentWordlist(0);
			engine.setHandler(handler);
			loadedImages.put(id, new WordSearcher(mContext, engine, null, dictionaryInfo));
			Log.v("Oald", "add image " + name);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns -1 when no searcher exists for baseId. getWord is called only for its effect on the
     * searcher, whose current picture index is then read.
     */
    public final int findImageId( int baseId, int listIndex, String key)
    {
        // Search word in WordList of image
        WordSearcher searcher=getImageHandler(baseId);
        if (searcher == null) return -1;
            searcher.selectDictionary(listIndex);
        int wordId = searcher.getMostSimilarWordId(key);
            searcher.getWord( wordId );
            return searcher.getCurrentPictureIndex();
    }

    /**
     * A bundled file takes priority. A downloadable entry is used only when the bundled asset is
     * absent, and it is closed and removed when its file no longer exists.
     */
    public final void refreshImages(Handler handler)
    {
        for(final String name:imageNames) {
            if ( AppHelper.assetExists(mContext, name, editionName) ){ //exist
                addImage( name, handler, AppHelper.getSourceDir(mContext), AppHelper.getFileStartOffset(mContext, name, editionName), AppHelper.getFileLength(mContext, name, editionName));
            } else {
                BaseEntry entry = imageLoader.findEntryById(name);
                if (entry != null) {
                    ContentSource source = ContentSourceFactory.create(mContext).createSource(entry);
                    if (new File(source.getFilePath()).exists()){
                        addImage( source.getSourceName(), handler, source.getFilePath(), source.getStart(), source.getLength() );

                    } else {
					// Here the id comes from the source name, while the bundled branch uses the
					// list name; both go through addImage's formula.
					String sourceName = source.getSourceName();
					int id = AppHelper.swapByteOrder(AppHelper.stringToInt(sourceName));
					WordSearcher wordSearcher = (WordSearcher) loadedImages.remove(id);
				      if (wordSearcher != null) {
				            wordSearcher.close();
				            }
				            Log.v("Oald", "remove image " + sourceName);
                    }
                }
            }
        }
    }
    
    public final boolean hasImage(int baseId) {
		return loadedImages.get(baseId) != null;
    }
    
    public final WordSearcher getImageHandler(int baseId) {
        return ((WordSearcher)loadedImages.get(baseId));
    }
    
    /**
     * Null when no searcher is loaded for baseId; otherwise the searcher's own resource loader.
     */
    public final ResourceLoader getImageData(int baseId){
    	return (this.getImageHandler(baseId) == null) ? null : this.getImageHandler(baseId).getResourceLoader();
    }

    /**
     * Returns null when the image id cannot be resolved. That includes having no searcher loaded
     * for baseId.
     */
    public final byte[] getImageBytes(int baseId,int listIndex, String key)
    {
    	int imgId = findImageId(baseId,listIndex,key);
        if ( imgId < 0 ) return null;
        return getImageHandler(baseId).getBlob( imgId );
    }

    /**
     * Closes each searcher and then clears the map; refreshImages can fill the map again
     * afterwards.
     */
    public final void close()
    {
        Iterator keys= loadedImages.keySet().iterator();
        while(keys.hasNext()){
           int key = (Integer) keys.next();
           WordSearcher wordSearcher = (WordSearcher)loadedImages.get(key);
        if (wordSearcher != null) {
            wordSearcher.close();
            }
        }
    loadedImages.clear();
    }

}
