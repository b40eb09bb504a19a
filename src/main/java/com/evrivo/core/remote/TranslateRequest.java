/*
 * Serves one translate request against the service's current word list. translate validates the
 * input and looks the word up. Without an exact match it replies with a fuzzy list of similar
 * words. Otherwise buildPage renders every entry sharing the headword into one HTML page and one
 * plain text and passes them to a ResultCallback, which replies as text or as an image. Rendering
 * goes through the service's static TranslationCallback: loadEntry sets up a renderer and asks the
 * engine for an entry, and getHtml, getText and clear read and then end that output before the
 * next entry.
 */
package com.evrivo.core.remote;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.Language;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.Set;

/**
 * A request to translate a word, not including a dictionary creation
 * */
final class TranslateRequest {

	/**
	 * Incoming request we are replying to
	 * */
	Message replyMessage;

	/**
	 * Hosting service
	 * */
	OpenDictionaryAPIService service;

	public TranslateRequest(OpenDictionaryAPIService service, Message replyMessage)
	{
		this.service = service;
		this.replyMessage = replyMessage;
	}

	// Returns the last index, going in the offset direction, whose word equals the given one
	private int findBoundary(int index, String word, int offset)
	{
		// The walk steps from index by offset while the neighbouring headword compares equal,
		// staying within 0 and getCount() - 1. Example: words at 4, 5 and 6 are equal and 7
		// differs; from 5 with offset 1 it checks 6, stops at 7 and steps back to 6. If no
		// neighbour matches, index comes back unchanged.
		int size = this.service.lookup.getCount();

		index += offset;

		while (index >= 0 && index < size)
		{
			String candidate = this.service.lookup.getWord(index);

			if (this.service.lookup.compareStrings(candidate, word) != 0)
				break;

			index += offset;
		}

		// The loop exits one step past the last equal word, or past an end of the list, so
		// stepping back once gives the boundary.
		index -= offset;

		return index;
	}

	/**
	 * Looks up the given word. On an exact match the page with its translations is passed to the callback,
	 * otherwise a list of similar words is sent to the client.
	 *
	 * @param word
	 *            the word to translate
	 * @param mode
	 *            requested translation mode
	 * @param callback
	 *            callback which is notified with the result once it is ready
	 */
	private void translate(String word, String mode, ResultCallback callback)
	{
		// Checking contract
		boolean match;

		// A null word or mode throws IllegalArgumentException, which dispatch reports to the
		// client as a bad parameter.
		if (word == null)
			throw new IllegalArgumentException("\"word\" param must not be null");
		if (mode == null)
			throw new IllegalArgumentException("\"mode\" param must not be null");
		
		// Preparing a word to search it up the word engine
		WordItem wordItem = this.service.lookup.getItemAt(word, -1, true);

		// Resetting word item to some expected state
		prepareItem(wordItem);

		// Checking if the word being looked up has an exact match
		match = AppHelper.isValidWord(wordItem) && AppHelper.isExactMatch(this.service.lookup, wordItem, word);

		// Form a similar words list if no exact match was found
		if (!match) {
			// When the found item has no key, the requested word becomes the search key for the
			// similar-word list.
			wordItem.setKey(wordItem.getKey() != null ? wordItem.getKey() : word);

			this.sendWordList(wordItem);
		} else {
			this.service.lookup.resetCatalog(Language.English.getValue());
			
			// Showing translations (exact match)
	        StringPair pair = this.buildPage(wordItem.getPosition());
	        
	        // pair.key is the HTML page and pair.value the plain text, as built by buildPage.
	        callback.onResult(pair.key, pair.value);			
		}
	}
	
	/**
	 * With a wordItem it appends a list item linking to tocAnchor plus entryNumber, showing the
	 * key and any pronunciation. With null it appends the named anchor that link targets, followed
	 * by a link back to the plain tocAnchor at the top of the list. Example: entry 2 with key run
	 * links to #tocAnchor2.
	 */
	private static void appendTocEntry(StringBuilder b, int entryNumber,
					WordItem wordItem) {
		if (wordItem != null)
			b.append("<li>");
		b.append("<a ");
		b.append(wordItem != null ? "href" : "name");
		b.append("=\"");
		if (wordItem != null)
			b.append("#");
		b.append("tocAnchor");
		b.append(entryNumber);
		b.append("\">");
		if (wordItem != null) {
			b.append("<font size=\"5\">");
			// Key and pronunciation are HTML-escaped because they go into the page as text.
			b.append(TextUtils.htmlEncode(wordItem.getKey()));
			String pron = wordItem.getPronunciation();
			if (pron != null && pron.length() > 0) {
				b.append(" ");
				b.append(TextUtils.htmlEncode(pron));
			}
			b.append("</font>");
		}
		b.append("</a>");
		if (wordItem != null)
			b.append("</li>");
		else
			b.append("<font size=\"5\"><a href=\"#tocAnchor\">&#x2191;</a> </font>");
	}

