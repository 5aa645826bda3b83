// Stand-in for the host platform's com.talbero.argo.business.reference.LineOperator: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class LineOperator extends com.talbero.argo.business.reference.ScopedBizUnit {

    public static com.talbero.argo.business.reference.LineOperator findLineOperatorById(java.lang.String a0) { return null; }

    public java.lang.Long getBzuGkey() { return null; }

    public java.lang.String getBzuId() { return null; }

    public java.lang.String getBzuName() { return null; }

    public boolean getLineopBkgAdhoc() { return false; }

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

    public static com.talbero.argo.business.reference.LineOperator resolveLineOprFromScopedBizUnit(com.talbero.argo.business.reference.ScopedBizUnit a0) { return null; }

    public static java.lang.Object resolveLineOprFromScopedBizUnit(java.lang.Object a0) { return null; }
}
