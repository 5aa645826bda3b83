/*
 * Holds one archived truck transaction as a flat set of persistent fields, each with a public
 * getter and a protected setter, so only subclasses and classes in this package can fill it.
 * Identity comes only from arTranGkey: getPrimaryKey, equals and hashCode all read it, while
 * arTranOriginalGkey links back to the live row without taking part in equality. Nothing here
 * checks fields or relates them to one another. Each setter stores its argument as given, null
 * included. The object-valued fields hold archive types or enums, and the rest are ids, numbers,
 * flags and text.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.ArchiveHazards;
import com.talbero.inventory.business.units.ArchiveUnitEquipDamages;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archived copy of a truck transaction. References to live entities are kept as
 * their ids (gate, lanes, operators, routing points, commodity...) or as archived copies (positions,
 * damages, hazards); flex values are kept as labelled text. The archive keeps the original's gkey and the
 * time it was archived, and belongs to the archived truck visit.
 */
public abstract class ArchiveTruckTransactionHbr extends HibernatingEntity implements Serializable {

    /**
     * The archive row's own key, separate from the original transaction's. It is null until one is
     * assigned, and while it is null the instance equals only itself and hashes by identity.
     */
    private Long arTranGkey;
    /**
     * Key of the live transaction this row copies. It is a plain Long, not a reference, and plays
     * no part in equals, so two archive rows copied from the same transaction are still unequal
     * when their own keys differ.
     */
    private Long arTranOriginalGkey;
    /**
     * Its setter is protected here, while ArchiveTransactionPlacardHbr exposes its archive-date
     * setter publicly.
     */
    private Date arTranArchiveDate;
    /**
     * Held as an object reference to ArchiveTruckVisitDetails rather than as an id, unlike the
     * references to live entities further down.
     */
    private ArchiveTruckVisitDetails arTranArTruckVisit;
    /**
     * A number of its own, separate from both keys; equality ignores it.
     */
    private Long arTranNbr;
    /**
     * Sub type and status are kept as TranSubTypeEnum and TranStatusEnum values, not as text like
     * the ids that follow.
     */
    private TranSubTypeEnum arTranSubType;
    private TranStatusEnum arTranStatus;
    /**
     * Stage and gate each come as a current and next pair, all four stored as string ids.
     */
    private String arTranStageId;
    private String arTranNextStageId;
    private String arTranGateId;
    private String arTranNextGateId;
    /**
     * Exchange lane and appointed exchange lane are separate ids; nothing here requires them to
     * match.
     */
    private String arTranExchangeLaneId;
    private String arTranAppointedExchangeLaneId;
    /**
     * The carrier visit is stored twice, as a gkey and as an id. Their setters are independent, so
     * a caller that fills one must also fill the other to keep them consistent.
     */
    private Long arTranCarrierVisitGkey;
    private String arTranCarrierVisitId;
    private String arTranLineId;
    private String arTranTrkcId;
    private String arTranGroupId;
    private String arTranEqoNbr;
    /**
     * The code of the cancel reason.
     */
    private String arTranCancelReason;
    /**
     * Shipper, consignee, origin and destination are plain strings with no id suffix, unlike the
     * routing point ids below.
     */
    private String arTranShipper;
    private String arTranConsignee;
    private String arTranOrigin;
    private String arTranDestination;
    /**
     * Load point, three discharge points and one optional pod each get a fixed column; a fourth
     * discharge point has no field.
     */
    private String arTranLoadPointId;
    private String arTranDischargePoint1Id;
    private String arTranDischargePoint2Id;
    private String arTranDischargePoint3Id;
    private String arTranOptionalPod1Id;
    /**
     * Commodity is kept three ways, as id, code and description, each set on its own; nothing
     * derives the code or description from the id.
     */
    private String arTranCommodityId;
    private String arTranCommodityCode;
    private String arTranCommodityDescription;
    /**
     * The package type id.
     */
    private String arTranPackageType;
    /**
     * The Ctr number and the assigned Ctr number are separate strings, and neither setter touches
     * the other.
     */
    private String arTranCtrNbr;
    private String arTranCtrNbrAssigned;
    private String arTranCtrTypeId;
    private String arTranCtrOperatorId;
    private String arTranCtrOwnerId;
    /**
     * Freight kind is an enum value. The weights below are nullable Double, so null means not
     * recorded, and unboxing one without a check throws NullPointerException.
     */
    private FreightKindEnum arTranCtrFreightKind;
    private Double arTranCtrGrossWeight;
    private Double arTranCtrSafeWeight;
    private Double arTranCtrTareWeight;
    private DoorDirectionEnum arTranCtrDoorDirection;
    /**
     * A nullable Integer; no range is enforced here.
     */
    private Integer arTranCtrTruckPosition;
    /**
     * A Boolean wrapper, so the flag can be null as well as true or false; code that tests it
     * directly in an if throws NullPointerException on null.
     */
    private Boolean arTranCtrIsSealed;
    private String arTranCtrConditionId;
    private String arTranCtrMnrStatusId;
    private ArchiveLocPosition arTranCtrPositionComp;
    /**
     * The Ctr and its accessory each have their own ArchiveUnitEquipDamages field, and the Chs
     * side has the same pair, so there are four damage fields in all.
     */
    private ArchiveUnitEquipDamages arTranCtrArDmg;
    /**
     * The accessory id and its operator id are strings; the accessory's damages are in
     * arTranCtrAccArDmg.
     */
    private String arTranCtrAccessoryId;
    private String arTranCtrAccOperatorId;
    private ArchiveUnitEquipDamages arTranCtrAccArDmg;
    /**
     * The Chs group mirrors the Ctr group field for field, except that it has no freight kind,
     * gross weight, door direction, truck position, seal flag, condition or mnr status.
     */
    private String arTranChsNbr;
    private String arTranChsNbrAssigned;
    private String arTranChsTypeId;
    private String arTranChsOperatorId;
    private String arTranChsOwnerId;
    private Double arTranChsSafeWeight;
    private Double arTranChsTareWeight;
    /**
     * The Chs position is its own ArchiveLocPosition field, separate from the Ctr one.
     */
    private ArchiveLocPosition arTranChsPositionComp;
    private ArchiveUnitEquipDamages arTranChsArDmg;
    private String arTranChsAccessoryId;
    private String arTranChsAccOperatorId;
    private ArchiveUnitEquipDamages arTranChsAccArDmg;
    /**
     * Grade and ftr ids are single fields for the whole transaction, not split between the Ctr and
     * Chs groups.
     */
    private String arTranEqGradeId;
    private String arTranEqFtrId;
    /**
     * Material and tank rails are enum values, like the sub type and status.
     */
    private EquipMaterialEnum arTranMaterial;
    private TankRailTypeEnum arTranTankRails;
    /**
     * The hazard flag and the archived hazards are set independently, so a row can hold a true
     * flag with a null arTranArHaz or the reverse; readers should check both.
     */
    private Boolean arTranIsHazard;
    private ArchiveHazards arTranArHaz;
    /**
     * Five Oog values, one per side plus top, as nullable Long; there is no bottom field.
     */
    private Long arTranOogFront;
    private Long arTranOogBack;
    private Long arTranOogLeft;
    private Long arTranOogRight;
    private Long arTranOogTop;
    /**
     * Four seal numbers in fixed slots; a fifth has no field.
     */
    private String arTranSealNbr1;
    private String arTranSealNbr2;
    private String arTranSealNbr3;
    private String arTranSealNbr4;
    /**
     * Free text with no length check in this class.
     */
    private String arTranNotes;
    /**
     * Creation is kept as a Date, but the creator and changer only as strings, and there is no
     * field for when a change happened.
     */
    private Date arTranCreated;
    private String arTranCreator;
    private String arTranChanger;
    /**
     * Ten flex strings, 01 to 10, each with its own getter and setter. There is no array or
     * indexed access, so code that touches all ten must name each one.
     */
    private String arTranUfvFlexString01;
    private String arTranUfvFlexString02;
    private String arTranUfvFlexString03;
    private String arTranUfvFlexString04;
    private String arTranUfvFlexString05;
    private String arTranUfvFlexString06;
    private String arTranUfvFlexString07;
    private String arTranUfvFlexString08;
    private String arTranUfvFlexString09;
    private String arTranUfvFlexString10;
    /**
     * Flex dates are kept as labelled text, like the flex strings.
     */
    private String arTranUfvFlexDate01;
    /**
     * Because flex dates are strings, comparing or sorting them is textual, not chronological.
     */
    private String arTranUfvFlexDate02;
    private String arTranUfvFlexDate03;
    private String arTranUfvFlexDate04;

