// Stand-in for the host platform's com.talbero.services.business.rules.ServiceRule: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class ServiceRule {

    public static java.util.Collection<com.talbero.services.business.rules.ServiceRule> findActiveServiceRuleForFlagType(com.talbero.services.business.rules.FlagType a0) { return null; }

    public com.talbero.services.business.rules.EventType getSrvrulServiceType() { return null; }

    public boolean isFilterForEntity(com.talbero.argo.business.api.LogicalEntity a0) { return false; }

    public static com.talbero.services.business.rules.ServiceRule findOrCreateServiceRule(java.lang.String a0, com.talbero.services.business.atoms.ServiceRuleTypeEnum a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3, com.talbero.services.business.rules.EventType a4, com.talbero.services.business.rules.FlagType a5, java.lang.Object a6) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.query.business.SavedPredicate a1) {}
}
