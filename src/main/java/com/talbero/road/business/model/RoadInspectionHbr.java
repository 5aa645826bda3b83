/*
 * Holds one road inspection row as plain fields with accessors: what equipment was seen, where and
 * when, and what was recorded for it. That record covers seals, weights, placards, out-of-gauge
 * sizes, reefer settings, damages, bundles and fifteen free text slots. No field is checked
 * against another or against reference data here. Most values are boxed or references, so any of
 * them may be null. Identity rests on inspGkey alone: equals and hashCode use it and fall back to
 * object identity before it is set, and getPrimaryKey hands it to the persistence base.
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
import java.util.Set;

/**
 * Persistent fields of a road inspection: what an inspector recorded about one piece of equipment on a
 * truck (its type, seals, weights, reefer and out-of-gauge details, placards, damages and bundles), when
 * and in which lane. Setters are protected, so changes go through the subclass or the field-value path.
 */
public abstract class RoadInspectionHbr extends HibernatingEntity implements Serializable {

    /**
     * Surrogate key, null before one is assigned; equality, hashing and getPrimaryKey all read it,
     * so assigning it changes an instance's hash.
     */
    private Long inspGkey;
    /**
     * When the inspection was made; the age-window lookups compare against it.
     */
    private Date inspCreated;
    /**
     * Facility and lane are held as references; Lane is the general lane type, so the field is not
     * limited to gate lanes.
     */
    private Facility inspFacility;
    private Lane inspLane;
    /**
     * The license number of the truck the equipment was on.
     */
    private String inspLicense;
    /**
     * Boxed like every flag here, so a missing answer stays null rather than false; callers that
     * unbox must check for null first.
     */
    private Boolean inspHadTrouble;
    /**
     * The equipment and its type are kept as text ids, not references, so nothing here checks that
     * they exist; the genset type below, by contrast, is an EquipType reference.
     */
    private String inspEqId;
    private String inspEqtypId;
    private String inspNotes;
    /**
     * The id of the line operator, as reported.
     */
    private String inspLineOp;
    /**
     * Boxed, so it is null when no position is recorded; no range is checked here.
     */
    private Integer inspPosOnTruck;
    /**
     * Whether the equipment stayed on the truck; null when never set.
     */
    private Boolean inspRemainOnTruck;
    /**
     * Door direction is an enum, so only its defined values or null can be stored.
     */
    private DoorDirectionEnum inspDoorDirection;
    /**
     * The CSC date as reported, plain text.
     */
    private String inspCscDate;
    /**
     * Kept apart from the text inspCscDate; nothing here parses one into the other or keeps them
     * in step.
     */
    private Date inspCscMnfDate;
    /**
     * Tare and safe weights carry no unit in this class and are not compared with each other here.
     */
    private Double inspTareWt;
    private Double inspSafeWt;
    /**
     * Tank rails and material are enums; each is null when not set.
     */
    private TankRailTypeEnum inspTankRails;
    private EquipMaterialEnum inspEqMaterial;
    /**
     * Grade, feature and repair status are references to reference-data entities, unlike the text
     * ids above.
     */
    private EquipGrade inspEqGrade;
    private EquipFeature inspEqFtr;
    private MnrStatus inspMnrStatus;
    /**
     * Five fixed seal slots; a sixth seal has no field, and no slot order or uniqueness is
     * enforced here.
     */
    private String inspSealNbr1;
    private String inspSealNbr2;
    private String inspSealNbr3;
    private String inspSealNbr4;
    private String inspSealNbr5;
    /**
     * Hazard, placarded and placarded-ok are independent flags; nothing here stops placarded-ok
     * being true while placarded is false, for example.
     */
    private Boolean inspIsHazard;
    private Boolean inspIsPlacarded;
    private Boolean inspIsPlacardedOk;
    /**
     * Raw set of Placard.
     */
    private Set inspPlacards;
    /**
     * The out-of-gauge flag and the five dimensions below are stored separately, so dimensions may
     * hold values while the flag is false or null.
     */
    private Boolean inspIsOog;
    /**
     * Front, back, left, right and top are five independent Doubles with no unit given here; a
     * null side and a zero side are different values.
     */
    private Double inspOogFront;
    private Double inspOogBack;
    private Double inspOogLeft;
    private Double inspOogRight;
    private Double inspOogTop;
    /**
     * The dry flag and the three temperatures are independent; observed, setting and required can
     * each be null, and nothing here compares them.
     */
    private Boolean inspIsDry;
    private Double inspTempObserved;
    private Double inspTempSetting;
    private Double inspTempRequired;
    /**
     * The vent setting has meaning only together with inspVentUnit, yet the two are set by
     * separate calls.
     */
    private Double inspVentSetting;
    private VentUnitEnum inspVentUnit;
    /**
     * The genset is kept as a text id plus a type reference, and no link between them is checked
     * here.
     */
    private String inspGensetId;
    private EquipType inspGensetType;
    /**
     * Damage details and their overall severity are separate fields, so severity is not derived
     * from the damages here.
     */
    private UnitEquipDamages inspDamages;
    private EqDamageSeverityEnum inspDamageSeverity;
    /**
     * Raw set of Bundle.
     */
    private Set inspBundles;
    /**
     * Fifteen free text slots, 01 to 15, with no meaning given here; adding one needs a new field
     * and accessor pair like these.
     */
    private String inspUnitFlexString01;
    private String inspUnitFlexString02;
    private String inspUnitFlexString03;
    private String inspUnitFlexString04;
    private String inspUnitFlexString05;
    private String inspUnitFlexString06;
    private String inspUnitFlexString07;
    private String inspUnitFlexString08;
    private String inspUnitFlexString09;
    private String inspUnitFlexString10;
    private String inspUnitFlexString11;
    private String inspUnitFlexString12;
    private String inspUnitFlexString13;
    private String inspUnitFlexString14;
    private String inspUnitFlexString15;