    /**
     * Returns arTranGkey as a Serializable, so it is null for an instance that has no key yet.
     */
    public Serializable getPrimaryKey() {
        return getArTranGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // The same-object check comes first, so an instance without a key still equals itself.
        if (this == inOther) {
            return true;
        }
        Object key = getArTranGkey();
        // The instanceof test accepts subclasses and is false for null, so equals(null) returns
        // false without a NullPointerException. Example: a row with key 7 and a subclass instance
        // with key 7 are equal, but two rows that both have null keys are not.
        if (key == null || !(inOther instanceof ArchiveTruckTransactionHbr)) {
            return false;
        }
        // Long.equals compares values, so two separately loaded Long objects holding 7 count as
        // equal.
        return key.equals(((ArchiveTruckTransactionHbr) inOther).getArTranGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getArTranGkey();
        // Consistent with equals: equal instances share the same non-null key and so the same
        // hash.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getArTranGkey() {
        return arTranGkey;
    }

    /**
     * Changing the key of an instance already in a hash-based collection changes its hash, and the
     * collection will no longer find it.
     */
    protected void setArTranGkey(Long inArTranGkey) {
        arTranGkey = inArTranGkey;
    }

    public Long getArTranOriginalGkey() {
        return arTranOriginalGkey;
    }

    /**
     * Setting the original key has no effect on equals or hashCode.
     */
    protected void setArTranOriginalGkey(Long inArTranOriginalGkey) {
        arTranOriginalGkey = inArTranOriginalGkey;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the returned reference
     * changes this entity.
     */
    public Date getArTranArchiveDate() {
        return arTranArchiveDate;
    }

    protected void setArTranArchiveDate(Date inArTranArchiveDate) {
        arTranArchiveDate = inArTranArchiveDate;
    }

    public ArchiveTruckVisitDetails getArTranArTruckVisit() {
        return arTranArTruckVisit;
    }

    /**
     * Sets only this side; nothing is added to the visit object.
     */
    protected void setArTranArTruckVisit(ArchiveTruckVisitDetails inArTranArTruckVisit) {
        arTranArTruckVisit = inArTranArTruckVisit;
    }

    public Long getArTranNbr() {
        return arTranNbr;
    }

    protected void setArTranNbr(Long inArTranNbr) {
        arTranNbr = inArTranNbr;
    }

    public TranSubTypeEnum getArTranSubType() {
        return arTranSubType;
    }

    protected void setArTranSubType(TranSubTypeEnum inArTranSubType) {
        arTranSubType = inArTranSubType;
    }

    public TranStatusEnum getArTranStatus() {
        return arTranStatus;
    }

    /**
     * Stores the enum value as given; no move from one status to another is checked.
     */
    protected void setArTranStatus(TranStatusEnum inArTranStatus) {
        arTranStatus = inArTranStatus;
    }

    public String getArTranStageId() {
        return arTranStageId;
    }

    protected void setArTranStageId(String inArTranStageId) {
        arTranStageId = inArTranStageId;
    }

    public String getArTranNextStageId() {
        return arTranNextStageId;
    }

    protected void setArTranNextStageId(String inArTranNextStageId) {
        arTranNextStageId = inArTranNextStageId;
    }

    public String getArTranGateId() {
        return arTranGateId;
    }

    protected void setArTranGateId(String inArTranGateId) {
        arTranGateId = inArTranGateId;
    }

    public String getArTranNextGateId() {
        return arTranNextGateId;
    }

    protected void setArTranNextGateId(String inArTranNextGateId) {
        arTranNextGateId = inArTranNextGateId;
    }

    public String getArTranExchangeLaneId() {
        return arTranExchangeLaneId;
    }

    protected void setArTranExchangeLaneId(String inArTranExchangeLaneId) {
        arTranExchangeLaneId = inArTranExchangeLaneId;
    }

    public String getArTranAppointedExchangeLaneId() {
        return arTranAppointedExchangeLaneId;
    }

    protected void setArTranAppointedExchangeLaneId(String inArTranAppointedExchangeLaneId) {
        arTranAppointedExchangeLaneId = inArTranAppointedExchangeLaneId;
    }

    public Long getArTranCarrierVisitGkey() {
        return arTranCarrierVisitGkey;
    }

    protected void setArTranCarrierVisitGkey(Long inArTranCarrierVisitGkey) {
        arTranCarrierVisitGkey = inArTranCarrierVisitGkey;
    }

    public String getArTranCarrierVisitId() {
        return arTranCarrierVisitId;
    }

    protected void setArTranCarrierVisitId(String inArTranCarrierVisitId) {
        arTranCarrierVisitId = inArTranCarrierVisitId;
    }

    public String getArTranLineId() {
        return arTranLineId;
    }

    protected void setArTranLineId(String inArTranLineId) {
        arTranLineId = inArTranLineId;
    }

    public String getArTranTrkcId() {
        return arTranTrkcId;
    }

    protected void setArTranTrkcId(String inArTranTrkcId) {
        arTranTrkcId = inArTranTrkcId;
    }

    public String getArTranGroupId() {
        return arTranGroupId;
    }

    protected void setArTranGroupId(String inArTranGroupId) {
        arTranGroupId = inArTranGroupId;
    }

    public String getArTranEqoNbr() {
        return arTranEqoNbr;
    }

    protected void setArTranEqoNbr(String inArTranEqoNbr) {
        arTranEqoNbr = inArTranEqoNbr;
    }

    public String getArTranCancelReason() {
        return arTranCancelReason;
    }

    /**
     * Stores the code as given; nothing here checks it against known reasons.
     */
    protected void setArTranCancelReason(String inArTranCancelReason) {
        arTranCancelReason = inArTranCancelReason;
    }

    public String getArTranShipper() {
        return arTranShipper;
    }

    protected void setArTranShipper(String inArTranShipper) {
        arTranShipper = inArTranShipper;
    }

    public String getArTranConsignee() {
        return arTranConsignee;
    }

    protected void setArTranConsignee(String inArTranConsignee) {
        arTranConsignee = inArTranConsignee;
    }

    public String getArTranOrigin() {
        return arTranOrigin;
    }

    protected void setArTranOrigin(String inArTranOrigin) {
        arTranOrigin = inArTranOrigin;
    }

    public String getArTranDestination() {
        return arTranDestination;
    }

    protected void setArTranDestination(String inArTranDestination) {
        arTranDestination = inArTranDestination;
    }

    public String getArTranLoadPointId() {
        return arTranLoadPointId;
    }

    protected void setArTranLoadPointId(String inArTranLoadPointId) {
        arTranLoadPointId = inArTranLoadPointId;
    }

    public String getArTranDischargePoint1Id() {
        return arTranDischargePoint1Id;
    }

    protected void setArTranDischargePoint1Id(String inArTranDischargePoint1Id) {
        arTranDischargePoint1Id = inArTranDischargePoint1Id;
    }

    public String getArTranDischargePoint2Id() {
        return arTranDischargePoint2Id;
    }

    protected void setArTranDischargePoint2Id(String inArTranDischargePoint2Id) {
        arTranDischargePoint2Id = inArTranDischargePoint2Id;
    }

    public String getArTranDischargePoint3Id() {
        return arTranDischargePoint3Id;
    }

    protected void setArTranDischargePoint3Id(String inArTranDischargePoint3Id) {
        arTranDischargePoint3Id = inArTranDischargePoint3Id;
    }

    public String getArTranOptionalPod1Id() {
        return arTranOptionalPod1Id;
    }

    protected void setArTranOptionalPod1Id(String inArTranOptionalPod1Id) {
        arTranOptionalPod1Id = inArTranOptionalPod1Id;
    }

    public String getArTranCommodityId() {
        return arTranCommodityId;
    }

    protected void setArTranCommodityId(String inArTranCommodityId) {
        arTranCommodityId = inArTranCommodityId;
    }

    public String getArTranCommodityCode() {
        return arTranCommodityCode;
    }

    protected void setArTranCommodityCode(String inArTranCommodityCode) {
        arTranCommodityCode = inArTranCommodityCode;
    }

    public String getArTranCommodityDescription() {
        return arTranCommodityDescription;
    }

    protected void setArTranCommodityDescription(String inArTranCommodityDescription) {
        arTranCommodityDescription = inArTranCommodityDescription;
    }

    public String getArTranPackageType() {
        return arTranPackageType;
    }

    protected void setArTranPackageType(String inArTranPackageType) {
        arTranPackageType = inArTranPackageType;
    }

    public String getArTranCtrNbr() {
        return arTranCtrNbr;
    }

    protected void setArTranCtrNbr(String inArTranCtrNbr) {
        arTranCtrNbr = inArTranCtrNbr;
    }

    public String getArTranCtrNbrAssigned() {
        return arTranCtrNbrAssigned;
    }

    /**
     * Stores the assigned number without reading or changing arTranCtrNbr.
     */
    protected void setArTranCtrNbrAssigned(String inArTranCtrNbrAssigned) {
        arTranCtrNbrAssigned = inArTranCtrNbrAssigned;
    }

    public String getArTranCtrTypeId() {
        return arTranCtrTypeId;
    }

    protected void setArTranCtrTypeId(String inArTranCtrTypeId) {
        arTranCtrTypeId = inArTranCtrTypeId;
    }

    public String getArTranCtrOperatorId() {
        return arTranCtrOperatorId;
    }

    protected void setArTranCtrOperatorId(String inArTranCtrOperatorId) {
        arTranCtrOperatorId = inArTranCtrOperatorId;
    }

    public String getArTranCtrOwnerId() {
        return arTranCtrOwnerId;
    }

    protected void setArTranCtrOwnerId(String inArTranCtrOwnerId) {
        arTranCtrOwnerId = inArTranCtrOwnerId;
    }

    public FreightKindEnum getArTranCtrFreightKind() {
        return arTranCtrFreightKind;
    }

    protected void setArTranCtrFreightKind(FreightKindEnum inArTranCtrFreightKind) {
        arTranCtrFreightKind = inArTranCtrFreightKind;
    }

    public Double getArTranCtrGrossWeight() {
        return arTranCtrGrossWeight;
    }

    /**
     * Stores the weight as given; there is no check that gross is at least tare or stays within
     * the safe weight.
     */
    protected void setArTranCtrGrossWeight(Double inArTranCtrGrossWeight) {
        arTranCtrGrossWeight = inArTranCtrGrossWeight;
    }

    public Double getArTranCtrSafeWeight() {
        return arTranCtrSafeWeight;
    }

    protected void setArTranCtrSafeWeight(Double inArTranCtrSafeWeight) {
        arTranCtrSafeWeight = inArTranCtrSafeWeight;
    }

    public Double getArTranCtrTareWeight() {
        return arTranCtrTareWeight;
    }

    protected void setArTranCtrTareWeight(Double inArTranCtrTareWeight) {
        arTranCtrTareWeight = inArTranCtrTareWeight;
    }

    public DoorDirectionEnum getArTranCtrDoorDirection() {
        return arTranCtrDoorDirection;
    }

    protected void setArTranCtrDoorDirection(DoorDirectionEnum inArTranCtrDoorDirection) {
        arTranCtrDoorDirection = inArTranCtrDoorDirection;
    }

    public Integer getArTranCtrTruckPosition() {
        return arTranCtrTruckPosition;
    }

    protected void setArTranCtrTruckPosition(Integer inArTranCtrTruckPosition) {
        arTranCtrTruckPosition = inArTranCtrTruckPosition;
    }

    public Boolean getArTranCtrIsSealed() {
        return arTranCtrIsSealed;
    }

    protected void setArTranCtrIsSealed(Boolean inArTranCtrIsSealed) {
        arTranCtrIsSealed = inArTranCtrIsSealed;
    }

    public String getArTranCtrConditionId() {
        return arTranCtrConditionId;
    }

    protected void setArTranCtrConditionId(String inArTranCtrConditionId) {
        arTranCtrConditionId = inArTranCtrConditionId;
    }

    public String getArTranCtrMnrStatusId() {
        return arTranCtrMnrStatusId;
    }

    protected void setArTranCtrMnrStatusId(String inArTranCtrMnrStatusId) {
        arTranCtrMnrStatusId = inArTranCtrMnrStatusId;
    }

    public ArchiveLocPosition getArTranCtrPositionComp() {
        return arTranCtrPositionComp;
    }

    protected void setArTranCtrPositionComp(ArchiveLocPosition inArTranCtrPositionComp) {
        arTranCtrPositionComp = inArTranCtrPositionComp;
    }

    public ArchiveUnitEquipDamages getArTranCtrArDmg() {
        return arTranCtrArDmg;
    }

    protected void setArTranCtrArDmg(ArchiveUnitEquipDamages inArTranCtrArDmg) {
        arTranCtrArDmg = inArTranCtrArDmg;
    }

    public String getArTranCtrAccessoryId() {
        return arTranCtrAccessoryId;
    }

    protected void setArTranCtrAccessoryId(String inArTranCtrAccessoryId) {
        arTranCtrAccessoryId = inArTranCtrAccessoryId;
    }

    public String getArTranCtrAccOperatorId() {
        return arTranCtrAccOperatorId;
    }

    protected void setArTranCtrAccOperatorId(String inArTranCtrAccOperatorId) {
        arTranCtrAccOperatorId = inArTranCtrAccOperatorId;
    }

    public ArchiveUnitEquipDamages getArTranCtrAccArDmg() {
        return arTranCtrAccArDmg;
    }

    protected void setArTranCtrAccArDmg(ArchiveUnitEquipDamages inArTranCtrAccArDmg) {
        arTranCtrAccArDmg = inArTranCtrAccArDmg;
    }

    public String getArTranChsNbr() {
        return arTranChsNbr;
    }

    protected void setArTranChsNbr(String inArTranChsNbr) {
        arTranChsNbr = inArTranChsNbr;
    }

    public String getArTranChsNbrAssigned() {
        return arTranChsNbrAssigned;
    }

    /**
     * Like the Ctr pair, the assigned Chs number is stored without reading or changing
     * arTranChsNbr.
     */
    protected void setArTranChsNbrAssigned(String inArTranChsNbrAssigned) {
        arTranChsNbrAssigned = inArTranChsNbrAssigned;
    }

    public String getArTranChsTypeId() {
        return arTranChsTypeId;
    }

    protected void setArTranChsTypeId(String inArTranChsTypeId) {
        arTranChsTypeId = inArTranChsTypeId;
    }

    public String getArTranChsOperatorId() {
        return arTranChsOperatorId;
    }

    protected void setArTranChsOperatorId(String inArTranChsOperatorId) {
        arTranChsOperatorId = inArTranChsOperatorId;
    }

    public String getArTranChsOwnerId() {
        return arTranChsOwnerId;
    }

    protected void setArTranChsOwnerId(String inArTranChsOwnerId) {
        arTranChsOwnerId = inArTranChsOwnerId;
    }

    public Double getArTranChsSafeWeight() {
        return arTranChsSafeWeight;
    }

    protected void setArTranChsSafeWeight(Double inArTranChsSafeWeight) {
        arTranChsSafeWeight = inArTranChsSafeWeight;
    }

    public Double getArTranChsTareWeight() {
        return arTranChsTareWeight;
    }

    /**
     * Stored as given; there is no Chs gross weight to compare it with.
     */
    protected void setArTranChsTareWeight(Double inArTranChsTareWeight) {
        arTranChsTareWeight = inArTranChsTareWeight;
    }

    public ArchiveLocPosition getArTranChsPositionComp() {
        return arTranChsPositionComp;
    }

    protected void setArTranChsPositionComp(ArchiveLocPosition inArTranChsPositionComp) {
        arTranChsPositionComp = inArTranChsPositionComp;
    }

    public ArchiveUnitEquipDamages getArTranChsArDmg() {
        return arTranChsArDmg;
    }

    protected void setArTranChsArDmg(ArchiveUnitEquipDamages inArTranChsArDmg) {
        arTranChsArDmg = inArTranChsArDmg;
    }

    public String getArTranChsAccessoryId() {
        return arTranChsAccessoryId;
    }

    protected void setArTranChsAccessoryId(String inArTranChsAccessoryId) {
        arTranChsAccessoryId = inArTranChsAccessoryId;
    }

    public String getArTranChsAccOperatorId() {
        return arTranChsAccOperatorId;
    }

    protected void setArTranChsAccOperatorId(String inArTranChsAccOperatorId) {
        arTranChsAccOperatorId = inArTranChsAccOperatorId;
    }

    public ArchiveUnitEquipDamages getArTranChsAccArDmg() {
        return arTranChsAccArDmg;
    }

    protected void setArTranChsAccArDmg(ArchiveUnitEquipDamages inArTranChsAccArDmg) {
        arTranChsAccArDmg = inArTranChsAccArDmg;
    }

    public String getArTranEqGradeId() {
        return arTranEqGradeId;
    }

    protected void setArTranEqGradeId(String inArTranEqGradeId) {
        arTranEqGradeId = inArTranEqGradeId;
    }

    public String getArTranEqFtrId() {
        return arTranEqFtrId;
    }

    protected void setArTranEqFtrId(String inArTranEqFtrId) {
        arTranEqFtrId = inArTranEqFtrId;
    }

    public EquipMaterialEnum getArTranMaterial() {
        return arTranMaterial;
    }

    protected void setArTranMaterial(EquipMaterialEnum inArTranMaterial) {
        arTranMaterial = inArTranMaterial;
    }

    public TankRailTypeEnum getArTranTankRails() {
        return arTranTankRails;
    }

    protected void setArTranTankRails(TankRailTypeEnum inArTranTankRails) {
        arTranTankRails = inArTranTankRails;
    }

    public Boolean getArTranIsHazard() {
        return arTranIsHazard;
    }

    /**
     * Setting the flag leaves arTranArHaz as it was.
     */
    protected void setArTranIsHazard(Boolean inArTranIsHazard) {
        arTranIsHazard = inArTranIsHazard;
    }

    public ArchiveHazards getArTranArHaz() {
        return arTranArHaz;
    }

    /**
     * Stores the ArchiveHazards object as given and does not update arTranIsHazard.
     */
    protected void setArTranArHaz(ArchiveHazards inArTranArHaz) {
        arTranArHaz = inArTranArHaz;
    }

    public Long getArTranOogFront() {
        return arTranOogFront;
    }

    protected void setArTranOogFront(Long inArTranOogFront) {
        arTranOogFront = inArTranOogFront;
    }

    public Long getArTranOogBack() {
        return arTranOogBack;
    }

    protected void setArTranOogBack(Long inArTranOogBack) {
        arTranOogBack = inArTranOogBack;
    }

    public Long getArTranOogLeft() {
        return arTranOogLeft;
    }

    protected void setArTranOogLeft(Long inArTranOogLeft) {
        arTranOogLeft = inArTranOogLeft;
    }

    public Long getArTranOogRight() {
        return arTranOogRight;
    }

    protected void setArTranOogRight(Long inArTranOogRight) {
        arTranOogRight = inArTranOogRight;
    }

    public Long getArTranOogTop() {
        return arTranOogTop;
    }

    protected void setArTranOogTop(Long inArTranOogTop) {
        arTranOogTop = inArTranOogTop;
    }

    public String getArTranSealNbr1() {
        return arTranSealNbr1;
    }

    /**
     * Each seal slot is set on its own; clearing one does not shift the later seals down.
     */
    protected void setArTranSealNbr1(String inArTranSealNbr1) {
        arTranSealNbr1 = inArTranSealNbr1;
    }

    public String getArTranSealNbr2() {
        return arTranSealNbr2;
    }

    protected void setArTranSealNbr2(String inArTranSealNbr2) {
        arTranSealNbr2 = inArTranSealNbr2;
    }

    public String getArTranSealNbr3() {
        return arTranSealNbr3;
    }

    protected void setArTranSealNbr3(String inArTranSealNbr3) {
        arTranSealNbr3 = inArTranSealNbr3;
    }

    public String getArTranSealNbr4() {
        return arTranSealNbr4;
    }

    protected void setArTranSealNbr4(String inArTranSealNbr4) {
        arTranSealNbr4 = inArTranSealNbr4;
    }

    public String getArTranNotes() {
        return arTranNotes;
    }

    protected void setArTranNotes(String inArTranNotes) {
        arTranNotes = inArTranNotes;
    }

    public Date getArTranCreated() {
        // Returns the stored Date itself, like getArTranArchiveDate.
        return arTranCreated;
    }

    protected void setArTranCreated(Date inArTranCreated) {
        arTranCreated = inArTranCreated;
    }

    public String getArTranCreator() {
        return arTranCreator;
    }

    /**
     * Creator and changer are plain strings with no link to another entity in this class.
     */
    protected void setArTranCreator(String inArTranCreator) {
        arTranCreator = inArTranCreator;
    }

    public String getArTranChanger() {
        return arTranChanger;
    }

    protected void setArTranChanger(String inArTranChanger) {
        arTranChanger = inArTranChanger;
    }

    public String getArTranUfvFlexString01() {
        return arTranUfvFlexString01;
    }

    /**
     * Stores the text as given; this class adds no label and checks no format.
     */
    protected void setArTranUfvFlexString01(String inArTranUfvFlexString01) {
        arTranUfvFlexString01 = inArTranUfvFlexString01;
    }

    public String getArTranUfvFlexString02() {
        return arTranUfvFlexString02;
    }

    protected void setArTranUfvFlexString02(String inArTranUfvFlexString02) {
        arTranUfvFlexString02 = inArTranUfvFlexString02;
    }

    public String getArTranUfvFlexString03() {
        return arTranUfvFlexString03;
    }

    protected void setArTranUfvFlexString03(String inArTranUfvFlexString03) {
        arTranUfvFlexString03 = inArTranUfvFlexString03;
    }

    public String getArTranUfvFlexString04() {
        return arTranUfvFlexString04;
    }

    protected void setArTranUfvFlexString04(String inArTranUfvFlexString04) {
        arTranUfvFlexString04 = inArTranUfvFlexString04;
    }

    public String getArTranUfvFlexString05() {
        return arTranUfvFlexString05;
    }

    protected void setArTranUfvFlexString05(String inArTranUfvFlexString05) {
        arTranUfvFlexString05 = inArTranUfvFlexString05;
    }

    public String getArTranUfvFlexString06() {
        return arTranUfvFlexString06;
    }

    protected void setArTranUfvFlexString06(String inArTranUfvFlexString06) {
        arTranUfvFlexString06 = inArTranUfvFlexString06;
    }

    public String getArTranUfvFlexString07() {
        return arTranUfvFlexString07;
    }

    protected void setArTranUfvFlexString07(String inArTranUfvFlexString07) {
        arTranUfvFlexString07 = inArTranUfvFlexString07;
    }

    public String getArTranUfvFlexString08() {
        return arTranUfvFlexString08;
    }

    protected void setArTranUfvFlexString08(String inArTranUfvFlexString08) {
        arTranUfvFlexString08 = inArTranUfvFlexString08;
    }

    public String getArTranUfvFlexString09() {
        return arTranUfvFlexString09;
    }

    protected void setArTranUfvFlexString09(String inArTranUfvFlexString09) {
        arTranUfvFlexString09 = inArTranUfvFlexString09;
    }

    public String getArTranUfvFlexString10() {
        return arTranUfvFlexString10;
    }

    /**
     * Last of the flex string setters; there is no eleventh slot.
     */
    protected void setArTranUfvFlexString10(String inArTranUfvFlexString10) {
        arTranUfvFlexString10 = inArTranUfvFlexString10;
    }

    public String getArTranUfvFlexDate01() {
        return arTranUfvFlexDate01;
    }

    /**
     * Takes a String, not a Date, so no date format is checked when the value is set.
     */
    protected void setArTranUfvFlexDate01(String inArTranUfvFlexDate01) {
        arTranUfvFlexDate01 = inArTranUfvFlexDate01;
    }

    public String getArTranUfvFlexDate02() {
        return arTranUfvFlexDate02;
    }

    protected void setArTranUfvFlexDate02(String inArTranUfvFlexDate02) {
        arTranUfvFlexDate02 = inArTranUfvFlexDate02;
    }

    public String getArTranUfvFlexDate03() {
        return arTranUfvFlexDate03;
    }

    protected void setArTranUfvFlexDate03(String inArTranUfvFlexDate03) {
        arTranUfvFlexDate03 = inArTranUfvFlexDate03;
    }

    public String getArTranUfvFlexDate04() {
        return arTranUfvFlexDate04;
    }

    /**
     * The last flex date setter: there are four date slots against ten string slots, and each
     * takes text as given with no date parsing.
     */
    protected void setArTranUfvFlexDate04(String inArTranUfvFlexDate04) {
        arTranUfvFlexDate04 = inArTranUfvFlexDate04;
    }

}
