package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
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
 * The set of test cases for the Gate Web Service.
 *
 */
public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {

    /**
     * Sends a record-scan for two containers on one chassis, with an accessory nested in the
     * chassis. It then checks that the scan set is stored, linked to lane L1 of gate MG, and that
     * weights, seals, tank rails and the accessory are kept.
     */
    public void testRecordScan() {
        // The same key is used by testRecordScanWithCtrOnaChsAndChsAcc, so each test deletes it
        // first to start from an empty scan set whatever order the tests run in.
        long scanSetKey = 6584930l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr2Seal1 = "C2S1";
        String ctr1Seal1 = "C1S1";
        String ctr1Seal2 = "C1S2";
        String ctr1Seal3 = "C1S3";
        String ctr1Seal4 = "C1S4";
        String ctr1Id = "PSRU1235678";
        String ctr2Id = "PSRU0005387";
        String chsId = "PSRZ7532986";
        String ctr1Type = "2200";
        String ctr2Type = "2230";
        String chsType = "CHS40";
        String accId = "PSRZ7532986";
        String accType = "2200";
        String scaleWeightLb = "88360";
        String tankRailType1 = "TOP";
        String tankRailType2 = "TOP";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // The session is closed before the service call and a new one is opened afterwards. The
        // assertions then read what the service stored, not objects held by the test's own
        // session.
        endHibernate();

        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", "PSRU1235678");
            eCtr1.setAttribute("type", "2200");
            eCtr1.setAttribute("on-chassis-id", "PSRZ7532986");
            eCtr1.setAttribute("seal-1", "C1S1");
            eCtr1.setAttribute("seal-2", "C1S2");
            eCtr1.setAttribute("seal-3", "C1S3");
            eCtr1.setAttribute("seal-4", "C1S4");
            eCtr1.setAttribute("tank-rails", "TOP");
            // No gross-weight-unit is given. The assertions expect both the raw and the kilogram
            // weight to read 12000, so a missing unit is taken as kilograms.
            eCtr1.setAttribute("gross-weight", "12000");

            Element eCtr2 = new Element("container");
            eCtr2.setAttribute("eqid", "PSRU0005387");
            eCtr2.setAttribute("type", "2230");
            eCtr2.setAttribute("on-chassis-id", "PSRZ7532986");
            eCtr2.setAttribute("seal-1", "C2S1");
            eCtr2.setAttribute("tank-rails", "TOP");
            // The unit is given in pounds. 2204.62 lb is about 1000 kg, so the stored raw weight
            // rounds to 2205 and the kilogram weight rounds to 1000.
            eCtr2.setAttribute("gross-weight", "2204.62");
            eCtr2.setAttribute("gross-weight-unit", "lb");

            Element eChs = new Element("chassis");
            eChs.setAttribute("eqid", "PSRZ7532986");
            eChs.setAttribute("type", "CHS40");

            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", "PSRZ7532986");
            eAccessory.setAttribute("type", "2200");

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eCtr2);
            eEquipment.addContent(eChs);
            // The accessory is a child of the chassis element, not of equipment. The assertions
            // expect it on the ScanChassis as its accessory id and type.
            eChs.addContent(eAccessory);

            // Values are concatenated into the XML without escaping, so any value placed here must
            // not contain quotes, '<' or '&'. The literals set on the elements above must match
            // the locals that the assertions compare against.
            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            // The full stack trace is used as the failure message, so the cause of a service error
            // appears in the test report.
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        // The lane must point at the scan set just recorded. This shows the service attached the
        // scan to the lane named in lane-id of the gate in gate-id.
        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        // The sequenced order is expected to follow the order the containers appear in the XML, so
        // the first entry is ctr1. With fewer than two containers, next() throws
        // NoSuchElementException.
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        ScanContainer scanCtr1 = scanctrItr.next();
        ScanContainer scanCtr2 = scanctrItr.next();

        assertNotNull("Scanned Chassis", scan.getScanChassis());
        ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();

        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", "PSRZ7532986", scanCtr1.getScanctrChsId());
        assertEquals("CachedScan.ctr1SealNbr1", ctr1Seal1, scanCtr1.getScanctrSealNbr1());
        assertEquals("CachedScan.ctr1SealNbr2", ctr1Seal2, scanCtr1.getScanctrSealNbr2());
        assertEquals("CachedScan.ctr1SealNbr3", ctr1Seal3, scanCtr1.getScanctrSealNbr3());
        assertEquals("CachedScan.ctr1SealNbr4", ctr1Seal4, scanCtr1.getScanctrSealNbr4());
        // Math.round absorbs the fractional part left by unit conversion, so the assertions do not
        // depend on exact floating-point results.
        assertEquals("ScanCtr.grossWeight", 12000l, Math.round(scanCtr1.getScanctrGrossWeight()));
        assertEquals("ScanCtr.grossWeightKg", 12000l, Math.round(scanCtr1.getScanctrGrossWeightKg()));
        assertEquals("CachedScan.tankRailType1", TankRailTypeEnum.TOP, scanCtr1.getScanctrTankRails());
        assertEquals("CachedScan.ctr2Id", ctr2Id, scanCtr2.getScanctrId());
        assertEquals("CachedScan.ctr2Type", ctr2Type, scanCtr2.getScanctrTypeId());
        assertEquals("CachedScan.ctr2ChsId", chsId, scanCtr2.getScanctrChsId());
        assertEquals("CachedScan.ctr2SealNbr1", ctr2Seal1, scanCtr2.getScanctrSealNbr1());
        assertEquals("ScanCtr.grossWeight", 2205l, Math.round(scanCtr2.getScanctrGrossWeight()));
        assertEquals("ScanCtr.grossWeightKg", 1000l, Math.round(scanCtr2.getScanctrGrossWeightKg()));
        assertEquals("CachedScan.tankRailType2", TankRailTypeEnum.TOP, scanCtr2.getScanctrTankRails());

                assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
        assertEquals("CachedScan.chs1Type", chsType, scanChs.getScanchsTypeId());
        assertEquals("CachedScan.chs1AccId",  accId, scanChs.getScanchsAccId());
        assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());



        endHibernate();
    }

    /**
     * The container names its chassis only through on-chassis-id, and the accessory is a sibling
     * of the container rather than a child of a chassis. With DEFAULT_ACCESSORY_ATTACHMENT set to
     * CHS, the accessory is expected to end up on the chassis created from on-chassis-id.
     */
    public void testRecordScanWithCtrOnaChsAndChsAcc() {
        long scanSetKey = 6584930l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr1Id = "MSCU1235678";
        String chsId = "MSCZ7532986";
        String ctr1Type = "2200";
        String accId = "MSCZ7532986";
        String accType = "2200";
        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // The setting is stored at operator, complex and facility scope. This way it reads as CHS
        // whichever of these scopes the user context resolves to.
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        // This runs after the session is closed, which shows the setting was persisted and is
        // visible to a fresh lookup for the same user context.
        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);
            eCtr1.setAttribute("on-chassis-id", chsId);


            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        // A missing container gives null here. The failure then shows up as a NullPointerException
        // at the first container assertion.
        ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;


        assertNotNull("Scanned Chassis", scan.getScanChassis());
        // No chassis element is sent. The only chassis expected is the one named by the
        // container's on-chassis-id, so the first entry must carry that id and the accessory.
        ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();


        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", chsId, scanCtr1.getScanctrChsId());

                assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
        assertEquals("CachedScan.chs1AccId",  accId, scanChs.getScanchsAccId());
        assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());




        endHibernate();
    }


    /**
     * The accessory default is on, but the container has no on-chassis-id and no chassis element
     * is sent. Only the container and the existence of the chassis collection are checked.
     */
    public void testRecordScanWithCtrOnaChsAndChsAccButChasNotRead() {
        // This uses a different key from the first two tests, so deleting it does not touch their
        // scan sets.
        long scanSetKey = 454460l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";

        String ctr1Id = "CNRU6787584";
        String ctr1Type = "2200";

        String accId = "CNRZ753286";
        String accType = "2200";

        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);


            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());

        ScanContainer [] scanCtrs = scan.getScanContainersAsArray();

        assertNotNull("Scanned Chassis", scan.getScanChassis());

        scan.getScanChassisAsArray();
        // This indexes element 0 directly, so an empty container array fails with
        // ArrayIndexOutOfBoundsException instead of an assertion message.
        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtrs[0].getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtrs[0].getScanctrTypeId());

        endHibernate();
    }


        /**
         * The container sits on one chassis named only by on-chassis-id. A second, explicit
         * chassis element carries the accessory, so the scan set is expected to hold two chassis.
         */
        public void testRecordScanWithCtrOnAChsAndChsAndChsAcc() {
        long scanSetKey = 6584550l;
        String truckLicenseNbr = "CCCA590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr1Id = "MSCU5535678";
        String ctrOnChsId = "MSCZ4747483";
        String chsId = "MSCZ5532986";
        String ctr1Type = "2200";
        String chsType = "CHS40";
        String accId = "MSCZ7453986";
        String accType = "2200";
        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);
            // This chassis id differs from the explicit chassis element below, which is why two
            // chassis are expected, not one.
            eCtr1.setAttribute("on-chassis-id", ctrOnChsId);


            Element eChs = new Element("chassis");
            eChs.setAttribute("eqid", chsId);
            eChs.setAttribute("type", chsType);

            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eChs);
            eChs.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "CCCA590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
        ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;


        assertNotNull("Scanned Chassis", scan.getScanChassis());
        // Index 1 is expected to be the explicit chassis element with the accessory, and index 0
        // the chassis from on-chassis-id. If the array order changes, these assertions break.
        ScanChassis [] scanChs = scan.getScanChassisAsArray();


        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr1.getScanctrChsId());

                assertEquals("CachedScan.chs2Id", chsId, scanChs[1].getScanchsId());
        assertEquals("CachedScan.chs2Type", chsType, scanChs[1].getScanchsTypeId());
        assertEquals("CachedScan.chs2AccId",  accId, scanChs[1].getScanchsAccId());
        assertEquals("CachedScan.chs2AccType", accType, scanChs[1].getScanchsAccType());


        endHibernate();
    }




}
