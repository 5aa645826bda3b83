// Stand-in for the host platform's com.talbero.vessel.business.operation.Vessel: a plain shell holding only the members the module calls.
package com.talbero.vessel.business.operation;

public class Vessel {

    public static com.talbero.vessel.business.operation.Vessel createVessel(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.talbero.vessel.business.operation.VesselClass a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.vessel.business.atoms.StowageSchemeEnum a6) { return null; }

    public static com.talbero.vessel.business.operation.Vessel findOrCreateVessel(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.String a3, com.talbero.vessel.business.operation.VesselClass a4, java.lang.Object a5, com.talbero.vessel.business.atoms.StowageSchemeEnum a6) { return null; }

    public static com.talbero.vessel.business.operation.Vessel findOrCreateVessel(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.talbero.vessel.business.operation.VesselClass a4, com.talbero.argo.business.reference.LineOperator a5, com.talbero.vessel.business.atoms.StowageSchemeEnum a6) { return null; }

    public static com.talbero.vessel.business.operation.Vessel findOrCreateVessel(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3, com.talbero.vessel.business.operation.VesselClass a4, com.talbero.argo.business.reference.ScopedBizUnit a5, com.talbero.vessel.business.atoms.StowageSchemeEnum a6) { return null; }

    public static com.talbero.vessel.business.operation.Vessel findVesselById(java.lang.String a0) { return null; }

    public java.lang.Long getVesGkey() { return null; }

    public java.lang.Object getVesId() { return null; }

    public static com.talbero.vessel.business.operation.Vessel hydrate(java.io.Serializable a0) { return (Vessel) com.talbero.framework.persistence.HibernateApi.getInstance().get(Vessel.class, a0); }
}
