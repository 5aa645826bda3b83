/*
 * Exposes road gate operations as web service methods that check required inputs, build a
 * per-request user context from the scope coordinate IDs, and delegate the work to the
 * IRoadWSFacade bean fetched from the portal application context. Most facade-backed methods
 * create an empty response, let the facade fill it in place, and then attach a common response
 * derived from the returned MessageCollector by mapMessageCollector2Schema. When a required input
 * is missing, or any exception is thrown, a method returns a response whose common part holds one
 * translated SEVERE message, built by populateEmptyCommonResponse. getWSUserContext resolves
 * operator, complex, facility and yard inside a persistence transaction, passing its input and
 * result through two instance fields that every call overwrites.
 */
package com.talbero.road.webservice;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.webservice.AbstractWebservice;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.webservice.types.v1_0.ArrayOfContainersWSType;
import com.talbero.road.webservice.types.v1_0.BookingResponseWSType;
import com.talbero.road.webservice.types.v1_0.CallupServiceClientRequestWSType;
import com.talbero.road.webservice.types.v1_0.CallupServiceResponseWSType;
import com.talbero.road.webservice.types.v1_0.ChassisResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.ContainerWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.MessageCollectorType;
import com.talbero.road.webservice.types.v1_0.MessageType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ResponseType;
import com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

/**
 * Road host web service that delegates its requests to the road web service facade.
 */
@Deprecated
public class RoadHostServices extends AbstractWebservice implements IRoadHostServices {

    /**
     * Status code for severe outcomes; it is set both by the error responses built here and by
     * mapMessageCollector2Schema when the collector holds a SEVERE message, alongside the "2" and
     * "1" codes that method uses for warnings and info.
     */
    private static final String ERROR = "3";
    /**
     * Status code used when a collector has no severe, warning or info message;
     * populateEmptyCommonResponse also uses it as the message text of a non-error entry.
     */
    private static final String SUCCESS = "0";

    /**
     * {@inheritDoc}
     */
    @Override
    public ContainerResponseWSType resolveContainer(ScopeCoordinateIdsWsType inScopeCoordinates, String inTranSubType, String inCtrNbr, Boolean inShowActiveOnly) {
        // The whole body sits in the try, so a failure in the facade lookup, the user context
        // resolution or the facade call itself becomes a WS__SYSTEM_ERROR response instead of
        // propagating to the web service layer.
        try {
            // Only the container number is required; the transaction subtype and the active-only
            // flag are forwarded to the facade even when null.
            if (inCtrNbr == null) {
                return emptyCtrResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inScopeCoordinates));
            }

