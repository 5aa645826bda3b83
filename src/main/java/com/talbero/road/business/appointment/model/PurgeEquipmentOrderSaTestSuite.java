/*
 * Sets up data for purge tests of equipment order items and checks that an equipment delivery
 * order with no latest date is purged. buildTestEntity saves a booking, one order item on it and a
 * truck transaction that references the item, then returns the item key through the persistence
 * template result. The EDO test runs each step in its own yard session: it saves a setting value,
 * creates an EDO with one item, backdates it and clears its latest date, runs the purge and checks
 * that the EDO can no longer be found. A finally block writes the saved setting back whatever the
 * outcome.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.purge.AbstractPurgeManagerTestCase;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PurgeEquipmentOrderSaTestSuite extends AbstractPurgeManagerTestCase {

	public PurgeEquipmentOrderSaTestSuite(String inName) {
		super(inName);
	}

	@Override
	public Serializable buildTestEntity() {
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		final MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");

				Booking order = new Booking();
				order.setFieldValue(InvField.EQBO_NBR, ArgoTestUtil.getUniqueId("BG", 6));
				order.setFieldValue(InvField.EQBO_SUB_TYPE, EquipmentOrderSubTypeEnum.BOOK);
				order.setFieldValue(OrdersField.EQO_LINE, line);
				order.setFieldValue(OrdersField.EQO_EQ_STATUS, FreightKindEnum.FCL);
				_hibernateApi.save(order);

				EquipmentOrderItem eqoi = new EquipmentOrderItem();
				eqoi.setFieldValue(InvField.EQBOI_ORDER, order);
				eqoi.setFieldValue(OrdersField.EQOI_EQ_SIZE, EquipNominalLengthEnum.NOM22);
				eqoi.setFieldValue(OrdersField.EQOI_EQ_ISO_GROUP, EquipIsoGroupEnum.GP);
				eqoi.setFieldValue(OrdersField.EQOI_EQ_HEIGHT, EquipNominalHeightEnum.NOM86);
				// The booking gets a single item for 25 units of one size, ISO group and height.
				eqoi.setFieldValue(OrdersField.EQOI_QTY, 25);
				_hibernateApi.save(eqoi);

				CarrierVisit cv = createTestVesselVisit(ArgoTestUtil.getUniqueId("PC", 6), "MAT");
				TruckTransaction tran = new TruckTransaction();
				tran.setTranNbr();
				tran.setTranCarrierVisit(cv);
				tran.setTranEqoItem(eqoi);
				tran.setTranSubType(TranSubTypeEnum.RC);
				tran.setTranChsIsOwners(Boolean.TRUE);
				tran.setTranFacility(getFcy111());
				tran.setTranComplex(getCpx11());
				tran.setTranLine(line);
				_hibernateApi.save(tran);

				// Returns the item key rather than the booking key, matching getEntityClass.
				setResult(eqoi.getEqboiGkey());
			}

		});
		assertTrueResponseSuccess(mc);
		return (Serializable) pt.getResult();
	}

	public void testPurgeEdoWithNullLatestDate(){
		// Create EDO
		String edoNbr = ArgoTestUtil.getUniqueId("NEDO", 2);
		String lineId = ArgoTestUtil.getUniqueId("N", 2);
		// A one-element array lets the lambdas below hand the new EDO key on to later sessions,
		// since lambdas can only capture effectively final locals.
		final Serializable[] edoGkey = new Serializable[1];

		// Holds setting values to restore in the finally block, keyed by the setting each value is
		// written back to.
		final Map<Config, Object> mapSetting = new HashMap<>();

		sessionForYard1111().invokeRunnable(() -> {
			// The value read is the units archive setting, stored under the EDO archive key, so
			// the finally block writes that value into the EDO setting.
			mapSetting.put(ArgoConfig.ARCHIVE_EDOS_PRIOR_TO_PURGE, getSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE));
		}).throwIfError();

		try {
			sessionForYard1111().invokeRunnable(() -> {
				getFcy111();
				// Create the EDO
				try {
					EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, LineOperator.findOrCreateLineOperator(lineId), null, null);
					// Adds one item of quantity 3 of a single size, ISO group and height to the
					// new EDO.
					EquipmentOrderItem.create(edo, new Long(3), EquipNominalLengthEnum.NOM20, EquipIsoGroupEnum.RE, EquipNominalHeightEnum.NOM86);
					assertNotNull(edo);
					edoGkey[0] = edo.getEqboGkey();
				} catch (BizViolation inBizViolation) {
					// A business rule violation while creating is turned into a test failure
					// instead of escaping the lambda.
					fail("createArchivedEquipmentDeliveryOrder failed");
				}
			}).throwIfError();

			// Computed outside any session from the EDO days-to-retain setting and written into
			// the creation date below.
			final Date newDate = getValidDateForPurging(ArgoConfig.PURGE_EQUIP_DELIVERY_ORDERS_DAYS_TO_RETAIN);

			sessionForYard1111().invokeRunnable(() -> {
				// Backdate the EDO and clear its latest date so it qualifies for purging
				EquipmentDeliveryOrder edo = (EquipmentDeliveryOrder) HibernateApi.getInstance().load(EquipmentDeliveryOrder.class, edoGkey[0]);
				edo.setFieldValue(InventoryField.EQBO_CREATED, newDate);
				edo.setFieldValue(OrdersField.EQO_LATEST_DATE, null);
				edo.setFieldValue(InventoryField.EQBO_CREATOR, "admin");
			}).throwIfError();

			// Invoke the purge
			invokePurgeBean();

			// Looks the EDO up again by number and line in a fresh session; a null result means
			// the purge removed it.
			sessionForYard1111().invokeRunnable(() -> {
				// Assert that the EDO has been purged
				EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(edoNbr, LineOperator.findOrCreateLineOperator(lineId));
				assertNull(edo);
			}).throwIfError();
		} finally {
			// Runs in a complex-level session and restores each saved entry even when an assertion
			// above has failed.
			sessionForCpx11().invokeRunnable(() -> {
				for(Map.Entry<Config, Object> entry:  mapSetting.entrySet()){
					setSetting(entry.getKey(), entry.getValue());
				}
			}).throwIfError();
		}
	}


	@Override
	@NotNull
	public Class getEntityClass() {
		return EquipmentOrderItem.class;
	}

	@Override
	@NotNull
	public UserContext getUserContext() {
		return getTestUserContextAtYrd1111();
	}

}
