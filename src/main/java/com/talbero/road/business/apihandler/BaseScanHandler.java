/*
 * Turns a gate scan XML message into a stored ScanSet with its scanned containers, chassis,
 * bundles and images, and offers helpers that read containers back from a stored scan set and bind
 * hardware consoles to gate lanes. storeScans is the entry point. It finds or creates the ScanSet
 * by key and copies the top-level truck, driver, weight and visit data. It then sorts loose
 * accessories into container and chassis lists and calls storeCtrScans before storeChsScans,
 * because the container pass fills three parallel lists of on-chassis ids and chassis accessories
 * that the chassis pass reads by index. Bundles and damages are attached per piece of equipment,
 * images last, and the console methods check a console against the gate before moving it onto a
 * lane.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanChassisBundle;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanContainerBundle;
import com.talbero.road.business.model.ScanImage;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.reference.Console;
import com.talbero.road.portal.GateApiConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.util.StringUtils;

/**
 * Base for gate API handlers that take scan data: subclasses pass the scan element of a request to
 * storeScans and can later read container ids or transaction types back by scan set key.
 */
public abstract class BaseScanHandler extends BaseGateApiHandler implements GateApiConstants {

    protected static final boolean TRUCK_VISIT_IS_REQUIRED = true;
    protected static final boolean TRUCK_VISIT_NOT_REQUIRED = false;


    /**
     * Returns the scan-set-id attribute as a Long, or null when it is absent, which storeScans
     * takes as the signal to compute a new key.
     */
    private static Long getScanSetKey(Element inEScanData) {
        return XmlUtil.getAttributeLongValue(inEScanData, "scan-set-id", inEScanData.getNamespace());
    }


