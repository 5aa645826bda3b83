// Stand-in for the host platform's com.talbero.argo.web.ArgoJSFWebTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.web;

public class ArgoJSFWebTestCase extends com.talbero.framework.test.BaseTestCase {

    public ArgoJSFWebTestCase() {
    }

    public ArgoJSFWebTestCase(java.lang.String a0) {
        super(a0);
    }

















    public void assertJsfValidation(java.lang.String a0) {}

    public void assertMetafieldPresent(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {}







    public void assertStaticMetafieldsPresent(java.lang.String a0) {}

    public void assertTextPresent(java.lang.String a0) {}



    public void clickButton(java.lang.String a0) {}

    public void endHibernate() {}

    public java.lang.String extractErrorMessage() { return null; }

    public Dialog getDialog() { return null; }

    /**
     * The dialog a page shows: its form.
     */
    public static class Dialog {
        public com.meterware.httpunit.WebForm getForm() { return null; }
    }

    /**
     * The platform test case whose sessions and settings the web tests use.
     */
    protected com.talbero.argo.test.BaseArgoTestCase _argoTestCase = new com.talbero.argo.test.BaseArgoTestCase("ArgoJSFWebTestCase");

    public void setMetafieldValuesInVariform(java.lang.String a0, java.util.Map<com.talbero.framework.metafields.MetafieldId, java.lang.Object> a1) {}

    public java.lang.String getMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public void assertMetafieldsValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {}

    public void setShortcutFieldValue(java.lang.String a0) {}

    public boolean jsCanFindButtonWithLabel(java.lang.String a0) { return false; }

    public void loginAsForScope(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) {}

    public com.talbero.framework.mobile.converters.MobileLov getMobileLov(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }

    public void jsfSubmitButton(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {}

    public void jsfSubmitButtonWithLabel(java.lang.String a0) {}

    public void jsfSubmitMenuBarButton(com.talbero.framework.metafields.MetafieldId a0) {}

    public void loginAsForScopeAndProgram(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5, java.lang.String a6) {}

    public void setMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.cargo.business.atoms.CargoDamageSeverityEnum a2) {}

    public void setMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.mobile.converters.MobileLov a2) {}

    public void setMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.Boolean a2) {}

    public void setMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.Double a2) {}

    public void setMetafieldValue(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1, java.lang.String a2) {}

    protected void setUp() throws Exception {
        super.setUp();
    }

    public void startHibernateAtYard1111() {}

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
