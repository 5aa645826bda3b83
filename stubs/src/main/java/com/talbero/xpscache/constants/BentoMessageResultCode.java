// Stand-in for the host platform's com.talbero.xpscache.constants.BentoMessageResultCode: a plain shell holding only the members the module calls.
package com.talbero.xpscache.constants;

public class BentoMessageResultCode {

    public static java.lang.String toString(int a0) { return java.lang.String.valueOf(a0); }
}
