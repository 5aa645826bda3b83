// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.MessageTranslator: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

public class MessageTranslator {

    public java.lang.Object getLocale() { return null; }

    public java.lang.String getMessage(com.talbero.framework.util.internationalization.PropertyKey a0) { return null; }

    public java.lang.String getMessage(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1) { return null; }

    public java.lang.String getMessage(java.lang.Object a0) { return null; }
}
