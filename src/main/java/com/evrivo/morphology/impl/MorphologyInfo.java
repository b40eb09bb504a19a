/*
 * Supplies dictionary info text by reading the owning NativeMorphology engine's header each time
 * it is asked.
 */
package com.evrivo.morphology.impl;

import com.evrivo.error.StringSupplier;

final class MorphologyInfo implements StringSupplier {
    private NativeMorphology owner;
    MorphologyInfo(NativeMorphology owner) {
        this.owner = owner;
    }
    
    @Override
    public final String getText() {
        return owner.engine.getHeader();
    }
}
