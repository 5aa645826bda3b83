/*
 * Answers a stage-details request for a gate, with optional transaction type, stage type and stage
 * status filters. It finds a truck transaction, by key or container number, or else a truck visit,
 * and collects their transaction stages. These are filtered, then mapped to gate configuration
 * stages. If nothing matches, it falls back to the stages configured for the transaction sub type
 * or for the facility. When no gate stage results, it throws a BizViolation. Otherwise it writes
 * the distinct gate stages sorted by stage order and, when filtered transaction stages exist, the
 * distinct sorted transaction stages.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStageTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Handler class for processing the stage details API call.
 *
 */

public class        RequestStageDetailsHandler extends BaseGateApiHandler implements GateApiConstants {

    /**
     * @inheritDoc
     */
    public void executeInternal(
            UserContext inUserContext,
            MessageCollector inMessageCollector,
            Element inERequestStageElement,
            Element inOutEResponse,
            List<Element> inOutAdditionalResponses,
            Long inWslogGKey
    ) throws BizViolation {
        LOGGER.info("Inside RequestStageDetailsHandler");
        Namespace ns = inERequestStageElement.getNamespace();

        // The content attribute becomes one filter, which is applied to both the gate-stage and
        // the transaction-stage output.
        XmlContentFilter requestFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inERequestStageElement, "content", ns));


        Element gateElement = inERequestStageElement.getChild("gate-id", ns);
        Element tranTypeElement = inERequestStageElement.getChild("tran-type", ns);
        Element stageTypeElement = inERequestStageElement.getChild("stage-type", ns);
        Element stageStatusElement = inERequestStageElement.getChild("stage-status", ns);

        // The gate-id child must be present; tran-type, stage-type and stage-status are optional
        // and stay null when absent.
        String gateId= gateElement.getValue();
        String tranSubType = null;
        TranSubTypeEnum subType = null;


        if (tranTypeElement != null) {
            tranSubType = tranTypeElement.getValue();
        }

        if (tranSubType != null) {
            // A null sub type later selects the facility-level stages in
            // getStageDetailsForTranType.
            subType = TransactionTypeUtil.getTranSubTypeEnum(tranSubType);
        }

        String stageStatus = null;
        TranStageStatusEnum stageStatusEnum = null;

        if(stageStatusElement != null){
            stageStatus = stageStatusElement.getValue();
        }

        if(stageStatus != null){
            stageStatusEnum = TranStageStatusEnum.getEnum(stageStatus);
        }

        String stageType = null;
        TranStageTypeEnum stageTypeEnum = null;

        if(stageTypeElement != null){
            stageType = stageTypeElement.getValue();
        }

        if(stageType != null){
            stageTypeEnum = TranStageTypeEnum.getEnum(stageType);
        }

        TruckVisitDetails tvdtls;
        TruckTransaction tran;
        // include-complete defaults to false; true widens both the visit lookup and the
        // transaction lookup to complete statuses as well as active ones.
        if (XmlUtil.getAttributeBooleanValue(inERequestStageElement, "include-complete", false, ns)) {
            tvdtls = GateApiXmlUtil.findTruckVisit(inERequestStageElement, TruckVisitStatusGroupEnum.ACTIVE_COMPLETE, false);
            tran = findTruckTransaction(inERequestStageElement, TruckVisitDetails.ACTIVE_COMPLETE_STATUSES, TruckTransaction.ACTIVE_COMPLETE_STATUSES, false);
        } else {
            tvdtls = GateApiXmlUtil.findTruckVisit(inERequestStageElement, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
            tran = findTruckTransaction(inERequestStageElement, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES, false);
        }

        List<TruckTransactionStage> filteredTranStages = null;
        List<TruckTransactionStage> tranStages = null;

        // A found transaction's stages take precedence over the visit's stages; both are copied
        // into new lists before filtering.
        if( tran != null ) {
            tranStages = new ArrayList<TruckTransactionStage>(tran.getTranStages());
        } else if ( tvdtls != null ) {
            tranStages = new ArrayList<TruckTransactionStage>(tvdtls.findTruckVisitsTranStages());

        }

        if(tranStages != null){
            filteredTranStages = getFilteredTranStages(gateId, tranStages, stageStatusEnum, stageTypeEnum);
        }

        List<GateConfigStage> gateStages;
        // Falls back to configured stages when nothing was found or no stage survived the filters,
        // e.g. a stage-status that no stage of the transaction has.
        if(filteredTranStages == null || filteredTranStages.isEmpty()){
            gateStages = getStageDetailsForTranType(gateId, subType);
        } else {
            // Filtered transaction stages map one-to-one to configuration stages, so duplicates
            // are possible here.
            gateStages = getStageDetailsForTranStages(gateId, filteredTranStages);

        }

        // The error names the most specific object found: the transaction number, then the truck
        // license, then the requested transaction type.
        if (gateStages != null && gateStages.isEmpty()) {
            if (tran != null) {
                throw BizViolation.create(RoadPropertyKeys.GATE_TRANSACTION_STAGES_NOT_CONFIGURED, null, tran.getTranNbr(), gateId);
            } else if (tvdtls != null) {
                throw BizViolation.create(RoadPropertyKeys.GATE_TRUCK_VISIT_STAGES_NOT_CONFIGURED, null, tvdtls.getTruckLicenseNbr(), gateId);
            } else {
                throw BizViolation.create(RoadPropertyKeys.GATE_TRANSACTION_TYPE_NOT_CONFIGURED, null, tranSubType, gateId);
            }
        }

        // Get the distinct gate stages
        List<GateConfigStage> distinctGateStages = getDistinctGateStages(gateStages);

        // Sort them by stage order.
        List<GateConfigStage> sortedDistinctGateStages = sortStagesByStageOrder(distinctGateStages);

        // Gate stages are always written when this point is reached; transaction stages follow
        // only if any passed the filter.
        Element eGateStages = GateApiXmlUtil.createGateStageElement(sortedDistinctGateStages, requestFilter);
        inOutEResponse.addContent(eGateStages);

        if(filteredTranStages != null && !filteredTranStages.isEmpty()) {
            // Similarly, get the distinct Transaction Stages
            List<TruckTransactionStage> distinctTransactionStages = getDistinctTransactionStages(filteredTranStages);

            // Sort them by stage order.
            List<TruckTransactionStage> sortedDistinctTranStages = sortTranStagesByStageOrder(distinctTransactionStages);

            // Receives both the de-duplicated sorted list and the full filtered list.
            Element eTranStages = GateApiXmlUtil.createTranStageElement(sortedDistinctTranStages, filteredTranStages, requestFilter);
            inOutEResponse.addContent(eTranStages);
        }

    }

    /**
     * Keeps a stage only when it matches every filter that was given; with both filters null it
     * copies all stages. For example, status set and type null keeps the stages in that status,
     * whatever their type. inGateId is not read.
     */
    private List<TruckTransactionStage> getFilteredTranStages(String inGateId, List<TruckTransactionStage> inTruckTranStages,
                                                              TranStageStatusEnum inStageStatusEnum, TranStageTypeEnum inStageTypeEnum) {
        List<TruckTransactionStage> filteredTranStages = new ArrayList<TruckTransactionStage>();

        if(inStageStatusEnum != null && inStageTypeEnum != null){
            for (TruckTransactionStage truckTranStage : inTruckTranStages) {
                boolean addStage = true;
                if(!inStageStatusEnum.equals(truckTranStage.getTtstageStatus()) ||
                        !inStageTypeEnum.equals(truckTranStage.getTtstageType())) {
                    addStage = false;
                }
                if (addStage) {
                    filteredTranStages.add(truckTranStage);
                }
            }
        } else if (inStageTypeEnum != null){
            for (TruckTransactionStage truckTranStage : inTruckTranStages) {
                boolean addStage = true;
                if(!inStageTypeEnum.equals(truckTranStage.getTtstageType())) {
                    addStage = false;
                }
                if (addStage) {
                    filteredTranStages.add(truckTranStage);
                }
            }
        } else if (inStageStatusEnum != null){
            for (TruckTransactionStage truckTranStage : inTruckTranStages) {
                boolean addStage = true;
                if (!inStageStatusEnum.equals(truckTranStage.getTtstageStatus())) {
                    addStage = false;
                }
                if (addStage) {
                    filteredTranStages.add(truckTranStage);
                }
            }
        } else {
            for (TruckTransactionStage truckTranStage : inTruckTranStages) {
                filteredTranStages.add(truckTranStage);
            }
        }
        return filteredTranStages;
    }

    /**
     * Resolves each transaction stage through its gate stage id in the gate's configuration, one
     * result per input stage.
     */
    private List<GateConfigStage> getStageDetailsForTranStages(String inGateId, List<TruckTransactionStage> inFilteredTranStages) {
        Gate gate = Gate.findGateById(inGateId, true);
        GateConfiguration config = gate.getGateConfig();
        List<GateConfigStage> gateStages = new ArrayList<GateConfigStage>();

        for(TruckTransactionStage tranStage : inFilteredTranStages){
           gateStages.add(config.getStageById(tranStage.getGateStage().getId()));
        }
        return gateStages;
    }

    /**
     * Returns the list of all stages configured for tran sub type or facility if tran sub type is null
     *
     * @param inGateId Input Gate Id
     * @param inSubType Sub Type of the transaction
     * @return List of stages
     */
    private List<GateConfigStage> getStageDetailsForTranType(String inGateId, TranSubTypeEnum inSubType) {
        Gate gate = Gate.findGateById(inGateId, true);
        GateConfiguration config = gate.getGateConfig();

        // A gate without configuration is a BizFailure rather than a BizViolation.
        if (config == null) {
            throw BizFailure.create(RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, null, inGateId);
        }
        if (inSubType == null) {
            // Returns the configuration's lists directly, and they are later read without change.
            return config.getFacilityStages();
        } else {
            return config.getStagesForTranSubType(inSubType.getKey());
        }
    }

    /**
     * Remove duplicates if any GATE STAGE elements
     *
     * @param inStages GateConfigStage List not sorted
     * @return GateConfigStage List Distinct
     */
    private List<GateConfigStage> getDistinctGateStages(Collection<GateConfigStage> inStages) {
        // Uses equals through contains and keeps the first occurrence and its position; the cost
        // grows quadratically with list size.
        List<GateConfigStage> distinctGateStages = new ArrayList<GateConfigStage>();

        for (GateConfigStage gStage : inStages) {
            if (!distinctGateStages.contains(gStage)) {
                distinctGateStages.add(gStage);
            }
        }
        return distinctGateStages;
    }

    /**
     * Remove duplicates if any TRAN STAGE elements
     *
     * @param inStages TruckTransactionStage List not sorted
     * @return TruckTransactionStage List Distinct
     */
    private List<TruckTransactionStage> getDistinctTransactionStages(Collection<TruckTransactionStage> inStages) {
        // De-duplicates by ttstage id compared case-insensitively, keeping the first stage per id.
        List<TruckTransactionStage> distinctTransactionStages = new ArrayList<TruckTransactionStage>();

        for (TruckTransactionStage tranStage : inStages) {
            if (!alreadyAdded(distinctTransactionStages, tranStage.getTtstageId())) {
                distinctTransactionStages.add(tranStage);
            }
        }
        return distinctTransactionStages;
    }

    /**
     * Check if a given Transasction Stage is already present in the supplied list.
     *
     * @param inVisitList Input List of Transaction Stages
     * @param inStageId Input Stage Id
     * @return boolean true if List contains the stage id false otherwise.
     */
    private boolean alreadyAdded(List<TruckTransactionStage> inVisitList, String inStageId) {
        boolean returnVal = false;
        // A null stage id returns false, so stages without an id are never treated as duplicates
        // and are always added.
        if (inVisitList == null || inVisitList.isEmpty() || inStageId == null) {
            return returnVal;
        }
        Iterator vistListIterator = inVisitList.iterator();
        while (vistListIterator.hasNext()) {
            TruckTransactionStage tranStage = (TruckTransactionStage) vistListIterator.next();
            if (tranStage.getTtstageId() != null && tranStage.getTtstageId().equalsIgnoreCase(inStageId)) {
                returnVal = true;
                break;
            }
        }
        return returnVal;
    }

    /**
     * Given a list of Gate Config stages sort it by Stage Order
     *
     * @param inStages Input stage list
     * @return GateConfigStage List sorted
     */
    private List<GateConfigStage> sortStagesByStageOrder(Collection<GateConfigStage> inStages) {
        // Collections.sort is stable, so stages with equal order keep their input order.
        List list = new ArrayList<GateConfigStage>(inStages);
        Collections.sort(list, new Comparator<GateConfigStage>() {
            public int compare(GateConfigStage inS1, GateConfigStage inS2) {
                Long s1Order = inS1.getStageOrder();
                Long s2Order = inS2.getStageOrder();
                // Ascending by stage order; both orders must be non-null for compareTo.
                return s1Order.compareTo(s2Order);
            }
        });
        return list;
    }

    /**
     * Given a list of Truck Transaction stages sort it by Stage Order
     *
     * @param inTruckTranStages Input Truck Transaction Stages Order
     * @return List of truck Transaction Stages sorted in Stage Order
     */
    private List<TruckTransactionStage> sortTranStagesByStageOrder(Collection<TruckTransactionStage> inTruckTranStages) {
        List list = new ArrayList<TruckTransactionStage>(inTruckTranStages);
        Collections.sort(list, new Comparator<TruckTransactionStage>() {
            public int compare(TruckTransactionStage inS1, TruckTransactionStage inS2) {
                Long s1Order = inS1.getTtstageOrder();
                Long s2Order = inS2.getTtstageOrder();
                // Same ascending, stable ordering as the gate-stage sort, using the transaction
                // stage's own order.
                return s1Order.compareTo(s2Order);
            }
        });
        return list;
    }

    /**
     * Reads tran-key and ctr-nbr from the optional truck-transaction child. The key takes
     * priority, and the status arrays apply only to the container-number lookup.
     */
    private TruckTransaction findTruckTransaction(Element inElement, TruckVisitStatusEnum[] inTvStatuses, TranStatusEnum[] inTranStatuses, boolean inRequired) throws BizViolation {
        Namespace ns = inElement.getNamespace();
        Element transactionElement = inElement.getChild("truck-transaction", ns);
        TruckTransaction truckTransaction = null;
        Long tranGkey = (transactionElement != null) ? XmlUtil.getAttributeLongValue(transactionElement, "tran-key", ns) : null;
        String containerId = (transactionElement != null) ? XmlUtil.getAttributeStringValue(transactionElement, "ctr-nbr", ns) : null;
        // With neither value given and inRequired false, no lookup is made; every call in this
        // class passes false.
        if (tranGkey == null && containerId == null && !inRequired) {
            return null;
        }

        if (tranGkey != null) {
            truckTransaction = TruckTransaction.findTruckTransactionByGkey(tranGkey);
        } else {
            //No gkey given, look up the TruckTransaction by container number.
            truckTransaction = TruckTransaction.findLatestTruckTransactionByCtrNbr(containerId, inTvStatuses, inTranStatuses);
        }

        return truckTransaction;
    }

    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    /**
     * Used only for the entry log line in executeInternal.
     */
    private static final Logger LOGGER = Logger.getLogger(RequestStageDetailsHandler.class);


}
