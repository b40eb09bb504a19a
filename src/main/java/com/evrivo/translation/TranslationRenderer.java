/*
 * Turns a WordItem's blocks into one HTML string for a WebView. loadStyles turns the session's
 * style list into CSS rules keyed by style index. addBlock then resolves each block's style and
 * language, marks that index as used and queues the block in a SegmentList. start writes the head
 * from the used rules, fixed CSS and scripts built from ViewSettings, then hands the queued blocks
 * to a Renderer, which writes the body through appendOutput into the accumulator that readText
 * returns. init calls stop, which drops any renderer, so setRenderer takes effect only when called
 * after init.
 */
package com.evrivo.translation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.WordFormFinder;
import com.evrivo.core.WordItem;
import com.evrivo.core.WordSearcher;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.settings.SettingsActivity;
import com.evrivo.oald.settings.ViewSettings;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.BlockType;
import com.evrivo.translation.formatter.HtmlRenderer;
import com.evrivo.translation.formatter.Renderer;
import com.evrivo.translation.text.TextProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Builds one complete HTML page for a WordItem. The page holds CSS for only the styles that added
 * blocks use, then JavaScript helpers, an optional header table, and finally the body produced by
 * a Renderer from the segment buffer. Call order: loadStyles, init, openOutput, addBlock for each
 * block, then start.
 */
public final class TranslationRenderer extends TextProcessor {
    /**
     * Session stored by init; isSeparator delegates to it, so init must run before any
     * highlighting.
     */
    private WordSearcher session;
    /**
     * Holds the page text; it is null after init or stop until openOutput creates a new one.
     */
    private TextAccumulator output;
    /**
     * Style list from the session, indexed by a block's styleIndex; it stays null until loadStyles
     * finds both a session and style info.
     */
    private ArrayList styles;
    /**
     * Blocks queued by addBlock in arrival order; init creates a new list for each page, and start
     * hands it to the renderer.
     */
    private SegmentList buffer;
    private WordItem wordItem;
    /**
     * Counts the blocks added since the last init.
     */
    private int count;
    /**
     * True from init until start finishes writing the page; isBusy reports it.
     */
    private boolean rendering;
    /**
     * CSS rule text per style index, rebuilt by loadStyles; start looks rules up by the indexes
     * stored in usedStyles.
     */
    private HashMap styleTexts;
    /**
     * Style indexes used by added blocks; start emits only these rules and writes the header table
     * only when this set is not empty.
     */
    private HashSet usedStyles;
    /**
     * Chosen by init from the platform version; MODE_CUSTOM_FONT adds the DejaVu Sans font face to
     * the CSS.
     */
    private FontMode fontMode;
    private Context context;
    /**
     * Writes the page body; a renderer set before init is discarded by the stop call inside init.
     */
    private Renderer renderer;
    private ViewSettings settings;
    private DictionaryManager app;

    /**
     * The context's application object must be a LaunchApplication, because the cast is what
     * supplies the dictionary manager.
     */
    public TranslationRenderer(Context context) {
        super();
        this.styleTexts = new HashMap();
        this.usedStyles = new HashSet();
        this.fontMode = FontMode.MODE_NORMAL;
        this.count = 0;
        this.context = context;
        this.app = ((LaunchApplication) context.getApplicationContext()).getAppHolder();
        this.settings = ViewSettings.getInstance(context);
    }

    /**
     * Writes one CSS class rule named after the index; for example, index 3 gives ".S3 " followed
     * by the style's toString text and a newline.
     */
    public static void appendStyleRule(StringBuilder out, SldStyleInfo style, int index) {
        out.append(".S").append(index).append(" ").append(style.toString()).append('\n');
    }

