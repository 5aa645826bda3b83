// Stand-in for the host platform's com.talbero.argo.business.extract.Guarantee: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract;

public class Guarantee {

    public java.lang.String getGnteGuaranteeId() { return null; }

    public static java.util.List getGuaranteeListForCUEs(java.util.List a0, com.talbero.argo.business.atoms.BillingExtractEntityEnum a1) { return null; }

    public static boolean getListOfGuaranteesForMatchedRelatedGuaranteeGkey(com.talbero.argo.business.extract.Guarantee a0) { return false; }
}
