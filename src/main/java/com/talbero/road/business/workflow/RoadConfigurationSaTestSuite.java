/*
 * Checks the gate configuration that GateConfigFactory builds for gate "MG" and for gates loaded
 * from test XML files. It covers stage lists, stages per transaction subtype, task lists and their
 * order, stage ordering, and workflow interceptor names. setUp creates test data in its own
 * Hibernate session. Most tests then open a session, fetch the configuration and close the session
 * before inspecting the returned cached objects. _user is set in setUp, and _gate is set by
 * createGate, which testWFInterceptorName calls before reading it.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.CachedGateTaskParameter;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RoadConfigurationSaTestSuite extends BaseArgoTestCase {

    public RoadConfigurationSaTestSuite(String name) {
        super(name);
    }

    /**
     * Runs before every test, so the test data is recreated for each one; _user must be assigned
     * before populateTestData opens its session with it.
     */
    protected void setUp() throws Exception {
        super.setUp();
        // Lowers this class's logger to INFO so the stage and task listings below are written out.
        LOGGER.setLevel(Level.INFO);
        _user = getTestUserContextAtYrd1111();

        populateTestData();
    }

    public void populateTestData() {

        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestData();
        endHibernate();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testStages() throws Exception {

        // The configuration is looked up inside a session, while every list below is read after
        // endHibernate from the returned cached object.
        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();

        List inStages = gateObj.getInStages();
        List outStages = gateObj.getOutStages();
        List apptStages = gateObj.getApptStages();
        List allStages = gateObj.getAllStages();

        for (int i = 0; i < inStages.size(); i++) {
            CachedGateStage stage = (CachedGateStage)inStages.get(i);
            LOGGER.info("STAGE (In): " + stage.getId());
        }
        assertTrue("No 'In' Stages defined", !inStages.isEmpty());
        for (int i = 0; i < outStages.size(); i++) {
            CachedGateStage stage = (CachedGateStage)outStages.get(i);
            LOGGER.info("STAGE (Out): " + stage.getId());
        }
        assertTrue("No 'Out' Stages defined", !outStages.isEmpty());

        // All stages must be exactly the in, out and appointment stages added together; for
        // example 2 in, 3 out and 1 appointment stage need 6 in allStages, so a stage listed twice
        // or left out breaks the match.
        assertEquals("allStages <> inStages + outStages + appointmentStages",
                outStages.size() + inStages.size() + apptStages.size(), allStages.size());
    }

    public void testSubTypeStages() throws Exception {

        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();

        List inStages = gateObj.getInStages();
        List outStages = gateObj.getOutStages();


        // Null is passed as the subtype argument, and the loop below expects entries for at least
        // the six subtypes checked at the end.
        List stages = gateObj.getGateSubTypeStages(null);

        List subTypes = new Vector();
        for (int i = 0; i < stages.size(); i++) {
            CachedGateStageTranTypeConfiguration stage = (CachedGateStageTranTypeConfiguration)stages.get(i);
            LOGGER.info(stage.getSubTypeId() + " " + stage.getId()
                            + "  in:" + stage.getStage().isInStage()
                            + "  out:" + stage.getStage().isOutStage());

            // Each in-stage entry must match a gate in-stage by id; the inner loop stops at the
            // first match because its condition tests !stageDefined.
            if (stage.getStage().isInStage()) {
                boolean stageDefined = false;
                for (int j = 0; j < inStages.size() && !stageDefined; j++) {
                    stageDefined = (((CachedGateStage)inStages.get(j)).getId().equals(stage.getId()));
                }
                assertTrue(stage.getSubTypeId() + ": inStage id=\"" + stage.getId() + "\" not found in <gateStages>", stageDefined);
            }

            // A stage flagged both in and out gets both checks, so its id must appear in both
            // lists.
            if (stage.getStage().isOutStage()) {
                boolean stageDefined = false;
                for (int j = 0; j < outStages.size() && !stageDefined; j++) {
                    stageDefined = (((CachedGateStage)outStages.get(j)).getId().equals(stage.getId()));
                }
                assertTrue(stage.getSubTypeId() + ": outStage id=\"" + stage.getId() + "\" not found in <gateStages>", stageDefined);
            }

            // Subtype ids repeat once for each stage, which does not matter because only contains
            // is used below.
            subTypes.add(stage.getSubTypeId());
        }
        // Each of DE, RE, DI, RI, DM and RM needs at least one stage entry.
        assertTrue("No stages for subType DE", subTypes.contains("DE"));
        assertTrue("No stages for subType RE", subTypes.contains("RE"));
        assertTrue("No stages for subType DI", subTypes.contains("DI"));
        assertTrue("No stages for subType RI", subTypes.contains("RI"));
        assertTrue("No stages for subType DM", subTypes.contains("DM"));
        assertTrue("No stages for subType RM", subTypes.contains("RM"));
    }

    public void testTasks() throws Exception {

        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();

        List stages = gateObj.getGateSubTypeStages(null);

        boolean tasksExist = false;
        boolean validationExists = false;
        for (int i = 0; i < stages.size(); i++) {
            CachedGateStageTranTypeConfiguration stage = (CachedGateStageTranTypeConfiguration)stages.get(i);
            LOGGER.info("Stage: " + stage.getSubTypeId() + " " + stage.getId()
                            + "  in:" + stage.getStage().isInStage()
                            + "  out:" + stage.getStage().isOutStage());

            // This list and bizTasks both come from ON_SUBMIT, so validationExists and tasksExist
            // are set by the same stages.
            List bizValidation = stage.getTasks(GateTaskTimingEnum.ON_SUBMIT);
            for (int j = 0; j < bizValidation.size(); j++) {
                validationExists = true;
                CachedGateTask task = (CachedGateTask)bizValidation.get(j);
                LOGGER.info("  BizValidation: " + task.getId());
            }

            List bizTasks = stage.getTasks(GateTaskTimingEnum.ON_SUBMIT);
            for (int j = 0; j < bizTasks.size(); j++) {
                tasksExist = true;
                CachedGateTask task = (CachedGateTask)bizTasks.get(j);
                LOGGER.info("  BizTask: " + task.getId());
            }
        }
        assertTrue("No bizValidation defined in GateConfigurationManagerBase.xml", validationExists);
        assertTrue("No bizTasks defined in GateConfigurationManagerBase.xml", tasksExist);
    }

    public void testNextStage() throws Exception {

        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();

        // Only logs the results and asserts nothing; a stage with no successor shows up as "null"
        // in the message.
        String nextStageId = gateObj.getNextStageId("RE", "office");
        LOGGER.info("Next stage after office for RE is " + nextStageId);

        nextStageId = gateObj.getNextStageId("RE", "kiosk");
        LOGGER.info("Next stage after kiosk for RE is " + nextStageId);

        nextStageId = gateObj.getNextStageId("RE", "callup");
        LOGGER.info("Next stage after callup for RE is " + nextStageId);
    }

    public void testStageNotImplementedForTruckVisit() throws Exception {

        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");

        endHibernate();
        // Both lookups run after the session has closed and only require a non-null stage.
        CachedGateStage stage = gateObj.getStage("callup");
        assertNotNull(stage);

        stage = gateObj.getStage("office");
        assertNotNull(stage);

    }

    public void testTruckVisitStages() throws Exception {

        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();

        List inStages = gateObj.getInStages();
        List outStages = gateObj.getOutStages();

        // Applies the same in/out membership checks as testSubTypeStages, but to the truck-visit
        // stage configurations, which carry no subtype id.
        List stages = gateObj.getStageTruckVisitConfigs();

        for (int i = 0; i < stages.size(); i++) {
            CachedGateStageBaseConfiguration stage = (CachedGateStageBaseConfiguration)stages.get(i);
            LOGGER.info(stage.getId()
                            + "  in:" + stage.getStage().isInStage()
                            + "  out:" + stage.getStage().isOutStage());

            if (stage.getStage().isInStage()) {
                boolean stageDefined = false;
                for (int j = 0; j < inStages.size() && !stageDefined; j++) {
                    stageDefined = (((CachedGateStage)inStages.get(j)).getId().equals(stage.getId()));
                }
                assertTrue(": inStage id=\"" + stage.getId() + "\" not found in <gateStages>", stageDefined);
            }

            if (stage.getStage().isOutStage()) {
                boolean stageDefined = false;
                for (int j = 0; j < outStages.size() && !stageDefined; j++) {
                    stageDefined = (((CachedGateStage)outStages.get(j)).getId().equals(stage.getId()));
                }
                assertTrue(": outStage id=\"" + stage.getId() + "\" not found in <gateStages>", stageDefined);
            }
        }

    }

    public void testCompareStages() throws Exception {
        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();
        
        // The first argument is checked for coming after the second, so in gate MG "office" must
        // come before "callup".
        assertFalse(gateObj.isStageAfter("office", "callup"));
        assertTrue(gateObj.isStageAfter("callup", "office"));
        
    }

    public void testGetNextStageId() throws Exception {
        startHibernateWithUser(_user);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration("MG");
        endHibernate();
        
        String nextStageID = gateObj.getNextStageId("RE", "office");
        // Matches the ordering above: for subtype RE the stage after "office" is "callup".
        assertEquals("callup", nextStageID);
        
    }

    public void testTaskDeclaration() {
        startHibernateAtYard1111();

        try {
            // Loads TestDuplicateTasks.xml as a stored configuration and binds it to gate
            // CONFTEST, which is created if missing; unlike the tests above, this one keeps the
            // session open throughout.
            GateConfiguration storedConfig = RoadTestDataManager.getInstance().createOrUpdateGateConfiguration(
                    "TestDuplicateTasks.xml");
            Gate confTestGate = Gate.findOrCreateGateById("CONFTEST", "Configuration Test Gate",
                    storedConfig);
            CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(confTestGate,
                    false, true);
            config.getStage("INGATE", true);
            CachedGateStageTranTypeConfiguration ttStage = config.getFirstStageForSubType("RM");
            List allTasks = ttStage.getAllTasks(GateTaskTimingEnum.ON_SUBMIT);
            // Order matters because checkTask compares by index; repeated ids are expected, e.g.
            // ReadAccessory at 5, 8 and 16, and CreateDocument/PrintDocument at 18–19 and 20–21.
            assertEquals("# of tasks", 22, allTasks.size());
            checkTask(allTasks, 0, "ReadTruckingCompany");
            checkTask(allTasks, 1, "ReadDriver");
            checkTask(allTasks, 2, "ReadTruck");
            checkTask(allTasks, 3, "ReadContainer");
            checkTask(allTasks, 4, "ReadChassis");
            checkTask(allTasks, 5, "ReadAccessory");
            checkTask(allTasks, 6, "ReadContainerOperator");
            checkTask(allTasks, 7, "ReadContainerPosition");
            checkTask(allTasks, 8, "ReadAccessory");
            checkTask(allTasks, 9, "ReadLine");
            checkTask(allTasks, 10, "ReadOrder");
            checkTask(allTasks, 11, "ReadOrderItem");
            checkTask(allTasks, 12, "ReadUnitPreadvised");
            checkTask(allTasks, 13, "CreateNewDriver");
            checkTask(allTasks, 14, "CreateNewTruck");
            checkTask(allTasks, 15, "CreateNewAccessory");
            checkTask(allTasks, 16, "ReadAccessory");
            checkTask(allTasks, 17, "CreateInfoAndWarningDocumentMessages");
            checkTask(allTasks, 18, "CreateDocument");
            checkTask(allTasks, 19, "PrintDocument");
            checkTask(allTasks, 20, "CreateDocument");
            checkTask(allTasks, 21, "PrintDocument");
            // The two CreateDocument/PrintDocument pairs are told apart only by their docTypeId
            // parameter: DROPOFF for the first pair and HAZARD for the second.
            CachedGateTask createDocument1 = (CachedGateTask)allTasks.get(18);
            CachedGateTaskParameter createParam1 = (CachedGateTaskParameter)createDocument1
                    .getIParameterValues().get("docTypeId");
            assertEquals("DROPOFF", createParam1.getValue());
            CachedGateTask printDocument1 = (CachedGateTask)allTasks.get(19);
            CachedGateTaskParameter printParam1 = (CachedGateTaskParameter)printDocument1
                    .getIParameterValues().get("docTypeId");
            assertEquals("DROPOFF", printParam1.getValue());
            CachedGateTask createDocument2 = (CachedGateTask)allTasks.get(20);
            CachedGateTaskParameter createParam2 = (CachedGateTaskParameter)createDocument2
                    .getIParameterValues().get("docTypeId");
            assertEquals("HAZARD", createParam2.getValue());
            CachedGateTask printDocument2 = (CachedGateTask)allTasks.get(21);
            CachedGateTaskParameter printParam2 = (CachedGateTaskParameter)printDocument2
                    .getIParameterValues().get("docTypeId");
            assertEquals("HAZARD", printParam2.getValue());
        } catch (Exception e) {
            // Any exception from the setup or lookups is passed to failOnException with an empty
            // message.
            failOnException("", e);
        }
        endHibernate();
    }

    /**
     * The size check at the start of testTaskDeclaration comes first, so every index passed here
     * is within the list.
     */
    private void checkTask(List inTasks, int inIdx, String inTaskId) {
        assertEquals("Task " + inIdx + ":", inTaskId, ((CachedGateTask)inTasks.get(inIdx)).getId());
    }

    public void testWFInterceptorName(){
        startHibernateAtYard1111();
        // createGate runs inside the session just opened, and it loads or creates gate RCFG from
        // TestGate.xml.
        createGate();
        GateClientTypeEnum clientType =GateClientTypeEnum.CLERK;
        // The expected names combine GateWorkflow, the gate id RCFG, the stage id ingate and a
        // timing suffix, e.g. ON_SUBMIT gives GateWorkflowRCFGingateOnSubmit.
        assertEquals("Interceptor Name", "GateWorkflowRCFGingateOnSubmit", WFTransactionManager.getWFManager(_gate,"ingate",
                GateTaskTimingEnum.ON_SUBMIT,clientType,null).getWorkflowInterceptorName());
        assertEquals("Interceptor Name", "GateWorkflowRCFGingateAreaDone", WFTransactionManager.getWFManager(_gate,"ingate",
                GateTaskTimingEnum.AREA_DONE,clientType,null).getWorkflowInterceptorName());
        assertEquals("Interceptor Name", "GateWorkflowRCFGingateValidation", WFTransactionManager.getWFManager(_gate,"ingate",
                GateTaskTimingEnum.VALIDATION,clientType,null).getWorkflowInterceptorName());
        // The overload that takes a transaction subtype uses the subtype code as the suffix, so RE
        // gives GateWorkflowRCFGingateRE.
        assertEquals("Interceptor Name", "GateWorkflowRCFGingateRE", WFTransactionManager.getWFManager(_gate,"ingate",
                TranSubTypeEnum.RE,clientType,null).getWorkflowInterceptorName());

        endHibernate();
    }

    public void createGate() {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages("RCFG", "TestGate.xml");
    }


    /**
     * Set in setUp and reused by every test that starts Hibernate with a user.
     */
    private UserContext _user;
    /**
     * Stays null until createGate runs.
     */
    private Gate _gate;

    private final static Logger LOGGER = Logger.getLogger(RoadConfigurationSaTestSuite.class.getName());
}
