// Stand-in for the host platform's ArgoField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoField {

    MetafieldId CPX_OPERATOR = MetafieldIdFactory.valueOf("cpxOperator");
    MetafieldId CVD_CV = MetafieldIdFactory.valueOf("cvdCv");
    MetafieldId CVD_DATA_SOURCE = MetafieldIdFactory.valueOf("cvdDataSource");
    MetafieldId CVD_E_T_A = MetafieldIdFactory.valueOf("cvdETA");
    MetafieldId CVD_E_T_D = MetafieldIdFactory.valueOf("cvdETD");
    MetafieldId CVD_GKEY = MetafieldIdFactory.valueOf("cvdGkey");
    MetafieldId CVD_IN_CALL_NUMBER = MetafieldIdFactory.valueOf("cvdInCallNumber");
    MetafieldId CVD_ITINERARY = MetafieldIdFactory.valueOf("cvdItinerary");
    MetafieldId CVD_OUT_CALL_NUMBER = MetafieldIdFactory.valueOf("cvdOutCallNumber");
    MetafieldId CVD_SERVICE = MetafieldIdFactory.valueOf("cvdService");
    MetafieldId CVD_TIME_FIRST_AVAILABILITY = MetafieldIdFactory.valueOf("cvdTimeFirstAvailability");
    MetafieldId CV_A_T_A = MetafieldIdFactory.valueOf("cvATA");
    MetafieldId CV_CARRIER_MODE = MetafieldIdFactory.valueOf("cvCarrierMode");
    MetafieldId CV_CVD = MetafieldIdFactory.valueOf("cvCvd");
    MetafieldId CV_FACILITY = MetafieldIdFactory.valueOf("cvFacility");
    MetafieldId CV_GKEY = MetafieldIdFactory.valueOf("cvGkey");
    MetafieldId CV_ID = MetafieldIdFactory.valueOf("cvId");
    MetafieldId CV_NEXT_FACILITY = MetafieldIdFactory.valueOf("cvNextFacility");
    MetafieldId CV_OPERATOR = MetafieldIdFactory.valueOf("cvOperator");
    MetafieldId CV_VISIT_NBR = MetafieldIdFactory.valueOf("cvVisitNbr");
    MetafieldId CV_VISIT_PHASE = MetafieldIdFactory.valueOf("cvVisitPhase");
    MetafieldId DOCTYPE_DESCRIPTION = MetafieldIdFactory.valueOf("doctypeDescription");
    MetafieldId DOCTYPE_ID = MetafieldIdFactory.valueOf("doctypeId");
    MetafieldId DOCTYPE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("doctypeLifeCycleState");
    MetafieldId DOCTYPE_USAGE = MetafieldIdFactory.valueOf("doctypeUsage");
    MetafieldId EMAPP_METAFIELD = MetafieldIdFactory.valueOf("emappMetafield");
    MetafieldId EMAPP_NEGATED = MetafieldIdFactory.valueOf("emappNegated");
    MetafieldId EMAPP_NEXT_PREDICATE = MetafieldIdFactory.valueOf("emappNextPredicate");
    MetafieldId EMAPP_SUB_PREDICATE = MetafieldIdFactory.valueOf("emappSubPredicate");
    MetafieldId EMAPP_UI_VALUE = MetafieldIdFactory.valueOf("emappUiValue");
    MetafieldId EMAPP_VALUE = MetafieldIdFactory.valueOf("emappValue");
    MetafieldId EMAPP_VERB = MetafieldIdFactory.valueOf("emappVerb");
    MetafieldId ENSET_NAME = MetafieldIdFactory.valueOf("ensetName");
    MetafieldId FCY_COMPLEX = MetafieldIdFactory.valueOf("fcyComplex");
    MetafieldId FCY_ID = MetafieldIdFactory.valueOf("fcyId");
    MetafieldId FCY_IS_NON_OPERATIONAL = MetafieldIdFactory.valueOf("fcyIsNonOperational");
    MetafieldId FCY_ROUTING_POINT = MetafieldIdFactory.valueOf("fcyRoutingPoint");
    MetafieldId HWCONSOLE_ID_EXTERNAL = MetafieldIdFactory.valueOf("hwconsoleIdExternal");
    MetafieldId HWCONSOLE_MAC_ADDRESS = MetafieldIdFactory.valueOf("hwconsoleMacAddress");
    MetafieldId HW_GKEY = MetafieldIdFactory.valueOf("hwGkey");
    MetafieldId HW_HOST_ADDRESS = MetafieldIdFactory.valueOf("hwHostAddress");
    MetafieldId HW_ID = MetafieldIdFactory.valueOf("hwId");
    MetafieldId HW_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("hwLifeCycleState");
    MetafieldId HW_LOCATION = MetafieldIdFactory.valueOf("hwLocation");
    MetafieldId LANE_ASSIGNMENT_PRIORITY = MetafieldIdFactory.valueOf("laneAssignmentPriority");
    MetafieldId LANE_ASSIGNMENT_TIME = MetafieldIdFactory.valueOf("laneAssignmentTime");
    MetafieldId LANE_CARRIER_VISIT = MetafieldIdFactory.valueOf("laneCarrierVisit");
    MetafieldId LANE_CLEARANCE_DELAY_SECS = MetafieldIdFactory.valueOf("laneClearanceDelaySecs");
    MetafieldId LANE_DESCRIPTION = MetafieldIdFactory.valueOf("laneDescription");
    MetafieldId LANE_GKEY = MetafieldIdFactory.valueOf("laneGkey");
    MetafieldId LANE_GOS_TV_KEY = MetafieldIdFactory.valueOf("laneGosTvKey");
    MetafieldId LANE_HAS_LOOP_DETECTOR = MetafieldIdFactory.valueOf("laneHasLoopDetector");
    MetafieldId LANE_ID = MetafieldIdFactory.valueOf("laneId");
    MetafieldId LANE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("laneLifeCycleState");
    MetafieldId LANE_PEDESTAL_ID = MetafieldIdFactory.valueOf("lanePedestalId");
    MetafieldId LANE_SCAN_SET = MetafieldIdFactory.valueOf("laneScanSet");
    MetafieldId LANE_STATUS = MetafieldIdFactory.valueOf("laneStatus");
    MetafieldId LANE_TRUCK_STATUS = MetafieldIdFactory.valueOf("laneTruckStatus");
    MetafieldId OPR_GKEY = MetafieldIdFactory.valueOf("oprGkey");
    MetafieldId OPR_ID = MetafieldIdFactory.valueOf("oprId");
    MetafieldId POS_BIN = MetafieldIdFactory.valueOf("posBin");
    MetafieldId SCAN_GKEY = MetafieldIdFactory.valueOf("scanGkey");
    MetafieldId SCAN_SET_ID = MetafieldIdFactory.valueOf("scanSetId");
    MetafieldId SEQ_ID = MetafieldIdFactory.valueOf("seqId");
    MetafieldId SEQ_TOPOLOGY_GKEY = MetafieldIdFactory.valueOf("seqTopologyGkey");
    MetafieldId WSLOG_DATA01 = MetafieldIdFactory.valueOf("wslogData01");
    MetafieldId WSLOG_DATA02 = MetafieldIdFactory.valueOf("wslogData02");
    MetafieldId WSLOG_SERVICE_ID = MetafieldIdFactory.valueOf("wslogServiceId");
    MetafieldId XCHAREA_GKEY = MetafieldIdFactory.valueOf("xchareaGkey");
    MetafieldId XCHAREA_ID = MetafieldIdFactory.valueOf("xchareaId");
    MetafieldId XCHAREA_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("xchareaLifeCycleState");
    MetafieldId XCHLN_XCHAREA = MetafieldIdFactory.valueOf("xchlnXcharea");
}
