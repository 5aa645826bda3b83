// Stand-in for the host platform's com.talbero.argo.business.reference.Group: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Group extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.IReleaseDocument {

    public static com.talbero.argo.business.reference.Group findGroup(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Group findOrCreateGroup(java.lang.String a0) { return null; }

    public com.talbero.framework.util.internationalization.PropertyKey getCodePropertyKey() { return null; }

    public com.talbero.framework.util.internationalization.PropertyKey getDescriptionPropertyKey() { return null; }

    public java.lang.String getDocumentNbr() { return null; }

    public java.util.Set getGrpBzuSet() { return null; }

    public java.lang.Object getGrpDescription() { return null; }

    public com.talbero.argo.business.model.Facility getGrpDestinationFacility() { return null; }

    public java.lang.String getGrpId() { return null; }

    public com.talbero.argo.business.reference.OrderPurpose getGrpPurpose() { return null; }

    public java.lang.String getGrpSampleBzuIds() { return null; }

    public java.util.Date getGrpTimeEndDelivery() { return null; }

    public java.util.Date getGrpTimeStartDelivery() { return null; }

    public java.lang.String getKey() { return null; }

    public java.lang.Object getLifeCycleState() { return null; }


    public boolean isMember(java.lang.Object a0) { return false; }

    public void addMember(java.lang.Object a0) {}


    public java.lang.Long getGrpGkey() { return null; }

    public java.io.Serializable getPrimaryKey() { return getGrpGkey(); }
}
