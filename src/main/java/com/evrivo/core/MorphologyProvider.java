/*
 * Builds a MorphEngine for a data path. The two-argument constructor also opens it with the first
 * morphology id from resources and a fresh MorphEngine as its parent. close releases the databases
 * of both the engine and its parent, but only while morphology is ready.
 */
package com.evrivo.core;

import android.content.Context;

import com.oxford.oald.common.gp.R;
import com.evrivo.error.StorageException;

/**
 * 
 * Factory for providing access to morphology engine.
 */
public final class MorphologyProvider {
    /**
     * MorphEngine.analyze skips morphology for any text containing one of these characters.
     */
    static final char[] separators = {' ', '-', '.', '\\', '|', '/', '[', ']', ';', ':', ','};
	private MorphEngine engine;
	private String path;
	private String morphId1;
	private String morphId2;
	
	public MorphologyProvider(final Context context, final String path) {
    	// Delegating first makes sure engine exists before open is called on it.
    	this(context, path, (byte)0);
		morphId1 = context.getString(R.string.shdd_morph_id1);
        morphId2 = context.getString(R.string.shdd_morph_id2);
        engine.open(morphId1, new MorphEngine(context));
    }

	public MorphologyProvider(final Context context, final String path, byte unused) {
		this.path = path;
		this.engine = new MorphEngine(context);				
	}
	
	public final MorphEngine getEngine() {
		return engine;
	}
 	
	public final void close() {
 		if (AppSettings.isMorphologyReady()) {
 			if (engine.database != null) {
 				try {
					engine.database.close();
				} catch (StorageException me) {
					me.printStackTrace();
				}
 			}
 			if (engine.parent != null) {
 				if (engine.parent.database != null) {
 					try {
						engine.parent.database.close();
					} catch (StorageException me) {
						me.printStackTrace();
					}
 				}
 			}
 		}
	}
 
}
