/*
 * Tests the SequenceTransactions and RejectROTsAft gate task adaptors, plus RejectBadTruckPosition
 * in one case, against truck visits that RoadManager creates in the database. setUp builds a
 * shared gate, two chassis profiles and exchange areas, and keeps the areas' generated keys in
 * fields so each test can reload them in its own Hibernate session. Each test first clears any
 * visit left under its own license number in a short session. It then builds the visit and its
 * transactions in a second session, runs an adaptor, and checks the message collector and, in most
 * cases, the resulting order or truck positions of the active transactions. A finally block clears
 * the visit again, and tests that create gates or exchange areas delete those rows too.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Test methods share only the gate and exchange-area keys captured in setUp. Every visit is
 * created under a distinct license number, so no test sees another test's transactions even if an
 * earlier cleanup did not run.
 */
public class SequenceTransactionsSaTestSuite extends BaseRoadTestCase {

	/**
	 * Generated key of XA1, captured in setUp. Tests pass it to ExchangeArea.hydrate rather than
	 * keeping the entity from the setUp session; the next two fields do the same for XA2 and XA3.
	 */
	private Long _xa1Gkey;
	private Long _xa2Gkey;
	private Long _xa3Gkey;
	/**
	 * Gate found or created in setUp. Every visit in this suite is created on its gate id, two
	 * tests reuse its gate config to create extra gates, and the collision test passes it to the
	 * holder.
	 */
	private Gate _gate;

	/**
	 * Gate configuration file passed together with TEST_GATE_ID when setUp finds or creates the
	 * test gate.
	 */
	private static final String TEST_GATE_CONFIG = "BlankGate.xml";
	private static final String TEST_GATE_ID = "SEQ";
	private static final String PREFIX = "SEQ";
	/**
	 * Stage ids written onto transactions. PREGATE is used by the two default-position tests.
	 * INSPECTION is used by the collision test, which also gives it to the holder so the holder
	 * and its transactions name the same stage.
	 */
	private static final String PREGATE = "pregate";
	private static final String INSPECTION = "inspection";


	/**
	 * JUnit 3 constructor: the name selects which test method the instance runs.
	 */
	public SequenceTransactionsSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestSuite collects the public void methods whose names start with test, by reflection, and
	 * builds one instance of this class per method.
	 */
	public static Test suite() {
		return new TestSuite(SequenceTransactionsSaTestSuite.class);
	}

	/**
	 * @param inArgs
	 */
	public static void main(String[] inArgs) {
		// Runs the whole suite in the text runner when the class is started directly.
		TestRunner.run(suite());
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Fixtures are built in a session of their own that closes at the end of setUp. Tests
		// reach them afterwards only through the gate id and the stored keys.
		startHibernateWithUser(getUserContext());
		try {
			RoadTestDataManager rtm = RoadTestDataManager.getInstance();
			
			// The gate is created with the default stages; later code uses only its id and gate
			// config.
			_gate = rtm.findOrCreateGateWithDefaultStages(TEST_GATE_ID, TEST_GATE_CONFIG);
			// Both profiles get center pins. Tests that use a 60' chassis look the "60" profile up
			// by id and attach it to the visit instead of setting a total TEU.
			ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
			chpro40.setChproHasCenterPins(true);
			ChassisProfile chpro60 = ChassisProfile.findOrCreate("60", 3, null, null, null, null);
			chpro60.setChproHasCenterPins(true);
			
			// XA1 to XA3 are given no flow sequence here; each test that depends on ordering sets
			// the flow numbers itself after hydrating the areas.
			ExchangeArea xa1 = ExchangeArea.findOrCreate("XA1");
			ExchangeArea xa2 = ExchangeArea.findOrCreate("XA2");
			ExchangeArea xa3 = ExchangeArea.findOrCreate("XA3");
			// Only the keys survive: the entities loaded here belong to the setUp session, which
			// ends below.
			_xa1Gkey = xa1.getXchareaGkey();
			_xa2Gkey = xa2.getXchareaGkey();
			_xa3Gkey = xa3.getXchareaGkey();
			//This is for a test where no exchange area keyword is set.
			ExchangeArea x42 = ExchangeArea.findOrCreate("X42");
		}
		catch (Exception e) {
			// Any exception during fixture creation fails the run with its full stack trace
			// instead of propagating as a setup error.
			fail(ExceptionUtils.getStackTrace(e));
		}
		endHibernate();
	}

