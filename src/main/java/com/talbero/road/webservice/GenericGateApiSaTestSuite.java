/*
 * Runs one gate pickup test against the shared gate webservice test base, which reads its messages
 * from the file and prefix returned below. setUp loads the 2200 and 4200 equipment types, and
 * configSettings stores three operator-scoped road settings. The test then builds a gate, a
 * booking and three yard-born empty units. It submits two transactions and a stage-done message,
 * and checks which container number and order each transaction got. Each block of persistence work
 * runs between startHibernateWithUser and endHibernate, and units and transactions are cleared
 * both before and after the test.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.GateConfigFactory;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class GenericGateApiSaTestSuite extends BaseGateWebservice2TestCase {


    /**
     * Returned by getApiMessagesFilename; message keys such as "submit-transaction1@ingate" are
     * passed to getMessageXml together with the test key.
     */
    private static final String API_MESSAGES = "generic-messages.xml";
    /**
     * Used as the getPrefix result and as the start of the gate id, so test key 1201 gives gate
     * "GEN1201" with config file "Generic1201.xml".
     */
    private static final String PREFIX = "GEN";

    public GenericGateApiSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(GenericGateApiSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    @Override
    protected void configSettings() {

        startHibernateWithUser(getUserContext());
        // All three settings are scoped to operator getOpr1(); any exception fails the test with
        // its full stack trace.
        try {
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT, 360,
                                     ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false,
                                     ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE, true,
                                     ArgoScope.OPERATOR, getOpr1().getOprGkey());
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
        endHibernate();
    }

    @Override
    protected List<String> getExpectedStageIds() {
        // Returns an empty list rather than null.
        return new ArrayList<String>();
    }

    public void testOutgateGenericPickup() throws BizViolation {

        // The key 1201 also appears in the expected assigned numbers "GENU1201.1" and "GENU1201.2"
        // checked below.
        Long testKey = 1201L;
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 3);

        startHibernateWithUser(getUserContext());
        Gate gate = createGate(testKey);
        // Loads the gate's configuration in the same session that created the gate.
        GateConfigFactory.getGateConfiguration(gate, false, true);
        endHibernate();

        // Clears leftovers from an earlier run before any data is created; the finally block
        // repeats it.
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            // The booking's single order item is for type 4200.
            Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSC"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, _type4200);

            // Parallel to ctrIds, so container i gets eqTypes[i]: only the second container
            // matches the booking item's 4200 type.
            EquipType[] eqTypes = new EquipType[]{_type2200, _type4200, _type2200};
            for (int i = 0; i < ctrIds.length; i++) {
                Container ctr = findOrCreateTestContainer(ctrIds[i], eqTypes[i].getEqtypId());
                UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                                                                ctr, testId, "GenericGateApiSaTestSuite.testOutgateGenericPickup");
                Unit unit = ufv.getUfvUnit();
                // Each unit becomes an empty storage unit.
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
            }
            endHibernate();

            // Called after endHibernate, outside the session used to create the units.
            createTruckVisit(testKey);

            // The returned gkeys are kept so each transaction can be reloaded for the assertions.
            Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction1@ingate"));
            Long tran2Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction2@ingate"));

            stageDoneOK(getMessageXml(testKey, "stage-done@ingate"));

            startHibernateWithUser(getUserContext());

            // tran1 gets a container number but no order, while tran2 must be linked to both the
            // booking and its item.
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tran1Gkey);
            assertEquals("tran#1 tranCtrNbrAssigned", "GENU1201.1", tran1.getTranCtrNbrAssigned());
            assertNull("tran#1 tranCtrNbr", tran1.getTranCtrNbr());
            assertNull("tran#1 order nbr", tran1.getTranEqo());

            TruckTransaction tran2 = TruckTransaction.loadByGkey(tran2Gkey);
            assertNotNull("tran#2 order nbr", tran2.getTranEqo());
            assertNotNull("tran#2 order item", tran2.getTranEqoItem());
            assertEquals("tran#2 tranCtrNbrAssigned", "GENU1201.2", tran2.getTranCtrNbrAssigned());
            assertNull("tran#2 tranCtrNbr", tran2.getTranCtrNbr());

            endHibernate();

        } finally {
            // Runs even when an assertion fails, so the next run starts without these units and
            // transactions.
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Filled once in setUp and used when the booking item and the containers are created.
     */
    EquipType _type4200;
    EquipType _type2200;

    @Override
    public void setUp() throws Exception {
        super.setUp();

        startHibernateWithUser(getUserContext());
        _type4200 = EquipType.findOrCreateEquipType("4200");
        _type2200 = EquipType.findOrCreateEquipType("2200");
        endHibernate();
    }

    /**
     * Left empty; the test builds its gate through createGate(Long) with its own test key.
     */
    @Override
    public void createGate() {
        // do nothing
    }

    public Gate createGate(Long inTestKey) {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        return rtm.findOrCreateGateWithDefaultStages(PREFIX + inTestKey, "Generic" + inTestKey + ".xml");
    }

    @Override
    protected void createAppointmentTimeSlots() {
        // do nothing - no appointments
    }

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    private static final Logger LOGGER = Logger.getLogger(GenericGateApiSaTestSuite.class);
}
