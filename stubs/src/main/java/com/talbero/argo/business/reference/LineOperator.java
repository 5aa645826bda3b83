// Stand-in for the host platform's com.talbero.argo.business.reference.LineOperator: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class LineOperator extends com.talbero.argo.business.reference.ScopedBizUnit {

    /**
     * @return the stored line operator of that id, or null
     */
    public static com.talbero.argo.business.reference.LineOperator findLineOperatorById(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("LineOperator")) {
            if (a0 != null && a0.equals(((LineOperator) o).getBzuId())) {
                return (LineOperator) o;
            }
        }
        return null;
    }

    private java.lang.Boolean lineopBkgAdhoc = java.lang.Boolean.FALSE;

    /**
     * @return whether a booking may be created ad hoc (e.g. by a preadvise) for the line: no unless set
     */
    public java.lang.Boolean getLineopBkgAdhoc() { return lineopBkgAdhoc; }

    public void setLineopBkgAdhoc(java.lang.Boolean a0) { lineopBkgAdhoc = a0; }

    public boolean getLineopBkgIsNotValidated() { return false; }

    public java.lang.Object getLineopBkgRoll() { return null; }

    public boolean getLineopBlUnique() { return false; }

    public java.lang.Boolean getLineopOrderItemNotUnique() { return null; }

    public java.lang.Boolean getLineopUsePinNbr() { return null; }

    public boolean isBookingNotUsed() { return false; }

    public boolean isBookingRequired() { return false; }

    public boolean isLateCtrRolled() { return false; }

    public boolean isLineopBkgNotValidated() { return false; }

    public static boolean isUnknownLineOperator(com.talbero.argo.business.reference.ScopedBizUnit a0) { return false; }

    /**
     * @return the business unit as the line operator it is, else the line operator of its id, or null
     */
    public static com.talbero.argo.business.reference.LineOperator resolveLineOprFromScopedBizUnit(com.talbero.argo.business.reference.ScopedBizUnit a0) {
        if (a0 instanceof LineOperator) {
            return (LineOperator) a0;
        }
        return a0 == null ? null : findLineOperatorById(a0.getBzuId());
    }

    public static java.lang.Object resolveLineOprFromScopedBizUnit(java.lang.Object a0) { return a0 instanceof com.talbero.argo.business.reference.ScopedBizUnit ? resolveLineOprFromScopedBizUnit((com.talbero.argo.business.reference.ScopedBizUnit) a0) : null; }

    public static com.talbero.argo.business.reference.LineOperator findOrCreateLineOperator(java.lang.String a0) { return null; }

    public void updateLineopOrderItemNotUnique(java.lang.Boolean a0) {}

    public void setLineStorageRuleDto(com.talbero.framework.util.ValueHolder a0) {}

    public void updateLineopIsEDOUniqueByFacility(boolean a0) {}

    public void setLinePowerRuleDto(com.talbero.framework.util.ValueHolder a0) {}

    public void setLineopRollLateCtr(java.lang.Boolean a0) {}

    public void setLineLineStorageRuleDto(com.talbero.framework.util.ValueHolder a0) {}

    public static com.talbero.argo.business.reference.ScopedBizUnit createLineOperator(java.lang.String a0) { return null; }

    public void updateLineopIsOrderNbrUnique(boolean a0) {}
}
