package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;

/**
 * Gate and order scenarios run across yards 1111 and 1121 using the helpers of
 * BaseMatsonTaskTestCase.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	/**
	 * A booking with one order item of quantity 1 takes a first receive-export, then rejects a
	 * second container and a direct booking assignment.
	 */
	public void testBookingQuantityValidation() {

		final String ctrIdOne = getUniqueId("FBQU", 7);
		final String ctrIdTwo = getUniqueId("SBQU", 7);
		final String ctrIdThree = getUniqueId("TBQU", 7);
		final String eqtypId = "2000";

		String bkgNbrOne = getUniqueId("TBQ1", 4);
		String vvIdOne = getUniqueId("SPQ1", 4);
		getUniqueId("TRDU", 3);


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				for (String ctrId : new String[]{ctrIdOne, ctrIdTwo, ctrIdThree}) {
					// Create container operated by the MAT line
					Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
					assertNotNull(ctr);
					LineOperator matLine = getMatLine();
					assertNotNull(matLine);
					matLine.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, Boolean.FALSE);
					ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matLine.getBzuGkey());
				}
			}
		});

		// A one-element array lets the anonymous callback hand the new UFV key back to this
		// method, since captured locals must stay effectively final.
		final Serializable ufvGkey[] = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Container ctr = Container.findContainer(ctrIdThree);
					// Create a yard-born export unit for the third container
					UnitFacilityVisit ufv = getMngr().createYardBornUnit(getFcy111(), ctr, "DB", "ARGO-27592");
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateLineOperator(ctr.getEquipmentOperator());
				} catch (BizViolation inBv) {
					failOnException("", inBv);
				}
			}
		});

		startHibernateAtYard1111();

		EquipType eqType2000 = EquipType.findOrCreateEquipType("2000");

		// Create export booking with an order item of quantity 1
		Booking bkg = getBooking(bkgNbrOne, vvIdOne);
		assertNotNull(bkg);
		bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
		Long bkgGkey = bkg.getEqboGkey();
		// A quantity of 1 means only one container can be received against this item. The first
		// receive fills it, and every later attempt is expected to fail.
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1), eqType2000);
		Serializable eqoiGkey = eqoi.getEqboiGkey();
		endHibernate();

		cancelTransaction(ctrIdOne, TranSubTypeEnum.RE);

		String drvName = getUniqueId("FQTN", 4);
		String drvLNbr = getUniqueId("FQTN", 4);
		String batNbr = getUniqueId("FQ8", 3);
		String trkcId = getUniqueId("FQLT", 4);
		Serializable trkcGkey = createNonMatTruckingCompany(trkcId, getTestUserContextAtYrd1111());

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		re.includeTask("AdjustTally")
				.includeTask("RejectOrderItemQtyExceeded");
		re.setCtrNbr(ctrIdOne)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("QTYCHK", "THIS", "WILL", "PASS")
				.setBkg(bkg)
				.save()
				.proceedToNextStage();
		assertTrueResponseSuccess(re.getResponse());

		drvName = getUniqueId("SQTN", 4);
		drvLNbr = getUniqueId("SQTN", 4);
		batNbr = getUniqueId("SQ8", 3);
		trkcId = getUniqueId("STLT", 4);
		re.setCtrNbr(ctrIdTwo)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("QTYCHK", "THIS", "WILL", "FAIL")
				.setBkg(bkg)
				.setTruckingCompany(trkcGkey)
				.save();
		// The second visit is only saved, not advanced, because the quantity check must already
		// fail at save.
		assertResponseFailed(re.getResponse(), RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

		// Try to attach order, which qty is exceeded
		BizResponse resp = assignExportBookingByUfvs(ufvGkey, bkgGkey, Boolean.TRUE, eqoiGkey);
		assertResponseFailed(resp, OrdersPropertyKeys.ERRKEY__CANNOT_RECEIVE_OR_ADVISE_CONTAINERS_BOOKING_QTY_MET);
	}

	/**
	 * An empty unit is advised at yard 1111 through an ERO and then preadvised for export at yard
	 * 1121, where its visit becomes S20_INBOUND and ACTIVE. A receive-empty at 1111 against the
	 * ERO is then expected to succeed despite the active visit at the other facility.
	 */
	public void testUfvDemotionLogicInMultiFcys() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		final String vvIdFcy111 = getUniqueId("WRT1", 3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);
		final String eqTypId = "4200";

		final Long[] eroEqoiGkey = new Long[1];
		final Long[] eroGkey = new Long[1];

		final String nonMatlineId = "MAT";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create ERO
					LineOperator line = LineOperator.findOrCreateLineOperator(nonMatlineId);
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY);
					assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
					eroGkey[0] = ero.getEqboGkey();
					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(12), getBasic4200EquipType());
					eroEqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("unable to create ERO", inBizViolation);
				}
			}
		});


		// Create Assign storage unit on fcy 1111.(S10 - ADVISED)
		startHibernateAtYard1111();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();

		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1111(), changes, eroEqoiGkey[0]);
		assertTrueResponseSuccess(response);

		final Serializable ufvFcy1Gkey[] = new Serializable[1];
		ufvFcy1Gkey[0] = extractUfvGkeyFromResponse(response);
		assertUfvUnitState(ufvFcy1Gkey[0], UfvTransitStateEnum.S10_ADVISED, UnitVisitStateEnum.ADVISED);


		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		// Submit Preadvise at Yard 1121.(S20 - INBOUND, Unit visit - ACTIVE)
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// create EO, EOI
				Booking bkg = getBooking(bkgNbrFcy111, vvIdFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
				EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(10), eqType);
				CarrierVisit vv = bkg.getEqoVesselVisit();
				// The preadvise is submitted against a vessel visit that is already in the ARRIVED
				// phase.
				vv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			}
		});

		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]), getTestUserContextAtYrd1121());
		assertTrueResponseSuccess(response);
		final Serializable[] ufvFcy2Gkey = new Serializable[1];
		ufvFcy2Gkey[0] = extractUfvGkeyFromResponse(response);

		assertUfvUnitState(ufvFcy2Gkey[0], UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);


		// Now create RM at fcy1111
		startHibernateAtYard1111();
		// The ERO is loaded inside a session at 1111 and then passed to the gate builder after the
		// session ends.
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey[0]);
		endHibernate();

		String drvName = getUniqueId("EUD", 3);
		String drvLNbr = getUniqueId("EUL", 3);
		String batNbr = getUniqueId("EUB", 3);
		String trkcId = getUniqueId("EOBCO", 3);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		rm.setCtrNbr(ctrId).setBkg(ero).setOrderItem(eroEqoiGkey[0]).setOwnChassis().save().proceedToNextStage();
		assertTrueResponseSuccess(rm.getResponse());
	}


	/**
	 * The test scenario where user without admin role try to demote the UFV
	 */
	public void testUfvDemotionLogicInMultiFcysForNonAdminUsr() {
		// This repeats the multi-facility scenario as a user whose only role carries
		// DENY_UNIT_IFT_CHANGE. The final receive-empty at 1111 must be rejected with
		// IFT_CHANGE_NOT_ALLOWED.
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		final String vesselVisitId = getUniqueId("WRT1", 3);
		final String bookingNbr = getUniqueId("EOBKG", 3);

		final String userId = "testuser01";
		final String roleId = "DEMOTE_UFV";

		// Purging first lets the user and role be created fresh on every run.
		purgeUserAndRole(userId, roleId);
		Serializable userGkey = createUser(userId);
		Serializable roleGkey = createRole(roleId, new String[]{ArgoPrivs.DENY_UNIT_IFT_CHANGE.getPrivilegeId().getKey()});
		assignRole(userGkey, roleGkey);

		// User at Fcy1
		UserContext nonAdminUserAtFcy1 = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());

		final Long[] eroEqoiGkey = new Long[1];
		final Long[] eroGkey = new Long[1];

		PersistenceTemplate ptAtFcy1 = new PersistenceTemplate(nonAdminUserAtFcy1);
		ptAtFcy1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create ERO
					LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
					EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY);
					assertNotNull(ero);
					eroGkey[0] = ero.getEqboGkey();
					EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(12), getBasic4200EquipType());
					eroEqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("unable to create ERO", inBizViolation);
				}
			}
		});


		// Create Assign storage unit on fcy 1111.(S10 - ADVISED)
		startHibernateWithUser(nonAdminUserAtFcy1);
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();

		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(nonAdminUserAtFcy1, changes, eroEqoiGkey[0]);
		assertTrueResponseSuccess(response);

		final Serializable[] ufvFcy1Gkey = new Serializable[1];
		ufvFcy1Gkey[0] = extractUfvGkeyFromResponse(response);
		assertUfvUnitState(ufvFcy1Gkey[0], UfvTransitStateEnum.S10_ADVISED, UnitVisitStateEnum.ADVISED);


		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];


		// The same user is scoped to yard 1121 so that the booking and preadvise there also run
		// without the IFT-change privilege.
		UserContext nonAdminUserAtFcy2 = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1121().getScopeCoordinate());

		// Submit Preadvise at Yard 1121.(S20 - INBOUND, Unit visit - ACTIVE)
		PersistenceTemplate ptAtFcy2 = new PersistenceTemplate(nonAdminUserAtFcy2);
		ptAtFcy2.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// create EO, EOI
				Booking bkg = getBooking(bookingNbr, vesselVisitId);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				EquipType eqType = getBasic4200EquipType();
				eqTypeGkey[0] = eqType.getEqtypGkey();
				EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(10), eqType);
				CarrierVisit vv = bkg.getEqoVesselVisit();
				vv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			}
		});

		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]), nonAdminUserAtFcy2);
		assertTrueResponseSuccess(response);
		final Serializable[] ufvFcy2Gkey = new Serializable[1];
		ufvFcy2Gkey[0] = extractUfvGkeyFromResponse(response);

		assertUfvUnitState(ufvFcy2Gkey[0], UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);


		// Now create RM at fcy1111 (Unit should be not be demoted in a non admin user context).

		// User at Fcy1
		nonAdminUserAtFcy1 = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());
		ptAtFcy1 = new PersistenceTemplate(nonAdminUserAtFcy1);
		startHibernateWithUser(nonAdminUserAtFcy1);
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey[0]);
		endHibernate();

		String drvName = getUniqueId("EUD", 3);
		String drvLNbr = getUniqueId("EUL", 3);
		String batNbr = getUniqueId("EUB", 3);
		String trkcId = getUniqueId("EOBCO", 3);

		// Passing the restricted user's template makes the gate transaction run as that user
		// rather than the default test context.
		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId, ptAtFcy1);
		// Save is enough to trigger the privilege check, so the transaction is not advanced.
		rm.setCtrNbr(ctrId).setBkg(ero).setOrderItem(eroEqoiGkey[0]).setOwnChassis().save();
		assertResponseFailed(rm.getResponse(), InventoryPropertyKeys.IFT_CHANGE_NOT_ALLOWED);
	}


	/**
	 * Tests that when the unit is Dray-in OOG Details are cleared.
	 */
	public void testClearOOGDuringDrayIn() {

		// A yard import unit with OOG front 7 and back 5 is sent out by dray-out and brought back
		// by dray-in. The test checks that the dray-in records UNIT_DRAY_IN and leaves both OOG
		// values null.
		final String ctrId = getUniqueId("MOOG", 7);
		final Long oogFront = 7l;

		final Long oogBack = 5l;
		final String seal1 = "S1";
		// Create a unit with usual oog details
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv;
					ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unit.updateRequiresPower(Boolean.TRUE);
					// The unit is offsite-dray, import, with POD set to this facility, as the
					// delivery-then-return flow below expects.
					unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
					// Setting routing POD to current facility
					Routing routing = unit.getUnitRouting();
					Facility fcy = ContextHelper.getThreadFacility();
					assertNotNull(fcy);
					routing.setRtgPOD1(fcy.getFcyRoutingPoint());
					// updateOog takes the back extent before the front, so the unit starts with
					// back 5 and front 7. The three trailing nulls leave the remaining extents
					// unset.
					unit.updateOog(oogBack, oogFront, null, null, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Open delivery and receive-import transactions for the container are cancelled before the
		// new gate visits.
		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		cancelTransaction(ctrId, TranSubTypeEnum.RI);

		String drvName = "D1OON";
		String drvLNbr = "D1OON";
		String batNbr = "D934";
		String trkcId = "D1OOG";
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		de.setCtrNbr(ctrId).excludeTask("RejectReeferDetailsNotRequired").excludeTask("PrintDocument").save().proceedToNextStage();
		assertTrueResponseSuccess(de.getResponse());
		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(unit);
		UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
		assert (depUfv != null);
		assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());

		// After the dray-out, the same facility holds two visits for the unit: the completed one
		// in S70_DEPARTED and a new live one in S10_ADVISED. The receive-import below runs against
		// that advised visit.
		UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assert (liveUfv != (null));
		assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
		endHibernate();

		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		ri.includeTask("RecordUnitDrayIn")
				.includeTask("ApplyOogDetails");
		ri.setCtrNbr(ctrId).setSealNbr1("S1")
				.setOogDetails(null, null, null, null, null).save()
				.proceedToNextStage();
		assertTrueResponseSuccess(ri.getResponse());
		startHibernateAtYard1111();
		unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DRAY_IN, unit));
		EventManager em = (EventManager) Roastery.getBean("eventManager");
		em.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_DRAY_IN), unit);
		assertNull("Unit OOGBack is Cleared", unit.getUnitOogBackCm());
		assertNull("Unit OOGFront is Cleared", unit.getUnitOogFrontCm());
		endHibernate();
	}

}
