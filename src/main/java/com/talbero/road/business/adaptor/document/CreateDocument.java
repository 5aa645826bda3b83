/*
 * Turns the state of a gate truck visit, and of its truck transactions, into an XML document built
 * with generated XmlBeans types, then saves it as a Document record and registers it on the
 * workflow holder. execute resolves the document type and then takes one of two paths: a visit
 * path that always saves, and a transaction path that saves only when the type requires a document
 * for the transaction's hazard, reefer and trouble state. Both paths add a description, a body
 * whose visit element comes before any transaction elements, and a translated messages section,
 * then serialize the XML and re-parse it before saving. The one piece of instance state,
 * _isTruckVisitDocument, is fixed at construction; it decides which transactions go into the body
 * and whether each one carries its own messages. Times written into the body use the thread's
 * facility time zone, or the complex's when no facility is set.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.BlitemPackageTypeDocument;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.DocBodyDocument;
import com.talbero.argo.DocDescriptionDocument;
import com.talbero.argo.DocumentDocument;
import com.talbero.argo.GateLaneType;
import com.talbero.argo.MessageDocument;
import com.talbero.argo.MessagesDocument;
import com.talbero.argo.TranBlItemDocument;
import com.talbero.argo.TranCargoLotDocument;
import com.talbero.argo.TranCarrierVisitDocument;
import com.talbero.argo.TranChsAccDamageDocument;
import com.talbero.argo.TranChsDmgDocument;
import com.talbero.argo.TranChsPositionDocument;
import com.talbero.argo.TranCommodityDocument;
import com.talbero.argo.TranComplexDocument;
import com.talbero.argo.TranCrgDmgDocument;
import com.talbero.argo.TranCtrAccDamageDocument;
import com.talbero.argo.TranCtrDmgDocument;
import com.talbero.argo.TranCtrOperatorDocument;
import com.talbero.argo.TranCtrPositionDocument;
import com.talbero.argo.TranDischargePoint1Document;
import com.talbero.argo.TranDischargePoint2Document;
import com.talbero.argo.TranEqoDocument;
import com.talbero.argo.TranEqoItemDocument;
import com.talbero.argo.TranFacilityDocument;
import com.talbero.argo.TranHazardDocument;
import com.talbero.argo.TranHazardPlacardDocument;
import com.talbero.argo.TranLoadPointDocument;
import com.talbero.argo.TranOperatorDocument;
import com.talbero.argo.TranRequiredStagesDocument;
import com.talbero.argo.TranUnitBlsDocument;
import com.talbero.argo.TranUnitDocument;
import com.talbero.argo.TrkTransactionDocument;
import com.talbero.argo.TruckVisitDocument;
import com.talbero.argo.TvdtlsAnnouncementDocument;
import com.talbero.argo.TvdtlsAnnouncementsDocument;
import com.talbero.argo.TvdtlsRequiredStagesDocument;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.carina.announcement.business.Announcement;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.api.IBlGoodsBl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckVisitStage;
import com.talbero.road.business.model.TruckVisitStats;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.Nullable;

/**
 * Used to generate an XML document during the workflow processing.
 */
@SuppressWarnings({"unchecked", "ThrowableInstanceNeverThrown"})
public class CreateDocument extends BaseGateTaskAdaptor implements GateConfigurationConstants, GateConfigurationParameterConstants {
    /**
     * The bean id used to define this bean in spring config files.
     */
    public static final String BEAN_ID = "createDocument";

    /**
     * No argument constructor.
     */
    public CreateDocument() {
    }

    /**
     * Use this to specify if the created document is for the truck visit.
     *
     * @param inIsTruckVisitDocument <code>true</code> if the document being created is for the truck visit.
     */
    public CreateDocument(final Boolean inIsTruckVisitDocument) {
        // The Boolean argument is unboxed into a primitive field, so a null argument throws
        // NullPointerException here. The value stays fixed for the life of the bean and steers
        // addDocBody and addTruckTransaction as well as execute.
        _isTruckVisitDocument = inIsTruckVisitDocument;
    }

