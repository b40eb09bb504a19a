/*
 * Shows the download choice screen and, from the forward button, leads through checks and a
 * network-dependent prompt to ExFilesDownloaderActivity. onCreate hides the optional file boxes
 * and the internal storage options, leaving the required base file and external storage. onResume
 * refreshes the size texts and the external storage choice each time the screen returns. The
 * listener objects it creates receive this activity, so they can reach startDownload, the checks
 * and launchDownloader, which marks the download as in progress before starting the downloader.
 */
package com.torvibex.exfiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.Helpers;
import com.torvibex.widgets.ArabicButton;
import com.torvibex.widgets.CheckBox;
import com.torvibex.widgets.RadioButton;
import com.torvibex.widgets.TextView;

import java.io.File;

/**
 * Screen for selecting what files to download and where to download.
 */
public class ExFilesSelectActivity extends Activity {
	private TextView downloadPromptText;
	private CheckBox requiredBaseCheckBox;
	private CheckBox optionalFirstCheckBox;
	private CheckBox optionalSecondCheckBox;
	private TextView selectedSizeText;
	private TextView storagePromptText;
	private RadioGroup storageGroup;

	private RadioButton externalStorageButton;
	private RadioButton internalSdButton;
	private RadioButton internalButton;
	private ArabicButton forwardButton;
	
	protected final void startDownload() {
		DismissDialogListener cancelButtonListener = new DismissDialogListener();
		int network = ExpansionFileManager.getNetworkState(this);
		
		// The value 100 from getNetworkState shows the connection error; any other value is passed
		// both to SelectRetryClickListener and to the prompt.
		if (network == 100) {
			ExpansionFileManager.showConnectionError(this);
		} else {
			SelectRetryClickListener completeTask = new SelectRetryClickListener(this, network);
			ExpansionFileManager.showDownloadPrompt(this, completeTask, cancelButtonListener, network);
		}
	}

	protected final boolean checkAvailableSpace() {
		long freeSpace = Helpers.getAvailableBytes(Environment.getExternalStorageDirectory());
		// Any positive free byte count passes and the file sizes are not compared, so only zero or
		// less free space fails and shows the low-memory toast.
		boolean enoughSpace = freeSpace > 0;
		if (!enoughSpace) {
			Helpers.showSimpleToast(this, ResourceRegistry.stringIds.get(DownloadString.MEMORY_LOW), Toast.LENGTH_LONG);
		}
		
		return enoughSpace;
	}

	protected final boolean checkExternalMedia() {
		// Shows the storage-unavailable toast when external media is not mounted, and returns the
		// same result.
		boolean isMediaMounted = Helpers.isExternalMediaMounted();
		
		if (!isMediaMounted) {
			Helpers.showSimpleToast(this, ResourceRegistry.stringIds.get(DownloadString.STORAGE_UNAVAILABLE), Toast.LENGTH_LONG);
		}
		
		return isMediaMounted;
	}

	/**
	 * Starts the downloader activity with the given connection type.
	 */
	public final boolean launchDownloader(final int connectionType) {
		Intent downloadIntent = new Intent(ExFilesSelectActivity.this, ExFilesDownloaderActivity.class);
		// ExFilesDownloaderActivity turns the value 102 into cellular download permission; other
		// values add no flags.
		downloadIntent.putExtra("INITIAL_CONNECTION_TYPE", connectionType);
		// CLEAR_TOP brings an existing downloader instance forward and removes activities above
		// it.
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From now on startDownloadActivity opens the downloader, until validation ends.
		ExFilesDownloaderService.setDownloadInProgress(this, true);
		startActivity(downloadIntent);
		// Always reports true once the activity is started.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceRegistry.layoutIds.get(ExfActivityId.EXF_SELECT_ACTIVITY));

		((TextView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.HEADER_TITLE))).setText(ResourceRegistry.stringIds.get(DownloadString.APP_NAME));

		downloadPromptText = (TextView) ResourceRegistry.findView(this, DownloadViewId.DOWNLOAD_FILE_PROMPT);
		downloadPromptText.setText(ResourceRegistry.stringIds.get(DownloadString.DOWNLOAD_FILES_PROMPT));

