/*
 * Drives the expansion file download screen. onCreate caches the expected files and the requested
 * connection type. onStart either starts validation when all files exist or starts the downloader
 * service and builds the views; the stub created in setupViews connects the activity to that
 * service. Progress and state callbacks from the service update the bar, texts and pause button,
 * and STATE_COMPLETED hands over to VerifyFilesTask. The intent to launch afterwards is kept as a
 * URI in the package-named preferences.
 */
package com.torvibex.exfiles;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadNotification;
import com.torvibex.widgets.ArabicButton;
import com.torvibex.widgets.TextView;

import java.net.URISyntaxException;

public class ExFilesDownloaderActivity extends Activity implements IDownloaderClient {
	/**
	 * Proxy to the download service; it is assigned only in onServiceConnected, after the stub has
	 * connected.
	 */
	IDownloaderService downloaderService;
	private IStub downloaderStub;
	/**
	 * Last state shown, so statusText is rewritten only when the state really changes; it starts
	 * at 0.
	 */
	private int mState;
	boolean paused;
	/**
	 * Download flags to push to the service once it is connected; 0 means none are sent.
	 */
	private int connectionType = 0;
	/**
	 * Overall total and progress in bytes from the latest download callback, left unchanged while
	 * validating.
	 */
	public static Pair lastProgress;
	
	/**
	 * Files to download.
	 */
	static ExpansionFileInfo[] expansionFiles = null;

	/*
	 * GUI
	 */
	private ProgressBar progressBar;
	TextView statusText;
	private TextView progressFractionText;
	private TextView averageSpeedText;
	ArabicButton pauseButton;
	boolean destroyed;
	/**
	 * Set by showProgressPanel and not reset in this class; onDownloadProgress checks it to choose
	 * between validation and download texts.
	 */
	boolean validating;

	private static final String KEY_COMPLETE_INTENT = "KEY_COMPLETE_INTENT";
	
	/**
	 * Stores the intent as an intent: URI string in the preferences file named after the package,
	 * where getCompleteIntent reads it back; commit writes synchronously.
	 */
	public static void setCompleteIntent(final Context context, final Intent completeIntent) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String data = completeIntent.toUri(Intent.URI_INTENT_SCHEME);

