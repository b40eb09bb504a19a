package com.evrivo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;
import com.evrivo.error.LoadException;
import com.evrivo.error.StringSupplier;
import com.evrivo.error.StorageException;
import com.evrivo.engine.NativeWordEngine;
import com.evrivo.engine.WordList;
import com.evrivo.engine.WordListType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * Wraps one NativeWordEngine. The engine keeps a current list and position, so most calls lock on
 * it. Selecting a list here changes it for every holder of the same engine.
 */
public final class WordSearcher
{
	NativeWordEngine dictionary;
	private MorphEngine morphology;
	private DictionaryIndex index;
	private Context mContext;
	private ResourceLoader resourceLoader;

	public WordSearcher(Context ctx, NativeWordEngine engine, MorphEngine morphologyEngine, DictionaryIndex dictionaryIndex)
	{
		mContext = ctx;
		dictionary = engine;
		morphology = morphologyEngine;
		index = dictionaryIndex;
	}

	/**
	 * True when the engine reports a hierarchy at this position.
	 */
	private boolean hasHierarchy(int localIndex)
	{
		synchronized (dictionary)
		{
			return dictionary.hasHierarchy(localIndex);
		}
	}

	/**
	 * Locks on the searcher, so calls through one searcher are serialized. The scan starts at the
	 * engine's own lookup of wordText.
	 */
	public static int findIndex(WordSearcher searcher, String wordText, String transcription)
	{
		int result;
		synchronized (searcher)
		{
			result = findIndexFrom(searcher, wordText, transcription, searcher.indexOfWord(wordText));
		}
		return result;
	}

