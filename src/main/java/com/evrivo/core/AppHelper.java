/*
 * Static helpers shared by the dictionary app's activities. They build and start intents for the
 * translation screens, show toasts with a custom layout and dialogs with styled buttons, and
 * locate dictionary data among packaged assets. They also read package information and manifest
 * metadata, pack four-byte codes into ints, and load native libraries through a chain of
 * fallbacks. Several results are computed on the first call, kept in static fields and never
 * reset. The navigation helpers expect an activity nested in a group activity, which is in turn
 * nested in an OALDTabActivity. The asset helpers all go through findAssetPath and report failure
 * with -1 or null rather than by throwing.
 */
package com.evrivo.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oxford.oald.common.gp.R;
import com.torvibex.container.CatalogActivity;
import com.torvibex.exfiles.ExpansionFileManager;
import com.evrivo.oald.AdditionalActivity;
import com.evrivo.oald.GroupActivityImpl;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.MainTab;
import com.evrivo.oald.OALDTabActivity;
import com.evrivo.oald.RegistrationActivity;
import com.evrivo.oald.TabGroupActivity;
import com.evrivo.oald.TranslateActivity;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;

public final class AppHelper {
    /**
     * These caches are filled on first use by getManifestMetaData, getBundleId, getFont and
     * getHighlightColor, and they last for the life of the process.
     */
    private static Bundle cachedManifestMetaData;
    private static String cachedBundleId;
    private static Typeface cachedFont;
    /**
     * Zero doubles as "not yet read", so getHighlightColor repeats its lookup on every call while
     * the stored value is 0.
     */
    private static int cachedHighlightColor = 0;

    /**
     * This is the same preferences file that setChangeTabFlag writes to, so the change_tab flag
     * can be read through it.
     */
    public static SharedPreferences getSettingsPrefs(Context ctx) {
        return ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * The size setting is measured from 'A' (65), divided by 11, raised by 9 and then scaled. For
     * size 150 and coefficient 1.2: (150 - 65) / 11 ≈ 7.73, plus 9 ≈ 16.73, times 1.2 ≈ 20.07. The
     * float cast keeps the fraction of the division.
     */
    public static float getLetterSize(int size, float coefficient) {
        return (9 + (float) (size - 'A') / 11) * coefficient;
    }

    /**
     * This needs the activity's parent to be a TabGroupActivity. With no parent the call throws
     * NullPointerException, which openTranslation uses to detect that it is not inside a tab
     * group.
     */
    public static void startInTabGroup(Activity fromTabChildActivity, Intent intent) {
        ((TabGroupActivity) fromTabChildActivity.getParent()).startChildActivity("TranslateActivity", intent);
    }

    /**
     * Holds the extras shared by the word-based requests. Type 100 marks a request by word and
     * ids, while openTranslation sends type 101 with a whole WordItem.
     */
    private static Intent getIntentForTranslateActivity(Activity from, String word, int dictId, int wordId, Class c) {
        Intent intent = new Intent(from, c);
        intent.putExtra("type", 100);
        intent.putExtra("word", word);
        intent.putExtra("dictId", dictId);
        intent.putExtra("wordId", wordId);
        return intent;
    }

    public static void openTranslation(Activity fromActivity, WordItem wordItem) {
        Intent intent = new Intent(fromActivity, TranslateActivity.class);
        intent.putExtra("type", 101);
        intent.putExtra("item", wordItem);
        // CLEAR_TOP removes the activities above an existing translation screen in the same task,
        // so a second copy is not stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startInTabGroup(fromActivity, intent);
        } catch (NullPointerException e) {
            // Outside a tab group the screen is started normally, with request code 201, the same
            // code the other open methods use.
            fromActivity.startActivityForResult(intent, 201);
        }
    }

    public static void openAdditionalWord(Activity from, String word, int dictId, int wordId, String dictName) {
        Intent intent = getIntentForTranslateActivity(from, word, dictId, wordId, AdditionalActivity.class);
        intent.putExtra("label", dictName);
        intent.putExtra("additional", true);
        // For an embedded child activity the request is started from the parent, so the result is
        // returned to the top-level activity.
        from = getRootActivity(from);
        if (from != null) {
            from.startActivityForResult(intent, 201);
        }
    }

    public static Activity getRootActivity(Activity activity) {
        return activity.isChild() ? activity.getParent() : activity;
    }

    public static Spanned getFavoritesMessage(Context ctx) {
        final Html.ImageGetter imgGetter = new FavoritesImageGetter(ctx);
        // The "$Image$" placeholder in the localized string becomes an img tag.
        // FavoritesImageGetter returns the favorites icon for it whatever the src, and no tag
        // handler is passed.
        return Html.fromHtml(ctx.getString(R.string.favorites_msg).replace("$Image$", "<img src=\"fav\"/>"), imgGetter, null);
    }

