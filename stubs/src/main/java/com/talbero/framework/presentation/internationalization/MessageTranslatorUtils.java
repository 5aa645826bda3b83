// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.MessageTranslatorUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

public class MessageTranslatorUtils {

    public static java.lang.String getMessage(com.talbero.framework.presentation.internationalization.MessageTranslator a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.lang.String a2) { return null; }

    public static java.lang.String getMessage(com.talbero.framework.presentation.internationalization.MessageTranslator a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.lang.String a2, java.lang.String a3) { return null; }

    public static java.lang.Object translateParameter(com.talbero.framework.presentation.context.RequestContext a0, java.lang.Object a1) { return null; }

    public static java.lang.Object translateParameter(com.talbero.framework.ulc.server.context.UlcRequestContext a0, java.lang.Object a1) { return null; }

    public static java.lang.String translateParameter(com.talbero.framework.util.internationalization.ITranslationContext a0, java.lang.Object a1) { return null; }
}
