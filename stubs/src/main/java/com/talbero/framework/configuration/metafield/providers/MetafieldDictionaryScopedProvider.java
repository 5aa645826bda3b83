// Stand-in for the host platform's metafield dictionary provider (bean MetafieldDictionaryProvider): hands out one dictionary for every scope.
package com.talbero.framework.configuration.metafield.providers;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldDictionary;
import com.talbero.framework.util.scope.ScopeCoordinates;

/**
 * The stand-in keeps no per-scope metafield configuration: every scope sees the same dictionary.
 */
public class MetafieldDictionaryScopedProvider implements IMetafieldDictionaryScopedProvider {

    private final IMetafieldDictionary _dictionary = new MetafieldDictionary();

    @Override
    public IMetafieldDictionary getMetafieldDictionary(ScopeCoordinates inScopeCoordinates) {
        return _dictionary;
    }
}
