/*
 * Runs one kiosk gate visit end to end against the road web-service facade, checking each step's
 * messages. setUp seeds a vessel, a gate, a driver, an organization, a line operator and a
 * preadvised container, and starts the ESB server that tearDown stops. testKioskGate then runs its
 * steps in fixed order, each in its own transaction for yard 1111. Every step after creation uses
 * the truck visit id stored by createTruckVisit in TV_ID, and the submit step uses the line
 * operator key set up earlier.
 */
package com.talbero.road;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.EsbConfigurationTypeEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.test.esb.ESBBaseTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.lanes.StraddleLaneAssignmentJob;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.webservice.IRoadWSFacade;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckTransactionRequestWSType;
import com.talbero.security.business.organization.Organization;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Class to do Integration Test of Kiosk Webservices
 */
public class RoadKioskFlowSaTestSuite extends AbstractInventoryTestCase {

    /**
     * User context for yard 1111, set in setUp before any seeding, and passed to every session and
     * facade call.
     */
    private UserContext _user;

    public RoadKioskFlowSaTestSuite(String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(RoadKioskFlowSaTestSuite.class);
    }

    /**
     * Order matters: the user must exist before seeding, and the organization must exist before
     * the business unit that refers to it. The ESB server starts last, after all data is
     * committed.
     */
    protected void setUp() throws Exception {
        super.setUp();
        _user = getTestUserContextAtYrd1111();
        populateTestData();
        createOrganization();
        createMasterBizUnit();
        createLineOperator();

        ESBBaseTestCase.startESBServer(EsbConfigurationTypeEnum.SNX);
    }

    /**
     * Finds or creates the organization in its own session and keeps it in _org for
     * createMasterBizUnit.
     */
    private void createOrganization() {
        startHibernateWithUser(_user);
        _org = Organization.findOrCreateOrganization("kskO", "Kiosk", "CO");
        endHibernate();
    }

    private void createMasterBizUnit() {
        startHibernateWithUser(_user);
        _mBiz = createBizUnit("KSKL", BizRoleEnum.LINEOP, _org);
        endHibernate();
    }

    /**
     * Uses the same id "KSKL" as the business unit. The primary key is read after the session
     * ends; if no operator comes back, _lineGkey stays null.
     */
    private void createLineOperator() {
        startHibernateWithUser(_user);
        _lineO = LineOperator.findOrCreateLineOperator("KSKL");
        endHibernate();
        // This key is sent as the line id in submitTransaction, for example a key of 42 becomes
        // "42".
        _lineGkey = _lineO != null ? (Long) _lineO.getPrimaryKey() : null;
    }

    /**
     * Each seeding step commits in its own session, so later steps see the vessel and gate data
     * already stored.
     */
    public void populateTestData() {
        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();
        startHibernateWithUser(_user);
        RoadTestDataManager.getInstance().createTestGate();
        endHibernate();

        startHibernateWithUser(_user);
        // Licence "D2103546" is the one createTruckVisit sends, so the visit it opens should carry
        // the driver name "Test Driver".
        TruckDriver.findOrCreate("Test Driver", "D2103546", "", null, null, null);

        /* Making sure the container CTR0099911 is not posted. */
        Container ctr = null;
        try {
            ctr = Container.findOrCreateContainer("CTR0099911", "2200", DataSourceEnum.TESTING);
            UnitFinder ufinder = (UnitFinder) Roastery.getBean("unitFinder");
            // Finds every unit for this container at facility getCpx11(), and purges each so that
            // only the fresh preadvised unit remains.
            Collection units = ufinder.findAllUnitsUsingEq(getCpx11(), ctr);
            Iterator<Unit> itr = units.iterator();
            while (itr.hasNext()) {
                Unit unit = itr.next();
                unit.purge();
            }
            findOrCreatePreadvisedRoadUnit(ctr);
        } catch (BizViolation bv) {
            // A BizViolation fails the test at once, with the violation as the cause.
            failOnException("", bv);
        }
        endHibernate();
    }

    /**
     * Reloads the organization by its key in the current session, because the instance in _org
     * came from a session that has already ended.
     */
    protected MasterBizUnit createBizUnit(String inId, BizRoleEnum inRole, Organization inOrg) {
        startHibernateWithUser(_user);
        inOrg = (Organization) _hibernateApi.load(Organization.class, inOrg.getOrgGkey());
        MasterBizUnit bud = MasterBizUnit.findOrCreateBizUnit(inId, inRole, inOrg);
        endHibernate();
        return bud;
    }

    @Override
    protected void tearDown() throws Exception {
        // Stops the ESB server before the parent tear-down, so the server is down before the base
        // class cleanup runs.
        ESBBaseTestCase.shutDownESBServer();
        super.tearDown();
    }

