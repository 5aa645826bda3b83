// Stand-in for the host platform's com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer: a plain shell holding only the members the module calls.
package com.talbero.framework.util.synthesizer;

public class AbstractFieldSynthesizer {

    public java.lang.Object synthesizeFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.metafields.MetafieldIdList a1, com.talbero.framework.metafields.ValueSource a2) { return null; }
}
