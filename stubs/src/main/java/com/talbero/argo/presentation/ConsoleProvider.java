// Stand-in for the host platform's com.talbero.argo.presentation.ConsoleProvider: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class ConsoleProvider {

    public static java.lang.Long getConsole(com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a0, java.io.Serializable[] a1) { return null; }

    public static java.lang.Long getConsole(java.lang.Object a0, java.io.Serializable[] a1) { return null; }

    public static java.lang.Long getConsole(java.lang.Object a0, java.lang.Object a1) { return null; }
}
