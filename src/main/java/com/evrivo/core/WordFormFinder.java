/*
 * Finds the inflected or base forms of a word by running a full-text search in the first
 * dictionary of the engine's inflection or base-form list, using the engine's shared secondary
 * searcher. Both public methods read the searcher's results right away, since the next search
 * resets it.
 */
package com.evrivo.core;

import android.content.Context;

import com.evrivo.engine.WordListType;
import com.evrivo.oald.LaunchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Provides access to forms of provided word. Uses the 1st dictionary of the
 * inflection or base form list.
 * 
 */
public final class WordFormFinder {
	private DictionaryManager manager;	

	public WordFormFinder(Context context) {
		manager = ((LaunchApplication)(context.getApplicationContext())).getAppHolder();
	}

	private WordSearcher findForms(final String word, final FormType type) {
		List dictionariesIds = null;
		switch (type) {
		case TYPE_INFLECTED_FORMS:
			dictionariesIds = manager.getEngine().getInflectionFormList();
			break;
		case TYPE_BASE_FORMS:
			dictionariesIds = manager.getEngine().getBaseFormList();
			break;
		}
		if (dictionariesIds != null) {
			if (!dictionariesIds.isEmpty()) {
				int dictionaryId = ((Integer) dictionariesIds.get(0)).intValue();
				final WordSearcher searcher = manager.getEngine().getSecondarySearcher();
				searcher.reset();
				searcher.selectDictionary(dictionaryId);
				searcher.fullTextSearch(word);
				// After the search, k indexes result lists. The first regular-search list with
				// entries is returned; otherwise the result is null.
				int listCount = searcher.getListCount();
				for (int k = 0; k < listCount; k++) {
					searcher.selectDictionary(k);
					if (searcher.getCurrentRecord().getType() != WordListType.eWordListType_RegularSearch) {
						continue;
					}
					if (searcher.getCount() > 0)
						return searcher;
				}
			}
		}
		return null;
	}

	public final Set inflectedForms(final String word) {
		final WordSearcher searcher = findForms(word, FormType.TYPE_INFLECTED_FORMS);
		Set forms = new TreeSet();
		if (searcher != null) {
			for (int i = 0; i < searcher.getCount(); i++) {
				String secondWord = searcher.getWord(i);
				// Words equal to the input under the searcher's comparison are left out, and the
				// TreeSet sorts the rest and drops duplicates.
				if (searcher.compareWords(word, secondWord) != 0) {
					forms.add(secondWord);
				}
			}
		}
		return forms;
	}

	public final List baseForms(final String word) {
		final List bases = new ArrayList(5);
		final WordSearcher searcher = findForms(word, FormType.TYPE_BASE_FORMS);
		if (searcher != null) {
			for (int i = 0; i < searcher.getCount(); i++) {
				bases.add(searcher.getWord(i));
			}
		}
		// If no base form is found, the word itself is returned, so the list is never empty.
		if(bases.isEmpty()){
			bases.add(word);
		}
		return bases;
	}
}
