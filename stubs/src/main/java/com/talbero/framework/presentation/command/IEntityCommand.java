// Stand-in for the host platform's com.talbero.framework.presentation.command.IEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public interface IEntityCommand {

    default void execute(java.lang.Object a0) {}

    default void execute(java.lang.Object a0, java.io.Serializable[] a1) {}

    default void execute(java.lang.String a0, java.io.Serializable[] a1) {}
}
