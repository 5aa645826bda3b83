/*
 * Integration tests that create gate appointments against bookings and preadvised units, ask the
 * business facade to turn them into container notice requests, and then check how many requests
 * exist for the test user. setUp clears the user's notice requests and appointments, then stores
 * an equipment type gkey and the current port id, which the field-change builders below read;
 * those builders therefore depend on setUp having run first. Each test builds FieldChanges,
 * submits them through API calls and verifies the responses. Persisted state is checked inside
 * CarinaPersistenceCallback sessions, with values passed out through one-element arrays because
 * anonymous classes can only capture effectively final locals.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.esb.server.configuration.IESBConfigContext;
import com.talbero.framework.esb.server.mule.ESBMuleServerManager;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.NoticeRequest;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.mule.api.MuleContext;
import org.testng.annotations.BeforeTest;

public class AppointmentNoticeRequestSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	public AppointmentNoticeRequestSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds a JUnit 3 suite from this class, which picks up every public void method whose name
	 * starts with test.
	 */
	public static Test suite() {
		return new TestSuite(AppointmentNoticeRequestSaTestSuite.class);
	}

	/**
	 * Runs the setup work for notice request tests
	 *
	 * @throws Exception
	 */
	public void executeNoticeRequestSetUp() throws Exception {
		// setUp is protected, so this public wrapper lets outside callers run the same
		// preparation.
		this.setUp();
	}

	/**
	 * Annotated for TestNG and also overriding the JUnit 3 hook, so either runner reaches the same
	 * preparation.
	 */
	@BeforeTest
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Purging first matters because validateNoticeRequestsCreated asserts an exact count for
		// the user, and leftover requests or appointments would inflate it.
		purgeNoticeRequestsForUser();
		purgeAppointmentsForUser();
		startHibernateAtYard1111();
		// Only the gkey is kept, not the entity, so it stays usable after endHibernate closes this
		// session and in later sessions opened by the helpers.
		EquipType eqType = EquipType.findOrCreateEquipType("2200");
		_equipTypeGkey = eqType.getEqtypGkey();
		// The facility's routing point id is later passed as the port when building the stow plan
		// in the RI test.
		_currentPort = getFcy111().getFcyRoutingPoint().getPointId();
		endHibernate();
	}

	/**
	 * Used to test the notice request creation for one appointment without Stow Info
	 */
	public void testCreateNoticeRequestForOneAppointment() {
		String ctrId = getUniqueId("ANRU", 7);
		String bkgNbr = "BKG23549";
		String cvId = "GA23549";

		// createBooking opens and closes its own session, so no hibernate session is needed around
		// this call.
		final Serializable bkgGkey = createBooking(bkgNbr, cvId);

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 11, 45, 0, 0).getTime());
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);

		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		// The facade call takes an array of appointment gkeys, so even a single appointment is
		// wrapped in a one-element array.
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		BizResponse response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		validateNoticeRequestsCreated(1);
	}

	/**
	 * Used to test the notice request creation for multiple appointments without Stow Info
	 */
	public void testCreateNoticeRequestForMultipleAppts() {
		String ctrId1 = getUniqueId("AMRU", 7);
		String ctrId2 = getUniqueId("ARMU", 7);
		String bkgNbr = getUniqueId("AMR23549", 3);
		String cvId = getUniqueId("AM", 5);

		Serializable bkgGkey = createBooking(bkgNbr, cvId);

		// Three slots are reserved, but only the first two appointments get container and order
		// fields.
		final Serializable[] gateApptGkey = new Serializable[3];

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		addNoticeSpfcFieldChanges(changes, ctrId1, bkgGkey);

		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		// The same FieldChanges are reused with only the container id replaced, so the second
		// appointment shares the booking and requested time of the first.
		changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId2);
		br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		gateApptGkey[1] = br.getCreatedPrimaryKey();

		// Fresh field changes are built without addNoticeSpfcFieldChanges, so this third
		// appointment has no container id, equipment type or order.
		FieldChanges changes1 = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		BizResponse br1 = createGateAppointmentViaApi(changes1);
		assertTrueResponseSuccess(br1);
		gateApptGkey[2] = br1.getCreatedPrimaryKey();

		BizResponse response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		// Expecting two for three appointments asserts that the appointment without container data
		// yields no notice request.
		validateNoticeRequestsCreated(2);
	}

	/**
	 * Tests that the notice event note created via an appointment notice request does not end with "null."
	 */
	public void testNullSuffixedNoticeMsgForNoticeReqCreatedViaAppt() {
		// The current log level is saved so the finally block can restore it after the test raises
		// it to ALL.
		Level previousLeve = LOGGER.getLevel();
		String ctrId = getUniqueId("ANRU", 7);
		String bkgNbr = getUniqueId("BG24152", 2);
		String cvId = getUniqueId("VV", 4);

		// Both beans are fetched before the try so the finally block can use them to stop the Mule
		// context.
		ESBMuleServerManager esbMuleServerManagerBefore = (ESBMuleServerManager) Roastery.getBean("esbManager");
		IESBConfigContext esbConfigContextBefore = (IESBConfigContext) PortalApplicationContext.getBean("snxESBConfigContext");

		MuleContext muleContext = null;

		// Setting log level to ALL
		try {
			LOGGER.setLevel(Level.ALL);

			// muleContext stays null unless this start call returns, and the finally block stops
			// the context only when it is non-null.
			muleContext = esbMuleServerManagerBefore.startMuleContextForTesting(esbConfigContextBefore);

			final Serializable bkgGkey = createBooking(bkgNbr, cvId);
			startHibernateAtYard1111();

			final FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 11, 45, 0, 0).getTime());
			addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
			endHibernate();

			BizResponse br = createGateAppointmentViaApi(changes);
			assertTrueResponseSuccess(br);
			final Serializable[] gateApptGkey = new Serializable[1];
			gateApptGkey[0] = br.getCreatedPrimaryKey();

			// This overload also passes notice field changes for the UNIT_IN_GATE event along with
			// the appointment gkey.
			br = invokeCreateNoticeRequestViaBizFacade(getNoticeFieldChanges(EventEnum.UNIT_IN_GATE), gateApptGkey);
			assertTrueResponseSuccess(br);

			cancelTransaction(ctrId, TranSubTypeEnum.RE);


			// Holds the result built inside the callback so that the next session can submit it.
			final TransactionAndVisitHolder[] holder = new TransactionAndVisitHolder[1];
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@SuppressWarnings("unchecked")
				@Override
				protected void doInTransaction() {

					//hydrate the appointment
					GateAppointment appt = GateAppointment.hydrate(gateApptGkey[0]);

					holder[0] = getDao(appt, ctrId, TranSubTypeEnum.RE, "Ingate");
				}
			});

			// These ingate business tasks are excluded for the RE transaction type before the
			// transaction is submitted.
			String[] inBizTasksToExclude = new String[]{"RejectContainerRequired", "RejectContainerNotFound", "RejectContainerSeal1Required", "PositionTruckVisit", "PlanUnitIntoYard"};
			excludeBusinessTask(inBizTasksToExclude, TranSubTypeEnum.RE, "Ingate");

			final Serializable[] tvdtlsGkey = new Serializable[1];

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {

					TransactionAndVisitHolder tvTran = submitTransaction(holder[0]);
					// A Java assert statement is checked only when assertions are enabled with
					// -ea.
					assert(tvTran != null): "TransactionAndVisitHolder is null";
					// The truck visit details gkey is carried out of the session for the
					// submitTruckVisit call below.
					tvdtlsGkey[0] = tvTran.getTv().getCvdGkey();
				}
			});

			br = submitTruckVisit(tvdtlsGkey[0]);
			assertTrueResponseSuccess(br);

			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					Unit unit = reloadUnitById(ctrId);
					// The unit is reloaded by container id and must already have an in-gate event
					// recorded.
					assertTrue(sm().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));

					unit = getUnitAfterNoticeExecution(ctrId);
					// When no unit is returned after notice execution, the note check is skipped
					// and the test still passes.
					if (unit != null) {
						Event noticeEvent = em().getMostRecentEventByType(evnttyp(EventEnum.UNIT_NOTICE), unit);
						// The notice event's note must not end with the text "null.".
						assertFalse(noticeEvent.getEvntNote().endsWith("null."));
					}
				}
			});
		} catch (BizViolation inBizViolation) {
			// A BizViolation from any step becomes a test failure rather than an error.
			failOnException("", inBizViolation);
		} finally {
			// Cleanup runs even after a failure: the Mule context is stopped if it was started,
			// and the log level is restored.
			if (muleContext != null) {
				esbMuleServerManagerBefore.stopMuleContextForTesting(esbConfigContextBefore);
			}
			LOGGER.setLevel(previousLeve);
		}

	}

	public void testCreateNoticeRequestForAppointmentRI() {
		String ctrId = getUniqueId("ANRU", 7);
		String bkgNbr = getUniqueId("25517", 3);
		String cvId = getUniqueId("VV", 4);

		// The booking supplies the vessel visit that the container is stowed on before the DOI
		// appointment is made.
		Serializable bkgGkey = createBooking(bkgNbr, cvId);

		startHibernateAtYard1111();
		Booking bkg = Booking.hydrate(bkgGkey);
		assertNotNull(bkg);
		CarrierVisit cv = bkg.getEqoVesselVisit();
		assertNotNull(cv);
		// Built while the session is open because it reads the carrier visit loaded from the
		// booking.
		FieldChanges stowChanges = getVesselStowplanFieldChanges(cv, ctrId, "MAT", "123456", "HJH", _currentPort);
		endHibernate();

		assertTrueResponseSuccess(stowPlanContainer(stowChanges));

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, getDate(3, 11, 45, 0, 0).getTime());
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		BizResponse response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		validateNoticeRequestsCreated(1);
	}

	public void testCreateNoticeRequestForRM() {
		String ctrId = getUniqueId("ARMU", 7);
		String bkgNbr = getUniqueId("RM", 6);
		String cvId = getUniqueId("VV", 4);

		startHibernateAtYard1111();

		// The line operator is loaded inside a session because its gkey goes into the
		// storage-empty preadvise below.
		ScopedBizUnit line = getMatBizUnit();

		endHibernate();

		FieldChanges storageEmtyFcs = getBaseUserInputForStorageEmpty(ctrId, line, LocTypeEnum.TRUCK);
		// The container is preadvised as a storage empty arriving by truck before the DOM
		// appointment refers to it.
		BizResponse response = executePreadviseRequest(storageEmtyFcs, "ordPreadviseStorageEmpty");
		assertTrueResponseSuccess(response);

		Serializable bkgGkey = createBooking(bkgNbr, cvId);

		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 11, 45, 0, 0).getTime());
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		validateNoticeRequestsCreated(1);
	}

	public void testCreateNoticeRequestForRE() {
		String ctrId = getUniqueId("ARMU", 7);
		String bkgNbr = getUniqueId("RE", 6);
		String cvId = getUniqueId("VV", 4);

		Serializable bkgGkey = createBooking(bkgNbr, cvId);

		startHibernateAtYard1111();
		ScopedBizUnit line = getMatBizUnit();
		// The booking's vessel visit, port of loading and first port of discharge feed the export
		// preadvise.
		Booking bkg = (Booking) _hibernateApi.load(Booking.class, bkgGkey);
		CarrierVisit cv = bkg.getEqoVesselVisit();
		endHibernate();

		// The export preadvise is built for a truck arrival with a gross weight of 25000 kg.
		FieldChanges preadExpFcs = getBaseUserInputForExportPreadvise(ctrId, line, LocTypeEnum.TRUCK, cv, bkg.getEqoPol(), bkg.getEqoPod1(), 25000.0d);
		BizResponse response = executePreadviseRequest(preadExpFcs, "ordPreadviseExport");
		assertTrueResponseSuccess(response);


		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 11, 45, 0, 0).getTime());
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		validateNoticeRequestsCreated(1);
	}

	public void testCreateNoticeRequestForNoPreadviseUnit() {
		String ctrId = getUniqueId("ARMU", 7);
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOI, getDate(3, 11, 45, 0, 0).getTime());
		// Passing a null booking gkey leaves the order field unset, so the appointment refers to
		// neither an order nor a preadvised unit.
		addNoticeSpfcFieldChanges(changes, ctrId, null);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);
		final Serializable[] gateApptGkey = new Serializable[1];
		gateApptGkey[0] = br.getCreatedPrimaryKey();

		BizResponse response = invokeCreateNoticeRequestViaBizFacade(gateApptGkey);
		assertTrueResponseSuccess(response);
		// No request is expected here; instead the first INFO message must carry the
		// no-notifications-created key.
		List<UserMessage> msgList = response.getMessages(MessageLevel.INFO);
		assertTrue(!msgList.isEmpty());
		assertTrue(RoadApptsPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED.equals(msgList.get(0).getMessageKey()));
	}

	public void testAppointmentExistsErrorMsgOfOrder() {
		String ctrId = getUniqueId("ARMU", 7);
		String bkgNbr = getUniqueId("RM", 6);
		String cvId = getUniqueId("VV", 4);

		startHibernateAtYard1111();
		ScopedBizUnit line = getMatBizUnit();
		endHibernate();

		FieldChanges storageEmtyFcs = getBaseUserInputForStorageEmpty(ctrId, line, LocTypeEnum.TRUCK);
		BizResponse response = submit(storageEmtyFcs, "ordPreadviseStorageEmpty");
		assertTrueResponseSuccess(response);

		Date reqDate = getDate(3, 11, 45, 0, 0).getTime();
		// This first booking is created without an order item.
		Serializable bkgGkey = createBooking(bkgNbr, cvId, false);
		FieldChanges changes = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, reqDate);
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
		BizResponse br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		// Deleting a booking that has an appointment must fail with the has-appointment key.
		BizResponse deleteResponse = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "Booking", bkgGkey);
		assertResponseFailed(deleteResponse, OrdersPropertyKeys.CANNOT_DELETE_ORDER_HAS_APPOINTMENT);

		//Order with an order item and an appointment
		bkgNbr = getUniqueId("NRM", 5);
		bkgGkey = createBooking(bkgNbr, cvId, true);
		// The existing changes are reused, with the order field set again to the new booking's
		// gkey.
		addNoticeSpfcFieldChanges(changes, ctrId, bkgGkey);
		br = createGateAppointmentViaApi(changes);
		assertTrueResponseSuccess(br);

		deleteResponse = CrudDelegate.getBizDelegate().requestDelete(getTestUserContextAtYrd1111(), "Booking", bkgGkey);
		assertResponseFailed(deleteResponse, OrdersPropertyKeys.CANNOT_DELETE_ORDER_HAS_APPOINTMENT);
	}

	/**
	 * Gets Equivalent TranSubType Enum
	 *
	 * @param inTruckerSubType
	 * @return
	 */
	protected TranSubTypeEnum getTranSubTypeEnum(TruckerFriendlyTranSubTypeEnum inTruckerSubType) {
		// Delegates the conversion from the trucker-facing subtype to the transaction subtype.
		return TransactionTypeUtil.getTranSubTypeEnum(inTruckerSubType);
	}

	/**
	 * Gets FieldChanges for the common fields of an export preadvise
	 *
	 * @param inEqId             container id
	 * @param inLine             line operator
	 * @param inArrivalMode      carrier mode
	 * @param inOBCarrierVisit
	 * @param inPol
	 * @param inPod1
	 * @param inGrossWtinKg
	 * @return base FieldChanges
	 */
	protected FieldChanges getBaseUserInputForExportPreadvise(String inEqId, ScopedBizUnit inLine, LocTypeEnum inArrivalMode,
															  CarrierVisit inOBCarrierVisit, RoutingPoint inPol, RoutingPoint inPod1, Double inGrossWtinKg) {

		// Sets the unit id, the equipment type from setUp, the line, the arrival mode and an
		// explicit null carrier id, then FCL freight, the outbound vessel visit, the routing
		// points and the weight, all by gkey.
		FieldChanges preadviseExpFcs = new FieldChanges();
		preadviseExpFcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inEqId);
		preadviseExpFcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, _equipTypeGkey);
		preadviseExpFcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
		preadviseExpFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inArrivalMode);
		preadviseExpFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
		preadviseExpFcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
		preadviseExpFcs.setFieldChange(OrdersBizMetafield.UNIT_EQO_VESSEL_VISIT, inOBCarrierVisit.getCvGkey());
		preadviseExpFcs.setFieldChange(UnitField.UNIT_RTG_POL, inPol.getPointGkey());
		preadviseExpFcs.setFieldChange(UnitField.UNIT_RTG_POD1, inPod1.getPointGkey());
		preadviseExpFcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, inGrossWtinKg);
		return preadviseExpFcs;
	}


	/**
	 * Wraps the field changes in a single CrudOperation in a request for the yard 1111 test user,
	 * then runs it under the named API, such as ordPreadviseExport.
	 */
	protected BizResponse executePreadviseRequest(FieldChanges inInput, String inApiName) {

		BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crudOperation = new CrudOperation(null, 1, "", inInput, null);
		request.addCrudOperation(crudOperation);

		return CrudDelegate.executeBizRequest(request, inApiName);
	}

	/**
	 * Unlike the export builder, this sets no freight kind, routing or weight, and explicitly sets
	 * the remark to null.
	 */
	protected FieldChanges getBaseUserInputForStorageEmpty(String inEqId, ScopedBizUnit inLine, LocTypeEnum inArrivalMode) {

		FieldChanges storageEmtyFcs = new FieldChanges();
		storageEmtyFcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inEqId);
		storageEmtyFcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, _equipTypeGkey);
		storageEmtyFcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, inLine.getBzuGkey());
		storageEmtyFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inArrivalMode);
		storageEmtyFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, null);
		storageEmtyFcs.setFieldChange(UnitField.UNIT_REMARK, null);
		return storageEmtyFcs;
	}


	/**
	 * Used to create booking
	 *
	 * @param inBkgId
	 * @param inCvId
	 * @return booking gkey
	 */
	private Serializable createBooking(final String inBkgId, final String inCvId) {
		// Defaults to a booking without an order item.
		return createBooking(inBkgId, inCvId, false);
	}

	/**
	 * Used to create booking and, if required, an order item
	 *
	 * @param inBkgId
	 * @param inCvId
	 * @return booking gkey
	 */
	private Serializable createBooking(final String inBkgId, final String inCvId, final boolean inIsItemRequired) {
		// getBooking runs inside the callback, so the gkey is handed back through this array.
		final Serializable[] bkgGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Booking bkg = getBooking(inBkgId, inCvId);
				assertNotNull(bkg);

				// The gkey is captured before the optional order item is added, so the return
				// value does not depend on inIsItemRequired.
				bkgGkey[0] = bkg.getEqboGkey();

				if (inIsItemRequired) {
					// Adds an item for five units of the equipment type from setUp, hydrated
					// inside this session.
					EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(5), EquipType.hydrate(_equipTypeGkey));
				}
			}
		});
		return bkgGkey[0];
	}

	/**
	 * Used to validate notice requests created under current user
	 *
	 * @param inCreatedSize
	 */
	private void validateNoticeRequestsCreated(final int inCreatedSize) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				List<NoticeRequest> nrApptList = _noticeManager.findContainerNoticeRequestsForUser();
				// The list must be non-empty and also match the size exactly, so an expected size
				// of zero can never pass.
				assertTrue(nrApptList != null && !nrApptList.isEmpty());
				assertTrue(nrApptList.size() == inCreatedSize);
			}
		});

	}

	/**
	 * Used to add the container id, equipment type and order field changes needed for notices
	 *
	 * @param inOutChanges
	 * @param inCtrId
	 * @param inBkgGkey
	 */
	private void addNoticeSpfcFieldChanges(FieldChanges inOutChanges, String inCtrId, Serializable inBkgGkey) {
		inOutChanges.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);
		inOutChanges.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, _equipTypeGkey);
		// A null booking gkey leaves any order value already in the changes untouched rather than
		// clearing it.
		if (inBkgGkey != null) {
			inOutChanges.setFieldChange(RoadApptsField.GAPPT_ORDER, inBkgGkey);
		}
	}

	/**
	 * Set in setUp and read by every field-change builder, so those builders need setUp to have
	 * run.
	 */
	private Serializable _equipTypeGkey;
	/**
	 * Point id of the yard 1111 facility's routing point, set in setUp.
	 */
	private String _currentPort;

	/**
	 * Fetched from Roastery when the instance is created and used to list container notice
	 * requests for the current user.
	 */
	protected NoticeManager _noticeManager = (NoticeManager) Roastery.getBean("noticeManager");

}
