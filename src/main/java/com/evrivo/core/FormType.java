/*
 * Chooses which list WordFormFinder searches: inflected forms or base forms.
 */
package com.evrivo.core;

public enum FormType {
	TYPE_INFLECTED_FORMS, TYPE_BASE_FORMS;
}