    // Order matters here: the severe-message check runs first, then the type lookup, which may
    // write a resolved id back into the holder, and only then the branch on the visit flag. An
    // unknown type stops here with a severe message, so neither path runs and nothing is added to
    // the holder.
    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {
        // Severe messages already in the thread's message collector end processing here. No visit
        // or transaction document is built or saved, and no message is added to record the skip.
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            //We have errors so no document needs to be created.
            return;
        }
        // The id may be null or empty. For an on-trouble task that case is resolved from the
        // gate's configuration instead of by looking up the id.
        String docTypeId = (String) inOutDao.get("docTypeId");
        DocumentType docType = getTroubleDocumentType(inOutDao, docTypeId);
        // The message parameter is the id as read before the lookup. When an empty id went through
        // the gate lookup and no trouble type was found, the message carries that empty or null
        // id, not the placeholder the lookup wrote back into the holder.
        if (docType == null) {
            //We do an explicit request of a document type that is not configured.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_DOC_TYPE_UNKNOWN, null, new String[]{docTypeId});
            return;
        }
        // A holder without a transaction always takes the visit path, even when the flag is false;
        // in that case addDocBody adds only the visit element.
        if (_isTruckVisitDocument || inOutDao.getTran() == null) {
            createTruckVisitDocument(inOutDao, docType);
        } else {
            createTranDocument(inOutDao, docType);
        }
    }

    // Unlike the transaction path, there is no document-required check here: once a type is found,
    // the document is always built, validated, saved against the visit with no transaction, and
    // registered on the holder under a null transaction key. Its XML messages come from
    // getTruckVisitMessages whatever the type's usage. The messages stored with the saved record
    // are the holder's error list, and only when the saved type's usage is TROUBLE.
    private void createTruckVisitDocument(final TransactionAndVisitHolder inOutDao, final DocumentType inDocType) {
        TruckVisitDetails tvdtls = inOutDao.getTv();
        DocumentDocument documentdoc = DocumentDocument.Factory.newInstance();
        DocumentDocument.Document doc = documentdoc.addNewDocument();
        DocDescriptionDocument.DocDescription descr = doc.addNewDocDescription();
        // The description carries both identities of the type: DocType holds its primary key
        // rendered as text, and DocName holds its id.
        descr.setDocType(inDocType.getDoctypePk().toString());
        descr.setDocName(inDocType.getDoctypeId());
        // With the visit flag set, the body reads every active transaction of the holder's visit,
        // so the holder must carry a visit on this path.
        addDocBody(doc, inOutDao);
        MessagesDocument.Messages msgs = doc.addNewMessages();
        List<UserMessage> truckVisitMessages = getTruckVisitMessages(inOutDao);
        addMessages(msgs, truckVisitMessages);
        // xmlText serializes the whole tree. Re-parsing it before saving means an unparsable
        // result raises a BizFailure that carries the text, and the save below never runs.
        String xmlText = documentdoc.xmlText();
        validateXML(xmlText);
        // The stage id comes from the holder's current stage, because no transaction is attached
        // to a visit document.
        Document document = saveDocument(inDocType, inOutDao.getDocumentBatchNbr(), inOutDao.getStage().getId(), null, tvdtls, xmlText, inOutDao.getErrorMessages());
        inOutDao.addDocument(null, document);
    }

    // The returned order is fixed: the holder's error messages first, then INFO and then WARNING
    // messages from the thread's message collector, and addMessages writes them in that order.
    // Errors are read from the holder while info and warnings come from the collector, so a severe
    // message held only by the collector is not included here.
    private List<UserMessage> getTruckVisitMessages(TransactionAndVisitHolder inOutDao) {
        List<UserMessage> truckVisitMessages = new ArrayList<UserMessage>();
        if(!inOutDao.getErrorMessages().isEmpty()) {
            truckVisitMessages.addAll(inOutDao.getErrorMessages());
        }

        truckVisitMessages.addAll(RoadBizUtil.getMessageCollector().getMessages(MessageLevel.INFO));
        truckVisitMessages.addAll(RoadBizUtil.getMessageCollector().getMessages(MessageLevel.WARNING));
        return truckVisitMessages;
    }

    // When the type does not require a document, nothing happens: no XML is built, no message is
    // recorded and the holder gets no document. The reefer argument is false when the transaction
    // has no unit. The trouble argument is true only for a TROUBLE status, which is a different
    // test from hasTrouble below.
    private void createTranDocument(final TransactionAndVisitHolder inOutDao, final DocumentType inDocType) {
        TruckTransaction tran = inOutDao.getTran();
        if (inDocType.isDocumentRequired(tran.getTranIsHazard(), tran.getTranUnit() != null && tran.getTranUnit().isReefer(), TranStatusEnum.TROUBLE.equals(tran.getTranStatus()))) {
            DocumentDocument documentdoc = DocumentDocument.Factory.newInstance();
            DocumentDocument.Document doc = documentdoc.addNewDocument();
            DocDescriptionDocument.DocDescription descr = doc.addNewDocDescription();
            descr.setDocType(inDocType.getDoctypePk().toString());
            descr.setDocName(inDocType.getDoctypeId());
            // For a transaction in trouble, any exception while building the body is caught so
            // that a document is still produced; the body keeps whatever elements were added
            // before the failure. Without trouble, the same exception propagates out of execute.
            if (tran.hasTrouble()) {
                MetafieldUserMessage err;
                try {
                    addDocBody(doc, inOutDao);
                } catch (Exception e) {
                    LOGGER.error(ExceptionUtils.getStackTrace(e));
                    // The error text is the top stack frame's class and line followed by the
                    // exception message, as "ClassName:lineNumber message". A null message is
                    // appended as the word null, because StringBuilder renders a null String that
                    // way. An empty trace leaves only the message.
                    StackTraceElement[] trace = e.getStackTrace();
                    StringBuilder errText = new StringBuilder();
                    if (trace != null && trace.length > 0) {
                        errText.append(trace[0].getClassName()).append(":").append(trace[0].getLineNumber()).append(" ");
                    }
                    errText.append(e.getMessage());
                    err = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__ERROR_CREATING_DOCUMENT, null, new String[]{errText.toString()});
                    // The error goes into the holder's error list, which getMessages reads for
                    // TROUBLE usage types. For those types it can therefore appear in both the XML
                    // messages and the saved document messages; for other usages it is not written
                    // into this document.
                    inOutDao.getErrorMessages().add(err);
                }
            } else {
                addDocBody(doc, inOutDao);
            }
            MessagesDocument.Messages msgs = doc.addNewMessages();
            // getMessages picks the list by the type's usage: the holder's errors for TROUBLE
            // types, otherwise the holder's INFO then WARNING messages.
            addMessages(msgs, getMessages(inDocType, inOutDao));
            String xmlText = documentdoc.xmlText();
            validateXML(xmlText);
            // The document is filed under the transaction's current stage unless the block below
            // replaces it.
            String documentStageId = tran.getTranStageId();
            // A gate API call can name its own stage. That stage replaces the transaction's stage
            // only when all of these hold: the parameter is present and not null, the holder has a
            // visit with a gate, and the named stage in the visit's cached gate configuration is
            // an exchange-lane assignment booth. In every other case the transaction's stage
            // stays. The named stage is looked up without a null check, so it is expected to exist
            // in that configuration.
            if(inOutDao.getParameters() != null && inOutDao.getParameters().containsKey(RoadBizMetafield.GATE_API_STAGE_ID)) {
                String apiGateStageId = (String)inOutDao.getParameters().get(RoadBizMetafield.GATE_API_STAGE_ID);
                if(inOutDao.getTv() != null && inOutDao.getTv().getTvdtlsGate() != null) {
                    CachedGateConfiguration config = inOutDao.getTv().getGateConfiguration();
                    if(apiGateStageId != null) {
                        boolean isExchangeLaneAssignmentBooth = config.getStage(apiGateStageId).isExchangeLaneAssignmentBooth();
                        if(isExchangeLaneAssignmentBooth) {
                            documentStageId = apiGateStageId;
                        }
                    }
                }
            }
            // getMessages is evaluated again here, reading the holder the same way as for the XML,
            // so the XML and the saved messages come from the same source. The document is
            // registered under the transaction's gkey.
            Document document = saveDocument(inDocType, inOutDao.getDocumentBatchNbr(), documentStageId, tran, null, xmlText, getMessages(inDocType, inOutDao));
            inOutDao.addDocument(tran.getTranGkey(), document);
        }
    }

    // Parsing only checks that the text parses; the parsed object is discarded. An XmlException
    // becomes a BizFailure with a road property key, the cause and the XML text, which stops the
    // caller before any save.
    private void validateXML(String inXmlDoc) throws BizFailure {
        try {
            XmlObject.Factory.parse(inXmlDoc);
        } catch (XmlException e) {
            throw BizFailure.create(RoadPropertyKeys.ROAD__UNABLE_TO_PARSE_GENERATED_XML, e, inXmlDoc);
        }
    }

    // The visit element is always added first, even when the holder has no visit. With the visit
    // flag set, one transaction element follows for each active transaction of the visit, in the
    // order that collection returns them. Otherwise only the holder's own transaction is added, or
    // none when there is none.
    private void addDocBody(final DocumentDocument.Document inDocument, final TransactionAndVisitHolder inOutDao) {
        DocBodyDocument.DocBody body = inDocument.addNewDocBody();
        TruckVisitDetails tvdtls = inOutDao.getTv();
        addTruckVisit(tvdtls, body, inOutDao);
        if (_isTruckVisitDocument) {
            for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                addTruckTransaction(tvdtls, tran, body);
            }
        } else if (inOutDao.getTran() != null) {
            addTruckTransaction(tvdtls, inOutDao.getTran(), body);
        }
    }

    // Every message is written once per configured translator. setLocale overwrites the single
    // locale attribute on each pass, so it ends up naming the last translator's locale. For
    // example, two translators and three messages give six message elements in translator order,
    // and the locale of the second translator. An empty message list leaves only the locale set;
    // no translators leaves the element empty.
    private void addMessages(final MessagesDocument.Messages inMsgs, final List<? extends UserMessage> inErrorMessages) {
        for (final MessageTranslator translator : RoadBizUtil.getMessageTranslators()) {
            inMsgs.setLocale(translator.getLocale().toString());
            for (UserMessage msg : inErrorMessages) {
                addMessage(inMsgs, msg, translator);
            }
        }
    }

    // INFO messages put their translated text in the info field; every other severity, including a
    // null one, uses the message field. The untranslated key is always written as errKey. Severity
    // is written by name only when present.
    private void addMessage(final MessagesDocument.Messages inMsgs, final UserMessage inMsg, final MessageTranslator inTranslator) {
        MessageDocument.Message msg = inMsgs.addNewMessage();
        String errKey = inMsg.getMessageKey().getKey();
        String translatedMessage = inTranslator.getMessage(inMsg.getMessageKey(), inMsg.getParms());
        if (MessageLevel.INFO.equals(inMsg.getSeverity())) {
            msg.setInfo(translatedMessage);
        } else {
            msg.setMessage(translatedMessage);
        }
        msg.setErrKey(errKey);
        if (inMsg.getSeverity() != null) {
            msg.setSeverity(inMsg.getSeverity().getName());
        }
    }

    // The visit element is added even when the visit is null, and then stays empty. Scalar fields
    // are copied straight across. Optional children such as lanes and stages are added only when
    // their source exists. The announcements child is always added.
    private void addTruckVisit(final TruckVisitDetails inTvdtls, final DocBodyDocument.DocBody inDocBody, final TransactionAndVisitHolder inOutDao) {
        TruckVisitDocument.TruckVisit docTv = inDocBody.addNewTruckVisit();
        TruckTransaction tran = inOutDao.getTran();
        if (inTvdtls != null) {
            docTv.setTvdtlsLicNbr(inTvdtls.getTvdtlsTruckLicenseNbr());
            // The truck id feeds two fields; the second is set only when the id is non-null.
            docTv.setTvdtlsTruckId(inTvdtls.getTvdtlsTruckId());
            if (inTvdtls.getTvdtlsTruckId() != null) {
                docTv.setTvdtlsTrkId(inTvdtls.getTvdtlsTruckId());
            }
            docTv.setTvdtlsDriverCardId(inTvdtls.getTvdtlsDriverCardId());
            docTv.setTvdtlsDriverLicenseNbr(inTvdtls.getTvdtlsDriverLicenseNbr());
            docTv.setTvdtlsDriverName(inTvdtls.getTvdtlsDriverName());
            docTv.setTvdtlsBatNbr(inTvdtls.getTvdtlsBatNbr());
            // The visit key field is filled from the visit's cvd gkey.
            docTv.setTvdtlsTvKey(inTvdtls.getCvdGkey());
            if(inTvdtls.getTvdtlsGosTvKey() != null) {
                docTv.setTvdtlsGosTvKey(inTvdtls.getTvdtlsGosTvKey());
            }
            // the transaction's trucking company wins when it differs from the visit's
            if (inTvdtls.getTvdtlsTrkCompany() != null) {
                // Company fields are written only when the visit itself has a trucking company. If
                // the visit has none, nothing is written even when the transaction has a company.
                // When there is no transaction, or it has no company, or its company equals the
                // visit's, the visit's id and name are used.
                if (tran != null && tran.getTranTruckingCompany() != null &&
                    !tran.getTranTruckingCompany().equals(inTvdtls.getTvdtlsTrkCompany())) {
                    docTv.setTvdtlsTrkCompany(tran.getTranTruckingCompany().getBzuId());
                    docTv.setTvdtlsTrkCompanyName(tran.getTranTruckingCompany().getBzuName());
                } else {
                    docTv.setTvdtlsTrkCompany(inTvdtls.getTvdtlsTrkCompany().getBzuId());
                    docTv.setTvdtlsTrkCompanyName(inTvdtls.getTvdtlsTrkCompany().getBzuName());
                }
            }
            docTv.setTvdtlsFlexString01(inTvdtls.getTvdtlsFlexString01());
            docTv.setTvdtlsFlexString02(inTvdtls.getTvdtlsFlexString02());
            docTv.setTvdtlsFlexString03(inTvdtls.getTvdtlsFlexString03());
            docTv.setTvdtlsFlexString04(inTvdtls.getTvdtlsFlexString04());
            docTv.setTvdtlsFlexString05(inTvdtls.getTvdtlsFlexString05());
            docTv.setTvdtlsFlexString06(inTvdtls.getTvdtlsFlexString06());
            docTv.setTvdtlsFlexString07(inTvdtls.getTvdtlsFlexString07());
            docTv.setTvdtlsFlexString08(inTvdtls.getTvdtlsFlexString08());
            // Flex dates are wrapped in a Calendar from Calendar.getInstance, which uses the JVM
            // default time zone, not the facility zone used for the start and end times.
            if (inTvdtls.getTvdtlsFlexDate01() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(inTvdtls.getTvdtlsFlexDate01());
                docTv.setTvdtlsFlexDate01(cal);
            }
            if (inTvdtls.getTvdtlsFlexDate02() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(inTvdtls.getTvdtlsFlexDate02());
                docTv.setTvdtlsFlexDate02(cal);
            }
            // Each lane that is set becomes its own child holding only the lane id; an absent lane
            // produces no child.
            if (inTvdtls.getTvdtlsEntryLane() != null) {
                GateLaneType laneType = docTv.addNewTvdtlsEntryLane();
                laneType.setLaneId(inTvdtls.getTvdtlsEntryLane().getLaneId());
            }
            if (inTvdtls.getTvdtlsExchangeLane() != null) {
                GateLaneType laneType = docTv.addNewTvdtlsExchangeLane();
                laneType.setLaneId(inTvdtls.getTvdtlsExchangeLane().getLaneId());
            }
            if (inTvdtls.getTvdtlsExitLane() != null) {
                GateLaneType laneType = docTv.addNewTvdtlsExitLane();
                laneType.setLaneId(inTvdtls.getTvdtlsExitLane().getLaneId());
            }
            if (inTvdtls.getTvdtlsTroubleLane() != null) {
                GateLaneType laneType = docTv.addNewTvdtlsTroubleLane();
                laneType.setLaneId(inTvdtls.getTvdtlsTroubleLane().getLaneId());
            }
            //setting the next exchange area
            String nextExchangeAreaId = inTvdtls.getTvdtlsNextExchangeAreaId();
            if (nextExchangeAreaId != null) {
                docTv.setTvdtlsNextExchangeAreaId(nextExchangeAreaId);
            }
            if(inTvdtls.getTvdtlsNextStageId() != null) {
                docTv.setTvdtlsNextStageId(inTvdtls.getTvdtlsNextStageId());
            }
            // Visit stages are written in ascending stage order. The order field is set only when
            // present. A description is added only when the stage has a transaction whose gate
            // configuration defines that stage id.
            List<TruckTransactionStage> gateStages = inTvdtls.findTruckVisitsStages();
            if (gateStages != null && !gateStages.isEmpty()) {
                List<TruckTransactionStage> sortedStages = sortTranStagesByStageOrder(gateStages);
                for (Object gateStage : sortedStages) {
                    TruckTransactionStage item = (TruckTransactionStage) gateStage;
                    TvdtlsRequiredStagesDocument.TvdtlsRequiredStages stage = docTv.addNewTvdtlsRequiredStages();
                    String stageId = item.getTtstageId();
                    stage.setStageId(stageId);
                    if (item.getTtstageOrder() != null) {
                        stage.setStageOrder(item.getTtstageOrder().intValue());
                    }
                    if (item.getStageTransaction() != null) {
                        GateConfigStage configStage = getConfigStage(item.getStageTransaction().getGate(), stageId);
                        if (configStage != null) {
                            stage.setStageDescription(configStage.getStageDescription());
                        }
                    }
                }
            }
            String nextStageId;
            // The next stage decides whether this is the visit's last stage. With a transaction,
            // it is derived from the visit's transactions relative to the holder's current stage;
            // otherwise the visit's stored next stage is used. A null result means last stage, and
            // then setTruckVisitTimes also writes the duration and end time.
            if (inOutDao.hasTransaction()) {
                nextStageId = inTvdtls.getNextStageIdFromTransactions(inOutDao.getStage());
            } else {
                nextStageId = inTvdtls.getTvdtlsNextStageId();
            }
            boolean isLastStage = (nextStageId == null);
            setTruckVisitTimes(inTvdtls.getStats(), docTv, isLastStage);
            // Scale weight is written as its toString text and omitted when absent.
            if (inTvdtls.getTvdtlsScaleWeight() != null) {
                docTv.setTvdtlsScaleWeight(inTvdtls.getTvdtlsScaleWeight().toString());
            }
            docTv.setTvdtlsAppointmentNbr(String.valueOf(inTvdtls.getTvdtlsTvAppointmentNbr()));
            // Appointment state is added, as the state's key, only for visits linked to a truck
            // visit appointment.
            TruckVisitAppointment tva = inTvdtls.getTvdtlsTruckVisitAppointment();
            if (tva != null) {
                docTv.setTvdtlsAppointmentState(tva.getTvapptState().getKey());
            }
            // The announcements child is created even when the holder has no announcements, so the
            // visit element always carries it, possibly empty.
            TvdtlsAnnouncementsDocument.TvdtlsAnnouncements tvdtlsAnnouncements = docTv.addNewTvdtlsAnnouncements();
            List<Announcement> announcements = inOutDao.getAnnouncementList();
            if (announcements != null && !announcements.isEmpty()) {
                addAnnouncements(tvdtlsAnnouncements, announcements);
            }
            docTv.setTvdtlsAnnouncements(tvdtlsAnnouncements);
        }
    }

    // Announcements are appended in list order, one child each with subject and text.
    private void addAnnouncements(TvdtlsAnnouncementsDocument.TvdtlsAnnouncements inAnnouncements, List<Announcement> inAnnouncementList) {
        for(Announcement announcement:inAnnouncementList) {
            addAnnouncement(inAnnouncements, announcement);
        }
    }

    private void addAnnouncement(TvdtlsAnnouncementsDocument.TvdtlsAnnouncements inAnnouncements, Announcement inAnnouncement) {
        TvdtlsAnnouncementDocument.TvdtlsAnnouncement announcement = inAnnouncements.addNewTvdtlsAnnouncement();
        announcement.setSubject(inAnnouncement.getAnncmntSubject());
        announcement.setText(inAnnouncement.getAnncmntText());
    }

    // Returns null when the gate or its configuration is missing, or when the configuration has no
    // stage with that id; callers then leave the description out.
    @Nullable
    private GateConfigStage getConfigStage(final Gate inGate, final String inTtstageId) {
        GateConfigStage gateStage = null;
        if (inGate != null && inGate.getGateConfig() != null) {
            gateStage = inGate.getGateConfig().getStageById(inTtstageId);
        }
        return gateStage;
    }

    // The input is copied into a new list, so the caller's collection is left unchanged. Stages
    // are sorted ascending by order: orders 3, 1, 2 come back as 1, 2, 3. Collections.sort is
    // stable, so stages with equal orders keep their input iteration order. The comparator calls
    // compareTo on the first stage's order, so every stage passed in must have a non-null order,
    // or the sort throws NullPointerException.
    private List<TruckTransactionStage> sortTranStagesByStageOrder(Collection<TruckTransactionStage> inTruckTranStages) {
        List list = new ArrayList<TruckTransactionStage>(inTruckTranStages);

        Collections.sort(list, new Comparator<TruckTransactionStage>() {
            @Override
            public int compare(TruckTransactionStage inS1, TruckTransactionStage inS2) {
                Long s1Order = inS1.getTtstageOrder();
                Long s2Order = inS2.getTtstageOrder();
                return s1Order.compareTo(s2Order);
            }
        });

        return list;
    }

    // Nothing is written unless stats exist with a start time. The start time, and the end time
    // when set, are converted with DateUtil into the facility's zone. When the thread has no
    // facility, the complex's zone is used, so a thread complex must then be set.
    private void setTruckVisitTimes(final TruckVisitStats inStats, final TruckVisitDocument.TruckVisit inDocTv, final boolean inIsLastStage) {
        if (inStats != null && inStats.getTvstatStart() != null) {
            Facility facility = ContextHelper.getThreadFacility();
            TimeZone tz = null;
            if (facility != null) {
                tz = facility.getTimeZone();
            }else {
                tz = ContextHelper.getThreadComplex().getTimeZone();
            }
            inDocTv.setTvdtlsTrkStartTime(DateUtil.convertDateToLocalTime(inStats.getTvstatStart(), tz));
            if (inIsLastStage) {
                StringBuilder duration = new StringBuilder();
                // Duration is the whole minutes from visit start to now, truncated, then split
                // into hours and zero-padded minutes. For example, 135 minutes gives "2:15", 65
                // gives "1:05", and 59 seconds gives "0:00". Hours are not capped, so 1500 minutes
                // gives "25:00".
                long durationMins = (TimeUtils.getCurrentTimeMillis() - inStats.getTvstatStart().getTime()) / 1000L / 60L;
                long hours = durationMins / 60L;
                long minutes = durationMins % 60L;
                duration.append(hours).append(':');
                if (minutes < 10) {
                    duration.append('0');
                }
                duration.append(minutes);
                inDocTv.setTvdtlsDuration(duration.toString());
                // The end time is the current time and is written only on the last stage, together
                // with the duration.
                Date tvEndTime = TimeUtils.getCurrentTime();
                inDocTv.setTvdtlsTrkEndTime(DateUtil.convertDateToLocalTime(tvEndTime, tz));
            }

            // Yard completion comes from the stats of the stage with the literal id "yard" on the
            // visit's gate, and is written only when that stage has an end time.
            TruckVisitStage yardStageStats = inStats.findStageById(inStats.getTvstatTruckVisit().getTvdtlsGate(), "yard");
            if (yardStageStats != null && yardStageStats.getTvstageEnd() != null) {
                inDocTv.setTvdtlsYardCompletionTime(DateUtil.convertDateToLocalTime(yardStageStats.getTvstageEnd(), tz));
            }
        }
    }

    // Each bundle in the set gets its own bundle element, in the set's iteration order. The bundle
    // number becomes the id of a unit child, and the equipment type is written via toString. Every
    // damage item is copied with the same fields and null checks as the transaction's own
    // container damage.
    private void addTruckTransactionBundle(final TruckVisitDetails inTvdtls,
                                           final Set<TruckTransactionBundle> inBundleTran,
                                           final TrkTransactionDocument.TrkTransaction inDocTranBody) {
        for (TruckTransactionBundle tranBundle : inBundleTran) {
            TrkTransactionDocument.TrkTransaction.TrkTransactionBundle docTranBundle = inDocTranBody.addNewTrkTransactionBundle();
            tranBundle.getFieldValue(RoadBizMetafield.T_TRAN_BUNDLE_DAMAGE_VAO);

            if (tranBundle.getTranbundleNbr() != null) {
                TranUnitDocument.TranUnit unit = docTranBundle.addNewTranUnit();
                unit.setUnitId(tranBundle.getTranbundleNbr());
            }
            if (tranBundle.getTranbundleEquipType() != null) {
                docTranBundle.setTranBundleEquipType(tranBundle.getTranbundleEquipType().toString());
            }
            if (tranBundle.getTranbundleDmg() != null) {
                UnitEquipDamages damages = tranBundle.getTranbundleDmg();
                // Damage items are read through a raw iterator and cast to UnitEquipDamageItem, so
                // the collection must hold only that type.
                for (final Iterator itr = damages.getDamageItemsIterator(); itr.hasNext(); ) {
                    UnitEquipDamageItem item = (UnitEquipDamageItem) itr.next();
                    TranCtrDmgDocument.TranCtrDmg dmg = docTranBundle.addNewTranCtrDmg();
                    dmg.setDmgitemDescription(item.getDmgitemDescription());
                    if (item.getDmgitemLength() != null) {
                        dmg.setDmgitemLength(item.getDmgitemLength());
                    }
                    dmg.setDmgitemLocation(item.getDmgitemLocation());
                    if (item.getDmgitemQuantity() != null) {
                        dmg.setDmgitemQuantity(item.getDmgitemQuantity().intValue());
                    }
                    if (item.getDmgitemRepaired() != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(item.getDmgitemRepaired());
                        dmg.setDmgitemRepaired(cal);
                    }
                    if (item.getDmgitemReported() != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(item.getDmgitemReported());
                        dmg.setDmgitemReported(cal);
                    }
                    if (item.getDmgitemSeverity() != null) {
                        dmg.setDmgitemSeverity(item.getDmgitemSeverity().getKey());
                    }
                    if (item.getDmgitemWidth() != null) {
                        dmg.setDmgitemWidth(item.getDmgitemWidth());
                    }
                    if (item.getDmgitemDepth() != null) {
                        dmg.setDmgitemDepth(item.getDmgitemDepth());
                    }
                    if (item.getDmgitemType() != null) {
                        dmg.setDmgitemType(item.getDmgitemType().getEqdmgtypId());
                        dmg.setDmgitemTypeDescription(item.getDmgitemType().getEqdmgtypDescription());
                    }
                    if (item.getDmgitemComponent() != null) {
                        dmg.setDmgitemComponentId(item.getDmgitemComponent().getEqcmpId());
                        dmg.setDmgitemComponentDescription(item.getDmgitemComponent()
                                .getEqcmpDescription());
                    }
                }
            }
        }
    }

    // Builds one transaction element and fills it in a fixed order. Order matters because later
    // blocks overwrite fields set earlier. Line id, chassis type, owner ids, export freight kind,
    // container number and accessory number and type are first copied from the transaction's
    // stored values. They are then written again from linked entities when those exist, and the
    // last write wins in each case.
    private void addTruckTransaction(final TruckVisitDetails inTvdtls, final TruckTransaction inTran, final DocBodyDocument.DocBody inDocBody) {

        TrkTransactionDocument.TrkTransaction docTran = inDocBody.addNewTrkTransaction();
        docTran.setTranCancelCode(inTran.getTranCancelCode());
        if (inTran.getTranHandled() != null) {
            docTran.setTranHandled(inTran.getTranHandled().toString());
        }
        // The transaction number falls back to the gkey as text; for example, a null number and
        // gkey 4711 give "4711".
        docTran.setTranNbr(inTran.getTranNbr() == null ? String.valueOf(inTran.getTranGkey()) : String.valueOf(inTran.getTranNbr()));
        docTran.setTranNextStageId(inTran.getTranNextStageId());
        if (inTran.getTranSeqNbr() != null) {
            docTran.setTranSeqNbr(inTran.getTranSeqNbr());
        }
        docTran.setTranExchangeAreaId(inTran.getTranExchangeAreaId());
        docTran.setTranNotes(inTran.getTranNotes());
        docTran.setTranStageId(inTran.getTranStageId());
        if (inTran.getTranStatus() != null) {
            docTran.setTranStatus(inTran.getTranStatus().getKey());
        }
        // A trucker-friendly subtype is derived only from a present subtype. With no subtype, or
        // no mapping for it, null is passed.
        TruckerFriendlyTranSubTypeEnum truckerFriendlySubType = null;
        TranSubTypeEnum subType = inTran.getTranSubType();
        if (subType != null) {
            docTran.setTranSubType(subType.getKey());
            truckerFriendlySubType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(subType);
        }
        docTran.setTranTruckerFriendlySubType(truckerFriendlySubType != null ? truckerFriendlySubType.getKey() : null);
        if (inTran.getTranUnitCategory() != null) {
            docTran.setTranUnitCategory(inTran.getTranUnitCategory().toString());
        }
        docTran.setTranTerminalId(inTran.getTranTerminalId());
        docTran.setTranTrouble(inTran.getTranTrouble());
        docTran.setTranTroubleStatus(inTran.getTranTroubleStatus());
        // A null had-trouble flag is written as "false", so the field is always "true" or "false".
        boolean tranHadTrouble = (inTran.getTranHadTrouble() != null && inTran.getTranHadTrouble());
        docTran.setTranHadTrouble(Boolean.valueOf(tranHadTrouble).toString());
        docTran.setTranExportReleaseNbr(inTran.getTranExportReleaseNbr());
        docTran.setTranImportReleaseNbr(inTran.getTranImportReleaseNbr());
        docTran.setTranAppointmentNbr(inTran.getTranAppointmentNbr());
        docTran.setTranPinNbr(inTran.getTranPinNbr());
        docTran.setTranTrkcId(inTran.getTranTrkcId());
        // Created and changed stamps use getDateFormatter: a medium date and short time in the
        // thread user's time zone. The start and end times differ; they go through DateUtil with
        // the facility zone.
        if (inTran.getTranCreated() != null) {
            docTran.setTranCreated(getDateFormatter().format(inTran.getTranCreated()));
        }
        docTran.setTranCreator(inTran.getTranCreator());
        if (inTran.getTranChanged() != null) {
            docTran.setTranChanged(getDateFormatter().format(inTran.getTranChanged()));
        }
        // When there is a user context, the current thread user is named as changer, even if the
        // stored changer differs. The stored value is used only without a user context, and
        // nothing is written when both are null.
        UserContext userContext = ContextHelper.getThreadUserContext();
        String changer = (userContext != null) ? userContext.getUserId() : inTran.getTranChanger();
        if (changer != null) {
            docTran.setTranChanger(changer);
        }
        if (inTran.getTranTruckTareWeight() != null) {
            docTran.setTranTruckTareWeight(inTran.getTranTruckTareWeight().toString());
        }
        if (inTran.getTranScaleWeight() != null) {
            docTran.setTranScaleWeight(inTran.getTranScaleWeight().toString());
        }
        // Truck position is written as text and door direction by name; both stay null when
        // absent.
        docTran.setTranCtrTruckPosition(inTran.getTranCtrTruckPosition() != null? String.valueOf(inTran.getTranCtrTruckPosition()) : null);
        docTran.setTranCtrDoorDirection(inTran.getTranCtrDoorDirection() != null? inTran.getTranCtrDoorDirection().getName() : null);
        docTran.setTranCtrNbr(inTran.getTranCtrNbr());
        docTran.setTranCtrOwnerId(inTran.getTranCtrOwnerId());
        if (inTran.getTranCtrFreightKind() != null) {
            docTran.setTranCtrFreightKind(inTran.getTranCtrFreightKind().getKey());
        }
        if (inTran.getTranCtrunitGkey() != null) {
            docTran.setTranCtrunitGkey(inTran.getTranCtrunitGkey().toString());
        }
        docTran.setTranCtrTypeId(inTran.getTranCtrTypeId());
        // The damaged flag is converted with toString without a null check, so it is expected to
        // be set on every transaction passed here.
        docTran.setTranCtrIsDamaged(inTran.getTranCtrIsDamaged().toString());
        if (inTran.getTranCtrSafeWeight() != null) {
            docTran.setTranCtrSafeWeight(inTran.getTranCtrSafeWeight().toString());
        }
        if (inTran.getTranCtrTareWeight() != null) {
            docTran.setTranCtrTareWeight(inTran.getTranCtrTareWeight().toString());
        }
        if (inTran.getTranCtrNetWeight() != null ) {
            docTran.setTranCtrNetWeight(inTran.getTranCtrNetWeight().toString());
        }
        if (inTran.getTranCtrGrossWeight() != null ) {
            docTran.setTranCtrGrossWeight(inTran.getTranCtrGrossWeight().toString());
        }
        docTran.setTranCtrNbrAssigned(inTran.getTranCtrNbrAssigned());
        docTran.setTranCtrTicketPosId(inTran.getTranCtrTicketPosId());
        docTran.setTranCtrAccNbr(inTran.getTranCtrAccNbr());
        docTran.setTranCtrAccTypeId(inTran.getTranCtrAccTypeId());
        docTran.setTranCtrAccFuelLevel(inTran.getTranCtrAccFuelLevel());
        if (inTran.getTranCtrAccTareWeight() != null) {
            docTran.setTranCtrAccTareWeight(inTran.getTranCtrAccTareWeight().toString());
        }
        docTran.setTranChsNbr(inTran.getTranChsNbr());
        docTran.setTranChsOwnerId(inTran.getTranChsOwnerId());
        if (inTran.getTranChsIsOwners() != null) {
            docTran.setTranChsIsOwners(inTran.getTranChsIsOwners().toString());
        }
        if (inTran.getTranChsunitGkey() != null) {
            docTran.setTranChsunitGkey(inTran.getTranChsunitGkey().toString());
        }
        docTran.setTranChsTypeId(inTran.getTranChsTypeId());
        if (inTran.getTranChsIsDamaged() != null) {
            docTran.setTranChsIsDamaged(inTran.getTranChsIsDamaged().toString());
        }
        if (inTran.getTranChsTareWeight() != null) {
            docTran.setTranChsTareWeight(inTran.getTranChsTareWeight().toString());
        }
        if (inTran.getTranChsSafeWeight() != null) {
            docTran.setTranChsSafeWeight(inTran.getTranChsSafeWeight().toString());
        }
        docTran.setTranChsLicenseNbr(inTran.getTranChsLicenseNbr());
        docTran.setTranChsNbrAssigned(inTran.getTranChsNbrAssigned());
        docTran.setTranChsAccNbr(inTran.getTranChsAccNbr());
        docTran.setTranChsAccTypeId(inTran.getTranChsAccTypeId());
        docTran.setTranChsAccFuelLevel(inTran.getTranChsAccFuelLevel());
        if (inTran.getTranChsAccTareWeight() != null) {
            docTran.setTranChsAccTareWeight(inTran.getTranChsAccTareWeight().toString());
        }
        // Discharge and load points are added only when present and carry only the point id.
        if (inTran.getTranDischargePoint1() != null) {
            TranDischargePoint1Document.TranDischargePoint1 point1 = docTran.addNewTranDischargePoint1();
            docTran.setTranDischargePoint1(point1);
            point1.setPointId(inTran.getTranDischargePoint1().getPointId());
        }
        if (inTran.getTranDischargePoint2() != null) {
            TranDischargePoint2Document.TranDischargePoint2 point2 = docTran.addNewTranDischargePoint2();
            docTran.setTranDischargePoint2(point2);
            point2.setPointId(inTran.getTranDischargePoint2().getPointId());
        }
        if (inTran.getTranLoadPoint() != null) {
            TranLoadPointDocument.TranLoadPoint point = docTran.addNewTranLoadPoint();
            docTran.setTranLoadPoint(point);
            point.setPointId(inTran.getTranLoadPoint().getPointId());
        }
        docTran.setTranTradeId(inTran.getTranTradeId());
        docTran.setTranOrigin(inTran.getTranOrigin());
        docTran.setTranDestination(inTran.getTranDestination());
        // This line id is the stored copy and may be replaced further down by the id of a linked
        // line.
        docTran.setTranLineId(inTran.getTranLineId());
        docTran.setTranShipper(inTran.getTranShipper());
        docTran.setTranConsignee(inTran.getTranConsignee());

        // For imports, shipper and consignee ids and names come from the unit's goods. They sit
        // alongside the free-text shipper and consignee written just above.
        if(UnitCategoryEnum.IMPORT.equals(inTran.getTranUnitCategory())) {
            Unit unit = inTran.getTranUnit();
            if(unit != null && unit.getUnitGoods() != null) {
                ScopedBizUnit consignee = unit.getUnitGoods().getGdsConsigneeBzu();
                if(consignee != null) {
                    docTran.setTranConsigneeId(consignee.getBzuId());
                    docTran.setTranConsigneeName(consignee.getBzuName());
                }
                ScopedBizUnit shipper = unit.getUnitGoods().getGdsShipperBzu();
                if(shipper != null) {
                    docTran.setTranShipperId(shipper.getBzuId());
                    docTran.setTranShipperName(shipper.getBzuName());
                }
            }
        }

        // For exports, the equipment order is preferred over the unit's goods. Only in the unit
        // branch is the freight kind replaced, by the unit's freight kind name; this overwrites
        // the key written earlier from the transaction, and the freight kind is read without a
        // null check.
        if(UnitCategoryEnum.EXPORT.equals(inTran.getTranUnitCategory())) {
            if(inTran.getTranEqo() != null) {
                ScopedBizUnit shipper = inTran.getTranEqo().getEqoShipper();
                if(shipper != null) {
                    docTran.setTranShipperId(shipper.getBzuId());
                    docTran.setTranShipperName(shipper.getBzuName());
                }
                ScopedBizUnit consignee = inTran.getTranEqo().getEqoConsignee();
                if(consignee != null) {
                    docTran.setTranConsigneeId(consignee.getBzuId());
                    docTran.setTranConsigneeName(consignee.getBzuName());
                }
            } else {
                Unit unit = inTran.getTranUnit();
                if(unit != null && unit.getUnitGoods() != null) {
                    ScopedBizUnit consignee = unit.getUnitGoods().getGdsConsigneeBzu();
                    if(consignee != null) {
                        docTran.setTranConsigneeId(consignee.getBzuId());
                        docTran.setTranConsigneeName(consignee.getBzuName());
                    }
                    ScopedBizUnit shipper = unit.getUnitGoods().getGdsShipperBzu();
                    if(shipper != null) {
                        docTran.setTranShipperId(shipper.getBzuId());
                        docTran.setTranShipperName(shipper.getBzuName());
                    }
                    docTran.setTranCtrFreightKind(unit.getUnitFreightKind().getName());
                }
            }
        }

        // Storage transactions carry only a shipper, taken from the equipment order; without an
        // order none is written.
        if(UnitCategoryEnum.STORAGE.equals(inTran.getTranUnitCategory())) {
            if(inTran.getTranEqo() != null) {
                ScopedBizUnit shipper = inTran.getTranEqo().getEqoShipper();
                if(shipper != null) {
                    docTran.setTranShipperId(shipper.getBzuId());
                    docTran.setTranShipperName(shipper.getBzuName());
                }
            }
        }

        docTran.setTranScAgent(inTran.getTranScAgent());
        if (inTran.getTranEqoAccTypeId() != null) {
            docTran.setTranEqoAccTypeId(inTran.getTranEqoAccTypeId().getKey());
        }
        String tranLineId = null;

        // get line id from transaction
        tranLineId = (inTran.getTranLine() != null) ? inTran.getTranLine().getBzuId() :
                (inTran.getTranLineId() != null) ? inTran.getTranLineId() : null;

        if (tranLineId != null) {
            docTran.setTranLineId(tranLineId);
        }

        // Chassis type and owner ids from linked entities overwrite the stored ids copied earlier,
        // but only when those entities exist.
        if (inTran.getTranChassis() != null && inTran.getTranChassis().getEqEquipType() != null) {
            docTran.setTranChsTypeId(inTran.getTranChassis().getEqEquipType().getEqtypId());
        }

        if (inTran.getTranChsOwner() != null) {
            docTran.setTranChsOwnerId(inTran.getTranChsOwner().getBzuId());
        }
        if (inTran.getTranCtrOwner() != null) {
            docTran.setTranCtrOwnerId(inTran.getTranCtrOwner().getBzuId());
        }

        // When no container operator is linked, no child is added here; a fallback child holding
        // the line id is added near the end of this method.
        if (inTran.getTranCtrOperator() != null) {
            TranCtrOperatorDocument.TranCtrOperator ctropr =
                    docTran.addNewTranCtrOperator();
            ctropr.setBizuId(inTran.getTranCtrOperator().getBzuId());
        }

        // A transaction in TROUBLE status with an entered container number reports that number as
        // the unit id instead of the linked unit's id; otherwise the linked unit's id is used.
        if (inTran.getTranUnit() != null) {
            TranUnitDocument.TranUnit unit = docTran.addNewTranUnit();
            if (TranStatusEnum.TROUBLE.equals(inTran.getTranStatus()) && inTran.getTranCtrNbr() != null) {
                unit.setUnitId(inTran.getTranCtrNbr());
            } else {
                unit.setUnitId(inTran.getTranUnit().getUnitId());
            }
        }

        // The order's line is read without a null check, so any equipment order that reaches here
        // must have a line.
        if (inTran.getTranEqo() != null) {
            TranEqoDocument.TranEqo docTranEqo = docTran.addNewTranEqo();
            docTranEqo.setEqboNbr(inTran.getTranEqo().getEqboNbr());
            docTranEqo.setEqoLineId(inTran.getTranEqo().getEqoLine().getBzuId());
            docTranEqo.setEqoLineName(inTran.getTranEqo().getEqoLine().getBzuName());
        }

        // Height, size and ISO group are read without null checks. The remaining item fields are
        // optional and written only when set.
        if (inTran.getTranEqoItem() != null) {
            EquipmentOrderItem eqoi = inTran.getTranEqoItem();
            TranEqoItemDocument.TranEqoItem docTranEqoi = docTran.addNewTranEqoItem();
            docTranEqoi.setEqoiEqHeight(eqoi.getEqoiEqHeight().getKey());
            docTranEqoi.setEqoiEqSize(eqoi.getEqoiEqSize().getKey());
            docTranEqoi.setEqoiEqIsoGroup(inTran.getTranEqoItem().getEqoiEqIsoGroup().getKey());
            docTranEqoi.setEqoiCscExpiration(eqoi.getEqoiCscExpiration());
            if (eqoi.getEqoiSafeWeightMin() != null) {
                docTranEqoi.setEqoiSafeWeightMin(eqoi.getEqoiSafeWeightMin().toString());
            }
            if (eqoi.getEqoiEqGrade() != null) {
                docTranEqoi.setEqoiEqGradeId(eqoi.getEqoiEqGrade().getEqgrdId());
            }
            if (eqoi.getEqoiEqCondition() != null) {
                docTranEqoi.setEqoiEqConditionId(eqoi.getEqoiEqCondition().getEqcondId());
            }
            if (eqoi.getEqoiTareWeightMin() != null) {
                docTranEqoi.setEqoiTareWeightMin(eqoi.getEqoiTareWeightMin().toString());
            }
            if (eqoi.getEqoiTareWeightMax() != null) {
                docTranEqoi.setEqoiTareWeightMax(eqoi.getEqoiTareWeightMax().toString());
            }
            if (eqoi.getEqoiManufactureDateMin() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(eqoi.getEqoiManufactureDateMin());
                docTranEqoi.setEqoiManufactureDateMin(cal);
            }
            if (eqoi.getEqoiManufactureDateMax() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(eqoi.getEqoiManufactureDateMax());
                docTranEqoi.setEqoiManufactureDateMax(cal);
            }
            docTranEqoi.setEqoiSerialRanges(eqoi.getEqoiSerialRanges());
            docTranEqoi.setEqoiRemarks(eqoi.getEqoiRemarks());
        }

        if (inTran.getTranCarrierVisit() != null) {
            TranCarrierVisitDocument.TranCarrierVisit cv = docTran.addNewTranCarrierVisit();
            cv.setCvId(inTran.getTranCarrierVisit().getCvId());
            VisitDetails vstDtls = inTran.getTranCarrierVisit().getCvCvd();
            // This formatter uses the JVM default time zone, unlike getDateFormatter, so carrier
            // visit times are not shifted to the user's zone.
            DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            if (inTran.getTranCarrierVisit().getCvATA() != null) {
                cv.setCvATA(dateFormatter.format(inTran.getTranCarrierVisit().getCvATA()));
            }

            if (inTran.getTranCarrierVisit().getCvATD() != null) {
                cv.setCvATD(dateFormatter.format(inTran.getTranCarrierVisit().getCvATD()));
            }

            if (vstDtls != null) {
                // Voyage and vehicle fields come from the carrier visit's details; ETA and ETD are
                // written only when set.
                cv.setCvCvdCarrierIbVygNbr(vstDtls.getCarrierIbVoyNbrOrTrainId());
                cv.setCvCvdCarrierObVygNbr(vstDtls.getCarrierObVoyNbrOrTrainId());
                cv.setCvCvdCarrierVehicleName(vstDtls.getCarrierVehicleName());

                if (vstDtls.getCvdETA() != null) {
                    cv.setCvCvdETA(dateFormatter.format(vstDtls.getCvdETA()));
                }

                if (vstDtls.getCvdETD() != null) {
                    cv.setCvCvdETD(dateFormatter.format(vstDtls.getCvdETD()));
                }
            }
        }

        if (inTran.getTranCommodity() != null) {
            TranCommodityDocument.TranCommodity cmdy = docTran.addNewTranCommodity();
            cmdy.setCmdyId(inTran.getTranCommodity().getCmdyId());
        }

        if (inTran.getTranExchangeLane() != null) {
            GateLaneType laneType = docTran.addNewTranExchangeLane();
            laneType.setLaneId(inTran.getTranExchangeLane().getLaneId());
        }

        if (inTran.getTranFacility() != null) {
            TranFacilityDocument.TranFacility fcy = docTran.addNewTranFacility();
            fcy.setFcyId(inTran.getTranFacility().getFcyId());
        }

        if (inTran.getTranComplex() != null) {
            TranComplexDocument.TranComplex cpx = docTran.addNewTranComplex();
            cpx.setCpxId(inTran.getTranComplex().getCpxId());
        }

        if (inTran.getTranOperator() != null) {
            TranOperatorDocument.TranOperator opr = docTran.addNewTranOperator();
            opr.setOprId(inTran.getTranOperator().getOprId());
        }

        // Positions are written by position name into the location id field.
        if (inTran.getTranCtrPosition() != null) {
            TranCtrPositionDocument.TranCtrPosition ctrpos = docTran.addNewTranCtrPosition();
            ctrpos.setPosLocId(inTran.getTranCtrPosition().getPosName());
        }

        if (inTran.getTranChsPosition() != null) {
            TranChsPositionDocument.TranChsPosition chspos = docTran.addNewTranChsPosition();
            chspos.setPosLocId(inTran.getTranChsPosition().getPosName());
        }
        // The container number is written again: the entered number for TROUBLE transactions that
        // have one, otherwise the full equipment id of a linked container. With neither, the
        // stored number written earlier stays.
        if (TranStatusEnum.TROUBLE.equals(inTran.getTranStatus()) && inTran.getTranCtrNbr() != null) {
            docTran.setTranCtrNbr(inTran.getTranCtrNbr());
        } else if (inTran.getTranContainer() != null) {
            docTran.setTranCtrNbr(inTran.getTranContainer().getEqIdFull());
        }

        // Accessory number and type from linked chassis and container accessories replace the
        // stored values written earlier, each only when the link exists.
        if (inTran.getTranChsAccessory() != null) {
            docTran.setTranChsAccNbr(inTran.getTranChsAccessory().getEqIdFull());

            if (inTran.getTranChsAccessory().getEqEquipType() != null) {
                docTran.setTranChsAccTypeId(inTran.getTranChsAccessory().getEqEquipType().getEqtypId());
            }
        }

        if (inTran.getTranCtrAccessory() != null) {
            docTran.setTranCtrAccNbr(inTran.getTranCtrAccessory().getEqIdFull());

            if (inTran.getTranCtrAccessory().getEqEquipType() != null) {
                docTran.setTranCtrAccTypeId(inTran.getTranCtrAccessory().getEqEquipType().getEqtypId());
            }
        }

        // Equipment order ISO group, length and height are written by key when set.
        if (inTran.getTranEqoEqIsoGroup() != null) {
            docTran.setTranEqoEqIsoGroup(inTran.getTranEqoEqIsoGroup().getKey());
        }

        if (inTran.getTranEqoEqLength() != null) {
            docTran.setTranEqoEqLength(inTran.getTranEqoEqLength().getKey());
        }

        if (inTran.getTranEqoEqHeight() != null) {
            docTran.setTranEqoEqHeight(inTran.getTranEqoEqHeight().getKey());
        }

        docTran.setTranEqoNbr(inTran.getTranEqoNbr());
        docTran.setTranMilitaryVNbr(inTran.getTranMilitaryVNbr());
        docTran.setTranMilitaryTcn(inTran.getTranMilitaryTcn());

        if (inTran.getTranEqFtr() != null) {
            docTran.setTranEqftrId(inTran.getTranEqFtr().getEqftrId());
        }

        if (inTran.getTranEqGrade() != null) {
            docTran.setTranEqGradeId(inTran.getTranEqGrade().getEqgrdId());
        }

        if (inTran.getTranMaterial() != null) {
            docTran.setTranMaterial(inTran.getTranMaterial().getName());
        }

        docTran.setTranShandId(inTran.getTranShandId());
        docTran.setTranShandId2(inTran.getTranShandId2());
        docTran.setTranShandId3(inTran.getTranShandId3());
        docTran.setTranGroupId(inTran.getTranGroupId());
        docTran.setTranIdoId(inTran.getTranIdoId());

        // The same grade id feeds a second field here, in addition to the one set above.
        if (inTran.getTranEqGrade() != null) {
            docTran.setTranGradeId(inTran.getTranEqGrade().getEqgrdId());
        }

        if (inTran.getTranCtrCondition() != null) {
            docTran.setTranCtrConditionId(inTran.getTranCtrCondition().getEqcondId());
        }

        if (inTran.getTranCtrMnrStatus() != null) {
            docTran.setTranCtrMnrStatusId(inTran.getTranCtrMnrStatus().getMnrstatId());
        }

        docTran.setTranCscDate(inTran.getTranCscDate());

        if (inTran.getTranBlNbr() != null) {
            docTran.setTranBlNbr(inTran.getTranBlNbr());
        }

        // BL item fields and the package type fields are each written only when set. A BL item
        // with nothing set still adds an empty child.
        BlItem blItem = inTran.getTranBlItem();
        if (blItem != null) {
            TranBlItemDocument.TranBlItem tranBlItem = docTran.addNewTranBlItem();
            if (blItem.getBlitemNbr() != null) {
                tranBlItem.setBlItemNbr(blItem.getBlitemNbr());
            }
            if (blItem.getBlitemSeq() != null) {
                tranBlItem.setBlItemSeq(blItem.getBlitemSeq());
            }
            if (blItem.getBlitemQuantity() != null) {
                tranBlItem.setBlItemQty(blItem.getBlitemQuantity());
            }
            if (blItem.getBlitemCommodityNote() != null) {
                tranBlItem.setBlitemCommodityNote(blItem.getBlitemCommodityNote());
            }

            PackageType packageType = blItem.getBlitemPackageType();
            if (packageType != null) {
                BlitemPackageTypeDocument.BlitemPackageType blitemPackageType = tranBlItem.addNewBlitemPackageType();
                if (packageType.getPkgtypeId() != null) {
                    blitemPackageType.setPkgtypeId(packageType.getPkgtypeId());
                }
                if (packageType.getPkgtypeDescription() != null) {
                    blitemPackageType.setPkgtypeDescription(packageType.getPkgtypeDescription());
                }
                if (packageType.getPkgtypeUccCode() != null) {
                    blitemPackageType.setPkgtypeUccCode(packageType.getPkgtypeUccCode());
                }
                tranBlItem.setBlitemPackageType(blitemPackageType);
            }
            if (blItem.getBlitemWeightTotalKg() != null) {
                tranBlItem.setBlitemWeightTotalKg(blItem.getBlitemWeightTotalKg());
            }
        }

        // One cargo lot child is added for each transaction lot, even when that lot has no linked
        // cargo lot, which leaves the child empty. Set iteration order decides the child order.
        CargoLot lot = null;
        if (inTran.getTranCargoLots() != null && !inTran.getTranCargoLots().isEmpty()) {
            Set<TruckTransactionCargoLot> tranCargoLots = inTran.getTranCargoLots();
            for (TruckTransactionCargoLot tranCargoLot : tranCargoLots) {
                TranCargoLotDocument.TranCargoLot cargoLot = docTran.addNewTranCargoLot();
                lot = tranCargoLot.getTrancargolotCargoLot();
                if (lot != null) {
                    if (lot.getLotId() != null) {
                        cargoLot.setLotId(lot.getLotId());
                    }
                    if (lot.getLotModel() != null) {
                        cargoLot.setLotModel(lot.getLotModel());
                    }
                    if (lot.getLotColor() != null) {
                        cargoLot.setLotColor(lot.getLotColor());
                    }
                    if (lot.getLotQuantity() != null) {
                        cargoLot.setLotQuantity(lot.getLotQuantity());
                    }
                }
            }
        }

        if (inTran.getTranBlItemQtyMoved() != null) {
            docTran.setTranBlItemQtyMoved(inTran.getTranBlItemQtyMoved().toString());
        }

        // A unit with an active facility visit takes its position from the last known position,
        // but only when that is a yard position. Otherwise each cargo lot in the yard is checked,
        // and each yard position overwrites the previous one, so the last one in iteration order
        // wins. The text is the location id, a dot, then the slot: location "A01" and slot "0203"
        // give "A01.0203".
        if (inTran.getTranUnit() != null && inTran.getTranUnit().getUnitActiveUfvNowActive() != null) {
            LocPosition yardPosition = inTran.getTranUnit().getUnitActiveUfvNowActive().getUfvLastKnownPosition();
            if (yardPosition != null && yardPosition.isYardPosition()) {
                docTran.setTranBLItemYardPos(yardPosition.getPosLocId() + "." + yardPosition.getPosSlot());
            }
        } else {
            Set<TruckTransactionCargoLot> tranLots = inTran.getTranCargoLotInYard();
            for (TruckTransactionCargoLot truckTransactionCargoLot : tranLots) {
                if (truckTransactionCargoLot.getTrancargolotCargoLot() != null) {
                    LocPosition yardPosition = truckTransactionCargoLot.getTrancargolotCargoLot().getLotPosition();
                    if (yardPosition != null && yardPosition.isYardPosition()) {
                        docTran.setTranBLItemYardPos(yardPosition.getPosLocId() + "." + yardPosition.getPosSlot());
                    }
                }
            }
        }

        if (inTran.getTranCargoServiceOrderNbr() != null) {
            docTran.setTranCargoServiceOrderNbr(inTran.getTranCargoServiceOrderNbr());
        }

        if (inTran.getTranCargoServiceOrderItem() != null) {
            docTran.setTranCargoServiceOrderItem(inTran.getTranCargoServiceOrderItem().toString());
        }

        // BL numbers come from the inventory cargo manager bean. A BizViolation is moved into the
        // thread's message collector, and the rest of the transaction is still written. An empty
        // collection still adds the bls child with an empty array; a null collection adds no
        // child.
        Unit unit = inTran.getTranUnit();
        if(unit != null) {
            try {
                InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
                Collection billsOfLading = icm.getBlGoodsBls(unit);
                if (billsOfLading != null) {
                    TranUnitBlsDocument.TranUnitBls bls = docTran.addNewTranUnitBls();
                    String[] bills = new String[billsOfLading.size()];
                    int i = 0;
                    // Each entry is cast to IBlGoodsBl, and its bill of lading's number fills the
                    // array in iteration order, so the array length equals the collection size.
                    for (Iterator iter = billsOfLading.iterator(); iter.hasNext(); ) {
                        IBlGoodsBl blGoodsBl = (IBlGoodsBl) iter.next();
                        IBillOfLading bol = blGoodsBl.getBillOfLading();
                        bills[i] = bol.getNbr();
                        i++;
                    }

                    bls.setBlNbrArray(bills);
                }
            } catch (BizViolation bv) {
                RoadBizUtil.getMessageCollector().appendMessage(bv);
            }
        }

        // Required, observed and set temperatures are written as toString text, each only when
        // present.
        if (inTran.getTranTempRequired() != null) {
            docTran.setTranTempRequired(inTran.getTranTempRequired().toString());
        }

        if (inTran.getTranTempObserved() != null) {
            docTran.setTranTempObserved(inTran.getTranTempObserved().toString());
        }

        if (inTran.getTranTempSetting() != null) {
            docTran.setTranTempSetting(inTran.getTranTempSetting().toString());
        }

        // Reefer limits come from the unit's goods through ensureGoods. The maximum and minimum
        // are read from the Celsius fields, each written only when set.
        if(unit != null) {
            ReeferRqmnts reeferRqmnts = inTran.getTranUnit().ensureGoods().getGdsReeferRqmnts();
            if (reeferRqmnts != null) {
                if (reeferRqmnts.getRfreqTempLimitMaxC() != null) {
                    docTran.setTranTempMax(reeferRqmnts.getRfreqTempLimitMaxC().toString());
                }

                if (reeferRqmnts.getRfreqTempLimitMinC() != null) {
                    docTran.setTranTempMin(reeferRqmnts.getRfreqTempLimitMinC().toString());
                }
            }
        }

        if (inTran.getTranO2Required() != null) {
            docTran.setTranO2Required(inTran.getTranO2Required().toString());
        }

        if (inTran.getTranCo2Required() != null) {
            docTran.setTranCo2Required(inTran.getTranCo2Required().toString());
        }

        if (inTran.getTranHumidityRequired() != null) {
            docTran.setTranHumidityRequired(inTran.getTranHumidityRequired().toString());
        }

        docTran.setTranCommodityCode(inTran.getTranCommodityCode());
        docTran.setTranCommodityDescription(inTran.getTranCommodityDescription());
        if (inTran.getTranVentUnit() != null) {
            docTran.setTranVentUnits(inTran.getTranVentUnit().getKey());
        }
        docTran.setTranVentRequired(String.valueOf(inTran.getTranVentRequired()));
        docTran.setTranVentSetting(String.valueOf(inTran.getTranVentSetting()));
        // Hazard, placarded, placarded-ok and out-of-gauge flags are converted with toString
        // without null checks, so they are expected to be set.
        docTran.setTranIsHazard(inTran.getTranIsHazard().toString());

        if (inTran.getTranHaz() != null) {
            docTran.setTranHazardCodes(inTran.getTranHaz().toString());
        }

        docTran.setTranIsPlacarded(inTran.getTranIsPlacarded().toString());
        docTran.setTranIsPlacardedOk(inTran.getTranIsPlacardedOk().toString());
        // Unlike the neighbouring flags, a null x-ray flag is written as "false".
        Boolean tranIsXrayRequired = inTran.getTranIsXrayRequired() != null ? inTran.getTranIsXrayRequired() : false;
        docTran.setTranIsXrayRequired(tranIsXrayRequired.toString());
        docTran.setTranIsOog(inTran.getTranIsOog().toString());

        if (inTran.getTranOogFront() != null) {
            docTran.setTranOogFront(inTran.getTranOogFront().toString());
        }

        if (inTran.getTranOogBack() != null) {
            docTran.setTranOogBack(inTran.getTranOogBack().toString());
        }

        if (inTran.getTranOogLeft() != null) {
            docTran.setTranOogLeft(inTran.getTranOogLeft().toString());
        }

        if (inTran.getTranOogRight() != null) {
            docTran.setTranOogRight(inTran.getTranOogRight().toString());
        }

        if (inTran.getTranOogTop() != null) {
            docTran.setTranOogTop(inTran.getTranOogTop().toString());
        }

        if (inTran.getTranSealNbr1() != null) {
            docTran.setTranSealNbr1(inTran.getTranSealNbr1());
        }

        if (inTran.getTranSealNbr2() != null) {
            docTran.setTranSealNbr2(inTran.getTranSealNbr2());
        }

        if (inTran.getTranSealNbr3() != null) {
            docTran.setTranSealNbr3(inTran.getTranSealNbr3());
        }

        if (inTran.getTranSealNbr4() != null) {
            docTran.setTranSealNbr4(inTran.getTranSealNbr4());
        }

        if (inTran.getTranCtrIsSealed() != null) {
            docTran.setTranCtrIsSealed(inTran.getTranCtrIsSealed().toString());
        }

        // Transaction stages are written in ascending stage order, and the time zone is resolved
        // once before the loop, from the facility or else the complex. Sequence, type and start
        // time are optional for each stage. Descriptions come from the transaction's gate
        // configuration when it defines the stage.
        Set gateStages = inTran.getTranStages();
        if (gateStages != null && !gateStages.isEmpty()) {
            Facility facility = ContextHelper.getThreadFacility();
            TimeZone tz = null;
            if (facility != null) {
                tz = facility.getTimeZone();
            }else {
                tz = ContextHelper.getThreadComplex().getTimeZone();
            }
            List<TruckTransactionStage> sortedStages = sortTranStagesByStageOrder(gateStages);
            for (Object gateStage : sortedStages) {
                TruckTransactionStage item = (TruckTransactionStage) gateStage;
                TranRequiredStagesDocument.TranRequiredStages stage = docTran.addNewTranRequiredStages();
                if (item.getTtstageSeq() != null) {
                    stage.setStageSequence(item.getTtstageSeq().intValue());
                }
                String stageId = item.getTtstageId();
                stage.setStageId(stageId);
                if (item.getTtstageType() != null) {
                    stage.setStageType(item.getTtstageType().toString());
                }
                GateConfigStage configStage = getConfigStage(inTran.getGate(), stageId);
                if (configStage != null) {
                    stage.setStageDescription(configStage.getStageDescription());
                }

                if (item.getTtstageStart() != null) {
                    stage.setStageStartTime(DateUtil.convertDateToLocalTime(item.getTtstageStart(), tz));
                }
            }
        }

        // Each container damage item becomes one child. Quantity is narrowed to int, dates are
        // wrapped in default-zone Calendars, and type and component each give an id and a
        // description.
        if (inTran.getTranCtrDmg() != null) {
            for (final Iterator itr = inTran.getTranCtrDmg().getDamageItemsIterator(); itr.hasNext(); ) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) itr.next();
                TranCtrDmgDocument.TranCtrDmg dmg = docTran.addNewTranCtrDmg();
                dmg.setDmgitemDescription(item.getDmgitemDescription());
                if (item.getDmgitemLength() != null) {
                    dmg.setDmgitemLength(item.getDmgitemLength());
                }
                dmg.setDmgitemLocation(item.getDmgitemLocation());
                if (item.getDmgitemQuantity() != null) {
                    dmg.setDmgitemQuantity(item.getDmgitemQuantity().intValue());
                }
                if (item.getDmgitemRepaired() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemRepaired());
                    dmg.setDmgitemRepaired(cal);
                }
                if (item.getDmgitemReported() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemReported());
                    dmg.setDmgitemReported(cal);
                }
                if (item.getDmgitemSeverity() != null) {
                    dmg.setDmgitemSeverity(item.getDmgitemSeverity().getKey());
                }
                if (item.getDmgitemWidth() != null) {
                    dmg.setDmgitemWidth(item.getDmgitemWidth());
                }
                if (item.getDmgitemDepth() != null) {
                    dmg.setDmgitemDepth(item.getDmgitemDepth());
                }
                if (item.getDmgitemType() != null) {
                    dmg.setDmgitemType(item.getDmgitemType().getEqdmgtypId());
                    dmg.setDmgitemTypeDescription(item.getDmgitemType().getEqdmgtypDescription());
                }
                if (item.getDmgitemComponent() != null) {
                    dmg.setDmgitemComponentId(item.getDmgitemComponent().getEqcmpId());
                    dmg.setDmgitemComponentDescription(item.getDmgitemComponent()
                            .getEqcmpDescription());
                }
            }
        }
        // Cargo damage items come from a raw iterator and are cast to CargoDamage. The damage type
        // object returned by getCrgdmgDmgs is dereferenced before its id is checked, so each item
        // must have one.
        if (inTran.getTranCrgDmg() != null) {
            for (final Iterator itr = inTran.getTranCrgDmg().iterator(); itr.hasNext(); ) {
                CargoDamage item = (CargoDamage) itr.next();
                TranCrgDmgDocument.TranCrgDmg dmg = docTran.addNewTranCrgDmg();
                dmg.setCrgdmgDescription(item.getCrgdmgDescription());
                if (item.getCrgdmgRepaired() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getCrgdmgRepaired());
                    dmg.setCrgdmgRepaired(cal);
                }

                if (item.getCrgdmgReported() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getCrgdmgReported());
                    dmg.setCrgdmgReported(cal);
                }

                if (item.getCrgdmgSeverity() != null) {
                    dmg.setCrgdmgSeverity(item.getCrgdmgSeverity().getKey());
                }

                if (item.getCrgdmgDmgs().getCrgdmgtypId() != null) {
                    String type = item.getCrgdmgDmgs().getCrgdmgtypId();
                    dmg.setCrgdmgtypId(type);
                }
                if (item.getCrgdmgQuantity() != null) {
                    dmg.setCrgdmgQuantity(item.getCrgdmgQuantity());
                }
            }
        }

        // add chassis damage to XML.
        if (inTran.getTranChsDmg() != null) {
            for (final Iterator itr = inTran.getTranChsDmg().getDamageItemsIterator(); itr.hasNext(); ) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) itr.next();
                TranChsDmgDocument.TranChsDmg dmg = docTran.addNewTranChsDmg();

                dmg.setDmgitemDescription(item.getDmgitemDescription());
                if (item.getDmgitemLength() != null) {
                    dmg.setDmgitemLength(item.getDmgitemLength());
                }
                dmg.setDmgitemLocation(item.getDmgitemLocation());
                if (item.getDmgitemQuantity() != null) {
                    dmg.setDmgitemQuantity(item.getDmgitemQuantity().intValue());
                }
                if (item.getDmgitemRepaired() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemRepaired());
                    dmg.setDmgitemRepaired(cal);
                }
                if (item.getDmgitemReported() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemReported());
                    dmg.setDmgitemReported(cal);
                }
                if (item.getDmgitemSeverity() != null) {
                    dmg.setDmgitemSeverity(item.getDmgitemSeverity().getKey());
                }
                if (item.getDmgitemWidth() != null) {
                    dmg.setDmgitemWidth(item.getDmgitemWidth());
                }
                if (item.getDmgitemDepth() != null) {
                    dmg.setDmgitemDepth(item.getDmgitemDepth());
                }
                if (item.getDmgitemType() != null) {
                    dmg.setDmgitemType(item.getDmgitemType().getEqdmgtypId());
                    dmg.setDmgitemTypeDescription(item.getDmgitemType().getEqdmgtypDescription());
                }
                if (item.getDmgitemComponent() != null) {
                    dmg.setDmgitemComponentId(item.getDmgitemComponent().getEqcmpId());
                    dmg.setDmgitemComponentDescription(item.getDmgitemComponent()
                            .getEqcmpDescription());
                }
            }
        }

        // add container accessory dmg list to XML.
        if (inTran.getTranCtrAccDamage() != null) {
            for (final Iterator itr = inTran.getTranCtrAccDamage().getDamageItemsIterator(); itr.hasNext(); ) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) itr.next();
                TranCtrAccDamageDocument.TranCtrAccDamage dmg = docTran.addNewTranCtrAccDamage();

                dmg.setDmgitemDescription(item.getDmgitemDescription());
                if (item.getDmgitemLength() != null) {
                    dmg.setDmgitemLength(item.getDmgitemLength());
                }
                dmg.setDmgitemLocation(item.getDmgitemLocation());
                if (item.getDmgitemQuantity() != null) {
                    dmg.setDmgitemQuantity(item.getDmgitemQuantity().intValue());
                }
                if (item.getDmgitemRepaired() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemRepaired());
                    dmg.setDmgitemRepaired(cal);
                }
                if (item.getDmgitemReported() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemReported());
                    dmg.setDmgitemReported(cal);
                }
                if (item.getDmgitemSeverity() != null) {
                    dmg.setDmgitemSeverity(item.getDmgitemSeverity().getKey());
                }
                if (item.getDmgitemWidth() != null) {
                    dmg.setDmgitemWidth(item.getDmgitemWidth());
                }
                if (item.getDmgitemDepth() != null) {
                    dmg.setDmgitemDepth(item.getDmgitemDepth());
                }
                if (item.getDmgitemType() != null) {
                    dmg.setDmgitemType(item.getDmgitemType().getEqdmgtypId());
                    dmg.setDmgitemTypeDescription(item.getDmgitemType().getEqdmgtypDescription());
                }
                if (item.getDmgitemComponent() != null) {
                    dmg.setDmgitemComponentId(item.getDmgitemComponent().getEqcmpId());
                    dmg.setDmgitemComponentDescription(item.getDmgitemComponent()
                            .getEqcmpDescription());
                }
            }
        }

        // add chassis accessory dmg list to XML.
        if (inTran.getTranChsAccDamage() != null) {
            // Chassis accessory damage copies the same fields as the other damage lists except
            // depth, which is not written for it.
            for (final Iterator itr = inTran.getTranChsAccDamage().getDamageItemsIterator(); itr.hasNext(); ) {
                UnitEquipDamageItem item = (UnitEquipDamageItem) itr.next();
                TranChsAccDamageDocument.TranChsAccDamage dmg = docTran.addNewTranChsAccDamage();

                dmg.setDmgitemDescription(item.getDmgitemDescription());
                if (item.getDmgitemLength() != null) {
                    dmg.setDmgitemLength(item.getDmgitemLength());
                }
                dmg.setDmgitemLocation(item.getDmgitemLocation());
                if (item.getDmgitemQuantity() != null) {
                    dmg.setDmgitemQuantity(item.getDmgitemQuantity().intValue());
                }
                if (item.getDmgitemRepaired() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemRepaired());
                    dmg.setDmgitemRepaired(cal);
                }
                if (item.getDmgitemReported() != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.getDmgitemReported());
                    dmg.setDmgitemReported(cal);
                }
                if (item.getDmgitemSeverity() != null) {
                    dmg.setDmgitemSeverity(item.getDmgitemSeverity().getKey());
                }
                if (item.getDmgitemWidth() != null) {
                    dmg.setDmgitemWidth(item.getDmgitemWidth());
                }
                if (item.getDmgitemType() != null) {
                    dmg.setDmgitemType(item.getDmgitemType().getEqdmgtypId());
                    dmg.setDmgitemTypeDescription(item.getDmgitemType().getEqdmgtypDescription());
                }
                if (item.getDmgitemComponent() != null) {
                    dmg.setDmgitemComponentId(item.getDmgitemComponent().getEqcmpId());
                    dmg.setDmgitemComponentDescription(item.getDmgitemComponent()
                            .getEqcmpDescription());
                }
            }
        }

        // Hazard descriptions, packing group and secondary classes are translated through the
        // thread user's translation context, not the per-locale translators used for the messages
        // section, so each appears in a single language. The IMDG code, the class, the
        // limited-quantity flag and the marine-pollutant flag are read without null checks.
        if (inTran.getTranHaz() != null) {
            ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
            for (final Iterator itr = inTran.getTranHaz().getHazardItemsIterator(); itr.hasNext(); ) {
                HazardItem hazi = (HazardItem) itr.next();
                TranHazardDocument.TranHazard haz = docTran.addNewTranHazard();
                haz.setHzrdiImdgCode(hazi.getHzrdiImdgCode().getKey());
                haz.setHzrdiUNnum(hazi.getHzrdiUNnum());
                if (hazi.getHzrdiNbrType() != null) {
                    haz.setHzrdiNbrType(hazi.getHzrdiNbrType().getKey());
                }
                ImdgClass imdg = hazi.getHzrdiImdgClass();
                haz.setHzrdiDescription(translator.getMessageTranslator().getMessage(imdg.getDescriptionPropertyKey()));
                if (hazi.getHzrdiQuantity() != null) {
                    haz.setHzrdiQuantity(hazi.getHzrdiQuantity().intValue());
                }
                haz.setHzrdiPackageType(hazi.getHzrdiPackageType());
                haz.setHzrdiProperName(hazi.getHzrdiProperName());
                haz.setHzrdiEmergencyTelephone(hazi.getHzrdiEmergencyTelephone());
                if (hazi.getHzrdiPackingGroup() != null) {
                    haz.setHzrdiPackingGroup(translator.getMessageTranslator().
                            getMessage(hazi.getHzrdiPackingGroup().getDescriptionPropertyKey()));
                }
                haz.setHzrdiLtdQty(hazi.getHzrdiLtdQty().toString());
                if (hazi.getHzrdiWeight() != null) {
                    haz.setHzrdiWeight(hazi.getHzrdiWeight());
                }
                haz.setHzrdiInhalationZone(hazi.getHzrdiInhalationZone());
                haz.setHzrdiExplosiveClass(hazi.getHzrdiExplosiveClass());
                haz.setHzrdiPageNumber(hazi.getHzrdiPageNumber());
                if (hazi.getHzrdiFlashPoint() != null) {
                    haz.setHzrdiFlashPoint(hazi.getHzrdiFlashPoint());
                }
                haz.setHzrdiTechName(hazi.getHzrdiTechName());
                haz.setHzrdiEMSNumber(hazi.getHzrdiEMSNumber());
                haz.setHzrdiERGNumber(hazi.getHzrdiERGNumber());
                haz.setHzrdiMFAG(hazi.getHzrdiMFAG());
                haz.setHzrdiHazIdUpper(hazi.getHzrdiHazIdUpper());
                haz.setHzrdiSubstanceLower(hazi.getHzrdiSubstanceLower());
                haz.setHzrdiPlannerRef(hazi.getHzrdiPlannerRef());
                haz.setHzrdiMoveMethod(hazi.getHzrdiMoveMethod());
                if (hazi.getHzrdiSecondaryIMO1() != null) {
                    haz.setHzrdiSecondaryIMO1(translator.getMessageTranslator()
                            .getMessage(hazi.getHzrdiSecondaryIMO1().getDescriptionPropertyKey()));
                }
                if (hazi.getHzrdiSecondaryIMO2() != null) {
                    haz.setHzrdiSecondaryIMO2(translator.getMessageTranslator()
                            .getMessage(hazi.getHzrdiSecondaryIMO2().getDescriptionPropertyKey()));
                }
                haz.setHzrdiDeckRestrictions(hazi.getHzrdiDeckRestrictions());
                haz.setHzrdiMarinePollutants(hazi.getHzrdiMarinePollutants().toString());
                haz.setHzrdiDcLgRef(hazi.getHzrdiDcLgRef());
                haz.setHzrdiNotes(hazi.getHzrdiNotes());

                // placards of the hazard item
                if(hazi.getHzrdiPlacardSet() != null){
                    // Placard set entries are cast to HazardItemPlacard. Placard text and further
                    // explanation are added only when a placard is linked, and the minimum weight
                    // only when it is also set.
                    for (Object object : hazi.getHzrdiPlacardSet()){
                        HazardItemPlacard itemPlacard = (HazardItemPlacard)object;
                        TranHazardPlacardDocument.TranHazardPlacard hazardPlacard= haz.addNewTranHazardPlacard();
                        hazardPlacard.setHzrdipDescription(itemPlacard.getHzrdipDescription());
                        Placard placard = itemPlacard.getHzrdipPlacard();
                        if (placard!=null) {
                            hazardPlacard.setPlacardText(placard.getPlacardText());
                            hazardPlacard.setPlacardFurtherExplanation(placard.getPlacardFurtherExplanation());
                            if(placard.getPlacardMinWtKg() !=null) {
                                hazardPlacard.setPlacardMinWtKg(placard.getPlacardMinWtKg());
                            }
                        }
                    }
                }
            }
        }

        // Every transaction element ends up with a container operator child. If none was added
        // from a linked operator, an empty one is added here and filled with the stored line id
        // when that is present.
        if(docTran.getTranCtrOperator() == null) {
            TranCtrOperatorDocument.TranCtrOperator ctrOpr = docTran.addNewTranCtrOperator();
            if (inTran.getTranLineId() != null) {
                ctrOpr.setBizuId(inTran.getTranLineId());
            }
        }

        // The transaction's own next stage decides whether its end time is written, independently
        // of the visit-level decision in addTruckVisit.
        boolean isLastStage = (inTran.getTranNextStageId() == null);
        setTruckTranTimes(inTran, docTran, isLastStage);
        // Flex strings and dates are written only when set; dates use default-zone Calendars, like
        // the visit's flex dates.
        if (inTran.getTranUfvFlexString01() != null) {
            docTran.setTranUfvFlexString01(inTran.getTranUfvFlexString01());
        }
        if (inTran.getTranUfvFlexString02() != null) {
            docTran.setTranUfvFlexString02(inTran.getTranUfvFlexString02());
        }
        if (inTran.getTranUfvFlexString03() != null) {
            docTran.setTranUfvFlexString03(inTran.getTranUfvFlexString03());
        }
        if (inTran.getTranUfvFlexString04() != null) {
            docTran.setTranUfvFlexString04(inTran.getTranUfvFlexString04());
        }
        if (inTran.getTranUfvFlexString05() != null) {
            docTran.setTranUfvFlexString05(inTran.getTranUfvFlexString05());
        }
        if (inTran.getTranUfvFlexString06() != null) {
            docTran.setTranUfvFlexString06(inTran.getTranUfvFlexString06());
        }
        if (inTran.getTranUfvFlexString07() != null) {
            docTran.setTranUfvFlexString07(inTran.getTranUfvFlexString07());
        }
        if (inTran.getTranUfvFlexString08() != null) {
            docTran.setTranUfvFlexString08(inTran.getTranUfvFlexString08());
        }
        if (inTran.getTranUfvFlexString09() != null) {
            docTran.setTranUfvFlexString09(inTran.getTranUfvFlexString09());
        }
        if (inTran.getTranUfvFlexString10() != null) {
            docTran.setTranUfvFlexString10(inTran.getTranUfvFlexString10());
        }
        if (inTran.getTranUfvFlexDate01() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranUfvFlexDate01());
            docTran.setTranUfvFlexDate01(cal);
        }
        if (inTran.getTranUfvFlexDate02() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranUfvFlexDate02());
            docTran.setTranUfvFlexDate02(cal);
        }
        if (inTran.getTranUfvFlexDate03() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranUfvFlexDate03());
            docTran.setTranUfvFlexDate03(cal);
        }
        if (inTran.getTranUfvFlexDate04() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranUfvFlexDate04());
            docTran.setTranUfvFlexDate04(cal);
        }

        if (inTran.getTranUnitFlexString01() != null) {
            docTran.setTranUnitFlexString01(inTran.getTranUnitFlexString01());
        }
        if (inTran.getTranUnitFlexString02() != null) {
            docTran.setTranUnitFlexString02(inTran.getTranUnitFlexString02());
        }
        if (inTran.getTranUnitFlexString03() != null) {
            docTran.setTranUnitFlexString03(inTran.getTranUnitFlexString03());
        }
        if (inTran.getTranUnitFlexString04() != null) {
            docTran.setTranUnitFlexString04(inTran.getTranUnitFlexString04());
        }
        if (inTran.getTranUnitFlexString05() != null) {
            docTran.setTranUnitFlexString05(inTran.getTranUnitFlexString05());
        }
        if (inTran.getTranUnitFlexString06() != null) {
            docTran.setTranUnitFlexString06(inTran.getTranUnitFlexString06());
        }
        if (inTran.getTranUnitFlexString07() != null) {
            docTran.setTranUnitFlexString07(inTran.getTranUnitFlexString07());
        }
        if (inTran.getTranUnitFlexString08() != null) {
            docTran.setTranUnitFlexString08(inTran.getTranUnitFlexString08());
        }
        if (inTran.getTranUnitFlexString09() != null) {
            docTran.setTranUnitFlexString09(inTran.getTranUnitFlexString09());
        }
        if (inTran.getTranUnitFlexString10() != null) {
            docTran.setTranUnitFlexString10(inTran.getTranUnitFlexString10());
        }
        if (inTran.getTranUnitFlexString11() != null) {
            docTran.setTranUnitFlexString11(inTran.getTranUnitFlexString11());
        }
        if (inTran.getTranUnitFlexString12() != null) {
            docTran.setTranUnitFlexString12(inTran.getTranUnitFlexString12());
        }
        if (inTran.getTranUnitFlexString13() != null) {
            docTran.setTranUnitFlexString13(inTran.getTranUnitFlexString13());
        }
        if (inTran.getTranUnitFlexString14() != null) {
            docTran.setTranUnitFlexString14(inTran.getTranUnitFlexString14());
        }
        if (inTran.getTranUnitFlexString15() != null) {
            docTran.setTranUnitFlexString15(inTran.getTranUnitFlexString15());
        }

        if (inTran.getTranFlexString01() != null) {
            docTran.setTranFlexString01(inTran.getTranFlexString01());
        }
        if (inTran.getTranFlexString02() != null) {
            docTran.setTranFlexString02(inTran.getTranFlexString02());
        }
        if (inTran.getTranFlexString03() != null) {
            docTran.setTranFlexString03(inTran.getTranFlexString03());
        }
        if (inTran.getTranFlexString03() != null) {
            docTran.setTranFlexString03(inTran.getTranFlexString03());
        }
        if (inTran.getTranFlexString04() != null) {
            docTran.setTranFlexString04(inTran.getTranFlexString04());
        }
        if (inTran.getTranFlexString05() != null) {
            docTran.setTranFlexString05(inTran.getTranFlexString05());
        }
        if (inTran.getTranFlexString06() != null) {
            docTran.setTranFlexString06(inTran.getTranFlexString06());
        }
        if (inTran.getTranFlexString07() != null) {
            docTran.setTranFlexString07(inTran.getTranFlexString07());
        }
        if (inTran.getTranFlexString08() != null) {
            docTran.setTranFlexString08(inTran.getTranFlexString08());
        }
        if (inTran.getTranFlexDate01() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranFlexDate01());
            docTran.setTranFlexDate01(cal);
        }
        if (inTran.getTranFlexDate02() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranFlexDate02());
            docTran.setTranFlexDate02(cal);
        }
        if (inTran.getTranFlexDate03() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranFlexDate03());
            docTran.setTranFlexDate03(cal);
        }
        if (inTran.getTranFlexDate04() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(inTran.getTranFlexDate04());
            docTran.setTranFlexDate04(cal);
        }

        // Appointment state is written by key only when the transaction is linked to a gate
        // appointment.
        GateAppointment gappt = inTran.getTranAppointment();
        if (gappt != null) {
            docTran.setTranAppointmentState(gappt.getGapptState().getKey());
        }

        if (inTran.getTranTankRails() != null) {
            docTran.setTranTankRails(inTran.getTranTankRails().getKey());
        }

        // add the container VGM weight and VGM entity to XML
        if (inTran.getTranCtrVGMWeight() != null) {
            // The VGM weight is written through String.valueOf, and only when present.
            docTran.setTranCtrVGMWeight(String.valueOf(inTran.getTranCtrVGMWeight()));
        }

        if (inTran.getTranCtrVGMEntity() != null) {
            docTran.setTranCtrVGMEntity(inTran.getTranCtrVGMEntity());
        }

        // A null bundled flag counts as not bundled; bundles are written only when the flag is
        // TRUE and the bundle set exists.
        if (Boolean.TRUE.equals(inTran.getTranIsBundled()) && inTran.getTranBundle() != null) {
            addTruckTransactionBundle(inTvdtls, inTran.getTranBundle(), docTran);
        }

        // In a visit document, each transaction carries its own messages: those saved for it at
        // its current stage, translated the same way as the document-level section. Transaction
        // documents have only the document-level section.
        if (_isTruckVisitDocument) {
            MessagesDocument.Messages msgs = docTran.addNewMessages();
            addMessages(msgs, DocumentMessage.findByTransactionForStageId(inTran,
                    inTran.getTranStageId()));
        }
    }

    // Writes nothing without a transaction or a created time. The start time is the created time.
    // On the last stage, the current time is written as the end time. Both are converted to the
    // facility zone, or to the complex's when no facility is set.
    private void setTruckTranTimes(final TruckTransaction inTransaction, final TrkTransactionDocument.TrkTransaction inDocTran, final boolean inIsLastStage) {
        if (inTransaction != null && inTransaction.getTranCreated() != null) {
            Facility facility = ContextHelper.getThreadFacility();
            TimeZone tz = null;
            if (facility != null) {
                tz = facility.getTimeZone();
            }else {
                tz = ContextHelper.getThreadComplex().getTimeZone();
            }
            inDocTran.setTranStartTime(DateUtil.convertDateToLocalTime(inTransaction.getTranCreated(), tz));
            if (inIsLastStage) {
                Date tranEndTime = TimeUtils.getCurrentTime();
                inDocTran.setTranEndTime(DateUtil.convertDateToLocalTime(tranEndTime, tz));
            }
        }
    }

    // A new formatter is built on each call and set to the thread user's time zone. DateFormat
    // holds mutable state, so no instance is shared between callers.
    private DateFormat getDateFormatter() {
        DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.SHORT);
        dateFormatter.setTimeZone(ContextHelper.getThreadUserTimezone());
        return dateFormatter;
    }

    private void addTranCtrOperator(final TruckVisitDetails inTvdtls, final TrkTransactionDocument.TrkTransaction inTrkTran) {
        TranCtrOperatorDocument.TranCtrOperator tranctropr =
                inTrkTran.addNewTranCtrOperator();
        if (inTvdtls != null) {
            if (inTvdtls.getTvdtlsTrkCompany() != null) {
                tranctropr.setBizuId(inTvdtls.getTvdtlsTrkCompany().getBzuId());
                tranctropr.setBizuIsDeprecated(inTvdtls.getTvdtlsTrkCompany().getBzuLifeCycleState().toString());
            }

            inTrkTran.setTranCtrOperator(tranctropr);

        }
    }

    // The overload is chosen by whether a transaction is given: with one, the document is tied to
    // the transaction; otherwise it is tied to the visit. Messages become DocumentMessages, each
    // tagged with the stage id, only when the created document's type has TROUBLE usage. Other
    // documents keep their messages only inside the XML.
    private Document saveDocument(final DocumentType inDoctype, final Long inBatchNbr, String inStageId, final TruckTransaction inTrkTran, final TruckVisitDetails inTvdtls, final String inDocData, final List<UserMessage> inMessages) {
        Document doc;
        if (inTrkTran != null) {
            doc = Document.createDocument(inDoctype, inBatchNbr, inStageId, inTrkTran, inDocData);
        } else {
            doc = Document.createDocument(inDoctype, inBatchNbr, inStageId, inTvdtls, inDocData);
        }
        if (DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage())) {
            DocumentMessage msg;
            for (UserMessage mfMsg : inMessages) {
                msg = DocumentMessage.createDocumentMessage(mfMsg, inStageId);
                doc.addDocumentMessage(msg);
            }
        }
        return doc;
    }

    // For TROUBLE usage, the holder's error messages are returned as the holder supplies them.
    // Other usages get a new list of the holder's INFO messages followed by its WARNING messages.
    private List<UserMessage> getMessages(final DocumentType inDocType, final TransactionAndVisitHolder inDao) {
        if (DocTypeUsageEnum.TROUBLE.equals(inDocType.getDoctypeUsage())) {
            return inDao.getErrorMessages();
        }
        List<UserMessage> messages = new ArrayList<UserMessage>();
        messages.addAll(inDao.getMessages(MessageLevel.INFO));
        messages.addAll(inDao.getMessages(MessageLevel.WARNING));
        return messages;
    }

    // An empty id on an on-trouble task takes the gate path; any other case looks the type up by
    // id. Because isEmpty is tested first, the gate task is read only when the id is empty, and
    // the gate and visit must be set on that path.
    private DocumentType getTroubleDocumentType(TransactionAndVisitHolder inOutDao, String inDocTypeId) {

        TruckVisitDetails tvdtls = inOutDao.getTv();
        Gate gate = inOutDao.getGate();
        CachedGateTask gateTask = inOutDao.getGateTask();
        DocumentType docType;
        if (StringUtils.isEmpty(inDocTypeId) && GateTaskTimingEnum.ON_TROUBLE.equals(gateTask.getTiming())) {

            // load returns the gate bound to the current Hibernate session, so the trouble type
            // lookup works on a session-attached instance instead of the holder's object.
            gate = (Gate) HibernateApi.getInstance().load(Gate.class, gate.getPrimaryKey());

            // The trouble document type is chosen by the gate according to the visit's truck.
            docType = gate.getTroubleDocType(tvdtls.getTvdtlsTruck());

            // The resolved id is written back so later steps that read "docTypeId" see it. When
            // the gate has no trouble type, the literal "TROUBLE" is written, yet this call still
            // returns null and execute reports an unknown type.
            inOutDao.put("docTypeId", docType != null ? docType.getDoctypeId() : "TROUBLE");
        } else {
            docType = DocumentType.findDocumentType(inDocTypeId);
        }

        return docType;
    }

    /**
     * True if we are creating a truck visit document.
     */
    private boolean _isTruckVisitDocument = false;
    // Used by the transaction path to record the full stack trace when building the body fails.
    private static final Logger LOGGER = Logger.getLogger(CreateDocument.class.getName());
}
