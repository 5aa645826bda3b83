package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.PrintRequestList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 *  Xml Util Methods for Gate Operations
 *
 */
public class GateApiXmlUtil implements GateApiConstants {


    /**
     * Fills the chassis element from the transaction. A null element is ignored and nothing is
     * written. inTran must not be null once the element is present.
     */
    public static void populateChassisElementFromTran(Element inEChassis, TruckTransaction inTran, XmlContentFilter inContentFilter) {

        if (inEChassis != null) {
            Namespace ns = inEChassis.getNamespace();
            String chassisId = null;

            if (inTran.isDelivery()) {
                // For deliveries the chassis number falls back to the assigned chassis when none
                // has been recorded on the transaction yet. For other transactions, only the
                // recorded chassis number is used.
                chassisId = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : inTran.getTranChsNbrAssigned();
            } else {
                chassisId = inTran.getTranChsNbr();
            }

            if (chassisId != null) {

                XmlUtil.setAttribute(inEChassis, "eqid", chassisId, ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);
            }

            String typeId = null;
            String typeDescription = null;
            if (inTran.getTranChsTypeId() != null) {
                typeId = inTran.getTranChsTypeId();
                EquipType chsType = EquipType.findEquipType(typeId);
                if (chsType != null) {
                    typeDescription = chsType.getEqtypDescription();
                }
            }
            boolean chsIsOwners = inTran.getTranChsIsOwners();
            XmlUtil.setOptionalAttribute(inEChassis, "type", typeId, ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "type-description", typeDescription, ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "safe-weight", inTran.getTranChsSafeWeight(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEChassis, "tare-weight", inTran.getTranChsTareWeight(), ns, inContentFilter);
            // This writes "is-owners" again, whether or not a chassis id was found above, so it
            // does not depend on the guarded write inside the chassis id block.
            XmlUtil.setOptionalAttribute(inEChassis, "is-owners", Boolean.valueOf(chsIsOwners), ns, inContentFilter);

            // Grade attributes are written only for a bare chassis that has a grade set.
            if (inTran.isBareChassis() && inTran.getTranEqGrade() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "grade-id", ((inTran.getTranEqGrade()).getEqgrdId()), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
            }

            // The linked owner entity is used first. Only when it is absent is the owner looked up
            // by the stored owner id.
            if (inTran.getTranChsOwner() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "owner-id", inTran.getTranChsOwner().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "owner-name", inTran.getTranChsOwner().getBzuName(), ns, inContentFilter);
            } else if (inTran.getTranChsOwnerId() != null) {
                ScopedBizUnit owner = ScopedBizUnit.findEquipmentOwner(inTran.getTranChsOwnerId());
                XmlUtil.setOptionalAttribute(inEChassis, "owner-id", owner.getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "owner-name", owner.getBzuName(), ns, inContentFilter);
            }

            // The accessory child is added only when an accessory number is recorded. If the
            // content filter removes the element, none of its attributes are written.
            if (inTran.getTranChsAccNbr() != null) {
                Element eAcc = XmlUtil.addElement(inEChassis, "accessory", inContentFilter);
                if (eAcc != null) {
                    Namespace nsAcc = eAcc.getNamespace();
                    XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranChsAccNbr(), nsAcc, inContentFilter);

                    if (inTran.getTranChsAccTypeId() != null) {
                        XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranChsAccTypeId(), nsAcc, inContentFilter);
                        EquipType accType = EquipType.findEquipType(inTran.getTranChsAccTypeId());
                        // If the accessory type id matches no equipment type, a null description
                        // is passed, so the optional attribute is left out.
                        XmlUtil.setOptionalAttribute(eAcc, "type-description", accType != null ? accType.getEqtypDescription() : null, nsAcc, inContentFilter);
                    }
                }
            }
            // Chassis damages are added after the attributes and the accessory child, so they
            // follow the accessory in element order.
            addTransactionDamages(inEChassis, inTran.getTranChsDmg(), inContentFilter);

        }
    }

    /**
     * Adds a container accessory element. The accessory entity wins when given, and then the type
     * description is written too. Otherwise the number and type id come from the transaction and
     * no description is written, so inTran must not be null in that case.
     */
    public static void addCtrAccessory(Element inEParent, TruckTransaction inTran, Accessory inAcc, XmlContentFilter inContentFilter) {

        Element eAcc = XmlUtil.addElement(inEParent, "accessory", inContentFilter);
        if (eAcc != null) {
            Namespace ns = eAcc.getNamespace();
            if (inAcc != null) {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inAcc.getEqIdFull(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inAcc.getEqEquipType().getEqtypId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type-description", inAcc.getEqEquipType().getEqtypDescription(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranCtrAccNbr(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranCtrAccTypeId(), ns, inContentFilter);
            }
        }
    }

    /**
     * Same as addCtrAccessory but for the chassis accessory. The fallback reads the chassis
     * accessory fields of the transaction.
     */
    public static void addChsAccessory(Element inEParent, TruckTransaction inTran, Accessory inAcc, XmlContentFilter inContentFilter) {

        Element eAcc = XmlUtil.addElement(inEParent, "accessory", inContentFilter);
        if (eAcc != null) {
            Namespace ns = eAcc.getNamespace();
            if (inAcc != null) {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inAcc.getEqIdFull(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inAcc.getEqEquipType().getEqtypId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type-description", inAcc.getEqEquipType().getEqtypDescription(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranChsAccNbr(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranChsAccTypeId(), ns, inContentFilter);
            }
        }
    }

    /**
     * Writes owner and operator attributes for equipment that has them. inEEq must not be null
     * whenever inEq is non-null.
     */
    public static void addOwnerAndOperator(Element inEEq, Equipment inEq, XmlContentFilter inContentFilter) {

        if (inEq != null) {
            Namespace ns = inEEq.getNamespace();

            if (inEq.getEquipmentOwner() != null) {
                XmlUtil.setOptionalAttribute(inEEq, "owner-id", inEq.getEquipmentOwner().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEEq, "owner-name", inEq.getEquipmentOwner().getBzuName(), ns, inContentFilter);
            }
            if (inEq.getEquipmentOperator() != null) {
                XmlUtil.setOptionalAttribute(inEEq, "operator-id", inEq.getEquipmentOperator().getBzuId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEEq, "operator-name", inEq.getEquipmentOperator().getBzuName(), ns, inContentFilter);
            }
        }
    }

    /**
     * Copies the 15 unit flex strings as attributes. Nothing is written when there is no
     * transaction or the transaction has no unit.
     */
    public static void addUnitFlexFields(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
        if (inTran != null && inTran.getTranUnit() != null) {
            Namespace ns = inEParent.getNamespace();
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-1", (inTran.getTranUnit()).getUnitFlexString01(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-2", (inTran.getTranUnit()).getUnitFlexString02(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-3", (inTran.getTranUnit()).getUnitFlexString03(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-4", (inTran.getTranUnit()).getUnitFlexString04(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-5", (inTran.getTranUnit()).getUnitFlexString05(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-6", (inTran.getTranUnit()).getUnitFlexString06(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-7", (inTran.getTranUnit()).getUnitFlexString07(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-8", (inTran.getTranUnit()).getUnitFlexString08(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-9", (inTran.getTranUnit()).getUnitFlexString09(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-10", (inTran.getTranUnit()).getUnitFlexString10(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-11", (inTran.getTranUnit()).getUnitFlexString11(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-12", (inTran.getTranUnit()).getUnitFlexString12(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-13", (inTran.getTranUnit()).getUnitFlexString13(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-14", (inTran.getTranUnit()).getUnitFlexString14(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEParent, "unit-flex-string-15", (inTran.getTranUnit()).getUnitFlexString15(), ns, inContentFilter);
        }
    }

    /**
     * Both branches write the same attribute names, 10 strings and 4 dates, so consumers see one
     * shape regardless of where the values came from.
     */
    public static void addUfvFlexFields(Element inEParent, TruckTransaction inTran, XmlContentFilter inContentFilter) {
        if (inTran != null) {
            Namespace ns = inEParent.getNamespace();
            //Flex fields come from the unit facility visit if there is one, otherwise from the transaction itself
            if (inTran.getTranUfv() != null) {
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-1", (inTran.getTranUfv()).getUfvFlexString01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-2", (inTran.getTranUfv()).getUfvFlexString02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-3", (inTran.getTranUfv()).getUfvFlexString03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-4", (inTran.getTranUfv()).getUfvFlexString04(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-5", (inTran.getTranUfv()).getUfvFlexString05(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-6", (inTran.getTranUfv()).getUfvFlexString06(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-7", (inTran.getTranUfv()).getUfvFlexString07(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-8", (inTran.getTranUfv()).getUfvFlexString08(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-9", (inTran.getTranUfv()).getUfvFlexString09(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-10", (inTran.getTranUfv()).getUfvFlexString10(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-1", (inTran.getTranUfv()).getUfvFlexDate01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-2", (inTran.getTranUfv()).getUfvFlexDate02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-3", (inTran.getTranUfv()).getUfvFlexDate03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-4", (inTran.getTranUfv()).getUfvFlexDate04(), ns, inContentFilter);
            } else {
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-1", inTran.getTranUfvFlexString01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-2", inTran.getTranUfvFlexString02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-3", inTran.getTranUfvFlexString03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-4", inTran.getTranUfvFlexString04(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-5", inTran.getTranUfvFlexString05(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-6", inTran.getTranUfvFlexString06(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-7", inTran.getTranUfvFlexString07(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-8", inTran.getTranUfvFlexString08(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-9", inTran.getTranUfvFlexString09(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-string-10", inTran.getTranUfvFlexString10(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-1", inTran.getTranUfvFlexDate01(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-2", inTran.getTranUfvFlexDate02(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-3", inTran.getTranUfvFlexDate03(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEParent, "ufv-flex-date-4", inTran.getTranUfvFlexDate04(), ns, inContentFilter);
            }
        }
    }

    /**
     * Creates the document element. When the print format is set to TRANSACTION, the content holds the truck visit and its
     * transactions; otherwise it holds the document data as CDATA, or "..." if no document content is wanted.
     *
     */

    public static Element createDocumentElement(Document inDocument, Long inNoOfCopies, Printer inPrinter, XmlContentFilter inContentFilter,
                                                boolean inNoDocumentContent) {
        // The element is created without a namespace, so ns is the no-namespace and every
        // attribute below is unqualified.
        Element eDocument = new Element("document");
        Namespace ns = eDocument.getNamespace();
        // These three attributes use setAttribute without the content filter, so the filter cannot
        // remove them. The printer id is optional and is filtered.
        XmlUtil.setAttribute(eDocument, "doc-key", inDocument.getDocPk(), ns);
        XmlUtil.setAttribute(eDocument, "type", inDocument.getDocDocType().getDoctypeId(), ns);
        XmlUtil.setAttribute(eDocument, "no-of-copies", inNoOfCopies, ns);
        XmlUtil.setOptionalAttribute(eDocument, "printer-id", (inPrinter != null) ? inPrinter.getHwId() : null, ns, inContentFilter);

        Element eContent = new Element("content");
        eDocument.addContent(eContent);

        // The format is read for the current thread's user context, so the same document can be
        // rendered differently for different scopes.
        if (RoadConfig.GOS_PRINT_DOCUMENT_FORMAT.isSetTo("TRANSACTION", ContextHelper.getThreadUserContext())) {
            TruckVisitDetails tvdtls = inDocument.getDocTruckVisit();
            TruckTransaction tran = inDocument.getDocTransaction();
            // When the document has neither a transaction nor a truck visit, the content element
            // stays empty.
            if (tran != null || tvdtls != null) {
                Set<TruckTransaction> transactions;
                // A document tied to one transaction prints only that transaction. The whole
                // visit's active transactions are used only when the document has no transaction
                // of its own.
                if (tran != null) {
                    transactions = new HashSet<TruckTransaction>();
                    transactions.add(tran);
                } else {
                    transactions =  tvdtls.getActiveTransactions();
                }

                Element eTruckVisit = createTruckVisitElement(tvdtls, ns, inContentFilter);
                eContent.addContent(eTruckVisit);

                addTransactionsElement(eContent, null, transactions, null, inContentFilter, "exclude", false, null, null);
            }
        } else {
            CDATA docData;
            if (inNoDocumentContent) {
                // The placeholder keeps the content element non-empty when the caller does not
                // want the document body.
                docData = new CDATA("...");
            } else {
                // A null document body is written as an empty CDATA section, so the content
                // element always has a child in this branch.
                docData = new CDATA((inDocument.getDocData() != null) ? inDocument.getDocData() : "");
            }
            eContent.addContent(docData);
        }
        return eDocument;
    }

    /**
     * Forwards with a null base document batch number.
     */
    @Deprecated
    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, List<UserMessage> inVisitMessages,
                                                      TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter, boolean inNoDocumentContent,
                                                      PrintRequestList inPrintRequestList) {
        addVisitAndTransactionElements(inEParent, inStageId, inTv, (Long)null, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    /**
     * Passes a null status group, which selects the active transactions of the visit.
     */
    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr, List<UserMessage> inVisitMessages,
                                                TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter, boolean inNoDocumentContent,
                                                PrintRequestList inPrintRequestList) {
        addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, inVisitMessages, inTruckActions,
                inContentFilter, inNoDocumentContent, inPrintRequestList, null);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter,
                boolean inNoDocumentContent, PrintRequestList inPrintRequestList, TruckVisitStatusGroupEnum inTruckVisitStatusGroupEnum) {

        Collection<TruckTransaction> transactions = null;
        if(inTv != null) {
            // ALL takes every truck transaction of the visit, and ACTIVE_COMPLETE takes the
            // completed ones. Any other value, including null, falls through to the active
            // transactions only. When inTv is null, the transactions passed on are null.
            if (TruckVisitStatusGroupEnum.ALL.equals(inTruckVisitStatusGroupEnum)) {
                transactions = inTv.getTvdtlsTruckTrans();
            } else if (TruckVisitStatusGroupEnum.ACTIVE_COMPLETE.equals(inTruckVisitStatusGroupEnum)) {
                transactions = inTv.getCompletedTransactions();
            } else {
                transactions = inTv.getActiveTransactions();
            }
        }
        addVisitAndTransactionElements(inEParent, inStageId, inTv, inBaseDocBatchNbr, transactions, inVisitMessages, inTruckActions,
                                       inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                                                TruckTransaction inTransaction, List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions,
                                                XmlContentFilter inContentFilter, boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {

        // The single transaction is wrapped in a set so it goes through the collection-based path.
        Set<TruckTransaction> transactions = new HashSet<TruckTransaction>();
        transactions.add(inTransaction);
        addVisitAndTransactionElements(inEParent, inStageId, inTv, transactions, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }


    @Deprecated
    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Collection<TruckTransaction> inTransactions,
                                                List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions, XmlContentFilter inContentFilter,
                                                boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {
        // Forwards with a null base document batch number.
        addVisitAndTransactionElements(inEParent, inStageId, inTv, null, inTransactions, inVisitMessages, inTruckActions, inContentFilter, inNoDocumentContent, inPrintRequestList);
    }

    public static void addVisitAndTransactionElements(Element inEParent, String inStageId, TruckVisitDetails inTv, Long inBaseDocBatchNbr,
                                                Collection<TruckTransaction> inTransactions, List<UserMessage> inVisitMessages, TruckActionsHolder inTruckActions,
                                                XmlContentFilter inContentFilter, boolean inNoDocumentContent, PrintRequestList inPrintRequestList) {

        // By default not all visit and transaction documents are included; callers that want them all have to ask explicitly.
        boolean includeAllVisitDocuments = false;
        boolean includeAllTransactionDocuments = false;
        addVisitAndTransactionElements(inEParent, inStageId, inTv, null, inTransactions, inVisitMessages, inTruckActions, inContentFilter,
                                       inNoDocumentContent, includeAllVisitDocuments, includeAllTransactionDocuments, inPrintRequestList);
    }

}
