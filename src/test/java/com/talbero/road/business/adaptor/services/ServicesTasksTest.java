/*
 * One accepted and one rejected receival are submitted to gate GSRV on separate visits, and
 * drayIns() counts UNIT_DRAY_IN events after each. The single event is tied to the received unit
 * through its applied-to primary key.
 */
package com.talbero.road.business.adaptor.services;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.services.business.event.Event;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * A receive-empty stage ending with RecordUnitDrayIn: the received unit gets its UNIT_DRAY_IN event; a receival
 * rejected by RejectContainerRequired has no unit and records none.
 */
public class ServicesTasksTest extends TestCase {

    public void testDrayInIsRecordedForTheReceivedUnitOnly() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GSRV", null, null, "RejectContainerRequired CreateNewContainer CreateContainerVisit PlaceUnitIntoYard "
                + "RecordUnitDrayIn", null, null, null);

        gate.createVisit("GSRV", "TRK-S", "131");
        gate.submit("GSRV", "ingate", "TRK-S", "131",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"SRVU1200001\" type=\"2200\"/></truck-transaction>");
        Unit unit = GateTaskTestSupport.unit("SRVU1200001");
        List<Event> drayIns = drayIns();
        assertEquals(1, drayIns.size());
        // The event refers to the unit by primary key, not by object.
        assertEquals(unit.getPrimaryKey(), drayIns.get(0).getEvntAppliedToPrimaryKey());

        gate.createVisit("GSRV", "TRK-W", "132");
        String rejected = gate.submit("GSRV", "ingate", "TRK-W", "132",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__CTR_REQUIRED\""));
        // The count is still 1, so the rejected receival added no event.
        assertEquals(1, drayIns().size());
    }

    private static List<Event> drayIns() {
        List<Event> events = new ArrayList<Event>();
        // Every stored Event is loaded and filtered by type id in memory; the result is an empty
        // list when there are none.
        for (Object o : HibernateApi.getInstance().findEntitiesByName("Event")) {
            if ("UNIT_DRAY_IN".equals(((Event) o).getEventTypeId())) {
                events.add((Event) o);
            }
        }
        return events;
    }
}
