// Stand-in for the host platform's com.talbero.argo.business.api.LogicalEntity: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class LogicalEntity {

    public java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
