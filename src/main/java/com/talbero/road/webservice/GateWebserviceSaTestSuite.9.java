package com.talbero.road.webservice;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.presentation.RoadDelegate;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate web service tests that send XML requests through invokeArgoWS and check the replies,
 * setting up and removing their own data directly through the session.
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase
		implements RoadTestConstants, IGateWebserviceTestHelper {

	/**
	 * Builds a visit holding one RM transaction and one UK transaction whose tran nbr is null,
	 * then sends stage-done for INGATE and expects a stage-done-response. Both transactions are
	 * cancelled afterwards.
	 */
	public void testStageDoneForTransactionsWithTranNbrNull() {
		final String testId = "TWTN";
		final String ctrReceive = (testId + "0876524"), ctrDeliver = (testId + "0765030");
		final String truckId = ("TRK-" + testId);
		final String tagId = null;

		Long tranRMGkey = null;
		Long tranUKGkey = null;
		Long tvGkey = null;
		Long rmTranNbr = null;
		// 1. Create truck visit for truck 'TRK-TWTN'
		// 2. Transaction RM
		// 3. Transaction UK with null tran nbr
		try {
			{
				startHibernateWithUser(getUserContext());

				// Both equipment types must exist before the containers and the RM transaction
				// refer to them.
				EquipType.findOrCreateEquipType("4200");
				EquipType.findOrCreateEquipType("2200");

				// Clears units and visits left by earlier runs so this run starts from a known
				// state.
				deleteUnitsForContainer(ctrReceive);
				deleteUnitsForContainer(ctrDeliver);

				List tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, ("TRK-" + testId), 0);
				deleteTruckVisits(tvs);
				endHibernate();
			}

			// Create a container in inventory
			{
				startHibernateWithUser(getUserContext());

				// Only the delivery container is put in the yard, as an import unit; the receive
				// container is not created here.
				Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "GateWebserviceSaTestSuite");
				ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

				endHibernate();
			}

			// Create truck visit
			{
				startHibernateWithUser(getUserContext());

				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
				final Long trkcKey = trkc.getBzuGkey();

				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckVisitDetails tvdtls;
				tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long) null, null, tagId,
						"TRK-" + testId, "ACME", trkc.getBzuGkey(), null, testId + "-DRVR",
						new Long(69100), null, null, GateClientTypeEnum.AUTOGATE, null);

				endHibernate();

				// The gkey is read from the object after the session ends and carries the visit
				// into later sessions.
				tvGkey = tvdtls.getCvdGkey();
			}

			// Create RM transaction
			{
				startHibernateWithUser(getUserContext());
				Gate gate = Gate.findGateById("ONE");
				CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
				CachedGateStage inGate = cfg.getStage("INGATE", true);
				TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

				FieldChanges nonTranChanges = new FieldChanges();
				FieldChanges rmChanges = new FieldChanges();
				rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
				rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
				rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
				rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
				rmChanges.setFieldChange(RoadField.TRAN_LINE_ID, "line-id");
				rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
				rmChanges.setFieldChange(RoadField.TRAN_NOTES, ("QAPOS#" + testId));
				rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
				PrintRequestList printRequests = new PrintRequestList();
				TruckTransaction tranRM = roadMgr.submitTransaction(gate, inGate, tv,
																Boolean.FALSE, rmChanges, nonTranChanges,
																printRequests, (TruckActionsHolder)null,
																GateClientTypeEnum.CLERK, null);
				// Fails the test if submitting the RM transaction raised errors.
				failOnError();
				tranRMGkey = tranRM.getTranGkey();
				assertNotNull(tranRMGkey);
				endHibernate();
			}

			// Create UK
			{
				startHibernateWithUser(getUserContext());
				Gate gates = Gate.findGateById("ONE");

				CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gates, false, true);
				CachedGateStage inGate = cfg.getStage("INGATE", true);
				TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
				TruckTransaction tranUK = TruckTransaction.create(tv, TranSubTypeEnum.UK);
				failOnError();
				// A null tran nbr is the condition under test; stage-done must still handle this
				// transaction.
				tranUK.setTranNbr(null); // This is intentional
				tranUK.setTranStatus(TranStatusEnum.INCOMPLETE);
				// The session opened for this block is ended by the finally below, not here.
				tranUKGkey = tranUK.getTranGkey();
				assertNotNull(tranUKGkey);

			}

		} catch (Exception e) {
			{
				// On failure, the current session is ended and a fresh one opened so that
				// whichever transactions were created can be cancelled. A transaction not created
				// yet leaves its gkey null.
				endHibernate();
				startHibernateWithUser(getUserContext());

				RoadManager rMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckTransaction rmTran = TruckTransaction.loadByGkey(tranRMGkey);
				TruckTransaction ukTran = TruckTransaction.loadByGkey(tranUKGkey);
				try {
					// Only transactions not already cancelled are cancelled.
					if (rmTran != null && !rmTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(rmTran);
					if (ukTran != null && !ukTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(ukTran);
				} catch (Exception e1) {
					fail(ExceptionUtils.getFullStackTrace(e1));
				}
				endHibernate();
				// Reopened so that the endHibernate in the finally has a session to end.
				startHibernateWithUser(getUserContext());
			}
			failOnException(e);
		} finally {
			endHibernate();
		}

		// Do stage-done
		try {
			// The visit is named only by tv-key; no transaction number is sent.
			String xml = "<gate><stage-done><gate-id>ONE</gate-id><stage-id>" + "INGATE" + "</stage-id>" +
			             "<lane-id>"                + "IN.2"              + "</lane-id>" +
			             "<truck-visit tv-key=\""   + tvGkey              + "\"/>"     +
			             "</stage-done></gate>";
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
			Namespace ns  = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);
		} catch (Exception e) {
			failOnException(e);
			// The finally block still runs and cancels both transactions before returning.
			return;
		} finally {

			{
				// Cleanup runs whether stage-done passed or failed.
				startHibernateWithUser(getUserContext());

				RoadManager rMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckTransaction rmTran = TruckTransaction.loadByGkey(tranRMGkey);
				TruckTransaction ukTran = TruckTransaction.loadByGkey(tranUKGkey);
				try {
					if (rmTran != null && !rmTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(rmTran);
					if (ukTran != null && !ukTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(ukTran);
				} catch (Exception e1) {
					fail(ExceptionUtils.getFullStackTrace(e1));
				}
				endHibernate();
			}
		}
	}



	/**
	  * Creates a truck visit through the gate web service, records a scan with truck id "#ERROR",
	  * then creates the visit and transactions from the system scans.
	  */
	public void testPopulateScanForERRORtrucker() {
		// The GOS visit key and scan set key are fixed, so visits and scan sets with them are
		// removed before and after the test.
		final String gateId  = "MG";
		final String trkLicNbr = "MrkNav25";
		final String laneId = "M1";
		final long gosTvKey = 17294L ;
		final Long scanSetKey = new Long(280);

		startHibernateAtYard1111();
		Gate gate = Gate.findGateById(gateId);
        GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT , gate);
        // Clears any truck left in the lane so the new visit can take it.
        if (lane != null) {
            getLaneManager().clearAnyTruckFromLane(lane);
        }

		List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		Iterator itr = tvisits.iterator();
		while (itr.hasNext()) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
			_hibernateApi.delete(tvdtls);
		}

		// Checks that no active visit with the GOS key is left before the test starts.
		tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 0, tvisits.size());

		tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr, 0);
		deleteTruckVisits(tvisits);

		// Removes scan set 280 so findOrCreateScanSet below starts from an empty one.
		ScanSet.delete(scanSetKey);

		endHibernate();

		String stageId = "office";
		String drvLicNbr = "DrkNav25";
        String batNbr = "668";
        String trkcId = "ACME";

		Long tvGkey = null;
		Long tranGkey = null;

		try {
			String xml = "<gate><create-truck-visit><gate-id>" + gateId + "</gate-id>" +
						 "<stage-id>" + stageId + "</stage-id>" +
						 "<lane-id>" + laneId + "</lane-id>" +
						 "<truck license-nbr=\"" + trkLicNbr + "\" id=\"" + trkLicNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
						 "<driver license-nbr=\"" + drvLicNbr + "\" />" +
						 "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>" +
						 "<timestamp>2010-04-08T17:49:22</timestamp>" +
						 "</create-truck-visit></gate>";
			Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>",  eCreateTruckVisitResponse);
            Namespace ns  = eCreateTruckVisitResponse.getNamespace();
            Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit", ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            String sTvKey = eTruckVisit.getAttributeValue("tv-key");
            // The new visit key is reused as the scan-set-id of the recorded scan.
            tvGkey = Long.valueOf(sTvKey);
            assertNotNull("tv-key is missing", tvGkey);
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		String truckErrorId = "#ERROR";
		String ctrId = "VODU67452319";
		String ctrOnChsId = "CHES123";
		String ctrType = "2200";
		String chsId = "CHUS999";
		String chsType = "CHS40";
		String accOnChsId = "ACCC234";
		String accType = "2200";
		String scaleWeightLb = "55360" ;

		try {
			Element eEquipment = new Element("equipment");
			Element eCtr = new Element("container");
			eCtr.setAttribute("eqid", ctrId);
			eCtr.setAttribute("type", ctrType);
			eCtr.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs = new Element("chassis");
			eChs.setAttribute("eqid", chsId);
			eChs.setAttribute("type", chsType);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accOnChsId);
			eAccessory.setAttribute("type", accType);

			eEquipment.addContent(eCtr);
			eEquipment.addContent(eChs);
			// The accessory is nested in the chassis element, so it is recorded as mounted on that
			// chassis.
			eChs.addContent(eAccessory);

			// The scan carries "#ERROR" as its truck id, not the licence number used for the
			// visit.
			String xml = "<gate><record-scan scan-set-id=\"" + tvGkey + "\"><gate-id>" + gateId + "</gate-id>" +
			             "<stage-id>" + stageId + "</stage-id>" +
			             "<lane-id>" + laneId + "</lane-id>" +
			             "<truck id=\"" + truckErrorId + "\"/>" +
			             "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>" +
						 XmlUtil.toString(eEquipment, false) +
			             "<timestamp>2010-04-08T17:49:22</timestamp></record-scan></gate>";
			Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());

            Element eRecordScanResponse = eResponse.getChild("record-scan-response");
            assertNotNull("<record-scan-response>",  eRecordScanResponse);
		}catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		String consoleId = "CONL1";
		try {
			startHibernateAtYard1111();

			TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvGkey);
			Long  tvdtlsKey =  tvdtls.getCvdGkey();

			// Scan set 280 is filled with the same values as the recorded scan, so the lane's scan
			// set holds the "#ERROR" truck and its equipment.
			ScanSet scan = ScanSet.findOrCreateScanSet(scanSetKey);
			scan.setFieldValue(RoadField.SCAN_TRUCK_ID, truckErrorId);
			scan.setFieldValue(RoadField.SCAN_DRIVER_LICENSE_NBR, drvLicNbr);
			scan.setFieldValue(RoadField.SCAN_BAT_NBR, batNbr);
			scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT, Double.valueOf(scaleWeightLb));

			ScanContainer scanctr = scan.addScannedContainer();
        	scanctr.setFieldValue(RoadField.SCANCTR_ID, ctrId);
        	scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, ctrType);
        	scanctr.setFieldValue(RoadField.SCANCTR_CHS_ID, ctrOnChsId);
        	ScanChassis scanchs = scan.addScannedChassis();
        	scanchs.setFieldValue(RoadField.SCANCHS_ID, chsId);
        	scanchs.setFieldValue(RoadField.SCANCHS_TYPE_ID, chsType);
        	scanchs.setFieldValue(RoadField.SCANCHS_ACC_ID, accOnChsId);
        	scanchs.setFieldValue(RoadField.SCANCHS_ACC_TYPE, accType);
			endHibernate();

			startHibernateAtYard1111();

			// The lane is loaded again in the new session before the scan set and stage are
			// attached to it.
			lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT , gate);
			lane.setLaneScanSet(scan);
			lane.setGatelnStageId(stageId);

			Console con = Console.findOrCreateConsole(consoleId);
			// The console must have the lane selected; its gkey tells the request which lane's
			// scans to read.
			con.updateHwLaneSelected(lane);
			Long conGkey = con.getHwGkey();

			endHibernate();

			//  Create bizRequest for the RodOperation
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), truckErrorId);
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), conGkey);
			req.setParameter(RoadField.STAGE_ID.getFieldId(), stageId);
			// The first call uses "#ERROR" as the truck id and its response is not checked.
			BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");

			req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), trkLicNbr);
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), conGkey);
			req.setParameter(RoadField.STAGE_ID.getFieldId(), stageId);

			// The second call uses the real licence number and must return no severe messages.
			response = RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
			assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}finally {
			// Removes the visits and the scan set created here whether the test passed or failed.
			startHibernateAtYard1111();

			tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
			itr = tvisits.iterator();
			while (itr.hasNext()) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
				_hibernateApi.delete(tvdtls);
			}

			tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr, 0);
			deleteTruckVisits(tvisits);
			ScanSet.delete(scanSetKey);

			endHibernate();
		}
	}
}
