package com.talbero.road.webservice;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jdom.Element;
import org.jdom.Namespace;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase
    implements RoadTestConstants, IGateWebserviceTestHelper {

    /**
     * Create a quota rule with hourly time slots and two pick-up appointments (full and empty container).
     */
    private void createAppointmentListData(Long inTestKey, Long inDmApptNbr, Long inDfApptNbr) {
        final Gate gate = RoadTestDataManager.getInstance().createAppointmentStage("MG", inTestKey);
        String ruleId = "TEST_RULE_REQ_PICKUP_APPTS";
        deleteOldAppointments("TEST_RULE_REQ_PICKUP_APPTS", gate, new Long[]{inDmApptNbr, inDfApptNbr});
        final Date appointmentTime = XmlUtil.toDate("2007-10-16T13:00:00", ContextHelper.getThreadUserTimezone());
        final List<AppointmentTimeSlot> slots = new ArrayList<>();
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Rule starts 4 hours before the appointment and lasts one day.
                long ruleStartMillis = appointmentTime.getTime() - 14400000L;
                // For the 13:00 appointment, 14400000 ms (4 h) back gives a 09:00 start, and
                // 86400000 ms (24 h) on gives an end at 09:00 the next day.
                Date ruleStartDate = new Date(ruleStartMillis);
                Date ruleEndDate = new Date(ruleStartMillis + 86400000L);
                AppointmentQuotaRule rule = AppointmentQuotaRule.createAppointmentQuotaRule(gate.getGateApptRuleSet(),
                        "TEST_RULE_REQ_PICKUP_APPTS", "Created in GateWebserviceSaTestSuite", ruleStartDate,
                        ruleEndDate, 15L, 60L, 0L, null, AppointmentTypeEnum.CTR_APPT);
                rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100L));
                rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100L));
                Calendar appointmentSlotStart = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                Calendar appointmentSlotEnd = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                appointmentSlotStart.setTime(ruleStartDate);
                // One-hour slots for every hour of the day.
                for (int i = 0; i < 24; i++) {
                    // Setting the hour on the rule-start date keeps that day and its zero minutes,
                    // so the slots run from 00:00 to 23:00 of that day. With the appointment at
                    // 13:00, the slot for i = 13 is 13:00 to 14:00, and the slots before 09:00
                    // fall before the rule starts.
                    appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
                    // The end is one hour of elapsed millis after the start rather than a calendar
                    // hour field, so each slot is exactly 3600000 ms long even on a
                    // daylight-saving change day.
                    appointmentSlotEnd.setTimeInMillis(appointmentSlotStart.getTimeInMillis() + 3600000L);
                    AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule,
                            appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.DF, appointmentSlotEnd.getTime());
                    slots.add(slot);
                }
            }
        };
        // The slots list is filled only inside this callback, so it is empty until invoke returns.
        // The slot search below depends on this call running first.
        pt.invoke(cb);

        try {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            String ctrIdFull = "NAVU4200110";
            String ctrIdMty = "NAVU2200110";
            Container ctrFull = findOrCreateTestContainer(ctrIdFull, "4200");
            Container ctrMty = findOrCreateTestContainer(ctrIdMty, "2200");
            Unit unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            // A unit is created and its freight kind set only when no active unit exists. An
            // active unit left over from an earlier run keeps whatever freight kind it already
            // has.
            if (unitFull == null) {
                UnitFacilityVisit ufvFull = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrFull,
                        "3B06C", "GateTest");
                ufvFull.getUfvUnit().updateFreightKind(FreightKindEnum.FCL);
            }
            Unit unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            if (unitMty == null) {
                UnitFacilityVisit ufvMty = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrMty,
                        "3B06C", "GateTest");
                ufvMty.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            }
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");

            // Find the slot that contains the appointment time.
            AppointmentTimeSlot appointmentSlot = null;
            long appointmentMillis = appointmentTime.getTime();
            for (int i = 0; i < slots.size() && appointmentSlot == null; i++) {
                AppointmentTimeSlot checkSlot = slots.get(i);
                long slotStartMillis = checkSlot.getAtslotStartDate().getTime();
                long slotEndMillis = checkSlot.getAtslotEndDate().getTime();
                // The interval is half-open, so a time of exactly 14:00 belongs to the 14:00 slot,
                // not the 13:00 one. If no slot matches, appointmentSlot stays null and null is
                // passed on as the appointment slot.
                if (slotStartMillis <= appointmentMillis && appointmentMillis < slotEndMillis) {
                    appointmentSlot = checkSlot;
                }
            }
            // The appointment date is the appointment time cut back to midnight.
            Date appointmentDate = DateUtils.truncate(appointmentTime, Calendar.DATE);

            // An existing appointment with this number is reused, and its truck, company,
            // container, slot and unit are overwritten. This lets the setup run repeatedly with
            // the same numbers.
            GateAppointment appt = GateAppointment.findGateAppointment(inDfApptNbr);
            if (appt == null) {
                appt = GateAppointment.createGateAppointment(inDfApptNbr, gate, appointmentDate, appointmentSlot,
                        TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdFull);
            appt.setGapptTimeSlot(appointmentSlot);
            // The unit is looked up again because the earlier lookup returns null when the
            // yard-born unit had to be created, and that null would otherwise be stored on the
            // appointment.
            unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            appt.setFieldValue(RoadApptsField.GAPPT_UNIT, unitFull);
            Roastery.getHibernateApi().update(appt);

            GateAppointment appt1 = GateAppointment.findGateAppointment(inDmApptNbr);
            if (appt1 == null) {
                appt1 = GateAppointment.createGateAppointment(inDmApptNbr, gate, appointmentDate, appointmentSlot,
                        TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt1.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdMty);
            appt1.setGapptTimeSlot(appointmentSlot);
            // Looked up again for the same reason as the full unit: the earlier result is null
            // when the unit was just created.
            unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            appt1.setFieldValue(RoadApptsField.GAPPT_UNIT, unitMty);
            Roastery.getHibernateApi().update(appt1);
        } catch (BizViolation bizv) {
            // A BizViolation during setup fails the test with its full stack trace.
            fail(ExceptionUtils.getStackTrace(bizv));
        }
    }

    /**
     * Create Truck visit in status 'TRBL'
     */
    private MessageCollector createTroubleTransaction(final TruckingCompany inTrkCo, final String inTrkcLic,
                                                      final String inLINEID) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The gate is created and saved only when no gate "MG" exists yet.
                Gate gt = Gate.findGateById ("MG");
                if(null == gt)
                {
                    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                    gt = roadManager.findOrCreateGate("MG");
                    GateWebserviceSaTestSuite.this._hibernateApi.save(gt);
                }

                TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, inTrkCo, inTrkcLic);
                TruckTransaction trkTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);

                // Both the transaction and its truck visit are put in TROUBLE, so the visit shows
                // as a trouble visit in responses.
                trkTran.setTranStatus(TranStatusEnum.TROUBLE);
                trkTran.setTranTrkcId(inTrkCo.getBzuId());
                trkTran.setTranTruckingCompany(inTrkCo);
                LineOperator tranLine = LineOperator.findOrCreateLineOperator(inLINEID);

                trkTran.setTranLine(tranLine);
                trkTran.setTranLineId(tranLine.getBzuId());

                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
            }
        });

        // The collector from the yard-1111 session is returned so callers can check it for errors
        // raised while saving.
        return mc;
    }

    protected List<ArgoWebserviceLogEntry> findWslogEntries(String inServiceId) {
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // A null service id adds no filter, so log entries of all services are returned.
        if (inServiceId != null)
            dqLogEntries.addDqPredicate(PredicateFactory.eq(ArgoField.WSLOG_SERVICE_ID, inServiceId));

        List<ArgoWebserviceLogEntry> logEntries = (List<ArgoWebserviceLogEntry>)
                Roastery.getHibernateApi().findEntitiesByDomainQuery(dqLogEntries);

        return logEntries;
    }

    protected void clearWslogEntries() {
        startHibernateWithUser(getUserContext());
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // There is no predicate, so every web service log entry visible to this user context is
        // deleted.
        Roastery.getHibernateApi().deleteByDomainQuery(dqLogEntries);

        endHibernate();
    }

    /**
	 * @return end date
	 */
	private String getEndDateAsString() {
		Calendar cal = Calendar.getInstance(getTestUserContext().getUserLocale());
		cal.setTime(ArgoUtils.timeNow());
		// Two calendar days after now, formatted as yyyy-MM-dd. The date rolls over month ends, so
		// the 30th of a 31-day month gives the 1st of the next month.
		cal.add(Calendar.DATE, 2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", getTestUserContext().getUserLocale());
		return sdf.format(cal.getTime());
	}

	/**
	 * Get a child with inName within an inParent element, and assert that it's found.
	 * The child's namespace must be the same as the parent's.
	 * @param inParentElement
	 * @param inName
	 * @return the child element if it's found. 
	 */
	private static Element checkElement(final Element inParentElement, final String inName) {
		// The child is looked up in the parent's namespace, so a child in any other namespace
		// counts as missing and fails the assertion.
		Element eElement = inParentElement.getChild(inName, inParentElement.getNamespace());
		assertNotNull("<" + inName + ">", eElement);
		return eElement;
	}

	/**
	 * Delete all units for the given container.
	 */
	private void deleteUnitsForContainer(String inCtrId) {
		Container ctr = Container.findContainer(inCtrId);
		if (ctr != null) {
			UnitFinder ufinder = (UnitFinder) Roastery.getBean("unitFinder");
			// This finds all units for the container in the complex, not only the active one, and
			// purges every one. An unknown container id does nothing.
			Collection<Unit> units = ufinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
			for (Unit unit : units)
				unit.purge();
		}
	}

    /**
     * @param inTvisits list of TruckVisitDetails
     */
    private void deleteTruckVisits(final List inTvisits) {
        Iterator itr = inTvisits.iterator();
        while (itr.hasNext()) {
            TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
            // Each transaction's unit and documents are removed before the transaction, and all
            // transactions before the visit, so no deleted row is still referenced when its owner
            // goes.
            if (tvdtls.getTvdtlsTruckTrans() != null) {
                Iterator ttitr = tvdtls.getTvdtlsTruckTrans().iterator();
                while (ttitr.hasNext()) {
                    TruckTransaction tran = (TruckTransaction) ttitr.next();
                    if (tran.getTranUnit() != null)
                        tran.getTranUnit().purge();
                    List docs = com.talbero.road.business.model.Document.findByTransaction(tran.getTranGkey());
                    if (docs != null) {
                        Iterator docItr = docs.iterator();
                        while (docItr.hasNext()) {
                            HibernateApi.getInstance().delete(docItr.next());
                        }
                    }
                    HibernateApi.getInstance().delete(tran);
                }
            }
            HibernateApi.getInstance().delete(tvdtls);
        }
    }

    public static Test suite() {
        return new TestSuite(GateWebserviceSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /*
     * @see com.talbero.road.webservice.IGateWebserviceTestHelper#getAdminUserContextAtYrd1111()
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser user = ArgoUser.findOrCreateArgoUser("gatetest", "gatetest", "gate", "test");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        // The context carries yard scope for yard 1111 and the "admin" role.
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        // The session is closed before returning, so callers get a context only, with no open
        // session.
        endHibernate();
        return userContext;
    }

    public String getScopeCoordinateIds() {
        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        // The result has the form operator/complex/facility/yard.
        return coords.getOperatorId()
               + "/" + coords.getComplexId()
               + "/" + coords.getFacilityId()
               + "/" + coords.getYardId();
    }

	// Ensure that the gross wt of the unit is updated to gate measured gross wt.
    private void verifyGateMeasuredWt(Serializable inUnitGkey, long inExpectedWt) {
    	startHibernateWithUser(getUserContext());
    	Unit u = (Unit) _hibernateApi.load(Unit.class, inUnitGkey);
    	assertEquals("Gate Measured weight for unit " + u.getUnitId() + " is not matching", inExpectedWt, 
    			u.getUnitGoodsAndCtrWtKgGateMeasured().longValue());
    	// Gate-measured weight must have been copied into the unit's gross weight.
    	assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " gross wt", 
    			u.getUnitGoodsAndCtrWtKgGateMeasured(), u.getUnitGoodsAndCtrWtKg());
    	// The unit flag must hold the literal string "true".
    	assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " wt flag", 
    			"true", u.getUnitFlexString06());
    	endHibernate();    	
    }
    
    private void checkForErrorMsgInTruckVisit(Element inEResponse, String inErrorMsg) {
		// Check gate-response.
		assertEquals("gate-response", inEResponse.getName());
		Element eProcessTrkResponse = inEResponse.getChild("process-truck-response");
		Namespace ns = eProcessTrkResponse.getNamespace();
		assertNotNull("<process-truck-response>", eProcessTrkResponse);
		Element eTrkVisit = eProcessTrkResponse.getChild("truck-visit");
		assertNotNull("<truck-visit>", eTrkVisit);
		assertEquals("No Sacle wt - Truck visit should be trouble", "TROUBLE", XmlUtil.getAttributeStringValue(eTrkVisit, "status", ns));
		// <messages>
		Element eTrkMsgs = eTrkVisit.getChild("messages");
		assertNotNull("<messages> tag is missing", eTrkMsgs);
		// <message>
		Element eTrkMsg = eTrkMsgs.getChild("message");
		assertNotNull("<message> tag is missing", eTrkMsg);
		// Only the first <message> under <messages> is checked against the expected message id.
		assertEquals(inErrorMsg, XmlUtil.getAttributeStringValue(eTrkMsg, "message-id", ns));
    }
    
	private Serializable createPreAdvisedUnit(String inCtrId, boolean inUpdateAdvWt, Double inAdvWt) {
		startHibernateWithUser(getUserContext());
		Serializable unitGkey = null;

		try {
			Container ctr = findOrCreateTestContainer(inCtrId, "2000");
			LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			// Any active unit for the container is purged first so the pre-advise starts from a
			// fresh unit.
			if (activeUnit != null)
				activeUnit.purge();
			UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId, ctr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, line,
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, "gatewebsrv unit test data");

			if (inUpdateAdvWt) {
				// Update advised gross weight.
				Unit u = ufv.getUfvUnit();
				u.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED, inAdvWt);
				_hibernateApi.update(u);
				// The unit gkey is set only when the advised weight is updated, so with
				// inUpdateAdvWt false this method returns null.
				unitGkey = u.getUnitGkey();
			}
		} catch (BizViolation inBizViolation) {
			failOnException("Problem occured during pre-advise ", inBizViolation);
		}

		endHibernate();
		return unitGkey;
	}

	private Long createAppointmentsForDropOff(String inCtrId, String inChsId, String inGateId, Serializable inSlotGkey, String inTrkLicNbr, String inDriverCardId, Double inChsTareWt) {
		Long apptNbr = null;
		startHibernateWithUser(getUserContext());
		try {
			Gate gate = Gate.findGateById(inGateId, true);
			Chassis chs = null;
			if (inChsId != null) {
				chs = findOrCreateTestChs(inChsId);
				// Tare and safe weight are set only when a chassis id is given. The safe weight is
				// always 6000 kg.
				chs.updateEqTareWtKg(inChsTareWt);
				chs.updateEqSafeWtKg(6000.0);
			}
			
			AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
			Truck trk = Truck.findOrCreate(inTrkLicNbr, null, Double.valueOf(5000.0), Double.valueOf(6000.0), null, null);
			TruckDriver drv = TruckDriver.findOrCreate(inDriverCardId, inDriverCardId, inDriverCardId, null, null, null);
			
			GateAppointment appointment;
			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			// Only an appointment for this container that is still CREATED and of type DOE is
			// reused. In that case only the driver is replaced, and the chassis, its weights and
			// the truck licence on it stay as they were.
			appointment = af.findAppointmentByContainerId(inCtrId, new TruckerFriendlyTranSubTypeEnum[] { TruckerFriendlyTranSubTypeEnum.DOE }, AppointmentStateEnum.CREATED);
			if (appointment == null) {
				// A new appointment is dated now rather than on the slot's day.
				appointment = GateAppointment.createGateAppointment(null, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
				appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inCtrId);
				if (chs != null)
					appointment.setFieldValue(RoadApptsField.GAPPT_CHASSIS_ID, chs.getEqIdFull());
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, trk.getTruckLicenseNbr());
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
				Roastery.getHibernateApi().update(appointment);
			} else {
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
				Roastery.getHibernateApi().update(appointment);
			}
			apptNbr = appointment.getGapptNbr();
		} catch (Exception inException) {
			failOnException("Problem occured while creating appointment for testing ", inException);
		}

		endHibernate();
		return apptNbr;
	}

	// Add or update a bizTask param. This will add a new param to the bizTask object, if it doesn't exist.
	private void addOrUpdateBizTaskParam(GateBizTask inTask, String inParamId, String inParamValue) {
		Set params = inTask.getBiztaskParams();
		if (params == null) {
			params = new HashSet();
			inTask.setBiztaskParams(params);
		}
		// An existing param with the same id is updated in place, so repeated calls never add a
		// second param with that id.
		GateBizTaskParam bizTaskParam = findBizTaskParam(inTask, inParamId);
		if (bizTaskParam == null) {
			bizTaskParam = new GateBizTaskParam();
			bizTaskParam.setBiztaskparamId(inParamId);
			// The new param is tied to the task through its own biztask reference.
			bizTaskParam.setBiztaskparamBiztask(inTask);
		}
		bizTaskParam.setBiztaskparamValue(inParamValue);
		HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
	}

}
