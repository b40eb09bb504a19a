package com.evrivo.core;

import android.content.Context;

import com.evrivo.morphology.impl.NativeMorphology;
import com.evrivo.error.EvrivoException;
import com.evrivo.morphology.MorphologyEngine;
import com.evrivo.morphology.MorphologyResult;

/**
 * Morphology engine facade
 */
public final class MorphEngine {

	MorphologyEngine database;
	MorphEngine parent;
	boolean loaded;
	
	public MorphEngine(final Context context) {
		// database is null unless native morphology is enabled. analyze() and isActive() treat
		// null as no morphology.
		database = AppSettings.isNativeMorphology() ? new NativeMorphology(context) : null;
	}

	/**
	 * Loads the morphology database; an empty id disables it.
	 */
	void open(final String morphId, final MorphEngine parent) {
		// The parent is stored whatever the id. loaded is cleared first, so a failed load leaves
		// isActive() false, as does a missing database (native morphology off).
		this.parent = parent;
		loaded = false;
		if (morphId.compareTo("") != 0 && database != null) {
			try {
				database.verifyData();
				loaded = true;
			} catch (EvrivoException e) {
				e.printStackTrace();
			}
		} else {
			database = null;
		}
	}
	
	/**
	 * 
	 * @param text
	 * @param searcher search engine to find similar words
	 * @return analysis result or null
	 */
	public final MorphResult analyze(final String text, final WordSearcher searcher) {
		// Returns null when settings disable morphology, there is no database, the text is blank
		// or has a separator, or no match is found.
		MorphResult res = null;
		if (AppSettings.getMorphBase()
				&& AppSettings.isMorphologyReady()
				&& database != null
				&& text != null && text.trim().length() != 0) {
			final String word = AppHelper.stripAccents(text);
			boolean hasSep = false;
			for (int i = 0, l = MorphologyProvider.separators.length; i < l; ++i) {
				if (word.indexOf(MorphologyProvider.separators[i]) != -1) {
					hasSep = true;
					break;
				}
			}
			
			MorphologyResult[] matches = null;
			if (!hasSep) {
				matches =  database.analyze(word);
			}
			if (matches != null && matches.length != 0) {
				searcher.indexOfWord(word);
				searcher.indexOfNearest(word);				
				res = new MorphResult();
				// Starts true and is ANDed per match. It stays true only if every base form equals
				// the word, ignoring case and outer spaces.
				res.exactMatch = true;
				for (int i = 0; i < matches.length; i++) {
					boolean sameForm = (word.toLowerCase().trim().compareTo(matches[i].baseForm.toLowerCase().trim()) == 0);
					res.exactMatch &= sameForm;
					// Set when any base form differs exactly, case included, from the first
					// match's base form.
					res.hasVariants = res.hasVariants
							| (matches[0].baseForm.compareTo(matches[i].baseForm) != 0);

					int baseIndex = searcher.indexOfNearest(matches[i].baseForm);
					// Example: "went" with one match "go" found at index 120 gives exactMatch
					// false, that match flagged as a variant, and matchIndex 120.
					matches[i].hasVariants = (!sameForm && (baseIndex != -1));
					if(matches[i].hasVariants && res.matchIndex == -1){
						res.matchIndex = baseIndex;
					}
				}
				res.matches = matches;
			}
		}
		return res;
	}
	
	public final MorphologyEngine getDatabase() {
		return database;
	}

	public final MorphEngine getParent() {
		return parent;
	}

	public final boolean isActive() {
		return database != null && loaded;
	}
}
