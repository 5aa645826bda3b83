/*
 * Builds reference data directly through the domain factories before each gate is imported and
 * before any truck is submitted, because the stage tasks look these records up by id. The data
 * covers vessel visits, routing points, an itinerary, bookings and a hand-made import unit. Each
 * submission runs inside its own truck visit, opened by createVisit with the same gate, truck id
 * and visit number. The result is then read back with GateTaskTestSupport.transaction, keyed by
 * truck and container. The second test resubmits on TRK-B2's visit, so its last answer comes from
 * a transaction sent again on a visit that is already in trouble.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.Date;

import junit.framework.TestCase;

/**
 * A gate whose receive-export stage runs RejectCarrierVisitNotProvided, RejectCarrierVisitDeparted and
 * RejectCarrierVisitWrongFacility and RejectDischargePointNotProvided: an export for an open vessel visit of this facility
 * discharged at point POD1 is received; one for a visit that has departed, or with no visit and no discharge point, is
 * rejected. A gate whose deliver-import stage runs ReadCarrierVisit and ReadDischargePoint1
 * gives the delivery of an import the vessel visit the unit was declared to come in on, and the unit's discharge point
 * (POD1) in place of the one given at the gate.
 * A gate whose receive-export stage runs RejectCarrierVisitNotProvided, ResolveExportRoute,
 * RejectCarrierVisitNotMatchingBooking and RejectDischargePointNotInRotation: an export on booking BKG-R (no vessel
 * visit, discharge point POD2) goes on VV-ROT, whose rotation calls at POD1 and POD2; one on a booking of VV-ROT
 * discharged at POD9 is rejected, and again when it is then brought for another visit than its booking's.
 */
public class CarrierTasksTest extends TestCase {

    public void testVisitIsReadAndMustNotHaveDeparted() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        CarrierVisit open = CarrierVisit.findOrCreateVesselVisit(GateTaskTestSupport.facility(), "VV-OPEN");
        CarrierVisit gone = CarrierVisit.findOrCreateVesselVisit(GateTaskTestSupport.facility(), "VV-GONE");
        // 86400000 ms is one day, so VV-GONE has already departed when its truck arrives. VV-OPEN
        // is never departed.
        gone.departFromFacility(new Date(System.currentTimeMillis() - 86400000L));
        // This same RoutingPoint instance is later compared with assertSame, so the gate must
        // resolve POD1 to this very record and not create another.
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("POD1", null);
        gate.importGate("GCV", "RE", "RejectCarrierVisitNotProvided RejectCarrierVisitDeparted RejectCarrierVisitWrongFacility "
                + "RejectDischargePointNotProvided", null);

