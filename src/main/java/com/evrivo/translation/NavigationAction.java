/*
 * Lists two navigation actions: going to a word or going to a subsection.
 */
package com.evrivo.translation;

public enum NavigationAction {
    eGoToWord,
    eGoToSubSection,
}
