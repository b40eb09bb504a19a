/*
 * Plain mutable record of an index entry with its name, count, position and selection flag.
 */
package com.evrivo.oald;

public final class IndexItem {

    public String name;

    public int count;

    public int position;

    public boolean selected;

    public IndexItem(String name, int count, int position) {
        this.name = name;
        this.count = count;
        this.position = position;
    }

}
