/*
 * Declares what gate tasks can read and change about the unit side of one truck transaction: gate,
 * stage and configuration, container and chassis, equipment order, carrier visits, routing, seals,
 * hazards, reefer values, weights, bill of lading and flex fields. Most properties come as getter
 * and setter pairs, while some, such as the tare, safe and net weights, have only a getter. A task
 * reaches its parameters through getBizTaskParm and its bundled equipment through getTranBundle.
 * IGroovyRoadHandler.invoke passes this bean to custom code beside the transaction holder.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.Collection;
import java.util.Date;

/**
 * The unit side of a truck transaction as the gate tasks see it: the container, chassis, order,
 * routing and cargo details. Truck transactions and the parameters of a preadvise or inter-facility
 * transfer are unit beans, so the unit tasks run on either.
 */
public interface IUnitBean {

    /**
     * @return the gate of the transaction
     */
    Gate getGate();

    /**
     * @return the gate stage the transaction is at
     */
    CachedGateStage getStage();

    /**
     * @return the gate configuration of the gate
     */
    CachedGateConfiguration getConfig();

    /**
     * This is a boxed Boolean, so it can be null, and unboxing it without a check throws
     * NullPointerException. It pairs with setTranIsOog at the same type, while isTranReallyOog is
     * a separate method that returns a primitive.
     */
    Boolean getTranIsOog();

    /**
     * This is one of three container number accessors, beside getTranCtrNbrAssigned and
     * getCtrNbrOrRequested. They are separate methods, and the interface does not make them return
     * the same value.
     */
    String getTranCtrNbr();

    String getTranGroupId();

    String getTranIdoId();

    boolean isCtrDelivery();

    String getTranStageId();

    String getCtrNbrOrRequested();

    boolean isDelivery();

    Unit getTranUnit();

    void setTranUnit(Unit inUnit);

    /**
     * The accessory number and the Accessory entity (setTranCtrAccessory) have separate setters,
     * and nothing here ties one to the other. A task that changes one must decide for itself
     * whether to change the other.
     */
    void setTranCtrAccNbr(String inCtrAccNbr);

    String getTranCtrAccNbr();

    void setTranCtrAccessory(Accessory inCtrAccessory);

    Accessory getTranCtrAccessory();

    /**
     * Unlike the container accessory, the chassis accessory comes back as Equipment rather than
     * Accessory, and it has no setter here.
     */
    Equipment getTranChsAccessory();

    String getTranShipper();

    void setTranShipper(String inShipperId);

    String getTranConsignee();

    void setTranConsignee(String inConsigneeID);

    EquipNominalHeightEnum getTranEqoEqHeight();

    EquipIsoGroupEnum getTranEqoEqIsoGroup();

    EquipNominalLengthEnum getTranEqoEqLength();

    String getTranCtrNbrAssigned();

    String getTranChsNbrAssigned();

    /**
     * Order item dimensions are read from the order item and are not stored here.
     */
    void setTranEqoEqHeight(EquipNominalHeightEnum inEqoiEqHeight);

    /**
     * The parameter is named as a size but carries a nominal length enum, the same type that
     * getTranEqoEqLength returns.
     */
    void setTranEqoEqLength(EquipNominalLengthEnum inEqoiEqSize);

    void setTranEqoEqIsoGroup(EquipIsoGroupEnum inEqoiEqIsoGroup);

    void setTranCommodity(Commodity inCommodity);

    void setTranCommodityDescription(String inCommodityDesc);

    /**
     * The reefer requirements are boxed Doubles, so each may be null. Their getters
     * (getTranTempRequired, getTranVentRequired, getTranO2Required, getTranCo2Required) appear
     * further down, and the vent value goes with its VentUnitEnum from getTranVentUnit.
     */
    void setTranTempRequired(Double inTempRequired);

    void setTranVentRequired(Double inVentRequired);

    void setTranVentUnit(VentUnitEnum inVentUnit);

    void setTranO2Required(Double inO2Required);

    void setTranCo2Required(Double inCo2Required);

    EquipMaterialEnum getTranMaterial();

    void setTranMaterial(EquipMaterialEnum inEqMaterial);

    EquipGrade getTranEqGrade();

    void setTranEqGrade(EquipGrade inEqGrade);

