// Stand-in for the host platform's com.talbero.framework.util.internationalization.TranslationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.util.internationalization;

public class TranslationUtils {

    /**
     * @return the translation context of the user: its translator is the one of the user's locale, its
     * dictionary the host's metafield dictionary
     */
    public static com.talbero.framework.util.internationalization.ITranslationContext getTranslationContext(final com.talbero.framework.portal.UserContext a0) {
        return new ITranslationContext() {
            @Override
            public com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator() {
                return new com.talbero.framework.presentation.internationalization.MessageTranslatorProvider()
                        .getMessageTranslator(a0 == null ? java.util.Locale.getDefault() : a0.getUserLocale());
            }

            @Override
            public com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() {
                return com.talbero.framework.business.Roastery.getMetafieldDictionary();
            }
        };
    }
}
