/*
 * Produces one identifier string for the device and keeps it: in the static uuid for the process,
 * and under device_id in the settings preferences across launches. On the first run it tries, in
 * order, the telephony device id, the Wi-Fi MAC address and Settings.Secure.ANDROID_ID. The first
 * usable value becomes a name-based UUID, so the same input always gives the same UUID. When none
 * is usable, or the derivation throws, a random UUID is stored instead.
 */
package com.evrivo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrivo.core.AppHelper;
import com.evrivo.core.remote.ApiStatus;

import java.util.UUID;

public final class DeviceIdentifier
{
    /**
     * Filled on the first getDeviceUuid call, and reused afterwards without reading the
     * preferences again.
     */
    private static UUID uuid;
    
    public static ApiStatus remoteClient;

    public static String getDeviceUuid(Context context)
    {
        String sUuid = null;

        if (uuid == null)
        {
            final SharedPreferences preferences = AppHelper.getSettingsPrefs(context);

            sUuid = preferences.getString("device_id", null);

            if (sUuid != null)
                uuid = UUID.fromString(sUuid);
            else
            {
                sUuid = readTelephonyId(context);

                try
                {
                    // An id made only of zeros, or an empty one, counts as absent.
                    if (sUuid != null && !sUuid.matches("0+") && !TextUtils.isEmpty(sUuid))
                        uuid = UUID.nameUUIDFromBytes(sUuid.getBytes("utf8"));
                    else
                    {
                        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                        String macAddress = null;
                        if (wifiManager != null && wifiManager.getConnectionInfo() != null)
                            macAddress = wifiManager.getConnectionInfo().getMacAddress();

                        // The one placeholder MAC that the platform gives every app without the
                        // right to the real one is treated like null.
                        if (macAddress != null && !"02:00:00:00:00:00".equals(macAddress))
                            uuid = UUID.nameUUIDFromBytes(macAddress.getBytes("utf8"));
                        else
                        {
                            sUuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                            // A null ANDROID_ID, or the one fixed value compared here, leads to a
                            // random UUID.
                            if (sUuid == null || "9774d56d682e549c".equals(sUuid))
                            {
                                uuid = UUID.randomUUID();
                            }
                            else
                            {
                                uuid = UUID.nameUUIDFromBytes(sUuid.getBytes("utf8"));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    uuid = UUID.randomUUID();
                }

                // commit writes synchronously, so later launches find the value at the preference
                // check above.
                preferences.edit().putString("device_id", uuid.toString()).commit();
            }
        }

        return uuid.toString();
    }

    /**
     * Any exception, such as a SecurityException without the phone-state permission or a null
     * manager, gives null.
     */
    private static String readTelephonyId(Context context)
    {
        String telId = null;
        try
        {
            final TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telId = telMan.getDeviceId();
        }
        catch (RuntimeException e)
        {
        }
        catch (Exception e)
        {
        }

        return telId;
    }
}
