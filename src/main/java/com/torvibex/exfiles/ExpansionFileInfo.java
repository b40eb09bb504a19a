/*
 * Immutable record of one expansion file: main or patch, its version and expected byte size.
 */
package com.torvibex.exfiles;

final class ExpansionFileInfo
{
	public final boolean isMainFile;
	public final long fileVersion;
	public final long fileSize;
	
	public ExpansionFileInfo(boolean isMainFile, long fileVersion, long fileSize)
	{
		this.isMainFile = isMainFile;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
	}
}