    EquipFeature getTranEqFtr();

    void setTranEqFtr(EquipFeature inEqFeature);

    String getTranCommodityCode();

    Container getTranContainer();

    /**
     * The order number here is a string, while the EquipmentOrder entity has its own pair
     * (getTranEqo, setTranEqo). Because the two setters are separate, setting one through this
     * interface does not set the other.
     */
    String getTranEqoNbr();

    ScopedBizUnit getTranCtrOperator();

    /**
     * This is one of three carrier visit getters, beside getCarrierVisit and getTranIbCarrier. The
     * only setter among them is setTranCarrierVisit.
     */
    CarrierVisit getTranCarrierVisit();

    CarrierVisit getCarrierVisit();

    CarrierVisit getTranIbCarrier();

    /**
     * Hands out the task parameters as an IBizTaskParm, whose values are looked up by String key
     * or by MetafieldId and can be listed whole through getParameters.
     */
    IBizTaskParm getBizTaskParm();

    /**
     * The container position is read here but changed through updateCtrPosition rather than a set
     * method. The chassis position, by contrast, has a plain getter and setter pair.
     */
    LocPosition getTranCtrPosition();

    String getTranImportReleaseNbr();

    void setTranImportReleaseNbr(String inReleaseNbr);

    void setTranExportReleaseNbr(String inTranExportReleaseNbr);

    String getTranExportReleaseNbr();

    /**
     * The bill of lading number is a string with its own setter, apart from the BillOfLading
     * entity read by getTranBl and set by setTranBl.
     */
    String getTranBlNbr();

    void setTranBlNbr(String inTranBlNbr);

    void setTranEqoNbr(String inTranEqoNbr);

    String getEqNbr();

    void setTranGroupId(String inGroupId);

    void setTranIdoId(String inIdoId);

    void updateCtrPosition(LocPosition inCtrPosition);

    LocPosition getTranChsPosition();

    void setTranChsPosition(LocPosition inChsPosition);

    boolean isReceival();

    boolean isThrough();

    EventEnum computeServiceType();

    boolean isBreakBulk();

    boolean isBreakbulkDelivery();

    /**
     * Return the freight Kind associated with the transaction.
     *
     * @return FreightKindEnum
     */
    FreightKindEnum getTranCtrFreightKind();

    EquipType getCtrType();

    EquipmentOrderItem getTranEqoItem();

    void setTranCarrierVisit(CarrierVisit inObCv);

    /**
     * Seals 1 to 4 each have their own getter and setter, all plain strings.
     */
    String getTranSealNbr1();

    void setTranSealNbr1(String inPreadviseSeal1);

    void setTranSealNbr2(String inPreadviseSeal2);

    void setTranSealNbr3(String inPreadviseSeal3);

    void setTranSealNbr4(String inPreadviseSeal4);

    String getTranSealNbr2();

    String getTranSealNbr3();

    String getTranSealNbr4();

    String getTranLineId();

    /**
     * This is the primitive hazard answer. It sits beside the boxed getTranIsHazard and the
     * Hazards object from getTranHaz, and the three are separate methods.
     */
    boolean isHazardous();

    boolean isBareChassis();

    String getTranChsNbr();

    Equipment getTranEq();

    void setTranIsOog(Boolean inIsOog);

    boolean isTranReallyOog();

    Hazards getTranHaz();

    void setTranHaz(Hazards inHaz);

    /**
     * @return Gets the associated unit facility object.
     */
    UnitFacilityVisit getTranUfv();

    Commodity getTranCommodity();

    void setTranEqoItem(EquipmentOrderItem inEqoi);

    /**
     * Hazard items come back as a ValueHolder array rather than a collection, so callers index it
     * and check its length.
     */
    ValueHolder[] getTranHazardsHazItemsVao();

    TruckingCompany getTranTruckingCompany();

    String getTranTrkcId();

    /**
     * These are routing point setters. The matching getters (getTranDischargePoint1,
     * getTranDischargePoint2, getTranOptionalPod1, getTranLoadPoint) appear further down, and
     * setTranLoadPoint sits near the end.
     */
    void setTranDischargePoint1(RoutingPoint inPod1);

    void setTranDischargePoint2(RoutingPoint inPod2);

