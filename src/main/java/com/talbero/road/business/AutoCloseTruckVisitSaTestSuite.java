/*
 * Integration tests for the truck-visit auto-close task, run against yard 1111. Each test first
 * clears what earlier runs left behind by purging units, cancelling transactions and closing or
 * auto-closing visits found by bat number or truck id. It then builds a truck visit through the
 * gate test helpers or RoadManager.createTruckVisit, runs RoadManager.autoCloseTruckVisits, and
 * reloads the transaction and visit by gkey to assert their statuses. Every step runs in its own
 * Hibernate session, either a startHibernateAtYard1111/endHibernate pair or a
 * sessionForYard1111().invoke callback, so each check reads the state left by the step before it.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;

import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * AutoCloseTruckVisitSaTestSuite
 * <p/>
 * These are tests for Auto Close Truck Visit task
 */
public class AutoCloseTruckVisitSaTestSuite extends BaseMatsonTaskTestCase {

	/**
	 * Spring bean name used to fetch the RoadManager from Roastery each time the task is run or a
	 * visit is created.
	 */
	private static final String ROADMANAGER_BEAN = "roadManager";

	/**
	 * JUnit 3 constructor: the name picks which test method this instance runs.
	 */
	public AutoCloseTruckVisitSaTestSuite(String inTestName) {
		super(inTestName);
	}

