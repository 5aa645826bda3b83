package com.talbero.road.business;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;

public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(RoadBusinessTasksSaTestSuite.class);


	private final static String TRUCK_ID = "TRUCKX";

	private final static String TRUKC_LIC_NBR = "NBR45";

	private final static String TRKC_ID = "ACV";

	private final static String GATE_ID = "MG";

	private final static String DRIVER_NAME = "JASON";

	private final static String DRIVER_LIC_NBR = "TN90234";

	private final static String CTR_NBR = "RATU23410912";

	private final static String PREADVISED_CTR_NBR = "APLU9718912";

	private final static String NON_PREADVISED_CTR_NBR = "APLU8718912";

	private final static String ERO_NBR="TEST01244S";

	private final static String VESSEL_ID = "VESSEL";

	private final static String TRAN_COMMODITY = "TESTTRANCOM";

	CarrierItinerary _cItinerary;
	
	private static double VENT_PCT = 1;
	private static double VENT_REQ = 2;

	private UserContext _user;

    private static final String MAHER_GATE_CONFIG = "MaherGate.xml";
	private static final String RULE_SET_ID       = "APPT_CTR_RULE";
	private static final String APPT_STAGE_ID     = "appointment";
	private static final Long   APPT_ID           = 124L; 

	protected static final String RP001 = "HJH";
	protected static final String RP002 = "NYC";
	protected static final String RP003 = "BOS";
	protected static final String RP004 = "AKL";
	protected static final String RP005 = "ADL";
	protected static final String RP006 = "LAX";
	protected static final String RP007 = "KHH";
	
	private Serializable createAppointmentInfrastructure(){
		// Builds the appointment quota rule set, its rule and one time slot, then adds a required
		// container field to the RE form of gate MG. Each endHibernate/startHibernateAtYard1111
		// pair ends one session and opens another, so the next step reads what the last one saved.
		// Only the slot gkey is returned, for loading in another session.
		startHibernateAtYard1111();
		
		// All dates are built in the test user's yard time zone, so the wall-clock times below are
		// yard-local.
		Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		calendar.set(Calendar.YEAR, 2007);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		Date effectStartDate = calendar.getTime();
		
		// Only the day changes, so the effective window runs from 1 Jan 2007 00:00 to 29 Jan 2007
		// 00:00. It takes in the 15 Jan slot built below.
		calendar.set(Calendar.DAY_OF_MONTH, 29);
		Date effectEndDate = calendar.getTime();
		
		// Rule start and end are times of day set on 1 Jan 1970, from 09:00 to 11:00.
		Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		time.set(Calendar.YEAR, 1970);
		time.set(Calendar.MONTH, Calendar.JANUARY);
		time.set(Calendar.DAY_OF_MONTH, 1);
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.set(Calendar.SECOND, 0);
		Date startTimeDate = time.getTime();
		
		time.set(Calendar.HOUR_OF_DAY, 11);
		Date endTimeDate = time.getTime();
		
		Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
		requestedDate.set(Calendar.YEAR, 2007);
		requestedDate.set(Calendar.MONTH, Calendar.JANUARY);
		requestedDate.set(Calendar.DAY_OF_MONTH, 15);
		requestedDate.set(Calendar.HOUR_OF_DAY, 14);
		requestedDate.set(Calendar.MINUTE, 30);
		requestedDate.set(Calendar.MILLISECOND, 0);
		requestedDate.set(Calendar.SECOND, 0);		
		
		
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("APPT_CTR_RULE","RejectAppointmentCtrI...");
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                "APPT_CTR_RULE", "Created in GateAppointmentSaTestSuite", startTimeDate, endTimeDate, new Long(15), new Long(60),
                new Long(0), null);
        
        // These values are set after findOrCreate, so they replace whatever an existing rule
        // already held.
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(10));
        
        Roastery.getHibernateApi().update(rule);
        rule.getAruleGkey();
        

        // The slot runs from 15 Jan 2007 09:00 to 09:59. That is inside both the effective dates
        // and the 09:00 to 11:00 window of the rule.
        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2007);
        expectedDate.set(Calendar.MONTH, Calendar.JANUARY);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);		
        Date expectedStartDate = expectedDate.getTime();
        // Only the minute changes here. The hour, date and zeroed seconds stay the same, so the
        // end is 09:59:00.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();
        
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate, GeneralTransactionTypeEnum.DF, expectedEndDate);
        

        endHibernate();
        startHibernateAtYard1111();
        
        // The rule set is found again in the new session, since the earlier instance belonged to
        // the session that was just closed.
        quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("APPT_CTR_RULE");
		
        // Gate id "MG" must match GATE_ID and the id that createAppointmentForSlot looks up.
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet,"MG","appointment","Appt desc");
        
        // Only the gkey is kept, because the gate entity does not outlive this session.
        Long gateGkey = gate.getGateGkey();
        
        endHibernate();
        startHibernateAtYard1111();
        
        GateConfiguration gateConfig = Gate.findGateConfigForGateGkey(gateGkey);
        GateConfigAppointmentStage appointmentStage = gateConfig.getGateAppointmentStage();
        // The new field goes onto the base form of the RE transaction type of the gate's
        // appointment stage.
        GateStageTranType tranType = appointmentStage.getTranTypeById(TranSubTypeEnum.RE.getKey());
        DynaForm dynaForm = tranType.getBasetypeForm();
        
        
        DynaFormField tranField = new DynaFormField();
        tranField.setDfieldId(RoadApptsField.GAPPT_CTR_ID.getFieldId()); 
        tranField.setDfieldMode(DisplayModeEnum.EDITABLE);
        tranField.setDfieldRequired(Boolean.TRUE);                
        
        // The form link is set before save, so the field is stored already attached to the form.
        tranField.setDfieldForm(dynaForm);
        _hibernateApi.save(tranField);
        
        endHibernate();

        return persistedSlot.getAtslotGkey();
	}
	
	/**
	 * Opens its own session and reloads the slot by gkey, since the slot entity came from a closed
	 * session. It expects gate "MG" and the given trucking company to exist already.
	 */
	private void createAppointmentForSlot(Long inApptId, Serializable inSlotGkey, String inContainerId, String inTruckingCompanyId){
		startHibernateAtYard1111(); 
		Gate gate = Gate.findGateById("MG");
		AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class,inSlotGkey);
		TruckingCompany truckCo = TruckingCompany.findTruckingCompany(inTruckingCompanyId);
		GateAppointment appointment = GateAppointment.createGateAppointment(inApptId,gate,new Date(),slot,TruckerFriendlyTranSubTypeEnum.DOE);
		appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID,inContainerId);
		appointment.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY,truckCo);
		Roastery.getHibernateApi().update(appointment);
		endHibernate();		
	}
		
	
	
	@SuppressWarnings({"UNUSED_SYMBOL"})
	private void cleanUpData() {
	}

	private void clearUnits(String[] inUnitIds) {
		startHibernateAtYard1111();
		BaseRoadTestCase.clearAllUnits(inUnitIds);
		endHibernate();
	}

	protected Gate createGate(String inGateId, String inGateDescription) {
		LOGGER.info("Create Gate");
		RoadManager roadManager = (RoadManager)Roastery.getBean("roadManager");
		Gate gate = roadManager.findOrCreateGate(inGateId);
		return gate;
	}

	/**
	 * The truck id is always TRUCK_ID, whatever license number is passed.
	 */
	protected TruckVisitDetails createTv(final TruckingCompany inTrkc, final Gate inGate, final String inTruckLicenseNbr) {
		LOGGER.info("Create Truck Visit");
		TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc,
														  inTruckLicenseNbr);
		tv.setTvdtlsTruckId(TRUCK_ID);
		// Stamps the visit's carrier visit with the current time as its actual time of arrival.
		tv.getCvdCv().setFieldValue(ArgoField.CV_A_T_A, RoadBizUtil.getDate());
		HibernateApi.getInstance().save(tv);
		return tv;
	}

	protected TruckDriver createTruckDriver() {
		LOGGER.info("Create Truck Driver");
		TruckDriver truckDriver = TruckDriver.findOrCreate(
			DRIVER_NAME, DRIVER_LIC_NBR, null, null, null, null);
		return truckDriver;
	}

	protected Truck createTruck() {
		LOGGER.info("Create Truck");
		Truck truck = Truck.findOrCreate(
			TRUKC_LIC_NBR, TRUCK_ID, null, null, null, null);
		return truck;
	}

	protected Truck createTruck(final TruckingCompany inTruckingCompany) {
		LOGGER.info("Create Truck");
		Truck truck = Truck.findOrCreate(TRUKC_LIC_NBR,
		                                 TRUCK_ID, null, null, null, inTruckingCompany);
		return truck;
	}

	/**
	 * Reloads the visit by gkey, so the transaction refers to the instance in the current session.
	 * The visit must have a trucking company, or reading its id throws a NullPointerException. The
	 * sub-type is always RM.
	 */
	protected TransactionAndVisitHolder createGateDao(final Gate inGate, final TruckVisitDetails inTv) {
		LOGGER.info("Create DAO");
		TruckTransaction tran = new TruckTransaction();
		final TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
																			  inTv.getCvdGkey());
		tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
		tran.setTranSubType(TranSubTypeEnum.RM);
		tran.setTranTruckVisit(tv);
		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(
			inGate, null, tv, tran);
		return gateDao;
	}

	/**
	 * Same as createGateDao, except the caller picks the transaction sub-type.
	 */
	protected TransactionAndVisitHolder createGateDaoForSubType(final Gate inGate, final TruckVisitDetails inTv, TranSubTypeEnum inSubType) {
		LOGGER.info("Create DAO");
		TruckTransaction tran = new TruckTransaction();
		final TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class,
																			  inTv.getCvdGkey());
		tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
		tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
		tran.setTranSubType(inSubType);
		tran.setTranTruckVisit(tv);
		TransactionAndVisitHolder gateDao = new TransactionAndVisitHolder(
			inGate, null, tv, tran);
		return gateDao;
	}


	protected TruckingCompany createTruckingCompany() {
		LOGGER.info("Create Trucking Company");
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		// Forces ACTIVE even on an existing company that findOrCreate returns.
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	private LineOperator findOrCreateLineOperator() {
		LineOperator lo = LineOperator.findOrCreateLineOperator("NYK");
		return lo;
	}

	protected Commodity createCommodity() {
		LOGGER.info("Create Commodity");
		Commodity tranCommodity = Commodity.findOrCreateCommodity(TRAN_COMMODITY);
		return tranCommodity;
	}

	/**
	 * Lanes are created out of order, but they go into a HashSet and the area uses RAND
	 * assignment, so insertion order has no effect.
	 */
	protected ExchangeArea createExchangeArea(String inExchangeAreaID) {

		LOGGER.info("Create Exchange Area with Exchange Lanes");
		ExchangeArea exchangeArea = ExchangeArea.findOrCreate(inExchangeAreaID, ContextHelper.getThreadYard());
		ExchangeLane exchangeLane1 = ExchangeLane.findOrCreate("L1", exchangeArea);
		ExchangeLane exchangeLane5 = ExchangeLane.findOrCreate("L5", exchangeArea);
		ExchangeLane exchangeLane3 = ExchangeLane.findOrCreate("L3", exchangeArea);
		ExchangeLane exchangeLane2 = ExchangeLane.findOrCreate("L2", exchangeArea);
		ExchangeLane exchangeLane4 = ExchangeLane.findOrCreate("L4", exchangeArea);

		exchangeArea.setXchareaLaneAssignmentSequence(LaneAssignmentSequenceEnum.RAND);

		// Replaces any lane set the area already had with exactly L1 to L5.
		exchangeArea.setXchareaLanes(new HashSet<ExchangeLane>());
		exchangeArea.getXchareaLanes().add(exchangeLane1);
		exchangeArea.getXchareaLanes().add(exchangeLane2);
		exchangeArea.getXchareaLanes().add(exchangeLane3);
		exchangeArea.getXchareaLanes().add(exchangeLane4);
		exchangeArea.getXchareaLanes().add(exchangeLane5);

		return exchangeArea;
	}

	private VesselVisitDetails createVesselVisit() {
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Vessel vessel = Vessel.findOrCreateVessel("tVessel", "tLoydsID",
		                                          null, "Testing Vessel",
		                                          VesselClass.
		                                              findOrCreateVesselClass(
			                                              "tVClass",
			                                              "Testin Vessel Class",
			                                              VesselTypeEnum.BULK),
		                                          ScopedBizUnit.
		                                              findOrCreateLeasingCompany(
			                                              "tCmpany"),
			                                              StowageSchemeEnum.UNKNOWN);
		// The itinerary is kept in _cItinerary. It holds the facility's own routing point at
		// sequence "1" and LYT at "2".
		_cItinerary = CarrierItinerary.findOrCreateCarrierItinerary("testItern",
		                                                                  null);
		RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		_cItinerary.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
		_cItinerary.addCarrierCall("LYT", "2", new String[]{"LYT"});
		CarrierService cService = CarrierService.
		                                              findOrCreateCarrierService(
			                                              "testServ",
			                                              "Testing Service",
			                                              LocTypeEnum.VESSEL,
			                                              _cItinerary);

		VesselVisitDetails vVisit = VesselVisitDetails.
		                                              findOrCreateVesselVisitDetails(
			                                              facility,
			                                              "testVesselVisit",
			                                              vessel, cService,
			                                              _cItinerary, "101",
			                                              "101", "1");

		return vVisit;
	}

	/**
	 * Fails the test if no booking carries RoadTestDataManager.BOOKING_NBR. Otherwise it returns
	 * the first one found.
	 */
	private Booking findBooking() {
		String bookingNbr = RoadTestDataManager.BOOKING_NBR;
		List bookings = Booking.findBookingsByNbr(bookingNbr);
		assertFalse("No Booking with nbr " + bookingNbr, bookings.isEmpty());
		return (Booking) bookings.get(0);
	}

    private CarrierVisit getVesselVisit(String inCvId, String inLineId) {
        Facility facility = ContextHelper.getThreadFacility();
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        String vesSrvc = inCvId; // Use same name for Vessel, Service, and
        String vesId = inCvId;  // Vessel short name
        String vesName = inCvId + " Name"; // Vessel full name
        String vesClass = inCvId; // Vessel Class
        String lloydsId = inCvId + "_L"; // Lloyds Id
        // Lloyds Id's are limited to six characters in length
        if (lloydsId.length() > 6)
            lloydsId = lloydsId.substring(0, 6);
        String callSign = inCvId + "_R"; // Radio Call Sign
        String ibVoy = "101"; // Inbound Voyage
        String obVoy = "101"; // Outbound Voyage
        VesselVisitFinder vvFinder = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
        CarrierVisit cv = vvFinder.createTestVesselVisit(
                facility, vesClass, vesSrvc, inLineId, inCvId, vesId,
                vesName, lloydsId, callSign, ibVoy, obVoy, null);
        CarrierItinerary ci = cv.getCvCvd().getCvdItinerary();
        // Add the carrier calls to the itinerary.
        ci.addCarrierCall("HJH", "1", "H",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall(currentPort, "1", "L",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("ADL", "1", "A",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LAX", "1", "B",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LAX", "1", "H",
					  new String[]{"NYC", "BOS"});
        ci.addCarrierCall("LYT", "1", "H",
					  new String[]{"NYC", "BOS"});
        return cv;
    }

	public static Date getDate() {
    Calendar cal = Calendar.getInstance();
    return cal.getTime();
  }

	/**
	 * A null or empty array does nothing. Only units in the thread's complex are purged, so units
	 * with the same id in other complexes are left alone.
	 */
	protected void clearAllUnits(String[] inUnitIds){
		if(inUnitIds != null && inUnitIds.length > 0){
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getThreadComplexKey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_ID, inUnitIds));
			List units = _hibernateApi.findEntitiesByDomainQuery(dq);
			for(Object unit : units){
				Unit u = (Unit)unit;
				u.purge();
			}
		}
	}

	protected void clearAllUnits(String inUnitId){
	  clearAllUnits(new String[]{inUnitId});
  }

	/**
	 * findOrCreate may return an existing item, so quantity and the equipment fields are set again
	 * from inEquipType in either case. fail() ends the test by throwing, so the trailing null only
	 * satisfies the compiler.
	 */
	protected EquipmentOrderItem createBookingItem(EquipmentOrder inBooking, EquipType inEquipType,
											Long inQty) {
		try {
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(inBooking, inQty,
																		  inEquipType);
			eoi.setFieldValue(OrdersField.EQOI_QTY, inQty);
			eoi.setFieldValue(OrdersField.EQOI_EQ_HEIGHT, inEquipType.getEqtypNominalHeight());
			eoi.setFieldValue(OrdersField.EQOI_EQ_SIZE, inEquipType.getEqtypNominalLength());
			eoi.setFieldValue(OrdersField.EQOI_EQ_ISO_GROUP, inEquipType.getEqtypIsoGroup());
	        _hibernateApi.update(eoi);
			return eoi;
		}
		catch (Exception e) {
			fail("could not create order item: " + e);
		}
		return null;
	}

	/**
	 * Purges every booking with this number, not just the first.
	 */
	private void purgeBooking(String inBkgNbr) {
		List bkgList = Booking.findBookingsByNbr(inBkgNbr);
		for (Object obj : bkgList) {
			Booking bkg = (Booking) obj;
			purgeBooking((Serializable) bkg.getPrimaryKey());
		}
	}

	/**
	 * Order items are deleted before the order, so no item is left pointing at a deleted booking.
	 * A null load result is ignored.
	 */
	private void purgeBooking(Serializable inOrderGkey) {
		Booking order = (Booking)_hibernateApi.load(Booking.class, inOrderGkey);
		if (order == null)
			return;
		purgeOrderItems(order.getEqboOrderItems());
		_hibernateApi.delete(order);
	}

	@SuppressWarnings({"unchecked"})
	private void purgeOrderItems(Set inEqoiSet) {
		if (inEqoiSet != null) {
			for (Iterator eqoiItr = inEqoiSet.iterator(); eqoiItr.hasNext(); ) {
				EqBaseOrderItem eqboi = (EqBaseOrderItem) eqoiItr.next();
				EquipmentOrderItem eqoi = (EquipmentOrderItem) _hibernateApi.downcast(eqboi,
																					  EquipmentOrderItem
																						  .class);
				_hibernateApi.delete(eqoi);
				// Removing through the iterator keeps the collection in step with the deletes
				// without breaking the loop. The flush after each item pushes each delete to the
				// database one at a time.
				eqoiItr.remove();
				_hibernateApi.flush();
			}
		}
	}

	private static LaneManager getLaneManager() {
		LaneManager manager = (LaneManager)Roastery.getBean("laneManager");
		return manager;
	}


}
