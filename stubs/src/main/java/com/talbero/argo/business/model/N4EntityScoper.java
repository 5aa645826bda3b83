// Stand-in for the host platform's com.talbero.argo.business.model.N4EntityScoper: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class N4EntityScoper {

    public void registerCriteria(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void registerCriteria(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3) {}

    public void registerCriteria(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3) {}

    public void registerHorizonRuleIgnoringNull(java.lang.Class a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.argo.business.model.N4EntityScoper.HorizonRule.HorizonType a3) {}

    public static class HorizonRule {

        public enum HorizonType { TIMESTAMP }
    }

    public com.talbero.framework.util.scope.ScopeCoordinates getScopeCoordinates(com.talbero.argo.business.atoms.ScopeEnum a0, java.lang.Long a1) { return null; }
}
