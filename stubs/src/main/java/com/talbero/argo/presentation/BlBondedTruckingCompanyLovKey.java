// Stand-in for the host platform's com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

/** The key of the trucking companies bonded for an in-bond and exam status. */
public class BlBondedTruckingCompanyLovKey extends com.talbero.framework.presentation.lovs.key.AbstractLovKey {

    public BlBondedTruckingCompanyLovKey(com.talbero.argo.business.atoms.InbondEnum a0, com.talbero.argo.business.atoms.ExamEnum a1) {
        _inbondEnum = a0;
        _examEnum = a1;
    }

    public java.lang.String getKey() { return "argoLov.blBondedTruckingCompanies"; }

    public com.talbero.argo.business.atoms.ExamEnum getExamEnum() { return _examEnum; }

    public com.talbero.argo.business.atoms.InbondEnum getInbondEnum() { return _inbondEnum; }

    private final com.talbero.argo.business.atoms.InbondEnum _inbondEnum;
    private final com.talbero.argo.business.atoms.ExamEnum _examEnum;
}
