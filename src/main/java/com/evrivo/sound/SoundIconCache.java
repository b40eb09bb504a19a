package com.evrivo.sound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.vending.expansion.zipfile.a;
import com.oxford.oald.common.gp.R;

import java.util.HashMap;

/**
 * Builds each icon string once per SoundType and reuses it afterwards.
 */
public final class SoundIconCache {
  private static HashMap iconUriCache;
  
  static {
    iconUriCache = new HashMap(3);
  }
  
  /**
   * Возвращает Uri иконки для типа звука. Если Uri нет в кэше, создаёт его
   * и запоминает.
   * @param context контекст для доступа к ресурсам
   * @param type тип звука
   * @return Uri иконки
   */
  public static String getIconUri(Context context, SoundType type) {
    // Bitmap decoding happens only on a cache miss.
    String uri = (String)iconUriCache.get(type);
    if (uri == null) {
      int resId = -1;
      switch (type) {
        case SOUND_EN_UK:
          resId = R.drawable.sound_en_uk;
          break;
        case SOUND_EN_US:
          resId = R.drawable.sound_en_us;
          break;
        case SOUND_DEFAULT:
          resId = R.drawable.sound;
          break;
        default:
      }
      Bitmap bmp = BitmapFactory.decodeResource(
                     context.getResources(), resId);
      // The value is stored and then read back, so the caller gets exactly what the map holds.
      iconUriCache.put(type, a.a(bmp));
      uri = (String)iconUriCache.get(type);
    }
    return uri;
  }
}
