/*
 * Holds the persistent state of one scanned container as private fields, each read and written
 * through a plain getter and setter pair with no checks or conversion. Identity rests on the Long
 * gkey. getPrimaryKey returns it, and equals and hashCode compare by it once it is set, falling
 * back to object identity while it is null. The record links to its owning ScanSet, a damage
 * object and two untyped Sets. Each getter hands back the very reference its setter received. The
 * class is abstract and adds no behaviour beyond identity and the accessors.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape. Adding
 * or removing fields changes that id and stops older serialized instances from being read back.
 * The annotation only suppresses the warning about this.
 */
@SuppressWarnings("serial")
public abstract class ScanContainerHbr extends HibernatingEntity implements Serializable {

    /**
     * Returns the virtual object identifier, the primary key for an object.
     * In this case, the GKey
     *
     * @return the primary key (gkey) for the scan container or null
     */
    public Serializable getPrimaryKey() {
        // Delegates to the gkey getter, so the key is null until setScanctrGkey assigns one; a
        // subclass overriding getScanctrGkey changes this result as well.
        return this.getScanctrGkey();
    }

    /**
     * Determines if this scan container record is the same as another. Same means that both
     * objects are the same GKey, or both have a null GKey and are identically the same object.
     *
     * @param other The other object.
     * @return <code>true</code> if the this object is the same as the inOther object.
     */
    public boolean equals(Object other) {
        // Reference equality is checked first so a record whose gkey is still null is at least
        // equal to itself.
        if (this == other) {
            return true;
        }
        Object id = getScanctrGkey();
        // With no gkey, two distinct objects are never equal, even if every other field matches,
        // so unsaved records stay apart in sets and maps.
        if (id == null) {
            return false;
        }
        // The instanceof test also rejects null, so equals(null) returns false; instances of
        // different subclasses of this class can still be equal when their gkeys match.
        if (!(other instanceof ScanContainerHbr)) {
            return false;
        }
        ScanContainerHbr that = (ScanContainerHbr) other;
        // Example: two instances both carrying gkey 42L are equal even if their seal numbers or
        // notes differ, because only Long.equals on the keys decides.
        return id.equals(that.getScanctrGkey());
    }