    /**
     * Builds or updates the ScanSet described by inEScanData and returns it. Optional sections
     * missing from the XML are skipped. The containers and chassis of the set are cleared before
     * being refilled from the equipment element, so a rescan with the same key replaces them
     * rather than adding to them.
     */
    protected ScanSet storeScans(UserContext inUserContext, Element inEScanData) {
        Namespace ns = inEScanData.getNamespace();
        //If the external system provided a scan set key, then reuse it.
        //Otherwise compute one.
        Long scanSetKey = getScanSetKey(inEScanData);
        // Any key supplied by the sender wins; the computed key below is used only when the
        // attribute is missing.
        if (scanSetKey == null) {
            // Make the unique id positive, add it to the current time and shift the sum left by 8 to 15 bits
            Random rand = new Random(inEScanData.getContentSize());
            // The transaction's unique id is added to the clock so keys computed in the same
            // millisecond get different bases; a negative id is flipped to positive before the
            // addition.
            Long uniqueId = (Long) TransactionParms.getBoundParms().getUniqueId().toGkey();
            if(uniqueId < 0 ) {
                uniqueId = -uniqueId;
            }
            // Worked example: a clock of 1000 plus a unique id of 5 gives 1005; if nextInt(8)
            // returns 3, Java precedence makes the shift 8 + 3 = 11 bits, so the key is 1005 *
            // 2048 = 2058240.
            scanSetKey = (System.currentTimeMillis() + uniqueId) << 8  + rand.nextInt(8);
        }
        // A key that already names a scan set updates that set's fields instead of producing a
        // second set.
        ScanSet scan = ScanSet.findOrCreateScanSet(scanSetKey);

        String timestampText = XmlUtil.getText(inEScanData.getChild("timestamp", ns));
        TimeZone defaultTz = inUserContext.getTimeZone();
        // The timestamp text is parsed in the user's time zone; when it is missing or toDate
        // yields null, the current time is used so SCAN_CREATED always gets a value.
        Date timestamp = XmlUtil.toDate(timestampText, defaultTz);
        if (timestamp == null) {
            timestamp = new Date();
        }
        scan.setFieldValue(RoadField.SCAN_CREATED, timestamp);

        // scan-status is copied as given, so a missing attribute passes null.
        scan.setScanStatus(XmlUtil.getAttributeStringValue(inEScanData, "scan-status", ns));

        Element eScaleWeightKg = inEScanData.getChild("scale-weight-kg", ns);
        Element eScaleWeightLb = inEScanData.getChild("scale-weight-lb", ns);
        //Prefer an element with embedded unit.
        Element eScaleWeight = inEScanData.getChild("scale-weight", ns);
        // Only one weight source is used, in this order: a scale-weight element with its own unit
        // attribute, then the kg element, then the lb element. Each text goes through
        // Double.valueOf, so blank or non-numeric text throws NumberFormatException and ends the
        // whole store.
        if (eScaleWeight != null) {
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT, Double.valueOf(eScaleWeight.getText()));
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT_UNIT, eScaleWeight.getAttributeValue("unit"));
        } else if (eScaleWeightKg != null) {
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT, Double.valueOf(eScaleWeightKg.getText()));
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT_UNIT, MassUnitEnum.KILOGRAMS.getKey());
        } else if (eScaleWeightLb != null) {
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT, Double.valueOf(eScaleWeightLb.getText()));
            scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT_UNIT, MassUnitEnum.POUNDS.getKey());
        }

        Element eTruck = inEScanData.getChild("truck", ns);
        if (eTruck != null) {
            // Each truck attribute is written even when absent, in which case null is passed for
            // that field.
            scan.setFieldValue(RoadField.SCAN_TRUCK_ID, XmlUtil.getAttributeStringValue(eTruck, "id", ns));
            scan.setFieldValue(RoadField.SCAN_TRUCKING_CO_ID, XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns));
            scan.setFieldValue(RoadField.SCAN_TRUCK_LICENSE_NBR, XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns));
            scan.setFieldValue(RoadField.SCAN_TRUCK_TAG_ID, XmlUtil.getAttributeStringValue(eTruck, "tag-id", ns));

            // Tare and safe weights carry their own unit attribute and are written only when their
            // child element exists.
            Element eTareWeight = eTruck.getChild("tare-weight", ns);
            if (eTareWeight != null) {
                scan.setFieldValue(RoadField.SCAN_TRUCK_TARE_WEIGHT, Double.valueOf(eTareWeight.getText()));
                scan.setFieldValue(RoadField.SCAN_TRUCK_TARE_WEIGHT_UNIT, eTareWeight.getAttributeValue("unit"));
            }
            Element eSafeWeight = eTruck.getChild("safe-weight", ns);
            if (eSafeWeight != null) {
                scan.setFieldValue(RoadField.SCAN_TRUCK_SAFE_WEIGHT, Double.valueOf(eSafeWeight.getText()));
                scan.setFieldValue(RoadField.SCAN_TRUCK_SAFE_WEIGHT_UNIT, eSafeWeight.getAttributeValue("unit"));
            }
        }
        // Chassis profile values go through a FieldChanges batch built with
        // setFieldChangeIfNotNull, so attributes missing from the element add no change at all,
        // unlike the direct setFieldValue calls above that pass null.
        Element eChassisProfile = inEScanData.getChild("chassis-profile", ns);
        if (eChassisProfile != null) {
            FieldChanges chproChanges = new FieldChanges();
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS_PROFILE_ID,
                                    XmlUtil.getAttributeStringValue(eChassisProfile, "id", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS_LENGTH_OVERALL,
                                    XmlUtil.getAttributeDoubleValue(eChassisProfile, "length", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS_COUNT,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis-count", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS_TOTAL_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "total-teu", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS1_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis1-teu", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS2_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis2-teu", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS3_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis3-teu", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS4_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis4-teu", ns));
            setFieldChangeIfNotNull(chproChanges,
                                    RoadField.SCAN_CHASSIS5_TEU,
                                    XmlUtil.getAttributeIntegerValue(eChassisProfile, "chassis5-teu", ns));
            scan.applyFieldChanges(chproChanges);
        }

        Element eTruckVisit = inEScanData.getChild("truck-visit", ns);
        if (eTruckVisit != null) {
            // gos-tv-key is read as a Long; the bat number and the eight flex strings are copied
            // as text.
            scan.setFieldValue(RoadField.SCAN_GOS_TV_KEY, XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns));

            scan.setFieldValue(RoadField.SCAN_BAT_NBR, XmlUtil.getAttributeStringValue(eTruckVisit, "bat-nbr", ns));

            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING01,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string01", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING02,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string02", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING03,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string03", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING04,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string04", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING05,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string05", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING06,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string06", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING07,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string07", ns));
            scan.setFieldValue(RoadField.SCAN_TVISIT_FLEX_STRING08,
                    XmlUtil.getAttributeStringValue(eTruckVisit, "tvdtls-flex-string08", ns));
        }

        Element eDriver = inEScanData.getChild("driver", ns);
        if (eDriver != null) {
            scan.setFieldValue(RoadField.SCAN_DRIVER_CARD_ID, XmlUtil.getAttributeStringValue(eDriver, "card-id", ns));
            scan.setFieldValue(RoadField.SCAN_DRIVER_LICENSE_NBR, XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns));
        }

        Element eEquipment = inEScanData.getChild("equipment", ns);
        if (eEquipment != null) {

            //First pull off the accessories, sorted by what they are attached to.
            List<Element> accessories = eEquipment.getChildren("accessory", ns);
            // The loose accessories are split by attached-to into two pairs of id and type lists.
            // Index k of an ids list always matches index k of its types list, and the later
            // passes rely on that to hand accessories out by position.
            List<String> chsAccIds = new ArrayList<String>();
            List<String> chsAccTypes = new ArrayList<String>();
            List<String> ctrAccIds = new ArrayList<String>();
            List<String> ctrAccTypes = new ArrayList<String>();
            if (accessories != null) {
                for (int i = 0; i < accessories.size(); i++) {
                    Element eAccessory = accessories.get(i);
                    String attachedTo = XmlUtil.getAttributeStringValue(eAccessory, "attached-to", ns);
                    // A missing or empty attached-to falls back to the
                    // DEFAULT_ACCESSORY_ATTACHMENT setting; if that setting is neither CTR nor
                    // CHS, the accessory matches neither branch below and is dropped.
                    if (!StringUtils.hasLength(attachedTo)) {
                        if (RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", inUserContext)) {
                            attachedTo = "CTR";
                        } else if (RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", inUserContext)) {
                            attachedTo = "CHS";
                        }
                    }
                    // The comparison ignores case, so "ctr" and "Chs" are accepted.
                    if ("CTR".equalsIgnoreCase(attachedTo)) {
                        //Container accessories to go with containers.
                        ctrAccIds.add(XmlUtil.getAttributeStringValue(eAccessory, "eqid", ns));
                        ctrAccTypes.add(XmlUtil.getAttributeStringValue(eAccessory, "type", ns));
                    } else if ("CHS".equalsIgnoreCase(attachedTo)) {
                        // Chassis accessories to go with chassis (e.g. twist-locks).
                        chsAccIds.add(XmlUtil.getAttributeStringValue(eAccessory, "eqid", ns));
                        chsAccTypes.add(XmlUtil.getAttributeStringValue(eAccessory, "type", ns));
                    }
                }
            }

            //Now process the containers
            List<String> ctrsOnChsIds = new ArrayList<String>();
            List<String> accessoryIdsOnChsIds = new ArrayList<String>();
            List<String> accessoryTypesOnChsIds = new ArrayList<String>();
            // Containers must be stored first, because the chassis pass needs the chassis ids
            // named by containers and any chassis accessory a container carried.
            storeCtrScans(eEquipment, scan, defaultTz,
                          RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", inUserContext),
                          ctrsOnChsIds, accessoryIdsOnChsIds, accessoryTypesOnChsIds,
                          ctrAccIds, ctrAccTypes);

            //Now process the chassis
            storeChsScans(eEquipment, scan, RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", inUserContext),
                          ctrsOnChsIds, accessoryIdsOnChsIds, accessoryTypesOnChsIds,
                          chsAccIds, chsAccTypes);
        }

        Element eImages = inEScanData.getChild("images", ns);
        // storeImages accepts a null element, so a scan without an images element changes nothing
        // here.
        storeImages(eImages, scan, defaultTz);

        return scan;
    }

    /**
     * Rebuilds the chassis of the scan set from the declared chassis elements plus chassis that
     * are named only by containers. Container-derived chassis come first and the declared ones
     * follow, and each gets a 1-based SCANCHS_SEQ_NBR by its final position.
     */
    private static void storeChsScans(Element inEEquipment, ScanSet inScan,
                                      boolean inDefaultAccessoryAttachmentToChs, List<String> inCtrsOnChsIds,
                                      List<String> inAccessoryIdsOnChsIds, List<String> inAccessoryTypesOnChsIds,
                                      List<String> inChsAccIds, List<String> inChsAccTypes) {
        Namespace ns = inEEquipment.getNamespace();
        //First check the chassis element(s)
        List<String> chsIdsFromElements = new ArrayList<String>();
        List<Element> chassisFromChsElements = inEEquipment.getChildren("chassis", ns);
        if(chassisFromChsElements == null){
            chassisFromChsElements = new ArrayList<Element>();
        }else{
            // Existing chassis are cleared so a rescan replaces them rather than adding to them.
            inScan.getScanChassis().clear();

        }
        // The raw eqid values of the declared chassis are collected so chassis already declared
        // are not created a second time from container data.
        for(int i=0; i< chassisFromChsElements.size(); i++){
            chsIdsFromElements.add(XmlUtil.getAttributeStringValue(chassisFromChsElements.get(i), "eqid", ns));
        }

        // Create "dynamic" chassis elements if chs ids were not retrieved from the chassis list
        List<Element> chassis = new ArrayList<Element>();
        int chsFromCtrElementsCount = 0;
        // A chassis named only by a container's on-chassis-id gets a built chassis element, and
        // the CHS accessory that container carried is nested inside it, so the loop below reads it
        // like a declared one. Index i is valid in all three input lists because storeCtrScans
        // adds to them together.
        for(int i = 0; i < inCtrsOnChsIds.size(); i++){
            String chsId = inCtrsOnChsIds.get(i);
            if(!chsIdsFromElements.contains(chsId)){
                Element eChassis = new Element("chassis", ns);
                XmlUtil.setAttribute(eChassis, "eqid", chsId, ns);
                chassis.add(eChassis);
                chsFromCtrElementsCount++;
                String accId = inAccessoryIdsOnChsIds.get(i);
                String accType = inAccessoryTypesOnChsIds.get(i);
                if (StringUtils.hasLength(accId)) {
                    Element eAccessory = new Element("accessory", ns);
                    XmlUtil.setAttribute(eAccessory, "eqid", accId, ns);
                    XmlUtil.setAttribute(eAccessory, "type", accType, ns);
                    eChassis.addContent(eAccessory);
                }
            }
        }
        // Declared chassis follow the built ones. For example, containers naming C1 and C2 plus
        // one declared element C3 give the order C1, C2, C3 with sequence numbers 1, 2, 3.
        chassis.addAll(chassisFromChsElements);

        for (int i = 0; i < chassis.size(); i++) {
            Element eChassis = chassis.get(i);
            ScanChassis scanChs = inScan.addScannedChassis();
            scanChs.setFieldValue(RoadField.SCANCHS_SEQ_NBR, Integer.valueOf(i + 1));
            String eqId = XmlUtil.getAttributeStringValue(eChassis, "eqid", ns);
            // A missing eqid is stored as the marker #ERROR after the usual id resolution, so the
            // chassis record is still created and keeps its sequence slot.
            if (!StringUtils.hasLength(eqId)) {
                eqId = "#ERROR";
            }
            eqId = Chassis.findFullIdOrPadCheckDigit(eqId);
            scanChs.setFieldValue(RoadField.SCANCHS_ID, eqId);
            scanChs.setFieldValue(RoadField.SCANCHS_TYPE_ID, XmlUtil.getAttributeStringValue(eChassis, "type", ns));
            scanChs.setFieldValue(RoadField.SCANCHS_NOTES, XmlUtil.getAttributeStringValue(eChassis, "notes", ns));
            // is-owners is written only when the attribute is present, so an absent value does not
            // overwrite the stored flag.
            if(XmlUtil.getAttributeBooleanValue(eChassis, "is-owners", ns) != null){
                scanChs.setFieldValue(RoadField.SCANCHS_IS_CHS_OWNERS, XmlUtil.getAttributeBooleanValue(eChassis, "is-owners", ns));
            }

            Element eDamages = eChassis.getChild("damages", ns);
            // Damages are passed to GateApiXmlUtil even when eDamages is null, and the result is
            // attached; bundles are replaced only when a bundles element exists.
            scanChs.attachDamages(GateApiXmlUtil.extractDamageDetails(eDamages, EquipClassEnum.CHASSIS, null));
            Element eBundles = eChassis.getChild("bundles", ns);
            storeChsBundlesScan(scanChs,eBundles);
            String chsAccId = null;
            String chsAccType = null;
            Element eAccessory = eChassis.getChild("accessory", ns);
            if (eAccessory != null) {
                chsAccId = XmlUtil.getAttributeStringValue(eAccessory, "eqid", ns);
                chsAccType = XmlUtil.getAttributeStringValue(eAccessory, "type", ns);
            } else {
                // With more CHS accessories than chassis elements, assign them by position over all chassis.
                // Otherwise assign them to the chassis elements only, skipping the chassis taken from containers.
                int accIdx;
                // Example: two built chassis, one declared chassis and one loose CHS accessory.
                // Since 1 is not greater than 1, accIdx is i - 2, which gives -2, -1 and 0, so
                // only the declared chassis gets the accessory. With three loose accessories
                // instead, 3 > 1, so accIdx equals i and every chassis gets one by position.
                if (inChsAccIds.size() > chassisFromChsElements.size()) {
                    accIdx = i;
                } else {
                    accIdx = i - chsFromCtrElementsCount;
                }
                // The bounds check skips indices past the end of the list and the negative indices
                // of built chassis.
                if (inChsAccIds.size() > accIdx && accIdx >= 0) {
                    chsAccId = inChsAccIds.get(accIdx);
                    chsAccType = inChsAccTypes.get(accIdx);
                }
            }
            // Accessory fields are written only when a value was found, so a chassis with none
            // leaves any earlier value in place.
            if (chsAccId != null) {
                scanChs.setFieldValue(RoadField.SCANCHS_ACC_ID, chsAccId);
            }
            if (chsAccType != null) {
                scanChs.setFieldValue(RoadField.SCANCHS_ACC_TYPE, chsAccType);

            }
        }
    }

    /**
     * Replaces the chassis's bundles with one record per child of the bundles element, taking
     * every child as a bundle whatever its name. A null element leaves the existing bundles
     * untouched. A missing bundle-nbr becomes #ERROR, ids are resolved through Container rather
     * than Chassis, and damages are read with the CHASSIS equipment class.
     */
    private static void storeChsBundlesScan( ScanChassis inScanChs, Element inEBundles) {
        if(inEBundles == null)
            return;
        Namespace ns = inEBundles.getNamespace();
        List bundles = inEBundles.getChildren();
        if (bundles != null) {
            inScanChs.getScanChassisBundles().clear();
            for (int i = 0; i < bundles.size(); i++) {
                Element eBundle = (Element) bundles.get(i);
                ScanChassisBundle scanChsBundle = inScanChs.addScannedChassisBundle();
                String eqId = XmlUtil.getAttributeStringValue(eBundle, "bundle-nbr", ns);
                if (!StringUtils.hasLength(eqId)) {
                    eqId = "#ERROR";
                }
                eqId = Container.findFullIdOrPadCheckDigit(eqId);
                scanChsBundle.setFieldValue(RoadField.SCANCHSBUNDLE_ID, eqId);
                scanChsBundle.setFieldValue(RoadField.SCANCHSBUNDLE_TYPE_ID, XmlUtil.getAttributeStringValue(eBundle, "eq-type", ns));

                Element eDamages = eBundle.getChild("damages", ns);
                UnitEquipDamages damages = GateApiXmlUtil.extractDamageDetails(eDamages, EquipClassEnum.CHASSIS, null);
                scanChsBundle.attachDamages(damages);
            }
        }
    }

    /**
     * Rebuilds the containers of the scan set from the container elements in document order,
     * numbering them from 1, and feeds the chassis pass. Each container with an on-chassis-id
     * appends one entry to inCtrsOnChsIds and one to each of the two accessory lists, so all three
     * stay the same length. Loose CTR accessories in inCtrAccIds are handed out by container
     * position.
     */
    private static void storeCtrScans(Element inEEquipment, ScanSet inScan, TimeZone inTz,
                                      boolean inDefaultAccessoryAttachmentToCtr, List<String> inCtrsOnChsIds,
                                      List<String> inAccessoryIdsOnChsIds, List<String> inAccessoryTypesOnChsIds,
                                      List<String> inCtrAccIds, List<String> inCtrAccTypes) {
        Namespace ns = inEEquipment.getNamespace();
        List containers = inEEquipment.getChildren("container", ns);
        if (containers != null) {
            // Previously stored containers are removed so a rescan replaces them.
            inScan.getScanContainers().clear();
            for (int i = 0; i < containers.size(); i++) {
                Element eContainer = (Element) containers.get(i);
                ScanContainer scanCtr = inScan.addScannedContainer();
                scanCtr.setFieldValue(RoadField.SCANCTR_SEQ_NBR, Integer.valueOf(i + 1));
                String eqId = XmlUtil.getAttributeStringValue(eContainer, "eqid", ns);
                if (!StringUtils.hasLength(eqId)) {
                    eqId = "#ERROR";
                }
                eqId = Container.findFullIdOrPadCheckDigit(eqId);

                scanCtr.setFieldValue(RoadField.SCANCTR_ID, eqId);
                scanCtr.setFieldValue(RoadField.SCANCTR_TYPE_ID, XmlUtil.getAttributeStringValue(eContainer, "type", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_SEAL_NBR1, XmlUtil.getAttributeStringValue(eContainer, "seal-1", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_SEAL_NBR2, XmlUtil.getAttributeStringValue(eContainer, "seal-2", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_SEAL_NBR3, XmlUtil.getAttributeStringValue(eContainer, "seal-3", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_SEAL_NBR4, XmlUtil.getAttributeStringValue(eContainer, "seal-4", ns));
                // is-sealed defaults to false when absent, so SCANCTR_IS_SEALED never receives
                // null.
                scanCtr.setFieldValue(RoadField.SCANCTR_IS_SEALED,
                        Boolean.valueOf(XmlUtil.getAttributeBooleanValue(eContainer, "is-sealed", Boolean.FALSE.booleanValue(), ns)));
                if(XmlUtil.getAttributeBooleanValue(eContainer, "chs-is-owners", ns) != null){
                    scanCtr.setFieldValue(RoadField.SCANCTR_IS_CHS_OWNERS, XmlUtil.getAttributeBooleanValue(eContainer, "chs-is-owners", ns));
                }

                Element eOOG = eContainer.getChild("oog", ns);
                if (eOOG != null) {
                    // SCANCTR_IS_OOG is set only when is-oog is true, while the five oog
                    // dimensions are written whenever the oog element exists, with null for any
                    // missing attribute.
                    Boolean isOog = XmlUtil.getAttributeBooleanValue(eOOG, "is-oog", ns);
                    if (isOog != null && isOog) {
                        scanCtr.setFieldValue(RoadField.SCANCTR_IS_OOG, isOog);
                    }
                    scanCtr.setFieldValue(RoadField.SCANCTR_OOG_BACK, XmlUtil.getAttributeDoubleValue(eOOG, "oog-back", ns));
                    scanCtr.setFieldValue(RoadField.SCANCTR_OOG_FRONT, XmlUtil.getAttributeDoubleValue(eOOG, "oog-front", ns));
                    scanCtr.setFieldValue(RoadField.SCANCTR_OOG_LEFT, XmlUtil.getAttributeDoubleValue(eOOG, "oog-left", ns));
                    scanCtr.setFieldValue(RoadField.SCANCTR_OOG_RIGHT, XmlUtil.getAttributeDoubleValue(eOOG, "oog-right", ns));
                    scanCtr.setFieldValue(RoadField.SCANCTR_OOG_TOP, XmlUtil.getAttributeDoubleValue(eOOG, "oog-top", ns));
                }

                Element ePlacards = eContainer.getChild("placards", ns);
                // Placards and damages are passed to GateApiXmlUtil even when their elements are
                // null, and whatever it returns is attached.
                Set<Placard> placards = GateApiXmlUtil.extractPlacards(ePlacards);
                scanCtr.attachPlacards(placards);

                Element eDamages = eContainer.getChild("damages", ns);
                UnitEquipDamages damages = GateApiXmlUtil.extractDamageDetails(eDamages, EquipClassEnum.CONTAINER, null);
                scanCtr.attachDamages(damages);
                // Bundle Equipment For Container
                Element eBundles = eContainer.getChild("bundles", ns);
                storeCtrBundlesScan(scanCtr,eBundles);

                // The raw on-chassis-id, before id resolution, goes into inCtrsOnChsIds because
                // storeChsScans compares it with raw chassis eqid values and resolves it itself
                // when it builds a chassis.
                String chsId = XmlUtil.getAttributeStringValue(eContainer, "on-chassis-id", ns);
                if (chsId != null) {
                    inCtrsOnChsIds.add(chsId);
                    chsId = Chassis.findFullIdOrPadCheckDigit(chsId);
                    scanCtr.setFieldValue(RoadField.SCANCTR_CHS_ID, chsId);
                }

                String tranType = XmlUtil.getAttributeStringValue(eContainer, "tran-type", ns);
                // isThrough is true only when tran-type equals the TC sub-type key exactly; a
                // missing tran-type gives false.
                boolean isThrough = TranSubTypeEnum.TC.getKey().equals(tranType);
                scanCtr.setFieldValue(RoadField.SCANCTR_TRAN_TYPE, tranType);
                scanCtr.setFieldValue(RoadField.SCANCTR_IS_THROUGH, Boolean.valueOf(isThrough));
                scanCtr.setFieldValue(RoadField.SCANCTR_TRAN_TYPE, XmlUtil.getAttributeStringValue(eContainer, "tran-type", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_TRUCK_POSITION, XmlUtil.getAttributeIntegerValue(eContainer, "truck-position", ns));

                // The center-to-back distance is computed in millimetres by GateApiXmlUtil, and
                // only when the attribute exists.
                if (XmlUtil.hasAttribute(eContainer, "center-to-back-distance", ns)) {
                    Long centerToBackmm = GateApiXmlUtil.getCenterToBackmm(eContainer);
                    scanCtr.setFieldValue(RoadField.SCANCTR_CENTER_TO_CHASSIS_BACK_MM, centerToBackmm);
                }

                // Door direction, tank rails and gross weight unit are mapped from their key
                // strings through each enum's getEnum.
                scanCtr.setFieldValue(RoadField.SCANCTR_DOOR_DIRECTION, DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(eContainer, "door-direction", ns)));
                scanCtr.setFieldValue(RoadField.SCANCTR_TANK_RAILS, TankRailTypeEnum.getEnum(XmlUtil.getAttributeStringValue(eContainer, "tank-rails", ns)));

                scanCtr.setFieldValue(RoadField.SCANCTR_GROSS_WEIGHT, XmlUtil.getAttributeDoubleValue(eContainer, "gross-weight", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_GROSS_WEIGHT_UNIT, MassUnitEnum.getEnum(XmlUtil.getAttributeStringValue(eContainer, "gross-weight-unit", ns)));

                // A VGM weight is converted from its given unit into the user's unit for the field
                // before it is stored; when vgm-weight is absent, null is stored unchanged.
                Double vgmWeight = XmlUtil.getAttributeDoubleValue(eContainer, "vgm-weight", ns);
                if (vgmWeight != null){
                    String vgmWeightUnit = XmlUtil.getAttributeStringValue(eContainer, "vgm-weight-unit", ns);
                    vgmWeight = GateApiXmlUtil.convertToUserUnit(RoadField.SCANCTR_V_G_M_WEIGHT, vgmWeightUnit, vgmWeight);
                }
                scanCtr.setFieldValue(RoadField.SCANCTR_V_G_M_WEIGHT, vgmWeight);
                scanCtr.setFieldValue(RoadField.SCANCTR_V_G_M_ENTITY, XmlUtil.getAttributeStringValue(eContainer, "vgm-entity", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_NOTES, XmlUtil.getAttributeStringValue(eContainer, "notes", ns));

                scanCtr.setFieldValue(RoadField.SCANCTR_IS_PLACARDED, XmlUtil.getAttributeBooleanValue(eContainer, "is-placarded", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_PIN, XmlUtil.getAttributeStringValue(eContainer, "pin", ns));

                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING01, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-1", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING02, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-2", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING03, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-3", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING04, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-4", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING05, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-5", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING06, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-6", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING07, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-7", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING08, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-8", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING09, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-9", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING10, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-10", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING11, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-11", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING12, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-12", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING13, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-13", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING14, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-14", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UNIT_FLEX_STRING15, XmlUtil.getAttributeStringValue(eContainer, "unit-flex-string-15", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING01, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-1", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING02, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-2", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING03, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-3", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING04, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-4", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING05, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-5", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING06, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-6", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING07, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-7", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING08, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-8", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING09, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-9", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_STRING10, XmlUtil.getAttributeStringValue(eContainer, "ufv-flex-string-10", ns));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_DATE01, XmlUtil.getAttributeDateValue(eContainer, "ufv-flex-date-1", ns, inTz));
                scanCtr.setFieldValue(RoadField.SCANCTR_UFV_FLEX_DATE02, XmlUtil.getAttributeDateValue(eContainer, "ufv-flex-date-2", ns, inTz));

                // A container's own accessory marked as attached to CHS is passed on to the chassis the container is on.
                // Otherwise it is the container's accessory; without one, the top-level CTR accessories are used by position.
                String ctrAccId = null;
                String ctrAccType = null;
                String chsAccId = null;
                String chsAccType = null;
                // The container's own accessory goes to the chassis lists only when attached-to is
                // exactly "CHS", with case counted, unlike the split of loose accessories. Any
                // other value, or none, makes it the container's accessory.
                Element eAccessory = eContainer.getChild("accessory", ns);
                if (eAccessory != null) {
                    String attachedTo = XmlUtil.getAttributeStringValue(eAccessory, "attached-to", ns);
                    if ("CHS".equals(attachedTo)) {
                        chsAccId = XmlUtil.getAttributeStringValue(eAccessory, "eqid", ns);
                        chsAccType = XmlUtil.getAttributeStringValue(eAccessory, "type", ns);
                    } else {
                        ctrAccId = XmlUtil.getAttributeStringValue(eAccessory, "eqid", ns);
                        ctrAccType = XmlUtil.getAttributeStringValue(eAccessory, "type", ns);
                    }
                }
                // Only containers with an on-chassis-id add to the accessory lists, adding null
                // when they carried no CHS accessory, so index i of those lists stays paired with
                // index i of inCtrsOnChsIds.
                if (chsId != null) {
                    inAccessoryIdsOnChsIds.add(chsAccId);
                    inAccessoryTypesOnChsIds.add(chsAccType);
                }
                // Example: three containers, loose CTR accessories A and B, and only the second
                // container has its own accessory. Container 1 gets A, container 2 keeps its own,
                // and container 3 gets nothing because index 2 is past the list. B goes unused,
                // since positions follow the container index and not how many accessories were
                // taken.
                if (inCtrAccIds.size() > i && ctrAccId == null) {
                    ctrAccId = inCtrAccIds.get(i);
                    ctrAccType = inCtrAccTypes.get(i);
                }
                if (ctrAccId != null) {
                    scanCtr.setFieldValue(RoadField.SCANCTR_ACC_ID, ctrAccId);
                }
                if (ctrAccType != null) {
                    scanCtr.setFieldValue(RoadField.SCANCTR_ACC_TYPE, ctrAccType);
                }
            }
        }
    }

    /**
     * Replaces the container's bundles with one record per child of the bundles element, resolving
     * ids through Container and reading damages with the CONTAINER class. A null element leaves
     * the existing bundles untouched, and a missing bundle-nbr becomes #ERROR.
     */
    private static void storeCtrBundlesScan( ScanContainer inScanCtr, Element inEBundles) {
        if(inEBundles == null)
            return;
        Namespace ns = inEBundles.getNamespace();
        List bundles = inEBundles.getChildren();
        if (bundles != null) {
            inScanCtr.getScanContainerBundles().clear();
            for (int i = 0; i < bundles.size(); i++) {
                Element eBundle = (Element) bundles.get(i);
                ScanContainerBundle scanCtrBundle = inScanCtr.addScannedContainerBundle();
                String eqId = XmlUtil.getAttributeStringValue(eBundle, "bundle-nbr", ns);
                if (!StringUtils.hasLength(eqId)) {
                    eqId = "#ERROR";
                }
                eqId = Container.findFullIdOrPadCheckDigit(eqId);
                scanCtrBundle.setFieldValue(RoadField.SCANCTRBUNDLE_ID, eqId);
                scanCtrBundle.setFieldValue(RoadField.SCANCTRBUNDLE_TYPE_ID, XmlUtil.getAttributeStringValue(eBundle, "eq-type", ns));

                Element eDamages = eBundle.getChild("damages", ns);
                UnitEquipDamages damages = GateApiXmlUtil.extractDamageDetails(eDamages, EquipClassEnum.CONTAINER, null);
                scanCtrBundle.attachDamages(damages);
            }
        }
    }

    /**
     * For each image element, finds or creates the ScanImage for this scan set and image id and
     * sets its captured time (read in inTz), set id, subject and url. Images already stored under
     * the set and absent from the message are not touched here.
     */
    private void storeImages(Element inEImages, ScanSet inScan, TimeZone inTz) {

        if (inEImages != null) {
            Namespace ns = inEImages.getNamespace();
            List<Element> imageList = inEImages.getChildren("image", ns);
            if (imageList != null) {
                for (int i = 0; i < imageList.size(); i++) {
                    Element eImage = imageList.get(i);
                    // The first image's id is also copied onto the scan set as SCAN_IMAGE_ID; with
                    // no image elements that field keeps its earlier value.
                    if (i == 0) {
                        inScan.setFieldValue(RoadField.SCAN_IMAGE_ID, eImage.getAttributeValue("id"));
                    }
                    ScanImage scanimg = ScanImage.findOrCreateScanImage(inScan,
                            XmlUtil.getAttributeStringValue(eImage, "id", ns));
                    scanimg.setScanimgCaptured(XmlUtil.getAttributeDateValue(eImage, "captured", ns, inTz));
                    scanimg.setScanimgSetId(XmlUtil.getAttributeStringValue(eImage, "set-id", ns));
                    scanimg.setScanimgSubject(XmlUtil.getAttributeStringValue(eImage, "subject", ns));
                    scanimg.setScanimgUrl(XmlUtil.getAttributeStringValue(eImage, "url", ns));
                }
            }
        }
    }



    /**
     * Collects the id of each scanned container of the given scan set, in the set's iteration
     * order, and returns an empty list when the set has no containers.
     */
    protected List<String> getContainerIds(long inScanSetKey) {
        List<String> ctrIds = new ArrayList<String>();

        ScanSet scan = ScanSet.findById(inScanSetKey);
        if (scan.getScanContainers() != null) {
            for (ScanContainer scanctr : (Set<ScanContainer>)scan.getScanContainers()) {
                ctrIds.add(scanctr.getScanctrId());
            }
        }

        return ctrIds;
    }


    /**
     * Maps each scanned container's stored tran type string to the trucker-facing enum, giving one
     * entry per container in the set's iteration order.
     */
    protected List<TruckerFriendlyTranSubTypeEnum> getTransactionTypes(long inScanSetKey) {
        List<TruckerFriendlyTranSubTypeEnum> tranTypes = new ArrayList<TruckerFriendlyTranSubTypeEnum>();

        ScanSet scan = ScanSet.findById(inScanSetKey);
        if (scan.getScanContainers() != null) {
            for (ScanContainer scanctr : (Set<ScanContainer>)scan.getScanContainers()) {
                tranTypes.add(TruckerFriendlyTranSubTypeEnum.getEnum(scanctr.getScanctrTranType()));
            }
        }

        return tranTypes;
    }


    /**
     * Clears the selected lane on every console found for inLane, and does nothing for a null
     * lane. Each console must be configured for inGate. The first one that is not raises a
     * BizFailure naming the console and the gate, and by then the consoles earlier in the list
     * have already been cleared in this call.
     */
    protected void detachConsolesFromLane (Lane inLane, Gate inGate){
        if(inLane!= null) {
            List<Console> consolesForLane = Console.findConsoleByLaneId(inLane);
            Iterator consolesForLaneItr = consolesForLane.iterator();
            while(consolesForLaneItr.hasNext()){
                Console gateConsole = (Console) consolesForLaneItr.next();
                if(gateConsole != null) {
                   GateLane noLane = null;
                   if(GateConsole.findGateConsole(gateConsole.getHwGkey(),inGate.getGateGkey()) != null ){
                       gateConsole.updateHwLaneSelected(noLane);
                   }else{
                       throw BizFailure.create(RoadPropertyKeys.GATE__CONSOLE_UNDEFINED_FOR_GATE_ID,
                                               null,
                                               gateConsole.getHwconsoleIdExternal(),
                                               inGate.getGateId());
                   }
                }
            }
        }
    }

    /**
     * Moves the console named in the request onto inLane, and changes nothing when the request
     * carries no console id. The console must exist and be configured for the gate, otherwise a
     * BizFailure is thrown before any lane is changed. The consoles already on the lane are
     * detached first, so none of them still points at the lane once this console is set on it.
     */
    protected void attachConsoleToLane (Element inERecordScan, Lane inLane, Gate inGate){
            String externalConsoleId = GateApiXmlUtil.getExternalConsoleId(inERecordScan);
            if (StringUtils.hasLength(externalConsoleId)) {

                    Console console = Console.findConsoleByExternalId(externalConsoleId);
                    if (console == null) {
                        throw BizFailure.create(RoadPropertyKeys.GATE__CONSOLE_UNKNOWN_FOR_EXTERNAL_ID,
                                null,
                                externalConsoleId);
                    }
                    GateConsole gateConsole = GateConsole.findGateConsole(console.getHwGkey(), inGate.getGateGkey());
                    if (gateConsole == null) {
                        throw BizFailure.create(RoadPropertyKeys.GATE__CONSOLE_UNDEFINED_FOR_GATE_ID,
                                null,
                                console.getHwconsoleIdExternal(),
                                inGate.getGateId());
                    }
                    //detach existing consoles
                    detachConsolesFromLane(inLane, inGate);
                    console.updateHwLaneSelected(inLane);
                }
            }

    /**
     * Adds a FieldChange only for a non-null value and returns it, or returns null when nothing
     * was added, so callers can batch optional attributes without ever writing nulls.
     */
    protected static FieldChange setFieldChangeIfNotNull(FieldChanges inChanges, MetafieldId inField, Serializable inValue){
        FieldChange fc = null;
        if(inValue != null) {
            fc = new FieldChange(inField, inValue);
            inChanges.setFieldChange(fc);
        }
        return fc;
    }
}
