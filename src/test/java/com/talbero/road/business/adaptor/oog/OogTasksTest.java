/*
 * One test prepares two import units with importUnit and sets out-of-gauge values through
 * updateOog only on the first. It then imports a DI gate and submits a delivery for each unit on
 * its own visit. The first request also carries oog-top, so the assertions can tell request values
 * from advised ones. The second unit has no OOG set and must give an explicit FALSE rather than
 * null.
 */
package com.talbero.road.business.adaptor.oog;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckTransaction;

import junit.framework.TestCase;

/**
 * A gate whose deliver-import stage reads the unit and runs ReadAdvisedOOG (the package's one task; it rejects
 * nothing): the gate API's transaction takes the out-of-gauge dimensions advised on the unit, keeping a dimension
 * the request gives; an in-gauge unit makes the transaction in gauge.
 */
public class OogTasksTest extends TestCase {

    public void testTransactionTakesTheUnitsAdvisedOog() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // These are the only advised OOG values. The assertions below find 20 for left and right,
        // while top is 40 from the request rather than any advised figure.
        importUnit("OOGU5000001").updateOog(null, null, 20L, 20L, 35L);
        importUnit("OOGU5000002");
        gate.importGate("GOOG", "DI", "ReadContainer RejectContainerNotFound ReadUnitActive ReadAdvisedOOG", null);

        gate.createVisit("GOOG", "TRK-O1", "501");
        String ok = gate.submit("GOOG", "ingate", "TRK-O1", "501",
                "<truck-transaction tran-type=\"DI\" oog-top=\"40\"><container eqid=\"OOGU5000001\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        TruckTransaction oog = GateTaskTestSupport.transaction("TRK-O1", "OOGU5000001");
        assertEquals(Boolean.TRUE, oog.getTranIsOog());
        assertEquals(Long.valueOf(20L), oog.getTranOogLeft());
        assertEquals(Long.valueOf(20L), oog.getTranOogRight());
        // The 40 comes from the request's oog-top attribute, so a dimension given in the request
        // is kept over the unit's.
        assertEquals(Long.valueOf(40L), oog.getTranOogTop());
        // Neither the request nor the unit gives a front value, so front stays null.
        assertNull(oog.getTranOogFront());

        gate.createVisit("GOOG", "TRK-O2", "502");
        gate.submit("GOOG", "ingate", "TRK-O2", "502",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"OOGU5000002\"/></truck-transaction>");
        // An in-gauge unit must set the flag to FALSE, not leave it null.
        assertEquals(Boolean.FALSE, GateTaskTestSupport.transaction("TRK-O2", "OOGU5000002").getTranIsOog());
    }

    private static Unit importUnit(String inCtrNbr) throws Exception {
        Facility fcy = GateTaskTestSupport.facility();
        // Like placardedImport but with a 4500 container and no placard: the unit is a full import
        // received on the generic vessel visit.
        Unit unit = Unit.create(fcy.getFcyComplex(), null, Container.findOrCreateContainer(inCtrNbr, "4500", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.receiveIntoFacility(fcy, LocPosition.createLocPosition(CarrierVisit.getGenericVesselVisit(fcy.getFcyComplex()), null, null));
        return unit;
    }
}
