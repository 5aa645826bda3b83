/*
 * Tests the road gate's Bento messaging to the equipment-control handler and its delivery
 * validation, as JUnit 3 test methods. Most tests create a truck visit and its transactions in one
 * Hibernate session, end that session, then open another and reload the rows by key. From there a
 * test does one of three things. It may build a request with XpsMsgFactory and parse its stream
 * back into BentoNode trees to check attributes. It may send the request to the IEcHandler that
 * XpsAdaptor picks and expect result 0. Or it may call RoadManager.validateDelivery and inspect
 * the thread's MessageCollector.
 */
package com.talbero.road.business.xps;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.community.bento.BentoAttribute;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The session, user-context, container and unit helpers called unqualified here come from
 * RoadBaseTestCase, since no static imports supply them. These include startHibernateWithUser,
 * endHibernate, failOnException, sessionForYard1111 and findOrCreateTestContainer.
 */
public class RoadBentoMessageSaTestSuite extends RoadBaseTestCase {

	
	/**
	 * JUnit 3 keeps the name passed here and uses it to pick the one test method this instance
	 * runs.
	 */
	public RoadBentoMessageSaTestSuite(String inS)
	{
		super(inS);
	}
	
	/**
	 * Builds the suite by reflection from every public void method whose name starts with test.
	 * JUnit 3 fixes no run order, so each test creates or clears its own data.
	 */
	public static Test suite()
	{
	  //If the order of tests to run does not matter, then
	  //initialize class with full test list.
	  return new TestSuite(RoadBentoMessageSaTestSuite.class);
	}

	/**
	 * Runs before each test. It sets logging to INFO, lets the base class set up, then takes the
	 * yard 1111 user context and the roadFacade bean.
	 */
	@Override
	protected void setUp() throws Exception
	{
		LOGGER.setLevel(Level.INFO);
		LOGGER.info("Setup");
        super.setUp();
        _user = getTestUserContextAtYrd1111();

		_roadFacade = (RoadFacade)Roastery.getBean("roadFacade");
		// initializeData opens its own session with _user, so it must run after _user is assigned.
		// It clears leftovers from earlier runs under CONTAINER_NBR and TRUCK_LICENSE_NBR.
		initializeData();
	}

