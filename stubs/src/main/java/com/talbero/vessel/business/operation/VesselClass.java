// Stand-in for the host platform's com.talbero.vessel.business.operation.VesselClass: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.operation;

public class VesselClass {

    public static com.talbero.vessel.business.operation.VesselClass createVesselClass(java.lang.String a0, java.lang.String a1, com.talbero.vessel.business.atoms.VesselTypeEnum a2) { return null; }

    public static com.talbero.vessel.business.operation.VesselClass findOrCreateUnknownVesselClass() { return null; }

    public static com.talbero.vessel.business.operation.VesselClass findOrCreateVesselClass(java.lang.String a0, java.lang.String a1, com.talbero.vessel.business.atoms.VesselTypeEnum a2) { return null; }

    public static com.talbero.vessel.business.operation.VesselClass findVesselClassById(java.lang.String a0) { return null; }

    public java.lang.Long getVesclassGkey() { return null; }
}
