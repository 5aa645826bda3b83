// Stand-in for the host platform's com.talbero.framework.presentation.internationalization.HardCodedResourceKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.internationalization;

/**
 * A property key that carries its own text, shown as is.
 */
public class HardCodedResourceKey implements com.talbero.framework.util.internationalization.PropertyKey {

    private HardCodedResourceKey(java.lang.String inKey, java.lang.String inText) {
        _key = inKey;
        _text = inText;
    }

    public static HardCodedResourceKey valueOf(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.String a1) {
        return new HardCodedResourceKey(a0 == null ? null : a0.getKey(), a1);
    }

    public java.lang.String getKey() { return _key; }

    public java.lang.String getText() { return _text; }

    @Override
    public java.lang.String toString() { return _text; }

    private final java.lang.String _key;
    private final java.lang.String _text;
}
