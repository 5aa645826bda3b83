package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EqTypeGroup;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.vessel.VesselField;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for Matson task scenarios: they set up units, chassis, accessories and
 * orders, run dispatch, dray-in and related transactions, and check the results.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {


	public MatsonTasksSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(MatsonTasksSaTestSuite.class);
	}

	/**
	 * Delivers a bare chassis against a booking twice. With type substitution prevented the
	 * dispatch must fail with MATCHING_EQOI_NOT_FOUND. Once substitution is allowed it must
	 * succeed and link the order item to the chassis unit.
	 */
	public void testDlvBareChsAgainstOrder() {

		String ctrId = "TDBU1234001";
		String chsId = "TDBCHS01";
		final String bookingNbr = "TDBCBKG7";
		String carrierVisitId = "TDBCVV";

    	// Both the container and the chassis ids are purged so a rerun starts without units left
    	// over from an earlier run.
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("TDBCHS01");
               purgeUnitsByEqId("TDBU1234001");
          }
        });

        // Any DM transaction still on this chassis is cancelled before the dispatches below start
        // new ones for it.
        cancelTransaction(chsId, TranSubTypeEnum.DM);


        // Attach chassis to ctrs

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv("TDBU1234001", UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), getVesselVisit("TDBCVV"), "B11.1");
					Unit unit = ufv.getUfvUnit();

					Chassis chs = findOrCreateTestChs("TDBCHS01");

					// The chassis is attached to the container and then detached into its own
					// unit, giving the bare-chassis unit that the dispatch delivers.
					UnitEquipment ue = unit.attachCarriage(chs);
					flushHibernate();

					getMngr().detachAndCreateNewUnit(ue);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		// The detach must leave an active unit for the chassis. The later check reloads this unit
		// by its gkey.
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis("TDBCHS01"));
		assertNotNull(unit);
		endHibernate();

		//Creating Booking
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bookingNbr, "TDBCVV");
				assert (bkg != null);

				//prevent type substitution
				bkg.setFieldValue(OrdersField.EQO_PREVENT_TYPE_SUBST, Boolean.TRUE);
				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(bkg, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
				// The 40/CH/NA item, quantity 100, is created only when absent, so reruns do not
				// add a second matching item.
				if(eqoi == null){
					EquipmentOrderItem.create(bkg, 100L, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
				}
				CarrierVisit cv = bkg.getEqoVesselVisit();
				cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
			}
		});


		//Creating dispatch EqTypeGroup
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The dispatch group holds both the chassis's own type and 40/CH/NA. Once
				// substitution is allowed, this lets the chassis match the order item.
				final EqTypeGroup grp4500 = EqTypeGroup.findOrCreateEqTypeGroup("40CHSG", EqTypeGroupKindEnum.DISPATCH, getMatBizUnit());
				Chassis chs = Chassis.findChassis("TDBCHS01");
				grp4500.addGroupItem(chs.getEqEquipType());
				grp4500.addGroupItem(EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
			}
		});

		startHibernateAtYard1111();
           Booking bkg = getBooking(bookingNbr, "TDBCVV");
              OrdersFinder of = (OrdersFinder) Roastery.getBean("ordersFinder");
              EquipmentOrderItem eqoi = of.findEqoItemByEqType(bkg, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
              assert (eqoi != null);
              // Only the gkey outlives endHibernate. The item is reloaded by it in a later session
              // for the final comparison.
              Long eqoiGkey = eqoi.getEqboiGkey();
           endHibernate();


        String drvName = "TDBDN";
        String drvLNbr = "TDBLN";
        String batNbr = "TD34";
        String trkcId = "TDBOI";

        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        dc.includeTask("SelectOrderItemForDlvChs")
        	.includeTask("RejectOrderItemRequiredForDispatch")
        	.includeTask("AttachOrderToTheUnitEquipment");
        // This first attempt runs while substitution is still prevented.
        dc.setChsNbr(chsId).setBkg(bkg).save().proceedToNextStage();

        assertTrue(dc.isTaskIncluded("SelectOrderItemForDlvChs"));
        assertTrue(dc.isTaskIncluded("RejectOrderItemRequiredForDispatch"));
        assertTrue(dc.isTaskIncluded("AttachOrderToTheUnitEquipment"));
        // All three tasks must be included even though the dispatch fails, so the failure comes
        // from the order-item match itself.
        assertResponseFailed(dc.getResponse(), OrdersPropertyKeys.ERRKEY__MATCHING_EQOI_NOT_FOUND);

		// Allow type substitution
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {
          	Booking booking = getBooking(bookingNbr, "TDBCVV");
          	assert (booking != null);

	        booking.setFieldValue(OrdersField.EQO_PREVENT_TYPE_SUBST, Boolean.FALSE);
          }
       });

        // A fresh DC is built for the retry instead of reusing the failed one.
        dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        dc.includeTask("SelectOrderItemForDlvChs")
        	.includeTask("RejectOrderItemRequiredForDispatch")
        	.includeTask("AttachOrderToTheUnitEquipment");
        dc.setChsNbr(chsId).setBkg(bkg).save().proceedToNextStage();

        assertTrueResponseSuccess(dc.getResponse());

        startHibernateAtYard1111();
        // The unit from the earlier session is rehydrated by gkey before its equipment is read.
        unit = Unit.hydrate(unit.getUnitGkey());
        UnitEquipment ue = unit.getUeInRole(EqUnitRoleEnum.PRIMARY);
        eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
        assert (ue != null);
        // A successful dispatch must record the matched item as the departure order item of the
        // primary equipment.
        assertEquals(eqoi, ue.getUeDepartureOrderItem());
        endHibernate();
    }

    /**
     * The container carries the first chassis and an accessory. A second chassis is also created,
     * and the dray-in must succeed with the first chassis and that accessory.
     */
    public void testDrayInAgainstDifferentChassisNoGenset() {
        String ctrId = "TCDU1234001";
        String chsId1 = "TCDCHS1" ;
        String accOnChs = "TCDACC1";
        String chsId2 = "TCDCHS2";
        
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("TCDU1234001");
           }
       });

       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {

               try {
                  UnitFacilityVisit ufv = makeUfv("TCDU1234001",
                          UfvTransitStateEnum.S40_YARD);

                  Unit unit = ufv.getUfvUnit();
                  // Line operator, IMPORT category and OFFSITE dray status together put the unit
                  // in the state that the dray-in acts on.
                  unit.updateLineOperator(getMatBizUnit());
                  unit.updateCategory(UnitCategoryEnum.IMPORT);
                  unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                  Chassis chs = findOrCreateTestChs(chsId1);
                  // The second chassis only needs to exist. The unit is never attached to it here.
                  findOrCreateTestChs(chsId2);
                  Accessory acry = findOrCreateTestAcry(accOnChs);
                  unit.attachCarriage(chs);
                  unit.attachAccessoryOnChassis(acry);
              } catch (BizViolation inBizViolation) {
                  failOnException("", inBizViolation);
              }
          }
      });

		// DE and RI transactions left on this container are cancelled before the new dray-in.
		cancelTransaction("TCDU1234001", TranSubTypeEnum.DE);
		cancelTransaction("TCDU1234001", TranSubTypeEnum.RI);
        
        String drvName = "DIDDN";
        String drvLNbr = "DIDLN";
        String batNbr = "DI27";
        String trkcId = "DIDTID";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setChsNbr(chsId1).setChsAccNbr(accOnChs).save().proceedToNextStage();

        assertTrueResponseSuccess(de.getResponse());

    }


    /**
     * Dray-in and then RI with the same chassis and accessory that the unit already carries.
     * Afterwards the unit must still have exactly that chassis and accessory.
     */
    public void testDrayInAgainstSameChassisGenset() {
        String ctrId = "DIAU1234001";
        String chsId = "DIACHS1" ;
        String accOnChs = "DIAACC1";
        
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("DIAU1234001");
           }
       });


       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {

                try {
                   UnitFacilityVisit ufv = makeUfv("DIAU1234001",
                           UfvTransitStateEnum.S40_YARD);

                   Unit unit = ufv.getUfvUnit();
                   unit.updateLineOperator(getMatBizUnit());
                   unit.updateCategory(UnitCategoryEnum.IMPORT);
                   unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                   Chassis chs = findOrCreateTestChs(chsId);
                   Accessory acry = findOrCreateTestAcry(accOnChs);
                   unit.attachCarriage(chs);
                   unit.attachAccessoryOnChassis(acry);
               } catch (BizViolation inBizViolation) {
                   failOnException("", inBizViolation);
               }
           }
       });

		cancelTransaction("DIAU1234001", TranSubTypeEnum.DE);
		cancelTransaction("DIAU1234001", TranSubTypeEnum.RI);
        
        String drvName = "DIADN";
        String drvLNbr = "DIALN";
        String batNbr = "DI34";
        String trkcId = "DIACO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs).save().proceedToNextStage();
    	
        assertTrueResponseSuccess(de.getResponse());
        
        
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        // AttachChsAcc must be included so the RI attaches the given accessory to the chassis.
        ri.includeTask("AttachChsAcc");
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs).setSealNbr1("S").save().proceedToNextStage();

        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
		// The active unit is looked up again so the checks see the state the transactions left
		// behind.
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		assertEquals(Accessory.findAccessory(accOnChs), accessoryOnChs.getUeEquipment());
		assertEquals(Chassis.findChassis(chsId), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * Dray-in with the unit's own accessory, then RI with a second accessory. The second one must
     * end up on the chassis, replacing the first.
     */
    public void testDrayInAgainstSameChassisDifferentGenset() {
        String ctrId = "SCDU1234001";
        String chsId = "SCDCHS" ;
        String accOnChs1 = "SCDACC1";
        String accOnChs2 = "SCDACC2";
        
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("SCDU1234001");
           }
       });

       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {

               try {
                  UnitFacilityVisit ufv = makeUfv("SCDU1234001",
                          UfvTransitStateEnum.S40_YARD);

                  Unit unit = ufv.getUfvUnit();

                  unit.updateLineOperator(getMatBizUnit());
                  unit.updateCategory(UnitCategoryEnum.IMPORT);
                  unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                  Chassis chs = findOrCreateTestChs(chsId);
                  Accessory acry1 = findOrCreateTestAcry(accOnChs1);
                  // The second accessory is created up front but not attached, so the RI can find
                  // it by id.
                  findOrCreateTestAcry(accOnChs2);
                  unit.attachCarriage(chs);
                  unit.attachAccessoryOnChassis(acry1);
              } catch (BizViolation inBizViolation) {
                  failOnException("", inBizViolation);
              }
          }
      });

		cancelTransaction("SCDU1234001", TranSubTypeEnum.DE);
		cancelTransaction("SCDU1234001", TranSubTypeEnum.RI);
        
        String drvName = "SCDDN";
        String drvLNbr = "SCDLN";
        String batNbr = "SCD4";
        String trkcId = "SCDCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs1).save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.includeTask("AttachChsAcc");
        // Only the accessory differs from the dray-in. The chassis stays the same.
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs2).setSealNbr1("S").save().proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());
        
        startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		// The accessory on the chassis must now be the second one, not the one attached at setup.
		assertEquals(Accessory.findAccessory(accOnChs2), accessoryOnChs.getUeEquipment());
		assertEquals(Chassis.findChassis(chsId), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * Dray-in with the unit's own chassis, then RI with a second chassis and the same accessory.
     * The unit must move to the second chassis and keep the accessory.
     */
    public void testDrayInAgainstDifferentChassisSameGenset() {
        String ctrId = "DDCU1234001";
        String chsId1 = "DDCCHS1";
        String chsId2 = "DDCCHS2";
        String accOnChs = "DDCACC1";

        
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("DDCU1234001");
           }
       });


       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {

                try {
                   UnitFacilityVisit ufv = makeUfv("DDCU1234001",
                           UfvTransitStateEnum.S40_YARD);

                   Unit unit = ufv.getUfvUnit();

                   unit.updateLineOperator(getMatBizUnit());
                   unit.updateCategory(UnitCategoryEnum.IMPORT);
                   unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                   Chassis chs = findOrCreateTestChs(chsId1);
                   // The second chassis exists but is not attached, so the RI can switch the unit
                   // onto it.
                   findOrCreateTestChs(chsId2);
                   Accessory acry = findOrCreateTestAcry(accOnChs);
                   unit.attachCarriage(chs);
                   unit.attachAccessoryOnChassis(acry);
               } catch (BizViolation inBizViolation) {
                   failOnException("", inBizViolation);
               }
           }
       });

		cancelTransaction("DDCU1234001", TranSubTypeEnum.DE);
		cancelTransaction("DDCU1234001", TranSubTypeEnum.RI);
        
        String drvName = "DDCDN";
        String drvLNbr = "DDCLN";
        String batNbr = "DD34";
        String trkcId = "DDCCO";


        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setChsNbr(chsId1).setChsAccNbr(accOnChs).save().proceedToNextStage();
        
        assertTrueResponseSuccess(de.getResponse());
        
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.includeTask("AttachChsAcc");
        ri.setCtrNbr(ctrId).setChsNbr(chsId2).setChsAccNbr(accOnChs).setSealNbr1("S").save().proceedToNextStage();

        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		assertEquals(Accessory.findAccessory(accOnChs), accessoryOnChs.getUeEquipment());
		// The carriage must be the second chassis given to the RI, not the one attached at setup.
		assertEquals(Chassis.findChassis(chsId2), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }
}