	/*
	 * 5 transactions:
	 * DM + DM + DM + RM + RM
	 * The DMs are assigned to exchange areas and get default truck positions from their exchange area sequence.
	 */
	public void testSequenceTransactionsDefaultPickupPositions20() {
		// A short session removes any visit left under this license number by an earlier run, so
		// the visit created below is the only one with it.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.111";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			// Only the gate id, the license number and the CLERK client type are supplied to the
			// visit.
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// This visit describes its chassis by a total of 3 TEU rather than by a chassis
			// profile.
			tv.setTvdtlsChassisTotalTeu(3);

			// The setUp areas are reloaded into this session and given flow sequences 1, 2 and 3
			// before any transaction refers to them.
			ExchangeArea xa1 = ExchangeArea.hydrate(_xa1Gkey);
			ExchangeArea xa2 = ExchangeArea.hydrate(_xa2Gkey);
			ExchangeArea xa3 = ExchangeArea.hydrate(_xa3Gkey);
			xa1.setXchareaTruckFlowSeqNbr(1);
			xa2.setXchareaTruckFlowSeqNbr(2);
			xa3.setXchareaTruckFlowSeqNbr(3);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			// The third argument is the transaction sequence number. DMs get 2 to 4 and RMs get 5
			// and 6, and the DMs point at areas out of flow order (XA3, XA1, XA2), so the adaptor
			// has to reorder them.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			// DMs record the assigned container number rather than the container number, so the
			// assertions read them back with getTranCtrNbrAssigned.
			tran.setTranCtrNbrAssigned("DM1");
			tran.setTranExchangeAreaId(xa3.getXchareaId());
			tran.setTranCtrTypeId("2200");
			tran.setTranStageId(PREGATE);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbrAssigned("DM2");
			tran1.setTranExchangeAreaId(xa1.getXchareaId());
			tran1.setTranCtrTypeId("2200");
			tran1.setTranStageId(PREGATE);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbrAssigned("DM3");
			tran2.setTranExchangeAreaId(xa2.getXchareaId());
			tran2.setTranCtrTypeId("2200");
			tran2.setTranStageId(PREGATE);
			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			// The RMs carry fixed positions 3 and 1, and the assertions expect both to be
			// unchanged after sequencing.
			tran3.setTranCtrTruckPosition(3);
			tran3.setTranExchangeAreaId(xa3.getXchareaId());
			tran3.setTranCtrTypeId("2200");
			tran3.setTranStageId(PREGATE);
			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(1);
			tran4.setTranExchangeAreaId(xa2.getXchareaId());
			tran4.setTranCtrTypeId("2200");
			tran4.setTranStageId(PREGATE);

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The adaptor receives only the holder built from the visit. Its outcome is checked
			// through the bound message collector, not through an exception.
			sequenceTransactions.execute(new TransactionAndVisitHolder(tv, null), null);
			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());
			// Active transactions are read back in the order the visit returns them, and the
			// assertions below check that order.
			TruckTransaction[] transactions = tv.getActiveTransactions().toArray(new TruckTransaction[0]);
			logTransactions(transactions);

			// control RM, DM sequence and truck positions.
			assertEquals("transaction count", 5, transactions.length);
			assertEquals("1st transaction", "RM1", transactions[0].getTranCtrNbr());
			assertEquals("2nd transaction", "RM2", transactions[1].getTranCtrNbr());
			assertEquals("3rd transaction", "DM3", transactions[2].getTranCtrNbrAssigned());
			assertEquals("4th transaction", "DM1", transactions[3].getTranCtrNbrAssigned());
			assertEquals("5th transaction", "DM2", transactions[4].getTranCtrNbrAssigned());

			assertEquals("RM1 position", Integer.valueOf(3), transactions[0].getTranCtrTruckPosition());
			assertEquals("RM2 position", Integer.valueOf(1), transactions[1].getTranCtrTruckPosition());
			// the pickups should have each got a position based on their exchange area:
			assertEquals("DM3 position", Integer.valueOf(1), transactions[2].getTranCtrTruckPosition());
			assertEquals("DM2 position", Integer.valueOf(3), transactions[3].getTranCtrTruckPosition());
			assertEquals("DM1 position", Integer.valueOf(5), transactions[4].getTranCtrTruckPosition());

