// Stand-in for the host platform's com.talbero.framework.web.AbstractMobileProgram: a plain shell holding only the members the module calls.
package com.talbero.framework.web;

/** A mobile program: its pages' variforms and the actions of its pages; subclasses do the work. */
public class AbstractMobileProgram {

    public void clearAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.List<java.lang.String> a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) {}

    public com.talbero.framework.util.message.MessageCollector commitAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.lang.String a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    public java.lang.String customizeMenuBarAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.lang.String a2, java.util.List a3, java.util.List<com.talbero.framework.mobile.components.menubar.MenuBarValueObject> a4, java.util.List<com.talbero.framework.mobile.components.menubar.MenuBarValueObject> a5) { return null; }

    public com.talbero.framework.util.message.MessageCollector executeAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.List a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3, java.lang.String a4) { return null; }

    public java.util.List getQueryResult(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.Set a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    /** @return the variform each button opens, by button id */
    public java.util.Map getVariformButtonMap() { return _variformButtonMap; }

    public com.talbero.framework.util.message.MessageCollector initAction(com.talbero.framework.web.context.WebRequestContext a0, java.lang.String a1, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a2) { return null; }

    public void initPageForSingleSelection(java.lang.String a0) {}

    public com.talbero.framework.util.message.MessageCollector navigateAction(com.talbero.framework.web.context.WebRequestContext a0, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a1, java.lang.String a2, java.util.List a3, java.lang.String a4, java.lang.String a5, java.lang.String a6) { return null; }

    public com.talbero.framework.util.message.MessageCollector selectedEntry(int a0, java.util.List a1, java.util.List<java.lang.String> a2, java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> a3) { return null; }

    /** The button's variform is shown on that page. */
    public void setButtonBasedVariformsOnPage(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {
        java.lang.Object variformId = _variformButtonMap.get(a1 == null ? null : a1.getFieldId());
        setVariformsOnPage(a0, variformId == null ? null : variformId.toString());
    }

    /** Those variforms (ids separated by commas) are shown on that page. */
    public void setVariformsOnPage(java.lang.String a0, java.lang.String a1) {
        java.util.List<java.lang.String> ids = new java.util.ArrayList<java.lang.String>();
        if (a1 != null) {
            for (java.lang.String id : a1.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        _variformsOnPage.put(a0, ids);
    }

    /** @return the variforms shown on that page, or null */
    public java.util.List<java.lang.String> getVariformsOnPage(java.lang.String inPageId) { return _variformsOnPage.get(inPageId); }

    private final java.util.Map<java.lang.String, java.lang.Object> _variformButtonMap = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final java.util.Map<java.lang.String, java.util.List<java.lang.String>> _variformsOnPage =
            new java.util.HashMap<java.lang.String, java.util.List<java.lang.String>>();
}