	/**
	 * TestSuite built from the class collects every public test method by reflection.
	 */
	public static Test suite() {
		return new TestSuite(AutoCloseTruckVisitSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		// Base setup runs first, so a session can be started with the admin user context
		// afterwards.
		super.setUp();

		UserContext user = getAdminUserContextAtYrd1111();
		try {
			startHibernateWithUser(user);
			ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
			// Clears the auto-cancel truck visit setting for the admin user, so no value left by
			// other tests changes what the task does.
			cp.clearConfigSetting(user, RoadConfig.AUTO_CANCEL_TRUCK_VISIT);

			// Loads the test groovy named TruckVisitsAutoClose before every test method.
			RoadTestUtils.loadTestGroovy("TruckVisitsAutoClose");
		} finally {
			// endHibernate sits in finally so the session is released even when setup throws.
			endHibernate();
		}
	}

	/**
	 * Test truck visit with one completed DC transaction.
	 * Expectation - after running the auto close task the transaction and the truck visit are Complete.
	 * @throws BizViolation
	 */
	public void testACTVWithOneCompleteTran() throws BizViolation {

		// Fixed ids tie this test's chassis, order and visit together; the purge and close steps
		// below make reruns with the same ids repeatable.
		String chsId = "ACTV837552";
		String edoNbr = "ACTVEDO1";
		String drvName = "ACTC45";
		String drvLNbr = "ACTC432";
		String batNbr = "3245";
		String trkcId = "ACTC159";

		// purge any units with this chassis id in case this test is run more than once
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(chsId);
			}
		});

		// Runs after the unit purge and before the visit cleanup, so a leftover DC transaction for
		// this chassis id does not stay in play.
		cancelTransaction(chsId, TranSubTypeEnum.DC);

		// close all active truck visits
		try {
			startHibernateAtYard1111();
			// Closes every visit still active for this bat number, so visits from earlier runs do
			// not remain active when the new DC visit is made.
			for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
				tvdtls.close();
			}
		} finally {
			endHibernate();
		}


		// create chassis at terminal
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Finds or creates the chassis and puts it in the yard, then gives the unit's
				// outbound carrier the complex's generic truck visit.
				Chassis chs = findOrCreateTestChs(chsId);
				UnitFacilityVisit ufv = createInYardUfv(chs);
				ufv.updateObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
			}
		});

        //make sure the unit just created can be retrieved
		try {
			startHibernateAtYard1111();
			// A fresh session checks that the unit created in the callback can be found, before
			// the order step depends on it.
			Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(chsId));
			assertNotNull(unit);
		} finally {
			endHibernate();
		}

		// create equipment order item
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Chassis.findChassis(chsId));
				// The equipment type of the unit's primary equipment selects the order item, so
				// the EDO and the chassis agree on type.
				EquipType eqTyp = unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType();
				EquipmentDeliveryOrder edo = getEDO(edoNbr);
				OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
				EquipmentOrderItem eqoi = ordersFinder.findEqoItemByEqType(edo, eqTyp);
				// An item for 100 of this type is created only when the EDO has none, so a rerun
				// reuses the existing item instead of adding another.
				if (eqoi == null) {
					eqoi = EquipmentOrderItem.createOrderItem(edo, Long.valueOf(100L), eqTyp);
				}
			}
		});

		// The EDO is loaded in its own session and then handed to the DC helper outside any
		// session.
		EquipmentDeliveryOrder edo = null;
		try {
			startHibernateAtYard1111();
			edo = getEDO(edoNbr);
		} finally {
			endHibernate();
		}

		// do DC transaction
		TestDC dc = getDC(drvLNbr, batNbr, drvName, trkcId);
		// Sets chassis and EDO, saves the visit and moves it to the next stage; the test expects
		// the transaction to be COMPLETE straight after.
		dc.setChsNbr(chsId).setEdo(edo).save().proceedToNextStage();
		assertTrueResponseSuccess(dc.getResponse());
		assertTransactionStatus(dc.getTranGkey(0), TranStatusEnum.COMPLETE);

		//running the task
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The pause comes before the task call inside the same callback, so some time has
                // passed since the visit was created.
                sleep(2);
                RoadManager rm = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
                rm.autoCloseTruckVisits(new Long(5));
            }
        });

		try {
			startHibernateAtYard1111();
		    // Both entities are reloaded by the gkeys kept by the DC helper, so the asserts see
		    // the state the task left.
		    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,
                    dc.getTranGkey(0));
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class,
                    dc.getTvdtlsGkey());

			assertEquals(TranStatusEnum.COMPLETE, tran.getTranStatus());
			assertTrue("Status of Truckvisit is not Closed", tvdtls.hasStatus(TruckVisitStatusEnum.COMPLETE));

		} finally {
			endHibernate();
		}
	}


	/**
	 * Test OK truck visit with one OK transaction
	 * Expectation - Auto Close Truck Visit task moves the Truck Visit to Close status and the transaction status also
     * moved to Close Status with “auto closed” indicator set to true for transaction and truck visit both.
	 * @throws BizViolation
	 */
	public void testACTVWithOneOkTran() throws BizViolation {

		String ctrId1 = "ACTVOO22341";
		String drvName = "ACTVDN43";
		String drvLNbr = "ACTVLN3";
		String batNbr = "AC34";
		String trkcId = "ACTVOO123";

		// purge any units with this container id in case this test is run more than once
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
			}
		});

		// Cancels earlier RM transactions for the same container id before the bat-number cleanup
		// below.
		cancelTransaction(ctrId1, TranSubTypeEnum.RM);

		// close all active truck visits
		try {
			startHibernateAtYard1111();
			for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
				tvdtls.close();
			}
		} finally {
			endHibernate();
		}

		// import container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Creates the container with type code 2200 if it does not exist yet.
				findOrCreateTestCtr(ctrId1, "2200");
			}
		});


		//create RMTV
		TestRM rm = getRM(drvLNbr, batNbr, drvName, trkcId);
		// Uses the driver's own chassis for the RM; after save and one stage the transaction is
		// expected to be OK, not yet complete.
		rm.setCtrNbr(ctrId1).setOwnChassis().save().proceedToNextStage();

		assertTransactionStatus(rm.getTranGkey(0), TranStatusEnum.OK);
		assertTrueResponseSuccess(rm.getResponse());

		//Test task not picking TV in OK status
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				RoadManager rm = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
				// The test expects a run with 120000 to leave the OK visit open, and a later run
				// with 10 to close it, so the argument decides which visits the task picks.
				rm.autoCloseTruckVisits(new Long(120000));
			}
		});

		TruckVisitDetails tvdtls = null;
		try {
			startHibernateAtYard1111();
		   // Checked in a new session so the result of the first task run is read after its
		   // callback ended.
		   tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rm.getTvdtlsGkey());
		   assertFalse("Status of Truckvisit is Closed", tvdtls.hasStatus(TruckVisitStatusEnum.CLOSED));
		} finally {
			endHibernate();
		}

		//running the auto close truck visit task
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                sleep(2);
                RoadManager rm = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
                rm.autoCloseTruckVisits(new Long(10));
            }
        });

		try {
			startHibernateAtYard1111();
            TruckTransaction rmTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, rm.getTranGkey(0));
            tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, rm.getTvdtlsGkey());

            assertEquals("Transaction Status", TranStatusEnum.CLOSED, rmTran.getTranStatus());
			assertTrue("Status of Truckvisit is not Closed", tvdtls.hasStatus(TruckVisitStatusEnum.CLOSED));
            // booleanValue throws if the flag was never set, so an unset indicator also makes the
            // test fail.
            assertTrue("Auto close indicator is not set on transaction", rmTran.getTranWasAutoClosed().booleanValue());
            assertTrue("Auto close indicator is not set on truck visit", tvdtls.getTvdtlsWasAutoClosed().booleanValue());
		} finally {
			endHibernate();
		}
	}

	/**
	 * Pre-condition: Creates three TruckVisitDetails, each with one RM transaction in Ok status.
	 *
	 * Expectation: Auto Close Truck Visit task closes the first truck visit,
	 *              keeps the second truck visit in Ok status
	 *              and cancels the transaction of the third truck visit and closes it.
	 */
	public void testAutoCloseGroovy() throws BizViolation {

		// Three containers, one per truck visit, each expected to end differently after one task
		// run.
		String ctrId1 = "AUTCOO22510";
		String ctrId2 = "AUTCOO22520";
		String ctrId3 = "AUTCOO22530";

		// purge any units with this container id in case this test is run more than once
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(ctrId3);
            }
        });

		// import container
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                findOrCreateTestCtr(ctrId1, "2200");
	            findOrCreateTestCtr(ctrId2, "2200");
	            findOrCreateTestCtr(ctrId3, "2200");
            }
        });

		// Cancels earlier RM transactions for all three containers before any new visit is made.
		cancelTransaction(ctrId1, TranSubTypeEnum.RM);
		cancelTransaction(ctrId2, TranSubTypeEnum.RM);
		cancelTransaction(ctrId3, TranSubTypeEnum.RM);

		String batNbr1 = "AC31";
		String trkId1 = "T-AUTC3.1";
		String trkcId1 = "TRK-AUTC3";
		String batNbr2 = "AC32";
		String trkId2 = "T-AUTC3.2";
		String trkcId2 = "TRK-AUTC3";
		String batNbr3 = "AC33";
		String trkId3 = "T-AUTC3.3";
		String trkcId3 = "TRK-AUTC3";

		// auto close existing truck visits of these trucks
		try {
			startHibernateAtYard1111();

			// Looks up visits already on record for each truck id and auto-closes them, so only
			// the visits created below are open for these trucks.
			List<TruckVisitDetails> tvisits31 = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkId1, 1);
			List<TruckVisitDetails> tvisits32 = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkId2, 1);
			List<TruckVisitDetails> tvisits33 = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, trkId3, 1);

			for (TruckVisitDetails tvdtls : tvisits31) {
				tvdtls.autoClose();
			}

			for (TruckVisitDetails tvdtls : tvisits32) {
				tvdtls.autoClose();
			}

			for (TruckVisitDetails tvdtls : tvisits33) {
			    tvdtls.autoClose();
			}

		} finally {
			endHibernate();
		}

        // Gkeys are captured inside each creation session and reused later to reload the entities
        // in fresh sessions.
        Long tvdtls31Gkey = null;
        Long tvdtls32Gkey = null;
        Long tvdtls33Gkey = null;
        Long tran31Gkey = null;
        Long tran32Gkey = null;
        Long tran33Gkey = null;

		// create truck visit
		try {
			startHibernateAtYard1111();
            RoadManager roadMgr = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
            // Creates a clerk visit at the Outgate stage of the test gate with truck id, trucking
            // company id and bat number; all other arguments are null.
            TruckVisitDetails tvdtls = roadMgr.createTruckVisit(getGate().getGateId(),
                    "Outgate", null, null, null,trkId1, (String) null, null, trkcId1, null, null, null, null, batNbr1, null, GateClientTypeEnum.CLERK, null);

			TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			tran.setTranCtrNbr(ctrId1);
            //force tran to ok
            tran.setTranStatus(TranStatusEnum.OK);
            // Only this first transaction gets a handled date; the second and third are set up
            // alike and differ from each other only in their ids.
            tran.setTranHandled(new Date());
            tran31Gkey = tran.getTranGkey();
            // The visit's cvd gkey is the key later used to load the TruckVisitDetails.
            tvdtls31Gkey = tvdtls.getCvdGkey();
		} finally {
			endHibernate();
		}

		try {
			startHibernateAtYard1111();
            RoadManager roadMgr = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
            TruckVisitDetails tvdtls = roadMgr.createTruckVisit(getGate().getGateId(),
                    "Outgate", null, null, null,trkId2, (String) null, null, trkcId2, null, null, null, null, batNbr2, null, GateClientTypeEnum.CLERK, null);
			TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
			tran.setTranCtrNbr(ctrId2);
            //force tran to ok
            tran.setTranStatus(TranStatusEnum.OK);
            tran32Gkey = tran.getTranGkey();
            tvdtls32Gkey = tvdtls.getCvdGkey();
		} finally {
			endHibernate();
		}

        try {
            startHibernateAtYard1111();
            RoadManager roadMgr = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
            TruckVisitDetails tvdtls = roadMgr.createTruckVisit(getGate().getGateId(),
                    "Outgate", null, null, null,trkId3, (String) null, null, trkcId3, null, null, null, null, batNbr3, null, GateClientTypeEnum.CLERK, null);
            TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
            tran.setTranCtrNbr(ctrId3);
            //force tran to ok
            tran.setTranStatus(TranStatusEnum.OK);
            tran33Gkey = tran.getTranGkey();
            tvdtls33Gkey = tvdtls.getCvdGkey();
        } finally {
            endHibernate();
        }

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				RoadManager rm = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
				// This run uses the no-argument form of the task, unlike the other tests.
				rm.autoCloseTruckVisits();
			}
		});

		try {
			startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran31Gkey);
            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtls31Gkey);

            // First visit: transaction and visit both end up CLOSED.
            assertEquals("Transaction Status", TranStatusEnum.CLOSED, tran.getTranStatus());
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls.getTvdtlsStatus());

		} finally {
			endHibernate();
		}

		try {
			startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran32Gkey);
            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtls32Gkey);

            // Second visit: the task leaves both the transaction and the visit in OK.
            assertEquals("Transaction Status", TranStatusEnum.OK, tran.getTranStatus());
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		} finally {
			endHibernate();
		}

        try {
            startHibernateAtYard1111();
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran33Gkey);
            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtls33Gkey);

            // Third visit: the transaction is cancelled, yet the visit itself is CLOSED.
            assertEquals("Transaction Status", TranStatusEnum.CANCEL, tran.getTranStatus());
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls.getTvdtlsStatus());
        } finally {
            endHibernate();
        }
	}

	/**
	 * The truck visit is not auto closed while extra time is set on the outgate stage,
	 * and is closed once the extra time is removed.
	 */
	public void testExtraTimeAllowed() throws BizViolation {

		// Offset 4 here and 5 in testMaxTimeAllowed give the two tests different keys, so their
		// bat, truck and company ids never overlap.
		final long testKey = getTestKey(4);
		final String testId = String.valueOf(testKey);
		final String batNbr = "B" + testId;
		final String truckId = "T-" + testId;
		final String trkcId = "TRKC-" + testId;
		final String outgateStageId = "Outgate";

		try {
			startHibernateAtYard1111();
			// Closes active visits with this bat number left by an earlier run that stopped before
			// its final cleanup.
			for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
				tvdtls.close();
			}
		} finally {
			endHibernate();
		}

		try {
			// Final so the anonymous callbacks below can use the same manager instance.
			final RoadManager roadMgr = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
			final Long tvdtlsGkey;
			final Long stageGkey;
			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = roadMgr.createTruckVisit(getGate().getGateId(), "Outgate", null, null, null,
				        truckId, (String) null, null, trkcId, null, null, null, null, batNbr, null, GateClientTypeEnum.CLERK, null);

				tvdtlsGkey = tvdtls.getCvdGkey();

				// Finds the Outgate stage of the gate configuration stored on the visit and sets
				// 10 minutes of extra time on it.
				GateConfigStage stage = GateConfigStage.findGateConfigStage("Outgate", tvdtls.getPersistedGateConfiguration(), getGate());
				stage.setStageExtraTimeMins(10);
				// The stage gkey is kept so the stage can be reloaded and its extra time cleared
				// later.
				stageGkey = stage.getStageGkey();

			} finally {
				endHibernate();
			}

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				assertTrue("Truck Visit is not OK", tvdtls.hasStatus(TruckVisitStatusEnum.OK));
			} finally {
				endHibernate();
			}

			// Test TV not closed because of extra time allowed
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					sleep(2);
					// Both task runs in this test use the same argument and pause, so only the
					// extra time on the stage differs between them.
					roadMgr.autoCloseTruckVisits(new Long(5));
				}
			});

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				// With 10 extra minutes set, the visit is expected to still be OK.
				assertTrue("Truck Visit is not OK", tvdtls.hasStatus(TruckVisitStatusEnum.OK));
			} finally {
				endHibernate();
			}

			// remove extra time
			try {
				startHibernateAtYard1111();
				GateConfigStage stage = (GateConfigStage) Roastery.getHibernateApi().load(GateConfigStage.class, stageGkey);
				// Setting null removes the extra time, which the next run expects to allow the
				// close.
				stage.setStageExtraTimeMins(null);
			} finally {
				endHibernate();
			}

			// Test TV closed because of extra time removed
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					sleep(2);
					roadMgr.autoCloseTruckVisits(new Long(5));
				}
			});

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				// Without extra time the same run now closes the visit.
				assertTrue("Truck Visit is not Closed", tvdtls.hasStatus(TruckVisitStatusEnum.CLOSED));
			} finally {
				endHibernate();
			}
		} finally {
			// close all active truck visits
			try {
				startHibernateAtYard1111();
				for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
					tvdtls.close();
				}
			} finally {
				endHibernate();
			}
		}
	}

	/**
	 * The truck visit is not auto closed while no allowed or extra time is set on the outgate stage,
	 * and is closed once an allowed time shorter than the time spent in the current stage is set.
	 */
	public void testMaxTimeAllowed() throws BizViolation {

		final long testKey = getTestKey(5);
		final String testId = String.valueOf(testKey);
		final String batNbr = "B" + testId;
		final String truckId = "T-" + testId;
		final String trkcId = "TRKC-" + testId;
		final String outgateStageId = "Outgate";

		try {
			startHibernateAtYard1111();
			for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
				tvdtls.close();
			}
		} finally {
			endHibernate();
		}

		try {
			final RoadManager roadMgr = (RoadManager) Roastery.getBean(ROADMANAGER_BEAN);
			final Long tvdtlsGkey;
			final Long stageGkey;
			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = roadMgr.createTruckVisit(getGate().getGateId(),
	                    "Outgate", null, null, null,truckId, (String) null, null, trkcId, null, null, null, null, batNbr, null, GateClientTypeEnum.CLERK, null);

				tvdtlsGkey = tvdtls.getCvdGkey();

				GateConfigStage stage = GateConfigStage.findGateConfigStage("Outgate", tvdtls.getPersistedGateConfiguration(), getGate());
				// Clears both extra and allowed time, so the first run sees a stage with no time
				// limits.
				stage.setStageExtraTimeMins(null);
				stage.setStageAllowedTimeMins(null);
				stageGkey = stage.getStageGkey();

			} finally {
				endHibernate();
			}

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				assertTrue("Truck Visit is not OK", tvdtls.hasStatus(TruckVisitStatusEnum.OK));
			} finally {
				endHibernate();
			}

			// no times set, shouldn't close
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// The same argument is used in both runs, so only the stage's allowed time and
					// start time differ between them.
					roadMgr.autoCloseTruckVisits(Long.valueOf(86400000L));
				}
			});

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				// With no times set, the visit stays OK.
				assertTrue("Truck Visit is not OK", tvdtls.hasStatus(TruckVisitStatusEnum.OK));
			} finally {
				endHibernate();
			}

			// add allowed time to on going stage
			try {
				startHibernateAtYard1111();
				GateConfigStage stage = (GateConfigStage) Roastery.getHibernateApi().load(GateConfigStage.class, stageGkey);
				// Allows 1 minute on the stage; the backdated start below gives about 60 minutes
				// spent, well over the limit.
				stage.setStageAllowedTimeMins(1);

				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				TruckVisitStats stats = tvdtls.getStats();

				// Set start time of current stage to 1 hour ago.
				TruckVisitStage tvStage = stats.findStageById(tvdtls.getTvdtlsGate(), tvdtls.getTvdtlsNextStageId());
	            tvStage.setFieldValue(RoadField.TVSTAGE_START, new Date(System.currentTimeMillis() - 3600000));
			} finally {
				endHibernate();
			}

			// closed because of allowed time set
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					roadMgr.autoCloseTruckVisits(Long.valueOf(86400000L));
				}
			});

			try {
				startHibernateAtYard1111();
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				// Expected closed once the time spent in the current stage exceeds the allowed
				// minutes.
				assertTrue("Truck Visit is not Closed", tvdtls.hasStatus(TruckVisitStatusEnum.CLOSED));
			} finally {
				endHibernate();
			}
		} finally {
			// Cleanup - close all active truck visits
			try {
				startHibernateAtYard1111();
				for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByBat(batNbr)) {
					tvdtls.close();
				}
			} finally {
				endHibernate();
			}
		}
	}
	/**
	 * Delegates to the shared helper with this class, so the key depends on both the class and the
	 * offset.
	 */
	private long getTestKey(int inOffset) {
		return BaseRoadTestCase.getTestKey(getClass(), inOffset);
	}
}
