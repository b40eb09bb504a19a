/*
 * Wraps a single AboutFragment reference passed in at construction, and nothing in the class reads
 * it back.
 */
package com.torvibex.container;

/** Holds a reference to the About fragment */
final class AboutFragmentHolder
{
    private AboutFragment aboutFragment;

    AboutFragmentHolder(AboutFragment aboutFragment)
    {
        this.aboutFragment = aboutFragment;
    }
}
