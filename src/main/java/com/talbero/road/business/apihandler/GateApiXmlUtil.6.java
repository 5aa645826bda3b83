package com.talbero.road.business.apihandler;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Builds the XML elements for truck visits, their transactions, stages, equipment orders and documents.
 */
public class GateApiXmlUtil implements GateApiConstants {


  /**
   * Adds a number of Elements for all info to be returned in a GateResponse.  These cover everything
   * starting at the truck-visit and its truck-transactions.
   *
   * @param inEParent                        parent element
   * @param inStageId                        stage id
   * @param inTv                             truck visit details
   * @param inBaseDocBatchNbr                base document batch number
   * @param inTransactions                   truck transactions
   * @param inVisitMessages                  visit-level messages
   * @param inTruckActions                   truck actions
   * @param inContentFilter                  content filter
   * @param inNoDocumentContent              true to include only document headers
   * @param inIncludeAllVisitDocuments       true to include all visit documents
   * @param inIncludeAllTransactionDocuments true to include all transaction documents
   * @param inPrintRequestList               The list of print requests.
   */
  public static void addVisitAndTransactionElements(Element inEParent,
                                                   String inStageId,
                                                   TruckVisitDetails inTv,
                                                   Long inBaseDocBatchNbr,
                                                   Collection<TruckTransaction> inTransactions,
                                                   List<UserMessage> inVisitMessages,
                                                   TruckActionsHolder inTruckActions,
                                                   XmlContentFilter inContentFilter,
                                                   boolean inNoDocumentContent,
                                                   boolean inIncludeAllVisitDocuments,
                                                   boolean inIncludeAllTransactionDocuments,
                                                   PrintRequestList inPrintRequestList) {
    // Delegates with a null document-type filter, so every transaction's documents go through
    // unfiltered by type.
    addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, inTransactions, inVisitMessages, inTruckActions, inContentFilter,
                                   inNoDocumentContent, inIncludeAllVisitDocuments, inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }

  /**
   * Same as the overload above, plus inTransDocTypeFilter, which maps a transaction gkey to a
   * document type id. A transaction whose gkey is absent or maps to an empty id gets no type
   * restriction.
   */
  public static void addVisitAndTransactionElements(Element inEParent,
                                                   String inStageId,
                                                   TruckVisitDetails inTv,
                                                   Long inBaseDocBatchNbr,
                                                   Collection<TruckTransaction> inTransactions,
                                                   List<UserMessage> inVisitMessages,
                                                   TruckActionsHolder inTruckActions,
                                                   XmlContentFilter inContentFilter,
                                                   boolean inNoDocumentContent,
                                                   boolean inIncludeAllVisitDocuments,
                                                   boolean inIncludeAllTransactionDocuments,
                                                   PrintRequestList inPrintRequestList, Map<Long, String> inTransDocTypeFilter) {
    Namespace ns = inEParent.getNamespace();
    Element eTransactionsParent = null;

    if (inTv != null) {
      Element eTruckVisit = createTruckVisitElement(inTv, ns, inContentFilter);  // <truck-visit> element with basic truckVisit info
      inEParent.addContent(eTruckVisit);

      // Attach/print all Visit-level Documents and Messages
      addDocumentsAndMessages(eTruckVisit, inStageId, inTv, inBaseDocBatchNbr, inContentFilter, inNoDocumentContent,
                              inIncludeAllVisitDocuments, inPrintRequestList);

      // These documents are looked up for this stage and batch only to decide below whether visit
      // messages are written.
      List<Document> documents = Document.findLatestEachTypeForTruckVisitOnly(inTv.getCvdGkey(), inStageId, inBaseDocBatchNbr);
      // This reduces to "not TROUBLE, or no documents found". Visit messages are left out only
      // when the visit is in TROUBLE and already has documents for this stage and batch.
      if (!inTv.hasStatus(TruckVisitStatusEnum.TROUBLE) || (inTv.hasStatus(TruckVisitStatusEnum.TROUBLE) && documents.isEmpty())) {

        addMessages(eTruckVisit, inVisitMessages);  // <messages> sub-element under <truck-visit> and added messages

      }

      if (inTruckActions != null) {
        if(inTruckActions.getOverallTvAction() != null) {
          // The overall action id goes on the parent element as "action", not on <truck-visit>.
          // The same gkey is then listed again under <actions> by addActions.
          TruckAction trkact = TruckAction.load(inTruckActions.getOverallTvAction());
          XmlUtil.setAttribute( inEParent, "action", trkact.getTrkactId(), ns);
        }
        addActions(eTruckVisit, inTruckActions.getOverallTvAction(), inTruckActions.getTvActions());
      }

      // The thread user context decides the layout. Embedded format nests <truck-transactions>
      // inside <truck-visit>; otherwise it becomes a sibling under the same parent.
      if (embeddedTransactionFormat(ContextHelper.getThreadUserContext())) {
        eTransactionsParent = eTruckVisit;
      } else {
        // Transactions go beside the <truck-visit> element
        eTransactionsParent = inEParent;
      }

      // Add the <truck-transactions> element with all truck-transaction, container, chassis, and cargo subelements, under either <truck-visit> or <data>:
      addTransactionsElement(eTransactionsParent, inStageId, inTransactions, inTruckActions, inContentFilter, inNoDocumentContent ? "header" : "full",
                             inIncludeAllTransactionDocuments, inPrintRequestList, inTransDocTypeFilter);
    } else {
      // With no visit, a bare <truck-visit> is built from the null details and forced to TROUBLE
      // status. No transactions or documents are written in this case, even if inTransactions is
      // non-empty.
      Element eTruckVisit = createBasicTruckVisitElement(inTv, ns, inContentFilter);  // <truck-visit> element with basic truckVisit info
      XmlUtil.setAttribute(eTruckVisit, "status", TranStatusEnum.TROUBLE, ns, inContentFilter);
      inEParent.addContent(eTruckVisit);

      addMessages(eTruckVisit, inVisitMessages);  // <messages> sub-element under <truck-visit> and added messages
      if (inTruckActions != null) {
        addActions(eTruckVisit, inTruckActions.getOverallTvAction(), inTruckActions.getTvActions());
      }
    }
  }

