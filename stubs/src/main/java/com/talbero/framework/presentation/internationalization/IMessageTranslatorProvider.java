// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

public interface IMessageTranslatorProvider {

    default com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator(java.util.Locale a0) { return null; }
}
