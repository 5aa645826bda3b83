// Stand-in for the host platform's com.talbero.framework.util.internationalization.TranslationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.internationalization;

public class TranslationUtils {

    public static com.talbero.framework.util.internationalization.ITranslationContext getTranslationContext(com.talbero.framework.portal.UserContext a0) { return null; }
}