        gate.createVisit("GCV", "TRK-C1", "201");
        String ok = gate.submit("GCV", "ingate", "TRK-C1", "201", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000001\" type=\"2200\" carrier-visit-id=\"VV-OPEN\"><routing pod=\"POD1\"/></container>"
                + "</truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // assertSame checks identity: the transaction must hold the visit record created above,
        // not merely one with the same id.
        assertSame(gate.output(), open, GateTaskTestSupport.transaction("TRK-C1", "CVXU1000001").getTranCarrierVisit());
        assertSame(pod, GateTaskTestSupport.transaction("TRK-C1", "CVXU1000001").getTranDischargePoint1());

        gate.createVisit("GCV", "TRK-C2", "202");
        String departed = gate.submit("GCV", "ingate", "TRK-C2", "202", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000002\" type=\"2200\" carrier-visit-id=\"VV-GONE\"/></truck-transaction>");
        assertTrue(departed, departed.contains("status=\"TROUBLE\"") && departed.contains("message-id=\"GATE__CARRIER_DEPARTED\""));

        gate.createVisit("GCV", "TRK-C3", "203");
        String none = gate.submit("GCV", "ingate", "TRK-C3", "203", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\">"
                + "<container eqid=\"CVXU1000003\" type=\"2200\"/></truck-transaction>");
        // The container has neither carrier-visit-id nor routing, and both messages are expected
        // in one answer. This shows that the stage reports the missing discharge point even after
        // the missing visit has already rejected the transaction.
        assertTrue(none, none.contains("message-id=\"GATE__CARRIER_NOT_PROVIDED\"") && none.contains("message-id=\"GATE__POINT_POD_REQUIRED\""));

        // The import unit is built by hand: declared inbound on VV-OPEN, routed to POD1 and
        // received at a position on that visit. The delivery below therefore has a unit to take
        // both values from.
        Unit unit = Unit.create(open.getCvComplex(), null, Container.findOrCreateContainer("CVXU1000004", "2200", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.updateDeclaredIbCv(open);
        unit.getUnitRouting().setRtgPOD1(pod);
        unit.receiveIntoFacility(open.getCvFacility(), LocPosition.createLocPosition(open, null, null));
        // A second gate is imported on the same support object, and GCV stays available. The
        // delivery stage reads the container and its active unit before the carrier-visit and
        // discharge-point tasks.
        gate.importGate("GCVD", "DI", "ReadContainer ReadUnitActive ReadCarrierVisit ReadDischargePoint1", null);
        gate.createVisit("GCVD", "TRK-C4", "204");
        // The truck sends POD9, yet the assertion below expects POD1, so the unit's routing is
        // expected to win over the discharge point given at the gate.
        gate.submit("GCVD", "ingate", "TRK-C4", "204",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"CVXU1000004\"><routing pod=\"POD9\"/></container></truck-transaction>");
        assertSame(open, GateTaskTestSupport.transaction("TRK-C4", "CVXU1000004").getTranCarrierVisit());
        assertSame(pod, GateTaskTestSupport.transaction("TRK-C4", "CVXU1000004").getTranDischargePoint1());
    }

    public void testBookingRouteMustBeInTheVesselRotation() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Itinerary ROT1 calls at POD1 and POD2. Because VV-ROT is built on it, only those two
        // points should pass RejectDischargePointNotInRotation.
        CarrierItinerary rotation = CarrierItinerary.createCarrierItinerary("ROT1", null);
        rotation.addCarrierCall("POD1", "1", new String[]{"POD1"});
        rotation.addCarrierCall("POD2", "1", new String[]{"POD2"});
        CarrierVisit vv = VesselVisitDetails.findOrCreateVesselVisitDetails(GateTaskTestSupport.facility(), "VV-ROT", null, null,
                rotation, "R1", "R1", "1").getCvdCv();
        LineOperator line = LineOperator.findLineOperatorById("LINE1");
        // BKG-R names no vessel visit but discharges at POD2. BKG-X is already tied to VV-ROT but
        // discharges at POD9, which is outside the rotation.
        Booking.create("BKG-R", line, null, FreightKindEnum.FCL, null, RoutingPoint.findOrCreateRoutingPoint("POD2", null), null);
        Booking.create("BKG-X", line, vv, FreightKindEnum.FCL, null, RoutingPoint.findOrCreateRoutingPoint("POD9", null), null);
        // VV-OTHER exists only so that the last submission can name a real visit that differs from
        // BKG-X's.
        CarrierVisit.findOrCreateVesselVisit(GateTaskTestSupport.facility(), "VV-OTHER");
        gate.importGate("GBKG", "RE", "ResolveExportRoute RejectCarrierVisitNotProvided "
                + "RejectCarrierVisitNotMatchingBooking RejectDischargePointNotInRotation", null);

        gate.createVisit("GBKG", "TRK-B1", "211");
        // No carrier-visit-id is sent, so the OK answer and VV-ROT on the transaction show that
        // ResolveExportRoute fills the visit in from BKG-R. It runs first in the task list, ahead
        // of RejectCarrierVisitNotProvided.
        String ok = gate.submit("GBKG", "ingate", "TRK-B1", "211", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-R\"><container eqid=\"BKGU2000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        TruckTransaction routed = GateTaskTestSupport.transaction("TRK-B1", "BKGU2000001");
        assertSame(vv, routed.getTranCarrierVisit());
        // The discharge point also comes from the booking, POD2, since the container element has
        // no routing.
        assertEquals("POD2", routed.getTranDischargePoint1().getPointId());

        gate.createVisit("GBKG", "TRK-B2", "212");
        String offRoute = gate.submit("GBKG", "ingate", "TRK-B2", "212", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-X\"><container eqid=\"BKGU2000002\" type=\"2200\"/></truck-transaction>");
        // BKG-X supplies both a visit and a point, so the only failure expected is POD9 missing
        // from VV-ROT's rotation.
        assertTrue(offRoute, offRoute.contains("status=\"TROUBLE\"") && offRoute.contains("message-id=\"GATE__POINT_NOT_IN_ITINERARY\""));

        // Resubmitted on TRK-B2's visit with only the container id and VV-OTHER. No order-nbr is
        // sent, so the booking mismatch can only be measured against BKG-X from the earlier,
        // troubled submission.
        String otherVisit = gate.submit("GBKG", "ingate", "TRK-B2", "212", "<truck-transaction>"
                + "<container eqid=\"BKGU2000002\" carrier-visit-id=\"VV-OTHER\"/></truck-transaction>");
        assertTrue(otherVisit, otherVisit.contains("message-id=\"GATE__CARRIER_NOT_MATCHING_BOOKING\""));
    }
}
