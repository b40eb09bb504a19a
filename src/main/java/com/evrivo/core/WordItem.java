/*
 * Holds one word-list entry: identifiers, display and pronunciation strings, list type, rank and a
 * set of flags, all set and read through plain accessors. Serialization writes the non-transient
 * fields by default and then three extra ints: the location's start and end, and the part of
 * speech's ordinal, with -1 standing for null. readObject reads them back in the same order. Other
 * transient fields come back with Java defaults. Equality matches items on rank, variant,
 * location, key, word and a position field that each side picks by its list type.
 */
package com.evrivo.core;

import com.evrivo.engine.WordListType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class WordItem implements Serializable
{
    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void warmUp()
    {
    }
    
    /**
     * Always returns false.
     */
    public static boolean isSealed(){
    	return false;
    }
    
    /**
     * Changing this value makes previously serialized items fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Stays -1 until setId is called.
     */
    private int id = -1;
    private int group;
    private String key;
    private String display;
    private boolean secondary;
    private int variant;
    private int position;
    /**
     * Transient, but written by hand as its enum ordinal, or -1 for null.
     */
    private transient WordListType partOfSpeech;
    private int subIndex;
    private boolean hidden = false;
    private String sortKey = null;
    /**
     * Transient, but written by hand as start and end ints, or -1 and -1 for null.
     */
    private transient WordRange location;
    /**
     * Serialized with the default fields, so every element it holds must itself be Serializable.
     */
    private ArrayList children;
    private int order;
    private boolean compound;
    private WordListType listType;
    private boolean flagged;
    /**
     * After deserialization this reads false, not true, because field initializers do not run when
     * a Serializable object is read back. The same applies to expanded.
     */
    private transient boolean active = true;
    private int rank;

    private transient boolean pending;
    private transient boolean playSound;
    private transient boolean hasHiddenTags;
    private transient boolean translateWords;
    private transient boolean translatePhrases;
    private transient boolean linkify;
    private transient boolean expanded = false;

    private String pronunciation;
    private String translation;
    private String word;
    private String phonetic;
    private String transcription;
    private String note;

    private boolean bookmarked = false;
    private boolean favorite;
    /**
     * Transient and never restored, so after deserialization it is null and hasEntry returns
     * false.
     */
    private transient MorphResult entry;

    public WordItem()
    { 
    }

    /**
     * Copies fields one by one, and references such as children, location and entry are shared
     * with the source. playSound, hasHiddenTags, translateWords, translatePhrases and linkify are
     * not copied and keep their defaults.
     */
    public WordItem(final WordItem src)
    {
        id = src.id;
        group = src.group;
        key = src.key;
        display = src.display;
        secondary = src.secondary;
        variant = src.variant;
        position = src.position;
        partOfSpeech = src.partOfSpeech;
        subIndex = src.subIndex;
        hidden = src.hidden;
        sortKey = src.sortKey;
        location = src.location;
        children = src.children;
        listType = src.listType;
        order = src.order;
        compound = src.compound;
        flagged = src.flagged;
        active = src.active;
        rank = src.rank;
        order = src.order;

        pending = src.pending;

        expanded = src.expanded;
        pronunciation = src.pronunciation;
        translation = src.translation;
        word = src.word;
        transcription = src.transcription;

        note = src.note;
        phonetic = src.phonetic;
        favorite = src.favorite;
        bookmarked = src.bookmarked;
        entry = src.entry;
    }

    /**
     * Must read in exactly the order writeObject writes. A -1 in either range slot makes location
     * null. The part of speech is looked up by ordinal, so reordering WordListType's constants
     * changes what stored items decode to.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        int ranges[] = new int[2];

        ranges[0] = in.readInt();
        ranges[1] = in.readInt();
        if (ranges[0] == -1 || ranges[1] == -1)
            location = null;
        else
            location = new WordRange(ranges[0], ranges[1]);

        int partOfSpeechOrdinal = in.readInt();
        if (partOfSpeechOrdinal != -1)
            partOfSpeech = WordListType.values()[partOfSpeechOrdinal];
        else
            partOfSpeech = null;
    }

	/**
	 * Example: a location from 5 to 9 with no part of speech is written as the ints 5, 9 and -1
	 * after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();

        out.writeInt(location != null ? location.getStart().getValue() : -1);
        out.writeInt(location != null ? location.getEnd().getValue() : -1);

        out.writeInt(partOfSpeech != null ? partOfSpeech.ordinal() : -1);
    }

    public final void setVariant(final int value)
    {
        variant = value;
    }

    public final void setPosition(final int value)
    {
        position = value;
    }

    public final void setGroup(final int value)
    {
        group = value;
    }

    public final void setSubIndex(final int value)
    {
        subIndex = value;
    }

    public final void setOrder(final int value)
    {
        order = value;
    }

    public final void setEntry(final MorphResult value)
    {
        entry = value;
    }

    public final void setPartOfSpeech(final WordListType value)
    {
        partOfSpeech = value;
    }

    public final void setRank(final int value)
    {
        rank = value;
    }

    public final void setSortKey(final String value)
    {
        sortKey = value;
    }

    public final void setKey(final String value)
	{
		key = value;
	}

    public final void setPronunciation(final String value)
    {
        pronunciation = value;
    }

    public final void setTranslation(final String value)
    {
        translation = value;
    }

    public final void setWord(final String value)
	{
		word = value;
	}

    public final void setDisplay(final String value)
    {
        display = value;
    }

    public final void setPhonetic(final String value)
    {
        phonetic = value;
    }

    public final void setTranscription(final String value)
    {
        transcription = value;
    }

    public final void setNote(final String value)
    {
        note= value;
    }
    
    public final void setLocation(final WordRange value)
	{
		location = value;
	}

    public final void setId(final int value)
    {
        id = value;
    }

    public final void setHidden(final boolean value)
    {
        hidden = value;
    }

    public final void setListType(WordListType value)
	{
		listType = value;
	}

    public final void setChildren(final ArrayList value)
    {
        children = value;
    }

    public final void setCompound(final boolean value)
    {
        compound = value;
    }

    public final void setActive(final boolean value)
    {
        active = value;
    }

    public final void setExpanded(final boolean value)
    {
        expanded = value;
    }
    
    public final void setSecondary(final boolean value)
    {
        secondary = value;
    }

    public final void setBookmarked(final boolean value)
    {
        bookmarked = value;
    }

    public final WordRange getLocation()
	{
		return location;
	}

    public final int getSubIndex()
    {
        return subIndex;
    }
    
    public final boolean isHidden()
    {
        return hidden;
    }

    public final int getOrder()
    {
        return order;
    }

    public final boolean isCompound()
    {
        return compound;
    }

    public final WordListType getListType()
    {
        return listType;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final int getRank()
    {
        return rank;
    }

    /**
     * Marks the item pending, so the renderer draws its title.
     */
    public final void prepare()
    {
        pending = true;
    }

    public final void setPlaySound(final boolean value)
    {
        playSound = value;
    }

    public final boolean isPending()
    {
        return pending;
    }

    public final void clearPending()
    {
        pending = false;
    }

    public final String getPronunciation()
    {
        return pronunciation;
    }

    public final String getTranslation()
    {
        return translation;
    }

    public final String getWord()
	{
		return word;
	}

    /**
     * Falls back to word when display is null, but not when word is "*" or empty. Example: display
     * null and word "run" gives "run"; display null and word "*" gives null.
     */
    public final String getDisplay()
    {
        return display != null
                ? display
                : word != null && !word.equals("*") && !word.equals("")
                ? word
                : null;
    }

    public final boolean isExpanded()
    {
        return expanded;
    }

    public final String getPhonetic()
    {
        return phonetic;
    }

    public final String getTranscription()
    {
        return transcription;
    }

    public final boolean isBookmarked()
    {
        return bookmarked;
    }

    /**
     * Backed by the favorite field, which only refreshInApp sets and nothing here clears.
     */
    public final boolean isInAppRefreshed()
    {
        return favorite;
    }

    public final void refreshInApp()
    {
        favorite = true;
    }

    public final void setHasHiddenTags(final boolean value)
    {
        hasHiddenTags = value;
    }

    /**
     * The three rendering options below are off unless set; nothing sets them yet.
     */
    public final boolean isTranslateWordsEnabled()
    {
        return translateWords;
    }

    public final boolean isTranslatePhrasesEnabled()
    {
        return translatePhrases;
    }

    public final boolean isLinkifyEnabled()
    {
        return linkify;
    }

    public final boolean hasEntry()
    {
        return (entry != null);
    }

    public final MorphResult getEntry()
    {
        return entry;
    }

    public final String getSortKey()
    {
        return sortKey;
    }

    public final int getPosition()
    {
        return position;
    }

    public final String getKey()
	{
		return key;
	}

    public final WordListType getPartOfSpeech()
    {
        return partOfSpeech;
    }

    /**
     * Each side contributes order when its list type is eWordListType_RegularSearch, and subIndex
     * otherwise. Example: a regular-search item with order 4 can equal an item of another list
     * type whose subIndex is 4. Rank, variant, location, key and word must then also match, and a
     * null in any of those equals only a null.
     */
    @Override 
	public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final WordItem other = (WordItem) obj;
        if (listType == WordListType.eWordListType_RegularSearch)
        {
            if(other.listType == WordListType.eWordListType_RegularSearch)
            {
                if (order != other.order)
                    return false;
            }
            else
            {
                if (order != other.subIndex)
                    return false;
            }
        }
        else if(other.listType == WordListType.eWordListType_RegularSearch)
        {
            if (subIndex != other.order)
                return false;
        }
        else
        {
            if (subIndex != other.subIndex)
                return false;
        }
        if (rank != other.rank)
            return false;
        if (variant != other.variant)
            return false;

        if (location == null)
        {
            if (other.location != null)
                return false;
        }
        else if (!location.equals(other.location))
            return false;

        if (this.key == null)
        {
            if (other.key != null)
                return false;
        }
        else if (!this.key.equals(other.key))
            return false;

        if (this.word == null)
        {
            return other.word == null;
        }
        else return this.word.equals(other.word);
    }

    public final int getId()
    {
        return id;
    }

    @Override 
	public int hashCode()
	{
		// A null key or location adds 0. The location contributes through its string form. Only
		// fields that equals compares take part.
		final int prime = 31;
	    int result = 1;
	    result = prime * result + ((key == null) ? 0 : key.hashCode());
	    result = prime * result + variant;
	    result = prime * result + rank;
	    result = prime * result + ((location == null) ? 0 : location.toString().hashCode());
	    return result;
	}
    
    /**
     * Gives Object's form: the class name plus the hex of the overridden hashCode, so equal items
     * print the same.
     */
    @Override 
	public String toString()
	{
		return super.toString();
	}
}
