// Stand-in for the host platform's com.talbero.framework.presentation.command.DestinationEnum: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/** Where a command shows its screen. */
public final class DestinationEnum implements java.io.Serializable {

    public static final DestinationEnum DIALOG = new DestinationEnum("DIALOG");

    public static final DestinationEnum EMBEDDED = new DestinationEnum("EMBEDDED");

    public static final DestinationEnum TAB = new DestinationEnum("TAB");

    private DestinationEnum(java.lang.String inName) {
        _name = inName;
    }

    public java.lang.String getName() { return _name; }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