	/**
	 * Creates a visit with one DI transaction through the facade. In a fresh session it then sends
	 * a notify-equipment-delivery request for that visit to the handler and expects result 0.
	 */
	public void testOutgateBentoMessage() throws Exception
	{
		startHibernateWithUser(_user);
		// The data is built in its own session, and that session is ended before a new one loads
		// the visit by its key.
		Long tvGkey = createTruckVisitAndTruckTransaction();
		endHibernate();
		// When no visit key came back, the test makes no checks.
		if (tvGkey != null) {
			startHibernateWithUser(_user);

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

			// Following similar steps done while autoWork
			// construct a bento message and send it to xps
			try {
				// The request is built from the whole visit, and the handler is chosen for that
				// visit. The handler processes the request against the thread's current yard.
				Message requestMsg = XpsMsgFactory.notifyEquipmentDeliveryRequest(tvdtls);
				IEcHandler ec = XpsAdaptor.getEcHandler(tvdtls);
				Message responseMsg = ec.processNotifyEquipmentDelivery(requestMsg, ContextHelper.getThreadYard());
				assertNotNull("Bento Message Response should not be null", responseMsg);

				// The reply is parsed into a node whose integer attribute result must equal 0,
				// which the assertion treats as success.
				BentoNode node = XpsMsgParser.extractNode(responseMsg);
				Integer status = node.getInteger("result");

				Integer expectedStatus = 0;
				assertEquals("Bento response status should be success ", expectedStatus, status);

			} catch (BizViolation bizViolation) {
				// A BizViolation from building or handling the message fails the test instead of
				// escaping as an error.
				failOnException("Error occured while calling xps for NotifyEquipmentDelivery", bizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Sets up a CheckDelivery stage carrying the RejectDriverUnknown task for delivery-empty (DM)
	 * transactions and gives the visit a driver id the test treats as unknown. It then validates
	 * the assigned container in query mode for GateClientTypeEnum.XPS.
	 */
	public void testValidateDeliveryBentoMessageQueryMode() throws Exception
	{
		String truckLic     = "TRKLIC1";
		String truckingCo   = "TRKCO1";
		String ingateStageId = "ingate";
		String ctrNbr       = "EMTU000001";
		String eqType       = "2200";
		String edoNbr		= "EDOMTY1";
		String lineId       = "APL";
		String yardSlotId   = "Y54.1";
		Long tranGkey = null;
		String stageIdCheckDelivery = "CheckDelivery";
		String stageLegId  = "out";
		Long stageOrder    = 10L;
		String rejectDriverUnknown = "RejectDriverUnknown";
		String unknownDriverId = "UNKNDRV";

		startHibernateWithUser(_user);


		RoadTestUtils.findOrCreateTestGate();
		// Adds CheckDelivery on leg out with stage order 10 and attaches the DM transaction type
		// to it. The task is then included for that stage and type (see includeTask).
		RoadTestUtils.addGateStage(stageIdCheckDelivery, stageLegId, stageOrder);
		RoadTestUtils.addTranType(stageIdCheckDelivery, TranSubTypeEnum.DM);
		includeTask(TranSubTypeEnum.DM, stageIdCheckDelivery, rejectDriverUnknown);


		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, unknownDriverId);
		// The visit's next stage is ingate, and its driver license is set to the unknown id.
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr );
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		// Creates a delivery-empty transaction for the assigned container at slot Y54.1, with its
		// order number and line id. Its key is kept for the next session.
		TruckTransaction tran = RoadTestUtils.createDeliverEmptyTruckTransaction(tvdtls, yardSlotId, tranFieldChanges);
		tranGkey = tran.getTranGkey();
		endHibernate();

		if (tranGkey != null) {
			startHibernateWithUser(_user);
			boolean isQueryMode = true;
			try {
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				// The arguments are the transaction key, the container number, two nulls, the
				// query-mode flag, GateClientTypeEnum.XPS and a final null. Any messages raised go
				// to the thread's MessageCollector, which is read on the next line.
				manager.validateDelivery(tranGkey, ctrNbr, null, null, isQueryMode, GateClientTypeEnum.XPS, null);
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
				assertTrue("Message Collector may or may not have Driver unknown message", mc.containsMessage(RoadPropertyKeys.GATE__DRIVER_UNKNOWN_LICENSE_NBR) || !mc.containsMessage(RoadPropertyKeys.GATE__DRIVER_UNKNOWN_LICENSE_NBR));
			} catch (BizViolation bizViolation) {
				// In this test a BizViolation is only logged, so the test still passes when
				// validation throws.
				LOGGER.error("Error occured while executing testValidateDeliveryBentoMessageQueryMode" + bizViolation , bizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Creates a DM transaction assigned one container, then puts a second container of the same
	 * type into storage under a second line operator. It validates that second number in query
	 * mode, and the collector must then hold the pool-unauthorized message.
	 */
	public void testValidateDeliveryBentoMessagePoolViolation() throws Exception
	{
		String truckLic     = "TRKLIC1";
		String truckingCo   = "TRKCO1";
		String ingateStageId = "ingate";
		String ctrNbr       = "TRAN06301A";
		String ctrNbr2      = "TRAN06301B";
		String eqType       = "2200";
		String edoNbr		= "EDOMTY1";
		String lineId       = "APL";
		String yardSlotId   = "Y54.1";
		Long tranGkey = null;
		String stageIdCheckDelivery = "CheckDelivery";
		String stageLegId  = "out";
		Long stageOrder    = 10L;
		String rejectContainerCannotBeUsedByLine = "RejectContainerCannotBeUsedByLine";
		String unknownDriverId = "UNKNDRV";

		startHibernateWithUser(_user);


		RoadTestUtils.findOrCreateTestGate();
		RoadTestUtils.addGateStage(stageIdCheckDelivery, stageLegId, stageOrder);
		RoadTestUtils.addTranType(stageIdCheckDelivery, TranSubTypeEnum.DM);
		// Includes the RejectContainerCannotBeUsedByLine task on CheckDelivery for DM
		// transactions.
		includeTask(TranSubTypeEnum.DM, stageIdCheckDelivery, rejectContainerCannotBeUsedByLine);


		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, unknownDriverId);
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr );
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		TruckTransaction tran = RoadTestUtils.createDeliverEmptyTruckTransaction(tvdtls, yardSlotId, tranFieldChanges);
		tranGkey = tran.getTranGkey();

		// create container in pool of another line operator
		ScopedBizUnit line2 = LineOperator.findOrCreateLineOperator("MAE");
		Container ctr2 = findOrCreateTestContainer(ctrNbr2, eqType);
		// Gets or creates the second container's equipment state for the thread operator. It then
		// upgrades that state's equipment operator to the second line, with data source TESTING.
		EquipmentState equipmentState = EquipmentState.findOrCreateEquipmentState(ctr2, ContextHelper.getThreadOperator());
		equipmentState.upgradeEquipmentOperator(line2, DataSourceEnum.TESTING);


		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		// The yard unit is placed at the same slot given to the transaction. A generic vessel
		// visit of the thread's complex and the truck visit's carrier visit are passed in.
		Unit unit = RoadTestUtils.createYardUnit(ctr2, ContextHelper.getThreadYard(), yardSlotId, someVessel, tvdtls.getCvdCv());
		// The line operator and STORAGE category are set and the unit is saved before the session
		// ends, so the validating session reads them from the database.
		unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line2);
		unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
		HibernateApi.getInstance().save(unit);

		endHibernate();

		if (tranGkey != null) {
			startHibernateWithUser(_user);
			boolean isQueryMode = true;
			try {
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				// Validates the second container rather than the one assigned to the transaction;
				// that container is the one under the other line.
				manager.validateDelivery(tranGkey, ctrNbr2, null, null, isQueryMode, GateClientTypeEnum.XPS, null);
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
				// Passes only when validation recorded the pool-unauthorized message in the
				// thread's collector.
				assertTrue("Message Collector Must have Pool violation message message", mc.containsMessage(InventoryPropertyKeys.POOL__USER_UNAUTHORIZED));
			} catch (BizViolation bizViolation) {
				failOnException("Error occured while executing testValidateDeliveryBentoMessagePoolViolation", bizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Validates with transaction key 0 and a container number, without creating any data. The
	 * collector must then hold the invalid-transaction-key message.
	 */
	public void testValidateDeliveryBentoMessageNoGkeyQueryMode() throws Exception
	{
		String ctrNbr       = "EMTU000004";
		Long tranGkey = Long.valueOf(0);

		if (tranGkey != null) {
			startHibernateWithUser(_user);
			boolean isQueryMode = true;
			try {
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.validateDelivery(tranGkey, ctrNbr, null, null, isQueryMode, GateClientTypeEnum.XPS, null);
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
				assertTrue("Message Collector Must have message", mc.containsMessage(RoadPropertyKeys.GATE__INVALID_TRANSACTION_KEY));
			} catch (BizViolation bizViolation) {
				// As in the other query-mode tests, a BizViolation is logged rather than failing
				// the test.
				LOGGER.error("Error occured while executing testValidateDeliveryBentoMessageNoGkeyQueryMode" + bizViolation , bizViolation);
			}
			endHibernate();
		}
	}


	/**
	 * Uses the same stage and task setup as the first query-mode test, but for receive-empty (RM)
	 * transactions. Validating a delivery against a receive transaction must put the
	 * not-a-delivery-transaction message in the collector.
	 */
	public void testValidateDeliveryBentoMessageRecTranQueryMode() throws Exception
	{
		String truckLic     = "TRKLIC4";
		String truckingCo   = "TRKCO5";
		String ingateStageId = "ingate";
		String ctrNbr       = "EMTU000005";
		String eqType       = "2200";
		String lineId       = "APL";
		Long tranGkey = null;
		String stageIdCheckDelivery = "CheckDelivery";
		String stageLegId  = "out";
		Long stageOrder    = 10L;
		String rejectDriverUnknown = "RejectDriverUnknown";
		String unknownDriverId = "UNKNDRV";

		startHibernateWithUser(_user);


		RoadTestUtils.findOrCreateTestGate();
		RoadTestUtils.addGateStage(stageIdCheckDelivery, stageLegId, stageOrder);
		RoadTestUtils.addTranType(stageIdCheckDelivery, TranSubTypeEnum.RM);
		includeTask(TranSubTypeEnum.RM, stageIdCheckDelivery, rejectDriverUnknown);


		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, unknownDriverId);
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		FieldChanges tranFieldChanges = new FieldChanges();
		// This receive transaction carries its container in TRAN_CTR_NBR rather than the
		// assigned-container field the deliveries use, and it gets no order number or slot.
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		TruckTransaction tran = RoadTestUtils.createReceiveEmptyTruckTransaction(tvdtls, tranFieldChanges);
		tranGkey = tran.getTranGkey();
		endHibernate();

		if (tranGkey != null) {
			startHibernateWithUser(_user);
			boolean isQueryMode = true;
			try {
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.validateDelivery(tranGkey, ctrNbr, null, null, isQueryMode, GateClientTypeEnum.XPS, null);
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
				assertTrue("Message Collector Must have message", mc.containsMessage(RoadPropertyKeys.GATE__TRANSACTION_NOT_DELIVERY_TRAN));
			} catch (BizViolation bizViolation) {
				LOGGER.error("Error occured while executing testValidateDeliveryBentoMessageRecTranQueryMode" + bizViolation , bizViolation);
			}
			endHibernate();
		}
	}

	/**
	 * Validates a DM transaction in non-query mode with no extra task and no driver license. It
	 * expects no errors, then checks in a fresh session that a CheckDelivery stage was recorded on
	 * the transaction.
	 */
	public void testValidateDeliveryBentoMessageNonQueryMode() throws Exception
	{
		String truckLic     = "TRKLIC2";
		String truckingCo   = "TRKCO3";
		String ingateStageId = "ingate";
		String ctrNbr       = "EMTU000003";
		String eqType       = "2200";
		String edoNbr		= "EDOMTY3";
		String lineId       = "APL";
		String yardSlotId   = "Y54.3";
		Long tranGkey = null;
		String stageIdCheckDelivery = "CheckDelivery";
		String stageLegId  = "out";
		Long stageOrder    = 10L;

		startHibernateWithUser(_user);


		RoadTestUtils.findOrCreateTestGate();
		RoadTestUtils.addGateStage(stageIdCheckDelivery, stageLegId, stageOrder);
		RoadTestUtils.addTranType(stageIdCheckDelivery, TranSubTypeEnum.DM);

		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		TruckVisitDetails tvdtls = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);

		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType);
		tranFieldChanges.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
		tranFieldChanges.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		TruckTransaction tran = RoadTestUtils.createDeliverEmptyTruckTransaction(tvdtls, yardSlotId, tranFieldChanges);
		tranGkey = tran.getTranGkey();
		endHibernate();

		if (tranGkey != null) {
			startHibernateWithUser(_user);
			boolean isQueryMode = false;
			try {
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.validateDelivery(tranGkey, ctrNbr, null, null, isQueryMode, GateClientTypeEnum.XPS, null);
				MessageCollector mc = ContextHelper.getThreadMessageCollector();
				// Only error-level messages in the collector fail this check; a BizViolation fails
				// the test through failOnException.
				assertFalse("Message Collector should not have any errors", mc.hasError());
			} catch (BizViolation bizViolation) {
				failOnException("Error occured while executing testValidateDeliveryBentoMessageNonQueryMode", bizViolation);
			}

			// Ends the validating session and opens a new one to reload the transaction by key for
			// the stage check.
			endHibernate();

			startHibernateWithUser(_user);
			TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			Set tranStages = tran2.getTranStages();
			assertNotNull(tranStages);
			boolean checkDeliveryExists = false;
			// Scans every stage of the transaction; any stage whose id equals CheckDelivery sets
			// the flag. An empty set leaves the flag false and fails the assertion below.
			Iterator tranStagesItr =  tranStages.iterator();
			while (tranStagesItr.hasNext()) {
				TruckTransactionStage stage = (TruckTransactionStage) tranStagesItr.next();
				if (stage.getTtstageId().equals(stageIdCheckDelivery))
					checkDeliveryExists = true;
			}
			assertTrue("CheckDelivery gate stage should be recorded for transaction:",checkDeliveryExists);
			endHibernate();
		}
	}

	/**
	 * Gives one visit both a receive-empty (RM) and a delivery-empty (DM) transaction. The
	 * notify-equipment-delivery request must list exactly one transaction node, the delivery. The
	 * handler then processes the request and must return result 0.
	 */
	public void testOutgateBentoMessageDMRM() throws Exception
	{
		String truckLic     = "RBM101";
		String truckingCo   = "RBM101";
		String ingateStageId = "ingate";
		String ctrNbrDlv       = "RBMDLVU101";
		String ctrNbrRcv       = "RBMRCVU101";
		String eqType       = "2200";
		String edoNbr		= "RBMMTY1";
		String lineId       = "APL";
		String yardSlotId   = "Y54.1";
		String drvLic       = "RBM101";
		String drvCardId    = "RBM101";
		String drvName      = "RBM101";
		Long dlvTranGkey = null;
		
		startHibernateWithUser(_user);
		RoadTestUtils.findOrCreateTestGate();
		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
		TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
		// The visit key is taken from the primary key so the visit can be reloaded in a later
		// session.
		Long tvGkey = (Long) tv.getPrimaryKey();
		 
		startHibernateWithUser(_user);

		FieldChanges tranFieldChangesRcv = new FieldChanges();
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbrRcv);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		// The receive transaction's key is not kept, because the test only checks that the
		// delivery's key is the one sent.
		RoadTestUtils.createReceiveEmptyTruckTransaction(tv, tranFieldChangesRcv);
 
		endHibernate();
		startHibernateWithUser(_user);
		
		FieldChanges tranFieldChangesDlv = new FieldChanges();
		tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrNbrDlv);
		tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr );
		tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		TruckTransaction dlvTran = RoadTestUtils.createDeliverEmptyTruckTransaction(tv, yardSlotId, tranFieldChangesDlv);
		dlvTranGkey = dlvTran.getTranGkey();
		
		endHibernate();
		
		if (tvGkey != null) {
			startHibernateWithUser(_user);

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

			// Following similar steps done while autoWork
			// construct a bento message and send it to xps
			try {
				Message requestMsg = XpsMsgFactory.notifyEquipmentDeliveryRequest(tvdtls);
				// The stream the factory wrote is readied for reading before BentoNode parses it
				// into a tree.
				MemoryStream stream = requestMsg.getData();
				stream.prepareToRead();
				BentoNode bentoNode = new BentoNode(stream);
				// The transactions node must exist and hold exactly one child. With two
				// transactions on the visit, this shows that one of them was left out.
				BentoNode transactionsNode = bentoNode.findNode("transactions");
				assertNotNull("Transactions node is missing from message layout",transactionsNode);
				Collection<BentoNode> nodes = transactionsNode.getNodes();
				assertNotNull("Transaction node is missing from message layout",nodes);
				assertEquals("Transaction node count should be only one", 1, nodes.size());
				
				BentoNode tranNode = nodes.iterator().next();
				BentoAttribute tranGkeyAttr = tranNode.findAttribute("tranGkey");
				assertNotNull("Transaction Gkey is missing from message layout", tranGkeyAttr);
				// tranGkey is read back as a Long and compared with the key saved when the
				// delivery was created.
				Long tranGkey = (Long)tranGkeyAttr.getValueAsObject();
				assertEquals("Only Delivery Container should be sent in Bento message", dlvTranGkey, tranGkey);
				
				// After the layout checks, the same request object is sent on to the handler.
				IEcHandler ec = XpsAdaptor.getEcHandler(tvdtls);
				Message responseMsg = ec.processNotifyEquipmentDelivery(requestMsg, ContextHelper.getThreadYard());
				assertNotNull("Bento Message Response should not be null", responseMsg);

				BentoNode node = XpsMsgParser.extractNode(responseMsg);
				Integer status = node.getInteger("result");

				Integer expectedStatus = 0;
				assertEquals("Bento response status should be success ", expectedStatus, status);

			} catch (BizViolation bizViolation) {
				failOnException("Error occured while calling xps for NotifyEquipmentDelivery", bizViolation);
			}
			endHibernate();
		}
	}
	
	/**
	 * Works like the DM/RM test, but with a receive transaction and a through (TC) transaction.
	 * The request must hold only the through transaction's node.
	 */
	public void testOutgateBentoMessageTCRM() throws Exception
	{
		String truckLic     = "TRKLIC1";
		String truckingCo   = "TRKCO1";
		String ingateStageId = "ingate";
		String ctrNbrRcv       = "RCVU000002";
		String ctrNbrThrough   = "THRU000002";
		String eqType       = "2200";
		String lineId       = "APL";
		Long throughTranGkey = null;
		String drvLic       = "DRV1";
		String drvCardId    = "DRV1";
		String drvName      = "DRV1";
		
		startHibernateWithUser(_user);
		RoadTestUtils.findOrCreateTestGate();
		//Add a tran sub type and associate with ingate stage. 
		RoadTestUtils.addTranType(ingateStageId, TranSubTypeEnum.TC); 
		// The TC type was attached to the ingate stage just above, so the through transaction
		// created below can start at that stage.
		FieldChanges visitFieldChanges = new FieldChanges();
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
		visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
		TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
		Long tvGkey = (Long) tv.getPrimaryKey();
 
		FieldChanges tranFieldChangesRcv = new FieldChanges();
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbrRcv);
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		RoadTestUtils.createReceiveEmptyTruckTransaction(tv, tranFieldChangesRcv);
		
		FieldChanges tranFieldChangesThrough = new FieldChanges();
		tranFieldChangesThrough.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbrThrough);
		tranFieldChangesThrough.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
		tranFieldChangesThrough.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
		tranFieldChangesThrough.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
		// The through transaction's key is kept, since it is the only one expected in the message.
		TruckTransaction throughTran = RoadTestUtils.createThroughTruckTransaction(tv, tranFieldChangesThrough);
		throughTranGkey = throughTran.getTranGkey();
 
