/*
 * Turns a linked list of dictionary blocks, starting at source's head, into HTML that is appended
 * piece by piece to the TranslationRenderer view. reset prepares the list first: it marks web and
 * e-mail text as mergeable, either merges same-style text blocks or splits them where separators
 * meet word characters, and sets the startsParagraph and isHidden flags. formatBlock reads those
 * flags. render walks the list and lets formatBlock write tags for each block type: paragraphs,
 * tables, collapsible sections, script links, sound icons and images. In normal font mode, text
 * holding transcription characters is drawn to bitmaps by renderPhonetic and flushSpans and
 * embedded as base64 PNG images.
 */
package com.evrivo.translation.formatter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.LocalImageServer;
import com.evrivo.core.ResourceLoader;
import com.evrivo.core.TextRenderer;
import com.evrivo.image.ImageCache;
import com.evrivo.oald.settings.SettingsActivity;
import com.evrivo.sound.SoundIconCache;
import com.evrivo.sound.SoundType;
import com.evrivo.translation.FontMode;
import com.evrivo.translation.SegmentList;
import com.evrivo.translation.SldStyleInfo;
import com.evrivo.translation.TextDirection;
import com.evrivo.translation.TranslationRenderer;
import com.evrivo.translation.WordHighlighter;
import com.evrivo.translation.block.Block;
import com.evrivo.translation.block.BlockType;
import com.evrivo.translation.block.HideBlock;
import com.evrivo.translation.block.HideControlBlock;
import com.evrivo.translation.block.ImageBlock;
import com.evrivo.translation.block.LabelBlock;
import com.evrivo.translation.block.LinkBlock;
import com.evrivo.translation.block.MediaBlock;
import com.evrivo.translation.block.ParagraphBlock;
import com.evrivo.translation.block.PopupImageBlock;
import com.evrivo.translation.block.TableBlock;
import com.evrivo.translation.block.TableCellBlock;
import com.evrivo.translation.block.TableRowBlock;
import com.evrivo.translation.block.TextBlock;
import com.evrivo.translation.block.TypedBlock;
import com.evrivo.translation.block.UrlBlock;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

/**
 * Writes HTML for one translation through the view, reading and rewriting the block list held in
 * source.
 */
public final class TranslationFormatter extends Renderer {
	/**
	 * Receives all output through appendOutput and supplies styles, font mode, character classes,
	 * settings, the dictionary and the current word item.
	 */
	private TranslationRenderer view;

	/**
	 * The source list is handed to the base class, and render, reset and collect read it back from
	 * there as source.
	 */
	public TranslationFormatter(TranslationRenderer view, SegmentList source) {
		super(source);
		this.view = view;
	}

	/**
	 * Skips the run of paragraph-starting text blocks and returns the first block after it, or
	 * null. With highlight each skipped block is marked highlighted.
	 */
	public static Block advanceTextBlocks(Block next, boolean highlight) {
		// The loop stops at the first null block, non-text block or block without startsParagraph,
		// so a phonetic block also ends the run.
		while ((null != next) && (next.type == BlockType.BlockTypeText)
				&& next.startsParagraph) {
			if (highlight) {
				next.isHighlighted = true;
			}

			next = next.next;
		}
		
		// For example, with text(start), text(start), paragraph, the call returns the paragraph
		// block, and with highlight both text blocks are marked.
		return next;
	}
	
	public static String collectText(TextBlock firstChild, boolean hidden) {
		// With hidden set, a visible first block yields null. Without it, firstChild is never read
		// here, so the loop alone decides and a null firstChild gives an empty string.
		if (hidden && !firstChild.isHidden) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		Block next = firstChild;
		// With hidden the run also ends at the first visible block. A first block without
		// startsParagraph gives an empty string.
		while ((null != next) && (next.type == BlockType.BlockTypeText)
				&& (next.startsParagraph)
				&& ((!hidden) || (hidden && next.isHidden))) {
			builder.append(next.text);
			next = next.next;
		}
		return builder.toString();
	}

	/**
	 * Returns the block's own text, HTML-escaped when forPopup is set. In normal font mode, text
	 * with a transcription character, or any phonetic text, is replaced by image markup.
	 */
	private String formatText(TextBlock firstChild,
			boolean forPopup, boolean isPhonetic) {
		String pString;

		// convert all characters to html represenation
		// handle the cases / and \n
		if (forPopup) {
			StringBuffer pStorage = new StringBuffer();
			for (int i = 0; i < firstChild.text.length(); i++) {
				appendEscaped(pStorage, firstChild.text.charAt(i));
			}
			pString = pStorage.toString();
		} else {
			// Unescaped, so any '<' or '&' in the text reaches the HTML as it stands.
			pString = firstChild.text;
		}
        
        // in normal font mode text with transcription characters is rendered as images
        if (view.getFontMode() == FontMode.MODE_NORMAL) {
            // Once any character is a transcription character, the flag stays true for the rest of
            // the loop, so a single such character anywhere sends the whole block to
            // renderPhonetic.
            boolean isTranscription = false;
            for (int i = 0; i < firstChild.text.length(); i++) {
                if (isTranscription || view.isTranscriptionChar(firstChild.text.charAt(i)))
                    isTranscription = true;
                else
                    isTranscription = false;
            }
            if (isTranscription || isPhonetic)
                pString = renderPhonetic(firstChild);
        }

		return pString;
	}