  /**
   * Writes <actions> only when there is an overall action or at least one action gkey. A null or
   * empty set with no overall action adds nothing.
   */
  public static void addActions(Element inEParent, Long inOverallAction, Set<Long> inActionGkeys) {
    Namespace ns = inEParent.getNamespace();
    if (inOverallAction != null || (inActionGkeys != null && !inActionGkeys.isEmpty())) {
      Element eActions = new Element("actions", ns);
      inEParent.addContent(eActions);

      if (inOverallAction != null) {
        TruckAction trkact = TruckAction.load(inOverallAction);
        XmlUtil.setAttribute(eActions, "overall-id", trkact.getTrkactId(), ns);
      }
      if (inActionGkeys != null) {
        // Child <action> elements follow the order loadAll returns, not the iteration order of the
        // set.
        for (TruckAction trkact : TruckAction.loadAll(inActionGkeys)) {
          Element eAction = new Element("action", ns);
          eActions.addContent(eAction);
          eAction.setAttribute("id", trkact.getTrkactId());
        }
      }
    }
  }

  /**
   * Adds a <truck-transaction> element, along with its container and chassis and cargo subelements, for each truck transaction supplied.
   *
   * @param inEParent EParent
   * @param inTransactions Transaction Collection
   */
  public static void addTransactionsElement(Element inEParent,
                                            String inStageId,
                                            Collection<TruckTransaction> inTransactions,
                                            TruckActionsHolder inActions,
                                            XmlContentFilter inContentFilter,
                                            boolean inNoDocumentContent,
                                            boolean inIncludeAllTransactionDocuments,
                                            PrintRequestList inPrintRequestList){
    // Maps the boolean to "header" or "full" and passes no document-type filter.
    addTransactionsElement(inEParent, inStageId, inTransactions, inActions, inContentFilter, inNoDocumentContent ? "header" : "full", inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }

  /**
   * inIncludeDocuments is "exclude" (no documents), "header" (headers only) or any other value for
   * full content. A null or empty inTransactions writes nothing.
   */
  public static void addTransactionsElement(Element inEParent,
                                            String inStageId,
                                            Collection<TruckTransaction> inTransactions,
                                            TruckActionsHolder inActions,
                                            XmlContentFilter inContentFilter,
                                            String inIncludeDocuments,
                                            boolean inIncludeAllTransactionDocuments,
                                            PrintRequestList inPrintRequestList, Map<Long, String> inTransDocTypeFilter){
    Namespace ns = inEParent.getNamespace();

    if (inTransactions != null) {
      Collection<TruckTransaction> allTrans = inTransactions;

      // Sort by gkey when any transaction lacks a sequence number
      if (inTransactions.size() > 1) {
        boolean anyNull = false;
        for (TruckTransaction transaction : inTransactions) {
          if (transaction.getTranSeqNbr() == null) {
            anyNull = true;
            break;
          }
        }
        if (anyNull) {
          allTrans = GateApiXmlUtil.sortTransactionsByGkey(inTransactions);
        }
      }

      Element eTransactions = XmlUtil.addElement(inEParent, "truck-transactions", inContentFilter);
      // The content filter can make addElement return null, in which case no transaction content
      // is written at all.
      if (eTransactions != null) {
        for (TruckTransaction tran : allTrans) {
          Element eTransaction = createTruckTransactionElement(tran, inContentFilter);  // <truck-transaction> element with basic summary info
          eTransactions.addContent(eTransaction);

          // UK-subtype transactions get a <container> element even when isContainer() is false.
          // Bundle units go under the transaction, beside <container>.
          if (tran.isContainer() || TranSubTypeEnum.UK.equals(tran.getTranSubType())) {
            Element eContainer = XmlUtil.addElement(eTransaction, "container", inContentFilter);
            populateContainerElement(eContainer, tran, inContentFilter);
            addBundleUnits(eTransaction, tran, inContentFilter);
          }

          // A delivery can get a <chassis> element from an assigned chassis number alone, before
          // any chassis or chassis number is recorded on the transaction.
          if (tran.isBareChassis() || tran.getTranChassis() != null || tran.getTranChsNbr() != null || (tran.isDelivery() && tran.getTranChsNbrAssigned() != null)) {
            Element eChassis = XmlUtil.addElement(eTransaction, "chassis", inContentFilter);
            populateChassisElement(eChassis, tran, inContentFilter);
          }

          if (tran.isBreakBulk()) {
            Element eCargo = XmlUtil.addElement(eTransaction, "cargo", inContentFilter);
            if (eCargo != null) {
              ICargoResponseHandler.populateCargoElementInResponse(eCargo, tran, inContentFilter);
            }
          }

          // For a TROUBLE transaction, the order is rebuilt from the order number, line and
          // equipment fields stored on the transaction, not from its order and order-item
          // references.
          if (TranStatusEnum.TROUBLE.equals(tran.getTranStatus())) {
            addOrderAndItemFromTran(eTransaction, tran, inContentFilter);
          } else {
            addOrderAndItem(eTransaction, tran.getTranEqo(), tran.getTranEqoItem(), inContentFilter);
          }

          if (TranStatusEnum.CANCEL.equals(tran.getTranStatus())) {
            Element eCancellation = XmlUtil.addElement(eTransaction, "cancellation", inContentFilter);
            // For a cancelled transaction without a cancel reason, an empty <cancellation> element
            // is still written.
            if (eCancellation != null && tran.getTranCancelReason() != null) {
              XmlUtil.setOptionalAttribute(eCancellation, "reason", tran.getTranCancelReason().getCrCode(), ns, inContentFilter);
              XmlUtil.setOptionalAttribute(eCancellation, "reason-description", tran.getTranCancelReason().getCrDescription(), ns);
            }
          }

          if (tran.getTranStages() != null) {
            Element eStages = XmlUtil.addElement(eTransaction, "transaction-stages", inContentFilter);
            if (eStages != null) {
              for (TruckTransactionStage ttStage : (Set<TruckTransactionStage>) tran.getTranStages()) {
                Element eStage = new Element("transaction-stage");
                eStages.addContent(eStage);

                XmlUtil.setOptionalAttribute(eStage, "id", ttStage.getTtstageId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eStage, "started", ttStage.getTtstageStart(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eStage, "completed", ttStage.getTtstageEnd(), ns, inContentFilter);
                XmlUtil.setAttribute(eStage, "status", ttStage.getTtstageStatus(), ns, inContentFilter);

                GateApiXmlUtil.addAuditDetails(eStage, ttStage.getTtstageCreator(), ttStage.getTtstageCreated(),
                                               ttStage.getTtstageChanger(), ttStage.getTtstageChanged(), inContentFilter);
              }
            }
          }

          GateApiXmlUtil.addAuditDetails(eTransaction, tran.getTranCreator(), tran.getTranCreated(),
                                         tran.getTranChanger(), tran.getTranChanged(), inContentFilter);

          // Stays null unless the filter has a non-empty id for this transaction's gkey.
          Long docTypeGkey = null;
          if (inTransDocTypeFilter != null && !inTransDocTypeFilter.isEmpty()) {
              String docTypeFilter = inTransDocTypeFilter.get(tran.getTranGkey());
              if (StringUtils.hasLength(docTypeFilter)) {
                  DomainQuery docTypeQuery = QueryUtils.createDomainQuery("DocumentType").addDqPredicate(
                          PredicateFactory.eq(ArgoField.DOCTYPE_ID, docTypeFilter));
                  Serializable[] docTypeGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(docTypeQuery);
                  // Only the first matching DocumentType key is used. If no type has that id,
                  // docTypeGkey stays null.
                  docTypeGkey = (docTypeGkeys != null && docTypeGkeys.length > 0) ? (Long) docTypeGkeys[0] : null;
              }
          }

          // Attach/print all transaction-level documents and messages:
          if (!"exclude".equals(inIncludeDocuments)) {
            // Any value other than "header" (and "exclude", handled above) gives full document
            // content.
            GateApiXmlUtil.addDocumentsAndMessages(eTransaction, inStageId, tran, inContentFilter, "header".equals(inIncludeDocuments),
                                                   inIncludeAllTransactionDocuments, inPrintRequestList, docTypeGkey);
          }

          if (inActions != null) {
            // Per-transaction actions are looked up by transaction gkey, so the holder must be
            // keyed by the same gkeys as these transactions.
            addActions(eTransaction, inActions.getOverallTranAction(tran.getTranGkey()),
                inActions.getTranActions(tran.getTranGkey()));
          }
        }
      }
    }
  }

  /**
   * Items are written only when both an order element was produced and an item was given. A single
   * <eq-order-item> is emitted, never the order's full item list.
   */
  public static void addOrderAndItem(Element inEParent, EquipmentOrder inEqo, EquipmentOrderItem inEqoi, XmlContentFilter inContentFilter) {
    Element eEqo = addEqOrder(inEParent, inEqo, inContentFilter);
    if (eEqo != null && inEqoi != null) {
      Element eEqois = XmlUtil.addElement(eEqo, "eq-order-items", inContentFilter);
      if (eEqois != null) {
        Element eEqoi = XmlUtil.addElement(eEqois, "eq-order-item", inContentFilter);
        if (eEqoi != null) {
          populateOrderItem(eEqoi, inEqoi, inContentFilter);
        }
      }
    }
  }

  public static void addOrderAndItemFromTran(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
    // Without an order number, no <eq-order> element is written for a TROUBLE transaction.
    if (inTran.getTranEqoNbr() != null) {
      Element eEqo = XmlUtil.addElement(inEParent, "eq-order", inContentFilter);
      if (eEqo != null) {
        Namespace ns = eEqo.getNamespace();
        XmlUtil.setAttribute(eEqo, "order-nbr", inTran.getTranEqoNbr(), ns, inContentFilter);
        if (inTran.getTranLine() != null) {
          XmlUtil.setAttribute(eEqo, "line-id", inTran.getTranLine().getBzuId(), ns, inContentFilter);
          XmlUtil.setAttribute(eEqo, "line-name", inTran.getTranLine().getBzuName(), ns, inContentFilter);
        } else {
          // Falls back to looking up the operator by stored line id. If no operator matches,
          // line-id and line-name are omitted rather than written empty.
          if (inTran.getTranLineId() != null) {
            ScopedBizUnit line = getOperator(inTran.getTranLineId());
            if (line != null) {//null check , if line is not in argo db
              XmlUtil.setAttribute(eEqo, "line-id", line.getBzuId(), ns, inContentFilter);
              XmlUtil.setAttribute(eEqo, "line-name", line.getBzuName(), ns, inContentFilter);
            }
          }
        }
        XmlUtil.setAttribute(eEqo, "freight-kind", inTran.getTranCtrFreightKind(), ns, inContentFilter);

        Element eEqois = XmlUtil.addElement(eEqo, "eq-order-items", inContentFilter);
        if (eEqois != null) {
          Element eEqoi = XmlUtil.addElement(eEqois, "eq-order-item", inContentFilter);
          if (eEqoi != null) {
            ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());

            Namespace nsEqoi = eEqoi.getNamespace();
            // Lengths and heights are written in feet, each followed by a "-name" attribute
            // translated for the thread user's locale. Each pair is written only when the stored
            // value is non-null.
            if (inTran.getTranEqoEqLength() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-length", inTran.getTranEqoEqLength().getValueInUnits(LengthUnitEnum.FEET), nsEqoi, inContentFilter);
            }
            if (inTran.getTranEqoEqLength() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-length-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqLength().getDescriptionPropertyKey()), nsEqoi);
            }
            // eq-iso-group is set even when null, unlike the length and height; only its
            // translated name is guarded.
            XmlUtil.setAttribute(eEqoi, "eq-iso-group", inTran.getTranEqoEqIsoGroup(), ns, inContentFilter);
            if (inTran.getTranEqoEqIsoGroup() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-iso-group-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqIsoGroup().getDescriptionPropertyKey()), ns);
            }
            if (inTran.getTranEqoEqHeight() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-height", inTran.getTranEqoEqHeight().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
            }
            if (inTran.getTranEqoEqHeight() != null) {
              XmlUtil.setAttribute(eEqoi, "eq-height-name", translator.getMessageTranslator().getMessage(inTran.getTranEqoEqHeight().getDescriptionPropertyKey()), ns);
            }
          }
        }
      }
    }
  }

  /**
   * Gets the Scoped BizUnit representing an equipment owner.
   *
   * @param inLineId the owner id, may be null
   *
   * @return the equipment owner, or null if none is found
   */
  @Nullable
  private static ScopedBizUnit getOwner(String inLineId) {
    // A null id returns null without a lookup.
    ScopedBizUnit owner = null;
    if (inLineId != null) {
      owner = ScopedBizUnit.findEquipmentOwner(inLineId);
    }

    return owner;
  }


  /**
   * Gets the Scoped BizUnit representing an equipment operator.
   *
   * @param inLineId the operator id, may be null
   *
   * @return the equipment operator, or null if none is found
   */
  @Nullable
  private static ScopedBizUnit getOperator(String inLineId) {
    // A null id returns null without a lookup; a missing operator also yields null, which callers
    // must check.
    ScopedBizUnit operator = null;
    if (inLineId != null) {
      operator = ScopedBizUnit.findEquipmentOperator(inLineId);
    }

    return operator;
  }

  /**
   * The item's size, ISO group and height are dereferenced without checks, so each must be
   * non-null. Only the sample equipment type is optional.
   */
  public static void populateOrderItem(Element inEEqoi, EquipmentOrderItem inEqoi, XmlContentFilter inContentFilter) {
    ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
    Namespace ns = inEEqoi.getNamespace();

    XmlUtil.setAttribute(inEEqoi, "eq-length", inEqoi.getEqoiEqSize().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-length-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqSize().getDescriptionPropertyKey()), ns);
    XmlUtil.setAttribute(inEEqoi, "eq-iso-group", inEqoi.getEqoiEqIsoGroup(), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-iso-group-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqIsoGroup().getDescriptionPropertyKey()), ns);
    XmlUtil.setAttribute(inEEqoi, "eq-height", inEqoi.getEqoiEqHeight().getValueInUnits(LengthUnitEnum.FEET), ns, inContentFilter);
    XmlUtil.setAttribute(inEEqoi, "eq-height-name", translator.getMessageTranslator().getMessage(inEqoi.getEqoiEqHeight().getDescriptionPropertyKey()), ns);

    if (inEqoi.getEqoiSampleEquipType() != null) {
      XmlUtil.setOptionalAttribute(inEEqoi, "type", inEqoi.getEqoiSampleEquipType().getEqtypId(), ns, inContentFilter);
      XmlUtil.setOptionalAttribute(inEEqoi, "type-description", inEqoi.getEqoiSampleEquipType().getEqtypDescription(), ns);
    }
  }

  /**
   * Returns null when no order is given or the filter drops <eq-order>; callers must check. The
   * order's line is dereferenced and must be non-null.
   */
  public static Element addEqOrder(Element inEParent, EquipmentOrder inEqo, XmlContentFilter inContentFilter) {
    Element eEqo = null;
    if (inEqo != null) {
      eEqo = XmlUtil.addElement(inEParent, "eq-order", inContentFilter);
      if (eEqo != null) {
        Namespace ns = eEqo.getNamespace();

        XmlUtil.setAttribute(eEqo, "order-nbr", inEqo.getEqboNbr(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "order-type", inEqo.getEqboSubType(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "line-id", inEqo.getEqoLine().getBzuId(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "line-name", inEqo.getEqoLine().getBzuName(), ns, inContentFilter);
        XmlUtil.setAttribute(eEqo, "freight-kind", inEqo.getEqoEqStatus(), ns, inContentFilter);
      }
    }

    return (eEqo);
  }

  /**
   * Adds the visit-level documents and messages for the given stage.
   *
   * @param inParentElement    Element
   * @param inStageId          Stage
   * @param inTvdtls           Importantly, this is the TVDTLS, not the Visit
   * @param inBaseDocBatchNbr  base document batch number
   * @param inContentFilter    the XmlContentFilter
   * @param inNoDocumentContent True to generate only basic Headers and not full Document Contents, otherwise false
   * @param inIncludeAllVisitDocuments true to include all documents of the visit
   * @param inPrintRequestList The print requests.
   */
  public static void addDocumentsAndMessages(Element inParentElement,
                                             String inStageId,
                                             TruckVisitDetails inTvdtls,
                                             Long inBaseDocBatchNbr,
                                             XmlContentFilter inContentFilter,
                                             boolean inNoDocumentContent,
                                             boolean inIncludeAllVisitDocuments,
                                             PrintRequestList inPrintRequestList) {
    List<Document> documents;
    // In a trouble stage the lookup passes a null stage, so the latest document of each type is
    // taken regardless of stage. Other stages see only their own stage's documents. Including all
    // visit documents ignores both stage and batch number.
    if (CachedGateStage.isTrouble(inStageId)) {
      if (inIncludeAllVisitDocuments) {
        documents = Document.findTruckVisitDocByTvGkey(inTvdtls.getCvdGkey());
      } else {
        documents = Document.findLatestEachTypeForTruckVisitOnly(inTvdtls.getCvdGkey(), null, inBaseDocBatchNbr);
      }
    } else {
      if (inIncludeAllVisitDocuments) {
        documents = Document.findTruckVisitDocByTvGkey(inTvdtls.getCvdGkey());
      } else {
        documents = Document.findLatestEachTypeForTruckVisitOnly(inTvdtls.getCvdGkey(), inStageId, inBaseDocBatchNbr);
      }
    }
    // The trouble flag comes from the visit details' own status, independent of whether the stage
    // is a trouble stage.
    addDocumentsAndMessages(inParentElement, documents, TruckVisitStatusEnum.TROUBLE.equals(inTvdtls.getTvdtlsStatus()), inContentFilter, inNoDocumentContent, inIncludeAllVisitDocuments, inPrintRequestList);
  }

  /**
   * Adds the transaction-level documents and messages for the given stage.
   *
   * @param inParentElement    Element
   * @param inStageId          Stage
   * @param inTran             Transaction
   * @param inContentFilter     the XmlContentFilter
   * @param inNoDocumentContent True to generate only basic Headers and not full Document Contents, otherwise false
   * @param inIncludeAllTransactionDocuments true to include all documents of the transaction
   * @param inPrintRequestList The print requests.
   */
  public static void addDocumentsAndMessages(Element inParentElement,
                                             String inStageId,
                                             TruckTransaction inTran,
                                             XmlContentFilter inContentFilter,
                                             boolean inNoDocumentContent,
                                             boolean inIncludeAllTransactionDocuments,
                                             PrintRequestList inPrintRequestList){
    // Passes a null document-type key, so transaction documents are not restricted to one type.
    addDocumentsAndMessages(inParentElement, inStageId, inTran, inContentFilter, inNoDocumentContent, inIncludeAllTransactionDocuments, inPrintRequestList, null);
  }
}
