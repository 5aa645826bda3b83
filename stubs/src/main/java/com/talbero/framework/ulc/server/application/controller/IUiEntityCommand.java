// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.IUiEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public interface IUiEntityCommand {

    default void execute(java.lang.Object a0, java.io.Serializable[] a1) {}

    default void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    default java.lang.Object getText() { return null; }
}
