/*
 * Turns DownloadProgress reports into status-bar notifications and result broadcasts, sent through
 * a NetworkMonitor. While a report carries status 13, notifyStatus keeps one ongoing notification
 * cached under key 0 and rewrites its text, progress bar and tap intent on each call. Speed and
 * remaining time are measured from the bytes and clock time elapsed since the previous call. Any
 * other status ends the run: the cached notification is dropped, and a finished or error
 * notification is shown, or the ongoing one is cancelled. Broadcasts then report the outcome with
 * the data needed for a retry, and getSpeed and getTimeLeft expose the latest measurements.
 */
package com.evrivo.core.loadbase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.oald.ActivityKind;
import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.settings.SettingBaseActivity;
import com.evrivo.sound.SoundType;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class which provide methods for show notification of download process on device's status bar
 */
public final class DownloadNotifier {
    /**
     * Bytes per second from the latest progress tick; it keeps its last value after the run ends.
     */
    private double speed;
    /**
     * Seconds left at the current speed, from the latest tick.
     */
    private long timeLeft;

    private Context mContext;
    private NetworkMonitor notificationHost;
    private Map notifications = new HashMap();

    /**
     * Byte count and clock time of the previous tick; each tick's speed is measured against them.
     */
    private long lastBytes = 0;
    //Правильнее заполнить это в первом тике в методе notifyStatus. Но от этого только точность показаний на первом тике падает
    private long lastTime = System.currentTimeMillis();

    private static final int SUBTITLE_COLOR = Color.parseColor("#ff6b6b6b");

    private Integer titleColor = null;
    private Integer contentColor = null;

    /**
     * Constructor.
     *
     * @param context          {@link android.content.Context}
     * @param notificationHost {@link com.evrivo.core.loadbase.NetworkMonitor}
     *                         which shows notifications and sends broadcasts
     */
    DownloadNotifier(Context context, NetworkMonitor notificationHost) {
        mContext = context;
        this.notificationHost = notificationHost;

        // Fills a stock notification layout with two known strings and reads the text colors of
        // the views showing them, so the title and content colors follow the device's notification
        // look; any failure leaves the fallback pair.
        if (titleColor == null || contentColor == null) {
            try {
                Notification notif = new Notification();
                final String title = "SOME_SAMPLE_TEXT_TITLE", content = "SOME_SAMPLE_TEXT_CONTENT";
                notif.setLatestEventInfo(mContext, title, content, null);
                LinearLayout layout = new LinearLayout(mContext);
                ViewGroup localView = (ViewGroup) notif.contentView.apply(mContext, layout);

                titleColor = findTextColor(localView, title, android.R.color.black);
                contentColor = findTextColor(localView, content, SUBTITLE_COLOR);

                layout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
                titleColor = android.R.color.black;
                contentColor = SUBTITLE_COLOR;
            }
        }
    }

    /**
     * Method which construct text of content for notification balloon of completed base.
     *
     * @param context {@link android.content.Context} for string resources
     * @return text for notification balloon
     */
    private String buildCompletedText(Context context) {
        String baseName = "";
        String result;

        try {
            // The downloading-base setting is read as a URI whose scheme must be a BaseType name
            // and, for sound bases, whose authority must be a SoundType name; a missing setting,
            // an unknown name or an unlisted sound type throws and lands in the generic completed
            // description below.
            URI uri = new URI(SettingBaseActivity.getDownloadingBase(mContext));
            BaseType lastBase = BaseType.valueOf(uri.getScheme());

            switch (lastBase) {
                case SOUND:
                    SoundType soundType = SoundType.valueOf(uri.getAuthority());
                    switch (soundType) {
                        case SOUND_EN_US_WORDS:
                            baseName = context.getString(R.string.setting_sound_name_us_headword);
                            break;
                        case SOUND_EN_US:
                            baseName = context.getString(R.string.setting_sound_name_us_sentences);
                            break;
                        case SOUND_EN_UK_WORDS:
                            baseName = context.getString(R.string.setting_sound_name_uk_headword);
                            break;
                        case SOUND_EN_UK:
                            baseName = context.getString(R.string.setting_sound_name_uk_sentences);
                            break;
                        default:
                            throw new RuntimeException("Invalid type for get remove dialog message");
                    }
                    break;
                case IMAGE:
                    baseName = context.getString(R.string.setting_image);
                    break;
            }
            // For a base type other than sound or image, baseName stays empty and the text is just
            // the postfix after a space.
            result = String.format("%s %s", baseName, context.getString(R.string.download_base_notify_complited_postfix));
        } catch (Exception e) {
            e.printStackTrace();
            result = context.getString(R.string.download_base_notify_complited_description);
        }
        return result;
    }

