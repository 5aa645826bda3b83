/*
 * Builds, in one transaction, a cargo service order item together with records that point at it,
 * and returns the item's primary key from buildTestEntity. The callback creates a vessel visit, a
 * service order billed to a line operator, a gate, the order item, a gate appointment and a truck
 * transaction, saving each before a later one references it. The item key leaves the transaction
 * through setResult and is read back with getResult once the template returns. All records are
 * made under the yard user context returned by getUserContext.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.purge.AbstractPurgeManagerTestCase;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class PurgeCargoServiceOrderItemSaTestSuite extends AbstractPurgeManagerTestCase {

	public PurgeCargoServiceOrderItemSaTestSuite(String inName) {
		super(inName);
	}

	@Override
	public Serializable buildTestEntity() {
		// The template runs the callback in a transaction under the yard user context, so every
		// entity below is created at that scope.
		PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
		final Serializable[] gateApptGkey = new Serializable[1];
		final MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				CarrierVisit cv = createTestVesselVisit(ArgoTestUtil.getUniqueId("CV", 6), "MAT");

				CargoServiceOrder order = new CargoServiceOrder();
				order.setFieldValue(OrdersField.CRGSO_CV, cv);
				order.setFieldValue(OrdersField.SRVO_BILLING_PARTY, line);
				// The order is saved before the item and the appointment refer to it.
				_hibernateApi.save(order);

				String gateId = ArgoTestUtil.getUniqueId("MG", 5);
				Gate gate = new Gate();
				gate.setFieldValue(RoadField.GATE_ID, gateId);
				gate.setFieldValue(RoadField.GATE_DESCRIPTION, gateId);
				gate.setFieldValue(RoadField.GATE_FACILITY, getFcy111());
				_hibernateApi.save(gate);

				CargoServiceOrderItem crgSoItem = new CargoServiceOrderItem();
				crgSoItem.setFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, order);
				crgSoItem.setFieldValue(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, order);
				_hibernateApi.save(crgSoItem);

				// The appointment links the gate, the order and the item, so the item is
				// referenced from an appointment as well as from the truck transaction below.
				GateAppointment gappt = new GateAppointment();
				gappt.setGapptGate(gate);
				gappt.setGapptTranType(TruckerFriendlyTranSubTypeEnum.DOE);
				gappt.setGapptCargoServiceOrder(order);
				gappt.setGapptCargoServiceOrderItem(crgSoItem);
				_hibernateApi.save(gappt);

				TruckTransaction tran = new TruckTransaction();
				tran.setTranNbr();
				tran.setTranCarrierVisit(cv);
				tran.setTranCargoServiceOrderItem(crgSoItem);
				tran.setTranSubType(TranSubTypeEnum.RC);
				tran.setTranChsIsOwners(Boolean.TRUE);
				tran.setTranFacility(getFcy111());
				tran.setTranComplex(getCpx11());
				tran.setTranLine(line);
				_hibernateApi.save(tran);

				// The stored key is the item's, matching getEntityClass, and it is what
				// pt.getResult returns after the transaction ends.
				setResult(crgSoItem.getCrgsoiGkey());
			}

		});
		// Checked before the result is read, so a failed transaction stops the test here instead
		// of returning a key.
		assertTrueResponseSuccess(mc);
		return (Serializable) pt.getResult();
	}

	@Override
	@NotNull
	public Class getEntityClass() {
		return CargoServiceOrderItem.class;
	}

	@Override
	@NotNull
	public UserContext getUserContext() {
		return getTestUserContextAtYrd1111();
	}

	private TruckVisitAppointmentSaTestSuite _tvaHelper = new TruckVisitAppointmentSaTestSuite("PurgeTruckVisitAppointmentSaTestSuite");
}
