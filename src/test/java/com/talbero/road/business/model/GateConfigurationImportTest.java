/*
 * Checks what the host's start loads for gates, and how the cached gate configuration orders
 * stages. The first test reads the stored Gate, GateLane and GateStageTranType rows after start
 * and queries the task master list. The second builds a CachedGateConfiguration from an inline XML
 * configuration inside a persistence transaction and asks it about stage order. stored wraps the
 * entity lookup by name that the first test relies on.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateConfigurationBuilder;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The launcher's start imports the shipped gate configuration (gate-config.xml) through the SNX importers,
 * its tasks checked against the task master list (GateTasksMasterConfiguration.xml).
 */
public class GateConfigurationImportTest extends TestCase {

    public void testTheStartLoadsTheGateConfigurationAndGateCleanly() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HostLauncher(new PrintStream(out, true)).start();
        // No SEVERE line in the start's output means the import logged no severe errors.
        assertFalse(out.toString(), out.toString().contains("SEVERE"));

        // Takes the first stored gate and lane; the asserted values are the shipped GATE1, its
        // BASIC configuration and lane L1.
        Gate gate = (Gate) stored("Gate").get(0);
        assertEquals("GATE1", gate.getGateId());
        assertEquals("BASIC", gate.getGateConfig().getGateConfigId());
        assertEquals("L1", ((GateLane) stored("GateLane").get(0)).getLaneId());

        // the receive-empty transaction type of stage ingate keeps the tasks the configuration names
        List<String> tasks = new ArrayList<String>();
        for (Object o : stored("GateStageTranType")) {
            GateStageTranType type = (GateStageTranType) o;
            // Keeps only the RM form's transaction type at stage ingate and gathers the ids of its
            // business tasks.
            if ("RM".equals(type.getBasetypeForm().getId()) && "ingate".equals(type.getTrantypeStage().getStageId())) {
                for (Object task : type.getBasetypeBizTasks()) {
                    tasks.add(((GateBizTask) task).getId());
                }
            }
        }
        assertTrue(tasks.toString(), tasks.contains("CreateNewContainer"));
        assertTrue(tasks.toString(), tasks.contains("PlaceUnitIntoYard"));
        // The master list must hold DepartUnit under DI and CreateNewTruck under in, found with
        // the other arguments 1 and false; non-null means the entry exists.
        assertNotNull(GateTasksMasterConfiguration.getTaskById("DI", "DepartUnit", 1, false));
        assertNotNull(GateTasksMasterConfiguration.getTaskById("in", "CreateNewTruck", 1, false));
    }

    /**
     * A configuration whose stage "check" has no order and whose RM stages list the out-gate first: the next stage
     * after the in-gate is the yard, the last RM stage before the yard is the in-gate, the out-gate is the last gate
     * stage, and the in-gate's resolved trouble stage is the one configured.
     */
    public void testTheCachedConfigurationOrdersStagesAsConfigured() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        String stage = "<bizTasks/><uiForm/>";
        // Stage check has no order attribute, while ingate, yard and outgate have 1, 3 and 4; the
        // RM list starts with outgate, and ingate names check as its resolved trouble stage.
        final Element root = new SAXBuilder().build(new StringReader(
                "<gateConfiguration name=\"ORDERS\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage>"
                + "<inStage id=\"check\" leg=\"in\"><stagesAllowed/></inStage>"
                + "<inStage id=\"yard\" leg=\"in\" order=\"3\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"4\"><stagesAllowed/></outStage>"
                + "</gateStages><gateStageSubTypes><gateStagesRM>"
                + "<outStage id=\"outgate\" leg=\"out\">" + stage + "</outStage>"
                + "<inStage id=\"ingate\" leg=\"in\" resolvedTroubleStatus=\"OK\" resolvedTroubleStageId=\"check\">" + stage + "</inStage>"
                + "<inStage id=\"check\" leg=\"in\">" + stage + "</inStage>"
                + "<inStage id=\"yard\" leg=\"in\">" + stage + "</inStage>"
                + "</gateStagesRM></gateStageSubTypes><gateStageTruckVisit/></gateConfiguration>")).getRootElement();
        // A one-element array lets the anonymous callback hand its result out, since a local
        // variable it captures must be final.
        final CachedGateConfiguration[] built = new CachedGateConfiguration[1];
        // The build runs inside a persistence transaction under the launcher's user context.
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                built[0] = CachedGateConfigurationBuilder.build(root);
            }
        });
        CachedGateConfiguration config = built[0];

        // Although check follows ingate in the RM list, the next stage after ingate is yard.
        assertEquals("yard", config.getNextStageId("RM", "ingate"));
        assertEquals("ingate", config.findLastStageBeforeYardForSubType(TranSubTypeEnum.RM).getId());
        // outgate counts as the last gate stage even though it is listed first for RM.
        assertTrue(config.isLastGateStage("outgate"));
        // The resolved trouble stage comes from ingate's own attribute in the RM list.
        assertEquals("check", config.getSubTypeStage("RM", "ingate").getResolvedTroubleStageId());
    }

    private static List<Object> stored(String inEntityName) {
        // Returns every stored entity with the given entity name, as HibernateApi finds them.
        return HibernateApi.getInstance().findEntitiesByName(inEntityName);
    }
}
