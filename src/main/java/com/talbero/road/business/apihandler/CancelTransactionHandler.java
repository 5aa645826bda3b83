/*
 * Cancels one truck transaction named in the request, with an optional cancel reason. For
 * deliveries, the request can also ask to plan the delivery back to the yard. The transaction and
 * its XML element are resolved through GateApiXmlUtil. Guards then stop an already handled
 * non-delivery or a transaction whose truck visit is inactive, appending a severe message and
 * cancelling nothing. Otherwise RoadManager.cancelTruckTransaction is called with a back-to-yard
 * flag.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public class CancelTransactionHandler extends BaseGateApiHandler implements GateApiConstants {

	@Override
	public void executeInternal(final UserContext inUserContext, final MessageCollector inOutMessageCollector, final Element inECancelTransaction, final Element inOutEResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation {

		TruckTransaction transaction = GateApiXmlUtil.getTruckTransaction(inECancelTransaction, null, null);
		Element transactionElement = GateApiXmlUtil.getTruckTransactionElement(inECancelTransaction);

		CancelReason cancelReason = getCancelReason(transactionElement);

    boolean isDeliveryTran = transaction.isDelivery();

    // A handled delivery can still be cancelled, but a handled receive cannot; the guards report
    // through RoadBizUtil.appendMessage and return normally instead of throwing.
    if (transaction.getTranHandled() != null && !isDeliveryTran) {
      RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRANSACTION_ALREADY_HANDLED);
    } else if (!transaction.getTranTruckVisit().isActive()) {
      RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_VISIT_NOT_ACTIVE);
    } else {
      // For a non-delivery the back-to-yard attribute is only logged and has no effect on the
      // cancel call.
      if (!isDeliveryTran &&
          XmlUtil.hasAttribute(transactionElement, "plan-delivery-back-to-yard", transactionElement.getNamespace())) {
      	LOGGER.warn("plan delivery back to yard attribute does not support for receive transaction");
      }
      RoadManager rm = getRoadManager();
      // The flag is true only when all three hold; for example, an unhandled delivery with
      // plan-delivery-back-to-yard="true" is still cancelled with false.
      if (isDeliveryTran && isPlanBackToYard(transactionElement) && transaction.getTranHandled() != null) {
        // cancel gate transaction with plan delivery back to yard set to true
        rm.cancelTruckTransaction(transaction, cancelReason, true);
      } else {
        rm.cancelTruckTransaction(transaction, cancelReason, false);
      }
		}
	}

  /**
   * Returns null when the cancel-reason attribute is absent, so the cancel then proceeds without a
   * reason; otherwise the code is looked up through CancelReason.
   */
  @Nullable
  private CancelReason getCancelReason(final Element inTransactionElement) {
		Namespace ns = inTransactionElement.getNamespace();
    String cancelReasonCode = XmlUtil.getAttributeStringValue(inTransactionElement, "cancel-reason", ns);
    CancelReason cancelReason = null;
    if (cancelReasonCode != null) {
      cancelReason = CancelReason.findCancelReasonCode(cancelReasonCode, true);
    }
    return cancelReason;
  }

	private Boolean isPlanBackToYard(final Element inTransactionElement) {
		// Defaults to false, and the attribute is read only after hasAttribute confirms it is
		// present.
		Boolean planBackToYard = false;
		final Namespace ns = inTransactionElement.getNamespace();
		if (XmlUtil.hasAttribute(inTransactionElement, "plan-delivery-back-to-yard", ns)) {
			planBackToYard = XmlUtil.getAttributeBooleanValue(inTransactionElement, "plan-delivery-back-to-yard", ns);
		}
		return planBackToYard;
	}

  @Override
  public boolean isSelfManagedTransactionHandler() {
    return false;
  }

	private static final Logger LOGGER = Logger.getLogger(CancelTransactionHandler.class);
}
