// Stand-in for the host platform's message translator provider (bean messageTranslatorProvider): hands out the translator of a locale.
package com.talbero.framework.presentation.internationalization;

import java.util.Locale;

/**
 * The stand-in's translator holds no translations (see MessageTranslator), so every locale gets the same one.
 */
public class MessageTranslatorProvider implements IMessageTranslatorProvider {

    private final MessageTranslator _translator = new MessageTranslator();

    @Override
    public MessageTranslator getMessageTranslator(Locale inLocale) {
        return _translator;
    }
}
