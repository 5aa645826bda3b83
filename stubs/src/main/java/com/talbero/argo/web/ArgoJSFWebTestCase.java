// Stand-in for the host platform's com.talbero.argo.web.ArgoJSFWebTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.web;

public class ArgoJSFWebTestCase {

    public static void assertEquals(com.talbero.argo.business.reference.EquipDamageType a0, com.talbero.argo.business.reference.EquipDamageType a1) {}

    public void assertEquals(int a0, int a1) {}

    public static void assertEquals(java.lang.String a0, com.talbero.argo.business.atoms.EquipMaterialEnum a1, com.talbero.argo.business.atoms.EquipMaterialEnum a2) {}

    public static void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.EqComponent a1, com.talbero.argo.business.reference.EqComponent a2) {}

    public static void assertEquals(java.lang.String a0, com.talbero.argo.business.reference.EquipDamageType a1, com.talbero.argo.business.reference.EquipDamageType a2) {}

    public static void assertEquals(java.lang.String a0, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a1, com.talbero.inventory.business.atoms.EqDamageSeverityEnum a2) {}

    public static void assertEquals(java.lang.String a0, com.talbero.inventory.business.units.Unit a1, java.lang.Object a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Boolean a1, java.lang.Boolean a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Double a1, java.lang.Double a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Integer a1, java.lang.Integer a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Long a1, java.lang.Long a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.Double a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.Object a1, java.lang.String a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1, java.io.Serializable a2) {}

    public static void assertEquals(java.lang.String a0, java.lang.String a1, java.lang.String a2) {}

    public void assertJsfValidation(java.lang.String a0) {}

    public void assertMetafieldPresent(java.lang.String a0, com.talbero.framework.metafields.MetafieldId a1) {}

    public static void assertNotNull(com.talbero.cargo.business.model.CargoLot a0) {}

    public static void assertNotNull(com.talbero.inventory.business.units.Unit a0) {}

    public static void assertNotNull(com.talbero.inventory.business.units.UnitEquipDamages a0) {}

    public static void assertNotNull(java.lang.Object a0) {}

    public void assertNotNull(java.lang.String[] a0) {}

    public void assertNull(java.lang.Object a0) {}

    public void assertStaticMetafieldsPresent(java.lang.String a0) {}

    public void assertTextPresent(java.lang.String a0) {}

    public void assertTrue(boolean a0) {}

    public void assertTrue(java.lang.String a0, java.lang.Object a1) {}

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

    public void setUp() {}

    public void startHibernateAtYard1111() {}

    public void tearDown() {}
}
