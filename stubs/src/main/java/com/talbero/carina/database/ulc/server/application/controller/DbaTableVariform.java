// Stand-in for the host platform's com.talbero.carina.database.ulc.server.application.controller.DbaTableVariform: a plain shell holding only the members the module calls.
package com.talbero.carina.database.ulc.server.application.controller;

public class DbaTableVariform {

    public DbaTableVariform(java.lang.String a0, com.talbero.framework.util.internationalization.PropertyKey a1, com.talbero.framework.metafields.MetafieldId a2, java.lang.Object a3) {
        }

    public com.talbero.framework.metafields.MetafieldIdList getQueryFields(com.talbero.framework.presentation.context.RequestContext a0) { return null; }
}
