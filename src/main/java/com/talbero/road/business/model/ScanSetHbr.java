/*
 * Holds the data of one scan set as plain properties on top of ScanSetBase: audit stamps, truck
 * and driver identifiers, eight flex strings, weights each paired with a unit string, chassis
 * values, a Facility and three raw Sets. Every accessor just reads or writes its private field,
 * with no validation, conversion or cross-field check, so callers give the values their meaning
 * and keep related fields consistent. The class is Serializable, so serializing an instance
 * succeeds only if the Facility and the Sets' contents serialize too.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ScanSetBase;

import java.io.Serializable;
import java.util.Set;

/**
 * Declared abstract without abstract methods of its own here, so a concrete subclass is needed to
 * create an instance.
 */
public abstract class ScanSetHbr extends ScanSetBase implements Serializable {

    /**
     * Returns the same mutable Date object that was stored, so changing it from outside also
     * changes this scan set's creation time.
     */
    public java.util.Date getScanCreated() {
        return scanCreated;
    }

    /**
     * Stores the caller's Date reference as given and accepts null; nothing stamps this value
     * automatically, so whoever creates the record must set it along with scanCreator.
     */
    public void setScanCreated(java.util.Date aScanCreated) {
        scanCreated = aScanCreated;
    }

    private java.util.Date scanCreated;

    public String getScanCreator() {
        return scanCreator;
    }

    public void setScanCreator(String aScanCreator) {
        scanCreator = aScanCreator;
    }

    private String scanCreator;
    /**
     * The changed stamp and changer are kept apart from the created pair; they change only when a
     * caller calls these setters.
     */
    public java.util.Date getScanChanged() {
        return scanChanged;
    }

    public void setScanChanged(java.util.Date aScanChanged) {
        scanChanged = aScanChanged;
    }

    private java.util.Date scanChanged;

    public String getScanChanger() {
        return scanChanger;
    }

    public void setScanChanger(String aScanChanger) {
        scanChanger = aScanChanger;
    }

    private String scanChanger;
    public String getScanTruckId() {
        return scanTruckId;
    }

    public void setScanTruckId(String aScanTruckId) {
        scanTruckId = aScanTruckId;
    }

    private String scanTruckId;

    public String getScanTruckTagId() {
        return scanTruckTagId;
    }

    public void setScanTruckTagId(String aScanTruckTagId) {
        scanTruckTagId = aScanTruckTagId;
    }

    private String scanTruckTagId;

    public String getScanTruckLicenseNbr() {
        return scanTruckLicenseNbr;
    }

    public void setScanTruckLicenseNbr(String aScanTruckLicenseNbr) {
        scanTruckLicenseNbr = aScanTruckLicenseNbr;
    }

    private String scanTruckLicenseNbr;

    public String getScanBatNbr() {
        return scanBatNbr;
    }

    public void setScanBatNbr(String aScanBatNbr) {
        scanBatNbr = aScanBatNbr;
    }

    private String scanBatNbr;

    /**
     * A boxed Long, so an unset key reads as null rather than zero, and unboxing it into a long
     * then throws a NullPointerException.
     */
    public Long getScanGosTvKey() {
        return scanGosTvKey;
    }

    public void setScanGosTvKey(Long aScanGosTvKey) {
        scanGosTvKey = aScanGosTvKey;
    }

    private Long scanGosTvKey;

    /**
     * The eight flex strings 01 to 08 are independent slots with identical accessors; nothing here
     * gives them a meaning or limits their length.
     */
    public String getScanTvisitFlexString01() {
        return scanTvisitFlexString01;
    }

    public void setScanTvisitFlexString01(String aScanTvisitFlexString01) {
        scanTvisitFlexString01 = aScanTvisitFlexString01;
    }

    private String scanTvisitFlexString01;

    public String getScanTvisitFlexString02() {
        return scanTvisitFlexString02;
    }

    public void setScanTvisitFlexString02(String aScanTvisitFlexString02) {
        scanTvisitFlexString02 = aScanTvisitFlexString02;
    }

    private String scanTvisitFlexString02;

    public String getScanTvisitFlexString03() {
        return scanTvisitFlexString03;
    }

    public void setScanTvisitFlexString03(String aScanTvisitFlexString03) {
        scanTvisitFlexString03 = aScanTvisitFlexString03;
    }

