package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * @see com.talbero.road.business.RoadFacade
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

    /**
     * {@inheritDoc}
     */

    @Override
    @SuppressWarnings({"unchecked"})
    public void getTransactionExpectedHazards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The result is empty when no Hazards record is loaded for the key. Otherwise it holds the
        // hazard item value holders in the order the record returns them.
        Long hzrdgkey = (Long) inRequest.getParameterValue(InventoryField.HZRD_GKEY.toString());
        Hazards hzrd = (Hazards) HibernateApi.getInstance().load(Hazards.class, hzrdgkey);
        List vaolst = new ArrayList<ValueObject>();
        if (hzrd != null) {
            ValueHolder[] hzrditemvao = hzrd.getHazardsHazItemsVao();
            vaolst.addAll(Arrays.asList(hzrditemvao));
        }
        inOutResponse.setQueryResult(new QueryResultImpl(vaolst));
    }

    @Override
    public void getTransactionByApptNbr(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {

        // With no appointment number, the response is left without a result.
        Long apptNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.getFieldId());

        if (apptNbr == null) {
            return;
        }
        StringBuilder tranNbrs = null;
        // The appointment number is matched as its decimal string form.
        List<TruckTransaction> transactions = TruckTransaction.findTransactionsByAppointmentNbr(String.valueOf(apptNbr),
                TruckTransaction.ACTIVE_COMPLETE_STATUSES);

        // "?" marks an appointment with no active or complete transactions. Otherwise the numbers
        // are joined with commas, for example transactions 101 and 102 give "101, 102". The field
        // holds the StringBuilder itself, not a String.
        if (transactions.isEmpty()) {
            tranNbrs = new StringBuilder("?");
        } else {
            for (TruckTransaction tran : transactions) {
                if (tranNbrs == null) {
                    tranNbrs = new StringBuilder(String.valueOf(tran.getTranNbr()));
                } else {
                    tranNbrs.append(", ").append(String.valueOf(tran.getTranNbr()));
                }
            }
        }

        ValueObject vao = new ValueObject("TruckTransaction");
        vao.setFieldValue(RoadField.TRAN_NBR, tranNbrs);
        inOutResponse.setResult(vao);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void getTransactionPlacards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(
                TruckTransaction.class, tranGkey);
        List vaos = new ArrayList<ValueObject>();
        // A null or empty placard set gives an empty query result.
        if (tran.getTranPlacards() != null && !tran.getTranPlacards().isEmpty()) {
            // The array is sized to the set, so each placard fills exactly one slot. The loop
            // order follows the set's iteration order.
            ValueHolder[] placardVao = new ValueHolder[tran.getTranPlacards().size()];
            int i = 0;

            for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) tran.getTranPlacards()) {
                ValueObject vao = tranPlacard.getValueObject();
                vao.setFieldValue(RoadField.TRANPLACARD_GKEY, tranPlacard.getTranplacardGkey());
                vao.setFieldValue(InventoryField.PLACARD_TEXT, tranPlacard.getTranplacardPlacard().getPlacardText());
                vao.setFieldValue(InventoryField.PLACARD_FURTHER_EXPLANATION, tranPlacard.getTranplacardPlacard().getPlacardFurtherExplanation());
                vao.setFieldValue(InventoryField.PLACARD_MIN_WT_KG, tranPlacard.getTranplacardPlacard().getPlacardMinWtKg());
                // TRANPLACARD_PLACARD carries the placard text, the same value as PLACARD_TEXT.
                vao.setFieldValue(RoadField.TRANPLACARD_PLACARD, tranPlacard.getTranplacardPlacard().getPlacardText());
                vao.setFieldValue(InventoryField.PLACARD_GKEY, tranPlacard.getTranplacardPlacard().getPlacardGkey());
                placardVao[i++] = vao;
            }
            // The whole array is added as a single element of the result list.
            vaos.add(placardVao);
        }
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    @Override
    public void getTransactionCargoDamages(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
        // A null key leaves the response without a query result. A key with no transaction gives
        // an empty result.
        if (tranGkey != null) {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(
                    TruckTransaction.class, tranGkey);

            List<ValueObject> vaos = new ArrayList<ValueObject>();
            if (tran != null) {
                if (tran.getTranCrgDmg() != null) {
                    for (CargoDamage tranCrgDmg : (Set<CargoDamage>) tran.getTranCrgDmg()) {
                        ValueObject vao = tranCrgDmg.getValueObject();
                        vao.setFieldValue(InventoryCargoField.CRGDMG_DMGS, tranCrgDmg.getCrgdmgDmgs());
                        // Damage type gkey and id are flattened into their own fields next to the
                        // type object.
                        vao.setFieldValue(CargoCompoundField.CRGDMG_DMGS_GKEY, tranCrgDmg.getCrgdmgDmgs().getCrgdmgtypGkey());
                        vao.setFieldValue(CargoCompoundField.CRGDMG_DMGS_ID, tranCrgDmg.getCrgdmgDmgs().getCrgdmgtypId());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_SEVERITY, tranCrgDmg.getCrgdmgSeverity());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_REPORTED, tranCrgDmg.getCrgdmgReported());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_REPAIRED, tranCrgDmg.getCrgdmgRepaired());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_DESCRIPTION, tranCrgDmg.getCrgdmgDescription());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_QUANTITY, tranCrgDmg.getCrgdmgQuantity());
                        vaos.add(vao);
                    }
                }
            }

            inOutResponse.setQueryResult(new QueryResultImpl(vaos));
        }
    }

    @Override
    public void assignTrucks(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        FieldChanges fcs = getFieldChanges(inRequest);

        // Gate ids arrive as an array in a field change. The gates array keeps the same order, so
        // gates[i] comes from gateIds[i].
        String[] gateIds = (String[]) fcs.getFieldChange(RoadField.GATE_ID).getNewValue();

        Gate[] gates = new Gate[gateIds.length];
        for (int i = 0; i < gateIds.length; i++) {
            gates[i] = Gate.findGateById(gateIds[i]);
        }
        String stageId = (String) fcs.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();

        // The lane manager decides which trucks are assigned to the given gates at the stage. Its
        // list is returned unchanged.
        LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
        List<ValueObject> tvsAssigned = laneMgr.assignTrucks(gates, stageId);

        inOutResponse.setQueryResult(new QueryResultImpl(tvsAssigned));
    }

    /**
     * Builds the unit value object that prefills a gate transaction for a container number.
     * Unknown equipment returns without setting a result. A delivery looks up only the active
     * unit. An RI looks up the active unit first and falls back to a preadvised one. Every other
     * subtype looks up only a preadvised unit. If no unit is found, the response is left unset.
     */
    public void populateUnitByCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
        TranSubTypeEnum subType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
        Boolean isDelivery = TransactionTypeUtil.isDelivery(subType);
        Boolean isReceival = TransactionTypeUtil.isReceival(subType);
        Equipment eq = Equipment.findEquipment(ctrNbr);
        if (eq == null) {
            return;
        }

        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        Unit unit = null;
        // Boolean.TRUE.equals treats a null result from isDelivery as not a delivery.
        if (Boolean.TRUE.equals(isDelivery)) {
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        } else {
            // For an RI transaction, an active unit is looked up first, as for a delivery
            if (TranSubTypeEnum.RI.equals(subType)) {
                unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            }
            if (unit == null) {
                UnitCategoryEnum category = TransactionTypeUtil.getExpectedUnitCategory(subType);
                // The preadvised lookup is narrowed by category only when the subtype expects
                // THROUGH. Any other expected category becomes null, so the search is not limited
                // by category.
                category = UnitCategoryEnum.THROUGH.equals(category) ? category : null;
                UnitFacilityVisit ufvPreadvised = unitFinder.findPreadvisedUnitByCategory(
                        ContextHelper.getThreadFacility(), eq, category);
                if (ufvPreadvised != null) {
                    unit = ufvPreadvised.getUfvUnit();
                }
            }
        }

        if (unit != null) {
            ValueObject unitvao = unit.getValueObject();
            // The active visit may be null, for example for a preadvised unit. Every later use of
            // it is guarded.
            UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
            //Get Freight Kind of the unit from the latest source
            DataSourceEnum source = PropertySource.findDataSourceForProperty(unit, PropertyGroupEnum.FREIGHT_KIND);
            // When the latest freight kind came from an EDI RELS message, it is removed from the
            // value object so the gate does not prefill it.
            if (DataSourceEnum.EDI_RELS.equals(source)) {
                // This is a case where the data source was EDI RELS.
                // UNLOAD THE FREIGHT KIND VALUE
                unitvao.unsetFieldValue(UnitField.UNIT_FREIGHT_KIND);
            }
            if (eq.getEquipmentOperator() != null) {
                unitvao.setFieldValue(RoadField.TRAN_CTR_OPERATOR, eq.getEquipmentOperator().getBzuGkey());
            }
            // Routing values are read from a copy of the unit's routing. Only their keys are put
            // in the value object.
            Routing routing = unit.getCopyOfRouting();
            if (routing.getRtgPOL() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POL, routing.getRtgPOL().getPointGkey());
            }
            if (routing.getRtgPOD1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POD1, routing.getRtgPOD1().getPointGkey());
            }
            if (routing.getRtgPOD2() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POD2, routing.getRtgPOD2().getPointGkey());
            }
            if (routing.getRtgOPT1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_OPT1, routing.getRtgOPT1().getPointGkey());
            }
            if (routing.getRtgDeclaredCv() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_DECLARED_OB_CV, routing.getRtgDeclaredCv().getCvGkey());
            }
            if (routing.getRtgTruckingCompany() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY, routing.getRtgTruckingCompany().getBzuGkey());
            }
            if (unit.getUnitDeclaredIbCv() != null) {
                unitvao.setFieldValue(UnitField.UNIT_DECLARED_IB_CV, unit.getUnitDeclaredIbCv().getCvGkey());
            }
            if (unit.getUnitSpecialStow() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW, unit.getUnitSpecialStow().getStwId());
            }
            if (unit.getUnitSpecialStow2() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW2, unit.getUnitSpecialStow2().getStwId());
            }
            if (unit.getUnitSpecialStow3() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW3, unit.getUnitSpecialStow3().getStwId());
            }
            GoodsBase gds = unit.getUnitGoods();
            if (gds != null) {
                if (gds.getGdsCommodity() != null && LifeCycleStateEnum.ACTIVE.equals(
                        gds.getGdsCommodity().getLifeCycleState())) {
                    // A commodity is prefilled only while its life cycle state is ACTIVE.
                    unitvao.setFieldValue(UnitField.UNIT_CMDY_ID, gds.getGdsCommodity().getCmdyId());
                }
                if (gds.getGdsDestination() != null) {
                    unitvao.setFieldValue(UnitField.GDS_DESTINATION, gds.getGdsDestination());
                }
                if (gds.getGdsOrigin() != null) {
                    unitvao.setFieldValue(UnitField.GDS_ORIGIN, gds.getGdsOrigin());
                }
                if (gds.getConsigneeAsString() != null) {
                    unitvao.setFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING, gds.getConsigneeAsString());
                }
                if (gds.getShipperAsString() != null) {
                    unitvao.setFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING, gds.getShipperAsString());
                }
                if (gds.getGdsShipperBzu() != null) {
                    unitvao.setFieldValue(UnitField.GDS_SHIPPER_BZU, gds.getGdsShipperBzu().getBzuGkey());
                }
                if (gds.getGdsConsigneeBzu() != null) {
                    unitvao.setFieldValue(UnitField.GDS_CONSIGNEE_BZU, gds.getGdsConsigneeBzu().getBzuGkey());
                }
                if (gds.getGdsBlNbr() != null) {
                    if (ufvActive != null) {
                        unitvao.setFieldIfNotPresent(UnitField.UNIT_ACTIVE_UFV, ufvActive.getUfvGkey());
                    }
                    // setFieldIfNotPresent keeps any value already placed in the value object by
                    // getValueObject. The import release number and active visit are added only
                    // when the goods carry a BL number.
                    unitvao.setFieldIfNotPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, gds.getGdsBlNbr());
                }

                ReeferRqmnts rqmnts = gds.getGdsReeferRqmnts();
                if (rqmnts != null) {
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_CO2_PCT, rqmnts.getRfreqCO2Pct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_O2_PCT, rqmnts.getRfreqO2Pct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT, rqmnts.getRfreqHumidityPct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C, rqmnts.getRfreqTempRequiredC());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED, rqmnts.getRfreqVentRequired());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_VENT_UNIT, rqmnts.getRfreqVentUnit());
                }
                // Damages stay null when the unit has no primary equipment, which skips both
                // damage prefills below.
                UnitEquipDamages eqDamages = null;
                if (unit.getUnitPrimaryUe() != null) {
                    eqDamages = unit.getUnitPrimaryUe().getUeDamages();
                }
                // For a delivery, the primary equipment's recorded damages are offered for
                // inspection. isDelivery and isReceival are Booleans, so they are null-checked
                // before unboxing.
                if (isDelivery != null && isDelivery && eqDamages != null) {
                    unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
                }
                if (isReceival != null && isReceival) {
                    // For a receival, a recent inspection of this container takes precedence.
                    // Stored damages are offered only when none is found.
                    RoadInspection inspection = RoadInspection.findRecentInspection(ctrNbr, null);
                    if (inspection == null && eqDamages != null) {
                        unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
                    }
                    // Departure order number and key are filled only for a receival whose unit has
                    // goods. TRAN_EQO_NBR_AND_GKEY receives the gkey, not the number.
                    if (unit.getDepartureOrder() != null) {
                        unitvao.setFieldIfNotPresent(RoadField.TRAN_EQO_NBR, unit.getDepartureOrder().getEqboNbr());
                        unitvao.setFieldIfNotPresent(RoadField.TRAN_EQO, unit.getDepartureOrder().getEqboGkey());
                        unitvao.setFieldIfNotPresent(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, unit.getDepartureOrder().getEqboGkey());
                    }
                }
            }
            // The departure order item is set for any subtype, with or without goods, as long as
            // both the order and the item exist.
            if (unit.getDepartureOrder() != null && unit.getUeDepartureOrderItem() != null) {
                unitvao.setFieldValue(RoadField.TRAN_EQO_ITEM, unit.getUeDepartureOrderItem().getPrimaryKey());
            }
            if (unit.getUnitIsBundle()) {
                unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_BNDLE_VAO, RoadManagerUtil.getUnitBundleVao(ctrNbr));
            }

            // Set only when no hazard items are already present in the value object.
            unitvao.setFieldIfNotPresent(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, unit.getHazardsHazItemsVao());
            if (eq.getEqCscExpiration() != null) {
                unitvao.setFieldValue(ArgoRefField.EQ_CSC_EXPIRATION, eq.getEqCscExpiration());
            }
            if (unit.getUnitPrimaryUe().getUeMnrStatus() != null) {
                unitvao.setFieldValue(InventoryField.UE_MNR_STATUS, unit.getUnitPrimaryUe().getUeMnrStatus().getMnrstatId());
            }
            if (unit.getUnitPrimaryUe().getUeConditionID() != null) {
                unitvao.setFieldValue(InventoryField.UE_CONDITION_I_D, unit.getUnitPrimaryUe().getUeConditionID().getEqcondId());
            }
            if (unit.getUnitLineOperator() != null) {
                unitvao.setFieldValue(UnitField.UNIT_LINE_OPERATOR, unit.getUnitLineOperator().getBzuId());
            }

            if (eq.getEqEquipType() != null) {
                unitvao.setFieldValue(ArgoRefField.EQTYP_ID, eq.getEqEquipType().getEqtypId());
                unitvao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }
            // The category comes from the unit found, which may differ from the category expected
            // for the subtype.
            unitvao.setFieldValue(UnitField.UNIT_CATEGORY, unit.getUnitCategory());

            if (ufvActive != null) {
                // Only the position name of the active visit's last known position is exposed.
                unitvao.setFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION,
                        ufvActive.getUfvLastKnownPosition().getPosName());
            }
            UnitEquipment unitEquip = unit.getUnitPrimaryUe();
            if (unitEquip != null) {
                EquipmentState unitEquipState = unitEquip.getUeEquipmentState();
                if (unitEquipState != null) {
                    EquipGrade eqGrade = unitEquipState.getEqsGradeID();
                    if (eqGrade != null) {
                        unitvao.setFieldValue(RoadField.TRAN_EQ_GRADE, eqGrade.getEqgrdGkey());
                    } else {
                        // When the equipment state exists but has no grade, the grade is set to
                        // null explicitly instead of being left out.
                        unitvao.setFieldValue(RoadField.TRAN_EQ_GRADE, null);
                    }
                }
            }
            // Tank rails are set only when the primary equipment resolves to a container.
            Container ctr = Container.resolveCtrFromEq(unit.getPrimaryEq());
            if (ctr != null) {
                unitvao.setFieldValue(RoadField.TRAN_TANK_RAILS, ctr.getEqTankRails());
            }

            String unitIdoId = null;
            ImportDeliveryOrder unitIdo = unit.getUnitImportDeliveryOrder();
            if (unitIdo != null) {
                unitIdoId = unitIdo.getIdoId();
            }
            // The IDO id is always written, as null when the unit has no import delivery order.
            unitvao.setFieldValue(RoadField.TRAN_IDO_ID, unitIdoId);

            if (ufvActive != null) {
                // Flex fields are copied only from the active facility visit. A preadvised unit
                // without an active visit gets none.
                copyUfvFlexFieldsToUnitVao(unitvao, ufvActive);
            }

            if (unit.getUnitAcryId() != null) {
                unitvao.setFieldValue(RoadField.TRAN_CTR_ACC_NBR, unit.getUnitAcryId());
            }

            if (unit.getUnitSealNbr1() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR1, unit.getUnitSealNbr1());
            }
            if (unit.getUnitSealNbr2() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR2, unit.getUnitSealNbr2());
            }
            if (unit.getUnitSealNbr3() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR3, unit.getUnitSealNbr3());
            }
            if (unit.getUnitSealNbr4() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR1, unit.getUnitSealNbr4());
            }
            if (unit.getUnitAgent1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_AGENT1, unit.getUnitAgent1().getBzuGkey());
            }
            inOutResponse.setResult(unitvao);
        }
    }
}