    public static void showToast(Context ctx, String text) {
        AppHelper.showToastWithDuration(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context ctx, String text, int duration) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent. It must contain the message text view, and the
        // icon variants also need the BilderToast image view.
        View layout = inflater.inflate(R.layout.toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(text);
        showToastView(ctx, layout, duration);
    }

    public static void showToastWithIcon(Context ctx, String text, int id, int duration) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);
        ((TextView) layout.findViewById(R.id.message)).setText(text);
        ((ImageView) layout.findViewById(R.id.BilderToast)).setImageResource(id);
        showToastView(ctx, layout, duration);
    }

    public static void showIconToast(Context ctx, String text, int id) {
        showToastWithIcon(ctx, text, id, Toast.LENGTH_SHORT);
    }

    /**
     * The UI language value in the engine's byte order, e.g. 0x11223344 becomes 0x44332211.
     */
    public static int getSwappedLanguageCode() {
        return swapByteOrder(AppSettings.getLanguage().getValue());
    }

    public static float getScaledFontSize() {
        // This scales linearly with the font setting: the default of 150 gives 1.7 and 300 gives
        // 3.4.
        return 1.7F * AppSettings.getFontSize() / 150F;
    }

    public static float getLineHeight() {
        return getLetterSize(AppSettings.getFontSize(), 1.2F);
    }

    public static void refreshWebView(WebView wv) {
        // The redraw happens only on that single device model, where WebViewRefreshTask is posted
        // twice, at 300 and 500 ms. On any other model nothing happens. new Handler() binds to the
        // calling thread's Looper, so this must run on a thread that has one, such as the UI
        // thread.
        if ("LG-P920".equals(Build.MODEL)) {
            new Handler().postDelayed(new WebViewRefreshTask(wv), 300);
            new Handler().postDelayed(new WebViewRefreshTask(wv), 500);
        }
    }

    public static void applyWordText(TextView wordTextView, WordSearcher wordSearcher) {
        // The language code is put in engine byte order before the current record is asked for its
        // localized text.
        final int language = getSwappedLanguageCode();
        wordTextView.setText(wordSearcher.getCurrentRecord().getLocalizedText(language));
    }

    public static void switchToDictionaryTab(Activity activity) {
        // Walks two levels up. prepareForTabSwitch runs before the switch, and nothing happens if
        // either level is missing or the top level is not an OALDTabActivity.
        GroupActivityImpl tabGroupActivity = (GroupActivityImpl) activity.getParent();
        if (tabGroupActivity != null) {
            if (tabGroupActivity.getParent() != null && tabGroupActivity.getParent() instanceof OALDTabActivity) {
                tabGroupActivity.prepareForTabSwitch();
                ((OALDTabActivity) tabGroupActivity.getParent()).switchToTab(MainTab.dictionary.name());
            }
        }
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException pe) {
            pe.printStackTrace();
        }
        return versionCode;
    }

    public static int getHighlightColor(Context context) {
        // Reads TextView's private default highlight color by reflection from a throwaway
        // TextView. Any failure, such as a missing field, stores the fallback color instead, and
        // either result is cached.
        if (cachedHighlightColor == 0) {
            try {
                TextView tv = new TextView(context);
                Field field = TextView.class.getDeclaredField("mHighlightColor");
                field.setAccessible(true);
                cachedHighlightColor = (Integer) field.get(tv);
            } catch (Exception e) {
                e.printStackTrace();
                cachedHighlightColor = -154;//fallback color
            }
        }
        return cachedHighlightColor;
    }

    public static String getBundleId(Context context) {
        if (cachedBundleId == null) {
            // When the bundle id resource is empty, the first dictionary part id is used instead.
            // Either way "A1" is prefixed, so an id "X" gives "A1X", and the result is cached.
            String id = context.getString(R.string.shdd_id_bundle);
            if (id.compareTo("") == 0) {
                id = context.getString(R.string.shdd_id_dictionary_part1);
            }
            cachedBundleId = "A1" + id;
        }
        return cachedBundleId;
    }

    public static Typeface getFont(Context context) {
        if (cachedFont == null) {
            // The font is loaded from assets once and shared by every caller, for example
            // applyDialogFont.
            cachedFont = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return cachedFont;
    }

    public static void setChangeTabFlag(Context ctx) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        edit.putBoolean("change_tab", true);
        // commit writes to storage synchronously on the calling thread.
        edit.commit();
    }

    public static String getEditionName(boolean demoVersion) {
        return demoVersion ? "demo" : "base";
    }

    /**
     * This method and the two below use the dictionary part id from resources as the file-name
     * prefix to search for in dirName.
     */
    public static long getDictionaryStartOffset(Context ctx, String dirName) {
        return getFileStartOffset(ctx,
                ctx.getString(R.string.shdd_id_dictionary_part1),
                dirName);
    }

    public static long getDictionaryLength(Context ctx, String dirName) {
        return getFileLength(ctx,
                ctx.getString(R.string.shdd_id_dictionary_part1),
                dirName);
    }

    public static boolean hasDictionaryFile(Context ctx, String dirName) {
        return assetExists(ctx,
                ctx.getString(R.string.shdd_id_dictionary_part1),
                dirName);
    }

    public static long getFileStartOffset(Context ctx, String part, String dirName) {
        long result = -1;
        try {
            String filePath = findAssetPath(ctx, part, dirName);
            // openFd only succeeds for assets stored uncompressed. Any exception from the lookup
            // or from openFd leaves the result at -1.
            result = ctx.getAssets().openFd(filePath).getStartOffset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isValidWord(WordItem wi) {
        // Position -1 marks an item that points at no entry.
        return (wi != null) && (wi.getPosition() != -1);
    }

    /**
     * True when the item's key equals the searched word, ignoring case.
     */
    public static boolean isExactMatch(WordSearcher wordSearcher, WordItem wi, String word) {
        String key = wi.getKey();
        // An empty or null key never matches, whatever compareStrings would return.
        return !TextUtils.isEmpty(key) && wordSearcher.compareStrings(key, word) == 0;
    }

    /**
     * Checks if dictionary contains entries for given word.
     * @param wordSearcher Word searcher
     * @param word Word to search
     * @return true if dictionary contains word entry, false otherwise
     */
    public static boolean isWordFound(WordSearcher wordSearcher, String word) {
        WordItem wi = wordSearcher.getWordItem(word, false);
        // isValidWord rejects a null or unpositioned item first, which also keeps isExactMatch
        // from dereferencing null.
        return isValidWord(wi) && isExactMatch(wordSearcher, wi, word);
    }

    public static String findAssetPath(Context ctx, String part, String dirName) {
        // An empty or null part returns null without listing anything. A null dirName lists the
        // asset root. The first name in listing order that starts with part wins, so the prefix
        // "abc" matches "abc.dat" and "abcd" alike. The result is also null on an IOException or
        // when nothing matches.
        if (!TextUtils.isEmpty(part)) {
            try {
                if (dirName == null) {
                    dirName = "";
                }
                String[] files = ctx.getAssets().list(dirName);
                for (String fileName : files) {
                    if (fileName.startsWith(part)) {
                        return dirName + "/" + fileName;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean assetExists(Context ctx, String part, String dirName) {
        return findAssetPath(ctx, part, dirName) != null;
    }

    public static long getFileLength(Context ctx, String part, String dirName) {
        long result = -1;
        try {
            result = ctx.getAssets().openFd(findAssetPath(ctx, part, dirName)).getLength();
            // Callers therefore see a length of 0 or more, with 0 meaning unknown, or -1 when the
            // lookup or open failed.
            result = result == -1 ? 0 : result;// openFd may report an unknown length as -1
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasPurchasedDictionary(Context context) {
        boolean result = false;
        // The result is true only for the two listed store types, and only when expansion files
        // exist, are present and pass verification for the dictionary part.
        if (StoreType.containsDefault(StoreType.GOOGLE_NODRM, StoreType.APPSCLUB_NODRM)) {
            if (ExpansionFileManager.hasExpansionFiles(context)) {
                ExpansionFileManager efm = new ExpansionFileManager(context);
                if (efm.areExpansionFilesPresent() && efm.verifyArchives(new String[]{context.getString(R.string.shdd_id_dictionary_part1)})) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * If the dictionary engine is not loaded, relaunches the application when the activity
     * is the task root and finishes the activity.
     * @param context Current activity
     * @param dm Dictionary manager
     * @return true if activity is supposed to be closed
     */
    public static boolean closeIfNotLast(Activity context, DictionaryManager dm) {
        // With the engine loaded this does nothing and returns false. Otherwise the app is
        // relaunched only if this activity is the task root, since finishing it would leave the
        // task empty; the activity is finished either way.
        if (!dm.isEngineLoaded()) {
            if (context.isTaskRoot()) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(launchIntent);
            }
            context.finish();
            return true;
        } else {
            return false;
        }
    }

    public static void writeCacheFile(Context context, String html, String fileName) {
        try {
            Reader reader = new StringReader(html);
            // FileWriter without append truncates any existing cache file with the same name.
            File f = new File(context.getCacheDir(), fileName);
            FileWriter fileWriter = new FileWriter(f);
            BufferedWriter out = new BufferedWriter(fileWriter);
            // Copies the text in 8192-char blocks; closing the buffered writer flushes it first.
            int BLOCK = 8192;
            char[] buffer = new char[BLOCK];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            reader.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isXmlHeader(byte[] sourceHtml) {
        // Compares byte by byte against "<?xml". The input must be longer than these five bytes,
        // so a null array, or one holding exactly "<?xml", gives false.
        byte[] cmpHeader = {'<', '?', 'x', 'm', 'l'};
        boolean result = false;
        if (sourceHtml != null && sourceHtml.length > cmpHeader.length) {
            result = true;
            for (int i = 0; i < cmpHeader.length; i++) {
                result &= (cmpHeader[i] == sourceHtml[i]);
            }
        }
        return result;
    }

    public static Bundle getManifestMetaData(Context context) {
        // The first successful lookup is cached. NameNotFoundException is rethrown as
        // IllegalAccessError, so callers get an unchecked error.
        if (cachedManifestMetaData != null) {
            return cachedManifestMetaData;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            cachedManifestMetaData = data;
            String dump = "manifestMetaData :" + data.toString();
            return cachedManifestMetaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static int swapByteOrder(final int value) {
        // Reverses the four bytes. For example 0x000000FF becomes 0xFF000000, which is negative as
        // an int. The masks drop sign-extended bits, and applying the swap twice returns the
        // original value.
        return ((value & 0xFF) << 24) | (((value >>> 8) & 0xFF) << 16) | (((value >>> 16) & 0xFF) << 8) | ((value >>> 24) & 0xFF);
    }

    public static int stringToInt(String s) {
        // Packs the first four chars big-endian, with shifts of 32 - 8(i+1), that is 24, 16, 8 and
        // 0, so "ABCD" gives 0x41424344. Only the low byte of each char is kept, chars after the
        // fourth are ignored, and a shorter string throws StringIndexOutOfBoundsException.
        int result = 0;
        final int numBytes = 4;
        for (int i = 0; i < numBytes; i++) {
            result |= ((s.charAt(i) & 0xFF) << (32 - ((i + 1) << 3)));
        }
        return result;
    }

    public static String intToString(int val) {
        // Inverse of stringToInt: 0x41424344 gives "ABCD". The arithmetic shift of a negative
        // value does no harm, because each byte is masked with 0xFF.
        StringBuilder result = new StringBuilder();
        int numBytes = 4;
        for (int i = 0; i < numBytes; i++) {
            char curChar = (char) ((val >> (32 - ((i + 1) << 3))) & 0xFF);
            result.append(curChar);
        }
        return result.toString();
    }

    public static boolean hasWildcard(String s) {
        // '?' and '*' count as wildcards, and s must not be null.
        return s.contains("?") || s.contains("*");
    }

    public static String stripAccents(String s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != 0x301) {
                result.append(s.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Get path to application in filesystem (/data/.../package.apk)
     * @param context current context
     * @return path to application
     */
    public static String getSourceDir(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays null when the package lookup fails.
        String applicationPath = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            applicationPath = appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationPath;
    }

    public static String getBrandName(Context context) {
        return context.getString(R.string.shdd_brand_dictionary);
    }

    public static boolean isPaidBuild(Context context) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        return Boolean.valueOf(context.getString(R.string.shdd_isbuy));
    }

    public static void restartApp(Activity activity) {
        Activity topActivity = getRootActivity(activity);
        Intent i = topActivity.getPackageManager().getLaunchIntentForPackage(topActivity.getPackageName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing launcher activity instead of creating a new
        // one, and the top-level activity then finishes.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        i.addFlags(flags);
        topActivity.startActivity(i);
        topActivity.finish();
    }

    public static void openHomeOrRegistration(Activity activity) {
        // setDisabled(false) runs on every path before the check. With full or basic access the
        // user goes to registration, otherwise to the catalog.
        PurchaseStateStore.setDisabled(false);
        if (PurchaseStateStore.hasFullOrBasicAccess(activity)) {
            activity.startActivity(new Intent(activity, RegistrationActivity.class));
        } else {
            activity.startActivity(new Intent(activity, CatalogActivity.class));
        }
    }

    public static OALDTabActivity getTabParent(Activity subTabActivity) {
        // Same two-level walk as switchToDictionaryTab, but it returns null when the activity is
        // null or any level does not match.
        OALDTabActivity result = null;
        if (subTabActivity != null) {
            GroupActivityImpl groupActivity = (GroupActivityImpl) subTabActivity.getParent();
            if (groupActivity != null) {
                if (groupActivity.getParent() != null && groupActivity.getParent() instanceof OALDTabActivity) {
                    result = (OALDTabActivity) groupActivity.getParent();
                }
            }
        }
        return result;
    }

    /**
     * Show alert dialog with styled buttons
     * @param builder Alert dialog builder
     */
    public static final void showStyledDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        // This has to come after show, because AlertDialog creates its buttons only when it is
        // shown; before that getButton returns null.
        applyDialogFont(dialog);
    }

    /**
     * Apply custom font to alert dialog buttons
     * @param dialog Alert dialog to modify
     */
    public static final void applyDialogFont(AlertDialog dialog) {
        Context context = dialog.getContext();
        // Only the positive and negative buttons get the font; a neutral button keeps its default
        // typeface.
        int[] buttonTypes = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        for (int button : buttonTypes) {
            TextView buttonView = dialog.getButton(button);
            if (buttonView != null) {
                buttonView.setTypeface(AppHelper.getFont(context));
            }
        }
    }

    public static void openDictionaryWord(Activity from, String word, int wordId) {
        // dictId -1 together with dict=true marks a main-dictionary request. Unlike
        // openAdditionalWord, it starts from the given activity and not from its root.
        Intent intent = getIntentForTranslateActivity(from, word, -1, wordId, TranslateActivity.class);
        intent.putExtra("dict", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivityForResult(intent, 201);
    }

    /**
     * Show toast view
     * @param context Visual context
     * @param duration Length desired, see Toast.*_LENGTH_* constants
     */
    private static void showToastView(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        toast.setView(view);
        // Zero or a negative value maps to LENGTH_SHORT and any positive value to LENGTH_LONG.
        // Because Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, passing the constants works, and a
        // value such as 3000 just gives a long toast.
        toast.setDuration((duration <= 0) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Show short localized toast
     * @param activity Current activity
     * @param titleId Localized message id
     * @param args Optional formatted string arguments
     */
    public static void showLocalizedToast(final Activity activity, int titleId, Object... args) {
        final Resources res = activity.getResources();
        final Configuration config = res.getConfiguration();
        // The activity's resources are set to the app's chosen locale before titleId is resolved,
        // so the text follows the app language and not the device language. The change stays on
        // those resources after the toast.
        config.locale = ((LaunchApplication) activity.getApplication()).getLocale();
        res.updateConfiguration(config, null);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastView = inflater.inflate(R.layout.toast, null);
        // With no args the resource id is set directly; otherwise getString formats the args into
        // the text.
        if (args.length == 0) {
            ((TextView) toastView.findViewById(R.id.message)).setText(titleId);
        } else {
            ((TextView) toastView.findViewById(R.id.message)).setText(activity.getString(titleId, args));
        }
        ((ImageView) toastView.findViewById(R.id.BilderToast)).setImageResource(R.drawable.icon);
        AppHelper.showToastView(activity, toastView, Toast.LENGTH_SHORT);
    }

    public static void loadNativeLibrary(Context context, String libName) {
        // Tries the normal library search first. If that fails, a non-updated system app tries
        // /system/lib, then the app's nativeLibraryDir is tried, and finally
        // /data/data/<package>/lib.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();

            // For libName "foo" this gives "libfoo.so".
            final String libFileName = "lib".concat(libName).concat(".so");
            context = context.getApplicationContext();
            final String packageName = context.getPackageName();
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
                try {
                    // Apps that are not system apps, and updated system apps, throw here to jump
                    // straight to nativeLibraryDir.
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        throw new Throwable("not a system app");
                    }
                    loadLibraryFrom("/system/lib", libFileName);
                } catch (Throwable e2) {
                    e2.printStackTrace();

                    // nativeLibraryDir exists only from API 9 on; older versions skip to the outer
                    // catch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        throw new Throwable("nativeLibraryDir field not accessible");
                    }
                    loadLibraryFrom(ai.nativeLibraryDir, libFileName);
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
                // Last resort: a failure here is not caught and reaches the caller as an
                // UnsatisfiedLinkError.
                loadLibraryFrom("/data/data/" + packageName + "/lib", libFileName);
            }
        }
    }

    private static void loadLibraryFrom(String path, String libFileName) {
        // System.load needs the full path including the file name.
        System.load(path + "/" + libFileName);
    }
}