    /**
     * Returns the gkey, so the persistence base sees null for an inspection that has no key yet.
     */
    public Serializable getPrimaryKey() {
        return getInspGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        Object key = getInspGkey();
        // instanceof is false for null, so a null argument returns false; an instance of a
        // subclass with the same key counts as equal.
        if (key == null || !(inOther instanceof RoadInspectionHbr)) {
            return false;
        }
        // Example: two loaded inspections with gkey 7 are equal even if their notes differ; two
        // unsaved ones are not, though each equals itself through the first check.
        return key.equals(((RoadInspectionHbr) inOther).getInspGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getInspGkey();
        // Example: gkey 7L hashes to 7, the same as any other instance holding key 7, which keeps
        // equal instances in the same bucket.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getInspGkey() {
        return inspGkey;
    }

    /**
     * Changing the key of an instance already in a HashSet or HashMap strands it under its old
     * hash, since hashCode follows the key.
     */
    protected void setInspGkey(Long inInspGkey) {
        inspGkey = inInspGkey;
    }

    public Date getInspCreated() {
        return inspCreated;
    }

    /**
     * The age-window lookups compare against this value, so changing it changes which windows the
     * inspection falls in.
     */
    protected void setInspCreated(Date inInspCreated) {
        inspCreated = inInspCreated;
    }

    public Facility getInspFacility() {
        return inspFacility;
    }

    protected void setInspFacility(Facility inInspFacility) {
        inspFacility = inInspFacility;
    }

    public Lane getInspLane() {
        return inspLane;
    }

    protected void setInspLane(Lane inInspLane) {
        inspLane = inInspLane;
    }

    public String getInspLicense() {
        return inspLicense;
    }

    /**
     * Text as given; no format is checked here.
     */
    protected void setInspLicense(String inInspLicense) {
        inspLicense = inInspLicense;
    }

    public Boolean getInspHadTrouble() {
        return inspHadTrouble;
    }

    protected void setInspHadTrouble(Boolean inInspHadTrouble) {
        inspHadTrouble = inInspHadTrouble;
    }

    public String getInspEqId() {
        return inspEqId;
    }

    protected void setInspEqId(String inInspEqId) {
        inspEqId = inInspEqId;
    }

    public String getInspEqtypId() {
        return inspEqtypId;
    }

    protected void setInspEqtypId(String inInspEqtypId) {
        inspEqtypId = inInspEqtypId;
    }

    public String getInspNotes() {
        return inspNotes;
    }

    protected void setInspNotes(String inInspNotes) {
        inspNotes = inInspNotes;
    }

    public String getInspLineOp() {
        return inspLineOp;
    }

    /**
     * Stores the line operator id as text; no reference lookup happens here.
     */
    protected void setInspLineOp(String inInspLineOp) {
        inspLineOp = inInspLineOp;
    }

    public Integer getInspPosOnTruck() {
        return inspPosOnTruck;
    }

    protected void setInspPosOnTruck(Integer inInspPosOnTruck) {
        inspPosOnTruck = inInspPosOnTruck;
    }

    public Boolean getInspRemainOnTruck() {
        return inspRemainOnTruck;
    }

    protected void setInspRemainOnTruck(Boolean inInspRemainOnTruck) {
        inspRemainOnTruck = inInspRemainOnTruck;
    }

    public DoorDirectionEnum getInspDoorDirection() {
        return inspDoorDirection;
    }

    protected void setInspDoorDirection(DoorDirectionEnum inInspDoorDirection) {
        inspDoorDirection = inInspDoorDirection;
    }

    public String getInspCscDate() {
        return inspCscDate;
    }

    protected void setInspCscDate(String inInspCscDate) {
        inspCscDate = inInspCscDate;
    }

    public Date getInspCscMnfDate() {
        return inspCscMnfDate;
    }

    /**
     * Sets the date field only; inspCscDate is left untouched.
     */
    protected void setInspCscMnfDate(Date inInspCscMnfDate) {
        inspCscMnfDate = inInspCscMnfDate;
    }

    public Double getInspTareWt() {
        return inspTareWt;
    }

    protected void setInspTareWt(Double inInspTareWt) {
        inspTareWt = inInspTareWt;
    }

    public Double getInspSafeWt() {
        return inspSafeWt;
    }

    protected void setInspSafeWt(Double inInspSafeWt) {
        inspSafeWt = inInspSafeWt;
    }

    public TankRailTypeEnum getInspTankRails() {
        return inspTankRails;
    }

    protected void setInspTankRails(TankRailTypeEnum inInspTankRails) {
        inspTankRails = inInspTankRails;
    }

    public EquipMaterialEnum getInspEqMaterial() {
        return inspEqMaterial;
    }

    protected void setInspEqMaterial(EquipMaterialEnum inInspEqMaterial) {
        inspEqMaterial = inInspEqMaterial;
    }

    public EquipGrade getInspEqGrade() {
        return inspEqGrade;
    }

    protected void setInspEqGrade(EquipGrade inInspEqGrade) {
        inspEqGrade = inInspEqGrade;
    }

    public EquipFeature getInspEqFtr() {
        return inspEqFtr;
    }

    protected void setInspEqFtr(EquipFeature inInspEqFtr) {
        inspEqFtr = inInspEqFtr;
    }

    public MnrStatus getInspMnrStatus() {
        return inspMnrStatus;
    }

    protected void setInspMnrStatus(MnrStatus inInspMnrStatus) {
        inspMnrStatus = inInspMnrStatus;
    }

    public String getInspSealNbr1() {
        return inspSealNbr1;
    }

    /**
     * Each seal slot has its own setter; setting slot 2 leaves slot 1 empty if it was never set.
     */
    protected void setInspSealNbr1(String inInspSealNbr1) {
        inspSealNbr1 = inInspSealNbr1;
    }

    public String getInspSealNbr2() {
        return inspSealNbr2;
    }

    protected void setInspSealNbr2(String inInspSealNbr2) {
        inspSealNbr2 = inInspSealNbr2;
    }

    public String getInspSealNbr3() {
        return inspSealNbr3;
    }

    protected void setInspSealNbr3(String inInspSealNbr3) {
        inspSealNbr3 = inInspSealNbr3;
    }

    public String getInspSealNbr4() {
        return inspSealNbr4;
    }

    protected void setInspSealNbr4(String inInspSealNbr4) {
        inspSealNbr4 = inInspSealNbr4;
    }

    public String getInspSealNbr5() {
        return inspSealNbr5;
    }

    protected void setInspSealNbr5(String inInspSealNbr5) {
        inspSealNbr5 = inInspSealNbr5;
    }

    public Boolean getInspIsHazard() {
        return inspIsHazard;
    }

    protected void setInspIsHazard(Boolean inInspIsHazard) {
        inspIsHazard = inInspIsHazard;
    }

    public Boolean getInspIsPlacarded() {
        return inspIsPlacarded;
    }

    protected void setInspIsPlacarded(Boolean inInspIsPlacarded) {
        inspIsPlacarded = inInspIsPlacarded;
    }

    public Boolean getInspIsPlacardedOk() {
        return inspIsPlacardedOk;
    }

    protected void setInspIsPlacardedOk(Boolean inInspIsPlacardedOk) {
        inspIsPlacardedOk = inInspIsPlacardedOk;
    }

    /**
     * Raw set: elements come back as Object and callers must cast them; the set itself is
     * returned, not a copy.
     */
    public Set getInspPlacards() {
        return inspPlacards;
    }

    /**
     * Raw parameter, so the compiler cannot stop elements of another type being put into the
     * placard set.
     */
    protected void setInspPlacards(Set inInspPlacards) {
        inspPlacards = inInspPlacards;
    }

    public Boolean getInspIsOog() {
        return inspIsOog;
    }

    protected void setInspIsOog(Boolean inInspIsOog) {
        inspIsOog = inInspIsOog;
    }

    public Double getInspOogFront() {
        return inspOogFront;
    }

    /**
     * Sets one side only; the out-of-gauge flag is not changed by it.
     */
    protected void setInspOogFront(Double inInspOogFront) {
        inspOogFront = inInspOogFront;
    }

    public Double getInspOogBack() {
        return inspOogBack;
    }

    protected void setInspOogBack(Double inInspOogBack) {
        inspOogBack = inInspOogBack;
    }

    public Double getInspOogLeft() {
        return inspOogLeft;
    }

    protected void setInspOogLeft(Double inInspOogLeft) {
        inspOogLeft = inInspOogLeft;
    }

    public Double getInspOogRight() {
        return inspOogRight;
    }

    protected void setInspOogRight(Double inInspOogRight) {
        inspOogRight = inInspOogRight;
    }

    public Double getInspOogTop() {
        return inspOogTop;
    }

    protected void setInspOogTop(Double inInspOogTop) {
        inspOogTop = inInspOogTop;
    }

    public Boolean getInspIsDry() {
        return inspIsDry;
    }

    protected void setInspIsDry(Boolean inInspIsDry) {
        inspIsDry = inInspIsDry;
    }

    public Double getInspTempObserved() {
        return inspTempObserved;
    }

    protected void setInspTempObserved(Double inInspTempObserved) {
        inspTempObserved = inInspTempObserved;
    }

    public Double getInspTempSetting() {
        return inspTempSetting;
    }

    protected void setInspTempSetting(Double inInspTempSetting) {
        inspTempSetting = inInspTempSetting;
    }

    public Double getInspTempRequired() {
        return inspTempRequired;
    }

    /**
     * Sets the required temperature only; the observed and set values are left as they were.
     */
    protected void setInspTempRequired(Double inInspTempRequired) {
        inspTempRequired = inInspTempRequired;
    }

    public Double getInspVentSetting() {
        return inspVentSetting;
    }

    protected void setInspVentSetting(Double inInspVentSetting) {
        inspVentSetting = inInspVentSetting;
    }

    public VentUnitEnum getInspVentUnit() {
        return inspVentUnit;
    }

    /**
     * Changing the unit does not convert inspVentSetting; the number is kept as it was.
     */
    protected void setInspVentUnit(VentUnitEnum inInspVentUnit) {
        inspVentUnit = inInspVentUnit;
    }

    public String getInspGensetId() {
        return inspGensetId;
    }

    protected void setInspGensetId(String inInspGensetId) {
        inspGensetId = inInspGensetId;
    }

    public EquipType getInspGensetType() {
        return inspGensetType;
    }

    /**
     * Sets the type reference only; inspGensetId is not checked against it.
     */
    protected void setInspGensetType(EquipType inInspGensetType) {
        inspGensetType = inInspGensetType;
    }

    /**
     * Returns the held damages object itself, so changes made through it are changes to this
     * inspection's damages.
     */
    public UnitEquipDamages getInspDamages() {
        return inspDamages;
    }

    /**
     * Replaces the damages reference; severity is left as it was.
     */
    protected void setInspDamages(UnitEquipDamages inInspDamages) {
        inspDamages = inInspDamages;
    }

    public EqDamageSeverityEnum getInspDamageSeverity() {
        return inspDamageSeverity;
    }

    protected void setInspDamageSeverity(EqDamageSeverityEnum inInspDamageSeverity) {
        inspDamageSeverity = inInspDamageSeverity;
    }

    /**
     * Raw set like inspPlacards; elements come back as Object and need a cast to Bundle.
     */
    public Set getInspBundles() {
        return inspBundles;
    }

    /**
     * Takes a raw set, so elements of any type can be stored.
     */
    protected void setInspBundles(Set inInspBundles) {
        inspBundles = inInspBundles;
    }

    /**
     * Each flex getter returns its slot as stored, null when never set.
     */
    public String getInspUnitFlexString01() {
        return inspUnitFlexString01;
    }

    protected void setInspUnitFlexString01(String inInspUnitFlexString01) {
        inspUnitFlexString01 = inInspUnitFlexString01;
    }

    public String getInspUnitFlexString02() {
        return inspUnitFlexString02;
    }

    protected void setInspUnitFlexString02(String inInspUnitFlexString02) {
        inspUnitFlexString02 = inInspUnitFlexString02;
    }

    public String getInspUnitFlexString03() {
        return inspUnitFlexString03;
    }

    protected void setInspUnitFlexString03(String inInspUnitFlexString03) {
        inspUnitFlexString03 = inInspUnitFlexString03;
    }

    public String getInspUnitFlexString04() {
        return inspUnitFlexString04;
    }

    protected void setInspUnitFlexString04(String inInspUnitFlexString04) {
        inspUnitFlexString04 = inInspUnitFlexString04;
    }

    public String getInspUnitFlexString05() {
        return inspUnitFlexString05;
    }

    protected void setInspUnitFlexString05(String inInspUnitFlexString05) {
        inspUnitFlexString05 = inInspUnitFlexString05;
    }

    public String getInspUnitFlexString06() {
        return inspUnitFlexString06;
    }

    protected void setInspUnitFlexString06(String inInspUnitFlexString06) {
        inspUnitFlexString06 = inInspUnitFlexString06;
    }

    public String getInspUnitFlexString07() {
        return inspUnitFlexString07;
    }

    protected void setInspUnitFlexString07(String inInspUnitFlexString07) {
        inspUnitFlexString07 = inInspUnitFlexString07;
    }

    public String getInspUnitFlexString08() {
        return inspUnitFlexString08;
    }

    protected void setInspUnitFlexString08(String inInspUnitFlexString08) {
        inspUnitFlexString08 = inInspUnitFlexString08;
    }

    public String getInspUnitFlexString09() {
        return inspUnitFlexString09;
    }

    protected void setInspUnitFlexString09(String inInspUnitFlexString09) {
        inspUnitFlexString09 = inInspUnitFlexString09;
    }

    public String getInspUnitFlexString10() {
        return inspUnitFlexString10;
    }

    protected void setInspUnitFlexString10(String inInspUnitFlexString10) {
        inspUnitFlexString10 = inInspUnitFlexString10;
    }

    public String getInspUnitFlexString11() {
        return inspUnitFlexString11;
    }

    protected void setInspUnitFlexString11(String inInspUnitFlexString11) {
        inspUnitFlexString11 = inInspUnitFlexString11;
    }

    public String getInspUnitFlexString12() {
        return inspUnitFlexString12;
    }

    protected void setInspUnitFlexString12(String inInspUnitFlexString12) {
        inspUnitFlexString12 = inInspUnitFlexString12;
    }

    public String getInspUnitFlexString13() {
        return inspUnitFlexString13;
    }

    protected void setInspUnitFlexString13(String inInspUnitFlexString13) {
        inspUnitFlexString13 = inInspUnitFlexString13;
    }

    public String getInspUnitFlexString14() {
        return inspUnitFlexString14;
    }

    protected void setInspUnitFlexString14(String inInspUnitFlexString14) {
        inspUnitFlexString14 = inInspUnitFlexString14;
    }

    public String getInspUnitFlexString15() {
        return inspUnitFlexString15;
    }

    /**
     * Last of the fifteen flex slots; the range 01 to 15 is fixed by the fields declared here.
     */
    protected void setInspUnitFlexString15(String inInspUnitFlexString15) {
        inspUnitFlexString15 = inInspUnitFlexString15;
    }

}
