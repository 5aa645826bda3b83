/*
 * Shared base for road and gate test cases. It installs a security context and user before each
 * test, turns event distribution off for the test's duration, and supplies assertions, id
 * builders, fixture factories and cleanup routines. Each subclass supplies a prefix through
 * getPrefix and is registered in CLASS_KEY_MAP under its simple class name. The base key from that
 * map plus an offset feeds the id builders, so the containers, chassis, trucks, orders and visits
 * made by one suite share a recognisable pattern. The cleanup methods find leftovers from earlier
 * runs through those same patterns and cancel, purge or delete them. Methods that call
 * startHibernateWithUser open and close their own session, while the rest run inside whatever
 * session the caller has open.
 */
package com.talbero.road;

import com.talbero.argo.ArgoAssetsField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.community.bento.BentoNode;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.esb.eventbus.EventBusTestUtils;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.units.GoodsDeclaration;
import com.talbero.inventory.business.units.GoodsDocuments;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.RoadPostInitializer;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckCoGatePriorityGroup;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.security.apiobj.SecuritySessionID;
import com.talbero.security.authentication.context.DefaultSecureContext;
import com.talbero.security.authentication.context.ISecurityContextManager;
import com.talbero.security.authentication.system.SystemUserAuthentication;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.exception.ExceptionUtils;

import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Abstract because getPrefix has no body; a concrete suite must also be listed in the static key
 * table, or getTestKey throws.
 */
public abstract class BaseRoadTestCase extends BaseArgoTestCase
{

	/**
	 * Assigned only through setUser and read back through getUserContext, which refreshes its
	 * security session id on every read.
	 */
	private UserContext _user;
	/**
	 * Fetched from the bean factory in roadSetUp, after the post-initializer has run.
	 */
	protected ConfigProvider        _cp;
	/**
	 * Read by assertStageIncludesTasks; it must hold a gate configuration before that call, or the
	 * stage lookup throws NullPointerException.
	 */
	protected CachedGateConfiguration _config;
	protected String                _scopeIds;

	protected static final long NO_QUOTA_LIMIT = 9999999999L;
	/**
	 * 7 days × 24 hours × 60 minutes = 10080.
	 */
	protected static final long ONE_WEEK_MINS = 10080L;
	/**
	 * 24 hours × 60 minutes = 1440.
	 */
	protected static final long ONE_DAY_MINS = 1440L;
	/**
	 * 7 days × 24 hours = 168.
	 */
	protected static final long ONE_WEEK_HRS = 168L;

	public BaseRoadTestCase(String inS)
	{
		super(inS);
	}

	/**
	 * Order matters: the inherited setup runs first, then the road post-initializer and user
	 * context are installed, and only then is event distribution switched off. tearDown undoes
	 * that last step before its own inherited teardown.
	 */
	protected void setUp(UserContext inUser) throws Exception
	{
		super.setUp();
		roadSetUp(inUser);

		// Disable event distribution while the tests run
		EventBusTestUtils.setEventDistribution(false);
	}



	/**
	 * Switches distribution back on before the inherited teardown, so the next test starts with it
	 * on unless its own setup turns it off again.
	 */
	@Override
	protected void tearDown() throws Exception
	{
		// Re-enable event distribution
		EventBusTestUtils.setEventDistribution(true);
		super.tearDown();
	}

	/**
	 * RoadPostInitializer runs against the live bean factory before the config provider is fetched
	 * and before the user and its secure context are set.
	 */
	protected void roadSetUp(UserContext inUser) throws BizViolation
	{
		RoadPostInitializer postInitializer = new RoadPostInitializer();
		postInitializer.postInitialize(Roastery.getBeanFactory());
		_cp = ((ConfigProvider)Roastery.getBean("configProvider"));
		setUser(inUser);
	}

	/**
	 * The user must be assigned before the secure-session step, because that step writes the new
	 * session id into _user.
	 */
	protected void setUser(UserContext inUser)
	{
		_user = inUser;
		setSecureSessionIdForUserContext();
	}

	/**
	 * Each call builds a new SecuritySessionID and a DefaultSecureContext authenticated as the
	 * system user, installs it in the securityContextManager bean and copies its id onto _user.
	 * _user must be non-null here.
	 */
	protected void setSecureSessionIdForUserContext()
	{
		SecuritySessionID sessionid = new SecuritySessionID();
		DefaultSecureContext context = DefaultSecureContext.create(sessionid);
		context.setAuthentication(SystemUserAuthentication.getInstance());
		ISecurityContextManager securityContextManager =    (ISecurityContextManager) PortalApplicationContext.getBean("securityContextManager");
		securityContextManager.setSecureContext(context);
		_user.setSecuritySessionId(context.getSecuritySessionId());
	}

	/**
	 * Default entry point; tests that need another user call setUp(UserContext) instead.
	 */
	@Override
	protected void setUp() throws Exception
	{
		setUp(getAdminUserContextAtYrd1111());
	}

	/**
	 * Refreshes the secure context on every call, so each caller gets _user tagged with a newly
	 * created session id rather than the one from setup.
	 */
	public UserContext getUserContext()
	{
		setSecureSessionIdForUserContext();
		return _user;
	}

	/**
	 * Scans every message without stopping at the first hit. A null level matches any severity and
	 * shows as "?" in the failure text; otherwise both the key and the severity must be equal.
	 */
	public static void assertHasMessage(MessageCollector inMc, PropertyKey inMessageKey, MessageLevel inLevel)
	{
		boolean hasMessage = false;
		for (UserMessage msg : inMc.getMessages())
		{
			if (msg.getMessageKey().equals(inMessageKey) &&
					(inLevel == null || inLevel.equals(msg.getSeverity())))
			{
				hasMessage = true;
			}
		}

		assertTrue("Missing expected message " + inMessageKey.getKey() +
							" (" + (inLevel != null ? inLevel.getName() : "?") + ")", hasMessage);
	}

	/**
	 * The failure text is built only when the counts differ and lists every key in order. For
	 * example, expecting 0 with two messages gives "Message count expected: 0, actual: 2 ["
	 * followed by the two keys and "]".
	 */
	public static void assertMessageCount(MessageCollector inMc, int inExpectedCount)
	{
		if (inExpectedCount != inMc.getMessageCount())
		{
			StringBuilder errtxt = new StringBuilder("Message count expected: " + inExpectedCount +
													", actual: " + inMc.getMessageCount() + " [");
			String separator = "";
			for (UserMessage msg : inMc.getMessages())
			{
				errtxt.append(separator);
				errtxt.append(msg.getMessageKey());
				separator = ", ";
			}
			errtxt.append("]");
			fail(errtxt.toString());
		}
	}

	// Verify a Bento message has been sent for the specified equipment
	public static void assertHasBentoMessage(String inMessageId, String inEqNbr)
	{
		// Reads the request log kept by MockEcHandler. The check passes if any logged node has the
		// given name and an "eqId" value equal to the equipment number; both arguments must be
		// non-null, since equals is called on them.
		List<BentoNode> bentoMsgs = MockEcHandler.getBentoRequestLog();
		boolean hasMessage = false;
		for (BentoNode bentoMsg : bentoMsgs)
		{
			if (inMessageId.equals(bentoMsg.getName()) && inEqNbr.equals(bentoMsg.getString("eqId")))
			{
				hasMessage = true;

			}
		}
		assertTrue("Expected Bento message " + inMessageId + " for " + inEqNbr, hasMessage);
	}

	// Verify expected number of Bento messages have been sent
	public static void assertBentoMessageCount(int inExpectedCount)
	{
		// Counts every entry in the MockEcHandler log, whatever its name or equipment.
		List<BentoNode> bentoMsgs = MockEcHandler.getBentoRequestLog();
		assertEquals("Bento message count", inExpectedCount, bentoMsgs.size());
	}

	/**
	 * Shortcut for the first matching child, index 0.
	 */
	protected Element assertHasElement(Element inElement, String inChildElementName)
	{
		return assertHasElement(inElement, inChildElementName, 0);
	}

