/*
 * Wraps one native word engine and exposes lookup, search, morphology and media calls against the
 * engine's current word list. Almost every engine call runs inside synchronized (dictionary). The
 * engine keeps a current list and a current word that one call sets and the next call reads, and
 * every searcher built on the same engine shares that lock. findIndexFrom, findLastIndex and
 * indexOfNearest start at the engine's nearest id for a text. From there they walk forward through
 * the run of entries equal to it ignoring case, and pick one by exact text and transcription.
 * buildWordItem gathers the fields of one entry into a WordItem, and resolveItem maps a search
 * result back to an entry of the first dictionary list.
 */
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


public final class WordSearcher
{
	/**
	 * Package-visible engine that also serves as the lock for all engine state.
	 */
	NativeWordEngine dictionary;
	/**
	 * May be null; findMorphology then yields null.
	 */
	private MorphEngine morphology;
	private DictionaryIndex index;
	private Context mContext;
	/**
	 * Created on first use by getResourceLoader.
	 */
	private ResourceLoader resourceLoader;

	public WordSearcher(Context ctx, NativeWordEngine engine, MorphEngine morphologyEngine, DictionaryIndex dictionaryIndex)
	{
		mContext = ctx;
		dictionary = engine;
		morphology = morphologyEngine;
		index = dictionaryIndex;
	}

	private boolean hasHierarchy(int localIndex)
	{
		synchronized (dictionary)
		{
			return dictionary.hasHierarchy(localIndex);
		}
	}

	/**
	 * Starts from the engine's nearest id for wordText and refines it with findIndexFrom. Holding
	 * the searcher lock keeps the two steps together. If that nearest id is -1, the result is -1.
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

	// Scans forward from start for an entry equal to word whose transcription matches; returns start if none is found
	public static int findIndexFrom(WordSearcher searcher, String word, String transcription, int start)
	{
		synchronized (searcher)
		{
			int pos = start;
			if (pos != -1)
			{
				String current = searcher.getWord(pos);
				String currentTranscription = searcher.getStringAt(pos, 3);
				boolean found = false;
				do
				{
					// The scan is bounded by the run of entries equal to word ignoring case. Inside
					// that run, compareWords applies the engine's plain comparison.
					if (searcher.compareStrings(word, current) != 0 || pos >= searcher.getCount())
					{
						pos = -1;
						break;
					}
					if (searcher.compareWords(word, current) == 0)
					{
						// Transcription rule: two empty transcriptions match, a non-empty one must
						// equal the entry's exactly, and an empty one matches only an entry that
						// has none.
						if (TextUtils.isEmpty(transcription) && TextUtils.isEmpty(currentTranscription))
						{
							found = true;
						}
						else
						{
							if (!TextUtils.isEmpty(transcription))
							{
								if (!TextUtils.isEmpty(currentTranscription) && transcription.equals(currentTranscription))
								{
									found = true;
								}
								else
								{
									found = false;
								}
							}
							else
							if (TextUtils.isEmpty(currentTranscription))
							{
								found = true;
							}
							else
							{
								found = false;
							}
						}
						if (found)
						{
							break;
						}
					}
					pos++;
					// Past the last entry nothing is read; the check above then ends the scan.
					if (pos < searcher.getCount())
					{
						current = searcher.getWord(pos);
						currentTranscription = searcher.getStringAt(pos, 3);
					}
				} while (true);
				if (found)
				{
					start = pos;
				}
			}
		}
		return start;
	}

	/**
	 * get(0) throws when there are no dictionary lists. Returns -1 when word or headword is
	 * empty. Note that headword is the value looked up and word is the word compared.
	 */
	private int lookupIndex(String word, String headword, String transcription)
	{
		selectDictionary((Integer) index.getDictionaryList().get(0));
		return !TextUtils.isEmpty(headword) && !TextUtils.isEmpty(word) ? findIndexAt(indexOfWord(headword), word, headword, transcription) : -1;
	}

	private static StringSupplier getSourceInfo(MorphEngine morphengine)
	{
		return morphengine.getDatabase().getDictionaryInfo();
	}

