/*
 * Holds every persistent value of one truck transaction as plain fields with getters and setters,
 * plus the key-based identity that persistence and hash collections rely on. Values only go in
 * through the setters and come out through the getters. No method here computes, validates,
 * converts or cross-checks anything, so a reference and its paired text id (tranLine and
 * tranLineId, for example) agree only if callers write both. Identity rests on tranGkey alone:
 * getPrimaryKey, equals and hashCode all read it. Sets and dates are taken in and handed out by
 * reference, never copied.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.BulkUnitEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.CancelReason;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of a truck transaction: one move of equipment or cargo through the gate within a
 * truck visit (its type and status, the stages it passes), the container, chassis and accessories with
 * their operators, damages and positions, the unit, order, bill of lading or cargo service order it
 * serves, its routing, reefer, out-of-gauge and hazardous details, seals, weights and flex values.
 * Setters called from outside the package (or declared by IUnitBean) are public; the others are
 * protected.
 */
public abstract class TruckTransactionHbr extends HibernatingEntity implements Serializable {

    /**
     * The only identity of a persisted row: getPrimaryKey, equals and hashCode read this field and
     * nothing else. It is null on a new instance until setTranGkey runs. While it is null, the
     * instance equals only itself and hashes by identity.
     */
    private Long tranGkey;
    /**
     * The transaction number, from the facility sequence.
     */
    private Long tranNbr;
    /**
     * An Integer, unlike the Long tranSeqWithinFacility and tranNbr. The three are independent
     * fields, and nothing in this class derives one from another or checks that any of them is
     * unique.
     */
    private Integer tranSeqNbr;
    /**
     * Anyone can read it through the public getter. It is written only through the protected
     * setTranSeqWithinFacility, so only this class, its subclasses and its package can change it.
     */
    private Long tranSeqWithinFacility;
    /**
     * Sub-type and status are separate enums. Their setters accept any value, null included, and
     * enforce no order of statuses, so any rule about which status may follow which has to be
     * applied by the caller.
     */
    private TranSubTypeEnum tranSubType;
    private TranStatusEnum tranStatus;
    /**
     * Current and next stage are plain text ids, not references. Setting one leaves the other
     * untouched, so moving a transaction on means writing both. Neither setter changes the
     * tranStages set.
     */
    private String tranStageId;
    private String tranNextStageId;
    /**
     * Text id of the exchange area. It is stored beside tranExchangeLane and
     * tranAppointedExchangeLane but is never derived from either.
     */
    private String tranExchangeAreaId;
    /**
     * Link to the truck visit details this transaction belongs to. setTranTruckVisit only assigns
     * this field, so any collection held on the visit's side must be kept in step by the caller.
     */
    private TruckVisitDetails tranTruckVisit;
    /**
     * Current and next gate are two independent references. Either may be null, and both may name
     * the same gate, since nothing here compares them.
     */
    private Gate tranGate;
    private Gate tranNextGate;
    /**
     * Facility, complex and yard are three separate references, and nothing here checks that they
     * agree. Of the three, only the yard has a protected setter, so outside code can set the
     * facility and complex but not the yard.
     */
    private Facility tranFacility;
    private Complex tranComplex;
    private Yard tranYard;
    /**
     * An Operator reference, a different type from the ScopedBizUnit operators kept for the Ctr
     * and Chs equipment further down. Setting one never touches the others.
     */
    private Operator tranOperator;
    /**
     * tranTruckingCompany and tranTrkcId are a reference and a text id written by separate
     * setters. Nothing keeps them in step, so a caller that replaces the company must also rewrite
     * tranTrkcId, or readers of the two fields will see different values.
     */
    private TruckingCompany tranTruckingCompany;
    private String tranTrkcId;
    /**
     * Written only through the protected setTranTruckAction. The public getter returns null until
     * something has set it.
     */
    private TruckAction tranTruckAction;
    /**
     * Weights are boxed Doubles so that null can mean "not recorded". Unboxing a null to double
     * throws a NullPointerException, and the same holds for every boxed Double, Long, Integer and
     * Boolean field below. No unit or range is enforced anywhere in this class.
     */
    private Double tranTruckSafeWeight;
    private Double tranTruckTareWeight;
    /**
     * Actual and appointed exchange lanes are two fields, so a transaction can record a lane other
     * than its appointed one. This class stores both and compares neither.
     */
    private ExchangeLane tranExchangeLane;
    private ExchangeLane tranAppointedExchangeLane;
    /**
     * The number of the gate appointment the transaction was made from, as text.
     */
    private String tranAppointmentNbr;
    /**
     * Plain reference to the carrier visit. Nothing here checks it against tranLine, tranUnit or
     * the routing points.
     */
    private CarrierVisit tranCarrierVisit;
    /**
     * Another reference and text id pair. Each setter writes only its own field, so setting
     * tranLine leaves tranLineId as it was, and the reverse.
     */
    private LineOperator tranLine;
    private String tranLineId;
    /**
     * tranUnit, tranUnitId, tranUnitCategory and tranCtrunitGkey are four independent fields.
     * Setting tranUnit fills in none of the others, so a caller that swaps the unit must rewrite
     * them itself.
     */
    private Unit tranUnit;
    private String tranUnitId;
    private UnitCategoryEnum tranUnitCategory;
    /**
     * Order, order item and order number are separate fields. Nothing checks that the item belongs
     * to the order or that tranEqoNbr names it, and the same holds for the height, ISO group and
     * length held for the item.
     */
    private EquipmentOrder tranEqo;
    private EquipmentOrderItem tranEqoItem;
    private String tranEqoNbr;
    /**
     * The accessory type the order item asks for.
     */
    private AtomizedEnum tranEqoAccTypeId;
    /**
     * Three enum dimensions kept for the order item. Each setter stores any value, null included,
     * and none of them reads the order or the item.
     */
    private EquipNominalHeightEnum tranEqoEqHeight;
    private EquipIsoGroupEnum tranEqoEqIsoGroup;
    private EquipNominalLengthEnum tranEqoEqLength;
    /**
     * Release numbers and tranIdoId are free text. No format, length or uniqueness check is made
     * here.
     */
    private String tranImportReleaseNbr;
    private String tranExportReleaseNbr;
    private String tranIdoId;
    /**
     * Bill of lading reference and its number as text. As with the other pairs, each setter writes
     * only its own field.
     */
    private BillOfLading tranBl;
    private String tranBlNbr;
    private BlItem tranBlItem;
    /**
     * Quantity and moved quantity are stored as given and never related here. With 10.0 and 4.0,
     * the remaining 6.0 has to be worked out by the caller, and a moved figure larger than the
     * quantity is stored unchanged.
     */
    private Double tranBlItemQty;
    private Double tranBlItemQtyMoved;
    /**
     * Kept separately from the two quantities. Changing it converts neither of them.
     */
    private BulkUnitEnum tranBlitemBulkUnitEnum;
    /**
     * Cargo service order, its item and its number as text: three fields written independently,
     * with no check that the item belongs to the order.
     */
    private CargoServiceOrder tranCargoServiceOrder;
    private CargoServiceOrderItem tranCargoServiceOrderItem;
    private String tranCargoServiceOrderNbr;
    /**
     * Raw set of TruckTransactionCargoLot.
     */
    private Set tranCargoLots;
    /**
     * Commodity reference, with its code and description held as separate text. Setting the
     * reference fills in neither string.
     */
    private Commodity tranCommodity;
    private String tranCommodityCode;
    private String tranCommodityDescription;
    private PackageType tranPackageType;
    /**
     * A Double whose unit comes only from its name, and nothing here converts it. A cubic metre
     * would be held as 1000000.0, and a value in litres would have to be multiplied by 1000 before
     * storing.
     */
    private Double tranTotalVolumeCm3;
    /**
     * The id of the shipper.
     */
    private String tranShipper;
    /**
     * The id of the consignee.
     */
    private String tranConsignee;
    /**
     * The id of the agent.
     */
    private String tranScAgent;
    /**
     * Origin and destination are free text, separate from the RoutingPoint references that follow.
     * Nothing here resolves one into the other.
     */
    private String tranOrigin;
    private String tranDestination;
    /**
     * Load point, three discharge points and one optional point are independent references, and
     * any of them may be null. The order of the discharge points is kept only by which field a
     * caller writes.
     */
    private RoutingPoint tranLoadPoint;
    private RoutingPoint tranDischargePoint1;
    private RoutingPoint tranDischargePoint2;
    /**
     * setTranDischargePoint3 is protected, while the setters for the first two discharge points
     * are public. Code outside the package and its subclasses can therefore set only the first
     * two.
     */
    private RoutingPoint tranDischargePoint3;
    private RoutingPoint tranOptionalPod1;
    /**
     * Free-text group id. Nothing here groups transactions by it.
     */
    private String tranGroupId;
    /**
     * tranCtrNbr, tranCtrNbrAssigned and tranCtrNbrProvided are three separate strings with no
     * rule between them. tranCtrNbrProvided and tranCtrNbrDataSource have protected setters, so
     * outside code can read them but not write them.
     */
    private String tranCtrNbr;
    private String tranCtrNbrAssigned;
    private String tranCtrNbrProvided;
    private DataSourceEnum tranCtrNbrDataSource;
    /**
     * Container reference. Setting it leaves tranCtrNbr, tranCtrTypeId and the Ctr owner and
     * operator fields as they were.
     */
    private Container tranContainer;
    private String tranCtrTypeId;
    /**
     * Operator and owner are ScopedBizUnit references. setTranCtrOwner is protected while
     * setTranCtrOwnerId is public, so outside code can change the text id but not the reference,
     * and the two are not kept in step.
     */
    private ScopedBizUnit tranCtrOperator;
    private ScopedBizUnit tranCtrOwner;
    private String tranCtrOwnerId;
    private FreightKindEnum tranCtrFreightKind;
    /**
     * Gross, net, safe, tare and VGM weights are five unrelated Doubles. Storing a gross of
     * 30000.0 and a tare of 4000.0 does not set net to 26000.0; net keeps whatever was last
     * written, or null if nothing was.
     */
    private Double tranCtrGrossWeight;
    private Double tranCtrNetWeight;
    private Double tranCtrSafeWeight;
    private Double tranCtrTareWeight;
    private Double tranCtrVGMWeight;
    /**
     * Free text stored beside tranCtrVGMWeight. Neither field is checked against the other.
     */
    private String tranCtrVGMEntity;
    /**
     * java.util.Date is mutable, and the getter returns this same instance. Changing the returned
     * object therefore changes the stored date. The setter is protected.
     */
    private Date tranCtrBuildDate;
    /**
     * Condition and MnrStatus are plain references with public setters. Nothing here relates them
     * to the damage fields.
     */
    private EquipCondition tranCtrCondition;
    private MnrStatus tranCtrMnrStatus;
    private DoorDirectionEnum tranCtrDoorDirection;
    /**
     * The damaged flag and the damages object are independent. A TRUE flag with a null tranCtrDmg
     * can be stored, and so can a FALSE flag with damages, since neither setter touches the other
     * field.
     */
    private Boolean tranCtrIsDamaged;
    private UnitEquipDamages tranCtrDmg;
    /**
     * This flag is not derived from the four seal number fields further down. Setting a seal
     * number leaves it unchanged.
     */
    private Boolean tranCtrIsSealed;
    /**
     * Position and its wheeled flag have protected setters, whereas setTranChsPosition is public.
     * Only this package and its subclasses can move the Ctr position.
     */
    private LocPosition tranCtrPosition;
    private Boolean tranCtrPositionIsWheeled;
    /**
     * Truck position is an Integer and ticket position id is text. They are written independently,
     * and no range is checked for the Integer.
     */
    private Integer tranCtrTruckPosition;
    private String tranCtrTicketPosId;
    /**
     * Distance in whole millimetres, going by its name. A caller holding 1525.6 must round it
     * before storing, because the field is a Long. It is written only through the protected
     * setter.
     */
    private Long tranCtrCenterToChassisBackMm;
    /**
     * A raw key value, not a reference. Nothing here loads or checks the row it names, and it is
     * set independently of tranUnit and tranUnitId.
     */
    private Long tranCtrunitGkey;
    /**
     * The Ctr accessory group is a reference, number, type id, operator, owner, owner id, tare,
     * damages and fuel level, each written on its own. The operator, owner and owner id setters
     * are protected; the rest are public.
     */
    private Accessory tranCtrAccessory;
    private String tranCtrAccNbr;
    private String tranCtrAccTypeId;
    private ScopedBizUnit tranCtrAccOperator;
    private ScopedBizUnit tranCtrAccOwner;
    private String tranCtrAccOwnerId;
    private Double tranCtrAccTareWeight;
    private UnitEquipDamages tranCtrAccDamage;
    /**
     * This fuel level is a String, while tranReeferFuelLevel is a Double, so the two cannot be
     * compared without parsing.
     */
    private String tranCtrAccFuelLevel;
    /**
     * Chassis reference. Setting it leaves the Chs number, type id, owner and other Chs fields
     * unchanged.
     */
    private Chassis tranChassis;
    /**
     * Number, assigned number and data source follow the Ctr trio, but here only the data source
     * setter is protected. The number and assigned number can be written from outside.
     */
    private String tranChsNbr;
    private String tranChsNbrAssigned;
    private DataSourceEnum tranChsNbrDataSource;
    private String tranChsTypeId;
    /**
     * Three-state flag: null, TRUE or FALSE. A test written as if (getTranChsIsOwners()) throws a
     * NullPointerException when the flag was never set.
     */
    private Boolean tranChsIsOwners;
    private String tranChsLicenseNbr;
    /**
     * Unlike the Ctr owner, the Chs owner reference has a public setter, as does its owner id.
     * Neither setter updates the other field.
     */
    private ScopedBizUnit tranChsOperator;
    private ScopedBizUnit tranChsOwner;
    private String tranChsOwnerId;
    /**
     * Safe and tare weights are independent Doubles. Nothing sums them with the Ctr weights or
     * compares them with tranScaleWeight.
     */
    private Double tranChsSafeWeight;
    private Double tranChsTareWeight;
    /**
     * As with the Ctr fields, the damaged flag and the damages object are written separately and
     * never checked against each other.
     */
    private Boolean tranChsIsDamaged;
    private UnitEquipDamages tranChsDmg;
    private LocPosition tranChsPosition;
    /**
     * A raw key value kept apart from tranChassis and tranUnit. Nothing here resolves or validates
     * it.
     */
    private Long tranChsunitGkey;
    /**
     * The Chs accessory group matches the Ctr one. The operator, owner and owner id setters are
     * protected, and the others are public.
     */
    private Accessory tranChsAccessory;
    private String tranChsAccNbr;
    private String tranChsAccTypeId;
    private ScopedBizUnit tranChsAccOperator;
    private ScopedBizUnit tranChsAccOwner;
    private String tranChsAccOwnerId;
    private Double tranChsAccTareWeight;
    private UnitEquipDamages tranChsAccDamage;
    private String tranChsAccFuelLevel;
    /**
     * Grade, feature, material and tank rails are stored once for the transaction, not per
     * equipment. Nothing here says whether they apply to the Ctr or the Chs equipment.
     */
    private EquipGrade tranEqGrade;
    private EquipFeature tranEqFtr;
    private EquipMaterialEnum tranMaterial;
    private TankRailTypeEnum tranTankRails;
    /**
     * The CSC date as reported, plain text.
     */
    private String tranCscDate;
    /**
     * The hazard flag, the checked flag and the Hazards object are independent. Setting tranHaz
     * does not set tranIsHazard, and clearing the flag leaves tranHaz in place.
     */
    private Boolean tranIsHazard;
    private Boolean tranIsHazardChecked;
    private Hazards tranHaz;
    /**
     * Placarded and placarded-ok flags are not derived from the tranPlacards set. Either flag can
     * be TRUE while the set is empty or null.
     */
    private Boolean tranIsPlacarded;
    private Boolean tranIsPlacardedOk;
    /**
     * Raw set of TransactionPlacard.
     */
    private Set tranPlacards;
    /**
     * The out-of-gauge flag is not tied to the extents. Extents may be stored while the flag is
     * FALSE or null.
     */
    private Boolean tranIsOog;
    /**
     * Out-of-gauge extents are whole numbers.
     */
    private Long tranOogFront;
    /**
     * Each side is a separate nullable Long. Null means no extent was recorded on that side, which
     * is not the same as 0.
     */
    private Long tranOogBack;
    private Long tranOogLeft;
    private Long tranOogRight;
    private Long tranOogTop;
    /**
     * Three-state flag, set and read only through its accessors. Nothing here derives it from the
     * hazard or out-of-gauge fields.
     */
    private Boolean tranIsXrayRequired;
    /**
     * Required, observed and set temperatures are three independent Doubles. No difference or
     * tolerance is computed here, so a required -18.0 and an observed -12.0 are simply stored side
     * by side.
     */
    private Double tranTempRequired;
    private Double tranTempObserved;
    private Double tranTempSetting;
    /**
     * Vent values are plain Doubles. tranVentUnit is held separately, and changing it does not
     * rescale tranVentRequired or tranVentSetting.
     */
    private Double tranVentRequired;
    private Double tranVentSetting;
    private VentUnitEnum tranVentUnit;
    /**
     * Humidity, O2 and CO2 requirements are unrelated nullable Doubles. No range, such as 0 to
     * 100, is checked.
     */
    private Double tranHumidityRequired;
    private Double tranO2Required;
    private Double tranCo2Required;
    /**
     * Fault code is text, while fuel level and hours are Doubles. None of them is compared with
     * the temperature or vent values.
     */
    private String tranReeferFaultCode;
    private Double tranReeferFuelLevel;
    private Double tranReeferHours;
    /**
     * The four seal slots are filled independently and nothing compacts them. A second seal can be
     * present while the first is null.
     */
    private String tranSealNbr1;
    private String tranSealNbr2;
    private String tranSealNbr3;
    private String tranSealNbr4;
    /**
     * A single Double, not compared here with the sum of the truck, Ctr and Chs weights.
     */
    private Double tranScaleWeight;
    /**
     * The direct and bundled flags are independent. tranIsBundled is not derived from the
     * tranBundle set, so it can be TRUE while the set is empty.
     */
    private Boolean tranIsDirect;
    private Boolean tranIsBundled;
    /**
     * Raw set of TruckTransactionBundle.
     */
    private Set tranBundle;
    /**
     * Three-state confirmation flag. No status change happens when it is set.
     */
    private Boolean tranIsConfirmed;
    /**
     * Raw set of the cargo damages.
     */
    private Set tranCrgDmg;
    /**
     * Three ShandId slots of plain text, each written independently and never compared.
     */
    private String tranShandId;
    private String tranShandId2;
    private String tranShandId3;
    /**
     * Free-text values with public setters. No format is checked.
     */
    private String tranMilitaryVNbr;
    private String tranMilitaryTcn;
    /**
     * Free text stored as given. Nothing in this class compares it with any other value.
     */
    private String tranPinNbr;
    /**
     * Terminal, trade and che ids are text, not references, so nothing here checks that they name
     * anything that exists.
     */
    private String tranTerminalId;
    private String tranTradeId;
    private String tranCheId;
    /**
     * Cancel code text and the CancelReason reference are written separately. setTranCancelReason
     * is protected while setTranCancelCode is public, so outside code can set the code but not the
     * reason.
     */
    private String tranCancelCode;
    private CancelReason tranCancelReason;
    /**
     * Trouble text, trouble status and the had-trouble flag are three independent fields. Setting
     * the text raises no flag and changes no status.
     */
    private String tranTrouble;
    /**
     * One of the trouble status keys of RoadAppAtom ("QUEUE", "IN PROGRESS", "RESOLVED").
     */
    private String tranTroubleStatus;
    private Boolean tranHadTrouble;
    /**
     * A mutable Date returned by reference, like every Date field here. It is not set when the
     * status or trouble status changes.
     */
    private Date tranHandled;
    /**
     * Written only through the protected setter, so outside code can read this flag but not set
     * it.
     */
    private Boolean tranWasAutoClosed;
    /**
     * The has-documents flag is not derived from tranDocuments. It can be TRUE while the set is
     * empty or null, and its setter is protected.
     */
    private Boolean tranHasDocuments;
    /**
     * Raw set of Document.
     */
    private Set tranDocuments;
    /**
     * Raw set of TruckTransactionStage.
     */
    private Set tranStages;
    private String tranNotes;
    /**
     * The audit fields are plain values. Nothing in this class stamps the created or changed time
     * or user, so they hold whatever a caller last set.
     */
    private Date tranCreated;
    private String tranCreator;
    private Date tranChanged;
    private String tranChanger;
    /**
     * Eight flex strings and four flex dates with no meaning fixed here. Any text or date, null
     * included, is stored unchanged.
     */
    private String tranFlexString01;
    private String tranFlexString02;
    private String tranFlexString03;
    private String tranFlexString04;
    private String tranFlexString05;
    private String tranFlexString06;
    private String tranFlexString07;
    private String tranFlexString08;
    private Date tranFlexDate01;
    private Date tranFlexDate02;
    private Date tranFlexDate03;
    private Date tranFlexDate04;
    /**
     * Fifteen unit flex strings, set and read one by one. Nothing here copies them to or from
     * tranUnit.
     */
    private String tranUnitFlexString01;
    private String tranUnitFlexString02;
    private String tranUnitFlexString03;
    private String tranUnitFlexString04;
    private String tranUnitFlexString05;
    private String tranUnitFlexString06;
    private String tranUnitFlexString07;
    private String tranUnitFlexString08;
    private String tranUnitFlexString09;
    private String tranUnitFlexString10;
    private String tranUnitFlexString11;
    private String tranUnitFlexString12;
    private String tranUnitFlexString13;
    private String tranUnitFlexString14;
    private String tranUnitFlexString15;
    /**
     * Ten Ufv flex strings and four Ufv flex dates, kept the same way as the other flex groups and
     * unrelated to them.
     */
    private String tranUfvFlexString01;
    private String tranUfvFlexString02;
    private String tranUfvFlexString03;
    private String tranUfvFlexString04;
    private String tranUfvFlexString05;
    private String tranUfvFlexString06;
    private String tranUfvFlexString07;
    private String tranUfvFlexString08;
    private String tranUfvFlexString09;
    private String tranUfvFlexString10;
    private Date tranUfvFlexDate01;
    private Date tranUfvFlexDate02;
    private Date tranUfvFlexDate03;
    private Date tranUfvFlexDate04;

