/*
 * Holds the values of a live gate appointment in fields that a persistence layer reads and writes
 * through matching getter and setter pairs. No method here checks, derives or links a value, so
 * every rule that ties one field to another is kept outside this class. Identity rests on
 * gapptGkey alone: getPrimaryKey, equals and hashCode all read it through getGapptGkey. A group of
 * setters is protected, among them the key, the creation and cancel stamps, the original time slot
 * and the verified gross mass fields, so only subclasses and package classes can write them; the
 * rest are public.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a gate appointment: the booked gate, time slot and transaction type, its state,
 * the truck, driver and trucking company expected, what is to be delivered or received (container,
 * chassis, unit, order, bill of lading or cargo service order, with their details) and the flex values
 * to carry over to the unit.
 */
public abstract class GateAppointmentHbr extends HibernatingEntity implements Serializable {

    /**
     * Surrogate key. It is null until set through the protected setter, and while it is null,
     * equality and hashing fall back to object identity.
     */
    private Long gapptGkey;
    /**
     * The appointment number, unique among appointments.
     */
    private Long gapptNbr;
    /**
     * State is a plain field with a public setter, so nothing here stops a move between any two
     * states. Setting it touches no other field.
     */
    private AppointmentStateEnum gapptState;
    /**
     * Nothing here relates the transaction type to which of the container, chassis, order or cargo
     * fields are filled; any of them may be null whatever the type.
     */
    private TruckerFriendlyTranSubTypeEnum gapptTranType;
    private Gate gapptGate;
    /**
     * Both slot fields are independent references: setGapptTimeSlot does not copy the old slot
     * into gapptOriginalTimeSlot, whose own setter is protected.
     */
    private AppointmentTimeSlot gapptTimeSlot;
    /**
     * The slot the appointment was first booked in, when it moved.
     */
    private AppointmentTimeSlot gapptOriginalTimeSlot;
    /**
     * Stored apart from the time slot, and no code here checks that the requested date falls
     * inside it.
     */
    private Date gapptRequestedDate;
    private TruckVisitAppointment gapptTruckVisitAppointment;
    private String gapptReferenceNbr;
    private String gapptNotes;
    /**
     * This and the other Boolean flags are boxed and null until set. Unboxing one in a condition
     * then throws NullPointerException, so testing with Boolean.TRUE.equals avoids that.
     */
    private Boolean gapptIsPeakHour;
    private Boolean gapptIsReused;
    /**
     * Only a protected setter writes this date, unlike the public setGapptState. Outside code can
     * therefore change the state but not this date, and the two are not linked here.
     */
    private Date gapptCancelDate;
    private Date gapptCreated;
    private String gapptCreator;
    /**
     * The trucking company, held as the business unit it is.
     */
    private ScopedBizUnit gapptTruckingCompany;
    /**
     * The driver entity and the card id below are separate fields. Setting one neither fills nor
     * clears the other.
     */
    private TruckDriver gapptTruckDriver;
    private String gapptDriverCardId;
    private String gapptTruckId;
    private String gapptTruckLicenseNbr;
    /**
     * Line operator, both agents, shipper and consignee share the ScopedBizUnit type, so the
     * compiler cannot catch a party passed to the wrong setter.
     */
    private ScopedBizUnit gapptLineOperator;
    private ScopedBizUnit gapptAgent1;
    private ScopedBizUnit gapptAgent2;
    private ScopedBizUnit gapptShipper;
    private ScopedBizUnit gapptConsignee;
    private CarrierVisit gapptVesselVisit;
    /**
     * The unit reference, the category and the freight kind after it are set separately. Nothing
     * here derives the category or freight kind from the unit.
     */
    private Unit gapptUnit;
    private UnitCategoryEnum gapptUnitCategory;
    private FreightKindEnum gapptFreightKind;
    /**
     * Order and order item are independent references, and this class does not check that the item
     * belongs to the order.
     */
    private EqBaseOrder gapptOrder;
    private EqBaseOrderItem gapptOrderItem;
    /**
     * The delivery order entity and the release number string after it are separate fields with
     * their own public setters. Neither one is read from the other.
     */
    private ImportDeliveryOrder gapptImportDeliveryOrder;
    private String gapptImportReleaseNbr;
    /**
     * Same pattern as the order pair: bill of lading and item are set separately. The item
     * quantity and bulk unit are stored copies behind protected setters, not values read from the
     * item.
     */
    private BillOfLading gapptBl;
    private BlItem gapptBlItem;
    private Double gapptBlItemQty;
    private BulkUnitEnum gapptBlitemBulkUnitEnum;
    /**
     * Cargo service order and item follow the same rule as the other order pairs: no check that
     * the item belongs to the order.
     */
    private CargoServiceOrder gapptCargoServiceOrder;
    private CargoServiceOrderItem gapptCargoServiceOrderItem;
    /**
     * Commodity and package type have protected setters, so public code can read them but only
     * subclasses and package classes can write them.
     */
    private Commodity gapptCommodity;
    private PackageType gapptPackageType;
    /**
     * Quantity and total volume are boxed Doubles, null until set. Their setters store exactly
     * what is passed, with no conversion or range check.
     */
    private Double gapptQty;
    private Double gapptTotalVolumeCm3;
    /**
     * The container id is a string while its equip type is an entity, and nothing here checks that
     * the two agree.
     */
    private String gapptCtrId;
    private EquipType gapptCtrEquipType;
    private String gapptCtrAccessoryId;
    /**
     * Gross weight has a public setter, while the VGM weight and entity below are protected.
     * Outside code can write one but not the other.
     */
    private Double gapptCtrGrossWeight;
    private Double gapptCtrVGMWeight;
    private String gapptCtrVGMEntity;
    private DoorDirectionEnum gapptCtrDoorDirection;
    /**
     * A boxed Integer with no range check, null until set.
     */
    private Integer gapptCtrTruckPosition;
    /**
     * Four seal fields with no ordering rule here, so a caller may fill seal 3 while seal 1 stays
     * null.
     */
    private String gapptCtrSealNbr1;
    private String gapptCtrSealNbr2;
    private String gapptCtrSealNbr3;
    private String gapptCtrSealNbr4;
    /**
     * The OOG flag and the five measurements after it are set independently. A true flag with null
     * measurements, or measurements with a false flag, can both be stored.
     */
    private Boolean gapptCtrIsOog;
    private Long gapptCtrOogFrontCm;
    private Long gapptCtrOogBackCm;
    private Long gapptCtrOogLeftCm;
    private Long gapptCtrOogRightCm;
    private Long gapptCtrOogTopCm;
    private Boolean gapptIsHaz;
    private Boolean gapptIsXrayRequired;
    /**
     * Chassis id and equip type mirror the container pair. The chassis accessory id, unlike the
     * container one, has a protected setter.
     */
    private String gapptChassisId;
    private EquipType gapptChassisEquipType;
    private String gapptChassisAccessoryId;
    private Boolean gapptChsIsOwners;
    /**
     * Origin and destination are free strings, while the ports below are RoutingPoint entities.
     * Nothing converts between them.
     */
    private String gapptOrigin;
    private String gapptDestination;
    private RoutingPoint gapptPol;
    /**
     * Pod1 and Pod2 each sit beside an Optional field. All four are separate references with
     * public setters, and none is copied into another.
     */
    private RoutingPoint gapptPod1;
    private RoutingPoint gapptPod1Optional;
    private RoutingPoint gapptPod2;
    private RoutingPoint gapptPod2Optional;
    /**
     * Fifteen unit flex strings start here, then ten Ufv flex strings and two Ufv dates, each a
     * plain field with a public getter and setter. Nothing in this class copies them anywhere.
     */
    private String gapptUnitFlexString01;
    private String gapptUnitFlexString02;
    private String gapptUnitFlexString03;
    private String gapptUnitFlexString04;
    private String gapptUnitFlexString05;
    private String gapptUnitFlexString06;
    private String gapptUnitFlexString07;
    private String gapptUnitFlexString08;
    private String gapptUnitFlexString09;
    private String gapptUnitFlexString10;
    private String gapptUnitFlexString11;
    private String gapptUnitFlexString12;
    private String gapptUnitFlexString13;
    private String gapptUnitFlexString14;
    private String gapptUnitFlexString15;
    /**
     * The Ufv group is separate from the unit group above: string 01 of one group does not feed
     * string 01 of the other.
     */
    private String gapptUfvFlexString01;
    private String gapptUfvFlexString02;
    private String gapptUfvFlexString03;
    private String gapptUfvFlexString04;
    private String gapptUfvFlexString05;
    private String gapptUfvFlexString06;
    private String gapptUfvFlexString07;
    private String gapptUfvFlexString08;
    private String gapptUfvFlexString09;
    private String gapptUfvFlexString10;
    /**
     * Only these two flex values are dates, and each is stored as the Date object the caller
     * passed.
     */
    private Date gapptUfvFlexDate01;
    private Date gapptUfvFlexDate02;