    /**
     * Expands a phrase separated by spaces or commas into a sorted set without duplicates: each
     * token, its inflected forms, and the base forms of every one of those.
     */
    private Set collectWordVariants(String compoundWord) {
        StringTokenizer tokenizer = new StringTokenizer(compoundWord, " ,");
        WordFormFinder wordFormFinder = new WordFormFinder(context);
        Set wordsToFind = new TreeSet();
        while (tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();
            Set forms = wordFormFinder.inflectedForms(word);
            // The token joins its own forms so its base forms are collected along with those of
            // its inflections.
            forms.add(word);
            Iterator formIterator = forms.iterator();
            while (formIterator.hasNext()) {
                String form = (String) formIterator.next();
                wordsToFind.add(form);
                Iterator baseForms = wordFormFinder.baseForms(form).iterator();
                while (baseForms.hasNext()) {
                    wordsToFind.add((String) baseForms.next());
                }
            }
        }
        return wordsToFind;
    }

    /**
     * Generates ShowAll(), which displays every element named by a name key inline and hides every
     * element named by a skeleton key. With keys a and b the array line reads new Array("a", "b");
     * an empty set gives new Array().
     */
    private String buildShowAllScript() {
        Set nameKeys = this.settings.getNameKeys();
        Set skeletonKeys = this.settings.getSkeletonKeys();
        StringBuilder script = new StringBuilder();
        script.append("function ShowAll()\n{\n");
        script.append("\tvar tags = new Array(");
        Iterator nameIter = nameKeys.iterator();
        while (nameIter.hasNext()) {
            script.append("\"").append((String) nameIter.next()).append("\"");
            // A comma is written only when another entry follows, so the array literal has no
            // trailing separator.
            if (nameIter.hasNext()) {
                script.append(", ");
            }
        }
        script.append(");\n");
        script.append("\tvar toggleTags = new Array(");
        Iterator skeletonIter = skeletonKeys.iterator();
        while (skeletonIter.hasNext()) {
            script.append("\"").append((String) skeletonIter.next()).append("\"");
            if (skeletonIter.hasNext()) {
                script.append(", ");
            }
        }
        script.append(");\n");
        script.append("\tfor(var i = 0;  i < tags.length; i++)\n").append("\t{\n");
        script.append("\t\texamples = document.getElementsByName(tags[i]);\n");
        script.append("\t\tfor(var j = 0; j < examples.length; j++)\n").append("\t\t{\n");
        script.append("\t\t\texamples[j].style.display = \"inline\";\n").append("\t\t}\n").append("\t}\n");
        script.append("\tfor(var i = 0;  i < toggleTags.length; i++)\n").append("\t{\n");
        script.append("\t\texamples = document.getElementsByName(toggleTags[i]);\n");
        script.append("\t\tfor(var j = 0; j < examples.length; j++)\n").append("\t\t{\n");
        script.append("\t\t\texamples[j].style.display = \"none\";\n").append("\t\t}\n").append("\t}\n");
        script.append("}\n");
        return script.toString();
    }

    /**
     * Generates HideElements() from the enabled lists: elements with an enabled name are hidden
     * and elements with an enabled skeleton are shown inline, the reverse of ShowAll's treatment.
     */
    private String buildHideElementsScript() {
        List visibleNames = this.settings.getEnabledNames();
        List visibleSkeletons = this.settings.getEnabledSkeletons();
        StringBuilder script = new StringBuilder();
        script.append("function HideElements()\n{\n");
        script.append("\tvar tagsToHide = new Array(");
        Iterator hideNameIter = visibleNames.iterator();
        while (hideNameIter.hasNext()) {
            script.append("\"").append((String) hideNameIter.next()).append("\"");
            if (hideNameIter.hasNext()) {
                script.append(", ");
            }
        }
        script.append(");\n");
        script.append("\tvar tagsToShow = new Array(");
        Iterator showNameIter = visibleSkeletons.iterator();
        while (showNameIter.hasNext()) {
            script.append("\"").append((String) showNameIter.next()).append("\"");
            if (showNameIter.hasNext()) {
                script.append(", ");
            }
        }
        script.append(");\n");
        script.append("\tfor(var i = 0;  i < tagsToHide.length; i++)\n").append("\t{\n");
        script.append("\t\texamples = document.getElementsByName(tagsToHide[i]);\n");
        script.append("\t\tfor(var j = 0; j < examples.length; j++)\n").append("\t\t{\n");
        script.append("\t\t\texamples[j].style.display = \"none\";\n").append("\t\t}\n").append("\t}\n");
        script.append("\tfor(var i = 0;  i < tagsToShow.length; i++)\n").append("\t{\n");
        script.append("\t\texamples = document.getElementsByName(tagsToShow[i]);\n");
        script.append("\t\tfor(var j = 0; j < examples.length; j++)\n").append("\t\t{\n");
        script.append("\t\t\texamples[j].style.display = \"inline\";\n").append("\t\t}\n").append("\t}\n");
        script.append("}\n");
        return script.toString();
    }

