// Stand-in for the host platform's com.talbero.framework.web.IMobileLayoutBean: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

/** Lays out a mobile program's pages and forms. */
public interface IMobileLayoutBean {

    /** @return the panel of the grid's fields, or null for the default layout */
    com.talbero.framework.mobile.layout.MobilePanel getFormLayoutStrategy(java.util.Map<com.talbero.framework.metafields.MetafieldId, com.talbero.framework.web.MobileFieldValueObject> inMetafieldMap,
                                                                           com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid inUIFieldGrid);

    /** @return the layout of the page's variforms, or null for the default layout */
    java.util.List getPageLayoutStrategy(java.lang.String inPageId, java.util.List inVariformNames);
}