		requiredBaseCheckBox = (CheckBox) ResourceRegistry.findView(this, DownloadViewId.CHECKBOX_REQUIRED_BASE);

		optionalFirstCheckBox = (CheckBox) ResourceRegistry.findView(this, DownloadViewId.CHECKBOX_OPTIONAL_BASE_FIRST);
		// Only the required base file is offered; both optional boxes are removed from the layout
		// with GONE.
		optionalFirstCheckBox.setVisibility(View.GONE);

		optionalSecondCheckBox = (CheckBox) ResourceRegistry.findView(this, DownloadViewId.CHECKBOX_OPTIONAL_BASE_SECOND);
		optionalSecondCheckBox.setVisibility(View.GONE);

		selectedSizeText = (TextView) ResourceRegistry.findView(this, DownloadViewId.TEXT_SELECTED_SIZE);

		storagePromptText = (TextView) ResourceRegistry.findView(this, DownloadViewId.WHERE_TO_LOAD_PROMPT);
		storagePromptText.setText(ResourceRegistry.stringIds.get(DownloadString.WHERE_TO_LOAD));

		storageGroup = (RadioGroup) ResourceRegistry.findView(this, DownloadViewId.GROUP_STORAGE);
		externalStorageButton = (RadioButton) ResourceRegistry.findView(this, DownloadViewId.RADIO_BTN_EXTERNAL);
		
		internalSdButton = (RadioButton) ResourceRegistry.findView(this, DownloadViewId.RADIO_BTN_INTERNAL_SD);
		// The internal storage choices are removed as well, leaving external storage as the only
		// option.
		internalSdButton.setVisibility(View.GONE);
		
		internalButton = (RadioButton) ResourceRegistry.findView(this, DownloadViewId.RADIO_BTN_INTERNAL);
		internalButton.setVisibility(View.GONE);

		forwardButton = (ArabicButton) ResourceRegistry.findView(this, DownloadViewId.BTN_FORWARD);
		forwardButton.setText(ResourceRegistry.stringIds.get(DownloadString.BEGIN_LOAD));
		// Puts the forward icon on the right side of the button; the zeros mean no drawable on the
		// other sides.
		forwardButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceRegistry.iconIds.get(IconResource.FORWARD), 0);
		forwardButton.setOnClickListener(new StartDownloadClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The pair's first value is shown as the required size and the second as the remaining
		// size; both are unboxed from Long.
		Pair downloadedBytes = ExpansionFileManager.getDownloadedBytes(this);
		long required = (Long) downloadedBytes.first;
		long remaining = (Long) downloadedBytes.second;
		
		ProgressFormatter formatter = ResourceRegistry.resources.getFormatter();
		requiredBaseCheckBox.setText(this.getString(ResourceRegistry.stringIds.get(DownloadString.DICTIONARY_DATABASE), formatter.format(Helpers.getSizeName(required))));
		selectedSizeText.setText(this.getString(ResourceRegistry.stringIds.get(DownloadString.STATE_MB_LOADED), formatter.format(Helpers.getSizeName(required)), formatter.format(Helpers.getSizeName(remaining))));

		boolean storageAvailable = Helpers.isExternalMediaMounted();

		// INVISIBLE keeps the space of the prompt and the group in the layout while storage is
		// unmounted, so the screen does not shift.
		storagePromptText.setVisibility(storageAvailable ? View.VISIBLE : View.INVISIBLE);
		storageGroup.setVisibility(storageAvailable ? View.VISIBLE : View.INVISIBLE);

		formatter = ResourceRegistry.resources.getFormatter();
		if (storageAvailable) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			long free = Helpers.getAvailableBytes(externalStorageDirectory);
			long size = Helpers.getCapacityBytes(externalStorageDirectory);
			// The first format argument is a single space, followed by the free and total capacity
			// of external storage as size strings; the external choice is then preselected.
			externalStorageButton.setText(this.getString(ResourceRegistry.stringIds.get(DownloadString.STORAGE_ONLINE_EXTERNAL), " ", formatter.format(Helpers.getSizeName(free)), formatter.format(Helpers.getSizeName(size))));
			externalStorageButton.setChecked(true);
		}
	}
}
