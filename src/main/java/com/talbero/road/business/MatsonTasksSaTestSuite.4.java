package com.talbero.road.business;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import junit.framework.TestCase;

/**
 * Gate transaction tests. Each test either purges its fixed ids first or builds ids with
 * getUniqueId, so leftover units from earlier runs do not clash.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {

	/**
	 * Two export receives share one chassis id. The first must succeed, and the second is checked
	 * against the UNITS__EQUIP_ALREADY_ACTIVE message.
	 */
	public void testInTwoCtrWithOneChs(){
		//Prepare containers and input data
		final String ctrId1 = "MICC1122339";
		final String ctrId2 = "MICC2233447";
		final String chsType = "CH2040";
		final String chsId = "MATCHS4020";
		final String eqTypeId = "2000";
		UserContext uc = getTestUserContextAtYrd1111();
		// Purging runs in its own transaction before setup, so reruns start with no units for
		// these ids and the chassis type is rebuilt.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	            	purgeUnitsByEqId(ctrId1);
	            	purgeUnitsByEqId(ctrId2);
	            	purgeUnitsByEqId(chsId);
					purgeEqType(chsType);
					}
			});
		//POPULATE
		startHibernateAtYard1111();
		EquipType eqTypeChs = EquipType.findEquipType(chsType);
		if (eqTypeChs == null){
			eqTypeChs = EquipType.createEquipType(chsType, EquipClassEnum.CHASSIS);
		}
		// The type is marked as fitting both 20 and 40 lengths, so one chassis can be offered with
		// more than one container.
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_FITS40, true);
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
		Chassis chs = Chassis.findChassis(chsId);
		// The session closes before the CRUD delegate deletes and recreates the chassis. The
		// chassis is then rebuilt from the type configured above.
		endHibernate();
		if (chs != null){
			CrudDelegate.getBizDelegate().requestDelete(uc, "Chassis", chs.getEqGkey());
		}
		FieldChanges chsChanges = new FieldChanges();
		chsChanges.setFieldChange(ArgoRefField.EQ_ID_FULL, chsId);
		chsChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqTypeChs);
        BizResponse br = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "Chassis", null , chsChanges);
        assertTrueResponseSuccess(br.toString(),br);
        
		startHibernateAtYard1111();
        Booking bkg = null;
        String bookingNbr = "BKGT2CTR" ;
		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqTypeId);
	        Container ctr2 = findOrCreateTestContainer(ctrId2, eqTypeId);
	        // Operator and owner are upgraded on each container's equipment state for the thread
	        // operator, not on the container record.
	        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr1, ContextHelper.getThreadOperator());
	        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs = EquipmentState.findOrCreateEquipmentState(ctr2, ContextHelper.getThreadOperator());
	        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
	        bkg = this.getBooking(bookingNbr, "VSL15584");
			EquipType eqtype  =  EquipType.findOrCreateEquipType(eqTypeId);
			// The order item quantity of 100 leaves room on the booking for both containers.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), eqtype);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		//CLEAR TRANSACTION
		cancelTransaction(ctrId1, TranSubTypeEnum.RE);
		cancelTransaction(ctrId2, TranSubTypeEnum.RE);
		//START THE TEST
		String drvName = "DRCTR2";
		String drvLNbr = "DRCTRL";
		String batNbr = "CTO2";
		String trkcId = "DRCTRKC";
		// Both transactions use the same driver, batch and trucking company, so they represent one
		// truck visit.
		TestRE re1 = getRE(drvLNbr, batNbr, drvName, trkcId);
		re1.setCtrNbr(ctrId1).setChsNbr(chsId).setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save();
		assertTrueResponseSuccess(re1.getResponse());
		TestRE re2 = getRE(drvLNbr, batNbr, drvName, trkcId);
		re2.setCtrNbr(ctrId2).setChsNbr(chsId).setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save();
		assertFalse("Response did not contain expected message " + InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE + " in ", 
        		re2.getResponse().containsMessage(InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE));
	}	
	
	/**
	 * The unit is received for export at yard 1111, switched to TRANSFER dray status and
	 * delivered. It is then brought in again at yard 1121 by vessel, received off a truck and
	 * moved to a yard slot.
	 */
	public void testDrayOffWithTransfer() {
		final String ctrId = "MDTR15372001";
		final String eqTypeId = "2000";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	purgeUnitsByEqId(ctrId);
				}
		});
		
		String bookingNbr = "MDTBKG" ;
		String carrierVisitId = "15372MDT";
		Container ctr = null; 
		// The booking is looked up in a yard 1121 session and then used in a separate yard 1111
		// session.
		startHibernateAtYard1121();
		Booking bkg = this.getBooking(bookingNbr, carrierVisitId);
		endHibernate();
		startHibernateAtYard1111();
		EquipType eqtype  =  EquipType.findOrCreateEquipType(eqTypeId);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), eqtype);
		try {
			ctr = Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
			EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
			eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
			eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		
		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		
		String drvName = "MDTCTR";
		String drvLNbr = "MDTLN2";
		String batNbr = "MDT1";
		String trkcId = "TRKCMDT";
		TestRE re1 = getRE(drvLNbr, batNbr, drvName, trkcId);
		re1.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg)
		.save().proceedToNextStage();
		assertTrueResponseSuccess(re1.getResponse());
		startHibernateAtYard1111();
		
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		assertNotNull(unit);
		
		try {
			// TRANSFER dray status must be set before the delivery transaction below runs.
			unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		de.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("SEALOUT").save()
				.excludeTask("RejectContainerNotInYard").proceedToNextStage();
		assertTrueResponseSuccess(de.getResponse());
		
		// The vessel visit id is the same one the booking was made against at yard 1121.
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			
			protected void doInTransaction() {

				Container container = Container.findContainer(ctrId);
				CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), carrierVisitId);
			    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "MDT03");
			    // Both carriers are arrived first, since the unit is received onto a position on
			    // the truck visit.
			    arriveCarrierToFacility(cv, null);
				arriveCarrierToFacility(truckVisit, null);
		
				try {
					UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(container, cv, null, null);
					assert (null != ufv);
					Unit unitAtFcy2 = ufv.getUfvUnit();
					LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);
					unitAtFcy2.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);
					
					LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "DC", null, EquipBasicLengthEnum.BASIC20, false);
					unitAtFcy2.move(yardPos);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
	}
	
	/**
	 * The container is only stowplanned on an inbound vessel. Attaching the chassis received by
	 * the RC transaction must fail with CANNOT_ATTACH_POS_LOC_TYPE_INVALID.
	 */
	public void testAttachChsToUnitNotInYrd() {
		String ctrId = ArgoTestUtil.getUniqueId("MTAU");
		String chsId = ArgoTestUtil.getUniqueId("CHZ");

		String carrierVisitId = ArgoTestUtil.getUniqueId("TMA", 5);
		startHibernateAtYard1111();
		try {
			findOrCreateTestContainer(ctrId, "2200");
			findOrCreateTestChs(chsId);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
		// The visit is set to INBOUND before the stowplan is submitted for it.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT",
				"123456", "HJH", "OAK");
		endHibernate();
		BizResponse stowResp = stowPlanContainer(changes);
		assertTrueResponseSuccess(stowResp);
		
		String drvName = getUniqueId("MTA", 5);
		String drvLNbr = getUniqueId("MTA", 4);
		String batNbr = getUniqueId("MT", 4);
		String trkcId = getUniqueId("MTRKC", 3);
		TestRC rc = getRC(drvLNbr, batNbr, drvName, trkcId);

		rc.setChsNbr(chsId).save().proceedToNextStage();
		assertTrueResponseSuccess(rc.getResponse());

		startHibernateAtYard1111();
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(),Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		// The gkey is read while the session is open, because the attach call runs outside it.
		Serializable unitGkey = ctrUnit.getUnitGkey();
		endHibernate();

		BizResponse resp = invokeAttachEquipment(chsId, unitGkey,
				EqUnitRoleEnum.CARRIAGE);
		
        assertResponseFailed(resp,InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);

	}
	
	/**
	 * An import reefer unit in the yard with OFFSITE dray status, a chassis and an accessory on
	 * that chassis is delivered. It is then received back on its own chassis, and afterwards
	 * neither the chassis nor the accessory may be attached to the unit.
	 */
	public void testOffsiteWithShipperOwnedChassis() {
        final String ctrId = getUniqueId("MTSU", 7);
        final String chsId = getUniqueId("MTCH", 7);
        String accOnChs = getUniqueId("MTMG", 7);
        
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					unit.updateRequiresPower(Boolean.TRUE);
					unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
					Routing routing = unit.getUnitRouting();
					Facility fcy = ContextHelper.getThreadFacility();
					TestCase.assertNotNull(fcy);
					// POD1 is this facility's routing point, so the unit is discharging here.
					routing.setRtgPOD1(fcy.getFcyRoutingPoint());
					Chassis chs = findOrCreateTestChs(chsId);
					// The carriage is attached before the accessory that sits on it.
					unit.attachCarriage(chs);
					Accessory acry = findOrCreateTestAcry(accOnChs);

					unit.attachAccessoryOnChassis(acry);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

		// Both transaction types used below are cleared, delivery first and then receive-import.
		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		cancelTransaction(ctrId, TranSubTypeEnum.RI);

		String drvName = getUniqueId("MTOF", 4);
		String drvLNbr = getUniqueId("MTL", 4);
		String batNbr = getUniqueId("MT", 4);
		String trkcId = getUniqueId("MTTRK", 3);

		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);

		de.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs).save()
				.proceedToNextStage();
		assertTrueResponseSuccess(de.getResponse());

		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		// The task is included before save, so it takes part in this receive.
		ri.includeTask("AttachChsAcc");

		ri.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("S").save()
				.proceedToNextStage();
		assertTrueResponseSuccess(ri.getResponse());

		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(),
				Container.findContainer(ctrId));
		assertNotNull(unit);
		assertNull(unit.getAccessoryOnChs());
		assertNull(unit.getUnitCarriageUe());
		endHibernate();

	}
	
	/**
	 * The operator is set directly on the container. After an empty receive, the unit line
	 * operator, the transaction's container operator and line, and the line id must all match the
	 * MAT business unit.
	 */
	public void testLineOprBlankAfterReceiveMty() {
		
		final String ctrId = "LINU1234001";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	purgeUnitsByEqId(ctrId);
				}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction(){
			Container ctr = findOrCreateTestCtr(ctrId, "2200");
			assert (ctr != null);
			ScopedBizUnit matBizUnit = getMatBizUnit();
			assert (matBizUnit != null);			
			// The field takes the business unit gkey, not the entity.
			ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
    		}
		});
		
		cancelTransaction(ctrId, TranSubTypeEnum.RM);
		String drvName = "DNLINS";
		String drvLNbr = "DLLINS";
		String batNbr = "LNS4";
		String trkcId = "LINSTC";
		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
		assertTrueResponseSuccess(rm.getResponse());
		
		startHibernateAtYard1111();
		
		ScopedBizUnit matBizUnit = getMatBizUnit();
		assert (matBizUnit != null);		
		Unit unit = reloadUnitById(ctrId);
		assertEquals(matBizUnit, unit.getUnitLineOperator());
		TruckTransaction tran = (TruckTransaction) _hibernateApi
		.load(TruckTransaction.class, (Serializable) rm.getTranGkey(0));
		assertEquals(matBizUnit, tran.getTranCtrOperator());
		assertNotNull(tran.getTranCtrOperator());
		assertEquals(matBizUnit, tran.getTranLine());
		assertEquals(matBizUnit.getBzuId(), tran.getTranLineId());
		endHibernate();
	}
	
	/**
	 * An inspection record supplies seal 1 and an OOG left value of 10.0. After the export
	 * receive, the unit must be out of gauge and carry that seal.
	 */
	public void testSealsOOGDamagesFromInspectionData() {
        final String ctrId = "MTID1122889";
        final String bookingNbr = "MTFCL15810";
        final String carrierVisitId = "MTV15810";
        final String eqtypId = "2200";
        final String sealOne = "S Insp";
        
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	purgeUnitsByEqId(ctrId);
            	// Inspection data for the container is purged too, because a new inspection record
            	// is created on each run.
            	purgeInspectDataByInspEqId(ctrId);
				}
		});

    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction(){
		
        Container ctr = findOrCreateTestCtr(ctrId, "2200");
    	assert(ctr != null);
    	ScopedBizUnit matBizUnit = getMatBizUnit();
    	assert(matBizUnit !=null);
    	
		ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });
		
		startHibernateAtYard1111();

		EquipType type2200 = EquipType.findEquipType(eqtypId);
		Booking bkg = this.getBooking(bookingNbr, carrierVisitId);
		assertNotNull(bkg);

		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), type2200);
		// The booking item is marked OOG before the preadvise is submitted.
		eqboi.setEqoiIsOog(true);
		endHibernate();
		
		// The booking and type gkeys are read from objects loaded in the session that has just
		// closed.
		BizResponse response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkg.getEqboGkey(), type2200.getEqtypGkey()));
        assertTrueResponseSuccess(response);

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.INSP_EQ_ID, ctrId);
        fields.setFieldChange(RoadField.INSP_EQTYP_ID, eqtypId);
        fields.setFieldChange(RoadField.INSP_SEAL_NBR1, sealOne);
        fields.setFieldChange(RoadField.INSP_OOG_LEFT, Double.valueOf(10.0));
        CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "RoadInspection", null, fields);

		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		
		String drvName = "MTSOCTR";
		String drvLNbr = "MSOLN2";
		String batNbr = "MSO1";
		String trkcId = "MSOTRKC";

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// setInspectionData with the container id links the receive to the inspection created
		// above.
		re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT)
		.setBkg(bkg).setInspectionData(ctrId).save().proceedToNextStage();
        
		assertTrueResponseSuccess(re.getResponse());
		
		startHibernateAtYard1111();

		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		assertTrue(unit.isOutOfGuage());
		assertEquals(unit.getUnitSealNbr1(), sealOne);
		
		endHibernate();
	}

}
