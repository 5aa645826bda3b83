/*
 * Imports two gates whose RM ingates differ only in the task that follows ReadAccessory, then
 * sends one drop-off to each. On GACCN the submit must pass, GEN001 must be stored, and it must be
 * the equipment of the unit's accessory. On GACC the new GEN002 must draw the unknown-accessory
 * message, and no accessory may be stored for it.
 */
package com.talbero.road.business.adaptor.accessory;

import com.talbero.argo.business.reference.Accessory;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * Receive-empty stages with accessories: a gate running ReadAccessory and CreateNewAccessory stores the container's
 * new generator set, which the unit then carries; a gate running ReadAccessory and RejectAccessoryUnknown rejects an
 * accessory nobody knows.
 */
public class AccessoryTasksTest extends TestCase {

    public void testAccessoryIsCreatedAndAttachedOrRejectedWhenUnknown() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The leading blank lets these container tasks be appended to either accessory task list.
        String containerTasks = " RejectContainerRequired CreateNewContainer CreateContainerVisit PlaceUnitIntoYard";
        // Only the RM ingate list is set; the truck visit, RM outgate and DI stages stay empty.
        gate.importGate("GACCN", null, null, "ReadAccessory CreateNewAccessory" + containerTasks, null, null, null);
        gate.importGate("GACC", null, null, "ReadAccessory RejectAccessoryUnknown" + containerTasks, null, null, null);

        gate.createVisit("GACCN", "TRK-A", "101");
        String ok = gate.submit("GACCN", "ingate", "TRK-A", "101", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"ACCU8000001\" type=\"2200\"><accessory eqid=\"GEN001\" type=\"GEN\"/></container></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        Accessory gen = Accessory.findAccessory("GEN001");
        assertNotNull(gen);
        Unit unit = GateTaskTestSupport.unit("ACCU8000001");
        assertSame(gen, unit.getAccessoryOnCtr().getUeEquipment());

        gate.createVisit("GACC", "TRK-B", "102");
        // GEN002 is sent without a type and has never been stored, so no accessory with that id
        // exists.
        String rejected = gate.submit("GACC", "ingate", "TRK-B", "102", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"ACCU8000002\" type=\"2200\"><accessory eqid=\"GEN002\"/></container></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__ACC_UNKNOWN\""));
        // The rejection must leave no accessory behind.
        assertNull(Accessory.findAccessory("GEN002"));
    }
}
