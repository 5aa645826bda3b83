// Stand-in for the host platform's com.talbero.framework.util.internationalization.ITranslationContext: a plain shell holding only the members the module calls.
package com.talbero.framework.util.internationalization;

public interface ITranslationContext {

    default com.talbero.framework.metafields.IMetafieldDictionary getIMetafieldDictionary() { return null; }

    default com.talbero.framework.presentation.internationalization.MessageTranslator getMessageTranslator() { return null; }
}
