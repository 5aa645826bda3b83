/*
 * Checks the container gross weight validation plugin against RE truck transactions that carry
 * chosen gross weights. setUp registers the Groovy plugin before each test. Each test cleans up
 * earlier data, creates a truck and container, and reads the container and trucking company in one
 * Hibernate session. It creates a truck visit outside any session, reloads both in a second
 * session and attaches a new RE transaction with the chosen weight. It then runs CUSTOMCODE with a
 * fresh TransactionAndVisitHolder and asserts on the message keys in RoadBizUtil's message
 * collector before the second session ends.
 */
package com.talbero.road.business;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class ValidateContainerGrossWeightGroovySaTestSuite extends RoadBaseTestCase {

	private static final Logger LOGGER = Logger.getLogger(ValidateContainerGrossWeightGroovySaTestSuite.class);
	/**
	 * These names must match the name the script in CUSTOMCODE passes to getGroovyClassInstance.
	 */
	private String GROOVY_CLASS = "GvyValidateContainerGrossWeight.groovy";
	private String GROOVY_PLUGIN = "GvyValidateContainerGrossWeight";
	  /**
	   * The script fetches the plugin instance, runs execute with the holder bound as inDao, then
	   * drops its reference.
	   */
	  private static final String CUSTOMCODE =
		"def myGroovy = api.getGroovyClassInstance(\"GvyValidateContainerGrossWeight\")\n" +
		"myGroovy.execute(inDao)\n" +
		"myGroovy = null";

		public ValidateContainerGrossWeightGroovySaTestSuite(String inS) {
		super(inS);
	}

	 public static Test suite() {
		return (new TestSuite(ValidateContainerGrossWeightGroovySaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Runs before every test, so each test starts with the plugin registered under
		// GROOVY_PLUGIN.
		createGroovyPlugin(GROOVY_CLASS , GROOVY_PLUGIN);
	}
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();

	}



	/**
	 * Tests if exception is raised for gate transaction if RE container
	 * scan Gross Weight Zero.
	 */
	  public void testRECtrGrossWeightZero() {

		// Set the variables to be used in test
		final String TRUCK_ID = "TCGW14";
		final String TRUCKING_COMPANY = "ACME";
		final String RE_CTR_ID = "TCGW1025452";

		// Pre-test cleanup
		purgeUnit(RE_CTR_ID);
		// Together with the purge above, cancelling RE transactions for the container id lets the
		// test run again with the same ids.
		cancelTransaction(RE_CTR_ID,TranSubTypeEnum.RE);
		// Test data creation
		createTruck(TRUCK_ID);
		createContainer(RE_CTR_ID);

		startHibernateAtYard1111();

		Container reCtr = Container.findContainer(RE_CTR_ID);
		TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
		assertNotNull(reCtr);
		assertNotNull(truckingCompany);
		// Only the gkey is kept across sessions; the container is reloaded by it once the next
		// session starts.
		Long ctrGkey = reCtr.getEqGkey();
		endHibernate();

		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		// The visit is created between sessions, and its gkey is the only link to it in the second
		// session.
		trVisit01.setTruckId(TRUCK_ID)
				.setTruckingCompany(truckingCompany.getBzuGkey())
				.setNextStageId("office")
				.createTruckVisit();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);

		startHibernateAtYard1111();

		TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		assertNotNull(tvdtls);
		reCtr = (Container)HibernateApi.getInstance().load(Container.class,
				ctrGkey);

		TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
		reTran.setTranContainer(reCtr);
		// A gross weight of exactly 0.0 is expected to produce the calculation-failed message, not
		// a tare or safe-weight one.
		reTran.setTranCtrGrossWeight(0.0d);
		// The transaction is added to the visit's collection only when that collection exists.
		if (tvdtls.getTvdtlsTruckTrans() !=null) {
			tvdtls.getTvdtlsTruckTrans().add(reTran);
		}
		// Only the visit is set on the holder; the transaction is reachable from it through the
		// collection filled above.
		TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
		dao.setTv(tvdtls);

		executeGroovy(CUSTOMCODE,dao);

		// Passes when the collector holds this key, whatever other messages it also holds.
		assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_CALCULATION_FAILED));

		endHibernate();
	}



	 /**
	  * Tests if exception is raised for gate transaction if RE container
	  * scan Gross Weight lesser than Tare Wt + tolerance.
	  */
	 public void testRECtrGrossWeightLessThanTarePlusTolerance() {

			// Set the variables to be used in test
			final String TRUCK_ID = "TCGW17";
			final String TRUCKING_COMPANY = "ACME";
			final String RE_CTR_ID = "TCGW2055452";

			// Pre-test cleanup
			purgeUnit(RE_CTR_ID);
			cancelTransaction(RE_CTR_ID,TranSubTypeEnum.RE);
			// Test data creation
			createTruck(TRUCK_ID);
			createContainer(RE_CTR_ID);

			startHibernateAtYard1111();

		    Container reCtr = Container.findContainer(RE_CTR_ID);
			TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
			assertNotNull(reCtr);
			assertNotNull(truckingCompany);

			Long ctrGkey = reCtr.getEqGkey();
			endHibernate();

			TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
			trVisit01.setTruckId(TRUCK_ID)
					.setTruckingCompany(truckingCompany.getBzuGkey())
					.setNextStageId("office")
					.createTruckVisit();
			Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
			assertNotNull(truckVisitGkey);

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
			assertNotNull(tvdtls);
			reCtr = (Container)HibernateApi.getInstance().load(Container.class,
					ctrGkey);
			TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
			reTran.setTranContainer(reCtr);
			// 1588 is compared with whatever tare createContainer gave the container, since this
			// test changes no weights.
			reTran.setTranCtrGrossWeight(1588.0d);

			if( tvdtls.getTvdtlsTruckTrans() != null){
				tvdtls.getTvdtlsTruckTrans().add(reTran);
			}

			TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
			dao.setTv(tvdtls);

			executeGroovy(CUSTOMCODE,dao);

			// Only the less-than-tare key is checked; the zero and safe-weight keys used by the
			// other tests play no part.
			assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_LESS_THAN_CTR_TARE));

			endHibernate();
		}


	/**
	  * Tests if exception is raised for gate transaction if user enters RE container
	  * scan Gross Weight greater than Container Safe Weight + tolerance.
	  */
	 public void testRECtrGrossWeightGreaterThanSafeWtPlusTolerance() {

		 // Set the variables to be used in test
		 final String TRUCK_ID = "TCGW18";
		 final String TRUCKING_COMPANY = "ACME";
		 final String RE_CTR_ID = "TCGW4067452";

		 // Pre-test cleanup
		 purgeUnit(RE_CTR_ID);
		 cancelTransaction(RE_CTR_ID,TranSubTypeEnum.RE);
		 // Test data creation
		 createTruck(TRUCK_ID);
		 createContainer(RE_CTR_ID);

		 startHibernateAtYard1111();

		 Container reCtr = Container.findContainer(RE_CTR_ID);
		 // Safe weight is set to 8500 inside the first session, before it ends.
		 reCtr.updateEqSafeWtKg(8500.0d);

		 TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
		 assertNotNull(reCtr);
		 assertNotNull(truckingCompany);
		 Long ctrGkey = reCtr.getEqGkey();
		 endHibernate();

		 TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		 trVisit01.setTruckId(TRUCK_ID)
				  .setTruckingCompany(truckingCompany.getBzuGkey())
				 .setNextStageId("office")
				 .createTruckVisit();
		 Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		 assertNotNull(truckVisitGkey);

		 startHibernateAtYard1111();
		 TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		 assertNotNull(tvdtls);
		 reCtr = (Container)HibernateApi.getInstance().load(Container.class,
				 ctrGkey);
		 TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
		 reTran.setTranContainer(reCtr);
		 // 10588 is 2088 above the safe weight of 8500, which the test expects to exceed safe
		 // weight plus tolerance.
		 reTran.setTranCtrGrossWeight(10588.0d);

		 if( tvdtls.getTvdtlsTruckTrans() != null){
			 tvdtls.getTvdtlsTruckTrans().add(reTran);
		 }

		 TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
		 dao.setTv(tvdtls);

		 executeGroovy(CUSTOMCODE,dao);

		 assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__GROSS_WEIGHT_GREATER_THAN_CTR_SAFE_WEIGHT));

		 endHibernate();
	 }

	 /**
	  * Tests if RE transaction is allowed if RE container
	  * scan Gross Weight is equal to  Tare weight + tolerance.
	  */
	 public void testRECtrGrossWeightEqualToTareWtPlusTolerance() {

		 // Set the variables to be used in test
		 final String TRUCK_ID = "TCGW25";
		 final String TRUCKING_COMPANY = "ACME";
		 final String RE_CTR_ID = "TCGW2577452";

		 // Pre-test cleanup
		 purgeUnit(RE_CTR_ID);
		 cancelTransaction(RE_CTR_ID,TranSubTypeEnum.RE);
		 // Test data creation
		 createTruck(TRUCK_ID);
		 createContainer(RE_CTR_ID);

		 startHibernateAtYard1111();

		 Container reCtr = Container.findContainer(RE_CTR_ID);
		 TruckingCompany truckingCompany = TruckingCompany.findTruckingCompany(TRUCKING_COMPANY);
		 assertNotNull(reCtr);
		 assertNotNull(truckingCompany);

		 // With tare 1900 and safe weight 5000, the gross of 1945.359237 set below is exactly
		 // 45.359237 over tare and far under safe weight, the boundary the test name calls tare
		 // plus tolerance.
		 reCtr.updateEqTareWtKg(1900.0d);
		 reCtr.updateEqSafeWtKg(5000.0d);

		 Long ctrGkey = reCtr.getEqGkey();
		 endHibernate();

		 TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		 trVisit01.setTruckId(TRUCK_ID)
				 .setTruckingCompany(truckingCompany.getBzuGkey())
				 .setNextStageId("office")
				 .createTruckVisit();
		 Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		 assertNotNull(truckVisitGkey);

		 startHibernateAtYard1111();
		 TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, truckVisitGkey);
		 assertNotNull(tvdtls);
		 reCtr = (Container)HibernateApi.getInstance().load(Container.class,
				 ctrGkey);
		 TruckTransaction reTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
		 reTran.setTranContainer(reCtr);
		 reTran.setTranCtrGrossWeight(1945.359237);

		 if( tvdtls.getTvdtlsTruckTrans() != null){
			 tvdtls.getTvdtlsTruckTrans().add(reTran);
		 }

		 TransactionAndVisitHolder dao = getTransasctionAndVisitHolder();
		 dao.setTv(tvdtls);

		 executeGroovy(CUSTOMCODE,dao);
		 // Stricter than the other tests: any message at all, not only a weight key, fails it, so
		 // a gross equal to tare plus tolerance must be accepted.
		 assertTrue(RoadBizUtil.getMessageCollector().getMessageCount() == 0);

		 endHibernate();
	 }

	/**
	 * Returns a new, empty holder on every call, so no holder state carries between tests.
	 */
	public TransactionAndVisitHolder getTransasctionAndVisitHolder() {
		return new TransactionAndVisitHolder();
	}

}