	/**
	 * With position == -1 and a non-null key, the position is resolved from the key. Returns null
	 * when no key can be found. With withMorphology set, morphology may supply the position.
	 * Storage and load errors are printed and the item is still built.
	 */
	private WordItem buildWordItem(String key, int position, boolean withMorphology)
	{
		WordItem worditem = new WordItem();
		// SubIndex records the list that is current at build time. Every later read uses the
		// engine's current list, so callers must select the list first.
		worditem.setSubIndex(getCurrentIndex());
		worditem.setPosition(position);
		if (key != null)
		{
			worditem.setKey(key);
			if (-1 == position)
			{
				// Id takes the engine's nearest id, while position prefers the exact-case match
				// found by indexOfNearest.
				worditem.setId(indexOfWord(key));
				worditem.setPosition(indexOfNearest(key));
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

			// The key is replaced by the stored word, so a key that differs only in case becomes
			// the entry's own text.
			worditem.setKey(getWord(worditem.getPosition()));
		}

		// A null key at this point means no key was given with position -1, or the stored word was
		// null; either way the result is null.
		if (worditem.getKey() == null)
		{
			worditem = null;
		}
		else 
		{
			if (withMorphology)
			{
				try
				{
					worditem.setEntry(analyzeMorphology(worditem.getKey()));
					// Morphology supplies the position only when the lookup found none, and
					// matchIndex is then read as a position in the current list.
					if (worditem.getPosition() == -1 && worditem.getEntry() != null)
					{
						worditem.setPosition(worditem.getEntry().matchIndex);
						worditem.setKey(getWord(worditem.getPosition()));
					}
				} 
				catch (StorageException e)
				{
					e.printStackTrace();
				}
				catch (LoadException e)
				{
					e.printStackTrace();
				}
			}
			// Each field is read by variant from the same position. getStringAt returns null for a
			// variant the list lacks, so any of these fields may be null.
			worditem.setPronunciation(getStringAt(worditem.getPosition(), 3));
			worditem.setSortKey(getStringAt(worditem.getPosition(), 4));
			worditem.setTranslation(getStringAt(worditem.getPosition(), 5));
			worditem.setWord(getStringAt(worditem.getPosition(), 1));
			worditem.setDisplay(getStringAt(worditem.getPosition(), 9));
			worditem.setNote(getStringAt(worditem.getPosition(), 6));
			String itemKey = worditem.getKey();
			if (!TextUtils.isEmpty(itemKey))
			{
				indexOfWord(AppHelper.stripAccents(itemKey));
			}
			// Reads the sound index of the engine's current word, so the value depends on the
			// engine calls made just before this line.
			worditem.setVariant(getSoundIndex());
			worditem.setGroup(getPictureIndexAt(worditem.getPosition()));
			worditem.setSecondary(hasHierarchy(worditem.getPosition()));
			worditem.setHidden(index.getAdditionalInfoList().contains(worditem.getSubIndex()));
			worditem.setChildren(getCurrentPath());
			// The type of the current list decides where order and rank come from. For a
			// RegularSearch list, the engine maps the entry's position to its real list and real
			// global index. For any other list they are the current list and its global index.
			worditem.setPartOfSpeech(getTypeAt(getCurrentIndex()));
			if (worditem.getPartOfSpeech() == WordListType.eWordListType_RegularSearch)
			{
				int pos = worditem.getPosition();
				worditem.setOrder(dictionary.getRealListIndex(pos));
				worditem.setRank(getRealGlobalIndex(pos));
				worditem.setListType(getTypeAt(worditem.getOrder()));
			}
			else
			{
				worditem.setRank(getCurrentGlobalIndex());
				worditem.setOrder(getCurrentIndex());
				worditem.setListType(worditem.getPartOfSpeech());
			}

			int order = worditem.getOrder();
			// The location pairs the byte-swapped source and target codes of the list held in
			// order.
			worditem.setLocation(new WordRange(getFirstCode(order), getSecondCode(order)));
		}

		return worditem;
	}

	// Renders vector image data into a PNG scaled by the display density
	final byte[] renderToPng(byte[] data, int width, int height)
	{
		byte result[] = data;
		// When the size is zero or negative, or when parsing or drawing throws, the input bytes
		// are returned unchanged.
		if(width > 0 && height > 0)
		{
			float scale = mContext.getResources().getDisplayMetrics().density;
			// Example: a width of 24 at density 2.0 gives a bitmap 48 pixels wide; the int cast
			// drops any fraction.
			int scaledWidth = (int) (width * scale);
			int scaledHeight = (int) (height * scale);
			try
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				SVG converter = SVG.getFromInputStream(stream);
				stream.close();
				Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Picture pic = converter.renderToPicture();
				// drawPicture stretches the picture over the whole rectangle, so the output
				// proportions follow width and height rather than the SVG's own size.
				canvas.drawPicture(pic, new Rect(0, 0, scaledWidth, scaledHeight));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				result = out.toByteArray();
			}
			catch (Exception ex)
			{
			}
		}
		return result;
	}

