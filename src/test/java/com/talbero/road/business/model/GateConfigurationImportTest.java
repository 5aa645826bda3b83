package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The launcher's start imports the shipped gate configuration (gate-config.xml) through the SNX importers,
 * its tasks checked against the task master list (GateTasksMasterConfiguration.xml).
 */
public class GateConfigurationImportTest extends TestCase {

    public void testTheStartLoadsTheGateConfigurationAndGateCleanly() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HostLauncher(new PrintStream(out, true)).start();
        assertFalse(out.toString(), out.toString().contains("SEVERE"));

        Gate gate = (Gate) stored("Gate").get(0);
        assertEquals("GATE1", gate.getGateId());
        assertEquals("BASIC", gate.getGateConfig().getGateConfigId());
        assertEquals("L1", ((GateLane) stored("GateLane").get(0)).getLaneId());

        // the receive-empty transaction type of stage ingate keeps the tasks the configuration names
        List<String> tasks = new ArrayList<String>();
        for (Object o : stored("GateStageTranType")) {
            GateStageTranType type = (GateStageTranType) o;
            if ("RM".equals(type.getBasetypeForm().getId()) && "ingate".equals(type.getTrantypeStage().getStageId())) {
                for (Object task : type.getBasetypeBizTasks()) {
                    tasks.add(((GateBizTask) task).getId());
                }
            }
        }
        assertTrue(tasks.toString(), tasks.contains("CreateNewContainer"));
        assertTrue(tasks.toString(), tasks.contains("PlaceUnitIntoYard"));
        assertNotNull(GateTasksMasterConfiguration.getTaskById("DI", "DepartUnit", 1, false));
        assertNotNull(GateTasksMasterConfiguration.getTaskById("in", "CreateNewTruck", 1, false));
    }

    private static List<Object> stored(String inEntityName) {
        return HibernateApi.getInstance().findEntitiesByName(inEntityName);
    }
}
