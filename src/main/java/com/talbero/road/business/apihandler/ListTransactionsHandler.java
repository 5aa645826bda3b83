/*
 * Answers a list-transactions gate API request by turning each transaction-filter child element
 * into a database query over truck transactions, then narrowing the results in memory by damage
 * and document type. Results from all filters are merged into one set, so a transaction matched by
 * several filters appears once. While filtering, findTransactions fills a map from transaction key
 * to requested document type, which executeInternal hands on to the XML builders. The response
 * either groups transactions under their truck visits or lists them flat, depending on the
 * embedded-transaction setting of the thread's user context.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TruckActionsHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.MultiValueMap;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.util.StringUtils;

/**
 * Lists Transactions matching the transaction-filter criteria in the Element inEListTransactions.
 *
 */
public class ListTransactionsHandler extends BaseGateApiHandler {

  @SuppressWarnings("unchecked")
  @Override
  public void executeInternal(final UserContext inUserContext, MessageCollector inOutMessageCollector, final Element inEListTransactions,
                              Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {

    Namespace ns = inEListTransactions.getNamespace();
    // The content attribute selects a content filter that decides which parts of each transaction
    // the response XML carries.
    final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(
            XmlUtil.getAttributeStringValue(inEListTransactions, "content", ns)
    );
    final boolean includeAllVisitDocuments = XmlUtil.getAttributeBooleanValue(
            inEListTransactions, "include-all-visit-documents", false, ns
    );
    final boolean includeAllTransactionDocuments = XmlUtil.getAttributeBooleanValue(
            inEListTransactions, "include-all-transaction-documents", false, ns
    );
    final List<Element> tranFilters = inEListTransactions.getChildren("transaction-filter");

    // Filled by findTransactions as a side effect, so it must exist before that call and is then
    // passed unchanged to whichever XML builder runs below.
    final Map<Long, String> transDocTypeFilter = new HashMap<Long, String>();
    Collection<TruckTransaction> transactions = findTransactions(tranFilters, transDocTypeFilter);
    if (GateApiXmlUtil.embeddedTransactionFormat(ContextHelper.getThreadUserContext())) {
      // TV/Tran format
      final Element eTruckVisits = new Element("truck-visits");
      inOutEResponse.addContent(eTruckVisits);
      // A MultiValueMap keeps a collection of values per key, so each truck visit ends up holding
      // every listed transaction that belongs to it; visit order follows the hash set of
      // transactions, not any sort.
      final MultiValueMap map = new MultiValueMap();
      for (TruckTransaction tran : transactions) {
        map.put(tran.getTranTruckVisit(), tran);
      }

      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
        final TruckVisitDetails tvdtls = (TruckVisitDetails) entry.getKey();
        // The cast relies on the MultiValueMap storing each key's values as a list.
        final List<TruckTransaction> visitTransactions = (List<TruckTransaction>) entry.getValue();

        // Called once per visit, adding that visit and only its matched transactions, not all of
        // its transactions, under the truck-visits element.
        GateApiXmlUtil.addVisitAndTransactionElements(eTruckVisits, null, tvdtls, null, visitTransactions, new ArrayList(), (TruckActionsHolder) null,
                responseFilter, false, includeAllVisitDocuments, includeAllTransactionDocuments, null, transDocTypeFilter);
      }
    } else {
      // Per-transaction format
      GateApiXmlUtil.addTransactionsElement(inOutEResponse, null, transactions, (TruckActionsHolder) null,
              responseFilter, "full", includeAllTransactionDocuments, null, transDocTypeFilter);
    }

  }

  @Override
  public boolean isSelfManagedTransactionHandler() {
    return false;
  }

  /**
   * Each filter element is checked for emptiness before its query runs. has-damage and doc-type
   * are skipped by createQuery and applied here after loading, because they test the damage flag
   * and the document collection of each loaded transaction.
   */
  private Set<TruckTransaction> findTransactions(final List<Element> inETranFilters, final Map<Long, String> inTransDocTypeFilter) throws BizViolation {

    Set<TruckTransaction> filteredTransactions = new HashSet<TruckTransaction>();
    for (Element eTranFilter : inETranFilters) {
      GateApiXmlUtil.checkElementNotEmpty(eTranFilter);
      DomainQuery dq = createQuery("TruckTransaction", eTranFilter);
      List<TruckTransaction> transactions = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
      //Add Damage Filter.
      Set<TruckTransaction> dmgFilteredTransactions = new HashSet<TruckTransaction>();
      // has-damage defaults to false, so an absent or false attribute keeps every queried
      // transaction; true keeps only those reporting damage.
      boolean damagedOnly = XmlUtil.getAttributeBooleanValue(eTranFilter, "has-damage",false, eTranFilter.getNamespace());
      if (damagedOnly) {
        for (TruckTransaction tran: transactions) {
          if (tran.hasDamage()) {
            dmgFilteredTransactions.add(tran);
          }
        }
      } else {
        dmgFilteredTransactions.addAll(transactions);
      }
      // Keep only transactions having a document of the requested type.
      Attribute aDocType = eTranFilter.getAttribute("doc-type");
      if (aDocType != null) {
        final String docTypeFilter = aDocType.getValue();
        for (TruckTransaction tran : dmgFilteredTransactions) {
          Set<Document> docs = tran.getTranDocuments();
          if (docs != null) {
            for (Document doc : docs) {
              if (!StringUtils.hasLength(docTypeFilter)
                      || docTypeFilter.equals(doc.getDocDocType().getDoctypeId())) {
                filteredTransactions.add(tran);
                // Only a non-blank type is recorded, and a later filter naming another type for
                // the same transaction replaces the earlier entry.
                if (StringUtils.hasLength(docTypeFilter)) {
                  inTransDocTypeFilter.put(tran.getTranGkey(), docTypeFilter);
                }
              }
            }
          }
        }
      } else {
        filteredTransactions.addAll(dmgFilteredTransactions);
      }

    }
    return filteredTransactions;
  }

