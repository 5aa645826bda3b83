// Stand-in for the host platform's com.talbero.framework.metafields.IMetafieldAwareNumber: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public interface IMetafieldAwareNumber {
}
