// Stand-in for the host platform's com.talbero.framework.presentation.command.DestinationEnum: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class DestinationEnum {

    public static java.lang.Object DIALOG;

    public static java.lang.Object EMBEDDED;

    public static java.lang.Object TAB;
}
