/*
 * Declares a morphology back end that analyzes a word into results, reports dictionary info,
 * verifies its data and closes.
 */
package com.evrivo.morphology;

import com.evrivo.error.StorageException;
import com.evrivo.error.StringSupplier;

public interface MorphologyEngine
{
	public MorphologyResult[] analyze(String word);

	public StringSupplier getDictionaryInfo();

	public void verifyData() throws StorageException;

  public void close() throws StorageException;
}