    void setTranOptionalPod1(RoutingPoint inOptionalPod1);

    String getTranCtrTypeId();

    EquipmentOrder getTranEqo();

    /**
     * Get the flex string 1 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString01();

    void setTranUnitFlexString01(String inUnitFlexString01);

    /**
     * Unit flex strings run from 01 to 15, each a getter and setter pair. The setter for 15
     * appears among the unit facility visit setters further down.
     */
    String getTranUnitFlexString02();

    void setTranUnitFlexString02(String inUnitFlexString02);

    /**
     * Get the flex string 3 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString03();

    void setTranUnitFlexString03(String inUnitFlexString03);

    String getTranUnitFlexString04();

    void setTranUnitFlexString04(String inUnitFlexString04);

    /**
     * Get the flex string 5 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString05();

    void setTranUnitFlexString05(String inUnitFlexString05);

    /**
     * Get the flex string 06 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString06();

    void setTranUnitFlexString06(String inUnitFlexString06);

    /**
     * Get the flex string 07 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString07();

    void setTranUnitFlexString07(String inUnitFlexString07);

    /**
     * Get the flex string 08 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString08();

    void setTranUnitFlexString08(String inUnitFlexString08);

    /**
     * Get the flex string 09 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString09();

    void setTranUnitFlexString09(String inUnitFlexString09);

    /**
     * Get the flex string 10 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString10();

    void setTranUnitFlexString10(String inUnitFlexString10);

    /**
     * Get the flex string 11 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString11();

    void setTranUnitFlexString11(String inUnitFlexString11);

    /**
     * Get the flex string 12 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString12();

    /**
     * Set the flex string 12 for the unit
     */
    void setTranUnitFlexString12(String inUnitFlexString12);

    /**
     * Get the flex string 13 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString13();

    /**
     * Set the flex string 13 for the unit
     */
    void setTranUnitFlexString13(String inUnitFlexString13);

    /**
     * Get the flex string 14 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString14();

    /**
     * Set the flex string 14 for the unit
     */
    void setTranUnitFlexString14(String inUnitFlexString14);

    /**
     * Get the flex string 15 for the unit
     *
     * @return String
     */
    String getTranUnitFlexString15();

    /**
     * Get the flex string 1 for the unit facility visit
     *
     * @return String
     */
    String getTranUfvFlexString01();

    /**
     * Unit facility visit flex fields are ten strings (01 to 10) and four dates (01 to 04). Their
     * getters are listed here and their setters are grouped below.
     */
    String getTranUfvFlexString02();

    String getTranUfvFlexString03();

    String getTranUfvFlexString04();

    String getTranUfvFlexString05();

    String getTranUfvFlexString06();

    String getTranUfvFlexString07();

    String getTranUfvFlexString08();

    String getTranUfvFlexString09();

    String getTranUfvFlexString10();

    Date getTranUfvFlexDate01();

    Date getTranUfvFlexDate02();

    Date getTranUfvFlexDate03();

    Date getTranUfvFlexDate04();

    /**
     * This setter pairs with getTranUnitFlexString15 but is kept apart from the other unit flex
     * setters.
     */
    void setTranUnitFlexString15(String inUnitFlexString15);

    void setTranUfvFlexString01(String inUfvFlexString01);

    void setTranUfvFlexString02(String inUfvFlexString02);

    void setTranUfvFlexString03(String inUfvFlexString03);

    void setTranUfvFlexString04(String inUfvFlexString04);

    void setTranUfvFlexString05(String inUfvFlexString05);

    void setTranUfvFlexString06(String inUfvFlexString06);

    void setTranUfvFlexString07(String inUfvFlexString07);

    void setTranUfvFlexString08(String inUfvFlexString08);

    void setTranUfvFlexString09(String inUfvFlexString09);

    void setTranUfvFlexString10(String inUfvFlexString10);

    void setTranUfvFlexDate01(Date inUfvFlexDate01);

    void setTranUfvFlexDate02(Date inUfvFlexDate02);

    void setTranUfvFlexDate03(Date inUfvFlexDate03);

    void setTranUfvFlexDate04(Date inUfvFlexDate04);

    String getTranNotes();

    RoutingPoint getTranLoadPoint();

    RoutingPoint getTranDischargePoint2();