	// Builds one page with a table of contents out of all entries sharing the headword at the given position
	private StringPair buildPage(int firstMatch) {
    	// The headword at firstMatch defines the group; findBoundary widens it to every adjacent
    	// entry comparing equal, so firstMatch need not be the first of them.
    	final String searchText = this.service.lookup.getWord(firstMatch);
    	// Retrieving positions of the first and the last entry with the same headword
    	Pair<Integer, Integer> boundaryIndexes = new Pair<Integer, Integer>(findBoundary(firstMatch, searchText, -1), findBoundary(firstMatch, searchText, 1));
    	
    	final int initialIndent = 0;
    	final int initialRemains = 0;
    	// The first entry is rendered with indent 0 and a character argument of 0; its output must
    	// be read and clear called before the next loadEntry, because the translator is shared.
    	TranslationHolder first = loadEntry(boundaryIndexes.first, initialIndent, initialRemains);
    	final String initialHtml = service.translationCallback.getHtml();
    	final String initialText = service.translationCallback.getText();
    	// Closing out the current cycle
    	service.translationCallback.clear();

    	// Merging happens only when the group has more than one entry and the first was not
    	// truncated; otherwise the first entry's output is returned as it is.
    	if (boundaryIndexes.second > boundaryIndexes.first && !first.translation.isTruncated()) { // not only header
    		Set<Integer> seen = first.translation.getSeenIds();
    		
    		// Later entries get indents above the largest used so far; a first maxIndent of 2
    		// starts the next entry at 3.
    		int indent = first.translation.getMaxIndent() + 1;

            StringBuilder page = new StringBuilder(initialHtml);

            // The merge relies on these marks; the first three must appear in initialHtml, with
            // the style end before the content, or the insert offsets below point to the wrong
            // places.
            final String stylesEndMark = "\n\n/* STYLES END */\n\n";
            final String contentBeginMark = "\n\n<!-- CONTENT BEGIN -->\n\n";
            final String contentEndMark = "\n\n<!-- CONTENT END -->\n\n";
            final String newStylesMark = "\n/*NEW STYLES*/\n";

    		int stylesEnd = initialHtml.indexOf(stylesEndMark);
			int contentBegin = initialHtml.indexOf(contentBeginMark);
			int contentEnd = initialHtml.lastIndexOf(contentEndMark);
			StringBuilder finalTranslationText = new StringBuilder(initialText);

			// Inserting the new-styles mark just before the style end shifts every later position
			// by its length, which is why tocIndex and entryIndex add newStylesMark.length().
			page.insert(stylesEnd, newStylesMark);
			// The table of contents goes right before the content begin mark.
			int tocIndex = contentBegin + newStylesMark.length();
			StringBuilder toc = new StringBuilder("<a name=\"tocAnchor\" /><ul>");
			appendTocEntry(toc, 0, first.wordItem);
			// tocEntriesLength covers the anchor, the list opening and the first entry, so tocEnd
			// below points just before the list's closing tag, where later entries are added.
			int tocEntriesLength = toc.length();
			toc.append("</ul><hr style=\"border-top: double;\" />");
			// After the list and a rule comes the named anchor for entry 0 with its back link,
			// placed ahead of the first entry's content.
			appendTocEntry(toc, 0, null);
			page.insert(tocIndex, toc);
			// Position where the next entry's content goes
			int entryIndex = contentEnd + newStylesMark.length() + toc.length();
			StringBuilder newStyles = new StringBuilder();
			// Position where new style rules go
			int styleIndex = stylesEnd + newStylesMark.length();
			// Position where the next table of contents entry goes
			int tocEnd = tocIndex + tocEntriesLength;

    		// Each pass inserts at three positions in page order: style rules, then a table of
    		// contents entry, then separator, anchor and content. Every insert shifts the
    		// positions after it, so each one advances the indexes behind it; changing the order
    		// of inserts means changing these updates.
    		for (int scanner = boundaryIndexes.first + 1; scanner <= boundaryIndexes.second; scanner++) {
    			// The current page length is passed as the renderer's character argument.
    			TranslationHolder current = this.loadEntry(scanner, indent, page.length());
    			String html = service.translationCallback.getHtml();
    			String text = service.translationCallback.getText();
    			service.translationCallback.clear();

    			// Indent goes down with a next word group
    			indent = indent + current.translation.getMaxIndent() + 1;

    			// New styles require adding corresponding rules inside style block
    			// Calculating style scope difference
    			Set<Integer> currentSeen = current.translation.getSeenIds();
    			
    			// Only style ids not used by earlier entries get new rules; with seen {1, 2} and
    			// current {2, 3}, only 3 gets a rule and seen becomes {1, 2, 3}.
    			currentSeen.removeAll(seen);
    			seen.addAll(currentSeen);

                // The buffer is reused for each entry; when it stays empty, the insert adds
                // nothing and shifts nothing.
                newStyles.setLength(0);
    			for (Integer styleType : currentSeen)
    				TranslationCallback.appendStyle(newStyles, styleType.intValue()); // Appending style rule for the translation
    			page.insert(styleIndex, newStyles);

    			// Style rules lie before both the table of contents and the content, so all three
    			// positions move by their length.
    			styleIndex += newStyles.length();
    			tocEnd += newStyles.length();
    			entryIndex += newStyles.length();

				toc.setLength(0);
				// The entry number is the offset from the first entry and matches the anchor
				// inserted further down.
				appendTocEntry(toc, scanner - boundaryIndexes.first, current.wordItem);
				page.insert(tocEnd, toc);
				tocEnd += toc.length();
				entryIndex += toc.length();
                final String sep = "\n<br/><hr/><br/>\n\n";
				page.insert(entryIndex, sep);
				entryIndex += sep.length();

				toc.setLength(0);
				appendTocEntry(toc, scanner - boundaryIndexes.first, null);
				page.insert(entryIndex, toc);
				entryIndex += toc.length();
				// Only the part between this entry's own content marks is copied, so its head and
				// styles are not repeated.
				int htmlBegin = html.indexOf(contentBeginMark) + contentBeginMark.length();
				int htmlEnd = html.lastIndexOf(contentEndMark);

    			page.insert(entryIndex, html, htmlBegin, htmlEnd); // Actual appending entries itself

    			entryIndex += htmlEnd - htmlBegin;

                finalTranslationText.append("\n\n");
    			finalTranslationText.append(text);
    			
    			// A truncated entry stops the merge; the entries after it are left out of both the
    			// page and the text.
    			if (current.translation.isTruncated())
    				break;
    		}
			return StringPair.of(page.toString(), finalTranslationText.toString());
    	} else {
    		return StringPair.of(initialHtml, initialText);
    	}
    }

