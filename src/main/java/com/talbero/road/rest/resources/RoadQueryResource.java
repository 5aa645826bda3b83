/*
 * Serves three read-only REST queries under the roadQuery path, each returning chassis data as an
 * XML ChassisDetails bean. Every endpoint follows the same order: check the query parameters, turn
 * the four scope coordinates into a yard gkey through the argoBizFacade bean, then fill a fresh
 * ChassisDetails through the business request rodFindChassisProfileDetails under a yard-scoped
 * system user context. That order matters because both loaders need the yard gkey to build their
 * context. Bad input does not raise an HTTP error; it comes back as a ChassisDetails whose
 * top-level display message carries INVALID_REQUEST. Only a business error during a chassis lookup
 * throws.
 */
package com.talbero.road.rest.resources;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.rest.RestApplicationException;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.rest.beans.ChassisDetails;
import com.talbero.road.rest.beans.ChassisProfileChassisType;
import com.talbero.road.rest.beans.ChassisProfileType;
import com.talbero.road.rest.beans.ChassisType;
import com.talbero.road.rest.beans.DisplayMessageType;
import com.talbero.road.rest.beans.LengthTypeEnum;
import com.talbero.road.rest.beans.ReturnCodeType;
import com.talbero.road.rest.beans.WeightTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Root resource; the method-level paths below are relative to this segment, so a profile request
 * is addressed as roadQuery/chassisProfile.
 */
@Path(RoadQueryResource.GET_ROAD_QUERY)
public class RoadQueryResource {
    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(RoadQueryResource.class);
    /**
     * Constants
     */
    public static final String GET_ROAD_QUERY = "roadQuery";
    /**
     * Sub-path segments for the three GET endpoints, each appended to roadQuery.
     */
    public static final String GET_ROAD_CHASSIS_PROFILE = "chassisProfile";
    public static final String GET_ROAD_CHASSIS = "chassis";
    public static final String GET_ROAD_CHASSIS_DETAILS = "chassisDetails";
    /**
     * Query parameter names shared by all endpoints; every endpoint rejects the request unless all
     * four scope coordinates are non-empty.
     */
    public static final String OPERATOR_ID = "operatorId";
    public static final String COMPLEX_ID = "complexId";
    public static final String FACILITY_ID = "facilityId";
    public static final String YARD_ID = "yardId";
    public static final String TV_GKEY = "tvGkey";
    public static final String TRAN_GKEY = "tranGkey";
    /**
     * chsNbr may be repeated in the query string, and JAX-RS gathers every occurrence into the
     * List parameter of getChassis and getChassisDetails.
     */
    public static final String CHS_NBR = "chsNbr";

    /**
     * This method returns the Chassis Profile for a given truck visit or truck transaction.
     * @param inTvGkey see method parameters
     * @param inTranGkey see method parameters
     * @param inOperatorId see method parameters
     * @param inComplexId see method parameters
     * @param inFacilityId see method parameters
     * @param inYardId see method parameters
     * @return ChassisDetails holding the ChassisProfile
     */
    @GET
    @Path(GET_ROAD_CHASSIS_PROFILE)
    @Produces(MediaType.APPLICATION_XML)
    public ChassisDetails getChassisProfile(@QueryParam(TV_GKEY) String inTvGkey, @QueryParam(TRAN_GKEY) String inTranGkey,
                                                             @QueryParam(OPERATOR_ID) String inOperatorId, @QueryParam(COMPLEX_ID) String inComplexId,
                                                                         @QueryParam(FACILITY_ID) String inFacilityId, @QueryParam(YARD_ID) String inYardId) {
        // String concatenation prints absent parameters as the text null, so the log shows exactly
        // what arrived.
        LOGGER.info("Received RESTful request getChassisProfile for Truck Visit key: " + inTvGkey + "  or TruckTransaction key: " + inTranGkey + " at " +
                "Scope Operator: " + inOperatorId + " Complex: " + inComplexId  + " Facility:" + inFacilityId + " and Yard:" + inYardId);
        // One truck key is enough; an empty string counts the same as a missing parameter, and the
        // request is rejected only when both keys are absent or empty.
        if ((inTvGkey == null || inTvGkey.isEmpty()) && (inTranGkey == null || inTranGkey.isEmpty())) {
            return invalidRequestError("tvGkey and tranGkey parameters are null in request");
        }
        // All four coordinates are needed because findYardGkey resolves the yard from the complete
        // operator/complex/facility/yard path.
        if (inOperatorId == null || inOperatorId.isEmpty() || inComplexId == null || inComplexId.isEmpty()
                || inFacilityId == null || inFacilityId.isEmpty() || inYardId == null || inYardId.isEmpty()) {
            return invalidRequestError(" One or more scope coordinates are null in request");
        }
        // A null result means no yard matches that combination of coordinates, which is reported
        // as an invalid request rather than a server error.
        Serializable yardGkey = findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
        if (yardGkey == null) {
            return invalidRequestError("Yard not found for scope coordinates (" + inOperatorId + "/" + inComplexId + "/" + inFacilityId + "/" +
                    inYardId + ") sent in request");
        }
        ChassisDetails chassisDetails = new ChassisDetails();
        // loadChassisProfile always sets a profile on the bean, holding either the profile data or
        // a PROFILE_NOT_FOUND message, so a successful call never returns an empty profile.
        loadChassisProfile(chassisDetails, inTvGkey, inTranGkey, yardGkey);
        LOGGER.info("Completed RESTful request getChassisProfile for Truck Visit key: " + inTvGkey + "  or TruckTransaction key: " + inTranGkey + " at " +
                "Scope Operator: " + inOperatorId + " Complex: " + inComplexId  + " Facility:" + inFacilityId + " and Yard:" + inYardId);
        return chassisDetails;
    }

