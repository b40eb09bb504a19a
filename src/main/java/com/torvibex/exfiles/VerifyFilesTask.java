/*
 * Re-reads each downloaded expansion archive on a background thread and checks every entry's
 * CRC32, reporting throttled progress to ExFilesDownloaderActivity. onPreExecute turns the pause
 * button into a cancel-verify button, and onProgressUpdate forwards speed and remaining-time
 * estimates to the activity. onPostExecute clears the in-progress flag and either launches the
 * completion intent or shows the failure text with a cancel button. The file list comes from the
 * activity's static expansionFiles, which must be set before execute.
 */
package com.torvibex.exfiles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.evrivo.oald.billing.ArchiveEntry;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

final class VerifyFilesTask extends AsyncTask<Void, DownloadProgressInfo, Boolean>
{
	/**
	 * Read by the click listeners to reach the activity.
	 */
	ExFilesDownloaderActivity activity;
	private long lastProgressTime = 0;
	
	VerifyFilesTask(ExFilesDownloaderActivity obj)
	{
		activity = obj;
	}
	
	@Override
	protected final Boolean doInBackground(Void... params)
	{
		return verifyFiles();
	}
	
	/**
	 * Returns false on the first missing or wrong-size file, CRC mismatch or IOException,
	 * including a short read from readFully.
	 */
	private Boolean verifyFiles()
	{
		for(ExpansionFileInfo expFile : ExFilesDownloaderActivity.expansionFiles)
		{
			String expFileName = Helpers.getExpansionAPKFileName(activity, expFile.isMainFile, expFile.fileVersion);
			if (!Helpers.doesFileExist(activity, expFileName, expFile.fileSize, false)) return false;

			String archiveFile = Helpers.generateSaveFileName(activity, expFileName);
			byte[] buf = new byte[1024*256];
			
			try
			{
				com.android.vending.expansion.zipfile.a zip = new com.android.vending.expansion.zipfile.a(archiveFile);
				ArchiveEntry[] entries = zip.G();
				
				long allEntrySize = 0;
				for(ArchiveEntry entry : entries)
				{
					allEntrySize += entry.compressedLength;
				}
				
				long remainingSize = allEntrySize;
				long speedStart;
				float speed = 0.0f;
				long entryRemaining, offset, timeNow;
				for(ArchiveEntry entry : entries)
				{
					// Entries with a crc32 of -1 are skipped and add no progress.
					if(-1L == entry.crc32) continue;
					
					entryRemaining = entry.uncompressedLength;
					CRC32 crc = new CRC32();
					DataInputStream inputStream = null;
					try
					{
						inputStream = new DataInputStream(zip.b(entry.mFileName));
						speedStart = SystemClock.uptimeMillis();
						while (true)
						{
							if(entryRemaining <= 0)
							{
								if(crc.getValue() != entry.crc32)
								{
									Log.e("exFiles", "CRC does not match for entry: " + entry.mFileName);
									Log.e("exFiles", "In file: " + entry.zipFileName);
									return false;
								}
								break;
								
							}

							// Reads at most 256 KiB per step until the entry's uncompressed length
							// is consumed.
							offset = (entryRemaining > buf.length) ? buf.length : entryRemaining;
							inputStream.readFully(buf, 0, (int) offset);
							crc.update(buf, 0, (int) offset);
							entryRemaining -= offset;
							
							boolean needUpdate = false;
							timeNow = SystemClock.uptimeMillis();
							long spentTime = timeNow - speedStart;
							if(spentTime > 0)
							{
								// Speed is in bytes per millisecond, and each new sample moves it
								// only 0.5%. E.g. a previous speed of 4000 and a chunk of 262144
								// bytes in 50 ms gives 5242.88, smoothed to 4006.21; with
								// 10,000,000 bytes left the estimate is about 2496 ms.
								float instantSpeed = ((float)offset) / ((float)spentTime);
								if (0.0f != speed)
									instantSpeed = speed * 0.995f + instantSpeed * 0.005f; //Smooth
								
								speed = instantSpeed;
								
								remainingSize -= offset;
								long uniRemainingTime = (long) ((float) remainingSize / speed);
								
								long actualTime = SystemClock.uptimeMillis();
								// Publishes at most once per 200 ms.
								if(actualTime - lastProgressTime > 200)
								{ 
									lastProgressTime = SystemClock.uptimeMillis(); 
									needUpdate = true;
								}

								if(needUpdate)
								{    
									publishProgress(new DownloadProgressInfo(allEntrySize, allEntrySize - remainingSize, uniRemainingTime, speed));
								}
							}
							speedStart = timeNow;
							// If the activity was destroyed, this stops and returns true, so
							// onPostExecute takes the success path.
							if(activity.destroyed)
								return true;
						}
					}
					finally
					{
						if (inputStream != null)
						{
							inputStream.close();
						}
					}
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected final void onPostExecute(Boolean result)
	{
		// On failure, Helpers.removeAllExFiles runs and the button is rewired so that a click
		// finishes the activity.
		ExFilesDownloaderService.setDownloadInProgress(activity, false);
		if(result)
		{
			activity.statusText.setText(ResourceRegistry.stringIds.get(DownloadString.EXF_TEXT_VALIDATION_COMPLETE));
			activity.cancelNotification();
			Intent intent = ExFilesDownloaderActivity.getCompleteIntent(activity);
			activity.startActivity(intent);
			activity.finish();
		}
		else
		{
			Helpers.removeAllExFiles(activity);
			activity.statusText.setText(ResourceRegistry.stringIds.get(DownloadString.TEXT_VALIDATION_FAILED));
			activity.pauseButton.setOnClickListener(new VerifyFailedClickListener(this));
			activity.pauseButton.setText(ResourceRegistry.stringIds.get(DownloadString.CANCEL));
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onPreExecute()
	{
		activity.statusText.setText("");
		activity.pauseButton.setOnClickListener(new CancelVerifyClickListener(this));
		activity.pauseButton.setText(ResourceRegistry.stringIds.get(DownloadString.EXF_TEXT_BUTTON_CANCEL_VERIFY));
		super.onPreExecute();
	}
	
	@Override
	protected final void onProgressUpdate(DownloadProgressInfo... values)
	{
		ExFilesDownloaderActivity.showProgressPanel(activity);
		activity.onDownloadProgress(values[0]);
		super.onProgressUpdate(values);
	}
}