	/**
	 * Renders the entry at translationIndex into the shared TranslationCallback. The word item is
	 * fetched by position with a null key and reset by prepareItem. It then gets a new renderer
	 * before translateWord runs, so onBlock(0) installs this entry's renderer. Callers then read
	 * getHtml and getText and call clear.
	 */
	private TranslationHolder loadEntry(int translationIndex, int initialIndent, int remaining)
    {    	
        // A word item having that definition
    	TranslationHolder holder = new TranslationHolder();

        // Getting the word and its translation
    	holder.wordItem = this.service.lookup.getItemAt(null, translationIndex, true);
    	prepareItem(holder.wordItem);

    	holder.translation = this.service.translationCallback.createRenderer(holder.wordItem, initialIndent, remaining);

		this.service.lookup.translateWord(holder.wordItem.getPosition());
		
		return holder;
    }

	/**
	 * translate and loadEntry call this right after getItemAt, so every item is rendered from the
	 * same flags whatever state it had before.
	 */
	private static void prepareItem(WordItem item)
	{
        item.clearPending();
        item.setExpanded(true);
        item.setActive(false);
        item.setVariant(-1);
        item.setHidden(true);
	}

	/**
	 * Runs a fuzzy search on the item's key, copies every resulting word in order, restores the
	 * saved index and replies with the list.
	 */
	private void sendWordList(WordItem wordItem)
	{		
		ArrayList list;
		int count;
		
		// The index is read before fuzzySearch replaces the list.
		int position = this.service.lookup.getCurrentIndex();
		
		// Searching records around the word
		this.service.lookup.fuzzySearch(wordItem.getKey(), 10, 1);

		// count is taken after the search, so the reply holds the search result rather than the
		// earlier list.
		count = this.service.lookup.getCount();
		list = new ArrayList(count);
		
		for (int index = 0; index < count; index++)
			list.add(this.service.lookup.getWord(index));
		
		// Restoring the previous state of the dictionary word list
		this.service.lookup.selectDictionary(position);
		
		this.service.sendSimilar(this.replyMessage, list);
	}
	
	/**
	 * Handles requests to produce an image of formatted translations
	 * */
	public final void translateAsImage(String word, String mode, int width, int height)
	{
		// Zero or negative sizes are rejected before any lookup; dispatch turns the exception into
		// a bad-parameter reply.
		if (width <= 0)
			throw new IllegalArgumentException("\"width\" param must be greater 0");
		if (height <= 0)
			throw new IllegalArgumentException("\"height\" param must be greater 0");
	
		// The display width is set before translate runs, so it is in effect while the page is
		// rendered.
		AppSettings.setDisplayWidth(width);
		
		this.translate(word, mode, new ImageResultCallback(this, width, height, mode));
	}

	/**
	 * Handles requests to produce formatted translations of the given word as text
	 * */
	public final void translateAsText(String word, String mode)
	{
		this.translate(word, mode, new TextResultCallback(this, mode));
	}
}
