/*
 * Process-wide lookup from the library's key enums to the host's Android resource ids, filled by
 * initResources from a ResourceProvider. Dialogs, views and the downloader read these static maps
 * directly, so initResources must succeed first; a missing key yields a null Integer and an
 * unboxing NullPointerException at the caller.
 */
package com.torvibex.exfiles;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public final class ResourceRegistry
{
	public static HashMap<DownloadViewId, Integer> viewIds = new HashMap<DownloadViewId, Integer>();
	public static HashMap<DownloadString, Integer> stringIds = new HashMap<DownloadString, Integer>();
	public static HashMap<ExfActivityId, Integer> layoutIds = new HashMap<ExfActivityId, Integer>();
	public static HashMap<IconResource, Integer> iconIds = new HashMap<IconResource, Integer>();
	public static ResourceProvider resources = null;

	public static View findView(Activity activity, DownloadViewId id)
	{
		return activity.findViewById(viewIds.get(id));
	}
	
	/**
	 * Asks the provider for every constant of the four enums and hands its public key to
	 * ExFilesDownloaderService. If the provider throws, the error is logged and false is returned,
	 * possibly with the maps half filled and resources still unset.
	 */
	public static boolean initResources(ResourceProvider res)
	{
		try
		{
			for(DownloadString id : DownloadString.values())
				stringIds.put(id, res.getStringId(id));
			for(DownloadViewId id : DownloadViewId.values())
				viewIds.put(id, res.getViewId(id));
			for(ExfActivityId id : ExfActivityId.values())
				layoutIds.put(id, res.getLayoutId(id));
			for(IconResource id : IconResource.values())
				iconIds.put(id, res.getIconId(id));
			ExFilesDownloaderService.publicKey = res.getPublicKey();
			resources = res;
		}
		catch(Exception e)
		{
			Log.e("exFiles", e.getMessage());
			return false;
		}
		
		// Ids of zero or less count as unset and throw rather than return false.
		for(DownloadString id : DownloadString.values())
		{
			if(stringIds.get(id) <= 0)
				throw new RuntimeException("Uninitialized resource " + id.toString());
		}
		for(DownloadViewId id : DownloadViewId.values())
		{
			if(viewIds.get(id) <= 0)
				throw new RuntimeException("Uninitialized resource " + id.toString());
		}
		for(ExfActivityId id : ExfActivityId.values())
		{
			if(layoutIds.get(id) <= 0)
				throw new RuntimeException("Uninitialized resource " + id.toString());
		}
		for(IconResource id : IconResource.values())
		{
			if(iconIds.get(id) <= 0)
				throw new RuntimeException("Uninitialized resource " + id.toString());
		}
		
		return true;
	}
}
