/*
 * Holds shared NavigationId constants that let other code refer to road controllers. Each constant
 * is created once, during class initialization, by NavigationId.getInstance, and in every entry
 * here the key string is the same as the field name. The class has no methods and carries no state
 * beyond these static fields.
 */
package com.talbero.road.ulc.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

/**
 * Abstract class containing the NavigationIds of the road controllers. These Ids exist to easily reference controllers
 * throughout the system.
 *
 */
public abstract class RoadNavigationNodes {

	/**
	 * With this private constructor and the abstract modifier, no other class can create an
	 * instance, so the class serves only as a holder of constants.
	 */
	private RoadNavigationNodes() {

	}

	/**
	 * Each key string in this class matches its field name exactly, including case, for example
	 * "TruckVisitList" for TruckVisitList; following the same pattern lets a reader find a
	 * constant from its key.
	 */
	public static final NavigationId TOP1_ROAD = NavigationId.getInstance("TOP1_ROAD");

	public static final NavigationId MID_TRUCK_VISIT = NavigationId.getInstance("MID_TRUCK_VISIT");
	public static final NavigationId MID_DOCUMENT_TYPES = NavigationId.getInstance("MID_DOCUMENT_TYPES");
	public static final NavigationId MID_HARDWARE_DEVICES = NavigationId.getInstance("MID_HARDWARE_DEVICES");
	public static final NavigationId MID_GATE_REFERENCE = NavigationId.getInstance("MID_GATE_REFERENCE");

	/**
	 * From here on the keys are mixed case and grouped only by blank lines; the grouping has no
	 * effect, because each field is an independent static constant.
	 */
	public static final NavigationId TruckVisitList = NavigationId.getInstance("TruckVisitList");
	public static final NavigationId RoadInspections = NavigationId.getInstance("RoadInspections");
	public static final NavigationId TruckVisitStatistics = NavigationId.getInstance("TruckVisitStatistics");
	public static final NavigationId GateLanes = NavigationId.getInstance("GateLanes");
	public static final NavigationId GateExchangeAreaMonitor = NavigationId.getInstance("GateExchangeAreaMonitor");
	public static final NavigationId TimeSlots = NavigationId.getInstance("TimeSlots");
	public static final NavigationId AppointmentRuleSet = NavigationId.getInstance("AppointmentRuleSet");
	public static final NavigationId RodGateDetails = NavigationId.getInstance("RodGateDetails");
	public static final NavigationId RodGateConfigDetails = NavigationId.getInstance("RodGateConfigDetails");
	public static final NavigationId RodDocType = NavigationId.getInstance("RodDocType");
	public static final NavigationId RodPrinter = NavigationId.getInstance("RodPrinter");
	public static final NavigationId RodConsole = NavigationId.getInstance("RodConsole");
	public static final NavigationId RodCancelReason = NavigationId.getInstance("RodCancelReason");

	public static final NavigationId RodTruckingCompany = NavigationId.getInstance("RodTruckingCompany");
	public static final NavigationId RodTruckTranQueryList = NavigationId.getInstance("RodTruckTranQueryList");

	public static final NavigationId RodTruck = NavigationId.getInstance("RodTruck");
	public static final NavigationId RodDriver = NavigationId.getInstance("RodDriver");
	public static final NavigationId ExchangeAreas = NavigationId.getInstance("ExchangeAreas");
	public static final NavigationId InterFacilityTransfer = NavigationId.getInstance("InterFacilityTransfer");
	public static final NavigationId ArchiveGateTransaction = NavigationId.getInstance("ArchiveGateTransaction");

	/**
	 * The Archive-prefixed ids are separate constants with their own key strings, distinct from
	 * their non-archive counterparts such as TruckVisitList or RoadInspections.
	 */
	public static final NavigationId ArchiveTruckVisits = NavigationId.getInstance("ArchiveTruckVisits");
	public static final NavigationId ArchiveRoadInspections = NavigationId.getInstance("ArchiveRoadInspections");
  public static final NavigationId ChargeableAppointmentEvents  = NavigationId.getInstance("ChargeableAppointmentEvents");

	public static final NavigationId AppointmentPriorityGroups 	= NavigationId.getInstance("AppointmentPriorityGroups");

	public static final NavigationId RodChassisProfiles = NavigationId.getInstance("RodChassisProfiles");
	public static final NavigationId ScanSet = NavigationId.getInstance("ScanSet");

	public static final NavigationId Appointments = NavigationId.getInstance("Appointments");
	public static final NavigationId TruckVisitAppointments = NavigationId.getInstance("TruckVisitAppointments");

	public static final NavigationId MultiFacilityGateLaneMonitor = NavigationId.getInstance("MultiFacilityGateLaneMonitor");

	/**
	 * These archive ids have their own keys, separate from Appointments and TruckVisitAppointments
	 * above.
	 */
	public static final NavigationId ArchiveGateAppointment = NavigationId.getInstance("ArchiveGateAppointment");
	public static final NavigationId ArchiveTruckVisitAppointment = NavigationId.getInstance("ArchiveTruckVisitAppointment");

}