    /**
     * This method returns chassis details for Chassis type . For a given list of chassis numbers 
     * we return the associated chassis detail VAO
     * @param inChsNbrs see method parameters
     * @param inOperatorId see method parameters
     * @param inComplexId see method parameters
     * @param inFacilityId see method parameters
     * @param inYardId see method parameters
     * @return ChassisDetails holding the list of Chassis
     */
    @GET
    @Path(GET_ROAD_CHASSIS)
    @Produces(MediaType.APPLICATION_XML)
    public ChassisDetails getChassis(@QueryParam(CHS_NBR) List<String> inChsNbrs, @QueryParam(OPERATOR_ID) String inOperatorId,
                                                          @QueryParam(COMPLEX_ID) String inComplexId, @QueryParam(FACILITY_ID) String inFacilityId, @QueryParam(YARD_ID) String inYardId)  {
        LOGGER.info("Received RESTful request getChassisDetails for Chassis Number: " +  inChsNbrs + "" +
                " at Scope Operator: " + inOperatorId + " Complex: " + inComplexId  + " Facility:" + inFacilityId + " and Yard:" + inYardId);
        // Empty entries are removed before the emptiness check, so chsNbr=&chsNbr= is rejected
        // exactly like a missing parameter; for example ["A1", "", "B2"] becomes ["A1", "B2"].
        inChsNbrs = cleanupChassisList(inChsNbrs);
        boolean hasChassisNbrs = (inChsNbrs != null && !inChsNbrs.isEmpty());
        if (!hasChassisNbrs) {
            return invalidRequestError("chsNbr parameter is null in request.");
        }
        if (inOperatorId == null || inOperatorId.isEmpty() || inComplexId == null || inComplexId.isEmpty()
                || inFacilityId == null || inFacilityId.isEmpty() || inYardId == null || inYardId.isEmpty()) {
            return invalidRequestError(" One or more scope coordinates are null in request");
        }
        // Yard resolution happens only after both checks pass, so malformed requests never reach
        // the facade.
        Serializable yardGkey = findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
        if (yardGkey == null) {
            return invalidRequestError("Yard not found for scope coordinates (" + inOperatorId + "/" + inComplexId + "/" + inFacilityId + "/" +
                    inYardId + ") sent in request");
        }
        ChassisDetails chassisDetails = new ChassisDetails();
        // Produces one ChassisType per remaining number, in request order.
        loadChassisDetails(chassisDetails, inChsNbrs, yardGkey);
        LOGGER.info("Completed RESTful request getChassis. ");
        return chassisDetails;
    }


