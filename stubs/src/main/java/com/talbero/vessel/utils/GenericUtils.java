// Stand-in for the host platform's com.talbero.vessel.utils.GenericUtils: a plain shell holding only the members the module calls.
package com.talbero.vessel.utils;

public class GenericUtils {

    public static void parseDate(java.lang.String a0, java.lang.String a1) {}
}
