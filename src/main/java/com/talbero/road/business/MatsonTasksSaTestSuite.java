/*
 * Drives gate-transaction scenarios from end to end. Each test purges its equipment ids or makes
 * unique ones. It then builds units, chassis, accessories, bookings, orders and carrier visits in
 * short transactions, and runs gate transactions through the TestDC, TestDE, TestRI, TestRE,
 * TestRM, TestDM and TestRC helpers from the base test case. A new session then checks the units,
 * facility visits, transactions and events that result. Values that must outlive one callback or
 * session travel as gkeys or in one-element final arrays, and each later session loads them again.
 * Several tests switch between yard 1111 and yard 1121 to see the same container from two
 * facilities.
 */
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
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.model.TruckingCompanyLine;
import java.io.Serializable;
import java.util.Set;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;
import junit.framework.TestCase;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import java.util.Collection;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.presentation.OrdersDelegate;
import java.util.List;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.services.business.api.EventManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.Yard;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import java.util.Date;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import java.util.Iterator;
import java.util.TimeZone;
import com.talbero.argo.ArgoExtractField;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.api.UnitFinder;

/**
 * Tests for Matson task scenarios: they set up units, chassis, accessories and
 * orders, run dispatch, dray-in and related transactions, and check the results.
 */
public class MatsonTasksSaTestSuite extends BaseMatsonTaskTestCase {


	/**
	 * JUnit 3 builds one instance per test method through this String constructor and passes the
	 * method name on to the base case.
	 */
	public MatsonTasksSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 reflection turns every public void method whose name starts with test into a case of
	 * this suite, so a new scenario needs only that prefix.
	 */
	public static Test suite() {
		return new TestSuite(MatsonTasksSaTestSuite.class);
	}