	// Scans forward from i for an entry equal to s whose transcription matches s1; returns i if none is found
	public static int findIndexFrom(WordSearcher searcher, String s, String s1, int i)
	{
		boolean flag = true;
		synchronized (searcher)
		{
			int j = i;
			// A start of -1 is returned unchanged.
			if (j != -1)
			{
				String s2 = searcher.getWord(j);
				String s3 = searcher.getStringAt(j, 3);
				boolean flag2 = false;
				do
				{
					// The scan is bounded by the run of entries equal to s ignoring case. Inside
					// that run, compareWords applies the engine's plain comparison.
					if (searcher.compareStrings(s, s2) != 0 || j >= searcher.getCount())
					{
						j = -1;
						break;
					}
					if (searcher.compareWords(s, s2) == 0)
					{
						// A transcription matches when both sides are empty, or both are non-empty
						// and equal. If only one side is empty, there is no match.
						if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s3))
						{
							flag2 = flag;
						}
						else
						{
							if (!TextUtils.isEmpty(s1))
							{
								if (!TextUtils.isEmpty(s3) && s1.equals(s3))
								{
									flag2 = flag;
								}
								else
								{
									flag2 = false;
								}
							}
							else
							if (TextUtils.isEmpty(s3))
							{
								flag2 = flag;
							}
							else
							{
								flag2 = false;
							}
						}
						if (flag2)
						{
							break;
						}
					}
					j++;
					// Past the last entry nothing is read; the check above then ends the scan.
					if (j < searcher.getCount())
					{
						s2 = searcher.getWord(j);
						s3 = searcher.getStringAt(j, 3);
					}
				} while (true);
				// When nothing matches, the start index is returned, not -1.
				if (flag2)
				{
					i = j;
				}
			}
		}
		return i;
	}

	/**
	 * get(0) throws when there are no dictionary lists. Returns -1 when s or s1 is empty. Note
	 * that s1 is the value looked up and s is the word compared.
	 */
	private int lookupIndex(String s, String s1, String s2)
	{
		selectDictionary((Integer) index.getDictionaryList().get(0));
		return !TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s) ? findIndexAt(indexOfWord(s1), s, s1, s2) : -1;
	}

	private static StringSupplier getSourceInfo(MorphEngine morphengine)
	{
		return morphengine.getDatabase().getDictionaryInfo();
	}

	/**
	 * With i == -1 and a non-null key, the position is resolved from s. Returns null when no key
	 * can be found. With flag set, morphology may supply the position. Storage and load errors are
	 * printed and the item is still built.
	 */
	private WordItem buildWordItem(String s, int i, boolean flag)
	{
		WordItem worditem = new WordItem();
		worditem.setSubIndex(getCurrentIndex());
		worditem.setPosition(i);
		if (s != null)
		{
			worditem.setKey(s);
			if (-1 == i)
			{
				worditem.setId(indexOfWord(s));
				worditem.setPosition(indexOfNearest(s));
			}
		}
		if (worditem.getPosition() != -1)
		{
			while (hasHierarchy(worditem.getPosition()))
			{
				synchronized (dictionary)
				{
					dictionary.setCatalog(0);
				}
			}

			worditem.setKey(getWord(worditem.getPosition()));
		}

		if (worditem.getKey() == null)
		{
			worditem = null;
		}
		else 
		{
			if (flag)
			{
				try
				{
					worditem.setEntry(analyzeMorphology(worditem.getKey()));
					if (worditem.getPosition() == -1 && worditem.getEntry() != null)
					{
						worditem.setPosition(worditem.getEntry().matchIndex);
						worditem.setKey(getWord(worditem.getPosition()));
					}
				} 
				catch (StorageException d1)
				{
					d1.printStackTrace();
				}
				catch (LoadException c1)
				{
					c1.printStackTrace();
				}
			}
			// Variant numbers are logical. getStringAt maps them and yields null when the current
			// list lacks that variant.
			worditem.setPronunciation(getStringAt(worditem.getPosition(), 3));
			worditem.setSortKey(getStringAt(worditem.getPosition(), 4));
			worditem.setTranslation(getStringAt(worditem.getPosition(), 5));
			worditem.setWord(getStringAt(worditem.getPosition(), 1));
			worditem.setDisplay(getStringAt(worditem.getPosition(), 9));
			worditem.setNote(getStringAt(worditem.getPosition(), 6));
			String s1 = worditem.getKey();
			if (!TextUtils.isEmpty(s1))
			{
				indexOfWord(AppHelper.stripAccents(s1));
			}
			worditem.setVariant(getSoundIndex());
			worditem.setGroup(getPictureIndexAt(worditem.getPosition()));
			worditem.setSecondary(hasHierarchy(worditem.getPosition()));
			worditem.setHidden(index.getAdditionalInfoList().contains(worditem.getSubIndex()));
			worditem.setChildren(getCurrentPath());
			worditem.setPartOfSpeech(getTypeAt(getCurrentIndex()));
			// For a RegularSearch list the position is mapped back to its source list and global
			// index, so order and list type describe the source list.
			if (worditem.getPartOfSpeech() == WordListType.eWordListType_RegularSearch)
			{
				int j = worditem.getPosition();
				worditem.setOrder(dictionary.getRealListIndex(j));
				worditem.setRank(getRealGlobalIndex(j));
				worditem.setListType(getTypeAt(worditem.getOrder()));
			}
			else
			{
				worditem.setRank(getCurrentGlobalIndex());
				worditem.setOrder(getCurrentIndex());
				worditem.setListType(worditem.getPartOfSpeech());
			}

			int k = worditem.getOrder();
			// Built from the same byte-swapped codes as getCurrentKey, so it compares with
			// DictionaryIndex keys.
			worditem.setLocation(new WordRange(getFirstCode(k), getSecondCode(k)));
		}

		return worditem;
	}

	// Renders vector image data into a PNG scaled by the display density
	final byte[] renderToPng(byte[] screen, int width, int height)
	{
		byte result[] = screen;
		// A non-positive size, or any failure during conversion, returns the input bytes
		// unchanged. For example, 100x50 at density 2.0 renders to 200x100.
		if(width > 0 && height > 0)
		{
			float scale = mContext.getResources().getDisplayMetrics().density;
			int scaledWidth = (int) (width * scale);
			int scaledHeight = (int) (height * scale);
			try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(screen);
				SVG converter = SVG.getFromInputStream(stream);
				stream.close();
				Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Picture pic = converter.renderToPicture();
				canvas.drawPicture(pic, new Rect(0, 0, scaledWidth, scaledHeight));
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, buff);
				result = buff.toByteArray();
			}
			catch (Exception ex)
			{
			}
		}
		return result;
	}

	/**
	 * Walks forward while variant 2 equals s1 ignoring case. Returns the first entry whose word
	 * equals s ignoring case and whose transcription equals s2 exactly, where null equals null.
	 * Otherwise returns -1.
	 */
	private int findIndexAt(int startIndex, String s, String s1, String s2)
	{
		int result = -1;
		int index = startIndex;
		while(true)
		{
			if(index >= getCount())
			{
				break;
			}
			String word = getWord(index);
			String d = getStringAt(index, 3);
			if(compareStrings(s1, getStringAt(index, 2)) != 0)
			{
				break;
			}
			if(compareStrings(word, s) == 0 && TextUtils.equals(s2, d))
			{
				result = index;
				break;
			}
			index++;
		}
		return result;
	}

	// Looks for an exact match of s with transcription s1; falls back to the first similar entry
	public static int findLastIndex(WordSearcher searcher, String s, String s1)
	{
		boolean flag = true;
		int i = -1;
		synchronized (searcher)
		{
			int j = searcher.indexOfWord(s);
			if (j != -1)
			{
				String s2 = searcher.getWord(j);
				String s3 = searcher.getStringAt(j, 3);
				// Returns -1 when the nearest entry differs from s ignoring case. Returns j when
				// no exact match with a fitting transcription follows.
				if (searcher.compareStrings(s, s2) == 0)
				{
					i = j;
					while (true)
					{
						if (searcher.compareWords(s2, s) == 0)
						{
							if (!TextUtils.isEmpty(s1))
							{
								if (!TextUtils.isEmpty(s3) && searcher.compareWords(s1, s3) == 0)
								{
									break;
								}
							}
							else if (TextUtils.isEmpty(s3))
							{
								break;
							}
						}
						i++;
						if (i < searcher.getCount())
						{
							s2 = searcher.getWord(i);
							s3 = searcher.getStringAt(i, 3);
							if (searcher.compareStrings(s2, s) == 0)
							{
								continue;
							}
						}
						flag = false;
						break;
					}
					if (!flag)
					{
						i = j;
					}
				}
			}
		}
		return i;
	}

	private int getCurrentGlobalIndex()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getCurrentGlobalIndex();
		}
		return ii;
	}

	private int getSoundIndex()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getCurrentWordSoundIndex();
		}
		return ii;
	}

	private ArrayList getCurrentPath()
	{
		ArrayList tempList;
		synchronized (dictionary)
		{
			tempList = dictionary.getCurrentPath();
		}
		return tempList;
	}

	private MorphEngine findMorphology()
	{
		MorphEngine result = null;
		if (morphology != null && morphology.isActive())
		{
			String s = getSourceInfo(morphology).getText();
			// A morphology engine is used only when its source position equals the current list
			// code, else its active parent is tried. With neither, analyzeMorphology returns null.
			if (s != null && Position.fromString(s).getValue() == getCurrentCode())
			{
				result = morphology;
			}
			else
			{
				if (morphology.getParent() != null && morphology.getParent().isActive())
				{
					s = getSourceInfo(morphology.getParent()).getText();
					if (s != null && Position.fromString(s).getValue() == getCurrentCode())
					{
						result = morphology.getParent();
					}
				}
			}
		}

		return result;
	}

	private int getFirstCode(int i)
	{
		int i1;
		synchronized (dictionary)
		{
			// Codes go through AppHelper.swapByteOrder here and in getCurrentKey, so both produce
			// the same values.
			i1 = AppHelper.swapByteOrder(dictionary.getWordList(i).getLanguageFrom());
		}
		return i1;
	}

	private int getSecondCode(int i)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = AppHelper.swapByteOrder(dictionary.getWordList(i).getLanguageTo());
		}
		return i1;
	}

	private int getPictureIndexAt(int i)
	{
		int result;
		synchronized (dictionary)
		{
			// getWord moves the engine onto i before the picture index is read. Both steps share
			// one lock so no other caller can move it in between.
			getWord(i);
			result = dictionary.getCurrentWordPictureIndex();
		}

		return result;
	}

	private BitmapDrawable getIconDrawable(int i)
	{
		BitmapDrawable result;
		if (i == -1)
		{
			result = null;
		}
		else
		{
			synchronized (dictionary)
			{
				float density = mContext.getResources().getDisplayMetrics().density;
				int icon = (int) mContext.getResources().getDimension(android.R.dimen.app_icon_size);
				result = dictionary.getWordDrawable(i, icon, density);
			}
		}

		return result;
	}

	public final boolean isListSorted(int i)
	{
		boolean i1;
		synchronized (dictionary)
		{
			i1 = dictionary.isListSorted(i);
		}
		return i1;
	}

	/**
	 * Lock order here is searcher then engine, as in getImageInfo and getCurrentPictureIndex.
	 * Callers that lock both should keep this order.
	 */
	public final synchronized byte[] getBlob(int i)
	{
		byte tempBytes[];
		synchronized (dictionary)
		{
			tempBytes = dictionary.getWordPicture(i);
		}
		return tempBytes;
	}

	public final synchronized ImageInfo getImageInfo(int i)
	{
		ImageInfo imageinfo;
		synchronized (dictionary)
		{
			imageinfo = new ImageInfo(dictionary.getPictureInfo(i));
		}
		return imageinfo;
	}

	public final boolean resetCatalog(int i)
	{
		synchronized (dictionary)
		{
			dictionary.setCatalog(-1);
		}
		AppHelper.swapByteOrder(i);

		return true;
	}

	public final int indexOfWord(String s)
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getWordIdByText(s);
		}
		return ii;
	}

	public final synchronized BitmapDrawable getIcon(int i)
	{
		return getIconDrawable(i);
	}

	public final int getRealGlobalIndex(int index)
	{
		return dictionary.getRealGlobalIndex(index);
	}

	public final int getMostSimilarWordId(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.getMostSimilarWordId(s);
		}
		return i1;
	}

	public final MorphResult analyzeMorphology(String s) throws StorageException, LoadException
	{
		MorphEngine morphengine = findMorphology();
		return morphengine == null ? null : morphengine.analyze(s, this);
	}

	public final boolean isSeparator(int i)
	{
	    return dictionary.isSeparator(i);
	}

	// Returns the exact match of s if one follows the nearest entry, else the nearest entry
	public final int indexOfNearest(String s)
	{
		int i = -1;
		synchronized (dictionary)
		{
			int j = indexOfWord(s);
			if (j != -1)
			{
				String s1 = getWord(j);
				if (compareStrings(s, s1) == 0)
				{
					i = j;
					boolean found;
					while (true)
					{
						// Stops at the first case-sensitive match inside the run of
						// case-insensitive matches. Otherwise falls back to j.
						if (compareWords(s1, s) == 0)
						{
							found = true;
							break;
						}
						i++;
						if (i < getCount())
						{
							s1 = getWord(i);
							if (compareStrings(s1, s) == 0)
							{
								continue;
							}
						}
						found = false;
						break;
					}
					if (!found)
					{
						i = j;
					}
				}
			}
		}
		return i;
	}

	public final int getScrollIndex(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.getScrollIndex(getCurrentIndex(), s);
		}
		return i1;
	}

	public final int anagramSearch(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.doAnagramSearch(s);
		}
		return i1;
	}

	public final int spellingSearch(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.doSpellingSearch(s);
		}
		return i1;
	}

	public final Object[] prepareSortingResults(String s)
	{
		Object aobj[];
		synchronized (dictionary)
		{
			aobj = dictionary.prepareSortingResults(s, findMorphology());
		}
		return aobj;
	}

	public final int fullTextSearch(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.doFullTextSearch(s);
		}
		return i1;
	}

	public final int getSoundIndexByText(String s)
	{
		return dictionary.getSoundIndexByText(s);
	}

	public final int recognizeLanguage(String s)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.recognizeLanguage(s);
		}
		return i1;
	}

	public final int getIdByLink(int i, int nearestIndex, int i2)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.getIdByLink(i, nearestIndex, i2);
		}
		return i1;
	}

	public final int wildCardSearch(int i, String s1)
	{
		int j;
		synchronized (dictionary)
		{
			j = dictionary.doWildCardSearch(i, s1);
		}
		return j;
	}

	public final int sortByRelevance(int i, String s, Object aobj[])
	{
		int k;
		synchronized (dictionary)
		{
			k = dictionary.sortSearchListRelevant(i, s, aobj);
		}

		return k;
	}

	public final int getWordByShowAndPartOfSpeech(String s, String s1, boolean flag)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.getWordByShowAndPartOfSpeech(s, s1, flag);
		}
		return i1;
	}

	public final WordItem getWordItem(String s, boolean flag)
	{
		WordItem worditem;
		if (TextUtils.isEmpty(s))
		{
			worditem = null;
		}
		else
		{
			// An empty or null text returns null before the engine is touched.
			dictionary.switchDirection(s);
			worditem = buildWordItem(s, -1, flag);
		}
		return worditem;
	}

	public final String prepareFullTextQuery(String s, int i)
	{
		return dictionary.prepareFullTextQuery(s, i);
	}

	public final int fuzzySearch(String word, int wordsID, int dictionariesID)
	{
		int result;
		synchronized (dictionary)
		{
		    result = dictionary.doFuzzySearch(word, wordsID, dictionariesID);
		}
		return result;
	}

	public final int compareWords(String s, String s1)
	{
	    return dictionary.compareStrings(s, s1);
	}

	public final WordItem getItemAt(String s, int i, boolean fromList)
	{
		return buildWordItem(s, i, fromList);
	}

	public final String getStringAt(int i, int j)
	{
		int k = dictionary.getRealVariantIndex(j);
		String result;
		if (k == -1)
		{
			result = null;
		}
		else
		{
			synchronized (dictionary)
			{
				result = dictionary.getWordByIndex(i, k);
			}
		}
		return result;
	}

	/**
	 * The current list of searcher is switched to the first dictionary list for the lookup. It is
	 * restored afterwards whether or not a match was found.
	 */
	public final String lookupTranslation(WordSearcher searcher, String s, String s1)
	{
		int currIndex = searcher.getCurrentIndex();
		String entry = null;
		List dictIndices = index.getDictionaryList();
		if (dictIndices != null && dictIndices.isEmpty() == false)
		{
			searcher.selectDictionary((Integer) dictIndices.get(0));
			int matchIndex = getWordByShowAndPartOfSpeech(s, s1, true);
			if (matchIndex >= 0)
			{
				entry = searcher.getStringAt(matchIndex, 2);
			}
		}
		searcher.selectDictionary(currIndex); 
		return entry;
	}

	public final int playSoundAt(int index, int soundIndex)
	{
		int i1;
		synchronized (dictionary)
		{
			i1 = dictionary.playSoundByIndex(index, soundIndex);
		}
		return i1;
	}

	public final int compareStrings(String s, String s1)
	{
		return dictionary.compareStringsIgnoreCase(s, s1);
	}

	/**
	 * Only RegularSearch items are resolved; any other item is returned as is. Dictionary-type
	 * items are rebuilt using the stored rank as position. Returns null when no entry is found.
	 * get(0) throws when there are no dictionary lists.
	 */
	public final WordItem resolveItem(WordItem worditem1)
	{
		if (worditem1.getPartOfSpeech() == WordListType.eWordListType_RegularSearch)
		{
			String s = worditem1.getTranslation();
			String s1 = worditem1.getKey();
			String s2 = worditem1.getPronunciation();
			selectDictionary((Integer) index.getDictionaryList().get(0));
			if (worditem1.getListType() == WordListType.eWordListType_Dictionary)
			{
				WordItem worditem = buildWordItem(worditem1.getKey(), worditem1.getRank(), false);
				worditem.setTranscription(worditem1.getKey());
				return worditem;
			}
			int i = lookupIndex(s1, s, s2);
			// Without a transcription, look further for an entry with exactly the same text
			if (TextUtils.isEmpty(s2) && !TextUtils.equals(s1, getWord(i)))
			{
				int j = i;
				// Continues until an entry with exactly s1 as its text is found, or the scan
				// returns -1.
				do
				{
					j = findIndexAt(j + 1, s1, s, s2);
				} while (j >= 0 && !TextUtils.equals(s1, getWord(j)));
				if (j >= 0)
				{
					i = j;
				}
			}

			if (i >= 0)
			{
				WordItem worditemA = buildWordItem(null, i, false);
				worditemA.setTranscription(worditem1.getDisplay());
				worditemA.setSortKey(worditem1.getSortKey());
				return worditemA;
			}
			return null;
		}
		return worditem1;
	}

	public final boolean hasMultipleDictionaries()
	{
	   return index.getDictionaryList().size() > 1;
	}

	public final WordRange getCurrentKey()
	{
		WordRange wordRange;
		synchronized (dictionary)
		{
			int currentIndex = getCurrentIndex();
			wordRange = new WordRange(
					AppHelper.swapByteOrder(dictionary.getWordList(currentIndex).getLanguageFrom()),
					AppHelper.swapByteOrder(dictionary.getWordList(currentIndex).getLanguageTo()));
		}
		return wordRange;
	}

	public final int getCurrentCode()
	{
		return getFirstCode(getCurrentIndex());
	}

	public final int getCurrentIndex()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getCurrentWordList();
		}
		return ii;
	}

	public final int getLanguageFrom()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = AppHelper.swapByteOrder(dictionary.getLanguageFrom());
		}
		return ii;
	}

	public final WordList getCurrentRecord()
	{
		WordList temp;
		synchronized (dictionary)
		{
			temp = dictionary.getWordList(getCurrentIndex());
		}
		return temp;
	}

	public final ArrayList getStyleInfo()
	{
		ArrayList temp;
		synchronized (dictionary)
		{
			temp = dictionary.getStyleInfo();
		}
		return temp;
	}

	public final DictionaryIndex getIndex()
	{
		return index;
	}

	public final WordListType getCurrentType()
	{
		return getTypeAt(getCurrentIndex());
	}

	public final void close()
	{
		if (dictionary != null)
		{
			dictionary.close();
		}
	}

	public final int getCount()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getNumberOfWords();
		}
		return ii;
	}

	public final int getListCount()
	{
		int ii;
		synchronized (dictionary)
		{
			ii = dictionary.getNumberOfLists();
		}
		return ii;
	}

	public final void reset()
	{
		synchronized (dictionary)
		{
			dictionary.resetSearch();
		}
	}

	public final synchronized int getCurrentPictureIndex()
	{
		int j;
		synchronized (dictionary)
		{
			j = dictionary.getCurrentWordPictureIndex();
		}
		return j;
	}

	/**
	 * Created on first use and reused afterwards.
	 */
	public final ResourceLoader getResourceLoader()
	{
		if (resourceLoader == null)
		{
			resourceLoader = new ResourceLoader(this);
		}
		return resourceLoader;
	}

	/**
	 * Returns false when s1 is empty or s2 is null, and true when s2 is empty. Otherwise it is
	 * true when some leading part of s1 equals s2 ignoring case. For example, "house" and "HO"
	 * match at length 2.
	 */
	public final boolean isPrefixMatch(String s1, String s2)
	{
		if (!TextUtils.isEmpty(s1) && s2 != null)
		{
			if (TextUtils.isEmpty(s2))
			{
				 return true;
			}
			else
			{
			   int len = s1.length();
			   while (len > 0)
			   {
				   if (compareStrings(s1.substring(0, len), s2) == 0)
				   {
					   break;
				   }
				   len--;
			   }
				
				return len > 0;
			}
		}
		else
		{
			return false;
		}
	}

	public final int getId()
	{
		return dictionary.getId();
	}

	/**
	 * Returns the first dictionary list other than i, or i itself when there is none.
	 */
	public final int findOtherDictionary(int i)
	{
		int dictionaryi = i;
		Iterator iterator = index.getDictionaryList().iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			int j = ((Integer) iterator.next()).intValue();
			if (j != i)
			{
				dictionaryi = j;
				break;
			}
		}
		while (true);
		return dictionaryi;
	}

	/**
	 * Lowercases in the default locale. A null argument throws.
	 */
	public final int strWCMP(String s1, String s2)
	{
		return s1.toLowerCase().compareTo(s2.toLowerCase());
	}

	public final String getWord(int position)
	{
		String word;
		synchronized (dictionary)
		{
			word = getStringAt(position, 0);
		}
		return word;
	}

	/**
	 * Changes the engine's current list for every searcher sharing this engine.
	 */
	public final void selectDictionary(int index)
	{
		synchronized (dictionary)
		{
			dictionary.setCurrentWordlist(index);
		}
	}

	public final void translateWord(int pos)
	{
		synchronized (dictionary)
		{
			dictionary.translateWord(pos);
		}
	}

	public final WordListType getTypeAt(int pos)
	{
		WordListType temp;
		synchronized (dictionary)
		{
			temp = dictionary.getWordList(pos).getType();
		}
		return temp;
	}
}