	/**
	 * Walks forward while variant 2 equals headword ignoring case. Returns the first entry whose
	 * word equals word ignoring case and whose transcription equals transcription exactly, where
	 * null equals null. Otherwise returns -1.
	 */
	private int findIndexAt(int startIndex, String word, String headword, String transcription)
	{
		int result = -1;
		int index = startIndex;
		while(true)
		{
			if(index >= getCount())
			{
				break;
			}
			String current = getWord(index);
			String currentTranscription = getStringAt(index, 3);
			// compareStrings ignores case, so the run can include entries whose variant 2 differs
			// from headword only in case.
			if(compareStrings(headword, getStringAt(index, 2)) != 0)
			{
				break;
			}
			if(compareStrings(current, word) == 0 && TextUtils.equals(transcription, currentTranscription))
			{
				result = index;
				break;
			}
			index++;
		}
		return result;
	}

	// Looks for an exact match of word with transcription; falls back to the first similar entry
	public static int findLastIndex(WordSearcher searcher, String word, String transcription)
	{
		boolean found = true;
		int result = -1;
		synchronized (searcher)
		{
			// Only the searcher lock is held across the walk, and each engine call below takes the
			// engine lock separately.
			int nearest = searcher.indexOfWord(word);
			if (nearest != -1)
			{
				String current = searcher.getWord(nearest);
				String currentTranscription = searcher.getStringAt(nearest, 3);
				// Returns -1 when the nearest entry differs from word ignoring case. Returns nearest when
				// no exact match with a fitting transcription follows.
				if (searcher.compareStrings(word, current) == 0)
				{
					result = nearest;
					while (true)
					{
						if (searcher.compareWords(current, word) == 0)
						{
							if (!TextUtils.isEmpty(transcription))
							{
								// Unlike findIndexFrom, this compares transcriptions with the
								// engine's plain comparison rather than with equals.
								if (!TextUtils.isEmpty(currentTranscription) && searcher.compareWords(transcription, currentTranscription) == 0)
								{
									break;
								}
							}
							else if (TextUtils.isEmpty(currentTranscription))
							{
								break;
							}
						}
						result++;
						if (result < searcher.getCount())
						{
							current = searcher.getWord(result);
							currentTranscription = searcher.getStringAt(result, 3);
							if (searcher.compareStrings(current, word) == 0)
							{
								continue;
							}
						}
						found = false;
						break;
					}
					if (!found)
					{
						result = nearest;
					}
				}
			}
		}
		return result;
	}

