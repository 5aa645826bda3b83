package com.talbero.road.upgrade.actions;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageTranType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * The launcher's upgrade runs every upgrade action once, in build-number order, over the shipped gate
 * configuration; the actions' SQL is for the host's database, which is not here.
 */
public class RoadUpgradeActionsTest extends TestCase {

    public void testActionsRunInBuildNumberOrderAndRenumberTheStages() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // the stages as an older build stored them: not yet numbered
        for (Object stage : HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            ((GateConfigStage) stage).setStageOrder(null);
        }

        List<String> changes = launcher.runUpgrade();

        List<Integer> buildNumbers = new ArrayList<Integer>();
        Matcher m = Pattern.compile("(?m)^(\\d+) RoadUpgradeAction(\\d+): ").matcher(out.toString());
        while (m.find()) {
            assertEquals(m.group(1), m.group(2));
            buildNumbers.add(Integer.valueOf(m.group(1)));
        }
        assertEquals(83, buildNumbers.size());
        for (int i = 1; i < buildNumbers.size(); i++) {
            assertTrue(buildNumbers.get(i - 1) + " before " + buildNumbers.get(i), buildNumbers.get(i - 1) < buildNumbers.get(i));
        }
        // a schema change is for the host's SQL database, which the in-memory store is not: it says it ran nothing
        assertTrue(out.toString(), out.toString().contains("7005 RoadUpgradeAction7005: ran nothing: no SQL database (the store is in memory): alter inv_unit.description to varchar(255)"));
        assertFalse(out.toString(), out.toString().contains("NullPointerException"));
        // RoadUpgradeAction3026 numbers the in-gate and out-gate stages of the configuration 1 and 2
        assertTrue(changes.toString(), changes.toString().contains("stageOrder: null -> 1"));
        assertTrue(changes.toString(), changes.toString().contains("stageOrder: null -> 2"));
    }

    /**
     * 109030 adds ApplyReeferDetails to the stage type of each CreateContainerVisit task; 240006 rewrites every in-gate
     * and out-gate transaction type's tasks from the tasks the type holds, so the added one must be among them.
     */
    public void testTheReeferTaskAddedByOneActionOutlivesTheTaskRewriteOfALaterOne() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runUpgrade();

        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateStageTranType")) {
            GateStageTranType type = (GateStageTranType) o;
            if ("ingate".equals(type.getTrantypeStage().getStageId()) && "RM".equals(type.getBasetypeForm().getId())) {
                List<String> tasks = new ArrayList<String>();
                for (Object task : type.getBasetypeBizTasks()) {
                    tasks.add(((GateBizTask) task).getBiztaskId());
                }
                assertTrue(tasks.toString(), tasks.contains("CreateContainerVisit") && tasks.contains("ApplyReeferDetails")
                        && tasks.contains("CreateDocument (on-trouble)"));
                return;
            }
        }
        fail("no in-gate RM transaction type");
    }

    /**
     * 109030 ensures one ApplyReeferDetails task in the stage type of each included CreateContainerVisit task: run again
     * over a stage type that holds the task it added, now included, it adds no second one.
     */
    public void testTheReeferTaskIsNotAddedTwiceToAStageTypeThatHoldsItIncluded() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runUpgrade();
        List<String> before = new ArrayList<String>();
        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateBizTask")) {
            GateBizTask task = (GateBizTask) o;
            if ("CreateContainerVisit".equals(task.getBiztaskId()) || "ApplyReeferDetails".equals(task.getBiztaskId())) {
                task.setBiztaskIsIncluded(Boolean.TRUE);
                before.add(task.getBizTaskBasetype().getPrimaryKey() + " " + task.getBiztaskId());
            }
        }
        assertTrue(before.toString(), before.toString().contains("ApplyReeferDetails"));

        new RoadUpgradeAction109030().upgradeTask();

        List<String> after = new ArrayList<String>();
        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateBizTask")) {
            GateBizTask task = (GateBizTask) o;
            if ("CreateContainerVisit".equals(task.getBiztaskId()) || "ApplyReeferDetails".equals(task.getBiztaskId())) {
                after.add(task.getBizTaskBasetype().getPrimaryKey() + " " + task.getBiztaskId());
            }
        }
        assertEquals(before, after);
    }

    /**
     * A configuration whose out-gate comes between two in-gate stages: renumbering keeps the stages in their sequence.
     */
    public void testRenumberingTheStagesKeepsTheirSequence() throws Exception {
        new GateTaskTestSupport().importSnx("<snx><gateConfiguration name=\"ORDERED\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"2\"><stagesAllowed/></outStage>"
                + "<inStage id=\"yard\" leg=\"in\" order=\"3\"><stagesAllowed/></inStage>"
                + "</gateStages><gateStageSubTypes/><gateStageTruckVisit/></gateConfiguration></snx>");

        new RoadUpgradeAction3026().upgradeTask();
        assertEquals("[ingate 1, outgate 2, yard 3]", stageOrders("ORDERED"));
        new RoadUpgradeAction3032().upgradeTask();
        assertEquals("[ingate 1, outgate 2, yard 3]", stageOrders("ORDERED"));
    }

    private static String stageOrders(String inConfigId) {
        java.util.Set<String> orders = new java.util.TreeSet<String>();
        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateConfigStage")) {
            GateConfigStage stage = (GateConfigStage) o;
            if (inConfigId.equals(stage.getStageGateConfig().getGateConfigId())) {
                orders.add(stage.getStageId() + " " + stage.getStageOrder());
            }
        }
        return orders.toString();
    }

    public void testDroppingTheBinForeignKeysRunsNothingOnTheInMemoryStore() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        launcher.runUpgrade();
        assertTrue(out.toString(), out.toString().contains("370003 RoadUpgradeAction370003: ran nothing: no SQL database (the store is in memory): "
                + "find foreign key of road_ar_truck_transactions[ctr_pos_bin]"));
    }

    public void testAColumnWideningThatFailsIsReportedInTheCollectorOfTheAction() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runUpgrade();

        // the in-memory store has no SQL database, so the first column alter fails
        assertTrue(new RoadUpgradeAction380056().upgradeTask().hasError());
    }
}