            // The facade is looked up by bean name on every call rather than held in a field.
            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // Passed to the facade as an in-out argument: the facade writes the container data
            // into it and reports problems through the returned collector.
            ContainerResponseWSType inOutCtrResponse = new ContainerResponseWSType();
            MessageCollector messages = bizFacade.resolveContainer(getWSUserContext(inScopeCoordinates), inTranSubType, inCtrNbr, inShowActiveOnly, inOutCtrResponse);
            // This must come after the facade call, because the status and messages are known only
            // once the collector has been returned.
            inOutCtrResponse.setCommonResponse(mapMessageCollector2Schema(messages));
            return inOutCtrResponse;
        } catch (Exception e) {
            // The exception message becomes the single parameter of the translated system error
            // text, so a null message is passed through as a null parameter.
            return emptyCtrResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inScopeCoordinates));
        }
    }

    /**
     * Returns an empty container element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty container element.
     */
    private ContainerResponseWSType emptyCtrResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        ContainerResponseWSType ctrRespWSType = new ContainerResponseWSType();
        ArrayOfContainersWSType arrayOfCtrs = new ArrayOfContainersWSType();
        ContainerWSType ctr = new ContainerWSType();
        ContainerWSType[] ctrWSTypeArray = new ContainerWSType[1];
        ctrWSTypeArray[0] = ctr;
        arrayOfCtrs.setContainers(ctrWSTypeArray);
        // The caller gets the common response from populateEmptyCommonResponse, carrying status
        // "3" and one SEVERE message for the given key.
        ctrRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return ctrRespWSType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubmitTransactionResponseWSType submitTransaction(ScopeCoordinateIdsWsType inScopeCoordinates, SubmitTransactionRequestWSType inRequest) {
        try {
            // The request, gate ID, transaction type, stage ID and truck transaction must all be
            // present; a null request short-circuits the chain before any getter is called on it.
            if (inRequest == null || inRequest.getGateId() == null || inRequest.getTranWSType() == null ||
                new Long(inRequest.getTruckVisitId()) == null || inRequest.getStageId() == null ||
                inRequest.getTruckTransaction() == null) {
                return emptySubmitTransactionResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inScopeCoordinates));
            }
            // Filled by the facade in place; its truck transaction part is whatever the facade
            // sets.
            SubmitTransactionResponseWSType inOutResponse = new SubmitTransactionResponseWSType();

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // The whole request object is handed to the facade, which reads the visit, stage and
            // transaction fields from it.
            MessageCollector msgCollector = bizFacade.submitTransaction(getWSUserContext(inScopeCoordinates), inRequest, inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(msgCollector));
            return inOutResponse;
        } catch (Exception e) {
            return emptySubmitTransactionResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inScopeCoordinates));
        }
    }

    /**
     * Returns an empty Submit Transaction element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty submit transaction element.
     */
    private SubmitTransactionResponseWSType emptySubmitTransactionResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        SubmitTransactionResponseWSType stRespWSType = new SubmitTransactionResponseWSType();
        stRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        // The error response also carries an empty truck transaction object, so a client reading
        // that part of a failed submission finds a non-null value.
        stRespWSType.setTruckTransactionWSType(new TruckTransactionResponseWSType());
        return stRespWSType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChassisResponseWSType resolveChassis(ScopeCoordinateIdsWsType inCoordinates, String inTranSubWSType, String inChsNbr) {
        return new ChassisResponseWSType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookingResponseWSType resolveBooking(ScopeCoordinateIdsWsType inCoordinates, String inBookingNbr) {
        return new BookingResponseWSType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateTruckVisitResponseWSType createTruckVisit(ScopeCoordinateIdsWsType inCoordinates,
                                                           String inGateId,
                                                           String inDriverId,
                                                           String inTruckLicNbr,
                                                           String inDriverCardNumber,
                                                           String inTruckAeiTagNbr,
                                                           String inTruckBATNbr) {
        try {
            // Only gate and driver are required; licence number, driver card, AEI tag and BAT
            // number are forwarded as given, null or not.
            if (inGateId == null || inDriverId == null) {
                return emptyCreateTruckVisitResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inCoordinates));
            }

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            CreateTruckVisitResponseWSType inOutCtvResponse = new CreateTruckVisitResponseWSType();
            // Arguments go to the facade in the same order as this method's parameters, followed
            // by the response for the facade to fill.
            MessageCollector messages = bizFacade.createTruckVisit(getWSUserContext(inCoordinates),
                                                                   inGateId,
                                                                   inDriverId,
                                                                   inTruckLicNbr,
                                                                   inDriverCardNumber,
                                                                   inTruckAeiTagNbr,
                                                                   inTruckBATNbr,
                                                                   inOutCtvResponse);
            inOutCtvResponse.setCommonResponse(mapMessageCollector2Schema(messages));
            return inOutCtvResponse;
        } catch (Exception e) {
            return emptyCreateTruckVisitResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * Returns an empty create truck visit element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty create truck visit element.
     */
    private CreateTruckVisitResponseWSType emptyCreateTruckVisitResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        CreateTruckVisitResponseWSType ctvRespWSType = new CreateTruckVisitResponseWSType();
        ctvRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return ctvRespWSType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadTruckVisitResponseWSType readTruckVisit(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId) {
        try {
            // The visit ID is a primitive long and cannot be null, so 0 is the value treated as
            // missing; for example an ID of 0 yields a WS__INVALID_REQUEST response and the facade
            // is never called.
            if (inTruckVisitId == 0) {
                return emptyReadTruckVisitResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inCoordinates));
            }

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            ReadTruckVisitResponseWSType inOutResponse = new ReadTruckVisitResponseWSType();
            // The facade fills inOutResponse with the visit data; only the common response is set
            // here.
            MessageCollector messages = bizFacade.readTruckVisit(getWSUserContext(inCoordinates), inTruckVisitId, inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(messages));
            return inOutResponse;
        } catch (Exception e) {
            return emptyReadTruckVisitResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * Returns an empty read truck visit element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty read truck visit element.
     */
    private ReadTruckVisitResponseWSType emptyReadTruckVisitResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        ReadTruckVisitResponseWSType readRespWSType = new ReadTruckVisitResponseWSType();
        readRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return readRespWSType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseType submitStageDone(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId, String inGateId, String inStageId) {
        try {
            // All three inputs are required, with 0 standing for a missing visit ID as in
            // readTruckVisit.
            if (inTruckVisitId == 0 || inStageId == null || inGateId == null) {
                // The two-argument overload passes no message parameters, so the invalid-request
                // text is translated without substitutions.
                return populateEmptyCommonResponse(RoadPropertyKeys.WS__INVALID_REQUEST, getWSUserContext(inCoordinates));
            }

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // The facade takes the stage ID before the gate ID, the reverse of this method's
            // parameter order, so both must be kept aligned when either signature changes.
            MessageCollector messages = bizFacade.submitStageDone(getWSUserContext(inCoordinates), inStageId, inGateId, inTruckVisitId);
            // No payload object exists for this operation; the mapped common response is itself
            // the result.
            return mapMessageCollector2Schema(messages);
        } catch (Exception e) {
            return populateEmptyCommonResponse(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseType cancelTruckVisit(ScopeCoordinateIdsWsType inCoordinates, long inTruckVisitId) {
        try {
            // A visit ID of 0 is rejected before any facade lookup.
            if (inTruckVisitId == 0) {
                return populateEmptyCommonResponse(RoadPropertyKeys.WS__INVALID_REQUEST, getWSUserContext(inCoordinates));
            }

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // Only the collector comes back from the facade, and it becomes the whole response.
            MessageCollector messages = bizFacade.cancelTruckVisit(getWSUserContext(inCoordinates), inTruckVisitId);
            return mapMessageCollector2Schema(messages);
        } catch (Exception e) {
            return populateEmptyCommonResponse(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseType cancelTruckTransaction(ScopeCoordinateIdsWsType inCoordinates, long inTruckTransactionId) {
        try {
            // A transaction ID of 0 counts as missing, matching the visit ID checks above.
            if (inTruckTransactionId == 0) {
                return populateEmptyCommonResponse(RoadPropertyKeys.WS__INVALID_REQUEST, getWSUserContext(inCoordinates));
            }

            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            MessageCollector messages = bizFacade.cancelTruckTransaction(getWSUserContext(inCoordinates), inTruckTransactionId);
            return mapMessageCollector2Schema(messages);
        } catch (Exception e) {
            return populateEmptyCommonResponse(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeliveryOrderLovResponseWSType deliveryOrderLov(ScopeCoordinateIdsWsType inCoordinates, String inTruckingCompanyId) {
        try {
            // The trucking company ID is the only required input.
            if (inTruckingCompanyId == null) {
                return emptyDeliveryOrderLovResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inCoordinates));
            }
            DeliveryOrderLovResponseWSType inOutResponse = new DeliveryOrderLovResponseWSType();
            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // The facade fills the delivery order list into inOutResponse.
            MessageCollector messages = bizFacade.deliveryOrderLov(getWSUserContext(inCoordinates), inTruckingCompanyId, inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(messages));

            return inOutResponse;
        } catch (Exception e) {
            return emptyDeliveryOrderLovResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeliveryOrderItemLovResponseWSType deliveryOrderItemLov(ScopeCoordinateIdsWsType inCoordinates,
                                                                   String inTruckingCompanyId,
                                                                   String inEqLength,
                                                                   String inVesselVisitRef,
                                                                   boolean inRemoveFullBookings) {
        try {
            // Only the trucking company ID is checked; equipment length and vessel visit reference
            // may be null.
            if (inTruckingCompanyId == null) {
                return emptyDeliveryOrderItemLovResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inCoordinates));
            }
            DeliveryOrderItemLovResponseWSType inOutResponse = new DeliveryOrderItemLovResponseWSType();
            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // The remove-full-bookings flag is a primitive, so it always reaches the facade as
            // true or false.
            MessageCollector messages = bizFacade.deliveryOrderItemLov(getWSUserContext(inCoordinates),
                                                                       inTruckingCompanyId,
                                                                       inEqLength,
                                                                       inVesselVisitRef,
                                                                       inRemoveFullBookings,
                                                                       inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(messages));

            return inOutResponse;
        } catch (Exception e) {
            return emptyDeliveryOrderItemLovResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * Returns an empty delivery order LOV element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty delivery order LOV element.
     */
    private DeliveryOrderLovResponseWSType emptyDeliveryOrderLovResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        // On error only the common response is set; the list part of the response is left as the
        // new object holds it.
        DeliveryOrderLovResponseWSType dlvryRespWSType = new DeliveryOrderLovResponseWSType();
        dlvryRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return dlvryRespWSType;
    }

    /**
     * Returns an empty delivery order item LOV element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty delivery order item LOV element.
     */
    private DeliveryOrderItemLovResponseWSType emptyDeliveryOrderItemLovResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        DeliveryOrderItemLovResponseWSType dlvryRespWSType = new DeliveryOrderItemLovResponseWSType();
        dlvryRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return dlvryRespWSType;
    }

    /**
     * Returns an empty trucking company LOV element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty trucking company element.
     */
    private TruckingCompanyLovResponseWSType emptyTruckingCompanyLovResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        // Used only by truckingCompanyLov's exception path, since that method has no
        // invalid-request check.
        TruckingCompanyLovResponseWSType trkcRespWSType = new TruckingCompanyLovResponseWSType();
        trkcRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return trkcRespWSType;
    }

    /**
     * Builds a common response for the given error key without message parameters.
     */
    private ResponseType populateEmptyCommonResponse(PropertyKey inErrorKey, UserContext inUserContext) {
        // Delegates with null parameters, so the translated text has no substitutions.
        return populateEmptyCommonResponse(inErrorKey, null, inUserContext);
    }

    /**
     * Builds a common response holding a single message: the translated error if inErrorKey is set, else a success entry.
     */
    private ResponseType populateEmptyCommonResponse(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        // The status is set only on the error branch; with a null key the response keeps whatever
        // default status ResponseType has.
        ResponseType commonResp = new ResponseType();
        if (inErrorKey != null) {
            commonResp.setStatus(ERROR);
        }
        // The collector always holds exactly one message, whichever branch is taken.
        MessageCollectorType messages = new MessageCollectorType();
        MessageType[] msgWSTypes = new MessageType[1];
        MessageType msg = new MessageType();
        if (inErrorKey != null) {
            // Translation goes through retrieveEnglishMessage, so the text follows the user
            // context's locale; for WS__SYSTEM_ERROR the exception message is substituted from
            // inParams.
            msg.setMessage(retrieveEnglishMessage(inErrorKey, inParams, inUserContext));
            // The numeric severity value is sent as a string, matching the format
            // mapMessageCollector uses for facade messages.
            msg.setSeverityLevel(MessageLevel.SEVERE.getValue() + "");
        } else {
            // The non-error entry carries the success code as its text at INFO level.
            msg.setMessage(SUCCESS);
            msg.setSeverityLevel(MessageLevel.INFO.getValue() + "");
        }
        msgWSTypes[0] = msg;
        messages.setMessages(msgWSTypes);
        commonResp.setMessageCollector(messages);
        // Query results are cleared explicitly, so a client never receives result data alongside
        // an error.
        commonResp.setQueryResults(null);

        return commonResp;
    }

    /**
     * Returns the description of the passed in PropertyKey in the user's locale
     * @param inPropertyKey key to resolve message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return description of the passed in PropertyKey
     */
    public static String retrieveEnglishMessage(PropertyKey inPropertyKey, Object[] inParams, UserContext inUserContext) {
        // The translator provider is looked up by bean name on every call.
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        // The translator is chosen by the user context's locale, not a fixed English one; a null
        // user context throws a NullPointerException here.
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(inUserContext.getUserLocale());
        // The params are substituted into the message looked up for the key.
        return messageTranslator.getMessage(inPropertyKey, inParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResponseType callupServiceClient(ScopeCoordinateIdsWsType inCoordinates, CallupServiceClientRequestWSType inReq) {
        return new ResponseType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CallupServiceResponseWSType callupService(ScopeCoordinateIdsWsType inCoordinates, String inGateId, String inLaneClass) {
        try {
            // Only the gate ID is required; the lane class is forwarded as given.
            if (inGateId == null) {
                return emptyCallupServiceResponseElement(RoadPropertyKeys.WS__INVALID_REQUEST, null, getWSUserContext(inCoordinates));
            }
            CallupServiceResponseWSType inOutResponse = new CallupServiceResponseWSType();
            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            // The facade fills inOutResponse with the call-up result for the gate and lane class.
            MessageCollector messages = bizFacade.callupService(getWSUserContext(inCoordinates), inGateId, inLaneClass, inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(messages));

            return inOutResponse;
        } catch (Exception e) {
            return emptyCallupServiceResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * Returns an empty callup service element based on the inErrorKey.
     * @param inErrorKey key to resolve error message from
     * @param inParams optional parameters to include in the error message
     * @param inUserContext user context to resolve message from
     * @return Empty callup service element.
     */
    private CallupServiceResponseWSType emptyCallupServiceResponseElement(PropertyKey inErrorKey, Object[] inParams, UserContext inUserContext) {
        CallupServiceResponseWSType callupRespWSType = new CallupServiceResponseWSType();
        // The returned element carries status "3" and one translated SEVERE message.
        callupRespWSType.setCommonResponse(populateEmptyCommonResponse(inErrorKey, inParams, inUserContext));
        return callupRespWSType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TruckingCompanyLovResponseWSType truckingCompanyLov(ScopeCoordinateIdsWsType inCoordinates,
                                                               String inDriverId,
                                                               String inTruclLicNbr,
                                                               String inDriverCardNbr,
                                                               String inTruckAeiTagNbr) {
        try {
            // No input is checked here; every argument, null or not, is forwarded to the facade,
            // so the only error path is the exception handler.
            TruckingCompanyLovResponseWSType inOutResponse = new TruckingCompanyLovResponseWSType();
            IRoadWSFacade bizFacade = (IRoadWSFacade) PortalApplicationContext.getBean("roadWSFacade");
            MessageCollector messages = bizFacade.truckingCompanyLov(getWSUserContext(inCoordinates),
                                                                     inDriverId,
                                                                     inTruclLicNbr,
                                                                     inDriverCardNbr,
                                                                     inTruckAeiTagNbr,
                                                                     inOutResponse);
            inOutResponse.setCommonResponse(mapMessageCollector2Schema(messages));

            return inOutResponse;
        } catch (Exception e) {
            // Any exception, including one thrown while resolving the user context, lands here
            // with its message as the single parameter.
            return emptyTruckingCompanyLovResponseElement(RoadPropertyKeys.WS__SYSTEM_ERROR, new String[]{e.getMessage()}, getWSUserContext(inCoordinates));
        }
    }

    /**
     * Returns the user context that the web service should be executed in
     * @param inScopeCoordinates set the scope coordinate the webservice should be executed in
     * @return the user context that the web service should be executed in
     */
    private UserContext getWSUserContext(ScopeCoordinateIdsWsType inScopeCoordinates) {
        // The IDs are stored in a field so the anonymous callback below can read them; the
        // callback writes its result back into _scopeCoordinates, so both fields hold the values
        // of the most recent call.
        _wsScopeCoordinates = inScopeCoordinates;
        // The lookup transaction runs under the service's own user context, before any scoped
        // context exists.
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());

        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Each lookup after the operator is scoped to the entity found one level up, so a
                // complex is searched within the found operator, a facility within that complex,
                // and a yard within that facility.
                Operator opr = Operator.findOperator(_wsScopeCoordinates.getOperatorId());
                Complex cpx = Complex.findComplex(_wsScopeCoordinates.getComplexId(), opr);
                Facility fcy = Facility.findFacility(_wsScopeCoordinates.getFacilityId(), cpx);
                Yard yard = Yard.findYard(_wsScopeCoordinates.getYardId(), fcy);
                // The array always has four positions in operator, complex, facility, yard order;
                // any entity not found leaves null in its position instead of shortening the
                // array.
                _scopeCoordinates = new ScopeCoordinates(new Serializable[]{
                        (opr != null) ? opr.getPrimaryKey() : null,
                        (cpx != null) ? cpx.getPrimaryKey() : null,
                        (fcy != null) ? fcy.getPrimaryKey() : null,
                        (yard != null) ? yard.getPrimaryKey() : null
                });
            }
        });

        // The new context copies the service user's key and ID but takes its scope from the
        // coordinates resolved in the transaction.
        UserContext wsUser = this.getUserContext();
        UserContext uc = UserContextUtils.createUserContext(wsUser.getUserKey(),
                                                            wsUser.getUserId(),
                                                            _scopeCoordinates);
        // Copying the security session ID keeps the scoped context tied to the caller's session.
        uc.setSecuritySessionId(wsUser.getSecuritySessionId());
        return uc;
    }

    /**
     * Transforms MessageCollector to ResponseType
     * @param inMessageCollector MessageCollector containing errors
     * @return ResponseType
     */
    public static ResponseType mapMessageCollector2Schema(MessageCollector inMessageCollector) {
        // A null collector gives a bare ResponseType with no status, description or messages.
        if (inMessageCollector == null) {
            return new ResponseType();
        }
        ResponseType responseType = new ResponseType();
        // The highest severity present decides the status; for example a collector holding one
        // WARNING and one INFO message yields status "2" with the warning description, because the
        // SEVERE check fails and the WARNING check succeeds first.
        if (inMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
            responseType.setStatus(ERROR);
            responseType.setStatusDescription("Severe errors occurred, check message.");
        } else if (inMessageCollector.containsMessageLevel(MessageLevel.WARNING)) {
            responseType.setStatus("2");
            responseType.setStatusDescription("Warning occurred, check message.");
        } else if (inMessageCollector.containsMessageLevel(MessageLevel.INFO)) {
            responseType.setStatus("1");
            responseType.setStatusDescription("Information sent, check message.");
        } else {
            // Reached when the collector holds no message at any of the three checked levels,
            // including when it is empty.
            responseType.setStatus(SUCCESS);
            responseType.setStatusDescription("Successful");
        }

        MessageCollectorType messageCollectorType = new MessageCollectorType();
        // Copies the individual messages into the schema collector; the status set above does not
        // depend on this step.
        mapMessageCollector(inMessageCollector, messageCollectorType);

        responseType.setMessageCollector(messageCollectorType);
        return responseType;
    }

    /**
     * Transforms a MessageCollector to a MessageCollectorType
     * @param inMessageCollector MessageCollector object
     * @param inMessageCollectorType MessageCollectorType object
     */
    private static void mapMessageCollector(MessageCollector inMessageCollector, MessageCollectorType inMessageCollectorType) {
        // An empty collection leaves the schema collector without a messages array rather than
        // with a zero-length one.
        Collection messageCollection = inMessageCollector.getMessages();
        if (!messageCollection.isEmpty()) {
            // The array is sized to the collection, and indexer advances once per element, so
            // every slot is filled in iteration order.
            MessageType[] messageTypes = new MessageType[messageCollection.size()];
            int indexer = 0;
            for (Iterator itr = messageCollection.iterator(); itr.hasNext();) {
                // Each message is cast to MetafieldUserMessage; any other element type throws
                // ClassCastException, which the calling service methods turn into a system error
                // response.
                MetafieldUserMessage metafieldUserMessage = (MetafieldUserMessage) itr.next();
                MessageType messageType = new MessageType();
                // The severity's numeric value is sent as a string, the same format
                // populateEmptyCommonResponse uses.
                messageType.setSeverityLevel(metafieldUserMessage.getSeverity().getValue() + "");
                // Translation uses the system user context, so facade messages follow that
                // context's locale rather than the requesting user's, unlike the errors built
                // through retrieveEnglishMessage.
                ITranslationContext translator = TranslationUtils.getTranslationContext(UserContextUtils.getSystemUserContext());
                // The message key and its parameters come from the facade's message, so
                // substitutions are made here, at mapping time.
                String messageText = translator.getMessageTranslator().getMessage(metafieldUserMessage.getMessageKey(), metafieldUserMessage.getParms());
                messageType.setMessage(messageText);
                messageTypes[indexer++] = messageType;
            }
            // Set only when at least one message exists.
            inMessageCollectorType.setMessages(messageTypes);
        }
    }

    /**
     * Holds the scope resolved by the last getWSUserContext call; it is written inside the
     * persistence callback and read right after it.
     */
    private ScopeCoordinates _scopeCoordinates = null;
    /**
     * Holds the scope coordinate IDs of the last getWSUserContext call so the anonymous callback
     * can read them.
     */
    private ScopeCoordinateIdsWsType _wsScopeCoordinates;
}