    /**
     * Effective only after init, because init's stop call clears the renderer; start then reuses
     * it with the current buffer instead of building an HtmlRenderer.
     */
    public final void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The key_show_all preference, true when absent, is passed to the view settings as the default
     * for this key.
     */
    public final boolean shouldShowTag(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        boolean defaultShow = prefs.getBoolean("key_show_all", true);
        return this.settings.shouldShow(key, defaultShow);
    }

    /**
     * A skeleton key is never hidden, whatever isHidden reports.
     */
    public final boolean shouldHideTag(String key) {
        return !this.settings.hasSkeletonKey(key) && this.settings.isHidden(key);
    }

    /**
     * Requires loadStyles to have stored a style list; the index is a block's styleIndex.
     */
    public final SldStyleInfo getStyle(int index) {
        return (SldStyleInfo) this.styles.get(index);
    }
    
    /**
     * True only for a hidden text block that starts a paragraph, and only while the current word
     * item is visible and active; every other case gives false.
     */
    public final boolean isTextBlockMatch(Block block) {
        boolean invalid = !block.startsParagraph || block.type != BlockType.BlockTypeText
                || this.wordItem.isHidden() || !this.wordItem.isActive();
        return !invalid && block.isHidden;
    }

    /**
     * The block's style index indexes the styles list, so loadStyles must have run first. Recording
     * the index lets start() emit only the CSS rules that are actually used.
     */
    public final void addBlock(Block block) {
        // Percent escapes in the raw text are resolved once here, before the renderer sees the
        // block.
        block.text = unescapePercent(block.text);
        SldStyleInfo styleInfo = (SldStyleInfo) this.styles.get(block.styleIndex);
        // The style's language code is stored on the block with its byte order swapped.
        block.language = AppHelper.swapByteOrder(styleInfo.getLanguage());
        this.count++;
        this.usedStyles.add(block.styleIndex);
        this.buffer.addSegment(block);
    }

    /**
     * Asks the manager on every call instead of using the session saved by init, so it follows the
     * manager's current session.
     */
    public final WordSearcher getDictionary() {
        return this.app.getCurrentSession();
    }

    /**
     * Returns this so appends can be chained; output must already exist, so openOutput has to come
     * first.
     */
    public final TranslationRenderer appendOutput(Object content) {
        this.output.append(content);
        return this;
    }

    @Override
    public final String readText() {
        // Null when no output is open, for example right after init or stop.
        return this.output != null ? this.output.getText().toString() : null;
    }

    @Override
    public final void init() {
        // Rendering is marked before anything else, so isBusy reports true through setup and page
        // writing.
        this.rendering = true;
        stop();
        // Eclair up to Eclair MR1 (API 5 to 7) keep the system font; for example, SDK 7 gives
        // MODE_NORMAL and SDK 8 gives MODE_CUSTOM_FONT.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        this.fontMode = sdkVersion >= Build.VERSION_CODES.ECLAIR && sdkVersion <= Build.VERSION_CODES.ECLAIR_MR1 ? FontMode.MODE_NORMAL : FontMode.MODE_CUSTOM_FONT;
        // Output is cleared here, so openOutput must follow init before anything is appended.
        this.output = null;
        this.usedStyles.clear();
        // A new buffer ensures that blocks from an earlier page never reach the next one.
        this.buffer = new SegmentList();
        this.session = this.app.getCurrentSession();
        this.count = 0;
    }

    @Override
    public final TextProcessor openOutput() {
        this.output = new TextAccumulator();
        return this;
    }

