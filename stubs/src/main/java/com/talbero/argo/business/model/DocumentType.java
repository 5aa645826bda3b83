// Stand-in for the host platform's com.talbero.argo.business.model.DocumentType: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class DocumentType {

    public static com.talbero.argo.business.model.DocumentType findDocumentType(java.lang.String a0) { return null; }

    public static java.util.List<com.talbero.argo.business.model.DocumentType> findTroubleTypes() { return null; }

    public java.lang.String getDoctypeDescription() { return null; }

    public java.lang.String getDoctypeId() { return null; }

    public java.lang.String getDoctypeLayout() { return null; }

    public java.lang.Object getDoctypePk() { return null; }

    public java.lang.Object getDoctypeUsage() { return null; }

    public boolean isDocumentRequired(java.lang.Boolean a0, boolean a1, boolean a2) { return false; }

    public void setDoctypeComplex(com.talbero.argo.business.model.Complex a0) {}

    public static com.talbero.argo.business.model.DocumentType findOrCreateDocumentType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DocTypeUsageEnum a2) { return null; }

    public void updateDoctypeLayout(java.lang.Object a0) {}

    public void setDefaultLayout() {}
}
