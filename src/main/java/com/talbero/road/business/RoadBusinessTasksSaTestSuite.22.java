package com.talbero.road.business;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersConfig;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.appointment.CreateContainerPreadvisedVisit;
import com.talbero.road.business.adaptor.container.ReadContainerOperator;
import com.talbero.road.business.adaptor.unit.CreateUnitDeparting;
import com.talbero.road.business.adaptor.vesselvisit.RejectDirectHandlingVesselNotArrived;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

/**
 * Gate business task tests. Each test builds its own gate, trucking company, truck visit and
 * transaction, runs one task against that holder and checks what the task left behind.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * For a Direct Handling In-gate Transaction, reject in- gate if the passed in Vessel Vist does not have
	 * in-bound vessel
	 * @throws Exception
	 */
	public void testRejectDirectHandlingVesselNotArrived() throws Exception {
		// Clears earlier test data first so objects left by another test cannot change the
		// outcome.
		cleanUpData();
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Gate gate;
				TruckVisitDetails tvdtls;
				TransactionAndVisitHolder dao;
				gate = createGate("MG", "MG Gate");
				CarrierVisit cv = getVesselVisit("VV137527", "NYK");
				assertNotNull("Carrier Visit not found", cv);
				TruckingCompany trkc = createTruckingCompany();
				assertNotNull("Trucking Company Not found", trkc);
				tvdtls = createTv(trkc, gate, "NBR45");
				assertNotNull("Trucking Visit Detail not found", tvdtls);
				dao = createGateDao(gate, tvdtls);
				assertNotNull("Transaction is not Created", dao);
				// Subtype DB, the direct flag and a carrier visit together make this a direct
				// handling in-gate transaction, which is the case the rejection rule checks.
				dao.getTran().setTranSubType(TranSubTypeEnum.DB);
				dao.getTran().setTranLineId("NYK");
				dao.getTran().setTranFacility(ContextHelper.getThreadFacility());
				dao.getTran().setTranCarrierVisit(cv);
				dao.getTran().setTranIsDirect(true);
				try {
					RejectDirectHandlingVesselNotArrived verifyVesselVisit = new RejectDirectHandlingVesselNotArrived();
					verifyVesselVisit.execute(dao);
					// The task signals a rejection by adding this key to the message collector
					// rather than by throwing, so the collector is what decides pass or fail.
					assertTrue("RejectDirectHandlingVesselNotArrived should fail", RoadBizUtil.getMessageCollector()
							.containsMessage(RoadPropertyKeys.GATE_REJECT_DIRECT_HANDLING_VESSEL_NOT_ARRIVED));
				} catch (Exception inException) {
					// Any exception counts as a failure here, because the expected rejection
					// arrives as a message and not as an exception.
					failOnException("RejectDirectHandlingVesselNotArrived failed", inException);
				}
			}
		});
	}

	/**
	 * Update the Booking Vessel Visit Details and Routing Details(POL) on the Unit  if the  Unit Active Booking (re)commenced from the Booking
	 * and Vessel Visit details and pol are not null, generate the preadvise based on the auto preadvise flag configuration.
	 * @throws Exception
	 */
	public void testCreateUnitDepartingUpdatePolAndBkgVesselVisit() throws Exception  {
		startHibernateAtYard1111();
		// Auto preadvise for export bookings must be on for this scenario. It is turned off again
		// at the end of the test.
		this.setSetting(OrdersConfig.BKNG_EXPORT_AUTO_PREADVISE, true);
		final Yard yard = ContextHelper.getThreadYard();
		Facility facility = null;
		// The facility stays null when there is no thread yard, and the vessel visit is then
		// looked up with a null facility.
		if (yard != null) {
			facility = yard.getYrdFacility();
		}
		LineOperator lop = findOrCreateLineOperator();
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "VESSEL");
		RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
		CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
		Booking booking = null;
		try {
			// This booking's vessel visit and HKG as POL are the values the unit routing must
			// carry after the task runs.
			booking = Booking.findOrCreateBooking("100",lop, cv, FreightKindEnum.FCL, pol, pod, null);
		} catch (BizViolation inBv) {
			fail("Find or Create booking failed in testCreateUnitDepartingUpdatePolAndBkgVesselVisit " + inBv);
		}
		assertNotNull("Booking should not be null", booking);
		EquipmentOrderItem eqoitem;
		// The order item uses type "2000", the same type as the container and the transaction's
		// container type, so all three match.
		eqoitem = EquipmentOrderItem.findOrCreateOrderItem(booking, new Long(10), EquipType.findOrCreateEquipType("2000"));

		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		Container ctr = null;
		try {
			ctr = findOrCreateTestContainer("SENT0007675", "2000");
		} catch (BizViolation inBv) {
			fail("Find or Create Ctr failed in testCreateUnitDepartingUpdatePolAndBkgVesselVisit " + inBv);
		}
		UnitFacilityVisit ufv;
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		ufv = null;

		// An empty export unit is preadvised for the container before the task runs, using the
		// generic truck and train visits as carriers.
		ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctr.getEqIdFull(), ctr.getEqEquipType(),
				UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, null, someTruck, someTrain, DataSourceEnum.IN_GATE, null);
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
		assertNotNull(tvdtls);
		TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DM);
		assertNotNull(tran);
		TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(tvdtls, tran);
		assertNotNull(tvTran);
		assertNotNull(tvTran.getTran());
		tvTran.getTran().setTranContainer(ctr);
		tvTran.getTran().setTranCtrNbr("SENT0007675");
		tvTran.getTran().setTranCtrOperator(lop);
		tvTran.getTran().setTranCtrFreightKind(FreightKindEnum.MTY);
		tvTran.getTran().setTranCtrTypeId("2000");
		// Linking the order item is what ties the unit to the booking whose vessel visit and POL
		// are asserted at the end.
		tvTran.getTran().setTranEqoItem(eqoitem);
		tvTran.getTran().setTranStageId("yard");

		CreateUnitDeparting departTask = new CreateUnitDeparting();
		departTask.execute(tvTran);

        Equipment unitEquipment = Equipment.findEquipment("SENT0007675");
		Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), unitEquipment);
		assertEquals("Vessel Details is not updated from Booking", booking.getEqoVesselVisit(), unit.getUnitRouting().getRtgDeclaredCv());
		assertEquals("POL is not Updated from Booking", booking.getRoutingInfo().getRtgPOL() , unit.getUnitRouting().getRtgPOL());
		// Purging keeps this container from still having an active unit on the next run.
		unitMgr.purgeUnit(unit);
		// Turns the setting back off so it does not carry into other tests.
		this.setSetting(OrdersConfig.BKNG_EXPORT_AUTO_PREADVISE, false);
		this.endHibernate();
	}

    /**
     * To read the container operator from context for Container operator reassignment.
     * @throws BizViolation
     */
    public void testReadReadContainerOperator() throws BizViolation {
    final String lineId = "RCO";
    final String lineId1 = "RCB";
    // A unique container id keeps repeated runs from reusing an existing container.
    final String ctrId = ArgoTestUtil.getUniqueId("RCOU", 6);
    cleanUpData();
    sessionForYard1111().invokeRunnable(() -> {
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
        assertNotNull(lineOperator);
        LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator(lineId1);
        assertNotNull(lineOperator1);

        Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(container);

        EquipmentState equipmentState = EquipmentState.findOrCreateEquipmentState(container,
                ContextHelper.getThreadOperator());
        assertNotNull(equipmentState);
        // The equipment operator is RCO and the transaction's line id is RCB, so the final
        // assertion can tell which source wins.
        equipmentState.upgradeEquipmentOperator(lineOperator, DataSourceEnum.TESTING);

        assertEquals("Container operator is mismatch", lineId, equipmentState.getEqsEqOperator().getBzuId());


        Gate gt = createGate("MG", "MG Gate");
        TruckingCompany trkc = createTruckingCompany();
        TranSubTypeEnum subType = TranSubTypeEnum.RE;
        TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
        assertNotNull(tvdtls);
        TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
        dao.getTran().setTranSubType(subType);
        dao.getTran().setTranContainer(container);
        // With the line entity cleared, only the line id is left on the transaction for the task
        // to work from.
        dao.getTran().setTranLine(null);
        dao.getTran().setTranLineId(lineId1);

        ReadContainerOperator readContainerOperator = new ReadContainerOperator();
        readContainerOperator.execute(dao);

        assertNotNull(dao.getTran());
        assertNotNull(dao.getTran().getTranLineId());
        // The transaction keeps RCB and is not overwritten by the RCO operator held in the
        // equipment state.
        assertEquals("LineId is not updated in Transaction", lineId1, dao.getTran().getTranLineId());
    }).throwIfError();
    }

    /**
     * To to verify the  Unit REROUTE Event when container gate pre-advise is performed.
     * @throws BizViolation
     */
    public void testVerifyReRouteEventRecordedInCreateContainerPreadvisedVisit() throws BizViolation {
        final String lineId = "RRE";
        final String cvId = "RRECV";
        final String ctrId = ArgoTestUtil.getUniqueId("RREU", 6);
        // One-element arrays let the lambdas store values that later code and the second session
        // read, since captured locals must be effectively final.
        final Container[] container = new Container[1];
        final CarrierVisit[] cv = new CarrierVisit[1];
        final Unit[] unit = new Unit[1];
        final LineOperator[] lineOperator = new LineOperator[1];
        // Only the key is kept across sessions, and the carrier visit is hydrated again from it in
        // the second session.
        final Long[] cvGkey = new Long[1];

        cleanUpData();
        sessionForYard1111().invokeRunnable(() -> {
            lineOperator[0] = LineOperator.findOrCreateLineOperator(lineId);
            assertNotNull("Line Operator not found", lineOperator[0]);
            // Routing updates are allowed for this line. The sibling test sets the flag to true
            // and expects no REROUTE event, and that flag is the only setup difference between the
            // two.
            lineOperator[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, Boolean.FALSE);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            cv[0] = createTestVesselVisit(cvId, lineId);
            assertNotNull("Carrier visit not found", cv[0]);
            cvGkey[0] = cv[0].getCvGkey();

            createUnit(ctrId,UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL,UnitCategoryEnum.EXPORT);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            assertNotNull("Unit is not found", unit[0]);
            unit[0].updateLineOperator(lineOperator[0]);

            PropertySource propertySource = PropertySource.findPropertySource("Unit", unit[0].getUnitGkey(), PropertyGroupEnum.ROUTING);
            assertNotNull(propertySource);
            // Before the gate preadvise runs, the unit's routing data source is set to EDI_LDLT.
            // Both reroute tests share this setup.
            PropertySource.updateDataSource(unit[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT, ContextHelper.getThreadUserId());
        }).throwIfError();

        // The second session looks up the carrier visit, container, unit and line again instead of
        // using objects from the setup session.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
            assertNotNull("Carrier Visit is not found", carrierVisit);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);

            LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
            assertNotNull(lineOp);

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TranSubTypeEnum subType = TranSubTypeEnum.RE;
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            dao.getTran().setTranSubType(subType);
            dao.getTran().setTranContainer(container[0]);
            dao.getTran().setTranLineId(lineId);
            dao.getTran().setTranCarrierVisit(carrierVisit);
            dao.getTran().setTranUnit(unit[0]);
            dao.getTran().setTranCtrOperator(lineOp);
            // The "office" stage and subtype RE make the preadvise run as an office-stage
            // receive-export transaction.
            dao.getTran().setTranStageId("office");

            CreateContainerPreadvisedVisit preadvisedVisit = new CreateContainerPreadvisedVisit();
            preadvisedVisit.execute(dao);

            // The active unit is fetched again after the task, so the event checks run against the
            // unit the task left active.
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            assertTrue("Unit REROUTE Event is not recorded",sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit[0]));

            // A second check through the event manager confirms the event can be read back as the
            // most recent one of that type.
            Event event = em().getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_REROUTE), unit[0]);
            assertNotNull(event);

        }).throwIfError();
    }

    /**
     * To to verify the  Unit REROUTE Event not recorded when container gate pre-advise is performed with the line preference of stop_route is true.
     * @throws BizViolation
     */
    public void testVerifyReRouteEventNotRecordedInCreateContainerPreadvisedVisit() throws BizViolation {
        final String lineId = "RRF";
        // The carrier visit id and container prefix are the same as in the other reroute test.
        // Test data is cleared first so the two do not interfere.
        final String cvId = "RRECV";
        final String ctrId = ArgoTestUtil.getUniqueId("RREU", 6);
        final Container[] container = new Container[1];
        final CarrierVisit[] cv = new CarrierVisit[1];
        final Unit[] unit = new Unit[1];
        final LineOperator[] lineOperator = new LineOperator[1];
        final Long[] cvGkey = new Long[1];

        cleanUpData();
        sessionForYard1111().invokeRunnable(() -> {
            lineOperator[0] = LineOperator.findOrCreateLineOperator(lineId);
            assertNotNull("Line Operator not found", lineOperator[0]);
            // With routing updates stopped for this line, the preadvise must not record a REROUTE
            // event.
            lineOperator[0].setFieldValue(ArgoRefField.LINEOP_STOP_RTG_UPDATES, Boolean.TRUE);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            cv[0] = createTestVesselVisit(cvId, lineId);
            assertNotNull("Carrier visit not found", cv[0]);
            cvGkey[0] = cv[0].getCvGkey();

            createUnit(ctrId,UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL,UnitCategoryEnum.EXPORT);
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            assertNotNull("Unit is not found", unit[0]);
            unit[0].updateLineOperator(lineOperator[0]);

            PropertySource propertySource = PropertySource.findPropertySource("Unit", unit[0].getUnitGkey(), PropertyGroupEnum.ROUTING);
            assertNotNull(propertySource);
            PropertySource.updateDataSource(unit[0], PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_LDLT, ContextHelper.getThreadUserId());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);

            container[0] = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            assertNotNull("Container not found", container[0]);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
            assertNotNull(lineOp);
            assertNotNull("Carrier Visit is not found", carrierVisit);

            Gate gt = createGate("MG", "MG Gate");
            TruckingCompany trkc = createTruckingCompany();
            TranSubTypeEnum subType = TranSubTypeEnum.RE;
            TruckVisitDetails tvdtls = createTv(trkc, gt, "NBR45");
            assertNotNull(tvdtls);
            TransactionAndVisitHolder dao = createGateDao(gt, tvdtls);
            dao.getTran().setTranSubType(subType);
            dao.getTran().setTranContainer(container[0]);
            dao.getTran().setTranLineId(lineId);
            dao.getTran().setTranCarrierVisit(carrierVisit);
            dao.getTran().setTranUnit(unit[0]);
            dao.getTran().setTranCtrOperator(lineOp);
            dao.getTran().setTranStageId("office");

            CreateContainerPreadvisedVisit preadvisedVisit = new CreateContainerPreadvisedVisit();
            preadvisedVisit.execute(dao);

            unit[0] = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), container[0]);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            assertFalse("Unit REROUTE Event is recorded", sm.hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit[0]));

            Event event = em().getMostRecentEventByType(EventType.resolveIEventType(EventEnum.UNIT_REROUTE), unit[0]);
            // Both the services manager and the event manager must agree that no REROUTE event
            // exists.
            assertNull(event);
        }).throwIfError();
    }
}
