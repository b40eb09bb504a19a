/*
 * Groups the word lists of a primary word engine by type and builds the searchers that read them.
 * The constructor walks every list index once and sets it as current on both the primary and
 * secondary engines. It files each index under Dictionary, AdditionalInfo, MorphologyBaseForm or
 * MorphologyInflectionForm, and puts lists flagged for full-text search into a separate group
 * unless they are morphology lists. It then maps each dictionary list's language-pair key text to
 * its index and copies the words of the additional-info lists into a map keyed by position. The
 * getters hand out these shared lists and searchers directly, and close releases both engines and
 * the morphology source.
 */
package com.evrivo.core;

import android.content.Context;

import com.evrivo.engine.NativeWordEngine;
import com.evrivo.engine.WordList;
import com.evrivo.engine.WordListType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class DictionaryIndex
{
	private NativeWordEngine primaryDictionary;
	private MorphologyProvider morphologySource;
	private NativeWordEngine secondaryDictionary;
	/**
	 * Maps a WordListType to an ArrayList of Integer list indexes. The constructor fills all five
	 * groups, even when a group is empty, so the getters below never return null.
	 */
	private HashMap listsByType;
	/**
	 * Maps a position within an additional-info list to the word stored at that position.
	 */
	private HashMap additionalInfoMap = new HashMap();
	/**
	 * Maps the string form of a dictionary list's WordRange key to that list's index; findIndex
	 * and findByCode read it.
	 */
	private HashMap keyToIndex;

	/**
	 * Each searcher gets this index and the same morphology engine. The primary searcher is also
	 * the one openFirstDictionary moves.
	 */
	private WordSearcher primarySearcher;
	private WordSearcher secondarySearcher;

	public DictionaryIndex(NativeWordEngine primary, NativeWordEngine secondary, MorphologyProvider morphology, Context ctx)
	{
		primaryDictionary = primary;
		morphologySource = morphology;
		secondaryDictionary = secondary;
		listsByType = new HashMap();

		int count = primaryDictionary.getNumberOfLists();
		ArrayList dictionaryLists = new ArrayList();
		ArrayList additionalInfoLists = new ArrayList();
		ArrayList fullTextLists = new ArrayList();
		ArrayList inflectionFormLists = new ArrayList();
		ArrayList baseFormLists = new ArrayList();
		// Sort the word lists into groups by their type
		for (int k = 0; k < count; k++)
		{
			primaryDictionary.setCurrentWordlist(k);
			// The secondary engine is set to every index as well, so when count is above zero both
			// engines end the loop on list count - 1.
			secondaryDictionary.setCurrentWordlist(k);
			WordList record = primaryDictionary.getWordList(k);
			WordListType type = record.getType();
			switch (type)
			{
				case eWordListType_Dictionary:
					dictionaryLists.add(k);
					break;
				case eWordListType_AdditionalInfo:
					additionalInfoLists.add(k);
					break;
				case eWordListType_MorphologyBaseForm:
					baseFormLists.add(k);
					break;
				case eWordListType_MorphologyInflectionForm:
					inflectionFormLists.add(k);
					break;
			}
			// A list can be in one type group and in the full-text group at once. Morphology lists
			// are kept out of full text, and a type the switch does not match lands only in full
			// text, and only when it is flagged.
			if (record.isFullTextSearch() && type != WordListType.eWordListType_MorphologyInflectionForm && type != WordListType.eWordListType_MorphologyBaseForm)
			{
				fullTextLists.add(k);
			}
		}
		listsByType.put(WordListType.eWordListType_Dictionary, dictionaryLists);
		listsByType.put(WordListType.eWordListType_AdditionalInfo, additionalInfoLists);
		listsByType.put(WordListType.eWordListType_FullTextSearchBase, fullTextLists);
		listsByType.put(WordListType.eWordListType_MorphologyInflectionForm, inflectionFormLists);
		listsByType.put(WordListType.eWordListType_MorphologyBaseForm, baseFormLists);
		
		keyToIndex = new HashMap();
		// With a null morphology source the searchers get no morphology engine, and their
		// analyzeMorphology returns null.
		primarySearcher = new WordSearcher(ctx, primaryDictionary, morphologySource != null ? morphologySource.getEngine() : null, this);
		for (Iterator it = dictionaryLists.iterator(); it.hasNext();)
		{
			Integer listIndex = (Integer) it.next();
			primarySearcher.selectDictionary(listIndex);
			// selectDictionary must come first, because getCurrentKey reads the engine's current
			// list. If two lists yield the same key string, only the later index is kept.
			keyToIndex.put(primarySearcher.getCurrentKey().toString(), listIndex);
		}

		for (Iterator it = additionalInfoLists.iterator(); it.hasNext();)
		{
			// After these loops the primary searcher stays on the last list it selected. Callers
			// that need a dictionary list must reselect one, as openFirstDictionary does.
			primarySearcher.selectDictionary((Integer) it.next());			

			for (int j = 0; j < primarySearcher.getCount(); j++)
			{
				additionalInfoMap.put(j, primarySearcher.getWord(j));
			}
		}

		secondarySearcher = new WordSearcher(ctx, secondaryDictionary, morphologySource != null ? morphologySource.getEngine() : null, this);


	}

	public final Integer findIndex(WordRange wordRange)
	{
		// Returns null when the key was never recorded, whereas findByCode returns -1.
		return (Integer) keyToIndex.get(wordRange.toString());
	}

	public final HashMap getAdditionalInfoMap()
	{
		return additionalInfoMap;
	}

	public final WordSearcher getSecondarySearcher()
	{
		return secondarySearcher;
	}

	public final synchronized NativeWordEngine getPrimaryDictionary()
	{
		return primaryDictionary;
	}

	public final synchronized NativeWordEngine getSecondaryDictionary()
	{
		return secondaryDictionary;
	}

	public final synchronized List getDictionaryList()
	{
		return (List) listsByType.get(WordListType.eWordListType_Dictionary);
	}

	public final synchronized List getAdditionalInfoList()
	{
		return (List) listsByType.get(WordListType.eWordListType_AdditionalInfo);
	}

	public final synchronized List getFullTextSearchList()
	{
		return (List) listsByType.get(WordListType.eWordListType_FullTextSearchBase);
	}

	public final synchronized List getInflectionFormList()
	{
		return (List) listsByType.get(WordListType.eWordListType_MorphologyInflectionForm);
	}

	public final synchronized List getBaseFormList()
	{
		return (List) listsByType.get(WordListType.eWordListType_MorphologyBaseForm);
	}

	public final WordSearcher openFirstDictionary()
	{
		WordSearcher ws = null;
		// Returns null when there are no dictionary lists; otherwise it returns the shared primary
		// searcher, now set to the first dictionary list.
		if (((ArrayList) listsByType.get(WordListType.eWordListType_Dictionary)).size() > 0)
		{
			ws = primarySearcher;
			ws.selectDictionary((Integer) ((ArrayList) listsByType.get(WordListType.eWordListType_Dictionary)).get(0));
		}
		return ws;
	}

	public final WordSearcher getPrimarySearcher()
	{
		return primarySearcher;
	}

	public final void close()
	{
		// Each part is closed only when present, so a null morphology source is allowed.
		if (primaryDictionary != null)
		{
			primaryDictionary.close();
		}
		if (morphologySource != null)
		{
			morphologySource.close();
		}
		if (secondaryDictionary != null)
		{
			secondaryDictionary.close();
		}
	}

	public final boolean containsDictionary(int id)
	{
		// id is autoboxed to Integer, so contains compares list indexes by value.
		return ((ArrayList) listsByType.get(WordListType.eWordListType_Dictionary)).contains(id);
	}

	public final Integer findByCode(int code)
	{
		// This is a linear scan. Each stored key is parsed back into a WordRange and its start
		// code is compared with code. It returns -1 when no key matches; when several keys share a
		// start code, it returns whichever one the HashMap yields first.
		Iterator iterator = keyToIndex.keySet().iterator();
		String key;
		do
		{
			if (!iterator.hasNext())
			{
				return -1;
			}
			key = (String) iterator.next();
		}
		while (new WordRange(key).getStart().getValue() != code);
		return (Integer) keyToIndex.get(key);
	}

}
