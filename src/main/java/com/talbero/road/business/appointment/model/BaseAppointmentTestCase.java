/*
 * Sets up the appointment data that gate-appointment tests run against, and gives a builder for
 * submitting appointments. Before each test, setUp creates a quota rule set, a quota rule in that
 * set covering every day and every hour, and an appointment gate tied to the set; the gate is kept
 * in _apptGate. Helper methods each find or create one kind of reference or inventory record,
 * mostly inside a transaction at yard 1111. The inner TestGateAppointmentHandler collects field
 * changes, fills in a time slot that has quota left, and sends them through the
 * "rodApptSubmitGateAppointment" request. That request creates an appointment until the handler
 * holds a gkey and updates it after that; the handler can also add or remove on-submit tasks in
 * the gate's stage configuration.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses get a gate, a quota rule set and a quota rule before every test, and helpers that
 * build units, orders, trucks and appointments against them.
 */
public abstract class BaseAppointmentTestCase extends AbstractRoadBusinessTasksTestCase {

	/**
	 * constructor.
	 *
	 * @param inS test name
	 */
	public BaseAppointmentTestCase(String inS) {
		super(inS);
	}

	@Override
	protected void setUp() throws Exception {
		// The parent setup runs first, so the yard session helpers used below are ready before any
		// data is created.
		super.setUp();
		// The rule set must exist before the next two steps, because both look it up by
		// RULE_SET_ID and would get nothing otherwise.
		createAppointmentQuotaRuleSet();
		createAppointmentQuotaRule();
		// The gate comes last because it attaches the rule set created above.
		createApptGate();
	}

	/**
	 * Create appointment gate
	 */
	protected void createApptGate() {
		LOGGER.info("Create Appointment Stages and Gate");
		// Each helper that opens a session with startHibernateAtYard1111 closes it with
		// endHibernate before returning, so the helpers can be called one after another.
		startHibernateAtYard1111();
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		// Find-or-create keeps the same gate across tests instead of adding a new one each setUp;
		// its default stages come from the named configuration file.
		_apptGate = rtm.findOrCreateGateWithDefaultStages(APPT_GATE_ID, APPT_GATE_CONFIGURATION);
		AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		// Attaches the rule set found by RULE_SET_ID to the gate, so slot lookups for this gate go
		// through that set's rules.
		_apptGate.updateGateApptRuleSet(ruleSet);
		assertNotNull(_apptGate);
		endHibernate();
	}

