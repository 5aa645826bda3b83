// Stand-in for the host platform's com.talbero.framework.metafields.LovExtraEntry: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class LovExtraEntry {

    public static java.lang.Object EXTRA_ENTRY_NONE;
}
