/*
 * Checks a truck call-up message against fixed expected values and reports the result as one
 * message, without lookups or persistence. It accepts the message only when the visit's gate is
 * MGONE, both the visit's and the transaction's next stage are yard, and both exchange areas are
 * 100. An accepted message gets an INFO call-up message naming the truck licence and exchange
 * area. Any other message gets exactly one SEVERE message for the first check that fails, in the
 * order gate, visit stage, transaction stage, visit exchange area, transaction exchange area.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class TruckCallupMockHandler extends BaseGateApiHandler implements GateApiConstants {

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void executeInternal(UserContext inUserContext,
            MessageCollector inOutMessageCollector,
            Element inESendCallupMessage,
            Element inOutEResponse,
            List<Element> inOutAdditionalResponses,
            Long inWslogGkey) {

        Namespace ns = inESendCallupMessage.getNamespace();

        Element truckVisitElement = inESendCallupMessage
                .getChild("truck-visit");
        // The children are looked up by name without a namespace, and only the first
        // truck-transaction under truck-transactions is examined.
        Element truckElement = truckVisitElement.getChild("truck");
        Element truckTransElement = truckVisitElement
                .getChild("truck-transactions");
        Element truckTranElement = truckTransElement
                .getChild("truck-transaction");

        XmlUtil.getAttributeLongValue(truckVisitElement,
                "tv-key", ns);
        // Stage, exchange area and gate of the visit are attributes on truck-visit, while the
        // transaction's stage and exchange area are attributes on truck-transaction.
        String nextTvStageId = XmlUtil.getAttributeStringValue(
                truckVisitElement, "next-stage-id", ns);
        String nextTvXchAreaId = XmlUtil.getAttributeStringValue(
                truckVisitElement, "next-exchange-area-id", ns);
        String tvGateId = XmlUtil.getAttributeStringValue(truckVisitElement,
                "gate-id", ns);

        String truckLicNbr = XmlUtil.getAttributeStringValue(truckElement,
                "license-nbr", ns);

        XmlUtil.getAttributeLongValue(truckTranElement,
                "tran-key", ns);
        String nextTranXchAreaId = XmlUtil.getAttributeStringValue(
                truckTranElement, "exchange-area-id", ns);
        String nextTranStageId = XmlUtil.getAttributeStringValue(
                truckTranElement, "next-stage-id", ns);
        XmlUtil.getAttributeStringValue(truckTranElement,
                "gate-id", ns);

        //Check if the truck visit is at the "MGONE" gate and its next stage is "yard"
        if ("MGONE".equalsIgnoreCase(tvGateId)) {
            if ("yard".equalsIgnoreCase(nextTvStageId)) {
                // Here nextTvStageId is known to equal yard, so the transaction's next stage must
                // also be yard; a missing transaction stage fails this test.
                if (nextTvStageId.equalsIgnoreCase(nextTranStageId)) {
                    if ("100".equalsIgnoreCase(nextTvXchAreaId)) {
                        // For example, visit area 100 with transaction area 100 gives the INFO
                        // message, while transaction area 200 gives the wrong-exchange-area
                        // message with arguments 200 and 100.
                        if (nextTvXchAreaId.equalsIgnoreCase(nextTranXchAreaId)) {
                            inOutMessageCollector
                                    .appendMessage(
                                            MessageLevel.INFO,
                                            RoadPropertyKeys.GATE__TRUCK_CALLUP_MESSAGE,
                                            null, new String[] {truckLicNbr,
                                                    nextTranXchAreaId });
                        } else {
                            inOutMessageCollector
                                    .appendMessage(
                                            MessageLevel.SEVERE,
                                            RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                                            null, new String[] {
                                                    nextTranXchAreaId, "100" });
                        }
                    } else {
                        // The visit's own exchange area is not 100; the message reports that value
                        // against the expected 100.
                        inOutMessageCollector
                                .appendMessage(
                                        MessageLevel.SEVERE,
                                        RoadPropertyKeys.GATE__TRUCK_AT_WRONG_EXCHANGE_AREA,
                                        null, new String[] {nextTvXchAreaId,
                                                "100" });
                    }

                } else {
                    // The transaction's next stage differs from yard even though the visit's is
                    // yard; the message reports the transaction's value.
                    inOutMessageCollector
                            .appendMessage(MessageLevel.SEVERE,
                                    RoadPropertyKeys.NEXT_STAGE_ID__ILLEGAL,
                                    null, new String[] {nextTranStageId,
                                            "yard" });
                }
            } else {
                inOutMessageCollector.appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.NEXT_STAGE_ID__ILLEGAL, null,
                        new String[] {nextTvStageId, "yard" });
            }
        } else {
            // Any gate other than MGONE, or no gate at all, ends here.
            inOutMessageCollector
                    .appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__GATE_UNKNOWN, null,
                            new String[] {nextTranXchAreaId });
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSelfManagedTransactionHandler() {
        // Returns false; this handler opens no transaction of its own.
        return false;
    }

}
