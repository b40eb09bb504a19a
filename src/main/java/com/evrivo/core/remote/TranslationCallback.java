/*
 * Collects the engine's rendering output in two forms: HTML through a TranslationRenderer shared
 * by all instances, and plain text through this instance's SpannableTextProcessor. createRenderer
 * picks the renderer for the next entry, and onBlock(0) starts a new output with it.
 * sendBlockToParent feeds each block to both collectors, getHtml and getText read the results, and
 * clear stops both before the next entry.
 */
package com.evrivo.core.remote;

import android.content.Context;

import com.evrivo.core.WordItem;
import com.evrivo.engine.EngineCallback;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.formatter.TruncatingRenderer;
import com.evrivo.translation.text.SpannableTextProcessor;

/**
 * The callback implementation which fetches raw translation data of a word (extracts from the engine)
 * and prepares it to being placed into the result bundle
 * */
final class TranslationCallback implements EngineCallback {

	/**
	 * Static and created by the first constructor, so appendStyle and getHtml work only after an
	 * instance exists.
	 */
	private static TranslationRenderer translator;
	private TruncatingRenderer renderer;
	private SpannableTextProcessor textProcessor;
	private OpenDictionaryAPIService service;

	public TranslationCallback(OpenDictionaryAPIService service)
	{
		this.service = service;

		// The renderer instance is shared and created only once
		if (translator == null) {
			Context context = this.service.getApplicationContext();
			
			translator = new TranslationRenderer(context);
			translator.loadStyles();
		}
		
		// Reads OpenDictionaryAPIService.dictionary, so dictionary must be assigned before this
		// constructor runs.
		this.textProcessor = new SpannableTextProcessor(OpenDictionaryAPIService.dictionary.openFirstDictionary());
	}

	public static void appendStyle(StringBuilder target, int index)
	{
		// index is a style id taken from getSeenIds; the rule goes into target for insertion into
		// the page's style block.
		SldStyleInfo style = translator.getStyle(index);
		
		// Appending a rule to the collection
		TranslationRenderer.appendStyleRule(target, style, index);
	}
	
	public static String getHtml()
	{
		// Opens the output, starts it and reads the whole HTML; call it before clear, which stops
		// the translator.
		translator.openOutput();
		translator.start();
		
		return translator.readText();
	}

	/**
	 * Prepares plain text renderer
	 * */
	public final TruncatingRenderer createRenderer(WordItem wordItem, int maxIndent, int charsLimit)
	{
		// Setting word item to refer to during the parsing process
		translator.setWordItem(wordItem);

        // Replaces the renderer that the next onBlock(0) installs; maxIndent and charsLimit come
        // straight from loadEntry.
        this.renderer = new TruncatingRenderer(translator, maxIndent, charsLimit);

		return this.renderer;
	}

	@Override
	public final void onBlock(int block)
	{
		switch (block)
		{
			// Blocks 0xFFFF and 0xFFFE need no action, and any value not listed is ignored as
			// well.
			case 0xFFFF:
				break;
				
			case 0xFFFE:
				break;
				
			case 0x0000:
				// Initializing translation renderer
				translator.init();
	
				// The renderer is set after init; if createRenderer was not called first, the
				// previous entry's renderer is used again.
				translator.setRenderer(this.renderer);
				
				this.textProcessor.init();
				
				break;
		}
	}

	public final void clear()
	{
		// Both collectors are stopped together; init on the next block 0 starts them again.
		translator.stop();
		this.textProcessor.stop();
	}

	public final String getText()
	{
		// start is called before reading, as getHtml does with the translator.
		this.textProcessor.start();
		
		return this.textProcessor.getSpanText().toString();
	}
	
	@Override
	public final boolean sendBlockToParent(Block block)
	{
		// Passing translated raw binary block to both renderers
		translator.addBlock(block);

		this.textProcessor.processBlock(block);
		
		// Every block is reported as handled.
		return true;
	}
}
