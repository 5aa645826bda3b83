/*
 * Cancels the truck visit identified by tv-key or gos-tv-key and writes the visit, with its
 * still-open transactions, into the response, shaped by the request's content filter. When
 * skip-tv-setting-validation is true the visit is found directly by key. Otherwise it goes through
 * the general findTruckVisit search. If no visit is found, nothing is cancelled and the response
 * is left unchanged. A violation from cancelling is registered on the collector bound to the
 * current TransactionParms, so the response is still built afterwards.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

public class CancelTruckVisitHandler extends BaseGateApiHandler implements GateApiConstants {

	@Override
  public void executeInternal(final UserContext inUserContext, final MessageCollector inOutMessageCollector, final Element inECancelTruckVisit, final Element inOutEResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation {
		Namespace ns = inECancelTruckVisit.getNamespace();
		// The content attribute of the request selects the filter that later decides which parts
		// of the visit and transactions are written.
		XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(
        XmlUtil.getAttributeStringValue(inECancelTruckVisit, "content", ns));

		Element eTruckVisit = inECancelTruckVisit.getChild("truck-visit");
		Long tvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "tv-key", ns);
		Long gosTvKey = XmlUtil.getAttributeLongValue(eTruckVisit, "gos-tv-key", ns);
    Boolean skipTvSettingValidation = XmlUtil.getAttributeBooleanValue(eTruckVisit, "skip-tv-setting-validation", ns);
    int filter = 1;
    TruckVisitDetails tvdtls = null;
    // Boolean.TRUE.equals treats a missing attribute, read as null, the same as false.
    if(Boolean.TRUE.equals(skipTvSettingValidation)){
      tvdtls = TruckVisitDetails.findTruckVisitByKey(tvKey, gosTvKey);
    }else{
      // Apart from the two keys, the filter value and the final true, every search criterion is
      // passed as null.
      tvdtls = TruckVisitDetails.findTruckVisit(tvKey, gosTvKey, null, null, null, null, null, null, null, null, null, filter, true);
    }

    if (tvdtls != null) {
      cancelTruckVisit(tvdtls);
      constructResponse(tvdtls, inOutEResponse, responseFilter);
		}
	}

	private void cancelTruckVisit(final TruckVisitDetails inTvdtls) {
		MessageCollector defaultCollector = TransactionParms.getBoundParms().getMessageCollector();
		try {
			TransactionParms.getBoundParms().setMessageCollector(defaultCollector);
			inTvdtls.cancelTruckVisit();
		}   catch (BizViolation inBizViolation) {
			// Catching the violation here lets executeInternal go on to constructResponse even
			// when the cancel failed.
			TransactionParms.getBoundParms().getMessageCollector().registerExceptions(inBizViolation);
		}
	}

  private void constructResponse(TruckVisitDetails inTvdtls, final Element inOutEResponse, final XmlContentFilter inContentFilter) {
    Set<TruckTransaction> transactions = new HashSet<TruckTransaction>();
		for (Object activeTran : inTvdtls.getTvdtlsTruckTrans()) {
			TruckTransaction tran = (TruckTransaction) activeTran;
			// Transactions in CANCEL or CLOSED status are left out, so the response lists only the
			// visit's other transactions.
			if (!TranStatusEnum.CANCEL.equals(tran.getTranStatus()) && !TranStatusEnum.CLOSED.equals(tran.getTranStatus())) {
				transactions.add(tran);
			}
		}

		// An empty message list and a null actions holder are passed, so the response is built
		// only from the visit, the filtered transactions and the content filter.
		GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, null, inTvdtls, transactions, new ArrayList<UserMessage>(), (TruckActionsHolder) null, inContentFilter, false, null);
  }

  @Override
  public boolean isSelfManagedTransactionHandler() {
    return false;
  }
}
