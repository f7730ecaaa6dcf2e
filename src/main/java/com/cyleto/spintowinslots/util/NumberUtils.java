/*
 * Formats longs with grouping separators through shared static formatters; in a locale with comma
 * grouping, 1234567 becomes "1,234,567", or "1,234,567.00" with the two forced decimals.
 */
package com.cyleto.spintowinslots.util;

import java.text.DecimalFormat;

public class NumberUtils {

    static DecimalFormat formatter = new DecimalFormat("#,###");
    static DecimalFormat formatterD = new DecimalFormat("#,##0.00");

    public static String commaSeparatedNumber(long val) {
        return formatter.format(val);
    }

    public static String commaSeparatedNumberWithDecimal(long val) {
        return formatterD.format(val);
    }

}
