// Stand-in for the host platform's com.talbero.framework.configuration.localization.business.PersistentResource: a plain shell holding only the members the module calls.
package com.talbero.framework.configuration.localization.business;

public class PersistentResource {

    public void setCfgbundle(com.talbero.framework.configuration.localization.business.PersistentResourceBundle a0) {}

    public void setCfgrsrcPropertyKey(java.lang.String a0) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
