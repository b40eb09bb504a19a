/*
 * Plain holder for one analysis: a base form, its forms and a variants flag.
 */
package com.evrivo.morphology;

public final class MorphologyResult
{
	public String baseForm;

	public String[] forms;

	public boolean hasVariants;
}
