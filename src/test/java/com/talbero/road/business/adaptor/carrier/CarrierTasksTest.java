package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import java.util.Date;

import junit.framework.TestCase;

/**
 * A gate whose receive-export stage runs RejectCarrierVisitNotProvided, RejectCarrierVisitDeparted and
 * RejectCarrierVisitWrongFacility: an export for an open vessel visit of this facility is received; one for a visit
 * that has departed, or with no visit at all, is rejected. A gate whose deliver-import stage runs ReadCarrierVisit
 * gives the delivery of an import the vessel visit the unit was declared to come in on.
 */
public class CarrierTasksTest extends TestCase {

    public void testVisitIsReadAndMustNotHaveDeparted() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        CarrierVisit open = CarrierVisit.findOrCreateVesselVisit(GateTaskTestSupport.facility(), "VV-OPEN");
        CarrierVisit gone = CarrierVisit.findOrCreateVesselVisit(GateTaskTestSupport.facility(), "VV-GONE");
        gone.departFromFacility(new Date(System.currentTimeMillis() - 86400000L));
        gate.importGate("GCV", "RE", "RejectCarrierVisitNotProvided RejectCarrierVisitDeparted RejectCarrierVisitWrongFacility", null);

        gate.createVisit("GCV", "TRK-C1", "201");
        String ok = gate.submit("GCV", "ingate", "TRK-C1", "201", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000001\" type=\"2200\" carrier-visit-id=\"VV-OPEN\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertSame(gate.output(), open, GateTaskTestSupport.transaction("TRK-C1", "CVXU1000001").getTranCarrierVisit());

        gate.createVisit("GCV", "TRK-C2", "202");
        String departed = gate.submit("GCV", "ingate", "TRK-C2", "202", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000002\" type=\"2200\" carrier-visit-id=\"VV-GONE\"/></truck-transaction>");
        assertTrue(departed, departed.contains("status=\"TROUBLE\"") && departed.contains("message-id=\"GATE__CARRIER_DEPARTED\""));

        gate.createVisit("GCV", "TRK-C3", "203");
        String none = gate.submit("GCV", "ingate", "TRK-C3", "203", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000003\" type=\"2200\"/></truck-transaction>");
        assertTrue(none, none.contains("message-id=\"GATE__CARRIER_NOT_PROVIDED\""));

        Unit unit = Unit.create(open.getCvComplex(), null, Container.findOrCreateContainer("CVXU1000004", "2200", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.updateDeclaredIbCv(open);
        unit.receiveIntoFacility(open.getCvFacility(), LocPosition.createLocPosition(open, null, null));
        gate.importGate("GCVD", "DI", "ReadContainer ReadUnitActive ReadCarrierVisit", null);
        gate.createVisit("GCVD", "TRK-C4", "204");
        gate.submit("GCVD", "ingate", "TRK-C4", "204",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"CVXU1000004\"/></truck-transaction>");
        assertSame(open, GateTaskTestSupport.transaction("TRK-C4", "CVXU1000004").getTranCarrierVisit());
    }
}
