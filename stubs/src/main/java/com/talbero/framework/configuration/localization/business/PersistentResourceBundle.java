// Stand-in for the host platform's com.talbero.framework.configuration.localization.business.PersistentResourceBundle: a plain shell holding only the members the module calls.
package com.talbero.framework.configuration.localization.business;

public class PersistentResourceBundle {

    public java.util.List getCfgbundResources() { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
