/*
 * Lazily creates one shared US-locale DecimalFormat that groups digits with spaces, so 1234567
 * formats as "1 234 567".
 */
package com.renmenex.blob.Other;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {
    private static NumberFormatter instance = null;

    private DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

    public NumberFormatter() {
        // Space as grouping separator
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back.
        formatter.setDecimalFormatSymbols(symbols);
    }

    public static DecimalFormat getFormatter() {
        if (instance == null) {
            instance = new NumberFormatter();
        }
        return instance.formatter;
    }

}
