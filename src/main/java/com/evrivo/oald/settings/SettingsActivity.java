/*
 * Root screen of the settings tab. updateList builds the rows, and each SettingItem's type says
 * what a click does: 0 to 2 open child screens in the tab group, 3 opens the theme dialog, and 4
 * and up toggle FLAG_KEYS[type - 4]. The static getters let other screens read the same
 * preferences. Changes that the article page shows set "key_pending_change", which stays set until
 * consumePendingChange. onResume opens a child screen when the tab was started for one.
 */
package com.evrivo.oald.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.HelpPageLoader;
import com.evrivo.oald.ActivityKind;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.TabBundleStore;
import com.evrivo.sound.SoundType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the settings tab. Rows 0 to 2 open the child screens, row 3 picks the theme and the
 * rest switch the flags below on and off. All settings live in the default preferences.
 */
public class SettingsActivity extends SettingBaseActivity implements AdapterView.OnItemClickListener,
        DialogInterface.OnClickListener {
    /**
     * The keys ViewSettings reads, in the order of SettingsViewActivity's labels.
     */
    static final String[] VIEW_KEYS = {"key_hide_pron", "key_hide_pictures", "key_hide_synonim",
            "key_hide_examples", "key_hide_referens", "key_hide_help", "key_hide_orogin", "key_hide_idioms",
            "key_hide_verbs"};
    /**
     * FLAG_KEYS, FLAG_DEFAULTS and FLAG_TITLES are parallel arrays, and index i is row type 4 + i
     * and the argument of getFlag. A new flag needs an entry in all three.
     */
    private static final String[] FLAG_KEYS = {"key_highlight", "key_instant_search", "key_clear_search",
            "key_news"};
    /**
     * Highlight and news are on until the user switches them off.
     */
    private static final boolean[] FLAG_DEFAULTS = {true, false, false, true};
    private static final int[] FLAG_TITLES = {R.string.setting_highlight, R.string.setting_instant_search,
            R.string.setting_clear_search, R.string.setting_news};

    /**
     * Created with the activity on the main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();
    private ListView listView;

    /**
     * Index to key, e.g. 1 maps to "key_hide_pictures".
     */
    public static Map getViewKeys() {
        Map keys = new HashMap();
        for (int i = 0; i < VIEW_KEYS.length; i++) {
            keys.put(i, VIEW_KEYS[i]);
        }
        return keys;
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean getFlag(Context context, int flag) {
        return getPrefs(context).getBoolean(FLAG_KEYS[flag], FLAG_DEFAULTS[flag]);
    }

    public static boolean isHighlightEnabled(Context context) {
        return getFlag(context, 0);
    }

    public static boolean isInstantSearch(Context context) {
        return getFlag(context, 1);
    }

    public static boolean shouldClearSearch(Context context) {
        return getFlag(context, 2);
    }

    public static boolean isNewsEnabled(Context context) {
        return getFlag(context, 3);
    }

    /**
     * True while the article asks before it plays a sound over the Internet.
     */
    public static boolean isSoundDownloadEnabled(Context context) {
        // Asking is on by default.
        return getPrefs(context).getBoolean("key_sound_download", true);
    }

    /**
     * The user agreed to play sounds over the Internet, so the article stops asking.
     */
    public static void applySoundSetting(Activity activity) {
        // Writes false, so the article stops asking from then on.
        setSoundDownloadEnabled(activity, false);
    }

    static void setSoundDownloadEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("key_sound_download", enabled).commit();
    }

    /**
     * Hidden sounds are set per accent (SOUND_EN_UK or SOUND_EN_US); other types are never hidden.
     */
    public static boolean isSoundTypeHidden(Context context, SoundType type) {
        // e.g. "key_hide_sound_SOUND_EN_UK".
        return getPrefs(context).getBoolean("key_hide_sound_" + type.name(), false);
    }

    static void setSoundTypeHidden(Context context, SoundType type, boolean hidden) {
        getPrefs(context).edit().putBoolean("key_hide_sound_" + type.name(), hidden).commit();
        // The article page must show the changed sounds, so it is marked as changed.
        setPendingChange(context);
    }

    /**
     * A sound base is hidden with its accent (the _WORDS types follow the UK and US ones, so the
     * ordinal modulo 2 gives it); an unknown base id is not hidden.
     */
    public static boolean isSoundDictionaryHidden(Context context, int dictId) {
        try {
            // A base of ordinal 3 gives 3 % 2 = 1, the second SoundType. This relies on the two
            // accents being the first two constants.
            return isSoundTypeHidden(context, SoundType.values()[SoundType.fromId(context, dictId).ordinal() % 2]);
        } catch (InvalidParameterException e) {
            return false;
        }
    }

    /**
     * True after a change that the article page shows, until it is consumed.
     */
    public static boolean hasPendingChange(Context context) {
        return getPrefs(context).getBoolean("key_pending_change", false);
    }

    public static void consumePendingChange(Context context) {
        // Written as false, never removed, so later reads give false without using the default.
        getPrefs(context).edit().putBoolean("key_pending_change", false).commit();
    }

    static void setPendingChange(Context context) {
        getPrefs(context).edit().putBoolean("key_pending_change", true).commit();
    }

    private void updateList() {
        List items = new ArrayList();
        items.add(new SettingItem(getString(R.string.setting_myview), null, 0));
        items.add(new SettingItem(getString(R.string.setting_sound), null, 1));
        items.add(new SettingItem(getString(R.string.setting_image), null, 2));
        items.add(new SettingItem(getString(R.string.setting_theme), null, 3));
        // e.g. i = 2 gives type 6, the clear-search title and its current on or off text.
        for (int i = 0; i < FLAG_KEYS.length; i++) {
            items.add(new SettingItem(getString(FLAG_TITLES[i]), getOnOff(getFlag(this, i)), 4 + i));
        }
        // A new adapter each time, so every row shows the current values.
        listView.setAdapter(new SubtitleAdapter(this, items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_activity);
        setTitle(R.string.tab_settings);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        updateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tab intent (OALDTabActivity.createIntent) may name the child screen to open.
        String kind = TabBundleStore.takeBundle(this, MainTab.settings).getString("kind");
        // No kind means the tab was opened normally, and no child screen is started.
        if (kind != null) {
            // Any kind other than SETTINGS_SOUND_ACTIVITY opens the image screen, and an unknown
            // name makes valueOf throw.
            final Intent intent = new Intent(this, ActivityKind.valueOf(kind) == ActivityKind.SETTINGS_SOUND_ACTIVITY
                    ? SettingsSoundActivity.class : SettingsImageActivity.class).putExtra("kind", kind);
            // Posted, so the child starts once this screen has finished resuming in its group.
            handler.post(new Runnable() {
                public void run() {
                    AppHelper.startInTabGroup(SettingsActivity.this, intent);
                }
            });
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The action follows the row's type, not its position.
        int type = ((SettingItem) parent.getItemAtPosition(position)).type;
        switch (type) {
            case 0:
                AppHelper.startInTabGroup(this, new Intent(this, SettingsViewActivity.class));
                break;
            case 1:
                AppHelper.startInTabGroup(this, new Intent(this, SettingsSoundActivity.class));
                break;
            case 2:
                AppHelper.startInTabGroup(this, new Intent(this, SettingsImageActivity.class));
                break;
            case 3:
                // The rows follow the Theme constants, whose ordinal is stored.
                List colors = new ArrayList();
                colors.add(new ColorItem(getResources().getColor(R.color.color_theme_sepia)));
                colors.add(new ColorItem(getResources().getColor(R.color.color_theme_white)));
                // The current theme index is preselected, and a pick reaches onClick below.
                new AlertDialog.Builder(AppHelper.getRootActivity(this))
                        .setTitle(R.string.setting_theme)
                        .setSingleChoiceItems(new ColorAdapter(this, colors), HelpPageLoader.getThemeIndex(this), this)
                        .show();
                break;
            default:
                // Type 5 toggles "key_instant_search", which starts from its default false and so
                // turns true.
                getPrefs(this).edit().putBoolean(FLAG_KEYS[type - 4], !getFlag(this, type - 4)).commit();
                // Of the flags, only highlighting (type 4) changes the article page.
                if (type == 4)
                    setPendingChange(this);
                // Rebuilt so the row shows its new value.
                updateList();
        }
    }

    /**
     * A theme was picked.
     */
    public void onClick(DialogInterface dialog, int which) {
        // which is the picked row, and because rows follow the Theme constants it is stored as the
        // theme index.
        dialog.dismiss();
        getPrefs(this).edit().putInt("key_theme", which).commit();
        setPendingChange(this);
        // The background changes at once, without reopening the screen.
        findViewById(R.id.parentFon).setBackgroundColor(HelpPageLoader.getThemeColor(this));
    }
}
