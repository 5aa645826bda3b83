// Stand-in for the host platform's com.talbero.argo.business.reference.Group: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Group extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.IReleaseDocument {

    private java.lang.Long grpGkey;
    private java.lang.String grpId;
    private java.lang.String grpDescription;
    private com.talbero.argo.business.reference.OrderPurpose grpPurpose;
    private com.talbero.argo.business.model.Facility grpDestinationFacility;
    private java.util.Date grpTimeStartDelivery;
    private java.util.Date grpTimeEndDelivery;
    /** A new group is active. */
    private com.talbero.framework.business.atoms.LifeCycleStateEnum lifeCycleState = com.talbero.framework.business.atoms.LifeCycleStateEnum.ACTIVE;

    /**
     * @return the stored group of that id, or null
     */
    public static com.talbero.argo.business.reference.Group findGroup(java.lang.String a0) {
        java.util.List found = com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("Group").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(com.talbero.framework.metafields.MetafieldIdFactory.valueOf("grpId"), a0)));
        return found.isEmpty() ? null : (Group) found.get(0);
    }

    /**
     * @return the stored group of that id, else a new stored one of that id
     */
    public static com.talbero.argo.business.reference.Group findOrCreateGroup(java.lang.String a0) {
        Group group = findGroup(a0);
        if (group == null) {
            group = new Group();
            group.grpId = a0;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(group);
        }
        return group;
    }

    public com.talbero.framework.util.internationalization.PropertyKey getCodePropertyKey() { return null; }

    public com.talbero.framework.util.internationalization.PropertyKey getDescriptionPropertyKey() { return null; }

    public java.lang.String getDocumentNbr() { return null; }

    /**
     * @return the stored business units (trucking companies) whose groups hold this group
     */
    public java.util.Set getGrpBzuSet() {
        java.util.Set members = new java.util.HashSet();
        for (Object bzu : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ScopedBizUnit")) {
            if (((ScopedBizUnit) bzu).getBzuGrpSet().contains(this)) {
                members.add(bzu);
            }
        }
        return members;
    }

    public java.lang.Object getGrpDescription() { return grpDescription; }

    public void setGrpDescription(java.lang.String a0) { grpDescription = a0; }

    public com.talbero.argo.business.model.Facility getGrpDestinationFacility() { return grpDestinationFacility; }

    public void setGrpDestinationFacility(com.talbero.argo.business.model.Facility a0) { grpDestinationFacility = a0; }

    public java.lang.String getGrpId() { return grpId; }

    public void setGrpId(java.lang.String a0) { grpId = a0; }

    public com.talbero.argo.business.reference.OrderPurpose getGrpPurpose() { return grpPurpose; }

    public void setGrpPurpose(com.talbero.argo.business.reference.OrderPurpose a0) { grpPurpose = a0; }

    public java.lang.String getGrpSampleBzuIds() { return null; }

    public java.util.Date getGrpTimeEndDelivery() { return grpTimeEndDelivery; }

    public void setGrpTimeEndDelivery(java.util.Date a0) { grpTimeEndDelivery = a0; }

    public java.util.Date getGrpTimeStartDelivery() { return grpTimeStartDelivery; }

    public void setGrpTimeStartDelivery(java.util.Date a0) { grpTimeStartDelivery = a0; }

    public java.lang.String getKey() { return null; }

    public java.lang.Object getLifeCycleState() { return lifeCycleState; }

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) { lifeCycleState = a0; }


    public boolean isMember(java.lang.Object a0) { return getGrpBzuSet().contains(a0); }

    public void addMember(java.lang.Object a0) {}


    public java.lang.Long getGrpGkey() { return grpGkey; }

    protected void setGrpGkey(java.lang.Long a0) { grpGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return getGrpGkey(); }
}