    /**
     * Returns the Long key widened to Serializable, or null while no key is set. It reads through
     * getTranGkey, so a subclass that overrides the getter supplies the key.
     */
    public Serializable getPrimaryKey() {
        return getTranGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        // Checked first, so an instance with no key still equals itself: a.equals(a) is true even
        // while tranGkey is null.
        if (this == inOther) {
            return true;
        }
        // The key is read through the getter on both sides, not through the fields. A subclass
        // that overrides getTranGkey is therefore compared by the key it reports.
        Object key = getTranGkey();
        // A null own key gives false, and so does any argument that is not a TruckTransactionHbr,
        // null included. Because instanceof accepts any subclass, two different concrete
        // subclasses with the same key count as equal.
        if (key == null || !(inOther instanceof TruckTransactionHbr)) {
            return false;
        }
        // Two separately loaded objects with key 42L are equal, and keys 42L and 43L are not. An
        // argument whose key is null gives false against key 42L, because Long.equals(null) is
        // false.
        return key.equals(((TruckTransactionHbr) inOther).getTranGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getTranGkey();
        // Before setTranGkey(42L) the result is the identity hash. Afterwards it is
        // Long.valueOf(42L).hashCode(), which is 42, so two equal instances with that key hash
        // alike.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getTranGkey() {
        return tranGkey;
    }

    /**
     * Changing the key changes equals and hashCode at once. An instance already held in a HashSet
     * or HashMap stays filed under its old hash, even when one non-null key is replaced by
     * another.
     */
    public void setTranGkey(Long inTranGkey) {
        tranGkey = inTranGkey;
    }

    public Long getTranNbr() {
        return tranNbr;
    }

    public void setTranNbr(Long inTranNbr) {
        tranNbr = inTranNbr;
    }

    public Integer getTranSeqNbr() {
        return tranSeqNbr;
    }

    public void setTranSeqNbr(Integer inTranSeqNbr) {
        tranSeqNbr = inTranSeqNbr;
    }

    public Long getTranSeqWithinFacility() {
        return tranSeqWithinFacility;
    }

    protected void setTranSeqWithinFacility(Long inTranSeqWithinFacility) {
        tranSeqWithinFacility = inTranSeqWithinFacility;
    }

    public TranSubTypeEnum getTranSubType() {
        return tranSubType;
    }

    public void setTranSubType(TranSubTypeEnum inTranSubType) {
        tranSubType = inTranSubType;
    }

    public TranStatusEnum getTranStatus() {
        return tranStatus;
    }

    public void setTranStatus(TranStatusEnum inTranStatus) {
        tranStatus = inTranStatus;
    }

    public String getTranStageId() {
        return tranStageId;
    }

    public void setTranStageId(String inTranStageId) {
        tranStageId = inTranStageId;
    }

    public String getTranNextStageId() {
        return tranNextStageId;
    }

    public void setTranNextStageId(String inTranNextStageId) {
        tranNextStageId = inTranNextStageId;
    }

    public String getTranExchangeAreaId() {
        return tranExchangeAreaId;
    }

    public void setTranExchangeAreaId(String inTranExchangeAreaId) {
        tranExchangeAreaId = inTranExchangeAreaId;
    }

    public TruckVisitDetails getTranTruckVisit() {
        return tranTruckVisit;
    }

    public void setTranTruckVisit(TruckVisitDetails inTranTruckVisit) {
        tranTruckVisit = inTranTruckVisit;
    }

    public Gate getTranGate() {
        return tranGate;
    }

    public void setTranGate(Gate inTranGate) {
        tranGate = inTranGate;
    }

    public Gate getTranNextGate() {
        return tranNextGate;
    }

    public void setTranNextGate(Gate inTranNextGate) {
        tranNextGate = inTranNextGate;
    }

    public Facility getTranFacility() {
        return tranFacility;
    }

    public void setTranFacility(Facility inTranFacility) {
        tranFacility = inTranFacility;
    }

    public Complex getTranComplex() {
        return tranComplex;
    }

    public void setTranComplex(Complex inTranComplex) {
        tranComplex = inTranComplex;
    }

    public Yard getTranYard() {
        return tranYard;
    }

    protected void setTranYard(Yard inTranYard) {
        tranYard = inTranYard;
    }

    public Operator getTranOperator() {
        return tranOperator;
    }

    public void setTranOperator(Operator inTranOperator) {
        tranOperator = inTranOperator;
    }

    public TruckingCompany getTranTruckingCompany() {
        return tranTruckingCompany;
    }

    public void setTranTruckingCompany(TruckingCompany inTranTruckingCompany) {
        tranTruckingCompany = inTranTruckingCompany;
    }

    public String getTranTrkcId() {
        return tranTrkcId;
    }

    public void setTranTrkcId(String inTranTrkcId) {
        tranTrkcId = inTranTrkcId;
    }

    public TruckAction getTranTruckAction() {
        return tranTruckAction;
    }

    protected void setTranTruckAction(TruckAction inTranTruckAction) {
        tranTruckAction = inTranTruckAction;
    }

    public Double getTranTruckSafeWeight() {
        return tranTruckSafeWeight;
    }

    protected void setTranTruckSafeWeight(Double inTranTruckSafeWeight) {
        tranTruckSafeWeight = inTranTruckSafeWeight;
    }

    public Double getTranTruckTareWeight() {
        return tranTruckTareWeight;
    }

    public void setTranTruckTareWeight(Double inTranTruckTareWeight) {
        tranTruckTareWeight = inTranTruckTareWeight;
    }

    public ExchangeLane getTranExchangeLane() {
        return tranExchangeLane;
    }

    public void setTranExchangeLane(ExchangeLane inTranExchangeLane) {
        tranExchangeLane = inTranExchangeLane;
    }

    public ExchangeLane getTranAppointedExchangeLane() {
        return tranAppointedExchangeLane;
    }

    public void setTranAppointedExchangeLane(ExchangeLane inTranAppointedExchangeLane) {
        tranAppointedExchangeLane = inTranAppointedExchangeLane;
    }

    public String getTranAppointmentNbr() {
        return tranAppointmentNbr;
    }

    public void setTranAppointmentNbr(String inTranAppointmentNbr) {
        tranAppointmentNbr = inTranAppointmentNbr;
    }

    public CarrierVisit getTranCarrierVisit() {
        return tranCarrierVisit;
    }

    public void setTranCarrierVisit(CarrierVisit inTranCarrierVisit) {
        tranCarrierVisit = inTranCarrierVisit;
    }

    public LineOperator getTranLine() {
        return tranLine;
    }

    public void setTranLine(LineOperator inTranLine) {
        tranLine = inTranLine;
    }

    public String getTranLineId() {
        return tranLineId;
    }

    public void setTranLineId(String inTranLineId) {
        tranLineId = inTranLineId;
    }

    public Unit getTranUnit() {
        return tranUnit;
    }

    public void setTranUnit(Unit inTranUnit) {
        tranUnit = inTranUnit;
    }

    public String getTranUnitId() {
        return tranUnitId;
    }

    public void setTranUnitId(String inTranUnitId) {
        tranUnitId = inTranUnitId;
    }

    public UnitCategoryEnum getTranUnitCategory() {
        return tranUnitCategory;
    }

    public void setTranUnitCategory(UnitCategoryEnum inTranUnitCategory) {
        tranUnitCategory = inTranUnitCategory;
    }

    public EquipmentOrder getTranEqo() {
        return tranEqo;
    }

    public void setTranEqo(EquipmentOrder inTranEqo) {
        tranEqo = inTranEqo;
    }

    public EquipmentOrderItem getTranEqoItem() {
        return tranEqoItem;
    }

    public void setTranEqoItem(EquipmentOrderItem inTranEqoItem) {
        tranEqoItem = inTranEqoItem;
    }

    public String getTranEqoNbr() {
        return tranEqoNbr;
    }

    public void setTranEqoNbr(String inTranEqoNbr) {
        tranEqoNbr = inTranEqoNbr;
    }

    /**
     * Returns an AtomizedEnum, not a String like tranCtrAccTypeId and tranChsAccTypeId, so
     * comparing it with them needs a conversion by the caller.
     */
    public AtomizedEnum getTranEqoAccTypeId() {
        return tranEqoAccTypeId;
    }

    public void setTranEqoAccTypeId(AtomizedEnum inTranEqoAccTypeId) {
        tranEqoAccTypeId = inTranEqoAccTypeId;
    }

    public EquipNominalHeightEnum getTranEqoEqHeight() {
        return tranEqoEqHeight;
    }

    public void setTranEqoEqHeight(EquipNominalHeightEnum inTranEqoEqHeight) {
        tranEqoEqHeight = inTranEqoEqHeight;
    }

    public EquipIsoGroupEnum getTranEqoEqIsoGroup() {
        return tranEqoEqIsoGroup;
    }

    public void setTranEqoEqIsoGroup(EquipIsoGroupEnum inTranEqoEqIsoGroup) {
        tranEqoEqIsoGroup = inTranEqoEqIsoGroup;
    }

    public EquipNominalLengthEnum getTranEqoEqLength() {
        return tranEqoEqLength;
    }

    public void setTranEqoEqLength(EquipNominalLengthEnum inTranEqoEqLength) {
        tranEqoEqLength = inTranEqoEqLength;
    }

    public String getTranImportReleaseNbr() {
        return tranImportReleaseNbr;
    }

    public void setTranImportReleaseNbr(String inTranImportReleaseNbr) {
        tranImportReleaseNbr = inTranImportReleaseNbr;
    }

    public String getTranExportReleaseNbr() {
        return tranExportReleaseNbr;
    }

    public void setTranExportReleaseNbr(String inTranExportReleaseNbr) {
        tranExportReleaseNbr = inTranExportReleaseNbr;
    }

    public String getTranIdoId() {
        return tranIdoId;
    }

    public void setTranIdoId(String inTranIdoId) {
        tranIdoId = inTranIdoId;
    }

    public BillOfLading getTranBl() {
        return tranBl;
    }

    public void setTranBl(BillOfLading inTranBl) {
        tranBl = inTranBl;
    }

    public String getTranBlNbr() {
        return tranBlNbr;
    }

    public void setTranBlNbr(String inTranBlNbr) {
        tranBlNbr = inTranBlNbr;
    }

    public BlItem getTranBlItem() {
        return tranBlItem;
    }

    public void setTranBlItem(BlItem inTranBlItem) {
        tranBlItem = inTranBlItem;
    }

    public Double getTranBlItemQty() {
        return tranBlItemQty;
    }

    public void setTranBlItemQty(Double inTranBlItemQty) {
        tranBlItemQty = inTranBlItemQty;
    }

    public Double getTranBlItemQtyMoved() {
        return tranBlItemQtyMoved;
    }

    public void setTranBlItemQtyMoved(Double inTranBlItemQtyMoved) {
        tranBlItemQtyMoved = inTranBlItemQtyMoved;
    }

    public BulkUnitEnum getTranBlitemBulkUnitEnum() {
        return tranBlitemBulkUnitEnum;
    }

    public void setTranBlitemBulkUnitEnum(BulkUnitEnum inTranBlitemBulkUnitEnum) {
        tranBlitemBulkUnitEnum = inTranBlitemBulkUnitEnum;
    }

    public CargoServiceOrder getTranCargoServiceOrder() {
        return tranCargoServiceOrder;
    }

    public void setTranCargoServiceOrder(CargoServiceOrder inTranCargoServiceOrder) {
        tranCargoServiceOrder = inTranCargoServiceOrder;
    }

    public CargoServiceOrderItem getTranCargoServiceOrderItem() {
        return tranCargoServiceOrderItem;
    }

    public void setTranCargoServiceOrderItem(CargoServiceOrderItem inTranCargoServiceOrderItem) {
        tranCargoServiceOrderItem = inTranCargoServiceOrderItem;
    }

    public String getTranCargoServiceOrderNbr() {
        return tranCargoServiceOrderNbr;
    }

    public void setTranCargoServiceOrderNbr(String inTranCargoServiceOrderNbr) {
        tranCargoServiceOrderNbr = inTranCargoServiceOrderNbr;
    }

    /**
     * Returns the stored raw Set itself. Its elements come back as Object and need a cast, and
     * changes made through the returned set alter this entity's own collection.
     */
    public Set getTranCargoLots() {
        return tranCargoLots;
    }

    /**
     * Protected, so only this package and its subclasses can replace the collection. The given set
     * is stored as is, without a copy.
     */
    protected void setTranCargoLots(Set inTranCargoLots) {
        tranCargoLots = inTranCargoLots;
    }

    public Commodity getTranCommodity() {
        return tranCommodity;
    }

    public void setTranCommodity(Commodity inTranCommodity) {
        tranCommodity = inTranCommodity;
    }

    public String getTranCommodityCode() {
        return tranCommodityCode;
    }

    public void setTranCommodityCode(String inTranCommodityCode) {
        tranCommodityCode = inTranCommodityCode;
    }

    public String getTranCommodityDescription() {
        return tranCommodityDescription;
    }

    public void setTranCommodityDescription(String inTranCommodityDescription) {
        tranCommodityDescription = inTranCommodityDescription;
    }

    public PackageType getTranPackageType() {
        return tranPackageType;
    }

    public void setTranPackageType(PackageType inTranPackageType) {
        tranPackageType = inTranPackageType;
    }

    public Double getTranTotalVolumeCm3() {
        return tranTotalVolumeCm3;
    }

    public void setTranTotalVolumeCm3(Double inTranTotalVolumeCm3) {
        tranTotalVolumeCm3 = inTranTotalVolumeCm3;
    }

    public String getTranShipper() {
        return tranShipper;
    }

    public void setTranShipper(String inTranShipper) {
        tranShipper = inTranShipper;
    }

    public String getTranConsignee() {
        return tranConsignee;
    }

    public void setTranConsignee(String inTranConsignee) {
        tranConsignee = inTranConsignee;
    }

    public String getTranScAgent() {
        return tranScAgent;
    }

    public void setTranScAgent(String inTranScAgent) {
        tranScAgent = inTranScAgent;
    }

    public String getTranOrigin() {
        return tranOrigin;
    }

    public void setTranOrigin(String inTranOrigin) {
        tranOrigin = inTranOrigin;
    }

    public String getTranDestination() {
        return tranDestination;
    }

    public void setTranDestination(String inTranDestination) {
        tranDestination = inTranDestination;
    }

    public RoutingPoint getTranLoadPoint() {
        return tranLoadPoint;
    }

    public void setTranLoadPoint(RoutingPoint inTranLoadPoint) {
        tranLoadPoint = inTranLoadPoint;
    }

    public RoutingPoint getTranDischargePoint1() {
        return tranDischargePoint1;
    }

    public void setTranDischargePoint1(RoutingPoint inTranDischargePoint1) {
        tranDischargePoint1 = inTranDischargePoint1;
    }

    public RoutingPoint getTranDischargePoint2() {
        return tranDischargePoint2;
    }

    public void setTranDischargePoint2(RoutingPoint inTranDischargePoint2) {
        tranDischargePoint2 = inTranDischargePoint2;
    }

    public RoutingPoint getTranDischargePoint3() {
        return tranDischargePoint3;
    }

    protected void setTranDischargePoint3(RoutingPoint inTranDischargePoint3) {
        tranDischargePoint3 = inTranDischargePoint3;
    }

    public RoutingPoint getTranOptionalPod1() {
        return tranOptionalPod1;
    }

    public void setTranOptionalPod1(RoutingPoint inTranOptionalPod1) {
        tranOptionalPod1 = inTranOptionalPod1;
    }

    public String getTranGroupId() {
        return tranGroupId;
    }

    public void setTranGroupId(String inTranGroupId) {
        tranGroupId = inTranGroupId;
    }

    public String getTranCtrNbr() {
        return tranCtrNbr;
    }

    public void setTranCtrNbr(String inTranCtrNbr) {
        tranCtrNbr = inTranCtrNbr;
    }

    public String getTranCtrNbrAssigned() {
        return tranCtrNbrAssigned;
    }

    public void setTranCtrNbrAssigned(String inTranCtrNbrAssigned) {
        tranCtrNbrAssigned = inTranCtrNbrAssigned;
    }

    public String getTranCtrNbrProvided() {
        return tranCtrNbrProvided;
    }

    protected void setTranCtrNbrProvided(String inTranCtrNbrProvided) {
        tranCtrNbrProvided = inTranCtrNbrProvided;
    }

    public DataSourceEnum getTranCtrNbrDataSource() {
        return tranCtrNbrDataSource;
    }

    protected void setTranCtrNbrDataSource(DataSourceEnum inTranCtrNbrDataSource) {
        tranCtrNbrDataSource = inTranCtrNbrDataSource;
    }

    public Container getTranContainer() {
        return tranContainer;
    }

    /**
     * Stores only the reference. tranCtrNbr, tranCtrTypeId and the Ctr weights keep their old
     * values until written separately.
     */
    public void setTranContainer(Container inTranContainer) {
        tranContainer = inTranContainer;
    }

    public String getTranCtrTypeId() {
        return tranCtrTypeId;
    }

    public void setTranCtrTypeId(String inTranCtrTypeId) {
        tranCtrTypeId = inTranCtrTypeId;
    }

    public ScopedBizUnit getTranCtrOperator() {
        return tranCtrOperator;
    }

    public void setTranCtrOperator(ScopedBizUnit inTranCtrOperator) {
        tranCtrOperator = inTranCtrOperator;
    }

    public ScopedBizUnit getTranCtrOwner() {
        return tranCtrOwner;
    }

    protected void setTranCtrOwner(ScopedBizUnit inTranCtrOwner) {
        tranCtrOwner = inTranCtrOwner;
    }

    public String getTranCtrOwnerId() {
        return tranCtrOwnerId;
    }

    /**
     * Public, unlike setTranCtrOwner. Writing a new owner id leaves the tranCtrOwner reference
     * pointing at the previous owner.
     */
    public void setTranCtrOwnerId(String inTranCtrOwnerId) {
        tranCtrOwnerId = inTranCtrOwnerId;
    }

    public FreightKindEnum getTranCtrFreightKind() {
        return tranCtrFreightKind;
    }

    public void setTranCtrFreightKind(FreightKindEnum inTranCtrFreightKind) {
        tranCtrFreightKind = inTranCtrFreightKind;
    }

    public Double getTranCtrGrossWeight() {
        return tranCtrGrossWeight;
    }

    public void setTranCtrGrossWeight(Double inTranCtrGrossWeight) {
        tranCtrGrossWeight = inTranCtrGrossWeight;
    }

    public Double getTranCtrNetWeight() {
        return tranCtrNetWeight;
    }

    public void setTranCtrNetWeight(Double inTranCtrNetWeight) {
        tranCtrNetWeight = inTranCtrNetWeight;
    }

    public Double getTranCtrSafeWeight() {
        return tranCtrSafeWeight;
    }

    public void setTranCtrSafeWeight(Double inTranCtrSafeWeight) {
        tranCtrSafeWeight = inTranCtrSafeWeight;
    }

    public Double getTranCtrTareWeight() {
        return tranCtrTareWeight;
    }

    public void setTranCtrTareWeight(Double inTranCtrTareWeight) {
        tranCtrTareWeight = inTranCtrTareWeight;
    }

    public Double getTranCtrVGMWeight() {
        return tranCtrVGMWeight;
    }

    public void setTranCtrVGMWeight(Double inTranCtrVGMWeight) {
        tranCtrVGMWeight = inTranCtrVGMWeight;
    }

    public String getTranCtrVGMEntity() {
        return tranCtrVGMEntity;
    }

    public void setTranCtrVGMEntity(String inTranCtrVGMEntity) {
        tranCtrVGMEntity = inTranCtrVGMEntity;
    }

    public Date getTranCtrBuildDate() {
        return tranCtrBuildDate;
    }

    protected void setTranCtrBuildDate(Date inTranCtrBuildDate) {
        tranCtrBuildDate = inTranCtrBuildDate;
    }

    public EquipCondition getTranCtrCondition() {
        return tranCtrCondition;
    }

    public void setTranCtrCondition(EquipCondition inTranCtrCondition) {
        tranCtrCondition = inTranCtrCondition;
    }

    public MnrStatus getTranCtrMnrStatus() {
        return tranCtrMnrStatus;
    }

    public void setTranCtrMnrStatus(MnrStatus inTranCtrMnrStatus) {
        tranCtrMnrStatus = inTranCtrMnrStatus;
    }

    public DoorDirectionEnum getTranCtrDoorDirection() {
        return tranCtrDoorDirection;
    }

    public void setTranCtrDoorDirection(DoorDirectionEnum inTranCtrDoorDirection) {
        tranCtrDoorDirection = inTranCtrDoorDirection;
    }

    public Boolean getTranCtrIsDamaged() {
        return tranCtrIsDamaged;
    }

    public void setTranCtrIsDamaged(Boolean inTranCtrIsDamaged) {
        tranCtrIsDamaged = inTranCtrIsDamaged;
    }

    public UnitEquipDamages getTranCtrDmg() {
        return tranCtrDmg;
    }

    public void setTranCtrDmg(UnitEquipDamages inTranCtrDmg) {
        tranCtrDmg = inTranCtrDmg;
    }

    public Boolean getTranCtrIsSealed() {
        return tranCtrIsSealed;
    }

    public void setTranCtrIsSealed(Boolean inTranCtrIsSealed) {
        tranCtrIsSealed = inTranCtrIsSealed;
    }

    public LocPosition getTranCtrPosition() {
        return tranCtrPosition;
    }

    protected void setTranCtrPosition(LocPosition inTranCtrPosition) {
        tranCtrPosition = inTranCtrPosition;
    }

    public Boolean getTranCtrPositionIsWheeled() {
        return tranCtrPositionIsWheeled;
    }

    protected void setTranCtrPositionIsWheeled(Boolean inTranCtrPositionIsWheeled) {
        tranCtrPositionIsWheeled = inTranCtrPositionIsWheeled;
    }

    public Integer getTranCtrTruckPosition() {
        return tranCtrTruckPosition;
    }

    public void setTranCtrTruckPosition(Integer inTranCtrTruckPosition) {
        tranCtrTruckPosition = inTranCtrTruckPosition;
    }

    public String getTranCtrTicketPosId() {
        return tranCtrTicketPosId;
    }

    public void setTranCtrTicketPosId(String inTranCtrTicketPosId) {
        tranCtrTicketPosId = inTranCtrTicketPosId;
    }

    /**
     * Returns the stored Long unchanged, or null if no distance was recorded. No conversion to
     * other units happens here.
     */
    public Long getTranCtrCenterToChassisBackMm() {
        return tranCtrCenterToChassisBackMm;
    }

    protected void setTranCtrCenterToChassisBackMm(Long inTranCtrCenterToChassisBackMm) {
        tranCtrCenterToChassisBackMm = inTranCtrCenterToChassisBackMm;
    }

    public Long getTranCtrunitGkey() {
        return tranCtrunitGkey;
    }

    public void setTranCtrunitGkey(Long inTranCtrunitGkey) {
        tranCtrunitGkey = inTranCtrunitGkey;
    }

    public Accessory getTranCtrAccessory() {
        return tranCtrAccessory;
    }

    public void setTranCtrAccessory(Accessory inTranCtrAccessory) {
        tranCtrAccessory = inTranCtrAccessory;
    }

    public String getTranCtrAccNbr() {
        return tranCtrAccNbr;
    }

    public void setTranCtrAccNbr(String inTranCtrAccNbr) {
        tranCtrAccNbr = inTranCtrAccNbr;
    }

    public String getTranCtrAccTypeId() {
        return tranCtrAccTypeId;
    }

    public void setTranCtrAccTypeId(String inTranCtrAccTypeId) {
        tranCtrAccTypeId = inTranCtrAccTypeId;
    }

    public ScopedBizUnit getTranCtrAccOperator() {
        return tranCtrAccOperator;
    }

    protected void setTranCtrAccOperator(ScopedBizUnit inTranCtrAccOperator) {
        tranCtrAccOperator = inTranCtrAccOperator;
    }

    public ScopedBizUnit getTranCtrAccOwner() {
        return tranCtrAccOwner;
    }

    protected void setTranCtrAccOwner(ScopedBizUnit inTranCtrAccOwner) {
        tranCtrAccOwner = inTranCtrAccOwner;
    }

    public String getTranCtrAccOwnerId() {
        return tranCtrAccOwnerId;
    }

    protected void setTranCtrAccOwnerId(String inTranCtrAccOwnerId) {
        tranCtrAccOwnerId = inTranCtrAccOwnerId;
    }

    public Double getTranCtrAccTareWeight() {
        return tranCtrAccTareWeight;
    }

    public void setTranCtrAccTareWeight(Double inTranCtrAccTareWeight) {
        tranCtrAccTareWeight = inTranCtrAccTareWeight;
    }

    public UnitEquipDamages getTranCtrAccDamage() {
        return tranCtrAccDamage;
    }

    public void setTranCtrAccDamage(UnitEquipDamages inTranCtrAccDamage) {
        tranCtrAccDamage = inTranCtrAccDamage;
    }

    public String getTranCtrAccFuelLevel() {
        return tranCtrAccFuelLevel;
    }

    public void setTranCtrAccFuelLevel(String inTranCtrAccFuelLevel) {
        tranCtrAccFuelLevel = inTranCtrAccFuelLevel;
    }

    public Chassis getTranChassis() {
        return tranChassis;
    }

    public void setTranChassis(Chassis inTranChassis) {
        tranChassis = inTranChassis;
    }

    public String getTranChsNbr() {
        return tranChsNbr;
    }

    public void setTranChsNbr(String inTranChsNbr) {
        tranChsNbr = inTranChsNbr;
    }

    public String getTranChsNbrAssigned() {
        return tranChsNbrAssigned;
    }

    public void setTranChsNbrAssigned(String inTranChsNbrAssigned) {
        tranChsNbrAssigned = inTranChsNbrAssigned;
    }

    public DataSourceEnum getTranChsNbrDataSource() {
        return tranChsNbrDataSource;
    }

    protected void setTranChsNbrDataSource(DataSourceEnum inTranChsNbrDataSource) {
        tranChsNbrDataSource = inTranChsNbrDataSource;
    }

    public String getTranChsTypeId() {
        return tranChsTypeId;
    }

    public void setTranChsTypeId(String inTranChsTypeId) {
        tranChsTypeId = inTranChsTypeId;
    }

    public Boolean getTranChsIsOwners() {
        return tranChsIsOwners;
    }

    public void setTranChsIsOwners(Boolean inTranChsIsOwners) {
        tranChsIsOwners = inTranChsIsOwners;
    }

    public String getTranChsLicenseNbr() {
        return tranChsLicenseNbr;
    }

    public void setTranChsLicenseNbr(String inTranChsLicenseNbr) {
        tranChsLicenseNbr = inTranChsLicenseNbr;
    }

    public ScopedBizUnit getTranChsOperator() {
        return tranChsOperator;
    }

    public void setTranChsOperator(ScopedBizUnit inTranChsOperator) {
        tranChsOperator = inTranChsOperator;
    }

    public ScopedBizUnit getTranChsOwner() {
        return tranChsOwner;
    }

    public void setTranChsOwner(ScopedBizUnit inTranChsOwner) {
        tranChsOwner = inTranChsOwner;
    }

    public String getTranChsOwnerId() {
        return tranChsOwnerId;
    }

    public void setTranChsOwnerId(String inTranChsOwnerId) {
        tranChsOwnerId = inTranChsOwnerId;
    }

    public Double getTranChsSafeWeight() {
        return tranChsSafeWeight;
    }

    public void setTranChsSafeWeight(Double inTranChsSafeWeight) {
        tranChsSafeWeight = inTranChsSafeWeight;
    }

    public Double getTranChsTareWeight() {
        return tranChsTareWeight;
    }

    public void setTranChsTareWeight(Double inTranChsTareWeight) {
        tranChsTareWeight = inTranChsTareWeight;
    }

    public Boolean getTranChsIsDamaged() {
        return tranChsIsDamaged;
    }

    public void setTranChsIsDamaged(Boolean inTranChsIsDamaged) {
        tranChsIsDamaged = inTranChsIsDamaged;
    }

    public UnitEquipDamages getTranChsDmg() {
        return tranChsDmg;
    }

    public void setTranChsDmg(UnitEquipDamages inTranChsDmg) {
        tranChsDmg = inTranChsDmg;
    }

    public LocPosition getTranChsPosition() {
        return tranChsPosition;
    }

    public void setTranChsPosition(LocPosition inTranChsPosition) {
        tranChsPosition = inTranChsPosition;
    }

    public Long getTranChsunitGkey() {
        return tranChsunitGkey;
    }

    public void setTranChsunitGkey(Long inTranChsunitGkey) {
        tranChsunitGkey = inTranChsunitGkey;
    }

    public Accessory getTranChsAccessory() {
        return tranChsAccessory;
    }

    public void setTranChsAccessory(Accessory inTranChsAccessory) {
        tranChsAccessory = inTranChsAccessory;
    }

    public String getTranChsAccNbr() {
        return tranChsAccNbr;
    }

    public void setTranChsAccNbr(String inTranChsAccNbr) {
        tranChsAccNbr = inTranChsAccNbr;
    }

    public String getTranChsAccTypeId() {
        return tranChsAccTypeId;
    }

    public void setTranChsAccTypeId(String inTranChsAccTypeId) {
        tranChsAccTypeId = inTranChsAccTypeId;
    }

    public ScopedBizUnit getTranChsAccOperator() {
        return tranChsAccOperator;
    }

    protected void setTranChsAccOperator(ScopedBizUnit inTranChsAccOperator) {
        tranChsAccOperator = inTranChsAccOperator;
    }

    public ScopedBizUnit getTranChsAccOwner() {
        return tranChsAccOwner;
    }

    protected void setTranChsAccOwner(ScopedBizUnit inTranChsAccOwner) {
        tranChsAccOwner = inTranChsAccOwner;
    }

    public String getTranChsAccOwnerId() {
        return tranChsAccOwnerId;
    }

    protected void setTranChsAccOwnerId(String inTranChsAccOwnerId) {
        tranChsAccOwnerId = inTranChsAccOwnerId;
    }

    public Double getTranChsAccTareWeight() {
        return tranChsAccTareWeight;
    }

    public void setTranChsAccTareWeight(Double inTranChsAccTareWeight) {
        tranChsAccTareWeight = inTranChsAccTareWeight;
    }

    public UnitEquipDamages getTranChsAccDamage() {
        return tranChsAccDamage;
    }

    public void setTranChsAccDamage(UnitEquipDamages inTranChsAccDamage) {
        tranChsAccDamage = inTranChsAccDamage;
    }

    public String getTranChsAccFuelLevel() {
        return tranChsAccFuelLevel;
    }

    public void setTranChsAccFuelLevel(String inTranChsAccFuelLevel) {
        tranChsAccFuelLevel = inTranChsAccFuelLevel;
    }

    public EquipGrade getTranEqGrade() {
        return tranEqGrade;
    }

    public void setTranEqGrade(EquipGrade inTranEqGrade) {
        tranEqGrade = inTranEqGrade;
    }

    public EquipFeature getTranEqFtr() {
        return tranEqFtr;
    }

    public void setTranEqFtr(EquipFeature inTranEqFtr) {
        tranEqFtr = inTranEqFtr;
    }

    public EquipMaterialEnum getTranMaterial() {
        return tranMaterial;
    }

    public void setTranMaterial(EquipMaterialEnum inTranMaterial) {
        tranMaterial = inTranMaterial;
    }

    public TankRailTypeEnum getTranTankRails() {
        return tranTankRails;
    }

    public void setTranTankRails(TankRailTypeEnum inTranTankRails) {
        tranTankRails = inTranTankRails;
    }

    /**
     * Returns the text exactly as stored. A caller that wants a date must parse it and handle null
     * or unparsable text itself.
     */
    public String getTranCscDate() {
        return tranCscDate;
    }

    public void setTranCscDate(String inTranCscDate) {
        tranCscDate = inTranCscDate;
    }

    public Boolean getTranIsHazard() {
        return tranIsHazard;
    }

    public void setTranIsHazard(Boolean inTranIsHazard) {
        tranIsHazard = inTranIsHazard;
    }

    public Boolean getTranIsHazardChecked() {
        return tranIsHazardChecked;
    }

    public void setTranIsHazardChecked(Boolean inTranIsHazardChecked) {
        tranIsHazardChecked = inTranIsHazardChecked;
    }

    public Hazards getTranHaz() {
        return tranHaz;
    }

    public void setTranHaz(Hazards inTranHaz) {
        tranHaz = inTranHaz;
    }

    public Boolean getTranIsPlacarded() {
        return tranIsPlacarded;
    }

    public void setTranIsPlacarded(Boolean inTranIsPlacarded) {
        tranIsPlacarded = inTranIsPlacarded;
    }

    public Boolean getTranIsPlacardedOk() {
        return tranIsPlacardedOk;
    }

    public void setTranIsPlacardedOk(Boolean inTranIsPlacardedOk) {
        tranIsPlacardedOk = inTranIsPlacardedOk;
    }

    /**
     * Returns the live raw set, so adding or removing placards through it changes this entity. It
     * may be null if nothing was ever set.
     */
    public Set getTranPlacards() {
        return tranPlacards;
    }

    /**
     * Replaces the whole collection with the caller's set. Later changes the caller makes to that
     * set show up here, because no copy is made.
     */
    public void setTranPlacards(Set inTranPlacards) {
        tranPlacards = inTranPlacards;
    }

    public Boolean getTranIsOog() {
        return tranIsOog;
    }

    public void setTranIsOog(Boolean inTranIsOog) {
        tranIsOog = inTranIsOog;
    }

    public Long getTranOogFront() {
        return tranOogFront;
    }

    public void setTranOogFront(Long inTranOogFront) {
        tranOogFront = inTranOogFront;
    }

    public Long getTranOogBack() {
        return tranOogBack;
    }

    public void setTranOogBack(Long inTranOogBack) {
        tranOogBack = inTranOogBack;
    }

    public Long getTranOogLeft() {
        return tranOogLeft;
    }

    public void setTranOogLeft(Long inTranOogLeft) {
        tranOogLeft = inTranOogLeft;
    }

    public Long getTranOogRight() {
        return tranOogRight;
    }

    public void setTranOogRight(Long inTranOogRight) {
        tranOogRight = inTranOogRight;
    }

    public Long getTranOogTop() {
        return tranOogTop;
    }

    public void setTranOogTop(Long inTranOogTop) {
        tranOogTop = inTranOogTop;
    }

    public Boolean getTranIsXrayRequired() {
        return tranIsXrayRequired;
    }

    public void setTranIsXrayRequired(Boolean inTranIsXrayRequired) {
        tranIsXrayRequired = inTranIsXrayRequired;
    }

    public Double getTranTempRequired() {
        return tranTempRequired;
    }

    public void setTranTempRequired(Double inTranTempRequired) {
        tranTempRequired = inTranTempRequired;
    }

    public Double getTranTempObserved() {
        return tranTempObserved;
    }

    public void setTranTempObserved(Double inTranTempObserved) {
        tranTempObserved = inTranTempObserved;
    }

    public Double getTranTempSetting() {
        return tranTempSetting;
    }

    public void setTranTempSetting(Double inTranTempSetting) {
        tranTempSetting = inTranTempSetting;
    }

    public Double getTranVentRequired() {
        return tranVentRequired;
    }

    public void setTranVentRequired(Double inTranVentRequired) {
        tranVentRequired = inTranVentRequired;
    }

    public Double getTranVentSetting() {
        return tranVentSetting;
    }

    public void setTranVentSetting(Double inTranVentSetting) {
        tranVentSetting = inTranVentSetting;
    }

    public VentUnitEnum getTranVentUnit() {
        return tranVentUnit;
    }

    public void setTranVentUnit(VentUnitEnum inTranVentUnit) {
        tranVentUnit = inTranVentUnit;
    }

    public Double getTranHumidityRequired() {
        return tranHumidityRequired;
    }

    public void setTranHumidityRequired(Double inTranHumidityRequired) {
        tranHumidityRequired = inTranHumidityRequired;
    }

    public Double getTranO2Required() {
        return tranO2Required;
    }

    public void setTranO2Required(Double inTranO2Required) {
        tranO2Required = inTranO2Required;
    }

    public Double getTranCo2Required() {
        return tranCo2Required;
    }

    public void setTranCo2Required(Double inTranCo2Required) {
        tranCo2Required = inTranCo2Required;
    }

    public String getTranReeferFaultCode() {
        return tranReeferFaultCode;
    }

    public void setTranReeferFaultCode(String inTranReeferFaultCode) {
        tranReeferFaultCode = inTranReeferFaultCode;
    }

    public Double getTranReeferFuelLevel() {
        return tranReeferFuelLevel;
    }

    public void setTranReeferFuelLevel(Double inTranReeferFuelLevel) {
        tranReeferFuelLevel = inTranReeferFuelLevel;
    }

    public Double getTranReeferHours() {
        return tranReeferHours;
    }

    public void setTranReeferHours(Double inTranReeferHours) {
        tranReeferHours = inTranReeferHours;
    }

    public String getTranSealNbr1() {
        return tranSealNbr1;
    }

    public void setTranSealNbr1(String inTranSealNbr1) {
        tranSealNbr1 = inTranSealNbr1;
    }

    public String getTranSealNbr2() {
        return tranSealNbr2;
    }

    public void setTranSealNbr2(String inTranSealNbr2) {
        tranSealNbr2 = inTranSealNbr2;
    }

    public String getTranSealNbr3() {
        return tranSealNbr3;
    }

    public void setTranSealNbr3(String inTranSealNbr3) {
        tranSealNbr3 = inTranSealNbr3;
    }

    public String getTranSealNbr4() {
        return tranSealNbr4;
    }

    public void setTranSealNbr4(String inTranSealNbr4) {
        tranSealNbr4 = inTranSealNbr4;
    }

    public Double getTranScaleWeight() {
        return tranScaleWeight;
    }

    public void setTranScaleWeight(Double inTranScaleWeight) {
        tranScaleWeight = inTranScaleWeight;
    }

    public Boolean getTranIsDirect() {
        return tranIsDirect;
    }

    public void setTranIsDirect(Boolean inTranIsDirect) {
        tranIsDirect = inTranIsDirect;
    }

    public Boolean getTranIsBundled() {
        return tranIsBundled;
    }

    public void setTranIsBundled(Boolean inTranIsBundled) {
        tranIsBundled = inTranIsBundled;
    }

    /**
     * Returns the raw bundle set itself, which may be null. Its contents are not checked against
     * tranIsBundled.
     */
    public Set getTranBundle() {
        return tranBundle;
    }

    public void setTranBundle(Set inTranBundle) {
        tranBundle = inTranBundle;
    }

    public Boolean getTranIsConfirmed() {
        return tranIsConfirmed;
    }

    public void setTranIsConfirmed(Boolean inTranIsConfirmed) {
        tranIsConfirmed = inTranIsConfirmed;
    }

    /**
     * Raw Set returned by reference. Elements come back untyped, and changes made through it alter
     * this entity.
     */
    public Set getTranCrgDmg() {
        return tranCrgDmg;
    }

    public void setTranCrgDmg(Set inTranCrgDmg) {
        tranCrgDmg = inTranCrgDmg;
    }

    public String getTranShandId() {
        return tranShandId;
    }

    public void setTranShandId(String inTranShandId) {
        tranShandId = inTranShandId;
    }

    public String getTranShandId2() {
        return tranShandId2;
    }

    public void setTranShandId2(String inTranShandId2) {
        tranShandId2 = inTranShandId2;
    }

    public String getTranShandId3() {
        return tranShandId3;
    }

    public void setTranShandId3(String inTranShandId3) {
        tranShandId3 = inTranShandId3;
    }

    public String getTranMilitaryVNbr() {
        return tranMilitaryVNbr;
    }

    public void setTranMilitaryVNbr(String inTranMilitaryVNbr) {
        tranMilitaryVNbr = inTranMilitaryVNbr;
    }

    public String getTranMilitaryTcn() {
        return tranMilitaryTcn;
    }

    public void setTranMilitaryTcn(String inTranMilitaryTcn) {
        tranMilitaryTcn = inTranMilitaryTcn;
    }

    public String getTranPinNbr() {
        return tranPinNbr;
    }

    public void setTranPinNbr(String inTranPinNbr) {
        tranPinNbr = inTranPinNbr;
    }

    public String getTranTerminalId() {
        return tranTerminalId;
    }

    public void setTranTerminalId(String inTranTerminalId) {
        tranTerminalId = inTranTerminalId;
    }

    public String getTranTradeId() {
        return tranTradeId;
    }

    public void setTranTradeId(String inTranTradeId) {
        tranTradeId = inTranTradeId;
    }

    public String getTranCheId() {
        return tranCheId;
    }

    public void setTranCheId(String inTranCheId) {
        tranCheId = inTranCheId;
    }

    public String getTranCancelCode() {
        return tranCancelCode;
    }

    public void setTranCancelCode(String inTranCancelCode) {
        tranCancelCode = inTranCancelCode;
    }

    public CancelReason getTranCancelReason() {
        return tranCancelReason;
    }

    protected void setTranCancelReason(CancelReason inTranCancelReason) {
        tranCancelReason = inTranCancelReason;
    }

    public String getTranTrouble() {
        return tranTrouble;
    }

    public void setTranTrouble(String inTranTrouble) {
        tranTrouble = inTranTrouble;
    }

    public String getTranTroubleStatus() {
        return tranTroubleStatus;
    }

    /**
     * Accepts any string. It is not checked against the trouble status keys, so a misspelt status
     * is stored as is.
     */
    public void setTranTroubleStatus(String inTranTroubleStatus) {
        tranTroubleStatus = inTranTroubleStatus;
    }

    public Boolean getTranHadTrouble() {
        return tranHadTrouble;
    }

    public void setTranHadTrouble(Boolean inTranHadTrouble) {
        tranHadTrouble = inTranHadTrouble;
    }

    public Date getTranHandled() {
        return tranHandled;
    }

    public void setTranHandled(Date inTranHandled) {
        tranHandled = inTranHandled;
    }

    public Boolean getTranWasAutoClosed() {
        return tranWasAutoClosed;
    }

    protected void setTranWasAutoClosed(Boolean inTranWasAutoClosed) {
        tranWasAutoClosed = inTranWasAutoClosed;
    }

    public Boolean getTranHasDocuments() {
        return tranHasDocuments;
    }

    protected void setTranHasDocuments(Boolean inTranHasDocuments) {
        tranHasDocuments = inTranHasDocuments;
    }

    /**
     * Returns the document set by reference. tranHasDocuments is not refreshed when this set
     * changes.
     */
    public Set getTranDocuments() {
        return tranDocuments;
    }

    public void setTranDocuments(Set inTranDocuments) {
        tranDocuments = inTranDocuments;
    }

    /**
     * Returns the stage set by reference. It is not kept in step with tranStageId or
     * tranNextStageId.
     */
    public Set getTranStages() {
        return tranStages;
    }

    public void setTranStages(Set inTranStages) {
        tranStages = inTranStages;
    }

    public String getTranNotes() {
        return tranNotes;
    }

    public void setTranNotes(String inTranNotes) {
        tranNotes = inTranNotes;
    }

    /**
     * Returns the stored Date instance itself, so mutating it changes the recorded creation time.
     */
    public Date getTranCreated() {
        return tranCreated;
    }

    public void setTranCreated(Date inTranCreated) {
        tranCreated = inTranCreated;
    }

    public String getTranCreator() {
        return tranCreator;
    }

    public void setTranCreator(String inTranCreator) {
        tranCreator = inTranCreator;
    }

    public Date getTranChanged() {
        return tranChanged;
    }

    public void setTranChanged(Date inTranChanged) {
        tranChanged = inTranChanged;
    }

    public String getTranChanger() {
        return tranChanger;
    }

    public void setTranChanger(String inTranChanger) {
        tranChanger = inTranChanger;
    }

    public String getTranFlexString01() {
        return tranFlexString01;
    }

    public void setTranFlexString01(String inTranFlexString01) {
        tranFlexString01 = inTranFlexString01;
    }

    public String getTranFlexString02() {
        return tranFlexString02;
    }

    public void setTranFlexString02(String inTranFlexString02) {
        tranFlexString02 = inTranFlexString02;
    }

    public String getTranFlexString03() {
        return tranFlexString03;
    }

    public void setTranFlexString03(String inTranFlexString03) {
        tranFlexString03 = inTranFlexString03;
    }

    public String getTranFlexString04() {
        return tranFlexString04;
    }

    public void setTranFlexString04(String inTranFlexString04) {
        tranFlexString04 = inTranFlexString04;
    }

    public String getTranFlexString05() {
        return tranFlexString05;
    }

    public void setTranFlexString05(String inTranFlexString05) {
        tranFlexString05 = inTranFlexString05;
    }

    public String getTranFlexString06() {
        return tranFlexString06;
    }

    public void setTranFlexString06(String inTranFlexString06) {
        tranFlexString06 = inTranFlexString06;
    }

    public String getTranFlexString07() {
        return tranFlexString07;
    }

    public void setTranFlexString07(String inTranFlexString07) {
        tranFlexString07 = inTranFlexString07;
    }

    public String getTranFlexString08() {
        return tranFlexString08;
    }

    public void setTranFlexString08(String inTranFlexString08) {
        tranFlexString08 = inTranFlexString08;
    }

    public Date getTranFlexDate01() {
        return tranFlexDate01;
    }

    public void setTranFlexDate01(Date inTranFlexDate01) {
        tranFlexDate01 = inTranFlexDate01;
    }

    public Date getTranFlexDate02() {
        return tranFlexDate02;
    }

    public void setTranFlexDate02(Date inTranFlexDate02) {
        tranFlexDate02 = inTranFlexDate02;
    }

    public Date getTranFlexDate03() {
        return tranFlexDate03;
    }

    public void setTranFlexDate03(Date inTranFlexDate03) {
        tranFlexDate03 = inTranFlexDate03;
    }

    public Date getTranFlexDate04() {
        return tranFlexDate04;
    }

    public void setTranFlexDate04(Date inTranFlexDate04) {
        tranFlexDate04 = inTranFlexDate04;
    }

    public String getTranUnitFlexString01() {
        return tranUnitFlexString01;
    }

    /**
     * Stores the string as given, with no trimming and no length check. Every flex setter below
     * behaves the same way.
     */
    public void setTranUnitFlexString01(String inTranUnitFlexString01) {
        tranUnitFlexString01 = inTranUnitFlexString01;
    }

    public String getTranUnitFlexString02() {
        return tranUnitFlexString02;
    }

    public void setTranUnitFlexString02(String inTranUnitFlexString02) {
        tranUnitFlexString02 = inTranUnitFlexString02;
    }

    public String getTranUnitFlexString03() {
        return tranUnitFlexString03;
    }

    public void setTranUnitFlexString03(String inTranUnitFlexString03) {
        tranUnitFlexString03 = inTranUnitFlexString03;
    }

    public String getTranUnitFlexString04() {
        return tranUnitFlexString04;
    }

    public void setTranUnitFlexString04(String inTranUnitFlexString04) {
        tranUnitFlexString04 = inTranUnitFlexString04;
    }

    public String getTranUnitFlexString05() {
        return tranUnitFlexString05;
    }

    public void setTranUnitFlexString05(String inTranUnitFlexString05) {
        tranUnitFlexString05 = inTranUnitFlexString05;
    }

    public String getTranUnitFlexString06() {
        return tranUnitFlexString06;
    }

    public void setTranUnitFlexString06(String inTranUnitFlexString06) {
        tranUnitFlexString06 = inTranUnitFlexString06;
    }

    public String getTranUnitFlexString07() {
        return tranUnitFlexString07;
    }

    public void setTranUnitFlexString07(String inTranUnitFlexString07) {
        tranUnitFlexString07 = inTranUnitFlexString07;
    }

    public String getTranUnitFlexString08() {
        return tranUnitFlexString08;
    }

    public void setTranUnitFlexString08(String inTranUnitFlexString08) {
        tranUnitFlexString08 = inTranUnitFlexString08;
    }

    public String getTranUnitFlexString09() {
        return tranUnitFlexString09;
    }

    public void setTranUnitFlexString09(String inTranUnitFlexString09) {
        tranUnitFlexString09 = inTranUnitFlexString09;
    }

    public String getTranUnitFlexString10() {
        return tranUnitFlexString10;
    }

    public void setTranUnitFlexString10(String inTranUnitFlexString10) {
        tranUnitFlexString10 = inTranUnitFlexString10;
    }

    public String getTranUnitFlexString11() {
        return tranUnitFlexString11;
    }

    public void setTranUnitFlexString11(String inTranUnitFlexString11) {
        tranUnitFlexString11 = inTranUnitFlexString11;
    }

    public String getTranUnitFlexString12() {
        return tranUnitFlexString12;
    }

    public void setTranUnitFlexString12(String inTranUnitFlexString12) {
        tranUnitFlexString12 = inTranUnitFlexString12;
    }

    public String getTranUnitFlexString13() {
        return tranUnitFlexString13;
    }

    public void setTranUnitFlexString13(String inTranUnitFlexString13) {
        tranUnitFlexString13 = inTranUnitFlexString13;
    }

    public String getTranUnitFlexString14() {
        return tranUnitFlexString14;
    }

    public void setTranUnitFlexString14(String inTranUnitFlexString14) {
        tranUnitFlexString14 = inTranUnitFlexString14;
    }

    public String getTranUnitFlexString15() {
        return tranUnitFlexString15;
    }

    public void setTranUnitFlexString15(String inTranUnitFlexString15) {
        tranUnitFlexString15 = inTranUnitFlexString15;
    }

    public String getTranUfvFlexString01() {
        return tranUfvFlexString01;
    }

    public void setTranUfvFlexString01(String inTranUfvFlexString01) {
        tranUfvFlexString01 = inTranUfvFlexString01;
    }

    public String getTranUfvFlexString02() {
        return tranUfvFlexString02;
    }

    public void setTranUfvFlexString02(String inTranUfvFlexString02) {
        tranUfvFlexString02 = inTranUfvFlexString02;
    }

    public String getTranUfvFlexString03() {
        return tranUfvFlexString03;
    }

    public void setTranUfvFlexString03(String inTranUfvFlexString03) {
        tranUfvFlexString03 = inTranUfvFlexString03;
    }

    public String getTranUfvFlexString04() {
        return tranUfvFlexString04;
    }

    public void setTranUfvFlexString04(String inTranUfvFlexString04) {
        tranUfvFlexString04 = inTranUfvFlexString04;
    }

    public String getTranUfvFlexString05() {
        return tranUfvFlexString05;
    }

    public void setTranUfvFlexString05(String inTranUfvFlexString05) {
        tranUfvFlexString05 = inTranUfvFlexString05;
    }

    public String getTranUfvFlexString06() {
        return tranUfvFlexString06;
    }

    public void setTranUfvFlexString06(String inTranUfvFlexString06) {
        tranUfvFlexString06 = inTranUfvFlexString06;
    }

    public String getTranUfvFlexString07() {
        return tranUfvFlexString07;
    }

    public void setTranUfvFlexString07(String inTranUfvFlexString07) {
        tranUfvFlexString07 = inTranUfvFlexString07;
    }

    public String getTranUfvFlexString08() {
        return tranUfvFlexString08;
    }

    public void setTranUfvFlexString08(String inTranUfvFlexString08) {
        tranUfvFlexString08 = inTranUfvFlexString08;
    }

    public String getTranUfvFlexString09() {
        return tranUfvFlexString09;
    }

    public void setTranUfvFlexString09(String inTranUfvFlexString09) {
        tranUfvFlexString09 = inTranUfvFlexString09;
    }

    public String getTranUfvFlexString10() {
        return tranUfvFlexString10;
    }

    public void setTranUfvFlexString10(String inTranUfvFlexString10) {
        tranUfvFlexString10 = inTranUfvFlexString10;
    }

    public Date getTranUfvFlexDate01() {
        return tranUfvFlexDate01;
    }

    public void setTranUfvFlexDate01(Date inTranUfvFlexDate01) {
        tranUfvFlexDate01 = inTranUfvFlexDate01;
    }

    public Date getTranUfvFlexDate02() {
        return tranUfvFlexDate02;
    }

    public void setTranUfvFlexDate02(Date inTranUfvFlexDate02) {
        tranUfvFlexDate02 = inTranUfvFlexDate02;
    }

    public Date getTranUfvFlexDate03() {
        return tranUfvFlexDate03;
    }

    public void setTranUfvFlexDate03(Date inTranUfvFlexDate03) {
        tranUfvFlexDate03 = inTranUfvFlexDate03;
    }

    public Date getTranUfvFlexDate04() {
        return tranUfvFlexDate04;
    }

    /**
     * Last of the flex setters. Like the other Date setters, it stores the given Date instance
     * itself, so later changes the caller makes to that object show through here.
     */
    public void setTranUfvFlexDate04(Date inTranUfvFlexDate04) {
        tranUfvFlexDate04 = inTranUfvFlexDate04;
    }

}
