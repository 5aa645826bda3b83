/*
 * Static helpers through which the road screens call back-end APIs. Each builds a BizRequest from
 * the user context and sets named parameters. Some also add a CrudOperation that names an entity
 * and carries field changes. The request is then run under a named API. Most methods go through
 * the local executeBizRequest, which also passes the response to
 * ArgoDelegate.storeEntitiesOnError. clearTruckFromConsoleLane, fixScan and the populate methods
 * call CrudDelegate.executeBizRequest directly and skip that step. validateGateConfiguration sends
 * no request: it calls the gate configuration facade bean and copies its messages into a new
 * response.
 */
package com.talbero.road.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ArgoDelegate;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.IGateConfigurationBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class RoadDelegate extends CrudDelegate {

    /**
     * Runs rodGetConsoles with no parameters and returns the value object stored under the
     * "Console" key.
     */
    @Nullable
    public static ValueHolder getConsoles(UserContext inUserConext) {
        BizRequest req = new BizRequest(inUserConext);
        BizResponse response = executeBizRequest(req, "rodGetConsoles");
        return response.getValueObject("Console");
    }

    @Nullable
    public static ValueHolder getTruckVisits(UserContext inUserConext) {
        BizRequest req = new BizRequest(inUserConext);
        // Uses the same API name and the same "Console" key as getConsoles, so both methods return
        // the same data.
        BizResponse response = executeBizRequest(req, "rodGetConsoles");
        return response.getValueObject("Console");
    }

    public static BizResponse updateLaneStatus(UserContext inUserConext, Serializable[] inPrimaryKeys, LaneStatusEnum inLaneStatus) {
        BizRequest req = new BizRequest(inUserConext);
        // The whole key array goes in one "lanePrimaryKeys" parameter, so a single request covers
        // several lanes. clearGateLaneTv and resetPedestal use the same parameter name.
        req.setParameter("lanePrimaryKeys", inPrimaryKeys);
        req.setParameter(ArgoField.LANE_STATUS.getFieldId(), inLaneStatus);
        return executeBizRequest(req, "rodUpdateLaneStatus");
    }

    public static BizResponse clearGateLaneTv(UserContext inUserConext, Serializable[] inPrimaryKeys) {
        BizRequest req = new BizRequest(inUserConext);
        req.setParameter("lanePrimaryKeys", inPrimaryKeys);
        return executeBizRequest(req, "rodClearGateLaneTv");
    }

    public static BizResponse resetPedestal(UserContext inUserConext, Serializable[] inPrimaryKeys) {
        BizRequest req = new BizRequest(inUserConext);
        req.setParameter("lanePrimaryKeys", inPrimaryKeys);
        return executeBizRequest(req, "rodResetPedestal");
    }

    public static BizResponse getGateStageInfoByGkey(UserContext inUserConext, String inStageBaseType, Serializable inStageGkey) {
        BizRequest req = new BizRequest(inUserConext);
        req.setParameter(RoadField.STAGE_TYPE.getFieldId(), inStageBaseType);
        req.setParameter(RoadField.STAGE_GKEY.getFieldId(), inStageGkey);
        return executeBizRequest(req, "rodGetGateStageInfoByGkey");
    }

    public static BizResponse getGateStageTranType(UserContext inUserConext, String inGateId, String inStageId, TranSubTypeEnum inSubType) {
        BizRequest req = new BizRequest(inUserConext);
        req.setParameter("gateId", inGateId);
        // The subtype is sent as its key string and is dereferenced here, so a null inSubType
        // throws NullPointerException. The populate methods below send the enum object itself.
        req.setParameter("subType", inSubType.getKey());
        req.setParameter("stageId", inStageId);
        return executeBizRequest(req, "rodGetGateStageTranType");
    }

    public static BizResponse getGateStageTVType(UserContext inUserConext, String inGateId, String inStageId) {
        BizRequest req = new BizRequest(inUserConext);
        req.setParameter("gateId", inGateId);
        req.setParameter("stageId", inStageId);
        return executeBizRequest(req, "rodGetGateStageTVType");
    }

    public static BizResponse getExchangeArea(UserContext inUserContext, String inExchangeAreaId) {
        BizRequest req = new BizRequest(inUserContext);
        req.setParameter("exchangeAreaId", inExchangeAreaId);
        return executeBizRequest(req, "rodGetGateExchangeArea");
    }

    public static BizResponse exportGateConfiguration(UserContext inUserConext, Serializable inPrimaryKey, FieldChanges inFieldChanges, String inEntityName) {
        BizRequest req = new BizRequest(inUserConext);
        // Operation code 1 on the GateConfiguration entity, carrying the caller's field changes;
        // importGateConfiguration builds the same operation.
        CrudOperation crud = new CrudOperation(null, 1, "GateConfiguration", inFieldChanges, null);

        // With a null key, neither the type key nor the entity name is sent; only the crud
        // operation goes out.
        if (inPrimaryKey != null) {
            req.setParameter(RoadField.TYPE_GKEY.getFieldId(), inPrimaryKey);
            req.setParameter(FrameworkBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);
        }

        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodExportGateConfiguration");
    }

    public static BizResponse importGateConfiguration(UserContext inUserConext, FieldChanges inFieldChanges, String inEntityName) {
        BizRequest req = new BizRequest(inUserConext);
        CrudOperation crud = new CrudOperation(null, 1, "GateConfiguration", inFieldChanges, null);
        // Unlike export, the entity name is sent on every call.
        req.setParameter(FrameworkBizMetafield.ENTITY_NAME.getFieldId(), inEntityName);

        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodImportGateConfiguration");
    }

    public static BizResponse validateGateConfiguration(UserContext inUserContext, Serializable inGateConfigGkey, FieldChanges inFieldChanges, String inEntityName) {
        // The facade is looked up by bean name from the portal context on each call.
        IGateConfigurationBizFacade gateConfigBizFacade = (IGateConfigurationBizFacade) PortalApplicationContext.getBean("gateConfigurationBizFacade");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        // A null gate configuration key skips validation, so the returned response carries no
        // messages.
        if (inGateConfigGkey != null) {
            messageCollector = gateConfigBizFacade.validate(inUserContext, messageCollector, inGateConfigGkey, inEntityName, inFieldChanges);
        }
        // The facade's messages go into a fresh BizResponse one at a time. Each is cast to
        // MetafieldUserMessage, so any other message type throws ClassCastException.
        BizResponse bizResponse = new BizResponse();
        for (Object msg : messageCollector.getMessages()) {
            bizResponse.getMessageCollector().appendMessage((MetafieldUserMessage) msg);
        }
        return bizResponse;
    }

    public static BizResponse deleteGateStageTranType(UserContext inUserConext, Serializable inPrimaryKey) {
        BizRequest req = new BizRequest(inUserConext);
        // Each delete helper sends operation code 3 with empty field changes and passes the key as
        // a request parameter. The parameter differs per entity: TYPE_GKEY here, STAGE_GKEY for
        // stages, GATE_CONFIG_GKEY for configurations.
        CrudOperation crud = new CrudOperation(null, 3, "GateStageTranType", new FieldChanges(), null);
        if (inPrimaryKey != null) {
            req.setParameter(RoadField.TYPE_GKEY.getFieldId(), inPrimaryKey);
        }
        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodDeleteGateStageTrantype");
    }

    public static BizResponse getTruckScaleWeight(UserContext inUserConext) {
        BizRequest req = new BizRequest(inUserConext);
        CrudOperation crud = new CrudOperation(null, 5, "GateLane", new FieldChanges(), null);
        // The context must be an ArgoUserContext or the cast throws. The console key is sent only
        // when the context has one.
        ArgoUserContext uc = (ArgoUserContext) inUserConext;

        if (uc.getConsoleGkey() != null) {
            req.setParameter(ArgoField.HW_GKEY.getFieldId(), uc.getConsoleGkey());
        }
        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodGetTruckScaleWeight");
    }

    public static BizResponse deleteGateConfigStage(UserContext inUserConext, Serializable inPrimaryKey) {
        BizRequest req = new BizRequest(inUserConext);
        CrudOperation crud = new CrudOperation(null, 3, "GateConfigStage", new FieldChanges(), null);
        if (inPrimaryKey != null) {
            req.setParameter(RoadField.STAGE_GKEY.getFieldId(), inPrimaryKey);
        }
        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodDeleteGateConfigStage");
    }

    public static BizResponse deleteGateConfiguration(UserContext inUserConext, Serializable inPrimaryKey) {
        BizRequest req = new BizRequest(inUserConext);
        CrudOperation crud = new CrudOperation(null, 3, "GateConfiguration", new FieldChanges(), null);
        if (inPrimaryKey != null) {
            req.setParameter(RoadField.GATE_CONFIG_GKEY.getFieldId(), inPrimaryKey);
        }
        req.addCrudOperation(crud);
        return executeBizRequest(req, "rodDeleteGateConfiguration");
    }

    public static BizResponse clearTruckFromConsoleLane(UserContext inUserContext) {
        BizRequest request = new BizRequest(inUserContext);

        ArgoUserContext uc = (ArgoUserContext) inUserContext;
        // Unlike getTruckScaleWeight, the console key is set even when it is null.
        request.setParameter(ArgoField.HW_GKEY.getFieldId(), uc.getConsoleGkey());

        return CrudDelegate.executeBizRequest(request, "rodClearTruckFromConsoleLane");
    }

    @Nullable
    public static ValueObject populateUnitByCtrNbr(UserContext inUserContext, String inCtrNbr, TranSubTypeEnum inSubType) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_CTR_NBR.getFieldId(), inCtrNbr);
        // The subtype goes in as the enum object, not its key string.
        request.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubType);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodPopulateUnitByCtrNbr");
        return response.getValueObject("Unit");
    }

    @Nullable
    public static BizResponse populateCargoServiceOrderForUnit(UserContext inUserContext, String inUnitId) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_UNIT_ID.getFieldId(), inUnitId);
        return CrudDelegate.executeBizRequest(request, "rodPopulateCargoServiceOrderForUnit");
    }

    @Nullable
    public static BizResponse populateBillsOfLadingForUnit(UserContext inUserContext, String inUnitId) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_UNIT_ID.getFieldId(), inUnitId);
        return CrudDelegate.executeBizRequest(request, "rodPopulateBillsOfLadingForUnit");
    }

    @Nullable
    public static BizResponse populateBillsOfLadingForOrderItem(UserContext inUserContext, Long inServiceOrderItemGkey) {
        BizRequest request = new BizRequest(inUserContext);
        // The service order item key is passed under TRAN_CARGO_SERVICE_ORDER_ITEM.
        request.setParameter(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.getFieldId(), inServiceOrderItemGkey);
        return CrudDelegate.executeBizRequest(request, "rodPopulateBillsOfLadingForOrderItem");
    }

    @Nullable
    public static BizResponse fixScan(UserContext inUserContext, Serializable inLaneGkey, FieldChanges inFieldChanges) {
        BizRequest request = new BizRequest(inUserContext);
        // The lane key travels as a parameter. The edits travel in the crud operation on GateLane,
        // code 2.
        request.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);

        CrudOperation crud = new CrudOperation(null, 2, "GateLane", inFieldChanges, null);
        request.addCrudOperation(crud);

        return CrudDelegate.executeBizRequest(request, "rodFixScan");
    }

    /**
     * Inside this class, unqualified executeBizRequest calls resolve to this static method, which
     * hides the inherited one. After the request runs, the request's user context and the response
     * go to ArgoDelegate.storeEntitiesOnError, and the same response object is returned.
     */
    public static BizResponse executeBizRequest(BizRequest inBizRequest, String inApiName) {
        BizResponse response = CrudDelegate.executeBizRequest(inBizRequest, inApiName);
        ArgoDelegate.storeEntitiesOnError(inBizRequest.getUserContext(), response);
        return response;
    }

    @Nullable
    public static ValueObject populateDetailsByChsNbr(UserContext inUserContext, String inChsNbr, TranSubTypeEnum inSubType) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(), inChsNbr);
        request.setParameter(RoadField.TRAN_SUB_TYPE.getFieldId(), inSubType);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodPopulateDetailsByChsNbr");
        // Although the lookup is by chassis number, the result is read under the same "Unit" key
        // that populateUnitByCtrNbr uses.
        return response.getValueObject("Unit");
    }
}