    /**
     * This method returns the Chassis Profile and Chassis Details for a given tvGkey, tranGkey or chassis Numbers.
     * tvGkey, tranGkey and chsNbr are optional but at least one of them is needed to call this method.- ChassisProfile/Truck Profile or Chassis details
     * @param inTvGkey see method parameters
     * @param inTranGkey see method parameters
     * @param inChsNbrs see method parameters
     * @param inOperatorId see method parameters
     * @param inComplexId see method parameters
     * @param inFacilityId see method parameters
     * @param inYardId see method parameters
     * @return ChassisDetails VAO
     */
    @GET
    @Path(GET_ROAD_CHASSIS_DETAILS)
    @Produces(MediaType.APPLICATION_XML)
    public ChassisDetails getChassisDetails(@QueryParam(TV_GKEY) String inTvGkey, @QueryParam(TRAN_GKEY) String inTranGkey,
                                                               @QueryParam(CHS_NBR) List<String> inChsNbrs, @QueryParam(OPERATOR_ID) String inOperatorId,
                                                               @QueryParam(COMPLEX_ID) String inComplexId, @QueryParam(FACILITY_ID) String inFacilityId,
                                                               @QueryParam(YARD_ID) String inYardId) {
        LOGGER.info("Received RESTful request getChassisDetails for tvGkey:" + inTvGkey + ", tranGkey:" + inTranGkey + " ,Chassis Number: " + inChsNbrs + " at " +
                "Scope Operator: " + inOperatorId + " Complex: " + inComplexId  + " Facility:" + inFacilityId + " and Yard:" + inYardId);
        // Unlike getChassis, this check runs before cleanup, so a list holding only empty strings
        // passes validation and is answered later with CHASSIS_NUMBER_NOT_PROVIDED instead of
        // INVALID_REQUEST.
        boolean hasChassisNbrs = (inChsNbrs != null && !inChsNbrs.isEmpty());
        boolean hasTvGkey = (inTvGkey != null && !inTvGkey.isEmpty());
        boolean hasTranGkey = (inTranGkey != null && !inTranGkey.isEmpty());
        // True when either truck key is present; it decides whether a real profile lookup runs.
        boolean hasTruckGkey = (hasTvGkey || hasTranGkey);
        boolean hasScopeCoordinates = ((inOperatorId != null && !inOperatorId.isEmpty()) && (inComplexId != null && !inComplexId.isEmpty())
                && (inFacilityId != null && !inFacilityId.isEmpty()) && (inYardId != null && !inYardId.isEmpty()));
        // Input Validation
        if (!hasChassisNbrs && !hasTvGkey && !hasTranGkey) {
            return invalidRequestError("tvGkey,tranGkey and chsNbr parameter is null in request.");
        }
        if (!hasScopeCoordinates) {
            return invalidRequestError(" One or more scope coordinates are null in request");
        }
        // Get Yard Gkey
        Serializable yardGkey = findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
        if (yardGkey == null) {
            return invalidRequestError("Yard not found for scope coordinates (" + inOperatorId + "/" + inComplexId + "/" + inFacilityId + "/" +
                    inYardId + ") sent in request");
        }
        // All good with input params, let's prepare for response of VAO
        ChassisDetails chassisDetails = new ChassisDetails();
        // Load ChassisProfile
        if (hasTruckGkey) {
        	// Both raw keys are passed, and loadChassisProfile turns a missing one into 0.
        	loadChassisProfile(chassisDetails,inTvGkey,inTranGkey,yardGkey);
        } else if(StringUtils.isBlank(inTranGkey) && StringUtils.isBlank(inTvGkey)) {
            // Runs when no truck key was sent, which after the check above means chassis numbers
            // were sent. A profile element holding TRUCK_KEYS_NOT_PROVIDED is still added, so
            // clients always find a profile element in a successful response.
            ChassisProfileType chsProfileType = new ChassisProfileType();
            DisplayMessageType msgType = new DisplayMessageType();
            msgType.setMsgID(ReturnCodeType.TRUCK_KEYS_NOT_PROVIDED);
            msgType.setValue("Request has blank tvGkey and tranGkey");
            chsProfileType.setDisplayMsg(msgType);
            chassisDetails.setChassisProfile(chsProfileType);
        }
        // Load Chassis details
        if (hasChassisNbrs) {
        	// Cleanup happens here because validation only tested the raw list; the cleaned list
        	// replaces it for the loader.
        	inChsNbrs = cleanupChassisList(inChsNbrs);
        	if(!inChsNbrs.isEmpty()) {
        		loadChassisDetails(chassisDetails, inChsNbrs, yardGkey);
        	} else {
        		// A placeholder entry with no id carries the message, appended to the bean's own
        		// chassis list, so the response still has one chassis element that explains the
        		// blank input.
        		List<ChassisType> chassisTypeList = chassisDetails.getChassis();
            	ChassisType chassisType = new ChassisType();
            	DisplayMessageType msgType = new DisplayMessageType();
            	msgType.setMsgID(ReturnCodeType.CHASSIS_NUMBER_NOT_PROVIDED);
            	msgType.setValue("Chassis Numbers are blank in request");
            	chassisType.setDisplayMsg(msgType);
            	chassisTypeList.add(chassisType);
        	}
        }
        LOGGER.info("Completed RESTful request getChassisDetails.");
        return chassisDetails;
    }
    
