package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import junit.framework.TestCase;

public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	public void testVgmVerifierPreadvisedUnit() {
		String ctrId = getUniqueId("TRTU", 7);
		String bookingNbr = getUniqueId("BKB", 5);
		String carrierVisitId = getUniqueId("VRB", 5);

		// This is a Double object, so assertEquals compares it with the boxed value the unit
		// returns.
		final Double vgmWeight=40000.0;


		//Initialize container with differet size type 2200.
		startHibernateAtYard1111();
		findOrCreateTestCtr(ctrId, "2200");

		//Create booking for the above container of 2200 size type
		EquipType eqType2000 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = getBooking(bookingNbr, carrierVisitId);
		assertNotNull(bkg);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 9L, eqType2000);
		endHibernate();


		startHibernateAtYard1111();
		//Pre-advising container
		try {
			UnitManager unitManager = (UnitManager) com.talbero.framework.business.Roastery.getBean("unitManager");
			UnitFacilityVisit ufv=unitManager.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId, EquipType.findOrCreateEquipType("42R0"), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, bkg.getEqoLine(),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), bkg.getEqoVesselVisit(), DataSourceEnum.TESTING,null);

			// The VGM is stored on the unit before the gate transaction exists;
			// ApplyContainerGrossWeight must leave it in place.
			ufv.getUfvUnit().updateVerifiedGrossMassWtKg(vgmWeight);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		// Cancels any open RE transaction for this container so the new RE can be submitted.
		cancelTransaction(ctrId, TranSubTypeEnum.RE);

		//Proceed with Gate Submit stage
		String drvName = getUniqueId("BND", 5);
		String drvLNbr = getUniqueId("BNL", 5);
		String batNbr = getUniqueId("BB", 2);
		String trkcId = getUniqueId("BNTC", 5);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// ApplyContainerGrossWeight is the task this test exercises, so it is added to the RE
		// explicitly.
		re.includeTask("ApplyContainerGrossWeight");
		// The RE sends setVgmWt(null), so any VGM on the transaction's unit can only come from the
		// preadvised unit.
		re.setCtrNbr(ctrId)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setVgmWt(null)
				.setSealValues("S IN", null, null, null)
				.setBkg(bkg)
				.setRailTank(TankRailTypeEnum.BOTH)
				.save().proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());

		startHibernateAtYard1111();
		//Validating VGM weight on TranUnit at RE
		Serializable tranGkey = re.getTranGkey(0);
		TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
		// The unit's verified gross mass must still be the 40000 set at preadvise, while the
		// transaction's own VGM field stays null because the RE sent no VGM.
		assertEquals(vgmWeight, tran.getTranUnit().getUnitGoodsAndCtrWtKgVerfiedGross());
		assertNull(tran.getTranCtrVGMWeight());
		endHibernate();

	}

	public void testContainerReceivalAndDelivery() {
		String ctrId = ArgoTestUtil.getUniqueId("MDTU");
		String bkgNbr = ArgoTestUtil.getUniqueId("MDB", 5);
		String visitId = ArgoTestUtil.getUniqueId("MVB", 5);

		String drvName = ArgoTestUtil.getUniqueId("MD", 4);
		String drvLNbr = ArgoTestUtil.getUniqueId("DL", 4);
		String batNbr = ArgoTestUtil.getUniqueId("BT", 4);
		String trkcId = ArgoTestUtil.getUniqueId("TKC", 5);


		UserContext uc = getTestUserContextAtYrd1111();
		uc.getTimeZone();
		// The user context is switched to IST so the gate runs outside the default time zone; the
		// assert confirms the context kept it.
		TimeZone istTz = TimeZone.getTimeZone( "IST" );
		uc.setTimeZone( istTz );
		assertEquals( istTz, uc.getTimeZone() );

		// A one-element array lets the anonymous callback hand the booking back to the test body.
		final Booking[] bkg = new Booking[1];
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					bkg[0] = getBooking(bkgNbr, visitId);
					EquipType eqtype=EquipType.findOrCreateEquipType("2200");
					EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, eqtype);
					Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);

					//Set the test line as operator and owner of the booked equipment
					EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
					eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
					eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

		re.setCtrNbr(ctrId)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("S1", null, null, null)
				.setBkg(bkg[0])
				.save().proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrId);
		assertNotNull(unit);

		//Set the dray status to transfer
		try {
			// The dray status is set to TRANSFER between receival and delivery so the DE runs
			// against a unit in that state.
			unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		// The DE excludes RejectContainerNotInYard, so a yard-position check cannot reject the
		// delivery.
		de.setCtrNbr(ctrId)
				.setOwnChassis()
				.setSealNbr1("SEALOUT")
				.save()
				.excludeTask("RejectContainerNotInYard")
				.proceedToNextStage();

		assertTrueResponseSuccess(de.getResponse());

	}


	public void testTranCtrDmgOfDeliverDamageChs() {
		final String ctrId = ArgoTestUtil.getUniqueId("LGKU");
		final String chsId = ArgoTestUtil.getUniqueId("LGKC");

		final String carrierVisitId = ArgoTestUtil.getUniqueId("TMA", 5);

		final String edoNbr = "LGKEDO002";

		final EquipmentDeliveryOrder[] edo = new EquipmentDeliveryOrder[1];
		final Serializable[] edoGkey = new Serializable[1];

		final Serializable[] eqoiGkey = new Serializable[1];

		String drvName = getUniqueId("LGK", 5);
		String drvLNbr = getUniqueId("LGK", 4);
		String batNbr = getUniqueId("LG", 4);
		String trkcId = getUniqueId("LGKTC", 3);

		final ValueHolder[][] chsdmgvao = new ValueHolder[1][1];
		final Facility[] facility = new Facility[1];


		// Cancels any open DC transaction for the chassis so the new DC is not blocked by an
		// earlier run.
		cancelTransaction(chsId, TranSubTypeEnum.DC);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {

					Yard yard = ContextHelper.getThreadYard();
					facility[0] = yard.getYrdFacility();

					//create Ufv
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), getVesselVisit(carrierVisitId), "B11.1");
					Unit unit = ufv.getUfvUnit();
					//Make it an import unit
					unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);

					Chassis chs = findOrCreateTestChs(chsId);
					UnitEquipment ue = unit.attachCarriage(chs);

					// Flushes so the attached carriage is written before detachAndCreateNewUnit
					// runs on it.
					flushHibernate();

					//Detach the chassis into a unit of its own
					getMngr().detachAndCreateNewUnit(ue);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				Chassis chs = Chassis.findChassis(chsId);
				EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
				// After the detach in the previous transaction, the chassis has an active unit of
				// its own.
				Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
				assertNotNull(unit);

				EquipType chs40 = EquipType.findEquipType("CH40");
				// CH40 is created only when the type does not exist yet, so repeated runs reuse
				// it.
				if (chs40 == null) {
					chs40 = EquipType.createEquipType("CH40", EquipClassEnum.CHASSIS);
				}

				//create Booked chassis
				String lineId = "APL";
				LineOperator.findOrCreateLineOperator("APL");
				CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

				edo[0] = getEDO(edoNbr);


				EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo[0], 20L, chs40);
				edoGkey[0] = edo[0].getEqboGkey();
				eqoiGkey[0] = eqoi.getEqboiGkey();
				Long dmgsGkey = null;
				try {


					// **************************************
					// DAMAGE: chassis can be damaged
					// **************************************
					EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", EquipClassEnum.CHASSIS);

					UnitEquipDamages damages = new UnitEquipDamages();

					dmgsGkey = damages.getDmgsGkey();
					// The damage is dated 100000 ms, which is 100 seconds, before now, with the
					// current time as its second date.
					damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, new Date(System.currentTimeMillis() - 100000L), TimeUtils.getCurrentTime());
					Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
					UnitEquipDamageItem item1 = damageItemsIterator.next();

					unit.attachDamages(chs, damages);

					// This second damage type is MINOR and is sent with the DC rather than
					// attached to the unit; it has a separate id but the same "Rotting"
					// description.
					EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING","Rotting",EquipClassEnum.CHASSIS);
					ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
					trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
					trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
					trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
					trandmgvao.setFieldValue(InventoryField.DMGS_GKEY,dmgsGkey);

					chsdmgvao[0] = new ValueHolder[]{trandmgvao};
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}


			}
		});


		//Initialize DC task with chassis number
		final TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId) ;
		dc.setChsNbr(chsId)
				.setEdo(edo[0])
				.setChsDamageVao(chsdmgvao[0])
				.save()
				.proceedToNextStage();

		assertTrueResponseSuccess(dc.getResponse());
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				//Verifying in tran that the damages are on the chassis and not on the container
				TruckTransaction tran=(TruckTransaction) _hibernateApi.load(TruckTransaction.class,dc.getTranGkey(0));
				// Damage sent through setChsDamageVao must land on the chassis and leave the
				// container damage empty.
				TestCase.assertTrue("Container has wrong damage " ,tran.getTranCtrDmg() == null);
				TestCase.assertTrue("Chassis has no damage ",tran.getTranChsDmg() != null);
			}
		});


	}


	public void testTallyForRailOrder() {
		String ctrId = ArgoTestUtil.getUniqueId("ROTU");
		String eqtypId = "2000";
		String bookingNbr = ArgoTestUtil.getUniqueId("RO", 6);
		String carrierVisitId = ArgoTestUtil.getUniqueId("ROV",5);
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
				TestCase.assertNotNull(ctr);
				//Set the test line as operator of the container
				ScopedBizUnit matBizUnit = getMatBizUnit();
				TestCase.assertNotNull(matBizUnit);
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());

			}
		});
		startHibernateAtYard1111();
		EquipType eqType2000 = EquipType.findOrCreateEquipType("2000");
		RailOrder ro = getRailOrder(bookingNbr, carrierVisitId, FreightKindEnum.FCL);
		assert ro!=null;
		// The order's gkey is kept so it can be reloaded in a later Hibernate session.
		Long roGkey= ro.getEqboGkey();
		EquipmentOrderItem.findOrCreateOrderItem(ro, 99L, eqType2000);
		endHibernate();

		String drvName = getUniqueId("RBK", 5);
		String drvLNbr = getUniqueId("RGK", 4);
		String batNbr = getUniqueId("RO", 4);
		String trkcId = getUniqueId("ROKTC", 3);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// SelectOrderItemForRcvCtr links the received container to the rail order item, and
		// AdjustTally updates the count checked below.
		re.includeTask("SelectOrderItemForRcvCtr")
		.includeTask("AdjustTally");

		re.setCtrNbr(ctrId)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("DomesticBkg", null, null, null)
				.setEquipmentOrder(ro)
				.save()
				.proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());

		startHibernateAtYard1111();
		reloadUnitById(ctrId);

		//Validating qty tally for the order items
		ro = (RailOrder)_hibernateApi.load(RailOrder.class, roGkey);
		// A single receival against the rail order gives a receive tally of 1.
		assertEquals(Long.valueOf("1"),ro.getEqoTallyReceive());
		endHibernate();
	}


	public void testNPEAttachBundleBizTask() {

		// These ids are fixed, so leftover units from earlier runs are purged before setup.
		String ctrId = "MATU283765";
		String chsId = "RMCU2SHC45";
		ArgoTestUtil.getUniqueId("TCT", 5);
		String drvName = getUniqueId("KUT", 5);
		String drvLNbr = getUniqueId("JUT", 4);
		String batNbr = getUniqueId("DG", 4);
		String trkcId = getUniqueId("LGINT", 3);

		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId);
		});

		sessionForYard1111().invokeRunnable(() -> {

			LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");

			EquipType.findOrCreateEquipType("2200");

			Container ctr = findOrCreateTestContainer(ctrId, "40RG", lineOp.getBzuGkey());

			UnitFacilityVisit ufv = getUnitManager().createYardBornUnit(ContextHelper.getThreadFacility(),
					ctr,
					"DB",
					"MatsonTasksSaTestsuite.testSelectEmptyContainer");
			Unit unit = ufv.getUfvUnit();
			// The yard-born unit is made an empty storage unit before the RM is submitted for it.
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);

			//Include the AttachBundle task with detachRemovedBundles set
			String[][] params = new String[][]{new String[]{"detachRemovedBundles", "TRUE"}};
			RoadTestUtils.includeTask(getMatHonTempGate(), false, "Ingate", TranSubTypeEnum.RM, "AttachBundle", params, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();


		TestRM rmTransaction = getRM(drvLNbr, batNbr, drvName, trkcId);

		rmTransaction.setCtrNbr(ctrId)
				.setChsNbr("RMCU2SHC45")
				.setOwnChassis()
				.save()
				.proceedToNextStage();

		// The container is already in the yard as a yard-born unit, so the RM response must
		// contain the in-yard message.
		assertTrue("RejectContainerInYard should fail",rmTransaction.getResponse().containsMessage(RoadPropertyKeys.GATE__CTR_IN_YARD));

	}

	/**
	 * A preadvised unit keeps its seal number after the receival.
	 */
	public void testRetainPreadvisedUnitSealNumber() {
		// The container and vessel visit ids are fixed, so the purge and cancel below clear state
		// left by earlier runs.
		String cvId = "MAT616";
		String ctrId = "SURU2980977";
		String bkgNbr = ArgoTestUtil.getUniqueId("MDB", 5);

		String drvName = getUniqueId("KSB", 5);
		String drvLNbr = getUniqueId("AJI", 4);
		String batNbr = getUniqueId("AB", 4);
		String trkcId = getUniqueId("ABITC", 3);

		final Serializable[] unitGkey = new Serializable[1];
		final Booking[] bkg = new Booking[1];
		//Purge existing container
		sessionForYard1111().invokeRunnable(() -> {
			// Purges units and cancels any open RE for the fixed container id so each run starts
			// from no unit.
			purgeUnitsByEqId("SURU2980977");
			cancelTransaction("SURU2980977", TranSubTypeEnum.RE);
		});

		//Creating ufv and setting seal number
		sessionForYard1111().invokeRunnable(() -> {
			Facility fcy = ContextHelper.getThreadFacility();
			assertNotNull(fcy);

			LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			CarrierVisit obVisit = CarrierVisit.findOrCreateVesselVisit(fcy, "MAT616");

			UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
					"SURU2980977",
					eqType,
					UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL,
					lineOp,
					genTruckVisit,
					obVisit,
					DataSourceEnum.TESTING,
					null);

			unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
			// Seal 1 is set to "10" on the preadvised unit before any gate activity.
			ufv.getUfvUnit().updateSeals("10", null, null, null);
			bkg[0] = getBooking(bkgNbr, "MAT616", "APL");

		}).throwIfError();

		//Initiating RE transaction task
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// The RE sets no seal and excludes RejectContainerSeal1Required, so the seal checked
		// afterwards can only come from the preadvise.
		re.setCtrNbr("SURU2980977")
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setBkg(bkg[0])
				.excludeTask("RejectContainerSeal1Required")
				.save()
				.proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());

		//Verify the seal number present in unit,
		//expected seal exists
		sessionForYard1111().invokeRunnable(() -> {
			// The unit is reloaded by the gkey captured at preadvise, so the check reads the same
			// unit the RE received.
			Unit unit = Unit.hydrate(unitGkey[0]);
			assertEquals("10", unit.getUnitSealNbr1());
			// The unit must still be marked sealed once the RE has received it.
			assertEquals(Boolean.TRUE, unit.getUnitIsCtrSealed());
		}).throwIfError();
	}


}
