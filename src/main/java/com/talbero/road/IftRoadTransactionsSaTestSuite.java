/*
 * Integration tests for the IFT road gate flow. Each test builds its data in separate persistence
 * sessions at yard 1111: a truck, an IFT-purpose equipment delivery order with next facility 112,
 * and an empty yard unit reserved against the order's item. It then asks the IFT road manager to
 * submit a truck visit for that container. The fuller tests also attach a trucking company, push
 * the DM transaction through the rodSubmitTransaction request at the yard stage, and read the
 * latest OK transaction back at yard 1121 to check what it carries. setUp must run first: it
 * creates vessel and gate data, stores the IFT gate id for both yard users, and binds the gate to
 * the active configuration named by IFT_GATE.xml. Values made in one session reach later ones
 * through a map of primary keys, which are rehydrated, or through single-element arrays.
 */
package com.talbero.road;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.OrderPurposeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;

public class IftRoadTransactionsSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * JUnit 3 style constructor: inS is the test method name, passed to the base case so the suite
	 * can build one instance per test method.
	 */
	public IftRoadTransactionsSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 TestSuite builds the suite by reflection over the public test methods of this class.
	 */
	public static Test suite() {
		return new TestSuite(IftRoadTransactionsSaTestSuite.class);
	}

	/**
	 * Attribute read from the root element of the gate configuration document by
	 * extractGateConfigId; its value is the configuration id looked up in setUp.
	 */
	private static final String NAME = "name";
	/**
	 * Gate id used three ways: stored under RoadConfig.IFT_GATE_ID for both yard users, passed to
	 * the gate helpers, and sent as the gate parameter of the submit request.
	 */
	private static final String GATE_ID = "IFT";
	private static final String GATE_LANE_ID = "INL1";
	private static final String TRUCKING_COMPANY_ID = "ACME";
	private static final String LINE_OPERATOR_ID = "NYK";
	private static final String TXN_BUNDLE_TYPE_ID = "TDR20";
	/**
	 * Equipment type of the test containers and of the order item made by createEDOItem, so the
	 * container reserved against that item has the item's type.
	 */
	private static final String TXN_CTR_TYPE_ID = "2200";
	private static final String SPECIAL_STOW = "LTD";
	/**
	 * Truck id and licence that testCreateDMTruckTransaction uses both to create the truck and to
	 * submit the visit, so the two calls name the same truck.
	 */
	private static final String TRUCK_ID = "IMRTRK038";
	private static final String TRUCK_LICENSE_NBR = "LICTRK038";
	/**
	 * Gate configuration document: setUp reads its name attribute, and both gate helpers pass it
	 * to findOrCreateGateWithDefaultStages.
	 */
	private static final String IFT_GATE_CONFIG = "IFT_GATE.xml";

	/**
	 * Filled by createGate and createGate2, which setUp calls in the yard 1111 and yard 1121
	 * sessions respectively.
	 */
	private Gate _gate;
	private Gate _gate2;

	private CachedGateConfiguration _config;
	private RoadFacade _roadFacade;
	private UserContext _user;
	private UserContext _user2;
	private TruckVisitDetails _tvd;
	private TruckTransaction _tTran;
	private TruckTransaction _tTran2;

	/**
	 * Order number shared by every test; findOrCreateEdo, createEDOItem and the inline calls all
	 * pair it with the NYK line operator, so they reach the same order.
	 */
	private static final String EDO_NBR = "IMREDO";
	/**
	 * Fetched in setUp; its submitTruckVisit builds the truck visit and its transaction from a
	 * truck id, licence and container number.
	 */
	private IftRoadManager _iftManager;

	/**
	 * Each data step runs in its own hibernate session that is ended before the next one starts.
	 * Vessel data, the gate and the settings are therefore written in a fixed order before later
	 * steps read them.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		_roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		_iftManager = (IftRoadManager) Roastery.getBean("iftRoadManager");
		_user = getTestUserContextAtYrd1111();
		startHibernateWithUser(_user);
		RoadTestDataManager.getInstance().createTestVesselData();
		endHibernate();
		startHibernateWithUser(_user);
		RoadTestDataManager.getInstance().createTestGate();
		endHibernate();
		startHibernateWithUser(_user);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		// Stores GATE_ID at operator scope for operator 1 while the yard 1111 user is bound; the
		// gate is then created in the same session.
		cp.persistConfigSetting (_user, RoadConfig.IFT_GATE_ID, GATE_ID, ArgoScope.OPERATOR, getOpr1().getOprGkey() );
		createGate( );
		endHibernate();
		// The same setting and gate are created again for the yard 1121 user, the yard whose
		// session later reads the submitted transaction back.
		_user2 = getTestUserContextAtYrd1121();
		startHibernateWithUser(_user2);
		cp = (ConfigProvider) Roastery.getBean("configProvider");
		cp.persistConfigSetting (_user2, RoadConfig.IFT_GATE_ID, GATE_ID, ArgoScope.OPERATOR, getOpr1().getOprGkey() );
		createGate2( );
		endHibernate();
		// Back at yard 1111, the configuration id is taken from the name attribute of
		// IFT_GATE.xml, and the active configuration with that id for the thread's operator is
		// found. That result goes to findOrCreateGateById; it is null when no configuration
		// matches.
		_user = getTestUserContextAtYrd1111();
		startHibernateWithUser(_user);
		String gateConfigId = extractGateConfigId(RoadBizUtil.convertXMLFileToString(IFT_GATE_CONFIG));
		GateConfiguration gateConfig = findGateConfigurationById(gateConfigId);
		Gate.findOrCreateGateById(GATE_ID,GATE_ID,gateConfig);
		endHibernate();
	}

	public void testCreateDMTruckTransaction( ){
		// The container number comes from ArgoTestUtil.getUniqueId with the NAVU prefix; it is
		// final so the anonymous callback below can use it.
		final String ctrNbr = ArgoTestUtil.getUniqueId("NAVU");
		// Single-element holder, because the anonymous callback cannot assign a local variable of
		// the enclosing method.
		final Serializable [] eqoiGkey = new Serializable[1];

		//Create EqBaseOrderItem
		final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback(){
			@Override
            protected void doInTransaction(){
				Truck trk = Truck.findOrCreate(TRUCK_ID,TRUCK_LICENSE_NBR,null,null,true);
				assertNotNull(trk);
				 EquipmentDeliveryOrder edo = findOrCreateEdo();
				 assertNotNull(edo);
				 // The order is marked as IFT with next facility 112 before its item is created
				 // and equipment is reserved against it.
				 OrderPurpose orderPurpose = OrderPurpose.findOrCreateOrderPurpose(OrderPurposeEnum.IFT.getId(),
				     OrderPurposeEnum.IFT.getDescription());
				 edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, orderPurpose.getOrderpurposeGkey());
				 edo.setFieldValue(OrdersField.EQO_NEXT_FACILITY,getFcy112());
				 TransactionParms.getBoundParms().getMessageCollector();
				EquipmentOrderItem eoi = createEDOItem();
				assertNotNull(eoi);
				eqoiGkey[0] = eoi.getEqboiGkey();
				try {
					// Builds an empty export unit in the yard, with a generic truck visit for both
					// carrier arguments, and gives it the order's line as line and equipment
					// operator. It is then reserved as primary equipment for the item at facility
					// 111. A BizViolation from any step fails the test.
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					UnitFacilityVisit ufv = makeUfv(ctrNbr, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT, "2200", someTruck, someTruck);
					 Unit unit = ufv.getUfvUnit();
					 unit.updateFreightKind(FreightKindEnum.MTY);
					 unit.updateLineOperator(edo.getEqoLine());
					 unit.getUnitEquipmentState().upgradeEquipmentOperator(edo.getEqoLine(), DataSourceEnum.TESTING);
					 eoi.reservePrimaryEquipmentByUfv(ufv, getFcy111());
					} catch (BizViolation inViolation) {
						 failOnException("", inViolation);
					}
			}
		});
		assertTrueResponseSuccess(mc);

		// Submits in a session opened after the preparation transaction has finished. A null visit
		// fails the test, a BizViolation goes to failOnException, and endHibernate runs in every
		// case.
		try {
			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = _iftManager.submitTruckVisit(ContextHelper.getThreadUserContext(),
					TRUCK_ID,TRUCK_LICENSE_NBR,null,ctrNbr);
			assertFalse("Failed to create DM truck transaction--severe messages encountered.",
					tvdtls == null);
		} catch (BizViolation inViolation) {
			failOnException("", inViolation);
		}  finally {
			endHibernate();
		}

	}

	public void testDMTruckTransaction( ) throws Exception{
		// Carries the container key, then the visit key, transaction key and transaction number,
		// between sessions; each later session rehydrates entities from these keys.
		final Map resultMap = new HashMap();

		// Fixed container and truck ids; unlike testCreateDMTruckTransaction, nothing here makes
		// them unique per run.
		final String ctrNbr = "UCNT1163487";
		final String trkId = "TRE87";
		// First session: truck, IFT order with next facility 112, and a container of type
		// TXN_CTR_TYPE_ID for line NYK; only the container key is kept. throwIfError makes a
		// failed session stop the test at this step.
		sessionForYard1111().invokeRunnable(()-> {
			Truck.findOrCreate(trkId,trkId,null,null,null,null);
			EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(EDO_NBR,findOrCreateLineOperator(),null,null);
			OrderPurpose orderPurpose = OrderPurpose.findOrCreateOrderPurpose(OrderPurposeEnum.IFT.getId(),
					OrderPurposeEnum.IFT.getDescription());
			edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, orderPurpose.getOrderpurposeGkey());
			edo.setFieldValue(OrdersField.EQO_NEXT_FACILITY,getFcy112());
			TransactionParms.getBoundParms().getMessageCollector();
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
			Container ctr = findOrCreateTestCtr(ctrNbr, findOrcreateTranCtrType().getEqtypId(), findOrCreateLineOperator().getBzuId());
			resultMap.put("CTR_GKEY",ctr.getEqGkey());
		}).throwIfError();

		// Second session: places a unit for the container in the yard at A12.2, with a generic
		// truck visit for both carrier arguments, and marks it empty.
		sessionForYard1111().invokeRunnable(()-> {
			Container ctr = Container.hydrate((Long)resultMap.get("CTR_GKEY"));
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
			unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
		}).throwIfError();

		// Third session: reserves the container against the order's item, after the unit exists.
		sessionForYard1111().invokeRunnable(()-> {
			Container ctr = Container.hydrate((Long)resultMap.get("CTR_GKEY"));
			EquipmentOrderItem eoi = createEDOItem();
			eoi.reserveEq(ctr);
		}).throwIfError();

		// Fourth session: submits the visit and requires exactly one active transaction. Its visit
		// key, transaction key and number are saved for the company update and the submit request.
		sessionForYard1111().invokeRunnable(()-> {
			TruckVisitDetails tvdtls = _iftManager.submitTruckVisit(ContextHelper.getThreadUserContext(),trkId,trkId,
					null,ctrNbr);
			assertFalse("Failed to create DM truck transaction--severe messages encountered.",
					tvdtls == null);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions();
			assertTrue(trans != null && trans.size()==1);
			TruckTransaction truckTran = trans.iterator().next();
			resultMap.put("CVD_GKEY",tvdtls.getCvdGkey());
			resultMap.put("TRAN_GKEY",truckTran.getTranGkey());
			resultMap.put("TRAN_NBR",truckTran.getTranNbr());
		}).throwIfError();

		//Update trucking company
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback(){
			@Override
            protected void doInTransaction(){
				TruckVisitDetails tvdtls = TruckVisitDetails.hydrate((Long)resultMap.get("CVD_GKEY"));
				TruckingCompany truckCompany = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY_ID);
				tvdtls.setTvdtlsTrkCompany(truckCompany);
			}
		});
		assertTrueResponseSuccess(mc);

		// The field changes name the transaction made by submitTruckVisit by key and number,
		// together with its container, visit and DM sub-type.
		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, (Long)resultMap.get("CVD_GKEY"));
		tranFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DM.getKey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_GKEY,(Long)resultMap.get("TRAN_GKEY"));
		tranFieldChanges.setFieldChange(RoadField.TRAN_NBR,(Long)resultMap.get("TRAN_NBR"));

		// Sends the change as one CRUD operation through rodSubmitTransaction, with the IFT gate
		// and the yard stage as parameters; any error in the response fails the test.
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranFieldChanges, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
		req.setParameter(RoadBizMetafield.TRAN_STAGE_ID.getFieldId(), "yard");
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
		assertFalse(response.hasError());

		//try to fetch the yard transaction
		mc = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr, null, new TranStatusEnum[]{TranStatusEnum.OK});
				assertNotNull(tran);
				TruckVisitDetails tvd = tran.getTranTruckVisit();
				assertNotNull(tvd);
				assertNotNull(tvd.getTvdtlsTrkCompany());
				assertEquals(TRUCKING_COMPANY_ID, tvd.getTvdtlsTrkCompany().getBzuId());
				assertNotNull(tran.getTranUnit());
				EqBaseOrder eqBaseOrder = tran.getTranUnit().getArrivalOrder();
				assertNotNull(eqBaseOrder);
				assertEquals(Long.valueOf(1), eqBaseOrder.getEqoQuantity());
			}

		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Verifies that the MNR status, equipment condition and equipment grade set on the unit
	 * are present on the unit of the IFT yard transaction after it is submitted.
	 */
	public void testUpdateContainerAttributeOfIFTTransaction( ) throws Exception{
		// Same flow as testDMTruckTransaction, plus a step that creates an MNR status, condition
		// and grade and sets them on the yard unit before the reservation. The three entities pass
		// to that step through single-element arrays, and their ids are what the final assertions
		// compare against.
		final Map resultMap = new HashMap();

		final String ctrNbr = "LGKU1163482";
		final String trkId = "LGT100";
		final MnrStatus[] mnrStatus = new MnrStatus[1];
		final EquipCondition [] equipCondition = new EquipCondition[1];
		final EquipGrade [] grade = new EquipGrade[1];
		final String mnrStatusId = "LGMNR";
		final String equipConditionId = "LGCON";
		final String gradeId = "LGKGRD";
		//Construct the graph
		sessionForYard1111().invokeRunnable(()-> {
			Truck.findOrCreate(trkId,trkId,null,null,null,null);
			EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(EDO_NBR,findOrCreateLineOperator(),null,null);
			OrderPurpose orderPurpose = OrderPurpose.findOrCreateOrderPurpose(OrderPurposeEnum.IFT.getId(),
					OrderPurposeEnum.IFT.getDescription());
			edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, orderPurpose.getOrderpurposeGkey());
			edo.setFieldValue(OrdersField.EQO_NEXT_FACILITY,getFcy112());
			TransactionParms.getBoundParms().getMessageCollector();
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
			Container ctr = findOrCreateTestCtr(ctrNbr, findOrcreateTranCtrType().getEqtypId(), findOrCreateLineOperator().getBzuId());
			resultMap.put("CTR_GKEY",ctr.getEqGkey());
		}).throwIfError();

		// Finds or creates the three reference entities by id in a session of their own, before
		// the unit that uses them is created.
		sessionForYard1111().invokeRunnable(()-> {
			mnrStatus[0] = MnrStatus.findOrCreateMnrStatus(mnrStatusId);
			equipCondition[0] = EquipCondition.findOrCreateEquipCondition(equipConditionId);
			grade[0] = EquipGrade.findOrCreateEquipGrade(gradeId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(()-> {
			Container ctr = Container.hydrate((Long)resultMap.get("CTR_GKEY"));
			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
			unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
			unit.setFieldValue(UnitField.UNIT_MNR_STATUS,mnrStatus[0]);
			unit.setFieldValue(UnitField.UNIT_CONDITION_I_D,equipCondition[0]);
			unit.setFieldValue(UnitField.UNIT_EQ_GRADE,grade[0]);
		}).throwIfError();

		// The reservation follows the session that set the unit attributes, so the unit already
		// carries them when the visit is submitted.
		sessionForYard1111().invokeRunnable(()-> {
			Container ctr = Container.hydrate((Long)resultMap.get("CTR_GKEY"));
			EquipmentOrderItem eoi = createEDOItem();
			eoi.reserveEq(ctr);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(()-> {
			TruckVisitDetails tvdtls = _iftManager.submitTruckVisit(ContextHelper.getThreadUserContext(),trkId,trkId,
					null,ctrNbr);
			assertFalse("Failed to create DM truck transaction--severe messages encountered.",
					tvdtls == null);
			Set<TruckTransaction> trans = tvdtls.getActiveTransactions();
			assertTrue(trans != null && trans.size()==1);
			TruckTransaction truckTran = trans.iterator().next();
			resultMap.put("CVD_GKEY",tvdtls.getCvdGkey());
			resultMap.put("TRAN_GKEY",truckTran.getTranGkey());
			resultMap.put("TRAN_NBR",truckTran.getTranNbr());
		}).throwIfError();

		//Update trucking company
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback(){
			@Override
            protected void doInTransaction(){
				TruckVisitDetails tvdtls = TruckVisitDetails.hydrate((Long)resultMap.get("CVD_GKEY"));
				TruckingCompany truckCompany = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY_ID);
				tvdtls.setTvdtlsTrkCompany(truckCompany);
			}
		});
		assertTrueResponseSuccess(mc);

		FieldChanges tranFieldChanges = new FieldChanges();
		tranFieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
		tranFieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, (Long)resultMap.get("CVD_GKEY"));
		tranFieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DM.getKey());
		tranFieldChanges.setFieldChange(RoadField.TRAN_GKEY,(Long)resultMap.get("TRAN_GKEY"));
		tranFieldChanges.setFieldChange(RoadField.TRAN_NBR,(Long)resultMap.get("TRAN_NBR"));

		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", tranFieldChanges, null);
		req.addCrudOperation(crud);
		req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
		req.setParameter(RoadBizMetafield.TRAN_STAGE_ID.getFieldId(), "yard");
		BizResponse response = RoadDelegate.executeBizRequest(req, "rodSubmitTransaction");
		assertFalse(response.hasError());

		//try to fetch the yard transaction
		mc = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			@Override
            protected void doInTransaction() {
				// The assertions compare ids rather than entity instances, so they hold no matter
				// which session loaded the entities.
				TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr, null, new TranStatusEnum[]{TranStatusEnum.OK});
				assertNotNull(tran);
				TruckVisitDetails tvd = tran.getTranTruckVisit();
				assertNotNull(tvd);
				assertNotNull(tran.getTranUnit());
				Unit unit = tran.getTranUnit();
				assertNotNull(unit);
				assertNotNull(unit.getUnitMnrStatus());
				assertEquals("MNR status is not updated ", mnrStatusId,
						unit.getUnitMnrStatus().getMnrstatId());
				assertNotNull(unit.getUnitConditionID());
				assertEquals("Equipment condition is not updated ", equipConditionId,
						unit.getUnitConditionID().getEqcondId());
				assertNotNull(unit.getEqsGradeID());
				assertEquals("MNR status is not updated ", gradeId,
						unit.getEqsGradeID().getEqgrdId());
			}

		});
		assertTrueResponseSuccess(mc);

	}


		/**
		 * Finds or creates order EDO_NBR for line NYK. On BizViolation it calls failOnException;
		 * the null return is reached only if that call returns without throwing.
		 */
		@Nullable
	private EquipmentDeliveryOrder findOrCreateEdo() {

		try {
			return EquipmentDeliveryOrder.findOrCreateEdo(EDO_NBR,findOrCreateLineOperator(),null,null);
		} catch (BizViolation inViolation) {
			 failOnException("", inViolation);
		}
		return null;
	}

	/**
	 * Uses findEquipmentDeliveryOrder, not find-or-create, so callers create the order first. It
	 * then finds or creates the order's item for type TXN_CTR_TYPE_ID. The BizViolation and null
	 * handling match findOrCreateEdo.
	 */
	@Nullable
	private EquipmentOrderItem createEDOItem() {


		try {
			LineOperator lineOp = findOrCreateLineOperator();
			EquipType eqTyp = findOrcreateTranCtrType();
			EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(EDO_NBR,lineOp);
			return EquipmentOrderItem.findOrCreateOrderItem(edo,new Long(100),eqTyp);
		} catch (BizViolation inViolation) {
			failOnException("", inViolation);
		}
		return null;
	}


	/**
	 * Each helper below looks up a reference row by fixed id and creates it when none exists, so
	 * repeated runs reuse the same rows.
	 */
	private static EquipType findOrcreateTranBundleEquipType() {
		return EquipType.findOrCreateEquipType(TXN_BUNDLE_TYPE_ID);
	}

	private static EquipType findOrcreateTranCtrType() {
		return EquipType.findOrCreateEquipType(TXN_CTR_TYPE_ID);
	}

	private static SpecialStow findOrcreateSpecialStow() {
		return SpecialStow.findOrCreateSpecialStow(SPECIAL_STOW);
	}

	/**
	 * The damage type and component helpers pass the caller's id and description, with null as the
	 * third argument.
	 */
	private static EquipDamageType findOrCreateDamageType(String inDamageTypeId, String inDamageTypeDescription) {
		return EquipDamageType.findOrCreateEquipDamageType(inDamageTypeId, inDamageTypeDescription, null);
	}

	private static EqComponent findOrCreateComponent(String inComponentId, String inComponentDescription) {
		return EqComponent.findOrCreateEqComponent(inComponentId, inComponentDescription, null);
	}

	/**
	 * Both gate helpers request GATE_ID with IFT_GATE_CONFIG. They differ only in which field
	 * keeps the result and, from setUp, in which yard user's session they run.
	 */
	private void createGate(){
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID,IFT_GATE_CONFIG);
	}

	private void createGate2(){
		RoadTestDataManager rtm2 = RoadTestDataManager.getInstance();
		_gate2 = rtm2.findOrCreateGateWithDefaultStages(GATE_ID,IFT_GATE_CONFIG);
	}

	/**
	 * Matches id, the thread's operator key and ACTIVE life cycle state together. It returns the
	 * first match in result order, or null for a null or empty result.
	 */
	private static GateConfiguration findGateConfigurationById(String inGateConfigId) {
		DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration")
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_ID, inGateConfigId))
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperatorKey()))
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

		List gateConfigs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		return (gateConfigs != null && !gateConfigs.isEmpty()) ? (GateConfiguration) gateConfigs.get(0) : null;
	}

	/**
	 * Parses the document text with the entity features turned off. Any build failure is wrapped
	 * in BizFailure, and a root element without a name attribute raises BizFailure rather than
	 * returning null. A root element carrying name="X" yields "X".
	 */
	private static String extractGateConfigId(String inGateConfigurationXml) {
		StringReader reader = new StringReader(inGateConfigurationXml);

		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document roadConfigDoc;
		try {
			roadConfigDoc = builder.build(reader);
		} catch (Exception e) {
			throw BizFailure.wrap(e);
		}

		Element configRoot = roadConfigDoc.getRootElement();
		String id = configRoot.getAttributeValue(NAME);
		if (id == null) {
			throw BizFailure.create("gate configuration xml-doc did not contain the required 'name' attribute");
		}

		return id;
	}

	/**
	 * Line operator NYK, used both as the order's line and as the line of the test containers.
	 */
	private static LineOperator findOrCreateLineOperator() {
		return LineOperator.findOrCreateLineOperator(LINE_OPERATOR_ID);
	}
	private static final Logger LOGGER = Logger.getLogger(IftRoadTransactionsSaTestSuite.class);
}
