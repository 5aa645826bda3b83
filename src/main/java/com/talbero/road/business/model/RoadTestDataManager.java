/*
 * Builds persistent fixtures for gate and road tests: gates loaded from XML configuration files,
 * their lanes, exchange areas, trucking companies, drivers, containers, chassis, a rail order,
 * document types, and a chain of vessel schedule records ending in a booking with hazards. Most
 * builders go through find-or-create calls, so running them again reuses the records whose ids are
 * fixed. The vessel chain keeps the entities it builds in instance fields, and later steps read
 * those fields. So createTestVesselData must run before anything that reads _cv, _pod or
 * _aluminium, and createTestPreadvise starts it lazily when _cv is still null. One instance per
 * class loader is handed out by getInstance, so the generated ids stay the same for the whole run.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.PointCall;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateConfigurationTemplateConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.vessel.VesselField;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitLine;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RoadTestDataManager implements GateConfigurationTemplateConstants, RoadTestConstants {

	/**
	 * Created lazily on the first getInstance call, then returned on every later call.
	 */
	private static RoadTestDataManager _instance;

	private RoadTestDataManager() {
	}
	
	
	/**
	 * Shortcut that puts inBizTask on the non-internal-truck configuration of the gate with id
	 * TC_GATE_ID, with no parameters.
	 */
	public static void includeTask(TranSubTypeEnum inTranType, String inStageId, String inBizTask) {
		Gate gate = Gate.findGateById(TC_GATE_ID,true);
		includeTask(gate,false,inStageId,inTranType,inBizTask,null);
	}
	
	/**
	 * Changes the cached configuration in place: it gets the ON_SUBMIT task list of one stage and
	 * transaction subtype, puts the master definition of inBizTask at the end of that list and
	 * writes the list back. Each row of inParameters must hold a name at index 0 and a value at
	 * index 1, and a shorter row throws ArrayIndexOutOfBoundsException. If the master lookup finds
	 * no task, the list is written back unchanged.
	 */
	public static void includeTask(Gate inGate, boolean inInternalTruck, String inStageId, TranSubTypeEnum inTranType, String inBizTask, String[][] inParameters) {
		
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, inInternalTruck, true);
		CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranType, inStageId);
		List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
		CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranType.getKey(), inBizTask, 1, false);
		if(taskToInclude != null) {
			// Removing an equal entry first keeps the task from showing up twice and moves it to
			// the end of the list, so it runs after the other submit tasks.
			if(bizTasks.contains(taskToInclude)) {
				bizTasks.remove(taskToInclude);
			}
			if(inParameters != null) {
				for(String[] param : inParameters) {
					taskToInclude.setParameter(param[0],param[1]);
				}
			}
			bizTasks.add(taskToInclude);
		}
		stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
	}

	/**
	 * Not synchronized: callers that are not single-threaded could create two instances.
	 */
	public static RoadTestDataManager getInstance() {
		if (_instance == null) {
			_instance = new RoadTestDataManager();
		}
		return _instance;
	}

	public Gate findOrCreateMGGate() {
		return findOrCreateGateWithDefaultStages("MG","LpcMainGateConfiguration.xml");
	}

	/**
	 * Creates three gates, each from its own configuration file; no lanes are added here.
	 */
	public void createDefaultGates() {
		findOrCreateMGGate();
		findOrCreateGateWithDefaultStages("EMPTYGATE","LpcEmptyGateConfiguration.xml");
		findOrCreateGateWithDefaultStages("2StageNoXPS","2StageNoSparcsGateConfiguration.xml");
	}

	/**
	 * Single-stage gate with five lanes: two IN lanes, two IN-OUT lanes and one OUT lane.
	 */
	public Gate createGateONE() {
		Gate gate = findOrCreateGateWithDefaultStages("ONE","SingleStageGateConfiguration.xml");
		findOrCreateGateLane(gate,"IN.1",GateLaneClassEnum.IN);
		findOrCreateGateLane(gate,"IN.2",GateLaneClassEnum.IN);
		findOrCreateGateLane(gate,"IN-OUT.1",GateLaneClassEnum.INOUT);
		findOrCreateGateLane(gate,"IN-OUT.2",GateLaneClassEnum.INOUT);
		findOrCreateGateLane(gate,"OUT.1",GateLaneClassEnum.OUT);
		return gate;
	}
        
	/**
	 * Uses RULE_SET_ID, which is fixed when the class loads, so every call in one run shares one
	 * rule set.
	 */
	public Gate createAppointmentStage(String inGateId) {
		return createAppointmentStage(inGateId, RULE_SET_ID);
	}

	/**
	 * Builds a rule set id for each test key, for example key 42 gives "RULESET-42", so tests with
	 * different keys do not share quotas.
	 */
	public Gate createAppointmentStage(String inGateId, Long inTestKey) {
		return createAppointmentStage(inGateId, "RULESET-" + inTestKey);
	}

	/**
	 * Finds or creates the quota rule set first, because the appointment gate configuration is
	 * built around it.
	 */
	private Gate createAppointmentStage(String inGateId, String inRulesetId) {
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(inRulesetId, "Created in RoadTestDataManager");
		return AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, inGateId, "APPOINTMENT", "RoadTestDataManager");
	}

	private void createTestData(String inMainGateId,String inMainGateConfigXml,String inEmptyGateId,String inEmptyGateConfigXml) {
		createTestData(null, inMainGateId, inMainGateConfigXml, inEmptyGateId, inEmptyGateConfigXml);
	}

	/**
	 * Builds the full main-gate fixture. The appointment stage always goes on gate "MG", whatever
	 * inMainGateId is, and a null inTestKey picks the shared RULE_SET_ID. The four L lanes go on
	 * the main gate only.
	 */
	public void createTestData(Long inTestKey, String inMainGateId,String inMainGateConfigXml,String inEmptyGateId,String inEmptyGateConfigXml) {

        Gate gate = findOrCreateGateWithDefaultStages(inMainGateId,inMainGateConfigXml);
		if (inTestKey != null) {
			createAppointmentStage("MG", inTestKey);
		} else {
			createAppointmentStage("MG");
		}
        findOrCreateGateWithDefaultStages(inEmptyGateId,inEmptyGateConfigXml);
        findOrCreateGateLane(gate,"L1",GateLaneClassEnum.IN);
        findOrCreateGateLane(gate,"L2",GateLaneClassEnum.IN);
        findOrCreateGateLane(gate,"L3",GateLaneClassEnum.IN);
        findOrCreateGateLane(gate,"L4",GateLaneClassEnum.IN);
        ExchangeArea xcharea = ExchangeArea.findOrCreate("X");
        ExchangeLane.findOrCreate("X1",xcharea);
        ExchangeLane.findOrCreate("X2",xcharea);
        ExchangeLane.findOrCreate("X3",xcharea);
        ExchangeLane.findOrCreate("X4",xcharea);
        findOrCreateTruckingCompany("ACME");
        findOrCreateTruckingCompany("BOBS");
		findOrCreateTruckingCompany("EAGLE");
		findOrCreateTruckingCompany("HAWK");
		findOrCreateTruckingCompany("BULLDOG");
        findOrCreateDriver("D2103546");
        findOrCreateDriver("D2183546");
        // findOrCreateTestContainer throws the checked BizViolation. Wrapping it in BizFailure,
        // which is unchecked, lets this method go without a throws clause and makes the first
        // failure abort the whole setup.
        try {
            findOrCreateTestContainer("NAVU4200101","4200");
            findOrCreateTestContainer("NAVU4200201","4200");
            findOrCreateTestContainer("NAVU4200301","4200");
            findOrCreateTestContainer("NAVU4200401","4200");

            findOrCreateTestContainer("NAVU2200101","2200");
            findOrCreateTestContainer("NAVU2200201","2200");
            findOrCreateTestContainer("NAVU2200301","2200");
            findOrCreateTestContainer("NAVU2200401","2200");
            findOrCreateTestContainer("NAVU2200501","2200");

            findOrCreateTestContainer("NAVU4230101","4230");
            findOrCreateTestContainer("NAVU4230201","4230");
            findOrCreateTestContainer("NAVU4230301","4230");
            findOrCreateTestContainer("NAVU4230401","4230");

            ExchangeArea.findOrCreate("EXCH");
            ExchangeLane.findOrCreate("EXCHLANE1",xcharea);
            ExchangeLane.findOrCreate("EXCHLANE2",xcharea);
            ExchangeLane.findOrCreate("EXCHLANE3",xcharea);

            DocumentType.findOrCreateDocumentType("PICKUP", "Pick Up", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("DROPOFF", "Drop Off", DocTypeUsageEnum.ANY);
            DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble", DocTypeUsageEnum.TROUBLE);
            DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);

        } catch (BizViolation bv) {
            LOGGER.error("createTestData: problem creating test containers " + bv);
            throw BizFailure.wrap(bv);
        }

        try {
            // Each preadvise purges any active unit of its container and builds the vessel data if
            // it is missing. The commodity argument is read from _aluminium before that happens.
            createTestPreadvise("NAVU420081","S420081", _aluminium);
            createTestPreadvise("NAVU420082","S420082", _aluminium);
            createTestPreadvise("NAVU420083","S420083", _aluminium);
        } catch(BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }

		try {
			findOrCreateTestContainer("SRGAPP007","2200");
			findOrCreateTestChs("SRGAPP008");
			findOrCreateTstRailOrder("SRGAPP009");
		} catch (BizViolation bizv) {
			throw BizFailure.wrap(bizv);
		}

	}
    /**
     * Makes a fresh export FCL preadvised unit for a 4200 container of line NYK. Any active unit
     * of the container in the thread's complex is purged first, so repeated runs do not pile up
     * units. It then sets the first seal, the goods commodity and the first discharge port to
     * _pod.
     */
    private void createTestPreadvise(String inCtrId,String inSeal1, Commodity inCommodity) throws BizViolation {
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        String eqTypeId = "4200";
        Container ctr = findOrCreateTestContainer(inCtrId, eqTypeId);
        LineOperator line = findOrCreateLineOperator("NYK");

        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(),ctr);
        if(activeUnit!=null) {
           activeUnit.purge();
        }
        // The unit needs _cv as one of its carrier visits and _pod for routing, so the vessel
        // chain is built here if no earlier call has done it.
        if(_cv==null) {
            createTestVesselData();
        }
        UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(
                                            ContextHelper.getThreadFacility(),inCtrId,ctr.getEqEquipType(),
                                            UnitCategoryEnum.EXPORT,FreightKindEnum.FCL,line,
                                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),_cv,
                                            DataSourceEnum.TESTING,"gate unit test data");
        Unit unit = ufv.getUfvUnit();
        unit.setFieldValue(InventoryField.UNIT_SEAL_NBR1, inSeal1);
        // A compound metafield id reaches through the unit's goods to set its commodity, so no
        // separate goods lookup is needed.
        unit.setFieldValue(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UNIT_GOODS, InventoryField.GDS_COMMODITY),
                inCommodity);
        unit.getUnitRouting().setRtgPOD1(_pod);
    }

    /**
     * The order matters. The line and routing points come before the vessel and bookings. The
     * vessel class comes before the vessel. The itinerary gets its calls in order: load port, this
     * facility, discharge port. The service needs the itinerary. The visit details need the visit,
     * vessel, service and itinerary. The booking needs line, visit and discharge port. Ids held in
     * fields repeat, so a second call finds those records again, but the vessel id and voyage
     * number are new on each call.
     */
    public void createTestVesselData() {
        try {
            _aluminium = Commodity.findOrCreateCommodity("ALUM");

            EquipType type40Dry = EquipType.findOrCreateEquipType("4200");
            EquipType type20Dry = EquipType.findOrCreateEquipType("2200");
            _line = findOrCreateLineOperator("NYK");
            _pol = createRoutingPoint(_polId);
            _pod = createRoutingPoint(_podId);
            _vslClass = createVslClass(_vslClassId);
            _vsl = createVsl(getUniqueId("TS10",4), _line, _vslClass);
            _cv = createVv(_vvId);
            _itry = createItinerary(_itryId);
            addRoutingPointIfNotPresent(_itry, _pol, _polScanCode);
            createVvItineraryCall(_itry, _thisPortScanCode);
            addRoutingPointIfNotPresent(_itry, _pod, _podScanCode);
            _vSrvc = createCarrierService(_vSrvcId, _itry);
            _vvd = createVesselVisitDetails(_cv,_vsl,_vSrvc,_itry,getUniqueId("123",4));
            createVvLine(_vvd,_line);

            Booking bkg = createBooking(BOOKING_NBR,_line,_cv,_pod);
            createBookingItem(bkg,type40Dry, _aluminium);
            createBookingItem(bkg,type20Dry, _aluminium);
        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
	}

	private static LineOperator findOrCreateLineOperator(String inId) {
		return LineOperator.findOrCreateLineOperator(inId);
	}

    /**
     * Builds only the vessel and booking data; no gates or lanes.
     */
    public void createTestData() {
        createTestVesselData();
    }

	/**
	 * Full setup with the default main and empty gate files and no test key, so the shared rule
	 * set is used.
	 */
	public void createTestGate() {
        createTestData("MG","LpcMainGateConfiguration.xml","EMPTYGATE","LpcEmptyGateConfiguration.xml");
	}

	@Deprecated
	public Gate findOrCreateGate(String inGateId) {
		return findOrCreateGateWithDefaultStages(inGateId, "LpcMainGateConfiguration.xml");
	}
	public Gate findOrCreateGateWithDefaultStages(String inGateId,String inFilename) {
		return findOrCreateGateWithDefaultStages(inGateId, inFilename, null);
	}

	/**
	 * Each call rereads the files and creates or updates the stored configurations, so a changed
	 * XML file takes effect on an existing gate. With no internal file the gate's internal-truck
	 * configuration is set to null, which clears one set before.
	 */
	public Gate findOrCreateGateWithDefaultStages(String inGateId,String inConfigurationFilename, String inInternalConfigurationFilename) {
		GateConfiguration gateConfig = createOrUpdateGateConfiguration(inConfigurationFilename);
		GateConfiguration gateConfigInternal = inInternalConfigurationFilename != null ? createOrUpdateGateConfiguration(inInternalConfigurationFilename) : null;

		Gate gate = Gate.findOrCreateGateById(inGateId,inGateId, gateConfig);
		gate.setGateConfigInternalTruck(gateConfigInternal);
        return gate;
    }

    public GateConfiguration createOrUpdateGateConfiguration(String inFilename) {
        return GateConfiguration.createOrUpdateGateConfiguration(RoadBizUtil.convertXMLFileToString(inFilename));
    }

    private static Container findOrCreateTestContainer(String inCtrNbr, String inEqTypeId) throws BizViolation {
        return Container.findOrCreateContainer(inCtrNbr,inEqTypeId,DataSourceEnum.TESTING);
    }

    /**
     * The description is rewritten on every call, for example lane "L1" gets "Test Lane L1".
     */
    public GateLane findOrCreateGateLane(Gate inGate,String inLaneId,GateLaneClassEnum inLaneClass) {
        GateLane gateLane = GateLane.findOrCreateLane(inLaneId,inLaneClass,inGate);
        gateLane.setLaneDescription("Test Lane "+inLaneId);
        return gateLane;
    }

    private static TruckingCompany findOrCreateTruckingCompany(String inId) {
        return TruckingCompany.findOrCreateTruckingCompany(inId);
    }

    /**
     * Every driver made here is tied to trucking company ACME, which is found or created again on
     * each call.
     */
    private static void findOrCreateDriver(String inId) {
        TruckDriver driver = TruckDriver.findOrCreate("Test Driver",inId,null,null,null,null);
        associateDriverToTRKC(driver,TruckingCompany.findOrCreateTruckingCompany("ACME"));
    }

	private static Chassis findOrCreateTestChs(String inCtrNbr) throws BizViolation {
		return Chassis.findOrCreateChassis(inCtrNbr, "CH40", DataSourceEnum.TESTING);
	}

	private static RailOrder findOrCreateTstRailOrder(String inOrderNbr) throws BizViolation {
		return RailOrder.findOrCreateRailOrder(inOrderNbr,
				ScopedBizUnit.findEquipmentOperator("NYK"),
				null,
				FreightKindEnum.FCL,
				null,
				null,
				null,
				null);
	}

	private RailOrder findTstRailOrder(String inTestRailOrderNbr) throws BizViolation {
		return RailOrder.findRailOrder(inTestRailOrderNbr, ScopedBizUnit.findEquipmentOperator("NYK"));
	}

	/**
	 * Replaces the driver's whole trucking-company set with a set of one, so any earlier links are
	 * dropped, then saves the driver. A null argument on either side does nothing.
	 */
	private static void associateDriverToTRKC(TruckDriver inDriver,TruckingCompany inTrkc) {
		if(inTrkc != null && inDriver != null) {

			Set<TruckingCompany> trkcSet = new HashSet<TruckingCompany>();
			trkcSet.add(inTrkc);
			inDriver.setDriverTrkCoSet(trkcSet);
			Roastery.getHibernateApi().save(inDriver);
		}

	}

	protected CarrierItinerary createItinerary(String inItryId) {
		LOGGER.info("*****  Create Carrier Itinerary " + inItryId);
		CarrierItinerary itry = CarrierItinerary.findCarrierItinerary(inItryId);
		if (itry == null) {
			itry = CarrierItinerary.createCarrierItinerary(inItryId , null);
		}
		return itry;
	}

	/**
	 * Unlike addRoutingPointIfNotPresent, this does not check for an existing call, so the
	 * facility's point is added every time. The itinerary is looked up again by id so the change
	 * is made on the loaded record before it is saved.
	 */
	protected void createVvItineraryCall(CarrierItinerary inItry, String inScanCode) {
		CarrierItinerary itry = CarrierItinerary.findCarrierItinerary(inItry.getItinId());
		RoutingPoint thisPort = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		LOGGER.info("*****  Create VV Port Call " + thisPort);
		itry.addCarrierCall(thisPort.getPointId(), inScanCode, new String [] {thisPort.getPointId()});
		HibernateApi.getInstance().saveOrUpdate(itry);
	}

	/**
	 * Scans the itinerary's point calls and stops at the first one whose point id matches. A null
	 * calls collection counts as empty. The call is only added and saved when no match is found,
	 * so repeated setup does not duplicate the load or discharge port.
	 */
	protected void addRoutingPointIfNotPresent(CarrierItinerary inItry, RoutingPoint inPoint, String inScanCode) {
		CarrierItinerary itry = CarrierItinerary.findCarrierItinerary(inItry.getItinId());
		boolean exists = false;
		if (itry.getItinPoints() != null) {
			Iterator itr = itry.getItinPoints().iterator();
			while (itr.hasNext() && !exists) {
				PointCall call = (PointCall)itr.next();
				RoutingPoint callPoint = call.getCallPoint();
				if (inPoint.getPointId().equals(callPoint.getPointId())) {
					exists = true;
				}
			}
		}

		if (!exists) {
			itry.addCarrierCall(inPoint.getPointId(), inScanCode, new String [] {inPoint.getPointId()});
			HibernateApi.getInstance().saveOrUpdate(itry);
		}
	}

	/**
	 * An existing service is returned as is, even if it uses another itinerary. The itinerary is
	 * only reloaded by id when a new service must be built on it.
	 */
	protected CarrierService createCarrierService(String inSrvcId, CarrierItinerary inItry) {
		LOGGER.info("*****  Create Carrier Service " + inSrvcId);
		CarrierService srvc = CarrierService.findCarrierService(inSrvcId);
		if (srvc == null) {
			inItry = CarrierItinerary.findCarrierItinerary(inItry.getItinId());
			srvc = CarrierService.createCarrierService(inSrvcId, inSrvcId, LocTypeEnum.VESSEL, inItry);
		}
		return srvc;
	}

	protected VesselClass createVslClass(String inVslClassId) {
		LOGGER.info("*****  Create Vessel Class " + inVslClassId);
		VesselClass vslClass = VesselClass.findVesselClassById(inVslClassId);
		if (vslClass == null) {
			vslClass = VesselClass.createVesselClass(inVslClassId, inVslClassId, VesselTypeEnum.CELL);
		}
		return vslClass;
	}

	/**
	 * The vessel class and the _line field are reloaded by key before a new vessel is made. One id
	 * serves as all four identifying arguments.
	 */
	protected Vessel createVsl(String inVslId, ScopedBizUnit inLine, VesselClass inVslClass) {
		LOGGER.info("*****  Create Vessel " + inVslId);
		Vessel vsl = Vessel.findVesselById(inVslId);
		if (vsl == null) {
			inVslClass = (VesselClass)Roastery.getHibernateApi().load(VesselClass.class, inVslClass.getVesclassGkey());
			_line = (LineOperator)Roastery.getHibernateApi().load(LineOperator.class, _line.getBzuGkey());
			vsl = Vessel.createVessel(inVslId, inVslId, inVslId, inVslId, inVslClass, inLine, StowageSchemeEnum.ISO);
		}
		return vsl;
	}

	protected CarrierVisit createVv(String inVvId) {
		LOGGER.info("*****  Create Vessel Visit " + inVvId);
		return CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inVvId);
	}

	/**
	 * Reloads the visit, itinerary, vessel and service by key and stores the last three back into
	 * the shared fields. It then sets each detail field explicitly, so details that already
	 * existed get the new voyage numbers and call numbers too. At the end _cv is reloaded, so _cv
	 * must be non-null when this runs.
	 */
	protected VesselVisitDetails createVesselVisitDetails(CarrierVisit inCv, Vessel inVsl, CarrierService inSrvc, CarrierItinerary inItry, String inVoyNbr) throws BizViolation {
		LOGGER.info("*****  Create Vessel Visit Details " + inVsl.getVesId());
		CarrierVisit cv = CarrierVisit.loadByGkey(inCv.getCvGkey());
		_itry = CarrierItinerary.hydrate(inItry.getItinGkey());
		_vsl = Vessel.hydrate(inVsl.getVesGkey());
		_vSrvc = CarrierService.hydrate(inSrvc.getSrvcGkey());
		VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cv.getCvId(), _vsl, _vSrvc, _itry, inVoyNbr, inVoyNbr, "1");
		vvd.setFieldValue(VesselField.VVD_VESSEL,_vsl);
		vvd.setFieldValue(ArgoField.CVD_SERVICE,_vSrvc);
		vvd.setFieldValue(ArgoField.CVD_ITINERARY,_itry);
		vvd.setFieldValue(VesselField.VVD_IB_VYG_NBR,inVoyNbr);
		vvd.setFieldValue(VesselField.VVD_OB_VYG_NBR,inVoyNbr);
		vvd.setFieldValue(ArgoField.CVD_OUT_CALL_NUMBER,"1");
		vvd.setFieldValue(ArgoField.CVD_IN_CALL_NUMBER,"1");
		// Calendar months start at zero, so month 10 here is the eleventh month of the year.
		vvd.updateBerthingDetails(getDate(2007, 10,10), getDate(2008, 10, 10), null);
		_cv = (CarrierVisit)Roastery.getHibernateApi().load(CarrierVisit.class, _cv.getCvGkey());
		return vvd;
	}

	/**
	 * Returns null and only logs when no visit details are given; otherwise the details are
	 * reloaded into _vvd before the line is found or created. inLine must have a key even in the
	 * null case, because it is reloaded first.
	 */
	protected VesselVisitLine createVvLine(VesselVisitDetails inVvd, ScopedBizUnit inLine) {
		inLine = (LineOperator)Roastery.getHibernateApi().load(LineOperator.class, inLine.getBzuGkey());
		LOGGER.info("*****  Create Vessel Visit Line " + inLine.getBzuId());
		VesselVisitLine vvLine = null;
		if(inVvd == null) {
			LOGGER.info("*****  Create Vessel Visit Line not possible without vessel visit details");
		} else {
			_vvd = (VesselVisitDetails)HibernateApi.getInstance().load(VesselVisitDetails.class, inVvd.getCvdGkey());
			vvLine = VesselVisitLine.findOrCreate(_vvd, inLine);
		}
		return vvLine;
	}

	protected RoutingPoint createRoutingPoint(String inPointId) {
		LOGGER.info("*****  Create Routing Point " + inPointId);
		return RoutingPoint.resolveRoutingPointFromPortCode(inPointId);
	}

	/**
	 * Reloads line, visit and discharge port by key so the booking refers to loaded records. The
	 * load port is always the thread facility's routing point. Each call attaches a new hazards
	 * record and sets shipper SHI and consignee CON, even when the booking already exists.
	 */
	protected Booking createBooking(String inBkgNbr, ScopedBizUnit inLine, CarrierVisit inVv, RoutingPoint inPod1) throws BizViolation {
		LOGGER.info("*****  Create Booking " + inBkgNbr);
		inLine = (ScopedBizUnit)Roastery.getHibernateApi().load(ScopedBizUnit.class, inLine.getBzuGkey());
		inVv = (CarrierVisit)Roastery.getHibernateApi().load(CarrierVisit.class, inVv.getCvGkey());
		inPod1 = (RoutingPoint)Roastery.getHibernateApi().load(RoutingPoint.class, inPod1.getPointGkey());
		Booking bkg = Booking.findOrCreateBooking(inBkgNbr,inLine,inVv,FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), inPod1, null);
		Shipper shpr = Shipper.findOrCreateShipper("SHI", "SHIPPER");
		Shipper cons = Shipper.findOrCreateShipper("CON", "CONSIGNEE");
		Hazards hazards = createHazard();
		bkg.attachHazards(hazards);
        bkg.updateEqoConsignee(cons.getBzuId());
		bkg.updateEqoShipper(shpr.getBzuId());
		HibernateApi.getInstance().save(bkg);
		return bkg;
	}

	protected Commodity createCommodity(String inCmdyId) {
		LOGGER.info("*****  Create Commodity " + inCmdyId);
		Commodity cmdy = Commodity.findOrCreateCommodity(inCmdyId);
		HibernateApi.getInstance().save(cmdy);
		return cmdy;
	}

	/**
	 * The order and equipment type are reloaded by key before the item is found or created; the
	 * commodity is then set and the item saved.
	 */
	protected EquipmentOrderItem createBookingItem(EquipmentOrder inBkg, EquipType inEqType, Commodity inCmdy) {
		LOGGER.info("*****  Create Booking Item " + inEqType.getEqtypId());
		inBkg = (EquipmentOrder)Roastery.getHibernateApi().load(EquipmentOrder.class, inBkg.getEqboGkey());
		inEqType = (EquipType)Roastery.getHibernateApi().load(EquipType.class, inEqType.getEqtypGkey());
		EquipmentOrderItem item = EquipmentOrderItem.findOrCreateOrderItem(inBkg, 99L, inEqType);
		item.setFieldValue(OrdersField.EQOI_COMMODITY, inCmdy);
		HibernateApi.getInstance().save(item);
		return item;
	}

	/**
	 * If adding the item fails, the error is only logged and the hazards record is returned
	 * without that item, so booking setup goes on.
	 */
	private static Hazards createHazard() {
		Hazards hazards = Hazards.createHazardsEntity();
		try {
			HazardItem hzi = hazards.addHazardItem("1", "UN");
			hzi.setFieldValue(InventoryField.HZRDI_QUANTITY, new Long(3L));
			hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, "TYPE");
			hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME,"ANL");
			hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, "555-0100");
			hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, HazardPackingGroupEnum.I);
			hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
			hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, new Double(500.0));
			HibernateApi.getInstance().save(hzi);
		} catch (BizViolation bizv) {
			LOGGER.error("Problem in adding hazard item", bizv);
		}
		return hazards;
	}

	/**
	 * Only year, month and day are set, so the hour, minute, second and millisecond come from the
	 * current time and differ between runs.
	 */
	private static Date getDate(int inYear, int inMonth, int inDay) {
		Calendar c = Calendar.getInstance();
		c.set(inYear, inMonth, inDay);
		return c.getTime();
	}

    // Appends the last inOffset digits of the current time in millis to the prefix.
    private static String getUniqueId(String inCtrId, int inOffset) {
        // Two calls in the same millisecond give the same suffix, and suffixes repeat every 10 to
        // the power of inOffset milliseconds, for example every 1000 ms for offset 3. An offset
        // longer than the millisecond string makes substring throw.
        String strToApnd = String.valueOf(System.currentTimeMillis());
        return inCtrId + strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());
    }

	private static final Logger LOGGER = Logger.getLogger(RoadTestDataManager.class.getName());
	/**
	 * Computed once when the class loads, so every caller of createAppointmentStage(String) in one
	 * run gets the same rule set.
	 */
	public static final String RULE_SET_ID = getUniqueId("RDST", 4);
	public static final String APPOINTMENT_STAGE_ID = "APPOINTMENT";
	/**
	 * Only three time digits are appended, so this number can repeat after a second; createBooking
	 * finds the existing booking instead of creating a new one.
	 */
	public static final String BOOKING_NBR = getUniqueId("TSTBG", 3);
	/**
	 * Instance ids are fixed when the singleton is built, so repeated setup calls within one run
	 * find the same service, itinerary, class and visit.
	 */
	private String _vSrvcId = getUniqueId("TST", 4);
	private CarrierService _vSrvc;
	private String _itryId = getUniqueId("ITX", 4);
	private CarrierItinerary _itry;
	private String _vslClassId = getUniqueId("X10", 4);
	private VesselClass _vslClass;
	private Vessel _vsl;
	private CarrierVisit _cv;
	private VesselVisitDetails _vvd;
	private String _vvId = getUniqueId("TSVV", 4);
	/**
	 * Load and discharge ports are looked up by these port codes. Their scan codes go on the
	 * itinerary calls, and the discharge port's code is the same as this facility's.
	 */
	private String _polId = "XXY";
	private RoutingPoint _pol;
	private String _polScanCode = "L";
	private String _podId = "XXZ";
	private RoutingPoint _pod;
	private String _podScanCode = "X";
	private String _thisPortScanCode = "X";
    private Commodity _aluminium;
    private LineOperator _line;
    /**
     * Gate whose configuration the static includeTask shortcut changes.
     */
    private static final String TC_GATE_ID = "TCGATE";

}
