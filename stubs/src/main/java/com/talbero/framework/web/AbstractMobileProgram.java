// Stand-in for the host platform's com.talbero.framework.web.AbstractMobileProgram: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

public class AbstractMobileProgram {

    public static com.talbero.framework.mobile.configuration.N4Mobile N4Mobile;

    public static com.talbero.framework.mobile.configuration.N4MobileUtil N4MobileUtil;

    public void clearAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.List<java.lang.String> a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) {}

    public com.talbero.framework.util.message.MessageCollector commitAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.lang.String a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    public java.lang.String customizeMenuBarAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.lang.String a2, java.util.List a3, java.util.List<com.talbero.framework.mobile.components.menubar.MenuBarValueObject> a4, java.util.List<com.talbero.framework.mobile.components.menubar.MenuBarValueObject> a5) { return null; }

    public com.talbero.framework.util.message.MessageCollector executeAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.List a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3, java.lang.String a4) { return null; }

    public java.util.List getQueryResult(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.Set a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    public java.util.Map getVariformButtonMap() { return null; }

    public com.talbero.framework.util.message.MessageCollector initAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a2) { return null; }

    public void initPageForSingleSelection(java.lang.String a0) {}

    public com.talbero.framework.util.message.MessageCollector navigateAction(com.talbero.framework.web.context.WebRequestContext a0, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a1, java.lang.String a2, java.util.List a3, java.lang.String a4, java.lang.String a5, java.lang.String a6) { return null; }

    public com.talbero.framework.util.message.MessageCollector selectedEntry(int a0, java.util.List a1, java.util.List<java.lang.String> a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    public void setButtonBasedVariformsOnPage(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {}

    public void setVariformsOnPage(java.lang.String a0, java.lang.String a1) {}
}
