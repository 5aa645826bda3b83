package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import java.util.Iterator;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Element;

/**
 * Tests for gate web service record-scan requests with containers, chassis and accessories.
 * Each test sends a scan over the web service and then checks the cached scan set that results.
 */
public class GateWebserviceSaTestSuite
	extends BaseGateWebservice2TestCase
	implements RoadTestConstants, IGateWebserviceTestHelper
{

	//////////////////////////////////////////////////////////////////////////////
	////                RECORD-SCAN WITH ACCESSORY & EQUIPMENT                 ////
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Record a scan with a container on chassis and container accessory.
	 *
	 * - scan equipment: container, container on chassis, container accessory
	 * - configure default accessory attachment to container
	 */
	public void testRecordScanWithCtrOnaChsAndCtrAcc() {

		/* test data */
		long scanSetKey = 4254930;
		String truckLicenseNbr = "MFX590P";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctr1Id = "CTRAU235678";
		String ctrOnChsId = "CTRAZ7532986";
		String ctr1Type = "2200";
		String accId = "CTRAZ72986";
		String accType = "2200";
		String scaleWeightLb = "88360";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		// Removes any scan set left under this key by an earlier run, so the assertions read only
		// what this request creates. Each test uses its own key.
		ScanSet.delete(scanSetKey);

		/* configure default accessory attachment to container */
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// The same value is written at operator, complex and facility scope, so whichever scope
		// applies to the test user context resolves to CTR. The assertTrue below checks the
		// result.
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.OPERATOR, this.getOpr1().getOprGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.COMPLEX, this.getCpx11().getCpxGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.FACILITY, this.getFcy111().getFcyGkey());
		// Ends the session opened for the delete and the config writes. A new session is opened
		// after the request to read the results.
		endHibernate();

		/* verify that config setting has been changed */
		assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", getUserContext()));

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis and Container Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctr1Id);
			eCtr1.setAttribute("type", ctr1Type);
			// No chassis element is sent. The chassis that the scan set must hold afterwards comes
			// only from this on-chassis-id attribute.
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);

			eEquipment.addContent(eCtr1);
			// The accessory carries no attached-to attribute, so where it is recorded is left to
			// DEFAULT_ACCESSORY_ATTACHMENT, which is set to CTR above.
			eEquipment.addContent(eAccessory);

			/* define web-service input request */
			String xml = "<gate>" +
			"<record-scan scan-set-id=\"" + scanSetKey + "\">" +
				"<gate-id>" + gateId + "</gate-id>" +
				"<stage-id>office</stage-id>" +
				"<lane-id>" + laneId + "</lane-id>" +
				"<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
				"<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>" +
				XmlUtil.toString(eEquipment, false) +
				"<timestamp>2007-10-01T17:49:22</timestamp>" +
			"</record-scan>" +
			"</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			// The response root must be gate-response. Any other root fails the test before the
			// stored scan set is read.
			assertEquals("gate-response", eResponse.getName());

		} catch(Exception e) {
			// Turns any exception from building or sending the request into a failure that carries
			// the full stack trace.
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		// Every test records on lane L1 of gate MG, so the lane holds only the most recent scan
		// set. This checks that it is the one just sent.
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());
		// The weight is sent as text and read back as a number, so "88360" is compared as the
		// Double 88360.0.
		assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		// The hasNext guards leave a variable null instead of throwing when fewer containers were
		// recorded. With one container sent, scanCtr2 stays null.
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		// assertNotNull does not catch an empty set. If the set is empty, next() throws
		// NoSuchElementException and the test errors instead of failing with a message.
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();

		assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());

		endHibernate();
	}


	/**
	 * Record a scan with a chassis and chassis accessory.
	 *
	 * - scan equipment: chassis, chassis accessory
	 * - configure default accessory attachment to chassis
	 * - verify that accessory was attached to chassis
	 */
	public void testRecordScanWithChsAndAcc() {

		/* test data */
		long scanSetKey = 426780;
		String truckLicenseNbr = "CHSA90P";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String chsId = "CHSAU32986";
		String chsType = "2200";
		String accId = "CHSAZ72986";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);

		/* configure default accessory attachment to chassis */
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// This is the same three-scope write as in the container test, with CHS, so an accessory
		// sent without attached-to goes to the chassis.
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT,  "CHS", ArgoScope.OPERATOR, this.getOpr1().getOprGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, this.getCpx11().getCpxGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, this.getFcy111().getFcyGkey());
		endHibernate();

		/* verify that config setting has been changed */
		assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", getUserContext()));

		/* test record-scan */
		try {
			
			/* Record Scan of 1 Chassis with one Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eChs = new Element("chassis");
			eChs.setAttribute("eqid", chsId);
			eChs.setAttribute("type", chsType);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);

			// The accessory is added before the chassis, yet the checks below expect it on the
			// chassis. Placement must come from the CHS default, not from element order.
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs);

			/* define web-service input request */
			String xml = "<gate>"
			  + "<record-scan scan-set-id=\"" + scanSetKey + "\">"
			        + "<gate-id>" + gateId + "</gate-id>"
			        + "<stage-id>office</stage-id>"
			        + "<lane-id>" + laneId + "</lane-id>"
			        + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
			        + XmlUtil.toString(eEquipment, false)
			        + "<timestamp>2007-10-01T17:49:22</timestamp>"
			  + "</record-scan>" 
			  + "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} 
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
		assertEquals("CachedScan.chs1Type", chsType, scanChs.getScanchsTypeId());
		assertEquals("CachedScan.chs1AccId", accId, scanChs.getScanchsAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());

		endHibernate();
	}

	
	/**
	 * Record scan with an accessory nested in a container whose attached-to
	 * attribute is *container*.
	 * - Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecordScanAccAttrSetToCtr() {

		/* test data */
		long scanSetKey = 336474;
		String truckLicenseNbr = "AASTCR01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "AASTCR32225";
		String ctrType = "2200";
		String ctrOnChsId = "AASTCHS446";
		String accId = "AASTCA2986";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		// Only the delete runs in this session. Unlike the first two tests, nothing is configured
		// before the request.
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container with one attached Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			// This test configures no default attachment. The attribute names the owner of the
			// accessory explicitly.
			eAccessory.setAttribute("attached-to", "CTR");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);
			// The accessory is nested inside the container element rather than placed as a sibling
			// under equipment.
			eCtr1.addContent(eAccessory);

			eEquipment.addContent(eCtr1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
				+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());

		// Index 0 throws ArrayIndexOutOfBoundsException if no container was recorded, because the
		// null check above does not cover an empty result.
		ScanContainer[] scanCtr = scan.getScanContainersAsArray();
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr[0].getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr[0].getScanctrTypeId());
		// With attached-to CTR, the accessory is expected in the container's own accessory fields
		// rather than on the chassis made from on-chassis-id.
		assertEquals("CachedScan.chs1AccId", accId, scanCtr[0].getScanctrAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanCtr[0].getScanctrAccType());

		endHibernate();
	}
	
	
	/**
	 * Record a scan with an accessory nested in a container on chassis whose
	 * attached-to attribute is *chassis*, and check that the accessory is
	 * recorded on the chassis.
	 * - Will check to make sure that each value is recorded correctly.
	 */
	public void testRecordScanAccAttrSetToChs() {

		/* test data */
		long scanSetKey = 336478;
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "AASTCS32225";
		String ctrType = "2200";
		String ctrOnChsId = "AASTCHS478";
		String accId = "AASTCHA286";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis with one Accessory attached to the Chassis */
			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CHS");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);
			eCtr1.addContent(eAccessory);

			eEquipment.addContent(eCtr1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr1.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr1.getScanctrTypeId());
		// With attached-to CHS, the accessory is expected on the chassis made from on-chassis-id,
		// even though the accessory element is nested inside the container element.
		assertEquals("CachedScan.chs1AccId", accId, scanChs.getScanchsAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());

		endHibernate();
	}


	/**
	 * Record a scan with a separate accessory element whose attached-to attribute is *container*,
	 * scanned alongside a container on chassis and a separate chassis.
	 * 
	 * Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecScanSepAccElemAccAttrSetToCtr() {

		/* test data */
		long scanSetKey = 736778;
		// This truck license repeats in three tests. Each test uses its own scan set key, so the
		// delete above removes only this test's scan set.
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "SAEACR57725";
		String ctrType = "2200";
		String ctrOnChsId = "SAEACR4678";
		String accId = "SAEEACR256";
		String accType = "2200";
		String chsId = "SAEACHS285";
		// The separate chassis is sent with type CH40. The chassis from on-chassis-id is sent with
		// no type of its own.
		String chsType = "CH40";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis, Container Accessory and a separate Chassis */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CTR");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs1 = new Element("chassis");
			eChs1.setAttribute("eqid", chsId);
			eChs1.setAttribute("type", chsType);

			//add content to equipment
			eEquipment.addContent(eCtr1);
			// The accessory sits between the container and the separate chassis. attached-to CTR
			// must still place it on the container, as checked below.
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			    + "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		// Only the first container in sequence is read, since one container is sent.
		ScanContainer scanCtr = (ScanContainer) scan.getScanContainersSequenced().iterator().next();

		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis[] scanChs = scan.getScanChassisAsArray();

		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr.getScanctrTypeId());
		// The container is expected to keep the on-chassis-id value as its chassis id.
		assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr.getScanctrChsId());
		assertEquals("CachedScan.ctr1AccId", accId, scanCtr.getScanctrAccId());
		assertEquals("CachedScan.ctr1AccType", accType, scanCtr.getScanctrAccType());

		assertNotNull("Chassis", scanChs);
		// Index 1 is the separately scanned chassis. Index 0 holds the chassis created from the
		// container's on-chassis-id, so two entries are expected here.
		assertEquals("CachedScan.chs1Id", chsId, scanChs[1].getScanchsId());
		assertEquals("CachedScan.chs1Type", chsType, scanChs[1].getScanchsTypeId());
		
		endHibernate();
	}


	/**
	 * Record a scan with a separate accessory element whose attached-to attribute is *chassis*,
	 * scanned alongside a container on chassis and a separate chassis.
	 * - Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecScanSepAccElemAccAttrSetToChs() {

		/* test data */
		long scanSetKey = 328478;
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "SAEACH56225";
		String ctrType = "2200";
		String ctrOnChsId = "SAEACH47878";
		String accId = "SAEEACH286";
		String accType = "2200";
		String chsId = "SAEEACH2986";
		String chsType = "CH40";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis, a separate Chassis and a Chassis Accessory */
			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CHS");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs1 = new Element("chassis");
			eChs1.setAttribute("eqid", chsId);
			eChs1.setAttribute("type", chsType);

			//add content to equipment
			eEquipment.addContent(eCtr1);
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		ScanContainer scanCtr = (ScanContainer) scan.getScanContainersSequenced().iterator().next();

		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis[] scanChs = scan.getScanChassisAsArray();

		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr.getScanctrTypeId());
		assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr.getScanctrChsId());

		// The chassis array is expected in scan order. Index 0 is the chassis named by the
		// container's on-chassis-id, and index 1 is the chassis element scanned separately.
		assertEquals("chs1Id", ctrOnChsId, scanChs[0].getScanchsId());
		assertEquals("chs2Id", chsId, scanChs[1].getScanchsId());
		assertEquals("chs2Type", chsType, scanChs[1].getScanchsTypeId());
		// With attached-to CHS, the accessory is expected on the separate chassis at index 1, not
		// on the chassis under the container.
		assertEquals("chs2AccId", accId, scanChs[1].getScanchsAccId());
		assertEquals("chs2AccType", accType, scanChs[1].getScanchsAccType());

		endHibernate();
	}

}
