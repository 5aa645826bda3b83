/*
 * Builds the reply to a scans-expected request from the gate id and the optional stage id in the
 * request. If a stage is named, its active truck visits are gathered under that stage's id. If
 * not, every active visit at the gate is grouped by its own next-stage id. For each stage, a
 * scans-expected element holds one scan-expected per visit, with the truck and the equipment taken
 * from the visit's active transactions. Those transactions are filtered by the classes chosen from
 * the stage type.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.util.StringUtils;

public class RequestScansExpectedHandler extends BaseScanHandler {

    /**
     * Answers false, as the other request handlers shown here do.
     */
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    /**
     * All truck visits assigned to the requested stage (or all active visits at the gate, grouped by their next stage,
     * if no stage specified) will be returned.
     */
    public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inERequestScansExpected, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        Namespace ns = inERequestScansExpected.getNamespace();
        // Element 0 holds the gate id and element 1 the requested stage id, which may be empty.
        String[] gatePos = GateApiXmlUtil.extractGatePosition(inERequestScansExpected);
        String gateId = gatePos[0];
        String stageIdRequested = gatePos[1];

        Gate gate = Gate.findGateById(gateId, true);
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, false, true);

        // MultiValueMap.put adds to a collection under the key rather than replacing the value, so
        // many visits can share one stage id.
        MultiValueMap visitsByStage = new MultiValueMap(); // stage-id -> collection of TruckVisitDetails
        if (StringUtils.hasLength(stageIdRequested)) {
            // With an explicit stage, every visit found goes under that single key.
            visitsByStage.putAll(stageIdRequested, TruckVisitDetails.findTVActiveByNextStageId(stageIdRequested));
        } else {
            // re-map visits by facility-level next-stage-id
            for (TruckVisitDetails tvdtls : TruckVisitDetails.findTVActiveByGate(gate)) {
                // Visits that have no next-stage id are dropped and appear under no stage in the
                // response.
                if (StringUtils.hasLength(tvdtls.getTvdtlsNextStageId())) {
                    visitsByStage.put(tvdtls.getTvdtlsNextStageId(), tvdtls);
                }
            }
        }

        // write out the responses
        for (Iterator mIter = visitsByStage.entrySet().iterator(); mIter.hasNext();) {
            Map.Entry entry = (Map.Entry)mIter.next();
            String stageId = (String)entry.getKey();
            // Each key is resolved against the cached gate configuration, which supplies the stage
            // type used below.
            CachedGateStage stage = config.getStage(stageId, true);
            List<TransactionClassEnum> expectedTransactionClasses;
            // The yard check sits in the same branch as IN, so a yard stage gets inbound classes
            // even when its type is OUT.
            if (GateStageTypeEnum.IN.equals(stage.getStageType()) || stage.isYard()) {
                expectedTransactionClasses = TransactionTypeUtil.INBOUND_CLASSES;
            } else if (GateStageTypeEnum.OUT.equals(stage.getStageType())) {
                expectedTransactionClasses = TransactionTypeUtil.OUTBOUND_CLASSES;
            } else {
                // A stage that is neither IN, OUT nor yard passes an empty class list to
                // getActiveTransactions.
                expectedTransactionClasses = Collections.emptyList();
            }

            Element eScansExpected = new Element("scans-expected");
            eScansExpected.setAttribute("stage-id", stageId);
            inOutEResponse.addContent(eScansExpected);

            for (Iterator visitsIter = ((Collection)entry.getValue()).iterator(); visitsIter.hasNext();) {
                TruckVisitDetails tvdtls = (TruckVisitDetails)visitsIter.next();

                Element eScanExpected = new Element("scan-expected");
                eScansExpected.addContent(eScanExpected);

                Date lastStageCompletion = null;
                // Only the first stats record is read; a visit with no stats leaves
                // lastStageCompletion null.
                if (tvdtls.getTvdtlsStats() != null && !tvdtls.getTvdtlsStats().isEmpty()) {
                    TruckVisitStats tvStats = (TruckVisitStats) tvdtls.getTvdtlsStats().iterator().next();
                    lastStageCompletion = tvStats.getLatestStageCompletion();
                }
                XmlUtil.setOptionalAttribute(eScanExpected, "last-stage-completion", lastStageCompletion, ns);

                Element eTruck = new Element("truck");
                XmlUtil.setOptionalAttribute(eTruck, "license-nbr", tvdtls.getTvdtlsTruckLicenseNbr(), ns);
                XmlUtil.setOptionalAttribute(eTruck, "id", tvdtls.getTvdtlsTruckId(), ns);
                eScanExpected.addContent(eTruck);

                Element eEquipment = new Element("equipment");
                eScanExpected.addContent(eEquipment);

                // add equipment details: containers and chassis

                // if this is a check-in or yard stage, filter only inbound transactions
                // else, filter outbound transactions
                for (TruckTransaction tran : tvdtls.getActiveTransactions(expectedTransactionClasses)) {
                    // Only container transactions produce a container element, carrying its
                    // chassis number as on-chassis-id.
                    if (tran.isContainer()) {
                        Element eContainer = new Element("container");
                        XmlUtil.setOptionalAttribute(eContainer, "eqid", tran.getEqNbr(), ns);
                        XmlUtil.setOptionalAttribute(eContainer, "type", tran.getTranCtrTypeId(), ns);
                        XmlUtil.setOptionalAttribute(eContainer, "on-chassis-id", tran.getTranChsNbr(), ns);
                        eEquipment.addContent(eContainer);
                    }
                    // Return chassis if bare chassis operation or container transaction has chassis nbr
                    if (tran.isBareChassis() || StringUtils.hasLength(tran.getTranChsNbr())) {
                        Element eChassis = new Element("chassis");
                        // The chassis number wins; a bare-chassis transaction without one falls
                        // back to its equipment number, e.g. chassis number empty and equipment
                        // number set gives that equipment number.
                        String chassisId = StringUtils.hasLength(tran.getTranChsNbr()) ? tran.getTranChsNbr() : tran.getEqNbr();
                        // eqid is set with setAttribute rather than the optional form used for the
                        // other attributes.
                        XmlUtil.setAttribute(eChassis, "eqid", chassisId, ns);
                        XmlUtil.setOptionalAttribute(eChassis, "type", tran.getTranChsTypeId(), ns);
                        eEquipment.addContent(eChassis);
                    }
                }
            }
        }
    }

}