			// The session ends inside try. The finally block then opens its own session to remove
			// the visit, whether or not the assertions passed.
			endHibernate();
		}
		catch (BizViolation bve) {
			// A BizViolation raised while building the visit or its transactions becomes a test
			// failure through the base helper.
			failOnException("", bve);
		}
		finally {
			// Cleanup runs in a separate session so it removes the visit even after a failure
			// partway through the test.
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Like testSequenceTransactionsDefaultPickupPositions20, but for 40' transactions, so no overlapping of pickups
	 * in the 20' spaces should occur.
	 */
	public void testSequenceTransactionsDefaultPickupPositions40() {
		// Same session pattern as the 20-foot test, but under license number seq.112.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.112";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			// The holder is built before any transaction exists. The assertions show that the
			// transactions created afterwards are still sequenced.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			ExchangeArea xa1 = ExchangeArea.hydrate(_xa1Gkey);
			ExchangeArea xa2 = ExchangeArea.hydrate(_xa2Gkey);
			ExchangeArea xa3 = ExchangeArea.hydrate(_xa3Gkey);
			// The flow sequences 1, 2 and 3 are reset here, so this test does not depend on values
			// left by another test.
			xa1.setXchareaTruckFlowSeqNbr(1);
			xa2.setXchareaTruckFlowSeqNbr(2);
			xa3.setXchareaTruckFlowSeqNbr(3);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
		
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran.setTranCtrNbrAssigned("DM1");
			tran.setTranExchangeAreaId(xa3.getXchareaId());
			// Type 4200 is used for all five transactions, which makes this the 40-foot variant
			// described above.
			tran.setTranCtrTypeId("4200");
			tran.setTranStageId(PREGATE);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbrAssigned("DM2");
			tran1.setTranExchangeAreaId(xa1.getXchareaId());
			tran1.setTranCtrTypeId("4200");
			tran1.setTranStageId(PREGATE);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbrAssigned("DM3");
			tran2.setTranExchangeAreaId(xa2.getXchareaId());
			tran2.setTranCtrTypeId("4200");
			tran2.setTranStageId(PREGATE);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			// The RM positions 6 and 2 are twice the 20-foot test's 3 and 1.
			tran3.setTranCtrTruckPosition(6);
			tran3.setTranExchangeAreaId(xa3.getXchareaId());
			tran3.setTranCtrTypeId("4200");
			tran3.setTranStageId(PREGATE);

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(2);
			tran4.setTranExchangeAreaId(xa2.getXchareaId());
			tran4.setTranCtrTypeId("4200");
			tran4.setTranStageId(PREGATE);


			// test the 40' position assignment
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The same holder instance built earlier is passed to the adaptor.
			sequenceTransactions.execute(tvTran, null);

			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());
			TruckTransaction[] transactions = tv.getActiveTransactions().toArray(new TruckTransaction[0]);
			logTransactions(transactions);

			// control RM, DM sequence and truck positions.
			assertEquals("transaction count", 5, transactions.length);
			assertEquals("1st transaction", "RM1", transactions[0].getTranCtrNbr());
			assertEquals("2nd transaction", "RM2", transactions[1].getTranCtrNbr());
			assertEquals("3rd transaction", "DM3", transactions[2].getTranCtrNbrAssigned());
			assertEquals("4th transaction", "DM1", transactions[3].getTranCtrNbrAssigned());
			assertEquals("5th transaction", "DM2", transactions[4].getTranCtrNbrAssigned());

			// The order is the same as in the 20-foot test, but every expected position doubles.
			// The RMs keep 6 and 2, and DM3, DM1 and DM2 get 2, 6 and 10 instead of 1, 3 and 5.
			assertEquals("RM1 position", Integer.valueOf(6), transactions[0].getTranCtrTruckPosition());
			assertEquals("RM2 position", Integer.valueOf(2), transactions[1].getTranCtrTruckPosition());
			// the pickups should have each got a position based on their exchange area:
			assertEquals("DM3 position", Integer.valueOf(2), transactions[2].getTranCtrTruckPosition());
			assertEquals("DM2 position", Integer.valueOf(6), transactions[3].getTranCtrTruckPosition());
			assertEquals("DM1 position", Integer.valueOf(10), transactions[4].getTranCtrTruckPosition());

			// The session closes before the finally block reopens one for cleanup.
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Writes one info line per transaction with its sequence number, equipment number, subtype
	 * key, position and exchange area id, so a failed order assertion can be compared with what
	 * the adaptor produced.
	 */
	private void logTransactions(TruckTransaction[] inTransactions) {
		for (TruckTransaction tran : inTransactions) {
			// The position is optional on a transaction, so an unset one is printed as '?' rather
			// than as null.
			String truckPos = tran.getTranCtrTruckPosition() != null ? String.valueOf(tran.getTranCtrTruckPosition()) : "?";
			LogUtils.forceLogAtInfo(LOGGER,  "seqNbr: " + tran.getTranSeqNbr() + ". " + tran.getEqNbr() + " " + tran.getTranSubType().getKey() + ", pos: " + truckPos + ", xarea: " + tran.getTranExchangeAreaId());
		}
	}

	/*
	 * 3 transactions:
	 *  DM + DM + DM
	 * With the DMs assigned to exchange areas, all should be sequenced by their exchange areas flow sequence numbers
	 */
	public void testSequenceTransactionsDefaultPickupPositionsNoDropoffs() {
		// License number seq.12 keeps this visit apart from those of the other tests.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.12";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// The chassis is again described only by a 3 TEU total.
			tv.setTvdtlsChassisTotalTeu(3);

			// The holder wraps the visit alone; no holder entries are added in this test.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			ExchangeArea xa1 = ExchangeArea.hydrate(_xa1Gkey);
			ExchangeArea xa2 = ExchangeArea.hydrate(_xa2Gkey);
			ExchangeArea xa3 = ExchangeArea.hydrate(_xa3Gkey);
			// XA1 to XA3 get flow sequences 1, 2 and 3, which are the only ordering input for the
			// DMs below.
			xa1.setXchareaTruckFlowSeqNbr(1);
			xa2.setXchareaTruckFlowSeqNbr(2);
			xa3.setXchareaTruckFlowSeqNbr(3);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			// No container type, stage or position is set and no RMs exist, so only the area flow
			// order can drive the result.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			// Unlike the first two tests, these DMs use setTranCtrNbr, so the assertions read
			// getTranCtrNbr.
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId(xa3.getXchareaId());

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId(xa1.getXchareaId());

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId(xa2.getXchareaId());


			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The same adaptor class runs on the holder; its outcome is checked through the
			// collector read just after.
			sequenceTransactions.execute(tvTran, null);
			MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertFalse("OK status expected", mc.hasError());
			TruckTransaction[] transactions = tv.getActiveTransactions().toArray(new TruckTransaction[0]);
			logTransactions(transactions);

			// control DM sequence
			assertEquals("transaction count", 3, transactions.length);
			// these are assigned to exchange areas, so the exchange area sequence should prevail in the transaction sequencing
			assertEquals("3rd transaction", "DM2", transactions[0].getTranCtrNbr());
			assertEquals("4th transaction", "DM3", transactions[1].getTranCtrNbr());
			assertEquals("5th transaction", "DM1", transactions[2].getTranCtrNbr());


			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Test that there is no space on a 60' chassis for all the containers of the visit
	 */
	public void testSequenceTransactionsTooManyPickups() {
		// Same session pattern, under license number seq.13.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.13";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// The "60" profile from setUp is attached to the visit instead of a TEU total.
			tv.setTvdtlsChassisProfile(ChassisProfile.findById("60"));

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			// Holder entries exchangeArea01Id to exchangeArea03Id are set to the three area ids
			// before the adaptor runs.
			tvTran.put("exchangeArea01Id", "XA1");
			tvTran.put("exchangeArea02Id", "XA2");
			tvTran.put("exchangeArea03Id", "XA3");
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			TruckTransaction tran5;
			// Layout: the TC holds position 1 and the two RMs hold 3 and 5, while three DMs with
			// no position still need room. The test expects a severe no-space message.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTypeId("2200");
			tran.setTranCtrTruckPosition(1);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTypeId("2200");
			// Exchange areas are given here as id strings; the stored keys are not used in this
			// test.
			tran1.setTranExchangeAreaId("XA3");
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTypeId("2200");
			tran2.setTranExchangeAreaId("XA1");
			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranCtrTypeId("2200");
			tran3.setTranExchangeAreaId("XA2");
			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran4.setTranCtrNbr("RM1");
			tran4.setTranCtrTypeId("2200");
			tran4.setTranCtrTruckPosition(3);
			tran4.setTranExchangeAreaId("XA3");
			tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran5.setTranCtrNbr("RM2");
			tran5.setTranCtrTypeId("2200");
			tran5.setTranCtrTruckPosition(5);
			tran5.setTranExchangeAreaId("XA2");

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);
			// The error is expected in the collector, not as an exception: a BizViolation here
			// would fail the test through the catch below.
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__NO_SPACE_ON_TRUCK_FOR_CTR, MessageLevel.SEVERE);

			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * 3 DMs and 2 RMs assigned to exchange areas, all with truck positions specified
	 */
	public void testSequenceTransactionsSpecifyPickupPosition() {
		// Same session pattern, under license number seq.21.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.21";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);

			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			// The same three holder entries are set as in the too-many-pickups test.
			tvTran.put("exchangeArea01Id", "XA1");
			tvTran.put("exchangeArea02Id", "XA2");
			tvTran.put("exchangeArea03Id", "XA3");

			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			TruckTransaction tran5;
			// Every DM and RM gets an explicit position: DMs 3, 5 and 1 and RMs 3 and 1, all on a
			// 3 TEU chassis.
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranExchangeAreaId("XA3");
			tran1.setTranCtrTruckPosition(3);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranExchangeAreaId("XA1");
			tran2.setTranCtrTruckPosition(5);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranExchangeAreaId("XA2");
			tran3.setTranCtrTruckPosition(1);

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran4.setTranCtrNbr("RM1");
			tran4.setTranCtrTruckPosition(3);
			tran4.setTranExchangeAreaId("XA3");

			tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran5.setTranCtrNbr("RM2");
			tran5.setTranCtrTruckPosition(1);
			tran5.setTranExchangeAreaId("XA2");

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The adaptor runs with no flow sequences set in this test.
			sequenceTransactions.execute(tvTran, null);
			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());
			// The array is sized to the active collection, so toArray fills it in place.
			TruckTransaction[] transactions = tv.getActiveTransactions().toArray(new TruckTransaction[tv.getActiveTransactions().size()]);
			logTransactions(transactions);

			// control RM, DM sequence and truck positions.
			assertEquals("transaction count", 5, transactions.length);
			assertEquals("1st transaction", "RM1", transactions[0].getTranCtrNbr());
			assertEquals("2nd transaction", "RM2", transactions[1].getTranCtrNbr());
			assertEquals("3rd transaction", "DM3", transactions[2].getTranCtrNbr());
			assertEquals("4th transaction", "DM1", transactions[3].getTranCtrNbr());
			assertEquals("5th transaction", "DM2", transactions[4].getTranCtrNbr());


			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Specified truck positions collide on a 60' chassis, so a position on the truck should be reported as not available.
	 */
	public void testSequenceTransactionsSpecifyPickupPositionCollision() {
		// Same session pattern, under license number seq.22.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.22";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// The "60" profile is attached to the visit instead of a TEU total.
			tv.setTvdtlsChassisProfile(ChassisProfile.findById("60"));

			// This holder form also names the gate and the INSPECTION stage, and every transaction
			// below is put in that same stage.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, INSPECTION, tv, null);
			tvTran.put("exchangeArea01Id", "XA1");
			tvTran.put("exchangeArea02Id", "XA2");
			tvTran.put("exchangeArea03Id", "XA3");
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			TruckTransaction tran5;
			// Positions are chosen so each pickup shares a slot with another transaction: DM3 and
			// TC1 at 1, DM1 and RM1 at 3, DM2 and RM2 at 5.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTypeId("2200");
			tran.setTranCtrTruckPosition(1);
			tran.setTranStageId(INSPECTION);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranExchangeAreaId("XA3");
			tran1.setTranCtrTypeId("2200");
			tran1.setTranCtrTruckPosition(3);
			tran1.setTranStageId(INSPECTION);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranExchangeAreaId("XA1");
			tran2.setTranCtrTypeId("2200");
			tran2.setTranCtrTruckPosition(5);
			tran2.setTranStageId(INSPECTION);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranExchangeAreaId("XA2");
			tran3.setTranCtrTypeId("2200");
			tran3.setTranCtrTruckPosition(1);
			tran3.setTranStageId(INSPECTION);

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran4.setTranCtrNbr("RM1");
			tran4.setTranCtrTypeId("2200");
			tran4.setTranCtrTruckPosition(3);
			tran4.setTranExchangeAreaId("XA3");
			tran4.setTranStageId(INSPECTION);

			tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran5.setTranCtrNbr("RM2");
			tran5.setTranCtrTypeId("2200");
			tran5.setTranCtrTruckPosition(5);
			tran5.setTranExchangeAreaId("XA2");
			tran5.setTranStageId(INSPECTION);

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// Sequencing runs first, and its collector result is not checked on its own.
			// RejectBadTruckPosition then runs on the same holder, and the expected message is
			// looked for in the collector after both have run.
			sequenceTransactions.execute(tvTran, null);
			IGateTaskAdaptor rejectBadTruckPosition = new RejectBadTruckPosition();
			// A BizViolation from this adaptor fails the test at once with its stack trace instead
			// of reaching the outer catch.
			try {rejectBadTruckPosition.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			// The expected message key is the "not available outbound" one, at SEVERE level.
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND, MessageLevel.SEVERE);

			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Test that sequencing fails when the flow sequence number is not set for an exchange area
	 */
	public void testSequenceTransactionsNullFlowSequence() {
		// Same session pattern, under license number seq.31.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.31";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			// The holder wraps the visit alone, as in the default-position tests.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			ExchangeArea xa1 = ExchangeArea.hydrate(_xa1Gkey);
			ExchangeArea xa2 = ExchangeArea.hydrate(_xa2Gkey);
			ExchangeArea xa3 = ExchangeArea.hydrate(_xa3Gkey);
			// XA1's flow sequence is cleared, and only DM2 refers to XA1, so exactly one error is
			// expected.
			xa1.setXchareaTruckFlowSeqNbr(null);
			xa2.setXchareaTruckFlowSeqNbr(2);
			xa3.setXchareaTruckFlowSeqNbr(3);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			// Transactions are built as in the 20-foot test, but without type or stage.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId(xa3.getXchareaId());

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId(xa1.getXchareaId());

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId(xa2.getXchareaId());

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			tran3.setTranCtrTruckPosition(3);
			tran3.setTranExchangeAreaId(xa3.getXchareaId());

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(1);
			tran4.setTranExchangeAreaId(xa2.getXchareaId());


			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The adaptor runs once; the assertions then read the bound collector.
			sequenceTransactions.execute(tvTran, null);
			MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertTrue("Error status expected", mc.hasError());
			// Each collected message is logged in its first localization before the count is
			// checked, so the log shows what was reported if the count differs.
			for(UserMessage msg : mc.getMessages()) {
				LOGGER.error(RoadBizUtil.getMessageLocalizations(msg).values().iterator().next());
			}
			// Exactly one message is expected, so the missing flow sequence must be reported once
			// even though several transactions are sequenced.
			assertEquals("# errors", 1, mc.getMessageCount());
			assertHasMessage(mc, RoadPropertyKeys.GATE__EXCHANGE_AREA_TRUCK_FLOW_SEQ_NULL, MessageLevel.SEVERE);

			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Test that sequencing works when only one exchange area is referenced
	 */
	public void testSequenceTransactionsUnknownAreaOneArea() {
		// Same session pattern, under license number seq.32.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.32";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			// No area is hydrated or given a flow sequence here. All five transactions name XA1 by
			// id string, and the test checks only that no error is raised.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			// DMs request positions 3, 5 and 1 and RMs 3 and 1, mirroring the specify-position
			// test but all within XA1.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId("XA1");
			tran.setTranCtrTruckPosition(3);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId("XA1");
			tran1.setTranCtrTruckPosition(5);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId("XA1");
			tran2.setTranCtrTruckPosition(1);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			tran3.setTranCtrTruckPosition(3);
			tran3.setTranExchangeAreaId("XA1");

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(1);
			tran4.setTranExchangeAreaId("XA1");


			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// The adaptor runs once; only the absence of an error is checked afterwards.
			sequenceTransactions.execute(tvTran, null);
			MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertFalse("OK status expected", mc.hasError());

			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	
	/**
	 * Test that sequencing fails when gates and exchange areas without flow sequence numbers are referenced
	 */
	public void doNotTestSequenceTransactionsUnknownAreasAndGates() {
		// Same session pattern, under license number seq.33.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.33";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// Two extra gates are created on the test gate's config, and a flush writes them and
			// the areas to the database before the transactions reference them.
			Gate gate1 = Gate.findOrCreateGateById("gate.33-1", "gate.33-1", _gate.getGateConfig());
			Gate gate2 = Gate.findOrCreateGateById("gate.33-2", "gate.33-2", _gate.getGateConfig());
			ExchangeArea xa1 = ExchangeArea.findOrCreate("XA1");
			ExchangeArea xa2 = ExchangeArea.findOrCreate("XA2");
			ExchangeArea xa3 = ExchangeArea.findOrCreate("XA3");
			Roastery.getHibernateApi().flush();
			
			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran.setTranCtrNbr("DM1");
			tran.setTranExchangeAreaId(xa3.getXchareaId());
			// Each transaction also gets a next gate, so gate flow sequences take part alongside
			// area flow sequences.
			tran.setTranNextGate(gate2);
			tran.setTranCtrTruckPosition(3);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran1.setTranCtrNbr("DM2");
			tran1.setTranExchangeAreaId(xa1.getXchareaId());
			tran1.setTranNextGate(gate1);
			// DM2 is the only transaction left without a position.
			tran1.setTranCtrTruckPosition(null);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran2.setTranCtrNbr("DM3");
			tran2.setTranExchangeAreaId(xa2.getXchareaId());
			tran2.setTranNextGate(gate1);
			tran2.setTranCtrTruckPosition(1);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			tran3.setTranCtrTruckPosition(3);
			tran3.setTranExchangeAreaId(xa3.getXchareaId());
			tran3.setTranNextGate(gate2);

			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(1);
			tran4.setTranExchangeAreaId(xa2.getXchareaId());
			tran4.setTranNextGate(gate1);

			
			// A second flush writes the transactions and their gate references before the adaptor
			// reads the visit.
			Roastery.getHibernateApi().flush();
			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			sequenceTransactions.execute(tvTran, null);
			MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertTrue("Error status expected", mc.hasError());
			// Both the gate and the exchange-area "flow sequence null" messages are expected from
			// one run.
			assertTrue("Message collector", mc.containsMessage(RoadPropertyKeys.GATE__GATE_TRUCK_FLOW_SEQ_NULL));
			assertTrue("Message collector", mc.containsMessage(RoadPropertyKeys.GATE__EXCHANGE_AREA_TRUCK_FLOW_SEQ_NULL));


			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			
			startHibernateWithUser(getUserContext());
			// The visit is cleared before the gates are deleted, because its transactions point at
			// those gates.
			clearExistingTruckVisit(licNbr);
			Gate gate1 = Gate.findGateById("gate.33-1");
			Gate gate2 = Gate.findGateById("gate.33-2");
			// Deleting the extra gates lets later runs create them again under the same ids.
			Roastery.getHibernateApi().delete(gate1);
			Roastery.getHibernateApi().delete(gate2);
			endHibernate();
		}
	}

	/**
	 * Tests sequencing with an undefined exchange area, with an exchange area without a flow sequence, and with
	 * transactions that have NO EXCHANGE AREA assigned, eg. exchange area code is '--'.
	 */
	public void testSequenceTransactionsWithNullExchangeArea() {
		// License number seq.41 is taken before the first session, since that session also uses it
		// for cleanup.
		String licNbr = "seq.41";
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(licNbr);
		// Before anything is built, the XA4 area and the no-exchange-area record are deleted if
		// present, so the first adaptor run finds both missing.
		ExchangeArea xchareaXA4 = ExchangeArea.findById("XA4");
		ExchangeArea xchareaNone = ExchangeArea.findNoExchangeArea();
		if (xchareaXA4 != null) {
			Roastery.getHibernateApi().delete(xchareaXA4);
		}
		if (xchareaNone != null) {
			Roastery.getHibernateApi().delete(xchareaNone);
		}
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			// Visit creation follows the same pattern as the other tests.
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long) null, null, (String) null, licNbr, null, null, null,
					null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// An extra gate is created and flushed, and it is deleted again in finally.
			Gate gate1 = Gate.findOrCreateGateById("gate.41-1", "gate.41-1", _gate.getGateConfig());
			Roastery.getHibernateApi().flush();

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			// The mix: RE1 in XA4 at position 1, RM1 with no area at position 3, DM1 with neither,
			// and DI1 in XA4 without a position.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.RE, (long) 1);
			tran.setTranCtrNbr("RE1");
			tran.setTranExchangeAreaId("XA4");
			tran.setTranCtrTruckPosition(1);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 2);
			tran1.setTranCtrNbr("RM1");
			tran1.setTranExchangeAreaId(null);
			tran1.setTranCtrTruckPosition(3);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM1");
			tran2.setTranExchangeAreaId(null);
			tran2.setTranCtrTruckPosition(null);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DI, (long) 4);
			tran3.setTranCtrNbr("DI1");
			tran3.setTranExchangeAreaId("XA4");
			tran3.setTranCtrTruckPosition(null);

			// A flush writes the four transactions before the first adaptor run.
			Roastery.getHibernateApi().flush();

			// test the sequencing when there is no exchange area defined for exchange area code assigned to RE1
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			// A fresh collector is bound before each of the three runs, so each message count
			// covers only that run.
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			TransactionParms.getBoundParms().setMessageCollector(mc);
			sequenceTransactions.execute(tvTran, null);
			assertTrue("Error status expected", mc.hasError());
			// First run: XA4 and '--' are both absent. Exactly two messages are expected, the
			// no-entry message for non-exchange-area transactions first and the undefined-area
			// message second.
			assertEquals("# errors", 2, mc.getMessageCount());
			assertEquals("Message 1", RoadPropertyKeys.GATE__NO_ENTRY_FOR_NON_EXCHANGE_AREA, mc.getMessages().get(0).getMessageKey());
			assertEquals("Message 2", RoadPropertyKeys.GATE__UNDEFINED_EXCHANGE_AREA_ID, mc.getMessages().get(1).getMessageKey());

			// Pickup positions are cleared again before rerunning, so the next run does not start
			// from positions a previous run may have written.
			for (TruckTransaction tran4 : tv.getActiveTransactions(TransactionClassEnum.PICKUP)) {
				tran4.setTranCtrTruckPosition(null);
			}
			// now both exchange areas exist, but no flow sequence value is set for '--'.
			MessageCollector mc1 = MessageCollectorFactory.createMessageCollector();
			TransactionParms.getBoundParms().setMessageCollector(mc1);
			// XA4 now exists with flow 4 and '--' exists with no flow, so the only expected error
			// is the null flow sequence.
			ExchangeArea xchareaXA41 = ExchangeArea.findOrCreate("XA4");
			xchareaXA41.setXchareaTruckFlowSeqNbr(4);
			ExchangeArea xchareaNone1 = ExchangeArea.findOrCreate("--");
			xchareaNone1.setXchareaTruckFlowSeqNbr(null);

			sequenceTransactions.execute(tvTran, null);
			assertTrue("Error status expected", mc1.hasError());
			assertEquals("# errors", 1, mc1.getMessageCount());
			assertEquals("Message 1", RoadPropertyKeys.GATE__EXCHANGE_AREA_TRUCK_FLOW_SEQ_NULL, mc1.getMessages().get(0).getMessageKey());

			// now set some sensible values to generate no error.
			MessageCollector mc2 = MessageCollectorFactory.createMessageCollector();
			TransactionParms.getBoundParms().setMessageCollector(mc2);
			// The '--' area is found by id and given flow 6, which removes the last error.
			ExchangeArea xchareaNone2 = ExchangeArea.findById("--");
			xchareaNone2.setXchareaTruckFlowSeqNbr(6);

			// Third run on the same holder and adaptor instance; no error is expected this time.
			sequenceTransactions.execute(tvTran, null);
			assertFalse("OK status expected", mc2.hasError());

			// The array is sized for the four transactions created above.
			int i = 0;
			TruckTransaction[] sequencedTransactions = new TruckTransaction[4];
			for (TruckTransaction tran4 : tv.getActiveTransactions()) {
				sequencedTransactions[i++] = tran4;
			}

			// Expected final order: RM1 (no area) and RE1 (XA4) first, then DI1 (XA4) and DM1 (no
			// area).
			assertEquals("1st Transaction", "RM1", sequencedTransactions[0].getTranCtrNbr());
			assertEquals("2nd Transaction", "RE1", sequencedTransactions[1].getTranCtrNbr());
			assertEquals("3rd Transaction", "DI1", sequencedTransactions[2].getTranCtrNbr());
			assertEquals("4th Transaction", "DM1", sequencedTransactions[3].getTranCtrNbr());

			endHibernate();
		} catch (BizViolation bve) {
			failOnException("", bve);
		} finally {
			// Cleanup session: it removes the visit, then the areas and gate this test created.
			startHibernateWithUser(getUserContext());

			clearExistingTruckVisit(licNbr);
			// XA4, the '--' record and the extra gate are removed, so the next run's opening
			// deletes find nothing to remove and start from the same state.
			ExchangeArea xchareaXA41 = ExchangeArea.findById("XA4");
			ExchangeArea xchareaNone1 = ExchangeArea.findNoExchangeArea();
			if (xchareaXA41 != null) {
				Roastery.getHibernateApi().delete(xchareaXA41);
			}
			if (xchareaNone1 != null) {
				Roastery.getHibernateApi().delete(xchareaNone1);
			}
			Gate gate1 = Gate.findGateById("gate.41-1");
			Roastery.getHibernateApi().delete(gate1);

			endHibernate();
		}
	}


	/**
	 * Tests that sequencing does not fail for a ROT without an exchange area together with a transaction that
	 * has an exchange area.
	 */
	public void testSequenceTransactionsWithROT() {
		// Same session pattern, under license number seq.42.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.42";
		clearExistingTruckVisit(licNbr);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			tv.setTvdtlsChassisTotalTeu(3);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			// A flush writes the visit before its transactions are created.
			Roastery.getHibernateApi().flush();

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			// TC1 has no area and position 1, and RM1 is in X42 at position 3. X42 is created in
			// setUp, where no flow sequence is set for it.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranExchangeAreaId(null);
			tran.setTranCtrTruckPosition(1);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 2);
			tran1.setTranCtrNbr("RM1");
			tran1.setTranExchangeAreaId("X42");
			tran1.setTranCtrTruckPosition(3);
			// A flush writes both transactions before sequencing.
			Roastery.getHibernateApi().flush();

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			// A fresh collector is bound so the check below sees only this run's messages.
			TransactionParms.getBoundParms().setMessageCollector(mc);
			sequenceTransactions.execute(tvTran, null);
			assertFalse("OK status expected", mc.hasError());
			int i = 0;
			TruckTransaction[] sequencedTransactions = new TruckTransaction[2];
			for (TruckTransaction tran2 : tv.getActiveTransactions()) {
				sequencedTransactions[i++] = tran2;
			}

			// No error is expected, and TC1 stays ahead of RM1.
			assertEquals("1st Transaction", "TC1", sequencedTransactions[0].getTranCtrNbr());
			assertEquals("2nd Transaction", "RM1", sequencedTransactions[1].getTranCtrNbr());

			endHibernate();
		} catch (BizViolation bve) {
			failOnException("", bve);
		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}


	/**
	 * Tests that sequencing does not fail for a ROT without an exchange area together with transactions that share
	 * a truck position.
	 */
	public void testSequenceTransactionsDropoffAndPickupWithROT() {
		// Same session pattern, under license number seq.43.
		startHibernateWithUser(getUserContext());
		String licNbr = "seq.43";
		clearExistingTruckVisit(licNbr);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			// Type 2200 is looked up and, if missing, created as a container type with a 20-foot
			// basic length. The three containers are then found or created under that type.
			EquipType iso2200 = EquipType.findEquipType("2200");
			if (iso2200 == null) {
				iso2200 = EquipType.createEquipType("2200", EquipClassEnum.CONTAINER);
				iso2200.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
			}
			Container.findOrCreateContainer("DM1", iso2200.getEqtypId(), DataSourceEnum.TESTING);
			Container.findOrCreateContainer("RM1", iso2200.getEqtypId(), DataSourceEnum.TESTING);
			Container.findOrCreateContainer("TC1", iso2200.getEqtypId(), DataSourceEnum.TESTING);

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// This visit has a 2 TEU chassis total rather than the 3 used elsewhere.
			tv.setTvdtlsChassisTotalTeu(2);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			// create transactions in a jumbled sequence to check sequencing works
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			// DM1 and RM1 share position 3 in X42, while TC1 has no area and sits at position 1.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 1);
			tran.setTranCtrNbr("DM1");
			tran.setTranCtrTypeId("2200");
			tran.setTranExchangeAreaId("X42");
			tran.setTranCtrTruckPosition(3);

			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 2);
			tran1.setTranCtrNbr("TC1");
			tran1.setTranCtrTypeId("2200");
			tran1.setTranExchangeAreaId(null);
			tran1.setTranCtrTruckPosition(1);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 3);
			tran2.setTranCtrNbr("RM1");
			tran2.setTranCtrTypeId("2200");
			tran2.setTranExchangeAreaId("X42");
			tran2.setTranCtrTruckPosition(3);
			// A flush writes the containers and transactions before sequencing.
			Roastery.getHibernateApi().flush();

			// test the sequencing
			ICustomizableGateTaskAdaptor sequenceTransactions = new SequenceTransactions();
			
			MessageCollector mc = MessageCollectorFactory.createMessageCollector();
			// A fresh collector is bound so the assertion below sees only this run's messages.
			TransactionParms.getBoundParms().setMessageCollector(mc);
			sequenceTransactions.execute(tvTran, null);
			assertFalse("OK status expected", mc.hasError());
			int i = 0;
			TruckTransaction[] sequencedTransactions = new TruckTransaction[3];
			for (TruckTransaction tran3 : tv.getActiveTransactions()) {
				sequencedTransactions[i++] = tran3;
			}

			// Expected order: the TC first, then the RM ahead of the DM that takes the same
			// position 3.
			assertEquals("1st Transaction", "TC1", sequencedTransactions[0].getTranCtrNbr());
			assertEquals("2nd Transaction", "RM1", sequencedTransactions[1].getTranCtrNbr());
			assertEquals("3rd Transaction", "DM1", sequencedTransactions[2].getTranCtrNbr());

			endHibernate();
		} catch (BizViolation bve) {
			failOnException("", bve);
		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * A DM is given a truck position that the ROT occupies, so an outbound position collision is expected
	 */
	public void testRejectROTsAftCollisionPickups() {
		// The "rot" prefix gives the RejectROTsAft tests their own set of license numbers.
		startHibernateWithUser(getUserContext());
		String licNbr = "rot" + ".1";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// The chassis total is 3 TEU here; the other RejectROTsAft tests set no chassis data.
			tv.setTvdtlsChassisTotalTeu(3);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			TruckTransaction tran5;
			// TC1 takes position 1, the same as DM3. DMs use 3, 2 and 1 and RMs use 2 and 3, and a
			// severe occupied-outbound message is expected.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(1);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTruckPosition(3);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTruckPosition(2);
			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 4);
			tran3.setTranCtrNbr("DM3");
			tran3.setTranCtrTruckPosition(1);
			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran4.setTranCtrNbr("RM1");
			tran4.setTranCtrTruckPosition(2);
			tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran5.setTranCtrNbr("RM2");
			tran5.setTranCtrTruckPosition(3);

			// do the rejection of ROTs in front of a pickup
			IGateTaskAdaptor rejectROTsAft = new RejectROTsAft();
			try {rejectROTsAft.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}

			// The collector is read from RoadBizUtil, the same collector the sequencing tests
			// read.
			MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertTrue("Error status expected", mc.hasError());
			assertHasMessage(mc, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_OCCUPIED_OUTBOUND, MessageLevel.SEVERE);
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * An RM is given a truck position that the ROT occupies, so an inbound position collision is expected
	 */
	public void testRejectROTsAftCollisionDropoffs() {
		startHibernateWithUser(getUserContext());
		String licNbr = "rot" + ".2";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// No chassis TEU or profile is set on this visit.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			TruckTransaction tran5;
			// TC1 at 1 coincides with RM3 at 1. The DMs sit at 2 and 3 and the RMs at 3, 2 and 1,
			// so an occupied-inbound message is expected.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(1);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTruckPosition(2);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTruckPosition(3);

			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			tran3.setTranCtrTruckPosition(3);
			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(2);
			tran5 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 7);
			tran5.setTranCtrNbr("RM3");
			tran5.setTranCtrTruckPosition(1);

			// do the rejection of ROTs in front of a pickup
			IGateTaskAdaptor rejectROTsAft = new RejectROTsAft();
			try {rejectROTsAft.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}

			// Both the error flag and the specific inbound message at SEVERE level are checked.
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			assertHasMessage(RoadBizUtil.getMessageCollector(),
				RoadPropertyKeys.GATE__POSITION_ON_TRUCK_OCCUPIED_INBOUND, MessageLevel.SEVERE);
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * The ROT is at position 5, behind the DMs at positions 1 and 3
	 */
	public void testRejectROTsAftROTAtBack() {
		startHibernateWithUser(getUserContext());
		String licNbr = "rot" + ".3";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			// Again no chassis data is set; the visit holds one TC and two DMs.
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			// TC1 is at position 5 while the DMs take 1 and 3, and there are no RMs in this visit.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(5);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTruckPosition(1);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTruckPosition(3);

			// do the rejection of ROTs in front of a pickup
			IGateTaskAdaptor rejectROTsAft = new RejectROTsAft();
			try {rejectROTsAft.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}

			// The out-of-position outbound message is checked before the error flag.
			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__ROT_OUT_OF_POSITION_OUTBOUND, MessageLevel.SEVERE);
			assertTrue("Error status expected", RoadBizUtil.getMessageCollector().hasError());
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * ROT at position 1 falls within the legal range for pickups
	 */
	public void testRejectROTsAftROT1Ok() {
		startHibernateWithUser(getUserContext());
		String licNbr = "rot" + ".4";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);

			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			TruckTransaction tran3;
			TruckTransaction tran4;
			// TC1 at 1, DMs at 3 and 5, RMs at 3 and 5: no other transaction shares the TC's
			// position, and no error is expected.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(1);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTruckPosition(3);
			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 3);
			tran2.setTranCtrNbr("DM2");
			tran2.setTranCtrTruckPosition(5);
			tran3 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran3.setTranCtrNbr("RM1");
			tran3.setTranCtrTruckPosition(3);
			tran4 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 6);
			tran4.setTranCtrNbr("RM2");
			tran4.setTranCtrTruckPosition(5);


			// do the rejection of ROTs in front of a pickup
			IGateTaskAdaptor rejectROTsAft = new RejectROTsAft();
			try {rejectROTsAft.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}

			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * ROT at position 3 with position 1 empty
	 */
	public void testRejectROTsAftROT3Empty1Ok() {
		startHibernateWithUser(getUserContext());
		String licNbr = "rot" + ".5";
		clearExistingTruckVisit(licNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());
		try {

			// create visit
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			TruckVisitDetails tv = rm.createTruckVisit(_gate.getGateId(), null, null, null, (Long)null, null, (String)null, licNbr, null, null, null,
				null, null, null, null, GateClientTypeEnum.CLERK, null);
			TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tv, null);
			TruckTransaction tran;
			TruckTransaction tran1;
			TruckTransaction tran2;
			// TC1 at 3, DM1 and RM1 both at 5, and nothing at position 1; no error is expected.
			tran = TruckTransaction.create(tv, TranSubTypeEnum.TC, (long) 1);
			tran.setTranCtrNbr("TC1");
			tran.setTranCtrTruckPosition(3);
			tran1 = TruckTransaction.create(tv, TranSubTypeEnum.DM, (long) 2);
			tran1.setTranCtrNbr("DM1");
			tran1.setTranCtrTruckPosition(5);

			tran2 = TruckTransaction.create(tv, TranSubTypeEnum.RM, (long) 5);
			tran2.setTranCtrNbr("RM1");
			tran2.setTranCtrTruckPosition(5);

			// do the rejection of ROTs in front of a pickup
			IGateTaskAdaptor rejectROTsAft = new RejectROTsAft();
			try {rejectROTsAft.execute(tvTran);}
			catch (BizViolation bve) {fail(ExceptionUtils.getStackTrace(bve));}

			assertFalse("OK status expected", RoadBizUtil.getMessageCollector().hasError());
			endHibernate();
		}
		catch (BizViolation bve) {
			failOnException("", bve);
		}
		finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(licNbr);
			endHibernate();
		}
	}

	/**
	 * Supplies "SEQ" to the base test case.
	 */
	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	/**
	 * Declared last, but as a static field it is set when the class loads, before logTransactions
	 * or any test uses it.
	 */
	private static final Logger LOGGER = Logger.getLogger(SequenceTransactionsSaTestSuite.class);
}
