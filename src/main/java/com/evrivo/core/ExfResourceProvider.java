/*
 * Maps the download library's abstract view, layout, string and icon identifiers to this app's
 * resource ids, and supplies a progress formatter, a public key string and a typeface. Each getter
 * switches over its enum and returns 0 when no case matches. Switching on a null id throws
 * NullPointerException. Many identifiers share one resource, so several download states show the
 * same text.
 */
package com.evrivo.core;

import android.content.Context;
import android.graphics.Typeface;

import com.oxford.oald.common.gp.R;
import com.torvibex.exfiles.DownloadString;
import com.torvibex.exfiles.DownloadViewId;
import com.torvibex.exfiles.ExfActivityId;
import com.torvibex.exfiles.IconResource;
import com.torvibex.exfiles.ProgressFormatter;
import com.torvibex.exfiles.ResourceProvider;

public final class ExfResourceProvider implements ResourceProvider {
	/**
	 * Used only to read the key string and the font asset.
	 */
	private Context context;

	public ExfResourceProvider(Context context) {
		this.context = context;
	}

	@Override
	public final int getViewId(DownloadViewId id) {
		switch (id) {
		case APPICON:
			return R.id.onLoadIcon;
		case DESCRIPTION:
			return R.id.size_last;
		case HEADER_TITLE:
			return R.id.headerTitle;
		case PAUSEBUTTON:
			return R.id.pauseButton;
		case PROGRESSASFRACTION:
			return R.id.progressAsFraction;
		case PROGRESSAVERAGESPEED:
			return R.id.progressAverageSpeed;
		case PROGRESSBAR:
			return R.id.progressBar;
		case STATUSTEXT:
			return R.id.statusText;
		case TIME_REMAINING:
			return R.id.time_left;
		// PROGRESS_BAR_FRAME and PROGRESS_BAR both resolve to the same view id, progress_bar.
		case PROGRESS_BAR_FRAME:
			return R.id.progress_bar;
		case TITLE:
			return R.id.title2;
		case PROGRESS_BAR:
			return R.id.progress_bar;
		case DOWNLOAD_FILE_PROMPT:
			return R.id.download_file_prompt;
		case CHECKBOX_REQUIRED_BASE:
			return R.id.checkbox_required_base;
		case CHECKBOX_OPTIONAL_BASE_FIRST:
			return R.id.checkbox_optional_base_first;
		case CHECKBOX_OPTIONAL_BASE_SECOND:
			return R.id.checkbox_optional_base_second;
		case TEXT_SELECTED_SIZE:
			return R.id.text_selected_size;
		case WHERE_TO_LOAD_PROMPT:
			return R.id.where_to_load;
		case GROUP_STORAGE:
			return R.id.group_storage;
		case RADIO_BTN_EXTERNAL:
			return R.id.radio_btn_external;
		case RADIO_BTN_INTERNAL_SD:
			return R.id.radio_btn_internal_sd;
		case RADIO_BTN_INTERNAL:
			return R.id.radio_btn_internal;
		case BTN_FORWARD:
			return R.id.btn_forward;
		case ALERT_MESSAGE:
			return R.id.exf_message;
		case ALERT_TITLE:
			return R.id.exf_alertTitle;
		}
		// Zero is never a valid resource id, so callers can treat it as "no mapping".
		return 0; // none of the predefined IDs matched
	}

	@Override
	public final int getLayoutId(ExfActivityId id) {
		switch (id) {
		case EXF_DOWNLOAD_MAIN:
			return R.layout.exf_download_main;
		case EXF_STATUS_BAR_ONGOING_EVENT_PROGRESS_BAR:
			return R.layout.exf_status_bar_ongoing_event_progress_bar;
		case EXF_SELECT_ACTIVITY:
			return R.layout.exf_select_activity;
		case BIDI_DIALOG:
			return R.layout.exf_bidi_dialog;
		}
		// Only the four layouts listed have mappings.
		return 0; // none of the predefined IDs matched
	}