  /**
   * Maps filter attribute names to query fields. from-date, to-date and date all target the
   * creation time; has-damage maps to null because createQuery skips it before any lookup.
   */
  private static final Map<String, MetafieldId> FIELD_MAP = new HashMap<String, MetafieldId>();

  static {
    FIELD_MAP.put("tran-key", RoadField.TRAN_GKEY);
    FIELD_MAP.put("tran-nbr", RoadField.TRAN_NBR);
    FIELD_MAP.put("ctr-nbr", RoadField.TRAN_CTR_NBR);
    FIELD_MAP.put("chs-nbr", RoadField.TRAN_CHS_NBR);
    FIELD_MAP.put("order-nbr", RoadField.TRAN_EQO_NBR);
    FIELD_MAP.put("bl-nbr", RoadField.TRAN_BL_NBR);
    FIELD_MAP.put("from-date", RoadField.TRAN_CREATED);
    FIELD_MAP.put("to-date", RoadField.TRAN_CREATED);
    FIELD_MAP.put("date", RoadField.TRAN_CREATED);
    FIELD_MAP.put("doc-type", RoadField.DOC_DOC_TYPE);
    FIELD_MAP.put("tv-key", RoadCompoundField.TRAN_TRUCK_VISIT);
    FIELD_MAP.put("gos-tv-key", RoadCompoundField.TRAN_TVDTLS_GOS_TV_KEY);
    FIELD_MAP.put("trucking-co-id", RoadField.TRAN_TRKC_ID);
    FIELD_MAP.put("line-id", RoadField.TRAN_LINE_ID);
    FIELD_MAP.put("tran-type", RoadField.TRAN_SUB_TYPE);
    FIELD_MAP.put("has-damage", null);
    FIELD_MAP.put("ctr-nbr-assigned", RoadField.TRAN_CTR_NBR_ASSIGNED);
  }

  /**
   * Adds predicates for each attribute of the element in attribute order; the query combines them
   * all.
   */
  private DomainQuery createQuery(String inEntityName, final Element inElement) {
    DomainQuery dq = QueryUtils.createDomainQuery(inEntityName);

    for (Attribute attr : (List<Attribute>) inElement.getAttributes()) {
      String attrName = attr.getName();
      String attrValue = attr.getValue();

      // from-date is inclusive and to-date exclusive, both parsed in the thread user's time zone.
      if ("from-date".equals(attr.getName())) {
        Date fromDate = XmlUtil.toDate(attrValue, ContextHelper.getThreadUserTimezone());
        dq.addDqPredicate(PredicateFactory.ge(FIELD_MAP.get(attrName), fromDate));
      } else if ("to-date".equals(attr.getName())) {
        Date toDate = XmlUtil.toDate(attrValue, ContextHelper.getThreadUserTimezone());
        dq.addDqPredicate(PredicateFactory.lt(FIELD_MAP.get(attrName), toDate));
      } else if ("date".equals(attr.getName())) {
        // date expands to the whole calendar day in the user's time zone: a value at 14:30 becomes
        // at-or-after 00:00 that day and before 00:00 the next day.
        Calendar cal = XmlUtil.toCalendar(attrValue, ContextHelper.getThreadUserTimezone());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date fromDate = new Date(cal.getTimeInMillis());
        cal.add(Calendar.DATE, 1);
        Date toDate = new Date(cal.getTimeInMillis());

        dq.addDqPredicate(PredicateFactory.ge(FIELD_MAP.get(attrName), fromDate));
        dq.addDqPredicate(PredicateFactory.lt(FIELD_MAP.get(attrName), toDate));
      } else if ("tran-type".equals(attrName)) {
        // The tran-type text is converted to the sub-type enum before comparing.
        dq.addDqPredicate(PredicateFactory.eq(FIELD_MAP.get(attrName), TransactionTypeUtil.getTranSubTypeEnum(attrValue)));
      }else if ("doc-type".equals(attr.getName())) {
        continue;
      } else if ("ctr-nbr".equals(attr.getName())) {
        // ctr-nbr matches either the transaction's container number or, for delivery sub-types DE,
        // DI and DM, the assigned container number; e.g. ctr-nbr="C1" matches a DI transaction
        // whose assigned number is C1 even if its container number differs.
        final TranSubTypeEnum[] DeliveryTranTypes = {TranSubTypeEnum.DE, TranSubTypeEnum.DI, TranSubTypeEnum.DM};
        Conjunction ctrNbrAssignedCondition = new Conjunction();
        ctrNbrAssignedCondition.add(PredicateFactory.in(FIELD_MAP.get("tran-type"), DeliveryTranTypes));
        ctrNbrAssignedCondition.add(PredicateFactory.eq(FIELD_MAP.get("ctr-nbr-assigned"), StringUtils.hasLength(attrValue) ? attrValue : null));
        Disjunction ctrNbrCondition = new Disjunction();
        ctrNbrCondition.add(PredicateFactory.eq(FIELD_MAP.get(attrName), StringUtils.hasLength(attrValue) ? attrValue : null));
        ctrNbrCondition.add(ctrNbrAssignedCondition);
        dq.addDqPredicate(ctrNbrCondition);
      } else if ("has-damage".equals(attr.getName())) {
        continue;
      } else {
        // A blank attribute value is passed as null rather than as an empty string.
        dq.addDqPredicate(PredicateFactory.eq(FIELD_MAP.get(attrName), StringUtils.hasLength(attrValue) ? attrValue : null));
      }
    }
    return dq;
  }

}
