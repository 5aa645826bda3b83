/*
 * Tests that CreateUnitDeparting, run on a truck transaction with a container and a chassis,
 * records a UNIT_DISMOUNT event for the unit that holds the chassis. Each test first builds
 * reference data (chassis and container equipment types, containers, a chassis, in-yard unit
 * visits) in one yard session. It then builds a gate, a trucking company, a truck visit and a
 * transaction wrapped in a TransactionAndVisitHolder in a later session. The helper methods only
 * build data: createChassisType and createContainerType set dimensions, createTv and
 * createTruckingCompany set up the visit, and createGateDao joins a transaction to the visit.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.unit.CreateUnitDeparting;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

public class CreateUnitDepartingSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Gate id used by both test methods; createGate finds or creates a gate by this id.
	 */
	protected static final String GATE_ID = "MG";
	/**
	 * Truck id stamped on every truck visit built by createTv.
	 */
	private static final String TRUCK_ID = "TRK76";
	/**
	 * Found or created each run, so repeated runs reuse the same trucking company.
	 */
	private static final String TRKC_ID = "ACV";

	/**
	 * Basic Junit constructor.
	 */
	public CreateUnitDepartingSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testChassisDepartWithoutWeightValidation() {
		final String cntrOne = ArgoTestUtil.getUniqueId("CNTR", 5);
		final String cntrTwo = ArgoTestUtil.getUniqueId("CTNT", 5);
		final String chsId = ArgoTestUtil.getUniqueId("CHS", 4);
		final String chsType = "53CH";
		final String ctrType = "4320";
		final String truckLicNbr = "NB4758";
		// The lambda cannot assign a local variable, so a one-element array carries the primary
		// unit's gkey from the first session into the second.
		final Serializable[] unitGkey = new Serializable[1];

		// The first session builds and commits the yard state that the second session then reads
		// back by id.
		sessionForYard1111().invokeRunnable(() -> {
			createChassisType(chsType);
			createContainerType(ctrType);
			Container container1 = InventoryTestUtils.createContainer(cntrOne, ctrType);
			Container container2 = InventoryTestUtils.createContainer(cntrTwo, ctrType);
			Chassis chs = Chassis.findOrCreateChassis(chsId, chsType, DataSourceEnum.TESTING);

			UnitFacilityVisit ufv1 = InventoryTestUtils.createInYardUfv(container1, "K17.2");
			Unit primaryUnit = ufv1.getUfvUnit();
			unitGkey[0] = primaryUnit.getUnitGkey();

			UnitFacilityVisit ufv2 = InventoryTestUtils.createInYardUfv(container2, "K9.2");
			ufv2.getUfvUnit();
			// The chassis is mounted as CARRIAGE on the unit of container one, not container two.
			primaryUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
		}).throwIfError();


		// The transaction names container two but the chassis carrying container one's unit, so
		// the departure must take the chassis off that other unit.
		sessionForYard1111().invokeRunnable(() -> {
			Container container = Container.findContainer(cntrTwo);
			Chassis chs = Chassis.findChassis(chsId);
			// Create a Gate and truck visit
			Gate gt = createGate(GATE_ID, "MG Gate");
			TruckingCompany trkc = createTruckingCompany();
			final TruckVisitDetails tvds = createTv(trkc, gt, truckLicNbr);
			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(container);
			iHolder.getTran().setTranChassis(chs);
			new CreateUnitDeparting().execute(iHolder);
			// No message may say that attaching will exceed equipment dimensions for this
			// unbundled departure.
			assertFalse(RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.CANNOT_ATTACH_UNIT_WILL_EXCEED_EQUIPMENT_DIMENSIONS));
			// The unit is rehydrated from the saved gkey so the event check runs against this
			// session's copy of container one's unit.
			Unit primaryUnit = Unit.hydrate(unitGkey[0]);

			final ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

			assertTrue("Unit dismount Event is not recorded",
					sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, primaryUnit));

		}).throwIfError();

	}

	/**
	 * This is a old test case scripts. Do not test it
	 */

	public void doNotTestBundleUnitsWithDimensionValidataion() {
		// Fixed ids are used here, unlike the getUniqueId ids in the test above; JUnit 3 runs only
		// methods whose names start with "test", so this method is not run.
		final String cntrOne = "BNDL7895475";
		final String cntrTwo = "BNDL8425747";
		final String chsId = "CHS9789";
		final String chsType = "53CH";
		final String ctrType = "4320";
		final String truckLicNbr = "NB478";
		final Serializable[] unitGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			createChassisType(chsType);
			createContainerType(ctrType);
		}).throwIfError();

		startHibernateAtYard1111();
		// Create a Gate and truck visit
		Gate gt = createGate(GATE_ID, "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		final TruckVisitDetails tvds = createTv(trkc, gt, truckLicNbr);


		try {
			Container container1 = InventoryTestUtils.createContainer(cntrOne, ctrType);
			Container container2 = InventoryTestUtils.createContainer(cntrTwo, ctrType);
			Chassis chs = Chassis.findOrCreateChassis(chsId, chsType, DataSourceEnum.TESTING);

			UnitFacilityVisit ufv1 = InventoryTestUtils.createInYardUfv(container1, "K17.2");
			Unit primaryUnit = ufv1.getUfvUnit();

			UnitFacilityVisit ufv2 = InventoryTestUtils.createInYardUfv(container2, "K9.2");
			ufv2.getUfvUnit();

			primaryUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);


			TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
			iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
			iHolder.getTran().setTranStageId("yard");
			iHolder.getTran().setTranContainer(container2);
			// Marking the transaction bundled is the only input that differs from the unbundled
			// test, and here the dimension message is expected.
			iHolder.getTran().setTranIsBundled(true);
			iHolder.getTran().setTranChassis(chs);
			new CreateUnitDeparting().execute(iHolder);
			assertTrue(RoadBizUtil.getMessageCollector().containsMessage(InventoryPropertyKeys.CANNOT_ATTACH_UNIT_WILL_EXCEED_EQUIPMENT_DIMENSIONS));

		} catch (BizViolation inBizViolation) {
			failOnException("testCreateUnitDepartingShipperOrigin failed ", inBizViolation);
		}

		endHibernate();
	}

	public void createChassisType(final String inChsType) {
		sessionForYard1111().invokeRunnable(() -> {
			// Find-or-create: an existing type is reused, but every field below is still written
			// again on each call.
			EquipType chsEqType = EquipType.findEquipType(inChsType);
			// Now create one only if it is not exists

			if (chsEqType == null) {
				chsEqType = EquipType.createEquipType(
						inChsType, EquipClassEnum.CHASSIS);
			}
			assertNotNull(chsEqType);
			chsEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
			chsEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40);
			chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM53);
			chsEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOMNA);
			chsEqType.setFieldValue(ArgoRefField.EQTYP_FITS53, true);
			// Chassis tare weight in kilograms and dimensions in millimetres: 16154 long, 2591
			// high, 2438 wide.
			chsEqType.setFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG, new Double("7350"));
			chsEqType.setFieldValue(ArgoRefField.EQTYP_LENGTH_MM, new Long("16154"));
			chsEqType.setFieldValue(ArgoRefField.EQTYP_HEIGHT_MM, new Long("2591"));
			chsEqType.setFieldValue(ArgoRefField.EQTYP_WIDTH_MM, new Long("2438"));
			chsEqType.setFieldValue(ArgoRefField.EQTYPE_IS2X20_NOT_ALLOWED, true);
		});
	}

	public void createContainerType(final String inCtrType) {
		sessionForYard1111().invokeRunnable(() -> {
			EquipType ctrEqType = EquipType.findEquipType(inCtrType);
			// Now create one only if it is not exists

			if (ctrEqType == null) {
				ctrEqType = EquipType.createEquipType(
						inCtrType, EquipClassEnum.CONTAINER);
			}

			assertNotNull(ctrEqType);
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.VH);
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_BASIC_LENGTH, EquipBasicLengthEnum.BASIC40);
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_LENGTH, EquipNominalLengthEnum.NOM40);
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_NOMINAL_HEIGHT, EquipNominalHeightEnum.NOM86);
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG, new Double("6799"));
			// The container is 12192 mm long, which is 3962 mm shorter than the 16154 mm chassis
			// type; height and width equal the chassis values.
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_LENGTH_MM, new Long("12192"));
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_HEIGHT_MM, new Long("2591"));
			ctrEqType.setFieldValue(ArgoRefField.EQTYP_WIDTH_MM, new Long("2438"));
		});
	}

	/**
	 * Creates Gate.
	 */
	protected Gate createGate(final String inGateId, final String inGateDescription) {

		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		// Finds an existing gate by id or creates one; the description argument is not passed on.
		return roadManager.findOrCreateGate(inGateId);

	}

	/**
	 * Creates a Truck Visit.
	 */
	protected TruckVisitDetails
	createTv(final TruckingCompany inTrkc, final Gate inGate, final String inTruckLicenseNbr) {
		// The visit is tied to the gate, the trucking company and the licence number, then given
		// the fixed truck id.
		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
		tv.setTvdtlsTruckId(TRUCK_ID);
		// The visit's carrier visit gets its CV_A_T_A field set to RoadBizUtil.getDate() before
		// the save.
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;
	}

	/**
	 * Creates a Trucking Company
	 */
	protected TruckingCompany createTruckingCompany() {
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	protected TransactionAndVisitHolder createGateDao(Gate inGate, TruckVisitDetails inTv) {
		TruckTransaction tran = new TruckTransaction();
		// The truck visit is loaded again by gkey through the session's Hibernate API, so the
		// transaction refers to a session-bound instance.
		TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, inTv.getCvdGkey());
		// The trucking company is stored twice, as its id and as the entity reference.
		tran.setTranTrkcId((tv.getTvdtlsTrkCompany()).getBzuId());
		tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
		// RM is only the default sub type; the tests replace it with DM before running
		// CreateUnitDeparting.
		tran.setTranSubType(TranSubTypeEnum.RM);
		tran.setTranTruckVisit(tv);
		// The second holder slot is left null; the holder carries the gate, the reloaded visit and
		// the new transaction.
		return new TransactionAndVisitHolder(inGate, null, tv, tran);
	}

}
