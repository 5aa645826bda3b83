/*
 * JUnit suite that runs the task on real test data inside a Hibernate session opened at a yard and
 * closed in finally. Helper methods build a transaction and visit holder whose map carries the
 * condition parameters. Each test then sets entity values, fetches the task bean by id, runs it,
 * and inspects the messages on the bound TransactionParms collector. One test drives the
 * PreadviseParms path instead, with two conditions joined by AND.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.List;

public class RejectConditionTrueSaTestSuite extends BaseArgoTestCase implements GateConfigurationParameterConstants{

	public RejectConditionTrueSaTestSuite(String inName) {
		super(inName);
	}

	/**
	 * Grade "G5" equals the configured value "G5", so the task should report user message 1; the
	 * test expects the "error" level to come out as SEVERE.
	 */
	public void testTranEqGradeExpectConditionTrue() throws Exception {
		startHibernateAtYard1111();
		try {
			EquipGrade grade = EquipGrade.findOrCreateEquipGrade("G5");
			TransactionAndVisitHolder tvTran = getTranEqGradeHolder();
			tvTran.getTran().setTranEqGrade(grade);
			// Flush so the grade change is written before the task reads the transaction.
			Roastery.getHibernateApi().flush();
			IGateTaskAdaptor task = (IGateTaskAdaptor) Roastery.getBean(RejectConditionTrue.BEAN_ID);
			task.execute(tvTran);
			checkForMessage(TransactionParms.getBoundParms().getMessageCollector(), RoadPropertyKeys.GATE__USER_MESSAGE_1, MessageLevel.SEVERE);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Both BAT numbers are "SI12", and the configured value names the out-BAT field, so the
	 * field-to-field comparison holds and message 3 is expected.
	 */
	public void testTranBatAndOutBatNumberExpectConditionTrue() throws Exception {
		startHibernateAtYard1111();
		try {
			String batNBR = "SI12";
			String outBATNBR = "SI12";

			TransactionAndVisitHolder tvTran = getTranBatAndOutBatHolder();
			TruckVisitDetails tvdtls = tvTran.getTv();
			tvdtls.setTvdtlsBatNbr(batNBR);
			tvdtls.setTvdtlsOutBatNbr(outBATNBR);
			Roastery.getHibernateApi().flush();
			IGateTaskAdaptor task = (IGateTaskAdaptor) Roastery.getBean(RejectConditionTrue.BEAN_ID);
			task.execute(tvTran);
			checkForMessage(TransactionParms.getBoundParms().getMessageCollector(), RoadPropertyKeys.GATE__USER_MESSAGE_3, MessageLevel.SEVERE);
		} finally {
			endHibernate();
		}
	}

	/**
	 * No grade is set on the new transaction, so comparing it with "G5" by "eq" fails and no
	 * SEVERE message may be collected.
	 */
	public void testTranEqGradeExpectConditionFalse() throws Exception {
		startHibernateAtYard1111();
		try {
			TransactionAndVisitHolder tvTran = getTranEqGradeHolder();
			IGateTaskAdaptor task = (IGateTaskAdaptor) Roastery.getBean(RejectConditionTrue.BEAN_ID);
			task.execute(tvTran);
			assertFalse("Unexpected Errors Found", tvTran.hasErrors());
			assertTrue("Unexpected Errors Found", TransactionParms.getBoundParms().getMessageCollector().getMessageCount(MessageLevel.SEVERE) == 0);
		} finally {
			endHibernate();
		}
	}

	/**
	 * Both flex-string conditions use "ne" against "Y", and message 3 is expected, so the test
	 * relies on both flex strings differing from "Y".
	 */
	public void testRejectConditionTrueForPreadvisedContainer() throws Exception {
		startHibernateAtYard1111();
		try {
			String stageId = "office";
			String gateId = "test";
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");

			// Create some data
			Gate gate = roadManager.findOrCreateGate(gateId);
			assertNotNull(gate);
			PreadviseParms preadviseParms = new PreadviseParms(gate, stageId);
			preadviseParms.put(MetafieldIdFactory.valueOf("fieldId"), "tranUfvFlexString01");
			preadviseParms.put(MetafieldIdFactory.valueOf("comparisonOperator"), "ne");
			preadviseParms.put(MetafieldIdFactory.valueOf("value"), "Y");
			preadviseParms.put(MetafieldIdFactory.valueOf("messageLevel"), "ERROR");
			preadviseParms.put(MetafieldIdFactory.valueOf("userMessageNbr"), "3");
			// A non-empty andFieldId with the same "tran" prefix turns on the two-condition
			// branch.
			preadviseParms.put(MetafieldIdFactory.valueOf("andFieldId"), "tranUfvFlexString02");
			preadviseParms.put(MetafieldIdFactory.valueOf("andComparisonOperator"), "ne");
			preadviseParms.put(MetafieldIdFactory.valueOf("andValue"), "Y");

			IGateTaskUnitAdaptor task = (IGateTaskUnitAdaptor) Roastery.getBean(RejectConditionTrue.BEAN_ID);
			// Runs the unit-bean execute, which reads the parameters from the bizTaskParm map.
			task.execute(preadviseParms);
			assertNotNull(TransactionParms.getBoundParms());
			MessageCollector msgCollector = TransactionParms.getBoundParms().getMessageCollector();
			assertNotNull(msgCollector);
			assertTrue(msgCollector.containsMessageLevel(MessageLevel.SEVERE));
			assertTrue(msgCollector.containsMessage(RoadPropertyKeys.GATE__USER_MESSAGE_3));
		} finally {
			endHibernate();
		}
	}

	/**
	 * Builds a holder for a "tvdtls" comparison of the visit's BAT number against its out-BAT
	 * number, with message number 3.
	 */
	private TransactionAndVisitHolder getTranBatAndOutBatHolder() {
		Gate gate = RoadTestDataManager.getInstance().findOrCreateGate("MG");
		List<TruckVisitDetails> visits = TruckVisitDetails.findTruckVisitsByFields(new MetafieldId[]{RoadField.TVDTLS_TRUCK_LICENSE_NBR},
				new Object[]{"RCT.1"}, 0);
		TruckVisitDetails tvdtls = null;
		// Reuses a visit with truck license "RCT.1" if one exists, so repeated runs do not create
		// duplicates.
		if (visits.size() > 0) {
			tvdtls = visits.get(0);
		} else {
			tvdtls = TruckVisitDetails.createTestVisit("RCT.1", gate);
		}
		// Each call creates a new transaction of subtype RM on that visit.
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);

		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.put(MetafieldIdFactory.valueOf("fieldId"), "tvdtlsBatNbr");
		tvTran.put(MetafieldIdFactory.valueOf("comparisonOperator"), "eq");
		tvTran.put(MetafieldIdFactory.valueOf("value"), "tvdtlsOutBatNbr");
		tvTran.put(MetafieldIdFactory.valueOf("messageLevel"), "error");
		tvTran.put(MetafieldIdFactory.valueOf("userMessageNbr"), "3");
		// Empty and-parameters make the task evaluate a single condition.
		tvTran.put(MetafieldIdFactory.valueOf("andFieldId"), "");
		tvTran.put(MetafieldIdFactory.valueOf("andComparisonOperator"), "");
		tvTran.put(MetafieldIdFactory.valueOf("andValue"), "");
		return tvTran;
	}

	/**
	 * Builds a holder that compares the transaction's grade id with "G5" and reports user message
	 * number 1.
	 */
	private TransactionAndVisitHolder getTranEqGradeHolder() {
		Gate gate = RoadTestDataManager.getInstance().findOrCreateGate("MG");
		List<TruckVisitDetails> visits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "RCT.1", 0);
		TruckVisitDetails tvdtls = null;
		if (visits.size() > 0) {
			tvdtls = visits.get(0);
		} else {
			tvdtls = TruckVisitDetails.createTestVisit("RCT.1", gate);
		}
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);

		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);

		tvTran.put(MetafieldIdFactory.valueOf("fieldId"), "tranEqGrade.eqgrdId");
		tvTran.put(MetafieldIdFactory.valueOf("comparisonOperator"), "eq");
		tvTran.put(MetafieldIdFactory.valueOf("value"), "G5");
		tvTran.put(MetafieldIdFactory.valueOf("messageLevel"), "error");
		tvTran.put(MetafieldIdFactory.valueOf("userMessageNbr"), "1");
		tvTran.put(MetafieldIdFactory.valueOf("andFieldId"), "");
		tvTran.put(MetafieldIdFactory.valueOf("andComparisonOperator"), "");
		tvTran.put(MetafieldIdFactory.valueOf("andValue"), "");
		return tvTran;
	}

	/**
	 * Fails unless a message with the key was collected at the expected severity; a same-key
	 * message at another severity is reported as a severity mismatch.
	 */
	private void checkForMessage(MessageCollector inMc, PropertyKey inMessageKey, MessageLevel inSeverity) {
		MetafieldUserMessage foundMsg = null;
		for (MetafieldUserMessage msg : inMc.<MetafieldUserMessage>getMessages()) {
			if (inMessageKey.equals(msg.getMessageKey())) {
				// A same-key message with the right severity replaces any earlier pick; otherwise
				// the first same-key message is kept.
				if (msg.getSeverity().equals(inSeverity)) {
					foundMsg = msg;
				} else if (foundMsg == null) {
					foundMsg = msg;
				}
			}
		}
		if (foundMsg != null) {
			if (!inSeverity.equals(foundMsg.getSeverity()))
				fail("Message " + foundMsg.getMessageKey().getKey() + " severity mismatch. Expected " + inSeverity.getName() + ", found " + foundMsg.getSeverity().getName());
		} else if (inSeverity != null) {
			// Not finding the message passes silently only when no severity is expected.
			fail("Expected message " + inMessageKey + " with severity " + inSeverity + " not present");
		}
	}
}
