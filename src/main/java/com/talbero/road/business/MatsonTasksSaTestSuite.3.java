package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import junit.framework.TestCase;

/**
 * Gate scenario tests that run across yard 1111 and yard 1121 sessions, checking unit routing,
 * equipment data and holds after RE, DE and RI transactions.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {
	/**
	 * Tests that an export unit with OB CV is booked to the same OB CV when the yard updates routing to set the intended
	 * OB CV to a barge at the yard that is not the current facility of the unit.
	 */
	public void testExportUnitObCvInDrayOutAndBackFcyRelay() {
		final String ctrId = "MATU6772116";
		String bargeId = "EUOB01";
		String vesselVisitId = "EUOV01";
		String bookingNbr = "EUOBKG";
		//Remove any units with this Id
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Leftover units with this id from earlier runs are removed so that the finds
				// below return only the unit made here.
				purgeUnitsByEqId("MATU6772116");
			}
		});
		startHibernateAtYard1111();
		Facility fcy1 = ContextHelper.getThreadFacility();
		assertNotNull(fcy1);
		Facility fcy2 = getFcy112();

		RoutingPoint currentPort = fcy1.getFcyRoutingPoint();
		final CarrierVisit bv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "EUOT1", "MAT", bargeId, "EUOVES1", "EUOVESNM1", "EUOLYD1", "EUOCAL1", "EUOIBVOY1", "EUOOBVOY1", null);
		bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);
		bv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "L", new String[0]);
		// The barge's next facility is yard 1121, where the booked vessel loads.
		bv.setCvNextFacility(fcy2);

		endHibernate();
		startHibernateAtYard1121();
		// The facility is fetched again because the instance from the yard 1111 session is not
		// tied to this session.
		fcy2 = getFcy112();

		currentPort = fcy2.getFcyRoutingPoint();
		final CarrierVisit vv = this.getVvFinder().createTestVesselVisit(fcy2, "JCLASS", "FRIT2", "MAT", vesselVisitId, "EUOVES2", "EUOVESNM2", "EUOLYD2", "EUOCAL2", "EUOIBVOY2", "EUOOBVOY2", null);
		vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC", "BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC", "BOS"});
		// The barge also calls at yard 1121's point, so its itinerary links the two facilities and
		// the vessel's visit there can be reached by barge.
		bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);

		//Create container using baseclass
		Container ctr = findOrCreateTestCtr("MATU6772116", "2200");

		//Create equipment state for testing
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		// The equipment operator is set to the same business unit as the booking's line operator
		// below.
		eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

		endHibernate();

		// create the booking and add eq order items
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The vessel visit is reloaded by gkey inside this transaction, because the
				// instance created earlier belonged to a session that is now closed.
				CarrierVisit cv = reloadCv(vv.getCvGkey());
				try {
					Booking bkg = Booking.findOrCreateBooking(
							"EUOBKG", getMatBizUnit(), cv,
							FreightKindEnum.FCL, getFcy112().getFcyRoutingPoint(),
							getRoutingPoint4(), null
					);
					EquipType eqtyp = EquipType.findEquipType("2200");
					Long eqoiDetailGkey = 99l;
					EquipmentOrderItem.findOrCreateOrderItem(bkg, eqoiDetailGkey, eqtyp);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Booking bkg = getBooking("EUOBKG", "EUOV01");
		endHibernate();

		// Cancel all previous transactions
		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		cancelTransaction(ctrId, TranSubTypeEnum.RI);

		//Create a RE and do a DoneGated RE on the container
		String drvName = "EUODN";
		String drvLNbr = "EUOLN";
		String batNbr = "EUO4";
		String trkcId = "EUOCO";
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

		re.setCtrNbr(ctrId)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("S1", null, null, null)
				.setBkg(bkg)
				.save()
				.proceedToNextStage();

		//Check response
		assertTrueResponseSuccess(re.getResponse());

		//Check the inventory piece to make sure that during RE, the OB CV got set correctly.
		startHibernateAtYard1111();
		Complex cpx = ContextHelper.getThreadComplex();
		Unit unit = getFndr().findActiveUnit(cpx, Container.findContainer(ctrId));
		assert (unit != null);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assert (ufv != null);
		Serializable ufvGkey = ufv.getUfvGkey();
		CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(cpx);
		CarrierVisit declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv = ufv.getUfvActualObCv();
		CarrierVisit intendedObCv = ufv.getUfvIntendedObCv();
		CarrierVisit vessel = reloadCv(vv.getCvGkey());
		// After the RE, the booked vessel is only the declared CV, because it calls at the other
		// facility; actual and intended stay on the generic vessel visit.
		assertEquals(vessel, declaredObCv);    //Check that the declared CV is the vessel
		assertEquals(genVessel, actualObCv);   //Check that the actual OBCV is generic
		assertEquals(genVessel, intendedObCv);  //Check that the intended OBCV is generic

		endHibernate(); //Close hibernate transaction


		//Update intended with a barge at the current yard
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bv.getCvGkey());
		// This goes through the invUpdateRouting request so that its routing logic decides the
		// actual OB CV, not a direct field set. The key array limits the change to the one visit.
		final CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey});
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();

		//Touch unit and make sure that the vessel retained the booked, and the barge is set in intend
		UnitFacilityVisit ufv1 = reloadUfv(ufvGkey);
		assert (ufv1 != null);
		Unit unit1 = ufv1.getUfvUnit();
		CarrierVisit declaredObCv1 = unit1.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv1 = ufv1.getUfvActualObCv();
		CarrierVisit intendedObCv1 = ufv1.getUfvIntendedObCv();
		CarrierVisit vessel1 = reloadCv(vv.getCvGkey());
		CarrierVisit barge = reloadCv(bv.getCvGkey());
		// The routing update moves both actual and intended OB CV to the barge and leaves the
		// declared CV on the booked vessel.
		assertEquals(vessel1, declaredObCv1);    //Check that the declared CV is the vessel
		assertEquals(barge, actualObCv1);         //Check that the actual OBCV is the barge
		assertEquals(barge, intendedObCv1);  //Check that the intended OBCV is the barge
		endHibernate(); //Close hibernate transaction

		// Dray off the unit then gate it out with a different configuration of OB cv
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = reloadUfvById(ctrId);
				assert (ufv != null);
				Unit unit = ufv.getUfvUnit();
				try {
					// DRAY OFF
					unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The unit was drayed off first, so this DE takes it out of the yard while the barge
		// routing stays on it.
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);

		de.setCtrNbr(ctrId)
				.setOwnChassis()
				.save()
				.proceedToNextStage();
		//Check response
		assertTrueResponseSuccess(de.getResponse());

		startHibernateAtYard1111();
		UnitFacilityVisit ufv2 = reloadUfv(ufvGkey);
		assert (ufv2 != null);
		Unit unit2 = ufv2.getUfvUnit();
		TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, de.getTvdtlsGkey());
		CarrierVisit declaredObCv2 = unit2.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv2 = ufv2.getUfvActualObCv();
		CarrierVisit intendedObCv2 = ufv2.getUfvIntendedObCv();
		CarrierVisit vessel2 = reloadCv(vv.getCvGkey());
		CarrierVisit barge1 = reloadCv(bv.getCvGkey());
		assertEquals(vessel2, declaredObCv2);    //Check that the declared CV is the vessel
		// While the unit is out on the truck, the actual OB CV is the truck visit's carrier visit,
		// and the intended OB CV still holds the barge.
		assertEquals(tvdtls.getCvdCv(), actualObCv2);         //Check that the actual OBCV is the trucking company
		assertEquals(barge1, intendedObCv2);  //Check that the intended OBCV is the barge
		endHibernate(); //Close hibernate transaction

		// The RI brings the unit back into yard 1111 as the return leg of the dray out and back.
		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		ri.setCtrNbr(ctrId)
				.setOwnChassis()
				.setSealNbr1("S")
				.save()
				.proceedToNextStage();
		//Check response
		assertTrueResponseSuccess(ri.getResponse());

		//Check inventory to make sure that the vessel retained the booked and the barge is set in intend
		startHibernateAtYard1111();
		UnitFacilityVisit depUfv = reloadUfv(ufvGkey);
		assert (depUfv != null);
		Unit unit3 = depUfv.getUfvUnit();

		// Reloading by ufvGkey gives the visit that the DE ended, so the visit after the RI has to
		// be looked up as the live one at this facility.
		UnitFacilityVisit liveUfv = unit3.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assert (liveUfv != null);
		CarrierVisit declaredObCv3 = unit3.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv3 = liveUfv.getUfvActualObCv();     //NOTE: Actual CV will be a BARGE because the ActualObCv will follow the intended
		CarrierVisit intendedObCv3 = liveUfv.getUfvIntendedObCv();
		CarrierVisit vessel3 = reloadCv(vv.getCvGkey());
		CarrierVisit barge2 = reloadCv(bv.getCvGkey());
		assertEquals(vessel3, declaredObCv3);    //Check that the declared CV is the vessel
		assertEquals(barge2, actualObCv3);   //Check that the actual OBCV is the barge
		assertEquals(barge2, intendedObCv3);  //Check that the intended OBCV is the barge
		endHibernate();

		// Get the unit on the link CV... this is currently at the RI stage
		startHibernateAtYard1121();
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		assert (advisedUfv != null);
		Unit unit4 = advisedUfv.getUfvUnit();
		CarrierVisit genericVesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		CarrierVisit declaredObCv4 = unit4.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv4 = advisedUfv.getUfvActualObCv();
		CarrierVisit intendedObCv4 = advisedUfv.getUfvIntendedObCv();
		CarrierVisit vessel4 = reloadCv(vv.getCvGkey());
		assertEquals(vessel4, declaredObCv4);    //Check that the declared CV is the vessel
		assertEquals(vessel4, actualObCv4);   //Check that the actual OBCV is the vessel
		assertEquals(vessel4, intendedObCv4); //Check that the intended OBCV is the vessel
		assertEquals(genericVesselVisit, advisedUfv.getUfvActualIbCv());
		endHibernate();



	}

	/**
	 * Tests that a RE with no strength code does not throw a null pointer error.
	 */
	public void testREWithNoStrengthCode() {
		String ctrId = "MTTU15215";
		String chsId = "TCHTU15215";
		String bookingNbr = "BKGT15215";
		String equipTypeId = "2000";
		String chsTypeId = "CH20";

		UserContext uc = getTestUserContextAtYrd1111();
		//Remove any units and tasks with this Id
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("MTTU15215");
				purgeUnitsByEqId("TCHTU15215");
			}
		});

		// Add a booking and eqo
		startHibernateAtYard1111();


		// First create the necessary fields
		EquipType eqTypeCtr = EquipType.findEquipType(equipTypeId);
		// The equipment types are created when missing so the test does not depend on existing
		// reference data.
		if (eqTypeCtr == null) {
			eqTypeCtr = EquipType.createEquipType(equipTypeId, EquipClassEnum.CONTAINER);
		}

		EquipType eqTypeChs = EquipType.findEquipType(chsTypeId);
		if (eqTypeChs == null) {
			eqTypeChs = EquipType.createEquipType(chsTypeId, EquipClassEnum.CHASSIS);
		}
		Container ctr = Container.findContainer(ctrId);
		Chassis chs = Chassis.findChassis(chsId);
		// The session is closed before the delegate requests, as the suite does before every
		// CrudDelegate call.
		endHibernate();

		// Off units
		if (ctr != null) {
			// Existing equipment is deleted so the container and chassis below are created new,
			// with no strength code already set.
			CrudDelegate.getBizDelegate().requestDelete(uc, "Container", ctr.getEqGkey());
		}
		if (chs != null) {
			CrudDelegate.getBizDelegate().requestDelete(uc, "Chassis", chs.getEqGkey());
		}


		//Create the container and chassis
		FieldChanges ctrChanges = new FieldChanges();
		ctrChanges.setFieldChange(ArgoRefField.EQ_ID_FULL, ctrId);
		ctrChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqTypeCtr);
		// The container is created with only its id and type, which leaves its strength code empty
		// before the RE.
		BizResponse br = CrudDelegate.requestCreate(uc, "Container", null, ctrChanges);
		assertTrueResponseSuccess(br.toString(), br);

		FieldChanges chsChanges = new FieldChanges();
		chsChanges.setFieldChange(ArgoRefField.EQ_ID_FULL, chsId);
		chsChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqTypeChs);
		BizResponse br1 = CrudDelegate.requestCreate(uc, "Chassis", null, chsChanges);
		assertTrueResponseSuccess(br1.toString(), br1);

		startHibernateAtYard1111();
		Booking bkg = getBooking(bookingNbr, "VSL15215");
		EquipType eqtyp = EquipType.findEquipType(equipTypeId);
		ctr = Container.findContainer(ctrId);
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 99l, eqtyp);
		endHibernate();


		// Cancel all previous transactions
		cancelTransaction(ctrId, TranSubTypeEnum.RE);

		//Create a RE and do a DoneGated RE on the container
		String drvName = "RESTC";
		String drvLNbr = "STRLN";
		String batNbr = "STO4";
		String trkcId = "RENSTC";
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

		re.setCtrNbr(ctrId)
				.setChsNbr(chsId)
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("S1", null, null, null)
				.setBkg(bkg)
				.save()
				.proceedToNextStage();

		//Do the RE
		assertTrueResponseSuccess(re.getResponse());

		startHibernateAtYard1111();
		//Check that the strength code was set properly (TB), and not null
		Complex cpx = ContextHelper.getThreadComplex();
		Unit unit = getFndr().findActiveUnit(cpx, Container.findContainer(ctrId));
		assert (unit != null);
		assertEquals("TB", unit.getUnitPrimaryUe().getUeEquipment().getEqStrengthCode());
		endHibernate();
	}

	/**
	 * Checks that applying a hold to a unit that has departed by DE is refused with
	 * UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE.
	 */
	public void testAddHoldForDepartedUnit() {
		final String ctrId = "MTAH7894562";

		//Remove any units with this Id
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {

					// The unit is made an import in the yard, with forward dray status and POD1 at
					// this facility, so that the DE can gate it out.
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unit.updateDrayStatus(DrayStatusEnum.FORWARD);
					Routing routing = unit.getUnitRouting();
					Facility fcy = ContextHelper.getThreadFacility();
					TestCase.assertNotNull(fcy);
					routing.setRtgPOD1(fcy.getFcyRoutingPoint());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Create a DE and do an gated DE on the container
		cancelTransaction(ctrId, TranSubTypeEnum.DE);

		String drvName = "MTADH";
		String drvLNbr = "MTALN";
		String batNbr = "MT4";
		String trkcId = "MTTRKC";
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);

		de.setCtrNbr(ctrId)
				.setOwnChassis()
				.save()
				.proceedToNextStage();

		// After this DE the unit has departed, which is the state the hold check below needs.
		assertTrueResponseSuccess(de.getResponse());

		final String eventId = "MTEvent";
		String holdId = "MTHOLD";
		String serviceRuleId = "MTServiceRule";

		startHibernateAtYard1111();
		//Create a event type
		EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, LogicalEntityEnum.UNIT, null);

		//Create a flag type
		FlagType flagType = ServiceTestUtils.findOrCreateFlagType(holdId, "flag", true, LogicalEntityEnum.UNIT);
		// Tying the flag type to the event type lets the simple hold rule below be built on this
		// event and flag.
		flagType.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);

		//Create a simple service rule
		ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, testEventType, flagType);

		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		try {
			Unit unit = reloadUnitById(ctrId);
			// TestCase.fail throws an assertion error, not a BizViolation, so reaching it fails
			// the test instead of being caught below.
			sm.applyHold(holdId, unit, null, null, null); //should throw an exception because the unit has departed.
			TestCase.fail("unit allowed to apply HOLD in Departed state!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE);
		}
		endHibernate();
	}
}
