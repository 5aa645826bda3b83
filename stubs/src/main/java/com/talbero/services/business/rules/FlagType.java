// Stand-in for the host platform's com.talbero.services.business.rules.FlagType: a plain shell holding only the members the module calls.
package com.talbero.services.business.rules;

public class FlagType {

    public static com.talbero.services.business.rules.FlagType findFlagType(java.lang.Object a0) { return null; }

    public static void findOrCreateFlagType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.FlagPurposeEnum a2, boolean a3, com.talbero.argo.business.atoms.LogicalEntityEnum a4) {}

    public java.lang.Object getId() { return null; }

    public boolean isActiveFlagPresent(com.talbero.argo.business.api.LogicalEntity a0, java.lang.Object a1, java.lang.Object a2) { return false; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.services.business.rules.EventType a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.services.business.rules.HoldPermissionView a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Boolean a1) {}
}
