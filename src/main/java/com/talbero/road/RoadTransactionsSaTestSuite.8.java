package com.talbero.road;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

/**
 * Description:
 * Test various transactions.
 *
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase{

   private RoadFacade _roadFacade;
   private UserContext _user;

   ////////////////////////////////////////////////////////////
	// Test methods
	////////////////////////////////////////////////////////////

   /**
	 * Create a truck visit.
	 * Select DI transaction showing temperature-controlled unit.
	 * Verify the temperature-controlled unit has its Reefer Details field populated.
	 */
	public void testReeferDetailsWithDITran(){
      // These ids are fixed, so the purge and cancel calls below clear leftovers from earlier runs
      // before anything is created.
      String ctrId = "CTRU90515A";
      String truckId = "TRAN90515A";
		String drvLic = "DRV90515A";
		String truck = "ACME";

		createTruck(truckId);

      TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);
		TruckDriver driver = TruckDriver.findOrCreate(drvLic, drvLic, drvLic, trkc, null, null);

      purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DI);

		// clear any active truckvisits with this truckid and trucking company 
		TruckVisitDetails cancelTvd = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(truckId,
                                    trkc.getBzuGkey(), 1);
		if (cancelTvd != null) {
			cancelTrkVisit(cancelTvd);
		}
		// The visit is built in one session, created after that session ends, and its gkey is read
		// back in a fresh session.
		startHibernateAtYard1111();
      TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		trVisit01.setDriverLicense(drvLic);
		TestTruckVisitHandler tvh = trVisit01.
				setTruckId(truckId).
				setTruckingCompany(trkc.getBzuGkey()).
				setTruckDriver(driver.getDriverGkey()).
				setNextStageId("office");
		endHibernate();
		tvh.createTruckVisit();	

		startHibernateAtYard1111();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
      assertNotNull(truckVisitGkey);
		endHibernate();

		startHibernateAtYard1111();		
		try {
         TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			// Pick Vessel 
         CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// findOrCreate EqType - Temperature Controlled Type
			EquipType eqType = EquipType.findOrCreateEquipType("4230");
			// The flag is set on every run because findOrCreate may hand back an existing 4230
			// type. The reefer-details check at the end depends on the unit being temperature
			// controlled.
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
         Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
      	Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
         unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		} catch (BizViolation bv) {
			fail("Exception encountered while reservation: " + bv.getMessage());
		} catch (Exception qe) {
			fail("Exception encountered while reservation: " + qe.getMessage());
		}
		endHibernate();

		// Create a DI transaction.
		startHibernateAtYard1111();
      TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Include the 'Apply Reefer Details' Task.
		diTran.includeTask("ApplyReeferDetails").
				excludeTask("RejectDriverUnknown").
				excludeTask("RejectDriverNotProvided");

      // The 10.0 set here must come back as the unit's required temperature in Celsius. The final
      // assertEquals compares Double objects, so only an exact 10.0 passes.
      diTran.setTruckVisitDetails(truckVisitGkey).
            setTranSubType(TranSubTypeEnum.DI).
				setContainer(ctrId).
               setTempRequired(10.0).
				setContainerAssigned(ctrId).
				setNotes("QACTR#" + ctrId).
				submitTransaction();

		// Store the Truck Transaction GKey for later use.
      Long tranGkey1 = diTran.getTranGkey();
		assertNotNull(tranGkey1);
		endHibernate();

		// Verify the temperature(s).
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
		assertNotNull(tran);
		Unit tranUnit = tran.getTranUnit();
		assertNotNull(tranUnit);
		// With no reefer requirement on the goods, this test fails on the assertNotNull below.
		GoodsBase goods = tranUnit.getUnitGoods();
		ReeferRqmnts reeferReq = goods.getGdsReeferRqmnts();
		assertNotNull(reeferReq);
		Double tempRequired = reeferReq.getRfreqTempRequiredC();
		assertNotNull(tempRequired);		
		assertEquals("Temp Required.", Double.valueOf(10.0), tempRequired);
		endHibernate();
	}


   /**
    * Create a RE transaction with a domestic DOMESTIC booking
    *
    * Create a DOMESTIC booking.
    *
    * Then submit a truck transaction for RE
    * with a valid order nbr and trucking company.
    */
   public void testREtransactionWithDomesticBooking() throws Exception {

      // These are captured in the first session so the unit's category can be compared with the
      // booking's after the transaction is submitted.
      UnitCategoryEnum bkgCategory= null;
      EquipmentOrderItem  eqoi=null;
      Booking bkg = null;
      startHibernateAtYard1111();

      TruckingCompany tc = findOrcreateTruckingCompany();

      TruckVisitDetails tvd = createTruckVisit("MG", "office1");

      EquipType txnCtrType = findOrcreateTranCtrType();
      Commodity comm = Commodity.findOrCreateCommodity("ALUM");
      ScopedBizUnit line = LineOperator.findOrCreateLineOperator("APL");
      CarrierVisit  vv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NYK-0001");
      RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

      bkg = Booking.findOrCreateBooking("DOMESTIC_BOOK",  line,
                                        vv, FreightKindEnum.FCL,
                                        rp, null, null, UnitCategoryEnum.DOMESTIC);
      HibernateApi.getInstance().saveOrUpdate(bkg);

      assertEquals(UnitCategoryEnum.DOMESTIC, bkg.getEqoCategory());
      bkgCategory = bkg.getEqoCategory();
      eqoi =  EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, txnCtrType);
      HibernateApi.getInstance().saveOrUpdate(eqoi);

      endHibernate();

      startHibernateAtYard1111();

      FieldChanges fields = new FieldChanges();
      // The order item is looked up again inside this session, using the same booking, quantity
      // 100 and container type that were saved above.
      eqoi =  EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, txnCtrType);
      fields.setFieldChange(RoadField.TRAN_CTR_NBR, "APLU001234");
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
      tc.getBzuGkey().toString();
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,
                            txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO,
                             bkg.getEqboGkey());
      fields.setFieldChange(RoadField.TRAN_EQO_ITEM,
                            eqoi.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1,"TruckTransaction",fields , null);
      req.addCrudOperation(crud);
      // The stage and gate go in as request parameters, separate from the field changes. They must
      // match the "office" stage and "MG" gate of the truck visit created above.
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
      req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
      BizResponse response = new BizResponse();
      _roadFacade.submitTransaction(req, response);
      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);
      displayResponse(response);

      endHibernate();

      String failMsg = "Failed to create RE domestic truck transaction--severe messages encountered.";
      // This runs after the session ends; the check reads only the response messages gathered
      // during submit.
      assertFalse(failMsg, response.containsMessageLevel(MessageLevel.SEVERE));
      startHibernateAtYard1111();
