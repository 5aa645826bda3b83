// Stand-in for the host platform's com.talbero.services.business.rules.ServiceTestUtils: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class ServiceTestUtils {

    public static com.talbero.services.business.rules.AutoUpdateField createOrUpdateAutoUpdateField(com.talbero.services.business.rules.AutoUpdateRule a0, java.lang.String a1, java.lang.String a2) { return null; }

    public static void deleteAutoUpdateRule(java.io.Serializable a0) {}

    public static com.talbero.services.business.rules.AutoUpdateRule findOrCreateAutoUpdateRule(java.lang.String a0, com.talbero.services.business.rules.EventType a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public static com.talbero.services.business.rules.EventType findOrCreateEventType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.LogicalEntityEnum a2, java.lang.Object a3) { return null; }

    public static com.talbero.services.business.rules.FlagType findOrCreateFlagType(java.lang.String a0, java.lang.String a1, boolean a2, boolean a3, com.talbero.argo.business.atoms.LogicalEntityEnum a4) { return null; }

    public static com.talbero.services.business.rules.FlagType findOrCreateFlagType(java.lang.String a0, java.lang.String a1, boolean a2, com.talbero.argo.business.atoms.LogicalEntityEnum a3) { return null; }

    public static com.talbero.services.business.rules.ServiceRule findOrCreateServiceRule(java.lang.String a0, com.talbero.services.business.atoms.ServiceRuleTypeEnum a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3, com.talbero.services.business.rules.EventType a4, com.talbero.services.business.rules.FlagType a5) { return null; }

    public com.talbero.services.business.rules.ServiceRule findOrCreateServiceRule(java.lang.String a0, com.talbero.services.business.atoms.ServiceRuleTypeEnum a1, java.lang.Object a2, java.lang.Object a3, com.talbero.services.business.rules.EventType a4, com.talbero.services.business.rules.FlagType a5) { return null; }
}