    @Override
    public final void start() {
        // The head is written first, once the addBlock calls have fixed the set of used styles.
        appendOutput("<HTML>\n<HEAD>\n<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
        appendOutput("<STYLE type=\"text/css\" media=\"screen\">\n");
        appendOutput("\n\n/* STYLES BEGIN */\n\n");
        // usedStyles is a HashSet, so rules appear in hash order, not index order.
        for (Object styleKey : this.usedStyles) {
            Object styleRule = this.styleTexts.get(styleKey);
            appendOutput(String.valueOf(styleRule)).appendOutput("\n");
        }
        appendOutput("\n\n/* STYLES END */\n\n");
        WordItem article = this.wordItem;
        // Fixed rules shared by every page: zero-size fs spans, the hl highlight colours, table
        // cell borders and the line layout.
        appendOutput("SPAN.fs{font-size: 0px;}\n");
        appendOutput("hl{color: blue;background-color:yellow !important;}\n");
        appendOutput("#table_in td {\n").appendOutput("\tborder:#000 thin solid;\n").appendOutput("}\n");
        appendOutput("html{-webkit-text-size-adjust: none;}");
        appendOutput("div.line {\n   display: inline;\n   border-width: 6px 6px 6px 6px;\n  position: relative;\n  max-width: 100%\n}\n\n");
        // The font face is declared only in custom font mode; the body rule lists DejaVu Sans
        // first in both modes, with Droid and sans-serif as fallbacks.
        if (this.fontMode == FontMode.MODE_CUSTOM_FONT) {
            appendOutput("@font-face {");
            appendOutput("\tfont-family: 'DejaVu Sans';");
            appendOutput("\tsrc: url('file:///android_asset/fonts/DejaVuSans.ttf');");
            appendOutput("\tfont-weight: normal;");
            appendOutput("\tfont-style: normal;");
            appendOutput("\tfont-variant: normal;");
            appendOutput("}");
        }
        appendOutput("table.line.title {\n");
        appendOutput("  border-width: 6px 6px 6px 6px;\n");
        appendOutput("  -webkit-border-image: url('");
        appendOutput("file:///android_asset/header_line.png");
        appendOutput("') 6 6 6 6;\n");
        appendOutput("float: center;\n");
        appendOutput(" font-weight: bold;\n");
        appendOutput("font-size: medium;\n");
        appendOutput("  text-align: center;\n");
        appendOutput("}\n\n");
        appendOutput("span.small_space {font-size:2pt;}\n\n");
        appendOutput("a {text-decoration:none;}\n");
        appendOutput("body {\n line-height: 1.3;\n font-size: 12pt;\n  font-family: 'DejaVu Sans',Droid, sanserif, sans;\n}\n</style>");
        appendOutput("<script language=\"javascript\">\n");
        // MyShowHide switches the element with id bodyID between hidden and inline display.
        appendOutput("function MyShowHide(headID, bodyID)\n{\n");
        appendOutput("\tvar div = document.getElementById(bodyID);\n");
        appendOutput("\tvar head = document.getElementById(headID);\n");
        appendOutput("\tif (div.style.display == \"none\")\n\t{\n");
        appendOutput("\t\tdiv.style.display = \"inline\";\n\t}\n");
        appendOutput("\telse\n\t{\n");
        appendOutput("\t\tdiv.style.display = \"none\";\n\t}\n");
        appendOutput("}\n");
        // HasHideableElements() reports to the evrivo bridge the string "true" as soon as any
        // element carries an enabled name or skeleton. Otherwise it reports "false".
        List visibleNames = this.settings.getEnabledNames();
        List visibleSkeletons = this.settings.getEnabledSkeletons();
        StringBuilder hideableScript = new StringBuilder();
        hideableScript.append("function HasHideableElements()\n{\n");
        hideableScript.append("\tvar tags = new Array(");
        Iterator nameIter = visibleNames.iterator();
        while (nameIter.hasNext()) {
            hideableScript.append("\"").append((String) nameIter.next()).append("\"");
            if (nameIter.hasNext()) {
                hideableScript.append(", ");
            }
        }
        hideableScript.append(");\n");
        hideableScript.append("\tvar toggleTags = new Array(");
        Iterator toggleIter = visibleSkeletons.iterator();
        while (toggleIter.hasNext()) {
            hideableScript.append("\"").append((String) toggleIter.next()).append("\"");
            if (toggleIter.hasNext()) {
                hideableScript.append(", ");
            }
        }
        hideableScript.append(");\n");
        hideableScript.append("\tvar examples = new Array();\n");
        hideableScript.append("\tfor(var i = 0; i < tags.length; i++)\n").append("\t{\n");
        hideableScript.append("\t\texamples = document.getElementsByName(tags[i]);\n");
        hideableScript.append("\t\tif(examples.length != 0)\n").append("\t\t{\n");
        hideableScript.append("\t\t\tevrivo.hasHideElements(\"true\"); return;\n").append("\t\t}\n").append("\t}\n");
        hideableScript.append("\tfor(var i = 0; i < toggleTags.length; i++)\n").append("\t{\n");
        hideableScript.append("\t\texamples = document.getElementsByName(toggleTags[i]);\n");
        hideableScript.append("\t\tif(examples.length != 0)\n").append("\t\t{\n");
        hideableScript.append("\t\t\tevrivo.hasHideElements(\"true\"); return;\n").append("\t\t}\n").append("\t}\n");
        hideableScript.append("\tevrivo.hasHideElements(\"false\"); return;\n").append("}\n");
        appendOutput(hideableScript.toString());
        appendOutput(buildShowAllScript());
        appendOutput(buildHideElementsScript());
        StringBuilder lookupScript = new StringBuilder();
        // Dictionary lookups carry the article's sub-index; with sub-index 5, g('cat', 2)
        // navigates to dict:/5?lang=2#cat.
        lookupScript.append("\nfunction g(w,l){var d=").append(article.getSubIndex()).append(";window.location='dict:/' + d +'?lang=' + l + '#' + w;}");
        appendOutput(lookupScript.toString());
        // When s is 'true', l() jumps to anchor b in this page; otherwise it builds a link URL, so
        // l(1,7,0,'false','x') gives link:/1?id=7&type=0&self=false#x.
        appendOutput("\nfunction l(l,w,t,s,b){\n" + "if(s=='true') window.location = '#' + b;\n" + "else window.location='link:/' + l +'?id=' + w + '&type=' + t +'&self=' + s + '#' + b;}");
        // Sound requests become custom URLs: s(3,9) gives sound:/3?id=9 and e(3,9,'k') gives
        // extsnd:/3?extDixtId=9#k.
        appendOutput("\nfunction s(l,w){window.location='sound:/' + l +'?id=' + w;}");
        appendOutput("\nfunction e(l,w,k){window.location='extsnd:/' + l +'?extDixtId=' + w + '#' + k;}");
        appendOutput("</script>\n");
        appendOutput("<script src=\"file:///android_asset/functions.js\">\n");
        appendOutput("</script>\n");
        appendOutput("</HEAD>\n<BODY oncontextmenu=\"return false;\" ");
        appendOutput("onload=\"");
        // On load, the page scrolls to the anchor named by the sort key, when there is one. The
        // key is escaped for the script string, then for the attribute.
        if (article.getSortKey() != null) {
            appendOutput("location.href='#" + TextUtils.htmlEncode(article.getSortKey().replace("\\", "\\\\").replace("'", "\\'")) + "';");
        }
        // Android.onload() is called only on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appendOutput("Android.onload();");
        }
        appendOutput("\"");
        appendOutput(" style='background-color: transparent;'>").appendOutput("\n\n");
        // The header table appears only for a pending word with at least one added block; its text
        // is the current record's localized text for the swapped language code.
        if (this.wordItem.isPending() && !this.usedStyles.isEmpty()) {
            WordSearcher session = this.app.getCurrentSession();
            int languagePair = AppHelper.getSwappedLanguageCode();
            String headerHtml = session.getCurrentRecord().getLocalizedText(languagePair);
            appendOutput("<table class='line title' width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");
            appendOutput("<tr>\n");
            appendOutput("<td>\n");
            appendOutput("<div align=\"center\">\n");
            appendOutput("<div class='line title'>\n");
            appendOutput(headerHtml);
            appendOutput("</div>\n");
            appendOutput("</div>\n");
            appendOutput("</td>\n");
            appendOutput("</tr>\n");
            appendOutput("</table>\n");
            appendOutput("<span class=\"small_space\"><BR></span>\n");
        }
        appendOutput("\n\n<!-- CONTENT BEGIN -->\n\n");
        // Without a preset renderer, a new HtmlRenderer receives the highlight terms for compound
        // words before rendering; a preset renderer only receives the buffer and renders without
        // them.
        if (this.renderer == null) {
            this.renderer = new HtmlRenderer(this, this.buffer);
            this.renderer.reset();
            // Highlight terms come from getPhonetic, expanded by collectWordVariants, and only
            // when highlighting is enabled in settings.
            if (this.wordItem.isCompound() && SettingsActivity.isHighlightEnabled(this.context) && this.wordItem.getPhonetic() != null) {
                Set foundWordVariants = collectWordVariants(this.wordItem.getPhonetic());
                this.renderer.collect(foundWordVariants);
            }
            this.renderer.render();
        } else {
            this.renderer.setSource(this.buffer);
            this.renderer.reset();
            this.renderer.render();
        }
        appendOutput("\n\n<!-- CONTENT END -->\n\n");
        appendOutput("</BODY>\n</HTML>");
        // The flag is cleared only after the body is complete, so isBusy stays true while the
        // renderer runs.
        this.rendering = false;
    }