// Get the truck transaction. See that it has a Unit with Unit Category DOMESTIC
      TruckTransaction tt = (TruckTransaction) _hibernateApi.load(TruckTransaction.class,
                                  tranGkey);
      Unit unit = tt.getTranUnit();
      // If the transaction has no unit, the category checks are skipped and the test still passes.
      if (unit != null) {
         UnitCategoryEnum unitCategory = unit.getUnitCategory();
         assertEquals(unitCategory, bkgCategory);
         assertEquals(UnitCategoryEnum.DOMESTIC, unitCategory);
      }
      endHibernate();

   }

   /**
    * The purpose of the test is to insure that a DM can be performed for an
    * unknown booking and that the unit and booking attributes are as expected.
    *
    * Run a DM transaction for an unknown booking.
    *
    * Make sure the booking has the expected attributes. Make sure the unit has the expected attributes.
    */
   public void donottestDMtransactionForUnknownBooking() throws Exception {

      final String testGateId = "TEST_GATE";

      // These strings describe a truck transaction.
      String ctrId = ArgoTestUtil.getUniqueId("DMU", 7);
      String bookingId = ArgoTestUtil.getUniqueId("DM_BOOK", 3);
      String trkLic = "UBTV0411";
      String trkCompany = "UBTRK10401";
      String lineId = "APL";
      String carrierVisit = "UBK-0001";
      String ingateStageId = "ingate";

      String vesselId = "NE5";
      String lloydsId = "NE45";
      String callSign = "NE45";

      // Create the necessary objects to go into the test transaction.
      startHibernateAtYard1111();

      // Trucking company
      TruckingCompany tc = findOrcreateTruckingCompany();
      // Line operator
      ScopedBizUnit line = LineOperator.findOrCreateLineOperator("LINE_ID");
      line.setFieldValue(ArgoGuiMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
      // Container type
      EquipType txnCtrType = findOrcreateTranCtrType();
      Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(), DataSourceEnum.TESTING);

      //associate the container with the line operator
      setEqOperator(ctr, line, DataSourceEnum.TESTING);

      //create a unit for the container in the yard
      UnitFacilityVisit ufv = createInYardUfv(ctr);
      // The unit starts empty; the final checks expect it to stay MTY even though the new booking
      // is FCL.
      ufv.getUfvUnit().setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);

      // Carrier visit
      CarrierVisit cv = getVvFinder().createTestVesselVisit(
            ContextHelper.getThreadFacility(), "VSLCLS", "VSLSRV", "LINE_ID", "UBK-0001",
                  vesselId, vesselId, lloydsId, lloydsId, "UIB1", "UOB1", null);
      assertNotNull("carrier visit is null ", cv);
      VisitDetails vvd = cv.getCvCvd();
      assertNotNull(vvd);

      CarrierItinerary itinerary = vvd.getCvdItinerary();
      RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
      // The itinerary calls at this facility's own routing point first and LYT second.
      itinerary.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId() });
      itinerary.addCarrierCall("LYT", "2", new String[] { "LYT" });

      RoutingPoint pod1 = getRoutingPoint1();

      endHibernate();

      // Configure the gate tasks.
      startHibernateAtYard1111();

      // get the gate and include the ReadUnitActive, CreateOrderIfUnknown and CreateOrderItemIfUnknown
      // tasks for the DM transaction type at the ingate stage.
      Gate gate = RoadTestUtils.findOrCreateTestGate();

      // With this parameter set to "true", the booking created for the unknown number is expected
      // to be EXPORT, while the unit's category is expected to be STORAGE.
      String[][] parameters = new String[][] {{"setCategoryAsExportOnCreatingBooking", "true"}};
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "ReadUnitActive", (String[][]) null);
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "CreateOrderIfUnknown", parameters);
      RoadTestUtils.includeTask(gate, false, ingateStageId, TranSubTypeEnum.DM, "CreateOrderItemIfUnknown", (String[][]) null);

      // Create the truck visit object.
      FieldChanges visitFieldChanges = new FieldChanges();
      visitFieldChanges.setFieldChange(RoadField.TVDTLS_NEXT_STAGE_ID, ingateStageId);

      TruckVisitDetails tvd = RoadTestUtils.createTruckVisit(trkLic, trkCompany, visitFieldChanges);

      // Submit the DM truck transaction.

      FieldChanges fields = new FieldChanges();
      fields.setFieldChange(RoadField.TRAN_STAGE_ID, ingateStageId);
      fields.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
      fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DM");
      fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
      fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
      fields.setFieldChange(RoadField.TRAN_LINE_ID, "LINE_ID");
      fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
      fields.setFieldChange(RoadField.TRAN_EQO_NBR, bookingId);
      fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
      fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
      fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
      fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
      // The same carrier visit and line are used later to find the booking by its uniqueness
      // criteria.
      fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT, vvd.getCvdCv().getCvGkey());
      fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1, pod1);
      fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
      fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

      BizRequest req = new BizRequest(_user);
      CrudOperation crud = new CrudOperation(null, 1,"TruckTransaction",fields , null);
      req.addCrudOperation(crud);
      req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), ingateStageId);
      req.setParameter(RoadField.GATE_ID.getFieldId(), testGateId);
      BizResponse response = new BizResponse();
      _roadFacade.submitTransaction(req, response);

      // Get the key and check that it exists.
      Long tranGkey = (Long) response.getCreatedPrimaryKey();
      assertNotNull(tranGkey);
      displayResponse(response);

      endHibernate();

      // Spot check results: booking freight kind and category, unit freight kind and category.
      startHibernateAtYard1111();
      // Get the truck transaction.
      TruckTransaction tt = (TruckTransaction) _hibernateApi.load(TruckTransaction.class,
                                  tranGkey);
      // Get the Unit out of the tt.
      Unit unit = tt.getTranUnit();
      // Get the booking.
      Booking bkg = Booking.findBookingByUniquenessCriteria(bookingId, line, vvd.getCvdCv());

      assertEquals(FreightKindEnum.FCL, bkg.getEqoEqStatus());
      assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind());
      assertEquals(UnitCategoryEnum.EXPORT, bkg.getEqoCategory());
      assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());

      endHibernate();
   }

	/**
	 * Create a truck visit.
	 * Configure Proceed If Trouble on the current stage DI trantype.
	 * Execute DI transaction which is sent to trouble.
	 * Transaction should move to next stage due to proceed if trouble.
	 */
	public void testProceedIfTroubleConfiguration(){

		String ctrId = "CTRU7281A";
		String truckId = "TRAN7281A";
		String truck = "ACME";
		String currentStageId="office";
		String nextStageId="callup";
		startHibernateAtYard1111();
		// RejectDriverUnknown is turned off at gate level for the office stage. The DI transaction
		// below turns it back on for itself, and with no driver on this visit that task is
		// expected to send the transaction to trouble.
		RoadTestUtils.excludeTask(getGate(), false, currentStageId, "RejectDriverUnknown", GateTaskTimingEnum.ON_SUBMIT);
		endHibernate();
		purgeUnit(ctrId);
		cancelTransaction(ctrId, TranSubTypeEnum.DI);
		// Any leftover visit for this truck id is cancelled so that the visit created below is the
		// active one.
		cancelTruckVisitByTruckId(truckId);
		createTruck(truckId);

		startHibernateAtYard1111();
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(truck);

		endHibernate();
		startHibernateAtYard1111();
		TestTruckVisitHandler trVisit01 = getTestTruckVisitDetails();
		TestTruckVisitHandler tvh = trVisit01.
				setTruckId(truckId).
				setTruckingCompany(trkc.getBzuGkey()).
				setNextStageId(currentStageId);

		endHibernate();
		tvh.createTruckVisit();

		startHibernateAtYard1111();
		Long truckVisitGkey = trVisit01.getTruckVisitDetailsGkey();
		assertNotNull(truckVisitGkey);
		TruckVisitDetails tvd01 = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
		Gate gate = tvd01.getTvdtlsGate();
		// Each link in the chain may be missing. If the DI type is not found at this stage,
		// nextStageId keeps its default "callup" and Proceed If Trouble is not set.
		if(gate!=null){
			GateConfiguration gateConfig = gate.getGateConfig();
			sleep(60);
			if(gateConfig!=null){ 
				GateConfigStage gateConfigStage = gateConfig.getStageById(currentStageId);
				if(gateConfigStage != null ){
					GateStageTranType tranType = gateConfigStage.getTranTypeById(TranSubTypeEnum.DI.getKey());
					if(tranType != null){
						// This is the stage the DI transaction should reach despite trouble, and
						// it is what the final assertion compares against.
						nextStageId= tranType.getTrantypeNextStageId();
						tranType.setTrantypeProceedIfTrouble(true);
						gateConfig.markChanged();
					}
				}
				// Saved whenever a configuration exists, even if the stage or transaction type was
				// not found and nothing changed.
				HibernateApi.getInstance().saveOrUpdate(gateConfig);
			}
		}

		endHibernate();
		startHibernateAtYard1111();
		try {
			TruckVisitDetails tvd = TruckVisitDetails.findTruckVisitByGkey(truckVisitGkey);
			// Pick Vessel 
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
			// findOrCreate EqType - Temperature Controlled Type
			EquipType eqType = EquipType.findOrCreateEquipType("4230");
			eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
			Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
			Unit unit1 = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", someVessel, tvd.getCvdCv());
			unit1.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		} catch (BizViolation bv) {
			fail("Exception encountered while reservation: " + bv.getMessage());
		} catch (Exception qe) {
			fail("Exception encountered while reservation: " + qe.getMessage());
		}

		endHibernate();

		// Create a DI transaction.
		startHibernateAtYard1111();
		TestTruckTransactionHandler diTran = getTestDITruckTransaction();
		// Include the 'Reject Driver Unknown' Task.
		diTran.includeTask("RejectDriverUnknown");

		// submitTransactionSendToTrouble expects the transaction to end up in trouble. The check
		// below then expects it to have advanced anyway, because of Proceed If Trouble.
		diTran.setTruckVisitDetails(truckVisitGkey).
		setTranSubType(TranSubTypeEnum.DI).
		setContainer(ctrId).
				setTempRequired(10.0).
		setContainerAssigned(ctrId).
		setNotes().submitTransactionSendToTrouble();

		// Store the Truck Transaction GKey for later use.
		Long tranGkey1 = diTran.getTranGkey();
		assertNotNull(tranGkey1);
		endHibernate();

		// Verify the Tran and next stage:
		startHibernateAtYard1111();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,tranGkey1);
		assertNotNull(tran);
		assertEquals("Next Stage ID:", nextStageId, tran.getTranNextStageId());

		endHibernate();
	}


}
