// Stand-in for the host platform's com.talbero.vessel.business.schedule.LateArrival: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.schedule;

public class LateArrival {

    public static void assignLateArrivalUfv(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, com.talbero.inventory.business.units.UnitFacilityVisit a2) {}

    public static void validateLateArrival(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, com.talbero.framework.util.BizViolation a2) throws com.talbero.framework.util.BizViolation {}

    public static void validateLateArrival(com.talbero.argo.business.model.CarrierVisit a0, java.lang.String a1, com.talbero.framework.util.BizViolation a2, java.util.Date a3) throws com.talbero.framework.util.BizViolation {}
}
