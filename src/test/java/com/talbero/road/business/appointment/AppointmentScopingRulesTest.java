/*
 * Checks, after a full host start, the scoping criteria the entity scoper holds for gate
 * appointments and for appointment quota rule sets. It compares the string form of each criteria
 * list with the expected property paths.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * The host runs the appointments' scoping rules at start: appointments are scoped through their gate's facility,
 * quota rule sets from their facility's complex up.
 */
public class AppointmentScopingRulesTest extends TestCase {

    public void testAppointmentsAreScopedThroughTheirGate() throws Exception {
        // The scoping rules are in place only once the host has started, so the start comes first;
        // its console output goes to a buffer that is never read.
        new HostLauncher(new PrintStream(new ByteArrayOutputStream())).start();
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBean("entityScoper");
        // Gate appointments reach the facility, then its complex, then the operator, each through
        // gapptGate.
        assertEquals("[gapptGate.gateFacility, gapptGate.gateFacility.fcyComplex, gapptGate.gateFacility.fcyComplex.cpxOperator]",
                String.valueOf(scoper.getCriteria(GateAppointment.class)));
        // The first entry is null: a quota rule set gets no facility-level path, only the complex
        // and the operator reached through arulesetFacility.
        assertEquals("[null, arulesetFacility.fcyComplex, arulesetFacility.fcyComplex.cpxOperator]",
                String.valueOf(scoper.getCriteria(AppointmentQuotaRuleSet.class)));
    }
}
