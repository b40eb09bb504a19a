/*
 * Runs the daily news and banner check end to end against LocalServer, which serves files from a
 * temporary folder. news() and banner() write or copy what the server hands out, and dayPassed()
 * backdates the stored last check so that the check is due. launch(), a fresh process or the alarm
 * broadcast then starts the check. Results are read from NewsPrefs, from notifications (id 2 for
 * news, id 1 for banners), from the next alarm that the check sets as its last step, and from the
 * queries the server saw.
 */
package com.torvibex.component.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrivo.device.DeviceIdentifier;
import com.evrivo.oald.EvriVoTabActivity;
import com.evrivo.oald.Host;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.billing.PurchaseLevel;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.oxford.oald.common.gp.R;
import com.torvibex.container.CatalogActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The news and banner jobs against the local replacement server (stubs/server) on the port the
 * shdd_url_news / shdd_url_banners settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Formatted once, in the default time zone, in the form that served news dates take.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        // The server answers on port 8089 from the test's own folder, so the files written by
        // news() or shipped() are what the app fetches.
        server = new LocalServer(8089, data.getRoot()).start();
        // a fresh process: no banner held, no catalogue or news screen open
        ReflectionHelpers.setStaticField(BannerStorage.class, "lastAd", null);
        ReflectionHelpers.setStaticField(CatalogActivity.class, "activeInstance", null);
        AdsManager.getInstance(app).setNewsCallback(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dailyCheckStoresNewsAndBannerNotifiesAndSchedulesTheNextOne() throws Exception {
        news(7, "Spring update", TODAY);
        banner();
        dayPassed();
        launch();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The next check is due exactly one day after the time this check stored as its last run.
        assertEquals(lastCheck() + AdsManager.MILLISECONDS_IN_DAY, alarm.triggerAtTime);
        assertEquals("Spring update", title(2));
        assertEquals(1, new NewsPrefs(app).getUnreadCount());
        assertEquals("New offers available", title(1));
        assertEquals(1, BannerStorage.getId());
        // Without test mode, the news query carries no devel flag.
        assertFalse(server.lastQuery("/news").contains("devel"));

        // a day later the alarm wakes a fresh process, which checks again
        news(8, "Summer update", TODAY);
        dayPassed();
        // freshProcess drops the held banner and reruns Application.onCreate, so the alarm's
        // operation is sent into a state like that of a restarted app.
        freshProcess();
        alarm.operation.send();
        // The second check also ends by setting a new alarm; waiting for that alarm means the
        // notification and count below are final.
        nextAlarm();
        assertEquals("Summer update", title(2));
        // News 8 is added to news 7, which is still unread, so the count is 2.
        assertEquals(2, new NewsPrefs(app).getUnreadCount());
    }

    @Test
    public void checkRunsOnceADayAndNotWhenNewsIsOff() throws Exception {
        news(7, "Spring update", TODAY);
        launch();
        // Without dayPassed, launch only schedules the alarm, and the null query shows that no
        // check was made.
        Host.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        assertEquals(lastCheck() + AdsManager.MILLISECONDS_IN_DAY, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertNull(server.lastQuery("/news"));

        // Turning key_news off makes the next launch cancel the alarm and skip the check, even
        // though a day has passed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_news", false).commit();
        dayPassed();
        launch();
        Host.waitFor(() -> alarms().peekNextScheduledAlarm() == null);
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(server.lastQuery("/news"));
    }

    @Test
    public void oldOrReadNewsIsStoredWithoutANotification() throws Exception {
        // The news is dated ten days back, so it is stored as unread but no notification is posted
        // for it.
        news(7, "Winter update", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 10 * AdsManager.MILLISECONDS_IN_DAY)));
        dayPassed();
        launch();
        nextAlarm();
        assertNull(notification(2));
        assertEquals(1, new NewsPrefs(app).getUnreadCount());

        // The same id 7 is served again with today's date: once marked read, it neither notifies
        // nor counts as unread.
        new NewsPrefs(app).markRead(7);
        news(7, "Winter update", TODAY);
        dayPassed();
        launch();
        nextAlarm();
        assertNull(notification(2));
        assertEquals(0, new NewsPrefs(app).getUnreadCount());
    }

    @Test
    public void openNewsListIsRefreshedInsteadOfNotifying() throws Exception {
        // The news list is opened through its implicit action before the check runs.
        Activity list = open(new Intent("com.oxford.oald.common.gp.NEWS"));
        news(7, "Spring update", TODAY);
        dayPassed();
        // Broadcasting to AdsAlarmReceiver starts the check as the alarm would; the open list then
        // shows the new news and no notification is posted.
        app.sendBroadcast(new Intent(app, AdsAlarmReceiver.class));
        Host.waitFor(() -> Host.text(list.getWindow().getDecorView()).contains("Spring update"));
        assertTrue(Host.text(list.getWindow().getDecorView()).contains("Spring update"));
        assertNull(notification(2));
    }

    @Test
    public void bannerShowsOnTheDictionaryTabAndOpensItsLink() throws Exception {
        banner();
        Activity dictionary = Host.screen(Host.openTab(home(), MainTab.dictionary));
        ImageView banner = dictionary.findViewById(R.id.banner);
        Host.waitFor(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, dictionary.findViewById(R.id.ads_layout).getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The image request carries a size query, so the banner is fetched for the size it is
        // shown at.
        assertTrue(server.lastQuery("/img/banner.png").startsWith("size="));
        // Drains every activity started so far, so that the next nextStarted is the one the banner
        // click starts.
        while (Host.nextStarted() != null) {
        }
        banner.performClick();
        Intent open = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click opens the banner's link with ACTION_VIEW, pointing at the offer page on the
        // local server.
        assertEquals("http://127.0.0.1:8089/offer.html", open.getDataString());
    }

    @Test
    public void expiredBannerHidesTheBannerArea() throws Exception {
        banner();
        // Rewrites the shipped banner list so that its expiry date lies in the past; the
        // dictionary then hides the whole banner area and loads no image.
        write("banners/1", new String(Files.readAllBytes(new File(data.getRoot(), "banners/1").toPath())).replace("2099-01-01", "2021-01-01"));
        Activity dictionary = Host.screen(Host.openTab(home(), MainTab.dictionary));
        Host.waitFor(() -> dictionary.findViewById(R.id.ads_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, dictionary.findViewById(R.id.ads_layout).getVisibility());
        assertNull(((ImageView) dictionary.findViewById(R.id.banner)).getDrawable());
    }

    @Test
    public void restoredHomeShowsTheDictionaryTabInAFreshProcess() throws Exception {
        // Nothing is served here and freshProcess cleared the held banner, so the home, started
        // directly rather than through the launcher, must show the dictionary with the banner area
        // gone.
        freshProcess();
        PurchaseStateStore.saveState(app, PurchaseLevel.FULL);
        OALDTabActivity home = Host.start(new Intent(app, OALDTabActivity.class));
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        Activity dictionary = Host.screen(Host.openTab(home, MainTab.dictionary));
        Host.waitFor(() -> dictionary.findViewById(R.id.ads_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, dictionary.findViewById(R.id.ads_layout).getVisibility());
    }

    @Test
    public void newsNotificationOpensTheListWhichMarksTheNewsRead() throws Exception {
        news(7, "Spring update", TODAY);
        dayPassed();
        launch();
        Host.waitFor(() -> title(2) != null);
        // The news notification's content intent carries the news list's action; opening it as
        // Android would shows the news and marks it read.
        Intent open = shadowOf(notification(2).contentIntent).getSavedIntent();
        assertEquals("com.oxford.oald.common.gp.NEWS", open.getAction());
        Activity list = open(open);
        assertTrue(Host.text(list.getWindow().getDecorView()).contains("Spring update"));
        assertEquals(0, new NewsPrefs(app).getUnreadCount());
    }

    /** The check finds the news that the server stand-in ships. */
    @Test
    public void informationTabCountsUnreadNewsAndOpensTheList() throws Exception {
        shipped("news/1");
        dayPassed();
        OALDTabActivity home = home();
        // home() launches the app, so the due check runs, and nextAlarm waits for it to end before
        // the tab is read.
        nextAlarm();
        ActivityGroup group = Host.openTab(home, MainTab.information);
        ListView items = Host.find(Host.screen(group).getWindow().getDecorView(), ListView.class);
        // The News row sits just before the last row, About: with 6 rows it is index 4, shown as
        // News (1) for the one unread item.
        int news = items.getCount() - 2; // before "About"
        assertEquals("News (1)", items.getItemAtPosition(news).toString());
        items.performItemClick(items.getChildAt(news), news, items.getItemIdAtPosition(news));
        Host.idle();
        View list = Host.screen(group).getWindow().getDecorView();
        assertTrue(Host.text(list).contains("Welcome"));
        ExpandableListView articles = Host.find(list, ExpandableListView.class);
        // Opening the first article of the expandable list marks it read, so the unread count
        // falls to 0.
        articles.performItemClick(articles.getChildAt(0), 0, articles.getItemIdAtPosition(0));
        Host.idle();
        assertEquals(0, new NewsPrefs(app).getUnreadCount());
    }

    @Test
    public void testModeSendsTheDevelFlag() throws Exception {
        Activity dictionary = Host.screen(Host.openTab(home(), MainTab.dictionary));
        ((EditText) dictionary.findViewById(R.id.input)).setText("*#testmode#");
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.news_devel)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        news(7, "Spring update", TODAY);
        dayPassed();
        launch();
        Host.waitFor(() -> title(2) != null);
        assertTrue(server.lastQuery("/news").contains("devel=1"));
    }

    @Test
    public void cachedBannerWrittenAgainReadsBackTheNewBytes() throws Exception {
        // Writes the same key three times: each read returns the last bytes written, and a new
        // FileCache on the same name reads them too, so the bytes outlive the cache object.
        FileCache cache = new FileCache(app, "banners");
        cache.putStream("banner", new ByteArrayInputStream("first".getBytes()));
        cache.putStream("banner", new ByteArrayInputStream("second".getBytes()));
        assertEquals("second", new String(cache.getBytes("banner")));
        cache.putStream("banner", new ByteArrayInputStream("third".getBytes()));
        assertEquals("third", new String(cache.getBytes("banner")));
        assertEquals("third", new String(new FileCache(app, "banners").getBytes("banner")));
    }

    private void news(int id, String title, String date) throws Exception {
        // The whole news list file is rewritten on each call with one item holding the given id,
        // date and title, and a body of the title plus " text".
        write("news/1", "<news><item id=\"" + id + "\" date=\"" + date + "\"><message lang=\"en\" locale=\"en\"><title>"
                + title + "</title><body>" + title + " text</body></message></item></news>");
    }

    /** The banner list and banner that the server stand-in ships. */
    private void banner() throws Exception {
        shipped("banners/1");
        shipped("img/banner.png");
    }

    private void shipped(String name) throws Exception {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        // The shipped files are read from stubs/server/data, relative to the working directory the
        // tests run in.
        Files.copy(new File("stubs/server/data", name).toPath(), file.toPath());
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The last check was over a day ago. */
    private void dayPassed() {
        // Set two days back, so that a check which needs more than a day since the last one sees
        // it as due.
        app.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_check_date", System.currentTimeMillis() - 2 * AdsManager.MILLISECONDS_IN_DAY).commit();
    }

    private long lastCheck() {
        return app.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE).getLong("last_check_date", 0);
    }

    /** A new process: only what the Application sets up at start is set. */
    private void freshProcess() {
        // Clears the device client and the held banner, the static state that a new process would
        // not have, then reruns the Application's onCreate.
        DeviceIdentifier.remoteClient = null;
        ReflectionHelpers.setStaticField(BannerStorage.class, "lastAd", null);
        app.onCreate();
    }

    /** The user starts the app: the launcher schedules the check. */
    private void launch() throws Exception {
        Host.start(new Intent(Intent.ACTION_MAIN).setClassName(app, EvriVoTabActivity.class.getName()));
    }

    /** Launcher, catalogue, "Try": the home tabs. */
    private OALDTabActivity home() throws Exception {
        launch();
        Activity catalog = Host.start(Host.nextStarted());
        ListView products = Host.find(catalog.getWindow().getDecorView(), ListView.class);
        // The catalogue's last product row is the trial, and tapping it starts the home.
        int trial = products.getCount() - 1;
        products.performItemClick(products.getChildAt(trial), trial, products.getItemIdAtPosition(trial));
        Host.idle();
        OALDTabActivity home = Host.start(Host.nextStarted());
        Host.waitFor(() -> home.getTabHost().getCurrentTabTag() != null);
        return home;
    }

    /** Starts the activity that answers an implicit intent, as Android would. */
    private Activity open(Intent intent) throws Exception {
        // Resolves the activity the package manager picks for the action and sets it as the
        // intent's class, so Host.start gets an explicit component.
        return Host.start(intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Waits for the check to end (its last step sets the next alarm) and takes that alarm. */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() throws Exception {
        Host.waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        // getNextScheduledAlarm removes the alarm it returns, unlike peek, so a later nextAlarm
        // waits for a newly set one.
        return alarms().getNextScheduledAlarm();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String title(int id) {
        Notification notice = notification(id);
        // Returns null when no notification with that id is posted, which lets waitFor poll for
        // one.
        return notice == null ? null : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