		edit.putString(KEY_COMPLETE_INTENT, data);
		edit.commit();
	}
	
	/**
	 * Runs VerifyFilesTask for this activity; it is called when all files already exist at start
	 * and when the service reports STATE_COMPLETED.
	 */
	private void startValidation() {
		Log.v("exFiles", "Validation data");
		VerifyFilesTask validationTask = new VerifyFilesTask(this);
		validationTask.execute();
	}
	
	private void setupViews() {
		// The stub is created before any view so that onStart can connect it; if setupViews never
		// runs, the stub stays null and no connection is made.
		downloaderStub = DownloaderClientMarshaller.CreateStub(this, ExFilesDownloaderService.class);
		setContentView(ResourceRegistry.layoutIds.get(ExfActivityId.EXF_DOWNLOAD_MAIN));
		// This view is fetched here only to show the cancel label; the same view is fetched again
		// below as pauseButton and later relabelled by setPaused.
		ArabicButton cancelButton = (ArabicButton) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.PAUSEBUTTON));
		cancelButton.setText(ResourceRegistry.stringIds.get(DownloadString.EXF_TEXT_CANCEL));
		((ImageView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.APPICON))).setImageResource(ResourceRegistry.iconIds.get(IconResource.ICON));
		((TextView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.HEADER_TITLE))).setText(ResourceRegistry.stringIds.get(DownloadString.APP_NAME));
		
		progressBar = (ProgressBar) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.PROGRESSBAR));
		statusText = (TextView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.STATUSTEXT));
		progressFractionText = (TextView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.PROGRESSASFRACTION));
		averageSpeedText = (TextView) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.PROGRESSAVERAGESPEED));
		pauseButton = (ArabicButton) findViewById(ResourceRegistry.viewIds.get(DownloadViewId.PAUSEBUTTON));
		pauseButton.setOnClickListener(new PauseResumeClickListener(this));
	}

	/**
	 * Shows the progress bar for the validation and switches the texts to validation progress.
	 */
	static void showProgressPanel(ExFilesDownloaderActivity activity) {
		activity.validating = true;
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Finishing sets destroyed, which stops the running validation.
	 */
	static void cancelVerification(ExFilesDownloaderActivity activity) {
		activity.finish();
	}

	final void setPaused(boolean paused) {
		this.paused = paused;
		// A stopped download offers Resume, and a running one offers Pause.
		int stringResourceID = paused ? ResourceRegistry.stringIds.get(DownloadString.EXF_TEXT_BUTTON_RESUME) : ResourceRegistry.stringIds.get(DownloadString.EXF_TEXT_BUTTON_PAUSE);
		pauseButton.setText(stringResourceID);
	}
	
	/**
	 * Parses the URI saved by setCompleteIntent; a malformed string becomes an unchecked
	 * RuntimeException.
	 */
	protected static Intent getCompleteIntent(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		String value = prefs.getString(KEY_COMPLETE_INTENT, null);

		try {
			return Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
		}
		catch (URISyntaxException e) {
			throw new RuntimeException("Can't restore onComplete intent", e);
		}
	}

	/**
	 * Removes the downloader library's notification; any failure is logged rather than thrown.
	 */
	protected final void cancelNotification() {
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(DownloadNotification.NOTIFICATION_ID);
		}
		catch (Exception messageError) {
			Log.e("exFiles", messageError.getMessage());
		}
	}
	
	protected final void checkExpansionFiles() {
		DismissDialogListener dismissListener = new DismissDialogListener();
		int connectionState = ExpansionFileManager.getNetworkState(this);
		
		// The value 100 from getNetworkState leads to the connection error instead of the prompt;
		// any other value is passed on to ContinueDownloadClickListener and to the prompt.
		if (connectionState == 100) {
			ExpansionFileManager.showConnectionError(this);
		} else {
			ExpansionFileManager.showDownloadPrompt(this, new ContinueDownloadClickListener(this, connectionState), dismissListener, connectionState);			
		}
	}

	
	/*
	 * Activity lifecycle methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(extras != null) {
			// Only the value 102 selects cellular download; any other value, or missing extras,
			// leaves connectionType at 0, so onServiceConnected sets no flags.
			if (extras.getInt("INITIAL_CONNECTION_TYPE") == 102) {
				connectionType = IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR;
			}
		}
		
		/*
		 * Compute names of expansion files and cache them
		 */
		Log.v("exFiles", "Create Downloader Activity");
		// Cached in the static field before onStart, which iterates it to check for missing files.
		expansionFiles = ExpansionFileManager.getExpansionFileInfos(this);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Shifting by 8 divides byte counts by 256 so that totals beyond int range survive the
		// cast: 3,000,000,000 bytes becomes 11,718,750.
		progressBar.setMax((int) (progress.mOverallTotal >> 8));
		progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		
		if (validating) {
			ProgressFormatter formatter = ResourceRegistry.resources.getFormatter();
			averageSpeedText.setText(getString(ResourceRegistry.stringIds.get(DownloadString.STATE_VALIDATING_RUN), formatter.format(Helpers.getTimeRemaining(progress.mTimeRemaining))));
			// Inside this branch validating is true, so the fraction text is always made
			// INVISIBLE, and only when it is not already.
			final int correctVisibility = validating ? View.INVISIBLE : View.VISIBLE;
			if (this.progressFractionText.getVisibility() != correctVisibility)
				progressFractionText.setVisibility(correctVisibility);
		} else {
			// Only download progress is recorded in lastProgress; validation progress never
			// overwrites it.
			lastProgress = new Pair(progress.mOverallTotal, progress.mOverallProgress);
			ProgressFormatter formatter = ResourceRegistry.resources.getFormatter();
			averageSpeedText.setText(getString(ResourceRegistry.stringIds.get(DownloadString.STATE_DOWNLOAD_IN_PROGRESS), formatter.format(Helpers.getSpeedString(progress.mCurrentSpeed)), formatter.format(Helpers.getTimeRemaining(progress.mTimeRemaining))));
			progressFractionText.setText(getString(ResourceRegistry.stringIds.get(DownloadString.STATE_MB_LOADED), formatter.format(Helpers.getDownloadProgressString(progress.mOverallTotal)), formatter.format(Helpers.getDownloadProgressString(progress.mOverallProgress))));
		}
	}

	@Override
	public void onDownloadStateChanged(int state) {
		boolean isStopState = false;
		boolean isIndeterminate = false;
		boolean visualsChanged = false;
		
		if (mState != state) {
			mState = state;
			// Helpers maps the state to the library's default status string, which later steps may
			// override.
			statusText.setText(Helpers.getDownloaderStringResourceIDFromState(state));
		}
		
		StringBuilder logMessage = new StringBuilder("New state (ExFilesDownloaderActivity): ");
		switch (state) {
		// Completion hands off to validation and returns at once, so the bar, stop text and pause
		// label keep their previous values.
		case IDownloaderClient.STATE_COMPLETED:
			logMessage.append("STATE_COMPLETED");
			Log.v("exFiles", logMessage.toString());
			isIndeterminate = false;
			startValidation();
			return;
		case IDownloaderClient.STATE_CONNECTING:
			logMessage.append("STATE_CONNECTING");
			visualsChanged = true;
			isIndeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			logMessage.append("STATE_DOWNLOADING");
			visualsChanged = true;
			isIndeterminate = false;
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			logMessage.append("STATE_FAILED_CANCELED");
			visualsChanged = true;
			isIndeterminate = false;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_FAILED:
			logMessage.append("STATE_FAILED");
			visualsChanged = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			logMessage.append("STATE_FAILED_FETCHING_URL");
			visualsChanged = true;
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			logMessage.append("STATE_FAILED_SDCARD_FULL");
			visualsChanged = true;
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			logMessage.append("STATE_FAILED_UNLICENSED");
			visualsChanged = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
			logMessage.append("STATE_FETCHING_URL");
			visualsChanged = true;
			isIndeterminate = true;
			break;
		case IDownloaderClient.STATE_IDLE:
			logMessage.append("STATE_IDLE");
			isIndeterminate = true;
			break;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			logMessage.append("STATE_PAUSED_BY_REQUEST");
			visualsChanged = true;
			isIndeterminate = false;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			logMessage.append("STATE_PAUSED_ROAMING");
			isIndeterminate = false;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			logMessage.append("STATE_PAUSED_SDCARD_UNAVAILABLE");
			isIndeterminate = false;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
			logMessage.append("STATE_PAUSED_NETWORK_UNAVAILABLE");
			visualsChanged = true;
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
			logMessage.append("STATE_PAUSED_NEED_WIFI");
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			logMessage.append("STATE_PAUSED_WIFI_DISABLED");
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			logMessage.append("STATE_PAUSED_NEED_CELLULAR_PERMISSION");
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			logMessage.append("STATE_PAUSED_NETWORK_SETUP_FAILURE");
			isIndeterminate = true;
			isStopState = true;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			logMessage.append("STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
			isStopState = true;
			break;
		default:
			logMessage.append("undefined state");
			isIndeterminate = true;
			isStopState = true;
			break;
		}
		Log.v("exFiles", logMessage.toString());
		
		// Stop states show the failed/cancelled text and set the service's download flags to 0,
		// clearing any cellular flag set on connection.
		if (isStopState) {
			averageSpeedText.setText(ResourceRegistry.stringIds.get(DownloadString.STATE_FAILED_CANCELLED));
			downloaderService.setDownloadFlags(0);
		}
		
		// Only states marked visualsChanged can replace the status text: paused by request shows a
		// tap-to-resume hint, and downloading shows the downloading prompt.
		if (visualsChanged) {
			switch (state) {
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				statusText.setText(ResourceRegistry.stringIds.get(DownloadString.STATE_PAUSED_TAP_RESUME));
				break;
			case IDownloaderClient.STATE_DOWNLOADING:
			case IDownloaderClient.STATE_COMPLETED:
				statusText.setText(ResourceRegistry.stringIds.get(DownloadString.STATE_DOWNLOADING_PROMPT));
				break;
			default:
				break;
			}
		}
		progressBar.setIndeterminate(isIndeterminate);
		// The pause button label follows isStopState: for example, STATE_PAUSED_NEED_WIFI gives
		// Resume and STATE_DOWNLOADING gives Pause.
		setPaused(isStopState);
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy and registers the stub's messenger, so the
		// service can send progress and state callbacks back here.
		downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		downloaderService.onClientUpdated(downloaderStub.getMessenger());
		if (connectionType != 0) {
			downloaderService.setDownloadFlags(connectionType);
		}
	}

	@Override
	protected void onStart() {
		boolean everythingPresent = true;

		// Stops at the first file not found with its expected name and size; an empty file list
		// counts as all present and goes straight to validation.
		for (ExpansionFileInfo expansionFile : expansionFiles) {
			String fileName = Helpers.getExpansionAPKFileName(this, expansionFile.isMainFile, expansionFile.fileVersion);
			if (!Helpers.doesFileExist(this, fileName, expansionFile.fileSize, false)) {
				everythingPresent = false;
				break;
			}
		}

		if (!everythingPresent) {
			try {
				Intent launchIntent = getIntent();
				Intent destinationIntent = new Intent(this, getClass());
				// The pending intent reopens this activity on top of any existing instance without
				// keeping it in history, reusing the launch action and categories.
				destinationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
				destinationIntent.setAction(launchIntent.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						destinationIntent.addCategory(category);
					}
				}
				
				// FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent with
				// request code 0 for this target.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, destinationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExFilesDownloaderService.class);

				// When the library says no download is needed, views are not built and the stub
				// stays null, so nothing is connected below.
				if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					setupViews();
				}
			}
			catch (PackageManager.NameNotFoundException unexpectedError) {
				Log.e("exFiles", "Cannot find own package! MAYDAY!");
				unexpectedError.printStackTrace();
			}
		}
		else {
			// All files are present: build the screen, which also creates the stub, then validate.
			setupViews();
			this.startValidation();
		}

		if (downloaderStub != null) {
			downloaderStub.connect(this);
		}
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Disconnects in onStop to pair with the connect made in onStart.
		if (downloaderStub != null) {
			downloaderStub.disconnect(this);
		}
		super.onStop();
	}
}
