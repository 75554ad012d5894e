/*
 * An immutable id with start and end Dates. It is Serializable so it can be passed whole between
 * components.
 */
package com.renmenex.blob.Models;

import java.io.Serializable;
import java.util.Date;

/**
 * A timed event of the tops: its id, start and end.
 */
public class DateRange implements Serializable {
    public final int id;
    public final Date start;
    public final Date end;

    public DateRange(int id, Date start, Date end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }
}
