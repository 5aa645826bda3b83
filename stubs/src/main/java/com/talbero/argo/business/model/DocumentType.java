// Stand-in for the host platform's com.talbero.argo.business.model.DocumentType: a stored document type (id, usage, layout) holding only the members the module calls.
package com.talbero.argo.business.model;

public class DocumentType extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long doctypePk;
    private java.lang.String doctypeId;
    private java.lang.String doctypeDescription;
    private com.talbero.argo.business.atoms.DocTypeUsageEnum doctypeUsage;
    private java.lang.Object doctypeLayout;
    private com.talbero.argo.business.model.Complex doctypeComplex;

    public java.io.Serializable getPrimaryKey() { return doctypePk; }

    public void setDoctypePk(java.lang.Long a0) { doctypePk = a0; }

    public void setDoctypeId(java.lang.String a0) { doctypeId = a0; }

    public void setDoctypeDescription(java.lang.String a0) { doctypeDescription = a0; }

    public void setDoctypeUsage(com.talbero.argo.business.atoms.DocTypeUsageEnum a0) { doctypeUsage = a0; }


    /**
     * @return the stored document type of that id, or null
     */
    public static com.talbero.argo.business.model.DocumentType findDocumentType(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("DocumentType")) {
            if (a0 != null && a0.equals(((DocumentType) o).doctypeId)) {
                return (DocumentType) o;
            }
        }
        return null;
    }

    /**
     * @return the stored document types of usage TROUBLE
     */
    public static java.util.List<com.talbero.argo.business.model.DocumentType> findTroubleTypes() {
        java.util.List<DocumentType> types = new java.util.ArrayList<DocumentType>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("DocumentType")) {
            if (com.talbero.argo.business.atoms.DocTypeUsageEnum.TROUBLE.equals(((DocumentType) o).doctypeUsage)) {
                types.add((DocumentType) o);
            }
        }
        return types;
    }

    public java.lang.String getDoctypeDescription() { return doctypeDescription; }

    public java.lang.String getDoctypeId() { return doctypeId; }

    public java.lang.String getDoctypeLayout() { return doctypeLayout == null ? null : doctypeLayout.toString(); }

    public java.lang.Object getDoctypePk() { return doctypePk; }

    public java.lang.Object getDoctypeUsage() { return doctypeUsage; }

    /**
     * @return whether a transaction (hazardous, reefer, in trouble) needs a document of this type: a trouble document
     * only when it is in trouble, any other always
     */
    public boolean isDocumentRequired(java.lang.Boolean a0, boolean a1, boolean a2) {
        return !com.talbero.argo.business.atoms.DocTypeUsageEnum.TROUBLE.equals(doctypeUsage) || a2;
    }

    public void setDoctypeComplex(com.talbero.argo.business.model.Complex a0) { doctypeComplex = a0; }

    /**
     * @return the stored document type of that id, else a new, stored one of that id, description and usage
     */
    public static com.talbero.argo.business.model.DocumentType findOrCreateDocumentType(java.lang.String a0, java.lang.String a1, com.talbero.argo.business.atoms.DocTypeUsageEnum a2) {
        DocumentType type = findDocumentType(a0);
        if (type == null) {
            type = new DocumentType();
            type.doctypeId = a0;
            type.doctypeDescription = a1;
            type.doctypeUsage = a2;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(type);
        }
        return type;
    }

    public void updateDoctypeLayout(java.lang.Object a0) { doctypeLayout = a0; }

    public void setDefaultLayout() {}
}
