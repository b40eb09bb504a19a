/*
 * Holds the integer attributes of one text style, filled in through setters, and renders them in
 * toString as a CSS declaration block. Flag fields count as on only when they equal 1, and text
 * size and level are small codes mapped to CSS values. Font sizes are read from AppSettings and
 * AppHelper each time toString runs, so the same style can print differently when those settings
 * change.
 */
package com.evrivo.translation;

import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;

import java.util.Locale;

public class SldStyleInfo {
    private int color;
    private int bold;
    private int italic;
    /**
     * RGB sits in the low 24 bits, and the exact value 0xFFFFFFFF means transparent.
     */
    private int backgroundColor;
    /**
     * The values 0, 1 and 2 select the base, smaller and larger percent sizes; any other value
     * multiplies the scaled font size and is printed in points.
     */
    private int textSize;
    private int underline;
    private int strikethrough;
    /**
     * The values 0, 1 and 2 map to baseline, sub and super; any other value emits no
     * vertical-align line.
     */
    private int level;
    private int language;


	/**
	 * Read as a value out of 255: it is divided by 255 when printed.
	 */
	private int backgroundAlpha;

    /**
     * Flags are stored as ints, so only exactly 1 counts as set; values such as 2 or -1 read as
     * false.
     */
    private boolean isStrikethrough() {
        return strikethrough == 1;
    }

    public final int getLanguage() {
        return language;
    }

    public final boolean isUnderline() {
        return underline == 1;
    }

    public final int getColor() {
        return color;
    }

    public final int getLevel() {
        return level;
    }

    public final int getTextSize() {
        return textSize;
    }


    public final boolean isBold() {
        return bold == 1;
    }

    public final boolean isItalic() {
        return italic == 1;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorAlpha(int backgroundColorAlpha) {
        this.backgroundAlpha = backgroundColorAlpha;
    }

    public void setBold(int bold) {
       this.bold = bold;
    }

    public void setColor(int color) {
    	this.color = color;
    }

    public void setColorAlpha(int colorAlpha) { }

    public void setFontFamely(int fontFamely) {}

    public void setFontName(int fontName) {}

    public void setItalic(int italic) {
       this.italic = italic;
    }

    public void setLanguage(int lang) {
    	this.language = lang;
    }

    public void setLevel(int level) {
    	this.level = level;
    }

    public void setStrikethrough(int strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void setStyleMetaType(int styleMetaType) {

    }

    public void setStyleUsage(int styleUsage) { }

    public void setTextSize(int textSize) {
    	this.textSize = textSize;
    }

    public void setUnderline(int underline) {
    	this.underline = underline;
    }

    public void setVisible(boolean visible) {
        
    }

    @Override
    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append("{\n");
        // %06X pads to six uppercase hex digits, so 0xFF prints as #0000FF.
        retVal.append("\tcolor :").append("#").append(String.format("%06X", color)).append(";\n");
        retVal.append("\tbackground-color : ");
        // 0xFFFFFFFF marks transparent. Otherwise the low 24 bits give r, g and b, and alpha is
        // backgroundAlpha/255. For example, 128 prints 0.501961, with a point whatever the
        // locale, as CSS needs.
        retVal.append(backgroundColor == 0xFFFFFFFF ? "transparent" : 
        	String.format(Locale.US, " rgba(%d, %d, %d, %f)",
                (backgroundColor >> 16 & 0xFF),
        	        (backgroundColor >> 8 & 0xFF),
        	            (backgroundColor & 0xFF),
        	                (backgroundAlpha / 255f)));
        retVal.append(";\n");

        if (isBold()) {
            retVal.append("\tfont-weight: bold;\n");
        }
        if (isItalic()) {
            retVal.append("\tfont-style: italic;\n");
        }

        // Font size: percent of the base size for 0..2, points otherwise.
        final int baseTextSize = AppSettings.getFontSize();

        // Calculate two sizes for SMALLER and LARGER parameters
        // according to the current base text size.
        final int smallerSize = (int) (baseTextSize * 0.75);
        // The casts truncate: with a base of 100 the smaller size is 75 and the larger 130, and
        // with a base of 15 they are 11 and 19.
        final int largerSize = (int) (baseTextSize * 1.3);

        retVal.append("\tfont-size: ");
        switch(textSize) {
            case 0:
                retVal.append(baseTextSize).append("%;\n");
                break;
            case 1:
                retVal.append(smallerSize).append("%;\n");
                break;
            case 2:
                retVal.append(largerSize).append("%;\n");
                break;
            default:
                // For example, a scaled size of 1.5 with textSize 8 gives 12, which the next check
                // raises to 13.
                int fontSize = (int)(AppHelper.getScaledFontSize() * textSize);
                if(fontSize == 12){
                	fontSize = 13;
                }
                retVal.append(fontSize).append("pt;");
        }
        switch (level) {
	        case 0:
	            retVal.append("\tvertical-align: baseline;\n");
	            break;
	        case 1:
	            retVal.append("\tvertical-align: sub;\n");
	            break;
	        case 2:
	            retVal.append("\tvertical-align: super;\n");
	            break;
        }
        // With both flags set, the output is "text-decoration: underline line-through;".
        if (isUnderline() || isStrikethrough()) {
        	retVal.append("\ttext-decoration:");
            if (isUnderline()) {
            	retVal.append(" underline");
            }
            if (isStrikethrough()) {
            	retVal.append(" line-through");
            }
            retVal.append(";\n");
        } else {
            retVal.append("\ttext-decoration: none;\n");
        }
        retVal.append("}\n");
        return retVal.toString();
    }
}
