/*
 * Builds a gate transaction unit bean from the field changes of a preadvise or
 * in-facility-transfer (IFT) form, so that later gate stages can read the unit's data through the
 * IUnitBean accessors. Each static factory constructs a bean and then runs one private population
 * method. That method stores the FieldChanges first, then turns the raw form values and keys into
 * loaded entities, carrier visits, routing, goods, reefer, out-of-gauge, seal and flex values.
 * Values the form left empty are filled from the linked equipment order, the container, or the
 * container's preadvised or active unit. getFieldValue answers generic metafield lookups by
 * mapping unit-facility-visit field ids onto the form's unit-side ids through PREADVISE_FIELDS.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.orders.business.util.OrdersFacadeUtil;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds two kinds of state: the raw FieldChanges, which getFieldValue and getUserInput read, and
 * the derived fields filled once by a population method. Nearly all interface getters return those
 * derived fields without recomputing them, so values changed on the form after population are not
 * seen by the getters.
 */
public class PreadviseParms extends BaseGateConfigHolder implements IUnitBean, ValueSource {
  private static final Logger LOGGER = Logger.getLogger(PreadviseParms.class);

  /**
   * Leaves _formFieldIds null, so checkFieldExistsInFormFieldIds returns false for every field.
   */
  public PreadviseParms(Gate inGate, String inStageId) {
    super(inGate, inStageId, false);
  }

  /**
   * This constructor also leaves _formFieldIds null. Beans built through the three-argument
   * factory therefore always take seal numbers from a preadvised unit when one is found.
   */
  public PreadviseParms(Gate inGate, String inStageId, TranSubTypeEnum inTranSubType) {
    super(inGate, inStageId, inTranSubType, false);
  }

  /**
   * Creates a preadvise unit bean from the field changes.
   */
  public static IUnitBean createPreadviseUnitBean(FieldChanges inChanges, Gate inGate, String inStageId, TranSubTypeEnum inTranSubType) {
    // The bean is built before it is populated because population calls getTranSubType, which
    // reads the stage configuration held by the base class.
    PreadviseParms param = new PreadviseParms(inGate, inStageId, inTranSubType);
    // With _formFieldIds null, a seal typed on the form is replaced by the preadvised unit's seal
    // whenever such a unit exists.
    param.setFieldChangesForPreadviseTran(inChanges);
    return param;
  }

  /**
   * A null set becomes an empty set, so for seal handling passing null behaves exactly like
   * passing a set that names no fields.
   */
  public PreadviseParms(Gate inGate, String inStageId, TranSubTypeEnum inTranSubType, @Nullable Set<String> inFormFields) {
    super(inGate, inStageId, inTranSubType, false);
    _formFieldIds = inFormFields != null ? inFormFields : new HashSet<String>();
  }


  /**
   * Creates a preadvise unit bean from the field changes, remembering the ids of the fields shown on the form.
   */
  public static IUnitBean createPreadviseUnitBean(FieldChanges inChanges, Gate inGate, String inStageId, TranSubTypeEnum inTranSubType, @Nullable Set<String> inFormFields) {
    // Only the seal fields named in inFormFields keep their form value, even when that value is
    // null. Every other seal comes from the preadvised unit.
    PreadviseParms param = new PreadviseParms(inGate, inStageId, inTranSubType, inFormFields);
    param.setFieldChangesForPreadviseTran(inChanges);
    return param;
  }

  /**
   * Takes the IFT population path, which sets _ift. For an IFT bean, getValueSource returns the
   * unit's live facility visit instead of this bean.
   */
  public static IUnitBean createIFTUnitBean(FieldChanges inChanges, Gate inGate, String inStageId, TranSubTypeEnum inTranSubType) {
    PreadviseParms param = new PreadviseParms(inGate, inStageId, inTranSubType);
    param.setFieldChangesForIFTTran(inChanges);
    return param;
  }