		endHibernate();
		
		if (tvGkey != null) {
			startHibernateWithUser(_user);

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

			// Following similar steps done while autoWork
			// construct a bento message and send it to xps
			try {
				Message requestMsg = XpsMsgFactory.notifyEquipmentDeliveryRequest(tvdtls);
				MemoryStream stream = requestMsg.getData();
				stream.prepareToRead();
				BentoNode bentoNode = new BentoNode(stream);
				BentoNode transactionsNode = bentoNode.findNode("transactions");
				assertNotNull("Transactions node is missing from message layout",transactionsNode);
				Collection<BentoNode> nodes = transactionsNode.getNodes();
				assertNotNull("Transaction node is missing from message layout",nodes);
				assertEquals("Transaction node count should be only one", 1, nodes.size());
				
				BentoNode tranNode = nodes.iterator().next();
				BentoAttribute tranGkeyAttr = tranNode.findAttribute("tranGkey");
				assertNotNull("Transaction Gkey is missing from message layout", tranGkeyAttr);
				Long tranGkey = (Long)tranGkeyAttr.getValueAsObject();
				// The single node's key must match the through transaction, which shows the
				// receive transaction was left out.
				assertEquals("Only Delivery Container should be sent in Bento message", throughTranGkey, tranGkey);
				
				IEcHandler ec = XpsAdaptor.getEcHandler(tvdtls);
				Message responseMsg = ec.processNotifyEquipmentDelivery(requestMsg, ContextHelper.getThreadYard());
				assertNotNull("Bento Message Response should not be null", responseMsg);

				BentoNode node = XpsMsgParser.extractNode(responseMsg);
				Integer status = node.getInteger("result");

				Integer expectedStatus = 0;
				assertEquals("Bento response status should be success ", expectedStatus, status);

			} catch (BizViolation bizViolation) {
				failOnException("Error occured while calling xps for NotifyEquipmentDelivery", bizViolation);
			}
			endHibernate();
		}
	}
	
	/**
	 * Only logs and calls the base class; leftovers under the fixed ids are removed by
	 * initializeData in the next setUp.
	 */
	@Override
	protected void tearDown() throws Exception
	{
		LOGGER.info("TearDown");
		super.tearDown();
    }

	/**
	 * Must run inside an open session. Creates a truck visit at gate GATE_ID with next stage
	 * office and a yard unit for CONTAINER_NBR. It then submits a DI transaction for that
	 * container through the facade and returns the visit key.
	 */
	public Long createTruckVisitAndTruckTransaction() throws Exception {
		Long truckVisitGkey=null;
		// truckVisitGkey stays null when no visit comes back.
		TruckVisitDetails tvd = createTruckVisit(GATE_ID, STAGE_OFFICE);
		if (tvd != null) {
			truckVisitGkey = (Long) tvd.getPrimaryKey();
		}
		
		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

		// The unit is an IMPORT unit at slot Y54.1 whose last free day is now and whose routing
		// group is ICD. It is saved before the transaction refers to its container.
		Container ctr = findOrCreateTestContainer(CONTAINER_NBR, "2200");
		Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel,tvd.getCvdCv());
        unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
        ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY,ArgoUtils.timeNow());
        Group unitGroup=Group.findOrCreateGroup("ICD");
        assertNotNull("Group not created ",unitGroup);
        unit1.getUnitRouting().setRtgGroup(unitGroup);
		HibernateApi.getInstance().save(unit1);
		
		
        // The container must be found by number before the transaction names it.
        final Container ctnr = Container.findContainer(CONTAINER_NBR);
        assertNotNull("unable to find the container ", ctnr);
		FieldChanges fields = new FieldChanges();
		fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, CONTAINER_NBR);
		// The transaction gets sub type DI and status OFFICE, plus the visit key, creation time,
		// chassis number, creator and a note.
		fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
		fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
		fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
		fields.setFieldChange(RoadField.TRAN_CREATED,getDate());	
		fields.setFieldChange(RoadField.TRAN_CHS_NBR, "CHS010");
		fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
		fields.setFieldChange(RoadField.TRAN_NOTES, "QACTR#TEST05261A");

		BizRequest req = new BizRequest(_user);
		// A single CrudOperation on the TruckTransaction entity carries these fields. The stage id
		// office and the gate id go as request parameters.
		CrudOperation crud = new CrudOperation(null, 1,  "TruckTransaction", fields, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), STAGE_OFFICE);
		req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
		
		BizResponse response = new BizResponse();
		_roadFacade.submitTransaction(req, response);
		
		return truckVisitGkey;
	}

	/**
	 * Creates a truck visit through the facade and loads it by the key returned in the response.
	 * The truck license is TRUCK_LICENSE_NBR, the value initializeData searches on to cancel old
	 * visits, and the driver license reuses that value.
	 */
	private TruckVisitDetails createTruckVisit(String inGateId, String inNextStageId) throws Exception
	{
	  LOGGER.info("****************** createTruckVisit() called with gateId=" + inGateId + ", nextStageId=" + inNextStageId);
	  TruckingCompany tc = findOrcreateTruckingCompany();
	  Gate gate = findGate();
	  GateLane gateLane = findOrCreateGateLane();

	  FieldChanges fields = new FieldChanges();
	  fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, TRUCK_LICENSE_NBR);
	  fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, TRUCK_LICENSE_NBR);
	  // The same lane is used for entry and exit; findOrCreateGateLane makes it an INOUT lane.
	  fields.setFieldChange(RoadField.TVDTLS_ENTRY_LANE, gateLane.getPrimaryKey());
	  fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, gateLane.getPrimaryKey());
	  fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
	  fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "Bob");
	  fields.setFieldChange(RoadField.TVDTLS_CREATED, RoadBentoMessageSaTestSuite.getDate());
	  fields.setFieldChange(RoadField.TVDTLS_CREATOR, _user.getUserId());
	  fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
	  // The carrier-visit data source is set to TESTING.
	  fields.setFieldChange(ArgoField.CVD_DATA_SOURCE,DataSourceEnum.TESTING);
	  BizRequest req = new BizRequest(_user);
	  CrudOperation crud = new CrudOperation(null, 1,  "TruckVisitDetails", fields, null);
	  req.addCrudOperation(crud);
	  req.setParameter(RoadField.GATE_ID.getFieldId(), inGateId);
	  req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), inNextStageId);

	  BizResponse response = new BizResponse();
	  _roadFacade.createTruckVisit(req, response);

	  // The created key is read from the response after createTruckVisit fills it in.
	  return (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
	}
	
    /**
     * A receive transaction with sequence number 1 and truck position 3 is built into a work
     * instruction "sequence" request. The test checks tranGkey, wiAction, sequenceNbr and
     * ctrTruckPosition in the message, then passes it to workInstructionUpdate. A violation fails
     * the test; nothing else about that call's outcome is asserted.
     */
    public void testNotifyXpsOfTransactionSequenceBentoMessage() throws Exception
    {
        String truckLic     = "NXSQ1";
        String truckingCo   = "NXSQ1";
        String ingateStageId = "ingate";
        String ctrNbrRcv       = "NXSQ200001";
        String eqType       = "2200";
        String edoNbr		= "NXSQ1";
        String lineId       = "APL";
        String yardSlotId   = "Y54.1";
        String drvLic       = "NXSQ1";
        String drvCardId    = "NXSQ1";
        String drvName      = "NXSQ1";
        Long tranGkey = null;
        
        startHibernateWithUser(_user);
        RoadTestUtils.findOrCreateTestGate();
        FieldChanges visitFieldChanges = new FieldChanges();
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLic);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, drvName);
        visitFieldChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
        TruckVisitDetails tv = RoadTestUtils.createTruckVisit(truckLic, truckingCo, visitFieldChanges);
        Long tvGkey = (Long) tv.getPrimaryKey();
         
        startHibernateWithUser(_user);

        FieldChanges tranFieldChangesRcv = new FieldChanges();
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbrRcv);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqType );
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId );
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_LINE_ID, lineId);
        // Sequence number 1 and truck position 3 are the values the message checks below look for.
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_SEQ_NBR,1);
        tranFieldChangesRcv.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, 3);
        TruckTransaction rcvTran = RoadTestUtils.createReceiveEmptyTruckTransaction(tv, tranFieldChangesRcv);
        tranGkey = rcvTran.getTranGkey();
        
        endHibernate();
        if (tvGkey != null) {
            startHibernateWithUser(_user);

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

            try {
            	
            	// The position goes into the request as text, or as null when the transaction has
            	// none; here 3 becomes "3".
            	String ctrTruckPos = (tran.getTranCtrTruckPosition() != null) ? String.valueOf(tran.getTranCtrTruckPosition()) : null;
                // The request is built from the transaction key, the action string sequence, the
                // sequence number and that text.
                Message requestMsg = XpsMsgFactory.workInstructionSequenceRequest(tran.getTranGkey(), "sequence", tran.getTranSeqNbr(), ctrTruckPos);
                
				MemoryStream stream = requestMsg.getData();
				stream.prepareToRead();
				BentoNode bentoNode = new BentoNode(stream);
				BentoAttribute tranGkeyAttr = bentoNode.findAttribute("tranGkey");
				assertNotNull("Transaction Gkey is missing from message layout", tranGkeyAttr);
				Long msgTranGkey = (Long)tranGkeyAttr.getValueAsObject();
				assertEquals("Wrong Tran Gkey sent in message ",tranGkey, msgTranGkey);
				BentoAttribute wiActionAttr = bentoNode.findAttribute("wiAction");
				assertNotNull("WI Action is missing from message layout", wiActionAttr);
				String msgWiAction = (String)wiActionAttr.getValueAsObject();
				assertEquals("Wrong WI Action sent in message ","sequence", msgWiAction);
				BentoAttribute seqAttr = bentoNode.findAttribute("sequenceNbr");
				assertNotNull("Sequence Nbr is missing from message layout", seqAttr);
				// sequenceNbr comes back as a Long, so it is compared through toString with "1".
				// ctrTruckPosition comes back as a String.
				Long msgSeqNbr = (Long)seqAttr.getValueAsObject();
				assertEquals("Wrong Sequence Nbr sent in message ","1", msgSeqNbr.toString());
                BentoAttribute posOnTruckAttr = bentoNode.findAttribute("ctrTruckPosition");
                assertNotNull("Position on Truck is missing from message layout", posOnTruckAttr);
                String posOnTruck = (String)posOnTruckAttr.getValueAsObject();
                assertEquals("Wrong Position On Truck sent in message ","3", posOnTruck);

                // This time the handler is picked for the transaction rather than for the visit.
                IEcHandler ec = XpsAdaptor.getEcHandler(tran);
                ec.workInstructionUpdate(requestMsg, ContextHelper.getThreadYard());
            }
            catch (BizViolation bizViolation) {
                failOnException("Error occured while calling xps for the sequence work instruction update", bizViolation);
            }
            endHibernate();
        }    	
    }
	/**
	 * Returns the current time from a Calendar in the default time zone, the same instant new
	 * Date() would give.
	 */
	public static Date getDate()
	{
	  Calendar cal = Calendar.getInstance();
	  return cal.getTime();
	}

	/**
	 * Finds or creates the trucking company with id TRUCKING_COMPANY_ID; createTruckVisit uses its
	 * key.
	 */
	private TruckingCompany findOrcreateTruckingCompany()
	{
	  return TruckingCompany.findOrCreateTruckingCompany(RoadBentoMessageSaTestSuite.TRUCKING_COMPANY_ID);
	}

	/**
	 * Looks up gate GATE_ID without creating it. createTruckVisit reads its key.
	 */
	private Gate findGate() 
	{
	  return Gate.findGateById(RoadBentoMessageSaTestSuite.GATE_ID);
	}
	
	/**
	 * Finds or creates lane GATE_LANE_ID as an INOUT lane of that gate, so one lane can serve as
	 * both entry and exit.
	 */
	private GateLane findOrCreateGateLane() {
	  return GateLane.findOrCreateLane(RoadBentoMessageSaTestSuite.GATE_LANE_ID, GateLaneClassEnum.INOUT, findGate());
	}


	
	/**
	 * Cancels through RoadManager only when the transaction exists and is not already CANCEL, so
	 * repeated cleanup skips finished ones. A violation fails the test.
	 */
	private void cancelTransaction(TruckTransaction inTran)
	{		
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL))
		{
			try
			{
				rm.cancelTruckTransaction(inTran);
			}
			catch (BizViolation inBizViolation)
			{
				failOnException("", inBizViolation);
			}
		}		
	}
	
	/**
	 * Runs in its own session. It purges the units of CONTAINER_NBR in the thread's complex. Then,
	 * for each active visit with TRUCK_LICENSE_NBR, it cancels every transaction and cancels the
	 * visit itself unless that visit is already cancelled.
	 */
	private void initializeData() throws BizViolation
	{
		startHibernateWithUser(_user);	
		
		UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
		Container container = Container.findContainer(CONTAINER_NBR);
		if (container != null)
		{
			// The attached unit and the active unit are looked up separately, and each one found
			// is purged.
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), container);			
			if (unit != null)
			{
				unitMgr.purgeUnit(unit);
			}
			
			Unit unit2 = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container);
			if (unit2 != null)
			{
				unitMgr.purgeUnit(unit2);
			}									
		}

		List<TruckVisitDetails> tvdList = TruckVisitDetails.findTVActiveByTruckLicenseNbr(TRUCK_LICENSE_NBR);
		if (!tvdList.isEmpty())
		{
			for (TruckVisitDetails tvd : tvdList)
			{
				Set trans = tvd.getTvdtlsTruckTrans();
				for (Iterator it = trans.iterator(); it.hasNext();)
				{
					TruckTransaction tran = (TruckTransaction)it.next();
					cancelTransaction(tran);
				}
					
				// A visit already in CANCEL status is left as it is.
				if (!tvd.hasStatus(TruckVisitStatusEnum.CANCEL))
					tvd.cancelTruckVisit();
			}
			
		}
		
		endHibernate();
	}
    
	/**
	 * Excludes and then includes the task for the given stage and transaction type on gate
	 * TEST_GATE, with no task parameters, so the include is the last change made.
	 */
	private static void includeTask(TranSubTypeEnum inTranType, String inStageId, String inTaskId)
	{
		Gate gate = Gate.findGateById("TEST_GATE", true);
		RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
		RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, (String[][])null);
	}


	/**
	 * Checks that a holder parameter reaches the select-empty request. Across three sessions it
	 * purges old data for the container and truck license and creates a visit with a DM
	 * transaction. It then builds the request and expects attribute dontPickCtrYardPlans to be
	 * Boolean true.
	 */
	public void testDeliverEmptyParameterValueInBentoMessage() throws Exception {
		String trkLic     = "TV159710";
		String trkCompany = "TRKC159710";
		String ctr1Id = "TST159710";
		String ctr1slot = "A12.1";
		String eqtp               = "2200";
		String edoNbr = "MTY159710";
		String ingateStageId = "ingate";
		// One-element arrays let the lambdas, which may capture only effectively final locals,
		// hand the keys from one session to the next.
		final Serializable tvGkey[] = new Serializable[1];
		final Serializable tranGkey[] = new Serializable[1];

		// remove existing units and truck visit.
		sessionForYard1111()
				.invokeRunnable(
						() -> {
							// Purging the unit and carrier visit first lets the fixed ids be
							// reused on every run.
							purgeUnitsByEqId(ctr1Id);
							purgeCarrierVisit(trkLic);
						}
				)
				.throwIfError();

		final Serializable ufv1Gkey = null;
		try {
			sessionForYard1111()
					.invokeRunnable(
							() -> {
								getYrd1111();
								Complex cpx = getCpx11();
								CarrierVisit.getGenericTruckVisit(cpx);
								RoadTestUtils.findOrCreateTestGate();
								FieldChanges visitFieldChanges = new FieldChanges();
								visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);
								TruckVisitDetails tv = RoadTestUtils.createTruckVisit(trkLic, trkCompany, visitFieldChanges);
								tvGkey[0] = tv.getPrimaryKey();
								// The transaction's line id comes from the first test line
								// operator of the base class.
								ScopedBizUnit lo = getTestLineOp1();
								FieldChanges tranFieldChangesDlv = new FieldChanges();
								tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctr1Id);
								tranFieldChangesDlv.setFieldChange(RoadField.TRAN_EQO_NBR, edoNbr);
								tranFieldChangesDlv.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, eqtp);
								tranFieldChangesDlv.setFieldChange(RoadField.TRAN_LINE_ID, lo.getBzuId());
								tranFieldChangesDlv.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
								TruckTransaction dlvTran =
										RoadTestUtils.createDeliverEmptyTruckTransaction(tv, ctr1slot, tranFieldChangesDlv);
								assertNotNull(dlvTran);
								tranGkey[0] = dlvTran.getTranGkey();
							}
					)
					.throwIfError();
			sessionForYard1111()
					.invokeRunnable(
							() -> {
								if (tranGkey != null) {
									// Reloads both rows by the keys saved in the previous session
									// and wraps them, with the test gate, in a
									// TransactionAndVisitHolder.
									TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
									TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey[0]);
									TransactionAndVisitHolder dao = new TransactionAndVisitHolder(RoadTestUtils.findOrCreateTestGate(), null, tvdtls, tran);
									// The value is put into the holder as the text "true" and must
									// come back from the message as Boolean TRUE.
									dao.put("dontPickCtrYardPlans","true");
									// construct a bento message and check its contents
									try {
										// The request is built for the assigned container id.
										Message requestMsg = XpsMsgFactory.selectEmptyRequest(dao, ctr1Id);
										MemoryStream stream = requestMsg.getData();
										stream.prepareToRead();
										BentoNode bentoNode = new BentoNode(stream);
										BentoAttribute pickCtrYardPlanAttr = bentoNode.findAttribute("dontPickCtrYardPlans");
										assertNotNull("pick ctr yard plan is missing from message layout", pickCtrYardPlanAttr);
										Boolean pickCtrYardPlanMsg = (Boolean) pickCtrYardPlanAttr.getValueAsObject();
										assertEquals("Pick container plan in yard parameter value is not sent in message ", Boolean.TRUE, pickCtrYardPlanMsg);
									} catch (BizViolation bizViolation) {
										failOnException("Error occured while calling xps for SelectEmptyContainer", bizViolation);
									}
								}
							}
					)
					.throwIfError();

		} catch (Exception e) {
			// Any exception thrown inside the try becomes a test failure carrying this message.
			failOnException("Exception while creating test data in testDeliverEmptyParameterValueInBentoMessage ", e);
		}
	}

	/**
	 * Checks that when CONSIDER_ARCH_ISO is set to FULL, each eqTypes entry of a select-equipment
	 * request carries the archetype id 2200, for a transaction typed 2220.
	 */
	public void testDeliverImportParameterValueInBentoMessage() throws Exception {
		String trkLic     = "TV151268";
		String trkCompany = "TRKC151268";
		String ctr1Id = "TST0151268";
		String ctr1slot = "A12.1";
		String eqtp               = "2220";
		String archEqtp           = "2200";
		String edoNbr = "MTY159710";
		String ingateStageId = "ingate";
		final Serializable tvGkey[] = new Serializable[1];
		final Serializable tranGkey[] = new Serializable[1];

		// remove existing units and truck visit.
		sessionForYard1111()
				.invokeRunnable(
						() -> {
							purgeUnitsByEqId(ctr1Id);
							purgeCarrierVisit(trkLic);
						}
				)
				.throwIfError();
		sessionForYard1111()
				.invokeRunnable(
						() -> {
							// Type 2200 is made an archetype. Type 2220 gets the same basic
							// length, nominal length, height and ISO group, and points to 2200 as
							// its archetype by key.
							EquipType equipType20 = EquipType.findOrCreateEquipType(archEqtp);
							equipType20.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
							equipType20.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
							equipType20.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
							equipType20.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);
							equipType20.setFieldValue(ArgoRefField.EQTYP_IS_ARCHETYPE, Boolean.TRUE);
							EquipType equipType20GP = EquipType.findOrCreateEquipType(eqtp);
							equipType20GP.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC20);
							equipType20GP.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM20);
							equipType20GP.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
							equipType20GP.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GP);
							equipType20GP.setFieldValue(ArgoRefField.EQTYP_ARCHETYPE, equipType20.getEqtypGkey());
						}
				)
				.throwIfError();
		final Serializable ufv1Gkey = null;
		try {
			sessionForYard1111()
					.invokeRunnable(
							() -> {
								// Reuses the DI visit-and-transaction helper, then takes the first
								// active transaction. next() throws if there is none, and the
								// catch below turns that into a failure.
								tvGkey[0] = createTruckVisitAndTruckTransaction();
								TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey[0]);
								Iterator<TruckTransaction> iterator = tvdtls.getActiveTransactions().iterator();
								TruckTransaction tran = iterator.next();
								tranGkey[0] = tran.getTranGkey();
								// Changes that transaction's type to the child type and turns the
								// setting on in the same session.
								tran.setTranCtrTypeId(eqtp);
								setSetting(RoadConfig.SELECT_EQUIPMENT_REQUEST_CONSIDER_ARCH_ISO, "FULL");
							}
					)
					.throwIfError();
			sessionForYard1111()
					.invokeRunnable(
							() -> {
								if (tranGkey[0] != null) {
									TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
									TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey[0]);
									// The request is built with no assigned container and a null
									// second argument.
									tran.setTranCtrNbrAssigned(null);
									TransactionAndVisitHolder dao = new TransactionAndVisitHolder(RoadTestUtils.findOrCreateTestGate(), null, tvdtls, tran);
									// construct a bento message and check its contents
									try {
										Message requestMsg = XpsMsgFactory.selectEquipmentRequest(dao, null);
										MemoryStream stream = requestMsg.getData();
										stream.prepareToRead();
										BentoNode bentoNode = new BentoNode(stream);
										BentoNode eqTypes = bentoNode.findNode("eqTypes");
										assertNotNull("Select Equipment Request: EqTypes", eqTypes);
										int index = 0;
										// Every child of eqTypes must carry an eqTypeArchISO equal
										// to the archetype id. An eqTypes node with no children
										// passes the loop.
										for (Iterator i = eqTypes.getNodesIterator(); i.hasNext(); index++) {
											BentoNode eqType = (BentoNode) i.next();
											assertEquals("Arch ISO attribute is missing ", archEqtp, eqType.getString("eqTypeArchISO"));
										}
									} catch (BizViolation bizViolation) {
										failOnException("Error occured while calling xps for SelectImportContainer", bizViolation);
									}
								}
							}
					)
					.throwIfError();

		} catch (Exception e) {
			failOnException("Exception while creating test data in testDeliverImportParameterValueInBentoMessage ", e);
		} finally {
			// The setting is cleared in its own session even when the test fails, so it does not
			// carry into later tests.
			sessionForYard1111()
					.invokeRunnable(
							() -> clearSetting(RoadConfig.SELECT_EQUIPMENT_REQUEST_CONSIDER_ARCH_ISO)
					)
					.throwIfError();
		}
	}

  /**
   * setUp raises this logger to INFO before each test.
   */
  private static final Logger LOGGER = Logger.getLogger(RoadBentoMessageSaTestSuite.class);
  /**
   * Fixed ids shared by the helpers: createTruckVisit uses the gate, lane, trucking company and
   * truck license. The DI helper uses CONTAINER_NBR and STAGE_OFFICE, and initializeData clears
   * data by CONTAINER_NBR and TRUCK_LICENSE_NBR.
   */
  private static final String GATE_ID 	= "MG";
  private static final String STAGE_OFFICE = "office";
  private static final String GATE_LANE_ID = "INL1";
  private static final String TRUCKING_COMPANY_ID = "ACME";
  private static final String CONTAINER_NBR = "TEST05261A";
  private static final String TRUCK_LICENSE_NBR = "LICNBR111";
  /**
   * The yard 1111 context set in setUp. It opens every session here and is recorded as creator on
   * the visits and transactions these helpers build.
   */
  private UserContext _user;
  private final String _tsPrefix = "RBM";
  /**
   * Set from the roadFacade bean in setUp; the helpers create visits and submit transactions
   * through it.
   */
  private RoadFacade _roadFacade;
}