    /**
     * Provides a suitable hash code for this object, based on the GKey when it is set.
     *
     * @return a suitable hash code
     */
    public int hashCode() {
        Object id = getScanctrGkey();
        // Mirrors equals: with a null gkey the identity hash pairs with the reference-only
        // equality, and once set, equal gkeys give equal hashes, e.g. 42L hashes to 42.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Primary key; null until assigned, and the value that equals and hashCode switch on.
     */
    private Long                _scanctrGkey;
    /**
     * Held as Integer rather than int, so it can be null when never set.
     */
    private Integer             _scanctrSeqNbr;
    private String              _scanctrId;
    private String              _scanctrTypeId;
    /**
     * ScanContainerIterator compares this value with each ScanChassis id to pair the container
     * with its chassis; when it is null no chassis is looked up.
     */
    private String              _scanctrChsId;
    private String              _scanctrAccId;
    private String              _scanctrAccType;
    private String              _scanctrTranType;
    /**
     * The Boolean flags from here on are wrappers with three states, true, false and null;
     * unboxing a null one throws NullPointerException, so check before using it as a boolean.
     */
    private Boolean             _scanctrIsThrough;
    private Integer             _scanctrTruckPosition;
    private Long                _scanctrCenterToChassisBackMm;
    private DoorDirectionEnum   _scanctrDoorDirection;
    private Boolean             _scanctrIsPlacarded;
    private Boolean             _scanctrIsXrayRequired;
    private String              _scanctrPin;
    /**
     * Four seal slots are kept as independent fields; nothing in this class orders them or derives
     * _scanctrIsSealed from them.
     */
    private String              _scanctrSealNbr1;
    private String              _scanctrSealNbr2;
    private String              _scanctrSealNbr3;
    private String              _scanctrSealNbr4;
    private Boolean             _scanctrIsSealed;
    private Boolean             _scanctrIsChsOwners;
    private String              _scanctrNotes;
    /**
     * Fifteen unit flex strings follow, then ten ufv flex strings and four ufv flex dates; each is
     * stored and returned exactly as given.
     */
    private String              _scanctrUnitFlexString01;
    private String              _scanctrUnitFlexString02;
    private String              _scanctrUnitFlexString03;
    private String              _scanctrUnitFlexString04;
    private String              _scanctrUnitFlexString05;
    private String              _scanctrUnitFlexString06;
    private String              _scanctrUnitFlexString07;
    private String              _scanctrUnitFlexString08;
    private String              _scanctrUnitFlexString09;
    private String              _scanctrUnitFlexString10;
    private String              _scanctrUnitFlexString11;
    private String              _scanctrUnitFlexString12;
    private String              _scanctrUnitFlexString13;
    private String              _scanctrUnitFlexString14;
    private String              _scanctrUnitFlexString15;
    private String              _scanctrUfvFlexString01;
    private String              _scanctrUfvFlexString02;
    private String              _scanctrUfvFlexString03;
    private String              _scanctrUfvFlexString04;
    private String              _scanctrUfvFlexString05;
    private String              _scanctrUfvFlexString06;
    private String              _scanctrUfvFlexString07;
    private String              _scanctrUfvFlexString08;
    private String              _scanctrUfvFlexString09;
    private String              _scanctrUfvFlexString10;
    /**
     * These hold the java.util.Date object passed in, and the getters return that same object, so
     * a caller mutating it changes this record too.
     */
    private Date                _scanctrUfvFlexDate01;
    private Date                _scanctrUfvFlexDate02;
    private Date                _scanctrUfvFlexDate03;
    private Date                _scanctrUfvFlexDate04;
    /**
     * The five Oog Double distances sit beside the _scanctrIsOog flag but are neither derived from
     * it nor checked against it here.
     */
    private Boolean             _scanctrIsOog;
    private Double              _scanctrOogFront;
    private Double              _scanctrOogBack;
    private Double              _scanctrOogLeft;
    private Double              _scanctrOogRight;
    private Double              _scanctrOogTop;
    private TankRailTypeEnum    _scanctrTankRails;
    /**
     * Gross weight is a bare Double whose unit lives separately in _scanctrGrossWeightUnit; the
     * number means nothing without reading both.
     */
    private Double              _scanctrGrossWeight;
    private Double              _scanctrVGMWeight;
    private String              _scanctrVGMEntity;
    private MassUnit            _scanctrGrossWeightUnit;
    /**
     * Reference to the owning ScanSet; its setter only assigns this field and does not itself
     * touch the ScanSet's own collections.
     */
    private ScanSet             _scanctrScanSet;
    private UnitEquipDamages    _scanctrDamage;
    /**
     * Raw Set types, so element types are not checked at compile time and elements come back as
     * Object for the reader to cast.
     */
    private Set                 _scanctrPlacards;
    private Set                 _scanContainerBundles;

    public Long getScanctrGkey() {
        return _scanctrGkey;
    }

    /**
     * Assigning a gkey switches equals and hashCode from identity to key comparison. An instance
     * already used as a HashSet element or HashMap key then sits under its old hash and may not be
     * found.
     */
    public void setScanctrGkey(Long inScanctrGkey) {
        _scanctrGkey = inScanctrGkey;
    }

    public Integer getScanctrSeqNbr() {
        return _scanctrSeqNbr;
    }

    public void setScanctrSeqNbr(Integer inScanctrSeqNbr) {
        _scanctrSeqNbr = inScanctrSeqNbr;
    }

    public String getScanctrId() {
        return _scanctrId;
    }

    public void setScanctrId(String inScanctrId) {
        _scanctrId = inScanctrId;
    }

    public String getScanctrTypeId() {
        return _scanctrTypeId;
    }

    public void setScanctrTypeId(String inScanctrTypeId) {
        _scanctrTypeId = inScanctrTypeId;
    }

    public String getScanctrChsId() {
        return _scanctrChsId;
    }

    public void setScanctrChsId(String inScanctrChsId) {
        _scanctrChsId = inScanctrChsId;
    }

    public String getScanctrAccId() {
        return _scanctrAccId;
    }

    public void setScanctrAccId(String inScanctrAccId) {
        _scanctrAccId = inScanctrAccId;
    }

    public String getScanctrAccType() {
        return _scanctrAccType;
    }

    public void setScanctrAccType(String inScanctrAccType) {
        _scanctrAccType = inScanctrAccType;
    }

    public String getScanctrTranType() {
        return _scanctrTranType;
    }

    public void setScanctrTranType(String inScanctrTranType) {
        _scanctrTranType = inScanctrTranType;
    }

    /**
     * Returns the wrapper as stored, null included; Boolean.TRUE.equals on the result treats null
     * as false without unboxing.
     */
    public Boolean getScanctrIsThrough() {
        return _scanctrIsThrough;
    }

    public void setScanctrIsThrough(Boolean inScanctrIsThrough) {
        _scanctrIsThrough = inScanctrIsThrough;
    }

    public Integer getScanctrTruckPosition() {
        return _scanctrTruckPosition;
    }

    public void setScanctrTruckPosition(Integer inScanctrTruckPosition) {
        _scanctrTruckPosition = inScanctrTruckPosition;
    }

    /**
     * Returns the stored Long unchanged, or null if never set.
     */
    public Long getScanctrCenterToChassisBackMm() {
        return _scanctrCenterToChassisBackMm;
    }

    public void setScanctrCenterToChassisBackMm(Long inScanctrCenterToChassisBackMm) {
        _scanctrCenterToChassisBackMm = inScanctrCenterToChassisBackMm;
    }

    public DoorDirectionEnum getScanctrDoorDirection() {
        return _scanctrDoorDirection;
    }

    public void setScanctrDoorDirection(DoorDirectionEnum inScanctrDoorDirection) {
        _scanctrDoorDirection = inScanctrDoorDirection;
    }

    public Boolean getScanctrIsPlacarded() {
        return _scanctrIsPlacarded;
    }

    public void setScanctrIsPlacarded(Boolean inScanctrIsPlacarded) {
        _scanctrIsPlacarded = inScanctrIsPlacarded;
    }

    public Boolean getScanctrIsXrayRequired() {
        return _scanctrIsXrayRequired;
    }

    public void setScanctrIsXrayRequired(Boolean inScanctrIsXrayRequired) {
        _scanctrIsXrayRequired = inScanctrIsXrayRequired;
    }

    public String getScanctrPin() {
        return _scanctrPin;
    }

    public void setScanctrPin(String inScanctrPin) {
        _scanctrPin = inScanctrPin;
    }

    /**
     * Each seal accessor works on its own slot; setting one seal number leaves the other three
     * untouched.
     */
    public String getScanctrSealNbr1() {
        return _scanctrSealNbr1;
    }

    public void setScanctrSealNbr1(String inScanctrSealNbr1) {
        _scanctrSealNbr1 = inScanctrSealNbr1;
    }

    public String getScanctrSealNbr2() {
        return _scanctrSealNbr2;
    }

    public void setScanctrSealNbr2(String inScanctrSealNbr2) {
        _scanctrSealNbr2 = inScanctrSealNbr2;
    }

    public String getScanctrSealNbr3() {
        return _scanctrSealNbr3;
    }

    public void setScanctrSealNbr3(String inScanctrSealNbr3) {
        _scanctrSealNbr3 = inScanctrSealNbr3;
    }

    public String getScanctrSealNbr4() {
        return _scanctrSealNbr4;
    }

    public void setScanctrSealNbr4(String inScanctrSealNbr4) {
        _scanctrSealNbr4 = inScanctrSealNbr4;
    }

    /**
     * Not computed from the seal numbers, so it can be null or false while seal numbers are
     * present, and the reverse.
     */
    public Boolean getScanctrIsSealed() {
        return _scanctrIsSealed;
    }

    public void setScanctrIsSealed(Boolean inScanctrIsSealed) {
        _scanctrIsSealed = inScanctrIsSealed;
    }

    public Boolean getScanctrIsChsOwners() {
        return _scanctrIsChsOwners;
    }

    public void setScanctrIsChsOwners(Boolean inScanctrIsChsOwners) {
        _scanctrIsChsOwners = inScanctrIsChsOwners;
    }

    public String getScanctrNotes() {
        return _scanctrNotes;
    }

    public void setScanctrNotes(String inScanctrNotes) {
        _scanctrNotes = inScanctrNotes;
    }

    /**
     * Flex string accessors pass values straight through, with no trimming, length check or
     * null-to-empty conversion.
     */
    public String getScanctrUnitFlexString01() {
        return _scanctrUnitFlexString01;
    }

    public void setScanctrUnitFlexString01(String inScanctrUnitFlexString01) {
        _scanctrUnitFlexString01 = inScanctrUnitFlexString01;
    }

    public String getScanctrUnitFlexString02() {
        return _scanctrUnitFlexString02;
    }

    public void setScanctrUnitFlexString02(String inScanctrUnitFlexString02) {
        _scanctrUnitFlexString02 = inScanctrUnitFlexString02;
    }

    public String getScanctrUnitFlexString03() {
        return _scanctrUnitFlexString03;
    }

    public void setScanctrUnitFlexString03(String inScanctrUnitFlexString03) {
        _scanctrUnitFlexString03 = inScanctrUnitFlexString03;
    }

    public String getScanctrUnitFlexString04() {
        return _scanctrUnitFlexString04;
    }

    public void setScanctrUnitFlexString04(String inScanctrUnitFlexString04) {
        _scanctrUnitFlexString04 = inScanctrUnitFlexString04;
    }

    public String getScanctrUnitFlexString05() {
        return _scanctrUnitFlexString05;
    }

    public void setScanctrUnitFlexString05(String inScanctrUnitFlexString05) {
        _scanctrUnitFlexString05 = inScanctrUnitFlexString05;
    }

    public String getScanctrUnitFlexString06() {
        return _scanctrUnitFlexString06;
    }

    public void setScanctrUnitFlexString06(String inScanctrUnitFlexString06) {
        _scanctrUnitFlexString06 = inScanctrUnitFlexString06;
    }

    public String getScanctrUnitFlexString07() {
        return _scanctrUnitFlexString07;
    }

    public void setScanctrUnitFlexString07(String inScanctrUnitFlexString07) {
        _scanctrUnitFlexString07 = inScanctrUnitFlexString07;
    }

    public String getScanctrUnitFlexString08() {
        return _scanctrUnitFlexString08;
    }

    public void setScanctrUnitFlexString08(String inScanctrUnitFlexString08) {
        _scanctrUnitFlexString08 = inScanctrUnitFlexString08;
    }

    public String getScanctrUnitFlexString09() {
        return _scanctrUnitFlexString09;
    }

    public void setScanctrUnitFlexString09(String inScanctrUnitFlexString09) {
        _scanctrUnitFlexString09 = inScanctrUnitFlexString09;
    }

    public String getScanctrUnitFlexString10() {
        return _scanctrUnitFlexString10;
    }

    public void setScanctrUnitFlexString10(String inScanctrUnitFlexString10) {
        _scanctrUnitFlexString10 = inScanctrUnitFlexString10;
    }

    public String getScanctrUnitFlexString11() {
        return _scanctrUnitFlexString11;
    }

    public void setScanctrUnitFlexString11(String inScanctrUnitFlexString11) {
        _scanctrUnitFlexString11 = inScanctrUnitFlexString11;
    }

    public String getScanctrUnitFlexString12() {
        return _scanctrUnitFlexString12;
    }

    public void setScanctrUnitFlexString12(String inScanctrUnitFlexString12) {
        _scanctrUnitFlexString12 = inScanctrUnitFlexString12;
    }

    public String getScanctrUnitFlexString13() {
        return _scanctrUnitFlexString13;
    }

    public void setScanctrUnitFlexString13(String inScanctrUnitFlexString13) {
        _scanctrUnitFlexString13 = inScanctrUnitFlexString13;
    }

    public String getScanctrUnitFlexString14() {
        return _scanctrUnitFlexString14;
    }

    public void setScanctrUnitFlexString14(String inScanctrUnitFlexString14) {
        _scanctrUnitFlexString14 = inScanctrUnitFlexString14;
    }

    public String getScanctrUnitFlexString15() {
        return _scanctrUnitFlexString15;
    }

    public void setScanctrUnitFlexString15(String inScanctrUnitFlexString15) {
        _scanctrUnitFlexString15 = inScanctrUnitFlexString15;
    }

    public String getScanctrUfvFlexString01() {
        return _scanctrUfvFlexString01;
    }

    public void setScanctrUfvFlexString01(String inScanctrUfvFlexString01) {
        _scanctrUfvFlexString01 = inScanctrUfvFlexString01;
    }

    public String getScanctrUfvFlexString02() {
        return _scanctrUfvFlexString02;
    }

    public void setScanctrUfvFlexString02(String inScanctrUfvFlexString02) {
        _scanctrUfvFlexString02 = inScanctrUfvFlexString02;
    }

    public String getScanctrUfvFlexString03() {
        return _scanctrUfvFlexString03;
    }

    public void setScanctrUfvFlexString03(String inScanctrUfvFlexString03) {
        _scanctrUfvFlexString03 = inScanctrUfvFlexString03;
    }

    public String getScanctrUfvFlexString04() {
        return _scanctrUfvFlexString04;
    }

    public void setScanctrUfvFlexString04(String inScanctrUfvFlexString04) {
        _scanctrUfvFlexString04 = inScanctrUfvFlexString04;
    }

    public String getScanctrUfvFlexString05() {
        return _scanctrUfvFlexString05;
    }

    public void setScanctrUfvFlexString05(String inScanctrUfvFlexString05) {
        _scanctrUfvFlexString05 = inScanctrUfvFlexString05;
    }

    public String getScanctrUfvFlexString06() {
        return _scanctrUfvFlexString06;
    }

    public void setScanctrUfvFlexString06(String inScanctrUfvFlexString06) {
        _scanctrUfvFlexString06 = inScanctrUfvFlexString06;
    }

    public String getScanctrUfvFlexString07() {
        return _scanctrUfvFlexString07;
    }

    public void setScanctrUfvFlexString07(String inScanctrUfvFlexString07) {
        _scanctrUfvFlexString07 = inScanctrUfvFlexString07;
    }

    public String getScanctrUfvFlexString08() {
        return _scanctrUfvFlexString08;
    }

    public void setScanctrUfvFlexString08(String inScanctrUfvFlexString08) {
        _scanctrUfvFlexString08 = inScanctrUfvFlexString08;
    }

    public String getScanctrUfvFlexString09() {
        return _scanctrUfvFlexString09;
    }

    public void setScanctrUfvFlexString09(String inScanctrUfvFlexString09) {
        _scanctrUfvFlexString09 = inScanctrUfvFlexString09;
    }

    public String getScanctrUfvFlexString10() {
        return _scanctrUfvFlexString10;
    }

    public void setScanctrUfvFlexString10(String inScanctrUfvFlexString10) {
        _scanctrUfvFlexString10 = inScanctrUfvFlexString10;
    }

    /**
     * Returns the stored Date object itself, not a copy.
     */
    public Date getScanctrUfvFlexDate01() {
        return _scanctrUfvFlexDate01;
    }

    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that object show up
     * here.
     */
    public void setScanctrUfvFlexDate01(Date inScanctrUfvFlexDate01) {
        _scanctrUfvFlexDate01 = inScanctrUfvFlexDate01;
    }

    public Date getScanctrUfvFlexDate02() {
        return _scanctrUfvFlexDate02;
    }

    public void setScanctrUfvFlexDate02(Date inScanctrUfvFlexDate02) {
        _scanctrUfvFlexDate02 = inScanctrUfvFlexDate02;
    }

    public Date getScanctrUfvFlexDate03() {
        return _scanctrUfvFlexDate03;
    }

    public void setScanctrUfvFlexDate03(Date inScanctrUfvFlexDate03) {
        _scanctrUfvFlexDate03 = inScanctrUfvFlexDate03;
    }

    public Date getScanctrUfvFlexDate04() {
        return _scanctrUfvFlexDate04;
    }

    public void setScanctrUfvFlexDate04(Date inScanctrUfvFlexDate04) {
        _scanctrUfvFlexDate04 = inScanctrUfvFlexDate04;
    }

    public Boolean getScanctrIsOog() {
        return _scanctrIsOog;
    }

    public void setScanctrIsOog(Boolean inScanctrIsOog) {
        _scanctrIsOog = inScanctrIsOog;
    }

    /**
     * Each Oog getter returns its stored Double, null when unset; unboxing that null to double
     * throws NullPointerException.
     */
    public Double getScanctrOogFront() {
        return _scanctrOogFront;
    }

    public void setScanctrOogFront(Double inScanctrOogFront) {
        _scanctrOogFront = inScanctrOogFront;
    }

    public Double getScanctrOogBack() {
        return _scanctrOogBack;
    }

    public void setScanctrOogBack(Double inScanctrOogBack) {
        _scanctrOogBack = inScanctrOogBack;
    }

    public Double getScanctrOogLeft() {
        return _scanctrOogLeft;
    }

    public void setScanctrOogLeft(Double inScanctrOogLeft) {
        _scanctrOogLeft = inScanctrOogLeft;
    }

    public Double getScanctrOogRight() {
        return _scanctrOogRight;
    }

    public void setScanctrOogRight(Double inScanctrOogRight) {
        _scanctrOogRight = inScanctrOogRight;
    }

    public Double getScanctrOogTop() {
        return _scanctrOogTop;
    }

    public void setScanctrOogTop(Double inScanctrOogTop) {
        _scanctrOogTop = inScanctrOogTop;
    }

    /**
     * Returns the enum constant as stored, null when none was set.
     */
    public TankRailTypeEnum getScanctrTankRails() {
        return _scanctrTankRails;
    }

    public void setScanctrTankRails(TankRailTypeEnum inScanctrTankRails) {
        _scanctrTankRails = inScanctrTankRails;
    }

    /**
     * The value is in whatever unit getScanctrGrossWeightUnit reports; no conversion is applied on
     * read or write.
     */
    public Double getScanctrGrossWeight() {
        return _scanctrGrossWeight;
    }

    public void setScanctrGrossWeight(Double inScanctrGrossWeight) {
        _scanctrGrossWeight = inScanctrGrossWeight;
    }

    /**
     * VGM weight and entity are pass-through values like the rest; this class does not tie the VGM
     * weight to the gross weight unit field.
     */
    public Double getScanctrVGMWeight() { return _scanctrVGMWeight; }

    public void setScanctrVGMWeight(Double inScanctrVGMWeight) { _scanctrVGMWeight = inScanctrVGMWeight; }

    public String getScanctrVGMEntity() { return _scanctrVGMEntity; }

    public void setScanctrVGMEntity(String inScanctrVGMEntity) { _scanctrVGMEntity = inScanctrVGMEntity; }

    public MassUnit getScanctrGrossWeightUnit() {
        return _scanctrGrossWeightUnit;
    }

    public void setScanctrGrossWeightUnit(MassUnit inScanctrGrossWeightUnit) {
        _scanctrGrossWeightUnit = inScanctrGrossWeightUnit;
    }

    /**
     * Returns the owning ScanSet reference, or null if none was set.
     */
    public ScanSet getScanctrScanSet() {
        return _scanctrScanSet;
    }

    /**
     * Replacing the ScanSet here changes only this side of the link; the ScanSet's own container
     * collection is left as it was.
     */
    public void setScanctrScanSet(ScanSet inScanctrScanSet) {
        _scanctrScanSet = inScanctrScanSet;
    }

    public UnitEquipDamages getScanctrDamage() {
        return _scanctrDamage;
    }

    public void setScanctrDamage(UnitEquipDamages inScanctrDamage) {
        _scanctrDamage = inScanctrDamage;
    }

    /**
     * Returns the Set itself, not a copy, so adding or removing through it alters this record's
     * placards directly.
     */
    public Set getScanctrPlacards() {
        return _scanctrPlacards;
    }

    /**
     * Stores the caller's Set by reference; later changes to that Set are seen through the getter.
     */
    public void setScanctrPlacards(Set inScanctrPlacards) {
        _scanctrPlacards = inScanctrPlacards;
    }

    public Set getScanContainerBundles() {
        return _scanContainerBundles;
    }

    /**
     * Stores the caller's Set by reference, like the placards setter, with no copy or null check.
     */
    public void setScanContainerBundles(Set inScanContainerBundles) {
        _scanContainerBundles = inScanContainerBundles;
    }

}