	/**
	 * Create appointment quota rule
	 */
 	protected void createAppointmentQuotaRule() {
		startHibernateAtYard1111();

		final Date currentDate = ArgoUtils.timeNow();
		// The effective window runs from ten days before now to twenty days after. If today is day
		// 100, the rule applies from day 90 to day 120, so getDate offsets between -10 and +20
		// stay inside it.
		final Date effectiveStartDate = DateUtils.addDays(currentDate, -10);
		final Date effectiveEndDate = DateUtils.addDays(currentDate, 20);

		// A new calendar holds the current instant in the user's time zone. Only the time of day
		// is reset below, so startTime is today at 00:00:00.000 local time.
		final Calendar calendar = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		final Date startTime = calendar.getTime();

		// The end is 23:59:00.000 of the same day, because seconds and milliseconds are zeroed.
		// The rule therefore covers the day from midnight to one minute before the next midnight.
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		final Date endTime = calendar.getTime();

		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
		// Finds the rule under RULE_ID in the set, or creates it with the day boundaries above and
		// the CTR_APPT type; the numeric arguments are passed as they stand.
		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
				quotaRuleSet, RULE_ID, "BaseApptSaTestSuite", startTime, endTime,
				Long.valueOf(15), Long.valueOf(30), Long.valueOf(0L), null, AppointmentTypeEnum.CTR_APPT);
		// The fields are set again after find-or-create, so a rule left over from an earlier run
		// also gets the current dates and quotas.
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectiveStartDate);
		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectiveEndDate);
		// Each of the four quota fields is set to 30, leaving room for many appointments in one
		// test.
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(30));
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(30));
		// Every weekday flag is set, so the rule applies whichever day the test runs on.
		rule.setAruleIncludesMonday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesTuesday(Boolean.TRUE);
		rule.setAruleIncludesWednesday(Boolean.TRUE);
		rule.setAruleIncludesThursday(Boolean.TRUE);
		rule.setAruleIncludesFriday(Boolean.TRUE);
		rule.setAruleIncludesSaturday(Boolean.TRUE);
		rule.setAruleIncludesSunday(Boolean.TRUE);
		
		
		// Saves the changed fields before the session closes; without this, a rule that already
		// existed would keep its old dates.
		Roastery.getHibernateApi().update(rule);
		endHibernate();
	}

	/**
	 * Returns the yard local date which is the addition of numer of days with today.
	 * If inNumber is positive then addes it to current days otherwise substracts it
	 * @param inNumber
	 * @return
	 */
	protected Date getDate(int inNumber) {
		// The user time zone is read while the yard session is open, then the session is closed
		// before returning.
		startHibernateAtYard1111();
		TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
		// Today's date in that zone, not the current instant, is the starting point, so the result
		// is a date in the user's zone, not a time offset from now.
		Date now = DateUtil.getTodaysDate(userTimeZone);
		Calendar cal = new GregorianCalendar();

		cal.setTime(now);
		cal.add(Calendar.DAY_OF_MONTH, inNumber);
		Date requestedDate = cal.getTime();
		endHibernate();
		return requestedDate;
	}

    /**
     * Create appointment quota rules set
     */
    protected void createAppointmentQuotaRuleSet() {
        startHibernateAtYard1111();
        // Find-or-create means repeated setUp calls reuse the one rule set under RULE_SET_ID.
        AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "BaseApptSaTestSuite");
        endHibernate();
    }

	protected CarrierVisit getVesselVisit(String inCvId) {
		// The visit is built with LINE_ID, the same line used by createLineOperator, so bookings
		// made through getBooking match their line operator.
		return createTestVesselVisit(inCvId, LINE_ID);
	}

	protected void purgeUnit(final String inEquipmentId) {
		// Each data helper below runs its work in its own transaction at yard 1111, committed
		// before the method returns.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(inEquipmentId);
			}
		});
	}

	protected void createEmptyStorageUnitInYard(final String inEquipmentId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The generic truck visit for the thread's complex is used as both the inbound
					// and the outbound carrier of the yard unit.
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					Equipment ctr = Container.findContainer(inEquipmentId);
					// If no container with this id exists, nothing is created and no error is
					// raised, so createContainer must run first.
					if (ctr != null) {
						// The unit is placed at yard position "A12.2", then marked empty and
						// storage.
						Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);
						unit.updateFreightKind(FreightKindEnum.MTY);
						unit.updateCategory(UnitCategoryEnum.STORAGE);
					}
				} catch (BizViolation bv) {
					// A BizViolation fails the test rather than being passed to the caller.
					failOnException("", bv);
				}
			}
		});
	}

	protected void createContainer(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The container is created with equipment type "2200"; createContainerWithType
				// takes the type as an argument instead.
				findOrCreateTestCtr(inCtrId, "2200");
			}
		});
	}

	protected GateAppointment loadAppointment(Long inApptGkey) {
		// Needs an open session, so callers open one first, as the handler's constructor and
		// synchronizeFieldChangesWithDbValues do.
		return (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, inApptGkey);
	}

	protected void createEquipmentGrade(final String inGradeId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipGrade.findOrCreateEquipGrade(inGradeId);
			}
		});
	}

	protected void createContainerWithType(final String inCtrId, final String inEqType) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestCtr(inCtrId, inEqType);
			}
		});
	}

	protected void createTruck(final String inTruckId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY);
				// The truck id is used for both of the first two arguments, with the fixed tare
				// and safe weights and a trucking company under TRUCKING_COMPANY.
				Truck.findOrCreate(inTruckId, inTruckId, TRUCK_TARE_WEIGHT, TRUCK_SAFE_WEIGHT, null, trkc);
			}
		});
	}

	protected void createChassis(final String inChassisId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(inChassisId);
			}
		});
	}

	protected void createDamageEqComponent(final String inComponentId, final EquipClassEnum inEquipClass) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EqComponent.findOrCreateEqComponent(inComponentId, inComponentId, inEquipClass);
			}
		});
	}

	protected void createEquipDamageType(final String inDamageType, final EquipClassEnum inEquipClass) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				EquipDamageType.findOrCreateEquipDamageType(inDamageType, inDamageType, inEquipClass);
			}
		});
	}

	@Nullable
	protected ValueHolder[] getDamageValueHolder(String inComponentId, String inDamageType, EquipClassEnum inEquipClassEnum) {
		// Everything below happens in one yard session, and the value holders are built before
		// endHibernate so primary keys can be read from the entities.
		startHibernateAtYard1111();
		EqComponent component = EqComponent.findOrCreateEqComponent(inComponentId, inComponentId, inEquipClassEnum);
		EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(inDamageType, inDamageType, inEquipClassEnum);
		UnitEquipDamages damages = new UnitEquipDamages();
		// The gkey is read from the new damages object before the damage item is added to it.
		Long dmgsGkey = damages.getDmgsGkey();

		damages.addDamageItem(damageType, component, EqDamageSeverityEnum.MAJOR,
				TimeUtils.getCurrentTime(), null);

		// The value object refers to the damage type and the component by primary key, so the
		// result can be passed on as plain field values.
		ValueObject trandmgvao = new ValueObject("UnitEquipDamageItem");
		trandmgvao.setFieldValue(InventoryField.DMGITEM_TYPE, damageType.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_COMPONENT, component.getPrimaryKey());
		trandmgvao.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MINOR);
		trandmgvao.setFieldValue(InventoryField.DMGS_GKEY, dmgsGkey);

		// The result always has exactly one entry.
		ValueHolder[] dmgVh = {trandmgvao};
		endHibernate();
		return dmgVh;
	}

	protected void createAccessory(final String inAccId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(inAccId);
			}
		});
	}

	protected void createImportUnitInYard(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// makeUfv puts the unit facility visit in the yard state S40_YARD; the unit is
					// then marked import.
					final UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.IMPORT);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});
	}

	protected void createStorageUnitInYard(final String inCtrId) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					final UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.STORAGE);
					// The unit is made an empty storage unit, the same category and freight kind
					// that createEmptyStorageUnitInYard sets.
					unit.updateFreightKind(FreightKindEnum.MTY);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});
	}

	@Nullable
	protected Booking getBooking(String inBkgNbr, String inCvId) {
		try {
			CarrierVisit cv = getVesselVisit(inCvId);
			ScopedBizUnit lineOperator = createLineOperator();
			// The booking uses the line operator for LINE_ID, the vessel visit, freight kind FCL,
			// the visit facility's routing point and a second routing point, and is found or
			// created under inBkgNbr.
			return Booking.findOrCreateBooking(inBkgNbr, lineOperator, cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint3(), null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Reached only if failOnException returns without throwing after a BizViolation.
		return null;
	}

	@Nullable
	protected ScopedBizUnit createLineOperator() {
		return findOrCreateTestScopedBizUnit(LINE_ID, BizRoleEnum.LINEOP);
	}

	@Nullable
	protected EquipmentDeliveryOrder getEDO(String inEdoNbr) {
		try {
			// The order is found or created under inEdoNbr for the test line operator; the same
			// null rule as getBooking applies after a BizViolation.
			return EquipmentDeliveryOrder.findOrCreateEdo(inEdoNbr, createLineOperator(), null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		return null;
	}

	protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId, String inTruckingCompany) {
		// The trucking company is found or created by name, so drivers of the same company share
		// one record.
		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
		return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
	}

	protected Gate getGate() {
		// Creates the gate on first use if setUp has not yet set it; later calls return the same
		// gate.
		if (_apptGate == null) {
			createApptGate();
		}
		return _apptGate;
	}

	/**
	 * Handler for a DOE appointment at the appointment gate
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getREAppointmentHandler() {
		// The constructor already records the gate, and the second call overwrites that same field
		// change with the same value.
		TestGateAppointmentHandler apptHandler = new TestGateAppointmentHandler();
		apptHandler.setAppointmentGate();
		// The subtype chosen here decides which slots setAppointmentTimeSlot looks up and which
		// stage configuration the task methods change.
		apptHandler.setAppointmentTranType(TruckerFriendlyTranSubTypeEnum.DOE);
		return apptHandler;
	}

	/**
	 * Handler for a DOM appointment
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getRMAppointmentHandler() {
		TestGateAppointmentHandler apptHandler = new TestGateAppointmentHandler();
		apptHandler.setAppointmentTranType(TruckerFriendlyTranSubTypeEnum.DOM);
		return apptHandler;
	}

	/**
	 * Handler for a PUM appointment
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getDMAppointmentHandler() {
		TestGateAppointmentHandler apptHandler = new TestGateAppointmentHandler();
		apptHandler.setAppointmentTranType(TruckerFriendlyTranSubTypeEnum.PUM);
		return apptHandler;
	}

	/**
	 * Handler for a PUI appointment
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getDIAppointmentHandler() {
		TestGateAppointmentHandler apptHandler = new TestGateAppointmentHandler();
		apptHandler.setAppointmentTranType(TruckerFriendlyTranSubTypeEnum.PUI);
		return apptHandler;
	}

	/**
	 * Represents a dummy handler to manage appointments
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getAppointmentHandler() {
		// The subtype is left unset. setAppointmentTimeSlot, includeTask and excludeTask all read
		// it, so they need a handler from a typed factory or from an existing appointment.
		return new TestGateAppointmentHandler();
	}

	/**
	 * Represents a dummy handler to manage appointments for an existing gate appointment
	 *
	 * @return GateAppointmentHandler
	 */
	protected TestGateAppointmentHandler getAppointmentHandler(Long inApptGkey) {
		// The handler takes its subtype from the stored appointment and sends updates, not
		// creates, when submitted.
		return new TestGateAppointmentHandler(inApptGkey);
	}

	/**
	 * Builds, submits and configures gate appointments in tests
	 */
	public class TestGateAppointmentHandler {
		/**
		 * Holds every field set so far; it is sent whole on each submit and keeps its values
		 * between submits.
		 */
		private FieldChanges _apptFieldChanges = new FieldChanges();
		/**
		 * Null until an appointment is created or given. Whether it is null decides if
		 * submitAppointment creates or updates.
		 */
		private Long _apptGkey;
		/**
		 * Names the gate stage whose on-submit tasks includeTask and excludeTask change.
		 */
		private String _stageId;
		private TruckerFriendlyTranSubTypeEnum _subType;


		/**
		 * Default constructor for TestGateAppointmentHandler
		 *
		 */
		private TestGateAppointmentHandler() {
			// Requires _apptGate to be set, so handlers can only be built after setUp, or after
			// getGate, has created the gate.
			setAppointmentGate();
			_stageId = "appointment";
		}

		/**
		 * Constructor for an existing gate appointment
		 *
		 */
		private TestGateAppointmentHandler(Long inInApptGkey) {
			// Runs the default constructor first, so the gate field change and stage id are also
			// set for existing appointments.
			this();
			_apptGkey = inInApptGkey;
			startHibernateAtYard1111();
			GateAppointment appt = loadAppointment(inInApptGkey);
			assertNotNull(appt);
			// The subtype comes from the stored appointment, not from a factory, so slot and task
			// lookups match the appointment's own type.
			_subType = appt.getGapptTranType();
			endHibernate();
		}

		private void setFieldChange(MetafieldId inFieldId, Object inValue) {
			// The prior value is recorded as null. For updates,
			// synchronizeFieldChangesWithDbValues later puts in the stored value.
			_apptFieldChanges.setFieldChange(inFieldId, null, inValue);
		}

		/**
		 * @return GateAppointmentHandler
		 */
		private TestGateAppointmentHandler setAppointmentGate() {
			setFieldChange(RoadApptsField.GAPPT_GATE, _apptGate.getGateGkey());
			return this;
		}

		private TestGateAppointmentHandler setAppointmentTranType(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum) {
			_subType = inTranSubTypeEnum;
			setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, inTranSubTypeEnum);
			return this;
		}

		/**
		 * Sets the truck id for the gate appointment
		 *
		 * @param inTruckId
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setTruckId(String inTruckId) {
			setFieldChange(RoadApptsField.GAPPT_TRUCK_ID, inTruckId);
			return this;
		}

		/**
		 * @param inTruckingCompanyGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setTruckingCompany(Long inTruckingCompanyGkey) {
			setFieldChange(RoadApptsField.GAPPT_TRUCKING_COMPANY, inTruckingCompanyGkey);
			return this;
		}

		/**
		 * @param inDriverCardID
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setDriverCardID(String inDriverCardID) {
			setFieldChange(RoadApptsField.GAPPT_DRIVER_CARD_ID, inDriverCardID);
			return this;
		}

		/**
		 * @param inDriverGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setTruckDriver(Long inDriverGkey) {
			setFieldChange(RoadApptsField.GAPPT_TRUCK_DRIVER, inDriverGkey);
			return this;
		}

		/**
		 * @param inTruckLicNbr
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setTruckLicNbr(String inTruckLicNbr) {
			setFieldChange(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTruckLicNbr);
			return this;
		}

		/**
		 * @param inContainerId
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setContainerId(String inContainerId) {
			setFieldChange(RoadApptsField.GAPPT_CTR_ID, inContainerId);
			return this;
		}

		/**
		 * @param inEquipTypeGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setContainerType(Long inEquipTypeGkey) {
			setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, inEquipTypeGkey);
			return this;
		}

		/**
		 * @param inOrderGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setOrderGkey(Long inOrderGkey) {
			setFieldChange(RoadApptsField.GAPPT_ORDER, inOrderGkey);
			return this;
		}

		/**
		 * @param inOrderItemGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setOrderItemGkey(Long inOrderItemGkey) {
			setFieldChange(RoadApptsField.GAPPT_ORDER_ITEM, inOrderItemGkey);
			return this;
		}

		/**
		 * @param inLineGkey
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setLineOperatorGkey(Long inLineGkey) {
			setFieldChange(RoadApptsField.GAPPT_LINE_OPERATOR, inLineGkey);
			return this;
		}

		/**
		 * @param inRefNbr
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setExternalRefernceNbr(String inRefNbr) {
			setFieldChange(RoadApptsField.GAPPT_REFERENCE_NBR, inRefNbr);
			return this;
		}

		/**
		 * @return Long
		 */
		public Long getAppointmentGkey() {
			return _apptGkey;
		}

		/**
		 * @return FieldChanges
		 */
		public FieldChanges getAppointmentFieldChanges() {
			return _apptFieldChanges;
		}

		/**
		 * @param inRequestedDate
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler setAppointmentTimeSlot(Date inRequestedDate) {
			Long gateGkey = _apptGate.getGateGkey();
			// Openings are looked up for the requested date, the appointment gate and the
			// handler's subtype; the test fails here if the date has no slots at all.
			Map<Date, TimeSlotBean> apptSlots = RoadTestUtils.getTimeslotOpenings(getTestUserContextAtYrd1111(), inRequestedDate, gateGkey, _subType, null);
			assertFalse("No Slots found for given date", apptSlots.isEmpty());
			// The first slot in map order with quota left is used.
			TimeSlotBean bean = getNextAvailableQuota(apptSlots);
			// The requested date and the chosen slot's start, end and rule gkey are recorded
			// together, so the submission names one specific slot.
			_apptFieldChanges.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, inRequestedDate);
			_apptFieldChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, bean.getStartDate());
			_apptFieldChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, bean.getEndDate());
			_apptFieldChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, bean.getQuotaRuleGkey());
			return this;
		}

		private TimeSlotBean getNextAvailableQuota(Map<Date, TimeSlotBean> inApptSlots) {
			// Slots are checked in the map's iteration order, and null is returned if every slot
			// is null or has no quota above zero.
			Set<Date> dates = inApptSlots.keySet();
			for (Date date : dates) {
				TimeSlotBean timeSlot = inApptSlots.get(date);
				if (timeSlot != null && timeSlot.getAvailableQuota() > 0) {
					return timeSlot;
				}
			}
			return null;
		}

		/**
		 * Submit gate appointment
		 */
		public void submitAppointment() {
			// With no message key, a severe response is a failure on either path.
			submitAppointment(null);
		}

		public void submitAppointment(PropertyKey inPropertyKey) {
			// When only a key is given, the message is expected to be present.
			submitAppointment(inPropertyKey, true);
		}

		public void submitAppointment(PropertyKey inPropertyKey, Boolean inErrorExpected) {
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			// Every submission names the appointment gate by id, whether it creates or updates.
			req.setParameter(RoadField.GATE_ID.getFieldId(), _apptGate.getGateId());
			if (_apptGkey != null) {
				// Stored values become the prior values before the update is sent.
				synchronizeFieldChangesWithDbValues();
				req.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), _apptGkey);
				// The update path sends the collected changes with operation code 2 and the
				// appointment's gkey; the create path below uses code 1.
				CrudOperation crud = new CrudOperation(null, 2, GateAppointment.class.getSimpleName(), _apptFieldChanges, null);
				req.addCrudOperation(crud);
				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodApptSubmitGateAppointment");
				// On update, any severe message fails the test at once. So a key expected on
				// update must arrive at a lower level: with inErrorExpected true, the test passes
				// only if the response has that message and nothing severe.
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					assertFalse("Error in updating gate appointment", response.containsMessageLevel(MessageLevel.SEVERE));
				}
				if (inPropertyKey != null) {
					if (inErrorExpected) {
						assertTrue("Response do not contain the error message :" + inPropertyKey.getKey(), response.containsMessage(inPropertyKey));
					} else {
						assertFalse("Response should not contain the error message :" + inPropertyKey.getKey(), response.containsMessage(inPropertyKey));
					}
				}
			} else {
				CrudOperation crud = new CrudOperation(null, 1, GateAppointment.class.getSimpleName(), _apptFieldChanges, null);
				req.addCrudOperation(crud);

				BizResponse response = ArgoTestUtil.executeBizRequest(req, "rodApptSubmitGateAppointment");
				// The new key is taken before the severity check and cleared if the response is
				// severe, so a later submit on this handler tries to create again.
				_apptGkey = (Long) response.getCreatedPrimaryKey();
				if (response.containsMessageLevel(MessageLevel.SEVERE)) {
					displayResponse(response);
					_apptGkey = null;
					// On create, the message key is checked only when the response is severe. A
					// creation that succeeds keeps its gkey and the key is not checked.
					if (inPropertyKey != null) {
						if (inErrorExpected) {
							assertTrue("Response do not contain the error message :" + inPropertyKey.getKey(), response.containsMessage(inPropertyKey));
						} else {
							assertFalse("Response should not contain the error message :" + inPropertyKey.getKey(), response.containsMessage(inPropertyKey));
						}
					} else {
						// With no expected key, any severe response on create fails the test.
						assertFalse("Error in creating gate appointment", response.containsMessageLevel(MessageLevel.SEVERE));
					}
				}
			}
		}

		/**
		 * Sets the prior values of the field changes from the stored appointment
		 * before an update
		 */
		private void synchronizeFieldChangesWithDbValues() {
			// A handler with no appointment has nothing stored to compare against.
			if (_apptGkey == null) {
				return;
			}
			startHibernateAtYard1111();
			GateAppointment appt = loadAppointment(_apptGkey);
			assertNotNull(appt);
			// Edits go into a copy, so the collection being iterated is not changed during the
			// loop.
			FieldChanges newFC = new FieldChanges(_apptFieldChanges);
			for (Iterator itr = _apptFieldChanges.getIterator(); itr.hasNext(); ) {
				FieldChange fc = (FieldChange) itr.next();
				Object dbValue = appt.getFieldValue(fc.getMetafieldId());
				// Only non-null stored values that differ from the recorded prior value replace
				// it, and the new value is kept. If the truck id is stored as "T1" and the change
				// was recorded as null to "T2", it becomes "T1" to "T2"; fields stored as null
				// stay as they were.
				if (dbValue != null && !dbValue.equals(fc.getPriorValue())) {
					newFC.setFieldChange(fc.getMetafieldId(), dbValue, fc.getNewValue());
				}
			}
			// The copy replaces the collection, so later submits start from these prior values.
			_apptFieldChanges = newFC;
			endHibernate();
		}

		/**
		 * include a task at the stage- on submit activity
		 *
		 * @param inBizTask
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler includeTask(String inBizTask) {
			// The edit is made on the stage configuration object from GateConfigFactory for the
			// appointment gate, not on this handler.
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			// The task is looked up in the master configuration under the internal subtype key.
			CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(getInternalType().getKey(), inBizTask, 1, true);
			// Removing it first means the task appears once and ends up last in the on-submit
			// list.
			if (bizTasks.contains(taskToInclude)) {
				bizTasks.remove(taskToInclude);
			}
			// The task is flagged as included before it is put back.
			taskToInclude.setTaskIsIncluded(Boolean.TRUE);
			bizTasks.add(taskToInclude);
			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			return this;
		}

		/**
		 * Exclude the task registered for a Gate
		 *
		 * @param inBizTask
		 * @return GateAppointmentHandler
		 */
		public TestGateAppointmentHandler excludeTask(String inBizTask) {
			startHibernateAtYard1111();
			CachedGateStageBaseConfiguration stageConfig = getStageCfg();
			List bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
			TranSubTypeEnum subTypeEnum = getInternalType();
			// The flag is set to excluded before the task is removed from the stage's on-submit
			// tasks.
			CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(subTypeEnum.getKey(), inBizTask, 1, true);
			taskToExclude.setTaskIsIncluded(Boolean.FALSE);
			// Copying into a LinkedHashSet keeps the order of the remaining tasks and drops any
			// duplicates among them.
			Set bizSet = new LinkedHashSet(bizTasks);
			bizSet.remove(taskToExclude);
			stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
			stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			return this;
		}

		/**
		 * @return CachedGateStageBaseConfiguration
		 */
		private CachedGateStageBaseConfiguration getStageCfg() {
			// The stage configuration for the internal subtype and stage id is read from the
			// appointment gate's configuration.
			CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(APPT_GATE_ID);
			TranSubTypeEnum subTypeEnum = getInternalType();
			return gateObj.getSubTypeStage(subTypeEnum, _stageId);
		}

		/**
		 * @return TranSubTypeEnum
		 */
		private TranSubTypeEnum getInternalType() {
			// Maps the trucker-facing subtype to the internal one used by the gate configuration;
			// it reads _subType, which must already be set.
			return _subType.getInternalTranSubTypeEnum();
		}
	}

	private void displayResponse(BizResponse inResponse) {
		// Logs the whole response at warn level before a failing assertion, so the test log shows
		// the messages that caused it.
		LOGGER.warn(inResponse.toString());
	}

	/**
	 * Set by createApptGate during setUp and read by every handler to fill in the gate.
	 */
	private Gate _apptGate = null;
	/**
	 * The rule set and rule ids are shared by setUp's three steps, which find their records
	 * through them.
	 */
	private static final String RULE_SET_ID = "APPTTASKSRULESET";
	private static final String RULE_ID = "APPTTASKSRULE";
	/**
	 * Used both for creating the gate and for reading its configuration in getStageCfg, so the two
	 * stay tied to the same gate.
	 */
	private static final String APPT_GATE_ID = "APPT GATE";
	private static final String APPT_GATE_CONFIGURATION = "AppointmentCfg.xml";
	private static final String LINE_ID = "MSC";
	private static final String TRUCKING_COMPANY = "ACME";
	private static final Double TRUCK_TARE_WEIGHT = 5000.0;
	private static final Double TRUCK_SAFE_WEIGHT = 7500.0;
	private static final Logger LOGGER = Logger.getLogger(BaseAppointmentTestCase.class);
}