    /**
     * Gives the same value as getGapptGkey boxed as Serializable, so it is null for an appointment
     * whose key is not set.
     */
    public Serializable getPrimaryKey() {
        return getGapptGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // The identity check runs first, so an unsaved appointment still equals itself in
        // collections.
        if (this == inOther) {
            return true;
        }
        Object key = getGapptGkey();
        // A null key returns false even against another keyless appointment. The instanceof test
        // also rejects null and any object outside this hierarchy.
        if (key == null || !(inOther instanceof GateAppointmentHbr)) {
            return false;
        }
        // Long.equals compares values: two instances each holding key 1001 are equal even if every
        // other field differs.
        return key.equals(((GateAppointmentHbr) inOther).getGapptGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getGapptGkey();
        // For key 1001L this gives 1001, since Long.hashCode XORs in the upper 32 bits and they
        // are zero here. Equal keys therefore give equal hashes.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getGapptGkey() {
        return gapptGkey;
    }

    /**
     * Setting or changing the key switches equals and hashCode from identity to the key, or to the
     * new key, in one step.
     */
    protected void setGapptGkey(Long inGapptGkey) {
        gapptGkey = inGapptGkey;
    }

    public Long getGapptNbr() {
        return gapptNbr;
    }

    /**
     * The number setter is public while the key's is protected, and equals ignores the number. Two
     * appointments with the same number stay unequal when their keys differ.
     */
    public void setGapptNbr(Long inGapptNbr) {
        gapptNbr = inGapptNbr;
    }

    public AppointmentStateEnum getGapptState() {
        return gapptState;
    }

    public void setGapptState(AppointmentStateEnum inGapptState) {
        gapptState = inGapptState;
    }

    public TruckerFriendlyTranSubTypeEnum getGapptTranType() {
        return gapptTranType;
    }

    public void setGapptTranType(TruckerFriendlyTranSubTypeEnum inGapptTranType) {
        gapptTranType = inGapptTranType;
    }

    public Gate getGapptGate() {
        return gapptGate;
    }

    public void setGapptGate(Gate inGapptGate) {
        gapptGate = inGapptGate;
    }

    public AppointmentTimeSlot getGapptTimeSlot() {
        return gapptTimeSlot;
    }

    public void setGapptTimeSlot(AppointmentTimeSlot inGapptTimeSlot) {
        // Assigns only the current slot; the original slot keeps whatever it held.
        gapptTimeSlot = inGapptTimeSlot;
    }

    public AppointmentTimeSlot getGapptOriginalTimeSlot() {
        return gapptOriginalTimeSlot;
    }

    protected void setGapptOriginalTimeSlot(AppointmentTimeSlot inGapptOriginalTimeSlot) {
        gapptOriginalTimeSlot = inGapptOriginalTimeSlot;
    }

    public Date getGapptRequestedDate() {
        return gapptRequestedDate;
    }

    public void setGapptRequestedDate(Date inGapptRequestedDate) {
        // Stores the Date object as passed, and nothing here compares it with the slot or the
        // creation date.
        gapptRequestedDate = inGapptRequestedDate;
    }

    public TruckVisitAppointment getGapptTruckVisitAppointment() {
        return gapptTruckVisitAppointment;
    }

    public void setGapptTruckVisitAppointment(TruckVisitAppointment inGapptTruckVisitAppointment) {
        // Sets only this side of the link. Nothing here adds the appointment to the truck visit
        // appointment or removes it from a previous one.
        gapptTruckVisitAppointment = inGapptTruckVisitAppointment;
    }

    public String getGapptReferenceNbr() {
        return gapptReferenceNbr;
    }

    protected void setGapptReferenceNbr(String inGapptReferenceNbr) {
        gapptReferenceNbr = inGapptReferenceNbr;
    }

    public String getGapptNotes() {
        return gapptNotes;
    }

    public void setGapptNotes(String inGapptNotes) {
        gapptNotes = inGapptNotes;
    }

    public Boolean getGapptIsPeakHour() {
        return gapptIsPeakHour;
    }

    protected void setGapptIsPeakHour(Boolean inGapptIsPeakHour) {
        gapptIsPeakHour = inGapptIsPeakHour;
    }

    public Boolean getGapptIsReused() {
        return gapptIsReused;
    }

    protected void setGapptIsReused(Boolean inGapptIsReused) {
        gapptIsReused = inGapptIsReused;
    }

    public Date getGapptCancelDate() {
        return gapptCancelDate;
    }

    protected void setGapptCancelDate(Date inGapptCancelDate) {
        gapptCancelDate = inGapptCancelDate;
    }

    public Date getGapptCreated() {
        return gapptCreated;
    }

    protected void setGapptCreated(Date inGapptCreated) {
        gapptCreated = inGapptCreated;
    }

    public String getGapptCreator() {
        return gapptCreator;
    }

    protected void setGapptCreator(String inGapptCreator) {
        gapptCreator = inGapptCreator;
    }

    public ScopedBizUnit getGapptTruckingCompany() {
        return gapptTruckingCompany;
    }

    public void setGapptTruckingCompany(ScopedBizUnit inGapptTruckingCompany) {
        // Accepts any ScopedBizUnit, since the parameter type carries no role.
        gapptTruckingCompany = inGapptTruckingCompany;
    }

    public TruckDriver getGapptTruckDriver() {
        return gapptTruckDriver;
    }

    public void setGapptTruckDriver(TruckDriver inGapptTruckDriver) {
        // Assigns the driver only; the driver card id stays as it was.
        gapptTruckDriver = inGapptTruckDriver;
    }

    public String getGapptDriverCardId() {
        return gapptDriverCardId;
    }

    protected void setGapptDriverCardId(String inGapptDriverCardId) {
        gapptDriverCardId = inGapptDriverCardId;
    }

    public String getGapptTruckId() {
        return gapptTruckId;
    }

    public void setGapptTruckId(String inGapptTruckId) {
        // Truck id and licence number are separate strings with public setters, and neither is
        // derived from the other.
        gapptTruckId = inGapptTruckId;
    }

    public String getGapptTruckLicenseNbr() {
        return gapptTruckLicenseNbr;
    }

    public void setGapptTruckLicenseNbr(String inGapptTruckLicenseNbr) {
        gapptTruckLicenseNbr = inGapptTruckLicenseNbr;
    }

    public ScopedBizUnit getGapptLineOperator() {
        return gapptLineOperator;
    }

    public void setGapptLineOperator(ScopedBizUnit inGapptLineOperator) {
        gapptLineOperator = inGapptLineOperator;
    }

    public ScopedBizUnit getGapptAgent1() {
        return gapptAgent1;
    }

    protected void setGapptAgent1(ScopedBizUnit inGapptAgent1) {
        gapptAgent1 = inGapptAgent1;
    }

    public ScopedBizUnit getGapptAgent2() {
        return gapptAgent2;
    }

    protected void setGapptAgent2(ScopedBizUnit inGapptAgent2) {
        gapptAgent2 = inGapptAgent2;
    }

    public ScopedBizUnit getGapptShipper() {
        return gapptShipper;
    }

    public void setGapptShipper(ScopedBizUnit inGapptShipper) {
        gapptShipper = inGapptShipper;
    }

    public ScopedBizUnit getGapptConsignee() {
        return gapptConsignee;
    }

    public void setGapptConsignee(ScopedBizUnit inGapptConsignee) {
        gapptConsignee = inGapptConsignee;
    }

    public CarrierVisit getGapptVesselVisit() {
        return gapptVesselVisit;
    }

    public void setGapptVesselVisit(CarrierVisit inGapptVesselVisit) {
        // Takes any CarrierVisit, as no type narrower than that is enforced here.
        gapptVesselVisit = inGapptVesselVisit;
    }

    public Unit getGapptUnit() {
        return gapptUnit;
    }

    public void setGapptUnit(Unit inGapptUnit) {
        // Assigns the unit only; category and freight kind keep whatever they held before.
        gapptUnit = inGapptUnit;
    }

    public UnitCategoryEnum getGapptUnitCategory() {
        return gapptUnitCategory;
    }

    public void setGapptUnitCategory(UnitCategoryEnum inGapptUnitCategory) {
        gapptUnitCategory = inGapptUnitCategory;
    }

    public FreightKindEnum getGapptFreightKind() {
        return gapptFreightKind;
    }

    public void setGapptFreightKind(FreightKindEnum inGapptFreightKind) {
        gapptFreightKind = inGapptFreightKind;
    }

    public EqBaseOrder getGapptOrder() {
        return gapptOrder;
    }

    public void setGapptOrder(EqBaseOrder inGapptOrder) {
        // Replacing the order leaves gapptOrderItem pointing at the item set before, which may
        // belong to the old order.
        gapptOrder = inGapptOrder;
    }

    public EqBaseOrderItem getGapptOrderItem() {
        return gapptOrderItem;
    }

    public void setGapptOrderItem(EqBaseOrderItem inGapptOrderItem) {
        gapptOrderItem = inGapptOrderItem;
    }

    public ImportDeliveryOrder getGapptImportDeliveryOrder() {
        return gapptImportDeliveryOrder;
    }

    public void setGapptImportDeliveryOrder(ImportDeliveryOrder inGapptImportDeliveryOrder) {
        // Sets the delivery order only; the release number string is untouched.
        gapptImportDeliveryOrder = inGapptImportDeliveryOrder;
    }

    public String getGapptImportReleaseNbr() {
        return gapptImportReleaseNbr;
    }

    public void setGapptImportReleaseNbr(String inGapptImportReleaseNbr) {
        gapptImportReleaseNbr = inGapptImportReleaseNbr;
    }

    public BillOfLading getGapptBl() {
        return gapptBl;
    }

    public void setGapptBl(BillOfLading inGapptBl) {
        // Replacing the bill of lading leaves the bill item, its quantity and bulk unit as they
        // were.
        gapptBl = inGapptBl;
    }

    public BlItem getGapptBlItem() {
        return gapptBlItem;
    }

    public void setGapptBlItem(BlItem inGapptBlItem) {
        gapptBlItem = inGapptBlItem;
    }

    public Double getGapptBlItemQty() {
        return gapptBlItemQty;
    }

    protected void setGapptBlItemQty(Double inGapptBlItemQty) {
        gapptBlItemQty = inGapptBlItemQty;
    }

    public BulkUnitEnum getGapptBlitemBulkUnitEnum() {
        return gapptBlitemBulkUnitEnum;
    }

    protected void setGapptBlitemBulkUnitEnum(BulkUnitEnum inGapptBlitemBulkUnitEnum) {
        gapptBlitemBulkUnitEnum = inGapptBlitemBulkUnitEnum;
    }

    public CargoServiceOrder getGapptCargoServiceOrder() {
        return gapptCargoServiceOrder;
    }

    public void setGapptCargoServiceOrder(CargoServiceOrder inGapptCargoServiceOrder) {
        // As with the other pairs, the cargo service order item is not cleared when the order
        // changes.
        gapptCargoServiceOrder = inGapptCargoServiceOrder;
    }

    public CargoServiceOrderItem getGapptCargoServiceOrderItem() {
        return gapptCargoServiceOrderItem;
    }

    public void setGapptCargoServiceOrderItem(CargoServiceOrderItem inGapptCargoServiceOrderItem) {
        gapptCargoServiceOrderItem = inGapptCargoServiceOrderItem;
    }

    public Commodity getGapptCommodity() {
        return gapptCommodity;
    }

    protected void setGapptCommodity(Commodity inGapptCommodity) {
        gapptCommodity = inGapptCommodity;
    }

    public PackageType getGapptPackageType() {
        return gapptPackageType;
    }

    protected void setGapptPackageType(PackageType inGapptPackageType) {
        gapptPackageType = inGapptPackageType;
    }

    public Double getGapptQty() {
        return gapptQty;
    }

    public void setGapptQty(Double inGapptQty) {
        // Takes null as well as any value, so passing null clears the quantity.
        gapptQty = inGapptQty;
    }

    public Double getGapptTotalVolumeCm3() {
        return gapptTotalVolumeCm3;
    }

    public void setGapptTotalVolumeCm3(Double inGapptTotalVolumeCm3) {
        gapptTotalVolumeCm3 = inGapptTotalVolumeCm3;
    }

    public String getGapptCtrId() {
        return gapptCtrId;
    }

    public void setGapptCtrId(String inGapptCtrId) {
        // Stored as passed, with no format check here, and the equip type is left unchanged.
        gapptCtrId = inGapptCtrId;
    }

    public EquipType getGapptCtrEquipType() {
        return gapptCtrEquipType;
    }

    public void setGapptCtrEquipType(EquipType inGapptCtrEquipType) {
        gapptCtrEquipType = inGapptCtrEquipType;
    }

    public String getGapptCtrAccessoryId() {
        return gapptCtrAccessoryId;
    }

    public void setGapptCtrAccessoryId(String inGapptCtrAccessoryId) {
        gapptCtrAccessoryId = inGapptCtrAccessoryId;
    }

    public Double getGapptCtrGrossWeight() {
        return gapptCtrGrossWeight;
    }

    public void setGapptCtrGrossWeight(Double inGapptCtrGrossWeight) {
        // Writes only the gross weight; the VGM weight stays at its own value.
        gapptCtrGrossWeight = inGapptCtrGrossWeight;
    }

    public Double getGapptCtrVGMWeight() {
        return gapptCtrVGMWeight;
    }

    protected void setGapptCtrVGMWeight(Double inGapptCtrVGMWeight) {
        gapptCtrVGMWeight = inGapptCtrVGMWeight;
    }

    public String getGapptCtrVGMEntity() {
        return gapptCtrVGMEntity;
    }

    protected void setGapptCtrVGMEntity(String inGapptCtrVGMEntity) {
        gapptCtrVGMEntity = inGapptCtrVGMEntity;
    }

    public DoorDirectionEnum getGapptCtrDoorDirection() {
        return gapptCtrDoorDirection;
    }

    public void setGapptCtrDoorDirection(DoorDirectionEnum inGapptCtrDoorDirection) {
        gapptCtrDoorDirection = inGapptCtrDoorDirection;
    }

    public Integer getGapptCtrTruckPosition() {
        return gapptCtrTruckPosition;
    }

    public void setGapptCtrTruckPosition(Integer inGapptCtrTruckPosition) {
        // No range check: any Integer, including negative values or null, is stored.
        gapptCtrTruckPosition = inGapptCtrTruckPosition;
    }

    public String getGapptCtrSealNbr1() {
        return gapptCtrSealNbr1;
    }

    public void setGapptCtrSealNbr1(String inGapptCtrSealNbr1) {
        gapptCtrSealNbr1 = inGapptCtrSealNbr1;
    }

    public String getGapptCtrSealNbr2() {
        return gapptCtrSealNbr2;
    }

    public void setGapptCtrSealNbr2(String inGapptCtrSealNbr2) {
        gapptCtrSealNbr2 = inGapptCtrSealNbr2;
    }

    public String getGapptCtrSealNbr3() {
        return gapptCtrSealNbr3;
    }

    public void setGapptCtrSealNbr3(String inGapptCtrSealNbr3) {
        gapptCtrSealNbr3 = inGapptCtrSealNbr3;
    }

    public String getGapptCtrSealNbr4() {
        return gapptCtrSealNbr4;
    }

    public void setGapptCtrSealNbr4(String inGapptCtrSealNbr4) {
        gapptCtrSealNbr4 = inGapptCtrSealNbr4;
    }

    public Boolean getGapptCtrIsOog() {
        return gapptCtrIsOog;
    }

    public void setGapptCtrIsOog(Boolean inGapptCtrIsOog) {
        // Setting the flag to false leaves the five measurements in place, so they must be cleared
        // separately if they are to go.
        gapptCtrIsOog = inGapptCtrIsOog;
    }

    public Long getGapptCtrOogFrontCm() {
        return gapptCtrOogFrontCm;
    }

    public void setGapptCtrOogFrontCm(Long inGapptCtrOogFrontCm) {
        gapptCtrOogFrontCm = inGapptCtrOogFrontCm;
    }

    public Long getGapptCtrOogBackCm() {
        return gapptCtrOogBackCm;
    }

    public void setGapptCtrOogBackCm(Long inGapptCtrOogBackCm) {
        gapptCtrOogBackCm = inGapptCtrOogBackCm;
    }

    public Long getGapptCtrOogLeftCm() {
        return gapptCtrOogLeftCm;
    }

    public void setGapptCtrOogLeftCm(Long inGapptCtrOogLeftCm) {
        gapptCtrOogLeftCm = inGapptCtrOogLeftCm;
    }

    public Long getGapptCtrOogRightCm() {
        return gapptCtrOogRightCm;
    }

    public void setGapptCtrOogRightCm(Long inGapptCtrOogRightCm) {
        gapptCtrOogRightCm = inGapptCtrOogRightCm;
    }

    public Long getGapptCtrOogTopCm() {
        return gapptCtrOogTopCm;
    }

    public void setGapptCtrOogTopCm(Long inGapptCtrOogTopCm) {
        gapptCtrOogTopCm = inGapptCtrOogTopCm;
    }

    public Boolean getGapptIsHaz() {
        return gapptIsHaz;
    }

    public void setGapptIsHaz(Boolean inGapptIsHaz) {
        // Each of these flags takes null as well as true and false, so a cleared flag reads as
        // null, not false.
        gapptIsHaz = inGapptIsHaz;
    }

    public Boolean getGapptIsXrayRequired() {
        return gapptIsXrayRequired;
    }

    public void setGapptIsXrayRequired(Boolean inGapptIsXrayRequired) {
        gapptIsXrayRequired = inGapptIsXrayRequired;
    }

    public String getGapptChassisId() {
        return gapptChassisId;
    }

    public void setGapptChassisId(String inGapptChassisId) {
        // Sets the chassis id only; the chassis equip type and accessory id are untouched.
        gapptChassisId = inGapptChassisId;
    }

    public EquipType getGapptChassisEquipType() {
        return gapptChassisEquipType;
    }

    public void setGapptChassisEquipType(EquipType inGapptChassisEquipType) {
        gapptChassisEquipType = inGapptChassisEquipType;
    }

    public String getGapptChassisAccessoryId() {
        return gapptChassisAccessoryId;
    }

    protected void setGapptChassisAccessoryId(String inGapptChassisAccessoryId) {
        gapptChassisAccessoryId = inGapptChassisAccessoryId;
    }

    public Boolean getGapptChsIsOwners() {
        return gapptChsIsOwners;
    }

    public void setGapptChsIsOwners(Boolean inGapptChsIsOwners) {
        // Boxed like the other flags, so a caller that never sets it reads null.
        gapptChsIsOwners = inGapptChsIsOwners;
    }

    public String getGapptOrigin() {
        return gapptOrigin;
    }

    public void setGapptOrigin(String inGapptOrigin) {
        // Free text stored as passed, unrelated to the RoutingPoint fields below.
        gapptOrigin = inGapptOrigin;
    }

    public String getGapptDestination() {
        return gapptDestination;
    }

    public void setGapptDestination(String inGapptDestination) {
        gapptDestination = inGapptDestination;
    }

    public RoutingPoint getGapptPol() {
        return gapptPol;
    }

    public void setGapptPol(RoutingPoint inGapptPol) {
        // Sets only the load port; the discharge ports are separate.
        gapptPol = inGapptPol;
    }

    public RoutingPoint getGapptPod1() {
        return gapptPod1;
    }

    public void setGapptPod1(RoutingPoint inGapptPod1) {
        gapptPod1 = inGapptPod1;
    }

    public RoutingPoint getGapptPod1Optional() {
        return gapptPod1Optional;
    }

    public void setGapptPod1Optional(RoutingPoint inGapptPod1Optional) {
        gapptPod1Optional = inGapptPod1Optional;
    }

    public RoutingPoint getGapptPod2() {
        return gapptPod2;
    }

    public void setGapptPod2(RoutingPoint inGapptPod2) {
        gapptPod2 = inGapptPod2;
    }

    public RoutingPoint getGapptPod2Optional() {
        return gapptPod2Optional;
    }

    public void setGapptPod2Optional(RoutingPoint inGapptPod2Optional) {
        gapptPod2Optional = inGapptPod2Optional;
    }

    public String getGapptUnitFlexString01() {
        return gapptUnitFlexString01;
    }

    public void setGapptUnitFlexString01(String inGapptUnitFlexString01) {
        // Stored as passed, with no trimming or length check here. This holds for every flex
        // setter below.
        gapptUnitFlexString01 = inGapptUnitFlexString01;
    }

    public String getGapptUnitFlexString02() {
        return gapptUnitFlexString02;
    }

    public void setGapptUnitFlexString02(String inGapptUnitFlexString02) {
        gapptUnitFlexString02 = inGapptUnitFlexString02;
    }

    public String getGapptUnitFlexString03() {
        return gapptUnitFlexString03;
    }

    public void setGapptUnitFlexString03(String inGapptUnitFlexString03) {
        gapptUnitFlexString03 = inGapptUnitFlexString03;
    }

    public String getGapptUnitFlexString04() {
        return gapptUnitFlexString04;
    }

    public void setGapptUnitFlexString04(String inGapptUnitFlexString04) {
        gapptUnitFlexString04 = inGapptUnitFlexString04;
    }

    public String getGapptUnitFlexString05() {
        return gapptUnitFlexString05;
    }

    public void setGapptUnitFlexString05(String inGapptUnitFlexString05) {
        gapptUnitFlexString05 = inGapptUnitFlexString05;
    }

    public String getGapptUnitFlexString06() {
        return gapptUnitFlexString06;
    }

    public void setGapptUnitFlexString06(String inGapptUnitFlexString06) {
        gapptUnitFlexString06 = inGapptUnitFlexString06;
    }

    public String getGapptUnitFlexString07() {
        return gapptUnitFlexString07;
    }

    public void setGapptUnitFlexString07(String inGapptUnitFlexString07) {
        gapptUnitFlexString07 = inGapptUnitFlexString07;
    }

    public String getGapptUnitFlexString08() {
        return gapptUnitFlexString08;
    }

    public void setGapptUnitFlexString08(String inGapptUnitFlexString08) {
        gapptUnitFlexString08 = inGapptUnitFlexString08;
    }

    public String getGapptUnitFlexString09() {
        return gapptUnitFlexString09;
    }

    public void setGapptUnitFlexString09(String inGapptUnitFlexString09) {
        gapptUnitFlexString09 = inGapptUnitFlexString09;
    }

    public String getGapptUnitFlexString10() {
        return gapptUnitFlexString10;
    }

    public void setGapptUnitFlexString10(String inGapptUnitFlexString10) {
        gapptUnitFlexString10 = inGapptUnitFlexString10;
    }

    public String getGapptUnitFlexString11() {
        return gapptUnitFlexString11;
    }

    public void setGapptUnitFlexString11(String inGapptUnitFlexString11) {
        gapptUnitFlexString11 = inGapptUnitFlexString11;
    }

    public String getGapptUnitFlexString12() {
        return gapptUnitFlexString12;
    }

    public void setGapptUnitFlexString12(String inGapptUnitFlexString12) {
        gapptUnitFlexString12 = inGapptUnitFlexString12;
    }

    public String getGapptUnitFlexString13() {
        return gapptUnitFlexString13;
    }

    public void setGapptUnitFlexString13(String inGapptUnitFlexString13) {
        gapptUnitFlexString13 = inGapptUnitFlexString13;
    }

    public String getGapptUnitFlexString14() {
        return gapptUnitFlexString14;
    }

    public void setGapptUnitFlexString14(String inGapptUnitFlexString14) {
        gapptUnitFlexString14 = inGapptUnitFlexString14;
    }

    public String getGapptUnitFlexString15() {
        return gapptUnitFlexString15;
    }

    public void setGapptUnitFlexString15(String inGapptUnitFlexString15) {
        gapptUnitFlexString15 = inGapptUnitFlexString15;
    }

    public String getGapptUfvFlexString01() {
        return gapptUfvFlexString01;
    }

    public void setGapptUfvFlexString01(String inGapptUfvFlexString01) {
        // First of the Ufv strings, a field separate from the unit flex string with the same
        // index.
        gapptUfvFlexString01 = inGapptUfvFlexString01;
    }

    public String getGapptUfvFlexString02() {
        return gapptUfvFlexString02;
    }

    public void setGapptUfvFlexString02(String inGapptUfvFlexString02) {
        gapptUfvFlexString02 = inGapptUfvFlexString02;
    }

    public String getGapptUfvFlexString03() {
        return gapptUfvFlexString03;
    }

    public void setGapptUfvFlexString03(String inGapptUfvFlexString03) {
        gapptUfvFlexString03 = inGapptUfvFlexString03;
    }

    public String getGapptUfvFlexString04() {
        return gapptUfvFlexString04;
    }

    public void setGapptUfvFlexString04(String inGapptUfvFlexString04) {
        gapptUfvFlexString04 = inGapptUfvFlexString04;
    }

    public String getGapptUfvFlexString05() {
        return gapptUfvFlexString05;
    }

    public void setGapptUfvFlexString05(String inGapptUfvFlexString05) {
        gapptUfvFlexString05 = inGapptUfvFlexString05;
    }

    public String getGapptUfvFlexString06() {
        return gapptUfvFlexString06;
    }

    public void setGapptUfvFlexString06(String inGapptUfvFlexString06) {
        gapptUfvFlexString06 = inGapptUfvFlexString06;
    }

    public String getGapptUfvFlexString07() {
        return gapptUfvFlexString07;
    }

    public void setGapptUfvFlexString07(String inGapptUfvFlexString07) {
        gapptUfvFlexString07 = inGapptUfvFlexString07;
    }

    public String getGapptUfvFlexString08() {
        return gapptUfvFlexString08;
    }

    public void setGapptUfvFlexString08(String inGapptUfvFlexString08) {
        gapptUfvFlexString08 = inGapptUfvFlexString08;
    }

    public String getGapptUfvFlexString09() {
        return gapptUfvFlexString09;
    }

    public void setGapptUfvFlexString09(String inGapptUfvFlexString09) {
        gapptUfvFlexString09 = inGapptUfvFlexString09;
    }

    public String getGapptUfvFlexString10() {
        return gapptUfvFlexString10;
    }

    public void setGapptUfvFlexString10(String inGapptUfvFlexString10) {
        gapptUfvFlexString10 = inGapptUfvFlexString10;
    }

    public Date getGapptUfvFlexDate01() {
        return gapptUfvFlexDate01;
    }

    public void setGapptUfvFlexDate01(Date inGapptUfvFlexDate01) {
        gapptUfvFlexDate01 = inGapptUfvFlexDate01;
    }

    public Date getGapptUfvFlexDate02() {
        return gapptUfvFlexDate02;
    }

    public void setGapptUfvFlexDate02(Date inGapptUfvFlexDate02) {
        // Last of the flex values. Like the others it accepts null, which clears it.
        gapptUfvFlexDate02 = inGapptUfvFlexDate02;
    }

}
