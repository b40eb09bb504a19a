package com.evrivo.core;

import com.evrivo.engine.NativeWordEngine;

/**
 * Opens a dictionary in the engine and reports its version
 *
 */
public final class SearchSession {

    /**
     * One engine per session, created with it and released by close.
     */
    private NativeWordEngine engine = new NativeWordEngine();
    
    public SearchSession() {

    }
    
    public final void open(String path) {
        engine.open(path, 0, 0);
    }

    /**
     * Returns the dictionary version as "major.minor"
     */
    public final String getVersion() {
    	StringBuilder version = new StringBuilder();
        // E.g. major 3 and minor 12 give "3.12"; the minor part is not zero-padded.
        version.append(engine.getDictionaryMajorVersion()).append(".").append(engine.getDictionaryMinorVersion());
        return version.toString();
    }
    
    public final void close() {
        engine.close();
    }
    
}