	/**
	 * A bare chassis delivered by a DC transaction against a booking must match the booking's
	 * 40/CH/NA order item only while type substitution is allowed. With EQO_PREVENT_TYPE_SUBST
	 * true the DC fails with ERRKEY__MATCHING_EQOI_NOT_FOUND. After the flag is set false, the
	 * same DC succeeds, and the chassis unit's primary equipment holds that order item as its
	 * departure order item. The chassis gets a unit of its own by being attached to a container
	 * unit and then detached from it.
	 */
	public void testDlvBareChsAgainstOrder() {

		String ctrId = "TDBU1234001";
		String chsId = "TDBCHS01";
		final String bookingNbr = "TDBCBKG7";
		String carrierVisitId = "TDBCVV";

    	// Both ids are purged in a transaction of their own, ahead of setup, so that makeUfv and
    	// findOrCreateTestChs build fresh units and do not find units left by an earlier run.
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId("TDBCHS01");
               purgeUnitsByEqId("TDBU1234001");
          }
        });

        // Any DM transaction left on this chassis number is cancelled outside any callback,
        // between the purge and the setup transactions.
        cancelTransaction(chsId, TranSubTypeEnum.DM);


        // Attach chassis to ctrs

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// makeUfv puts the container in the yard at S40_YARD, position B11.1, with the
					// generic truck visit and the TDBCVV vessel visit passed as its two carrier
					// visits.
					UnitFacilityVisit ufv = makeUfv("TDBU1234001", UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), getVesselVisit("TDBCVV"), "B11.1");
					Unit unit = ufv.getUfvUnit();

					Chassis chs = findOrCreateTestChs("TDBCHS01");

					// attachCarriage returns the UnitEquipment that links the chassis to the
					// container unit. flushHibernate writes that link out before
					// detachAndCreateNewUnit is handed the same object.
					UnitEquipment ue = unit.attachCarriage(chs);
					flushHibernate();

					// Detaching creates a separate unit for the chassis. The test then delivers
					// that chassis unit, not the container unit.
					getMngr().detachAndCreateNewUnit(ue);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		// This confirms that the detach left an active unit on the chassis. The variable holds the
		// chassis unit, and the final checks reload it by its gkey.
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis("TDBCHS01"));
		assertNotNull(unit);
		endHibernate();

		//Creating Booking
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// getBooking comes from the base class. The booking number and vessel visit id
				// given here must be the same ones used when the booking is read back after the
				// type-group setup.
				Booking bkg = getBooking(bookingNbr, "TDBCVV");
				assert (bkg != null);

				//prevent type substitution
				bkg.setFieldValue(OrdersField.EQO_PREVENT_TYPE_SUBST, Boolean.TRUE);
				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				// The order item is looked up by nominal length, ISO group and height, and created
				// with these values only when it is missing, so later runs reuse the same item.
				// The 100L passes unchanged into EquipmentOrderItem.create.
				EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(bkg, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
				if(eqoi == null){
					EquipmentOrderItem.create(bkg, 100L, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
				}
				// The vessel visit is reached through the booking, and its details are flagged
				// VVD_IS_COMMON_CARRIER in the same transaction as the order item.
				CarrierVisit cv = bkg.getEqoVesselVisit();
				cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
			}
		});


		//Creating dispatch EqTypeGroup
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Finds or creates the DISPATCH group 40CHSG for the getMatBizUnit business unit.
				// It then adds two items: the chassis's own equipment type, and the 40/CH/NA
				// combination that the order item uses.
				final EqTypeGroup grp4500 = EqTypeGroup.findOrCreateEqTypeGroup("40CHSG", EqTypeGroupKindEnum.DISPATCH, getMatBizUnit());
				Chassis chs = Chassis.findChassis("TDBCHS01");
				grp4500.addGroupItem(chs.getEqEquipType());
				grp4500.addGroupItem(EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
			}
		});

		startHibernateAtYard1111();
           // Reads the booking and its order item in a fresh session to be sure the order item
           // exists. Only the order item's gkey is kept, so the final check can load it again in a
           // later session.
           Booking bkg = getBooking(bookingNbr, "TDBCVV");
              OrdersFinder of = (OrdersFinder) Roastery.getBean("ordersFinder");
              EquipmentOrderItem eqoi = of.findEqoItemByEqType(bkg, EquipNominalLengthEnum.NOM40, EquipIsoGroupEnum.CH, EquipNominalHeightEnum.NOMNA);
              assert (eqoi != null);
              Long eqoiGkey = eqoi.getEqboiGkey();
           endHibernate();


        String drvName = "TDBDN";
        String drvLNbr = "TDBLN";
        String batNbr = "TD34";
        String trkcId = "TDBOI";

        // getDC builds a TestDC for this driver licence, badge, name and trucking company.
        // includeTask names the three tasks under test, and the isTaskIncluded checks after the
        // run confirm that each one is part of the transaction.
        TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        dc.includeTask("SelectOrderItemForDlvChs")
        	.includeTask("RejectOrderItemRequiredForDispatch")
        	.includeTask("AttachOrderToTheUnitEquipment");
        // The DC names only the chassis and the booking. getResponse afterwards holds the outcome
        // of proceedToNextStage.
        dc.setChsNbr(chsId).setBkg(bkg).save().proceedToNextStage();

        assertTrue(dc.isTaskIncluded("SelectOrderItemForDlvChs"));
        assertTrue(dc.isTaskIncluded("RejectOrderItemRequiredForDispatch"));
        assertTrue(dc.isTaskIncluded("AttachOrderToTheUnitEquipment"));
        // With substitution prevented, the chassis must fail to match an order item, and the
        // message key must be ERRKEY__MATCHING_EQOI_NOT_FOUND.
        assertResponseFailed(dc.getResponse(), OrdersPropertyKeys.ERRKEY__MATCHING_EQOI_NOT_FOUND);

		// Allow type substitution
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {
          	Booking booking = getBooking(bookingNbr, "TDBCVV");
          	assert (booking != null);

	        // This flag is the only input that differs between the failing DC and the passing DC
	        // that follows.
	        booking.setFieldValue(OrdersField.EQO_PREVENT_TYPE_SUBST, Boolean.FALSE);
          }
       });

        // A fresh TestDC with the same driver, chassis and booking repeats the transaction, this
        // time with substitution allowed.
        dc = getDC(drvLNbr, batNbr, drvName, trkcId);
        dc.includeTask("SelectOrderItemForDlvChs")
        	.includeTask("RejectOrderItemRequiredForDispatch")
        	.includeTask("AttachOrderToTheUnitEquipment");
        dc.setChsNbr(chsId).setBkg(bkg).save().proceedToNextStage();

        assertTrueResponseSuccess(dc.getResponse());

        startHibernateAtYard1111();
        // unit still holds the chassis unit found after the detach. hydrate loads it by gkey in
        // this session, so the primary role lookup sees what the DC wrote.
        unit = Unit.hydrate(unit.getUnitGkey());
        UnitEquipment ue = unit.getUeInRole(EqUnitRoleEnum.PRIMARY);
        eqoi = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class, eqoiGkey);
        assert (ue != null);
        // The order item is loaded by its saved gkey and compared by entity equality with the
        // departure order item on the chassis's primary equipment.
        assertEquals(eqoi, ue.getUeDepartureOrderItem());
        endHibernate();
    }

    /**
     * Builds an OFFSITE IMPORT container in the yard on chassis TCDCHS1, with accessory TCDACC1 on
     * that chassis, and creates a second chassis, TCDCHS2. It then runs a DE naming the container,
     * the first chassis and the accessory. Only the success of that DE is asserted.
     */
    public void testDrayInAgainstDifferentChassisNoGenset() {
        String ctrId = "TCDU1234001";
        String chsId1 = "TCDCHS1" ;
        String accOnChs = "TCDACC1";
        String chsId2 = "TCDCHS2";
        
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               // Only the container id is purged. The chassis and accessory are found or created,
               // so they may carry over from earlier runs.
               purgeUnitsByEqId("TCDU1234001");
           }
       });

       sessionForYard1111().invoke(new CarinaPersistenceCallback() {
          protected void doInTransaction() {

               try {
                  UnitFacilityVisit ufv = makeUfv("TCDU1234001",
                          UfvTransitStateEnum.S40_YARD);

                  Unit unit = ufv.getUfvUnit();
                  // Line operator from getMatBizUnit, IMPORT category and OFFSITE dray status form
                  // the shared starting state of the dray scenarios in this class. They are set
                  // before any equipment is attached.
                  unit.updateLineOperator(getMatBizUnit());
                  unit.updateCategory(UnitCategoryEnum.IMPORT);
                  unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                  Chassis chs = findOrCreateTestChs(chsId1);
                  // The second chassis is only made to exist in reference data. Nothing attaches
                  // it during setup.
                  findOrCreateTestChs(chsId2);
                  Accessory acry = findOrCreateTestAcry(accOnChs);
                  unit.attachCarriage(chs);
                  // The accessory is attached in its on-chassis role after the carriage. The
                  // sibling tests read that role back with getAccessoryOnChs.
                  unit.attachAccessoryOnChassis(acry);
              } catch (BizViolation inBizViolation) {
                  failOnException("", inBizViolation);
              }
          }
      });

		// DE and RI transactions left for this container by earlier runs are both cancelled after
		// setup and before the new truck visit is built.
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
     * Runs a DE and then an RI that bring back the same chassis, DIACHS1, and the same accessory,
     * DIAACC1. Afterwards the active unit for the container must still carry exactly those two
     * pieces of equipment, in the carriage role and the on-chassis accessory role.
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

        // The DE names the same chassis and accessory that the unit already carries from setup.
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs).save().proceedToNextStage();
    	
        assertTrueResponseSuccess(de.getResponse());
        
        
        // The RI reuses the DE's driver licence, badge, name and trucking company. AttachChsAcc is
        // included so that the returning chassis and accessory are processed, and seal S is
        // supplied as the first seal.
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.includeTask("AttachChsAcc");
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs).setSealNbr1("S").save().proceedToNextStage();

        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
		// The checks read the active unit for the container in the thread complex, rather than any
		// entity from setup, so they reflect the state after the RI.
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		// Both expected values are the originals, because neither the chassis nor the accessory
		// changed between the DE and the RI.
		assertEquals(Accessory.findAccessory(accOnChs), accessoryOnChs.getUeEquipment());
		assertEquals(Chassis.findChassis(chsId), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * The container leaves by DE with accessory SCDACC1 and comes back by RI on the same chassis
     * with SCDACC2. The active unit must end with SCDACC2 in the on-chassis accessory role and
     * SCDCHS still as its carriage.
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
                  // The second accessory is created up front so that the RI can name it. It is not
                  // attached during setup.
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
        // Only the accessory differs from the DE: the chassis stays SCDCHS, and SCDACC2 replaces
        // SCDACC1.
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setChsAccNbr(accOnChs2).setSealNbr1("S").save().proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());
        
        startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		// The accessory brought by the RI must have replaced the one the unit carried at DE time.
		assertEquals(Accessory.findAccessory(accOnChs2), accessoryOnChs.getUeEquipment());
		assertEquals(Chassis.findChassis(chsId), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * The container leaves by DE on DDCCHS1 with accessory DDCACC1 and returns by RI on DDCCHS2
     * with the same accessory. The unit must end with the new chassis as its carriage and the same
     * accessory on it.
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
                   // The second chassis exists only in reference data until the RI names it.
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
        // The RI switches the chassis to DDCCHS2 and keeps accessory DDCACC1.
        ri.setCtrNbr(ctrId).setChsNbr(chsId2).setChsAccNbr(accOnChs).setSealNbr1("S").save().proceedToNextStage();

        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assert (unit != null);
		UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
		assert (accessoryOnChs != null);
		assertEquals(Accessory.findAccessory(accOnChs), accessoryOnChs.getUeEquipment());
		// The carriage must now be the chassis named in the RI, not the one attached at setup.
		assertEquals(Chassis.findChassis(chsId2), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * The container leaves by DE on DCDCHS1 with DCDACC1 and returns by RI on DCDCHS2 with
     * DCDACC2. Both the carriage and the on-chassis accessory must end as the pieces named in the
     * RI.
     */
    public void testDrayInAgainstDifferentChassisDifferentGenset() {
        String ctrId = "DCDU1234001";
        String chsId1 = "DCDCHS1";
        String chsId2 = "DCDCHS2";
        String accOnChs1 = "DCDACC1";
        String accOnChs2 = "DCDACC2";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The anonymous callback captures ctrId. Java allows this because the local is
                // never reassigned, so it is effectively final.
                purgeUnitsByEqId(ctrId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                    // Both alternates, DCDCHS2 and DCDACC2, are created without being attached, so
                    // that the RI can name them.
                    Chassis chs = findOrCreateTestChs(chsId1);
                    findOrCreateTestChs(chsId2);
                    Accessory acry = findOrCreateTestAcry(accOnChs1);
                    findOrCreateTestAcry(accOnChs2);

                    unit.attachCarriage(chs);
                    unit.attachAccessoryOnChassis(acry);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = "DCDDN";
        String drvLNbr = "DCDLN";
        String batNbr = "DCD4";
        String trkcId = "DCDCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setChsNbr(chsId1)
                .setChsAccNbr(accOnChs1)
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //gate in with different chassis and different genset
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        // AttachChsAcc is included so that the changed chassis and accessory on the RI are
        // processed.
        ri.includeTask("AttachChsAcc");
        ri.setCtrNbr(ctrId)
                .setChsNbr(chsId2)
                .setChsAccNbr(accOnChs2)

                .setSealNbr1("S")
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
        // Verify chassis and genset.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        // The unit is looked up by container id in the complex, so the checks see whichever unit
        // is active after the RI.
        assert unit != null;


        UnitEquipment accessoryOnChs = unit.getAccessoryOnChs();
        assert accessoryOnChs != null;
        assertEquals(Accessory.findAccessory(accOnChs2), accessoryOnChs.getUeEquipment());

        // A passing run shows that both swaps took effect in one RI: the accessory is checked
        // above, and the carriage here.
        assertEquals(Chassis.findChassis(chsId2), unit.getUnitCarriageUe().getUeEquipment());
        endHibernate();
    }

    /**
     * After a DE, the unit has a completed visit and a live visit at this facility. Deleting the
     * live visit must move the unit to DEPARTED and record UNIT_CANCEL_PREADVISE. An RM for the
     * same container then has to produce a second unit, so two units in the complex use the
     * container.
     */
    public void testCancelPreAdvUnitDrayOutAndBack() {
        String ctrId = "TMCPU123456";
        String chsId = "TMCPUCHS123";
        String chsId1 = "TMCPU2CHS23";
        String trkcId = "TMCPTCO";

        // delete any previous containers
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // All three ids are purged, including the second chassis that the RM names later.
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(chsId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);

                    Chassis chs = findOrCreateTestChs(chsId);
                    unit.attachCarriage(chs);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Make sure no previous tran for this unit
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        // Dray Out.
        cancelTransaction(ctrId, TranSubTypeEnum.RM);
        String drvName = "CPURDN";
        String drvLNbr = "CPTM01";
        String batNbr = "143";
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setChsNbr(chsId)
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility fcy = ContextHelper.getThreadFacility();

                // Verify unit UFV.
                Unit unit = reloadUnitById(ctrId);
                // Straight after the DE, the facility holds two visits for the unit, a completed
                // one and a live one, and the unit's visit state is still ACTIVE.
                UnitFacilityVisit ufvCompleted = unit.getUfvForFacilityCompletedOnly(fcy);
                UnitFacilityVisit ufvLive = unit.getUfvForFacilityLiveOnly(fcy);
                assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
                assertNotNull(ufvCompleted);
                assertNotNull(ufvLive);

                //cancel pre advise
                try {
                    // Deleting the live visit is how the test cancels the pre-advise. The unit
                    // must then read DEPARTED, and the event must be on record through the
                    // services manager.
                    unit.deleteUfv(ufvLive);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
                ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_CANCEL_PREADVISE, unit));
            }
        });

        // Dray In.
        TestRM newRm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // The RM brings the container on chassis TMCPU2CHS23 with setOwnChassis, reusing the DE's
        // driver, badge and trucking company.
        newRm.setCtrNbr(ctrId)
                .setChsNbr(chsId1)
                .setOwnChassis()
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(newRm.getResponse());

        // Verify UFVs.
        startHibernateAtYard1111();
        Facility fcy = ContextHelper.getThreadFacility();
        assertNotNull(fcy);
        Complex cpx = fcy.getFcyComplex();
        // The count is expected to be 2: the unit that departed when its live visit was deleted,
        // and one for the RM.
        assertEquals(2, getFndr().findAllUnitsUsingEq(cpx, Container.findContainer(ctrId)).size());
        endHibernate();

    }

    /**
     * A trucking company without a line agreement for the container's operator must be rejected by
     * the DE when the RejectTruckingCompanyNoLineAgreement task is included, with
     * GATE__TRKC_LINE_NO_AGREEMENT.
     */
    public void testRejectTruckingCompanyNoLineAgreement() {
        String ctrId = "TRTCNL123456";
        String chsId = "TRCHS123";
        String trkcId = "TRTRKC";


        // delete any previous containers
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        //create:
        // - chassis;
        // - container
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();

                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    final Routing routing = unit.getUnitRouting();
                    final Facility fcy = ContextHelper.getThreadFacility();
                    assertNotNull(fcy);
                    // POD1 of the unit's routing is set to this facility's own routing point.
                    routing.setRtgPOD1(fcy.getFcyRoutingPoint());
                    Chassis chs = findOrCreateTestChs(chsId);
                    unit.attachCarriage(chs);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Make sure that this trucking company has not AGREEMENT WITH THIS OPERATOR(LINE/AGENT/FWDR)
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // createTruckingCompany yields the company for this id. If it has an agreement
                // with the getMatBizUnit business unit, that agreement is removed from its line
                // set, so every run reaches the same no-agreement state.
                final TruckingCompany trkc = createTruckingCompany(trkcId);
                final Set trkcLines = trkc.getTrkcLines();
                TruckingCompanyLine trkcLine = trkc.getLineAgreement(getMatBizUnit());
                if (trkcLine != null) {
                    trkcLines.remove(trkcLine);
                }
            }
        });


        // Cancel any previous  transactions for this test
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        String drvName = "RTMDN";
        String drvLNbr = "RTM01";
        String batNbr = "143";

        startHibernateAtYard1111();
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcId);
        assertNotNull(trkc);
        ScopedBizUnit matBizUnit = getMatBizUnit();
        assertNotNull(matBizUnit);
        TruckingCompanyLine trkcLine = trkc.getLineAgreement(matBizUnit);
        // A separate session confirms that no agreement remains before the gate runs, so the
        // rejection below can only come from the missing agreement.
        assertTrue(trkcLine == null); //doesnt exists

        endHibernate();

        //Try DrayOut...REJECT, no line agreement...
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.includeTask("RejectTruckingCompanyNoLineAgreement");


        de.setCtrNbr(ctrId)
                .setChsNbr(chsId)
                .save()
                .proceedToNextStage();
        // The expected failure key is GATE__TRKC_LINE_NO_AGREEMENT, from the task included above.
        assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT);

    }




    /**
     * Follows an import unit's outbound carrier visits through an intended-CV change, a DE and an
     * RI. The declared CV on the routing stays the generic truck visit throughout. After the
     * update, both actual and intended become the barge. At departure, the actual outbound CV
     * becomes the DE's truck visit while the intended one stays the barge. After the RI, the new
     * live visit again has the barge as both actual and intended.
     */
    public void testImportUnitObCvInDrayOutAndBackFcyRelay() {
        String ctrId = "MATU2992116";
        String bargeId = "FRIB01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Clean up any previous test, & prepare the data.
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();
        Facility fcy = ContextHelper.getThreadFacility();
        assertNotNull(fcy);
        final RoutingPoint currentPort = fcy.getFcyRoutingPoint();
        // createTestVesselVisit builds the barge visit at this facility. After this session ends,
        // bv is used only for its gkey, and each later session loads it again with reloadCv.
        CarrierVisit bv = getVvFinder().createTestVesselVisit(fcy,
                "JCLASS", "FRIT1", "MAT", "FRIB01", "FRIVES1", "FRIVESNM1", "FRILYD1", "FRICAL1", "FRIIBVOY1", "FRIOBVOY1", null);

        // The barge's itinerary gets a call at HJH and a call at this facility's own point id, and
        // facility 112 is set as its next facility.
        bv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC", "BOS"});

        bv.setCvNextFacility(getFcy112());
        endHibernate();

        // Create test container.
        importSnxFromFile("snxTestUnitFacilityRelayIntendedObCv.xml", getTestUserContextAtYrd1111());

        // Verify unit RTG & POD and UFV OB CV
        startHibernateAtYard1111();
        // The SNX import has just created the container unit. The checks here expect an OFFSITE
        // unit whose declared, actual and intended outbound CVs are all the generic truck visit.
        Complex cpx = ContextHelper.getThreadComplex();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit!=null;
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert ufv!=null;
        // The visit's gkey is kept for the CRUD update and for reloadUfv in later sessions.
        Serializable ufvGkey = ufv.getUfvGkey();
        assertEquals(DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(cpx);
        CarrierVisit declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        CarrierVisit actualObCv = ufv.getUfvActualObCv();
        CarrierVisit intendedObCv = ufv.getUfvIntendedObCv();
        assertEquals(genTruck, declaredObCv);
        assertEquals(genTruck, actualObCv);
        assertEquals(genTruck, intendedObCv);
        endHibernate();

        // Change the OB CV of this unit in its new facility.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        // The only field change is UFV_INTENDED_OB_CV, set to the barge's gkey.
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bv.getCvGkey());
        // One CrudOperation is built against entity UnitFacilityVisit for the kept gkey. The null
        // and the 2 pass through unchanged, and the operation is run under the invUpdateRouting
        // request name.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes,
                new Serializable[]{ufvGkey});
        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
        assertTrueResponseSuccess(response);

        // Verify the OB CV change.
        startHibernateAtYard1111();
        Complex cpx1 = ContextHelper.getThreadComplex();
        UnitFacilityVisit ufv1 = reloadUfv(ufvGkey);
        assert ufv1!=null;
        Unit unit1 = ufv1.getUfvUnit();

        declaredObCv = unit1.getUnitRouting().getRtgDeclaredCv();
        actualObCv = ufv1.getUfvActualObCv();
        intendedObCv = ufv1.getUfvIntendedObCv();
        CarrierVisit truck = CarrierVisit.getGenericTruckVisit(cpx1);
        CarrierVisit barge = reloadCv(bv.getCvGkey());
        // After the update, the routing's declared CV is still the generic truck visit, while the
        // visit's actual and intended outbound CVs have both moved to the barge.
        assertEquals(truck, declaredObCv);
        assertEquals(barge, actualObCv);
        assertEquals(barge, intendedObCv);
        endHibernate();


        // Cancel any previous transactions for this unit
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        // Both DE and RI transactions left on this container are cancelled before the driver for
        // this scenario arrives.
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = "FRIDN";
        String drvLNbr = "FRILN";
        String batNbr = "FRI4";
        String trkcId = "FRICO";

        // Dray Out the unit with same OB CV.
        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId)
                .setOwnChassis()
                .save()
                .proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        // Verify unit RTG & POD and UFV OB CV.
        startHibernateAtYard1111();
        Complex cpx2 = ContextHelper.getThreadComplex();
        // The DE's truck visit details supply the truck carrier visit that the completed visit
        // should now hold as its actual outbound CV.
        TruckVisitDetails tvdtls =
                (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, de.getTvdtlsGkey());
        unit = getFndr().findActiveUnit(cpx2, Container.findContainer(ctrId));
        assert unit!=null;
        UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
        assert depUfv!=null;
        declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        CarrierVisit actualObCv1 = depUfv.getUfvActualObCv();
        CarrierVisit intendedObCv1 = depUfv.getUfvIntendedObCv();
        genTruck = CarrierVisit.getGenericTruckVisit(cpx2);
        CarrierVisit barge1 = reloadCv(bv.getCvGkey());
        assertEquals(genTruck, declaredObCv);
        // At departure, the actual outbound CV is the DE's truck visit, while the intended CV
        // keeps the barge set before the DE.
        assertEquals(tvdtls.getCvdCv(), actualObCv1);
        assertEquals(barge1, intendedObCv1);
        endHibernate();


        // Dray the unit back in with no change in OB CV.
        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.setCtrNbr(ctrId)
                .setOwnChassis()
                .setSealNbr1("S")
                .save()
                .proceedToNextStage();
        // The RI brings the container back on its own chassis with seal S and makes no change to
        // the outbound CV.
        assertTrueResponseSuccess(ri.getResponse());

        // Verify unit RTG & POD and UFV OB CV.
        startHibernateAtYard1111();
        Complex cpx3 = ContextHelper.getThreadComplex();
        unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit!=null;
        // The live visit after the RI is the new one. The checks show that the barge intended
        // before the DE carries over to it as both actual and intended outbound CV.
        UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert liveUfv!=null;
        declaredObCv = unit.getUnitRouting().getRtgDeclaredCv();
        actualObCv = liveUfv.getUfvActualObCv();
        intendedObCv = liveUfv.getUfvIntendedObCv();
        genTruck = CarrierVisit.getGenericTruckVisit(cpx3);
        CarrierVisit barge2 = reloadCv(bv.getCvGkey());
        assertEquals(genTruck, declaredObCv);
        assertEquals(barge2, actualObCv);
        assertEquals(barge2, intendedObCv);
        endHibernate();


    }
	/**
	 * Tests that an export unit with OB CV is booked to the same OB CV when the yard updates routing to set the intended
	 * OB CV to a barge at the yard that is not the current facility of the unit.
	 */
	public void testExportUnitObCvInDrayOutAndBackFcyRelay() {
		// The container id is final because the dray-off callback later in this test captures it.
		final String ctrId = "MATU6772116";
		String bargeId = "EUOB01";
		String vesselVisitId = "EUOV01";
		String bookingNbr = "EUOBKG";
		//Remove any units with this Id
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("MATU6772116");
			}
		});
		startHibernateAtYard1111();
		Facility fcy1 = ContextHelper.getThreadFacility();
		assertNotNull(fcy1);
		Facility fcy2 = getFcy112();

		RoutingPoint currentPort = fcy1.getFcyRoutingPoint();
		// The barge is created at facility 111 with a load call here and at KHH, and facility 112
		// is its next facility.
		final CarrierVisit bv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "EUOT1", "MAT", bargeId, "EUOVES1", "EUOVESNM1", "EUOLYD1", "EUOCAL1", "EUOIBVOY1", "EUOOBVOY1", null);
		bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);
		bv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "L", new String[0]);
		bv.setCvNextFacility(fcy2);

		endHibernate();
		// The session switches to yard 1121 so that the vessel visit is created at facility 112,
		// and fcy2 is fetched again inside that session.
		startHibernateAtYard1121();
		fcy2 = getFcy112();

		currentPort = fcy2.getFcyRoutingPoint();
		final CarrierVisit vv = this.getVvFinder().createTestVesselVisit(fcy2, "JCLASS", "FRIT2", "MAT", vesselVisitId, "EUOVES2", "EUOVESNM2", "EUOLYD2", "EUOCAL2", "EUOIBVOY2", "EUOOBVOY2", null);
		vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC", "BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC", "BOS"});
		// This call is added to the barge, not the vessel. currentPort now holds facility 112's
		// point, so the barge's itinerary also reaches facility 112.
		bv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);

		//Create container using baseclass
		Container ctr = findOrCreateTestCtr("MATU6772116", "2200");

		//Create equipment state for testing
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		// The getMatBizUnit business unit becomes the container's equipment operator, with TESTING
		// as the data source.
		eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

		endHibernate();

		// create the booking and add eq order items
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The vessel visit is loaded again by gkey, because this callback runs in its own
				// session.
				CarrierVisit cv = reloadCv(vv.getCvGkey());
				try {
					// Booking EUOBKG is tied to the vessel at facility 112 and is given facility
					// 112's routing point and getRoutingPoint4 as its two routing points. Its
					// order item uses type 2200, the same type as the container, and 99l is passed
					// unchanged.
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
		// The booking is read back with the vessel visit id EUOV01 used to create vv, so the RE
		// gets a booking entity from a session.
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

		// The RE receives the container on its own chassis against the booking, with gross weight
		// GROSS_WEIGHT and only the first seal set.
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
		// After the RE, the routing's declared CV is the booked vessel, while the visit's actual
		// and intended outbound CVs are still the generic vessel visit.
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
		assertEquals(vessel, declaredObCv);    //Check that the declared CV is the vessel
		assertEquals(genVessel, actualObCv);   //Check that the actual OBCV is generic
		assertEquals(genVessel, intendedObCv);  //Check that the intended OBCV is generic

		endHibernate(); //Close hibernate transaction


		//Update intended with a barge at the current yard
		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bv.getCvGkey());
		// The same kind of intended-CV update as in the import scenario, now pointing the export
		// unit's visit at the barge.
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
		assertEquals(vessel1, declaredObCv1);    //Check that the declared CV is the vessel
		assertEquals(barge, actualObCv1);         //Check that the actual OBCV is the barge
		assertEquals(barge, intendedObCv1);  //Check that the intended OBCV is the barge
		endHibernate(); //Close hibernate transaction

		// Dray off the unit then gate it out with a different configuration of OB cv
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// reloadUfvById finds the container's visit by equipment id inside this new
				// transaction. The dray status is then set to OFFSITE so the DE can proceed.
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

		// The DE reuses the RE's driver licence, badge, name and trucking company.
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
		// The truck visit details from the DE supply the carrier visit expected as the actual
		// outbound CV of the visit.
		TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, de.getTvdtlsGkey());
		CarrierVisit declaredObCv2 = unit2.getUnitRouting().getRtgDeclaredCv();
		CarrierVisit actualObCv2 = ufv2.getUfvActualObCv();
		CarrierVisit intendedObCv2 = ufv2.getUfvIntendedObCv();
		CarrierVisit vessel2 = reloadCv(vv.getCvGkey());
		CarrierVisit barge1 = reloadCv(bv.getCvGkey());
		assertEquals(vessel2, declaredObCv2);    //Check that the declared CV is the vessel
		assertEquals(tvdtls.getCvdCv(), actualObCv2);         //Check that the actual OBCV is the trucking company
		assertEquals(barge1, intendedObCv2);  //Check that the intended OBCV is the barge
		endHibernate(); //Close hibernate transaction

		// The RI brings the container back on its own chassis with seal S.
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

		// The live visit after the RI is the one being checked. The visit reloaded by gkey above
		// serves only to reach the unit.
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
		// In the yard 1121 session, reloadUfvById finds the container's visit at facility 112. All
		// three of its outbound CVs must be the vessel.
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		assert (advisedUfv != null);
		Unit unit4 = advisedUfv.getUfvUnit();
		// The generic vessel visit is resolved in the 1121 session's complex, for comparison with
		// the visit's actual inbound CV.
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
		// An RE on a container that was created with no strength code must complete, and it must
		// leave the unit's primary equipment with strength code TB.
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
		// The container and chassis equipment types are created only when missing, so later runs
		// reuse them.
		if (eqTypeCtr == null) {
			eqTypeCtr = EquipType.createEquipType(equipTypeId, EquipClassEnum.CONTAINER);
		}

		EquipType eqTypeChs = EquipType.findEquipType(chsTypeId);
		if (eqTypeChs == null) {
			eqTypeChs = EquipType.createEquipType(chsTypeId, EquipClassEnum.CHASSIS);
		}
		Container ctr = Container.findContainer(ctrId);
		Chassis chs = Chassis.findChassis(chsId);
		endHibernate();

		// Off units
		if (ctr != null) {
			// The container and chassis entities found in the closed session are used only for
			// their gkeys. The business delegate deletes them outside any session, so the create
			// requests below start with no equipment under these ids.
			CrudDelegate.getBizDelegate().requestDelete(uc, "Container", ctr.getEqGkey());
		}
		if (chs != null) {
			CrudDelegate.getBizDelegate().requestDelete(uc, "Chassis", chs.getEqGkey());
		}


		//Create the container and chassis
		FieldChanges ctrChanges = new FieldChanges();
		// Only EQ_ID_FULL and EQ_EQUIP_TYPE are set, so the container is created without a
		// strength code.
		ctrChanges.setFieldChange(ArgoRefField.EQ_ID_FULL, ctrId);
		ctrChanges.setFieldChange(ArgoRefField.EQ_EQUIP_TYPE, eqTypeCtr);
		BizResponse br = CrudDelegate.requestCreate(uc, "Container", null, ctrChanges);
		// The response's toString serves as the assertion message, so a failed create shows its
		// messages.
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
		// The operator is set to the getMatBizUnit business unit. An order item for type 2000 is
		// then added to booking BKGT15215, and 99l is passed unchanged.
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

		// The RE names both the container and the chassis and stops nowhere before
		// proceedToNextStage.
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
		// The strength code is read from the primary equipment of the active unit after the RE.
		assertEquals("TB", unit.getUnitPrimaryUe().getUeEquipment().getEqStrengthCode());
		endHibernate();
	}

	/**
	 * A container that has gone out by DE must refuse a hold. applyHold must throw a BizViolation
	 * with key UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE.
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

					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getMatBizUnit());
					unit.updateCategory(UnitCategoryEnum.IMPORT);
					// This test uses FORWARD dray status, unlike the OFFSITE status of the other
					// dray scenarios.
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

		// The DE must succeed first, so that the unit has left before the hold is tried.
		assertTrueResponseSuccess(de.getResponse());

		final String eventId = "MTEvent";
		String holdId = "MTHOLD";
		String serviceRuleId = "MTServiceRule";

		startHibernateAtYard1111();
		//Create a event type
		EventType testEventType = EventType.findOrCreateEventType(eventId, eventId, LogicalEntityEnum.UNIT, null);

		//Create a flag type
		FlagType flagType = ServiceTestUtils.findOrCreateFlagType(holdId, "flag", true, LogicalEntityEnum.UNIT);
		// The new flag type is linked to the new event type through FLGTYP_APPLY_EVENT_TYPE. The
		// SIMPLE_HOLD service rule created next joins them, and all three are find-or-create, so
		// later runs reuse them.
		flagType.setFieldValue(ServicesField.FLGTYP_APPLY_EVENT_TYPE, testEventType);

		//Create a simple service rule
		ServiceTestUtils.findOrCreateServiceRule(serviceRuleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, testEventType, flagType);

		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		try {
			// The unit is loaded in the same session in which the event type, flag type and rule
			// were just created.
			Unit unit = reloadUnitById(ctrId);
			sm.applyHold(holdId, unit, null, null, null); //should throw an exception because the unit has departed.
			// Reaching fail means applyHold returned normally. The failure is an
			// AssertionFailedError, not a BizViolation, so the catch does not swallow it.
			TestCase.fail("unit allowed to apply HOLD in Departed state!");
		} catch (BizViolation inBizViolation) {
			// The exact message key is checked, so any other BizViolation also fails the test.
			assertException(inBizViolation, InventoryPropertyKeys.UNITEQUIPMENT_DOESNT_ALLOW_APPLY_FLAG_TYPE);
		}
		endHibernate();
	}

	/**
	 * Two REs name the same chassis, MATCHS4020, for two different containers against one booking.
	 * The first must succeed, and the second's response must not contain
	 * UNITS__EQUIP_ALREADY_ACTIVE.
	 */
	public void testInTwoCtrWithOneChs(){
		//Prepare containers and input data
		final String ctrId1 = "MICC1122339";
		final String ctrId2 = "MICC2233447";
		final String chsType = "CH2040";
		final String chsId = "MATCHS4020";
		final String eqTypeId = "2000";
		UserContext uc = getTestUserContextAtYrd1111();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	            protected void doInTransaction() {
	            	purgeUnitsByEqId(ctrId1);
	            	purgeUnitsByEqId(ctrId2);
	            	purgeUnitsByEqId(chsId);
					// purgeEqType removes chassis type CH2040 so that it is rebuilt below with its
					// fit flags and ISO group.
					purgeEqType(chsType);
					}
			});
		//POPULATE
		startHibernateAtYard1111();
		EquipType eqTypeChs = EquipType.findEquipType(chsType);
		if (eqTypeChs == null){
			eqTypeChs = EquipType.createEquipType(chsType, EquipClassEnum.CHASSIS);
		}
		// Both fit flags are set to true and the ISO group to CH on the chassis type, before the
		// chassis is created with it.
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_FITS20, true);
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_FITS40, true);
		eqTypeChs.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.CH);
		Chassis chs = Chassis.findChassis(chsId);
		endHibernate();
		if (chs != null){
			// The chassis found in the closed session is used only for its gkey. The delegate
			// deletes it, so the create below makes a new one.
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
			// findOrCreateTestContainer can throw BizViolation, which is why these steps sit
			// inside a try block.
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqTypeId);
	        Container ctr2 = findOrCreateTestContainer(ctrId2, eqTypeId);
	        // Both containers get the getMatBizUnit business unit as operator and owner.
	        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr1, ContextHelper.getThreadOperator());
	        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs = EquipmentState.findOrCreateEquipmentState(ctr2, ContextHelper.getThreadOperator());
	        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
	        eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
	        bkg = this.getBooking(bookingNbr, "VSL15584");
			EquipType eqtype  =  EquipType.findOrCreateEquipType(eqTypeId);
			// One order item of type 2000 on booking BKGT2CTR serves both containers, with 100L
			// passed unchanged.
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
		TestRE re1 = getRE(drvLNbr, batNbr, drvName, trkcId);
		// Each RE is only saved, never proceeded, so both transactions are checked at the same
		// stage.
		re1.setCtrNbr(ctrId1).setChsNbr(chsId).setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save();
		assertTrueResponseSuccess(re1.getResponse());
		TestRE re2 = getRE(drvLNbr, batNbr, drvName, trkcId);
		re2.setCtrNbr(ctrId2).setChsNbr(chsId).setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save();
		// The second RE brings the chassis already used by the first RE on a different container.
		// The check is only that its response lacks the UNITS__EQUIP_ALREADY_ACTIVE key.
		assertFalse("Response did not contain expected message " + InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE + " in ", 
        		re2.getResponse().containsMessage(InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE));
	}	
	
	/**
	 * A container received by RE and given dray status TRANSFER goes out by DE. It is then taken
	 * in at the other facility: in a yard 1121 session, a vessel visit and a truck visit are
	 * arrived, an incoming visit is created for the container, and the container is received off
	 * the truck and moved into the yard. Any BizViolation in those steps fails the test.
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
		startHibernateAtYard1121();
		// The booking is found or created in a yard 1121 session. The callback at the end finds
		// vessel visit 15372MDT by the same id at its facility.
		Booking bkg = this.getBooking(bookingNbr, carrierVisitId);
		endHibernate();
		startHibernateAtYard1111();
		EquipType eqtype  =  EquipType.findOrCreateEquipType(eqTypeId);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), eqtype);
		try {
			// The container is found or created with the TESTING source. Its equipment state then
			// gets the getMatBizUnit business unit as operator and owner.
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
			// TRANSFER dray status is set between the RE and the DE.
			unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		// The DE goes out on the container's own chassis with seal SEALOUT, and
		// RejectContainerNotInYard is excluded before the stage proceeds.
		de.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("SEALOUT").save()
				.excludeTask("RejectContainerNotInYard").proceedToNextStage();
		assertTrueResponseSuccess(de.getResponse());
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			
			protected void doInTransaction() {

				Container container = Container.findContainer(ctrId);
				// The vessel visit and a truck visit named MDT03 are both arrived at this facility
				// before the container's incoming visit is created.
				CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), carrierVisitId);
			    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "MDT03");
			    arriveCarrierToFacility(cv, null);
				arriveCarrierToFacility(truckVisit, null);
		
				try {
					// The container's visit at this facility is found or created as incoming on
					// the vessel. It is received from slot 1 of the truck and then moved to yard
					// position DC with BASIC20 length.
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
	 * A container stowed on an inbound vessel is not in the yard. Attaching a chassis to it as
	 * CARRIAGE must fail with CANNOT_ATTACH_POS_LOC_TYPE_INVALID. An RC that names only the
	 * chassis runs first and must succeed.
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
		// The vessel visit is moved to INBOUND before the stow plan fields are built.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		// Builds stow-plan fields for the container on this visit, with MAT and the values 123456,
		// HJH and OAK passed through. The stow request is sent after the session closes.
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

		// The RC names only the chassis number.
		rc.setChsNbr(chsId).save().proceedToNextStage();
		assertTrueResponseSuccess(rc.getResponse());

		startHibernateAtYard1111();
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(),Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		Serializable unitGkey = ctrUnit.getUnitGkey();
		endHibernate();

		// invokeAttachEquipment is given the chassis id and the container unit's gkey kept from
		// the closed session.
		BizResponse resp = invokeAttachEquipment(chsId, unitGkey,
				EqUnitRoleEnum.CARRIAGE);
		
        assertResponseFailed(resp,InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);

	}
	
	/**
	 * An OFFSITE unit leaves by DE on chassis MTCH and its accessory, and returns by RI on its own
	 * chassis with AttachChsAcc included. After the RI, the unit must carry neither a carriage nor
	 * an accessory on a chassis.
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
					// The unit is marked as requiring power, in addition to the shared IMPORT and
					// OFFSITE state.
					unit.updateRequiresPower(Boolean.TRUE);
					unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
					Routing routing = unit.getUnitRouting();
					Facility fcy = ContextHelper.getThreadFacility();
					TestCase.assertNotNull(fcy);
					routing.setRtgPOD1(fcy.getFcyRoutingPoint());
					Chassis chs = findOrCreateTestChs(chsId);
					unit.attachCarriage(chs);
					Accessory acry = findOrCreateTestAcry(accOnChs);

					unit.attachAccessoryOnChassis(acry);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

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
		ri.includeTask("AttachChsAcc");

		// The RI names no chassis and uses setOwnChassis. The final checks expect both the chassis
		// and its accessory to be gone from the unit.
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
	 * An RM for a container whose equipment operator is the getMatBizUnit business unit, with no
	 * line given on the gate, must end with that business unit as the unit's line operator and as
	 * the transaction's container operator and line, with its id as the line id.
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
			// EQUIPMENT_OPERATOR is set with the business unit's gkey, not with the entity itself.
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
		// getTranGkey(0) returns the first transaction of the RM. It is cast to Serializable to
		// suit load.
		TruckTransaction tran = (TruckTransaction) _hibernateApi
		.load(TruckTransaction.class, (Serializable) rm.getTranGkey(0));
		assertEquals(matBizUnit, tran.getTranCtrOperator());
		assertNotNull(tran.getTranCtrOperator());
		assertEquals(matBizUnit, tran.getTranLine());
		// Both the line reference and the stored line id string must match the business unit.
		assertEquals(matBizUnit.getBzuId(), tran.getTranLineId());
		endHibernate();
	}
	
	/**
	 * Inspection data recorded ahead of time for the container, with seal "S Insp" and an OOG left
	 * of 10.0, must be applied by an RE that points at it through setInspectionData. Afterwards
	 * the unit must be out of gauge, and its first seal must be the inspected seal.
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
            	// Old inspection records for this equipment id are purged along with its units, so
            	// the RE can only find the one created below.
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
		// The order item is flagged OOG. testChkSysExcepWithNonOogBkg sets this flag false and
		// expects the RE to fail with GATE__NON_OOG_BOOKING_OOG_FLAG.
		eqboi.setEqoiIsOog(true);
		endHibernate();
		
		// The container is pre-advised for export against the booking and type 2200. The entities
		// from the closed session are used only for their gkeys.
		BizResponse response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkg.getEqboGkey(), type2200.getEqtypGkey()));
        assertTrueResponseSuccess(response);

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.INSP_EQ_ID, ctrId);
        fields.setFieldChange(RoadField.INSP_EQTYP_ID, eqtypId);
        fields.setFieldChange(RoadField.INSP_SEAL_NBR1, sealOne);
        fields.setFieldChange(RoadField.INSP_OOG_LEFT, Double.valueOf(10.0));
        // The RoadInspection create response is not asserted. The seal and OOG checks at the end
        // depend on this record.
        CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "RoadInspection", null, fields);

		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		
		String drvName = "MTSOCTR";
		String drvLNbr = "MSOLN2";
		String batNbr = "MSO1";
		String trkcId = "MSOTRKC";

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// The RE sets no seals of its own. setInspectionData(ctrId) is the only source for the
		// seal checked at the end.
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

	/**
	 * Installs two Groovy plugin assets and a Groovy notice on the container's UNIT_ALARM event,
	 * whose template calls processOutGate on the first plugin. The container then goes out by DE
	 * and back by RI through trucking company MAT_TRKC of group MAT_GRP. Afterwards the departed
	 * visit's last known position must differ from the live visit's. The finally block removes the
	 * notice and both assets.
	 */
	public void testOffsiteUnitComplexPosWithGroovy() {

		final String groovyClass = "GvyCmisEventUnitOutGate.groovy";
        final String groovyClassUnitLookup = "GvyUnitLookup.groovy";

        final String ctrId = getUniqueId("TCPU", 7);
		final String chsId = getUniqueId("TCHS", 7);
		final String grpId = "MAT_GRP";
		final String trkcId = "MAT_TRKC";
		final String groovyPlugin1 = "GvyCmisEventUnitOutGate";
        final String groovyPlugin2 = "GvyUnitLookup";

		// The notice request's gkey must reach the finally block. A one-element array carries it,
		// because the anonymous class can capture only effectively final locals.
		final Object[] nrGkey = new Object[1];
        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_ALARM);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "notice.tester@mail.example");
                    nrGkey[0] = nr.getNoticeGKey();
                    // The GROOVY action makes the notice run the template set at the end of this
                    // callback.
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test Complex LocPosition for OFFSITE Unit set by Groovy...");

                    //Load and Create First Groovy Plugin
                    String groovyScript = ArgoUtils.loadClasspathFileAsString("testdata//" + groovyClass);
                    // The plugin source is read from testdata on the classpath. A missing asset is
                    // created from the script bytes and saved. An existing one has its Groovy code
                    // replaced, so an edited script takes effect on the next run. The update is
                    // skipped when the file read returns null.
                    DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin1);
                    boolean isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
                                groovyPlugin1, groovyPlugin1, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    //Load and Create Second Groovy Plugin
                    groovyScript = ArgoUtils.loadClasspathFileAsString("testdata//" + groovyClassUnitLookup);
                    // The second plugin is handled the same way as the first, under its own class
                    // name.
                    digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin2);
                    isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
                                groovyPlugin2, groovyPlugin2, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    // The template is itself Groovy. It logs the event properties, gets an
                    // instance of the first plugin by name through api.getGroovyClassInstance, and
                    // passes the event and api to its processOutGate.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def OutGateObj = api.getGroovyClassInstance(\"" + groovyPlugin1 + "\")\n" +
                            "OutGateObj.processOutGate(event,api)";

                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
                }
            });

			//Create trucking company, group and chassis
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// The company is made ACTIVE, given a line agreement with the getMatLine line,
					// and added to group MAT_GRP. The container's routing below points at that
					// same group. The false argument is passed unchanged.
					TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
					trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
					trkc.addLineAgreement(getMatLine(), false);
					Group grp = Group.findOrCreateGroup(grpId);
					grp.addMember(trkc);
					findOrCreateTestChs(chsId);
				}
			});

			//Create container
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
						// The routing group is the group that contains MAT_TRKC, the trucking
						// company used for both gate transactions.
						routing.setRtgGroup(Group.findGroup(grpId));
					} catch (BizViolation inBizViolation) {
						failOnException("", inBizViolation);
					}
				}
			});


			//Trigger DE and RI transactions for container
			cancelTransaction(ctrId, TranSubTypeEnum.DE);
			cancelTransaction(ctrId, TranSubTypeEnum.RI);

			String drvLNbr = getUniqueId("001DR", 3);
			String batNbr = getUniqueId("BRB", 3);
			String drvName = getUniqueId("RDN", 3);

			// The company passed here is the literal MAT_TRKC, the same value as trkcId.
			TestDE de = getDE(drvLNbr, batNbr, drvName, "MAT_TRKC");
			de.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("S OUT").save().proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			TestRI ri = getRI(drvLNbr, batNbr, drvName, "MAT_TRKC");
			ri.includeTask("AttachChsAcc");
			ri.setCtrNbr(ctrId).setOwnChassis().setSealNbr1("S IN").save().proceedToNextStage();
			assertTrueResponseSuccess(ri.getResponse());

			//Asserts
			startHibernateAtYard1111();

			Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			assert (unit != null);

			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(liveUfv);

			// Both visits are read at facility 111: the one completed by the DE and the live one
			// created for the RI.
			UnitFacilityVisit departedUfv = unit.getUfvForFacilityCompletedOnly(getFcy111());
			assertNotNull(departedUfv);

			//locposition of departed ufv should be different from livevisit ufv location position. based on this assertion we can confirm that
			//that the groovy script modified the complex loc for departed ufv location
			assertFalse(liveUfv.getUfvLastKnownPosition().equals(departedUfv.getUfvLastKnownPosition()));

            endHibernate();
		} finally {
            // The finally block runs whether or not an assertion fails. It deletes the notice
            // request by its kept gkey, then looks up and deletes both plugin assets, so they do
            // not persist after this test.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    NoticeRequest nr = (NoticeRequest) _hibernateApi.load(NoticeRequest.class, (Long) nrGkey[0]);
                    _hibernateApi.delete(nr, true);
                    DigitalAsset plugin1 = DigitalAsset.findGroovyClass(groovyPlugin1);
                    DigitalAsset plugin2 = DigitalAsset.findGroovyClass(groovyPlugin2);
                    _hibernateApi.delete(plugin1, true);
                    _hibernateApi.delete(plugin2, true);
                }
            });
        }
	}

    /**
     * A container stowed on an inbound vessel and set to DRAYIN comes in by RI with chassis
     * MATCHS, OOG details and destination ADL. ApplyOogDetails, ApplyPodDestinationToRouting and
     * AttachChsAcc are included. Afterwards the unit must be out of gauge, carry a chassis, and
     * have ADL as its goods destination.
     */
    public void testRIusingStowPlan() {
        final String ctrId = getUniqueId("MATU", 7);
        final String chsId = getUniqueId("MATCHS", 3);
        final String carrierVisitId = getUniqueId("MATVV", 3);
        final String dest = "ADL";
        final String eqTypeId = "2000";
        //  Stow Container->
        FieldChanges[] changes = new FieldChanges[1];
        // The single slot starts null and is filled inside the try block. The stow request after
        // the session reads it.
        changes[0] = null;
        startHibernateAtYard1111();
        // The thread's data source is TESTING for the rest of this session.
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
        try {
            EquipType equipType = EquipType.findOrCreateEquipType(eqTypeId);
            Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            findOrCreateTestChs(chsId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            changes[0] = getVesselStowplanFieldChanges(cv, ctrId, "MAT", equipType);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        // Stow-plans the container through its own request, outside any session.
        BizResponse response = stowPlanContainer(changes[0]);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        try {
            Container ctr = (Container) Container.findContainer(ctrId);
            Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            // The stowed unit's dray status is set to DRAYIN, in a session that closes before the
            // RI runs.
            unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        String drvName = getUniqueId("RIAD", 4);
        String drvLNbr = getUniqueId("RIAL", 4);
        String batNbr = getUniqueId("34", 4);
        String trkcId = getUniqueId("RITRK", 3);


        TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
        ri.includeTask("ApplyOogDetails").includeTask("ApplyPodDestinationToRouting").includeTask("AttachChsAcc");
        // setOogDetails gets 10 and 20 as its first two values and null for the other three. The
        // final check asks only that the unit is out of gauge.
        ri.setCtrNbr(ctrId).setChsNbr(chsId).setOogDetails(10L, 20L, null, null, null).setDestination(dest).save().proceedToNextStage();
        assertTrueResponseSuccess(ri.getResponse());

        startHibernateAtYard1111();
        Container ctr = (Container) Container.findContainer(ctrId);
        Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        assertTrue(unit.isOutOfGuage());
        assertNotNull(unit.getUnitCarriageUe());
        // The destination is read from the unit's goods, not from its routing.
        assertEquals(dest, unit.getUnitGoods().getGdsDestination());

        endHibernate();
    }

    /**
     * Repeats the stow-plan setup of testRIusingStowPlan for a new container and vessel visit, and
     * sets the unit's dray status to DRAYIN. It asserts that the stow request succeeds and that an
     * active unit exists.
     */
    public void testJunkDestInGateTransactions() {
        final String ctrId = getUniqueId("MATU", 7);
        final String chsId = getUniqueId("MTCH", 7);
        final String carrierVisitId = getUniqueId("16036", 3);
        final String eqTypeId = "2000";
        FieldChanges[] changes = new FieldChanges[1];
        changes[0] = null;
        startHibernateAtYard1111();
        // Marks the thread's data source as TESTING before the equipment and visit are created.
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
        try {
            EquipType equipType = EquipType.findOrCreateEquipType(eqTypeId);
            Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            findOrCreateTestChs(chsId);
            CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
            cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            changes[0] = getVesselStowplanFieldChanges(cv, ctrId, "MAT", equipType);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        BizResponse response = stowPlanContainer(changes[0]);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        try {
            Container ctr = (Container) Container.findContainer(ctrId);
            Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

    }

    /**
     * An export unit, received by RE, set OFFSITE and sent out by DE, must stay EXPORT with its
     * newest visit at S10_ADVISED. An RM for that container, with RejectTranAdvisedUnitMismatch
     * included, must then fail with GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH.
     */
    public void testRMwithAdvisedUnitCategoryExport() {

        final String ctrId = getUniqueId("MRMU", 7);
        final String bookingNbr = getUniqueId("16044", 3);

        startHibernateAtYard1111();

        //Create a Container, a Booking and an order item
        findOrCreateTestCtr(ctrId, "2200");

        Booking bkg = getBooking(bookingNbr, "VSL16044");

        EquipType eqtyp = EquipType.findEquipType("2200");

        Container ctr = Container.findContainer(ctrId);

        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());

        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

        // An order item for type 2200 goes on the booking for vessel visit VSL16044, and 99L is
        // passed unchanged.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99L), eqtyp);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        //Do an RE transaction
        String drvName = getUniqueId("REUD", 4);
        String drvLNbr = getUniqueId("REUL", 4);
        String batNbr = getUniqueId("04", 4);
        String trkcId = getUniqueId("REUCO", 3);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        //Offsite it to prep for DE
        startHibernateAtYard1111();
        Unit unit = (Unit) getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert (unit != null);
        try {
            // OFFSITE is set on the unit received by the RE, so that it can go out by DE.
            unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();

        //cancel DE transactions pending for this container
        cancelTransaction(ctrId, TranSubTypeEnum.DE);

        //Do a DE transaction on the Unit that was advised for Export
        drvName = "DEUDN";
        // The DE switches to fixed driver, badge and company values, and the RM below reuses them.
        drvLNbr = "DEULN";
        batNbr = "DEO4";
        trkcId = "DEUCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //Asserts
        startHibernateAtYard1111();
        // Every advised unit for the container is checked. For each, the newest visit at the
        // thread facility must exist and be S10_ADVISED.
        Collection<Unit> advUnitCol = getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));

        for (Unit advUnit : advUnitCol) {
            assert (advUnit != null);
            UnitFacilityVisit liveUfv = advUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assert (liveUfv != null);
            assertNotNull(advUnit);
            //category should remain as EXPORT (As the unit has been advised for EXPORT)
            //even though it got a DE transaction for an IMPORT Unit
            assertTrue(UnitCategoryEnum.EXPORT.equals(advUnit.getUnitCategory()));
            assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(liveUfv.getUfvTransitState()));
        }
        endHibernate();

        //Cancel any pending RM Transaction for this container
        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        //Do RM transaction for the EXPORT unit
        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // RejectTranAdvisedUnitMismatch is the task whose rejection key is asserted below.
        rm.includeTask("RejectTranAdvisedUnitMismatch");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertResponseFailed(rm.getResponse(), RoadPropertyKeys.GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH);
    }

    /**
     * Unlike the export variant, the unit is built straight in the yard as IMPORT and OFFSITE,
     * with no RE, while a booking with a 2200 order item also exists. After the DE, every advised
     * unit for the container must be EXPORT at S10_ADVISED, and the RM must be rejected with
     * GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH.
     */
    public void testRMwithAdvisedUnitCategoryImport() {
        final String ctrId = "IRMU1604411";
        final String eqtypId = "2200";
        final String bookingNbr = "BKGI1604";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();

        //Create a Container, a Booking and an order item
        findOrCreateTestCtr(ctrId, "2200");

        Booking bkg = getBooking(bookingNbr, "VSI16044");

        EquipType eqtyp = EquipType.findEquipType("2200");

        Container ctr = Container.findContainer(ctrId);

        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());

        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(99L), eqtyp);

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The yard unit is built after the booking and order item are in place, in its
                    // own transaction.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        String drvName = "IEUDN";
        String drvLNbr = "IEULN";
        String batNbr = "IMO4";
        String trkcId = "IMUCO";

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        startHibernateAtYard1111();
        //Asserts
        Collection<Unit> advUnitCol = getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        // Each advised unit's newest visit at the thread facility is read and must be S10_ADVISED.
        for (Unit advUnit : advUnitCol) {
            assert (advUnit != null);
            assertTrue(UnitCategoryEnum.EXPORT.equals(advUnit.getUnitCategory()));
            UnitFacilityVisit advUnitUfv = advUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assert (advUnitUfv != null);
            assertTrue(UfvTransitStateEnum.S10_ADVISED.equals(advUnitUfv.getUfvTransitState()));
        }

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        rm.includeTask("RejectTranAdvisedUnitMismatch");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertResponseFailed(rm.getResponse(), RoadPropertyKeys.GATE__UNIT_PREADVISED_TRAN_TYPE_MISMATCH);
    }

    /**
     * An RE that carries OOG dimensions against a booking whose order item is not OOG must fail
     * with GATE__NON_OOG_BOOKING_OOG_FLAG. The container is pre-advised first and already has a
     * damage record, and the RE also carries a damage value object.
     */
    public void testChkSysExcepWithNonOogBkg() {
        //Prerequisites
        // 1. Container Exists
        // 2. Pre-advice
        final String ctrId = "TMTU1539012";
        final String eqtypId = "2000";
        final String bookingNbr = "BKG15390";
        final String carrierVisitId = "VL15390";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);

                // The container is found or created in the same transaction as the purge, and the
                // getMatBizUnit business unit's gkey is set as its equipment operator.
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null;
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });

        startHibernateAtYard1111();
        EquipType type2200 = EquipType.findEquipType("2000");
        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assertNotNull(bkg);
        EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 10L, type2200);
        // The order item is explicitly not OOG, which is the condition the rejection depends on.
        eqboi.setEqoiIsOog(false);
        endHibernate();

        // The container is pre-advised for export against the booking and equipment type. Only
        // their gkeys are used after the session closed.
        BizResponse response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkg.getEqboGkey(), type2200.getEqtypGkey()));
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        Container ctr = Container.findContainer(ctrId);

        //Attach Damages..

        EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);

        // The pre-advised unit is the active unit for the container, and the damages are attached
        // to it.
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assert unit != null;

        Long dmgsGkey = null;
        try {
            EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);

            // A UnitEquipDamages holder gets one MAJOR ROTTING item on the PANEL component, timed
            // now. Its gkey is read right after construction and reused in the transaction damage
            // record.
            UnitEquipDamages damages = new UnitEquipDamages();
            dmgsGkey = damages.getDmgsGkey();
            damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

            unit.attachDamages(ctr, damages);
        }

        catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //This sort of Damage VAO is coming in RE event.
        EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING", "Rotting", null);
        // The transaction damage is a ValueObject named UnitEquipDamageItem. Its fields are keyed
        // by InventoryField: the type and component primary keys, MINOR severity and the damages
        // gkey.
        ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
        trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgTypeTwo.getPrimaryKey());
        trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
        trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
        trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);

        ValueHolder[] ctrdmgvao = {trandmgvao};
        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "RE1593";
        String drvLNbr = "S1593";
        String batNbr = "1593";
        String trkcId = "TRK15930";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S1", null, null, null)
                .setBkg(bkg)
                .setDamageVao(ctrdmgvao)
                .setOogDetails(10L, null, 15L, 20L, null)
                .save().proceedToNextStage();

        assertResponseFailed(re.getResponse(), RoadPropertyKeys.GATE__NON_OOG_BOOKING_OOG_FLAG);
    }

    /**
     * An RM with PlaceTestUnitIntoYard excluded must leave the visit at S30_ECIN. Rectifying that
     * visit to S40_YARD, while keeping the unit's visit state, must then record a UNIT_RECTIFY
     * event on the unit.
     */
    public void testRMandRectifyWithUnitReceiveEvent() {
        final String ctrId = "MRMU1599233";
        final String eqtypId = "2200";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();
        findOrCreateTestCtr(ctrId, eqtypId);
        endHibernate();

        String drvName = "RMURE";
        String drvLNbr = "RMURN";
        String batNbr = "RMUR";
        String trkcId = "RMURCO";

        cancelTransaction(ctrId, TranSubTypeEnum.RM);

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
        // With this task excluded, the check below expects the visit to stay at S30_ECIN, which
        // gives the rectify a step from S30 to S40.
        rm.excludeTask("PlaceTestUnitIntoYard");
        rm.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());

        //Validating UFV is in S30 state.
        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assert unit != null;

        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert ufv != null;

        Long ufvGkey = ufv.getUfvGkey();
        assertEquals(UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());

        // The unit's visit state is read now and passed unchanged into the rectify, so only the
        // transit state changes.
        UnitVisitStateEnum visitState = ufv.getUfvUnit().getUnitVisitState();

        endHibernate();

        FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S40_YARD, visitState);

        // The rectify is run against the one kept visit gkey, after the session has ended.
        BizResponse rectifyResp = rectifyUnit(rectifyChanges, new Serializable[]{ufvGkey});
        assertTrueResponseSuccess("Rectify Unit failed", rectifyResp);

        //Validating the rectify event was recorded for the unit.
        startHibernateAtYard1111();
        unit = reloadUnitById(ctrId);
        // The event is looked up on the unit reloaded in a new session after the rectify request.
        assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_RECTIFY, unit));
        endHibernate();
    }

    /**
     * Imports an auto-update rule named EB PS: CITY WIDE from an SNX file. An RE to OAK is then
     * run against a booking whose shipper is CITY WIDES and whose destination is OAK. Afterwards
     * the unit's special stow must be SP.
     */
    public void testAutoUpdateRule() {
        final String ctrId = "MARU1236547";
        final String eqtypId = "2200";
        final String bookingNbr = "BKG16125";
        final String specialStowSp = "SP";
        final String shipperCityWides = "CITY WIDES";
        final String destOak = "OAK";
        final String autoRuleName = "EB PS: CITY WIDE";

        //Setting Up Container and Booking and Shipper
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        // A one-element array carries the booking out of the anonymous callback to the RE.
        final Booking[] bkg = new Booking[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType eqtype = EquipType.findOrCreateEquipType(eqtypId);
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null;
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());

                // Special stow SP and shipper CITY WIDES are found or created, so the rule and the
                // final check can refer to them.
                SpecialStow.findOrCreateSpecialStow("SP");
                Shipper.findOrCreateShipperByName("CITY WIDES");

                // The vessel visit id is AUR followed by the booking number from its fourth
                // character on: BKG16125 gives substring 16125, so the id is AUR16125.
                bkg[0] = getBooking(bookingNbr, "AUR" + bookingNbr.substring(3, bookingNbr.length()));
                // The shipper is set, and the destination becomes OAK while the booking keeps its
                // current origin.
                bkg[0].updateEqoShipper("CITY WIDES");
                bkg[0].updateOriginAndDestination(bkg[0].getEqoOrigin(), "OAK");

                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 99L, eqtype);
            }
        });

        importSnxFromFile("snxCreateAutoUpdateRuleCITYWIDE.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();
        assertNotNull("no auto-update-rule by name <" + autoRuleName + ">",
                AutoUpdateRule.findAutoUpdateRule(autoRuleName));
        endHibernate();

        String drvName = "REAUR";
        String drvLNbr = "REURN";
        String batNbr = "REAU";
        String trkcId = "REAURTRKC";

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S1", null, null, null)
                .setBkg(bkg[0])
                .setDestination("OAK")
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        //Check if SpecialStowFactor Set or not.
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        SpecialStow stowSp = SpecialStow.findSpecialStow("SP");

        assert ufv != null;
        // SP must have been set on the unit during the RE, which is the effect the test expects
        // from the imported rule.
        assertEquals(stowSp, ufv.getUfvUnit().getUnitSpecialStow());

        endHibernate();
    }

    /**
     * An exported unit is received by RE and set to dray status RETURN. It then goes out by DE
     * with a newly banned trucking company, MATBNTCO. The DE must fail with GATE__TRKC_BANNED,
     * even though a truck visit exists for that company.
     */
    public void testDrayOffWithBannedTrkc() {
        final String ctrId = "TBBU1621900";
        final String eqtypId = "2000";
        final String bookingNbr = "BKG16219";
        final String carrierVisitId = "VL16219";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);

                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert ctr != null : "Unfortunately container is null";

                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert matBizUnit != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });

        startHibernateAtYard1111();
        final EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "BNODN";
        String drvLNbr = "BNOLN";
        String batNbr = "BNO4";
        String trkcId = "BNTCO";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId)
                .setOwnChassis()
                .setGrossWt(GROSS_WEIGHT)
                .setSealValues("S IN", null, null, null)
                .setBkg(bkg)
                .save().proceedToNextStage();

        assertTrueResponseSuccess(re.getResponse());

        // Gate returns
        startHibernateAtYard1111();

        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNotNull(unit);

        try {
            // RETURN dray status is set between the RE and the DE.
            unit.updateDrayStatus(DrayStatusEnum.RETURN);
        } catch (BizViolation inBizViolation) {
            failOnException("update Draystatus failed...", inBizViolation);
        }

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.DE);


        String newDrvName = "DOBDN";
        String newDrvLNbr = "DOBLN";
        String newBatNbr = "DB34";
        String banTrkcId = "MATBNTCO";

        final Long[] trkcGkey = new Long[1];
        //creating trucking company and changing it to banned.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The company is created, its gkey is kept for the truck visit lookup, and its
                // status is set to BANNED in the same transaction.
                TruckingCompany trkc = createTruckingCompany("MATBNTCO");
                trkcGkey[0] = trkc.getBzuGkey();
                trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.BANNED);
            }
        });

        // Gate returns .. Banned
        TestDE de = getDE(newDrvLNbr, newBatNbr, newDrvName, banTrkcId);
        // getDE is called only after the ban, so the truck visit is built for a banned company.
        assertNotNull(de);

        //proceeds to condition TrkcIsNotBannedCondition
        startHibernateAtYard1111();
        // The lookup passes the company id as the truck id, the kept company gkey and 1. A truck
        // visit found here shows that the rejection comes at the DE stage itself.
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(banTrkcId, trkcGkey[0], 1);
        assertNotNull("TruckVisitDetails is null for Id " + banTrkcId, tvdtls);
        endHibernate();

        de.setCtrNbr(ctrId).setOwnChassis().save().proceedToNextStage();
        // The DE runs on the container's own chassis, and the ban must reject it.
        assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_BANNED);
    }

    /**
     * Subscribes a Groovy notice to UNIT_POWER_CONNECT for the container that prints the event's
     * TempRequiredInC and TempRequiredInF properties. It then sets reefer requirements on a
     * power-requiring unit of type R20 and switches power on and then off. Only the success of the
     * MessageCollectors is asserted.
     */
    public void testUnitMeasurementInCandF() {
        final String ctrId = "MTFC1234987";
        final String eqtypId = "R20";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clear any container active or otherwise with this ID
                purgeUnitsByEqId(ctrId);
                // Old notice requests for this container are purged along with its units, because
                // every run creates a new one.
                purgeNoticeRequestWithId(ctrId);
            }
        });

        // invoke returns a MessageCollector for the callback, which assertTrueResponseSuccess then
        // checks.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_POWER_CONNECT);
                NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "notice.user@mail.example");
                nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Get TempReqd in F through UnitTesting...");
                //To get the update From C to F or F to C.
                String groovyCode =
                        "api.log(\"EVENT_PROPS: \" + event.event.properties)\n\n" +
                        "def unit = event.getEntity(); \n" +
                        "api.log(\"TempReqdInF: to get ReqdTemp in C and F - Unit Testing- start.\" + unit.getFieldValue(\"unitId\"));\n" +
                        "def reqTempC = event.getProperty('TempRequiredInC');\n" +
                        "def reqTempF = event.getProperty('TempRequiredInF');\n" +
                        "println(\"reqTempC***\"+reqTempC);\n" +
                        "println(\"reqTempF***\"+reqTempF);";
                // The template is Groovy. It reads the entity and the two temperature properties
                // of the event, and logs and prints them.
                nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
            }
        });
        assertTrueResponseSuccess(mc);
        //findOrCreate EqtypReefer
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType rfrEqtype = EquipType.findOrCreateEquipType(eqtypId);
                // The R20 type is flagged temperature controlled before the container is found or
                // created with it.
                rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
                findOrCreateTestCtr(ctrId, eqtypId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    Equipment eq = unit.getPrimaryEq();
                    assert eq != null;
                    // The primary equipment is upgraded to the R20 type with USER_LCL as its
                    // source.
                    eq.upgradeEqType(eqtypId, DataSourceEnum.USER_LCL);
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    //updateRequiresPower to true so that the unit will be added to UnitReeferList
                    unit.updateRequiresPower(Boolean.TRUE);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        //Update Unit ReeferRequirements so that subscribed formula calculates the reqdTempInF
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                // ensureGoods supplies the goods record. A new ReeferRqmnts holding a required 5.0
                // C and limits of 1.0 and 20.0 C is set on it.
                GoodsBase goods = unit.ensureGoods();
                ReeferRqmnts rqmnts = new ReeferRqmnts();
                rqmnts.setRfreqTempRequiredC(5.0d);
                rqmnts.setRfreqTempLimitMinC(1.0d);
                rqmnts.setRfreqTempLimitMaxC(20.0d);
                goods.setGdsReeferRqmnts(rqmnts);
            }
        });
        //updateOnPowerStatus to true
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                try {
                    // Power goes on with the flags true, false, true. After the pause, power goes
                    // off with false, false, true, each change in its own transaction.
                    unit.updateOnPowerStatus(true, false, true);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(mc);
        // A pause separates the power-on transaction from the power-off transaction.
        sleep(2);
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);
                //updateOnPowerStatus to false
                try {
                    unit.updateOnPowerStatus(false, false, true);
                }
                catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }
