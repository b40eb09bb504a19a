/*
 * The four main tabs; EnumSwitchMap numbers them 1 to 4 in this order.
 */
package com.evrivo.oald;

public enum MainTab {
    dictionary,
    favorites,
    settings,
    information
}