  /**
   * Updates field changes for advise transaction
   */
  private void setFieldChangesForPreadviseTran(FieldChanges inChanges) {
    // The flag is reset here and set in the IFT path; getValueSource reads it later.
    _ift = false;
    // This must be assigned before the first getUserInput call, because every getUserInput call
    // reads _fieldChanges.
    this._fieldChanges = inChanges;
    // The thread facility and its complex are used later to resolve or create the inbound land
    // carrier visit.
    Facility fcy = ContextHelper.getThreadFacility();
    Complex cpx = fcy.getFcyComplex();
    TranSubTypeEnum tranSubType = getTranSubType();
    // getUserInput returns null for a field the form did not change, so each of these values stays
    // null unless the user supplied it.
    _eqId = (String) getUserInput(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    _freightKind = (FreightKindEnum) getUserInput(UnitField.UNIT_FREIGHT_KIND);
    _remark = (String) getUserInput(UnitField.UNIT_REMARK);

    Serializable eqtypGkey = (Serializable) getUserInput(UnitField.UNIT_PRIMARY_EQTYPE); //This oftern gives the PK of the eqtype.
    _eqtype = (EquipType) HibernateApi.getInstance().load(EquipType.class, eqtypGkey);

    Serializable lineGkey = (Serializable) getUserInput(UnitField.UNIT_LINE_OPERATOR);
    _line = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineGkey);
    // The operator and owner fall back in a chain. If the form gives only line L, the operator
    // becomes L, and the owner then becomes that operator, also L.
    Serializable ctrOperatorGkey = (Serializable) getUserInput(ArgoBizMetafield.EQUIPMENT_OPERATOR);
    if (ctrOperatorGkey != null) {
      _ctrOperator = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, ctrOperatorGkey);
    } else {
      _ctrOperator = _line;
    }
    Serializable ctrOwnerGkey = (Serializable) getUserInput(ArgoBizMetafield.EQUIPMENT_OWNER);
    if (ctrOwnerGkey != null) {
      _ctrOwner = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, ctrOwnerGkey);
    } else {
      _ctrOwner = _ctrOperator;
    }
    // Only the agent's business-unit id is kept; the loaded Agent entity itself is not stored.
    Serializable agentGkey = (Serializable) getUserInput(UnitField.UNIT_AGENT1);
    if (agentGkey != null) {
      _agentId = ((Agent) HibernateApi.getInstance().load(Agent.class, agentGkey)).getBzuId();
    }
    _category = (UnitCategoryEnum) getUserInput(UnitField.UNIT_CATEGORY);
    _railTypeEnum = (TankRailTypeEnum) getUserInput(ArgoRefField.EQ_TANK_RAILS);
    _grossWt = (Double) getUserInput(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
    _vgmWt = (Double) getUserInput(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    _vgmEntity = (String) getUserInput(UnitField.UNIT_VGM_ENTITY);
    // The order is looked up only when the change exists and its new value is non-null. The new
    // value is cast to Long as the order's gkey.
    if (inChanges.getFieldChange(RoadField.TRAN_EQO) != null && inChanges.getFieldChange(RoadField.TRAN_EQO).getNewValue() != null) {
      OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
      this._eqo = ordersFinder.findEquipmentOrderByGkey((Long) inChanges.getFieldChange(RoadField.TRAN_EQO).getNewValue());
    }
    // The number from the loaded order wins over a number typed on the form. The typed
    // TRAN_EQO_NBR is used only when no order could be found.
    if (_eqo != null) {
      this._eqoNbr = this._eqo.getEqboNbr();
    } else if (inChanges.getFieldChange(RoadField.TRAN_EQO_NBR) != null) {
      this._eqoNbr = (String) inChanges.getFieldChange(RoadField.TRAN_EQO_NBR).getNewValue();
    }

    // Without an item key the item stays null. The item-based getters (height, ISO group, length,
    // live reefer) then return null or false.
    Serializable eqoiGkey = (Serializable) getUserInput(RoadBizMetafield.PREAD_EQO_ITEM);
    this._eqoi = (eqoiGkey != null) ?
            (EquipmentOrderItem) HibernateApi.getInstance().load(EquipmentOrderItem.class, eqoiGkey) : null;

    // A Hazards entity is created only for a non-empty item array. isHazardous tests the array,
    // while getTranIsHazard tests the entity and the _isHazard flag.
    _hazardsVaoArray = (ValueHolder[]) getUserInput(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
    if (_hazardsVaoArray != null && _hazardsVaoArray.length > 0) {
      _hazards = Hazards.createHazardsEntity();
      _hazards.setHazardsHazItemsVao(_hazardsVaoArray);
    }
    _routing = OrdersFacadeUtil.extractRoutingInfoFromFieldChanges(inChanges, null);

    // The inbound carrier mode and id decide which land visit becomes _ibCv. The declared inbound
    // id is preferred over the preadvise carrier id.
    LocTypeEnum ibCarrierMode = (LocTypeEnum) getUserInput(InventoryBizMetafield.PREADV_CARRIER_MODE);
    String ibCvId = (String) getUserInput(UnitField.UNIT_DECLARED_IB_ID);
    if (ibCvId == null) {
      ibCvId = (String) getUserInput(InventoryBizMetafield.PREADV_CARRIER_ID);
    }
    // Any mode other than TRAIN, including null, is treated as TRUCK. For example, a vessel mode
    // resolves to a truck visit.
    if (!LocTypeEnum.TRAIN.equals(ibCarrierMode)) {
      ibCarrierMode = LocTypeEnum.TRUCK;
    }
    Unit unit = null;
    UnitFacilityVisit unitUfv = null;
    // The preadvised unit is looked up only when the equipment id matches existing equipment. It
    // supplies the inbound visit id here and the seal numbers further on.
    if (_eqId != null) {
      Equipment eq = Equipment.findEquipment(_eqId);
      if (eq != null) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        unitUfv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
        if (unitUfv != null) {
          unit = unitUfv.getUfvUnit();
        }
      }
      // The preadvised unit's inbound visit id is used only when the form gave none.
      if (ibCvId == null && unit != null && unitUfv.getInboundCarrierVisit() != null) {
        ibCvId = unitUfv.getInboundCarrierVisit().getCvId();
        // Generic visit ids are dropped so that findOrCreateLandVisitByModeAndFacility picks the
        // complex's generic visit for the mode, rather than creating a specific visit under that
        // id.
        if ("GEN_TRUCK".equals(ibCvId) || "GEN_TRAIN".equals(ibCvId)) {
          ibCvId = null;
        }
      }
    }
    // Example: mode TRAIN with id "T1" finds or creates train visit T1 at this facility. Mode
    // TRUCK with a null id gets the generic truck visit of the complex.
    this._ibCv = findOrCreateLandVisitByModeAndFacility(ibCarrierMode, ibCvId, fcy, cpx);

    Serializable eqoOBCarrierKey = (Serializable) getUserInput(UnitField.UNIT_DECLARED_OB_CV);
    this._obCv= (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, eqoOBCarrierKey);

    Serializable cmdykey = (Serializable) getUserInput(UnitField.UNIT_CMDTY);
    if (cmdykey != null) {
      this._cmdy = (Commodity) HibernateApi.getInstance().load(Commodity.class, cmdykey);
    }
    // This order matters: reefer, then OOG, then VGM. The OOG step also recomputes _isOOG from the
    // dimensions it has just read.
    getReeferRequirementsFromFieldChanges();
    getOOGDetailsFromFieldChanges();
    getVGMDetailsFromFieldChanges();
    this._shipperId = (String) getUserInput(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    _consigneeId = (String) getUserInput(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
    this._origin = (String) getUserInput(UnitField.UNIT_GDS_ORIGIN);
    this._destination = (String) getUserInput(UnitField.UNIT_GDS_DESTINATION);
    //get rtg points
    getRoutingFromFieldChanges();
    //get seal numbers
    getSealsFromFieldChangesOrPreAdviseUnit(unit);

    //get flex fields from unit
    getUnitFlexStringFromFieldChanges();
    //get flex fields from ufv
    getUfvFlexStringFromFieldChanges();

    // Computed before the order and sub-type defaults below set _category. The generic-visit
    // fallback in getTranCarrierVisit therefore sees only the category typed on the form at this
    // point.
    CarrierVisit obCv = getTranCarrierVisit();

    // A booking fills only the routing points and category that the form left null, so any value
    // typed on the form wins.
    if (_eqo != null && EquipmentOrderSubTypeEnum.BOOK.equals(_eqo.getEqboSubType())) {
      this._bkg = Booking.resolveBkgFromEqo(_eqo);
      if (_bkg != null) {
        if (_pod1 == null) {
          _pod1 = _bkg.getEqoPod1();
        }
        if (_pol == null) {
          _pol = _bkg.getEqoPol();
        }
        if (_optionalPod1 == null) {
          _optionalPod1 = _bkg.getEqoPodOptional();
        }
        if (_category == null) {
          _category = _bkg.getEqoCategory();
        }
      }
    }

    // A rail order fills discharge, load and optional discharge points, but never the category.
    if (_eqo != null && EquipmentOrderSubTypeEnum.RAIL.equals(_eqo.getEqboSubType())) {
      this._ro = RailOrder.resolveRailOrderFromEqo(_eqo);
      if (_ro != null) {
        if (_pod1 == null) {
          _pod1 = _ro.getEqoPod1();
        }
        if (_pol == null) {
          _pol = _ro.getEqoPol();
        }
        if (_optionalPod1 == null) {
          _optionalPod1 = _ro.getEqoPodOptional();
        }
      }
    }

    // A receive order fills only the first discharge point and the load point.
    if (_eqo != null && EquipmentOrderSubTypeEnum.ERO.equals(_eqo.getEqboSubType())) {
      this._ero = EquipmentReceiveOrder.resolveEroFromEqo(_eqo);
      if (_ero != null) {
        if (_pod1 == null) {
          _pod1 = _ero.getEqoPod1();
        }
        if (_pol == null) {
          _pol = _ero.getEqoPol();
        }
      }
    }

    // If neither the form nor a booking gave a category, it is derived from the sub-type: RM gives
    // storage and also forces freight kind to empty, overwriting the form's freight kind; RI gives
    // import; RE gives export. Any other sub-type leaves the category null.
    if (_category == null) {
      if (TranSubTypeEnum.RM.equals(tranSubType)) {
        _category = UnitCategoryEnum.STORAGE;
        _freightKind = FreightKindEnum.MTY;
      } else if (TranSubTypeEnum.RI.equals(tranSubType)) {
        _category = UnitCategoryEnum.IMPORT;
      } else if (TranSubTypeEnum.RE.equals(tranSubType)) {
        _category = UnitCategoryEnum.EXPORT;
      }
    }

    // The container record supplies the equipment type and line when the form omitted them. It is
    // also what getTranEq, getTranContainer and the weight getters return.
    if (_eqId != null) {
      this._ctr = Container.findContainer(_eqId);

      //fall back to the container's type and the operator from its equipment state
      if (_ctr != null) {
        if (_eqtype == null) {
          _eqtype = _ctr.getEqEquipType();
        }
        // The line is resolved from the operator recorded in the container's equipment state, and
        // only when the form gave no line.
        if (_line == null) {
          ScopedBizUnit ctrOpr = EquipmentState.getEqOperator(_ctr);
          if (ctrOpr != null) {
            _line = LineOperator.resolveLineOprFromScopedBizUnit(ctrOpr);
          }
        }
      }
      // This writes the form's operator into the container's equipment state during bean
      // construction. It runs only when an operator came from the form or the line, since the
      // operator was defaulted before the line fallback above.
      if (_ctr != null && _ctrOperator != null) {
        EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(_ctr, ContextHelper.getThreadOperator(), _line);
        eqs.upgradeEquipmentOperator(_ctrOperator, DataSourceEnum.USER_LCL);
      }
    }
    //set routing point and reefer and goods details in one unit bean.
    _routing = new Routing();
    _routing.setRtgPOD1(_pod1);
    _routing.setRtgPOD2(_pod2);
    _routing.setRtgPOL(_pol);
    _routing.setRtgOPL(_optionalPod1);
    _routing.setRtgTruckingCompany(_trkCo);
    _routing.setRtgDeclaredCv(obCv);
    // The carrier service is taken from the outbound visit's details when present; otherwise it is
    // explicitly null.
    if (obCv != null && obCv.getCvCvd() != null) {
      _routing.setRtgCarrierService(obCv.getCvCvd().getCvdService());
    } else {
      _routing.setRtgCarrierService(null);
    }

    SpecialStow specialStow = null;
    SpecialStow specialStow2 = null;
    SpecialStow specialStow3 = null;

    // Each of the three special-stow ids starts from the booking and is overridden by the form.
    // Example: booking stow A with form stow B gives B. A form change whose new value is null
    // keeps A.
    if (_bkg != null && _bkg.getEqoSpecialStow() != null) {
      _shandId = _bkg.getEqoSpecialStow().getStwId();
    }
    if (_fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW) != null) {
      Long specialStowGKey = (Long) _fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW).getNewValue();
      if (specialStowGKey != null)
        specialStow = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class, specialStowGKey);
      if (specialStow != null)
        _shandId = specialStow.getStwId();
    }

    if (_bkg != null && _bkg.getEqoSpecialStow2() != null) {
      _shandId2 = _bkg.getEqoSpecialStow2().getStwId();
    }
    if (_fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW2) != null) {
      Long specialStowGKey2 = (Long) _fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW2).getNewValue();
      if (specialStowGKey2 != null)
        specialStow2 = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class, specialStowGKey2);
      if (specialStow2 != null)
        _shandId2 = specialStow2.getStwId();
    }

    if (_bkg != null && _bkg.getEqoSpecialStow3() != null) {
      _shandId3 = _bkg.getEqoSpecialStow3().getStwId();
    }
    if (_fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW3) != null) {
      Long specialStowGKey3 = (Long) _fieldChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW3).getNewValue();
      if (specialStowGKey3 != null)
        specialStow3 = (SpecialStow) HibernateApi.getInstance().load(SpecialStow.class, specialStowGKey3);
      if (specialStow3 != null)
        _shandId3 = specialStow3.getStwId();
    }

    // The reefer requirements object is built from the fields read from the reefer value object,
    // plus the two power times.
    ReeferRqmnts rqmnts = new ReeferRqmnts();
    rqmnts.setRfreqTempRequiredC(_tempreq);
    rqmnts.setRfreqVentRequired(_ventPct);
    rqmnts.setRfreqVentUnit(_ventUnit);
    rqmnts.setRfreqHumidityPct(_humreq);
    rqmnts.setRfreqO2Pct(_o2req);
    rqmnts.setRfreqCO2Pct(_co2req);
    rqmnts.setRfreqLatestOnPowerTime(_latestPowerOnTime);
    rqmnts.setRfreqRequestedOffPowerTime(_requestedOffPowerDate);

    // Shipper and consignee are passed as strings through the update methods, while commodity,
    // origin and destination are set directly.
    _goods = new GoodsBase();
    _goods.setCommodity(_cmdy);
    _goods.updateShipper(_shipperId);
    _goods.updateConsignee(_consigneeId);
    _goods.setOrigin(_origin);
    _goods.setDestination(_destination);
    _goods.setGdsReeferRqmnts(rqmnts);

    // When the form has no direct inbound-to-outbound flag, the value is false, not null.
    if (getUserInput(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE) != null) {
      this._isObCarrierDirection = (Boolean) getUserInput(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
    } else {
      this._isObCarrierDirection = Boolean.FALSE;
    }


  }

  /**
   * Updates field changes for IFT transaction
   */
  private void setFieldChangesForIFTTran(FieldChanges inChanges) {
    // Marks the bean as IFT; getValueSource depends on this flag.
    _ift = true;
    // This must be set before any getUserInput call below.
    this._fieldChanges = inChanges;
    Facility fcy = ContextHelper.getThreadFacility();
    fcy.getFcyComplex();
    TranSubTypeEnum tranSubType = getTranSubType();
    _eqId = (String) getUserInput(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    _freightKind = (FreightKindEnum) getUserInput(UnitField.UNIT_FREIGHT_KIND);
    // The IFT notes field supplies the remark here, not the unit remark used by the preadvise
    // path.
    _remark = (String) getUserInput(RoadBizMetafield.IFT_NOTES);

    Serializable eqtypGkey = (Serializable) getUserInput(UnitField.UNIT_PRIMARY_EQTYPE);
    _eqtype = (EquipType) HibernateApi.getInstance().load(EquipType.class, eqtypGkey);

    Serializable lineGkey = (Serializable) getUserInput(UnitField.UNIT_LINE_OPERATOR);
    _line = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineGkey);
    _category = (UnitCategoryEnum) getUserInput(UnitField.UNIT_CATEGORY);
    _grossWt = (Double) getUserInput(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
    // The order key is taken from the form as a Long. The number is read separately; neither one
    // is derived from the other here.
    Serializable eqoGkey = (Long) getUserInput(RoadField.TRAN_EQO);
    _eqoNbr = (String) getUserInput(RoadField.TRAN_EQO_NBR);

    //for IFT transaction if eqo not set we need to retrieve it by it's identifier
    if (eqoGkey == null && _eqoNbr == null) {
      // This fallback applies only when the form gave neither an order key nor a number. The key
      // is then read from the combined number-and-key value object, and the number is read again
      // from the same TRAN_EQO_NBR field.
      ValueObject tranEqo = (ValueObject) getUserInput(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
      if (tranEqo != null) {
        eqoGkey = (Serializable) tranEqo.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
        _eqoNbr = (String) getUserInput(RoadField.TRAN_EQO_NBR);
      }
    }
    _hazardsVaoArray = (ValueHolder[]) getUserInput(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
    if (_hazardsVaoArray != null && _hazardsVaoArray.length > 0) {
      _hazards = Hazards.createHazardsEntity();
      _hazards.setHazardsHazItemsVao(_hazardsVaoArray);
    }
    _routing = OrdersFacadeUtil.extractRoutingInfoFromFieldChanges(inChanges, null);
    // The import release number is read only in the IFT path; the preadvise path leaves it for
    // setTranImportReleaseNbr.
    _importReleaseNbr = (String) getUserInput(RoadField.TRAN_IMPORT_RELEASE_NBR);

    Serializable groupGkey = (Serializable) getUserInput(UnitField.UNIT_RTG_GROUP);

    // When a routing group key is given, both the Group entity and its id are kept.
    // populateUnitDetailsInUnitBean fills the id from the unit only if it is still null.
    if (groupGkey != null) {
      _group = (Group) HibernateApi.getInstance().load(Group.class, groupGkey);
      _groupId = _group.getGrpId();
    }

    _ctrAccNbr = (String) getUserInput(RoadField.TRAN_CTR_ACC_NBR);
    // The accessory number is resolved to equipment, and then to an Accessory stored through
    // setTranCtrAccessory.
    if (_ctrAccNbr != null) {
      Equipment acc = Equipment.findEquipment(_ctrAccNbr);
      setTranCtrAccessory(Accessory.resolveAccFromEq(acc));
    }
    // For IFT, the inbound visit is the form's actual inbound carrier visit, loaded by key, rather
    // than a land visit resolved by mode.
    Serializable eqoIBCarrierKey = (Serializable) getUserInput(UnitField.UFV_ACTUAL_IB_CV);
    this._ibCv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, eqoIBCarrierKey);

    Serializable eqoOBCarrierKey = (Serializable) getUserInput(UnitField.UNIT_DECLARED_OB_CV);
    this._obCv= (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, eqoOBCarrierKey);

    Serializable cmdykey = (Serializable) getUserInput(UnitField.UNIT_CMDTY);
    if (cmdykey != null) {
      this._cmdy = (Commodity) HibernateApi.getInstance().load(Commodity.class, cmdykey);
    }
    getReeferRequirementsForIFTFromFieldChanges();
    getOOGDetailsFromFieldChanges();
    getVGMDetailsFromFieldChanges();
    // Only the destination is read from the form here. Shipper, consignee and origin come only
    // from the active unit in populateUnitDetailsInUnitBean.
    setTranDestination((String) getUserInput(UnitField.UNIT_GDS_DESTINATION));
    //get rtg points
    getRoutingPodFromFieldChanges();

    getUnitFlexStringFromFieldChanges();
    // This is the same defaulting as in the preadvise path, but it also maps DI to import.
    deriveCategoryByTranType(tranSubType);
    if (_eqId != null) {
      this._ctr = Container.findContainer(_eqId);
      //fall back to the container's type
      if (_ctr != null) {
        if (_eqtype == null) {
          _eqtype = _ctr.getEqEquipType();
        }
        if (_ctrOperator != null) {
          EquipmentState eqs = EquipmentState.findOrCreateEquipmentState(_ctr, ContextHelper.getThreadOperator(), _line);
          eqs.upgradeEquipmentOperator(_ctrOperator, DataSourceEnum.USER_LCL);
        }
        //fill in missing details from the active unit of the container
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), _ctr);
        if (unit!=null) {
          setTranUnit(unit);
          populateUnitDetailsInUnitBean();
        }
      }
    }

    // The order key is loaded directly as a Booking. getTranEqo then returns it ahead of any rail
    // or receive order.
    if (eqoGkey != null) {
      this._bkg = (Booking) HibernateApi.getInstance().load(Booking.class, eqoGkey);
    }

    ReeferRqmnts rqmnts = new ReeferRqmnts();
    rqmnts.setRfreqTempRequiredC(_tempreq);
    rqmnts.setRfreqVentRequired(_ventPct);
    rqmnts.setRfreqVentUnit(_ventUnit);
    rqmnts.setRfreqHumidityPct(_humreq);
    rqmnts.setRfreqO2Pct(_o2req);
    rqmnts.setRfreqCO2Pct(_co2req);
    rqmnts.setRfreqLatestOnPowerTime(_latestPowerOnTime);
    rqmnts.setRfreqRequestedOffPowerTime(_requestedOffPowerDate);

    // Built after populateUnitDetailsInUnitBean so that shipper, consignee, origin and destination
    // copied from the active unit reach the goods.
    _goods = new GoodsBase();
    _goods.setCommodity(_cmdy);
    _goods.updateShipper(_shipperId);
    _goods.updateConsignee(_consigneeId);
    _goods.setOrigin(_origin);
    _goods.setDestination(_destination);
    _goods.setGdsReeferRqmnts(rqmnts);
  }

  private void populateUnitDetailsInUnitBean() {
    // Without a unit nothing can be filled, and the bean keeps only the form values.
    if (getTranUnit() == null) {
      return;
    }
    if (_eqtype == null) {
      _eqtype =  (EquipType) _unit.getFieldValue(UnitField.UNIT_PRIMARY_EQTYPE);
    }
    if (getTranCtrFreightKind() == null) {
      setTranCtrFreightKind(getTranUnit().getUnitFreightKind());
    }
    // The position is always replaced by the unit's current position, whatever was set before.
    updateCtrPosition(getTranUnit().findCurrentPosition());
    //Set Hazardous information to transaction.
    if (_hazards == null) {
      Goods goods = _unit.getGoods();
      Hazards hazards = goods!=null?goods.getGdsHazards():null;
      if (hazards != null) {
        // The unit's hazards are deep-cloned and saved, so the bean holds its own persisted copy
        // instead of sharing the unit's entity. _isHazard is set so that getTranIsHazard reports
        // true.
        Hazards clonedHazards = hazards.deepClone();
        Roastery.getHibernateApi().save(clonedHazards);
        _hazards = clonedHazards;
        _isHazard = Boolean.TRUE;
      }
    }
    // Each OOG side is filled separately from the unit when it is null. A side the form set to 0
    // stays 0.
    if (getTranOogBack() == null) {
      _oogBack = _unit.getUnitOogBackCm();
    }
    if (_oogFront == null) {
      _oogFront = _unit.getUnitOogFrontCm();
    }
    if (_oogLeft == null) {
      _oogLeft = _unit.getUnitOogLeftCm();
    }
    if (_oogRight == null) {
      _oogRight = _unit.getUnitOogRightCm();
    }
    if (_oogTop == null) {
      _oogTop = _unit.getUnitOogTopCm();
    }
    // The OOG flag is recomputed after the fill, so unit dimensions count. Example: form gives
    // nothing, unit top is 20 cm, so the flag becomes true.
    setTranIsOog(isTranReallyOog());
    // The group id comes from the unit's routing group only when neither the form nor
    // setTranGroupId supplied one.
    if (_groupId == null && _unit.getUnitRouting() != null && _unit.getUnitRouting().getRtgGroup() != null) {
      _groupId = _unit.getUnitRouting().getRtgGroup().getGrpId();
    }
    // Each goods string is copied only when the bean's own value is still null.
    GoodsBase gds = getTranUnit().getUnitGoods();
    if (gds != null) {
      if (getTranDestination() == null) {
        setTranDestination(gds.getGdsDestination());
      }
      if (getTranShipper() == null) {
        setTranShipper(gds.getShipperAsString());
      }
      if (getTranConsignee() == null) {
        setTranConsignee(gds.getConsigneeAsString());
      }
      if (getTranOrigin() == null) {
        setTranOrigin(gds.getGdsOrigin());
      }
    }
    // Flex fields are copied from the unit to this bean by the road utility.
    RoadBizUtil.copyFlexFieldsToTransactionIfNeeded(getTranUnit(), null, this);
  }


  /**
   * Runs only when no category is known. Example: DI with a null category gives import. RM also
   * forces freight kind to empty. Unlisted sub-types keep null.
   */
  private void deriveCategoryByTranType(TranSubTypeEnum inTranSubType) {
    if (_category == null) {
      if (TranSubTypeEnum.RM.equals(inTranSubType)) {
        _category = UnitCategoryEnum.STORAGE;
        _freightKind = FreightKindEnum.MTY;
      } else if (TranSubTypeEnum.RI.equals(inTranSubType)) {
        _category = UnitCategoryEnum.IMPORT;
      } else if (TranSubTypeEnum.RE.equals(inTranSubType)) {
        _category = UnitCategoryEnum.EXPORT;
      } else if (TranSubTypeEnum.DI.equals(inTranSubType)) {
        _category = UnitCategoryEnum.IMPORT;
      }
    }
  }

  /**
   * Reads every reefer value from the reefer value object. When the object is absent, all these
   * fields keep their current values, which are null on a freshly built bean.
   */
  private void getReeferRequirementsFromFieldChanges() {
    ValueObject reeferVao = (ValueObject) getUserInput(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (reeferVao != null) {
      _tempreq = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED);
      _tempObs = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_OBSERVED);
      _tempSetting = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_SETTING);
      _ventPct = (Double) reeferVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED);
      _ventSetting = (Double) reeferVao.getFieldValue(RoadField.TRAN_VENT_SETTING);
      _ventUnit = (VentUnitEnum) reeferVao.getFieldValue(RoadField.TRAN_VENT_UNIT);
      _humreq = (Double) reeferVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED);
      _o2req = (Double) reeferVao.getFieldValue(RoadField.TRAN_O2_REQUIRED);
      _co2req = (Double) reeferVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED);
      _reeferHours = (Double) reeferVao.getFieldValue(RoadField.TRAN_REEFER_HOURS);
      _reeferFaultCode = (String) reeferVao.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE);
      _reeferFuelLevel = (Double) reeferVao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL);
    }
  }

  /**
   * The IFT path's reefer reader takes the same fields from the same value object as the preadvise
   * variant.
   */
  private void getReeferRequirementsForIFTFromFieldChanges() {
    ValueObject reeferVao = (ValueObject) getUserInput(RoadBizMetafield.T_TRAN_REEFER_VAO);
    if (reeferVao != null) {
      _tempreq = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_REQUIRED);
      _tempObs = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_OBSERVED);
      _tempSetting = (Double) reeferVao.getFieldValue(RoadField.TRAN_TEMP_SETTING);
      _ventPct = (Double) reeferVao.getFieldValue(RoadField.TRAN_VENT_REQUIRED);
      _ventSetting = (Double) reeferVao.getFieldValue(RoadField.TRAN_VENT_SETTING);
      _ventUnit = (VentUnitEnum) reeferVao.getFieldValue(RoadField.TRAN_VENT_UNIT);
      _humreq = (Double) reeferVao.getFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED);
      _o2req = (Double) reeferVao.getFieldValue(RoadField.TRAN_O2_REQUIRED);
      _co2req = (Double) reeferVao.getFieldValue(RoadField.TRAN_CO2_REQUIRED);
      _reeferHours = (Double) reeferVao.getFieldValue(RoadField.TRAN_REEFER_HOURS);
      _reeferFaultCode = (String) reeferVao.getFieldValue(RoadField.TRAN_REEFER_FAULT_CODE);
      _reeferFuelLevel = (Double) reeferVao.getFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL);
    }
  }

  /**
   * Seals are read from the form first, then possibly replaced per seal by the preadvised unit's
   * seals.
   */
  private void getSealsFromFieldChangesOrPreAdviseUnit(Unit inUnit) {
    _sealNbr1 = (String) getUserInput(UnitField.UNIT_SEAL_NBR1);
    _sealNbr2 = (String) getUserInput(UnitField.UNIT_SEAL_NBR2);
    _sealNbr3 = (String) getUserInput(UnitField.UNIT_SEAL_NBR3);
    _sealNbr4 = (String) getUserInput(UnitField.UNIT_SEAL_NBR4);

    // Example: form ids include seal 1 but not seal 2, the unit has S1 and S2, and the form typed
    // X for seal 1. The result is seal 1 = X and seal 2 = S2. A listed seal left empty becomes
    // null, not S1.
    if (inUnit != null) {
      _sealNbr1 = checkFieldExistsInFormFieldIds(UnitField.UNIT_SEAL_NBR1) ? _sealNbr1 : inUnit.getUnitSealNbr1();
      _sealNbr2 = checkFieldExistsInFormFieldIds(UnitField.UNIT_SEAL_NBR2) ? _sealNbr2 : inUnit.getUnitSealNbr2();
      _sealNbr3 = checkFieldExistsInFormFieldIds(UnitField.UNIT_SEAL_NBR3) ? _sealNbr3 : inUnit.getUnitSealNbr3();
      _sealNbr4 = checkFieldExistsInFormFieldIds(UnitField.UNIT_SEAL_NBR4) ? _sealNbr4 : inUnit.getUnitSealNbr4();
    }
  }

  /**
   * Reads the discharge points first, then the load point and trucking company. The trucking
   * company's business-unit id is kept separately as _trkcId.
   */
  private void getRoutingFromFieldChanges() {
    getRoutingPodFromFieldChanges();
    Serializable polGkey = (Serializable) getUserInput(UnitField.UNIT_RTG_POL);
    _pol = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, polGkey);
    Serializable trkcoGkey = (Serializable) getUserInput(UnitField.UNIT_RTG_TRUCKING_COMPANY);
    if (trkcoGkey != null) {
      this._trkCo = (TruckingCompany) HibernateApi.getInstance().load(TruckingCompany.class, trkcoGkey);
      this._trkcId = this._trkCo.getBzuId();
    }
  }

  /**
   * Reads the two discharge points and the optional discharge point by key; the IFT path uses this
   * alone.
   */
  private void getRoutingPodFromFieldChanges() {
    Serializable pod1Gkey = (Serializable) getUserInput(UnitField.UNIT_RTG_POD1);
    _pod1 = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pod1Gkey);

    Serializable pod2Gkey = (Serializable) getUserInput(UnitField.UNIT_RTG_POD2);
    _pod2 = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pod2Gkey);
    Serializable opl1Gkey = (Serializable) getUserInput(UnitField.UNIT_RTG_OPT1);
    _optionalPod1 = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, opl1Gkey);
  }

  /**
   * Copies all fifteen unit flex strings from the form; a field the form did not change becomes
   * null.
   */
  private void getUnitFlexStringFromFieldChanges() {
    this._unitFlexString01 = (String) getUserInput(UnitField.UNIT_FLEX_STRING01);
    this._unitFlexString02 = (String) getUserInput(UnitField.UNIT_FLEX_STRING02);
    this._unitFlexString03 = (String) getUserInput(UnitField.UNIT_FLEX_STRING03);
    this._unitFlexString04 = (String) getUserInput(UnitField.UNIT_FLEX_STRING04);
    this._unitFlexString05 = (String) getUserInput(UnitField.UNIT_FLEX_STRING05);
    this._unitFlexString06 = (String) getUserInput(UnitField.UNIT_FLEX_STRING06);
    this._unitFlexString07 = (String) getUserInput(UnitField.UNIT_FLEX_STRING07);
    this._unitFlexString08 = (String) getUserInput(UnitField.UNIT_FLEX_STRING08);
    this._unitFlexString09 = (String) getUserInput(UnitField.UNIT_FLEX_STRING09);
    this._unitFlexString10 = (String) getUserInput(UnitField.UNIT_FLEX_STRING10);
    this._unitFlexString11 = (String) getUserInput(UnitField.UNIT_FLEX_STRING11);
    this._unitFlexString12 = (String) getUserInput(UnitField.UNIT_FLEX_STRING12);
    this._unitFlexString13 = (String) getUserInput(UnitField.UNIT_FLEX_STRING13);
    this._unitFlexString14 = (String) getUserInput(UnitField.UNIT_FLEX_STRING14);
    this._unitFlexString15 = (String) getUserInput(UnitField.UNIT_FLEX_STRING15);

  }

  /**
   * Read only in the preadvise path. In the IFT path the facility-visit flex values stay null
   * unless a setter or the flex copy fills them.
   */
  private void getUfvFlexStringFromFieldChanges() {
    this._ufvFlexString01 = (String) getUserInput(UnitField.UFV_FLEX_STRING01);
    this._ufvFlexString02 = (String) getUserInput(UnitField.UFV_FLEX_STRING02);
    this._ufvFlexString03 = (String) getUserInput(UnitField.UFV_FLEX_STRING03);
    this._ufvFlexString04 = (String) getUserInput(UnitField.UFV_FLEX_STRING04);
    this._ufvFlexString05 = (String) getUserInput(UnitField.UFV_FLEX_STRING05);
    this._ufvFlexString06 = (String) getUserInput(UnitField.UFV_FLEX_STRING06);
    this._ufvFlexString07 = (String) getUserInput(UnitField.UFV_FLEX_STRING07);
    this._ufvFlexString08 = (String) getUserInput(UnitField.UFV_FLEX_STRING08);
    this._ufvFlexString09 = (String) getUserInput(UnitField.UFV_FLEX_STRING09);
    this._ufvFlexString10 = (String) getUserInput(UnitField.UFV_FLEX_STRING10);
    this._ufvFlexDate01 = (Date) getUserInput(UnitField.UFV_FLEX_DATE01);
    this._ufvFlexDate02 = (Date) getUserInput(UnitField.UFV_FLEX_DATE02);
    this._ufvFlexDate03 = (Date) getUserInput(UnitField.UFV_FLEX_DATE03);
    this._ufvFlexDate04 = (Date) getUserInput(UnitField.UFV_FLEX_DATE04);
  }

  /**
   * The OOG flag is recomputed even when the value object is absent, so it always matches whatever
   * dimensions the bean currently holds.
   */
  private void getOOGDetailsFromFieldChanges() {
    ValueObject oogVao = (ValueObject) getUserInput(RoadBizMetafield.T_TRAN_OOG_VAO);
    if (oogVao != null) {
      _oogBack = (Long) oogVao.getFieldValue(RoadField.TRAN_OOG_BACK);
      _oogFront = (Long) oogVao.getFieldValue(RoadField.TRAN_OOG_FRONT);
      _oogRight = (Long) oogVao.getFieldValue(RoadField.TRAN_OOG_RIGHT);
      _oogLeft = (Long) oogVao.getFieldValue(RoadField.TRAN_OOG_LEFT);
      _oogTop = (Long) oogVao.getFieldValue(RoadField.TRAN_OOG_TOP);
    }
    setTranIsOog(isTranReallyOog());
  }

  /**
   * Goes through the setters, so the VGM fields end with the same form values read earlier in the
   * preadvise path.
   */
  private void getVGMDetailsFromFieldChanges() {
    setTranCtrVGMEntity((String)getUserInput(UnitField.UNIT_VGM_ENTITY));
    setTranCtrVGMWeight((Double)getUserInput(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS));
  }

  /**
   * Returns the value from the last setTranIsOog call, not a fresh isTranReallyOog check.
   */
  @Override
  public Boolean getTranIsOog() {
    return _isOOG;
  }

  @Override
  public String getTranCtrNbr() {
    return _eqId;
  }

  @Override
  @Nullable
  public String getTranGroupId() {
    return _groupId;
  }

  @Override
  public String getTranIdoId() {
    return _idoId;
  }

  @Override
  public boolean isCtrDelivery() {
    // Delivery checks depend only on the stage's sub-type, not on any unit data.
    return TransactionTypeUtil.isCtrDelivery(getTranSubType());
  }

  @Override
  public String getTranStageId() {
    // The stage id comes from the stage held by the base configuration.
    return getStage().getId();
  }

  @Override
  public String getCtrNbrOrRequested() {
    return _eqId;
  }

  @Override
  public boolean isDelivery() {
    return TransactionTypeUtil.isDelivery(getTranSubType());
  }

  @Override
  public Unit getTranUnit() {
    return _unit;
  }

  @Override
  public void setTranUnit(Unit inUnit) {
    this._unit = inUnit;
  }

  @Override
  public void setTranCtrAccNbr(String inCtrAccNbr) {
    this._ctrAccNbr = inCtrAccNbr;
  }

  @Override
  public String getTranCtrAccNbr() {
    return _ctrAccNbr;
  }

  @Override
  public void setTranCtrAccessory(Accessory inCtrAccessory) {
    this._ctrAccessory = inCtrAccessory;
  }

  @Override
  public Accessory getTranCtrAccessory() {
    return _ctrAccessory;
  }

  /**
   * This bean carries no chassis, so chassis accessory, chassis number and assigned chassis are
   * always null.
   */
  @Nullable
  @Override
  public Equipment getTranChsAccessory() {
    return null;
  }

  @Override
  public String getTranShipper() {
    return _shipperId;
  }

  @Override
  public void setTranShipper(String inShipperId) {
    _shipperId = inShipperId;
  }

  @Override
  public String getTranConsignee() {
    return _consigneeId;
  }

  @Override
  public void setTranConsignee(String inConsigneeID) {
    _consigneeId = inConsigneeID;
  }

  @Override
  @Nullable
  public EquipNominalHeightEnum getTranEqoEqHeight() {
    // Height, ISO group and length all come from the equipment-order item and are null when no
    // item was resolved.
    EquipmentOrderItem eqoi = getTranEqoItem();
    return eqoi == null ? null : eqoi.getEqoiEqHeight();
  }

  @Override
  @Nullable
  public EquipIsoGroupEnum getTranEqoEqIsoGroup() {
    EquipmentOrderItem eqoi = getTranEqoItem();
    return eqoi == null ? null : eqoi.getEqoiEqIsoGroup();
  }

  @Override
  @Nullable
  public EquipNominalLengthEnum getTranEqoEqLength() {
    EquipmentOrderItem eqoi = getTranEqoItem();
    return eqoi == null ? null : eqoi.getEqoiEqSize();
  }

  @Override
  public String getTranCtrNbrAssigned() {
    return _eqId;
  }

  @Nullable
  @Override
  public String getTranChsNbrAssigned() {
    return null;
  }

  /**
   * The three item dimension setters do nothing, so these values can change only through
   * setTranEqoItem.
   */
  @Override
  public void setTranEqoEqHeight(EquipNominalHeightEnum inEqoiEqHeight) {
    // noop.
  }

  @Override
  public void setTranEqoEqLength(EquipNominalLengthEnum inEqoiEqSize) {
    // noop.
  }

  @Override
  public void setTranEqoEqIsoGroup(EquipIsoGroupEnum inEqoiEqIsoGroup) {
    // noop.
  }

  @Override
  public void setTranCommodity(Commodity inCommodity) {
    _cmdy = inCommodity;
  }

  /**
   * The commodity description is not stored; only the Commodity entity set through
   * setTranCommodity is kept.
   */
  @Override
  public void setTranCommodityDescription(String inCommodityDesc) {
    // noop
  }

  @Override
  public void setTranTempRequired(Double inTempRequired) {
    _tempreq = inTempRequired;
  }

  @Override
  public void setTranVentRequired(Double inVentRequired) {
    _ventPct = inVentRequired;
  }

  @Override
  public void setTranVentUnit(VentUnitEnum inVentUnit) {
    _ventUnit = inVentUnit;
  }

  @Override
  public void setTranO2Required(Double inO2Required) {
    _o2req = inO2Required;
  }

  @Override
  public void setTranCo2Required(Double inCo2Required) {
    _co2req = inCo2Required;
  }

  @Override
  public EquipMaterialEnum getTranMaterial() {
    return _equipMaterialEnum;
  }

  @Override
  public void setTranMaterial(EquipMaterialEnum inEqMaterial) {
    _equipMaterialEnum = inEqMaterial;
  }

  @Override
  public EquipGrade getTranEqGrade() {
    return _equipGrade;
  }

  @Override
  public void setTranEqGrade(EquipGrade inEqGrade) {
    _equipGrade = inEqGrade;
  }

  @Override
  public EquipFeature getTranEqFtr() {
    return _equipFeature;
  }

  @Override
  public void setTranEqFtr(EquipFeature inEqFeature) {
    _equipFeature = inEqFeature;
  }

  @Override
  public String getTranCommodityCode() {
    // Returns the commodity id, or null when no commodity was resolved.
    return _cmdy == null ? null : _cmdy.getCmdyId();
  }

  @Override
  public Container getTranContainer() {
    return _ctr;
  }

  @Override
  public String getTranEqoNbr() {
    return _eqoNbr;
  }

  @Override
  public ScopedBizUnit getTranCtrOperator() {
    return _ctrOperator;
  }

  public GoodsBase getGoods() {
    return _goods;
  }

  @Nullable
  public ReeferRqmnts getReeferRqmnts() {
    // Returns null before population or when no goods were built.
    return (getGoods() != null ? getGoods().getGdsReeferRqmnts() : null);
  }

  @Override
  public CarrierVisit getTranCarrierVisit() {
    // Resolves the complex on every call, because the generic-visit fallback is scoped to the
    // complex.
    Facility fcy = ContextHelper.getThreadFacility();
    Complex cpx = fcy.getFcyComplex();
    // Without an outbound visit, storage units and RI transactions get the complex's generic
    // carrier visit, and all other cases return null. Example: a preadvise with category storage
    // and no visit chosen reports the generic visit.
    if (_obCv == null) {
      if (UnitCategoryEnum.STORAGE.equals(getTranUnitCategory())) {
        return CarrierVisit.getGenericCarrierVisit(cpx);
      } else if (TranSubTypeEnum.RI.equals(getTranSubType())) {
        return CarrierVisit.getGenericCarrierVisit(cpx);
      }
    }
    return _obCv;
  }

  @Override
  public CarrierVisit getCarrierVisit() {
    return getTranCarrierVisit();
  }

  @Override
  public CarrierVisit getTranIbCarrier() {
    return _ibCv;
  }

  @Override
  public IBizTaskParm getBizTaskParm() {
    // The bean serves as its own business-task parameter.
    return this;
  }

  @Override
  public LocPosition getTranCtrPosition() {
    return _ctrPosition;
  }

  @Override
  public String getTranImportReleaseNbr() {
    return _importReleaseNbr;
  }

  @Override
  public void setTranImportReleaseNbr(String inReleaseNbr) {
    _importReleaseNbr = inReleaseNbr;
  }

  @Override
  public void setTranExportReleaseNbr(String inTranExportReleaseNbr) {
    _exportReleaseNbr = inTranExportReleaseNbr;
  }

  @Override
  public String getTranExportReleaseNbr() {
    return _exportReleaseNbr;
  }

  @Override
  public String getTranBlNbr() {
    return _tranBlNbr;
  }

  @Override
  public void setTranBlNbr(String inTranBlNbr) {
    _tranBlNbr = inTranBlNbr;
  }

  @Override
  public void setTranEqoNbr(String inTranEqoNbr) {
    _eqoNbr = inTranEqoNbr;
  }

  @Override
  public String getEqNbr() {
    // Container sub-types report the container number. Bare-chassis sub-types report
    // getTranChsNbr, which is always null here. Any other sub-type reports the sub-type key as the
    // equipment number.
    if (TransactionTypeUtil.isContainer(getTranSubType())) {
      return getTranCtrNbr();
    } else if (TransactionTypeUtil.isBareChassis(getTranSubType())) {
      return getTranChsNbr();
    }
    return getTranSubType().getKey();
  }

  @Override
  public void setTranGroupId(String inGroupId) {
    _groupId = inGroupId;
  }

  @Override
  public void setTranIdoId(String inIdoId) {
    _idoId = inIdoId;
  }

  @Override
  public void updateCtrPosition(@Nullable LocPosition inCtrPosition) {
    _ctrPosition = inCtrPosition;
  }

  @Override
  public LocPosition getTranChsPosition() {
    return _chsPosition;
  }

  @Override
  public void setTranChsPosition(LocPosition inChsPosition) {
    _chsPosition = inChsPosition;
  }

  @Override
  public boolean isReceival() {
    return TransactionTypeUtil.isReceival(getTranSubType());
  }

  @Override
  public boolean isThrough() {
    return TransactionTypeUtil.isThrough(getTranSubType());
  }

  @Override
  public EventEnum computeServiceType() {
    // The service event is computed from the entity kind, the sub-type and whichever order
    // getTranEqo picks.
    return TransactionTypeUtil.computeServiceType(LogicalEntityEnum.UNIT, getTranSubType(), getTranEqo());
  }

  @Override
  public boolean isBreakBulk() {
    return TransactionTypeUtil.isBreakBulk(getTranSubType());
  }

  @Override
  public boolean isBreakbulkDelivery() {
    return TransactionTypeUtil.isBreakbulkDelivery(getTranSubType());
  }

  /**
   * Get the Booking object if set.
   *
   * @return Booking associated with this bean
   */
  @Nullable
  public Booking getBooking() {
    return this._bkg;
  }

  /**
   * Set the Booking object.
   */
  public void setBooking(Booking inBkg) {
    this._bkg = inBkg;
  }

  /**
   * Set the Ero object.
   */
  public void setEro(EquipmentReceiveOrder inEro) {
    this._ero = inEro;
  }

  public EquipmentReceiveOrder getEro() {
    return this._ero;
  }

  public void setRailOrder(RailOrder inEro) {
    this._ro = inEro;
  }

  public RailOrder getRailOrder() {
    return this._ro;
  }

  /**
   * Return the freight Kind associated with the transaction.
   *
   * @return FreightKindEnum
   */
  @Override
  public FreightKindEnum getTranCtrFreightKind() {
    return _freightKind;
  }

  @Override
  @Nullable
  public EquipType getCtrType() {
    return _eqtype;
  }

  @Nullable
  public RoutingPoint getRtgPod1() {
    return _pod1;
  }

  @Nullable
  public RoutingPoint getRtgPod2() {
    return _pod2;
  }

  @Nullable
  public RoutingPoint getRtgOptionalPod1() {
    return _optionalPod1;
  }

  @Override
  @Nullable
  public EquipmentOrderItem getTranEqoItem() {
    return _eqoi;
  }

  @Override
  public void setTranCarrierVisit(CarrierVisit inObCv) {
    this._obCv = inObCv;
  }

  @Override
  public String getTranSealNbr1() {
    return _sealNbr1;
  }

  @Override
  public void setTranSealNbr1(String inPreadviseSeal1) {
    _sealNbr1 = inPreadviseSeal1;
  }

  @Override
  public void setTranSealNbr2(String inPreadviseSeal2) {
    _sealNbr2 = inPreadviseSeal2;
  }

  @Override
  public void setTranSealNbr3(String inPreadviseSeal3) {
    _sealNbr3 = inPreadviseSeal3;
  }

  @Override
  public void setTranSealNbr4(String inPreadviseSeal4) {
    _sealNbr4 = inPreadviseSeal4;
  }

  @Override
  public String getTranSealNbr2() {
    return _sealNbr2;
  }

  @Override
  public String getTranSealNbr3() {
    return _sealNbr3;
  }

  @Override
  public String getTranSealNbr4() {
    return _sealNbr4;
  }

  @Override
  public String getTranLineId() {
    return _line == null ? null : _line.getBzuId();
  }

  @Override
  public boolean isHazardous() {
    // True only when the form supplied at least one hazard item. Hazards copied from a unit or set
    // through setTranHaz do not count here.
    return _hazardsVaoArray != null && _hazardsVaoArray.length > 0;
  }

  @Override
  public boolean isBareChassis() {
    return TransactionTypeUtil.isBareChassis(getTranSubType());
  }

  @Override
  public String getTranChsNbr() {
    return null;
  }

  @Override
  public Equipment getTranEq() {
    return _ctr;
  }

  @Override
  public void setTranIsOog(Boolean inIsOog) {
    _isOOG = inIsOog;
  }

  @Override
  public boolean isTranReallyOog() {
    // True when any OOG side is above zero. Example: back 0, front null, top 30 gives true; all
    // sides null or 0 gives false.
    boolean isOog = false;
    if ((getTranOogBack() != null && getTranOogBack() > 0) ||
            (getTranOogFront() != null && getTranOogFront() > 0) ||
            (getTranOogLeft() != null && getTranOogLeft() > 0) ||
            (getTranOogRight() != null && getTranOogRight() > 0) ||
            (getTranOogTop() != null && getTranOogTop() > 0)) {
      isOog = true;
    }
    return isOog;
  }

  /**
   * @return Hazards object for the transaction
   */

  @Override
  @Nullable
  public Hazards getTranHaz() {
    return _hazards;
  }

  /**
   * Sets Hazards object for the transaction
   */

  @Override
  public void setTranHaz(Hazards inHaz) {
    _hazards = inHaz;
  }

  /**
   * @return Gets the associated unit facility object.
   */
  @Override
  @Nullable
  public UnitFacilityVisit getTranUfv() {
    // Looks up only a live facility visit of the unit at the thread facility, and returns null
    // when there is no unit.
    return getTranUnit() == null ? null : getTranUnit().getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
  }

  @Override
  @Nullable
  public Commodity getTranCommodity() {
    return _cmdy;
  }

  @Override
  public void setTranEqoItem(EquipmentOrderItem inEqoi) {
    _eqoi = inEqoi;
  }

  @Override
  @Nullable
  public ValueHolder[] getTranHazardsHazItemsVao() {
    return _hazardsVaoArray;
  }

  public Routing getRouting() {
    return _routing;
  }

  @Override
  public TruckingCompany getTranTruckingCompany() {
    return _trkCo;
  }

  @Override
  public String getTranTrkcId() {
    return _trkcId;
  }

  @Override
  public void setTranDischargePoint1(RoutingPoint inPod1) {
    this._pod1 = inPod1;
  }

  @Override
  public void setTranDischargePoint2(RoutingPoint inPod2) {
    this._pod2 = inPod2;

  }

  @Override
  public void setTranOptionalPod1(RoutingPoint inOptionalPod1) {
    this._optionalPod1 = inOptionalPod1;
  }

  @Override
  public String getTranCtrTypeId() {
    // Requires a resolved equipment type, whether from the form, the container or the unit.
    return _eqtype.getEqtypId();
  }

  @Override
  @Nullable
  public EquipmentOrder getTranEqo() {
    // The priority is booking, then rail order, then receive order. When several are set, the
    // booking wins. The order loaded into _eqo during preadvise population is not consulted.
    EquipmentOrder eqo;
    if (getBooking() != null) {
      eqo = getBooking();
    } else if (getRailOrder() != null) {
      eqo = getRailOrder();

    } else {
      eqo = getEro();
    }

    return eqo;
  }

  /**
   * Get the flex string 1 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString01() {
    return _unitFlexString01;
  }

  /**
   * Set the flex string 01 for the unit
   */

  @Override
  public void setTranUnitFlexString01(String inUnitFlexString01) {
    this._unitFlexString01 = inUnitFlexString01;
  }

  /**
   * Get the flex string 2 for the unit
   *
   * @return String
   */

  @Override
  public String getTranUnitFlexString02() {
    return _unitFlexString02;
  }

  /**
   * Set the flex string 2 for the unit
   */

  @Override
  public void setTranUnitFlexString02(String inUnitFlexString02) {
    this._unitFlexString02 = inUnitFlexString02;
  }

  /**
   * Get the flex string 3 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString03() {
    return _unitFlexString03;
  }

  /**
   * Set the flex string 3 for the unit
   */

  @Override
  public void setTranUnitFlexString03(String inUnitFlexString03) {
    this._unitFlexString03 = inUnitFlexString03;
  }

  /**
   * Get the flex string 4 for the unit
   *
   * @return String
   */

  @Override
  public String getTranUnitFlexString04() {
    return _unitFlexString04;
  }

  /**
   * Set the flex string 4 for the unit
   */

  @Override
  public void setTranUnitFlexString04(String inUnitFlexString04) {
    this._unitFlexString04 = inUnitFlexString04;
  }

  /**
   * Get the flex string 5 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString05() {
    return _unitFlexString05;
  }

  /**
   * Set the flex string 5 for the unit
   */

  @Override
  public void setTranUnitFlexString05(String inUnitFlexString05) {
    this._unitFlexString05 = inUnitFlexString05;
  }

  /**
   * Get the flex string 06 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString06() {
    return _unitFlexString06;
  }

  /**
   * Set the flex string 06 for the unit
   */

  @Override
  public void setTranUnitFlexString06(String inUnitFlexString06) {
    this._unitFlexString06 = inUnitFlexString06;
  }

  /**
   * Get the flex string 07 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString07() {
    return _unitFlexString07;
  }

  /**
   * Set the flex string 07 for the unit
   */

  @Override
  public void setTranUnitFlexString07(String inUnitFlexString07) {
    this._unitFlexString07 = inUnitFlexString07;
  }

  /**
   * Get the flex string 08 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString08() {
    return _unitFlexString08;
  }

  /**
   * Set the flex string 08 for the unit
   */

  @Override
  public void setTranUnitFlexString08(String inUnitFlexString08) {
    this._unitFlexString08 = inUnitFlexString08;
  }

  /**
   * Get the flex string 09 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString09() {
    return _unitFlexString09;
  }

  /**
   * Set the flex string 09 for the unit
   */

  @Override
  public void setTranUnitFlexString09(String inUnitFlexString09) {
    this._unitFlexString09 = inUnitFlexString09;
  }

  /**
   * Get the flex string 10 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString10() {
    return _unitFlexString10;
  }

  /**
   * Set the flex string 10 for the unit
   */

  @Override
  public void setTranUnitFlexString10(String inUnitFlexString10) {
    this._unitFlexString10 = inUnitFlexString10;
  }

  /**
   * Get the flex string 11 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString11() {
    return _unitFlexString11;
  }

  /**
   * Set the flex string 11 for the unit
   */

  @Override
  public void setTranUnitFlexString11(String inUnitFlexString11) {
    this._unitFlexString11 = inUnitFlexString11;
  }

  /**
   * Get the flex string 12 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString12() {
    return _unitFlexString12;
  }

  /**
   * Set the flex string 12 for the unit
   */
  @Override
  public void setTranUnitFlexString12(String inUnitFlexString12) {
    this._unitFlexString12 = inUnitFlexString12;
  }

  /**
   * Get the flex string 13 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString13() {
    return _unitFlexString13;
  }

  /**
   * Set the flex string 13 for the unit
   */
  @Override
  public void setTranUnitFlexString13(String inUnitFlexString13) {
    this._unitFlexString13 = inUnitFlexString13;
  }

  /**
   * Get the flex string 14 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString14() {
    return _unitFlexString14;
  }

  /**
   * Set the flex string 14 for the unit
   */
  @Override
  public void setTranUnitFlexString14(String inUnitFlexString14) {
    this._unitFlexString14 = inUnitFlexString14;
  }

  /**
   * Get the flex string 15 for the unit
   *
   * @return String
   */
  @Override
  public String getTranUnitFlexString15() {
    return _unitFlexString15;
  }

  /**
   * Get the flex string 1 for the unit facility visit
   *
   * @return String
   */
  @Override
  public String getTranUfvFlexString01() {
    return _ufvFlexString01;
  }

  @Override
  public String getTranUfvFlexString02() {
    return _ufvFlexString02;
  }

  @Override
  public String getTranUfvFlexString03() {
    return _ufvFlexString03;
  }

  @Override
  public String getTranUfvFlexString04() {
    return _ufvFlexString04;
  }

  @Override
  public String getTranUfvFlexString05() {
    return _ufvFlexString05;
  }

  @Override
  public String getTranUfvFlexString06() {
    return _ufvFlexString06;
  }

  @Override
  public String getTranUfvFlexString07() {
    return _ufvFlexString07;
  }

  @Override
  public String getTranUfvFlexString08() {
    return _ufvFlexString08;
  }

  @Override
  public String getTranUfvFlexString09() {
    return _ufvFlexString09;
  }

  @Override
  public String getTranUfvFlexString10() {
    return _ufvFlexString10;
  }

  @Override
  public Date getTranUfvFlexDate01() {
    return _ufvFlexDate01;
  }

  @Override
  public Date getTranUfvFlexDate02() {
    return _ufvFlexDate02;
  }

  @Override
  public Date getTranUfvFlexDate03() {
    return _ufvFlexDate03;
  }

  @Override
  public Date getTranUfvFlexDate04() {
    return _ufvFlexDate04;
  }

  @Override
  public void setTranUnitFlexString15(String inUnitFlexString15) {
    this._unitFlexString15 = inUnitFlexString15;
  }

  @Override
  public void setTranUfvFlexString01(String inUfvFlexString01) {
    this._ufvFlexString01 = inUfvFlexString01;
  }

  @Override
  public void setTranUfvFlexString02(String inUfvFlexString02) {
    this._ufvFlexString02 = inUfvFlexString02;
  }

  @Override
  public void setTranUfvFlexString03(String inUfvFlexString03) {
    this._ufvFlexString03 = inUfvFlexString03;
  }

  @Override
  public void setTranUfvFlexString04(String inUfvFlexString04) {
    this._ufvFlexString04 = inUfvFlexString04;
  }

  @Override
  public void setTranUfvFlexString05(String inUfvFlexString05) {
    this._ufvFlexString05 = inUfvFlexString05;
  }

  @Override
  public void setTranUfvFlexString06(String inUfvFlexString06) {
    this._ufvFlexString06 = inUfvFlexString06;
  }

  @Override
  public void setTranUfvFlexString07(String inUfvFlexString07) {
    this._ufvFlexString07 = inUfvFlexString07;
  }

  @Override
  public void setTranUfvFlexString08(String inUfvFlexString08) {
    this._ufvFlexString08 = inUfvFlexString08;
  }

  @Override
  public void setTranUfvFlexString09(String inUfvFlexString09) {
    this._ufvFlexString09 = inUfvFlexString09;
  }

  @Override
  public void setTranUfvFlexString10(String inUfvFlexString10) {
    this._ufvFlexString10 = inUfvFlexString10;
  }

  @Override
  public void setTranUfvFlexDate01(Date inUfvFlexDate01) {
    this._ufvFlexDate01 = inUfvFlexDate01;
  }

  @Override
  public void setTranUfvFlexDate02(Date inUfvFlexDate02) {
    this._ufvFlexDate02 = inUfvFlexDate02;
  }

  @Override
  public void setTranUfvFlexDate03(Date inUfvFlexDate03) {
    this._ufvFlexDate03 = inUfvFlexDate03;
  }

  @Override
  public void setTranUfvFlexDate04(Date inUfvFlexDate04) {
    this._ufvFlexDate04 = inUfvFlexDate04;
  }

  @Override
  public String getTranNotes() {
    return _remark;
  }

  public FieldChanges getFieldChanges() {
    return _fieldChanges;
  }

  @Override
  public RoutingPoint getTranLoadPoint() {
    return _pol;
  }

  public TruckingCompany getTrkCo() {
    return _trkCo;
  }

  @Override
  public RoutingPoint getTranDischargePoint2() {
    return _pod2;
  }

  @Override
  public RoutingPoint getTranDischargePoint1() {
    return _pod1;
  }

  @Override
  public RoutingPoint getTranOptionalPod1() {
    return _optionalPod1;
  }

  @Override
  public LineOperator getTranLine() {
    return _line;
  }

  @Override
  public void setTranLine(LineOperator inLine) {
    this._line = inLine;
  }

  @Override
  @Nullable
  public Double getTranO2Required() {
    return _o2req;
  }

  @Override
  @Nullable
  public Double getTranCo2Required() {
    return _co2req;
  }

  @Override
  @Nullable
  public Double getTranHumidityRequired() {
    return _humreq;
  }

  @Override
  public void setTranHumidityRequired(Double inHumidityReq) {
    this._humreq = inHumidityReq;
  }

  @Override
  @Nullable
  public Double getTranTempSetting() {
    return _tempSetting;
  }

  @Override
  @Nullable
  public Double getTranVentSetting() {
    return _ventSetting;
  }

  @Override
  public String getTranUnitId() {
    return _eqId;
  }

  @Override
  @Nullable
  public UnitEquipDamages getTranCtrDmg() {
    return null;
  }

  @Nullable
  @Override
  public Collection<ITranBundleBean> getTranBundle() {
    return null;
  }

  @Override
  @Nullable
  public VentUnitEnum getTranVentUnit() {
    return _ventUnit;
  }

  @Override
  @Nullable
  public Double getTranVentRequired() {
    return _ventPct;
  }

  @Override
  @Nullable
  public Double getTranTempRequired() {
    return _tempreq;
  }

  @Override
  @Nullable
  public Double getTranReeferHours() {
    return _reeferHours;
  }

  @Override
  @Nullable
  public String getTranReeferFaultCode() {
    return _reeferFaultCode;
  }

  @Override
  @Nullable
  public Double getTranReeferFuelLevel() {
    return _reeferFuelLevel;
  }

  @Override
  @Nullable
  public Double getTranTempObserved() {
    return _tempObs;
  }

  @Nullable
  public Commodity getCmdy() {
    return _cmdy;
  }

  @Override
  public String getTranDestination() {
    return _destination;
  }

  /**
   * Sets destination
  */

  @Override
  public void setTranDestination(String inDestination) {
    this._destination = inDestination;
  }

  @Override
  public void setTranLoadPoint(RoutingPoint inPol) {
    this._pol = inPol;
  }

  /**
   * Sets freight kind associated with transaction.
   */
  @Override
  public void setTranCtrFreightKind(FreightKindEnum inFreightKind) {
     _freightKind = inFreightKind;
  }

  @Override
  public void setTranEqo(EquipmentOrder inEqo) {
    // The order is resolved into the field for its sub-type only. Other fields are not cleared, so
    // an earlier booking still takes priority in getTranEqo. Other sub-types leave the bean
    // unchanged.
    if (EquipmentOrderSubTypeEnum.BOOK.equals(inEqo.getEqboSubType())) {
    this._bkg = Booking.resolveBkgFromEqo(inEqo);
    } else if (EquipmentOrderSubTypeEnum.RAIL.equals(inEqo.getEqboSubType())) {
      this._ro = RailOrder.resolveRailOrderFromEqo(inEqo);
    } else if (EquipmentOrderSubTypeEnum.ERO.equals(inEqo.getEqboSubType())) {
      this._ero = EquipmentReceiveOrder.resolveEroFromEqo(inEqo);
    }
  }

  @Override
  public void setTranOrigin(String inOrigin) {
    this._origin = inOrigin;
  }

  @Override
  public String getTranOrigin() {
    return _origin;
  }

  public ScopedBizUnit getRailRoad() {
    return _rr;
  }

  public void setRailRoad(ScopedBizUnit inRr) {
    this._rr = inRr;
  }

  public void setTranUfvIsObCarrierDirection(Boolean inIsObCarrierDirection) {
    this._isObCarrierDirection = inIsObCarrierDirection;
  }

  /**
   * Is IB carrier the same as OB carrier for the transaction
   * @return Boolean
   */
  @Override
  public Boolean getTranUfvIbToObCarrierDirect() {
    return _isObCarrierDirection;
  }

  @Override
  public Date getTranCtrBuildDate() {
    return _tranBuildDate;
  }

  @Override
  public ScopedBizUnit getTranCtrOwner() {
    return _ctrOwner;
  }

  @Override
  public void setTranContainer(Container inTranContainer) {
    _ctr = inTranContainer;
  }

  private CarrierVisit findOrCreateLandVisitByModeAndFacility(LocTypeEnum inVisitMode,
                                                              String inCarrierid, Facility inFacility, Complex inComplex) {
    CarrierVisit carrier;
    // Train mode finds or creates a train visit at the facility. Every other mode finds or creates
    // an active truck visit. A null id gives the generic visit of the complex for that mode.
    if (LocTypeEnum.TRAIN.equals(inVisitMode)) {
      if (inCarrierid != null) {
        carrier = CarrierVisit.findOrCreateTrainVisit(inFacility, inCarrierid);
      } else {
        carrier = CarrierVisit.getGenericTrainVisit(inComplex);
      }
    } else {
      if (inCarrierid != null) {
        carrier = CarrierVisit.findOrCreateActiveTruckVisit(inFacility, inCarrierid);
      } else {
        carrier = CarrierVisit.getGenericTruckVisit(inComplex);
      }
    }
    return carrier;
  }

  @Nullable
  private Object getUserInput(MetafieldId inField) {
    // Returns null both when the field is absent and when its new value is null; callers cannot
    // tell the two apart.
    if (_fieldChanges.hasFieldChange(inField)) {
      return _fieldChanges.getFieldChange(inField).getNewValue();
    }
    return null;
  }

  @Override
  public boolean isLiveReefer() {
    // A unit counts as a live reefer only when the equipment-order item requires a temperature. A
    // temperature typed on the form has no effect here.
    boolean reeferFlag = false;
    EquipmentOrderItem eqoi = getTranEqoItem();
    if (eqoi != null && eqoi.getEqoiTempRequired() != null) {
      reeferFlag = true;
    }
    return reeferFlag;
  }

  @Override
  public TranSubTypeEnum getTranSubType() {
    // The stage is cast to the gate-stage configuration type to read its sub-type.
    return ((CachedGateStageTranTypeConfiguration) getTvOrTranStage()).getSubType();
  }

  @Override
  public Boolean getTranIsHazard() {
    // A null flag counts as false. The result is true if the flag is set or the hazards entity
    // holds at least one item.
    boolean isHazard = (_isHazard != null) ? _isHazard : false;
    // _isHazard may be unset, so the hazard items are checked as well
    boolean hasHazards = getTranHaz() != null
            && getTranHaz().getHzrdItems() != null
            && !getTranHaz().getHzrdItems().isEmpty();
    return isHazard || hasHazards;
  }

  @Override
  public void setTranIsHazard(Boolean inIsHazard) {
    _isHazard = inIsHazard;

  }

  @Nullable
  @Override
  public Long getTranOogBack() {
    return _oogBack;
  }

  @Nullable
  @Override
  public Long getTranOogFront() {
    return _oogFront;
  }

  @Nullable
  @Override
  public Long getTranOogLeft() {
    return _oogLeft;
  }

  @Nullable
  @Override
  public Long getTranOogRight() {
    return _oogRight;
  }

  @Nullable
  @Override
  public Long getTranOogTop() {
    return _oogTop;
  }

  @Override
  public Double getTranCtrGrossWeight() {
    return _grossWt;
  }

  @Override
  public Double getTranCtrVGMWeight() {
    return _vgmWt;
  }

  @Override
  public String getTranCtrVGMEntity() {
    return _vgmEntity;
  }

  @Override
  public Double getTranCtrSafeWeight() {
    // Both weight getters read the container, so they need a resolved container.
    return _ctr.getEqSafeWeightKg();
  }

  @Override
  public Double getTranCtrTareWeight() {
    return _ctr.getEqTareWeightKg();
  }

  @Nullable
  @Override
  public String getTranShandId() {
    return _shandId;
  }

  @Nullable
  @Override
  public void setTranShandId(String inTranShandId) {
    _shandId = inTranShandId;
  }

  @Nullable
  @Override
  public String getTranShandId2() {
    return _shandId2;
  }

  @Nullable
  @Override
  public void setTranShandId2(String inTranShandId2) {
    _shandId2 = inTranShandId2;
  }

  @Nullable
  @Override
  public String getTranShandId3() {
    return _shandId3;
  }

  @Nullable
  @Override
  public void setTranShandId3(String inTranShandId3) {
    _shandId3 = inTranShandId3;
  }

  @Override
  public void setTranCtrGrossWeight(Double inGrossWeight) {
    _grossWt = inGrossWeight;
  }

  @Override
  public void setTranCtrVGMWeight(Double inTranCtrVGMWeight) {
    _vgmWt = inTranCtrVGMWeight;
  }

  @Override
  public void setTranCtrVGMEntity(String inTranCtrVGMEntity) {
    _vgmEntity = inTranCtrVGMEntity;
  }

  @Override
  public BillOfLading getTranBl() {
    return _bl;
  }

  @Override
  public com.talbero.cargo.business.model.BlItem getTranBlItem() {
    return _blItem;
  }

  @Override
  public Double getTranBlItemQty() {
    return _blItemQty;
  }

  @Override
  public Double getTranBlItemQtyMoved() {
    return _blItemQtyMoved;
  }

  @Override
  public void setTranBl(BillOfLading inBl) {
    _bl = inBl;
  }

  @Override
  public void setTranBlItem(BlItem inBlItem) {
    _blItem = inBlItem;
  }

  @Override
  public void setTranBlItemQty(Double inBlItemQty) {
    _blItemQty = inBlItemQty;
  }

  @Override
  public void setTranBlItemQtyMoved(Double inBlItemQtyMoved) {
    _blItemQtyMoved = inBlItemQtyMoved;
  }

  @Override
  public String toString() {
    // Writes one labelled line per non-null value. The outbound entry goes through
    // getTranCarrierVisit, so a generic fallback visit also appears.
    StringBuffer sbf = new StringBuffer();
    append(sbf, "CTR:", _eqId);
    append(sbf, "FRK:", _freightKind);
    append(sbf, "LINE:", _line);
    append(sbf, "EQO:", _eqoNbr);
    append(sbf, "HZD:", _hazardsVaoArray);
    append(sbf, "IB:", _ibCv);
    append(sbf, "OB:", getTranCarrierVisit());
    append(sbf, "CMDY:", _cmdy);
    append(sbf, "NOTE:", _remark);
    append(sbf, "CMDY:", _cmdy);

    append(sbf, "TMP:", _tempreq);
    append(sbf, "VENTPCT:", _ventPct);
    append(sbf, "VENTU:", _ventUnit);
    append(sbf, "HUMR:", _humreq);
    append(sbf, "O2REQ:", _o2req);
    append(sbf, "C02REQ:", _co2req);
    append(sbf, "LPOWERT:", _latestPowerOnTime);
    append(sbf, "RPOWERT:", _requestedOffPowerDate);

    append(sbf, "SHP:", _shipperId);
    append(sbf, "CONS:", _consigneeId);
    append(sbf, "ORIGIN:", _origin);
    append(sbf, "DSTN:", _destination);
    append(sbf, "AGENT", _agentId);

    return sbf.toString();
  }

  private void append(StringBuffer inSbf, String inDesc, Object inValue) {
    // Null values are skipped, so the output lists only known fields.
    if (inValue != null) {
      inSbf.append(inDesc).append(inValue).append("\n");
    }
  }

  @Override
  public UnitCategoryEnum getTranUnitCategory() {
    return _category;
  }

  @Override
  public TankRailTypeEnum getTranTankRails() {
    return _railTypeEnum;
  }

  @SuppressWarnings("unused")
  public boolean isForRail() {
    // Whether this is a rail or vessel preadvise is decided by the stage, not by the bean's data.
    CachedGateStage stage = getStage();
    return stage.isPreadviseStageForRail();
  }

  @SuppressWarnings("unused")
  public boolean isForVessel() {
    CachedGateStage stage = getStage();
    return stage.isPreadviseStageForVessel();
  }

  @Override
  @SuppressWarnings("unused")
  protected ValueSource getValueSource() {
    // IFT beans with a live facility visit expose that visit as their value source; in every other
    // case the bean answers for itself.
    UnitFacilityVisit ufv = getTranUfv();
    if (_ift && ufv != null) {
      return ufv;
    }
    return this;
  }

  @Override
  @SuppressWarnings("unused")
  protected AbstractBizTaskTemplate createBizTaskTemplate() {
    // Each business task template wraps this bean.
    return new UnitBeanBizTask(this);
  }

  @Override
  @SuppressWarnings({"unused", "AutoUnboxing"})
  public Object getFieldValue(MetafieldId inMetafieldId) {
    // Facility-visit field ids are translated to the form's field ids, and unmapped ids are used
    // as they are. Example: a UFV_POD lookup returns the raw UNIT_RTG_POD1 change value, which is
    // a key and not a RoutingPoint.
    MetafieldId padvField = PREADVISE_FIELDS.get(inMetafieldId);
    padvField = padvField == null ? inMetafieldId : padvField;
    // Returns null before population, when no FieldChanges are held yet.
    if (_fieldChanges != null && _fieldChanges.hasFieldChange(padvField)) {
      return _fieldChanges.getFieldChange(padvField).getNewValue();
    }
    return null;
  }

  @Override
  public String getTranScAgent() {
    return this._agentId;
  }

  @Override
  public void setTranScAgent(String inTranScAgent) {
    _agentId = inTranScAgent;
  }

  @Nullable
  @Override
  public Double getTranCtrNetWeight() {
    return null;
  }

  public ScopedBizUnit getUnitAgent2() {
    // Turns the raw second-agent key from the form into a business-unit entity.
    return ScopedBizUnit.hydrate((Serializable) getFieldValue(UnitField.UNIT_AGENT2));
  }

  private Boolean checkFieldExistsInFormFieldIds(MetafieldId inMetafieldId){
    // Matches by the metafield's string id, because the set holds field id strings.
    return _formFieldIds != null && _formFieldIds.contains(inMetafieldId.getFieldId());
  }

  /**
   * Seal numbers come from the form or the preadvised unit, as decided by
   * checkFieldExistsInFormFieldIds.
   */
  private String _sealNbr1;
  private String _sealNbr2;
  private String _sealNbr3;
  private String _sealNbr4;

  private String _unitFlexString01;
  private String _unitFlexString02;
  private String _unitFlexString03;
  private String _unitFlexString04;
  private String _unitFlexString05;
  private String _unitFlexString06;
  private String _unitFlexString07;
  private String _unitFlexString08;
  private String _unitFlexString09;
  private String _unitFlexString10;
  private String _unitFlexString11;
  private String _unitFlexString12;
  private String _unitFlexString13;
  private String _unitFlexString14;
  private String _unitFlexString15;

  private String _ufvFlexString01;
  private String _ufvFlexString02;
  private String _ufvFlexString03;
  private String _ufvFlexString04;
  private String _ufvFlexString05;
  private String _ufvFlexString06;
  private String _ufvFlexString07;
  private String _ufvFlexString08;
  private String _ufvFlexString09;
  private String _ufvFlexString10;

  private Date _ufvFlexDate01;
  private Date _ufvFlexDate02;
  private Date _ufvFlexDate03;
  private Date _ufvFlexDate04;

  /**
   * The equipment id typed on the form; it serves as container number, assigned number and unit
   * id.
   */
  private String _eqId;
  private Double _grossWt;
  private Double _vgmWt;
  private String _vgmEntity;
  private Booking _bkg;
  private EquipmentReceiveOrder _ero;
  private EquipmentOrderItem _eqoi;
  /**
   * The unit set in the IFT path or through setTranUnit; populateUnitDetailsInUnitBean reads it
   * directly.
   */
  private Unit _unit;
  private String _shipperId;
  private String _consigneeId;
  private String _origin;
  private String _destination;
  private String _eqoNbr;
  private GoodsBase _goods;
  private Commodity _cmdy;
  private Double _tempreq;
  private Double _ventPct;
  private VentUnitEnum _ventUnit;
  private Double _humreq;
  private Double _o2req;
  private Double _co2req;

  private Double _tempObs;
  private Double _tempSetting;
  private Double _ventSetting;

  private Double _reeferHours;
  private Double _reeferFuelLevel;
  private Date _latestPowerOnTime;
  private Date _requestedOffPowerDate;
  private LineOperator _line;
  private ScopedBizUnit _ctrOperator;
  private ScopedBizUnit _ctrOwner;
  private FreightKindEnum _freightKind;
  private EquipType _eqtype;
  private RoutingPoint _pod1;
  private RoutingPoint _pod2;
  private RoutingPoint _pol;
  private RoutingPoint _optionalPod1;
  private TruckingCompany _trkCo;
  private String _trkcId;
  /**
   * The outbound visit; when null, getTranCarrierVisit may substitute the generic visit.
   */
  private CarrierVisit _obCv;
  private CarrierVisit _ibCv;
  private Container _ctr;
  private LocPosition _ctrPosition;
  private LocPosition _chsPosition;
  private String _agentId;
  private Long _oogBack;
  private Long _oogFront;
  private Long _oogRight;
  private Long _oogLeft;
  private Long _oogTop;
  /**
   * Cached OOG flag, recomputed after each OOG read or fill.
   */
  private boolean _isOOG;
  /**
   * Raw hazard items from the form; isHazardous checks only this array.
   */
  private ValueHolder[] _hazardsVaoArray;
  private Routing _routing;
  private String _remark;
  /**
   * Source of every getUserInput and getFieldValue read; it is null until a population method
   * runs.
   */
  private FieldChanges _fieldChanges;
  private RailOrder _ro;
  private UnitCategoryEnum _category;
  private ScopedBizUnit _rr;
  /**
   * Filled only in the preadvise path, from the order key on the form.
   */
  private EquipmentOrder _eqo;
  private Hazards _hazards;
  /**
   * Set when hazards are copied from a unit or through setTranIsHazard; null is read as false.
   */
  private Boolean _isHazard;

  private EquipFeature _equipFeature;
  private EquipGrade _equipGrade;
  private EquipMaterialEnum _equipMaterialEnum;
  private String _importReleaseNbr;
  private String _tranBlNbr;
  private String _groupId;
  private String _idoId;
  private Group _group;
  private String _exportReleaseNbr;
  private String _ctrAccNbr;
  private Accessory _ctrAccessory;

  private String _reeferFaultCode;
  private String _shandId;
  private String _shandId2;
  private String _shandId3;
  private TankRailTypeEnum _railTypeEnum;

  private BillOfLading _bl;
  private BlItem _blItem;
  private Double  _blItemQty;
  private Double _blItemQtyMoved;
  private Date _tranBuildDate;
  /**
   * Field id strings of the fields shown on the form; null for beans built without form fields.
   */
  private Set _formFieldIds;
  private boolean _isObCarrierDirection;
  /**
   * True only for beans built through createIFTUnitBean.
   */
  private boolean _ift;


  /**
   * Maps facility-visit metafields to the metafields the preadvise form uses, so generic field
   * lookups can be answered from the form's changes.
   */
  private static final Map<MetafieldId, MetafieldId> PREADVISE_FIELDS;

  static {
    PREADVISE_FIELDS = new HashMap<MetafieldId, MetafieldId>();
    PREADVISE_FIELDS.put(UnitField.UFV_PRIMARY_EQ_ID_FULL, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    PREADVISE_FIELDS.put(UnitField.UFV_FREIGHT_KIND, UnitField.UNIT_FREIGHT_KIND);
    PREADVISE_FIELDS.put(UnitField.UFV_UNIT_REMARK, UnitField.UNIT_REMARK);
    PREADVISE_FIELDS.put(UnitField.UFV_PRIMARY_EQTYPE, UnitField.UNIT_PRIMARY_EQTYPE);
    PREADVISE_FIELDS.put(UnitField.UFV_LINE_OPERATOR, UnitField.UNIT_LINE_OPERATOR);
    PREADVISE_FIELDS.put(UnitField.UFV_ACTUAL_OB_OPERATOR, ArgoBizMetafield.EQUIPMENT_OPERATOR);
    PREADVISE_FIELDS.put(UnitField.UFV_CATEGORY, UnitField.UNIT_CATEGORY);
    PREADVISE_FIELDS.put(UnitField.UFV_GOODS_AND_CTR_WT_KG, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
    PREADVISE_FIELDS.put(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS, UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    PREADVISE_FIELDS.put(UnitField.UFV_DEPART_ORDER_NBR, UnitField.UNIT_DEPARTURE_ORDER_NBR);
    PREADVISE_FIELDS.put(UnitField.UFV_ARRIVE_ORDER_NBR, OrdersBizMetafield.E_RO_NUMBER);
    PREADVISE_FIELDS.put(UnitField.UFV_POD, UnitField.UNIT_RTG_POD1);
    PREADVISE_FIELDS.put(UnitField.UFV_POD2, UnitField.UNIT_RTG_POD2);
    PREADVISE_FIELDS.put(UnitField.UFV_POL, UnitField.UNIT_RTG_POL);
    PREADVISE_FIELDS.put(UnitField.UFV_OPL, UnitField.UNIT_RTG_OPT1);
    PREADVISE_FIELDS.put(UnitField.UFV_RTG_TRUCKING_COMPANY, UnitField.UNIT_RTG_TRUCKING_COMPANY);
    // Actual inbound and outbound visits both map to the same order vessel-visit field, so both
    // lookups return the same value. The same holds for the two declared-mode fields below.
    PREADVISE_FIELDS.put(UnitField.UFV_ACTUAL_IB_CV, OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT);
    PREADVISE_FIELDS.put(UnitField.UFV_ACTUAL_OB_CV, OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT);
    PREADVISE_FIELDS.put(UnitField.UFV_DECLARED_IB_MODE, InventoryBizMetafield.PREADV_CARRIER_MODE);
    PREADVISE_FIELDS.put(UnitField.UFV_DECLARED_OB_MODE, InventoryBizMetafield.PREADV_CARRIER_MODE);
    PREADVISE_FIELDS.put(UnitField.UFV_DECLARED_IB_ID, UnitField.UNIT_DECLARED_IB_ID);
    PREADVISE_FIELDS.put(UnitField.UFV_DECLARED_OB_CV, UnitField.UNIT_DECLARED_OB_CV);
    PREADVISE_FIELDS.put(UnitField.UFV_IS_HAZARDOUS, UnitField.UNIT_GDS_IS_HAZARDOUS);
    PREADVISE_FIELDS.put(UnitField.UFV_IMDG_TYPES, UnitField.UNIT_IMDG_TYPES);
    PREADVISE_FIELDS.put(UnitField.UFV_HAZARDS_WORST_FIRECODE_FIRE_CODE, UnitField.UNIT_HAZARDY_WORST_FIRECODE_CODE);
    PREADVISE_FIELDS.put(UnitField.UFV_HAZARDS_WORST_FIRE_CODE_CLASS, UnitField.UNIT_HAZARDY_WORST_FIRECODE_CLASS);
    PREADVISE_FIELDS.put(UnitField.UFV_CMDTY, UnitField.UNIT_CMDTY);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_TEMP_SET_POINT_C, UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_VENT_REQUIRED, UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_VENT_UNIT, UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_HUMIDITY_PCT, UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_O2_PCT, UnitField.UNIT_GDS_RFREQ_O2_PCT);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_CO2_PCT, UnitField.UNIT_GDS_RFREQ_CO2_PCT);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME, UnitField.UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME, UnitField.UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
    PREADVISE_FIELDS.put(UnitField.UFV_OOG_BACK_CM, UnitField.UNIT_OOG_BACK_CM);
    PREADVISE_FIELDS.put(UnitField.UFV_OOG_FRONT_CM, UnitField.UNIT_OOG_FRONT_CM);
    PREADVISE_FIELDS.put(UnitField.UFV_OOG_LEFT_CM, UnitField.UNIT_OOG_LEFT_CM);
    PREADVISE_FIELDS.put(UnitField.UFV_OOG_RIGHT_CM, UnitField.UNIT_OOG_RIGHT_CM);
    PREADVISE_FIELDS.put(UnitField.UFV_OOG_TOP_CM, UnitField.UNIT_OOG_TOP_CM);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_SHIPPER_AS_STRING, UnitField.UNIT_GDS_SHIPPER_AS_STRING);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_CONSIGNEE_AS_STRING, UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_ORIGIN, UnitField.UNIT_GDS_ORIGIN);
    PREADVISE_FIELDS.put(UnitField.UFV_GDS_DESTINATION, UnitField.UNIT_GDS_DESTINATION);
    PREADVISE_FIELDS.put(UnitField.UFV_SEAL_NBR1, UnitField.UNIT_SEAL_NBR1);
    PREADVISE_FIELDS.put(UnitField.UFV_SEAL_NBR2, UnitField.UNIT_SEAL_NBR2);
    PREADVISE_FIELDS.put(UnitField.UFV_SEAL_NBR3, UnitField.UNIT_SEAL_NBR3);
    PREADVISE_FIELDS.put(UnitField.UFV_SEAL_NBR4, UnitField.UNIT_SEAL_NBR4);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX01, UnitField.UNIT_FLEX_STRING01);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX02, UnitField.UNIT_FLEX_STRING02);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX03, UnitField.UNIT_FLEX_STRING03);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX04, UnitField.UNIT_FLEX_STRING04);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX05, UnitField.UNIT_FLEX_STRING05);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX06, UnitField.UNIT_FLEX_STRING06);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX07, UnitField.UNIT_FLEX_STRING07);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX08, UnitField.UNIT_FLEX_STRING08);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX09, UnitField.UNIT_FLEX_STRING09);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX10, UnitField.UNIT_FLEX_STRING10);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX11, UnitField.UNIT_FLEX_STRING11);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX12, UnitField.UNIT_FLEX_STRING12);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX13, UnitField.UNIT_FLEX_STRING13);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX14, UnitField.UNIT_FLEX_STRING14);
    PREADVISE_FIELDS.put(UnitField.UFV_FLEX15, UnitField.UNIT_FLEX_STRING15);
    PREADVISE_FIELDS.put(UnitField.UFV_PRIMARY_EQ_TANK_RAIL_TYPE, ArgoRefField.EQ_TANK_RAILS);
    // Agent lookups return the form's agent id fields, not keys.
    PREADVISE_FIELDS.put(UnitField.UFV_AGENT1, UnitField.UNIT_AGENT1_ID);
    PREADVISE_FIELDS.put(UnitField.UFV_AGENT2, UnitField.UNIT_AGENT2_ID);
  }
}