    public final WordItem getWordItem() {
        return this.wordItem;
    }

    public final FontMode getFontMode() {
        return this.fontMode;
    }

    public final DictionaryManager getAppState() {
        return this.app;
    }

    /**
     * Highlighting searches for this transcription text.
     */
    public final String getSearchWord() {
        return this.wordItem.getTranscription();
    }

    @Override
    public final void stop() {
        // Any renderer, including one set by setRenderer, is flushed and released, so the next
        // start needs a new one or builds one.
        if (this.renderer != null) {
            this.renderer.flush();
            this.renderer = null;
        }
        // The accumulator ends up null either way, so readText returns null until openOutput is
        // called again.
        if (this.output != null) {
            this.output = new TextAccumulator();
            this.output = null;
        }
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Requires openOutput since the last init or stop; otherwise output is null.
     */
    public final int getLength() {
        return this.output.getText().length();
    }

    /**
     * Rule texts are rebuilt only when the session and its style info exist; otherwise the earlier
     * styles and rules stay as they were.
     */
    public final void loadStyles() {
        WordSearcher dictionary = this.app.getCurrentSession();
        if (dictionary != null) {
            this.styles = dictionary.getStyleInfo();
            if (this.styles != null) {
                int count = this.styles.size();
                this.styleTexts.clear();
                // Each rule is keyed by its list position, the same integer that blocks carry as
                // styleIndex; for example, the style at position 2 becomes rule .S2.
                for (int i = 0; i < count; i++) {
                    StringBuilder styleRule = new StringBuilder();
                    appendStyleRule(styleRule, (SldStyleInfo) this.styles.get(i), i);
                    this.styleTexts.put(i, styleRule);
                }
            }
        }
    }

    @Override
    public final boolean isBusy() {
        // True between the start of init and the end of start.
        return this.rendering;
    }

    /**
     * Requires init(), which sets session.
     */
    public final boolean isSeparator(char ch) {
        // The stress mark is never treated as a separator.
        return (ch == 'ˈ') ? false : this.session.isSeparator(ch);
    }

    /**
     * IPA and spacing modifier letters (U+0250 to U+02FF), which the old system font lacks.
     */
    public final boolean isTranscriptionChar(char ch) {
        // For example, 'ə' (U+0259) falls in the range, while plain 'a' (U+0061) does not.
        return ch >= 0x0250 && ch <= 0x02FF;
    }

    /**
     * Must be set before start, isTextBlockMatch and getSearchWord, because each of them reads the
     * item without a null check.
     */
    public final void setWordItem(WordItem word) {
        this.wordItem = word;
    }
}
