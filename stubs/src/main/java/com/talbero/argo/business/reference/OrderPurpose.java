// Stand-in for the host platform's com.talbero.argo.business.reference.OrderPurpose: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class OrderPurpose extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long orderpurposeGkey;
    private java.lang.String orderpurposeId;
    private java.lang.String orderpurposeDescription;

    /**
     * @return the stored order purpose of that id, else a new stored one of that id and description
     */
    public static com.talbero.argo.business.reference.OrderPurpose findOrCreateOrderPurpose(java.lang.String a0, java.lang.String a1) {
        java.util.List found = com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("OrderPurpose").addDqPredicate(
                        com.talbero.framework.portal.query.PredicateFactory.eq(com.talbero.framework.metafields.MetafieldIdFactory.valueOf("orderpurposeId"), a0)));
        if (!found.isEmpty()) {
            return (OrderPurpose) found.get(0);
        }
        OrderPurpose purpose = new OrderPurpose();
        purpose.orderpurposeId = a0;
        purpose.orderpurposeDescription = a1;
        com.talbero.framework.persistence.HibernateApi.getInstance().save(purpose);
        return purpose;
    }

    public com.talbero.argo.business.reference.OrderPurpose getFcyGkey() { return null; }

    public java.lang.String getId() { return orderpurposeId; }

    public java.lang.Long getOrderpurposeGkey() { return orderpurposeGkey; }

    protected void setOrderpurposeGkey(java.lang.Long a0) { orderpurposeGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return orderpurposeGkey; }

    public java.lang.String getOrderpurposeId() { return orderpurposeId; }

    public void setOrderpurposeId(java.lang.String a0) { orderpurposeId = a0; }

    public java.lang.String getOrderpurposeDescription() { return orderpurposeDescription; }

    public void setOrderpurposeDescription(java.lang.String a0) { orderpurposeDescription = a0; }

}
