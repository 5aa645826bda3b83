package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestList;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Session facade for gate requests. Each method reads its inputs from BizRequest parameters and
 * answers through the BizResponse result, query result, attributes or crud results.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {


    public void getTruckVisitDocByTvGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        Long tvGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_TRUCK_VISIT.getFieldId());
        if (tvGkey != null) {
            //look up Documents from database.
            List docs = Document.findTruckVisitDocByTvGkey(tvGkey);
            // No documents means no query result is set on the response at all, not an empty one.
            if (docs == null || docs.isEmpty()) {
                return;
            }

            //now construct the VO and set it into inOutResponse.

            List finalResult = new ArrayList();
            Iterator itr = docs.iterator();
            while (itr.hasNext()) {
                Document doc = (Document) itr.next();
                ValueObject vao = doc.getValueObject();
                //set DocDocTypeId field.
                vao.setFieldValue(RoadCompoundField.DOC_DOCTYPE_ID, doc.getDocDocType().getDoctypeId());
                finalResult.add(vao);
            }

            inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
        }
    }

    /**
     * Get Documents for the parent TruckVisitDetails, return the latest one.
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation no document is found for this TruckVisitDetails
     */
    @Override
    public void getLatestDocByTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());
        List docs = Document.findTruckVisitDocByTvGkey(tvGkey);
        if (docs.isEmpty()) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_DOCUMENTS_FOR_TRUCK_VISIT, null);
        }
        // The first document in the finder's order is returned as the latest one. An empty list
        // raises GATE__NO_DOCUMENTS_FOR_TRUCK_VISIT instead.
        populateDocumentVao((Document) docs.get(0), inResponse, printerDriver);
    }

    private void populateDocumentVao(Document inDocument, BizResponse inOutResponse, final PrinterDriverEnum inPrinterDriver) {
        final DocumentType docType = inDocument.getDocDocType();
        ValueObject vao = new ValueObject("Document");
        vao.setFieldValue(RoadField.DOC_PK, inDocument.getDocPk());
        vao.setFieldValue(ArgoField.DOCTYPE_ID, docType.getDoctypeId());
        vao.setFieldValue(RoadField.DOC_DATA, inDocument.getDocData());
        vao.setFieldValue(ArgoField.DOCTYPE_DESCRIPTION, docType.getDoctypeDescription());
        vao.setFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA, inDocument.transformData(inPrinterDriver));
        // A printer is only picked when the thread's user context carries a console. Otherwise the
        // value object has no HW_GKEY.
        Serializable consoleGkey = (((ArgoUserContext) ContextHelper.getThreadUserContext()).getConsoleGkey());
        if (consoleGkey != null) {
            Console console = Console.loadByPrimaryKey(consoleGkey);

            Printer printer = Document.selectPrinter(docType, console);
            if (printer != null) {
                vao.setFieldValue(ArgoField.HW_GKEY, printer.getHwGkey());
            }
        }
        inOutResponse.setResult(vao);
    }

    private void populateTruckVisitDetailsVao(TruckVisitDetails inTvdtls, BizResponse inOutResponse) {
        ValueObject tvVao = inTvdtls.getValueObject();
        //	add transactionCount into tvdtls vao.
        tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_TRANSACTION_COUNT, inTvdtls.getTransactionCount());

        if (inTvdtls.hasTroubleTransaction()) {
            tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_HAS_TROUBLE_TRANSACTION, true);
        } else {
            tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_HAS_TROUBLE_TRANSACTION, false);
        }
        inOutResponse.setResult(tvVao);
    }

    @Override
    public void getDocsByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {

            List docs;
            try {
                DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, tranGkey));
                docs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            } catch (Exception e) {
                // Any failure while querying is reported as a BizFailure carrying the transaction
                // gkey. The original exception is not attached.
                throw new BizFailure(RoadPropertyKeys.GATE__ERROR_WHILE_QUERIENG_FOR_TRAN_DOCS, null, new String[]{String.valueOf(tranGkey)});
            }

            // As with truck visit documents, an empty or null list sets no query result.
            if (docs == null || docs.isEmpty()) {
                return;
            }

            List finalResult = new ArrayList();
            Iterator itr = docs.iterator();
            while (itr.hasNext()) {
                Document doc = (Document) itr.next();
                ValueObject vao = doc.getValueObject();
                //set DocDocTypeId field.
                vao.setFieldValue(RoadCompoundField.DOC_DOCTYPE_ID, doc.getDocDocType().getDoctypeId());
                // Each document is expected to have a transaction here, since the query selects
                // documents by transaction gkey.
                vao.setFieldValue(RoadCompoundField.DOC_TRAN_NBR, doc.getDocTransaction().getTranNbr());
                finalResult.add(vao);
            }

            inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
        }
    }

    public void getTroubleMessagesByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("DocumentMessage").addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_TRANSACTION, tranGkey));
            List docmsgs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            // A null list sets no result, while an empty list still sets an empty query result.
            if (docmsgs != null) {
                List finalResult = new ArrayList();
                Iterator itr = docmsgs.iterator();
                while (itr.hasNext()) {
                    DocumentMessage docmsg = (DocumentMessage) itr.next();
                    ValueObject vao = docmsg.getValueObject();
                    vao.setFieldValue(RoadCompoundField.DOCMSG_TRAN_NBR, docmsg.getDocmsgTransaction().getTranNbr());
                    finalResult.add(vao);
                }
                inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
            }
        }
    }

    public void getMessagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvdtlsGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());


        List allMsgs = new ArrayList();

        //Get the Document objects for the truckvisit.
        DomainQuery dqDoc = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, tvdtlsGkey)).
                addDqPredicate(PredicateFactory.isNull(RoadField.DOC_TRANSACTION));
        for (Document doc : (List<Document>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqDoc)) {
            for (DocumentMessage docmsg : (Set<DocumentMessage>) doc.getDocMessages()) {
                allMsgs.add(docmsg.getValueObject());
            }
        }

        inOutResponse.setQueryResult(new QueryResultImpl(allMsgs));
    }

    public void getImagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey((Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId()));

        List<ValueObject> imageVaos = new ArrayList<ValueObject>();
        for (TruckVisitImage tvimg : (Set<TruckVisitImage>) tvdtls.getTvdtlsImages()) {
            ValueObject vao =
                    tvimg.getValueObject();
            // A missing gate, exchange area or lane on an image gives a null id rather than an
            // exception.
            vao.setFieldValue(RoadCompoundField.TVIMG_GATE_ID,
                    tvimg.getTvimgGate() != null ? tvimg.getTvimgGate().getGateId() : null);
            vao.setFieldValue(RoadCompoundField.TVIMG_EXCHANGE_AREA_ID,
                    tvimg.getTvimgExchangeAreaCaptured() != null ? tvimg.getTvimgExchangeAreaCaptured().getXchareaId() : null);
            vao.setFieldValue(RoadCompoundField.TVIMG_LANE_ID,
                    tvimg.getTvimgLane() != null ? tvimg.getTvimgLane().getLaneId() : null);
            imageVaos.add(vao);
        }

        inOutResponse.setQueryResult(new QueryResultImpl(imageVaos));

    }

    public void getArchivedImagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long arTvGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
        // Without a CVD_GKEY parameter, the key is taken from the request's finder query.
        if (arTvGkey == null) {
            FinderQuery query = (FinderQuery) inRequest.getDataQuery();
            arTvGkey = (Long) query.getQueryPrimaryKey();
        }

        ArchiveTruckVisitDetails artvdtls = (ArchiveTruckVisitDetails)
                Roastery.getHibernateApi().load(ArchiveTruckVisitDetails.class, arTvGkey);

        List<ValueObject> imageVaos = new ArrayList<ValueObject>();
        for (ArchiveTruckVisitImage arTvimg : (Set<ArchiveTruckVisitImage>)
                artvdtls.getArTvdtlsArImages()) {
            imageVaos.add(arTvimg.getValueObject());
        }

        inOutResponse.setQueryResult(new QueryResultImpl(imageVaos));
    }

    /*
     * Checks for a duplicate filter Id with respect to the entity type.
     */
    public void getCheckDuplicateSavedFilterAgainstGivenFilterId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String filterId = (String) inRequest.getParameterValue(RoadBizMetafield.BIZTASK_FILTER_ID.getFieldId());
        String entityId = (String) inRequest.getParameterValue(RoadBizMetafield.ENTITY_NAME.getFieldId());
        // Only ids other than "--" that contain "(" are checked. The id is cut at the first "("
        // and trimmed, so "Gate Filter (admin)" is looked up as "Gate Filter". Ids without "("
        // pass with no query.
        if (!"--".equals(filterId) && filterId.contains("(")) {
            filterId = filterId.substring(0, filterId.indexOf('('));
            filterId = filterId.trim();
            DomainQuery dq = SimpleSavedQuery.getDqSavedQueries(filterId, entityId);
            Serializable[] queryGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
            // One saved query with this id for the entity is accepted. Two or more fail with the
            // trimmed id as the message parameter.
            if (queryGkeys != null && queryGkeys.length > 1) {
                throw new BizFailure(RoadPropertyKeys.DUPLICATE_FILTER_ID_FOUND, null, new String[]{filterId});
            }
        }
    }

    private FieldChanges getFieldChanges(BizRequest inRequest) {
        // Only the first crud operation's changes are used. With none, an empty FieldChanges is
        // returned, so callers can still add fields to it.
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        if (crudIterator.hasNext()) {
            CrudOperation crud = (CrudOperation) crudIterator.next();
            return crud.getFieldChanges();
        }
        return new FieldChanges();
    }

    /**
     * submit a trouble truck transaction
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    @Override
    public void submitTroubleTransaction(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        final RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
        FieldChanges tranChanges = getFieldChanges(inRequest);
        FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        // The request's stage id overwrites any stage id already in the first crud operation's
        // changes.
        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, stageId);
        PrintRequestList printRequests = new PrintRequestList();

        List<UserMessage> errorMsgs = new ArrayList<UserMessage>();
        for (Object key : inRequest.getParameters().keySet()) {
            // Every parameter whose key starts with "TROUBLEMSG-" is passed on as a trouble
            // message. Keys must be Strings and values MetafieldUserMessage, or the casts throw
            // ClassCastException.
            if (((String) key).startsWith("TROUBLEMSG-")) {
                errorMsgs.add((MetafieldUserMessage) inRequest.getParameterValue((String) key));
            }
        }

        TruckTransaction tran = manager.submitTroubleTransaction(null, tranChanges, nonTranChanges, null, null,
                printRequests, errorMsgs, GateClientTypeEnum.CLERK, (List) null);

        CrudResult cr = new CrudResult();
        cr.registerNewInstanceKey(tran.getPrimaryKey());
        inResponse.addCrudResult(cr);

        // The manager fills printRequests. A result is only set when it queued at least one entry.
        if (!printRequests.isEmpty()) {
            final ValueObject vao = new ValueObject("printRequestEntry");
            vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
            inResponse.setResult(vao);
        }

    }

    /**
     * submit a trouble truck visit
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    @Override
    public void submitTroubleTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        final RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
        FieldChanges tranChanges = getFieldChanges(inRequest);
        FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());

        PrintRequestList printRequests = new PrintRequestList();

        List<UserMessage> errorMsgs = new ArrayList<UserMessage>();
        for (Object key : inRequest.getParameters().keySet()) {
            if (((String) key).startsWith("TROUBLEMSG-")) {
                errorMsgs.add((MetafieldUserMessage) inRequest.getParameterValue((String) key));
            }
        }


        // Here the stage id goes to the manager as its own argument and is not written into the
        // field changes.
        TruckVisitDetails tvdls = manager.submitTroubleTruckVisit(tranChanges, null, gateId, stageId, errorMsgs,
                GateClientTypeEnum.CLERK, null);

        CrudResult cr = new CrudResult();
        cr.registerNewInstanceKey(tvdls.getPrimaryKey());
        inResponse.addCrudResult(cr);

        if (!printRequests.isEmpty()) {
            final ValueObject vao = new ValueObject("printRequestEntry");
            vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
            inResponse.setResult(vao);
        }

    }

    @Override
    public void updateLaneStatus(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
        LaneStatusEnum laneStatus = (LaneStatusEnum) inRequest.getParameterValue(ArgoField.LANE_STATUS.getFieldId());
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            List vaos = new ArrayList();
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                // Each lane is loaded and its status changed in the current session. A null or
                // empty key array changes nothing and sets no result.
                GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, inPrimaryKeys[i]);
                lane.setLaneStatus(laneStatus);
                vaos.add(lane.getValueObject());
            }
            inResponse.setQueryResult(new QueryResultImpl(vaos));
        }
    }

    @Override
    public void clearGateLaneTv(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        List vaos = new ArrayList();
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                // The value object is read after clearTruckFromLane has run for that key. A null
                // or empty key array still sets an empty query result.
                Lane lane = Lane.hydrate(inPrimaryKeys[i]);
                rm.clearTruckFromLane(inPrimaryKeys[i]);
                //The lane itself is needed for display, so its value object is added here
                vaos.add(lane.getValueObject());
            }
        }
        inResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    @Override
    public void getGateStageInfoByGkey(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        String stageType = (String) inRequest.getParameterValue(RoadField.STAGE_TYPE.getFieldId());
        Serializable stageGkey = (Serializable) inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
        String gateConfigId = null;
        String gateTranType = null;
        String gateStageId = null;
        String gateBaseType = null;
        if (stageGkey != null) {
            // "Tran" is tested first, so a stage type containing both words is treated as a
            // transaction type.
            if (stageType.contains("Tran")) {
                GateStageTranType gateStageTranType = (GateStageTranType) HibernateApi.getInstance().get(GateStageTranType.class, stageGkey);
                gateBaseType = "Tran Type:";
                gateTranType = gateStageTranType.getBasetypeForm().getId();
                gateConfigId = gateStageTranType.getConfigStage().getStageGateConfig().getGateConfigId();
                gateStageId = gateStageTranType.getConfigStage().getStageId();
            } else if (stageType.contains("Truck")) {
                GateStageTruckVisitType gateStageTruckVisitType = (GateStageTruckVisitType) HibernateApi.getInstance().get(GateStageTruckVisitType.class, stageGkey);
                gateBaseType = "Trk Visit:";
                gateTranType = gateStageTruckVisitType.getBasetypeForm().getId();
                gateConfigId = gateStageTruckVisitType.getConfigStage().getStageGateConfig().getGateConfigId();
                gateStageId = gateStageTruckVisitType.getConfigStage().getStageId();
            }
            // The path opens with "(" and has no closing bracket. gateBaseType already ends in
            // ":", so config G1, stage S1, tran form F gives "(G1->S1->Tran Type::F". When the
            // stage type contains neither "Tran" nor "Truck", every part is null:
            // "(null->null->null:null".
            String configPath = "(" + gateConfigId + "->" + gateStageId + "->" + gateBaseType + ":" + gateTranType;
            inResponse.setAttribute("ConfigPath", configPath);
            inResponse.setAttribute("GateStageId", gateStageId);
        }
    }

    @Override
    public void getGateStageTranType(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        String gateId = (String) inRequest.getParameterValue("gateId");
        String stageId = (String) inRequest.getParameterValue("stageId");
        String subType = (String) inRequest.getParameterValue("subType");
        Gate gate = Gate.findGateById(gateId, true);
        GateConfigStage stage = getStage(gate, stageId);
        // A missing stage and a null type set both raise the same no-tran-type error. An empty set
        // skips it and fails below with the id-specific error instead.
        Set tranTypes = stage != null ? stage.getActiveTransactionTypes() : null;
        if (tranTypes == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST, null, null, stageId);
        }
        Iterator tranTypeItr = tranTypes.iterator();
        GateStageTranType tranType = null;

        while (tranTypeItr.hasNext()) {
            GateStageTranType tranTypeTemp = (GateStageTranType) tranTypeItr.next();
            // There is no break, so when several active types share the form id, the last one in
            // the set's iteration order is kept.
            if (StringUtils.equals(tranTypeTemp.getBasetypeForm().getDformId(), subType)) {
                tranType = tranTypeTemp;
            }
        }
        if (tranType == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID, null, null, subType, stageId);
        }

        ValueObject tranTypeVao = new ValueObject("GateStageTranType");
        tranTypeVao.setFieldValue(RoadField.STAGE_TRANSACTIONS, tranType.getBasetypeForm());

        inOutResponse.setResult(tranTypeVao);
    }

    @Override
    public void getGateStageTVType(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        String gateId = (String) inRequest.getParameterValue("gateId");
        String stageId = (String) inRequest.getParameterValue("stageId");

        Gate gate = Gate.findGateById(gateId, true);
        GateConfigStage stage = getStage(gate, stageId);
        if (stage != null) {
            GateStageTruckVisitType tvType = stage.getStageTruckVisitConfiguration();
            if (tvType == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TV_TYPE_EXIST, null, null, stageId);
            }
            ValueObject tvTypeVao = new ValueObject("GateStageTruckVisitType");
            // The result is registered before the form is added. It is the same object, so the
            // later field still reaches the response. A form without fields leaves the value
            // object empty, and a missing stage sets no result at all.
            inOutResponse.setResult(tvTypeVao);


            if (tvType.getBasetypeForm() != null && tvType.getBasetypeForm().hasFields()) {
                tvTypeVao.setFieldValue(RoadField.STAGE_TRANSACTIONS, tvType.getBasetypeForm());
            }
        }
    }

}
