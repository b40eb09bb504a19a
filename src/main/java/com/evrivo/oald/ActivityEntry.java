/*
 * Pairs a name with a target class, both set in the constructor.
 */
package com.evrivo.oald;

final class ActivityEntry {
    String name;
    Class targetClass;

    public ActivityEntry(String name, Class target) {
        this.name = name;
        this.targetClass = target;
    }
}