    private String scanTvisitFlexString03;

    public String getScanTvisitFlexString04() {
        return scanTvisitFlexString04;
    }

    public void setScanTvisitFlexString04(String aScanTvisitFlexString04) {
        scanTvisitFlexString04 = aScanTvisitFlexString04;
    }

    private String scanTvisitFlexString04;

    public String getScanTvisitFlexString05() {
        return scanTvisitFlexString05;
    }

    public void setScanTvisitFlexString05(String aScanTvisitFlexString05) {
        scanTvisitFlexString05 = aScanTvisitFlexString05;
    }

    private String scanTvisitFlexString05;

    public String getScanTvisitFlexString06() {
        return scanTvisitFlexString06;
    }

    public void setScanTvisitFlexString06(String aScanTvisitFlexString06) {
        scanTvisitFlexString06 = aScanTvisitFlexString06;
    }

    private String scanTvisitFlexString06;

    public String getScanTvisitFlexString07() {
        return scanTvisitFlexString07;
    }

    public void setScanTvisitFlexString07(String aScanTvisitFlexString07) {
        scanTvisitFlexString07 = aScanTvisitFlexString07;
    }

    private String scanTvisitFlexString07;

    public String getScanTvisitFlexString08() {
        return scanTvisitFlexString08;
    }

    public void setScanTvisitFlexString08(String aScanTvisitFlexString08) {
        scanTvisitFlexString08 = aScanTvisitFlexString08;
    }

    private String scanTvisitFlexString08;
    /**
     * Status is a free String with no allowed set of values enforced here, so any comparison must
     * match the exact text stored.
     */
    public String getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(String aScanStatus) {
        scanStatus = aScanStatus;
    }

    private String scanStatus;

    public String getScanDriverCardId() {
        return scanDriverCardId;
    }

    public void setScanDriverCardId(String aScanDriverCardId) {
        scanDriverCardId = aScanDriverCardId;
    }

    private String scanDriverCardId;

    public String getScanDriverLicenseNbr() {
        return scanDriverLicenseNbr;
    }

    public void setScanDriverLicenseNbr(String aScanDriverLicenseNbr) {
        scanDriverLicenseNbr = aScanDriverLicenseNbr;
    }

    private String scanDriverLicenseNbr;

    public String getScanImageId() {
        return scanImageId;
    }

    /**
     * Stored as given, with no format check, and not derived from or checked against scanImages.
     */
    public void setScanImageId(String inStr) {
        scanImageId = inStr;
    }

    private String scanImageId;

    /**
     * The weight carries no unit of its own: a stored 20000.0 is only meaningful together with
     * getScanScaleWeightUnit, and no conversion happens here.
     */
    public Double getScanScaleWeight() {
        return scanScaleWeight;
    }

    public void setScanScaleWeight(Double aScaleWeight) {
        scanScaleWeight = aScaleWeight;
    }

    private Double scanScaleWeight;


    public String getScanScaleWeightUnit() {
        return scanScaleWeightUnit;
    }

    public void setScanScaleWeightUnit(String inStr) {
        scanScaleWeightUnit = inStr;
    }


    private String scanScaleWeightUnit;

    /**
     * Tare and safe weights follow the same value-plus-unit pattern with their own unit fields, so
     * they may differ in unit from the scale weight and need converting before any arithmetic
     * between them.
     */
    public Double getScanTruckTareWeight() {
        return scanTruckTareWeight;
    }

    public void setScanTruckTareWeight(Double inDbl) {
        scanTruckTareWeight = inDbl;
    }

    private Double scanTruckTareWeight;

    public String getScanTruckTareWeightUnit() {
        return scanTruckTareWeightUnit;
    }

    public void setScanTruckTareWeightUnit(String inStr) {
        scanTruckTareWeightUnit = inStr;
    }

    private String scanTruckTareWeightUnit;

    public Double getScanTruckSafeWeight() {
        return scanTruckSafeWeight;
    }

    public void setScanTruckSafeWeight(Double inDbl) {
        scanTruckSafeWeight = inDbl;
    }

    private Double scanTruckSafeWeight;

    public String getScanTruckSafeWeightUnit() {
        return scanTruckSafeWeightUnit;
    }

