/*
 * Finds the truck transactions in trouble for one trucking company and writes them into the
 * response. The search can be narrowed by transaction number, line id and a creation date range. A
 * missing trucking-co-id registers a violation and skips the lookup. An empty result replaces the
 * whole response body with a no-transactions element that carries an explanatory message.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.GateApiConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

@SuppressWarnings("unchecked")
public class TroubleStatusTrucksHandler extends BaseGateApiHandler implements GateApiConstants {
    
    private static final Logger LOGGER = Logger.getLogger(TroubleStatusTrucksHandler.class);
    
    /**
    * {@inheritDoc}
    */
   @Override
   public void executeInternal(UserContext inUserContext,
                               MessageCollector inMessageCollector,
                               Element inETransactionInTrouble,
                               Element inOutEResponse,
                               List<Element> inOutAdditionalResponses,
                               Long inWslogGkey) throws BizViolation {
       Namespace ns = inETransactionInTrouble.getNamespace();
       XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(
                XmlUtil.getAttributeStringValue(inETransactionInTrouble, "content", ns));

       // The trucking company id and the transaction number are both attributes of the
       // truck-transaction child, read in the request's namespace.
       Element eTruckTransaction = inETransactionInTrouble.getChild("truck-transaction", ns);
       String trkcId = XmlUtil.getAttributeStringValue(eTruckTransaction, "trucking-co-id", ns);
       String tranNbr = XmlUtil.getAttributeStringValue(eTruckTransaction, "tran-nbr",  ns);
       
       Element eLineId = inETransactionInTrouble.getChild("line-id", ns);
       String lineId = null;
       String tranCreateFromDateStr = null;
       String tranCreateToDateStr = null;
        // The line id and both dates are optional; each one left null here is passed on as null to
        // the finder.
        if(eLineId != null){
            lineId = eLineId.getValue();
        }
       
       Element eStartDate = inETransactionInTrouble.getChild("start-date", ns);
       if (eStartDate != null) {
           tranCreateFromDateStr = eStartDate.getValue();
       }
       Element eEndDate = inETransactionInTrouble.getChild("end-date", ns);
       if (eEndDate != null) {
           tranCreateToDateStr = eEndDate.getValue();
       }
       
       // StringUtils.isEmpty is true for both null and "", so a missing attribute and a blank
       // attribute are rejected alike, before any date parsing or lookup.
       if(StringUtils.isEmpty(trkcId)){
           BizViolation bv = BizViolation.create(
                   ArgoPropertyKeys.MANDATORY_ATTRIBUTE_FOR_API, null, "trucking-co-id" );
           inMessageCollector.registerExceptions(bv);
           return;
       }

       // Both date strings are interpreted in the current thread user's timezone.
       Date tranCreateFromDate = XmlUtil.toDate(tranCreateFromDateStr,
                                                ContextHelper.getThreadUserTimezone());
       Date tranCreateToDate = XmlUtil.toDate(tranCreateToDateStr,
                                              ContextHelper.getThreadUserTimezone());
       RoadFinder roadFinder = (RoadFinder)  Roastery.getBean("roadFinder");
       List<TruckTransaction> tranList = roadFinder.findTruckTransactionsInTrouble(trkcId, tranNbr,
                                                  lineId, tranCreateFromDate, tranCreateToDate);
       if(tranList.isEmpty()){
           // removeContent on the parent drops all of its children, inOutEResponse included, so
           // the no-transactions element takes the place of the normal response instead of sitting
           // beside it.
           Element argoGateResponse = inOutEResponse.getParentElement();
           argoGateResponse.removeContent();

           List<UserMessage> visitMessages = new ArrayList<UserMessage>();
           visitMessages.add(new MetafieldUserMessageImp(
                   RoadPropertyKeys.NO_TROUBLE_TRANSACTIONS_FOUND, null, new String[0]));
           GateApiXmlUtil.addNoTruckTransactionsElement(argoGateResponse, visitMessages);
           return;
       }
       
       // Reached only with a non-empty list; the content filter controls which parts of each
       // transaction are written.
       GateApiXmlUtil.addTruckTransactionsElement(inOutEResponse, tranList, responseFilter);

    }
    
   
   /** {@inheritDoc} */
    @Override
    public boolean isSelfManagedTransactionHandler() {
        // Returns false; this handler opens no transaction of its own.
        return false;
    }
}