    // Looks at the first TextView found (descending into the first nested ViewGroup before it)
    // and returns its color if its text matches, otherwise the default color.
    private static int findTextColor(ViewGroup vg, String text, int defaultColor) {
        int result = defaultColor;

        final int childrenCount = vg.getChildCount();
        for (int i = 0; i < childrenCount; ++i) {
            if (vg.getChildAt(i) instanceof TextView) {
                final TextView textView = (TextView) vg.getChildAt(i);
                if (text.equals(textView.getText().toString())) {
                    result = textView.getTextColors().getDefaultColor();
                }
                break;
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                // The search stops at the first nested ViewGroup, so a TextView placed after that
                // group in this one is never examined.
                return findTextColor((ViewGroup) vg.getChildAt(i), text, defaultColor);
            }
        }
        return result;
    }

    /**
     * True only when the progress has a data list containing at least one WORDS entry; a null
     * progress, a null list or an empty list all give false.
     */
    private static boolean hasWordsData(DownloadProgress progress) {
        if (progress == null || progress.dataList == null)
            return false;

        Iterator iterator = progress.dataList.iterator();
        DownloadData downData;
        do {
            if (!iterator.hasNext())
                return false;
            downData = (DownloadData) iterator.next();
        } while (!downData.type.equals(BaseType.WORDS));
        return true;
    }

