/*
 * ScanSet loads, creates and deletes a scan record with its scanned containers, chassis and
 * images, through the Hibernate API that Roastery supplies. Lookups by scan set id go through
 * findById, which returns the newest record for that id. Most static helpers start from findById
 * and return false, an empty collection or nothing when no record is found. applyFieldChanges
 * hands the container, chassis and image value arrays to the child classes before the superclass
 * applies the remaining changes. The error checks compare stored values with the "#ERROR" marker,
 * and the sequenced accessors order children by their sequence number.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.ScanSetBase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class ScanSet extends ScanSetHbr {

	/**
	 * A value equal to this marker counts as a scan error in hasError and hasTruckScanError.
	 */
	private static final String SCAN_ERROR_CODE = "#ERROR";


    /**
     * Loads by primary key; a null key skips the lookup and returns null.
     */
    public static ScanSet get(Serializable inScanGkey) {

        if (inScanGkey != null) {
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            return (ScanSet) hibernateApi.get(ScanSet.class, inScanGkey);
        }

        return null;
    }

    /**
     * Turns an entity held as the base type into a ScanSet through the Hibernate API; null input
     * gives null.
     */
    public static ScanSet resolve(ScanSetBase inScanb) {

        ScanSet scan = null;

        if (inScanb != null) {
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            scan = (ScanSet) hibernateApi.downcast(inScanb, ScanSet.class);
        }

        return scan;
    }

    @Override
    public void applyFieldChanges(FieldChanges inFieldChanges) {

        // Each of the three child arrays is passed to its child class and then removed from the
        // change set, so the super call at the end does not receive these fields as well.
        if (inFieldChanges.hasFieldChange(RoadBizMetafield.SCAN_CONTAINER_VAO)) {
            ValueHolder[] scanCtrs = (ValueHolder[])inFieldChanges.getFieldChange(RoadBizMetafield.SCAN_CONTAINER_VAO).getNewValue();
            ScanContainer.createOrUpdateScanContainers(this, scanCtrs);
            inFieldChanges.removeFieldChange(RoadBizMetafield.SCAN_CONTAINER_VAO);
        }

        if (inFieldChanges.hasFieldChange(RoadBizMetafield.SCAN_CHASSIS_VAO)) {
            ValueHolder[] scanChs = (ValueHolder[])inFieldChanges.getFieldChange(RoadBizMetafield.SCAN_CHASSIS_VAO).getNewValue();
            ScanChassis.createOrUpdateScanChassis(this, scanChs);
            inFieldChanges.removeFieldChange(RoadBizMetafield.SCAN_CHASSIS_VAO);
        }

        if (inFieldChanges.hasFieldChange(RoadBizMetafield.SCAN_IMAGE_VAO)) {
            ValueHolder[] scanImg = (ValueHolder[])inFieldChanges.getFieldChange(RoadBizMetafield.SCAN_IMAGE_VAO).getNewValue();
            ScanImage.createOrUpdateScanImages(this, scanImg);
            inFieldChanges.removeFieldChange(RoadBizMetafield.SCAN_IMAGE_VAO);
        }

        // Runs after the child records are updated, with only the fields that are still in the
        // change set.
        super.applyFieldChanges(inFieldChanges);
    }

    // ------------------------------------------------------
    // General
    // ------------------------------------------------------

    public static ScanSet findOrCreateScanSet(Long inScanSetId) {

        // Creates a record only when findById finds none; create saves the new record at once.
        ScanSet scanSet = findById(inScanSetId);

        if (scanSet == null) {
            scanSet = create(inScanSetId);
        }

        return scanSet;
    }

    @Nullable
    public static ScanSet findById(Long inScanSetId) {
        // Several records can share one scan set id. Sorting by creation time, newest first, makes
        // get(0) the latest. For example, if records with id 42 were created at 10:00 and 11:00,
        // the 11:00 record is returned.
        DomainQuery dq = QueryUtils.createDomainQuery("ScanSet").
                addDqPredicate(PredicateFactory.eq(ArgoField.SCAN_SET_ID, inScanSetId)).
                addDqOrdering(Ordering.desc(RoadField.SCAN_CREATED));//scanCreated

        List entities = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // A null or empty result list gives null.
        if (entities != null && !(entities.isEmpty())) {
            return (ScanSet) entities.get(0);
        }

        return null;
    }

    public static ScanSet create(Long inScanSetId) {

        // The facility comes from the current thread's context. The container and chassis sets
        // start empty, so hasContainers and hasChassis return true and addScannedChassis can add
        // to its set. The image set stays null until ensureImages fills it.
        ScanSet scanSet = new ScanSet();
        scanSet.setScanSetId(inScanSetId);
        scanSet.setScanFacility(ContextHelper.getThreadFacility());
        scanSet.setScanContainers(new HashSet());
        scanSet.setScanChassis(new HashSet());

        Roastery.getHibernateApi().save(scanSet);
        return scanSet;
    }

    /**
     * Deletes only the newest record for the id; a null id or a missing record does nothing.
     */
    public static void delete(Long inScanSetId) {

        if (inScanSetId != null) {
            ScanSet scan = findById(inScanSetId);
            safeDelete(scan);
        }
    }

    public static void safeDelete(ScanSet inScanSet) {

        if (inScanSet != null) {
            inScanSet.safeDelete();
        }
    }

    /**
     * Lane references to this record's gkey are cleared before the delete, so no lane is left
     * pointing at the removed row.
     */
    public void safeDelete() {

        // Detach lane refs
        DomainQuery dqLane = QueryUtils.createDomainQuery("Lane").
                addDqPredicate(PredicateFactory.eq(ArgoField.LANE_SCAN_SET, this.getScanGkey()));

        for (Lane lane : (List<Lane>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dqLane)) {
            lane.setLaneScanSet(null);
        }

        Roastery.getHibernateApi().delete(this);
    }

    @Override
    public void setScanStatus(String inScanStatus) {

        // Numeric status codes: '0' means OK, '3' means ERROR. Other values are stored as given.
        if ("0".equals(inScanStatus)) {
            super.setScanStatus("OK");
        }
        else if ("3".equals(inScanStatus)) {
            super.setScanStatus("ERROR");
        }
        else {
            super.setScanStatus(inScanStatus);
        }
    }

    // ------------------------------------------------------
    // Error check
    // ------------------------------------------------------

    public static boolean hasError(Long inScanSetId) {

        // Checks only the newest record for the id; a missing record gives false.
        ScanSet scan = findById(inScanSetId);
        if (scan != null) {
            return scan.hasError();
        }
        return false;
    }

    /**
     * Checks three sources in order: the value object's values, then each container's id and type
     * id, then each chassis's id and type id. A later source is skipped once an error is found,
     * but the container and chassis loops keep running to the end of their set.
     */
    public boolean hasError() {

        boolean hasError = false;

        // Value object
        ValueObject vao = getValueObject();
        // The loop stops at the first value equal to the marker.
        Iterator itr = vao.getValueIterator();
        while (itr.hasNext() && !hasError) {
            if (SCAN_ERROR_CODE.equals(itr.next())) { hasError = true; }
        }

        // Containers
        if (!hasError && getScanContainers() != null) {
            for (ScanContainer scanCtr : (Set<ScanContainer>) getScanContainers()) {
                if (SCAN_ERROR_CODE.equals(scanCtr.getScanctrId())) { hasError = true; }
                if (SCAN_ERROR_CODE.equals(scanCtr.getScanctrTypeId())) { hasError = true; }
            }
        }

        // Chassis
        if (!hasError && getScanChassis() != null) {
            for (ScanChassis scanChs : (Set<ScanChassis>)getScanChassis()) {
                if (SCAN_ERROR_CODE.equals(scanChs.getScanchsId())) { hasError = true; }
                if (SCAN_ERROR_CODE.equals(scanChs.getScanchsTypeId())) { hasError = true; }
            }
        }

        return hasError;
    }

    public static boolean hasTruckScanError(Long inScanSetId) {

        ScanSet scan = findById(inScanSetId);
        if (scan != null) {
            return scan.hasTruckScanError();
        }

        return false;
    }

    /**
     * True if any of the five truck and driver fields equals the marker. Null fields never match,
     * because equals is called on the constant.
     */
    public boolean hasTruckScanError() {

        return (SCAN_ERROR_CODE.equals(getScanTruckLicenseNbr()) ||
                SCAN_ERROR_CODE.equals(getScanTruckId()) ||
                SCAN_ERROR_CODE.equals(getScanTruckingCoId()) ||
                SCAN_ERROR_CODE.equals(getScanDriverCardId()) ||
                SCAN_ERROR_CODE.equals(getScanDriverLicenseNbr())
        );
    }

    // ------------------------------------------------------
    // Scanned equipment
    // ------------------------------------------------------

    public static List<String> getScannedEqIds(Long inScanSetId) {
        // Passing a null class includes both containers and chassis. The list follows HashMap key
        // order, which is not the scan order.
        List<String> scannedEqIds = new ArrayList<String>();
        scannedEqIds.addAll(getScannedEqIds(inScanSetId, null).keySet());
        return scannedEqIds;
    }

    /**
     * Maps each scanned id to a flag: the container's isThrough value for containers, and false
     * for chassis. Null or empty ids are skipped. Containers are added first, so a chassis with
     * the same id as a container replaces that entry with false.
     */
    public static Map<String, Boolean> getScannedEqIds(Long inScanSetId, EquipClassEnum inEqClass) {

        Map<String, Boolean> scannedEqIds = new HashMap<String, Boolean>();

        ScanSet scan = findById(inScanSetId);
        if (scan != null) {

               if (scan.getScanContainers() != null && (inEqClass == null || EquipClassEnum.CONTAINER.equals(inEqClass))) {
                   for (ScanContainer scanctr : (Set<ScanContainer>) scan.getScanContainers()) {
                       if (StringUtils.hasLength(scanctr.getScanctrId())) {
                           scannedEqIds.put(scanctr.getScanctrId(), scanctr.isThrough());
                       }
                   }
               }

            if (scan.getScanChassis() != null && (inEqClass == null || EquipClassEnum.CHASSIS.equals(inEqClass))) {
                for (ScanChassis scanchs : (Set<ScanChassis>) scan.getScanChassis()) {
                    if(StringUtils.hasLength(scanchs.getScanchsId())) {
                        scannedEqIds.put(scanchs.getScanchsId(),false);
                    }
                }
            }
        }

        return scannedEqIds;
    }

    /**
     * Same filtering as getScannedEqIds, but each container maps to its chassis id and each
     * chassis maps to null. A chassis id that matches a container id overwrites that container's
     * entry with null.
     */
    public static Map<String, String> getScannedEqIdsWithChassis(Long inScanSetId, EquipClassEnum inEqClass) {
        Map<String, String> scannedEqIds = new HashMap<String, String>();

        ScanSet scan = findById(inScanSetId);
        if (scan != null) {

            if (scan.getScanContainers() != null && (inEqClass == null || EquipClassEnum.CONTAINER.equals(inEqClass))) {
                for (ScanContainer scanctr : (Set<ScanContainer>) scan.getScanContainers()) {
                    if (StringUtils.hasLength(scanctr.getScanctrId())) {
                        scannedEqIds.put(scanctr.getScanctrId(), scanctr.getScanctrChsId());
                    }
                }
            }

            if (scan.getScanChassis() != null && (inEqClass == null || EquipClassEnum.CHASSIS.equals(inEqClass))) {
                for (ScanChassis scanchs : (Set<ScanChassis>) scan.getScanChassis()) {
                    if(StringUtils.hasLength(scanchs.getScanchsId())) {
                        scannedEqIds.put(scanchs.getScanchsId(),null);
                    }
                }
            }
        }

        return scannedEqIds;
    }

    public static Set<ScanContainer> getScannedCtrs(Long inScanSetId) {

        // A new set is returned, so callers can change it without changing the entity's own
        // collection; it is empty when nothing is found.
        Set<ScanContainer> scanctrs = new HashSet<ScanContainer>();

        ScanSet scanset = findById(inScanSetId);
        if (scanset != null && scanset.hasContainers()) {
            scanctrs.addAll(scanset.getScanContainers());
        }

        return scanctrs;
    }

    public static Set<ScanChassis> getScannedChassis(Long inScanSetId) {

        Set<ScanChassis> scanchassis = new HashSet<ScanChassis>();

        ScanSet scanset = findById(inScanSetId);
        if (scanset != null && scanset.hasChassis()) {
            scanchassis.addAll(scanset.getScanChassis());
        }

        return scanchassis;
    }

    /**
     * Tests only for null; an empty set still counts as having containers.
     */
    public boolean hasContainers() {
        return (getScanContainers() != null);
    }

    public boolean hasChassis() {
        return (getScanChassis() != null);
    }

    /**
     * Creation and linking are handled by ScanContainer.createScanContainer.
     */
    public ScanContainer addScannedContainer() {

        return ScanContainer.createScanContainer(this);
    }

    /**
     * Links both sides, gives the chassis an empty bundle set and saves it. The scan set's chassis
     * set must not be null, as create ensures.
     */
    public ScanChassis addScannedChassis() {

        ScanChassis scanchs = new ScanChassis();
        scanchs.setScanchsScanSet(this);
        getScanChassis().add(scanchs);
        scanchs.setScanChassisBundles(new HashSet());
        Roastery.getHibernateApi().save(scanchs);
        return scanchs;
    }

    /**
     * Sets both sides of the link; the image set is created first if it is missing.
     */
    public void attachScannedImage(ScanImage inScanimg) {

        inScanimg.setScanimgScanSet(this);
        ensureImages().add(inScanimg);
    }

    /**
     * Creates the image set on first use, so records that were never given an image set can still
     * receive images.
     */
    private Set<ScanImage> ensureImages() {

        if (getScanImages() == null) {
            setScanImages(new HashSet<ScanImage>());
        }
        return getScanImages();
    }

    public Collection<ScanContainer> getScanContainersSequenced() {

        // Automatically sorts by #seqNbr
        Map<Integer, ScanContainer> scanCtrs = new TreeMap<Integer, ScanContainer>();
        for (ScanContainer scanCtr : (Set<ScanContainer>) getScanContainers()) {
            scanCtrs.put(scanCtr.getScanctrSeqNbr(), scanCtr);
        }

        return scanCtrs.values();
    }

    public ScanContainer[] getScanContainersAsArray() {
        // The array is sized to the full set. If duplicate sequence numbers shortened the
        // sequenced collection, toArray sets the slot after the last element to null.
        return getScanContainersSequenced().toArray(new ScanContainer[getScanContainers().size()]);
    }

    public Collection<ScanChassis> getScanChassisSequenced() {

        // Automatically sorts by #seqNbr
        Map<Integer, ScanChassis> scanChss = new TreeMap<Integer, ScanChassis>();
        for (ScanChassis scanChs : (Set<ScanChassis>) getScanChassis()) {
            scanChss.put(scanChs.getScanchsSeqNbr(), scanChs);
        }

        return scanChss.values();
    }

    public ScanChassis[] getScanChassisAsArray() {
        return getScanChassisSequenced().toArray(new ScanChassis[getScanChassis().size()]);
    }

    public ScanContainer getScanContainer(int inCtrSeqNbr) {

        ScanContainer scanCtr = null;

        // Linear search that returns the first container whose sequence number matches, or null if
        // none matches. The container set must not be null.
        Iterator<ScanContainer> itr = getScanContainers().iterator();
        while (itr.hasNext() && scanCtr == null) {
            ScanContainer tryCtr = itr.next();
            if (inCtrSeqNbr == tryCtr.getScanctrSeqNbr()) {
                scanCtr = tryCtr;
            }
        }

        return scanCtr;
    }

    public ScanChassis getScanChassis(int inChsSeqNbr) {

        ScanChassis scanChs = null;

        // Same search for chassis, returning null when no sequence number matches.
        Iterator<ScanChassis> itr = getScanChassis().iterator();
        while (itr.hasNext() && scanChs == null) {
            ScanChassis tryChs = itr.next();
            if (inChsSeqNbr == tryChs.getScanchsSeqNbr()) {
                scanChs = tryChs;
            }
        }

        return scanChs;
    }

    /**
     * Returns the first image whose id matches, or null. A null image set gives null without a
     * search; inImgId must not be null, since equals is called on it.
     */
    public ScanImage getScanImage(String inImgId) {

        ScanImage scanImgFound = null;

        if (getScanImages() != null) {
            Iterator<ScanImage> itr = getScanImages().iterator();
            while (itr.hasNext() && scanImgFound == null) {
                ScanImage scanImg = itr.next();
                if (inImgId.equals(scanImg.getScanimgId())) {
                    scanImgFound = scanImg;
                }
            }
        }

        return scanImgFound;
    }

    public Double getScanScaleWeightKg() {
        // A missing weight stays null; otherwise it is converted from the stored unit to
        // kilograms. Without a known unit, the raw value is returned unconverted.
        Double scaleWeight = getScanScaleWeight();
        if (scaleWeight != null) {
            // The stored unit string is mapped to a MassUnitEnum here, and the result decides
            // whether the weight is converted.
            MassUnitEnum scaleWeightUnit = MassUnitEnum.getEnum(getScanScaleWeightUnit());
            if (scaleWeightUnit != null) {
                scaleWeight = UnitUtils.convertTo(scaleWeight, scaleWeightUnit, MassUnitEnum.KILOGRAMS);
            }
        }
        return scaleWeight;
    }
}
