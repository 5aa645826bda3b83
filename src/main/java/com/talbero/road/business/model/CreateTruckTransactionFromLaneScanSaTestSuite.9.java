package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Tests for building a truck visit and its transactions from lane scans. Each test keeps its own
 * numeric key so the ids it creates do not collide with those of other tests.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

    private RoadFacade _roadFacade;

    public void testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG() throws Exception {
        // The key seeds every id in this test: truck, company, damage codes, container and
        // chassis.
        final Long testKey = 55557L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = getChsId(testKey, 1);

        // Cleanup runs in its own session and is committed before the masters are created, so
        // leftovers from earlier runs cannot be found again.
        startHibernateWithUser(getUserContext());

        //clean up
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // findOrCreate reuses the damage type and component on repeated runs; the test id serves
        // as both id and description.
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId,
				EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);
        endHibernate();

        startHibernateWithUser(getUserContext());
        //create masters
        createTruck(testId, testId, testId);

        createBookingForEquipmentType(testKey, "2200");
        final Container ctr = findOrCreateTestCtr(ctrId, "2200");
        final UnitFacilityVisit ufv = createYardUnit("testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardChassisUnit("testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG", testKey, chsId, UnitCategoryEnum.STORAGE);

        // Damage and OOG go onto the unit before the visit exists, so submit-transaction copies
        // them onto the transaction; the scan later carries none, and they must survive it.
        UnitEquipDamages damages =  new UnitEquipDamages();
        damages.addDamageItem(dmgType, dmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
		assertNotNull(ufv);
        assertNotNull(ufv.getUfvUnit());
        ufv.getUfvUnit().attachDamages(ctr, damages);
        // The asserts below expect the first, third and fifth arguments to land as OOG back 1,
        // left 2 and top 3.
        ufv.getUfvUnit().updateOog(new Long(1l), null , new Long(2l) , null , new Long(3l) );
        endHibernate();

        final Long tvGkey = createTruckVisit(testKey);
        final Long tranGkey = submitTransaction(
                getMessageXml(testKey, "submit-transaction-1@office"));
        // The order office, then callup, then the yard scan follows the stage sequence the
        // messages are written for.
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        // This checks the baseline right after office and callup, so a later failure points at the
        // scan step and not at the submit.
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("Container Damages should not be null",tranCtrDmg);
        List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
        assertEquals("Damage Items should not be empty",1,items.size());
        for (UnitEquipDamageItem item2 : items) {
            assertEquals("Damage component should be " , dmgComp , item2.getDmgitemComponent());
            assertEquals("Damage type should be " , dmgType ,item2.getDmgitemType());
            assertEquals("Damage Severity should be " , EqDamageSeverityEnum.MAJOR ,item2.getDmgitemSeverity());
        }

        assertEquals("OOG Back should be ", new Long(1l), tran.getTranOogBack());
        assertEquals("OOG Left should be ", new Long(2l), tran.getTranOogLeft());
        assertEquals("OOG Top should be ", new Long(3l), tran.getTranOogTop());

        endHibernate();

        // The second submit passes the transaction gkey so the callup stage updates the same
        // transaction instead of creating one.
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // A null truck id makes the facade resolve the visit from the lane's scans alone.
        final ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);
        // The scan must attach to the visit created above, not open a second one.
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        // Exactly one transaction shows the scan updated the existing one rather than adding
        // another.
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

        // Make sure the transaction has the correct state

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());

        tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("Container Damages should not be null",tranCtrDmg);
        items = tranCtrDmg.getDmgsItems();
        assertEquals("Damage Items should not be empty", 1, items.size());
        for (UnitEquipDamageItem item2 : items) {
            assertEquals("Damage component should be ", dmgComp, item2.getDmgitemComponent());
            assertEquals("Damage type should be ", dmgType, item2.getDmgitemType());
            assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item2.getDmgitemSeverity());

        }

        assertEquals("OOG Back should be ", new Long(1l), tran.getTranOogBack());
        assertEquals("OOG Left should be ", new Long(2l), tran.getTranOogLeft());
        assertEquals("OOG Top should be ", new Long(3l), tran.getTranOogTop());

        endHibernate();
    }

    public void testRecordScanWithoutCtrIsSealedAttribute() throws Exception {
        final Long testKey = 55558L;

        //clean up
        deleteScanSet(testKey);

        final Long tvGkey = createTruckVisit(testKey);

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // The scan message carries no sealed attribute, so this expects an explicit false; a null
        // flag would fail here on booleanValue().
        assertFalse("Scan Container's IsSealed is not set to false", scanCtr.getScanctrIsSealed().booleanValue());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);

        final ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

        // Make sure the transaction has the correct state

        TruckTransaction tran = tranSet.iterator().next();
        assertFalse("Container IsSealed should be set to false in the transaction", tran.getTranCtrIsSealed().booleanValue());
        endHibernate();
    }


    public void testRecordScanForCtrNbrSetInTranAtOutgate() throws Exception {
        final Long testKey = 12617L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());

        //clean up
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();


        startHibernateWithUser(getUserContext());
        //create masters
        createTruck(testId, testId, testId);

        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanForCtrNbrSetInTranAtOutgate", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        endHibernate();
        final Long tvGkey = createTruckVisit(testKey);
        final Long tranGkey = submitTransaction(
                getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));


        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));


        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull("Container number should be assigned for the transaction", tran.getTranCtrNbrAssigned());

        // set container number to null
        tran.setTranCtrNbr(null);
        HibernateApi.getInstance().save(tran);
        endHibernate();

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        final ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertEquals("Only two transactions should be in the tvdtls", 1, tranSet.size());
        assertNotNull("Container number should be set in the transaction ", tran.getTranCtrNbr());
        assertEquals("Container number should be set and should be", ctrId, tran.getTranCtrNbr());
        endHibernate();
    }


    public void testRecordScanChassisMisMatchesForTwoDMTranSuppressWarning() throws Exception {
		final Long testKey = 12618L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);
		final String chsId1 = getChsId(testKey, 1);
		final String chsId2 = getChsId(testKey, 2);

		final String scannedCtrId = "CNU12618.1";
		final String scannedChsId = "CHS12618.1";
		final String scannedChsId1 = "CHS12618.2";

		startHibernateWithUser(getUserContext());

		//clean up
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(chsId1);
		clearAllUnits(chsId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		// The finally block resets the suppression setting to null even if an assert fails, so
		// later tests see the default.
		try {
			startHibernateWithUser(getUserContext());
			//create masters
			createTruck(testId, testId, testId);

			createBookingForEquipmentType(testKey, "2200");
			createYardUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			createYardChassisUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, chsId1, UnitCategoryEnum.STORAGE);
			createYardChassisUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, chsId2, UnitCategoryEnum.STORAGE);
			endHibernate();

			createTruckVisit(testKey);
			final Long tranGkey = submitTransaction(
					getMessageXml(testKey, "submit-transaction-1@office"));
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
			// This sets the first chassis on the transaction before stage-done; the yard scan then
			// reports different equipment, which is the mismatch being suppressed.
			tran.setTranChsNbr(chsId1);
			endHibernate();

			stageDoneOK(getMessageXml(testKey, "stage-done@office"));


			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));


			//record-scan
			final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
			recordScan(recordScanXml);

			startHibernateWithUser(getUserContext());

			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			//Set Facility Prop
			String warningXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"    <warning suppress=\"true\">\n" +
					"    <transaction>DM</transaction>\n" +
					"    </warning>";
			// The suppression setting has to be in place before the facade call, and only for DM
			// transactions, so the scanned chassis mismatch raises no warning.
			setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, warningXml);

			BizRequest req = new BizRequest(getUserContext());
			BizResponse res = new BizResponse();
			req.setParameter(ArgoField.LANE_GKEY.getFieldId(), cons.getHwLaneSelected().getLaneGkey());
			req.setParameter(RoadField.STAGE_ID.getFieldId(), "yard");
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), null);

			_roadFacade.createVisitAndTransactionsFromScans(req, res);

			// The shared helper fails on any collected message, so the collector is read here
			// directly and only the mismatch warning must be absent.
			final MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertFalse("Response Should not contain Mismatch Equipment Warning when scanned different equipment",
					mc.containsMessage(RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED));

			final ValueObject tvdtlsVao = (ValueObject) res.getValueObject("TruckVisitDetails");

			// Confirm that the function created a TV
			assertNotNull(tvdtlsVao);
			endHibernate();

		} finally {

			startHibernateWithUser(getUserContext());
			setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, null);
			endHibernate();
		}
	}


    /**
     * This method verifies TruckingCompany in TVDTLS is updated if new TruckingCompany is Scanned
     *
     * @throws Exception
     */
    public void testVerifyTruckingCompanyUpdatedFromTruck() throws Exception {
        final Long testKey = 12619L;
        final String testId = String.valueOf(testKey);
        getCtrId(testKey, 1);

        // A one-element array lets the lambdas below hand the console from one session to the
        // next, because captured locals must be effectively final.
        final Console[] cons = new Console[1];

        // Each runnable is its own session, and throwIfError rethrows any failure raised inside it
        // so the test fails.
        sessionForYard1111().invokeRunnable(() -> {
            //clean up
            clearLanes();
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        //create masters
        sessionForYard1111().invokeRunnable(() -> {
            cons[0] = Console.findConsole("SC1");
            assertNotNull(cons[0]);
            createTruck(testId, testId, testId);
        }).throwIfError();

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        sessionForYard1111().invokeRunnable(() -> {
            final BizRequest req = new BizRequest(getUserContext());
            final BizResponse res = new BizResponse();
            req.setParameter(ArgoField.LANE_GKEY.getFieldId(), cons[0].getHwLaneSelected().getLaneGkey());
            req.setParameter(RoadField.STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), null);

            _roadFacade.createVisitAndTransactionsFromScans(req, res);

            final ValueObject tvdtlsVao = (ValueObject) res.getValueObject("TruckVisitDetails");

            // Confirm that the function created a TV
            assertNotNull(tvdtlsVao);
            // The visit's trucking company must be the one created for the scanned truck.
            Long trkcGkey = (Long) tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
            TruckingCompany tc = (TruckingCompany) HibernateApi.getInstance().load(TruckingCompany.class, trkcGkey);
            assertNotNull(tc);
            assertEquals("TruckingCompany not matched", testId, tc.getBzuId());
        }).throwIfError();
    }

    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId) throws BizViolation {
        return createTransactionFromLaneScan(inStageId, inLaneGkey, inTruckId, null);
    }

    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId, PropertyKey inPropertyKey) throws BizViolation {
        final BizRequest req = new BizRequest(getUserContext());
        final BizResponse res = new BizResponse();
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);

        _roadFacade.createVisitAndTransactionsFromScans(req, res);

        final MessageCollector mc = RoadBizUtil.getMessageCollector();
        // With no expected key, any message at all fails the call. With a key, only that key must
        // be present and other messages are tolerated.
        if (inPropertyKey == null) {
            assertFalse("MessageCollector should not contain the error " + mc.getMessages(), mc.containsMessage());
        } else {
            assertTrue("Response did not contain the error message", mc.containsMessage(inPropertyKey));
        }

        final ValueObject tvdtlsVao = (ValueObject) res.getValueObject("TruckVisitDetails");

        return tvdtlsVao;
    }


    /**
     * findOrCreate makes this idempotent across repeated runs; the trucking company is created as
     * well if absent.
     */
    protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId, String inTruckingCompany) {
        final TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    }

    /**
     * The truck's company is created on demand, so a scan naming this truck resolves to a company
     * with the test id.
     */
    protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
        final TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return Truck.findOrCreate(inTruckLic, inTruckId, null, null , null, tc);
    }

    /**
     * This clears trucks from every lane, so the console's lane does not still hold a truck from
     * an earlier test.
     */
    private void clearLanes() {
        final DomainQuery dq = QueryUtils.createDomainQuery("Lane");
        for (Lane lane : Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            getLaneManager().clearAnyTruckFromLane(lane);
        }

    }


    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    @Override
    protected String getPrefix() {
        // The prefix here applies to the ids this suite builds.
        return "CN";
    }

    @Override
    protected String getApiMessagesFilename() {
        return "RecordScan-messages.xml";
    }

    @Override
    protected void configSettings() throws BizViolation {
    }

    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Gates");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // The gate gets its default stages from the named configuration file, and the tests refer
        // to them by stage id.
        _gate = rtm.findOrCreateGateWithDefaultStages("CON GATE", "FixitGate.xml");
        assertNotNull(_gate);
    }

    @Override
    protected void createAppointmentTimeSlots() {

    }
    

    /**
     * Deletion and the check run in separate sessions, so the null check sees committed state and
     * not the session cache.
     */
    protected void deleteScanSet(Long inTestkey) {
        ScanSet scanSet;
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(inTestkey);
        if (scanSet != null) {
            HibernateApi.getInstance().delete(scanSet);
        }
        endHibernate();

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(inTestkey);
        assertNull("Error deleting scan set", scanSet);
        endHibernate();
    }

    @Override
    protected String getCtrId(Long inTestKey, int inIdx) {
		// For example, key 12618 and index 1 give the container prefix followed by 12618.1.
		return getCtrPrefix() + inTestKey + "." + inIdx;
	}

    @Override
    protected String getChsPrefix() {
		// Chassis ids take this prefix.
		return "CHS";
	}

    private static final Logger LOGGER = Logger.getLogger(CreateTruckTransactionFromLaneScanSaTestSuite.class);

}
