// Stand-in for the host platform's com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.configuration.metafield.providers;

public interface IMetafieldDictionaryScopedProvider {

    default com.talbero.framework.metafields.IMetafieldDictionary getMetafieldDictionary(com.talbero.framework.util.scope.ScopeCoordinates a0) { return null; }
}
