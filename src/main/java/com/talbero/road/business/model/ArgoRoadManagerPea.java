/*
 * Serves the Argo road manager calls for truck transactions, truck visits, gate appointments,
 * cargo lots and printers. Most methods build a DomainQuery for one entity, run it through the
 * Hibernate API and turn the rows into keys, numbers, flags or ValueObjects. Cargo gate work runs
 * as a chain: findMatchingCargoTruckVisits lists the truck visits that match a license, BL or
 * delivery order, findMatchingDeliverCargoTransaction or findMatchingReceiveCargoTransaction picks
 * the transaction, and the submit methods push lot moves and stage changes through the roadManager
 * bean. Barcode printing fills a ZPL template from a cargo lot or its BL and sends the bytes to
 * the printer's host and queue. No method writes a field, so calls share nothing but the
 * persistence layer.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRoadManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ITruckTransaction;
import com.talbero.argo.business.api.ITruckVisitDetails;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.argo.util.PrintUtil;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.CargoConfig;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.atoms.CargoLotSubTypeEnum;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.CodedConfig;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.util.RoadFlexFieldMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pea for Argo ArgoRoadManager service.
 */
public class ArgoRoadManagerPea extends BaseSessionPea implements ArgoRoadManager {


    /**
     *Returns the Transaction Number for a Truck Transactions corresponding to the passed in order item Gkey
     */
    @Nullable
    public String findTruckTransactionForOrderItem(Serializable inOrderItemGkey) {
        // Reads only the status and number columns, not whole entities, for transactions whose
        // TRAN_EQO_ITEM link equals the given key.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqField(RoadField.TRAN_STATUS)
                .addDqField(RoadField.TRAN_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_EQO_ITEM, inOrderItemGkey));
        QueryResult result = (_hibernateApi.findValuesByDomainQuery(dq));
        //Set is used to avoid duplicates if any
        Set<String> tranNbrs = new HashSet<>();
        // Rows in CANCEL status are skipped, and the HashSet drops repeated numbers, so the joined
        // text has no fixed order. Example: rows (OK,101), (CANCEL,102), (COMPLETE,101) give the
        // single value 101.
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            TranStatusEnum tranStatus = (TranStatusEnum) result.getValue(i, RoadField.TRAN_STATUS);
            Long tranNbr = (Long) result.getValue(i, RoadField.TRAN_NBR);
            if (!TranStatusEnum.CANCEL.equals(tranStatus)){
                tranNbrs.add(String.valueOf(tranNbr));
            }
        }
        // The collected numbers are joined with a comma between them.
        return ArgoUtils.createStringFromSetValues(tranNbrs, ",");
    }

    @Nullable
    public ITruckTransaction getRecentProcessedTruckTransaction(Serializable inUnitGkey,VisitDetails inIbCvd) {
        // With no inbound visit the truck visit key stays null, and the query is still built with
        // an equality predicate on that null key.
        Serializable tvdGkey=null;
        if(inIbCvd !=null){
            TruckVisitDetails tvd=(TruckVisitDetails) HibernateApi.getInstance().downcast(inIbCvd,TruckVisitDetails.class);
            tvdGkey=tvd.getPrimaryKey();
        }
        // Only OK and COMPLETE transactions count as processed. Sorting by creation time
        // descending puts the newest first, which is why element 0 is the one returned.
        TranStatusEnum[] status = {TranStatusEnum.OK,TranStatusEnum.COMPLETE};
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, tvdGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnitGkey))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, status))
                .addDqOrdering(Ordering.desc(RoadField.TRAN_CREATED));
        List<TruckTransaction> truckTransactions = _hibernateApi.findEntitiesByDomainQuery(dq);
        if (truckTransactions != null && !truckTransactions.isEmpty()) {
            return truckTransactions.get(0);
        }
        return null;
    }

    /**
     *  In the GateAppointment entity there are AppointmentFlexFields that are copies of flex fields
     *  on the CargoServiceOrderItem or EquipmentOrderItem entity spawned on creation if the appointment is
     *  created automatically. This function returns the corresponding counter part of inApptFlexFieldId flex field.
     */
    public MetafieldId getAppointmentFlexFieldCounterpart(MetafieldId inApptFlexFieldId) {
        return RoadFlexFieldMap.GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.get(inApptFlexFieldId);
    }

    @Nullable
    public ITruckVisitDetails getTvdFromCvGkey(Long inCvGkey) {
        // Any exception from loading the carrier visit or resolving its truck visit is logged and
        // swallowed, so a caller gets null both for a missing visit and for a failure.
        ITruckVisitDetails tv = null;
        try {
            CarrierVisit cv = CarrierVisit.loadByGkey(inCvGkey);
            tv = TruckVisitDetails.resolveFromCv(cv);
        } catch (Exception e) {
            LOGGER.error("Exception while load TV for Carrier Visit Gkey:" + inCvGkey + " : " + e);
        }
        return tv;
    }

    /**
     * Loads the transaction for the given transaction gkey. Returns null if the transaction does not exist
     *
     */
    @Nullable
    public ITruckTransaction getTruckTransactionDetails(Long inTranGkey) {
        // Same contract as getTvdFromCvGkey: load failures are logged, not thrown, and null comes
        // back.
        ITruckTransaction tran = null;
        try {
            tran = TruckTransaction.loadByGkey(inTranGkey);
        } catch (Exception e) {
            LOGGER.error("Exception while load Truck Transaction for Gkey:" + inTranGkey + " : " + e);
        }
        return tran;
    }

    /**
     * Finds and cancels appointments based on the given Eq Order Item Gkey.
     * Cancels nothing if appointment is not found.
     */
    public boolean cancelAppointmentForOrderItem(Serializable inEqOrdItemGkey) throws BizViolation {
        // The result reports whether any appointment is linked to the order item, not whether one
        // was cancelled. Example: one CLOSED appointment gives true with nothing changed, and no
        // appointments gives false.
        boolean appointmentExists = false;
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_ORDER_ITEM, inEqOrdItemGkey));
        List<GateAppointment> apptList = _hibernateApi.findEntitiesByDomainQuery(dq);
        if(apptList!=null && !apptList.isEmpty()){
           for (GateAppointment appt : apptList) {
                  if(AppointmentStateEnum.CREATED.equals(appt.getGapptState())) {
                     // Only appointments in CREATED state are cancelled, and each is written back
                     // with update before the next one is looked at.
                     appt.cancelAppointment(null);
                     _hibernateApi.update(appt);
                  }
           }
            appointmentExists =true;
        }

        return appointmentExists;
    }

    /**
     * Returns true if there exists non-canceled transactions for the unit
     *
     */
    public boolean doesUnitHaveUncanceledTransaction(Serializable inUnitGkey) {
        // Delegates to an existence query; see findUncanceledTransactionsForUnit for which
        // subtypes and statuses count.
        return findUncanceledTransactionsForUnit(inUnitGkey);
    }

    /**
     * Returns true if there exists active transactions for the unit. Active transactions are those in
     * OK status.
     */
    public boolean doesUnitHaveActiveTransaction(Serializable inUnitGkey) {
        // True when at least one transaction of the unit is in OK status. The list is fetched only
        // to be tested for emptiness.
        return !findActiveTransactionsForUnit(inUnitGkey).isEmpty();
    }

    private List<TruckTransaction> findActiveTransactionsForUnit(Serializable inUnitGkey) {
        // Here a transaction is active only when its status is OK.
        TranStatusEnum[] active = { TranStatusEnum.OK };
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnitGkey))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, active));
        return _hibernateApi.findEntitiesByDomainQuery(dq);
    }

    private boolean findUncanceledTransactionsForUnit(Serializable inUnitGkey) {
        // Only the delivery subtypes DE, DI and DM count, and only in INCOMPLETE, CLOSED,
        // COMPLETE, OK or TROUBLE status. A receive transaction, or a delivery in CANCEL or any
        // other unlisted status, never makes the answer true.
        TranStatusEnum[] pendingCompleted = { TranStatusEnum.INCOMPLETE, TranStatusEnum.CLOSED, TranStatusEnum.COMPLETE, TranStatusEnum.OK, TranStatusEnum.TROUBLE };
        TranSubTypeEnum[] deliverSubtypes = { TranSubTypeEnum.DE, TranSubTypeEnum.DI, TranSubTypeEnum.DM };
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnitGkey))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, deliverSubtypes))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, pendingCompleted));
        // existsByDomainQuery answers yes or no without loading any transaction.
        return _hibernateApi.existsByDomainQuery(dq);
    }

    @Override
    public List findMatchingCargoTruckVisits(
            String inTruckLicenseNbr,
            Serializable inBlNbr,
            Serializable inDelOrderNbr) throws BizViolation {
        // Same as the four-argument form with the truck-load flag set to false, so this form never
        // falls back to a row built from an active truck visit.
        return findMatchingCargoTruckVisits(inTruckLicenseNbr,inBlNbr,inDelOrderNbr,false);
    }

    @Override
    public List findMatchingCargoTruckVisits(
            String inTruckLicenseNbr,
            Serializable inBlNbr,
            Serializable inDelOrderNbr, Boolean inIsTruckLoad) throws BizViolation {
        // Each result is a ValueObject that carries truck license, truck visit key, BL, BL item,
        // vessel visit, direct flags and delivery order for one distinct match.
        List<ValueObject> valueObjects = new ArrayList<ValueObject>();
        List<TruckTransaction> transactions = new ArrayList<TruckTransaction>();

        // the truck visit status should be active
        TranStatusEnum[] tranStatuses = {TranStatusEnum.OK, TranStatusEnum.COMPLETE};
        // Only transactions of the cargo subtypes DB or RB, in OK or COMPLETE status, on a truck
        // visit in OK status are considered.
        TruckVisitStatusEnum[] active = {TruckVisitStatusEnum.OK};
        TranSubTypeEnum[] subTypes = {TranSubTypeEnum.DB, TranSubTypeEnum.RB};
        // These four maps record, per BL number, BL item number, delivery order number and
        // delivery order item key, the truck visit key of the last row added. The duplicate check
        // in the loop reads them.
        Map<String, Long> blTvMap = new HashMap<String, Long>();
        Map<String, Long> blItemTvMap = new HashMap<String, Long>();
        Map<String, Long> doTvMap = new HashMap<String, Long>();
        Map<String, Long> doItemTvMap = new HashMap<String, Long>();

        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, subTypes))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, tranStatuses))
                .addDqPredicate(PredicateFactory.in(RoadCompoundField.TRAN_TVDTLS_STATUS, active));

        // Narrow by the first given of truck license, BL or delivery order

        if (inTruckLicenseNbr != null) {
            // When a license is given, the BL and delivery order are not part of the query. They
            // are checked afterwards by the two validators and by the loop test. With all three
            // inputs null, every matching cargo transaction on an OK truck visit is returned.
            dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TRAN_TVDTLS_TRUCK_LICENSE_NBR, inTruckLicenseNbr));
        } else if (inBlNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TRAN_BL_NBR, inBlNbr));
        } else if (inDelOrderNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.TRAN_CARGO_SERVICE_ORDER_NBR, inDelOrderNbr));
        }


        transactions.addAll(_hibernateApi.findEntitiesByDomainQuery(dq));

        // For a truck load with no matching transaction, the result is one row built from the
        // truck's active visit and the caller's inputs rather than from a transaction.
        // getActiveTrukvisitDetails throws when the license has no active visit and returns null
        // when it has several; in that case the result stays empty.
        if(inIsTruckLoad && transactions.isEmpty()){
            TruckVisitDetails tv = getActiveTrukvisitDetails(inTruckLicenseNbr);
            if(tv != null){
                ValueObject vao = new ValueObject(null);
                vao.setFieldValue(CargoBizMetafield.MC_TRUCK_LICENSE, inTruckLicenseNbr);
                vao.setFieldValue(CargoBizMetafield.LOT_TV_GKEY, tv.getCvdGkey());
                vao.setFieldValue(CargoBizMetafield.MC_BL_NBR, inBlNbr);
                vao.setFieldValue(CargoBizMetafield.MC_DELIVERY_ORDER, inDelOrderNbr);
                valueObjects.add(vao);
            }
        } else {

        // Each validator throws if a BL or delivery order was given but none of the found
        // transactions carries it. Both do nothing for an empty list.
        validateTranBLAssociation(transactions, inBlNbr);
        validateTranDelOrderAssociation(transactions, inDelOrderNbr);
        for (TruckTransaction tran : transactions) {
            //  for every transaction check if BL, BLITEM,DO, and DOItem gkey are unique. Add to collection if unique
            String tranBlNbr = tran.getTranBl() != null ? tran.getTranBl().getBlNbr() : null;
            // BL, BL item, vessel visit and order values fall back to null when the linked entity
            // is absent. The order item is identified by its gkey as text, not by a number.
            String tranBlItemNbr = tran.getTranBlItem() != null ? tran.getTranBlItem().getBlitemNbr() : null;
            String tranVesselVisitId = (tran.getCarrierVisit() == null) ? null : tran.getCarrierVisit().getCvId();
            Boolean tranIsDirect = tran.getTranIsDirect() == null ? false : tran.getTranIsDirect();
            String tranStrIsDirect = null;
            // The direct text is set only for direct transactions and is worded by subtype: RB
            // gives "Direct UnLoad", DB gives "Direct Load". The label is "Yes" or "No" for any
            // subtype, and a null flag is read as false.
            if( TranSubTypeEnum.RB.equals(tran.getTranSubType())) {
                tranStrIsDirect = tranIsDirect? "Direct UnLoad":null;
            } else if(TranSubTypeEnum.DB.equals(tran.getTranSubType())){
                tranStrIsDirect = tranIsDirect? "Direct Load":null;
            }
            String tranLblIsDirect = tranIsDirect? "Yes" : "No";
            String tranDelOrderNbr = tran.getTranCargoServiceOrder() != null ? tran.getTranCargoServiceOrder().getSrvoNbr() : null;
            String tranDelOrderItemNbr = tran.getTranCargoServiceOrderItem() != null ? tran.getTranCargoServiceOrderItem().getCrgsoiGkey().toString() : null;
            // This truck visit key is compared against the maps below, so every transaction here
            // must have a truck visit.
            Long tvGkey = tran.getTranTruckVisit().getCvdGkey();

            // Valid conditions:
            // i   - Given Bl or Delivery Order are same as those present in new transaction
            // ii  - The BL/Delivery Order/Delivery Order item from new transaction is not addded yet to collection
            if ((inBlNbr == null || inBlNbr.equals(tranBlNbr)) &&
                    (inDelOrderNbr == null || inDelOrderNbr.equals(tranDelOrderNbr))) {
                // A key counts only when it is present and is either unseen or was last recorded
                // against another truck visit. Example: BL B1 on visit 7 is added and maps B1 to
                // 7. A second B1 row on visit 7 with no other new key is dropped. A B1 row on
                // visit 9 is added and remaps B1 to 9, so a later row on visit 7 would be added
                // again.
                boolean isBlExist = ((tranBlNbr != null) && (!blTvMap.containsKey(tranBlNbr) || (!tvGkey.equals(blTvMap.get(tranBlNbr)))));
                boolean isBlItemExist = ((tranBlItemNbr != null) && (!blItemTvMap.containsKey(tranBlItemNbr) || (!tvGkey.equals(blItemTvMap.get(tranBlItemNbr)))));
                boolean isDOExist = ((tranDelOrderNbr != null) && (!doTvMap.containsKey(tranDelOrderNbr) || (!tvGkey.equals(doTvMap.get(tranDelOrderNbr)))));
                boolean isDOItemExist = ((tranDelOrderItemNbr != null) && (!doItemTvMap.containsKey(tranDelOrderItemNbr) || (!tvGkey.equals(doItemTvMap.get(tranDelOrderItemNbr)))));

                // if search results found that have same BL/Delivery Order but associated to different trucks
                if((isBlExist) || isBlItemExist || isDOExist || isDOItemExist) {
                    // The truck license, BL number, BL item number and delivery order are each
                    // written under several field ids (value, label and label text), so every
                    // field a screen reads gets the same value.
                    ValueObject vao = new ValueObject(null);
                    vao.setFieldValue(CargoBizMetafield.MC_TRUCK_LICENSE, tran.getTranTruckVisit().getTvdtlsTruckLicenseNbr());
                    vao.setFieldValue(CargoBizMetafield.MC_LBL_TRUCK_LICENSE, tran.getTranTruckVisit().getTvdtlsTruckLicenseNbr());
                    vao.setFieldValue(CargoBizMetafield.LOT_TV_GKEY, tvGkey);
                    vao.setFieldValue(CargoBizMetafield.MC_BL_NBR, tranBlNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_LBL_BL_NBR, tranBlNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_BL_LABEL, tranBlNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_BL_ITEM_NBR, tranBlItemNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_VESSEL_VISIT_REF,tranVesselVisitId);
                    vao.setFieldValue(CargoBizMetafield.MC_STR_TRAN_IS_DIRECT,tranStrIsDirect);
                    vao.setFieldValue(CargoBizMetafield.MC_LBL_TRAN_IS_DIRECT,tranLblIsDirect);
                    vao.setFieldValue(CargoBizMetafield.MC_LBL_BL_ITEM_NBR, tranBlItemNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_BL_ITEM_LABEL, tranBlItemNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_DELIVERY_ORDER, tranDelOrderNbr);
                    vao.setFieldValue(CargoBizMetafield.MC_LBL_DELIVERY_ORDER, tranDelOrderNbr);
                    valueObjects.add(vao);
                    // Maps are updated only for keys that are present, and each put replaces the
                    // visit recorded earlier for that key.
                    if (tranBlNbr != null) {
                        blTvMap.put(tranBlNbr, tran.getTranTruckVisit().getCvdGkey());
                    }
                    if (tranBlItemNbr != null) {
                        blItemTvMap.put(tranBlItemNbr, tran.getTranTruckVisit().getCvdGkey());
                    }
                    if (tranDelOrderNbr != null) {
                        doTvMap.put(tranDelOrderNbr, tran.getTranTruckVisit().getCvdGkey());
                    }
                    if (tranDelOrderItemNbr != null) {
                        doItemTvMap.put(tranDelOrderItemNbr, tran.getTranTruckVisit().getCvdGkey());
                    }
                }
            }
        }
    }
        // Empty when nothing matched and no truck-load fallback row was built.
        return valueObjects;
}
    private TruckVisitDetails getActiveTrukvisitDetails(@NotNull String inTruckLicenseNbr) throws BizViolation {
        // Exactly one active visit is returned. An empty list throws INVALID_TRUCK_VISIT with the
        // license, while several visits, or a null list, yield null with no error.
        List<TruckVisitDetails> tvdtls = TruckVisitDetails.findTVActiveByTruckLicenseNbr(inTruckLicenseNbr);
        TruckVisitDetails tv = null;
        // Without braces, the else-if belongs to the inner size check, so a null list skips both
        // branches.
        if(tvdtls != null)
            if(tvdtls.size() == 1)
                tv = tvdtls.get(0);
            else if(tvdtls.isEmpty()){
                throw BizViolation.create(CargoPropertyKeys.INVALID_TRUCK_VISIT, null, inTruckLicenseNbr);
            }
        return tv;
    }

    private static void validateTranBLAssociation(List<TruckTransaction> inTransactions, Serializable inBlNbr) throws BizViolation {
        // Skipped when there is nothing to check: no transactions, or no BL given.
        if(inTransactions== null || inTransactions.isEmpty() || inBlNbr==null) {
            return;
        }
        boolean associated = false;
        String truckLicense = null;
        // Scans every transaction without stopping. truckLicense ends as the last transaction's
        // license and is used only in the error text.
        for (TruckTransaction tran : inTransactions) {
            String tranBlNbr = tran.getTranBl() != null ? tran.getTranBl().getBlNbr() : null;
            truckLicense = tran.getTranTruckVisit().getTruckLicenseNbr();
            if (inBlNbr.equals(tranBlNbr)) {
                associated = true;
            }
        }

        if(!associated) {
            // Thrown when no transaction carries the BL. This matters when the query was narrowed
            // by license, because the BL was then not part of the filter.
            throw BizViolation.create(CargoPropertyKeys.BL_NOT_ASSOCIATED_TO_TRUCK_VISIT, null, inBlNbr, truckLicense);
        }
    }

    private static void validateTranDelOrderAssociation(List<TruckTransaction> inTransactions, Serializable inDelOrderNbr) throws BizViolation {
        // Mirrors validateTranBLAssociation, using the delivery order number taken from each
        // transaction's cargo service order.
        if(inTransactions== null || inTransactions.isEmpty() || inDelOrderNbr==null) {
            return;
        }
        boolean associated = false;
        String truckLicense = null;
        for (TruckTransaction tran : inTransactions) {
            String tranDelOrderNbr = tran.getTranCargoServiceOrder() != null ? tran.getTranCargoServiceOrder().getSrvoNbr() : null;
            truckLicense = tran.getTranTruckVisit().getTruckLicenseNbr();
            if (inDelOrderNbr.equals(tranDelOrderNbr)) {
                associated = true;
            }
        }
        if(!associated) {
            // The error carries the order number and the license of the last transaction scanned.
            throw BizViolation.create(CargoPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_TO_TRUCK_VISIT, null, inDelOrderNbr, truckLicense);
        }
    }

    /**
     * Returns Deliver Cargo Transaction given truck visit, BL gkey and BL item gkey
     */
    public Serializable findMatchingDeliverCargoTransaction(
            Serializable inTruckVisitGkey,
            Serializable inBLGkey,
            Serializable inBLItemGkey, String inDelOrderNbr, String inLotId) throws BizViolation{
        // Delivery is matched as subtype DB. It may be narrowed by delivery order number, and the
        // lot id is used to choose when several transactions match.
        return findMatchingCargoTransaction(inTruckVisitGkey, inBLGkey, inBLItemGkey, inDelOrderNbr, inLotId, TranSubTypeEnum.DB);
    }

    /**
     * Returns Receive Cargo Transaction given truck visit, BL gkey and BL item gkey
     */
    public Serializable findMatchingReceiveCargoTransaction(
            Serializable inTruckVisitGkey,
            Serializable inBLGkey,
            Serializable inBLItemGkey) throws BizViolation{
        // Receive is matched as subtype RB with no order number and no lot id. When several
        // transactions match, the lot-id pass finds none and the result is null.
        return findMatchingCargoTransaction(inTruckVisitGkey, inBLGkey, inBLItemGkey, null, null, TranSubTypeEnum.RB);
    }

    /**
     * Given a truck visit, BL gkey, BL item gkey and Transaction SubType,
     * this method build the Domain Query and calls for it.
     * If nothing found, the active transactions of the truck visit are searched for a
     * cargo service order item referring to the BL.
     */
    private Serializable findMatchingCargoTransaction(
            Serializable inTruckVisitGkey,
            Serializable inBLGkey,
            Serializable inBLItemGkey, String inDelOrderNbr, String inLotId, TranSubTypeEnum inTranSubTypeEnum) {

        // All four equality predicates are always added, so a null truck visit, BL or BL item key
        // goes into the query as an equality on null.
        Serializable tranGkey = null;
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, inTruckVisitGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_BL, inBLGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubTypeEnum))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_BL_ITEM, inBLItemGkey));

        if (inDelOrderNbr != null) {
            dq.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CARGO_SERVICE_ORDER_NBR, inDelOrderNbr));
        }

        // Only primary keys are fetched; entities are loaded later, and only when needed.
        Serializable[] tranGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);


        // There are three outcomes. With no key and a known truck visit, the visit's active
        // transactions are searched. Exactly one key is the answer. Several keys are narrowed by
        // lot id. With no key and no truck visit, the result is null.
        if (tranGkeys.length == 0 && inTruckVisitGkey != null) {

            //check the active transactions without a BL through their cargo service order items
            TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);

            // Only active transactions with no BL are examined. A match is a transaction whose
            // service order item has a BL equal to inBLGkey. When the transaction has no item, any
            // item of its service order can match instead.
            for(TruckTransaction tran : tvdtls.getActiveTransactions()) {

                if(tran.getTranBl() == null) {
                    if(tran.getTranCargoServiceOrderItem()!= null) {
                        CargoServiceOrderItem crgsoi = tran.getTranCargoServiceOrderItem();
                        if(crgsoi.getCrgsoiBl() != null && inBLGkey.equals(crgsoi.getCrgsoiBl())) {
                            tranGkey = tran.getTranGkey();
                            break;
                        }
                    } else if(tran.getTranCargoServiceOrder() != null) {
                        // Items of the order are checked one by one, and elements that are not
                        // CargoServiceOrderItem are skipped. The break here ends only this item
                        // loop.
                        for(Object crgsoiObj : tran.getTranCargoServiceOrder().getCrgsoItems()) {
                            if(crgsoiObj instanceof  CargoServiceOrderItem) {
                                CargoServiceOrderItem crgsoi = (CargoServiceOrderItem) crgsoiObj;
                                if(crgsoi.getCrgsoiBl() != null && inBLGkey.equals(crgsoi.getCrgsoiBl())) {
                                    tranGkey = tran.getTranGkey();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (tranGkeys.length == 1) {
            tranGkey = tranGkeys[0];
        } else {
            // Each candidate is loaded and its unit id compared with inLotId; the first equal one
            // wins. With a null inLotId none is equal, so the result stays null.
            for (Serializable tranKey : tranGkeys) {
                TruckTransaction tran = TruckTransaction.loadByGkey(tranKey);
                if (tran != null && tran.getTranUnitId() != null) {
                    if (tran.getTranUnitId().equals(inLotId)) {
                        tranGkey = tranKey;
                        break;
                    }
                }
            }
        }

        return tranGkey;
    }
    /**
     * Given a tran Gkey, cargo lot Gkey, move qty and the bn slot to unload to, this method would submit the transaction.
     * @param inTranGkey - tran gkey
     * @param inLotGkey -cargo lot gkey
     * @param inYardPos -slot to drop cargo in
     * @param inMoveQty -qty to unload
     * @throws BizViolation dpending on the exception, the process can fail
     * @return lotId
     */
    public String submitUnloadCargoTransaction(Serializable inTranGkey, Serializable inLotGkey, String inYardPos, Double inMoveQty) throws BizViolation {
        // The steps run in order: load the transaction, build the lot move from position and
        // quantity, refuse a completed truck visit, submit at the visit's next stage with the new
        // total quantity, then look up the lot at the yard position to return its id.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        String cargoLotId = null;
        if(tran != null) {
            TruckVisitDetails tvdtls = tran.getTranTruckVisit();
            // A transaction with no moved quantity yet starts at 0.0, so the stored total is the
            // previous amount plus this move. Example: 10.0 already moved and 5.0 now gives 15.0.
            Double qtyAlreadyMoved = (tran.getTranBlItemQtyMoved() != null) ? tran.getTranBlItemQtyMoved() : Double.valueOf(0.0);

            ValueObject posQtyValueObject = new ValueObject(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO.getFieldId());

            posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION, inYardPos);
            posQtyValueObject.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, inMoveQty);

            // Checked before anything is submitted, so a completed visit leaves the transaction
            // unchanged.
            if (TruckVisitStatusEnum.COMPLETE.equals(tvdtls.getTvdtlsStatus())) {
                throw BizViolation.create(RoadPropertyKeys.GATE__CARGOLOT_TRUCK_VISIT_COMPLETED, null);
            }
            // The move is nested. A one-element ValueHolder array holding position and quantity
            // sits inside the CargoLot value object, and that object is the only element of the
            // array passed as a non-transaction change.
            ValueHolder[] moveValueHolder = new ValueHolder[1];
            moveValueHolder[0] = posQtyValueObject;

            ValueObject cargoLotVao = new ValueObject("CargoLot");
            cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, inLotGkey);
            cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO, moveValueHolder);

            ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
            cargoLotValueHolder[0] = cargoLotVao;

            FieldChanges tranChanges = new FieldChanges();

            // The transaction stage comes from the truck visit's next stage id, and the moved
            // quantity stored is the running total.
            String stageId = tvdtls.getTvdtlsNextStageId();
            tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, stageId);
            tranChanges.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, qtyAlreadyMoved + inMoveQty);


            FieldChanges nonTranChanges = new FieldChanges();
            nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, cargoLotValueHolder);
            // Submitted as a clerk at the truck visit's gate, with the two trailing arguments left
            // null.
            roadManager.submitTransaction(tran, tranChanges, nonTranChanges, tvdtls.getTvdtlsGate(), GateClientTypeEnum.CLERK, null, null);

            // The direct flag, read as false when null, selects the last argument of
            // createYardPosition: FALSE for direct, TRUE otherwise. That position is then used to
            // find the transaction cargo lot.
            Boolean tranIsDirect = tran.getTranIsDirect()==null? false: tran.getTranIsDirect();
            LocPosition pos;
            if(tranIsDirect) {
                pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, null, Boolean.FALSE);
            } else {
                pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, null, Boolean.TRUE);
            }
            TruckTransactionCargoLot tranCargoLot = tran.getTranCargoLotInYardPosition(pos);

            // Null is returned when the transaction is missing or no transaction cargo lot sits at
            // that position.
            if(tranCargoLot != null) {
                cargoLotId = tranCargoLot.getTrancargolotCargoLot().getLotId();
            }

        }
        return cargoLotId;

    }

    /**
     * Given tv gkey this method would submit the truck visit's next stage.
     * @param inTvGkey - truck visit gkey
     * @throws BizViolation dpending on the exception, the process can fail
     */
    public void submitCargoTruckVisit(Serializable inTvGkey) throws BizViolation {
        // Does nothing when the visit is missing, has no gate or has no next stage. Otherwise it
        // marks that stage done as a clerk, passing FALSE for the flag argument.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);
        if(tvdtls != null) {
            Gate gate = tvdtls.getTvdtlsGate();
            if(gate != null && tvdtls.getTvdtlsNextStageId() != null) {
                roadManager.submitStageDone(tvdtls, gate, tvdtls.getTvdtlsNextStageId(),null, Boolean.FALSE, GateClientTypeEnum.CLERK, null, null);
            }
        }
    }

    /**
     * Creates a breakbulk transaction given TV details, cargo lot gkeys and qty to be moved
     *
     * @param inTruckVisitDetailsGkey
     * @param inCargoLotGkey
     * @param inCargoLotMoveQty
     */
    public Serializable createBreakBulkTransaction(Serializable inTruckVisitDetailsGkey, Serializable inCargoLotGkey, Double inCargoLotMoveQty) throws BizViolation {
        // Builds a DB transaction on the truck visit for the lot. The BL item comes from the lot's
        // inbound BL item. The BL, BL number and BL item quantity are copied only when that item
        // exists. Status is OK, the moved quantity is as given, and the unit id equals the lot id.
        TruckTransaction tran = null;
        BlItem blitem = null;
        BillOfLading bl = null;
        CargoLot cargoLot = CargoLot.hydrate(inCargoLotGkey);
        TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(inTruckVisitDetailsGkey);
        tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DB);
        blitem = cargoLot.getLotBlitemInbound();
        tran.setTranBlItem(blitem);
        if (blitem != null) {
            bl = blitem.getBlitemBl();
            tran.setTranBl(bl);
            tran.setTranBlNbr(bl.getBlNbr());
            tran.setTranBlItemQty(blitem.getBlitemQuantity());
        }
        String unitId = cargoLot.getLotId();
        tran.setTranStatus(TranStatusEnum.OK);
        tran.setTranBlItemQtyMoved(inCargoLotMoveQty);
        tran.setTranUnitId(unitId);
        // The unit link is set only when an active breakbulk unit with the lot id exists in the
        // thread's complex. Otherwise the transaction carries only the unit id text.
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unit = uf.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), unitId);
        if (unit != null) {
            tran.setTranUnit(unit);
        }

        // The new transaction's primary key is what callers pass to the submit and update methods.
        return tran.getPrimaryKey();
    }

    /**
     * Updates the transaction with cargo service order.
     *
     * @param inTranGkey
     * @param inDoNbr
     */
    public void updateCrgSrvOrdToTrkTran(@NotNull Serializable inTranGkey, @NotNull String inDoNbr) throws BizViolation {
        // A missing transaction leaves everything unchanged.
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        if (tran != null) {

            BillOfLading bl = tran.getTranBl();
            BlItem blItem = tran.getTranBlItem();
            // The order is set whenever an active cargo service order with this number exists. The
            // item is looked up by the transaction's BL and BL item, and is set only when found
            // and in one of ArgoUtils.ACTIVE_SRV_ORD_STATUSES.
            CargoServiceOrder cargoServiceOrder = CargoServiceOrder.findActiveCrgSrvOrd(inDoNbr);
            CargoServiceOrderItem crgSrvItem = null;
            if (cargoServiceOrder != null) {
                tran.setTranCargoServiceOrder(cargoServiceOrder);
                tran.setTranCargoServiceOrderNbr(inDoNbr);
                crgSrvItem = CargoServiceOrderItem.findCrgSrvItemByBlAndBlItem(cargoServiceOrder, bl, blItem);
            }
            if (crgSrvItem != null && ArgoUtils.ACTIVE_SRV_ORD_STATUSES.contains(crgSrvItem.getCrgsoiStatus())) {
                tran.setTranCargoServiceOrderItem(crgSrvItem);
            }
        }
    }


    /**
     * Given the transaction Gkey and cargo lot gkey, submit the transaction from booth
     *
     * @param inTranGkey - transaction gkey
     * @param inLotGkey  -cargo lot gkey
     */
    @Override
    public String submitLoadCargoTransaction(Serializable inTranGkey, Serializable inLotGkey, Double inMoveQty) throws BizViolation {
        // Same as the four-argument form with no field changes.
        return submitLoadCargoTransaction(inTranGkey, inLotGkey, inMoveQty, null);
    }

    /**
     * Given the transaction Gkey and cargo lot gkey, submit the transaction from booth, along with any updates made to the unit fields
     *
     * @param inTranGkey - transaction gkey
     * @param inLotGkey  -cargo lot gkey
     * @param inMoveQty  -qty to load
     * @param inFieldChanges - Field Changes submitted from the Pre Submit Hook
     * @return lotId - LOT Id of the Cargo lot which is loaded
     */
    @Override
    public String submitLoadCargoTransaction(Serializable inTranGkey, Serializable inLotGkey, Double inMoveQty, FieldChanges inFieldChanges) throws BizViolation {
        // Unlike the unload path, this path does not check for a completed visit. The stored moved
        // quantity is this move alone, not added to an earlier total.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        TruckVisitDetails tvdtls = tran.getTranTruckVisit();
        ValueObject cargoLotVao = new ValueObject("CargoLot");
        cargoLotVao.setFieldValue(InventoryCargoField.LOT_GKEY, inLotGkey);
        // Only a quantity goes into the lot value object here, with no yard position.
        cargoLotVao.setFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY, inMoveQty);
        ValueHolder[] cargoLotValueHolder = new ValueHolder[1];
        cargoLotValueHolder[0] = cargoLotVao;

        FieldChanges tranChanges = new FieldChanges();
        String stageId = tvdtls.getTvdtlsNextStageId();
        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, stageId);
        tranChanges.setFieldChange(RoadField.TRAN_BL_ITEM_QTY_MOVED, inMoveQty);

        //Add the changed unit flex fields to the transaction changes
        if (inFieldChanges != null) {
            // Only the changes returned by getFlexFieldChanges for "unitFlex" that isFieldChanged
            // also reports as changed are copied into the transaction changes. Other submitted
            // changes are not applied.
            List<FieldChange> unitFlexFieldChanges = ArgoUtils.getFlexFieldChanges(inFieldChanges, "unitFlex");
            if (!unitFlexFieldChanges.isEmpty()) {
                for(FieldChange flexFieldChange : unitFlexFieldChanges) {
                    if(ArgoUtils.isFieldChanged(flexFieldChange.getMetafieldId(),inFieldChanges)) {
                        tranChanges.setFieldChange(flexFieldChange.getMetafieldId(),flexFieldChange.getNewValue());
                    }
                }
            }
        }

        FieldChanges nonTranChanges = new FieldChanges();
        nonTranChanges.setFieldChange(RoadBizMetafield.T_TRAN_CARGO_LOTS_VAO, cargoLotValueHolder);
        roadManager.submitTransaction(tran, tranChanges, nonTranChanges, tvdtls.getTvdtlsGate(), GateClientTypeEnum.CLERK, null, null);

        // Returns the transaction's unit id, which createBreakBulkTransaction sets to the lot id.
        return tran.getTranUnitId();
    }

    /**
     * Increments the transaction stage (same as done while submitting transaction)
     *
     * @param inTranGkey
     * @param inTvGkey
     */
    @Override
    public void updateTranNextStage(Serializable inTranGkey, Serializable inTvGkey, Long inYardLotGkey, Double inQuantity) {

        // The stage is set to the truck visit's next stage. determineNextStage then runs only when
        // the gate configuration defines a stage after that one.
        TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        TruckVisitDetails tvdtls = (TruckVisitDetails)HibernateApi.getInstance().load(TruckVisitDetails.class, inTvGkey);

        if (tran != null && tvdtls != null) {
            tran.setTranStageId(tvdtls.getTvdtlsNextStageId());

            CachedGateConfiguration config = tran.getConfig();
            if (config != null) {
                CachedGateStage tranNextStage = config.getNextStage(tran.getTranStageId());

                if (tranNextStage != null) {
                    tran.determineNextStage();
                }
            }
        }
        //Append the yard lot quantity to the transaction cargo lot
        TruckTransactionCargoLot.appendLot(tran, inYardLotGkey, inQuantity);
    }


    /**
     * Updates the appointments of the measely unit for the merged unit
     *
     * @param inMeaselyUnitGkey
     * @param inMergedUnitGkey
     */
    @Override
    public void updateMergedUnitAppt(Serializable inMeaselyUnitGkey, Serializable inMergedUnitGkey) {
        // Delegates the appointment relinking to GateAppointment.
        GateAppointment.updateMergedUnitAppt(inMeaselyUnitGkey, inMergedUnitGkey);

    }

    /**
     * Creates a visit based on the truck license nbr
     * @param inTruckLicNbr
     * @return CarrierVisit
     */
    @Override
    public CarrierVisit createTestVisit(String inTruckLicNbr, String inGateId) {
        // The gate is found or created with inGateId passed as both its first and second
        // arguments. The returned carrier visit is the one behind the new test truck visit.
        Gate gate = Gate.findOrCreateGateById(inGateId, inGateId, null);
        return TruckVisitDetails.createTestVisit(inTruckLicNbr,gate).getCvdCv();

    }

    /**
     * Deletes TruckTransactionCargoLot corresponding to the CargoLot if it exists
     * @param inLotGkey
     */
    @Override
    public void purgeTranCargoLots(Long inLotGkey) {
        // Keys are fetched first, then each row is loaded and removed with carefulDelete. When
        // there are no rows, nothing happens.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransactionCargoLot")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRANCARGOLOT_CARGO_LOT, inLotGkey));
        Serializable[] tranLotGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        for (Serializable cLotGkey : tranLotGkeys) {
            TruckTransactionCargoLot tranLot = (TruckTransactionCargoLot) HibernateApi.getInstance().load(TruckTransactionCargoLot.class, cLotGkey);
            ArgoUtils.carefulDelete(tranLot);
        }
    }

    /**
     *
     * Returns if there is any NON CANCELED appointment for input EquipmentOrder.
     */

    @Override
    public boolean findAppointmentForOrder(Serializable inEqOrdGkey) {
        // Any state other than CANCEL counts, so closed or expired appointments also make this
        // true.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
        .addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_ORDER, inEqOrdGkey));
        return _hibernateApi.existsByDomainQuery(dq);
    }

    /**
     *
     * Find a CANCELED appointment for input equipmentOrder and null out the appointment's equipmentOrder and order item links.
     */

    @Override
    public void unLinkCancelledAppointmentForOrder(Serializable inEqOrdGkey) {
        // Every cancelled appointment of the order loses both its order link and its order item
        // link. No explicit update call is made here, unlike cancelAppointmentForOrderItem.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_ORDER, inEqOrdGkey));
        List<GateAppointment> appointments = _hibernateApi.findEntitiesByDomainQuery(dq);
        for (GateAppointment appointment : appointments) {
            appointment.setGapptOrder(null);
            appointment.setGapptOrderItem(null);
        }
    }

    /**
     *
     * Returns if there is any printer or console exists for the Doc Type.
     */
    @Override
    public boolean isPrinterOrConsoleExistForDocType(Serializable inDocTypeGkey) {

        // Lane printers are checked first, and console printers only when none matched, so true
        // means either kind is set up for the document type.
        Boolean docTypeExist = false;
        // Check the gate lane printer, if is entered with DocType Gkey
        DomainQuery dq = QueryUtils.createDomainQuery("GateLanePrinter")
                .addDqPredicate(PredicateFactory.eq(RoadField.LANEPRTR_DOC_TYPE, inDocTypeGkey));
        docTypeExist = _hibernateApi.existsByDomainQuery(dq);
        if (docTypeExist) {
            return docTypeExist;
        }
        // if Gate Lane Printer Tab doesn't have DocTppe, check the Console printer tab, if is entered with DocType Gkey
        DomainQuery dq2 = QueryUtils.createDomainQuery("ConsolePrinter")
                .addDqPredicate(PredicateFactory.eq(RoadField.CONSOLEPRTR_DOC_TYPE, inDocTypeGkey));
        docTypeExist = _hibernateApi.existsByDomainQuery(dq2);
        return docTypeExist;
    }

    /**
     *
     * Returns list of Appointment for input bl item
     */
    @Override
    public List findGateAppointmentsForBlItem(Serializable inBlItemGkey) {
        // Returns appointment numbers, not keys, and leaves out CANCEL, CLOSED and EXPIRED
        // appointments. A BL item with no appointments gives an empty list.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
        .addDqField(RoadApptsField.GAPPT_STATE)
        .addDqField(RoadApptsField.GAPPT_NBR)
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_BL_ITEM, inBlItemGkey));
        QueryResult result = (HibernateApi.getInstance().findValuesByDomainQuery(dq));
        List<Long> appts = new ArrayList<Long>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            AppointmentStateEnum apptStatus = (AppointmentStateEnum) result.getValue(i, RoadApptsField.GAPPT_STATE);
            Long apptNbr = (Long) result.getValue(i, RoadApptsField.GAPPT_NBR);
            if (!AppointmentStateEnum.CANCEL.equals(apptStatus) && !AppointmentStateEnum.CLOSED.equals(apptStatus) && !AppointmentStateEnum.EXPIRED.equals(apptStatus)){
                appts.add(apptNbr);
            }
        }
        return appts;
    }

    /**
     *
     * Returns list of Appointment for input bl
     */
    @Override
    public List findGateAppointmentsForBl(Serializable inBlGkey) {
        // Same state filter as findGateAppointmentsForBlItem, keyed by the BL instead.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqField(RoadApptsField.GAPPT_STATE)
                .addDqField(RoadApptsField.GAPPT_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_BL, inBlGkey));
        QueryResult result = (HibernateApi.getInstance().findValuesByDomainQuery(dq));
        List<Long> appts = new ArrayList<Long>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            AppointmentStateEnum apptStatus = (AppointmentStateEnum) result.getValue(i, RoadApptsField.GAPPT_STATE);
            Long apptNbr = (Long) result.getValue(i, RoadApptsField.GAPPT_NBR);
            if (!AppointmentStateEnum.CANCEL.equals(apptStatus) && !AppointmentStateEnum.CLOSED.equals(apptStatus) && !AppointmentStateEnum.EXPIRED.equals(apptStatus)){
                appts.add(apptNbr);
            }
        }
        return appts;
    }

    /**
     *
     * Returns list of Transactions for input bl
     */
    @Override
    public List findTruckTransactionsForBl(Serializable inBlGkey) {
        // Returns the numbers of all non-cancelled transactions on the BL. Unlike
        // findTruckTransactionForOrderItem, repeats are kept and a list is returned rather than a
        // joined string.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqField(RoadField.TRAN_STATUS)
                .addDqField(RoadField.TRAN_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_BL, inBlGkey));
        QueryResult result = (HibernateApi.getInstance().findValuesByDomainQuery(dq));
        List<Long> trans = new ArrayList<Long>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            TranStatusEnum tranStatus = (TranStatusEnum) result.getValue(i, RoadField.TRAN_STATUS);
            Long tranNbr = (Long) result.getValue(i, RoadField.TRAN_NBR);
            if(!TranStatusEnum.CANCEL.equals(tranStatus)) {
                trans.add(tranNbr);
            }
        }
        return trans;

    }
    /**
     *
     * Returns list of Transactions for input bl item
     */
    @Override
    public List findTruckTransactionsForBlItem(Serializable inBlItemGkey) {
        // Same CANCEL filter and number list as findTruckTransactionsForBl, keyed by BL item.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqField(RoadField.TRAN_STATUS)
                .addDqField(RoadField.TRAN_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_BL_ITEM, inBlItemGkey));
        QueryResult result = (HibernateApi.getInstance().findValuesByDomainQuery(dq));
        List<Long> trans = new ArrayList<Long>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            TranStatusEnum tranStatus = (TranStatusEnum) result.getValue(i, RoadField.TRAN_STATUS);
            Long tranNbr = (Long) result.getValue(i, RoadField.TRAN_NBR);
            if(!TranStatusEnum.CANCEL.equals(tranStatus)) {
                trans.add(tranNbr);
            }
        }
        return trans;
    }

    /**
     *
     * Returns list of Transactions for input crg so item
     */
    @Override
    public List findTruckTransactionsForCrgSoItem(Serializable inCrgSoItemGkey) {
        // Same CANCEL filter and number list, keyed by cargo service order item.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqField(RoadField.TRAN_STATUS)
                .addDqField(RoadField.TRAN_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, inCrgSoItemGkey));
        QueryResult result = (HibernateApi.getInstance().findValuesByDomainQuery(dq));
        List<Long> trans = new ArrayList<Long>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            TranStatusEnum tranStatus = (TranStatusEnum) result.getValue(i, RoadField.TRAN_STATUS);
            Long tranNbr = (Long) result.getValue(i, RoadField.TRAN_NBR);
            if(!TranStatusEnum.CANCEL.equals(tranStatus)) {
                trans.add(tranNbr);
            }
        }
        return trans;
    }

    /**
     * Returns the first active receive transaction gkey for the given unit, or null if there is none.
     */
    @Nullable
    public Serializable findActiveReceiveTransactionForUnit(Serializable inUnitGkey) throws BizViolation {

        // Receive subtypes RE, RM and RI in OK status are matched. The query sets no order, so
        // with several matches the key returned is whichever comes first.
        TranSubTypeEnum[] receiveTypes = { TranSubTypeEnum.RE, TranSubTypeEnum.RM, TranSubTypeEnum.RI };
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnitGkey))
                .addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, receiveTypes))
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_STATUS, TranStatusEnum.OK));
        Serializable [] tranGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        if (tranGkeys.length > 0) {
            return tranGkeys[0];
        }
        return null;
    }

    /**
     *
     * Returns if there is any NON CANCELED appointment for input IDO.
     */

    @Override
    public boolean findAppointmentForIDO(Serializable inIdoGkey) {
        // Any appointment not in CANCEL on the import delivery order counts.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.ne(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CANCEL))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER, inIdoGkey));
        return _hibernateApi.existsByDomainQuery(dq);
    }

    /**
     * Returns whether the TRUCK Transaction is DIRECT or not.
     */
    @Override
    public boolean isTruckTranDirect(@NotNull Serializable inCargoLotGkey, Serializable inVdGkey) throws BizViolation {

        // Starts from a new TruckTransaction and false. The answer is true only when a matching
        // transaction is found and is flagged direct; a null flag reads as false.
        Serializable tranGkey = null;
        TruckTransaction transaction=new TruckTransaction();
        Boolean isMoveDirect=false;

        // The lot is read with get, and every link from lot to BL category is null-guarded. A
        // missing lot, BL item or BL therefore gives no category, and neither branch runs.
        CargoLot cargoLot = (CargoLot)HibernateApi.getInstance().get(CargoLot.class, inCargoLotGkey);
        BlItem blItem = cargoLot != null ? cargoLot.getLotBlitemInbound() : null;
        BillOfLading bl =  blItem != null ? blItem.getBlitemBl() : null;
        UnitCategoryEnum blCategory = bl != null ? bl.getBlCategory() : null;

        // Export cargo is matched only while on a truck. The truck visit comes from the carrier
        // visit at the lot's position, and a receive (RB) transaction is sought.
        if (UnitCategoryEnum.EXPORT.equals(blCategory)) {
            if (LocTypeEnum.TRUCK.equals(cargoLot.getLocType())) { // enter gate
                Serializable cvGkey = cargoLot.getLotPosition().getPosLocGkey();
                CarrierVisit cv = null;
                if (cvGkey != null) {
                    cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
                }
                Serializable tvGkey = (cv != null && cv.getCvCvd() != null) ? cv.getCvCvd().getCvdGkey() : null;
                tranGkey = findMatchingReceiveCargoTransaction(tvGkey, bl.getPrimaryKey(), blItem.getPrimaryKey());
            }
        } else if (UnitCategoryEnum.IMPORT.equals(blCategory)) {
            // Import cargo is matched only while on a vessel and when a visit key is given. The
            // truck visit resolved from that visit is searched for a deliver (DB) transaction,
            // with the lot id used to choose among several.
            if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType()) && inVdGkey != null) {
                VisitDetails visitDetails = (VisitDetails)HibernateApi.getInstance().load(VisitDetails.class, inVdGkey);
                TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCvd(visitDetails);
                if (tvdtls != null) {
                    tranGkey = findMatchingDeliverCargoTransaction(tvdtls.getPrimaryKey(), bl.getPrimaryKey(),
                            blItem.getPrimaryKey(), null, cargoLot.getLotId());
                }
            }
        }

        // hydrate replaces the starting transaction only when a key was found.
        if (tranGkey != null) {
            transaction = (TruckTransaction)hydrate(TruckTransaction.class, tranGkey);
        }
        if (transaction != null) {
            isMoveDirect = transaction.getTranIsDirect()!=null?transaction.getTranIsDirect():false;
        }
        return isMoveDirect;
    }


    /***
     * Prints the barcode template with list of fields metafields.
     * @param inPrinterGkey
     * @param inEntityIdentifier
     * @param inZPLTemplate
     */
    public void printBarcode(@NotNull Serializable inPrinterGkey, int inNumberOfCopies,
                             @NotNull LogicalEntityIdentifier inEntityIdentifier, @NotNull String inZPLTemplate) {
        //Search the printer
        Printer printer= Printer.loadPrinterByPrimaryKey(inPrinterGkey);
        // Nothing prints without a printer or a host address, and an empty template is only logged
        // at debug level.
        if (printer != null) {
            if(printer.getHwHostAddress() != null) {
                if(!(inZPLTemplate.isEmpty())) {
                    // Placeholders are filled first. The result is then turned into bytes with the
                    // platform default charset and sent with the requested number of copies.
                    inZPLTemplate=processTemplate(inZPLTemplate, inEntityIdentifier);
                    byte[] printOutput = null;
                    if (inZPLTemplate != null) {
                        printOutput=inZPLTemplate.getBytes();
                    }
                    //Send the output to the printer's queue
                    PrintUtil.print(printOutput, printer.getHwHostAddress(), printer.getPrtrQueueName(), inNumberOfCopies);
                }else
                {
                    LOGGER.debug("ZPL Template not found");
                }
                // Logged at debug whenever the printer has a host address, including after an
                // empty template.
                LOGGER.debug("Final String : "+ inZPLTemplate);
            }
        } else {
            LOGGER.error("Invalid Printer Configuration.Please select valid printer to proceed further");
        }
    }
    /***
     * Fills the template placeholders with labelled field values of the cargo lot, getting it ready for the print.
     * @param inZplTemplate
     * @param inEntityIdentifier
     * @return
     */
    private String processTemplate(String inZplTemplate, LogicalEntityIdentifier inEntityIdentifier){

        String targetStr;
        MetafieldId metafieldId;
        // The identifier's gkey is read as a cargo lot key, so the identifier must name a cargo
        // lot.
        CargoLot lot = CargoLot.hydrate(inEntityIdentifier.getGkey());
        LOGGER.debug("Lot ID:" + lot.getLotId());
        LogicalEntity targetEntity=null;
        // Placeholders are the texts between braces. When none are found the array is empty, and
        // the template goes straight on to formatting.
        String[] placeHolders =StringUtils.substringsBetween(inZplTemplate, "{", "}");
        if (placeHolders == null) {
            placeHolders = new String[0];
        }
        String[] replaceStrings = new String[placeHolders.length];

        for(int i=0; i<placeHolders.length; i++) {
            inEntityIdentifier.getGkey();
            // Each placeholder text is parsed as a metafield id. Example: "A {X} B", where X
            // resolves to a lot field with long label L and value 5, becomes "A L:5 B".
            metafieldId= MetafieldIdFactory.valueOf(placeHolders[i]);
            targetEntity = findLogicalEntity(lot, metafieldId);

            if (targetEntity != null) {
                Metafield metafield = Roastery.getMetafieldDictionary().findMetafield(metafieldId);
                PropertyKey longLabel = null;
                if (metafield != null) {
                    longLabel = metafield.getLongLabelKey();
                    String label = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(longLabel);
                    Object value = targetEntity.getFieldValue(metafieldId);
                    // A null value becomes one space, so the label is still printed.
                    value = value == null ? " " : value;
                    targetStr = label + ":" + value;
                    replaceStrings[i] = targetStr;
                    // Only resolved placeholders get their braces back and a replacement.
                    // Unresolved ones keep a null replacement, which replaceEachRepeatedly skips,
                    // so their text stays in the template.
                    placeHolders[i] = "{" + placeHolders[i] + "}";

                }
            }
            else
            {
                LOGGER.error("Invalid metafield entered in ZPL.Please check the ZPL place holders.");
            }
        }
        // Replacement repeats until nothing changes, so a value that itself contains a listed
        // placeholder is replaced again.
        inZplTemplate = StringUtils.replaceEachRepeatedly(inZplTemplate, placeHolders, replaceStrings);
        CodedConfig setting = CargoConfig.GENERATE_BARCODE_CARGO;
        if (inZplTemplate != null) {
            // The filled template goes through String.format with one argument, so a literal
            // percent sign must be written as %%. The argument is the BL number of the lot's
            // inbound BL item when GENERATE_BARCODE_CARGO is set to BL_NBR for the user and the
            // lot subtype is not ID; otherwise it is the lot id.
            if(setting.isSetTo("BL_NBR", ContextHelper.getThreadUserContext()) && !CargoLotSubTypeEnum.ID.equals(lot.getLotSubType())) {
                inZplTemplate = String.format(inZplTemplate, lot.getLotBlitemInbound().getBlitemBl().getBlNbr());
            } else {
                inZplTemplate = String.format(inZplTemplate, lot.getLotId());
            }
            return inZplTemplate;
        }
        return null;
    }

    /**
     * Extract the parent entity of the field.
     * @param inLot
     * @param inPlaceHolder
     * @return
     */
    private LogicalEntity findLogicalEntity(@NotNull CargoLot inLot, MetafieldId inPlaceHolder) {
        LogicalEntity logEntity=null;
        // The entity class is taken from the leftmost node of the field id and compared by simple
        // class name. Cargo lot fields are read from the lot itself, and BL fields from the BL of
        // the lot's inbound BL item. Any other entity gives null after an error log.
        Class entity = HiberCache.getEntityClassForField(inPlaceHolder.getMfidLeftMostNode().getFieldId());
        if (entity.getSimpleName().equals(LogicalEntityEnum.CARGOLOT.getDomainClass().getSimpleName())) {
            return inLot;
        } else if (entity.getSimpleName().equals(LogicalEntityEnum.BL.getDomainClass().getSimpleName())) {
            return BillOfLading.hydrate(inLot.getLotBlitemInbound().getBlitemBl().getBlGkey());
        } else {
            LOGGER.error("Entity not supported.");
            return null;
        }
    }


    /**
     * Clears the truck transaction references to the given active bin names through the road manager.
     */
    @Override
    public void clearBinReference(@NotNull Serializable[] inAbnGkeys) {

        // Passes the bin keys unchanged to the roadManager bean.
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        roadManager.clearTTReferencesForBin(inAbnGkeys);
    }
    private String _gateStageTranType = "DB";
    /**
     * Shared logger for load failures, printing messages and template errors.
     */
    private static final Logger LOGGER = Logger.getLogger(ArgoRoadManagerPea.class.getName());
    private static final String CHECK_OK_STAGE = "CheckTruckOKAtStage";

}