	/**
	 * Fails when no child has the name, and otherwise fails when the zero-based index is past the
	 * end. With two matching children, index 1 returns the second child and index 2 fails.
	 */
	protected Element assertHasElement(Element inElement, String inChildElementName, int inIdx)
	{
		List<Element> eChildren = inElement.getChildren(inChildElementName);
		assertFalse("No child elements <" + inChildElementName + ">", eChildren.isEmpty());

		Element eChild = null;
		if (inIdx < eChildren.size())
		{
			eChild = eChildren.get(inIdx);
		}
		else
		{
			fail("Missing expected element <" + inChildElementName + ">, index:" + inIdx);
		}
		return eChild;
	}

	/**
	 * Opens its own session as the test user and collects the type ids of every Event whose
	 * applied-to primary key matches, ordered by applied date. A non-null inFromTime adds the
	 * condition created >= inFromTime, which leaves out events raised on the same entity before
	 * that time.
	 */
	protected void assertEvent(Long inAppliedToEntityPk, String inEventId, boolean inIsExpected, Date inFromTime)
	{
		startHibernateWithUser(getUserContext());

		List<String> eventIds = new ArrayList<String>();

		DomainQuery dq = QueryUtils.createDomainQuery("Event")
				.addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, inAppliedToEntityPk))
				.addDqOrdering(Ordering.asc(ServicesField.EVNT_APPLIED_DATE));

		if (inFromTime != null)
		{
			dq.addDqPredicate(PredicateFactory.ge(ServicesField.EVNT_CREATED, inFromTime));
		}

		for (Event evt : (List<Event>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq))
		{
			eventIds.add(evt.getEventTypeId());
		}

		// inIsExpected chooses between a presence check and an absence check; duplicates of the
		// same event id count once either way.
		if (inIsExpected)
		{
			assertTrue("Expected " + inEventId + " event not found", eventIds.contains(inEventId));
		}
		else
		{
			assertFalse("Unexpected " + inEventId + " event found", eventIds.contains(inEventId));
		}

		endHibernate();
	}

	/**
	 * Needs transaction parms bound to the current thread, since it checks the message collector
	 * carried by those parms.
	 */
	public void assertNoErrors(String inDescription)
	{
		assertNoErrors(inDescription, TransactionParms.getBoundParms().getMessageCollector());
	}

	/**
	 * hasError decides whether to fail, but the failure text lists only SEVERE messages, each as
	 * its key plus text from the first translator. A null description falls back to a fixed
	 * heading.
	 */
	public static void assertNoErrors(String inDescription, MessageCollector inMc)
	{
		if (inMc.hasError())
		{
			// Takes the first translator returned; getMessageTranslators must yield at least one,
			// or next() throws NoSuchElementException.
			MessageTranslator translator = RoadBizUtil.getMessageTranslators().iterator().next();

			StringBuilder msgs = new StringBuilder(inDescription != null ? inDescription : "Unexpected errors in message collector");
			for (UserMessage msg : inMc.getMessages(MessageLevel.SEVERE))
			{
				String msgText = translator.getMessage(msg.getMessageKey(), msg.getParms());
				msgs.append("\n  " + msg.getMessageKey().getKey() + ": " + msgText);
			}

			fail(msgs.toString());
		}
	}

	/**
	 * Looks up the stage/subtype entry in _config inside a session and requires every listed task
	 * id to be configured with ON_SUBMIT timing; tasks configured only at other timings do not
	 * satisfy it.
	 */
	protected void assertStageIncludesTasks(String inStageId, TranSubTypeEnum inSubType, String[] inTaskIds)
	{
		startHibernateWithUser(getUserContext());
		CachedGateStageTranTypeConfiguration ttStage = _config.getSubTypeStage(inSubType, inStageId);
		assertNotNull("No stage/subtype combination defined for " + inStageId + "/" + inSubType.getKey(), ttStage);

		for (String taskId : inTaskIds)
		{
			assertTrue("Config is missing expected task " + taskId,
					ttStage.containsTask(taskId, GateTaskTimingEnum.ON_SUBMIT));
		}

		endHibernate();
	}

	/**
	 * Uses the runtime class's simple name, so the concrete suite must be registered in
	 * CLASS_KEY_MAP.
	 */
	protected Long getTestKey(int inOffset)
	{
		return getTestKey(getClass(), inOffset);
	}

	/**
	 * Offset 0, that is, the registered base itself.
	 */
	public Long getBaseTestKey()
	{
		return getTestKey(getClass(), 0);
	}

	/**
	 * Decimal string of the base key, e.g. "2400" for a base of 2400.
	 */
	public String getBaseTestId()
	{
		return String.valueOf(getBaseTestKey());
	}

	/**
	 * Adds the offset to the base stored under the class's simple name:
	 * RoadTransactionsSaTestSuite with offset 5 gives 2400 + 5 = 2405. An unregistered name throws
	 * a BizFailure instead of returning null. Lookup is by simple name only, so two classes with
	 * the same simple name in different packages share one base.
	 */
	public static Long getTestKey(Class inClass, int inOffset)
	{
		Long baseKey = (Long) CLASS_KEY_MAP.get(inClass.getSimpleName());
		if (baseKey == null)
		{
			throw BizFailure.create(RoadPropertyKeys.GATE__NO_TEST_KEY_FOR_CLASS, null, inClass.getName());
		}

		return baseKey + inOffset;
	}

	/**
	 * Uses equipment type id "2200" when none is given.
	 */
	protected UnitFacilityVisit createYardImport(String inCtrId, String inYardSlot) throws BizViolation
    {
        return createYardImport(inCtrId, "2200", inYardSlot);
    }

	/**
	 * Creates a yard-born unit at the slot through the unitManager bean, finding or creating the
	 * container first. It then marks the unit IMPORT and FCL and sets its last free day to the
	 * current time.
	 */
	protected UnitFacilityVisit createYardImport(String inCtrId, String inEqTypeId, String inYardSlot) throws BizViolation
	{
		UnitFacilityVisit ufv;
		ufv = ((UnitManager)Roastery.getBean("unitManager"))
				.createYardBornUnit(ContextHelper.getThreadFacility(),
			                    findOrCreateTestContainer(inCtrId, inEqTypeId), inYardSlot, getClass().getSimpleName());
		Unit unit = ufv.getUfvUnit();
		unit.updateCategory(UnitCategoryEnum.IMPORT);
		unit.updateFreightKind(FreightKindEnum.FCL);
		ufv.setFieldValue(InventoryField.UFV_LAST_FREE_DAY, new Date());

		return ufv;
	}

	/**
	 * Same creation path as createYardImport, but the unit is STORAGE and MTY and no last free day
	 * is set.
	 */
	protected UnitFacilityVisit createYardEmpty(String inCtrId, String inEqtyp, String inYardSlot) throws BizViolation
	{
		UnitFacilityVisit ufv = ((UnitManager)Roastery.getBean("unitManager"))
				.createYardBornUnit(ContextHelper.getThreadFacility(),
			                        findOrCreateTestContainer(inCtrId, inEqtyp), inYardSlot, getClass().getSimpleName());
		Unit unit = ufv.getUfvUnit();
		unit.updateCategory(UnitCategoryEnum.STORAGE);
		unit.updateFreightKind(FreightKindEnum.MTY);
		return ufv;
	}

	/**
	 * The equipment comes from findOrCreateTestChs; category and freight kind are set as in the
	 * empty container case.
	 */
	protected UnitFacilityVisit createYardChassis(String inChsId, String inEquipType, String inYardSlot) throws BizViolation
	{
		UnitFacilityVisit ufv = ((UnitManager)Roastery.getBean("unitManager"))
				.createYardBornUnit(ContextHelper.getThreadFacility(),
			                        findOrCreateTestChs(inChsId), inYardSlot, getClass().getSimpleName());
		Unit unit = ufv.getUfvUnit();
		unit.updateCategory(UnitCategoryEnum.STORAGE);
		unit.updateFreightKind(FreightKindEnum.MTY);
		return ufv;
	}

	/**
	 * Defaults the line to the first test line operator's id and the outbound visit to the
	 * complex's generic carrier visit.
	 */
	public Unit findOrCreatePreadvisedRoadUnit(Equipment inEq) throws BizViolation
    {
        Facility facility = ContextHelper.getThreadFacility();
        Complex complex = facility.getFcyComplex();

        return findOrCreatePreadvisedRoadUnit(inEq, getTestLineOp1().getBzuId(), CarrierVisit.getGenericCarrierVisit(complex));
    }

    /**
     * Finds or creates the container with DataSourceEnum.TESTING before preadvising it.
     */
    public Unit findOrCreatePreadvisedRoadContainer(String inCtrId, String inEqType, String inLineId, CarrierVisit inObCv) throws BizViolation
    {
        Container ctr = Container.findOrCreateContainer(inCtrId, inEqType, DataSourceEnum.TESTING);
        return findOrCreatePreadvisedRoadUnit(ctr, inLineId, inObCv);
    }

	/**
	 * Preadvises through UnitManager.findOrCreatePreadvisedUnit as an EXPORT, FCL unit that
	 * arrives on the complex's generic truck visit and leaves on inObCv. The line operator is
	 * found or created from its id, and the unit of the returned facility visit is handed back.
	 */
	public Unit findOrCreatePreadvisedRoadUnit(Equipment inEq, String inLineId, CarrierVisit inObCv) throws BizViolation
	{
		Facility facility = ContextHelper.getThreadFacility();
		Complex complex = facility.getFcyComplex();
		LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
		CarrierVisit arriveCv = CarrierVisit.getGenericTruckVisit(complex);

		UnitManager um = ((UnitManager)Roastery.getBean("unitManager"));
		UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility,
				inEq.getEqIdFull(),
				inEq.getEqEquipType(),
				UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL,
				line,
				arriveCv,
				inObCv,
				DataSourceEnum.TESTING, null);
		return ufv.getUfvUnit();
	}

    /**
     * Deletes every ChassisProfile row, inside the caller's session.
     */
    protected static void clearChassisProfiles()
	{
		DomainQuery dq = QueryUtils.createDomainQuery("ChassisProfile");
		for(ChassisProfile chpro : (List<ChassisProfile>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq))
		{
			Roastery.getHibernateApi().delete(chpro);
		}
	}

	/**
	 * Non-internal truck by default.
	 */
	public static Truck findOrCreateTruck(Long inTestKey)
	{
		return findOrCreateTruck(inTestKey, false);
	}

	/**
	 * Key 2400 gives truck id "T2400" with licence "2400"; when internal, it gives "I2400" with
	 * licence "I-2400". clearExistingTruckVisit(String) matches the non-internal id through its
	 * "T" + value variant.
	 */
	public static Truck findOrCreateTruck(Long inTestKey, boolean inIsInternal)
	{
		String truckId = (inIsInternal ? "I" : "T") + inTestKey;
		String licNbr = inIsInternal ? "I-" + inTestKey : String.valueOf(inTestKey);
		return Truck.findOrCreate(licNbr, truckId, null, null, inIsInternal);
	}

	/**
	 * E.g. "TRKC-2400" for key 2400.
	 */
	protected String getTrkcId(Long inTestKey)
	{
		return "TRKC-" + inTestKey;
	}

	/**
	 * E.g. "LINE-2400"; createVesselVisit and createERO use it for their line operator.
	 */
	protected String getLineId(Long inTestKey)
	{
		return "LINE-" + inTestKey;
	}

	/**
	 * Opens a session as the system user rather than the test user, and deletes every DigitalAsset
	 * in GROOVY format with the given id.
	 */
	public void clearAllGroovy(String inGroovyClassId)
	{
		startHibernateWithUser(UserContextUtils.getSystemUserContext());
		DomainQuery dq = QueryUtils.createDomainQuery("DigitalAsset");
		dq.addDqPredicate(PredicateFactory.eq(ArgoAssetsField.DA_ID, inGroovyClassId));
		dq.addDqPredicate(PredicateFactory.eq(ArgoAssetsField.DA_FORMAT, DigitalAssetTypeEnum.GROOVY));
		for (DigitalAsset da : (List<DigitalAsset>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq))
		{
			Roastery.getHibernateApi().delete(da);
		}
		endHibernate();
	}

	/**
	 * E.g. "LIC2400"; clearExistingTruckVisit(Long) searches by this licence.
	 */
	protected String getTruckLicenseNbr(Long inTestKey)
	{
		return "LIC" + inTestKey;
	}

	/**
	 * Same form as the non-internal id made by findOrCreateTruck, e.g. "T2400".
	 */
	protected String getTruckId(Long inTestKey)
	{
		return "T" + inTestKey;
	}

	protected String getTruckTagId(Long inTestKey)
	{
		return "TAG##" + inTestKey;
	}

	protected String getDriverId(Long inTestKey)
	{
		return "D" + inTestKey;
	}

	protected String getDriverName(Long inTestKey)
	{
		return "Driver " + inTestKey;
	}

	/**
	 * A null offset means no suffix.
	 */
	protected String getVesselId(Long inTestKey)
	{
		return getVesselId(inTestKey, null);
	}

	protected String getVesselId(Long inTestKey, Integer inOffset)
	{
		return getId("V", inTestKey, inOffset);
	}

	protected String getVesselVisitId(Long inTestKey)
	{
		return getVesselVisitId(inTestKey, null);
	}

	protected String getVesselVisitId(Long inTestKey, Integer inOffset)
	{
		return getId("VV", inTestKey, inOffset);
	}

	protected String getLloydsId(Long inTestKey)
	{
		return getLloydsId(inTestKey, null);
	}

	protected String getLloydsId(Long inTestKey, Integer inOffset)
	{
		return getId("LL", inTestKey, inOffset);
	}

	protected String getCallSign(Long inTestKey)
	{
		return getCallSign(inTestKey, null);
	}

	protected String getCallSign(Long inTestKey, Integer inOffset)
	{
		return getId("CS", inTestKey, inOffset);
	}

	/**
	 * Appends "-" and the offset only when an offset is given: ("V", 2400, null) gives "V2400",
	 * and ("VV", 2400, 3) gives "VV2400-3".
	 */
	private String getId(String inPrefix, Long inTestKey, Integer inOffset)
	{
		return inPrefix + inTestKey + (inOffset != null ? "-" + inOffset : "");
	}

	/**
	 * Finds or creates a line, a seven-call itinerary that includes the current facility's routing
	 * point, a service, a vessel class, a vessel and then a vessel visit. All ids derive from the
	 * key, e.g. "ITIN-2400", "SRV-2400", "V-2400" and "VV-2400". Every entity lookup is
	 * find-or-create, so later calls with the same key reach the same rows.
	 */
	protected VesselVisitDetails createVesselVisit(Long inTestKey)
	{
		String testId = String.valueOf(inTestKey);
		String itineraryId = "ITIN-" + testId;
		String serviceId = "SRV-" + testId;
		String vesselClassId = "VCL-" + testId;
		String vsllId = "V-" + testId;
		String cvId = "VV-" + testId;
		String lineId = getLineId(inTestKey);

		LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
		RoutingPoint fcyRoutingPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		String fcyRoutingPointId = fcyRoutingPoint.getPointId();

		CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
		itinerary.addCarrierCall("OAK", "1", "O", new String[] {"LYT", "HKG"});
		itinerary.addCarrierCall("HKG", "1", "H", new String[] {"LYT", "LAX"});
		itinerary.addCarrierCall("LYT", "1", "L", new String[] {"LYT", "LAX"});
		itinerary.addCarrierCall("LAX", "1", "A", new String[] {"LYT", "LAX"});
		// The facility's own call passes the first character of its routing point id as the third
		// argument, e.g. a point id beginning with "B" gives "B", and lists the facility among the
		// points in the array.
		itinerary.addCarrierCall(fcyRoutingPointId, "1", fcyRoutingPointId.substring(0,1), new String[] {"LYT", "LAX", fcyRoutingPointId});
		itinerary.addCarrierCall("KHH", "1", "K", new String[] {"LYT", "LAX"});
		itinerary.addCarrierCall("SIN", "1", "S", new String[] {"LYT", "LAX"});

		CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL, itinerary);
		VesselClass vslClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);
		Vessel vsl = Vessel.findOrCreateVessel(vsllId, "LR-" + testId, "RCS-" + testId, vsllId, vslClass, line, StowageSchemeEnum.ISO);

		return VesselVisitDetails.findOrCreateVesselVisitDetails(
				ContextHelper.getThreadFacility(), cvId, vsl, service, itinerary, testId, testId, "1");
	}

	/**
	 * Opens a session, loads the transaction by gkey, moves its unit and flushes before closing,
	 * so the move is written.
	 */
	public void moveUnitToTruck(Long inTranGkey, int inPosOnTruck) throws BizViolation
	{
		startHibernateWithUser(getUserContext());

		TruckTransaction tran  = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, inTranGkey);
		moveUnitToTruck(tran, inPosOnTruck);

		Roastery.getHibernateApi().flush();
		endHibernate();
	}

	/**
	 * Builds a truck position on the carrier visit of the transaction's truck visit and moves the
	 * transaction's unit there. The slot is the decimal string of inPosOnTruck, so 1 becomes "1".
	 * Runs in the caller's session.
	 */
	public void moveUnitToTruck(TruckTransaction inTran, int inPosOnTruck) throws BizViolation
	{
		CarrierVisit cv = inTran.getTranTruckVisit().getCvdCv();
		LocPosition pos = LocPosition.createTruckPosition(cv, String.valueOf(inPosOnTruck), null);
		inTran.getTranUnit().move(pos);
	}

	/**
	 * Passes no provided equipment number.
	 */
	protected String submitYardStage(Long inTranGkey, String inPosition)
	{
		return submitYardStage(inTranGkey, inPosition, null);
	}

	/**
	 * Simulates the yard handling of one transaction in its own session and returns the truck
	 * visit's next stage id, read after the final flush. A receival first moves the unit to
	 * inPosition in the thread yard, using the unit's basic length, and then reports an unload. A
	 * delivery reports a load. Any other kind moves nothing and reports nothing.
	 */
	protected String submitYardStage(Long inTranGkey, String inPosition, String inEqNbrProvided)
	{
		startHibernateWithUser(getUserContext());

		// Get transaction
		TruckTransaction tran = TruckTransaction.loadByGkey(inTranGkey);

		if (tran.isReceival())
		{
			// On receival, move the unit to the given yard position
			try
			{
				LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inPosition, null, tran.getTranUnit().getBasicLength(), false);
				tran.getTranUnit().move(pos);
				// Flushes the move before the unload is reported.
				Roastery.getHibernateApi().flush();
			}
			catch (BizViolation bve)
			{
				// A rejected yard position becomes a test failure.
				failOnException("", bve);
			}

			// Notify container has been unloaded
			RoadManager roadManager = ((RoadManager)Roastery.getBean("roadManager"));
			roadManager.truckLoadOrUnloadDetected(inTranGkey, tran.getEqNbr(), true, GateClientTypeEnum.XPS, null);
		}
		else if (tran.isDelivery())
		{
			// Notify container has been loaded
			RoadManager roadManager = ((RoadManager)Roastery.getBean("roadManager"));
			roadManager.truckLoadOrUnloadDetected(inTranGkey, tran.getEqNbr(), false, GateClientTypeEnum.XPS, null);
		}

		Roastery.getHibernateApi().flush();
		String nextStageId = tran.getTranTruckVisit().getTvdtlsNextStageId();
		endHibernate();
		return nextStageId;
	}

	/**
	 * A null array is ignored.
	 */
	protected void clearInspections(String[] inEqNbrs)
	{
		if (inEqNbrs != null)
		{
			for (String eqNbr: inEqNbrs)
			{
				clearInspections(eqNbr);
			}
		}
	}

	/**
	 * Deletes every inspection found for the number, inside the caller's session; null is passed
	 * as the lookup's second argument.
	 */
	protected void clearInspections(String inEqNbr)
	{
		for (RoadInspection insp : RoadInspection.findInspectionsForEq(inEqNbr, null))
		{
			Roastery.getHibernateApi().delete(insp);
		}
	}

	/**
	 * Cancels the active truck visits that carry any of the given equipment ids; a null array
	 * leaves everything as it is.
	 */
	protected void clearExistingTruckVisitByEqNbrs(String[] inEqIds)
	{
		if (inEqIds != null)
		{
			for (TruckVisitDetails tvdtls : findTvActiveByEqIds(Arrays.asList(inEqIds)))
			{
				clearTruckVisit(tvdtls);
			}
		}
	}

	/**
	 * Walks the active truck visits and keeps those with at least one active transaction naming
	 * one of the ids. Container transactions are matched on their three container number fields
	 * and bare chassis transactions on their two chassis fields; transactions of any other kind
	 * never match. The inner loop stops at the first match, so each visit is added at most once.
	 */
	private static List<TruckVisitDetails> findTvActiveByEqIds(List<String> inEqIds)
	{
		List<TruckVisitDetails> matchingTvs = new ArrayList<TruckVisitDetails>();
		List<TruckVisitDetails> activeTvs = TruckVisitDetails.findTruckVisitsByFields(new MetafieldId[0], new Object[0], 1);
		for (TruckVisitDetails tvdtls : activeTvs)
		{
			Set<TruckTransaction> activeTrans = tvdtls.getActiveTransactions();
			boolean eqMatched = false;
			Iterator<TruckTransaction> tranItr = activeTrans.iterator();
			while (tranItr.hasNext() && !eqMatched)
			{
				TruckTransaction tran = tranItr.next();
				if (tran.isContainer())
				{
					eqMatched = inEqIds.contains(tran.getTranCtrNbr()) || inEqIds.contains(tran.getTranCtrNbrAssigned()) || inEqIds.contains(tran.getTranCtrNbrProvided());
				}
				else if (tran.isBareChassis())
				{
					eqMatched = inEqIds.contains(tran.getTranChsNbr()) || inEqIds.contains(tran.getTranChsNbrAssigned());
				}
			}

			if (eqMatched)
			{
				matchingTvs.add(tvdtls);
			}
		}

		return matchingTvs;
	}

	/**
	 * Cancels the visits found by the key itself, then those found by the licence "LIC" + key and
	 * by the key as text, e.g. "LIC2400" and "2400".
	 */
	protected void clearExistingTruckVisit(Long inTestKey)
	{
		for (TruckVisitDetails tvdtls :
				(List<TruckVisitDetails>)TruckVisitDetails.findTVActiveByGosTvKey(inTestKey))
		{
			clearTruckVisit(tvdtls);
		}

		clearExistingTruckVisit(getTruckLicenseNbr(inTestKey));
		clearExistingTruckVisit(String.valueOf(inTestKey));
	}

	/**
	 * Runs two passes: active visits by licence number, then in-progress visits at the current
	 * facility whose truck id is the value, "T-" + value or "T" + value, newest first. A visit
	 * found by both passes is simply cancelled twice.
	 */
	protected void clearExistingTruckVisit(String inIdOrLicenseNbr)
	{
		for(TruckVisitDetails tvdtls :
				(List<TruckVisitDetails>)TruckVisitDetails.findTVActiveByTruckLicenseNbr(inIdOrLicenseNbr))
		{
			clearTruckVisit(tvdtls);
		}

		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqOrdering(Ordering.desc(RoadField.TVDTLS_CREATED));
		dq.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_TRUCK_ID, new String[] {inIdOrLicenseNbr, "T-" + inIdOrLicenseNbr, "T" + inIdOrLicenseNbr}));
		TruckVisitDetails.addInProgressPredicate(dq);
		TruckVisitDetails.addCurrentFacilityPredicate(dq);
		for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>)Roastery.getHibernateApi().findEntitiesByDomainQuery(dq))
		{
			clearTruckVisit(tvdtls);
		}
	}

	/**
	 * Sets CANCEL on any visit that is not COMPLETE; completed visits are left untouched, and
	 * nothing is deleted.
	 */
	protected static void clearTruckVisit(TruckVisitDetails inTvdtls)
	{
		if (!TruckVisitStatusEnum.COMPLETE.equals(inTvdtls.getTvdtlsStatus()))
		{
			inTvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
		}
	}

	/**
	 * Clears the layout on every call, so a type reused from an earlier run also ends up with
	 * none.
	 */
	protected DocumentType findOrCreateDocumentType(String inDocTypeid, String inDescription, DocTypeUsageEnum inUsage)
	{
		DocumentType docType = DocumentType.findOrCreateDocumentType(inDocTypeid, inDescription, inUsage);
		docType.updateDoctypeLayout(null);  //No layout name
		return docType;
	}

	/**
	 * Walks scope levels 1 up to the user's most specific level and loads the entity for each
	 * level equal to the operator, complex, facility or yard constant. The operator id goes in
	 * bare, and each of the others is preceded by '/', so a user scoped down to a yard gets the
	 * operator, complex, facility and yard ids joined by slashes. A level matching none of the
	 * four adds nothing. Loads entities, so a session must be open.
	 */
	public static String getScopeCoordinateIds(UserContext inUser)
	{
		StringBuilder scopeIds = new StringBuilder();
		ScopeCoordinates scope = inUser.getScopeCoordinate();
		for (int i = 1; i <= scope.getMostSpecificScopeLevel(); i++)
		{
			Serializable gkey = scope.getScopeLevelCoord(i);
			if (i == ArgoScope.OPERATOR.longValue())
			{
				Operator opr = (Operator)Roastery.getHibernateApi().load(Operator.class, gkey);
				scopeIds.append(opr.getOprId());
			}
			else if (i == ArgoScope.COMPLEX.longValue())
			{
				Complex cpx = (Complex)Roastery.getHibernateApi().load(Complex.class, gkey);
				scopeIds.append('/').append(cpx.getCpxId());
			}
			else if (i == ArgoScope.FACILITY.longValue())
			{
				Facility fcy = (Facility)Roastery.getHibernateApi().load(Facility.class, gkey);
				scopeIds.append('/').append(fcy.getFcyId());
			}
			else if (i == ArgoScope.YARD.longValue())
			{
				Yard yrd = (Yard)Roastery.getHibernateApi().load(Yard.class, gkey);
				scopeIds.append('/').append(yrd.getYrdId());
			}
		}
		return scopeIds.toString();
	}

	/**
	 * Clears the containers first, then the chassis, each through the overload that opens its own
	 * sessions.
	 */
	protected void clearTransactionsAndUnits(Long inTestKey, String[] inCtrIds, String[] inChsIds)
	{
		clearTransactionsAndUnits(inTestKey, inCtrIds);
		clearTransactionsAndUnits(inTestKey, inChsIds);
	}

	/**
	 * With no start time, every ScanSet row is treated as clearable.
	 */
	protected void clearTransactionsAndUnits(Long inTestKey, String... inEqIds)
	{
		clearTransactionsAndUnits(inTestKey, inEqIds, (Date)null);
	}

	/**
	 * Runs in two sessions. The first cancels the key's transactions, purges units with the ids,
	 * cancels matching truck visits, deletes inspections, collects the ScanSet keys created at or
	 * after inTestStartTime (all of them when null) and unlinks those scans from lanes. The key
	 * list is gathered once, so the second session deletes exactly the scans unlinked and
	 * committed by the first.
	 */
	protected void clearTransactionsAndUnits(Long inTestKey, String[] inEqIds, @Nullable Date inTestStartTime)
	{
		startHibernateWithUser(getUserContext());
		clearExistingTransactions(inTestKey);
		clearAllUnits(inEqIds);
		clearExistingTruckVisit(inTestKey);
		clearExistingTruckVisitByEqNbrs(inEqIds);
		clearInspections(inEqIds);

		// Set lane scan set to null before deleting a scan so that have no issues with constraints not immediately being checked.
		Serializable[] scanGkeys = getScanGkeysToClear(inTestStartTime);
		clearScansFromLanes(scanGkeys);
		endHibernate(); // commit before deleting the scans

		startHibernateWithUser(getUserContext());
		clearScans(scanGkeys);
		endHibernate();
	}

    /**
     * Same unlink-then-delete pair for every scan, but both steps happen in the caller's single
     * session with no commit between them.
     */
    public static void clearScans()
    {
	    // Set lane scan set to null before deleting a scan so that have no issues with constraints not immediately being checked.
	    Serializable[] scanGkeys = getScanGkeysToClear(null);
	    clearScansFromLanes(scanGkeys);
	    clearScans(scanGkeys);
    }

	/**
	 * Null or empty input does nothing; otherwise each ScanSet whose gkey is in the array is
	 * deleted.
	 */
	public static void clearScans(Serializable[] inScanGkeys)
	{
	    if (inScanGkeys != null && inScanGkeys.length > 0)
	    {
		    DomainQuery dq = QueryUtils.createDomainQuery("ScanSet")
				    .addDqPredicate(PredicateFactory.in(ArgoField.SCAN_GKEY, inScanGkeys));
		    for (ScanSet scan : (List<ScanSet>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq))
		    {
			    Roastery.getHibernateApi().delete(scan);
		    }
	    }
    }

	/**
	 * Null or empty input does nothing; otherwise each Lane pointing at one of the scans has its
	 * scan set reference set to null.
	 */
	public static void clearScansFromLanes(Serializable[] inScanGkeys)
	{
		if (inScanGkeys != null && inScanGkeys.length > 0)
		{
			DomainQuery dqLane = QueryUtils.createDomainQuery("Lane")
					.addDqPredicate(PredicateFactory.in(ArgoField.LANE_SCAN_SET, inScanGkeys));
			for (Lane lane : (List<Lane>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dqLane))
			{
				lane.setLaneScanSet(null);
			}
		}
	}

	/**
	 * Keys rather than entities are returned; clearTransactionsAndUnits carries them from one
	 * session into the next.
	 */
	public static Serializable[] getScanGkeysToClear(@Nullable Date inStartTime)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("ScanSet");

	    if (inStartTime != null)
	    {
		    dq.addDqPredicate(PredicateFactory.ge(RoadField.SCAN_CREATED, inStartTime));
	    }

	    return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Purges each container that exists and skips unknown ids; a null array throws.
	 */
	protected void clearContainers(String[] inCtrIds)
	{
		startHibernateWithUser(getUserContext());
		for (String ctrId : inCtrIds)
		{
			Container ctr = Container.findContainer(ctrId);
			if (ctr != null)
			{
				ctr.purge();
			}
		}
		endHibernate();
	}

	/**
	 * Deletes the truck visit appointment found by number or external reference unless it is USED
	 * or USEDLATE. A BizViolation from the lookup leaves everything in place, and the session is
	 * still closed.
	 */
	protected void clearTVAppointment(Long inTvapptNbr, String inExternalRefNbr)
	{
		startHibernateWithUser(getUserContext());
		try
		{
			TruckVisitAppointment tva = TruckVisitAppointment
					.findTruckVisitAppointmentByIdOrReferenceNumber(inTvapptNbr, inExternalRefNbr, false);
			if (tva != null &&
					!AppointmentStateEnum.USED.equals(tva.getApptState()) &&
					!AppointmentStateEnum.USEDLATE.equals(tva.getApptState()))
			{
				Roastery.getHibernateApi().delete(tva);
			}
		}
		catch (BizViolation violation)
		{
		}
		endHibernate();

	}

	/**
	 * Deletes each gate appointment that exists and is not USED; only the USED state is exempt
	 * here.
	 */
	protected void clearAppointments(Long... inGapptNbrs)
	{
		startHibernateWithUser(getUserContext());
		for (Long gapptNbr : inGapptNbrs)
		{
			GateAppointment gappt = GateAppointment.findGateAppointment(gapptNbr);
			if (gappt != null && !AppointmentStateEnum.USED.equals(gappt.getApptState()))
			{
				Roastery.getHibernateApi().delete(gappt);
			}
		}
		endHibernate();
	}

	/**
	 * Deletes the priority group link for the group, company and gate, if one exists, in its own
	 * session.
	 */
	protected void clearPriorityGroupForTruckingCompany(AppointmentPriorityGroup inPriorityGroup,
														TruckingCompany inTruckingCompany, Gate inGate)
	{
		startHibernateWithUser(getUserContext());
		TruckCoGatePriorityGroup tcpg1 = 
				TruckCoGatePriorityGroup.findTruckCoGatePriorityGroup(inPriorityGroup, inTruckingCompany, inGate);
		if (tcpg1 != null)
		{
			Roastery.getHibernateApi().delete(tcpg1);
		}
		endHibernate();
	}

	/**
	 * Purges every unit in the thread's complex whose id is in the array; units in other complexes
	 * are not touched, and null or empty input does nothing. Runs in the caller's session.
	 */
	public static void clearAllUnits(String[] inUnitIds)
	{

		if (inUnitIds != null && inUnitIds.length > 0)
		{
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, ContextHelper.getThreadComplexKey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_ID, inUnitIds));
			for (Unit unit : (List<Unit>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq))
			{
				unit.purge();
			}
		}
	}

	/**
	 * Wraps the single id in a one-element array.
	 */
	public static void clearAllUnits(String inUnitId)
	{
		clearAllUnits(new String[]{inUnitId});
	}

	/**
	 * Looks for the active container unit first and, failing that, for the unit attached to any
	 * equipment with the id. Before the purge, the document set of each goods declaration is
	 * emptied. Runs in the caller's session.
	 */
	protected void clearActiveUnit(String inUnitId)
	{
		Unit unit = findActiveUnit(inUnitId);
		if (unit == null)
		{
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Equipment eq = Equipment.findEquipment(inUnitId);
			if (eq != null)
			{
				unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
			}
		}
		if (unit != null)
		{
			if (unit.getUnitGoods() != null && unit.getUnitGoods().getGdsDeclaration() != null)
			{
				for (GoodsDeclaration gdsdecl : unit.getUnitGoods().getGdsDeclaration())
				{
					Set<GoodsDocuments> gdsdocs = gdsdecl.getGdsdeclDocuments();
					if (gdsdocs != null)
					{
						gdsdocs.clear();
					}
				}
			}
			unit.purge();
		}
	}

	/**
	 * Applies clearActiveUnit to each id in turn.
	 */
	protected void clearActiveUnits(String[] inUnitIds)
	{
		for (String unitId : inUnitIds)
		{
			clearActiveUnit(unitId);
		}

	}

	/**
	 * Deletes only non-deprecated extensions with exactly this name.
	 */
	protected void clearCodeExtension(String inExtensionName)
	{
		startHibernateWithUser(getUserContext());
		DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                  .addDqPredicate(PredicateFactory.eq(ExtensionField.IS_EXTENSION_DEPRECATED, Boolean.FALSE))
		          .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_NAME, inExtensionName));
		for(Extension ext : (List<Extension>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq))
		{
			Roastery.getHibernateApi().delete(ext);
		}
		endHibernate();
	}

	/**
	 * Null when no container has the id, or when the finder returns none for the thread complex.
	 */
	@Nullable
	protected static Unit findActiveUnit(String inUnitId)
	{
		Unit unit = null;
		Container ctr = Container.findContainer(inUnitId);
		if (ctr != null)
		{
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
		}
		return unit;
	}

	/**
	 * Chassis counterpart of findActiveUnit, with the same null cases.
	 */
	@Nullable
	protected static Unit findActiveChassisUnit(String inUnitId)
	{
		Unit unit = null;
		Chassis chs = Chassis.findChassis(inUnitId);
		if (chs != null)
		{
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), chs);
		}
		return unit;
	}

	/**
	 * Accessory counterpart of findActiveUnit, with the same null cases.
	 */
	@Nullable
	protected static Unit findActiveAccessoryUnit(String inUnitId)
	{
		Unit unit = null;
		Accessory acc = Accessory.findAccessory(inUnitId);
		if (acc != null)
		{
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), acc);
		}
		return unit;
	}

	/**
	 * Transactions whose container or chassis numbers follow this key's id pattern are brought to
	 * CANCEL, and each then loses its order item and order links.
	 */
	protected void clearExistingTransactions(Long inTestKey)
	{
		List<TruckTransaction> duplicates = findTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates)
		{
			// Cancel transactions that are not complete; complete ones just get the cancel status
			if (!TranStatusEnum.COMPLETE.equals(dup.getTranStatus()))
			{
				try
				{
					dup.cancelTransaction();
				}
				catch (BizViolation bve)
				{
					// Force the cancel status if the cancel fails
					dup.setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.CANCEL);
				}
			}
			else
			{
				dup.setFieldValue(RoadField.TRAN_STATUS, TranStatusEnum.CANCEL);
			}
			// Runs for every matched transaction, completed or not, so order links are cleared on
			// all of them.
			dup.setTranEqoItem(null); // Break ERO/EDO relationship
			dup.setTranEqo(null);
		}
	}


	/**
	 * Matches the exact number, using like with no wildcards, in any of the four equipment fields.
	 * Unlike the key-based variant, a failed cancel leaves the status as it was, and completed
	 * transactions keep COMPLETE.
	 */
	protected void clearExistingTransactions(String inEqNbr)
	{
		List<TruckTransaction> duplicates = findTransactionsByEqNbr(inEqNbr);
		for (TruckTransaction dup : duplicates)
		{
			// Only cancel transactions that are not complete
			if (!TranStatusEnum.COMPLETE.equals(dup.getTranStatus()))
			{
				try
				{
					dup.cancelTransaction();
				}
				catch (BizViolation bve)
				{
					// Ignore any failures during testing
				}
			}
			dup.setTranEqoItem(null); // Break ERO/EDO relationship
			dup.setTranEqo(null);
		}
	}

    /**
     * Chassis-only pattern; failures and completed transactions are handled as in the
     * equipment-number variant.
     */
    protected void clearExistingChassisTransactions(Long inTestKey)
	{
		List<TruckTransaction> duplicates = findChassisTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates)
		{
			// Only cancel transactions that are not complete
			if (!TranStatusEnum.COMPLETE.equals(dup.getTranStatus()))
			{
				try
				{
					dup.cancelTransaction();
				}
				catch (BizViolation bve)
				{
					// Ignore any failures during testing
				}
			}
			dup.setTranEqoItem(null); // Break ERO/EDO relationship
			dup.setTranEqo(null);
		}
	}


	/**
	 * Deletes the matching rows outright instead of cancelling them.
	 */
	protected void deleteExistingTransactions(Long inTestKey)
	{
		List<TruckTransaction> duplicates = findTransactionsForTestKey(inTestKey);
		for (TruckTransaction dup : duplicates)
		{
			HibernateApi.getInstance().delete(dup);
		}
	}

	/**
	 * Deletes rather than cancels, searching through findTVActiveByGosTvKey and by the key as
	 * licence text, but not by "LIC" + key.
	 */
	protected void deleteExistingTruckVisit(Long inTestKey)
	{
		for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>)TruckVisitDetails.findTVActiveByGosTvKey(inTestKey))
		{
			HibernateApi.getInstance().delete(tvdtls);
		}

		for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>)TruckVisitDetails.findTVActiveByTruckLicenseNbr(String.valueOf(inTestKey)))
		{
			HibernateApi.getInstance().delete(tvdtls);
		}

	}

	/**
	 * Asks the laneManager bean to clear any truck from each exchange lane, in its own session.
	 */
	protected void clearExchangeLanes()
	{
		startHibernateWithUser(getUserContext());
		for (ExchangeLane xchln : ExchangeLane.findAllExchangeLanes())
		{
			getLaneManager().clearAnyTruckFromLane(xchln);
		}
		endHibernate();
	}

	/**
	 * Builds like patterns from the id builders: prefix "X" and key 2400 give "XU2400.%" and
	 * "XZ2400.%", which match getCtrId and getChsId output such as "XU2400.1", in any of the four
	 * fields. Because the dot must follow the key directly, key 240 does not pick up "XU2400.1".
	 */
	protected List<TruckTransaction> findTransactionsForTestKey(Long inTestKey)
	{
		Disjunction ctrOrChsNbrOrRequested = (Disjunction)PredicateFactory.disjunction()
				.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, getCtrPrefix() + inTestKey + ".%"))
				.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, getCtrPrefix() + inTestKey + ".%"))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR, getChsPrefix() + inTestKey + ".%"))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR_ASSIGNED, getChsPrefix() + inTestKey + ".%"));

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(ctrOrChsNbrOrRequested);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Same patterns as findTransactionsForTestKey, restricted to the two chassis fields.
	 */
	protected List<TruckTransaction> findChassisTransactionsForTestKey(Long inTestKey)
	{
		Disjunction chsNbrOrRequested = (Disjunction)PredicateFactory.disjunction()
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR, getChsPrefix() + inTestKey + ".%"))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR_ASSIGNED, getChsPrefix() + inTestKey + ".%"));

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(chsNbrOrRequested);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	protected List<TruckTransaction> findTransactionsByEqNbr(String inEqNbr)
	{
		Disjunction eqNbrOrRequested = (Disjunction)PredicateFactory.disjunction()
				.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inEqNbr))
				.add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inEqNbr))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR, inEqNbr))
				.add(PredicateFactory.like(RoadField.TRAN_CHS_NBR_ASSIGNED, inEqNbr));

		DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").addDqPredicate(eqNbrOrRequested);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Finds the CTR_APPT quota rule by id in the gate's rule set and, when a container id is
	 * given, reuses a CREATED appointment for that container and type. The time slot is always
	 * looked up but is only asserted non-null when a new appointment has to be created. In both
	 * cases the slot, date, type, container, order, item and notes are then overwritten.
	 */
	protected GateAppointment createAppointment(Long inTestKey, String inRuleId, TruckerFriendlyTranSubTypeEnum inTranType,
	                                            String inCtrId, EquipmentOrderItem inEqoi, Gate inGate, Date inRequestedTime, String inNotes)

	{
		AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");

		// Appointments must be associated to a quota rule
		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(
				inGate.getGateApptRuleSet(), inRuleId, AppointmentTypeEnum.CTR_APPT);

		GateAppointment gappt = null;
		if (StringUtils.hasLength(inCtrId))
		{
			// Reuse an existing appointment for the same container
			gappt = af.findAppointmentByContainerId(inCtrId, new TruckerFriendlyTranSubTypeEnum[]{inTranType}, AppointmentStateEnum.CREATED);
		}

		AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(rule, TransactionTypeUtil.getGeneralTranTypeEnum(inTranType), inRequestedTime);
		if (gappt == null)
		{
			assertNotNull("Ctr Appointment Timeslot not found", slot);
			gappt = GateAppointment.createGateAppointment(inTestKey, inGate, inRequestedTime, slot, inTranType);
		}
		gappt.setGapptTimeSlot(slot);
		gappt.setGapptRequestedDate(inRequestedTime);
		gappt.setGapptTranType(inTranType);
		gappt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inCtrId);
		// A null order item leaves both the order and the item null.
		gappt.setGapptOrder(inEqoi != null ? inEqoi.getEqboiOrder() : null);
		gappt.setGapptOrderItem(inEqoi);
		gappt.setGapptNotes(inNotes);
		// Ensure Container Appointment does not have an association with a Truck Visit Appointment
		try
		{
			if (gappt.getGapptTruckVisitAppointment() != null)
			{
				gappt.getGapptTruckVisitAppointment().disassociateGateAppointments(new GateAppointment[]{gappt});
			}
		}
		catch (BizViolation bve)
		{
			//ignore
		}
		return gappt;
	}

	/**
	 * Requires the collector to hold no messages of any level, not just no errors.
	 */
	protected void submitAppointmentOK(GateAppointment inGappt)
	{
		submitAppointment(inGappt);
		assertMessageCount(RoadBizUtil.getMessageCollector(), 0);
	}

	/**
	 * A BizViolation from submission becomes a test failure.
	 */
	protected void submitAppointment(GateAppointment inGappt)
	{
		IAppointmentManager appMgr = (IAppointmentManager)Roastery.getBean("appointmentManager");
		try
		{
			appMgr.submitGateAppointment(inGappt, true, null, false, GateClientTypeEnum.CLERK);
		}
		catch (BizViolation bve)
		{
			failOnException("", bve);
		}
	}

	/**
	 * Uses the TRUCK_VISIT_APPT rule and the TV time slot for the requested time, which must
	 * exist. The appointment is found or created, and then its gate, date, slot, licence, driver
	 * card, reference and trucking company are overwritten.
	 */
	protected TruckVisitAppointment createTVAppointment(Long inTestKey, String inTvapptRuleId, String inExternalRefId,
														Gate inGate, Date inRequestedTime, String inDriverId,
														String inTruckLicense, TruckingCompany inTrkc)
			throws BizViolation
	{
		AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");
		AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(
				inGate.getGateApptRuleSet(), inTvapptRuleId, AppointmentTypeEnum.TRUCK_VISIT_APPT);

		AppointmentTimeSlot tvapptSlot = AppointmentTimeSlot.findAppointmentTimeSlot(rule, GeneralTransactionTypeEnum.TV, inRequestedTime);
		assertNotNull("TV Appointment Timeslot not found", tvapptSlot);
		TruckVisitAppointment tvappt = TruckVisitAppointment.findOrCreateTruckVisitAppointment(inTestKey, inGate, inRequestedTime, tvapptSlot);
		tvappt.setTvapptGate(inGate);
		tvappt.setTvapptRequestedDate(inRequestedTime);
		tvappt.setTvapptTimeSlot(tvapptSlot);

		tvappt.setTvapptTruckLicenseNbr(inTruckLicense);
		tvappt.setTvapptDriverCardId(inDriverId);
		tvappt.setTvapptReferenceNbr(inExternalRefId);
		tvappt.setTvapptTruckingCompany(inTrkc);

		return tvappt;
	}

	/**
	 * Associates one appointment per call, so a failure names the appointment involved. After each
	 * call, any severe error fails the test with the first severe message's key and translated
	 * text; a BizViolation fails it with its stack trace.
	 */
	protected void associateAppointments(TruckVisitAppointment inTvappt, GateAppointment... inAppointments)
	{
		try
		{
			for (GateAppointment gappt : inAppointments)
			{
				inTvappt.forceAssociation(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
				if (RoadBizUtil.hasSevereErrorOccured())
				{
					UserMessage firstError = (UserMessage)RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE).get(0);
					MessageTranslator translator = RoadBizUtil.getMessageTranslators().iterator().next();
					fail("Unexpected Error " + firstError.getMessageKey().getKey() + 
							" associating appointment " + gappt.getGapptNbr() +
							" to TV Appointment " + inTvappt.getTvapptNbr() +
							"\n" + translator.getMessage(firstError.getMessageKey(), firstError.getParms()));
				}
			}
		}
		catch (BizViolation bve)
		{
			fail(ExceptionUtils.getStackTrace(bve));
		}
	}

	/**
	 * The order number is prefix + "-" + key, e.g. "X-2400"; a lookup violation becomes a test
	 * failure.
	 */
	protected EquipmentDeliveryOrder findEquipmentDeliveryOrder(Long inTestKey, LineOperator inLine)
	{
		EquipmentDeliveryOrder edo = null;
		String edoNbr = getPrefix() + "-" + String.valueOf(inTestKey);
		try
		{
			edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, inLine);
		}
		catch (BizViolation bve)
		{
			failOnException("", bve);
		}
		return edo;
	}

	/**
	 * Finds first and creates only when absent, so repeated calls with the same key and line
	 * return the same order.
	 */
	@Nullable
	protected EquipmentDeliveryOrder createEquipmentDeliveryOrder(Long inTestKey, LineOperator inLine)
	{
		Serializable edoGkey = null;
		EquipmentDeliveryOrder edo = null;
		String edoNbr = getPrefix() + "-" + String.valueOf(inTestKey);
		try
		{
			edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, inLine);
			if (edo == null)
			{
				edo = EquipmentDeliveryOrder.create(edoNbr, inLine, null, null);
			}
		}
		catch (BizViolation bve)
		{
			failOnException("", bve);
		}
		return edo;
	}

	/**
	 * Builds an order item on the key's delivery order for the found-or-created equipment type,
	 * passing the fixed value 10000.
	 */
	protected EquipmentOrderItem createEDOForEquipmentType(Long inTestKey, String inEquipTypeId, String inLineId)
	{
		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(inTestKey, LineOperator.findOrCreateLineOperator(inLineId));
		return EquipmentOrderItem.findOrCreateOrderItem(edo, 10000L, EquipType.findOrCreateEquipType(inEquipTypeId));
	}

	/**
	 * Deletes every entity the query returns, in its own session.
	 */
	protected void deleteEntities(DomainQuery inDq)
	{
		startHibernateWithUser(getUserContext());
		for (HibernatingEntity entity : (List<HibernatingEntity>)Roastery.getHibernateApi().findEntitiesByDomainQuery(inDq))
		{
			Roastery.getHibernateApi().delete(entity);
		}
		endHibernate();
	}

	/**
	 * Only OK passes. On TROUBLE, each severe message key is logged first, so the log shows the
	 * cause before the assertion fails.
	 */
	protected void assertTransactionOK(TruckTransaction inTran)
	{
		if (TranStatusEnum.TROUBLE.equals(inTran.getTranStatus()))
		{
			for (UserMessage um : RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE))
			{
				LOGGER.error("Unexpected Error " + um.getMessageKey().getKey());
			}
		}
		assertEquals("Transaction Status", TranStatusEnum.OK, inTran.getTranStatus());
	}

	/**
	 * Returns the visit so callers can run further checks on it.
	 */
	protected TruckVisitDetails assertActiveTruckVisit(Long inTvdtlsGkey)
	{
		TruckVisitDetails tvdtls = TruckVisitDetails.findTVActiveByGkey(inTvdtlsGkey);
		assertNotNull("No Truck Visit with key " + inTvdtlsGkey, tvdtls);
		return tvdtls;
	}

	/**
	 * Same number form as the delivery order, on the line from getLineId, with freight kind MTY; a
	 * violation becomes a test failure.
	 */
	protected EquipmentReceiveOrder createERO(Long inTestKey)
	{
		Serializable eroGkey = null;
		EquipmentReceiveOrder ero = null;
		String orderNbr = getPrefix() + "-" + String.valueOf(inTestKey);
		LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(inTestKey));
		try
		{
			ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(orderNbr, line, FreightKindEnum.MTY);
		}
		catch (BizViolation bve)
		{
			failOnException("Failure Creating ERO", bve);
		}
		return ero;

	}

	/**
	 * E.g. "XTAN2400" for prefix "X" and key 2400.
	 */
	protected String getTvapptRef(Long inTestKey)
	{
		return getPrefix() + "TAN" + inTestKey;
	}

	/**
	 * Both file names start with the prefix: "X-messages.xml" here and "X.xml" from
	 * getGateConfigFilename for prefix "X".
	 */
	protected String getApiMessagesFilename()
	{
		return getPrefix() + "-messages.xml";
	}

	protected String getGateConfigFilename()
	{
		return getPrefix() + ".xml";
	}

	/**
	 * Indices start at 1: count 3 gives ids ending ".1", ".2" and ".3", and count 0 gives an empty
	 * array.
	 */
	protected String[] getCtrIds(Long inTestKey, int inContainerCount)
	{
		String[] ctrIds = new String[inContainerCount];
		for (int i = 0; i < inContainerCount; i++)
		{
			ctrIds[i] = getCtrId(inTestKey, i+1);
		}
		return ctrIds;
	}

	/**
	 * Same 1-based numbering for chassis.
	 */
	protected String[] getChsIds(Long inTestKey, int inChassisCount)
	{
		String[] chsIds = new String[inChassisCount];
		for (int i = 0; i < inChassisCount; i++)
		{
			chsIds[i] = getChsId(inTestKey, i+1);
		}
		return chsIds;
	}

	/**
	 * Prefix + "U" + key + "." + index, e.g. "XU2400.1".
	 */
	protected String getCtrId(Long inTestKey, int inIdx)
	{
		return getCtrPrefix() + inTestKey + "." + inIdx;
	}

	protected String getChsId(Long inTestKey, int inIdx)
	{
		return getChsPrefix() + inTestKey + "." + inIdx;
	}

	protected String getAccId(Long inTestKey, int inIdx)
	{
		return getAccPrefix() + inTestKey + "." + inIdx;
	}

	protected String getPayloadId(Long inTestKey, int inIdx)
	{
		return getPayloadPrefix() + inTestKey + "." + inIdx;
	}

	/**
	 * The letter after the prefix tells the equipment kinds apart: U for containers, Z for
	 * chassis, A for accessories and P for payloads. findTransactionsForTestKey depends on U and
	 * Z.
	 */
	protected String getCtrPrefix()
	{
		return getPrefix() + "U";
	}

	protected String getChsPrefix()
	{
		return getPrefix() + "Z";
	}

	protected String getAccPrefix()
	{
		return getPrefix() + "A";
	}

	protected String getPayloadPrefix()
	{
		return getPrefix() + "P";
	}

	/**
	 * Every derived equipment id, file name and order number starts with this value.
	 */
	protected abstract String getPrefix();

	/**
	 * Fetched from the bean factory on each call.
	 */
	protected LaneManager getLaneManager()
	{
		return (LaneManager) Roastery.getBean("laneManager");
	}

	/**
	 * Same unitManager bean that the fixture methods fetch directly.
	 */
	protected UnitManager getMngr (){
		return (UnitManager)Roastery.getBean("unitManager");
	}

	// Store the base test keys per test class so they can be centrally managed
	private final static DualHashBidiMap CLASS_KEY_MAP = new DualHashBidiMap();

	/**
	 * Registers each suite's base key. Most bases sit 100 apart, so an offset of 100 or more runs
	 * into the next suite's range: 2400 + 100 = 2500, the base of the following entry. The map is
	 * declared above this block, so it exists before the first call.
	 */
	static
	{
		storeTestKey("MAHERGateSaTestSuite", 500L);
		storeTestKey("AGWGateSaTestSuite", 600L);
		storeTestKey("AGWGateWiSaTestSuite", 700L);
		storeTestKey("YCTGateSaTestSuite", 800L);
		storeTestKey("DCTGateSaTestSuite", 900L);
		storeTestKey("MultiGateSaTestSuite", 1000L);
		storeTestKey("HaifaGateSaTestSuite", 1400L);
		storeTestKey("PotaGateSaTestSuite", 1600L);
		storeTestKey("ChassisProfileSaTestSuite", 1700L);
		storeTestKey("RsgtGateSaTestSuite", 1800L);
		storeTestKey("GateWebserviceSaTestSuite", 1900L);
		storeTestKey("ADTGateSaTestSuite", 2000L);
		storeTestKey("CTWGateSaTestSuite", 2100L);
		storeTestKey("RoadArchiveSaTestSuite", 2200L);
		storeTestKey("AutoCloseTruckVisitSaTestSuite", 2300L);
	    storeTestKey("RoadTransactionsSaTestSuite", 2400L);
	    storeTestKey("AreaDoneWorkflowSaTestSuite", 2500L);
	    storeTestKey("CalculateContainerGrossWeightSaTestSuite", 2600L);
	    storeTestKey("SendCallupMessageSaTestSuite", 2700L);
	    storeTestKey("MaintainAreaStatsSaTestSuite", 2800L);
		storeTestKey("DrayTransactionsSaTestSuite", 2900L);
		storeTestKey("MV2GateSaTestSuite", 3000L);
		storeTestKey("RWGGateSaTestSuite", 3100L);
		storeTestKey("LGPGateSaTestSuite", 3200L);
		storeTestKey("BPTGateSaTestSuite", 3300L);
		storeTestKey("HHLAGateSaTestSuite", 3400L);
		storeTestKey("AppointmentWebserviceSaTestSuite", 16600L);
        storeTestKey("GateWebserviceOrdersSaTestSuite", 17700L);
}

    /**
     * Rejects a class name or base key already present, which keeps both sides of the
     * bidirectional map unique. Otherwise it stores the pair and returns what put returned, which
     * is null because the name was absent.
     */
    private static Object storeTestKey(String inClassName, Long inBaseTestKey)
	{
		Object o = null;
		if (CLASS_KEY_MAP.containsKey(inClassName))
		{
			fail("Class " + inClassName + " already exists in CLASS_KEY_MAP (key)");
		}
		else if (CLASS_KEY_MAP.containsValue(inBaseTestKey))
		{
			fail("Base test key " + inBaseTestKey + " already exists in CLASS_KEY_MAP (value)");
		}
		else
		{
			o = CLASS_KEY_MAP.put(inClassName, inBaseTestKey);
		}
		return o;
	}

	/**
	 * Used by assertTransactionOK to log severe message keys.
	 */
	private static final Logger LOGGER = Logger.getLogger(BaseRoadTestCase.class);
}
