// Stand-in for the host platform's com.talbero.framework.presentation.command.IBaseCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public interface IBaseCommand {

    default void execute() {}

    default void execute(java.lang.Object a0, java.io.Serializable[] a1) {}

    default java.lang.Object getAttribute(java.lang.String a0) { return null; }

    default void setAttribute(java.lang.String a0, boolean a1) {}

    default void setAttribute(java.lang.String a0, java.lang.Object a1) {}
}