    /**
     * Method which analyze status for notification.
     *
     * @param progress {@link com.evrivo.core.loadbase.DownloadProgress} object with data
     *                 about download progress
     */
    public final void notifyStatus(DownloadProgress progress) {
        int status = progress.mStatus;
        // Status 13 is the only status handled as an ongoing transfer; every other status takes
        // the final branch below.
        if (13 == status) {
            String downloadName = progress.name;

            long totalBytes = progress.total;
            long currentBytes = progress.current;

            /**
             * Count downloading speed and time which left to download base in seconds.
             */
            long now = System.currentTimeMillis();
            long delta = Math.abs(currentBytes - lastBytes);
            // Speed is bytes gained since the previous tick divided by elapsed seconds, floored:
            // 500000 bytes over 2000 ms gives 250000 bytes per second, and with 1000000 bytes
            // still to go timeLeft becomes 4.
            speed = Math.floor(delta / (((double) (now - lastTime)) / 1000));

            lastBytes = currentBytes;
            lastTime = now;

            timeLeft = (long) ((totalBytes - currentBytes) / speed);

            // A fresh ProgressState is made on each tick, so progress equals progress.current, and
            // total becomes the report's total when positive, otherwise -1, which makes the bar
            // below indeterminate.
            ProgressState updateState = new ProgressState();
            updateState.progress += progress.current;
            if (totalBytes > 0 && updateState.total != -1) {
                updateState.total += totalBytes;
            } else {
                updateState.total = -1;
            }
            if (updateState.updateCount < 2) {
                updateState.messages[updateState.updateCount] = null;
            }
            updateState.updateCount++;

            Notification notification;
            // The ongoing notification is built once and reused, so later ticks only update its
            // RemoteViews text and bar.
            if (!notifications.containsKey(0)) {
                Notification n = new Notification();
                n.icon = android.R.drawable.stat_sys_download;
                n.flags = Notification.FLAG_ONGOING_EVENT;

                RemoteViews downloadingView = new RemoteViews(mContext.getPackageName(),
                        R.layout.status_bar_ongoing_event_progress_bar);

                n.contentView = downloadingView;
                notifications.put(0, n);

                notification = n;
            } else {
                notification = (Notification) notifications.get(0);
            }

            String currentSize = BaseLoader.getSizeName(progress.current);
            String total = BaseLoader.getSizeName(progress.total);
            String downloadSpeed = BaseLoader.getSizeName(speed);

            String title2 = mContext.getString(R.string.download_base_title_notify, downloadSpeed);
            String lastSize = mContext.getString(R.string.download_base_size_left, currentSize, total);
            String leftTime = mContext.getString(R.string.download_base_time_left, BaseLoader.formatDuration(timeLeft));

            notification.contentView.setTextViewText(R.id.title2, title2);
            notification.contentView.setTextViewText(R.id.size_last, lastSize);
            notification.contentView.setTextViewText(R.id.time_left, leftTime);
            notification.contentView.setProgressBar(R.id.progress_bar, (int) updateState.total, (int) updateState.progress,
                    updateState.total == -1);

            BaseType baseType = SettingBaseActivity.getBaseType(SettingBaseActivity.getDownloadingBase(mContext));
            Intent intent;

            // Tapping the notification opens the sound or image settings screen for those bases,
            // and the download progress screen for any other.
            if (baseType == BaseType.IMAGE ||
                    baseType == BaseType.SOUND) {

                intent = OALDTabActivity.createIntent(mContext, MainTab.settings, null,
                        (baseType == BaseType.SOUND)
                                ? ActivityKind.SETTINGS_SOUND_ACTIVITY
                                : ActivityKind.SETTINGS_IMAGE_ACTIVITY
                );
            } else {
                intent = BaseLoader.createDownloadProgressIntent(mContext);
            }

            // These extras give the opened screen the latest totals and measurements;
            // FLAG_UPDATE_CURRENT makes an existing pending intent carry these new extras on every
            // tick.
            intent.putExtra("total", progress.total);
            intent.putExtra("current", progress.current);
            intent.putExtra("speed", speed);
            intent.putExtra("timeLeft", timeLeft);

            notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationHost.showNotification(notification);
        } else {
            boolean removeNotification = progress.mControl == 1;
            // Statuses 200 and 416 both count as a successful finish; mControl 1 marks a cancelled
            // run, whose notification is removed rather than replaced.
            boolean statusIsSuccess = ((progress.mStatus == 200) || (progress.mStatus == 416));

            // Dropping the cached entry makes the next status-13 report build a new ongoing
            // notification.
            notifications.remove(0);
            Notification n = new Notification();

            // The CRC result is stored in the settings only for runs that included a WORDS entry.
            if (hasWordsData(progress)) {
                AppHelper.getSettingsPrefs(mContext).edit().putBoolean("validCRC", progress.validCrc).commit();
            }

            Intent intent = BaseLoader.createTabActivityIntent(mContext);

            String contentText;
            String contentTitle;
            int icon;

            // A failed CRC check takes priority: even a successful status then shows the warning
            // title and CRC message.
            if (!progress.validCrc) {
                contentTitle = mContext.getString(R.string.shdd_not_base_error_dialog_title);
                contentText = mContext.getString(R.string.wrong_crc_notification_msg);
                icon = android.R.drawable.stat_sys_warning;
            } else if (statusIsSuccess) {
                contentTitle = mContext.getString(R.string.download_base_notify_complited_title);
                contentText = buildCompletedText(mContext);
                icon = R.drawable.ic_status_bar_succes;
            } else {
                contentTitle = mContext.getString(R.string.shdd_not_base_error_dialog_title);
                contentText = progress.mErrorMessage;
                icon = android.R.drawable.stat_sys_warning;
            }

            RemoteViews downloadingView = new RemoteViews(
                    mContext.getPackageName(),
                    R.layout.status_bar_completed);
            downloadingView.setTextViewText(R.id.title, contentTitle);
            downloadingView.setTextViewText(R.id.description, contentText);
            n.icon = icon;
            n.iconLevel = R.drawable.icon;
            n.flags = Notification.FLAG_AUTO_CANCEL;
            n.contentView = downloadingView;

            n.contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            n.when = 0;

            // A cancelled run shows nothing new; the notification with id 0 is cancelled instead.
            if (!removeNotification)
                notificationHost.showNotification(n);
            else
                notificationHost.cancelNotification(0L);

            // Completed requires both a success status and a valid CRC; a success status with a
            // bad CRC is reported as failed.
            String action = removeNotification ? BaseLoaderService.ACTION_CANCELLED
                    : ((statusIsSuccess && progress.validCrc)
                    ? BaseLoaderService.ACTION_COMPLETED
                    : BaseLoaderService.ACTION_FAILED);

            // The bases-changed broadcast depends on status alone, so it is also sent when the CRC
            // check failed.
            if (!removeNotification && statusIsSuccess) {
                Intent changedIntent = new Intent(BaseLoaderService.ACTION_BASES_CHANGED);
                notificationHost.sendBroadcast(changedIntent);
            }

            Intent resultIntent = new Intent(action);
            resultIntent.putExtra("id", 0L);
            resultIntent.putExtra("errorMessage", progress.mErrorMessage);
            resultIntent.putExtra("validCRC", progress.validCrc);

            // The data list is copied into an ArrayList because the parcelable-list extra takes
            // that type; a receiver gets the same records back for a retry.
            ArrayList retryDataList = new ArrayList();
            retryDataList.addAll(progress.dataList);
            resultIntent.putParcelableArrayListExtra("download_data_to_retry", retryDataList);
            String downloadingBase = SettingBaseActivity.getDownloadingBase(mContext);
            resultIntent.putExtra(DownloadSelectedActivity.EXTRA_DOWNLOADING_BASE, downloadingBase);

            notificationHost.sendBroadcast(resultIntent);

            // The downloading base is cleared last, after buildCompletedText and the result intent
            // have read it, and only after a fully valid finish; a failed or cancelled run leaves
            // it set.
            if (statusIsSuccess && progress.validCrc) {
                SettingBaseActivity.setDownloadingBase(mContext, null);
            }
        }
    }

    /**
     * Method which return calculated download speed as double value.
     *
     * @return downloading speed
     */
    public final double getSpeed() {
        return speed;
    }

    /**
     * Method which return calculated time in seconds wich left to finish download base.
     *
     * @return time left to base download
     */
    public final long getTimeLeft() {
        return timeLeft;
    }
}
