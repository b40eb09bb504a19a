package com.evrivo.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.evrivo.oald.LaunchApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Scanner;

/** An utility class for scanning storage volumes */
public final class StorageVolumes
{
	
	/** Path to the default external storage */
	private static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	/** Used for temporary mount paths in pre-API 19 implementation */
	private static ArrayList<String> mountPaths = new ArrayList<String>();
	
	/** Used for temporary fstab path constructions in pre-API 19 implementation */
	private static ArrayList<String> fstabPaths = new ArrayList<String>();

	public static ArrayList<String> removableVolumePaths = new ArrayList<String>(1);
	public static ArrayList<String> emulatedVolumePaths = new ArrayList<String>(1);
	private static ArrayList<String> allVolumePaths = new ArrayList<String>(2);
	public static int count = 0;
	
	/**
	 * Results are appended to the static lists, which this method never clears, so calling it
	 * again adds the same paths a second time.
	 */
	public static void scanStorageVolumes()
	{
		if (isKitKatOrNewer())
		{
			// new API
			Context context = LaunchApplication.getInstance();
			LinkedList<StorageVolume> volumes = new LinkedList<StorageVolume>();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// API 21
				File[] files = context.getExternalFilesDirs(null);
				for (File file : files)
				{
					if (file != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file)))
					{
						// Only the path is compared by equals, so this probe carries dummy flags.
						// The real flags are queried just for paths not yet seen.
						StorageVolume volume = new StorageVolume(file.getAbsolutePath(), false, false);
						if (!volumes.contains(volume))
						{
							volume = new StorageVolume(file.getAbsolutePath(), Environment.isExternalStorageEmulated(file), Environment.isExternalStorageRemovable(file));
							volumes.add(volume);
						}
					}
				}
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				File[] files = context.getExternalFilesDirs(null);
				for (File file : files)
				{
					if (file != null && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(file)))
					{
						StorageVolume vol = new StorageVolume(file.getAbsolutePath(), false, false);
						if (!volumes.contains(vol))
						{
							// Below API 21 the flags can only be queried for the primary storage.
							// That is the directory LaunchApplication.getStorageDir() returns.
							// Every other directory is taken as removable and not emulated.
							vol = new StorageVolume(file.getAbsolutePath(), (file.equals(LaunchApplication.getStorageDir()) ?
									Environment.isExternalStorageEmulated() :
									false), (file.equals(LaunchApplication.getStorageDir()) ?
									Environment.isExternalStorageRemovable() :
									true));
							volumes.add(vol);
						}
	    			}
	    		}
	    	}
			
			for (StorageVolume volume : volumes)
			{
    			// A volume flagged both emulated and removable counts as emulated only. A volume
    			// that is neither is dropped.
    			if (volume.emulated)
    			{
    				emulatedVolumePaths.add(volume.path);
    			}
    			else if (volume.removable)
    			{
    				removableVolumePaths.add(volume.path);
    			}
    		}
			
			// Removable paths come first, then emulated ones; count is their sum.
			allVolumePaths.addAll(removableVolumePaths);
			allVolumePaths.addAll(emulatedVolumePaths);
			
			count = allVolumePaths.size();
		}
		else
		{
			// old API
	
			readMountsFile();
			readVoldFstab();
	
			// Remove all partitions that are not found in the vold.fstab contents
			retainFstabVolumes();
	
			// Remove any invalid mount, e.g. non-existing or non-directory, non-writable
			removeInvalidMounts();
	
			classifyVolumes();
		}
	}
	

	/** Read the mounts file. Adds the mount paths to the temporary mountPaths */
	private static void readMountsFile()
	{
		// Index 0 is treated as the primary volume by classifyVolumes.
		mountPaths.add(externalStoragePath); // first element is always the default external storage
		
		try (Scanner scanner = new Scanner(new File("/proc/mounts")))
		{
			while (scanner.hasNext())
			{
				String line = scanner.nextLine();

				// check if partition is a real vold volume
				if (line.startsWith("/dev/block/vold/"))
				{
					// In /proc/mounts the second space-separated field is the mount point.
					String[] lineElements = line.split(" "); // split into tokens by spaces
					String mountPoint = lineElements[1]; // select mount point
					if (!mountPoint.equals(externalStoragePath)) mountPaths.add(mountPoint);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing file or a short line, stops reading and keeps the
			// paths found so far.
			e.printStackTrace();
		}
	}

	private static void readVoldFstab()
	{
		// Add the path of external storage as default
		fstabPaths.add(externalStoragePath);
		
		try (Scanner scanner = new Scanner(new File("/system/etc/vold.fstab")))
		{
			while (scanner.hasNext())
			{
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount"))
				{
					String[] lineElements = line.split(" ");
					// The third field of a dev_mount line is the mount point. A suffix is cut off,
					// so "/mnt/sdcard:5" becomes "/mnt/sdcard".
					String path = lineElements[2];

					// Strip a ':number' suffix from the path
					if (path.contains(":")) path = path.substring(0, path.indexOf(":"));

					// Make sure that this path is different than the default external storage, then add
					if (!path.equals(externalStoragePath)) fstabPaths.add(path);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void retainFstabVolumes()
	{
		// The default path sits in both lists, so this filter never drops it. After a removal, i
		// is stepped back so the next element is not skipped.
		for (int i=0; i < mountPaths.size(); i++)
		{
			String path = mountPaths.get(i);
			if (!fstabPaths.contains(path))
			{
				mountPaths.remove(i);
				i--;
			}
		}
		fstabPaths.clear();
	}

	private static void removeInvalidMounts()
	{
		for (int i=0; i < mountPaths.size(); i++)
		{
			String path = mountPaths.get(i);
			File mount = new File(path);
			// This can remove the default path too. Whatever is left at index 0 is then classified
			// as the primary.
			if (!mount.exists() || !mount.isDirectory() || !mount.canWrite())
			{
				mountPaths.remove(i);
				i--;
			}
		}
	}

	/**
	 * If no mounts remain, both result lists stay empty and count is 0.
	 */
	private static void classifyVolumes()
	{
		// mountPaths contains a list of all found volumes
		if (mountPaths.size() > 0)
		{
			String primary = mountPaths.get(0);
			
			// Before API 9 the primary cannot be queried, so it is assumed removable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			{
				removableVolumePaths.add(primary);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// Gingerbread implementation
				if (Environment.isExternalStorageRemovable())
				{
					removableVolumePaths.add(primary);
				}
				else
				{
					emulatedVolumePaths.add(primary);
				}
			}
			else
			{
				// Honeycomb implementation
				if (Environment.isExternalStorageRemovable())
				{
					// A removable primary that is emulated counts as emulated
					if (Environment.isExternalStorageEmulated())
					{
						emulatedVolumePaths.add(primary);
					}
					else
					{
						removableVolumePaths.add(primary);
					}
				}
				else
				{
					emulatedVolumePaths.add(primary);
				}
			}

			if (mountPaths.size() > 1)
			{
				for (int i=1; i<mountPaths.size(); i++)
				{
					// The rest of the volumes are all removable
					removableVolumePaths.add(mountPaths.get(i));
				}
			}
		}

		allVolumePaths.addAll(removableVolumePaths);
		allVolumePaths.addAll(emulatedVolumePaths);
		
		count = allVolumePaths.size();
		
		mountPaths.clear(); // cleanup temporary list 
	}

	public static boolean isKitKatOrNewer()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return true;
		else
			return false;
	}
}
