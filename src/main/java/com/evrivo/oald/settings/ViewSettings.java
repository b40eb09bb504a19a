/*
 * Decides which article parts to show by mapping part names and skeleton names to the preference
 * keys set on the view settings screen. One shared instance reads the default shared preferences.
 * isHidden and shouldShow answer per name, and collectEnabled lists the names whose key is true or
 * unset.
 */
package com.evrivo.oald.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ViewSettings {
    /**
     * Created on the first call and reused afterwards, so only the first context passed is kept.
     */
    private static ViewSettings instance;

    public static ViewSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ViewSettings(context);
        }
        return instance;
    }

    private SharedPreferences prefs;
    /**
     * Several names share one key: "synonyms", "antonyms" and "nsyn" all read key_hide_synonim, so
     * one checkbox covers all three.
     */
    private Map keyByName = new HashMap();
    /**
     * Skeleton names map to keys that are also used for part names, for example "pv_skeleton" and
     * "pv".
     */
    private Map keyBySkeleton;

    private ViewSettings(Context context) {
        keyByName.put("phonetics", "key_hide_pron");
        keyByName.put("pictures", "key_hide_pictures");
        keyByName.put("image", "key_hide_pictures");
        keyByName.put("synonyms", "key_hide_synonim");
        keyByName.put("antonyms", "key_hide_synonim");
        keyByName.put("nsyn", "key_hide_synonim");
        keyByName.put("example", "key_hide_examples");
        keyByName.put("examples", "key_hide_examples");
        keyByName.put("see also", "key_hide_referens");
        keyByName.put("compare", "key_hide_referens");
        keyByName.put("help", "key_hide_help");
        keyByName.put("origin", "key_hide_orogin");
        keyByName.put("id", "key_hide_idioms");
        keyByName.put("pv", "key_hide_verbs");

        keyBySkeleton = new HashMap();
        keyBySkeleton.put("pron_skeleton", "key_hide_pron");
        keyBySkeleton.put("id_skeleton", "key_hide_idioms");
        keyBySkeleton.put("pv_skeleton", "key_hide_verbs");

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Keeps each name whose key is true or unset. The list follows HashMap iteration order, not
     * insertion order.
     */
    private List collectEnabled(Map map) {
        List list = new ArrayList();
        Set keys = map.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String name = (String) i.next();
            String key = (String) map.get(name);
            if (prefs.getBoolean(key, true)) {
                list.add(name);
            }
        }
        return list;
    }

    public final boolean hasSkeletonKey(String skeleton) {
        return keyBySkeleton.containsKey(skeleton);
    }

    public final boolean isHidden(String name) {
        boolean hidden;
        String key = (String) keyByName.get(name);
        if (key != null) {
            // For part names the stored value is returned as it is, and an unset key counts as
            // hidden.
            hidden = prefs.getBoolean(key, true);
        } else {
            key = (String) keyBySkeleton.get(name);
            if (key != null) {
                // For skeleton names the value is inverted: "id_skeleton" with key_hide_idioms
                // true is not hidden, and with it false it is hidden. An unset key counts as not
                // hidden.
                hidden = !prefs.getBoolean(key, true);
            } else {
                // Names in neither map are never hidden.
                hidden = false;
            }
        }
        return hidden;
    }

    public final boolean shouldShow(String key, boolean skeleton) {
        boolean show = false;
        // A null or empty key is never shown.
        if (!TextUtils.isEmpty(key)) {
            if (skeleton) {
                // In skeleton mode no preference is read: "pron_skeleton" is never shown, and any
                // name outside the skeleton map always is.
                if (!hasSkeletonKey(key)) {
                    show = true;
                }
            } else {
                if (!isHidden(key)) {
                    show = true;
                }
            }
        }
        return show;
    }

    public final List getEnabledNames() {
        return collectEnabled(keyByName);
    }

    public final List getEnabledSkeletons() {
        return collectEnabled(keyBySkeleton);
    }

    public final Set getNameKeys() {
        // Returns the map's live key set, not a copy.
        return keyByName.keySet();
    }

    public final Set getSkeletonKeys() {
        return keyBySkeleton.keySet();
    }
}