    /**
     * Each callback runs in a separate transaction, and its collector is checked before the next
     * step starts. The first step sets TV_ID, and the resolve, submit, stage-done, read and cancel
     * steps depend on it.
     */
    public void testKioskGate() {

        // Create Truck Visit

        MessageCollector collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                createTruckVisit();
            }
        });
        assertTrueResponseSuccess(collector);

        // Resolve Container

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                resolveContainer();
            }
        });
        assertTrueResponseSuccess(collector);

        // Submit Transaction

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                submitTransaction();
            }
        });
        assertTrueResponseSuccess(collector);

        // Submit Stage Done

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                submitStageDone();
            }
        });
        assertTrueResponseSuccess(collector);

        // Read Truck Visit

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                readTruckVisit();
            }
        });
        assertTrueResponseSuccess(collector);

        // Straddle Call

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                assignExchangeLane();
            }
        });
        assertTrueResponseSuccess(collector);

        //CalupService
        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                callupService();
            }
        });
        assertTrueResponseSuccess(collector);

        // Cancel Truck Visit

        collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                cancelTruckVisit();
            }
        });
        assertTrueResponseSuccess(collector);

    }

    /**
     * Runs the straddle lane assignment job once for the facility bound to the current thread,
     * passing null as the second argument.
     */
    public void assignExchangeLane() {
        StraddleLaneAssignmentJob callup = new StraddleLaneAssignmentJob();
        callup.testExecute(ContextHelper.getThreadFacilityKey(), null);
    }

    /**
     * Calls up trucks at gate "MG" for "EXCHANGE". As well as the general success check, it
     * requires exactly zero messages at SEVERE level.
     */
    public void callupService(){
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        CallupServiceResponseWSType inOutResponse = new CallupServiceResponseWSType();
        MessageCollector messages = manager.callupService(_user, "MG", "EXCHANGE", inOutResponse);
        assertTrueResponseSuccess(messages);
        assertEquals("Error Occured", 0, messages.getMessageCount(MessageLevel.SEVERE));
    }
    /**
     * Submits an "RM" transaction at the kiosk stage of gate "MG" for the visit in TV_ID. It names
     * the same container number and type that populateTestData preadvised.
     */
    public void submitTransaction() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        SubmitTransactionRequestWSType request = new SubmitTransactionRequestWSType();
        request.setGateId("MG");
        request.setStageId("kiosk");
        request.setTranWSType("RM");
        request.setTruckVisitId(TV_ID);
        TruckTransactionRequestWSType reqWSType = new TruckTransactionRequestWSType();
        reqWSType.setCtrNbr("CTR0099911");
        reqWSType.setCtrTypeId("2200");
        reqWSType.setLineId(String.valueOf(_lineGkey));
        reqWSType.setTruckingCompanyId("ACME");
        reqWSType.setTranNotes("QAPOS#123");

        request.setTruckTransaction(reqWSType);
        SubmitTransactionResponseWSType res = new SubmitTransactionResponseWSType();
        MessageCollector msgCollector = manager.submitTransaction(_user, request, res);

        // SEVERE messages are added to the failure text, so a failed run shows why the facade
        // refused the transaction.
        assertTrueResponseSuccess("Error Occured :" + msgCollector.getMessages(MessageLevel.SEVERE), msgCollector);
    }

    public void resolveContainer() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        ContainerResponseWSType ctrResponseWSType = new ContainerResponseWSType();
        // Sends "0099911", the digits of container CTR0099911 without the letters, with the flag
        // set to false.
        MessageCollector msgs = manager.resolveContainer(_user, "RM", "0099911", Boolean.FALSE, ctrResponseWSType);
        assertTrueResponseSuccess("Error Occured while resolving container", msgs);
    }

    public void readTruckVisit() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        ReadTruckVisitResponseWSType rtvResponseWSType = new ReadTruckVisitResponseWSType();
        MessageCollector msgs = manager.readTruckVisit(_user, TV_ID, rtvResponseWSType);
        assertTrueResponseSuccess("Error occured while reading the truck visit", msgs);
    }

    /**
     * Opens a visit at gate "MG" for the driver licence seeded in populateTestData. It then copies
     * the new visit id into TV_ID for every later step.
     */
    public void createTruckVisit() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        CreateTruckVisitResponseWSType ctvResponse = new CreateTruckVisitResponseWSType();
        MessageCollector msgs = manager.createTruckVisit(_user, "MG", "D2103546", null, null, null, "XYZ1", ctvResponse);
        assertTrueResponseSuccess("Error occured while creating the truck visit", msgs);
        TV_ID = ctvResponse.getTruckVisitId();
        // The driver name comes back from the seeded TruckDriver, and the bat number echoes the
        // "XYZ1" that was sent.
        assertEquals("Driver name", "Test Driver", ctvResponse.getDriverName());
        assertEquals("Bat Nbr", "XYZ1", ctvResponse.getBatNbr());
    }

    public void cancelTruckVisit() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        MessageCollector msgs = manager.cancelTruckVisit(_user, TV_ID);
        assertTrueResponseSuccess("Error occured while cancelling the truck visit", msgs);
    }

    /**
     * Marks the kiosk stage done at gate "MG" for the visit in TV_ID, before the visit is read and
     * lanes are assigned.
     */
    public void submitStageDone() {
        IRoadWSFacade manager = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
        MessageCollector msgs = manager.submitStageDone(_user, "kiosk", "MG", TV_ID);
        assertTrueResponseSuccess("Error occured in submitStageDone of the truck visit", msgs);
    }

    /**
     * Starts as 2 but is replaced by the id that createTruckVisit returns, before any step reads
     * it.
     */
    private long TV_ID = 2L;
    private Long _lineGkey;

    private Organization _org;
    protected MasterBizUnit _mBiz;
    protected LineOperator _lineO;
}
