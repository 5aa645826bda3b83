package com.talbero.road;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.StorageRule;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 *  Transaction related testing
 */
public class RoadTransactionsSaTestSuite extends RoadBaseTestCase
{

  private static final String GATE_ID = "MG";

  private RoadFacade _roadFacade;
  private UserContext  _user;
  private ConfigProvider _cp;


  public void testRejectPowerChargesTransaction() {
    String ctrId = "POWU6789911";
    String powerRuleId = "POWU_RULE";
    String lineId = "POW";
    // Single-element arrays let the lambdas, which can only capture effectively final locals,
    // carry keys and objects from one session to the next.
    final Serializable[] unitGkey = new Serializable[1];
    final Serializable[] lineGkey = new Serializable[1];
    final Serializable[] tvdGkey = new Serializable[1];
    final Long[] cvdGkey = new Long[1];

    // This clears any unit or DI transaction left on this container from an earlier run, so the
    // unit below starts fresh.
    sessionForYard1111().invokeRunnable(() -> {
      purgeUnit(ctrId);
      cancelTransaction(ctrId, TranSubTypeEnum.DI);
    }).throwIfError();

    // This runs in a complex-scoped session of its own, before any of the yard-scoped sessions
    // below.
    sessionForCpx11().invokeRunnable(() -> setSetting(InventoryConfig.BILLING_CREATE_REEFER, Boolean.TRUE)).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      //Create storage rule
      ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(CalendarTypeEnum.POWER, "POW_CAL", "pow calendar", false);
      StorageRule psrStorageRule = StorageRule.createPowerStorageRule(powerRuleId, "YARD_IN", "YARD_OUT", calendar);
      psrStorageRule.setFieldValue(InventoryField.SRULE_POWER_CHARGE_BY, PowerChargeEnum.HOUR);
    }).throwIfError();
    // The rule is looked up by id here, so it must have been created and committed in the previous
    // session.
    sessionForYard1111().invokeRunnable(() -> {
      StorageRule powerRule = StorageRule.findStorageRule(powerRuleId);
      LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lineId);
      lineOperator.setFieldValue(ArgoRefField.BZU_NAME, lineId);
      lineOperator.setFieldValue(ArgoRefField.BZU_CREDIT_STATUS, CreditStatusEnum.OAC);
      // The power rule only matches units whose category is IMPORT, and line 106 gives the test
      // unit that category.
      ValueHolder powerRuleDto = createPowerRule("ufvUnit.unitCategory", UnitCategoryEnum.IMPORT, powerRule.getSruleId(), powerRule.getSruleGkey(), 0, null);
      lineOperator.setLinePowerRuleDto(powerRuleDto);
      lineGkey[0] = lineOperator.getPrimaryKey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      // The equipment type is flagged temperature controlled before the container is created from
      // it and given reefer requirements.
      EquipType eqType = EquipType.findOrCreateEquipType("4230");
      eqType.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);
      Container ctr = findOrCreateTestContainer(ctrId, eqType.getEqtypId());
      CarrierVisit.getGenericVesselVisit(getCpx11());
      Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericVesselVisit(getCpx11()), CarrierVisit.getGenericTruckVisit(getCpx11()));
      unit.updateLineOperator(LineOperator.findLineOperatorById(lineId));
      unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
      ReeferRqmnts rfrRqmnts = new ReeferRqmnts();
      // The required temperature is 20.0 C, with limits from 10.0 to 20.0 C, so it sits at the
      // upper limit.
      rfrRqmnts.setRfreqTempRequiredC(20.0);
      rfrRqmnts.setRfreqTempLimitMaxC(20.0);
      rfrRqmnts.setRfreqTempLimitMinC(10.0);
      unit.getUnitGoods().setGdsReeferRqmnts(rfrRqmnts);
      unitGkey[0] = unit.getPrimaryKey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      Unit unit = Unit.hydrate(unitGkey[0]);
      UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
      // Arrival is backdated by 5 hours, so power charged by HOUR has elapsed hours to count.
      ufv.setFieldValue(UnitField.UFV_TIME_IN, DateUtils.addHours(new Date(), -5));
    }).throwIfError();

    // Power is only switched on once the unit, its line and its time in are committed by the
    // sessions above.
    sessionForYard1111().invokeRunnable(()-> {
      Unit unit = Unit.hydrate(unitGkey[0]);
      unit.updateRequiresPower(true);
      unit.updateOnPowerStatus(true, true, true);
    }).throwIfError();
  }

  /**
	 * This test case creates a gate tran for RE, then call the cancel gate tran via RoadManager to
	 * cancel the gate tran. This scenario will result into deletion of the pre-advised unit if RoadManager
	 * is not set for keeping the advised unit on facility during cancellation of an RE.
	 * @throws BizViolation
	 */
	public void testCancelREGateTransactionRetainUnitUsingSetting() throws BizViolation
	{
		// Any earlier value is cleared, then the facility-scoped value this test relies on is
		// stored; it is cleared again at the end.
		sessionForYard1111().invokeRunnable(() -> {
			_cp = (ConfigProvider) Roastery.getBean("configProvider");
			_cp.clearConfigSetting(_user, RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME);
			_cp.persistConfigSetting(_user,
					RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME, 0,
					ArgoScope.FACILITY, getFcy111().getFcyGkey());
		});

		// Any unit still attached to this container is purged, so the RE below creates a new
		// advised unit. Both null checks cover a first run where nothing exists yet.
		sessionForYard1111().invokeRunnable(() -> {
			Container container = Container.findContainer("SENT00299");
			if (container != null) {
				Unit unit = getFndr().findAttachedUnit(ContextHelper.getThreadComplex(), container);
				if (unit != null) {
					getMngr().purgeUnit(unit);
				}
			}
		});

		/*Creating a gate tran for RE with advised unit, for testing purpose*/
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = findOrcreateTruckingCompany();
			final String CmdyId = "GOLD";
			//Booking insertions
			EquipmentOrderItem eqoi = null;
			EquipType txnCtrType = null;
			TruckVisitDetails tvd = null;
			Commodity comm = null;
			Booking bkg = null;
			try
			{
				tvd = createTruckVisit("MG","office");
				txnCtrType = findOrcreateTranCtrType();
				comm = Commodity.findOrCreateCommodity(CmdyId);
				SpecialStow splStow = findOrcreateSpecialStow();
				bkg = findBooking();
				bkg.setSpecialStow(splStow);
				HibernateApi.getInstance().saveOrUpdate(bkg);
				eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, new Long(100), txnCtrType);
			} catch(Exception ex){
			}
			Roastery.getHibernateApi().refresh(eqoi);
			FieldChanges fields = new FieldChanges();
			fields.setFieldChange(RoadField.TRAN_CTR_NBR, "SENT00299");
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "RE");
			tc.getBzuGkey().toString();
			fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER, tc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, txnCtrType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO, bkg.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM,eqoi.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS, "OFFICE");
			fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal4");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE, comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
			fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
			BizRequest req = new BizRequest(_user);
			// The operation creates a TruckTransaction from the field changes above, and its key
			// is read back from the response.
			CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "office");
			// The stage and gate are passed as request parameters, not as transaction fields.
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG") ;
			BizResponse response = new BizResponse();
			try
			{
				_roadFacade.submitTransaction(req,response);
			}
			catch(BizViolation bv)
			{
			}
			Long tranGkey =  (Long) response.getCreatedPrimaryKey();
			TruckTransaction tran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			// The cancel runs in the same session that created the transaction.
			manager.cancelTruckTransaction(tran);
		});

		// A fresh session is used so the lookup sees the committed result of the cancellation.
		sessionForYard1111().invokeRunnable(() -> {
			//Transaction is cancelled now. Check the ufv is created as advised and it exists on the facility
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Container ctr  = Container.findContainer("SENT00299");
			Unit u = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			assertNotNull("Unit should not be NULL", u);
			UnitFacilityVisit ufv = u.getUnitActiveUfvNowActive();
			assertNotNull("UFV should not be NULL", ufv);
		}).throwIfError();

		// The setting is cleared so later tests do not inherit the facility-scoped value.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				_cp = (ConfigProvider) Roastery.getBean("configProvider");
				_cp.clearConfigSetting(_user, RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME);
			}
		});
	}
	
		/**
	 * DI truck transaction is creates bundled units in "Office" stage and then pushed to "Yard" and "Gate". Bundled units should be in advised state after transaction reached to "Gate" stage.
	 */
	public void testCreatedPayloadUnitOnDepartingOffsiteBundleContainer() {
		final String  truckId = "TRK447";
		final String  drvLic = "DR447";
		final String masterCtrId = "LGKU0230447";
		final String slaveCtrId = "LGKU1230447";
		final Long[] tranGkey = new Long[1];
		final Serializable[] ufvGkey = new Serializable[1];
		final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
		final TruckTransaction[] tran = new TruckTransaction[1] ;
		final TruckVisitDetails[] tranTvd = new TruckVisitDetails[1];
		final String[] stageId = new String[1] ;
		final String[] gateId = new String[1];
		final TestTruckTransactionHandler[] tranHandler = new TestTruckTransactionHandler[1];
		final Serializable[] tvGkey = new Serializable[1];
		
		// This returns the key of a DI transaction whose bundled units were created at the office
		// stage.
		tranGkey[0] = createDITruckTransactionOfBundledUnitAtOfficeStage(masterCtrId, slaveCtrId, truckId ,drvLic);
		
		// The stage and gate ids are read inside a session because proceedToNextStage needs them
		// as plain values.
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			tranTvd[0] = tran[0].getTranTruckVisit();
			assertNotNull(tranTvd[0]);
			assertNotNull(tranTvd[0].getTvdtlsGate());
			stageId[0] = tran[0].getTranStageId();
			gateId[0] = tranTvd[0].getTvdtlsGate().getGateId();
		}).throwIfError();
		
		proceedToNextStage(tranGkey[0], stageId[0], gateId[0]);
		
		tranHandler[0] = getTestDITruckTransactionCallup(tranGkey[0]);
		//Exclude driver authentication.
		tranHandler[0]
				.excludeTask("RejectDriverUnknown")
				.excludeTask("RejectDriverNotProvided")
				.excludeTask("AssignExchangeLane")
				.excludeTask("NotifyXpsOfExchangeLane");
		tranHandler[0].setTruckVisitDetails((Long)tranTvd[0].getPrimaryKey())
			.setTranSubType(TranSubTypeEnum.DI)
				.setContainer(masterCtrId)
				.setContainerAssigned(masterCtrId)
				.setNotes()
				.submitTransaction()
		.proceedToYard();
		
		// Later steps use the key the handler holds after submitting, not the one created at line
		// 250.
		tranGkey[0] = tranHandler[0].getTranGkey();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran[0]);
			// After the callup stage the transaction is only OK; it reaches COMPLETE at line 309
			// after the yard stage.
			assertTrue(TranStatusEnum.OK.equals(tran[0].getTranStatus()));
			assertNotNull(tran[0].getTranUfv());
			ufvGkey[0] = tran[0].getTranUfv().getUfvGkey();
			
		}).throwIfError();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			tranTvd[0] = tran[0].getTranTruckVisit();
			assertNotNull(tranTvd[0]);
			
			// The truck visit key is kept so the yard handler can be pointed at the same visit.
			tvGkey[0] = tranTvd[0].getPrimaryKey();
		}).throwIfError();

		tranHandler[0] = getTestDITruckTransactionYard(tranGkey[0]);
		//Exclude driver authentication.
		tranHandler[0].excludeTask("RejectDriverUnknown").excludeTask("RejectDriverNotProvided");
		tranHandler[0].setTruckVisitDetails((Long)tvGkey[0])
					.setTranSubType(TranSubTypeEnum.DI)
					.submitTransaction();
		
		tranGkey[0] = tranHandler[0].getTranGkey();
		
		sessionForYard1111().invokeRunnable(() -> {
			tran[0] = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey[0]);
			assertNotNull(tran[0]);
			assertTrue(TranStatusEnum.COMPLETE.equals(tran[0].getTranStatus()));
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() ->{
			Container ctr = Container.findContainer(masterCtrId);
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit masterUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),	ctr);
			UnitFacilityVisit masterAdvisedUfv = masterUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertNotNull(masterAdvisedUfv);
			assertEquals("Advised unit is not created for master unit ", UfvTransitStateEnum.S10_ADVISED, masterAdvisedUfv.getUfvTransitState());
			// Exactly two visits are expected: the departing one and the new S10_ADVISED one.
			assertTrue("Advised unit is not created for master unit ", masterUnit.getUnitUfvSet().size() == 2);
			// The master carries one bundled payload, the slave container.
			assertTrue(masterUnit.getAttachedPayloadCount() == 1);
			masterUnit.getUnitAttachedPayloadEquipIds();

			Container ctr1 = Container.findContainer(slaveCtrId);
			Collection<Unit> units = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr1);
			// The slave must still have a single unit, so no duplicate unit was created for it;
			// its advised visit is then found by equipment.
			assertTrue(units.size() == 1);
			UnitFacilityVisit slaveAdvisedUfv = unitFinder.findLiveUfvByEquipment(ContextHelper.getThreadFacility(),	ctr1);
			assertNotNull(slaveAdvisedUfv);
		}).throwIfError();		
	}
}
