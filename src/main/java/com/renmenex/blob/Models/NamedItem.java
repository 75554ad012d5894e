/*
 * A name and a number exposed through Labeled, which shows only the name.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.callbacks.Labeled;

/**
 * A level skin: its name and the player level it needs.
 */
public class NamedItem implements Labeled {
    public String name;
    public int count;

    public NamedItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
