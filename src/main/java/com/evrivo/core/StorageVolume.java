/*
 * An immutable record of one storage path with its emulated and removable flags. Equality and
 * hashing use only the path, so two records for the same path with different flags count as equal.
 */
package com.evrivo.core;

final class StorageVolume
{
	public final String path;
	public final boolean emulated;
	public final boolean removable;
	
	StorageVolume(String path, boolean emulated, boolean removable)
	{
		this.path = path;
		this.emulated = emulated;
		this.removable = removable;
	}
	
	@Override
	public final boolean equals(Object object)
	{
		return object instanceof StorageVolume && path.equals(((StorageVolume)object).path);
	}

	@Override
	public final int hashCode()
	{
		return path.hashCode();
	}

	@Override
	public final String toString()
	{
		return "path: " + path + "; emulated: " + emulated + "; removable: " + removable;
	}

}
