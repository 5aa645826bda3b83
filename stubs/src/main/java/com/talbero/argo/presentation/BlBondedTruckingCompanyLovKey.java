// Stand-in for the host platform's com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class BlBondedTruckingCompanyLovKey extends com.talbero.framework.presentation.lovs.key.LovKey {

    public BlBondedTruckingCompanyLovKey(java.lang.Object a0, java.lang.Object a1) {
        }

    public com.talbero.argo.business.atoms.ExamEnum getExamEnum() { return null; }

    public com.talbero.argo.business.atoms.InbondEnum getInbondEnum() { return null; }
}