    /**
     * Returns inline SVG markup with the width and height rewritten, or null when the API level is
     * below 14, the data is null or no "<svg " tag is found. The caller then falls back to an img
     * tag.
     */
    private String svgMarkup(byte[] data, ImageBlock block, float scale) {

        String svg = null;
        // Locks on view, so concurrent markup building on the same view runs one call at a time.
        synchronized (view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                if (data != null) {
                    StringBuilder sb = new StringBuilder(data.length);
                    for (byte b : data) {
                        // Each byte is cast to one char to build a searchable string.
                        sb.append((char) b);
                    }

                    int startPos = sb.indexOf("<svg ");
                    if (startPos >= 0) {
                        // Everything before the first "<svg " is dropped, so a leading XML
                        // declaration or doctype does not end up inside the HTML.
                        StringBuilder svgTag = new StringBuilder(sb.substring(startPos));
                        svgTag = resizeSvgAttr(svgTag, "width", block.width, scale);
                        svgTag = resizeSvgAttr(svgTag, "height", block.height, scale);
                        svg = svgTag.toString();
                    }
                }
            }
        }
        return svg;
    }
    
    private static StringBuilder resizeSvgAttr(StringBuilder svg, String attrName, float value, float scale) {
        
        try {
            // Rewrites the value between the first pair of quotes that follows the first
            // occurrence of attrName. For example, width 20 with scale 1.5 becomes width="30.0px",
            // and a negative value becomes "auto".
            int attrStartPos = svg.indexOf(attrName);
            int attrValueStartPos = svg.indexOf("\"", attrStartPos) + 1;
            int attrValueEndPos = svg.indexOf("\"", attrValueStartPos);
            svg.replace(attrValueStartPos, attrValueEndPos, cssSize(value, scale));
            
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e("shdd", "TranslationFormatter::changeSvgSize", ex);
        }

        return svg;
    }

	/**
	 * Used for text and phonetic blocks that do not start a paragraph. Their text is escaped
	 * (forPopup true) and wrapped in a span whose class S<n> comes from the style index.
	 */
	private void writeStyledText(TextBlock info) {
		view.appendOutput("<span class=\"S");
		view.appendOutput(String.valueOf(info.styleIndex));
		view.appendOutput("\">");
		view.appendOutput(formatText(info, true, false));
		view.appendOutput("</span>");
	}

	private static void appendEscaped(StringBuffer buffer, char chr) {
		// Only these characters are changed. '&' and quotes pass through unchanged.
		switch (chr) {
		case '<':
			buffer.append("&lt;");
			break;
		case '>':
			buffer.append("&gt;");
			break;
		case '/':
			// <wbr> after each slash lets long paths and URLs wrap at their slashes.
			buffer.append("/<wbr>");
			break;
		case '\r':
		// Each of '\r' and '\n' gives its own <br>, so "\r\n" produces two line breaks.
		case '\n':
			buffer.append("<br>");
			break;
		default:
			buffer.append(chr);
		}
	}

    /**
     * Draws the styled text gathered in state into one or more bitmaps and appends each as an
     * inline PNG img. It then clears state.text so that the next run starts empty. With nothing
     * gathered it returns at once, so extra calls do nothing.
     */
    private static void flushSpans(StringBuffer buffer, StyleState state, boolean closePara) {
        if (state.text.length() <= 0) {
            return;
        }

        int displayW = AppSettings.getDisplayWidth() - 10;
        // A display width below 10 makes displayW negative, so 400 is used instead.
        if (displayW < 0) displayW = 400;
        
        
        TextRenderer renderer = TextRenderer.getInstance();
	    float scale = renderer.getScale();
        boolean isMiniPhonTrans = (state.textSize > 2);
		float scaledFontSize = AppHelper.getScaledFontSize();
        
		// A style text size above 2 is used as the font size. Otherwise 16 is used, and both are
		// then multiplied by the user's scaled font size.
		float fontSize = isMiniPhonTrans ? state.textSize : 16;
		fontSize *= scaledFontSize;

        // For example, with textSize 0, scaledFontSize 1 and scale 2, fontSize is 16 and imageSize
        // 32. With textSize 10, imageSize is 10*2*1*1.29 = 25.8.
        float imageSize = (isMiniPhonTrans) ? state.textSize * scale * scaledFontSize * 1.29f : fontSize *  scale;
        float fontHeight = 43;

        // With fontSize 16, bottomIndent is (43-16)/4.375 ≈ 6.17, so an inline image gets
        // margin-bottom of about -3.83px, which lowers it toward the text baseline.
        float bottomIndent = (fontHeight - fontSize) / 4.375f;
        
	    List<Bitmap> bitmaps = renderer.renderLines(state.text, imageSize, displayW);
	    
		for (Bitmap bitmap : bitmaps) {
			// Dividing by the renderer scale turns bitmap pixels back into CSS pixels. For
			// example, a 200-pixel-wide bitmap at scale 2 gets width 100.
			int width = (int) (bitmap.getWidth() / scale);
			String base64 = com.android.vending.expansion.zipfile.a.a(bitmap);
			
			buffer.append("<img width='");
			buffer.append(width);
			buffer.append("' src=\"data:image/png;base64,");
            if(closePara){ // block stands on its own line: no bottom margin
                buffer.append(base64 + "\" style=\"margin-bottom:0px;\"/>");
            } else {
                buffer.append(base64 + "\" style=\"margin-bottom:-").append(10 - bottomIndent).append("px;\"/>");
            }

			// The bitmap is recycled once its encoded string exists, because the HTML holds only
			// the base64 data.
			bitmap.recycle();
		}

		state.text.clear();
	}

    // image kept in an external resource addressed by dictionary, number and key
    private static boolean hasLocalSource(ImageBlock block) {
        // All five conditions must hold. A non-negative start or end offset always sends the image
        // to the blob path instead.
        return (block.startOffset < 0) && (block.endOffset < 0) && !TextUtils.isEmpty(block.imageKey) && (block.dictionaryId > 0) && (block.imageNumber >= 0);
    }
    
    /**
     * Same shape as hasLocalSource, for the alternative image's key, dictionary and number.
     */
    private static boolean hasAltSource(ImageBlock block) {
        return (block.startOffset < 0) && (block.endOffset < 0) && !TextUtils.isEmpty(block.altImageKey) && (block.altDictionaryId > 0) && (block.altImageNumber >= 0);
    }
    
    private String toImageUrl(String pos) {
        return offsetImageUri(pos, 0, 0).replaceFirst("http", "image");
    }

    /**
     * Same swap as toImageUrl, for an image addressed by dictionary, number and key.
     */
    private String imageUrl(int dictId, int imageId, String key) {
        return numberImageUri(dictId, imageId, key).replaceFirst("http", "image");
    }   
    
    /**
     * Uses the image cache's loader for the dictionary and falls back to the open dictionary's
     * loader when the cache has none. The cached image id is passed as the text argument, with
     * size 0 by 0.
     */
    private String numberImageUri(int dictionaryId, int imageNumber, String key) {
        ImageCache imageCache = view.getAppState().getImageCache();
        ResourceLoader loader = imageCache.getImageData(dictionaryId);
        int imageId = imageCache.findImageId(dictionaryId, imageNumber, key);

        if (loader == null)
            loader = view.getDictionary().getResourceLoader();

        return LocalImageServer.forHost(loader).buildImageUri(dictionaryId, imageNumber, new SpannableStringBuilder(String.valueOf(imageId)),0, 0).toString();
    }
    
    private String offsetImageUri(String pos, int width, int height) {
      	// Dictionary and image number are -1, and the blob position string is passed in their
      	// place as the text argument.
      	return LocalImageServer.forHost(view.getDictionary().getResourceLoader()).buildImageUri(-1, -1, new SpannableStringBuilder(pos), width, height).toString();
    }

    /**
     * Walks forward or backward past blocks that are not of the text type or have null text.
     * Phonetic blocks are skipped as well. Returns null at either end of the list.
     */
    private static Block neighborBlock(Block start, boolean isNext) {
        Block neighbor = null;
        if (start != null) {
            neighbor = isNext ? start.next : start.previous;
            while (neighbor != null && (neighbor.type != BlockType.BlockTypeText || neighbor.text == null)) {
                neighbor = isNext ? neighbor.next : neighbor.previous;
            }
        }

        return neighbor;
    }
    
    private static String cssSize(float pxSize, float scale) {
        // For example, 20 with scale 1.5 gives "30.0px", 0 gives "0.0px", and -1 gives "auto".
        return pxSize < 0 ? "auto" : 
            String.valueOf(pxSize * scale) + "px";
    }
    
    /**
     * Builds HTML in which plain characters are escaped directly into buffer while transcription
     * characters, or every character of a phonetic block, are gathered with their styles in state
     * and drawn to images by flushSpans. The two kinds keep their order in the output.
     */
    private String renderPhonetic(TextBlock block) {
        StringBuffer buffer = new StringBuffer();
        StyleState   state  = new StyleState();

        boolean closePara = false;
        boolean isPhonetic = block.type == BlockType.BlockTypePhonetic;
        
        if (isPhonetic) {
            Block previous = neighborBlock(block, false);
            Block next     = neighborBlock(block, true);
            
            // A phonetic block stands on its own line when no text neighbour exists on a side, or
            // when that neighbour contains a newline. Only then is closePara true, and its images
            // get a zero bottom margin.
            boolean startsLine = previous == null || previous.text.contains("\n");
            boolean endsLine   = next == null     || next.text.contains("\n");
            
            closePara = startsLine && endsLine;
        }

        char[] chars = block.text.toCharArray();
        // Reads mLength characters, which after a split in reset is the length of this block's
        // part.
        int    limit = block.mLength;
        boolean transcriptionChar = false;
        boolean transcriptionPair = false;
        boolean wasStyled = false;
        
        for (int i = 0; i < limit; i++) {
            char chr = chars[i];
            char next = i + 1 < limit ? 
                    chars[i + 1] : 0;

            if (!isPhonetic) {
                transcriptionChar = view.isTranscriptionChar(chr);
                transcriptionPair = (transcriptionChar && 
                     com.android.vending.expansion.zipfile.a.a(next)) ||
                     (com.android.vending.expansion.zipfile.a.a(next) &&
                     view.isTranscriptionChar(next));
                
                // plain text after styled characters: write the pending images first
                if (wasStyled && !transcriptionChar && !transcriptionPair) {
                    flushSpans(buffer, state, closePara);
                }
            }
            if (chr == '\n') { // line break char
                // Pending images are written before the line break so that they stay on the line
                // they belong to.
                flushSpans(buffer, state, closePara);
                buffer.append("<BR>");
            } else if (isPhonetic || transcriptionChar || transcriptionPair) {
                SpannableStringBuilder span = state.text;
                // a leading combining mark needs a base character
                if (chr == 0x0317) {
                	// Only at index 0. Later in the block, the character before it already serves
                	// as the base.
                	if (i == 0) {
                		state.text.append(" ");
                	}
                }
                
                SldStyleInfo info = view.getStyle(block.styleIndex);
                // Set for every gathered character. The value from the last character before a
                // flush decides the image size.
                state.textSize = info.getTextSize();
                        
                span.append(chr);
                if (transcriptionPair) {
                    span.append(next);
                    // The second character of a pair is consumed here, so the loop skips it and
                    // does not process it a second time.
                    i++;
                }

                // Every span below covers exactly the one or two characters just appended.
                int spanLength = transcriptionPair ? 2 : 1;
                
                // Style level 1 gives subscript and level 2 gives superscript. Other levels add
                // neither.
                if (info.getLevel() == 1) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span on its own characters while the
                    // builder keeps growing.
                    span.setSpan(new SubscriptSpan(),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (info.getLevel() == 2) {
                    span.setSpan(new SuperscriptSpan(),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Phonetic blocks never get bold.
                if (info.isBold() && !isPhonetic) {
                    span.setSpan(new StyleSpan(Typeface.BOLD),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (info.isItalic()) {
                    span.setSpan(new StyleSpan(Typeface.ITALIC),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (info.isUnderline()) {
                    span.setSpan(new UnderlineSpan(),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Size code 2 gives 1.25 times the size and code 1 gives 0.8 times. Codes above 2
                // are handled as point sizes in flushSpans instead.
                if (info.getTextSize() == 2) {
                    span.setSpan(new RelativeSizeSpan(1.25f),
                    span.length() - spanLength, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (info.getTextSize() == 1) {
                    span.setSpan(new RelativeSizeSpan(0.8f),
                        span.length() - spanLength,
                            span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The alpha byte is forced to opaque, so a stored colour of 0x336699 is drawn as
                // 0xff336699.
                span.setSpan(new ForegroundColorSpan(0xff000000 | info.getColor()),  
                    span.length() - spanLength, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                appendEscaped(buffer, chr);
            }
            // For phonetic blocks both flags stay false, so this value is never true when it is
            // next read.
            wasStyled = transcriptionChar || transcriptionPair;
        } // for

        // Writes any images still gathered at the end of the block.
        flushSpans(buffer, state, closePara);
        return buffer.toString();
    }

    @Override
	public final void render() {
		// look at the blocks sequentially
		Block current = source.getHead();

		// formatBlock does not relink blocks, so following next reaches every block from the head.
		while (current != null) {
			formatBlock(current);
			current = current.next;
		}
	}

	// format a block of data
	public final void formatBlock(Block block) {
		// Block types not listed here produce no output.
		switch (block.type) {
		case BlockTypeText: {
			if (block.startsParagraph) {
				TextBlock info = (TextBlock) block;
				boolean linked = true;
				// True when the previous block is a hidden paragraph-start text block. Its anchor
				// is already open, so no second anchor is opened and this block writes its own
				// span.
				boolean continuesRun = info.previous != null
						&& info.previous.type == BlockType.BlockTypeText
						&& info.previous.isHidden
						&& info.previous.startsParagraph;

				if (info.isHidden && !continuesRun && !info.mergeable) {
					Block next = info;

					// linked stays true only if every block in the hidden run isSameAs the first.
					// The anchor then carries the style class and the inner span is left out.
					while ((null != next) && (next.type == BlockType.BlockTypeText)
							&& (next.isHidden) && (next.startsParagraph)) {
						linked &= next.isSameAs(info);
						next = next.next;
					}

					// info is hidden at this point, so a null title never comes back here. The
					// title covers the text of the whole run.
					String title = collectText(info, true);

					if (title != null) {
						view.appendOutput("<a onClick=\"");
						// The link calls g() with the URL-encoded text of the whole run and the
						// block's language.
						view.appendOutput("g('" + URLEncoder.encode(title) + "',"
								+ info.language + ");");
						view.appendOutput("\"");
						if (linked) {
							view.appendOutput(" class=\"S");
							view.appendOutput(String.valueOf(info.styleIndex));
							view.appendOutput("\"");
						}

						view.appendOutput("/>");
					}
				} else {
					// Blocks that do not open an anchor always write their own style span.
					linked = false;
				}

				if (info.mergeable) {
					// web address or e-mail address
					view.appendOutput("<a onClick=\"javascript: window.location='");
					String text = info.text.trim();
					if (text.contains("@")) {
						view.appendOutput("mailto:");
					} else {
						if (text.startsWith("http://"))
							text = text.substring(7);
						view.appendOutput("http://");
					}
					String encodedText = URLEncoder.encode(text);
					view.appendOutput(encodedText);
					view.appendOutput("'\">");
				}
				
				if (!linked) {
					view.appendOutput("<span class=\"S");
					view.appendOutput(String.valueOf(info.styleIndex));
					view.appendOutput("\">");
				}
				
				// The <hl> tag wraps text that advanceTextBlocks or the highlighter has marked.
				if (info.isHighlighted)
					view.appendOutput("<hl>");
				
				view.appendOutput(formatText(info, false, false));

				if (info.isHighlighted)
					view.appendOutput("</hl>");
				
				if (!linked) {
					view.appendOutput("</span>");
				}
				
				if (info.mergeable)
					view.appendOutput("</a>");
				
				// True when the next block does not continue the hidden run, so the anchor closes
				// at the run's last block. A mergeable block has closed its own anchor above.
				boolean endsHiddenRun = info.next == null || info.next.type != BlockType.BlockTypeText ||
					!info.next.isHidden || !info.next.startsParagraph;
				if (info.isHidden && endsHiddenRun && !info.mergeable)
					view.appendOutput("</a>");
			} else {
				writeStyledText((TextBlock) block);
			}
			break;
		}

		case BlockTypePhonetic: {
			// Paragraph-start phonetic text goes through formatText with isPhonetic set. In normal
			// font mode it always becomes images, and in other modes it is written as raw text.
			if (block.startsParagraph) {
				TextBlock info = (TextBlock) block;
				view.appendOutput("<span class=\"S");
				view.appendOutput(String.valueOf(info.styleIndex));
				view.appendOutput("\">");
				view.appendOutput(formatText(info, false, true));
				view.appendOutput("</span>");
			} else {
				writeStyledText((TextBlock) block);
			}
			break;
		}
		case EBlockTypeParagraph: {
			ParagraphBlock info = (ParagraphBlock) block;

			if (info.isClosing) {
				view.appendOutput("</DIV>");
			} else {
				StringBuilder tag = new StringBuilder();
				tag.append("<DIV ");

				// The side margin, indent, top and bottom margins are in em: values 2, -1, 0, 1
				// give 2em, -1em, 0em, 1em.
				String directionStyle = String.format(
						info.direction == TextDirection.eTextDirection_RTL
								? "style=\"direction: rtl; unicode-bidi: embed; margin-right: %dem; text-indent: %dem; margin-top: %dem; margin-bottom: %dem;"
								: "style=\"direction: ltr; margin-left: %dem; text-indent: %dem; margin-top: %dem; margin-bottom: %dem;",
										info.margin, info.indent,
										info.marginTop, info.marginBottom);

				tag.append(directionStyle);
				// Alignment codes 0 to 3 give left, center, right and justify. Any other code
				// writes no text-align.
				switch (info.alignment) {
				case 0:
					tag.append("text-align:left;");
					break;
				case 1:
					tag.append("text-align:center;");
					break;
				case 2:
					tag.append("text-align:right;");
					break;
				case 3:
					tag.append("text-align:justify;");
					break;
				default:
					break;
				}
				tag.append("\">");
				view.appendOutput(tag.toString());
			}
			break;
		}
		case EUiElement: {
		    // refreshInApp acts only while the word item reports that it has not been refreshed
		    // yet.
		    if ("InApp".equals(((UrlBlock)block).elementType)) {
		        refreshInApp();
		    }
		    break;
		}
		case EInfoBlock: {
		    if ("InApp".equals(((TypedBlock)block).infoType)) {
		        refreshInApp();
		    }
		    break;
		}
		case EBlockTypeLabel: {
			LabelBlock info = (LabelBlock) block;
			if (info.isClosing) {
				view.appendOutput("</a>");
			} else {
				// The label is HTML-encoded so that quotes or angle brackets in it cannot end the
				// name attribute.
				view.appendOutput("<a name=\"").appendOutput(TextUtils.htmlEncode(info.label)).appendOutput("\">");
			}

			break;
		}
		case EBlockTypeTable: {
			TableBlock info = (TableBlock) block;

			if (info.isClosing) {
				view.appendOutput("</table>");
			} else {
				view.appendOutput("<table cellpadding=\"2%\" style=\"border-collapse: collapse;");
				// The border flag only adds a full width here. Borders themselves come from the
				// style of each cell.
				if (info.hasBorder)
					view.appendOutput(" width: 100%;");
				view.appendOutput("\">");
			}
			break;
		}
		case EBlockTypeTableRow: {
			TableRowBlock info = (TableRowBlock) block;
			if (info.isClosing) {
				view.appendOutput("</tr>");
			} else {
				view.appendOutput("<tr>");
			}
			break;
		}
		case EBlockTypeTableColumn: {
			TableCellBlock info = (TableCellBlock) block;
			if (info.isClosing) {
				view.appendOutput("</td>");
			} else {

				StringBuilder table = new StringBuilder("<td");
				// A zero or negative span omits the attribute.
				if (info.rowSpan > 0) {
					table.append(" rowspan=\"").append(String.valueOf(info.rowSpan)).append("\"");
				}
				if (info.colSpan > 0) {
					table.append(" colspan=\"").append(String.valueOf(info.colSpan)).append("\"");
				}
				if (!TextUtils.isEmpty(info.width)) {
					table.append(" width=\"").append(info.width).append("\"");
				}


				table.append(" style=\"");
				// Written as they stand, so the border colour and background must be hex digits
				// without '#'.
				table.append("border-style: ").append(info.borderStyle).append(";");
				table.append("border-width: ").append(info.borderWidth).append("px;");
				table.append("border-color: #").append(info.borderColor).append(";");
				table.append("background: #").append(info.background).append(";");

				// Alignment codes outside 0 to 2 and vertical codes outside 0 to 2 leave that
				// property out.
				if (info.alignment == 0) {
					table.append("text-align:left;");
				} else if (info.alignment == 1) {
					table.append("text-align:center;");
				} else if (info.alignment == 2) {
					table.append("text-align:right;");
				}
				if (info.verticalAlignment == 0) {
					table.append("vertical-align:middle;");
				} else if (info.verticalAlignment == 1) {
					table.append("vertical-align:top;");
				} else if (info.verticalAlignment == 2) {
					table.append("vertical-align:bottom;");
				}
				table.append("\"");

				table.append(">");
				view.appendOutput(table.toString());
			}
			break;
		}
		case EBlockTypeHide: {
			HideBlock info = (HideBlock) block;

			if (info.isClosing) {
				view.appendOutput("</DIV>");
			} else {
				// The body DIV is opened only for a non-empty title that is not expanded. Its id
				// hide-body-<indent> is the id that the MyShowHide calls written by hide-control
				// blocks refer to.
				if (!TextUtils.isEmpty(info.title)) {
					if (!info.expanded) {
						view.appendOutput("<DIV class=\"").appendOutput(info.title)
						.appendOutput("\" id=\"hide-body-")
						.appendOutput(String.valueOf(info.indent))
						.appendOutput("\"");

						view.appendOutput(" name=\"")
						.appendOutput(info.title).appendOutput("\" ");  
						// A title of "taboo" is always displayed. Other titles are displayed only
						// when view.shouldShowTag allows it.
						if (info.title.equals("taboo")) { 
							view.appendOutput(" style=\"display: inline;\">");
						} else if (view.shouldShowTag(info.title)) {
							view.appendOutput(" style=\"display: inline;\">");
						} else {
							view.appendOutput(" style=\"display: none;\">");
						}
					}
				}

				// Checked for every opening hide block, with or without a title, so the word item
				// learns that hidden tags exist.
				if (view.shouldHideTag(info.title)) {
					view.getWordItem().setHasHiddenTags(true);
				}
			}
			break;
		}
		case EBlockTypeHideControl: {
			HideControlBlock info = (HideControlBlock) block;

			// The closing control block ends the clickable header and opens a body DIV that starts
			// hidden. That DIV stays open for the blocks that follow.
			if (info.isClosing) {
				view.appendOutput("</DIV>");

				view.appendOutput("<DIV class=\"")
				.appendOutput(info.title)
				.appendOutput("\" id=\"hide-body-")
				.appendOutput(String.valueOf(info.indent))
				.appendOutput("\" style=\"display: none;\">");
			} else {
				// The header's click passes its own id and the body id to MyShowHide, so the page
				// script can toggle that body.
				view.appendOutput("<DIV id=\"hide-head-")
				.appendOutput(String.valueOf(info.endIndent));
				view.appendOutput("\" style=\"cursor: pointer; display: inline;\" onclick=\"MyShowHide(\'hide-head-");
				view.appendOutput(String.valueOf(info.endIndent))
				.appendOutput("\', \'hide-body-")
				.appendOutput(String.valueOf(info.indent))
				.appendOutput("\');\">");
			}
			break;
		}
		case EBlockTypeInvisibleSeparator: {
			view.appendOutput("<span class=\"fs\"> </span>");
			break;
		}
		case EBlockTypeLink: {
			LinkBlock info = (LinkBlock) block;

			if (!info.isClosing) {
				view.appendOutput("<a onClick=\"");
				// The call reads l(dictionaryId, wordRef, actionIndex, target, label). target 1
				// becomes 'true' and any other value 'false'.
				view.appendOutput("l(").appendOutput(info.dictionaryId)
				.appendOutput(",").appendOutput(info.wordRef)
				.appendOutput(",").appendOutput(info.actionIndex)
				.appendOutput(",")
				.appendOutput(info.target == 1 ? "'true'" : "'false'")
				.appendOutput(",'").appendOutput(URLEncoder.encode(info.label))
				.appendOutput("');\">");
			} else {
				view.appendOutput("</a>");
			}
			break;
		}
		case EBlockTypeSound: {
			MediaBlock info = (MediaBlock) block;

			if (!info.isClosing) {
				// No icon is written only when all four hold: a sound dictionary is set, a sound
				// type is set, that type is hidden in the settings, and that dictionary is hidden.
				if ((info.soundDictionaryId != 0 && info.soundType != null && SettingsActivity
						.isSoundTypeHidden(view.getContext(),
								SoundType.fromName(info.soundType)))
						&& SettingsActivity.isSoundDictionaryHidden(view.getContext(), info.soundDictionaryId)) {
				} else {

					Resources resources = view.getContext().getResources();
					boolean alignSVGToMiddle = resources.getBoolean(R.bool.alignSVGToMiddle);
					boolean loadAssets = resources.getBoolean(R.bool.loadSoundIconFromAssets);

					// For example, a scaled font size of 1.5 gives a 24-pixel square icon.
					int size16dp = (int) Math.floor(AppHelper.getScaledFontSize() * 16);

					view.appendOutput("<img src=\"");
					if (loadAssets) {
						view.appendOutput("file:///android_asset/sound");

						// From assets, "enUS" and "enUK" pick sound_en_us.png and sound_en_uk.png.
						// Any other or empty type uses sound.png.
						String localeStr = info.soundType;
						if (!TextUtils.isEmpty(localeStr)) {
							if (localeStr.equals("enUS")) {
								view.appendOutput("_en_us");
							} else if (localeStr.equals("enUK")) {
								view.appendOutput("_en_uk");
							}
						}

						view.appendOutput(".png");
					} else {
						view.appendOutput("data:image/png;base64,");
						String iconUri;
						if (!TextUtils.isEmpty(info.soundType)) {
							iconUri = SoundIconCache.getIconUri(view
									.getContext(), SoundType
									.fromName(info.soundType));
						} else {
							iconUri = SoundIconCache.getIconUri(view
									.getContext(),
									SoundType.SOUND_DEFAULT);
						}
						// Appended right after the base64 data prefix, so the cache's value must
						// be the encoded image data.
						view.appendOutput(iconUri);
					}
					view.appendOutput("\"");
					view.appendOutput(" border=\"0\" width=\"")
							.appendOutput(String.valueOf(size16dp))
							.appendOutput("\" height=\"")
							.appendOutput(String.valueOf(size16dp))
							.appendOutput("\"");
					if (alignSVGToMiddle) {
						view.appendOutput(" align=\"absmiddle\" alt=\"sound\"");
					}
					view.appendOutput(" onClick=\"");
					// External sounds call e() with the URL-encoded key; others call s() with
					// this dictionary's id.
					if (info.soundDictionaryId != 0 && info.soundKey != null) {
						view.appendOutput("e(").appendOutput(info.dictionaryId)
								.appendOutput(",").appendOutput(info.soundDictionaryId)
								.appendOutput(",'")
								.appendOutput(URLEncoder.encode(info.soundKey))
								.appendOutput("');");
					} else {
						view.appendOutput("s(")
								.appendOutput(view.getDictionary().getCurrentIndex())
								.appendOutput(",")
								.appendOutput(info.soundIndex)
								.appendOutput(");");
					}
					view.appendOutput("\"/>");
				}
			}
			break;
		}
		case EBlockPopupImage: {
		    PopupImageBlock info = (PopupImageBlock) block;
		    if (info.isClosing) {
		        view.appendOutput("</a>");
		    } else {
        	    // Mirrors hasLocalSource but checks only startOffset. The anchor opened here wraps
        	    // the blocks up to the closing popup block.
        	    String imageUrl = info.startOffset < 0 && !TextUtils.isEmpty(info.imageKey)
        	            && info.dictionaryId > 0 && info.imageNumber >= 0 ? 
        	            imageUrl(info.dictionaryId, info.imageNumber, info.imageKey) :
        	            toImageUrl(String.valueOf(info.startOffset));
        	    
				view.appendOutput("<a href=\"");
				view.appendOutput(imageUrl);
				view.appendOutput("\">");
		    }
		    
		    break;
		}
		case EBlockTypeImage: {
            ImageBlock info = (ImageBlock) block;

            if (!info.isClosing) {
                boolean alignRight = view.getContext().getResources()
                        .getBoolean(R.bool.enableRightImageAligment);

                // When the alternative image's dictionary is not ready, a placeholder SVG is shown
                // that links to the alternative image.
                if (hasAltSource(info) && !view.getAppState().isImageReady(info.altDictionaryId)) {
                    float displ = AppHelper.getScaledFontSize();
                    // For example, a scaled font size of 1.7 gives 1.62, so the placeholder is
                    // (int)(108*1.62) = 174 pixels on each side.
                    float scaledFontSize = displ / 1.7f * 1.62f;

                    view.appendOutput("<a href=\"");
                    view.appendOutput(imageUrl(info.altDictionaryId, info.altImageNumber, info.altImageKey));
                    view.appendOutput("\">");

                    view.appendOutput("<img style=\'");
                    view.appendOutput("width:");
                    view.appendOutput((int)(108 * scaledFontSize));
                    view.appendOutput("px; height:");
                    view.appendOutput((int)(108 * scaledFontSize));
                    view.appendOutput("px;' src=\"");
                    view.appendOutput("file:///android_asset/stub-svg.svg");
                    view.appendOutput("\"");

                    if (alignRight) {
                        view.appendOutput(" align=\"right\" ");
                    }
                    view.appendOutput(" />");
                    view.appendOutput("</a>");

                } else {

                    byte[] imageData;
                    if (hasLocalSource(info)) {
                      ImageCache imageCache = view.getAppState().getImageCache();
                      imageData = imageCache.getImageBytes(info.dictionaryId, info.imageNumber, info.imageKey);
                    } else {
                      imageData = view.getDictionary().getBlob(info.startOffset);
                    }

                    // An end offset that is set and differs from the start offset points to a
                    // second image, which the link opens instead.
                    boolean isBackRef = info.endOffset != -1 && info.startOffset != info.endOffset;

                    boolean isVector = AppHelper.isXmlHeader(imageData);

                    BitmapFactory.Options localOptions = new BitmapFactory.Options();
                    if (imageData != null && !isVector) {
                        // Decoding with inJustDecodeBounds fills only outWidth and outHeight
                        // without allocating pixels. Vector data and null data skip this step, so
                        // their sizes stay at the defaults.
                        localOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, localOptions);
                    }

                    // A raster image larger than 64 pixels on either side, or any back-reference,
                    // is shown as a scalable thumbnail. Small rasters and vectors are shown at
                    // full size.
                    boolean thumbnail = isBackRef || imageData != null && !isVector && (localOptions.outWidth > 64 || localOptions.outHeight > 64);
                    boolean fullSize = false;

                    if (!thumbnail) {
                        fullSize = true;
                    }

                    StringBuilder imgHTML = new StringBuilder();

                    float displ = AppHelper.getScaledFontSize();
                    float scaledFontSize = displ / 1.7f * 1.62f;
                    String inlineSvg = null;

                    if (!isVector) {
                        if (thumbnail) {
                            imgHTML.append("<img style='max-width: 100% !important; height:auto;' src=\"");
                        } else {
                            // The decoded pixel height is multiplied by the same factor as the
                            // placeholder. For example, a height of 40 at factor 1.62 gives 64.8.
                            imgHTML.append("<img style='max-width: 100% !important; height:").append(localOptions.outHeight*scaledFontSize).append(";' src=\""); 
                        }
                    } else {
                        inlineSvg = svgMarkup(imageData, info, scaledFontSize);
                        if (TextUtils.isEmpty(inlineSvg)) {
                            imgHTML.append("<img style='");
                            // Only a vector with no declared width is capped at the container
                            // width. Declared sizes go through cssSize.
                            if(info.width < 0) {
                                imgHTML.append("max-width: 100% !important;");
                            }

                            imgHTML.append(" height:").append(cssSize(info.height, scaledFontSize)).append("; width:").append(cssSize(info.width, scaledFontSize)).append(";' src=\"");
                        }
                    }

                    if (TextUtils.isEmpty(inlineSvg)) {
                        // The offset URI also carries the scaled size. For example, width 50 at
                        // factor 1.62 gives 81.
                        Uri imgPath = Uri.parse(hasLocalSource(info) ? numberImageUri(info.dictionaryId, info.imageNumber, info.imageKey) : offsetImageUri((String.valueOf(info.startOffset)), (int)(info.width*scaledFontSize), (int)(info.height*scaledFontSize)));

                        // Only the scheme, authority and path are kept, so the src always uses
                        // http even though link hrefs use image.
                        imgHTML.append((new Uri.Builder()).scheme("http").encodedAuthority(imgPath.getAuthority()).encodedPath(imgPath.getPath()).build().toString());
                        imgHTML.append("\"");

                        // Only thumbnails float right. Full-size images stay inline.
                        if(alignRight && !fullSize) {
                            imgHTML.append(" align=\"right\" ");
                        }
                        imgHTML.append(" />");
                    } else {
                        // inline svg markup takes the place of the img tag
                        imgHTML.append(inlineSvg);
                    }

                    String imgSrc = imgHTML.toString();

                    // Thumbnails shown inline are wrapped in a link to the larger image. The link
                    // prefers the alternative source, then the local source, then the blob offset,
                    // using the end offset for a back-reference.
                    if (thumbnail && info.showInline) {

                        String imgUrl;
                        if (hasAltSource(info)) {
                            imgUrl = imageUrl(info.altDictionaryId, info.altImageNumber, info.altImageKey);
                        } else if (hasLocalSource(info)) {
                            imgUrl = imageUrl(info.dictionaryId, info.imageNumber, info.imageKey);
                        } else {
                            String reference = isBackRef
                             ? String.valueOf(info.endOffset) : String.valueOf(info.startOffset);
                            imgUrl = toImageUrl(reference);
                        }

                        StringBuilder imageLink = new StringBuilder();
                        imageLink.append("<a href=\"").append(imgUrl)
                                .append("\">").append(imgSrc).append("</a>");
                        view.appendOutput(imageLink.toString());
                    } else {
                        view.appendOutput(imgSrc);
                    }
                }
            }
            break;
        }
		default:
			break;
		}
	}

    private void refreshInApp() {
        if (!view.getWordItem().isInAppRefreshed()) {
            view.getWordItem().refreshInApp();
        }
    }

	@Override
	public final void collect(Collection words) {
		// The highlighter receives this formatter and the list head, so the blocks it marks are
		// written with <hl> on the next render.
		WordHighlighter highlighter = new WordHighlighter(view, this);
        highlighter.highlightMatches(words, source.getHead());
	}

	@Override
	public final void flush() {
		super.flush();
	}

	@Override
	public final void reset() {
		// first block
		Block current = source.getHead();

		// preferences
		boolean translateWords = view.getWordItem().isTranslateWordsEnabled();
		boolean translatePhrases = view.getWordItem().isTranslatePhrasesEnabled();

		while (current != null) {
			// Empty blocks and blocks that are neither text nor phonetic skip straight to the
			// isHidden step.
			if (current.mLength > 0
					&& (current.type == BlockType.BlockTypeText || current.type == BlockType.BlockTypePhonetic)) {
				if (current.text.length() > 4
						&& translateWords
						&& (current.text.startsWith("www.")
								|| current.text.contains("@") ||  current.text
								.startsWith("http:"))) {
					// url or e-mail address
					current.mergeable = true;
				}

				// with word or phrase links text blocks are merged instead of split
				if ((translateWords || translatePhrases)
						&& current.type == BlockType.BlockTypeText) {

					// The merged block replaces both previous and current in the list. current
					// then moves to it, so a chain A, B, C of one style becomes AB and then ABC.
					if (current.previous != null && current.previous.mLength > 0 &&
							current.isSameAs(current.previous)) {
						// merge with the previous block of the same style
						Block previous = current.previous;

						final TextBlock inserted = new TextBlock();

						// Only the fields set here carry over. Everything else in the new block
						// keeps the TextBlock defaults.
						inserted.mLength = previous.mLength + current.mLength;
						inserted.text = previous.text.concat(current.text);

						inserted.type = current.type;
						inserted.isHidden = current.isHidden;
						inserted.mergeable = current.mergeable;
						inserted.styleIndex = current.styleIndex;
						inserted.previous = previous.previous;
						inserted.next = current.next;

						if (inserted.previous != null) {
							inserted.previous.next = inserted;
						}

						if (inserted.next != null) {
							inserted.next.previous = inserted;
						}

						current = inserted;
					}

					// In this mode only web and e-mail blocks start a paragraph. The rest are
					// written through writeStyledText, and continue skips the isHidden step.
					current.startsParagraph = current.mergeable;
					current = current.next;
					continue;
				}

				// split where separators and words meet
				boolean separator = view.isSeparator(current.text.charAt(0));

				// A block that starts with a word character is treated as paragraph-start. A block
				// that starts with a separator is not.
				current.startsParagraph = !separator;

				// Only the first change between separator and word character is split here. The
				// new block is linked next, so the outer loop visits it and splits it further. For
				// example, "ab, cd" keeps "ab", and the rest goes to the new block.
				for (int i = 0; i < current.text.length(); i++) {
					if (separator != view.isSeparator(current.text
							.charAt(i))) {
						TextBlock currentInfo = (TextBlock) current;

						if (i < currentInfo.mLength) {
							// split into multiple runs

							TextBlock nextInfo;
							nextInfo = new TextBlock(currentInfo, i);
							currentInfo.mLength = i;
							currentInfo.text = currentInfo.text
									.substring(0, i);

							if (currentInfo.next != null)
								currentInfo.next.previous = nextInfo;

							nextInfo.next = currentInfo.next;
							currentInfo.next = nextInfo;
							nextInfo.previous = currentInfo;

							if (currentInfo.mLength > 0) {
								currentInfo.startsParagraph = !view
										.isSeparator(currentInfo.text.charAt(0));
							}
						}
						// Stops at the first boundary, because the rest now belongs to the new
						// block.
						break;
					}
				}
			}

			// Runs for every block that did not take the merge path above, including empty and
			// non-text blocks.
			current.isHidden = view.isTextBlockMatch(current);
			current = current.next;

		}
	}
}
