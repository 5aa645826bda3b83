// Stand-in for the host platform's com.talbero.framework.metafields.DefaultMetafieldAwareNumber: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public class DefaultMetafieldAwareNumber {

    public DefaultMetafieldAwareNumber(com.talbero.framework.metafields.MetafieldId a0, java.lang.Double a1) {
        }
}
