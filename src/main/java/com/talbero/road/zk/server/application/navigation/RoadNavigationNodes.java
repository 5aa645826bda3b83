/*
 * Declares the road module's navigation node ids as shared static constants. Each id is built
 * once, when the class initializes, by passing NavigationId.getInstance a string that is spelled
 * exactly like its field name. A new node should follow the same pattern, keeping the string
 * identical to the field name. The class is used only through its constants and has no instance
 * state or methods.
 */
package com.talbero.road.zk.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

/**
 * Navigation node ids of the road module.
 */
public abstract class RoadNavigationNodes {
    /**
     * The private constructor, together with the abstract modifier, keeps callers from creating
     * instances, so the class serves only as a holder for constants.
     */
    private RoadNavigationNodes() {
    }

    /**
     * The upper-case ids with the TOP1_ and MID_ prefixes are named in a different style from the
     * camel-case ids that follow, but they are built the same way.
     */
    public static final NavigationId TOP1_ROAD = NavigationId.getInstance("TOP1_ROAD");

    public static final NavigationId MID_TRUCK_VISIT = NavigationId.getInstance("MID_TRUCK_VISIT");
    public static final NavigationId MID_DOCUMENT_TYPES = NavigationId.getInstance("MID_DOCUMENT_TYPES");
    public static final NavigationId MID_HARDWARE_DEVICES = NavigationId.getInstance("MID_HARDWARE_DEVICES");
    public static final NavigationId MID_GATE_REFERENCE = NavigationId.getInstance("MID_GATE_REFERENCE");

    /**
     * From here on, each field name is also the string passed to getInstance, so renaming a field
     * without changing its string leaves the two out of step.
     */
    public static final NavigationId TruckVisitList = NavigationId.getInstance("TruckVisitList");
    public static final NavigationId RoadInspections = NavigationId.getInstance("RoadInspections");
    public static final NavigationId TruckVisitStatistics = NavigationId.getInstance("TruckVisitStatistics");

    public static final NavigationId Appointments = NavigationId.getInstance("Appointments");
    public static final NavigationId GateLanes = NavigationId.getInstance("GateLanes");
    public static final NavigationId TimeSlots = NavigationId.getInstance("TimeSlots");

    public static final NavigationId AppointmentRuleSet = NavigationId.getInstance("AppointmentRuleSet");

    public static final NavigationId RodGateDetails = NavigationId.getInstance("RodGateDetails");
    public static final NavigationId RodGateConfigDetails = NavigationId.getInstance("RodGateConfigDetails");
    public static final NavigationId RodDocType = NavigationId.getInstance("RodDocType");
    public static final NavigationId RodPrinter = NavigationId.getInstance("RodPrinter");
    public static final NavigationId RodConsole = NavigationId.getInstance("RodConsole");

    public static final NavigationId RodTruckingCompany = NavigationId.getInstance("RodTruckingCompany");
    public static final NavigationId RodTruckTranQueryList = NavigationId.getInstance("RodTruckTranQueryList");
    public static final NavigationId RodTruck = NavigationId.getInstance("RodTruck");
    public static final NavigationId RodDriver = NavigationId.getInstance("RodDriver");

    public static final NavigationId ExchangeAreas = NavigationId.getInstance("ExchangeAreas");
    public static final NavigationId InterFacilityTransfer = NavigationId.getInstance("InterFacilityTransfer");

    /**
     * The archive ids are grouped together, and each pairs the Archive prefix with the name of the
     * list it archives.
     */
    public static final NavigationId ArchiveGateAppointment = NavigationId.getInstance("ArchiveGateAppointment");
    public static final NavigationId ArchiveTruckVisitAppointment = NavigationId.getInstance("ArchiveTruckVisitAppointment");
    public static final NavigationId ArchiveGateTransaction = NavigationId.getInstance("ArchiveGateTransaction");
    public static final NavigationId ArchiveTruckVisits = NavigationId.getInstance("ArchiveTruckVisits");
    public static final NavigationId ArchiveRoadInspections = NavigationId.getInstance("ArchiveRoadInspections");
    
    public static final NavigationId ChargeableAppointmentEvents = NavigationId.getInstance("ChargeableAppointmentEvents");
    public static final NavigationId TruckVisitAppointments = NavigationId.getInstance("TruckVisitAppointments");
    
    public static final NavigationId RodChassisProfiles = NavigationId.getInstance("RodChassisProfiles");
    
    public static final NavigationId AppointmentPriorityGroups = NavigationId.getInstance("AppointmentPriorityGroups");
    
    public static final NavigationId RodCancelReason = NavigationId.getInstance("RodCancelReason");

    /**
     * The two monitor ids follow the same pattern as the others and take their string from the
     * field name.
     */
    public static final NavigationId MultiFacilityGateLaneMonitor = NavigationId.getInstance("MultiFacilityGateLaneMonitor");

    public static final NavigationId GateExchangeAreaMonitor = NavigationId.getInstance("GateExchangeAreaMonitor");

    /**
     * The last constant follows the same rule, with its string matching the field name exactly.
     */
    public static final NavigationId ScanSet = NavigationId.getInstance("ScanSet");
}
