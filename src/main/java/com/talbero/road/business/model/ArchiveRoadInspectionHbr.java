/*
 * Holds every persisted value of an archived road inspection as a private field with a plain
 * getter and setter, and takes identity from arInspGkey alone. ArchiveRoadInspection.onArchive
 * sets arInspOriginalGkey and arInspArchiveDate and saves the placards as separate rows; no other
 * field is filled or checked here, so each holds whatever its setter was last given.
 * getPrimaryKey, equals and hashCode all read the gkey, so two instances for the same row compare
 * equal while instances without a key differ from everything but themselves.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived copy of a road inspection. It keeps the inspection's values
 * (the same fields as RoadInspection, with the "arInsp" prefix) with the original's gkey and the
 * time it was archived. The placards are kept as ArchiveInspectionPlacard rows.
 */
public abstract class ArchiveRoadInspectionHbr extends HibernatingEntity implements Serializable {

    /**
     * Primary key, null until assigned; getPrimaryKey, equals and hashCode all read it, and its
     * setter is protected so outside this package only subclasses can set it.
     */
    private Long arInspGkey;
    /**
     * Kept apart from arInspArchiveDate, which onArchive sets to the time of archiving.
     */
    private Date arInspCreated;
    /**
     * Facility and Lane are held as entity references, so the archived row points at those rows
     * rather than copying their values.
     */
    private Facility arInspFacility;
    private Lane arInspLane;
    private String arInspLicense;
    /**
     * This and the other Boolean fields may be null, a third state besides true and false;
     * unboxing a null Boolean to boolean throws NullPointerException.
     */
    private Boolean arInspHadTrouble;
    /**
     * Equipment and type are kept as plain strings, not as references like the facility and lane.
     */
    private String arInspEqId;
    private String arInspEqtypId;
    private String arInspNotes;
    private String arInspLineOp;
    /**
     * Integer, so null is possible and distinct from position 0.
     */
    private Integer arInspPosOnTruck;
    private Boolean arInspRemainOnTruck;
    private DoorDirectionEnum arInspDoorDirection;
    /**
     * A String, unlike arInspCscMnfDate below, which is a Date; no format is enforced on this one
     * here.
     */
    private String arInspCscDate;
    private Date arInspCscMnfDate;
    /**
     * Weights and the other Double fields are nullable wrappers, so a missing value stays null
     * rather than reading as 0.0.
     */
    private Double arInspTareWt;
    private Double arInspSafeWt;
    /**
     * Enum-typed fields hold values of enum types from the argo and inventory packages; null is
     * allowed here.
     */
    private TankRailTypeEnum arInspTankRails;
    private EquipMaterialEnum arInspEqMaterial;
    /**
     * Grade, feature and status are references to entities from the argo reference package rather
     * than their ids.
     */
    private EquipGrade arInspEqGrade;
    private EquipFeature arInspEqFtr;
    private MnrStatus arInspMnrStatus;
    /**
     * Five fixed seal slots rather than a collection, so an inspection with more seals has nowhere
     * to keep a sixth here.
     */
    private String arInspSealNbr1;
    private String arInspSealNbr2;
    private String arInspSealNbr3;
    private String arInspSealNbr4;
    private String arInspSealNbr5;
    /**
     * The hazard and placard flags are independent; nothing here requires arInspIsPlacardedOk to
     * be unset when arInspIsPlacarded is false.
     */
    private Boolean arInspIsHazard;
    private Boolean arInspIsPlacarded;
    private Boolean arInspIsPlacardedOk;
    private Boolean arInspIsOog;
    /**
     * Each Oog extent is its own nullable Double; nothing here ties them to arInspIsOog.
     */
    private Double arInspOogFront;
    private Double arInspOogBack;
    private Double arInspOogLeft;
    private Double arInspOogRight;
    private Double arInspOogTop;
    private Boolean arInspIsDry;
    /**
     * Observed, set and required temperatures are stored side by side; none is compared with
     * another here.
     */
    private Double arInspTempObserved;
    private Double arInspTempSetting;
    private Double arInspTempRequired;
    private Double arInspVentSetting;
    /**
     * arInspVentUnit relates to arInspVentSetting only by its name; nothing here links the two.
     */
    private VentUnitEnum arInspVentUnit;
    private String arInspGensetId;
    /**
     * The genset is kept as an id string plus an EquipType reference.
     */
    private EquipType arInspGensetType;
    /**
     * Damages are held as one UnitEquipDamages object, alongside a separate overall severity.
     */
    private UnitEquipDamages arInspDamages;
    private EqDamageSeverityEnum arInspDamageSeverity;
    /**
     * Fifteen fixed flex slots, numbered with two digits; each has its own getter and setter pair
     * below.
     */
    private String arInspUnitFlexString01;
    private String arInspUnitFlexString02;
    private String arInspUnitFlexString03;
    private String arInspUnitFlexString04;
    private String arInspUnitFlexString05;
    private String arInspUnitFlexString06;
    private String arInspUnitFlexString07;
    private String arInspUnitFlexString08;
    private String arInspUnitFlexString09;
    private String arInspUnitFlexString10;
    private String arInspUnitFlexString11;
    private String arInspUnitFlexString12;
    private String arInspUnitFlexString13;
    private String arInspUnitFlexString14;
    private String arInspUnitFlexString15;
    /**
     * Set from the live inspection's getInspGkey in onArchive; it is a plain number, not a
     * reference, so nothing here keeps it pointing at an existing row.
     */
    private Long arInspOriginalGkey;
    /**
     * Set to the current time in onArchive and reused as each archived placard's date.
     */
    private Date arInspArchiveDate;

