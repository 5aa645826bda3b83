// Stand-in for the host platform's com.talbero.vessel.business.schedule.VesselVisitLine: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.schedule;

public class VesselVisitLine {

    public static void createVesselVisitLine(com.talbero.vessel.business.schedule.VesselVisitDetails a0, com.talbero.argo.business.reference.LineOperator a1) {}


    public static com.talbero.vessel.business.schedule.VesselVisitLine findOrCreate(com.talbero.vessel.business.schedule.VesselVisitDetails a0, com.talbero.argo.business.reference.ScopedBizUnit a1) { return null; }
}