    public void setScanTruckSafeWeightUnit(String inStr) {
        scanTruckSafeWeightUnit = inStr;
    }

    private String scanTruckSafeWeightUnit;

    public String getScanTruckingCoId() {
        return scanTruckingCoId;
    }

    public void setScanTruckingCoId(String aScanTruckingCoId) {
        scanTruckingCoId = aScanTruckingCoId;
    }

    private String scanTruckingCoId;

    public String getScanChassisProfileId() {
        return scanChassisProfileId;
    }

    public void setScanChassisProfileId(String aScanChassisProfileId) {
        scanChassisProfileId = aScanChassisProfileId;
    }

    private String scanChassisProfileId;

    /**
     * The count is stored apart from the per-chassis fields; a count of 2 does not clear values
     * still held in scanChassis3Teu to scanChassis5Teu.
     */
    public Integer getScanChassisCount() {
        return scanChassisCount;
    }

    public void setScanChassisCount(Integer inInt) {
        scanChassisCount = inInt;
    }

    private Integer scanChassisCount;

    public Double getScanChassisLengthOverall() {
        return scanChassisLengthOverall;
    }

    public void setScanChassisLengthOverall(Double inDbl) {
        scanChassisLengthOverall = inDbl;
    }

    private Double scanChassisLengthOverall;

    /**
     * The total is its own field, not computed from the per-chassis values; with 2 and 1 on
     * chassis 1 and 2, it stays at whatever was last set until a caller writes 3.
     */
    public Integer getScanChassisTotalTeu() {
        return scanChassisTotalTeu;
    }

    public void setScanChassisTotalTeu(Integer inInt) {
        scanChassisTotalTeu = inInt;
    }

    private Integer scanChassisTotalTeu;

    /**
     * Five fixed slots hold per-chassis values for at most five chassis; a sixth has no field.
     */
    public Integer getScanChassis1Teu() {
        return scanChassis1Teu;
    }

    public void setScanChassis1Teu(Integer inInt) {
        scanChassis1Teu = inInt;
    }

    private Integer scanChassis1Teu;

    public Integer getScanChassis2Teu() {
        return scanChassis2Teu;
    }

    public void setScanChassis2Teu(Integer inInt) {
        scanChassis2Teu = inInt;
    }

    private Integer scanChassis2Teu;

    public Integer getScanChassis3Teu() {
        return scanChassis3Teu;
    }

    public void setScanChassis3Teu(Integer inInt) {
        scanChassis3Teu = inInt;
    }

    private Integer scanChassis3Teu;

    public Integer getScanChassis4Teu() {
        return scanChassis4Teu;
    }

    public void setScanChassis4Teu(Integer inInt) {
        scanChassis4Teu = inInt;
    }

    private Integer scanChassis4Teu;

    public Integer getScanChassis5Teu() {
        return scanChassis5Teu;
    }

    public void setScanChassis5Teu(Integer inInt) {
        scanChassis5Teu = inInt;
    }

    private Integer scanChassis5Teu;


    /**
     * Held by reference; serializing this scan set also serializes the Facility, and fails if it
     * is not serializable.
     */
    public Facility getScanFacility() {
        return scanFacility;
    }

    public void setScanFacility(Facility aScanFacility) {
        scanFacility = aScanFacility;
    }

    private Facility scanFacility;


    /**
     * Raw Set with no element type, so callers cast each element; the held set itself is returned,
     * so adding or removing through it changes this scan set.
     */
    public Set getScanContainers() {
        return scanContainers;
    }

    /**
     * Replaces the whole collection with the caller's Set, including null, so getScanContainers
     * may then return null.
     */
    public void setScanContainers(Set aScanContainers) {
        scanContainers = aScanContainers;
    }

    private Set scanContainers;

    /**
     * Same raw, shared-reference handling as the containers; nothing ties this set's size to
     * scanChassisCount.
     */
    public Set getScanChassis() {
        return scanChassis;
    }

    public void setScanChassis(Set aScanChassis) {
        scanChassis = aScanChassis;
    }

    private Set scanChassis;

    /**
     * Also raw and returned by reference, with no link to scanImageId.
     */
    public Set getScanImages() {
        return scanImages;
    }

    public void setScanImages(Set aScanImages) {
        scanImages = aScanImages;
    }

    private Set scanImages;

}
