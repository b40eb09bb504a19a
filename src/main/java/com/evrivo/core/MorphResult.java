/*
 * Result of MorphEngine.analyze; matchIndex stays -1 until a matched base form is located.
 */
package com.evrivo.core;

import com.evrivo.morphology.MorphologyResult;

/**
 * Morphology analysis result
 */
public final class MorphResult {
    public MorphologyResult[] matches;
    
    boolean exactMatch;
    boolean hasVariants;
	int matchIndex = -1;

	protected MorphResult() {
	}
}
