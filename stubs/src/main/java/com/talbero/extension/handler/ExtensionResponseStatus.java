// Stand-in for the host platform's com.talbero.extension.handler.ExtensionResponseStatus: a plain shell holding only the members the module calls.
package com.talbero.extension.handler;

public class ExtensionResponseStatus {

    public static java.lang.Object NO_EXTENSION;
}
