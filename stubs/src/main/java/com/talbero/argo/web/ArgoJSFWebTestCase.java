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

    public com.talbero.community.message.Message extractErrorMessage() { return null; }

    public java.lang.Object getDialog() { return null; }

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
