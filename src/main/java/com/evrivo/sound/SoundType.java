/*
 * Lists the sound kinds and maps names and database ids onto them. fromName accepts only "enUS"
 * and "enUK" and falls back to SOUND_DEFAULT. fromId converts an integer id back to a string and
 * then applies the same checks as fromSoundId, which throws on any unknown id.
 */
package com.evrivo.sound;

import android.content.Context;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

import java.security.InvalidParameterException;

/**
 * 
 * Type of sound. At the same time mapping the sound database ids and 
 * types of audio files. 
 * 
 *
 */
public enum SoundType {
    SOUND_EN_UK,
    SOUND_EN_US,
    SOUND_EN_UK_WORDS,
    SOUND_EN_US_WORDS,
    SOUND_DEFAULT;
    
    /**
     * Any other name, including an empty one, gives SOUND_DEFAULT; a null name throws
     * NullPointerException.
     */
    public static SoundType fromName(String soundName) {
      return soundName.equals("enUS") ? SOUND_EN_US : 
        soundName.equals("enUK") ? SOUND_EN_UK: SOUND_DEFAULT;
    }
    
    /**
     * Takes an id in the byte-swapped form that SoundManager uses as a cache key, swaps it back
     * and converts it to a string for matching.
     */
    public static SoundType fromId(Context context, int hddId) {
      return fromSoundId(context, AppHelper.intToString(
          AppHelper.swapByteOrder(hddId)));
    }
    
    /**
     * Each branch compares against a string resource. An unmatched id throws
     * InvalidParameterException rather than returning SOUND_DEFAULT.
     */
    public static SoundType fromSoundId(Context context, String soundId) {
      if (soundId.equals(context.getString(R.string.shdd_id_sound_part1))) {
        return SOUND_EN_UK;
      } else if (soundId.equals(context.getString(R.string.shdd_id_sound_part2))) {
        return SOUND_EN_US;
      } else if (soundId.equals(context.getString(R.string.shdd_id_sound_part3))) {
        return SOUND_EN_UK_WORDS;
      } else if (soundId.equals(context.getString(R.string.shdd_id_sound_part4))) {
        return SOUND_EN_US_WORDS;
      } else
        throw new InvalidParameterException(
            "Undefined sound type for database:" + soundId);
    }
  }