    /**
     * Returns the gkey boxed as Serializable, or null before one is assigned.
     */
    public Serializable getPrimaryKey() {
        return getArInspGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // The identity check comes first so an unsaved instance still equals itself.
        if (this == inOther) {
            return true;
        }
        // Example: two archived inspections with gkey 42 are equal even if their seals differ; one
        // without a key is unequal to anything but itself.
        Object key = getArInspGkey();
        if (key == null || !(inOther instanceof ArchiveRoadInspectionHbr)) {
            return false;
        }
        return key.equals(((ArchiveRoadInspectionHbr) inOther).getArInspGkey());
    }

    public int hashCode() {
        // Identity hash while the key is null, the key's hash once set; for gkey 42 that is 42. An
        // instance put in a hash set before save is therefore looked up under a stale hash
        // afterwards.
        Object key = getArInspGkey();
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArInspGkey() {
        return arInspGkey;
    }

    /**
     * Protected: outside this package only subclasses set the key, and changing it alters equals
     * and hashCode.
     */
    protected void setArInspGkey(Long inArInspGkey) {
        arInspGkey = inArInspGkey;
    }

    public Date getArInspCreated() {
        return arInspCreated;
    }

    /**
     * Setters here store the given value as is, with no validation, so passing null clears a
     * field.
     */
    public void setArInspCreated(Date inArInspCreated) {
        arInspCreated = inArInspCreated;
    }

    public Facility getArInspFacility() {
        return arInspFacility;
    }

    /**
     * Replacing the facility reference changes which facility row this archive points to; the old
     * one is untouched.
     */
    public void setArInspFacility(Facility inArInspFacility) {
        arInspFacility = inArInspFacility;
    }

    public Lane getArInspLane() {
        return arInspLane;
    }

    public void setArInspLane(Lane inArInspLane) {
        arInspLane = inArInspLane;
    }

    public String getArInspLicense() {
        return arInspLicense;
    }

    public void setArInspLicense(String inArInspLicense) {
        arInspLicense = inArInspLicense;
    }

    public Boolean getArInspHadTrouble() {
        return arInspHadTrouble;
    }

    /**
     * Accepts null as well as either flag value.
     */
    public void setArInspHadTrouble(Boolean inArInspHadTrouble) {
        arInspHadTrouble = inArInspHadTrouble;
    }

    public String getArInspEqId() {
        return arInspEqId;
    }

    public void setArInspEqId(String inArInspEqId) {
        arInspEqId = inArInspEqId;
    }

    public String getArInspEqtypId() {
        return arInspEqtypId;
    }

    public void setArInspEqtypId(String inArInspEqtypId) {
        arInspEqtypId = inArInspEqtypId;
    }

    public String getArInspNotes() {
        return arInspNotes;
    }

    public void setArInspNotes(String inArInspNotes) {
        arInspNotes = inArInspNotes;
    }

    public String getArInspLineOp() {
        return arInspLineOp;
    }

    public void setArInspLineOp(String inArInspLineOp) {
        arInspLineOp = inArInspLineOp;
    }

    public Integer getArInspPosOnTruck() {
        return arInspPosOnTruck;
    }

    /**
     * Any Integer, including null or a negative number, is kept as given.
     */
    public void setArInspPosOnTruck(Integer inArInspPosOnTruck) {
        arInspPosOnTruck = inArInspPosOnTruck;
    }

    public Boolean getArInspRemainOnTruck() {
        return arInspRemainOnTruck;
    }

    public void setArInspRemainOnTruck(Boolean inArInspRemainOnTruck) {
        arInspRemainOnTruck = inArInspRemainOnTruck;
    }

    public DoorDirectionEnum getArInspDoorDirection() {
        return arInspDoorDirection;
    }

    public void setArInspDoorDirection(DoorDirectionEnum inArInspDoorDirection) {
        arInspDoorDirection = inArInspDoorDirection;
    }

    public String getArInspCscDate() {
        return arInspCscDate;
    }

    /**
     * The text is kept exactly as given; only arInspCscMnfDate is typed as a Date.
     */
    public void setArInspCscDate(String inArInspCscDate) {
        arInspCscDate = inArInspCscDate;
    }

    public Date getArInspCscMnfDate() {
        return arInspCscMnfDate;
    }

    public void setArInspCscMnfDate(Date inArInspCscMnfDate) {
        arInspCscMnfDate = inArInspCscMnfDate;
    }

    public Double getArInspTareWt() {
        return arInspTareWt;
    }

    public void setArInspTareWt(Double inArInspTareWt) {
        arInspTareWt = inArInspTareWt;
    }

    public Double getArInspSafeWt() {
        return arInspSafeWt;
    }

    public void setArInspSafeWt(Double inArInspSafeWt) {
        arInspSafeWt = inArInspSafeWt;
    }

    public TankRailTypeEnum getArInspTankRails() {
        return arInspTankRails;
    }

    public void setArInspTankRails(TankRailTypeEnum inArInspTankRails) {
        arInspTankRails = inArInspTankRails;
    }

    public EquipMaterialEnum getArInspEqMaterial() {
        return arInspEqMaterial;
    }

    public void setArInspEqMaterial(EquipMaterialEnum inArInspEqMaterial) {
        arInspEqMaterial = inArInspEqMaterial;
    }

    public EquipGrade getArInspEqGrade() {
        return arInspEqGrade;
    }

    public void setArInspEqGrade(EquipGrade inArInspEqGrade) {
        arInspEqGrade = inArInspEqGrade;
    }

    public EquipFeature getArInspEqFtr() {
        return arInspEqFtr;
    }

    public void setArInspEqFtr(EquipFeature inArInspEqFtr) {
        arInspEqFtr = inArInspEqFtr;
    }

    public MnrStatus getArInspMnrStatus() {
        return arInspMnrStatus;
    }

    public void setArInspMnrStatus(MnrStatus inArInspMnrStatus) {
        arInspMnrStatus = inArInspMnrStatus;
    }

    public String getArInspSealNbr1() {
        return arInspSealNbr1;
    }

    /**
     * Each seal slot is set on its own; setting slot 1 leaves slots 2 to 5 as they were.
     */
    public void setArInspSealNbr1(String inArInspSealNbr1) {
        arInspSealNbr1 = inArInspSealNbr1;
    }

    public String getArInspSealNbr2() {
        return arInspSealNbr2;
    }

    public void setArInspSealNbr2(String inArInspSealNbr2) {
        arInspSealNbr2 = inArInspSealNbr2;
    }

    public String getArInspSealNbr3() {
        return arInspSealNbr3;
    }

    public void setArInspSealNbr3(String inArInspSealNbr3) {
        arInspSealNbr3 = inArInspSealNbr3;
    }

    public String getArInspSealNbr4() {
        return arInspSealNbr4;
    }

    public void setArInspSealNbr4(String inArInspSealNbr4) {
        arInspSealNbr4 = inArInspSealNbr4;
    }

    public String getArInspSealNbr5() {
        return arInspSealNbr5;
    }

    public void setArInspSealNbr5(String inArInspSealNbr5) {
        arInspSealNbr5 = inArInspSealNbr5;
    }

    public Boolean getArInspIsHazard() {
        return arInspIsHazard;
    }

    public void setArInspIsHazard(Boolean inArInspIsHazard) {
        arInspIsHazard = inArInspIsHazard;
    }

    public Boolean getArInspIsPlacarded() {
        return arInspIsPlacarded;
    }

    public void setArInspIsPlacarded(Boolean inArInspIsPlacarded) {
        arInspIsPlacarded = inArInspIsPlacarded;
    }

    public Boolean getArInspIsPlacardedOk() {
        return arInspIsPlacardedOk;
    }

    public void setArInspIsPlacardedOk(Boolean inArInspIsPlacardedOk) {
        arInspIsPlacardedOk = inArInspIsPlacardedOk;
    }

    public Boolean getArInspIsOog() {
        return arInspIsOog;
    }

    public void setArInspIsOog(Boolean inArInspIsOog) {
        arInspIsOog = inArInspIsOog;
    }

    public Double getArInspOogFront() {
        return arInspOogFront;
    }

    /**
     * Setting an Oog extent does not change arInspIsOog, and the reverse holds too.
     */
    public void setArInspOogFront(Double inArInspOogFront) {
        arInspOogFront = inArInspOogFront;
    }

    public Double getArInspOogBack() {
        return arInspOogBack;
    }

    public void setArInspOogBack(Double inArInspOogBack) {
        arInspOogBack = inArInspOogBack;
    }

    public Double getArInspOogLeft() {
        return arInspOogLeft;
    }

    public void setArInspOogLeft(Double inArInspOogLeft) {
        arInspOogLeft = inArInspOogLeft;
    }

    public Double getArInspOogRight() {
        return arInspOogRight;
    }

    public void setArInspOogRight(Double inArInspOogRight) {
        arInspOogRight = inArInspOogRight;
    }

    public Double getArInspOogTop() {
        return arInspOogTop;
    }

    public void setArInspOogTop(Double inArInspOogTop) {
        arInspOogTop = inArInspOogTop;
    }

    public Boolean getArInspIsDry() {
        return arInspIsDry;
    }

    public void setArInspIsDry(Boolean inArInspIsDry) {
        arInspIsDry = inArInspIsDry;
    }

    public Double getArInspTempObserved() {
        return arInspTempObserved;
    }

    /**
     * Temperatures are stored as Doubles with no unit field of their own here.
     */
    public void setArInspTempObserved(Double inArInspTempObserved) {
        arInspTempObserved = inArInspTempObserved;
    }

    public Double getArInspTempSetting() {
        return arInspTempSetting;
    }

    public void setArInspTempSetting(Double inArInspTempSetting) {
        arInspTempSetting = inArInspTempSetting;
    }

    public Double getArInspTempRequired() {
        return arInspTempRequired;
    }

    public void setArInspTempRequired(Double inArInspTempRequired) {
        arInspTempRequired = inArInspTempRequired;
    }

    public Double getArInspVentSetting() {
        return arInspVentSetting;
    }

    public void setArInspVentSetting(Double inArInspVentSetting) {
        arInspVentSetting = inArInspVentSetting;
    }

    public VentUnitEnum getArInspVentUnit() {
        return arInspVentUnit;
    }

    /**
     * Any unit may be set regardless of arInspVentSetting.
     */
    public void setArInspVentUnit(VentUnitEnum inArInspVentUnit) {
        arInspVentUnit = inArInspVentUnit;
    }

    public String getArInspGensetId() {
        return arInspGensetId;
    }

    public void setArInspGensetId(String inArInspGensetId) {
        arInspGensetId = inArInspGensetId;
    }

    public EquipType getArInspGensetType() {
        return arInspGensetType;
    }

    public void setArInspGensetType(EquipType inArInspGensetType) {
        arInspGensetType = inArInspGensetType;
    }

    public UnitEquipDamages getArInspDamages() {
        return arInspDamages;
    }

    /**
     * Replaces the whole damages object; the previous one is no longer referenced by this
     * instance.
     */
    public void setArInspDamages(UnitEquipDamages inArInspDamages) {
        arInspDamages = inArInspDamages;
    }

    public EqDamageSeverityEnum getArInspDamageSeverity() {
        return arInspDamageSeverity;
    }

    public void setArInspDamageSeverity(EqDamageSeverityEnum inArInspDamageSeverity) {
        arInspDamageSeverity = inArInspDamageSeverity;
    }

    public String getArInspUnitFlexString01() {
        return arInspUnitFlexString01;
    }

    /**
     * Flex setters take any string or null and do not touch the other fourteen slots.
     */
    public void setArInspUnitFlexString01(String inArInspUnitFlexString01) {
        arInspUnitFlexString01 = inArInspUnitFlexString01;
    }

    public String getArInspUnitFlexString02() {
        return arInspUnitFlexString02;
    }

    public void setArInspUnitFlexString02(String inArInspUnitFlexString02) {
        arInspUnitFlexString02 = inArInspUnitFlexString02;
    }

    public String getArInspUnitFlexString03() {
        return arInspUnitFlexString03;
    }

    public void setArInspUnitFlexString03(String inArInspUnitFlexString03) {
        arInspUnitFlexString03 = inArInspUnitFlexString03;
    }

    public String getArInspUnitFlexString04() {
        return arInspUnitFlexString04;
    }

    public void setArInspUnitFlexString04(String inArInspUnitFlexString04) {
        arInspUnitFlexString04 = inArInspUnitFlexString04;
    }

    public String getArInspUnitFlexString05() {
        return arInspUnitFlexString05;
    }

    public void setArInspUnitFlexString05(String inArInspUnitFlexString05) {
        arInspUnitFlexString05 = inArInspUnitFlexString05;
    }

    public String getArInspUnitFlexString06() {
        return arInspUnitFlexString06;
    }

    public void setArInspUnitFlexString06(String inArInspUnitFlexString06) {
        arInspUnitFlexString06 = inArInspUnitFlexString06;
    }

    public String getArInspUnitFlexString07() {
        return arInspUnitFlexString07;
    }

    public void setArInspUnitFlexString07(String inArInspUnitFlexString07) {
        arInspUnitFlexString07 = inArInspUnitFlexString07;
    }

    public String getArInspUnitFlexString08() {
        return arInspUnitFlexString08;
    }

    public void setArInspUnitFlexString08(String inArInspUnitFlexString08) {
        arInspUnitFlexString08 = inArInspUnitFlexString08;
    }

    public String getArInspUnitFlexString09() {
        return arInspUnitFlexString09;
    }

    public void setArInspUnitFlexString09(String inArInspUnitFlexString09) {
        arInspUnitFlexString09 = inArInspUnitFlexString09;
    }

    public String getArInspUnitFlexString10() {
        return arInspUnitFlexString10;
    }

    public void setArInspUnitFlexString10(String inArInspUnitFlexString10) {
        arInspUnitFlexString10 = inArInspUnitFlexString10;
    }

    public String getArInspUnitFlexString11() {
        return arInspUnitFlexString11;
    }

    public void setArInspUnitFlexString11(String inArInspUnitFlexString11) {
        arInspUnitFlexString11 = inArInspUnitFlexString11;
    }

    public String getArInspUnitFlexString12() {
        return arInspUnitFlexString12;
    }

    public void setArInspUnitFlexString12(String inArInspUnitFlexString12) {
        arInspUnitFlexString12 = inArInspUnitFlexString12;
    }

    public String getArInspUnitFlexString13() {
        return arInspUnitFlexString13;
    }

    public void setArInspUnitFlexString13(String inArInspUnitFlexString13) {
        arInspUnitFlexString13 = inArInspUnitFlexString13;
    }

    public String getArInspUnitFlexString14() {
        return arInspUnitFlexString14;
    }

    public void setArInspUnitFlexString14(String inArInspUnitFlexString14) {
        arInspUnitFlexString14 = inArInspUnitFlexString14;
    }

    public String getArInspUnitFlexString15() {
        return arInspUnitFlexString15;
    }

    public void setArInspUnitFlexString15(String inArInspUnitFlexString15) {
        arInspUnitFlexString15 = inArInspUnitFlexString15;
    }

    public Long getArInspOriginalGkey() {
        return arInspOriginalGkey;
    }

    /**
     * Public, unlike the primary-key setter, so code outside the package can also write the
     * original gkey.
     */
    public void setArInspOriginalGkey(Long inArInspOriginalGkey) {
        arInspOriginalGkey = inArInspOriginalGkey;
    }

    public Date getArInspArchiveDate() {
        return arInspArchiveDate;
    }

    /**
     * Setting this after onArchive does not update placard dates already saved from the earlier
     * value.
     */
    public void setArInspArchiveDate(Date inArInspArchiveDate) {
        arInspArchiveDate = inArInspArchiveDate;
    }
}
