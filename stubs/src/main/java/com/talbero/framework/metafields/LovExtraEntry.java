// Stand-in for the host platform's com.talbero.framework.metafields.LovExtraEntry: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

/** The extra entry a list of values offers besides its values (such as an empty choice). */
public final class LovExtraEntry implements java.io.Serializable {

    public static final LovExtraEntry EXTRA_ENTRY_NONE = new LovExtraEntry("NONE");

    public static final LovExtraEntry EXTRA_ENTRY_EMPTY = new LovExtraEntry("EMPTY");

    private LovExtraEntry(java.lang.String inName) {
        _name = inName;
    }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