	@Override
	public final int getStringId(DownloadString id) {
		switch (id) {
		// Fetching, connecting, downloading and idle states all show the same running text.
		case STATE_FETCHING_URL:
			return R.string.download_base_run;
		case STATE_CONNECTING:
			return R.string.download_base_run;
		case STATE_DOWNLOADING:
			return R.string.download_base_run;
		case STATE_COMPLETED:
			return R.string.download_base_notify_complited_title;
		// All network-related pauses, including roaming and disabled Wi-Fi, share one network
		// error string.
		case STATE_PAUSED_NETWORK_UNAVAILABLE:
			return R.string.download_base_error_network;
		case STATE_PAUSED_BY_REQUEST:
			return R.string.download_base_stopped;
		case STATE_PAUSED_WIFI_DISABLED:
			return R.string.download_base_error_network;
		case STATE_PAUSED_WIFI_UNAVAILABLE:
			return R.string.download_base_error_network;
		case STATE_PAUSED_ROAMING:
			return R.string.download_base_error_network;
		case STATE_PAUSED_NETWORK_SETUP_FAILURE:
			return R.string.download_base_error_network;
		case STATE_PAUSED_SDCARD_UNAVAILABLE:
			return R.string.exf_state_paused_sdcard_unavailable;
		case STATE_FAILED_UNLICENSED:
			return R.string.exf_state_failed_unlicensed;
		case STATE_FAILED_FETCHING_URL:
			return R.string.exf_state_failed_fetching_url;
		case STATE_FAILED_SDCARD_FULL:
			return R.string.exf_state_failed_sdcard_full;
		// A cancelled download shows the same text as a pause by request.
		case STATE_FAILED_CANCELLED:
			return R.string.download_base_stopped;
		case STATE_UNKNOWN:
			return R.string.exf_state_unknown;
		case TIME_REMAINING_NOTIFICATION:
			return R.string.download_base_time_left;
		case STATE_DOWNLOAD_IN_PROGRESS:
			return R.string.download_base_run_full;
		case APP_NAME:
			return R.string.app_name;
		case STATE_PAUSED_TAP_RESUME:
			return R.string.shdd_not_base_text_progress_bottom_resume;
		case STATE_DOWNLOADING_PROMPT:			
			return R.string.shdd_not_base_text_progress_bottom;
		// Cancel, pause and cancel-verify buttons all use the stop label.
		case EXF_TEXT_CANCEL:
			return R.string.shdd_not_base_stop;
		case EXF_TEXT_BUTTON_PAUSE:
			return R.string.shdd_not_base_stop;
		case EXF_TEXT_BUTTON_RESUME:
			return R.string.download_base_proceed;
		// Validation completion reuses the download-complete title.
		case EXF_TEXT_VALIDATION_COMPLETE:
			return R.string.download_base_notify_complited_title;
		case TEXT_VALIDATION_FAILED:
			return R.string.exf_text_validation_failed;
		case STATE_VALIDATING_RUN:
			return R.string.exf_text_download_validating_run;
		case EXF_TEXT_BUTTON_CANCEL_VERIFY:
			return R.string.shdd_not_base_stop;
		case STATE_IDLE:
			return R.string.download_base_run;
		case STATE_USE_CELLUAR_INTERNET:
			return R.string.shdd_not_base_using_mobile;
		case CONNECTION_ERROR:
			return R.string.shdd_not_base_error_connection;
		case CONNECTION_PROMPT:
			return R.string.shdd_not_base_using_wifi;
		case TYPE_WIFI:
			return R.string.type_wifi;
		case TYPE_WIMAX:
			return R.string.type_WiMax;
		case TYPE_USBNET:
			return R.string.type_UsbNet;
		case OK:
			return R.string.shdd_not_base_ok;
		case CANCEL:
			return R.string.shdd_not_base_cancel;
		case DOWNLOAD_FILES_PROMPT:
			return R.string.shdd_not_base_text_ota_top;
		case WHERE_TO_LOAD:
			return R.string.shdd_not_base_text_choose;
		case STORAGE_ONLINE_INTERNAL:
			return R.string.shdd_not_base_online_internal;
		case STORAGE_ONLINE_EXTERNAL:
			return R.string.shdd_not_base_online_external;
		case BEGIN_LOAD:
			return R.string.shdd_not_base_install;
		case STATE_MB_LOADED:
			return R.string.shdd_not_base_text_ota_bottom;
		case DICTIONARY_DATABASE:
			return R.string.shdd_not_base_check_pictures;
		case MEMORY_LOW:
			return R.string.shdd_not_base_toast_memmory_low;
		case STORAGE_UNAVAILABLE:
			return R.string.exf_text_storage_unavailable;
		case DIALOG_TITLE:
			return R.string.shdd_not_base_dialog_title;
		// Shares its string with TIME_REMAINING_NOTIFICATION.
		case TIME_REMAINING:
			return R.string.download_base_time_left;
		}
		return 0; // none of the predefined IDs matched
	}

	@Override
	public final int getIconId(IconResource id) {
		switch (id) {
		case BACK:
			return R.drawable.back;
		case FORWARD:
			return R.drawable.next;
		case ICON:
			return R.drawable.icon;
		}

		// Icons other than back, forward and the app icon get 0.
		return 0;
	}

	@Override
	public final ProgressFormatter getFormatter() {
		// Returns a new formatter instance on every call.
		return new PassThroughFormatter();
	}

	@Override
	public final String getPublicKey() {
		// Read from string resources each time it is requested.
		return context.getString(R.string.shdd_lvl_key);
	}

	@Override
	public final Typeface getTypeface() {
		// Loads the font from assets on every call, so repeated calls create separate Typeface
		// objects.
		return Typeface.createFromAsset(context.getAssets(),
				"fonts/DejaVuSans.ttf");
	}
}
