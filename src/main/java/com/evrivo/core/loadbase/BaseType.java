/*
 * Kinds of database files; getTypeFlag gives each kind its own bit so BaseLoader can filter
 * entries by an OR'd mask.
 */
package com.evrivo.core.loadbase;

public enum BaseType {
	WORDS,
	SOUND,
	MORPHO,
	IMAGE;

	public final int getTypeFlag() {
		switch (this) {
	
		case WORDS:
			return 0x01;
	
		case MORPHO:
			return 0x02;
			
		case SOUND:
			return 0x04;

		case IMAGE:
		    return 0x08;
		default:
			return 0x00;
		}
	}

}
