// Stand-in for the host platform's com.talbero.argo.business.extract.ChargeableUnitEvent: a stored charge of a unit facility visit, holding only the members the module calls.
package com.talbero.argo.business.extract;

public class ChargeableUnitEvent extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long bexuGkey;

    public java.io.Serializable getPrimaryKey() { return bexuGkey; }

    public void setBexuGkey(java.lang.Long a0) { bexuGkey = a0; }

    /** The charge's event type (a ChargeableUnitEventTypeEnum name), the unit facility visit charged, when the charge
     * starts and the day it is paid through (null: unpaid). */
    private java.lang.String bexuEventType;
    private java.lang.Long bexuUfvGkey;
    private java.util.Date bexuEventStartTime;
    private java.util.Date bexuPaidThruDay;

    public java.lang.Object getBexuEventStartTime() { return bexuEventStartTime; }

    public void setBexuEventStartTime(java.util.Date a0) { bexuEventStartTime = a0; }

    public java.lang.String getBexuEventType() { return bexuEventType; }

    public void setBexuEventType(java.lang.String a0) { bexuEventType = a0; }

    public java.util.Date getBexuPaidThruDay() { return bexuPaidThruDay; }

    public void setBexuPaidThruDay(java.util.Date a0) { bexuPaidThruDay = a0; }

    public void setBexuUfvGkey(java.lang.Long a0) { bexuUfvGkey = a0; }

    public java.lang.Long getBexuGkey() { return bexuGkey; }

    public java.lang.String getBexuObId() { return null; }

    public java.lang.Long getBexuUfvGkey() { return bexuUfvGkey; }
}