/**
     * Test dray off of an export container whose dray status was set to TRANSFER.
     * <p/>
     * Created BKG and EQ, RE, set dray status, DE and verify that an advised
     * unit exists for the ctr at the other yard.
     */

    public void testDrayOffWithDrayStatusTransferForExport() {

        // A container is received by RE against a booking, its dray status is set to TRANSFER, and
        // it goes out by DE on its own chassis with seal SEALOUT. The yard 1121 session then needs
        // at least one advised unit for it.
        final String ctrId = "METU1653509";
        final String eqTypeId = "2000";
        final String carrierVisitId = "16535MDT";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId("METU1653509");
            }
        });

        String bookingNbr = "METUBKG";
        Container ctr = null;

        startHibernateAtYard1111();

        Booking bkg = getBooking(bookingNbr, "16535MDT");

        endHibernate();
        // The booking is fetched in one session, and the order item and container are built in a
        // second.
        startHibernateAtYard1111();
        EquipType eqtype = EquipType.findOrCreateEquipType(eqTypeId);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, eqtype);
        try {
            ctr = Container.findOrCreateContainer(ctrId, eqTypeId, DataSourceEnum.TESTING);
            EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
            eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
            eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        cancelTransaction("METU1653509", TranSubTypeEnum.RE);

        String drvName = "METCTR";
        String drvLNbr = "METLN2";
        String batNbr = "MET1";
        String trkcId = "TRKCMET";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr("METU1653509").setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null)
          .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        startHibernateAtYard1111();
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);

        assertNotNull(unit);
        try {
            // TRANSFER dray status is set between the RE and the DE.
            unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        cancelTransaction("METU1653509", TranSubTypeEnum.DE);

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);

        de.setCtrNbr("METU1653509").setOwnChassis().setSealNbr1("SEALOUT").save().proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());


        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container advCtr = Container.findContainer("METU1653509");
                // The container is found by id in the 1121 session, and the advised-unit search
                // runs over that session's complex.
                assertFalse(getFndr().findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), advCtr).isEmpty());

            }
        });

    }
    /**
     * Test if receive empty after code refactoring
     */

    public void testReceiveEmptyAfterCodeRefactor() {
        // An RM with SelectOrderItemForRcvCtr included must receive a container operated and owned
        // by the getMatBizUnit business unit, against booking BKGTE and its 2000 order item.
        String ctrId = "RMRU1235698";
        String eqTypeId = "2000";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId("RMRU1235698");
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr;
                try {
                    // The container is found or created with type 2000 and the TESTING source. Its
                    // equipment state then gets the business unit as operator and owner.
                    ctr = Container.findOrCreateContainer(ctrId, "2000", DataSourceEnum.TESTING);
                    EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
                    eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
                    eqs.upgradeEquipmentOwner(getMatBizUnit(), DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findEquipType("2000");

        Booking bkg = getBooking("BKGTE", "VSLTE");

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        // endTransactionAndSession closes this session, where most other tests use endHibernate.
        endTransactionAndSession();
        cancelTransaction("RMRU1235698", TranSubTypeEnum.RM);

        String drvName = "RMTE";
        String drvLNbr = "RMTEN";
        String batNbr = "RMTE";
        String trkcId = "RMTECO";

        TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);

        rm.includeTask("SelectOrderItemForRcvCtr");
        // The RM names the booking, and the included task picks the order item from it.
        rm.setCtrNbr("RMRU1235698").setOwnChassis().setBkg(bkg).save().proceedToNextStage();

        assertTrueResponseSuccess(rm.getResponse());
    }


    /**
    *Test Booking discrepant flow for a Domestic booking changed to Export after the receive (RE)
    */

    public void testBookingDiscrepanciesWithDomesticBkgRE() {

        // A container received by RE against a DOMESTIC booking keeps its unit when the booking's
        // category changes to EXPORT afterwards. Every visit listed for vessel visit VLRE229 must
        // belong to that unit.
        String ctrId = "KG1569299";
        String eqtypId = "2000";
        String bookingNbr = "BKGRE229";
        String carrierVisitId = "VLRE229";

        startHibernateAtYard1111();
        // The purge runs inside an explicit session here rather than in a callback.
        purgeUnitsByEqId("KG1569299");
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert (ctr != null);
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert (matBizUnit != null);
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });
        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assert (bkg != null);
        // The booking category is set to DOMESTIC before the RE, and its gkey is kept for the
        // later update.
        bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
        Long bkgGkey = bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "DBKDN";
        String drvLNbr = "DBKLN";
        String batNbr = "DBO4";
        String trkcId = "DBKTCO";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("DomesticBkg", null, null, null)
                .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
        // updateBooking changes EQO_CATEGORY to EXPORT after the RE has already received the unit.
        assertTrueResponseSuccess(updateBooking(fcs, bkgGkey));
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);

        CarrierVisit cv = CarrierVisit.findVesselVisit(getFcy111(), "VLRE229");
        // getUfvList returns the visits of vessel visit VLRE229 at facility 111. Each one's unit
        // must equal the reloaded container unit.
        List<UnitFacilityVisit> ufvList = getUfvList(cv.getCvGkey());

        for (UnitFacilityVisit ufv : ufvList) {
            Unit discUnit = ufv.getUfvUnit();
            assertEquals(unit, discUnit);
        }
        endHibernate();
    }

    /**
    * Test Ctr category change from Domestic to export and check whether UFV is discrepant and unit update in UFV or not,Unit freight
    * Kind should not update during Category update from Domestic to Export.
    */

    public void testCtrCategoryWithDomesticBkgRE() {

        // After an RE against a DOMESTIC booking, the unit is FCL and DOMESTIC. Changing the
        // booking to EXPORT must update only the booking: the unit stays FCL and DOMESTIC, and the
        // visits for vessel visit RECT805 all belong to that unit.
        String ctrId = "BKG2080599";
        String eqtypId = "2000";
        String bookingNbr = "REBGCT20";
        String carrierVisitId = "RECT805";

        startHibernateAtYard1111();
        purgeUnitsByEqId("BKG2080599");
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Container ctr = findOrCreateTestCtr(ctrId, eqtypId);
                assert (ctr != null);
                ScopedBizUnit matBizUnit = getMatBizUnit();
                assert (matBizUnit != null);
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
            }
        });
        startHibernateAtYard1111();

        EquipType eqType2000 = EquipType.findOrCreateEquipType(eqtypId);

        Booking bkg = getBooking(bookingNbr, carrierVisitId);
        assert (bkg != null);
        // DOMESTIC is set on the booking before the RE, and its gkey is kept for the later update
        // and reload.
        bkg.setFieldValue(OrdersField.EQO_CATEGORY, UnitCategoryEnum.DOMESTIC);
        Long bkgGkey = bkg.getEqboGkey();

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, eqType2000);

        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = "BCTN";
        String drvLNbr = "BCTN";
        String batNbr = "B80";
        String trkcId = "BCTCT";

        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("DomesticBkg", null, null, null)
                .setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);
        // Straight after the RE, the unit is FCL and DOMESTIC.
        assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));
        assertTrue(UnitCategoryEnum.DOMESTIC.equals(unit.getUnitCategory()));
        endHibernate();

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(OrdersField.EQO_CATEGORY, UnitCategoryEnum.EXPORT);
        // The booking category changes to EXPORT through updateBooking, after the unit was
        // received.
        assertTrueResponseSuccess(updateBooking(fcs, bkgGkey));
        startHibernateAtYard1111();
        unit = reloadUnitById(ctrId);
        //In the create unit FreightKind got FCL
        assertTrue(FreightKindEnum.FCL.equals(unit.getUnitFreightKind()));

        //In the create unit Category got DOMESTIC
        assertTrue(UnitCategoryEnum.DOMESTIC.equals(unit.getUnitCategory()));

        // The booking is loaded by gkey to confirm that the update reached the booking, while the
        // unit still reads DOMESTIC.
        bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
        //After the update the booking category is EXPORT
        assertTrue(UnitCategoryEnum.EXPORT.equals(bkg.getEqoCategory()));


        endHibernate();


        startHibernateAtYard1111();
        unit = reloadUnitById(ctrId);
        CarrierVisit cv = CarrierVisit.findVesselVisit(getFcy111(), "RECT805");
        List<UnitFacilityVisit> ufvList = getUfvList(cv.getCvGkey());

        for (UnitFacilityVisit ufv : ufvList) {
            Unit discUnit = ufv.getUfvUnit();
            assertEquals(unit, discUnit);
        }
        endHibernate();
    }


    /**
     * A container is pre-advised as an MTY storage empty at yard 1121 against an ERO, then
     * received by RE at yard 1111 against an FCL export booking. Two Unit rows must then carry its
     * id.
     */
    public void testCopyOfEvntHistoryFrmOneFcyToAnotherFcy() {

        final String ctrId = getUniqueId("SPTU", 7);
        final String eroNumber = getUniqueId("ER22875", 2);

        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Units for this id are purged across complex 11, and any ERO found for this
                // number and the MAT line is deleted with carefulDelete.
                purgeUnitsByEqId(ctrId, getCpx11());
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
                ArgoUtils.carefulDelete(ero);
            }
        });
        final Long[] eqoiGkey = new Long[1];
        sessionForYard1121().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

                    EquipmentReceiveOrder ero =
                            EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY);
                    assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);

                    // The ERO gets an order item of the basic 4200 type, with 12L passed
                    // unchanged. Its gkey is kept for the storage pre-advise.
                    final EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, 12L, getBasic4200EquipType());
                    eqoiGkey[0] = eqboi.getEqboiGkey();


                } catch (BizViolation inBizViolation) {
                    fail("unable to create ERO" + inBizViolation);
                }

            }
        });
        sessionForYard1121();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
        endHibernate();
        // assignPreAdvisedStorageEmpty pre-advises the container against the ERO item as the 1121
        // test user. The field changes carry only the primary equipment id.
        BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
        assertTrueResponseSuccess(response);

        sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                Equipment eq = Equipment.findEquipment(ctrId);
                assertNotNull(eq);

                // The first advised unit found in complex 11 must be STORAGE and MTY.
                Unit unit = (Unit) getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
            }
        });

        final String vesselVisitId = getUniqueId("EUV1", 3);
        final String bookingNbr = getUniqueId("EOBKG", 3);

        startHibernateAtYard1111();
        final Facility fcy1 = getFcy111();
        RoutingPoint currentPort = fcy1.getFcyRoutingPoint();



         // The vessel visit at facility 111 takes the generated id as its visit id and in two more
         // slots, and the remaining ids are generated as well.
         CarrierVisit vv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "FRIT2", "MAT",
            vesselVisitId, vesselVisitId, vesselVisitId,
            getUniqueId("EUL1", 3), getUniqueId("EU2", 3), getUniqueId("IB", 3), getUniqueId("OB", 3), null);

        vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC", "BOS"});
        vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC", "BOS"});
        // The last itinerary call is at facility 111's own point.
        vv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[0]);


        Container ctr = findOrCreateTestCtr(ctrId, "2200");
        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
        // The container's equipment state gets the getMatBizUnit business unit as operator.
        eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
        endHibernate();

        final Serializable[] bkgGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = reloadCv(vv.getCvGkey());

                Booking bkg = null;
                try {
                    // The booking is FCL on the new vessel visit, with facility 112's point and
                    // getRoutingPoint4 as routing points, and an order item of the basic 4200
                    // type.
                    bkg = Booking.findOrCreateBooking(bookingNbr, getMatBizUnit(), cv, FreightKindEnum.FCL,
                        getFcy112().getFcyRoutingPoint(), getRoutingPoint4(), null);
                    EquipmentOrderItem.findOrCreateOrderItem(bkg, 99L, getBasic4200EquipType());
                    bkgGkey[0] = bkg.getEqboGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();

        // hydrate loads the booking by its kept gkey, so the RE gets an entity read from a
        // session.
        Booking bkg = Booking.hydrate(bkgGkey[0]);
        endHibernate();

        cancelTransaction(ctrId, TranSubTypeEnum.RE);

        String drvName = getUniqueId("EUD", 2);
        String drvLNbr = getUniqueId("EUL", 2);
        String batNbr = getUniqueId("EUB", 2);
        String trkcId = getUniqueId("EOBCO", 3);


        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        // PlanUnitIntoYard is excluded for this RE.
        re.excludeTask("PlanUnitIntoYard");
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S1", null, null, null).
                setBkg(bkg).save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // Counts every Unit row with this id, with no facility filter. The storage unit
                // advised at 1121 and the unit received at 1111 make two.
                DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));

                int unitCount = _hibernateApi.findCountByDomainQuery(dq);
                assertEquals(2, unitCount);
            }
        });

    }

	/**
	 * Attaching a chassis to a container unit that is not yet in the yard, while a vessel discharge
	 * work instruction is planned for it, must fail.
	 *  1.) Create a yard-born chassis unit.
	 *  2.) Stow-plan the container on an inbound vessel visit.
	 *  3.) Create a planned vessel discharge WI for the container.
	 *  4.) Attach the chassis to the container.
	 *  Expected Results:  Assert errorcode is returned
	 */
	public void testAttachChsToUnitNotInYrdAllowVesselDsch() {

		// Ids come from getUniqueId, so nothing is purged first.
		final String ctrId = getUniqueId("AACU", 7); 
		final String chsId = getUniqueId("ACHU", 7); 
		String eqTypeId = "2000";
		String carrierVisitId = getUniqueId("ACT", 5); // vessel visit id

		final Serializable[] unitGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					findOrCreateTestContainer(ctrId, "2000"); // twenty foot equipment type.
					Chassis chs = findOrCreateTestChs(chsId);
					// The chassis becomes a yard-born unit at this facility at position DB, with
					// 14138 as the last argument.
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14138");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Create the ib vessel visit
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
		// The vessel visit is moved to INBOUND before the stow plan fields are built.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", "123456", "HJH", "OAK");
		endHibernate();

		BizResponse stowResp = stowPlanContainer(changes);
		assertTrueResponseSuccess(stowResp);

		final Serializable[] uyvGkey = new Serializable[1];
		// Find the container unit
		startHibernateAtYard1111();
		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		// The container unit's gkey is kept for invokeAttachEquipment, which runs after this
		// session ends.
		unitGkey[0] = ctrUnit.getUnitGkey(); // for the attach call

		// Find the active UFV for the container
		final UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		// The yard visit for yard 1111 is taken from the active facility visit, and its gkey is
		// what the work instruction is created on.
		final UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
		uyvGkey[0] = uyv.getUyvGkey(); // for the create WI call
		endHibernate();

		// Create a planned vessel discharge WI
		createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED);

		// With a planned vessel discharge instruction on the container, the attach as CARRIAGE
		// must fail with CANNOT_ATTACH_POS_LOC_TYPE_INVALID.
		BizResponse resp = invokeAttachEquipment(chsId, unitGkey[0], EqUnitRoleEnum.CARRIAGE);
		assertResponseFailed(resp, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
	}
	
	/**
	 * Preadvise an empty storage unit at 1.1.2 using an ERO
	 * Preadvise the same container for export against a booking at 1.1.1
	 * Cancel the RE transaction and complete the RE stage for the container
	 * 
	 * Expected results:  Two units exist for this container
	 * 
	 */
	public void testCopyEvntHistoryFrmOneFcyToAnotherViaPreadvise() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Units are purged across complex 11, and any ERO for this number and the MAT line
				// is deleted.
				purgeUnitsByEqId(ctrId, getCpx11());
				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eqoiGkey = new Long[1];
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		// The ERO order item uses the basic 4200 type, with 12 as the value passed,
		    		// and its gkey is kept.
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
		});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		// The storage pre-advise runs at 1121 as that yard's test user and must succeed.
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Equipment eq = Equipment.findEquipment(ctrId);
				assertNotNull(eq);
                // The first advised unit for the equipment in complex 11 must be STORAGE and MTY.
                Unit unit =  (Unit)getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
			}
		});
		
		// Create the vessel visit at facility 1.1.1
		final String vesselVisitId = getUniqueId("EUV1", 3); 
		final String bookingNbr = getUniqueId("EOBKG", 3);
		
		startHibernateAtYard1111();
		
		Facility fcy1 = getFcy111();
		RoutingPoint currentPort = fcy1.getFcyRoutingPoint();
		// The vessel visit is created at facility 111, with its last itinerary call at facility
		// 111's own point.
		CarrierVisit vv = getVvFinder().createTestVesselVisit(fcy1, "JCLASS", "FRIT2", "MAT", vesselVisitId, vesselVisitId, 
				vesselVisitId, getUniqueId("EUL1", 3), getUniqueId("EU2", 3), getUniqueId("IB", 3), getUniqueId("OB", 3), null);
		
		vv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("AKL", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall("KHH", "1", "H", new String[]{"NYC","BOS"});
		vv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{});
		
		Container ctr = findOrCreateTestCtr(ctrId, "4200"); // Forty foot equipment type.
		EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
		eqs.upgradeEquipmentOperator(getMatBizUnit(), DataSourceEnum.TESTING);
		
		endHibernate();
		
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = reloadCv(vv.getCvGkey());

				try {
					// The booking is FCL on this vessel visit, with facility 111's point and
					// getRoutingPoint4 as routing points, and a basic 4200 order item.
					Booking bkg = Booking.findOrCreateBooking(bookingNbr, getMatBizUnit(), cv, FreightKindEnum.FCL, 
							getFcy111().getFcyRoutingPoint(), getRoutingPoint4(), null);
					EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(99), getBasic4200EquipType());
					
					bkgGkey[0] = bkg.getEqboGkey();
					
					// The 4200 type's gkey is kept for the export pre-advise fields.
					EquipType eqType = EquipType.findOrCreateEquipType("4200");
					eqTypeGkey[0] = eqType.getEqtypGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		
		// The same container is pre-advised for export at facility 111 while the storage
		// pre-advise at 1121 still stands.
		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]));
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		// The booking is read back by number and vessel visit id so that the RE receives an entity
		// from a session.
		Booking bkg = getBooking(bookingNbr, vesselVisitId);
		endHibernate();
		
		cancelTransaction(ctrId, TranSubTypeEnum.RE);
		
		// Create a driver, truck and complete a full transaction.
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		re.excludeTask("PlanUnitIntoYard");
		re.setCtrNbr(ctrId)
			.setOwnChassis()
			.setGrossWt(GROSS_WEIGHT)
			.setSealValues("S1", null, null, null)
			.setBkg(bkg)
			.save()
			.proceedToNextStage();
		assertTrueResponseSuccess(re.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));
				
				int unitCount = _hibernateApi.findCountByDomainQuery(dq);

				// Two Unit rows must carry this id, counted with no facility filter.
				assertEquals(2, unitCount);
			}
		});
	}
	
	/**
	 * Preadvise an empty storage unit at 1.1.2, then turn the export preadvise at 1.1.1 into an
	 * import dray-in and receive it.
	 * Expected results:
	 * Two units exist for this container
	 */
	public void testAdvisedStorageVsImportDrayInMultiFcy() {
		
		// Ids come from getUniqueId. The storage pre-advise at 1121 and the booking at 1111 are
		// made separately.
		final String ctrId = getUniqueId("ASIU", 7);
		final String eroNbrFcy112 = getUniqueId("ER23389", 2);
		String eqTypId = "4200";
		
		final String vvIdFcy111 = getUniqueId("WRT1", 3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// This purge passes no complex, unlike the 11-complex purge in the sibling tests.
				purgeUnitsByEqId(ctrId);
				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNbrFcy112, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eqoiGkey = new Long[1];
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNbrFcy112, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
		});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Equipment eq = Equipment.findEquipment(ctrId);
				assertNotNull(eq);
                Unit unit =  (Unit)getFndr().findAdvisedUnitsUsingEq(getCpx11(), eq).iterator().next();
                assertTrue(UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()));
                assertTrue(FreightKindEnum.MTY.equals(unit.getUnitFreightKind()));
			}
		});
		
		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];
		// Find the booking at 1.1.1 and add an order item to it
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The booking is found or created at yard 1111 by number and vessel visit id. A
				// 4200 order item is added with 10 passed, and the type's gkey is kept.
				Booking bkg = getBooking(bkgNbrFcy111, vvIdFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				eqTypeGkey[0] = eqType.getEqtypGkey();
				EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(10), eqType);
			}
		});
		
		// The container is pre-advised for export at 1111 against that booking and type.
		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]));
		assertTrueResponseSuccess(response);
		
		startHibernateAtYard1111();
		Booking bkg = Booking.hydrate(bkgGkey[0]);
		try {
			// The export pre-advised unit is switched to IMPORT with dray status DRAYIN before the
			// RI receives it.
			Unit unit = reloadUnitById(ctrId);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateDrayStatus(DrayStatusEnum.DRAYIN);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
		
		// Receive the import
		cancelTransaction(ctrId, TranSubTypeEnum.RI);
		
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		// The RI receives the container on its own chassis against the booking, with seal S1.
		ri.setCtrNbr(ctrId)
			.setOwnChassis()
			.setBkg(bkg)
			.setSealNbr1("S1")
			.save()
			.proceedToNextStage();
		
		assertTrueResponseSuccess(ri.getResponse());
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, ctrId));
				
				// All Unit rows with this id are listed, with no facility filter, and exactly two
				// must exist.
				List<Unit> units = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertEquals(2, units.size());
			}
		});
	}
	
	/**
	 * Create an MTY storage unit in the yard at 1.1.1 and preadvise it into 1.1.2 using an ERO.
	 * Then deliver it out of 1.1.1 against a booking.
	 * Expected Results:
	 * The preadvised visit at 1.1.2 stays in INBOUND state
	 */
	public void testDepartPadvMtyFromFcyToOtherUsingEro() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		
		final String vvIdFcy111 = getUniqueId("WRT1",3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);			
		String eqTypId = "4200";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId, getCpx11());
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The container is made a yard unit at 1111, at position B11.1, with the
					// generic truck visit and the booking's vessel visit as its carriers, and
					// becomes STORAGE and MTY.
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD,
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						getVesselVisit(vvIdFcy111), "B11.1");
					 Unit unit = ufv.getUfvUnit();
					 unit.updateCategory(UnitCategoryEnum.STORAGE);
                     unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {				
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				EquipmentReceiveOrder ero = findEroByNbrAndLine(eroNumber, line);
				ArgoUtils.carefulDelete(ero);
			}
		});
				
		final Long[] eroEqoiGkey = new Long[1];		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
		    		LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
		    		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(eroNumber, line, FreightKindEnum.MTY); 
		    		assertNotNull("No EquipmentReceiveOrder (ERO) found", ero);
		    		EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, new Long(12), getBasic4200EquipType());
		    		
		    		eroEqoiGkey[0] = eqboi.getEqboiGkey();
				} catch (BizViolation inBizViolation) {
					fail("unable to create ERO" + inBizViolation);
				}
			}
			});
		
		sessionForYard1121();
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, ctrId);
		endHibernate();
		
		// The storage pre-advise runs at 1121 against the ERO item.
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(getTestUserContextAtYrd1121(), changes, eroEqoiGkey[0]);
		assertTrueResponseSuccess(response);
		
		final Serializable[] ufvFcy2Gkey = new Serializable[1];
		// extractUfvGkeyFromResponse takes the new 1121 visit's gkey from the response. The final
		// check reads that visit.
		ufvFcy2Gkey[0] = extractUfvGkeyFromResponse(response);

		// Any DM left for this container is cancelled before the booking is prepared.
		cancelTransaction(ctrId, TranSubTypeEnum.DM);
		
		// Find the booking for the export container to be used in the DM transaction
		final Serializable[] bkgGkey = new Serializable[1];
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Booking bkg = getBooking(bkgNbrFcy111, vvIdFcy111);
				assertNotNull(bkg);
				bkgGkey[0] = bkg.getEqboGkey();
				
				EquipType eqType = EquipType.findOrCreateEquipType("4200");
				// A 4200 order item is added to the 1111 booking, with 10 passed.
				EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(10), eqType);
				
				// mark the vessel visit as a common carrier.
				CarrierVisit cv = bkg.getEqoVesselVisit();
				cv.getCvCvd().setFieldValue(VesselField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
			}
		});
		
		startHibernateAtYard1111();
		Booking bkg = Booking.hydrate(bkgGkey[0]);
		endHibernate();
		
		final String drvName = getUniqueId("EUD", 2);
		final String drvLNbr = getUniqueId("EUL", 2);
		final String batNbr = getUniqueId("EUB", 2);
		final String trkcId = getUniqueId("EOBCO", 3);
		
		TestDM dm = getDM(drvLNbr, batNbr, drvName, trkcId);
		// The DM delivers the container against the booking on its own chassis, with a note of
		// QACTR# plus the container id.
		dm.setCtrNbr(ctrId)
			.setBkg(bkg)
			.setOwnChassis()
			.setNotes("QACTR#" + ctrId)
			.save()
			.proceedToNextStage();
		assertTrueResponseSuccess(dm.getResponse());
		
		sessionForYard1121().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The 1121 visit is hydrated by its kept gkey and must still be S20_INBOUND after
				// the DM at 1111.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvFcy2Gkey[0]);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
			}
		});
	}

	/**
	 * Three containers of type 2000 are operated by the MAT line, and the booking's order item is
	 * created with 1 passed as its second argument. The RE for the first container must succeed,
	 * the RE for the second must fail with GATE__BKG_QTY_EXCEEDED, and assigning the booking to
	 * the yard-born third unit must fail with
	 * ERRKEY__CANNOT_RECEIVE_OR_ADVISE_CONTAINERS_BOOKING_QTY_MET.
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
					// LINEOP_ORDER_ITEM_NOT_UNIQUE is set false on the MAT line on each pass of
					// the loop, and the line's gkey becomes each container's equipment operator.
					matLine.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, Boolean.FALSE);
					ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matLine.getBzuGkey());
				}
			}
		});

		final Serializable ufvGkey[] = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Container ctr = Container.findContainer(ctrIdThree);
					// Create a yard-born export unit for the third container
					UnitFacilityVisit ufv = getMngr().createYardBornUnit(getFcy111(), ctr, "DB", "ARGO-27592");
					// The third container becomes a yard-born EXPORT unit at facility 111, not
					// received at the gate. Its visit gkey is kept for the booking assignment at
					// the end.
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
		// The value 1 here is what the assertions depend on. One receipt through the RE for
		// ctrIdOne fills the item, so the second receipt and the later assignment are both
		// refused.
		EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1), eqType2000);
		Serializable eqoiGkey = eqoi.getEqboiGkey();
		endHibernate();

		cancelTransaction(ctrIdOne, TranSubTypeEnum.RE);

		String drvName = getUniqueId("FQTN", 4);
		String drvLNbr = getUniqueId("FQTN", 4);
		String batNbr = getUniqueId("FQ8", 3);
		String trkcId = getUniqueId("FQLT", 4);
		// createNonMatTruckingCompany creates this company through the 1111 test user context and
		// returns its gkey, which the second RE takes.
		Serializable trkcGkey = createNonMatTruckingCompany(trkcId, getTestUserContextAtYrd1111());

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// AdjustTally and RejectOrderItemQtyExceeded are included for both REs, which run on this
		// same TestRE object.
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
		// The second RE reuses the same TestRE, changing the container, the fourth seal value and
		// the trucking company gkey, and stops after save().
		re.setCtrNbr(ctrIdTwo)
				.setOwnChassis()
				.setGrossWt(GROSS_WEIGHT)
				.setSealValues("QTYCHK", "THIS", "WILL", "FAIL")
				.setBkg(bkg)
				.setTruckingCompany(trkcGkey)
				.save();
		assertResponseFailed(re.getResponse(), RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED);

		// Try to attach order, which qty is exceeded
		BizResponse resp = assignExportBookingByUfvs(ufvGkey, bkgGkey, Boolean.TRUE, eqoiGkey);
		// assignExportBookingByUfvs receives the yard-born unit's visit gkey array, the booking
		// gkey, TRUE and the order item gkey. It must fail because the single unit of quantity is
		// used up.
		assertResponseFailed(resp, OrdersPropertyKeys.ERRKEY__CANNOT_RECEIVE_OR_ADVISE_CONTAINERS_BOOKING_QTY_MET);
	}

	/**
	 * With the container advised for storage at 1111 (visit S10_ADVISED, unit ADVISED) and
	 * pre-advised for export at 1121 (visit S20_INBOUND, unit ACTIVE), an RM at 1111 against the
	 * ERO and its order item must succeed under the default test user.
	 */
	public void testUfvDemotionLogicInMultiFcys() {
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		final String vvIdFcy111 = getUniqueId("WRT1", 3);
		final String bkgNbrFcy111 = getUniqueId("EOBKG", 3);
		final String eqTypId = "4200";

		final Long[] eroEqoiGkey = new Long[1];
		final Long[] eroGkey = new Long[1];

		// The line id passed to findOrCreateLineOperator is MAT.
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
		// assertUfvUnitState checks, by gkey, both the visit's transit state and the visit state
		// of its unit.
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
				// The booking's vessel visit is moved to ARRIVED before the export pre-advise at
				// 1121.
				vv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			}
		});

		// This overload runs the export pre-advise under the 1121 test user context.
		response = submitPreadviseExport(getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]), getTestUserContextAtYrd1121());
		assertTrueResponseSuccess(response);
		final Serializable[] ufvFcy2Gkey = new Serializable[1];
		ufvFcy2Gkey[0] = extractUfvGkeyFromResponse(response);

		assertUfvUnitState(ufvFcy2Gkey[0], UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);


		// Now create RM at fcy1111
		startHibernateAtYard1111();
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey[0]);
		endHibernate();

		String drvName = getUniqueId("EUD", 3);
		String drvLNbr = getUniqueId("EUL", 3);
		String batNbr = getUniqueId("EUB", 3);
		String trkcId = getUniqueId("EOBCO", 3);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		// setBkg takes the ERO here, and setOrderItem ties the RM to the ERO item by its gkey.
		rm.setCtrNbr(ctrId).setBkg(ero).setOrderItem(eroEqoiGkey[0]).setOwnChassis().save().proceedToNextStage();
		assertTrueResponseSuccess(rm.getResponse());
	}


	/**
	 * The test scenario where user without admin role try to demote the UFV
	 */
	public void testUfvDemotionLogicInMultiFcysForNonAdminUsr() {
		// Repeats the demotion scenario under user testuser01, whose only role holds the
		// DENY_UNIT_IFT_CHANGE privilege. Setup succeeds as before, but the RM at 1111 must fail
		// with IFT_CHANGE_NOT_ALLOWED.
		final String ctrId = getUniqueId("SPTU", 7);
		final String eroNumber = getUniqueId("ERPV228", 2);
		final String vesselVisitId = getUniqueId("WRT1", 3);
		final String bookingNbr = getUniqueId("EOBKG", 3);

		final String userId = "testuser01";
		final String roleId = "DEMOTE_UFV";

		// Any old user and role are purged first, so each run creates a fresh user, a fresh
		// DEMOTE_UFV role and a fresh assignment.
		purgeUserAndRole(userId, roleId);
		Serializable userGkey = createUser(userId);
		Serializable roleGkey = createRole(roleId, new String[]{ArgoPrivs.DENY_UNIT_IFT_CHANGE.getPrivilegeId().getKey()});
		assignRole(userGkey, roleGkey);

		// User at Fcy1
		UserContext nonAdminUserAtFcy1 = getAuthenticatedUserContext(userId, userId, getTestUserContextAtYrd1111().getScopeCoordinate());

		final Long[] eroEqoiGkey = new Long[1];
		final Long[] eroGkey = new Long[1];

		// A PersistenceTemplate built on the user's context runs the ERO callback as that user
		// instead of the default test user.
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

		// The storage pre-advise also runs under the user's 1111 context.
		BizResponse response = OrdersDelegate.assignPreAdvisedStorageEmpty(nonAdminUserAtFcy1, changes, eroEqoiGkey[0]);
		assertTrueResponseSuccess(response);

		final Serializable[] ufvFcy1Gkey = new Serializable[1];
		ufvFcy1Gkey[0] = extractUfvGkeyFromResponse(response);
		assertUfvUnitState(ufvFcy1Gkey[0], UfvTransitStateEnum.S10_ADVISED, UnitVisitStateEnum.ADVISED);


		final Serializable[] bkgGkey = new Serializable[1];
		final Serializable[] eqTypeGkey = new Serializable[1];


		// The same user gets a second context, scoped like the 1121 test user, for the booking
		// setup and the export pre-advise at 1121.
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
		// A fresh 1111 context and template are built for the RM. This getRM overload takes the
		// template, so the RM runs under this user.
		ptAtFcy1 = new PersistenceTemplate(nonAdminUserAtFcy1);
		startHibernateWithUser(nonAdminUserAtFcy1);
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.hydrate(eroGkey[0]);
		endHibernate();

		String drvName = getUniqueId("EUD", 3);
		String drvLNbr = getUniqueId("EUL", 3);
		String batNbr = getUniqueId("EUB", 3);
		String trkcId = getUniqueId("EOBCO", 3);

		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId, ptAtFcy1);
		// The RM is only saved, and the IFT_CHANGE_NOT_ALLOWED rejection is expected at that
		// stage.
		rm.setCtrNbr(ctrId).setBkg(ero).setOrderItem(eroEqoiGkey[0]).setOwnChassis().save();
		assertResponseFailed(rm.getResponse(), InventoryPropertyKeys.IFT_CHANGE_NOT_ALLOWED);
	}


	/**
	 * Tests that when the unit is Dray-in OOG Details are cleared.
	 */
	public void testClearOOGDuringDrayIn() {

		// OOG back 5 and front 7 are stored on an OFFSITE unit. After the DE leaves a departed
		// visit and an advised visit, an RI with RecordUnitDrayIn and ApplyOogDetails included and
		// all OOG values null must record UNIT_DRAY_IN and leave both back and front null.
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
					unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
					// Setting routing POD to current facility
					Routing routing = unit.getUnitRouting();
					Facility fcy = ContextHelper.getThreadFacility();
					assertNotNull(fcy);
					routing.setRtgPOD1(fcy.getFcyRoutingPoint());
					// updateOog takes back first, then front, so the unit starts with back 5 and
					// front 7.
					unit.updateOog(oogBack, oogFront, null, null, null);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		cancelTransaction(ctrId, TranSubTypeEnum.DE);
		cancelTransaction(ctrId, TranSubTypeEnum.RI);

		String drvName = "D1OON";
		String drvLNbr = "D1OON";
		String batNbr = "D934";
		String trkcId = "D1OOG";
		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		// The DE names only the container and excludes RejectReeferDetailsNotRequired and
		// PrintDocument before saving.
		de.setCtrNbr(ctrId).excludeTask("RejectReeferDetailsNotRequired").excludeTask("PrintDocument").save().proceedToNextStage();
		assertTrueResponseSuccess(de.getResponse());
		startHibernateAtYard1111();
		Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(unit);
		UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
		assert (depUfv != null);
		// The DE leaves the earlier visit S70_DEPARTED and a live visit S10_ADVISED at the same
		// facility.
		assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());

		UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
		assert (liveUfv != (null));
		assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
		endHibernate();

		TestRI ri = getRI(drvLNbr, batNbr, drvName, trkcId);
		ri.includeTask("RecordUnitDrayIn")
				.includeTask("ApplyOogDetails");
		// All five OOG values are null. With ApplyOogDetails included, the checks below expect
		// this to clear both stored dimensions.
		ri.setCtrNbr(ctrId).setSealNbr1("S1")
				.setOogDetails(null, null, null, null, null).save()
				.proceedToNextStage();
		assertTrueResponseSuccess(ri.getResponse());
		startHibernateAtYard1111();
		unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		// The dray-in event must be recorded on the active unit found after the RI.
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DRAY_IN, unit));
		EventManager em = (EventManager) Roastery.getBean("eventManager");
		em.getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_DRAY_IN), unit);
		assertNull("Unit OOGBack is Cleared", unit.getUnitOogBackCm());
		assertNull("Unit OOGFront is Cleared", unit.getUnitOogFrontCm());
		endHibernate();
	}

	/**
	 * The same setup as testAttachChsToUnitNotInYrdAllowVesselDsch, but no work instruction is
	 * created. hatchClerkAttachEquipment must attach the chassis as CARRIAGE to the stowed
	 * container unit without a BizViolation.
	 */
	public void testNoWiAttachChsToUnitNotInYrdAllowVesselDsch() {
		final String ctrId = getUniqueId("ESWU", 7);
		final String chsId = getUniqueId("ESSU", 7);
		final String eqTypeId = "2000";
		final String carrierVisitId = getUniqueId("NWI", 5);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					findOrCreateTestContainer(ctrId, eqTypeId);
					Chassis chs = findOrCreateTestChs(chsId);
					// The chassis becomes a yard-born unit at position DB, with 14139 as the last
					// argument.
					getMngr().createYardBornUnit(ContextHelper.getThreadFacility(), chs, "DB", "14139");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();

		CarrierVisit cv = createTestVesselVisit(carrierVisitId, "MAT");
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

		FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, "MAT", "123456", "HJH", "OAK");

		endHibernate();

		BizResponse stowResp = stowPlanContainer(changes);

		assertTrueResponseSuccess(stowResp);

		final Serializable[] unitGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];

		startHibernateAtYard1111();

		Unit ctrUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
		assertNotNull(ctrUnit);
		unitGkey[0] = ctrUnit.getUnitGkey();

		UnitFacilityVisit ufv = ctrUnit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());

		// The yard visit's gkey is read from the active visit, but no work instruction is created
		// in this variant.
		uyvGkey[0] = uyv.getUyvGkey();
		try {
			// Runs in the same session as the lookups, with the unit entity passed directly and
			// null as the last argument.
			getMngr().hatchClerkAttachEquipment(ctrUnit, chsId, EqUnitRoleEnum.CARRIAGE, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * A container leaves by DE, leaving a departed visit and an advised visit, and returns by RE
	 * against a second booking on a second vessel visit. The new active visit's intended outbound
	 * CV must be that second vessel visit. Truck visits for id T42581 are cancelled, and the
	 * container purged, both before and after the test.
	 */
	public void testDrayOutAndBackNewVesselChange() throws Exception {
		final String ctrId = "ESWU0042581";
		final String cvId1 = "4258x";
		final String cvId2 = "4258y";
		// Both ETAs come from getDate, and each is passed as the last argument when its vessel
		// visit is created.
		final Date cvETA1 = getDate(3, 2, 30, 0, 0).getTime();
		final Date cvETA2 = getDate(4, 2, 30, 0, 0).getTime();

		Booking bkg1 = null;
		Booking bkg2 = null;

		EquipmentOrderItem eqoi1 = null;
		EquipmentOrderItem eqoi2 = null;

		EquipType equipType = null;

		String bkgId1 = "BKG4258x";
		String bkgId2 = "BKG4258y";

		String lineId = "L42581";

		String drvName = "DRVDN";
		String drvLNbr = "DRVDN";
		String batNbr = "B934";

		String trkcId = "T42581";

		Container ctr = null;

		TestDE de = null;
		TestRE re = null;

		TruckTransaction tran = null;

		startHibernateAtYard1111();
		// Lists the in-progress truck visits whose truck id field equals T42581.
		List<TruckVisitDetails> tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkcId, TruckVisitStatusGroupEnum.IN_PROGRESS);

		// Cancel all active truck visits.
		for (TruckVisitDetails tvdtls : tvisits) {
			// Each active transaction is set to CANCEL, and then the truck visit itself.
			for (TruckTransaction tran1 : tvdtls.getActiveTransactions()) {
				tran1.setTranStatus(TranStatusEnum.CANCEL);
			}
			tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
		}

		// Purge all units matching the unique container ids.
		purgeUnitsByEqId("ESWU0042581");

		endHibernate();

		try {

			startHibernateAtYard1111();

			LineOperator lineOp = LineOperator.findOrCreateLineOperator("L42581");

			endHibernate();

			startHibernateAtYard1111();

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			// Both vessel visits use line L42581 and the first vessel service, with their own ids,
			// voyage numbers and ETAs.
			CarrierVisit cv1 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "4258x", getVslService1().getSrvcId(), "L42581", "4258x", "4258x", "4258x", "4258x", "4258x", "20", "20", cvETA1);
			CarrierVisit cv2 = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "4258y", getVslService1().getSrvcId(), "L42581", "4258y", "4258y", "4258y", "4258y", "4258y", "15", "15", cvETA2);

			RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
			RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("DUR", "ZADUR");

			// Two EXPORT FCL bookings on the same line, one per vessel visit, both with routing
			// points OAK and DUR, each get a 2200 order item with 99 passed.
			bkg1 = Booking.findOrCreateBooking("BKG4258x", lineOp, cv1, FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
			assertNotNull("Booking not found", bkg1);

			equipType = EquipType.findOrCreateEquipType("2200");
			eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg1, (long) 99, equipType);

			bkg2 = Booking.findOrCreateBooking("BKG4258y", lineOp, cv2, FreightKindEnum.FCL, rp1, rp2, null, UnitCategoryEnum.EXPORT);
			assertNotNull("Booking not found", bkg2);
			eqoi2 = EquipmentOrderItem.findOrCreateOrderItem(bkg2, (long) 99, equipType);

			// The container gets the new line as both its operator and owner, with the TESTING
			// source.
			ctr = Container.findOrCreateContainer("ESWU0042581", "2200", DataSourceEnum.TESTING);
			EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(ctr, ContextHelper.getThreadOperator());
			eqs.upgradeEquipmentOperator(lineOp, DataSourceEnum.TESTING);
			eqs.upgradeEquipmentOwner(lineOp, DataSourceEnum.TESTING);

			try {

				UnitFacilityVisit ufv = makeUfv("ESWU0042581", UfvTransitStateEnum.S40_YARD);
				Unit unit = ufv.getUfvUnit();
				// The yard unit becomes EXPORT and OFFSITE, so the DE can take it out.
				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
				Routing routing = new Routing();
				routing.setRtgDeclaredCv(cv1.getCvCvd().getCvdCv());

			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}

			endHibernate();

			de = getDE(drvLNbr, batNbr, drvName, trkcId);
			// The DE is saved and checked, then proceeded and checked again, so a failure shows
			// which stage it came from.
			de.setCtrNbr("ESWU0042581").includeTask("PrintDocument").save();

			assertTrueResponseSuccess(de.getResponse());

			de.proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			startHibernateAtYard1111();
			Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer("ESWU0042581"));
			assertNotNull(unit);
			final UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
			assert(depUfv != null);
			// As in the other out-and-back tests, the DE leaves a departed visit and a new advised
			// visit at the facility.
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assert(liveUfv != null);
			assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
			endHibernate();

			drvName = "DBDN3";
			drvLNbr = "DBLN3";
			batNbr = "DBO4";
			trkcId = "DBKCO";
			final String seal1 = "15";
			final String seal2 = null;
			final String seal3 = null;
			final String intAdj=null;

			re = getRE(drvLNbr, batNbr, drvName, trkcId);

			// The RE names the second booking, bkg2, which belongs to cv2.
			re.setCtrNbr("ESWU0042581").setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues(seal1, seal2, seal3, intAdj).setBkg(bkg2).save().proceedToNextStage();
			assertTrueResponseSuccess(re.getResponse());

			startHibernateAtYard1111();
			// Loads the RE's first transaction and takes its unit's active visit.
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, re.getTranGkey(0));
			Unit tranUnit = tran.getTranUnit();
			UnitFacilityVisit newufv = tranUnit.getUnitActiveUfvNowActive();

			CarrierVisit latestCv = newufv.getUfvIntendedObCv();

			// The intended outbound CV must follow the booking brought by the RE, so it is cv2,
			// not cv1.
			assertEquals("Ufv's Intended CV mismatch.....", cv2, latestCv);

			endHibernate();

		} finally {
			// The finally block repeats the pre-test cleanup whether the test passed or failed:
			// in-progress truck visits for T42581 and their active transactions are cancelled, and
			// the container's units purged.
			startHibernateAtYard1111();

			tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkcId, TruckVisitStatusGroupEnum.IN_PROGRESS);

			// Cancel all active truck visits.
			for (TruckVisitDetails tvdtls : tvisits) {
				for (TruckTransaction tran1 : tvdtls.getActiveTransactions()) {
					tran1.setTranStatus(TranStatusEnum.CANCEL);
				}
				tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
			}

			// Purge all units matching the unique container ids.
			purgeUnitsByEqId("ESWU0042581");

			endHibernate();
		}

	}

	/**
	 * With BILLING_CREATE_REEFER on, plugging a reefer unit in after an unpowered reefer record
	 * must create a REEFER chargeable event tied to the active visit. After the unit goes out by
	 * DE and comes back by RI on a new chassis, plugging in again must yield a REEFER event tied
	 * to the new active visit. The setting and the storage billing facility are reset in finally.
	 */
	public void testReeferEventCreationForDrayOutAndBackScenario() throws BizViolation {
		final String ctrId = getUniqueId("RAIU", 7);
		final String dest = "D1";
		final String seal1 = "S1";
		final String chsId = getUniqueId("OLCH", 7);
		final double grossWt = 6788.0;
		final String newChsId = getUniqueId("NWCH", 7);
		final String cvId = "BILRFVE";
		final String reeferType = "23R1";

		startHibernateAtFcy111();
		// Turns BILLING_CREATE_REEFER on at facility 111. The finally block sets it back to null.
		setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE);
		endHibernate();

		// setStorageCueFcy is undone by nullifyStorageCueFcy at the end of the finally block.
		setStorageCueFcy();
		try {
			startHibernateAtYard1111();
			final Yard yard = ContextHelper.getThreadYard();
			final Facility facility = yard.getYrdFacility();
			final Complex complex = facility.getFcyComplex();
			ContextHelper.getThreadUserContext();
			Unit unit = null;
			Serializable unitGkey = null;
			try {
				CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, "BILRFVE");
				Equipment reeferEq = findOrCreateTestContainer(ctrId, "23R1");
				// The 23R1 container becomes a yard unit at B123.1, with the found-or-created
				// vessel visit and the generic truck visit as its carriers. It is then made
				// IMPORT, OFFSITE and power-requiring, on a new chassis.
				unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
				unit.updateCategory(UnitCategoryEnum.IMPORT);
				unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
				unit.updateRequiresPower(Boolean.TRUE);
				Chassis chs = findOrCreateTestChs(chsId);
				unit.attachCarriage(chs);
			} catch (BizViolation bv) {
				failOnException("", bv);
			}

			endHibernate();

			FieldChanges changes = new FieldChanges();
			if (unit != null) {
				// The reefer record reports the unit unpowered with a return temperature of 1.0
				// and is created through CrudDelegate as a ReeferRecord. The unit gkey is set only
				// if setup produced a unit.
				changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
			}
			changes.setFieldChange(UnitField.RFREC_TIME, new Date());
			changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(1.0));
			changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);
			BizResponse response = CrudDelegate.requestCreate(this.getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);

			assertTrueResponseSuccess(response);
			// Plugging back on
			startHibernateAtYard1111();

			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			// All three power flags are true when the unit is plugged in.
			unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);

			// findExistingChargeableUnitReeferEvent looks up the REEFER event for this facility,
			// primary equipment and unit. Its visit gkey must be that of the active visit.
			ChargeableUnitEvent cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, unit.getPrimaryEq(),
			                                                                                        ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("REEFER event record in ChargeableUnitEvent is not created", cue);
			assertEquals("Ufv of the reefer event is not the active Ufv of unit", unit.getUnitActiveUfvNowActive().getUfvGkey(), cue.getBexuUfvGkey());

			// plugging off
			unit.updateOnPowerStatus(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

			endHibernate();

			cancelTransaction(ctrId, TranSubTypeEnum.DE);
			cancelTransaction(ctrId, TranSubTypeEnum.RI);
			// DRAYOUT and DRAYBACK
			String drvName = "RFADN";
			String drvLNbr = "RFALN";
			String batNbr = "RF934";
			String trkcId = "RFACO";

			BaseMatsonTaskTestCase.TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
			// The DE includes PrintDocument and is checked once after save and again after
			// proceeding.
			de.setCtrNbr(ctrId).includeTask("PrintDocument").save();
			assertTrueResponseSuccess(de.getResponse());

			de.proceedToNextStage();
			assertTrueResponseSuccess(de.getResponse());

			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			assertNotNull(unit);
			final UnitFacilityVisit depUfv = unit.getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
			assertNotNull(depUfv);
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
			UnitFacilityVisit liveUfv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertNotNull(liveUfv);
			assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
			// The new chassis is created before the RI that names it.
			findOrCreateTestChs(newChsId);
			endHibernate();

			TestRI newRI = getRI(drvLNbr, batNbr, drvName, trkcId);

			// Disable all tasks except the following
			newRI.includeTask("RecordUnitDrayIn").
					includeTask("AttachChsAcc").
					includeTask("ApplyPodDestinationToRouting").
					includeTask("ApplyContainerSeals").
					includeTask("ApplyContainerHazards").
					includeTask("ApplyReeferDetails").
					includeTask("ApplyOogDetails").
					includeTask("PlaceUnitIntoYard").
					excludeTask("RejectReeferDetailsNotRequired");

			// The RI brings the container back on the new chassis with seal S1, using the task
			// list set just above.
			newRI.setCtrNbr(ctrId).setChsNbr(newChsId).setSealNbr1("S1").save().proceedToNextStage();
			assertTrueResponseSuccess(newRI.getResponse());

			// check reefer details
			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
			assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DRAY_IN, unit));
			// The unit is again marked as requiring power before the second reefer record.
			unit.updateRequiresPower(Boolean.TRUE);

			endHibernate();

			changes = new FieldChanges();
			if (unit != null) {
				changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
			}
			changes.setFieldChange(UnitField.RFREC_TIME, new Date());
			// A second unpowered record with return temperature 2.0 follows the dray back in.
			changes.setFieldChange(UnitField.RFREC_RETURN_TMP, new Double(2.0));
			changes.setFieldChange(UnitField.RFREC_IS_POWERED, Boolean.FALSE);			
			response = CrudDelegate.requestCreate(this.getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);

			assertTrueResponseSuccess(response);
			// Now plugging the reefer back on
			startHibernateAtYard1111();
			unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));

			// The active visit is read before the power-on, and its gkey is the one the new REEFER
			// event must carry.
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			unit.updateOnPowerStatus(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
			cue = UnitEventExtractManager.findExistingChargeableUnitReeferEvent(facility, unit.getPrimaryEq(),
			                                                                    ChargeableUnitEventTypeEnum.REEFER, unit);
			assertNotNull("REEFER event record in ChargeableUnitEvent is not created", cue);
			assertEquals("Ufv of the reefer event is not the active UFV", ufv.getUfvGkey(), cue.getBexuUfvGkey());

		} finally {
			// The finally block first ends any open session, then opens one at facility 111 to
			// clear the setting.
			endHibernate();
			startHibernateAtFcy111();
			setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
			endHibernate();
			nullifyStorageCueFcy();
		}

	}

	/**
	 * An RE that declares rail tanks BOTH must store BOTH as the tank rail value on its
	 * transaction.
	 */
	public void testRailTanksInRE() {
		final String ctrId = getUniqueId("TRTU", 7);
		final String bookingNbr = getUniqueId("BKB", 5);
		final String carrierVisitId = getUniqueId("VRB", 5);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The purge and the container setup share one transaction. The getMatBizUnit
				// business unit's gkey becomes the container's operator.
				purgeUnitsByEqId(ctrId);

				Container ctr = findOrCreateTestCtr(ctrId, "2200");
				assert (ctr != null) : "Unfortunately container is null";

				ScopedBizUnit matBizUnit = getMatBizUnit();
				assert (matBizUnit != null);

				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());
			}
		});

		startHibernateAtYard1111();

		EquipType eqType2000 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = getBooking(bookingNbr, carrierVisitId);

		assertNotNull(bkg);

		// A 2200 order item goes on the booking, with 9 passed.
		EquipmentOrderItem.findOrCreateOrderItem(bkg, (long) 9, eqType2000);

		endHibernate();

		cancelTransaction(ctrId, TranSubTypeEnum.RE);

		String drvName = getUniqueId("BND", 5);
		String drvLNbr = getUniqueId("BNL", 5);
		String batNbr = getUniqueId("BB", 2);
		String trkcId = getUniqueId("BNTC", 5);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);

		// setRailTank(TankRailTypeEnum.BOTH) is the only input that differs from a plain RE in
		// this class.
		re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setSealValues("S IN", null, null, null).setBkg(bkg).setRailTank(TankRailTypeEnum.BOTH).save().proceedToNextStage();

		assertTrueResponseSuccess(re.getResponse());
		startHibernateAtYard1111();
		Serializable tranGkey = re.getTranGkey(0);

		// The first transaction of the RE is hydrated by gkey, and its tank rails must be BOTH.
		TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
		assertEquals(TankRailTypeEnum.BOTH, tran.getTranTankRails());

		endHibernate();
	}

	/**
	 * A unit pre-advised with a verified gross mass of 40000.0 kg keeps that mass when an RE with
	 * ApplyContainerGrossWeight included brings no VGM. The transaction's VGM field stays null.
	 */
	public void testVgmVerifierPreadvisedUnit() {
		String ctrId = getUniqueId("TRTU", 7);
		String bookingNbr = getUniqueId("BKB", 5);
		String carrierVisitId = getUniqueId("VRB", 5);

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
			// The pre-advise uses type 42R0, EXPORT, FCL, the booking's line and vessel visit, and
			// the generic truck visit. The VGM is then set on the resulting unit.
			UnitFacilityVisit ufv=unitManager.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId, EquipType.findOrCreateEquipType("42R0"), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, bkg.getEqoLine(),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), bkg.getEqoVesselVisit(), DataSourceEnum.TESTING,null);

			ufv.getUfvUnit().updateVerifiedGrossMassWtKg(vgmWeight);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		cancelTransaction(ctrId, TranSubTypeEnum.RE);

		//Proceed with Gate Submit stage
		String drvName = getUniqueId("BND", 5);
		String drvLNbr = getUniqueId("BNL", 5);
		String batNbr = getUniqueId("BB", 2);
		String trkcId = getUniqueId("BNTC", 5);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		re.includeTask("ApplyContainerGrossWeight");
		// setVgmWt(null) means the RE carries only the gross weight and no VGM.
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
		// The unit's verified gross must still be the pre-advised 40000.0, while the transaction's
		// own VGM is null.
		assertEquals(vgmWeight, tran.getTranUnit().getUnitGoodsAndCtrWtKgVerfiedGross());
		assertNull(tran.getTranCtrVGMWeight());
		endHibernate();

	}

	/**
	 * The 1111 test user context is given the IST time zone. A container is received by RE, set to
	 * TRANSFER and sent out by DE with RejectContainerNotInYard excluded, and both gate
	 * transactions must succeed.
	 */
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
		// TimeZone.getTimeZone resolves the zone id IST, and the assertion confirms that the
		// context now returns that same object.
		TimeZone istTz = TimeZone.getTimeZone( "IST" );
		uc.setTimeZone( istTz );
		assertEquals( istTz, uc.getTimeZone() );

		final Booking[] bkg = new Booking[1];
		// A one-element array carries the booking out of the callback. The returned
		// MessageCollector reports any errors raised inside it.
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
			// TRANSFER dray status is set between the RE and the DE.
			unit.updateDrayStatus(DrayStatusEnum.TRANSFER);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
		// RejectContainerNotInYard is excluded after save() and before the stage proceeds, as in
		// testDrayOffWithTransfer.
		de.setCtrNbr(ctrId)
				.setOwnChassis()
				.setSealNbr1("SEALOUT")
				.save()
				.excludeTask("RejectContainerNotInYard")
				.proceedToNextStage();

		assertTrueResponseSuccess(de.getResponse());

	}


	/**
	 * A chassis is split off into its own unit, given a damage record and delivered by DC against
	 * EDO LGKEDO002 with a chassis damage value object. The DC transaction must record chassis
	 * damage and no container damage.
	 */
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

		// The outer one-element array lets the callback hand back the ValueHolder array it builds.
		final ValueHolder[][] chsdmgvao = new ValueHolder[1][1];
		final Facility[] facility = new Facility[1];


		// DC transactions for the generated chassis id are cancelled before setup.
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
					// The chassis is attached and flushed, then detached into a unit of its own,
					// as in testDlvBareChsAgainstOrder.
					UnitEquipment ue = unit.attachCarriage(chs);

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
				Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
				assertNotNull(unit);

				// Chassis type CH40 is created only when missing. The EDO order item uses it, with
				// 20L passed.
				EquipType chs40 = EquipType.findEquipType("CH40");
				if (chs40 == null) {
					chs40 = EquipType.createEquipType("CH40", EquipClassEnum.CHASSIS);
				}

				//create Booked chassis
				String lineId = "APL";
				LineOperator.findOrCreateLineOperator("APL");
				CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

				// getEDO finds or builds the delivery order by number. Its gkey and its order
				// item's gkey are both kept.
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
					// The item's first time is 100000 ms, that is 100 s, before now, and the
					// current time is its last argument.
					damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, new Date(System.currentTimeMillis() - 100000L), TimeUtils.getCurrentTime());
					Iterator<UnitEquipDamageItem> damageItemsIterator = damages.getDamageItemsIterator();
					UnitEquipDamageItem item1 = damageItemsIterator.next();

					// The damages go onto the chassis unit for the chassis equipment.
					unit.attachDamages(chs, damages);

					EquipDamageType dmgTypeTwo = EquipDamageType.findOrCreateEquipDamageType("TESTING","Rotting",EquipClassEnum.CHASSIS);
					ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
					// The transaction damage is a ValueObject named UnitEquipDamageItem, with a
					// TESTING chassis damage type, the PANEL component, MINOR severity and the
					// damages gkey.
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
		// The DC names the chassis and the EDO and carries the chassis damage value object.
		dc.setChsNbr(chsId)
				.setEdo(edo[0])
				.setChsDamageVao(chsdmgvao[0])
				.save()
				.proceedToNextStage();

		assertTrueResponseSuccess(dc.getResponse());
		// throwIfError is applied to this template before the callback runs.
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				//Verifying in tran that the damages are on the chassis and not on the container
				TruckTransaction tran=(TruckTransaction) _hibernateApi.load(TruckTransaction.class,dc.getTranGkey(0));
				TestCase.assertTrue("Container has wrong damage " ,tran.getTranCtrDmg() == null);
				TestCase.assertTrue("Chassis has no damage ",tran.getTranChsDmg() != null);
			}
		});


	}


	/**
	 * One RE against a rail order with an order item of type 2000 must raise the order's receive
	 * tally to 1.
	 */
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
				// The getMatBizUnit business unit's gkey is set as the container's equipment
				// operator.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, matBizUnit.getBzuGkey());

			}
		});
		startHibernateAtYard1111();
		EquipType eqType2000 = EquipType.findOrCreateEquipType("2000");
		// getRailOrder builds or finds the FCL rail order for this number and visit, and its gkey
		// is kept for reloading.
		RailOrder ro = getRailOrder(bookingNbr, carrierVisitId, FreightKindEnum.FCL);
		assert ro!=null;
		Long roGkey= ro.getEqboGkey();
		EquipmentOrderItem.findOrCreateOrderItem(ro, 99L, eqType2000);
		endHibernate();

		String drvName = getUniqueId("RBK", 5);
		String drvLNbr = getUniqueId("RGK", 4);
		String batNbr = getUniqueId("RO", 4);
		String trkcId = getUniqueId("ROKTC", 3);

		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		re.includeTask("SelectOrderItemForRcvCtr")
		.includeTask("AdjustTally");

		// The order is passed with setEquipmentOrder, not setBkg. SelectOrderItemForRcvCtr and
		// AdjustTally are included.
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
		// After one RE, the tally must read 1.
		assertEquals(Long.valueOf("1"),ro.getEqoTallyReceive());
		endHibernate();
	}


	/**
	 * A container that is already a yard-born STORAGE MTY unit comes to the gate by RM while the
	 * AttachBundle task is active. The response must contain GATE__CTR_IN_YARD.
	 */
	public void testNPEAttachBundleBizTask() {

		String ctrId = "MATU283765";
		String chsId = "RMCU2SHC45";
		ArgoTestUtil.getUniqueId("TCT", 5);
		String drvName = getUniqueId("KUT", 5);
		String drvLNbr = getUniqueId("JUT", 4);
		String batNbr = getUniqueId("DG", 4);
		String trkcId = getUniqueId("LGINT", 3);

		// invokeRunnable takes a lambda where older tests pass an anonymous
		// CarinaPersistenceCallback.
		sessionForYard1111().invokeRunnable(() -> {
			purgeUnitsByEqId(ctrId);
		});

		sessionForYard1111().invokeRunnable(() -> {

			LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");

			EquipType.findOrCreateEquipType("2200");

			// The container is found or created with type 40RG and the APL line's gkey.
			Container ctr = findOrCreateTestContainer(ctrId, "40RG", lineOp.getBzuGkey());

			UnitFacilityVisit ufv = getUnitManager().createYardBornUnit(ContextHelper.getThreadFacility(),
					ctr,
					"DB",
					"MatsonTasksSaTestsuite.testSelectEmptyContainer");
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.updateFreightKind(FreightKindEnum.MTY);

			//Include the AttachBundle task with detachRemovedBundles set
			String[][] params = new String[][]{new String[]{"detachRemovedBundles", "TRUE"}};
			// Adds AttachBundle to the Ingate RM tasks of the gate from getMatHonTempGate, running
			// ON_SUBMIT with detachRemovedBundles=TRUE. The false argument passes unchanged.
			RoadTestUtils.includeTask(getMatHonTempGate(), false, "Ingate", TranSubTypeEnum.RM, "AttachBundle", params, GateTaskTimingEnum.ON_SUBMIT);
		}).throwIfError();


		TestRM rmTransaction = getRM(drvLNbr, batNbr, drvName, trkcId);

		// The RM names chassis RMCU2SHC45 and then setOwnChassis.
		rmTransaction.setCtrNbr(ctrId)
				.setChsNbr("RMCU2SHC45")
				.setOwnChassis()
				.save()
				.proceedToNextStage();

		// The check asks only for the GATE__CTR_IN_YARD message in the response.
		assertTrue("RejectContainerInYard should fail",rmTransaction.getResponse().containsMessage(RoadPropertyKeys.GATE__CTR_IN_YARD));

	}

	/**
	 * A preadvised unit keeps its seal number after the receival.
	 */
	public void testRetainPreadvisedUnitSealNumber() {
		// A unit pre-advised with seal 1 set to 10 keeps that seal through an RE that brings no
		// seals and excludes RejectContainerSeal1Required.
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
			purgeUnitsByEqId("SURU2980977");
			// The old RE for the fixed container id is cancelled in the same runnable as the
			// purge.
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

			// Pre-advises the container as EXPORT FCL with type 2200, the APL line, the generic
			// truck visit and vessel visit MAT616, with the TESTING source.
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
			// Seal 1 is set to 10 on the pre-advised unit, and the unit's gkey is kept for the
			// final check.
			ufv.getUfvUnit().updateSeals("10", null, null, null);
			// This getBooking overload also takes the line, APL, to match the pre-advised unit's
			// line.
			bkg[0] = getBooking(bkgNbr, "MAT616", "APL");

		}).throwIfError();

		//Initiating RE transaction task
		TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
		// The RE sets no seal values, and RejectContainerSeal1Required is excluded.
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
			Unit unit = Unit.hydrate(unitGkey[0]);
			// After the RE, seal 1 must still read 10, and the unit must count as sealed.
			assertEquals("10", unit.getUnitSealNbr1());
			assertEquals(Boolean.TRUE, unit.getUnitIsCtrSealed());
		}).throwIfError();
	}

    /**
     * A pre-advised unit is received by RE and its events extracted, which must produce a
     * UNIT_IN_GATE chargeable event. Cancelling the RE must then remove that event and purge the
     * visit, so a digit search finds nothing.
     */
    public void testCancelTransactionPurgeCUEWithoutError() {
        String cvId = "SEN616";
        String ctrId = "SENT2980977";
        String bkgNbr = ArgoTestUtil.getUniqueId("MDB", 5);
        String drvName = getUniqueId("KSB", 5);
        String drvLNbr = getUniqueId("AJI",4);
        String batNbr = getUniqueId("AB",4);
        String trkcId = getUniqueId("ABITC",3);
        // ufv is a one-element array so that the lambda can set it and the later extraction can
        // read its gkey. Lambdas capture only effectively final locals.
        final UnitFacilityVisit[] ufv = {null};
        Serializable[] unitGkey = new Serializable[1];
        final Booking[] bkg = new Booking[1];
        sessionForYard1111().invokeRunnable(() -> {
                //Purge Unit
                purgeUnitsByEqId("SENT2980977");
                // The old RE for this container id is cancelled alongside the purge.
                cancelTransaction("SENT2980977", TranSubTypeEnum.RE);
        });
        sessionForYard1111().invokeRunnable(() -> {
            Facility fcy = ContextHelper.getThreadFacility();
            assertNotNull(fcy);

            LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit obVisit = CarrierVisit.findOrCreateVesselVisit(fcy, "SEN616");

            ufv[0] = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                "SENT2980977", eqType,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL,
                lineOp,
                genTruckVisit,
                obVisit,
                DataSourceEnum.TESTING, null);
            unitGkey[0] = ufv[0].getUfvUnit().getUnitGkey();

            bkg[0] = getBooking(bkgNbr,"SEN616", "APL");
        }).throwIfError();
        //Record RE
        TestRE re = getRE(drvLNbr, batNbr, drvName, trkcId);
        // The RE names the fixed container id, brings no seals and excludes
        // RejectContainerSeal1Required.
        re.setCtrNbr(ctrId).setOwnChassis().setGrossWt(GROSS_WEIGHT).setBkg(bkg[0]).excludeTask("RejectContainerSeal1Required").save().proceedToNextStage();
        assertTrueResponseSuccess(re.getResponse());

        sessionForYard1111().invokeRunnable(()-> {

                UnitEventExtractor eventExtractor = (UnitEventExtractor)Roastery.getBean("unitEventExtractor");
                // Runs the chargeable-event extraction for the pre-advised visit. The query that
                // follows must find its UNIT_IN_GATE record at this facility for this equipment
                // id.
                eventExtractor.extractUnitEvents(new Serializable[]{ufv[0].getUfvGkey()});

                DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                                           .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, "SENT2980977"));
                List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                assertTrue(chargeableUnit.size() > 0);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() ->   {
            // Cancelling the RE is the step under test.
            cancelTransaction("SENT2980977", TranSubTypeEnum.RE);
        });

        sessionForYard1111().invokeRunnable(() ->   {
            DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_IN_GATE"))
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
                                       .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, "SENT2980977"));
            List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            // No UNIT_IN_GATE record may remain after the cancel.
            assertTrue(chargeableUnit.size() == 0);
            // findUfvByDigits is called with both boolean flags false and must find zero visits.
            SearchResults sr = getFinder().findUfvByDigits("SENT2980977",false,false);
            assertTrue("Ufv does not purged", sr.getFoundCount() == 0);
        });
    }

    /**
     * Fetches the unitFinder bean from Roastery on every call. Only the digit search after the RE
     * cancel uses it.
     */
    private UnitFinder getFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * With BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV on, the UNIT_OUT_GATE chargeable
     * event extracted after a DE must keep its visit gkey and outbound id after the container
     * returns by RI and events are extracted again. The setting is switched back off at the end.
     */
    public void testUnitOutGateEventUpdateDrayOutAndBackScenario() throws BizViolation {
        String ctrId = getUniqueId("SENU",7);
        String drvName = "RFADN";
        String drvLNbr = "RFALN";
        String batNbr = "RF934";
        String dest = "D1";
        String seal1 = "S1";
        String trkcId = "RFACO";
        String chsId = getUniqueId("SENC",7);
        double grossWt = 6788;

        String newChsId = getUniqueId("NSEC",7);

        final String cvId[] = {"SENRFVE"};
        final String eqType[] = {"2200"};

        // One-element arrays let the lambdas store and read these values across separate
        // transactions.
        final Unit[] unit = {null};
        final Serializable[] unitGkey  = {null};
        final Serializable[] ufvGkey = {null};
        final Long[] unitOutGateVisitGkey = {null};
        final String[] unitOutGateRoutingObId = {null};
        final UnitEventExtractor[] eventExtractor = {null};

        //1. Enable property for retaining unit events properties
        sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV, Boolean.TRUE));

        //Create an import unit in the yard and attach a chassis
        sessionForYard1111().invokeRunnable(() -> {

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            ContextHelper.getThreadUserContext();
            try {
                CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId[0]);
                Equipment Eq = findOrCreateTestContainer(ctrId, eqType[0]);
                // The container becomes a yard unit at B123.1 with vessel visit SENRFVE and the
                // generic truck visit, then IMPORT and OFFSITE on a new chassis.
                unit[0] = createYardUnit(Eq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
                unit[0].updateCategory(UnitCategoryEnum.IMPORT);
                unit[0].updateDrayStatus(DrayStatusEnum.OFFSITE);
                Chassis chs = findOrCreateTestChs(chsId);
                unit[0].attachCarriage(chs);
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
        });

        cancelTransaction(ctrId, TranSubTypeEnum.DE);
        cancelTransaction(ctrId, TranSubTypeEnum.RI);

        TestDE de = getDE(drvLNbr, batNbr, drvName, trkcId);
        // The DE includes PrintDocument, and it is checked after save and again after proceeding.
        de.setCtrNbr(ctrId).includeTask("PrintDocument").save();
        assertTrueResponseSuccess(de.getResponse());
        de.proceedToNextStage();
        assertTrueResponseSuccess(de.getResponse());

        //Extract Unit Out Gate Event

        sessionForYard1111().invokeRunnable(() -> {

            eventExtractor[0] = (UnitEventExtractor)Roastery.getBean("unitEventExtractor");
            unit[0] = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
            assertNotNull(unit);

            UnitFacilityVisit depUfv = unit[0].getUfvForFacilityCompletedOnly(ContextHelper.getThreadFacility());
            assertNotNull(depUfv);
            assertEquals(UfvTransitStateEnum.S70_DEPARTED, depUfv.getUfvTransitState());
            // Extraction runs for the departed visit, which produces the UNIT_OUT_GATE record read
            // next.
            eventExtractor[0].extractUnitEvents(new Serializable[]{depUfv.getUfvGkey()});

            //check if unit event is getting raised and created
            ChargeableUnitEvent unitOutGateCue = findCue(ctrId, "UNIT_OUT_GATE");
            // The record's visit gkey and outbound id are saved for comparison after the dray back
            // in.
            unitOutGateVisitGkey[0] = unitOutGateCue.getBexuUfvGkey();
            unitOutGateRoutingObId[0] = unitOutGateCue.getBexuObId();

            UnitFacilityVisit liveUfv = unit[0].getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            assertNotNull(liveUfv);
            assertEquals(UfvTransitStateEnum.S10_ADVISED, liveUfv.getUfvTransitState());
            // The new chassis is created before the RI that names it.
            findOrCreateTestChs(newChsId);
        });

        // Dray the unit back in with a new chassis
        TestRI newRI = getRI(drvLNbr, batNbr, drvName, trkcId);
        newRI.includeTask("RecordUnitDrayIn").includeTask("AttachChsAcc")
                .includeTask("ApplyPodDestinationToRouting").includeTask("ApplyContainerSeals").includeTask("ApplyContainerHazards")
                .includeTask("ApplyReeferDetails").includeTask("ApplyOogDetails").includeTask("PlaceUnitIntoYard")
                .excludeTask("RejectReeferDetailsNotRequired");
        // The RI brings the container back on the new chassis with seal S1.
        newRI.setCtrNbr(ctrId).setChsNbr(newChsId).setSealNbr1("S1").save().proceedToNextStage();
        assertTrueResponseSuccess(newRI.getResponse());

        // The UNIT_OUT_GATE event keeps its visit and routing properties after the dray in
        sessionForYard1111().invokeRunnable(() -> {
            // The unit entity from the earlier transaction supplies the newest visit at this
            // facility, whose events are extracted next.
            UnitFacilityVisit drayInUfv = unit[0].getUfvForFacilityNewest(ContextHelper.getThreadFacility());
            assertNotNull(drayInUfv);
            eventExtractor[0].extractUnitEvents(new Serializable[]{drayInUfv.getUfvGkey()});

            ChargeableUnitEvent unitOutGateCue = findCue(ctrId, "UNIT_OUT_GATE");
            // The single UNIT_OUT_GATE record must still carry the departed visit's gkey and
            // outbound id saved before the RI.
            assertEquals(unitOutGateCue.getBexuUfvGkey(), unitOutGateVisitGkey[0]);
            assertEquals(unitOutGateCue.getBexuObId(), unitOutGateRoutingObId[0]);
        });

        //2. Disable the property again
        sessionForYard1111().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_UNIT_EVENTS_RETAIN_PROPERTIES_DEPARTED_UFV, Boolean.FALSE));
    }

    /**
     * Queries ChargeableUnitEvent rows with event type UNIT_OUT_GATE, the thread facility's gkey
     * and the given equipment id. It asserts that exactly one exists and returns it. It must run
     * inside an open session, as the invokeRunnable blocks that call it do.
     */
    private ChargeableUnitEvent findCue(String inCtrId, String inEventTypeId) {
        //check if unit event is getting raised and created
        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, "UNIT_OUT_GATE"))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, ContextHelper.getThreadFacility().getFcyGkey()))
            .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, inCtrId));

        List chargeableUnit = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        assertNotNull("ChargeableUnitEvent is null", chargeableUnit);
        // Exactly one match is required: none means the extraction made no event, and two would
        // mean a second extraction added another.
        assertTrue("Record not found in ChargeableUnitEvent Table", chargeableUnit.size() == 1);
        return (ChargeableUnitEvent) chargeableUnit.get(0);
    }

    /**
     * Overrides the five-argument getRE only to pass every argument unchanged to the base
     * implementation, so it behaves the same as the base.
     */
    @Override
    protected TestRE getRE(String inDriverLicNbr, String inBatNbr, String inDriverName, String inTrkcId, PersistenceTemplate inSessionForScope) {
        return super.getRE(inDriverLicNbr, inBatNbr, inDriverName, inTrkcId, inSessionForScope);
    }
}
