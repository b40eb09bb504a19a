/*
 * Where an entry file lives; toString gives the file extension that is appended to the id in
 * paths.
 */
package com.evrivo.core.loadbase;

public enum StorageType {
	PRC,
	SDC,
	TMP;

	public final String toString() {
		String type = null;
		
		switch (this) {
		case SDC:
			type = ".sdc";
			break;
			
		case PRC:
			type = ".prc";
			break;
			
		case TMP:
			type = ".tmp";
			break;
		}
		
		return type;
	}
}
