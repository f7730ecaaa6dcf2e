/*
 * Null-safe emptiness checks: each overload is true only when its argument is non-null and has at
 * least one element or character.
 */
package com.cyleto.spintowinslots.util;

public class Helpers {

    public static boolean notEmpty(Object[] arg) {

        return (arg != null && arg.length > 0);

    }

    public static boolean notEmpty(int[] arg) {

        return (arg != null && arg.length > 0);

    }

    public static boolean notEmpty(String arg) {

        return (arg != null && arg.length() > 0);

    }

}
