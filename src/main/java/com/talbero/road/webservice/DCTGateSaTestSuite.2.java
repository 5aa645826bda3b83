package com.talbero.road.webservice;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.adaptor.interchange.AssignExchangeLane;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import org.apache.log4j.Logger;

/**
 * Test suite for exchange lane assignment at the gate. One test drives three exchange areas
 * through AssignExchangeLane. For each area it checks either the error count or the exact lane
 * each transaction receives.
 */
public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase
{

	/**
	 * Used only to log the message keys when area 109 reports errors.
	 */
	private static final Logger LOGGER = Logger.getLogger(DCTGateSaTestSuite.class);

	/**
	 * Builds 69 visits, each with one RM transaction: 22 in area 109, 25 in area 202 and 22 in
	 * area 205. For area 109 it checks that 21 assignments raise no SEVERE message and the 22nd
	 * raises exactly one. For areas 202 and 205 it checks each assigned lane in order. A
	 * BizViolation from the creation calls fails the test, and cleanup still runs.
	 */
	public void testExchangeLaneAssignment() throws BizViolation {
		// testKey 901 gives testId "901", the truck id "Z0901" and the key passed to cleanup. The
		// visit ids below also contain 901, but as literals, so they do not follow a change to
		// testKey.
		Long testKey = 901L;
		String testId = String.valueOf(testKey);
		// One container id derived from testKey. In this test it is only passed to cleanup.
		String[] ctrIds = getCtrIds(testKey, 1);

		// Cleanup runs here as well as in finally, so the test starts from the same state even if
		// an earlier run stopped before its own cleanup.
		clearExchangeLanes();
		clearTransactionsAndUnits(testKey, ctrIds);

		/** Create transactions in three exchange areas
		* Area 109 uses random lane assignment; its 22nd transaction is expected to fail
		* Area 202 assigns lanes in ascending sequence
		* Area 205 assigns lanes in descending sequence
		*/

		try {
			// The session must be open before any entity below is created. Every creation call is
			// inside this try.
			startHibernateWithUser(getUserContext()); //start hibernate session
			//Create Truck
			String truckId = "Z0" + testId;
			// The truck id is "Z0" plus testId, giving "Z0901" for key 901. findOrCreate gets the
			// same key and id on every run.
			Truck.findOrCreate(testId, truckId, null, null, null, null);
			//Create visits
			TruckVisitDetails tv10901 = TruckVisitDetails.create(_gate, null, "T901109.01");
			// A visit id is "T", then 901, then the area id, a dot and a two-digit index. For
			// example, "T901109.02" is the second visit for area 109. Each id is distinct within
			// the run.
			TruckVisitDetails tv10902 = TruckVisitDetails.create(_gate, null, "T901109.02");
			TruckVisitDetails tv10903 = TruckVisitDetails.create(_gate, null, "T901109.03");
			TruckVisitDetails tv10904 = TruckVisitDetails.create(_gate, null, "T901109.04");
			TruckVisitDetails tv10905 = TruckVisitDetails.create(_gate, null, "T901109.05");
			TruckVisitDetails tv10906 = TruckVisitDetails.create(_gate, null, "T901109.06");
			TruckVisitDetails tv10907 = TruckVisitDetails.create(_gate, null, "T901109.07");
			TruckVisitDetails tv10908 = TruckVisitDetails.create(_gate, null, "T901109.08");
			TruckVisitDetails tv10909 = TruckVisitDetails.create(_gate, null, "T901109.09");
			TruckVisitDetails tv10910 = TruckVisitDetails.create(_gate, null, "T901109.10");
			TruckVisitDetails tv10911 = TruckVisitDetails.create(_gate, null, "T901109.11");
			TruckVisitDetails tv10912 = TruckVisitDetails.create(_gate, null, "T901109.12");
			TruckVisitDetails tv10913 = TruckVisitDetails.create(_gate, null, "T901109.13");
			TruckVisitDetails tv10914 = TruckVisitDetails.create(_gate, null, "T901109.14");
			TruckVisitDetails tv10915 = TruckVisitDetails.create(_gate, null, "T901109.15");
			TruckVisitDetails tv10916 = TruckVisitDetails.create(_gate, null, "T901109.16");
			TruckVisitDetails tv10917 = TruckVisitDetails.create(_gate, null, "T901109.17");
			TruckVisitDetails tv10918 = TruckVisitDetails.create(_gate, null, "T901109.18");
			TruckVisitDetails tv10919 = TruckVisitDetails.create(_gate, null, "T901109.19");
			TruckVisitDetails tv10920 = TruckVisitDetails.create(_gate, null, "T901109.20");
			TruckVisitDetails tv10921 = TruckVisitDetails.create(_gate, null, "T901109.21");
			TruckVisitDetails tv10922 = TruckVisitDetails.create(_gate, null, "T901109.22");
			// Area 202 has 25 visits. Their expected lanes, 01 through 25, each appear exactly
			// once in the assertions.
			TruckVisitDetails tv20201 = TruckVisitDetails.create(_gate, null, "T901202.01");
			TruckVisitDetails tv20202 = TruckVisitDetails.create(_gate, null, "T901202.02");
			TruckVisitDetails tv20203 = TruckVisitDetails.create(_gate, null, "T901202.03");
			TruckVisitDetails tv20204 = TruckVisitDetails.create(_gate, null, "T901202.04");
			TruckVisitDetails tv20205 = TruckVisitDetails.create(_gate, null, "T901202.05");
			TruckVisitDetails tv20206 = TruckVisitDetails.create(_gate, null, "T901202.06");
			TruckVisitDetails tv20207 = TruckVisitDetails.create(_gate, null, "T901202.07");
			TruckVisitDetails tv20208 = TruckVisitDetails.create(_gate, null, "T901202.08");
			TruckVisitDetails tv20209 = TruckVisitDetails.create(_gate, null, "T901202.09");
			TruckVisitDetails tv20210 = TruckVisitDetails.create(_gate, null, "T901202.10");
			TruckVisitDetails tv20211 = TruckVisitDetails.create(_gate, null, "T901202.11");
			TruckVisitDetails tv20212 = TruckVisitDetails.create(_gate, null, "T901202.12");
			TruckVisitDetails tv20213 = TruckVisitDetails.create(_gate, null, "T901202.13");
			TruckVisitDetails tv20214 = TruckVisitDetails.create(_gate, null, "T901202.14");
			TruckVisitDetails tv20215 = TruckVisitDetails.create(_gate, null, "T901202.15");
			TruckVisitDetails tv20216 = TruckVisitDetails.create(_gate, null, "T901202.16");
			TruckVisitDetails tv20217 = TruckVisitDetails.create(_gate, null, "T901202.17");
			TruckVisitDetails tv20218 = TruckVisitDetails.create(_gate, null, "T901202.18");
			TruckVisitDetails tv20219 = TruckVisitDetails.create(_gate, null, "T901202.19");
			TruckVisitDetails tv20220 = TruckVisitDetails.create(_gate, null, "T901202.20");
			TruckVisitDetails tv20221 = TruckVisitDetails.create(_gate, null, "T901202.21");
			TruckVisitDetails tv20222 = TruckVisitDetails.create(_gate, null, "T901202.22");
			TruckVisitDetails tv20223 = TruckVisitDetails.create(_gate, null, "T901202.23");
			TruckVisitDetails tv20224 = TruckVisitDetails.create(_gate, null, "T901202.24");
			TruckVisitDetails tv20225 = TruckVisitDetails.create(_gate, null, "T901202.25");
			// Area 205 has 22 visits. Their expected lanes, 01 through 22, each appear exactly
			// once in the assertions.
			TruckVisitDetails tv20501 = TruckVisitDetails.create(_gate, null, "T901205.01");
			TruckVisitDetails tv20502 = TruckVisitDetails.create(_gate, null, "T901205.02");
			TruckVisitDetails tv20503 = TruckVisitDetails.create(_gate, null, "T901205.03");
			TruckVisitDetails tv20504 = TruckVisitDetails.create(_gate, null, "T901205.04");
			TruckVisitDetails tv20505 = TruckVisitDetails.create(_gate, null, "T901205.05");
			TruckVisitDetails tv20506 = TruckVisitDetails.create(_gate, null, "T901205.06");
			TruckVisitDetails tv20507 = TruckVisitDetails.create(_gate, null, "T901205.07");
			TruckVisitDetails tv20508 = TruckVisitDetails.create(_gate, null, "T901205.08");
			TruckVisitDetails tv20509 = TruckVisitDetails.create(_gate, null, "T901205.09");
			TruckVisitDetails tv20510 = TruckVisitDetails.create(_gate, null, "T901205.10");
			TruckVisitDetails tv20511 = TruckVisitDetails.create(_gate, null, "T901205.11");
			TruckVisitDetails tv20512 = TruckVisitDetails.create(_gate, null, "T901205.12");
			TruckVisitDetails tv20513 = TruckVisitDetails.create(_gate, null, "T901205.13");
			TruckVisitDetails tv20514 = TruckVisitDetails.create(_gate, null, "T901205.14");
			TruckVisitDetails tv20515 = TruckVisitDetails.create(_gate, null, "T901205.15");
			TruckVisitDetails tv20516 = TruckVisitDetails.create(_gate, null, "T901205.16");
			TruckVisitDetails tv20517 = TruckVisitDetails.create(_gate, null, "T901205.17");
			TruckVisitDetails tv20518 = TruckVisitDetails.create(_gate, null, "T901205.18");
			TruckVisitDetails tv20519 = TruckVisitDetails.create(_gate, null, "T901205.19");
			TruckVisitDetails tv20520 = TruckVisitDetails.create(_gate, null, "T901205.20");
			TruckVisitDetails tv20521 = TruckVisitDetails.create(_gate, null, "T901205.21");
			TruckVisitDetails tv20522 = TruckVisitDetails.create(_gate, null, "T901205.22");

			// Visits, transactions and holders all use the stage id "yard". Keep the three in step
			// when changing the stage.
			tv10901.setTvdtlsNextStageId("yard"); //advance to yard
			tv10902.setTvdtlsNextStageId("yard"); //advance to yard
			tv10903.setTvdtlsNextStageId("yard"); //advance to yard
			tv10904.setTvdtlsNextStageId("yard"); //advance to yard
			tv10905.setTvdtlsNextStageId("yard"); //advance to yard
			tv10906.setTvdtlsNextStageId("yard"); //advance to yard
			tv10907.setTvdtlsNextStageId("yard"); //advance to yard
			tv10908.setTvdtlsNextStageId("yard"); //advance to yard
			tv10909.setTvdtlsNextStageId("yard"); //advance to yard
			tv10910.setTvdtlsNextStageId("yard"); //advance to yard
			tv10911.setTvdtlsNextStageId("yard"); //advance to yard
			tv10912.setTvdtlsNextStageId("yard"); //advance to yard
			tv10913.setTvdtlsNextStageId("yard"); //advance to yard
			tv10914.setTvdtlsNextStageId("yard"); //advance to yard
			tv10915.setTvdtlsNextStageId("yard"); //advance to yard
			tv10916.setTvdtlsNextStageId("yard"); //advance to yard
			tv10917.setTvdtlsNextStageId("yard"); //advance to yard
			tv10918.setTvdtlsNextStageId("yard"); //advance to yard
			tv10919.setTvdtlsNextStageId("yard"); //advance to yard
			tv10920.setTvdtlsNextStageId("yard"); //advance to yard
			tv10921.setTvdtlsNextStageId("yard"); //advance to yard
			tv10922.setTvdtlsNextStageId("yard"); //advance to yard
			tv20201.setTvdtlsNextStageId("yard"); //advance to yard
			tv20202.setTvdtlsNextStageId("yard"); //advance to yard
			tv20203.setTvdtlsNextStageId("yard"); //advance to yard
			tv20204.setTvdtlsNextStageId("yard"); //advance to yard
			tv20205.setTvdtlsNextStageId("yard"); //advance to yard
			tv20206.setTvdtlsNextStageId("yard"); //advance to yard
			tv20207.setTvdtlsNextStageId("yard"); //advance to yard
			tv20208.setTvdtlsNextStageId("yard"); //advance to yard
			tv20209.setTvdtlsNextStageId("yard"); //advance to yard
			tv20210.setTvdtlsNextStageId("yard"); //advance to yard
			tv20211.setTvdtlsNextStageId("yard"); //advance to yard
			tv20212.setTvdtlsNextStageId("yard"); //advance to yard
			tv20213.setTvdtlsNextStageId("yard"); //advance to yard
			tv20214.setTvdtlsNextStageId("yard"); //advance to yard
			tv20215.setTvdtlsNextStageId("yard"); //advance to yard
			tv20216.setTvdtlsNextStageId("yard"); //advance to yard
			tv20217.setTvdtlsNextStageId("yard"); //advance to yard
			tv20218.setTvdtlsNextStageId("yard"); //advance to yard
			tv20219.setTvdtlsNextStageId("yard"); //advance to yard
			tv20220.setTvdtlsNextStageId("yard"); //advance to yard
			tv20221.setTvdtlsNextStageId("yard"); //advance to yard
			tv20222.setTvdtlsNextStageId("yard"); //advance to yard
			tv20223.setTvdtlsNextStageId("yard"); //advance to yard
			tv20224.setTvdtlsNextStageId("yard"); //advance to yard
			tv20225.setTvdtlsNextStageId("yard"); //advance to yard
			tv20501.setTvdtlsNextStageId("yard"); //advance to yard
			tv20502.setTvdtlsNextStageId("yard"); //advance to yard
			tv20503.setTvdtlsNextStageId("yard"); //advance to yard
			tv20504.setTvdtlsNextStageId("yard"); //advance to yard
			tv20505.setTvdtlsNextStageId("yard"); //advance to yard
			tv20506.setTvdtlsNextStageId("yard"); //advance to yard
			tv20507.setTvdtlsNextStageId("yard"); //advance to yard
			tv20508.setTvdtlsNextStageId("yard"); //advance to yard
			tv20509.setTvdtlsNextStageId("yard"); //advance to yard
			tv20510.setTvdtlsNextStageId("yard"); //advance to yard
			tv20511.setTvdtlsNextStageId("yard"); //advance to yard
			tv20512.setTvdtlsNextStageId("yard"); //advance to yard
			tv20513.setTvdtlsNextStageId("yard"); //advance to yard
			tv20514.setTvdtlsNextStageId("yard"); //advance to yard
			tv20515.setTvdtlsNextStageId("yard"); //advance to yard
			tv20516.setTvdtlsNextStageId("yard"); //advance to yard
			tv20517.setTvdtlsNextStageId("yard"); //advance to yard
			tv20518.setTvdtlsNextStageId("yard"); //advance to yard
			tv20519.setTvdtlsNextStageId("yard"); //advance to yard
			tv20520.setTvdtlsNextStageId("yard"); //advance to yard
			tv20521.setTvdtlsNextStageId("yard"); //advance to yard
			tv20522.setTvdtlsNextStageId("yard"); //advance to yard

			//Create transactions
			TruckTransaction tran10901 = TruckTransaction.create(tv10901, TranSubTypeEnum.RM);
			// Every transaction is subtype RM, one per visit, created in the same order as the
			// visits.
			TruckTransaction tran10902 = TruckTransaction.create(tv10902, TranSubTypeEnum.RM);
			TruckTransaction tran10903 = TruckTransaction.create(tv10903, TranSubTypeEnum.RM);
			TruckTransaction tran10904 = TruckTransaction.create(tv10904, TranSubTypeEnum.RM);
			TruckTransaction tran10905 = TruckTransaction.create(tv10905, TranSubTypeEnum.RM);
			TruckTransaction tran10906 = TruckTransaction.create(tv10906, TranSubTypeEnum.RM);
			TruckTransaction tran10907 = TruckTransaction.create(tv10907, TranSubTypeEnum.RM);
			TruckTransaction tran10908 = TruckTransaction.create(tv10908, TranSubTypeEnum.RM);
			TruckTransaction tran10909 = TruckTransaction.create(tv10909, TranSubTypeEnum.RM);
			TruckTransaction tran10910 = TruckTransaction.create(tv10910, TranSubTypeEnum.RM);
			TruckTransaction tran10911 = TruckTransaction.create(tv10911, TranSubTypeEnum.RM);
			TruckTransaction tran10912 = TruckTransaction.create(tv10912, TranSubTypeEnum.RM);
			TruckTransaction tran10913 = TruckTransaction.create(tv10913, TranSubTypeEnum.RM);
			TruckTransaction tran10914 = TruckTransaction.create(tv10914, TranSubTypeEnum.RM);
			TruckTransaction tran10915 = TruckTransaction.create(tv10915, TranSubTypeEnum.RM);
			TruckTransaction tran10916 = TruckTransaction.create(tv10916, TranSubTypeEnum.RM);
			TruckTransaction tran10917 = TruckTransaction.create(tv10917, TranSubTypeEnum.RM);
			TruckTransaction tran10918 = TruckTransaction.create(tv10918, TranSubTypeEnum.RM);
			TruckTransaction tran10919 = TruckTransaction.create(tv10919, TranSubTypeEnum.RM);
			TruckTransaction tran10920 = TruckTransaction.create(tv10920, TranSubTypeEnum.RM);
			TruckTransaction tran10921 = TruckTransaction.create(tv10921, TranSubTypeEnum.RM);
			TruckTransaction tran10922 = TruckTransaction.create(tv10922, TranSubTypeEnum.RM); //exceeds lane cap
			// The lane notes on these lines match the values asserted after each execute further
			// down. Change both together.
			TruckTransaction tran20201 = TruckTransaction.create(tv20201, TranSubTypeEnum.RM); //lane 01
			TruckTransaction tran20202 = TruckTransaction.create(tv20202, TranSubTypeEnum.RM); //lane 03
			TruckTransaction tran20203 = TruckTransaction.create(tv20203, TranSubTypeEnum.RM); //lane 05
			TruckTransaction tran20204 = TruckTransaction.create(tv20204, TranSubTypeEnum.RM); //lane 07
			TruckTransaction tran20205 = TruckTransaction.create(tv20205, TranSubTypeEnum.RM); //lane 09
			TruckTransaction tran20206 = TruckTransaction.create(tv20206, TranSubTypeEnum.RM); //lane 11
			TruckTransaction tran20207 = TruckTransaction.create(tv20207, TranSubTypeEnum.RM); //lane 13
			TruckTransaction tran20208 = TruckTransaction.create(tv20208, TranSubTypeEnum.RM); //lane 15
			TruckTransaction tran20209 = TruckTransaction.create(tv20209, TranSubTypeEnum.RM); //lane 17
			TruckTransaction tran20210 = TruckTransaction.create(tv20210, TranSubTypeEnum.RM); //lane 19
			TruckTransaction tran20211 = TruckTransaction.create(tv20211, TranSubTypeEnum.RM); //lane 21
			TruckTransaction tran20212 = TruckTransaction.create(tv20212, TranSubTypeEnum.RM); //lane 23
			TruckTransaction tran20213 = TruckTransaction.create(tv20213, TranSubTypeEnum.RM); //lane 25
			TruckTransaction tran20214 = TruckTransaction.create(tv20214, TranSubTypeEnum.RM); //lane 02
			TruckTransaction tran20215 = TruckTransaction.create(tv20215, TranSubTypeEnum.RM); //lane 04
			TruckTransaction tran20216 = TruckTransaction.create(tv20216, TranSubTypeEnum.RM); //lane 06
			TruckTransaction tran20217 = TruckTransaction.create(tv20217, TranSubTypeEnum.RM); //lane 08
			TruckTransaction tran20218 = TruckTransaction.create(tv20218, TranSubTypeEnum.RM); //lane 10
			TruckTransaction tran20219 = TruckTransaction.create(tv20219, TranSubTypeEnum.RM); //lane 12
			TruckTransaction tran20220 = TruckTransaction.create(tv20220, TranSubTypeEnum.RM); //lane 14
			TruckTransaction tran20221 = TruckTransaction.create(tv20221, TranSubTypeEnum.RM); //lane 16
			TruckTransaction tran20222 = TruckTransaction.create(tv20222, TranSubTypeEnum.RM); //lane 18
			TruckTransaction tran20223 = TruckTransaction.create(tv20223, TranSubTypeEnum.RM); //lane 20
			TruckTransaction tran20224 = TruckTransaction.create(tv20224, TranSubTypeEnum.RM); //lane 22
			TruckTransaction tran20225 = TruckTransaction.create(tv20225, TranSubTypeEnum.RM); //lane 24
			TruckTransaction tran20501 = TruckTransaction.create(tv20501, TranSubTypeEnum.RM); //lane 22
			TruckTransaction tran20502 = TruckTransaction.create(tv20502, TranSubTypeEnum.RM); //lane 20
			TruckTransaction tran20503 = TruckTransaction.create(tv20503, TranSubTypeEnum.RM); //lane 18
			TruckTransaction tran20504 = TruckTransaction.create(tv20504, TranSubTypeEnum.RM); //lane 16
			TruckTransaction tran20505 = TruckTransaction.create(tv20505, TranSubTypeEnum.RM); //lane 14
			TruckTransaction tran20506 = TruckTransaction.create(tv20506, TranSubTypeEnum.RM); //lane 12
			TruckTransaction tran20507 = TruckTransaction.create(tv20507, TranSubTypeEnum.RM); //lane 10
			TruckTransaction tran20508 = TruckTransaction.create(tv20508, TranSubTypeEnum.RM); //lane 08
			TruckTransaction tran20509 = TruckTransaction.create(tv20509, TranSubTypeEnum.RM); //lane 06
			TruckTransaction tran20510 = TruckTransaction.create(tv20510, TranSubTypeEnum.RM); //lane 04
			TruckTransaction tran20511 = TruckTransaction.create(tv20511, TranSubTypeEnum.RM); //lane 02
			TruckTransaction tran20512 = TruckTransaction.create(tv20512, TranSubTypeEnum.RM); //lane 21
			TruckTransaction tran20513 = TruckTransaction.create(tv20513, TranSubTypeEnum.RM); //lane 19
			TruckTransaction tran20514 = TruckTransaction.create(tv20514, TranSubTypeEnum.RM); //lane 17
			TruckTransaction tran20515 = TruckTransaction.create(tv20515, TranSubTypeEnum.RM); //lane 15
			TruckTransaction tran20516 = TruckTransaction.create(tv20516, TranSubTypeEnum.RM); //lane 13
			TruckTransaction tran20517 = TruckTransaction.create(tv20517, TranSubTypeEnum.RM); //lane 11
			TruckTransaction tran20518 = TruckTransaction.create(tv20518, TranSubTypeEnum.RM); //lane 09
			TruckTransaction tran20519 = TruckTransaction.create(tv20519, TranSubTypeEnum.RM); //lane 07
			TruckTransaction tran20520 = TruckTransaction.create(tv20520, TranSubTypeEnum.RM); //lane 05
			TruckTransaction tran20521 = TruckTransaction.create(tv20521, TranSubTypeEnum.RM); //lane 03
			TruckTransaction tran20522 = TruckTransaction.create(tv20522, TranSubTypeEnum.RM); //lane 01

			// Each visit holds only this one transaction, so the sequence number is 1 everywhere.
			// The area id set here is the part before the dot in the expected lane description,
			// for example "202" in "202.01".
			tran10901.setTranSeqNbr(1);tran10901.setTranExchangeAreaId("109");tran10901.setTranNextStageId("yard"); //exchange area
			tran10902.setTranSeqNbr(1);tran10902.setTranExchangeAreaId("109");tran10902.setTranNextStageId("yard"); //exchange area
			tran10903.setTranSeqNbr(1);tran10903.setTranExchangeAreaId("109");tran10903.setTranNextStageId("yard"); //exchange area
			tran10904.setTranSeqNbr(1);tran10904.setTranExchangeAreaId("109");tran10904.setTranNextStageId("yard"); //exchange area
			tran10905.setTranSeqNbr(1);tran10905.setTranExchangeAreaId("109");tran10905.setTranNextStageId("yard"); //exchange area
			tran10906.setTranSeqNbr(1);tran10906.setTranExchangeAreaId("109");tran10906.setTranNextStageId("yard"); //exchange area
			tran10907.setTranSeqNbr(1);tran10907.setTranExchangeAreaId("109");tran10907.setTranNextStageId("yard"); //exchange area
			tran10908.setTranSeqNbr(1);tran10908.setTranExchangeAreaId("109");tran10908.setTranNextStageId("yard"); //exchange area
			tran10909.setTranSeqNbr(1);tran10909.setTranExchangeAreaId("109");tran10909.setTranNextStageId("yard"); //exchange area
			tran10910.setTranSeqNbr(1);tran10910.setTranExchangeAreaId("109");tran10910.setTranNextStageId("yard"); //exchange area
			tran10911.setTranSeqNbr(1);tran10911.setTranExchangeAreaId("109");tran10911.setTranNextStageId("yard"); //exchange area
			tran10912.setTranSeqNbr(1);tran10912.setTranExchangeAreaId("109");tran10912.setTranNextStageId("yard"); //exchange area
			tran10913.setTranSeqNbr(1);tran10913.setTranExchangeAreaId("109");tran10913.setTranNextStageId("yard"); //exchange area
			tran10914.setTranSeqNbr(1);tran10914.setTranExchangeAreaId("109");tran10914.setTranNextStageId("yard"); //exchange area
			tran10915.setTranSeqNbr(1);tran10915.setTranExchangeAreaId("109");tran10915.setTranNextStageId("yard"); //exchange area
			tran10916.setTranSeqNbr(1);tran10916.setTranExchangeAreaId("109");tran10916.setTranNextStageId("yard"); //exchange area
			tran10917.setTranSeqNbr(1);tran10917.setTranExchangeAreaId("109");tran10917.setTranNextStageId("yard"); //exchange area
			tran10918.setTranSeqNbr(1);tran10918.setTranExchangeAreaId("109");tran10918.setTranNextStageId("yard"); //exchange area
			tran10919.setTranSeqNbr(1);tran10919.setTranExchangeAreaId("109");tran10919.setTranNextStageId("yard"); //exchange area
			tran10920.setTranSeqNbr(1);tran10920.setTranExchangeAreaId("109");tran10920.setTranNextStageId("yard"); //exchange area
			tran10921.setTranSeqNbr(1);tran10921.setTranExchangeAreaId("109");tran10921.setTranNextStageId("yard"); //exchange area
			tran10922.setTranSeqNbr(1);tran10922.setTranExchangeAreaId("109");tran10922.setTranNextStageId("yard"); //exchange area
			tran20201.setTranSeqNbr(1);tran20201.setTranExchangeAreaId("202");tran20201.setTranNextStageId("yard"); //exchange area
			tran20202.setTranSeqNbr(1);tran20202.setTranExchangeAreaId("202");tran20202.setTranNextStageId("yard"); //exchange area
			tran20203.setTranSeqNbr(1);tran20203.setTranExchangeAreaId("202");tran20203.setTranNextStageId("yard"); //exchange area
			tran20204.setTranSeqNbr(1);tran20204.setTranExchangeAreaId("202");tran20204.setTranNextStageId("yard"); //exchange area
			tran20205.setTranSeqNbr(1);tran20205.setTranExchangeAreaId("202");tran20205.setTranNextStageId("yard"); //exchange area
			tran20206.setTranSeqNbr(1);tran20206.setTranExchangeAreaId("202");tran20206.setTranNextStageId("yard"); //exchange area
			tran20207.setTranSeqNbr(1);tran20207.setTranExchangeAreaId("202");tran20207.setTranNextStageId("yard"); //exchange area
			tran20208.setTranSeqNbr(1);tran20208.setTranExchangeAreaId("202");tran20208.setTranNextStageId("yard"); //exchange area
			tran20209.setTranSeqNbr(1);tran20209.setTranExchangeAreaId("202");tran20209.setTranNextStageId("yard"); //exchange area
			tran20210.setTranSeqNbr(1);tran20210.setTranExchangeAreaId("202");tran20210.setTranNextStageId("yard"); //exchange area
			tran20211.setTranSeqNbr(1);tran20211.setTranExchangeAreaId("202");tran20211.setTranNextStageId("yard"); //exchange area
			tran20212.setTranSeqNbr(1);tran20212.setTranExchangeAreaId("202");tran20212.setTranNextStageId("yard"); //exchange area
			tran20213.setTranSeqNbr(1);tran20213.setTranExchangeAreaId("202");tran20213.setTranNextStageId("yard"); //exchange area
			tran20214.setTranSeqNbr(1);tran20214.setTranExchangeAreaId("202");tran20214.setTranNextStageId("yard"); //exchange area
			tran20215.setTranSeqNbr(1);tran20215.setTranExchangeAreaId("202");tran20215.setTranNextStageId("yard"); //exchange area
			tran20216.setTranSeqNbr(1);tran20216.setTranExchangeAreaId("202");tran20216.setTranNextStageId("yard"); //exchange area
			tran20217.setTranSeqNbr(1);tran20217.setTranExchangeAreaId("202");tran20217.setTranNextStageId("yard"); //exchange area
			tran20218.setTranSeqNbr(1);tran20218.setTranExchangeAreaId("202");tran20218.setTranNextStageId("yard"); //exchange area
			tran20219.setTranSeqNbr(1);tran20219.setTranExchangeAreaId("202");tran20219.setTranNextStageId("yard"); //exchange area
			tran20220.setTranSeqNbr(1);tran20220.setTranExchangeAreaId("202");tran20220.setTranNextStageId("yard"); //exchange area
			tran20221.setTranSeqNbr(1);tran20221.setTranExchangeAreaId("202");tran20221.setTranNextStageId("yard"); //exchange area
			tran20222.setTranSeqNbr(1);tran20222.setTranExchangeAreaId("202");tran20222.setTranNextStageId("yard"); //exchange area
			tran20223.setTranSeqNbr(1);tran20223.setTranExchangeAreaId("202");tran20223.setTranNextStageId("yard"); //exchange area
			tran20224.setTranSeqNbr(1);tran20224.setTranExchangeAreaId("202");tran20224.setTranNextStageId("yard"); //exchange area
			tran20225.setTranSeqNbr(1);tran20225.setTranExchangeAreaId("202");tran20225.setTranNextStageId("yard"); //exchange area
			tran20501.setTranSeqNbr(1);tran20501.setTranExchangeAreaId("205");tran20501.setTranNextStageId("yard"); //exchange area
			tran20502.setTranSeqNbr(1);tran20502.setTranExchangeAreaId("205");tran20502.setTranNextStageId("yard"); //exchange area
			tran20503.setTranSeqNbr(1);tran20503.setTranExchangeAreaId("205");tran20503.setTranNextStageId("yard"); //exchange area
			tran20504.setTranSeqNbr(1);tran20504.setTranExchangeAreaId("205");tran20504.setTranNextStageId("yard"); //exchange area
			tran20505.setTranSeqNbr(1);tran20505.setTranExchangeAreaId("205");tran20505.setTranNextStageId("yard"); //exchange area
			tran20506.setTranSeqNbr(1);tran20506.setTranExchangeAreaId("205");tran20506.setTranNextStageId("yard"); //exchange area
			tran20507.setTranSeqNbr(1);tran20507.setTranExchangeAreaId("205");tran20507.setTranNextStageId("yard"); //exchange area
			tran20508.setTranSeqNbr(1);tran20508.setTranExchangeAreaId("205");tran20508.setTranNextStageId("yard"); //exchange area
			tran20509.setTranSeqNbr(1);tran20509.setTranExchangeAreaId("205");tran20509.setTranNextStageId("yard"); //exchange area
			tran20510.setTranSeqNbr(1);tran20510.setTranExchangeAreaId("205");tran20510.setTranNextStageId("yard"); //exchange area
			tran20511.setTranSeqNbr(1);tran20511.setTranExchangeAreaId("205");tran20511.setTranNextStageId("yard"); //exchange area
			tran20512.setTranSeqNbr(1);tran20512.setTranExchangeAreaId("205");tran20512.setTranNextStageId("yard"); //exchange area
			tran20513.setTranSeqNbr(1);tran20513.setTranExchangeAreaId("205");tran20513.setTranNextStageId("yard"); //exchange area
			tran20514.setTranSeqNbr(1);tran20514.setTranExchangeAreaId("205");tran20514.setTranNextStageId("yard"); //exchange area
			tran20515.setTranSeqNbr(1);tran20515.setTranExchangeAreaId("205");tran20515.setTranNextStageId("yard"); //exchange area
			tran20516.setTranSeqNbr(1);tran20516.setTranExchangeAreaId("205");tran20516.setTranNextStageId("yard"); //exchange area
			tran20517.setTranSeqNbr(1);tran20517.setTranExchangeAreaId("205");tran20517.setTranNextStageId("yard"); //exchange area
			tran20518.setTranSeqNbr(1);tran20518.setTranExchangeAreaId("205");tran20518.setTranNextStageId("yard"); //exchange area
			tran20519.setTranSeqNbr(1);tran20519.setTranExchangeAreaId("205");tran20519.setTranNextStageId("yard"); //exchange area
			tran20520.setTranSeqNbr(1);tran20520.setTranExchangeAreaId("205");tran20520.setTranNextStageId("yard"); //exchange area
			tran20521.setTranSeqNbr(1);tran20521.setTranExchangeAreaId("205");tran20521.setTranNextStageId("yard"); //exchange area
			tran20522.setTranSeqNbr(1);tran20522.setTranExchangeAreaId("205");tran20522.setTranNextStageId("yard"); //exchange area

			// This call comes after the area id, stage and sequence number are set on each
			// transaction above. Keep that order, because this call builds the visit's exchange
			// area information (lane, exchange area).
			tran10901.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10902.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10903.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10904.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10905.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10906.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10907.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10908.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10909.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10910.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10911.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10912.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10913.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10914.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10915.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10916.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10917.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10918.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10919.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10920.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10921.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran10922.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20201.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20202.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20203.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20204.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20205.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20206.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20207.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20208.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20209.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20210.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20211.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20212.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20213.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20214.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20215.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20216.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20217.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20218.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20219.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20220.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20221.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20222.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20223.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20224.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20225.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20501.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20502.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20503.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20504.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20505.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20506.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20507.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20508.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20509.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20510.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20511.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20512.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20513.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20514.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20515.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20516.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20517.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20518.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20519.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20520.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20521.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)
			tran20522.getTranTruckVisit().maintainExchangeArea(); //forces the addition of exchange area gate info (lane, exch area..)

			// There is one holder per visit, built for _gate and stage "yard", with the fourth
			// argument left null. Each holder is passed to execute exactly once.
			TransactionAndVisitHolder tvtran10901 = new TransactionAndVisitHolder(_gate, "yard", tv10901, null);
			TransactionAndVisitHolder tvtran10902 = new TransactionAndVisitHolder(_gate, "yard", tv10902, null);
			TransactionAndVisitHolder tvtran10903 = new TransactionAndVisitHolder(_gate, "yard", tv10903, null);
			TransactionAndVisitHolder tvtran10904 = new TransactionAndVisitHolder(_gate, "yard", tv10904, null);
			TransactionAndVisitHolder tvtran10905 = new TransactionAndVisitHolder(_gate, "yard", tv10905, null);
			TransactionAndVisitHolder tvtran10906 = new TransactionAndVisitHolder(_gate, "yard", tv10906, null);
			TransactionAndVisitHolder tvtran10907 = new TransactionAndVisitHolder(_gate, "yard", tv10907, null);
			TransactionAndVisitHolder tvtran10908 = new TransactionAndVisitHolder(_gate, "yard", tv10908, null);
			TransactionAndVisitHolder tvtran10909 = new TransactionAndVisitHolder(_gate, "yard", tv10909, null);
			TransactionAndVisitHolder tvtran10910 = new TransactionAndVisitHolder(_gate, "yard", tv10910, null);
			TransactionAndVisitHolder tvtran10911 = new TransactionAndVisitHolder(_gate, "yard", tv10911, null);
			TransactionAndVisitHolder tvtran10912 = new TransactionAndVisitHolder(_gate, "yard", tv10912, null);
			TransactionAndVisitHolder tvtran10913 = new TransactionAndVisitHolder(_gate, "yard", tv10913, null);
			TransactionAndVisitHolder tvtran10914 = new TransactionAndVisitHolder(_gate, "yard", tv10914, null);
			TransactionAndVisitHolder tvtran10915 = new TransactionAndVisitHolder(_gate, "yard", tv10915, null);
			TransactionAndVisitHolder tvtran10916 = new TransactionAndVisitHolder(_gate, "yard", tv10916, null);
			TransactionAndVisitHolder tvtran10917 = new TransactionAndVisitHolder(_gate, "yard", tv10917, null);
			TransactionAndVisitHolder tvtran10918 = new TransactionAndVisitHolder(_gate, "yard", tv10918, null);
			TransactionAndVisitHolder tvtran10919 = new TransactionAndVisitHolder(_gate, "yard", tv10919, null);
			TransactionAndVisitHolder tvtran10920 = new TransactionAndVisitHolder(_gate, "yard", tv10920, null);
			TransactionAndVisitHolder tvtran10921 = new TransactionAndVisitHolder(_gate, "yard", tv10921, null);
			TransactionAndVisitHolder tvtran10922 = new TransactionAndVisitHolder(_gate, "yard", tv10922, null);
			TransactionAndVisitHolder tvtran20201 = new TransactionAndVisitHolder(_gate, "yard", tv20201, null);
			TransactionAndVisitHolder tvtran20202 = new TransactionAndVisitHolder(_gate, "yard", tv20202, null);
			TransactionAndVisitHolder tvtran20203 = new TransactionAndVisitHolder(_gate, "yard", tv20203, null);
			TransactionAndVisitHolder tvtran20204 = new TransactionAndVisitHolder(_gate, "yard", tv20204, null);
			TransactionAndVisitHolder tvtran20205 = new TransactionAndVisitHolder(_gate, "yard", tv20205, null);
			TransactionAndVisitHolder tvtran20206 = new TransactionAndVisitHolder(_gate, "yard", tv20206, null);
			TransactionAndVisitHolder tvtran20207 = new TransactionAndVisitHolder(_gate, "yard", tv20207, null);
			TransactionAndVisitHolder tvtran20208 = new TransactionAndVisitHolder(_gate, "yard", tv20208, null);
			TransactionAndVisitHolder tvtran20209 = new TransactionAndVisitHolder(_gate, "yard", tv20209, null);
			TransactionAndVisitHolder tvtran20210 = new TransactionAndVisitHolder(_gate, "yard", tv20210, null);
			TransactionAndVisitHolder tvtran20211 = new TransactionAndVisitHolder(_gate, "yard", tv20211, null);
			TransactionAndVisitHolder tvtran20212 = new TransactionAndVisitHolder(_gate, "yard", tv20212, null);
			TransactionAndVisitHolder tvtran20213 = new TransactionAndVisitHolder(_gate, "yard", tv20213, null);
			TransactionAndVisitHolder tvtran20214 = new TransactionAndVisitHolder(_gate, "yard", tv20214, null);
			TransactionAndVisitHolder tvtran20215 = new TransactionAndVisitHolder(_gate, "yard", tv20215, null);
			TransactionAndVisitHolder tvtran20216 = new TransactionAndVisitHolder(_gate, "yard", tv20216, null);
			TransactionAndVisitHolder tvtran20217 = new TransactionAndVisitHolder(_gate, "yard", tv20217, null);
			TransactionAndVisitHolder tvtran20218 = new TransactionAndVisitHolder(_gate, "yard", tv20218, null);
			TransactionAndVisitHolder tvtran20219 = new TransactionAndVisitHolder(_gate, "yard", tv20219, null);
			TransactionAndVisitHolder tvtran20220 = new TransactionAndVisitHolder(_gate, "yard", tv20220, null);
			TransactionAndVisitHolder tvtran20221 = new TransactionAndVisitHolder(_gate, "yard", tv20221, null);
			TransactionAndVisitHolder tvtran20222 = new TransactionAndVisitHolder(_gate, "yard", tv20222, null);
			TransactionAndVisitHolder tvtran20223 = new TransactionAndVisitHolder(_gate, "yard", tv20223, null);
			TransactionAndVisitHolder tvtran20224 = new TransactionAndVisitHolder(_gate, "yard", tv20224, null);
			TransactionAndVisitHolder tvtran20225 = new TransactionAndVisitHolder(_gate, "yard", tv20225, null);
			TransactionAndVisitHolder tvtran20501 = new TransactionAndVisitHolder(_gate, "yard", tv20501, null);
			TransactionAndVisitHolder tvtran20502 = new TransactionAndVisitHolder(_gate, "yard", tv20502, null);
			TransactionAndVisitHolder tvtran20503 = new TransactionAndVisitHolder(_gate, "yard", tv20503, null);
			TransactionAndVisitHolder tvtran20504 = new TransactionAndVisitHolder(_gate, "yard", tv20504, null);
			TransactionAndVisitHolder tvtran20505 = new TransactionAndVisitHolder(_gate, "yard", tv20505, null);
			TransactionAndVisitHolder tvtran20506 = new TransactionAndVisitHolder(_gate, "yard", tv20506, null);
			TransactionAndVisitHolder tvtran20507 = new TransactionAndVisitHolder(_gate, "yard", tv20507, null);
			TransactionAndVisitHolder tvtran20508 = new TransactionAndVisitHolder(_gate, "yard", tv20508, null);
			TransactionAndVisitHolder tvtran20509 = new TransactionAndVisitHolder(_gate, "yard", tv20509, null);
			TransactionAndVisitHolder tvtran20510 = new TransactionAndVisitHolder(_gate, "yard", tv20510, null);
			TransactionAndVisitHolder tvtran20511 = new TransactionAndVisitHolder(_gate, "yard", tv20511, null);
			TransactionAndVisitHolder tvtran20512 = new TransactionAndVisitHolder(_gate, "yard", tv20512, null);
			TransactionAndVisitHolder tvtran20513 = new TransactionAndVisitHolder(_gate, "yard", tv20513, null);
			TransactionAndVisitHolder tvtran20514 = new TransactionAndVisitHolder(_gate, "yard", tv20514, null);
			TransactionAndVisitHolder tvtran20515 = new TransactionAndVisitHolder(_gate, "yard", tv20515, null);
			TransactionAndVisitHolder tvtran20516 = new TransactionAndVisitHolder(_gate, "yard", tv20516, null);
			TransactionAndVisitHolder tvtran20517 = new TransactionAndVisitHolder(_gate, "yard", tv20517, null);
			TransactionAndVisitHolder tvtran20518 = new TransactionAndVisitHolder(_gate, "yard", tv20518, null);
			TransactionAndVisitHolder tvtran20519 = new TransactionAndVisitHolder(_gate, "yard", tv20519, null);
			TransactionAndVisitHolder tvtran20520 = new TransactionAndVisitHolder(_gate, "yard", tv20520, null);
			TransactionAndVisitHolder tvtran20521 = new TransactionAndVisitHolder(_gate, "yard", tv20521, null);
			TransactionAndVisitHolder tvtran20522 = new TransactionAndVisitHolder(_gate, "yard", tv20522, null);

			//set random lane assignment
			tvtran10901.put("assignmentSequence", "random"); //random
			// The assignment sequence is set per holder, not per area. Every holder of one area
			// carries the same value, and the asserted lane orders assume that. Area 109 uses
			// "random", so its lanes are never asserted, only its error count.
			tvtran10902.put("assignmentSequence", "random"); //random
			tvtran10903.put("assignmentSequence", "random"); //random
			tvtran10904.put("assignmentSequence", "random"); //random
			tvtran10905.put("assignmentSequence", "random"); //random
			tvtran10906.put("assignmentSequence", "random"); //random
			tvtran10907.put("assignmentSequence", "random"); //random
			tvtran10908.put("assignmentSequence", "random"); //random
			tvtran10909.put("assignmentSequence", "random"); //random
			tvtran10910.put("assignmentSequence", "random"); //random
			tvtran10911.put("assignmentSequence", "random"); //random
			tvtran10912.put("assignmentSequence", "random"); //random
			tvtran10913.put("assignmentSequence", "random"); //random
			tvtran10914.put("assignmentSequence", "random"); //random
			tvtran10915.put("assignmentSequence", "random"); //random
			tvtran10916.put("assignmentSequence", "random"); //random
			tvtran10917.put("assignmentSequence", "random"); //random
			tvtran10918.put("assignmentSequence", "random"); //random
			tvtran10919.put("assignmentSequence", "random"); //random
			tvtran10920.put("assignmentSequence", "random"); //random
			tvtran10921.put("assignmentSequence", "random"); //random
			tvtran10922.put("assignmentSequence", "random"); //random

			// The expected ascending order, as asserted below, takes every other lane first and
			// then the lanes it skipped. That is 01, 03, ... 25 (13 lanes), then 02, 04, ... 24
			// (12 lanes), 25 in all.
			tvtran20201.put("assignmentSequence", "asc"); //ascending
			tvtran20202.put("assignmentSequence", "asc"); //ascending
			tvtran20203.put("assignmentSequence", "asc"); //ascending
			tvtran20204.put("assignmentSequence", "asc"); //ascending
			tvtran20205.put("assignmentSequence", "asc"); //ascending
			tvtran20206.put("assignmentSequence", "asc"); //ascending
			tvtran20207.put("assignmentSequence", "asc"); //ascending
			tvtran20208.put("assignmentSequence", "asc"); //ascending
			tvtran20209.put("assignmentSequence", "asc"); //ascending
			tvtran20210.put("assignmentSequence", "asc"); //ascending
			tvtran20211.put("assignmentSequence", "asc"); //ascending
			tvtran20212.put("assignmentSequence", "asc"); //ascending
			tvtran20213.put("assignmentSequence", "asc"); //ascending
			tvtran20214.put("assignmentSequence", "asc"); //ascending
			tvtran20215.put("assignmentSequence", "asc"); //ascending
			tvtran20216.put("assignmentSequence", "asc"); //ascending
			tvtran20217.put("assignmentSequence", "asc"); //ascending
			tvtran20218.put("assignmentSequence", "asc"); //ascending
			tvtran20219.put("assignmentSequence", "asc"); //ascending
			tvtran20220.put("assignmentSequence", "asc"); //ascending
			tvtran20221.put("assignmentSequence", "asc"); //ascending
			tvtran20222.put("assignmentSequence", "asc"); //ascending
			tvtran20223.put("assignmentSequence", "asc"); //ascending
			tvtran20224.put("assignmentSequence", "asc"); //ascending
			tvtran20225.put("assignmentSequence", "asc"); //ascending

			// The expected descending order, as asserted below, starts at 22 and also skips every
			// other lane. That is 22, 20, ... 02 (11 lanes), then 21, 19, ... 01 (11 lanes), 22 in
			// all.
			tvtran20501.put("assignmentSequence", "desc"); //descending
			tvtran20502.put("assignmentSequence", "desc"); //descending
			tvtran20503.put("assignmentSequence", "desc"); //descending
			tvtran20504.put("assignmentSequence", "desc"); //descending
			tvtran20505.put("assignmentSequence", "desc"); //descending
			tvtran20506.put("assignmentSequence", "desc"); //descending
			tvtran20507.put("assignmentSequence", "desc"); //descending
			tvtran20508.put("assignmentSequence", "desc"); //descending
			tvtran20509.put("assignmentSequence", "desc"); //descending
			tvtran20510.put("assignmentSequence", "desc"); //descending
			tvtran20511.put("assignmentSequence", "desc"); //descending
			tvtran20512.put("assignmentSequence", "desc"); //descending
			tvtran20513.put("assignmentSequence", "desc"); //descending
			tvtran20514.put("assignmentSequence", "desc"); //descending
			tvtran20515.put("assignmentSequence", "desc"); //descending
			tvtran20516.put("assignmentSequence", "desc"); //descending
			tvtran20517.put("assignmentSequence", "desc"); //descending
			tvtran20518.put("assignmentSequence", "desc"); //descending
			tvtran20519.put("assignmentSequence", "desc"); //descending
			tvtran20520.put("assignmentSequence", "desc"); //descending
			tvtran20521.put("assignmentSequence", "desc"); //descending
			tvtran20522.put("assignmentSequence", "desc"); //descending


			//Execute Exchange lane assignments
			AssignExchangeLane mAssign = new AssignExchangeLane();
			// A single AssignExchangeLane instance serves all 69 calls, and the calls must stay in
			// this order. The expected lanes below differ from call to call, so each result
			// depends on the assignments already made in the same area. Moving one execute changes
			// every expected lane after it.
			mAssign.execute(tvtran10901, null);
			mAssign.execute(tvtran10902, null);
			mAssign.execute(tvtran10903, null);
			mAssign.execute(tvtran10904, null);
			mAssign.execute(tvtran10905, null);
			mAssign.execute(tvtran10906, null);
			mAssign.execute(tvtran10907, null);
			mAssign.execute(tvtran10908, null);
			mAssign.execute(tvtran10909, null);
			mAssign.execute(tvtran10910, null);
			mAssign.execute(tvtran10911, null);
			mAssign.execute(tvtran10912, null);
			mAssign.execute(tvtran10913, null);
			mAssign.execute(tvtran10914, null);
			mAssign.execute(tvtran10915, null);
			mAssign.execute(tvtran10916, null);
			mAssign.execute(tvtran10917, null);
			mAssign.execute(tvtran10918, null);
			mAssign.execute(tvtran10919, null);
			mAssign.execute(tvtran10920, null);
			mAssign.execute(tvtran10921, null);

			// The message keys are logged before the assertion below, so when it fails the log
			// shows which messages were raised. The loop runs only when the collector reports an
			// error.
			if (RoadBizUtil.getMessageCollector().hasError()) {
				for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages()) {
					LogUtils.forceLogAtInfo(LOGGER, um.getMessageKey());
				}
			}
			// Only SEVERE messages are counted, so lower-level messages from the first 21
			// assignments do not fail the test. Every call here gets its collector from
			// RoadBizUtil, and messages from all executes add up in it.
			assertEquals("Unexpected errors in area 109", 0, RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE));

			// This call comes after the zero-error check so that the single SEVERE message can be
			// pinned to the 22nd area 109 transaction. The test relies on area 109 accepting
			// exactly 21 assignments before it refuses one.
			mAssign.execute(tvtran10922, null); //ERROR expected, lane at capacity already
			// The SEVERE count on the shared collector is cumulative. It was 0 after the first 21
			// calls, and the call above adds 1, giving 1. A second SEVERE message from that call
			// makes this fail. No later line rechecks the count, so for areas 202 and 205 only the
			// lane assertions catch a problem.
			assertEquals("Missing expected lane assignment error in area 109", 1, RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE));

			// Each assertion follows its execute directly. A failure therefore names the first
			// transaction that got the wrong lane, not a later one.
			mAssign.execute(tvtran20201, null);
			// A lane description is the area id, a dot and a two-digit lane number. For example,
			// "202.01" is lane 01 of area 202, the area set by setTranExchangeAreaId.
			assertEquals("Lane assignment mismatch", "202.01", tran20201.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20202, null);
			assertEquals("Lane assignment mismatch", "202.03", tran20202.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20203, null);
			assertEquals("Lane assignment mismatch", "202.05", tran20203.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20204, null);
			assertEquals("Lane assignment mismatch", "202.07", tran20204.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20205, null);
			assertEquals("Lane assignment mismatch", "202.09", tran20205.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20206, null);
			assertEquals("Lane assignment mismatch", "202.11", tran20206.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20207, null);
			assertEquals("Lane assignment mismatch", "202.13", tran20207.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20208, null);
			assertEquals("Lane assignment mismatch", "202.15", tran20208.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20209, null);
			assertEquals("Lane assignment mismatch", "202.17", tran20209.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20210, null);
			assertEquals("Lane assignment mismatch", "202.19", tran20210.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20211, null);
			assertEquals("Lane assignment mismatch", "202.21", tran20211.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20212, null);
			assertEquals("Lane assignment mismatch", "202.23", tran20212.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20213, null);
			assertEquals("Lane assignment mismatch", "202.25", tran20213.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20214, null);
			// After 202.25, the highest odd lane, the sequence wraps to the lowest even lane.
			assertEquals("Lane assignment mismatch", "202.02", tran20214.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20215, null);
			assertEquals("Lane assignment mismatch", "202.04", tran20215.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20216, null);
			assertEquals("Lane assignment mismatch", "202.06", tran20216.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20217, null);
			assertEquals("Lane assignment mismatch", "202.08", tran20217.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20218, null);
			assertEquals("Lane assignment mismatch", "202.10", tran20218.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20219, null);
			assertEquals("Lane assignment mismatch", "202.12", tran20219.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20220, null);
			assertEquals("Lane assignment mismatch", "202.14", tran20220.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20221, null);
			assertEquals("Lane assignment mismatch", "202.16", tran20221.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20222, null);
			assertEquals("Lane assignment mismatch", "202.18", tran20222.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20223, null);
			assertEquals("Lane assignment mismatch", "202.20", tran20223.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20224, null);
			assertEquals("Lane assignment mismatch", "202.22", tran20224.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20225, null);
			assertEquals("Lane assignment mismatch", "202.24", tran20225.getTranExchangeLane().getLaneDescription());

			// Area 205's first expected lane is 22, the highest lane asserted for it.
			mAssign.execute(tvtran20501, null);
			assertEquals("Lane assignment mismatch", "205.22", tran20501.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20502, null);
			assertEquals("Lane assignment mismatch", "205.20", tran20502.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20503, null);
			assertEquals("Lane assignment mismatch", "205.18", tran20503.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20504, null);
			assertEquals("Lane assignment mismatch", "205.16", tran20504.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20505, null);
			assertEquals("Lane assignment mismatch", "205.14", tran20505.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20506, null);
			assertEquals("Lane assignment mismatch", "205.12", tran20506.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20507, null);
			assertEquals("Lane assignment mismatch", "205.10", tran20507.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20508, null);
			assertEquals("Lane assignment mismatch", "205.08", tran20508.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20509, null);
			assertEquals("Lane assignment mismatch", "205.06", tran20509.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20510, null);
			assertEquals("Lane assignment mismatch", "205.04", tran20510.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20511, null);
			assertEquals("Lane assignment mismatch", "205.02", tran20511.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20512, null);
			// After 205.02 the sequence wraps to 205.21, the highest odd lane below the starting
			// lane 22.
			assertEquals("Lane assignment mismatch", "205.21", tran20512.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20513, null);
			assertEquals("Lane assignment mismatch", "205.19", tran20513.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20514, null);
			assertEquals("Lane assignment mismatch", "205.17", tran20514.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20515, null);
			assertEquals("Lane assignment mismatch", "205.15", tran20515.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20516, null);
			assertEquals("Lane assignment mismatch", "205.13", tran20516.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20517, null);
			assertEquals("Lane assignment mismatch", "205.11", tran20517.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20518, null);
			assertEquals("Lane assignment mismatch", "205.09", tran20518.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20519, null);
			assertEquals("Lane assignment mismatch", "205.07", tran20519.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20520, null);
			assertEquals("Lane assignment mismatch", "205.05", tran20520.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20521, null);
			assertEquals("Lane assignment mismatch", "205.03", tran20521.getTranExchangeLane().getLaneDescription());
			mAssign.execute(tvtran20522, null);
			assertEquals("Lane assignment mismatch", "205.01", tran20522.getTranExchangeLane().getLaneDescription());

			// Print current lane assignments for reference
			printLanes();

			// Reached only when every assertion above passed. The finally block runs either way.
			endHibernate();
		} finally {
			// The same cleanup as before the try runs on every exit path, whether the test passes,
			// fails or throws.
			clearExchangeLanes();
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

}