    /**
     * Clean the input chassis list
     * @param inChsNbrs- List<String> -Input Chassis Numbers from Request
     * @return the chassis numbers without empty entries
     */
    private List<String> cleanupChassisList(List<String> inChsNbrs) {
    	// Builds a new list and leaves the input untouched; order and duplicates are kept, so
    	// ["A", "", "A"] yields ["A", "A"] and later two identical lookups.
    	List<String> cleanedList = new ArrayList<String>();
    	for (String chsNbr : inChsNbrs){
    		if (!(chsNbr.isEmpty())) {
    			cleanedList.add(chsNbr);
    		}
    	}
    	return cleanedList;
    }

    /**
     * Get Yard Gkey
     * @param inOperatorId - String - Input operator id from Request
     * @param inComplexId - String - Input complex id from Request
     * @param inFacilityId - String - Input facility id from Request
     * @param inYardId - String - Input yard id from Request
     * @return Serializable - Yard Gkey
     */
    private Serializable findYardGkey(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        // Uses a global-scope system context because the yard, and so a yard scope, is not known
        // until this lookup returns.
        UserContext systemUserContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        IArgoBizFacade argoBizFacade = (IArgoBizFacade)PortalApplicationContext.getBean("argoBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Returns the yard gkey, or null when no yard matches; callers treat null as an invalid
        // request.
        return argoBizFacade.getYardGkeyForYard(systemUserContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
    }

    /**
     * Return inValidRequestError
     *
     * @param inMsg - String - message to display
     * @return ChassisDetails object
     */
    private ChassisDetails invalidRequestError(String inMsg) {
        // The message goes on the top-level bean rather than on a profile or chassis entry, which
        // tells request-level rejections apart from per-item not-found results.
        ChassisDetails chsDetails = new ChassisDetails();
        // No Profile, but add display message
        DisplayMessageType msgType = new DisplayMessageType();
        msgType.setMsgID(ReturnCodeType.INVALID_REQUEST);
        msgType.setValue(inMsg);
        chsDetails.setDisplayMsg(msgType);
        return chsDetails;
    }
    
    
    /**
     * Load ChassisProfile
     *
     * @param inChassisDetails - ChassisDetails-Output ChassisDetails to be filled
     * @param inTvGkey - String - Input tv Gkey from request
     * @param inTranGkey - String -Input Tran Gkey from Request
     * @param inYardGkey - Serializable - Yard Gkey
     */
    private void loadChassisProfile(ChassisDetails inChassisDetails, String inTvGkey,String inTranGkey, Serializable inYardGkey) {
        // Yard-scoped context built from the gkey resolved earlier, so the business lookup runs
        // against that yard.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, inYardGkey);
        BizRequest req = new BizRequest(userContext);
	    // A missing or empty key is sent as 0 rather than null; for example tvGkey "123" with no
	    // tranGkey sends tvGkey=123 and tranGkey=0.
	    Long tvGkey = inTvGkey != null && inTvGkey.length() > 0 ? Long.parseLong(inTvGkey) : 0L;
	    Long tranGkey = inTranGkey != null && inTranGkey.length() > 0 ? Long.parseLong(inTranGkey) : 0L;
	    req.setParameter(RoadField.TRAN_TRUCK_VISIT.getFieldId(), tvGkey);
		req.setParameter(RoadField.TRAN_GKEY.getFieldId(), tranGkey);
	    // The entity name ChassisProfile names the operation and matches the response attribute
	    // read back below.
	    CrudOperation crud = new CrudOperation(null, 5, "ChassisProfile", null, null);
	    req.addCrudOperation(crud);
	    // Both loaders call the same business request name; the CRUD entity name, ChassisProfile
	    // here and Chassis in loadChassisDetails, selects which result comes back.
	    BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindChassisProfileDetails");
	    ValueObject chassisProfileVao = (ValueObject)response.getAttribute("ChassisProfile");
        ChassisProfileType chsProfileType = new ChassisProfileType();
	    // A null value object means no profile was found for these keys and sends control to the
	    // not-found branch.
	    if(chassisProfileVao != null) {
			String chsProfileId = (chassisProfileVao.getFieldAsString(RoadField.CHPRO_ID)) != null ? (chassisProfileVao.getFieldAsString(RoadField.CHPRO_ID)).toString() : null;
	        chsProfileType.setId(chsProfileId);
			String lengthOverAll = (chassisProfileVao.getFieldAsString(RoadField.CHPRO_LENGTH_OVERALL)) != null ? (chassisProfileVao.getFieldAsString(RoadField.CHPRO_LENGTH_OVERALL)).toString() : null;
	        chsProfileType.setOverallLength(lengthOverAll);
	        // Profile length and weight are always labelled metres and kilograms, while chassis
	        // entries from loadChassisDetails use millimetres.
	        chsProfileType.setLengthUnit(LengthTypeEnum.MTR);
			String weightOverall = (chassisProfileVao.getFieldAsString(RoadField.CHPRO_WEIGHT)) != null ? (chassisProfileVao.getFieldAsString(RoadField.CHPRO_WEIGHT)).toString() : null;
	        chsProfileType.setOverallWeight(weightOverall);
	        chsProfileType.setWeightUnit(WeightTypeEnum.KG);
	        ChassisProfileChassisType profileChassis1 = new ChassisProfileChassisType();
	        profileChassis1.setTeu(chassisProfileVao.getFieldAsString(RoadField.CHPRO_CHASSIS1_TEU));
		    // A missing crane flag is reported as false rather than left out.
		    Boolean chassis1Crane = (chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS1_CRANE)) != null ? (Boolean)chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS1_CRANE) : false;
	        profileChassis1.setCrane(chassis1Crane);
	        ChassisProfileChassisType profileChassis2 = new ChassisProfileChassisType();
	        profileChassis2.setTeu(chassisProfileVao.getFieldAsString(RoadField.CHPRO_CHASSIS2_TEU));
		    Boolean chassis2Crane = (chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS2_CRANE)) != null ? (Boolean)chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS2_CRANE) : false;
	        profileChassis2.setCrane(chassis2Crane);
	        ChassisProfileChassisType profileChassis3 = new ChassisProfileChassisType();
	        profileChassis3.setTeu(chassisProfileVao.getFieldAsString(RoadField.CHPRO_CHASSIS3_TEU));
		    Boolean chassis3Crane = (chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS3_CRANE)) != null ? (Boolean)chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS3_CRANE) : false;
	        profileChassis3.setCrane(chassis3Crane);
	        ChassisProfileChassisType profileChassis4 = new ChassisProfileChassisType();
	        profileChassis4.setTeu(chassisProfileVao.getFieldAsString(RoadField.CHPRO_CHASSIS4_TEU));
	        Boolean chassis4Crane = (chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS4_CRANE)) != null ? (Boolean)chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS4_CRANE) : false;
	        profileChassis4.setCrane(chassis4Crane);
	        ChassisProfileChassisType profileChassis5 = new ChassisProfileChassisType();
	        profileChassis5.setTeu(chassisProfileVao.getFieldAsString(RoadField.CHPRO_CHASSIS5_TEU));
	        Boolean chassis5Crane = (chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS5_CRANE)) != null ? (Boolean)chassisProfileVao.getFieldValue(RoadField.CHPRO_CHASSIS5_CRANE) : false;
	        profileChassis5.setCrane(chassis5Crane);
            // All five chassis slots are always appended in order 1 to 5, even when a slot's TEU
            // value is null, so clients can rely on position.
            List<ChassisProfileChassisType> chassisList = chsProfileType.getChassis();
            chassisList.add(profileChassis1);
            chassisList.add(profileChassis2);
            chassisList.add(profileChassis3);
            chassisList.add(profileChassis4);
            chassisList.add(profileChassis5);
            // The keys are echoed as the client sent them, not as parsed, so an absent key stays
            // null in the response instead of 0.
            chsProfileType.setTvGkey(inTvGkey);
	        chsProfileType.setTranGkey(inTranGkey);
            inChassisDetails.setChassisProfile(chsProfileType);
        } else {
        	// Even when nothing was found, the keys are echoed so the client can tell which truck
        	// the PROFILE_NOT_FOUND message refers to.
        	chsProfileType.setTranGkey(inTranGkey);
        	chsProfileType.setTvGkey(inTvGkey);
	        // No Profile, but add display message
	        DisplayMessageType msgType = new DisplayMessageType();
	        msgType.setMsgID(ReturnCodeType.PROFILE_NOT_FOUND);
	        msgType.setValue("Chassis Profile not found for tvGkey:" +inTvGkey+ " and tranGkey:" +inTranGkey);
	        chsProfileType.setDisplayMsg(msgType);
	        inChassisDetails.setChassisProfile(chsProfileType);
        }
    }

    /**
     * Load Chassis details
     *
     * @param inChassisDetails - ChassisDetails-Output ChassisDetails to be filled
     * @param inChsNbrs - List<String> -Input Chassis Numbers from Request
     * @param inYardGkey - Serializable - Yard Gkey
     */
    private void loadChassisDetails(ChassisDetails inChassisDetails, List<String> inChsNbrs, Serializable inYardGkey) {
        // The same yard-scoped context and BizRequest are used for every chassis number in the
        // loop.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, inYardGkey);
        BizRequest req = new BizRequest(userContext);
        // Entries are appended to the list owned by inChassisDetails, one for each requested
        // number, found or not, in request order.
        List<ChassisType> chassisTypeList = inChassisDetails.getChassis();
        for (String chsNbr : inChsNbrs) {
        	// Each iteration overwrites the chassis number parameter on the shared request before
        	// running the lookup.
        	req.setParameter(RoadField.TRAN_CHS_NBR.getFieldId(), chsNbr);
            CrudOperation crud = new CrudOperation(null, 5, "Chassis", null, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodFindChassisProfileDetails");
            // A business error stops the whole request with HTTP 500, so chassis entries already
            // collected for earlier numbers are never returned.
            if (response.hasError()) {
                List<UserMessage> errorMessages = response.getMessages(MessageLevel.SEVERE);
                // Only the first SEVERE message becomes the exception text.
                String errorMsg = errorMessages.get(0).toString();
                throw new RestApplicationException(Response.Status.INTERNAL_SERVER_ERROR, errorMsg);
            }

            ValueObject chassisVao = (ValueObject) response.getAttribute("Chassis");
            if (chassisVao != null) {
            	ChassisType chassisType = new ChassisType();
            	// The id comes from the full equipment id, and height and length are reported in
            	// millimetres.
            	chassisType.setId((chassisVao.getFieldAsString(ArgoRefField.EQ_ID_FULL)).toString());
            	chassisType.setHeight(chassisVao.getFieldAsString(ArgoRefField.EQ_HEIGHT_MM));
            	chassisType.setHeightUnit(LengthTypeEnum.MM);
            	chassisType.setLength(chassisVao.getFieldAsString(ArgoRefField.EQ_LENGTH_MM));
            	chassisType.setLengthUnit(LengthTypeEnum.MM);
            	chassisTypeList.add(chassisType);
            }
            else {
            	ChassisType chassisType = new ChassisType();
            	// The requested number is echoed as the id so the client can match this
            	// CHASSIS_NOT_FOUND entry to its input.
            	chassisType.setId(chsNbr);
            	DisplayMessageType msgType = new DisplayMessageType();
            	msgType.setMsgID(ReturnCodeType.CHASSIS_NOT_FOUND);
            	msgType.setValue("Chassis Details are not found for chsNbr:" +chsNbr);
            	chassisType.setDisplayMsg(msgType);
            	chassisTypeList.add(chassisType);
            }
        }
    }

}
