// Stand-in for the host platform's carrier visit phase enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CarrierVisitPhaseEnum extends AtomizedEnum {

    public static final CarrierVisitPhaseEnum CREATED = new CarrierVisitPhaseEnum("CREATED");
    public static final CarrierVisitPhaseEnum INBOUND = new CarrierVisitPhaseEnum("INBOUND");
    public static final CarrierVisitPhaseEnum ARRIVED = new CarrierVisitPhaseEnum("ARRIVED");
    public static final CarrierVisitPhaseEnum WORKING = new CarrierVisitPhaseEnum("WORKING");
    public static final CarrierVisitPhaseEnum COMPLETE = new CarrierVisitPhaseEnum("COMPLETE");
    public static final CarrierVisitPhaseEnum DEPARTED = new CarrierVisitPhaseEnum("DEPARTED");
    public static final CarrierVisitPhaseEnum CLOSED = new CarrierVisitPhaseEnum("CLOSED");
    public static final CarrierVisitPhaseEnum CANCELED = new CarrierVisitPhaseEnum("CANCELED");
    public static final CarrierVisitPhaseEnum ARCHIVED = new CarrierVisitPhaseEnum("ARCHIVED");

    protected CarrierVisitPhaseEnum(String inKey) {
        super(inKey, "atom.CarrierVisitPhaseEnum." + inKey + ".description", "atom.CarrierVisitPhaseEnum." + inKey + ".code", "", "", "");
    }
}