    RoutingPoint getTranDischargePoint1();

    RoutingPoint getTranOptionalPod1();

    LineOperator getTranLine();

    void setTranLine(LineOperator inLine);

    Double getTranO2Required();

    Double getTranCo2Required();

    Double getTranHumidityRequired();

    void setTranHumidityRequired(Double inHumidityReq);

    /**
     * The temperature and vent settings are read-only here. They are separate methods from the
     * required values set through setTranTempRequired and setTranVentRequired.
     */
    Double getTranTempSetting();

    Double getTranVentSetting();

    String getTranUnitId();

    UnitEquipDamages getTranCtrDmg();

    /**
     * Returns the bundled equipment as ITranBundleBean items. The equipment type of an item can be
     * null and is filled in with setTranbundleEquipType.
     */
    Collection<ITranBundleBean> getTranBundle();

    VentUnitEnum getTranVentUnit();

    Double getTranVentRequired();

    Double getTranTempRequired();

    /**
     * Reefer hours, fault code, fuel level and observed temperature are read-only here. The
     * numeric ones are boxed Doubles and may be null.
     */
    Double getTranReeferHours();

    String getTranReeferFaultCode();

    Double getTranReeferFuelLevel();

    Double getTranTempObserved();

    String getTranDestination();

    void setTranDestination(String inDestination);

    void setTranLoadPoint(RoutingPoint inPol);

    /**
     * Sets freight kind associated with transaction.
     */
    void setTranCtrFreightKind(FreightKindEnum inFreightKind);

    void setTranEqo(EquipmentOrder inEqo);

    void setTranOrigin(String inOrigin);

    String getTranOrigin();

    /**
     * Is IB carrier the same as OB carrier for the transaction
     * @return Boolean
     */
    Boolean getTranUfvIbToObCarrierDirect();

    Date getTranCtrBuildDate();

    ScopedBizUnit getTranCtrOwner();

    /**
     * Sets the Container entity, which this interface does not tie to the string container numbers
     * above.
     */
    void setTranContainer(Container inTranContainer);

    boolean isLiveReefer();

    TranSubTypeEnum getTranSubType();

    Boolean getTranIsHazard();

    void setTranIsHazard(Boolean inIsHazard);

    /**
     * OOG extents come as five boxed Long values (back, front, left, right, top), so each may be
     * null. No unit is given here.
     */
    Long getTranOogBack();

    Long getTranOogFront();

    Long getTranOogLeft();

    Long getTranOogRight();

    Long getTranOogTop();

    /**
     * Weights are boxed Doubles for gross, VGM, safe, tare and net. Only the gross weight, VGM
     * weight and VGM entity have setters here.
     */
    Double getTranCtrGrossWeight();

    Double getTranCtrVGMWeight();

    String getTranCtrVGMEntity();

    Double getTranCtrSafeWeight();

    Double getTranCtrTareWeight();

    String getTranShandId();

    void setTranShandId(String inTranShandId);

    String getTranShandId2();

    void setTranShandId2(String inTranShandId2);

    String getTranShandId3();

    void setTranShandId3(String inTranShandId3);

    void setTranCtrGrossWeight(Double inGrossWeight);

    void setTranCtrVGMWeight(Double inTranCtrVGMWeight);

    void setTranCtrVGMEntity(String inTranCtrVGMEntity);

    BillOfLading getTranBl();

    BlItem getTranBlItem();

    /**
     * The quantity and quantity moved on the bill of lading item are boxed Doubles with their own
     * setters, separate from the BlItem entity.
     */
    Double getTranBlItemQty();

    Double getTranBlItemQtyMoved();

    void setTranBl(BillOfLading inBl);

    void setTranBlItem(BlItem inBlItem);

    void setTranBlItemQty(Double inBlItemQty);

    void setTranBlItemQtyMoved(Double inBlItemQtyMoved);

    UnitCategoryEnum getTranUnitCategory();

    TankRailTypeEnum getTranTankRails();

    /**
     * This is a generic read by MetafieldId that returns Object, so a caller casts the result to
     * the field's type.
     */
    Object getFieldValue(MetafieldId inMetafieldId);

    String getTranScAgent();

    void setTranScAgent(String inTranScAgent);

    Double getTranCtrNetWeight();
}
