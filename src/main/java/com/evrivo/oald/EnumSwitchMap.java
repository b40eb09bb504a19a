/*
 * Lookup tables that turn enum ordinals into fixed case numbers, so switch statements on
 * StoreType, MainTab and ActivityKind pick their case by table value rather than by raw ordinal.
 * Each array is sized to its enum's value count at runtime and filled once, in the static
 * initializer. Any slot for a constant that is not listed stays 0.
 */
package com.evrivo.oald;

import com.evrivo.core.StoreType;

final class EnumSwitchMap {
    /**
     * Store types map to 1 through 6 in the order GOOGLE, GOOGLE_NODRM, SAMSUNG, SAMSUNG_NODRM,
     * INSTITUTIONAL, AMAZON. For example, SAMSUNG's slot holds 3 wherever its ordinal falls in the
     * array.
     */
    static final int[] $SwitchMap$com$evrivo$core$StoreType = new int[StoreType.values().length];
    static final int[] $SwitchMap$com$evrivo$oald$MainTab;
    static final int[] $SwitchMap$com$evrivo$oald$ActivityKind;

    static {
        try {
            // Each assignment sits in its own try, so if the enum seen at runtime lacks a
            // constant, the NoSuchFieldError skips only that entry and the rest of the table still
            // fills.
            $SwitchMap$com$evrivo$core$StoreType[StoreType.GOOGLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$core$StoreType[StoreType.GOOGLE_NODRM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$core$StoreType[StoreType.SAMSUNG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$core$StoreType[StoreType.SAMSUNG_NODRM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$core$StoreType[StoreType.INSTITUTIONAL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$core$StoreType[StoreType.AMAZON.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        // MainTab slots are filled as dictionary 1, favorites 2, settings 3 and information 4.
        $SwitchMap$com$evrivo$oald$MainTab = new int[MainTab.values().length];
        try {
            $SwitchMap$com$evrivo$oald$MainTab[MainTab.dictionary.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$oald$MainTab[MainTab.favorites.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$oald$MainTab[MainTab.settings.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$oald$MainTab[MainTab.information.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Same scheme for ActivityKind, numbered 1 to 3.
        $SwitchMap$com$evrivo$oald$ActivityKind = new int[ActivityKind.values().length];
        try {
            $SwitchMap$com$evrivo$oald$ActivityKind[ActivityKind.DOWNLOAD_IMAGE_ACTIVITY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$oald$ActivityKind[ActivityKind.SETTINGS_IMAGE_ACTIVITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evrivo$oald$ActivityKind[ActivityKind.SETTINGS_SOUND_ACTIVITY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
