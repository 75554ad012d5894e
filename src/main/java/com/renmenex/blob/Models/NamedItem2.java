/*
 * Wraps a name with a selection flag; ordering, equality and hash all use the name alone.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.callbacks.Labeled;

public class NamedItem2 implements Labeled, Comparable<NamedItem2> {
    private String name;
    public boolean selected;

    public NamedItem2(String name) {
        this.name = name;
        selected = false;
    }

    public NamedItem2(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    @Override
    public int compareTo(NamedItem2 o) {
        // Agrees with equals: two items with the same name compare as 0 whatever their selected
        // flags are; name must be non-null.
        return this.name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a NamedItem2, even with the
        // same name.
        if (o == null || NamedItem2.class != o.getClass()) {
            return false;
        } else {
            NamedItem2 p = (NamedItem2) o;
            return this.name.equals(p.name);
        }
    }

    @Override
    public String getLabel() {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
