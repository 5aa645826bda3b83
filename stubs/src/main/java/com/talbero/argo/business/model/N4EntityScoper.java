// Stand-in for the host platform's com.talbero.argo.business.model.N4EntityScoper: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class N4EntityScoper {

    /** The scoping paths registered by entity class: facility, complex and operator (null where none). */
    private final java.util.Map<java.lang.Class, java.util.List<java.lang.Object>> _criteria = new java.util.LinkedHashMap<java.lang.Class, java.util.List<java.lang.Object>>();
    /** The horizon rules registered by entity class: the date field and its type. */
    private final java.util.Map<java.lang.Class, java.lang.String> _horizons = new java.util.LinkedHashMap<java.lang.Class, java.lang.String>();

    public void registerCriteria(java.lang.Object a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3) {
        registerCriteria(a0, (java.lang.Object) a1, a2, a3);
    }

    public void registerCriteria(java.lang.Object a0, java.lang.Object a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3) {
        registerCriteria(a0, a1, (java.lang.Object) a2, a3);
    }

    public void registerCriteria(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3) {
        _criteria.put((java.lang.Class) a0, java.util.Arrays.asList(a1, a2, a3));
    }

    public void registerHorizonRuleIgnoringNull(java.lang.Class a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.argo.business.model.N4EntityScoper.HorizonRule.HorizonType a3) {
        _horizons.put(a0, a1 + " " + a3);
    }

    /**
     * @return the facility, complex and operator paths registered for that entity class, or null
     */
    public java.util.List<java.lang.Object> getCriteria(java.lang.Class inEntityClass) {
        return _criteria.get(inEntityClass);
    }

    /**
     * @return each registered entity's scoping paths and horizon rule, one entity a line
     */
    @Override
    public java.lang.String toString() {
        java.lang.StringBuilder text = new java.lang.StringBuilder();
        for (java.util.Map.Entry<java.lang.Class, java.util.List<java.lang.Object>> entry : _criteria.entrySet()) {
            text.append(text.length() == 0 ? "" : "\n").append(entry.getKey().getSimpleName()).append(" ").append(entry.getValue());
            if (_horizons.containsKey(entry.getKey())) {
                text.append(" horizon ").append(_horizons.get(entry.getKey()));
            }
        }
        return text.toString();
    }

    public static class HorizonRule {

        public enum HorizonType { TIMESTAMP }
    }

    public com.talbero.framework.util.scope.ScopeCoordinates getScopeCoordinates(com.talbero.argo.business.atoms.ScopeEnum a0, java.lang.Long a1) { return null; }
}