	private int getCurrentGlobalIndex()
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getCurrentGlobalIndex();
		}
		return result;
	}

	private int getSoundIndex()
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getCurrentWordSoundIndex();
		}
		return result;
	}

	private ArrayList getCurrentPath()
	{
		ArrayList result;
		synchronized (dictionary)
		{
			result = dictionary.getCurrentPath();
		}
		return result;
	}

	private MorphEngine findMorphology()
	{
		MorphEngine result = null;
		if (morphology != null && morphology.isActive())
		{
			// The engine's source text becomes a Language value, and its code is compared with the
			// current list's byte-swapped source code.
			String source = getSourceInfo(morphology).getText();
			// A morphology engine is used only when its source language equals the current list
			// code, else its active parent is tried. With neither, analyzeMorphology returns null.
			if (source != null && Language.fromString(source).getValue() == getCurrentCode())
			{
				result = morphology;
			}
			else
			{
				if (morphology.getParent() != null && morphology.getParent().isActive())
				{
					source = getSourceInfo(morphology.getParent()).getText();
					if (source != null && Language.fromString(source).getValue() == getCurrentCode())
					{
						result = morphology.getParent();
					}
				}
			}
		}

		return result;
	}

	private int getFirstCode(int listIndex)
	{
		int result;
		synchronized (dictionary)
		{
			// Language codes from the engine are byte-swapped before use. getCurrentKey and
			// getLanguageFrom apply the same swap, so their codes match these.
			result = AppHelper.swapByteOrder(dictionary.getWordList(listIndex).getLanguageFrom());
		}
		return result;
	}

	private int getSecondCode(int listIndex)
	{
		int result;
		synchronized (dictionary)
		{
			result = AppHelper.swapByteOrder(dictionary.getWordList(listIndex).getLanguageTo());
		}
		return result;
	}

	private int getPictureIndexAt(int position)
	{
		int result;
		synchronized (dictionary)
		{
			// getWord moves the engine onto position before the picture index is read. Both steps share
			// one lock so no other caller can move it in between.
			getWord(position);
			result = dictionary.getCurrentWordPictureIndex();
		}

		return result;
	}

	private BitmapDrawable getIconDrawable(int pictureIndex)
	{
		BitmapDrawable result;
		// Picture index -1 yields null; any other index is drawn by the engine at the platform
		// app-icon size for the screen density.
		if (pictureIndex == -1)
		{
			result = null;
		}
		else
		{
			synchronized (dictionary)
			{
				float density = mContext.getResources().getDisplayMetrics().density;
				int icon = (int) mContext.getResources().getDimension(android.R.dimen.app_icon_size);
				result = dictionary.getWordDrawable(pictureIndex, icon, density);
			}
		}

		return result;
	}

	public final boolean isListSorted(int listIndex)
	{
		boolean result;
		synchronized (dictionary)
		{
			result = dictionary.isListSorted(listIndex);
		}
		return result;
	}

	/**
	 * Lock order here is searcher then engine, as in getImageInfo and getCurrentPictureIndex.
	 * Callers that lock both should keep this order.
	 */
	public final synchronized byte[] getBlob(int pictureIndex)
	{
		byte result[];
		synchronized (dictionary)
		{
			result = dictionary.getWordPicture(pictureIndex);
		}
		return result;
	}

	public final synchronized ImageInfo getImageInfo(int pictureIndex)
	{
		ImageInfo result;
		synchronized (dictionary)
		{
			// ImageInfo throws RuntimeException when the engine's format code is not a known
			// ImageFormat.
			result = new ImageInfo(dictionary.getPictureInfo(pictureIndex));
		}
		return result;
	}

	public final boolean resetCatalog(int language)
	{
		synchronized (dictionary)
		{
			dictionary.setCatalog(-1);
		}
		AppHelper.swapByteOrder(language);

		return true;
	}

	public final int indexOfWord(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getWordIdByText(text);
		}
		return result;
	}

	public final synchronized BitmapDrawable getIcon(int pictureIndex)
	{
		return getIconDrawable(pictureIndex);
	}

	public final int getRealGlobalIndex(int index)
	{
		return dictionary.getRealGlobalIndex(index);
	}

	public final int getMostSimilarWordId(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getMostSimilarWordId(text);
		}
		return result;
	}

	public final MorphResult analyzeMorphology(String text) throws StorageException, LoadException
	{
		MorphEngine engine = findMorphology();
		return engine == null ? null : engine.analyze(text, this);
	}

	public final boolean isSeparator(int ch)
	{
	    return dictionary.isSeparator(ch);
	}

	// Returns the exact match of word if one follows the nearest entry, else the nearest entry
	public final int indexOfNearest(String word)
	{
		int result = -1;
		// The engine lock is held for the whole walk, so no other caller can change the current
		// list between steps. The nested locks taken by the helpers are on the same re-entrant
		// monitor.
		synchronized (dictionary)
		{
			int nearest = indexOfWord(word);
			if (nearest != -1)
			{
				String current = getWord(nearest);
				if (compareStrings(word, current) == 0)
				{
					result = nearest;
					boolean found;
					while (true)
					{
						// Stops at the first case-sensitive match inside the run of
						// case-insensitive matches. Otherwise falls back to nearest.
						if (compareWords(current, word) == 0)
						{
							found = true;
							break;
						}
						result++;
						if (result < getCount())
						{
							current = getWord(result);
							if (compareStrings(current, word) == 0)
							{
								continue;
							}
						}
						found = false;
						break;
					}
					if (!found)
					{
						result = nearest;
					}
				}
			}
		}
		return result;
	}

	public final int getScrollIndex(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getScrollIndex(getCurrentIndex(), text);
		}
		return result;
	}

	public final int anagramSearch(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.doAnagramSearch(text);
		}
		return result;
	}

	public final int spellingSearch(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.doSpellingSearch(text);
		}
		return result;
	}

	public final Object[] prepareSortingResults(String query)
	{
		Object result[];
		synchronized (dictionary)
		{
			// The engine receives null as the morphology engine when findMorphology finds no
			// matching language.
			result = dictionary.prepareSortingResults(query, findMorphology());
		}
		return result;
	}

	public final int fullTextSearch(String query)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.doFullTextSearch(query);
		}
		return result;
	}

	public final int getSoundIndexByText(String text)
	{
		return dictionary.getSoundIndexByText(text);
	}

	public final int recognizeLanguage(String text)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.recognizeLanguage(text);
		}
		return result;
	}

	public final int getIdByLink(int listIndex, int wordIndex, int linkIndex)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getIdByLink(listIndex, wordIndex, linkIndex);
		}
		return result;
	}

	public final int wildCardSearch(int listIndex, String pattern)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.doWildCardSearch(listIndex, pattern);
		}
		return result;
	}

	public final int sortByRelevance(int listIndex, String query, Object sortingResults[])
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.sortSearchListRelevant(listIndex, query, sortingResults);
		}

		return result;
	}

	public final int getWordByShowAndPartOfSpeech(String show, String partOfSpeech, boolean isCaseSensitive)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getWordByShowAndPartOfSpeech(show, partOfSpeech, isCaseSensitive);
		}
		return result;
	}

	public final WordItem getWordItem(String text, boolean withMorphology)
	{
		WordItem worditem;
		if (TextUtils.isEmpty(text))
		{
			worditem = null;
		}
		else
		{
			// The engine is handed the text to choose a direction before buildWordItem resolves
			// it. The item then belongs to whichever list is current after that call.
			dictionary.switchDirection(text);
			worditem = buildWordItem(text, -1, withMorphology);
		}
		return worditem;
	}

	public final String prepareFullTextQuery(String query, int direction)
	{
		return dictionary.prepareFullTextQuery(query, direction);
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

	public final int compareWords(String first, String second)
	{
	    return dictionary.compareStrings(first, second);
	}

	public final WordItem getItemAt(String key, int position, boolean fromList)
	{
		// The fromList flag is passed on as withMorphology.
		return buildWordItem(key, position, fromList);
	}

	public final String getStringAt(int position, int variant)
	{
		// The requested variant is first mapped through the engine. A result of -1 means the list
		// has no such variant, and null is returned without taking the lock.
		int realVariant = dictionary.getRealVariantIndex(variant);
		String result;
		if (realVariant == -1)
		{
			result = null;
		}
		else
		{
			synchronized (dictionary)
			{
				result = dictionary.getWordByIndex(position, realVariant);
			}
		}
		return result;
	}

	public final String lookupTranslation(WordSearcher searcher, String show, String partOfSpeech)
	{
		// Saves the searcher's current list, switches to the first dictionary list for the lookup,
		// and restores the saved list afterwards, even when nothing is found or the list is empty.
		int currIndex = searcher.getCurrentIndex();
		String entry = null;
		List dictIndices = index.getDictionaryList();
		if (dictIndices != null && dictIndices.isEmpty() == false)
		{
			searcher.selectDictionary((Integer) dictIndices.get(0));
			int matchIndex = getWordByShowAndPartOfSpeech(show, partOfSpeech, true);
			if (matchIndex >= 0)
			{
				entry = searcher.getStringAt(matchIndex, 2);
			}
		}
		searcher.selectDictionary(currIndex); 
		return entry;
	}

	public final int playSoundAt(int soundIndex, int volumeLevel)
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.playSoundByIndex(soundIndex, volumeLevel);
		}
		return result;
	}

	/**
	 * The engine's ignore-case comparison. The lookups here use it to bound a run of entries and
	 * use compareWords to pick the exact one.
	 */
	public final int compareStrings(String first, String second)
	{
		return dictionary.compareStringsIgnoreCase(first, second);
	}

	public final WordItem resolveItem(WordItem item)
	{
		// Only items from a RegularSearch list are resolved; any other item is returned unchanged.
		if (item.getPartOfSpeech() == WordListType.eWordListType_RegularSearch)
		{
			String translation = item.getTranslation();
			String key = item.getKey();
			String pronunciation = item.getPronunciation();
			// Resolution always takes place in the first dictionary list, and get(0) throws when
			// there is none.
			selectDictionary((Integer) index.getDictionaryList().get(0));
			if (item.getListType() == WordListType.eWordListType_Dictionary)
			{
				// The stored rank is used as the position in the first dictionary list, and the
				// original key becomes the transcription.
				WordItem resolved = buildWordItem(item.getKey(), item.getRank(), false);
				resolved.setTranscription(item.getKey());
				return resolved;
			}
			// Here translation serves as the headword being looked up and key as the word to
			// match, as lookupIndex expects.
			int pos = lookupIndex(key, translation, pronunciation);
			// Without a transcription, look further for an entry with exactly the same text
			if (TextUtils.isEmpty(pronunciation) && !TextUtils.equals(key, getWord(pos)))
			{
				int next = pos;
				// Continues until an entry with exactly key as its text is found, or the scan
				// returns -1.
				do
				{
					next = findIndexAt(next + 1, key, translation, pronunciation);
				} while (next >= 0 && !TextUtils.equals(key, getWord(next)));
				if (next >= 0)
				{
					pos = next;
				}
			}

			if (pos >= 0)
			{
				// With a null key, buildWordItem takes the key from the entry at pos.
				WordItem resolved = buildWordItem(null, pos, false);
				resolved.setTranscription(item.getDisplay());
				resolved.setSortKey(item.getSortKey());
				return resolved;
			}
			return null;
		}
		return item;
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
			// The key pairs the current list's byte-swapped source and target codes.
			// DictionaryIndex stores its string form to map keys to list indexes.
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
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getCurrentWordList();
		}
		return result;
	}

	public final int getLanguageFrom()
	{
		int result;
		synchronized (dictionary)
		{
			result = AppHelper.swapByteOrder(dictionary.getLanguageFrom());
		}
		return result;
	}

	public final WordList getCurrentRecord()
	{
		WordList result;
		synchronized (dictionary)
		{
			result = dictionary.getWordList(getCurrentIndex());
		}
		return result;
	}

	public final ArrayList getStyleInfo()
	{
		ArrayList result;
		synchronized (dictionary)
		{
			result = dictionary.getStyleInfo();
		}
		return result;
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
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getNumberOfWords();
		}
		return result;
	}

	public final int getListCount()
	{
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getNumberOfLists();
		}
		return result;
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
		int result;
		synchronized (dictionary)
		{
			result = dictionary.getCurrentWordPictureIndex();
		}
		return result;
	}

	public final ResourceLoader getResourceLoader()
	{
		// Built once and reused by later calls.
		if (resourceLoader == null)
		{
			resourceLoader = new ResourceLoader(this);
		}
		return resourceLoader;
	}

	/**
	 * Returns false when text is empty or prefix is null, and true when prefix is empty. Otherwise
	 * it is true when some leading part of text equals prefix ignoring case. For example, "house" and "HO"
	 * match at length 2.
	 */
	public final boolean isPrefixMatch(String text, String prefix)
	{
		if (!TextUtils.isEmpty(text) && prefix != null)
		{
			if (TextUtils.isEmpty(prefix))
			{
				 return true;
			}
			else
			{
			   int len = text.length();
			   // Tries the longest leading part first and shortens it by one character each time;
			   // for example, "house" against "HO" checks lengths 5, 4 and 3 before matching at 2.
			   while (len > 0)
			   {
				   if (compareStrings(text.substring(0, len), prefix) == 0)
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
	 * Returns the first dictionary list other than current, or current itself when there is none.
	 */
	public final int findOtherDictionary(int current)
	{
		int result = current;
		Iterator iterator = index.getDictionaryList().iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			int listIndex = ((Integer) iterator.next()).intValue();
			if (listIndex != current)
			{
				result = listIndex;
				break;
			}
		}
		while (true);
		return result;
	}

	public final int compareIgnoreCase(String first, String second)
	{
		// Lower-cases with the default locale and uses Java String order instead of the engine's
		// rule. A null argument throws NullPointerException.
		return first.toLowerCase().compareTo(second.toLowerCase());
	}

	public final String getWord(int position)
	{
		String word;
		synchronized (dictionary)
		{
			// Variant 0 is what every lookup in this class reads as an entry's word.
			word = getStringAt(position, 0);
		}
		return word;
	}

	public final void selectDictionary(int index)
	{
		synchronized (dictionary)
		{
			// Changes the current list for every caller that shares this engine, so a sequence
			// that reads a list and then uses it should hold the engine lock throughout.
			dictionary.setCurrentWordlist(index);
		}
	}

	public final void translateWord(int position)
	{
		synchronized (dictionary)
		{
			dictionary.translateWord(position);
		}
	}

	public final WordListType getTypeAt(int listIndex)
	{
		WordListType result;
		synchronized (dictionary)
		{
			result = dictionary.getWordList(listIndex).getType();
		}
		return result;
	}
}
