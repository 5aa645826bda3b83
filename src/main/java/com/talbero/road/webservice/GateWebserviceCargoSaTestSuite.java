/*
 * Drives the gate web service with cargo-based truck transactions and checks both accepted and
 * rejected submissions. Most cases read a service order number, a BL item sequence and a service
 * order item gkey from the cargo value map. They then edit the truck-transaction XML element in
 * place (tran-type, category, appended cargo children) and submit it under stage "office".
 * Accepted submissions return a transaction element that is validated, advanced with
 * proceedToNextStage and validated again; rejected ones use the submit form that returns the reply
 * text, which is compared to a translated message. Database work runs in yard sessions, opened
 * explicitly or through invokeRunnable, whose lambdas pass results out through one-element arrays.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.apihandler.ICargoRequestHandler;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * JUnit 3 style suite: each public no-argument method whose name starts with test is one case. The
 * raw and unchecked warnings come from the raw List arrays used to carry query results out of
 * session lambdas.
 */
@SuppressWarnings({"unchecked", "rawtypes", "ConstantConditions"})
public class GateWebserviceCargoSaTestSuite extends BaseWebserviceCargoTestCase {

	// Used only to dump a reply document, at error level, in the re-gate case.
	private static final Logger LOGGER = Logger.getLogger(GateWebserviceCargoSaTestSuite.class);

	// JUnit 3 TestCase takes the name of the method to run; it is handed unchanged to the base
	// case.
	public GateWebserviceCargoSaTestSuite(String inS) {
		super(inS);
	}


	// TestSuite collects the test methods by reflection, so the run order is not set by this file.
	public static Test suite() {
		return new TestSuite(GateWebserviceCargoSaTestSuite.class);
	}

	/**
	 * Invoke transaction to propose stage.
	 */
	
	public void testSubmitTranWithBillOfLading() {
		//Scenario: BySAD(fields) Proposed Stage DO under Office
		

		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		// A null truck visit gkey fails the case with this message before any XML is built.
		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		// An empty map means no cargo data is set up; failing here stops the later map lookups
		// from quietly returning null.
		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		// The key of subtype DOB, not the enum itself, is what goes into the XML tran-type
		// attribute.
		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		// Any of these three lookups returns null if its key is absent, which the asserts below
		// catch. crgSoiGkey is later parsed with Long.valueOf, which throws on null or non-numeric
		// text.
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		// Attributes are set on this element in place, using the element's own namespace so that
		// they match the rest of the request document.
		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		// Category EXPORT is set in every case that edits this template, whatever the subtype.
		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// The sequence is trimmed before it goes into the BL element, and the same trimmed value
		// is later expected by validateDeliveryOrder.
		appendBillOfLadingElementToCargo(bItemSeq.trim());

		// The delivery order is named by service order number and by the item gkey parsed to Long;
		// a non-numeric gkey makes Long.valueOf throw here.
		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		// The no-argument forms supply the default quantities; other cases pass explicit strings
		// such as "50", "100", "0" or "" to drive the quantity checks.
		appendItemQuantityAttributeToCargo();
		appendItemMoveQuantityAttributeToCargo();

		// The one-argument submit returns the transaction element from the reply for stage
		// "office"; cases that expect a rejection call the two-argument form instead.
		Element eTransaction = submitTransactionByTranFields("office");
		
		// The BL and order checks run once on the proposed stage and once more after advancing, so
		// both references must survive the stage change.
		validateBillOfLading(eTransaction, bItemSeq);
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, bItemSeq.trim());
			
		// The element returned by proceedToNextStage replaces eTransaction, so the second pair of
		// checks reads the new reply.
		eTransaction = proceedToNextStage("office");
		validateBillOfLading(eTransaction, bItemSeq);
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, bItemSeq.trim());

		

	}

	
	
	
	
	
	// Same flow as the BL case, but only the delivery order is appended, so null is passed as the
	// BL item sequence to both validate helpers.
	public void testSubmitTranForDeliveryOrder() {
		
		//Scenario:BySAD(fields) Proposed Stage DO under Office
		

		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		appendItemQuantityAttributeToCargo();
		appendItemMoveQuantityAttributeToCargo();

		Element eTransaction = submitTransactionByTranFields("office");
		
		validateBillOfLading(eTransaction, null);
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, null);
			
		eTransaction = proceedToNextStage("office");
		validateBillOfLading(eTransaction, null);
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, null);

	}
	
	
		
	// A second bill of lading is created with line MAT, using the ids from getBlId and
	// getBlItemNbr. A BL element without a line id is then sent, and the expected reply is the
	// MULTIPLE_BLS_FOUND message.
	public void testSubmitTranWithMultipleBillOfLadingsWithDifferentLine() {
		
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		//Additional bill of lading and associated entities
		String lineId = "MAT";
		// Both quantities are passed as text to the helper below; this case does not check their
		// values.
		String qtyInUnits = "5000";
		String qtyInTeu = "500";
		String cvId = getCvId();	
		// The visit id from getCvId ties the extra bill of lading to a carrier visit; the helper
		// builds the BL and the entities that go with it.
		createBillOfLadingAndAssociatedEntities(cvId,
				getBlId(), getBlItemNbr(), qtyInUnits, qtyInTeu, lineId);
		
		
		

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// The NoLine variant is used here, unlike the other BL cases; the expected reply below is
		// the multiple-BLs message.
		appendBillOfLadingElementToCargoNoLine(bItemSeq.trim());


		appendItemQuantityAttributeToCargo();
		appendItemMoveQuantityAttributeToCargo();

		// Passing false returns the reply as a String rather than a parsed element, so an error
		// message can be compared to it directly.
		String response = submitTransactionByTranFields("office", false);
		

		// The translator lookup runs inside a yard session, which is closed again with
		// endHibernate after the comparison.
		startHibernateAtYard1111();
		MessageTranslator translator = getMessageTranslator();	
		assertEquals(translator.getMessage(CargoPropertyKeys.MULTIPLE_BLS_FOUND), response);
		
		endHibernate();
		



	}
	
	
	public void testSubmitTranWithBlAndItemNotMoveQty() {
		//Scenario:BySAD(fields) Proposed Stage DO under Office
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();
		// Empty quantities are sent, yet the submission is still expected to return a transaction
		// element; only its status shows the problem.
		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendBillOfLadingElementToCargo(bItemSeq.trim());

		// Empty strings, unlike the "0" used in the next case, do not cause an immediate rejection
		// reply here.
		appendItemQuantityAttributeToCargo("");
		appendItemMoveQuantityAttributeToCargo("");

		Element eTransaction = submitTransactionByTranFields("office");
		validateBillOfLading(eTransaction, bItemSeq);
		// tran-key holds the transaction gkey as text; if it is missing, Long.valueOf throws a
		// NumberFormatException.
		String tranKey = XmlUtil.getAttributeStringValue(eTransaction, "tran-key", eTransaction.getNamespace());
		Long tranGkey = Long.valueOf(tranKey);

		startHibernateAtYard1111();
		// hydrate loads the saved transaction inside the session opened just above; its status
		// must be TROUBLE.
		TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
		assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
		endHibernate();

	}

	public void testSubmitTranWithBlAndItemZeroMoveQty() {
		//Scenario:BySAD(fields) Proposed Stage DO under Office
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();
		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		// An item quantity of "0" with a move quantity of "100" is expected to be rejected
		// outright with the below-minimum message.
		String zeroCargo = "0";

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendBillOfLadingElementToCargo(bItemSeq.trim());

		appendItemQuantityAttributeToCargo(zeroCargo);
		appendItemMoveQuantityAttributeToCargo("100");


		// The false form returns the rejection text rather than a transaction element.
		String response = submitTransactionByTranFields("office", false);

		startHibernateAtYard1111();
		MessageTranslator translator = getMessageTranslator();
		// The item-quantity field label is used here because the zero is on the item quantity.
		String qtyMoved = getFieldLongLabel(RoadField.TRAN_BL_ITEM_QTY);
		Double minValue = ICargoRequestHandler.MIN_VALUE;
		// The message arguments are, in order, the field label, the submitted "0" and
		// ICargoRequestHandler.MIN_VALUE; this order has to match the message pattern for the
		// strings to be equal.
		String expMsg = translator.getMessage(FrameworkPropertyKeys.VALIDATION__SUBCEEDS_MINVALUE, new Object[]{qtyMoved, zeroCargo, minValue});
		assertEquals(expMsg, response);
		endHibernate();

	}


	// Subtype PUB with only a delivery order. The reply must echo the same tran-type, and the
	// order checks receive the trimmed BL item sequence.
	public void testSubmitDeliverTranWithBillOfLading() {
		//Scenario:BySAD(fields) Propose Stage DO under Office RB
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.PUB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		appendItemQuantityAttributeToCargo();
		appendItemMoveQuantityAttributeToCargo();

		Element eTransaction = submitTransactionByTranFields("office");

		// Confirms that the service keeps PUB in the reply and does not swap in another subtype.
		String trantypeInResp = XmlUtil.getAttributeStringValue(eTransaction, "tran-type", eTransaction.getNamespace());
		assertEquals(tranType, trantypeInResp);
		// The trimmed BL sequence is expected even though no BL element was sent in this case.
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, bItemSeq.trim());

		// After advancing, the same delivery order check must still pass.
		eTransaction = proceedToNextStage("office");
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, bItemSeq.trim());

	}

	// Mirror of the zero item-quantity case: the item quantity is "100" and the move quantity is
	// "0".
	public void testSubmitTranWithDoAndZeroMoveQty() {
		//Scenario:BySAD(fields) Propose Stage DO under Office
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);
		String zeroCargo = "0";
		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		// Move quantity "0" is the value that must trigger the rejection here.
		appendItemQuantityAttributeToCargo("100");
		appendItemMoveQuantityAttributeToCargo(zeroCargo);

		// The reply text is compared below to the translated below-minimum message.
		String response = submitTransactionByTranFields("office", false);

		startHibernateAtYard1111();
		MessageTranslator translator = getMessageTranslator();
		// The moved-quantity label is used because the zero is on the move quantity; the earlier
		// zero case uses TRAN_BL_ITEM_QTY.
		String qtyMoved = getFieldLongLabel(RoadField.TRAN_BL_ITEM_QTY_MOVED);
		Double minValue = ICargoRequestHandler.MIN_VALUE;
		String expMsg = translator.getMessage(FrameworkPropertyKeys.VALIDATION__SUBCEEDS_MINVALUE, new Object[]{qtyMoved, zeroCargo, minValue});
		assertEquals(expMsg, response);
		endHibernate();
	}



	// DOB with a delivery order, item quantity 50 and move quantity 100. The one-argument submit
	// is used, so the transaction is expected to be accepted.
	public void testSubmitDBTranWithDoAndMoveQtyLessThanItemQty() {

		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String bItemSeq = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(bItemSeq);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		// These values put the move quantity above the item quantity: 100 against 50.
		appendItemQuantityAttributeToCargo("50");
		appendItemMoveQuantityAttributeToCargo("100");

		// The submission must return a transaction element for the check below to run.
		Element eTransaction = submitTransactionByTranFields("office");

		// Null is passed as the BL item sequence because only the delivery order was sent.
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, null);
	}

	// Same quantities as the DOB delivery order case, but with subtype PUB.
	public void testSubmitRBTranWithDoAndMoveQtyLessThanItemQty() {
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		// PUB is the only difference from the DOB delivery order case above.
		String tranType = TruckerFriendlyTranSubTypeEnum.PUB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String itemSeqString = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(itemSeqString);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		// Item 50 and move 100, as in the DOB case, so both subtypes are exercised with the same
		// numbers.
		appendItemQuantityAttributeToCargo("50");
		appendItemMoveQuantityAttributeToCargo("100");

		Element eTransaction = submitTransactionByTranFields("office");
		// No BL element was sent, so no BL item sequence is expected.
		validateDeliveryOrder(eTransaction, srvoNbr, crgSoiGkey, null);
	}



	// DOB with a bill of lading instead of a delivery order, with item 50 and move 100; only the
	// BL is validated.
	public void testSubmitDBTranWithBlAndMoveQtyLessThanItemQty() {

		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String itemSeqString = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(itemSeqString);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// The sequence is trimmed for the request but passed untrimmed to validateBillOfLading
		// below.
		appendBillOfLadingElementToCargo(itemSeqString.trim());

		// Same quantities as the delivery order variants, so the two reference types can be
		// compared.
		appendItemQuantityAttributeToCargo("50");
		appendItemMoveQuantityAttributeToCargo("100");

		Element eTransaction = submitTransactionByTranFields("office");

		// Only one BL check is made; this case does not advance the stage.
		validateBillOfLading(eTransaction, itemSeqString);
	}

	// PUB counterpart of the BL case above, with the same quantities and checks.
	public void testSubmitRBTranWithBlAndMoveQtyLessThanItemQty() {
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		// PUB replaces DOB; everything else matches the DOB BL case.
		String tranType = TruckerFriendlyTranSubTypeEnum.PUB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String itemSeqString = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(itemSeqString);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// The BL element carries the trimmed sequence.
		appendBillOfLadingElementToCargo(itemSeqString.trim());

		appendItemQuantityAttributeToCargo("50");
		appendItemMoveQuantityAttributeToCargo("100");

		Element eTransaction = submitTransactionByTranFields("office");
		// The accepted reply must reference the same BL item.
		validateBillOfLading(eTransaction, itemSeqString);
	}



	/**
	 * There could be multiple line items for a service order on this particular container and bl item number.
	 * System has to give an error.
	 */
	
	public void testMultipleItemsErrorMsgInResponse() {
		// Same preconditions as the other cargo cases; the service order data is made ambiguous
		// before submitting.
		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();
		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		String tranType = TruckerFriendlyTranSubTypeEnum.DOB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String itemSeqString = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(itemSeqString);
		assertNotNull(crgSoiGkey);


		// Set the line items to this test
		startHibernateAtYard1111();
		// The stored item is loaded by gkey so that a twin item can be built on the same order.
		CargoServiceOrderItem crgSoItem = CargoServiceOrderItem.hydrate(Long.valueOf(crgSoiGkey));
		CargoServiceOrder crgsoiCargoServiceOrder = crgSoItem.getCrgsoiCargoServiceOrder();

		// The new item copies the order, BL item and ordered quantity of the existing one, so the
		// order number alone now matches two items.
		CargoServiceOrderItem.createCargoServiceOrderItem(crgsoiCargoServiceOrder, crgSoItem.getCrgsoiBlItem(), crgSoItem
				.getCrgsoiQtyOrdered());
		endHibernate();

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();

		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// With a null item gkey, only the order number identifies the item, so the duplicate made
		// above comes into play.
		appendDeliveryOrderElementToCargo(srvoNbr, null);

		appendItemQuantityAttributeToCargo("100");
		appendItemMoveQuantityAttributeToCargo("100");

		// Both quantities are "100", so the quantity checks cannot be what rejects this request.
		String response = submitTransactionByTranFields("office", false);
		

		startHibernateAtYard1111();
		MessageTranslator translator = getMessageTranslator();	
		// The expected text is built with srvoNbr as its only argument.
		String expMsg = translator.getMessage(CargoPropertyKeys.MULTIPLE_SERVICE_ORDER_ITEMS_FOUND, new Object[]{srvoNbr});		
		assertEquals(expMsg, response);
		
		endHibernate();
		
	}

	// DOE export with a container instead of cargo. A new commodity and vessel visit are created,
	// and the container is filled in with freight kind, commodity, visit, line and a routing POD.
	// The reply itself is not asserted on; it is only logged.
	public void testReGateApiWithFreightKind() {
		//setup

		String cmdyId = ArgoTestUtil.getUniqueId("CMD",5);
		// Unique ids make each run create its own commodity and visit.
		String cvId = ArgoTestUtil.getUniqueId("CMV",5);

		startHibernateAtYard1111();
		Commodity.createCommodity(cmdyId);
		// The visit is created for line POPEYE, which the container's line-id repeats below.
		createTestVesselVisit(cvId,"POPEYE");
		endHibernate();


		// DOE is used here, unlike the DOB and PUB cargo cases.
		String tranType = TruckerFriendlyTranSubTypeEnum.DOE.getKey();

		Element truckTranElement = getTruckTranElement();

		// The template must exist; its cargo child is then removed by name so the transaction
		// carries only a container.
		assertNotNull(truckTranElement);
		//Remove the cargo element
		truckTranElement.removeChild(getCargoElement().getName());
		Namespace namespace = truckTranElement.getNamespace();
		XmlUtil.setAttribute(truckTranElement, "notes", "QAPOS#123", namespace);
		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// Each getContainerElement call must return the same element, or these attributes and the
		// routing child would not reach the container appended below.
		XmlUtil.setAttribute(getContainerElement(), "freight-kind", FreightKindEnum.FCL.getKey(), namespace);
		XmlUtil.setAttribute(getContainerElement(), "commodity-id", cmdyId, namespace);
		XmlUtil.setAttribute(getContainerElement(), "carrier-visit-id", cvId, namespace);
		// Matches the line used when the vessel visit was created above.
		XmlUtil.setAttribute(getContainerElement(), "line-id", "POPEYE", namespace);
		// The routing element is built in the transaction's namespace so that its pod attribute
		// matches the rest of the request.
		Element eRouting = new Element("routing", namespace);
		XmlUtil.setAttribute(eRouting, "pod", "LYT", namespace);
		getContainerElement().addContent(eRouting);
		appendContainerElementToTranElement();
		// The one-argument submit returns the transaction element from the reply, which is then
		// logged.
		Element eTransaction = submitTransactionByTranFields("office");

		// toString is called with true, and the result is logged at error level so that it shows
		// under the usual log settings.
		LOGGER.error("Response..\n" + XmlUtil.toString(eTransaction, true));
	}

	// A bulk lot of 1300 is built on a new import BL, manifested to a vessel, discharged to yard
	// position DB95, and then picked up with a PUB transaction that names the yard lot. The case
	// passes when the submitted transaction can be loaded from the database.
	public void testVerifySubmitTransactionWithBLAndCarrierVisitId() {

		// One-element arrays let the session lambdas store values that later steps read; a plain
		// local captured by a lambda has to be effectively final.
		final Long[] lotGkey = {null};
		final Commodity[] commodity = {null};
		final String[] lotId = {null};
		final BlItem[] blItem = {null};
		// A fixed visit id is used here, unlike the unique ids in the other cases.
		final String cvId = "12345";
		final CarrierVisit[] cv = new CarrierVisit[1];
		final List[] cargoLotList = new List[1];

		final String[] itemSeqString = new String[1];


		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());

		// throwIfError is chained on the session run so that any failure inside the lambda
		// surfaces in the test thread.
		sessionForYard1111().invokeRunnable(() -> {
			commodity[0] = Commodity.findCommodity(getCommodityId());
			assertNotNull(commodity[0]);
			createTestVesselVisit(cvId, "POPEYE");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			itemSeqString[0] = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
			assertNotNull(itemSeqString[0]);

			// The line operator is found or created, so reruns reuse POPEYE.
			ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("POPEYE");

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			// The visit id fills each of the seven identifier arguments; the facility comes from
			// the current thread's context.
			cv[0] = vvf.createTestVesselVisit(
					ContextHelper.getThreadFacility(),
					"TOS",
					getVslService1().getSrvcId(),
					"LGK",
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					null);
			// Before the BL is built, the visit is moved to INBOUND and then to ARRIVED, in that
			// order.
			assertNotNull("CarrierVisit not found", cv[0]);
			//Mark the Carrier visit as inbound and the arrived.
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

			//Create a new Bill of lading for this test.

			BillOfLading bl = BillOfLading.findOrCreateBillOfLading(getBlId(),
					lp, UnitCategoryEnum.IMPORT, cv[0], DataSourceEnum.TESTING);
			// The BL item is looked up by BL and commodity; the asserts below need it to be found.
			blItem[0] = BlItem.findBlItem(bl, commodity[0], false);

			// The BL item fills both of its first two arguments. 1300 is the same quantity that
			// both CRUD requests move below, so the whole lot moves each time.
			CargoLotBulk crgLot = CargoLotBulk.createCargoLot(
					blItem[0],
					blItem[0],
					1300D,
					true
			);

			// The gkey is the primary key for the manifest request; the lot id is overwritten
			// later by the yard lot's id.
			lotGkey[0] = crgLot.getLotGkey();
			lotId[0] = crgLot.getLotId();

		}).throwIfError();

		// The manifest request sets the vessel visit gkey, slot "121212" and move quantity 1300.
		FieldChanges changes = new FieldChanges();
		changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv[0].getCvGkey());
		changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
		changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 1300D);

		UserContext testUser = getTestUserContextAtYrd1111();
		BizRequest request = new BizRequest(testUser);
		// The operation targets entity CargoLot, and the lot gkey is set as its only primary key.
		CrudOperation crud = new CrudOperation(null, 2, "CargoLot", changes, null);
		Serializable[] primaryKeys = {lotGkey[0]};
		crud.setPrimaryKeys(primaryKeys);
		request.addCrudOperation(crud);
		// The action name picks the server behaviour, here cargoLotManifestVessel;
		// assertTrueResponseSuccess fails the case if the response is not successful.
		BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
		assertTrueResponseSuccess(response);

		// A Java assert runs only when the JVM has assertions enabled; without them this line does
		// nothing.
		assert blItem[0] != null;
		sessionForYard1111().invokeRunnable(() -> {
			// The query reloads the non-default inbound lots of the BL item, and the VESSEL one
			// becomes the discharge target. If several match, the last in list order wins; if none
			// match, the original lot gkey stays in primaryKeys.
			cargoLotList[0] = findIdCargoLotsByPosition(blItem[0]);

			if (!cargoLotList[0].isEmpty()) {
				for (int i = 0; i < cargoLotList[0].size(); i++) {
					CargoLot cargoLot = (CargoLot) cargoLotList[0].get(i);
					if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
						// primaryKeys is shared with the discharge request below, so writing
						// element 0 here redirects that request.
						primaryKeys[0] = cargoLot.getPrimaryKey();
					}
				}
			}
		}).throwIfError();

		// The discharge request moves all 1300 to yard position DB95.
		changes = new FieldChanges();
		changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
		changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 1300D);

		request = new BizRequest(testUser);
		crud = new CrudOperation(null, 2, "CargoLot", changes, null);
		crud.setPrimaryKeys(primaryKeys);
		request.addCrudOperation(crud);
		// The cargoLotDischarge action must succeed before the yard lot can be looked up.
		response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
		assertTrueResponseSuccess(response);


		// After discharge, the YARD lot is picked in the same way, last match wins; its id
		// replaces lotId[0].
		sessionForYard1111().invokeRunnable(() -> {
			cargoLotList[0] = findIdCargoLotsByPosition(blItem[0]);

			if (!cargoLotList[0].isEmpty()) {
				for (int i = 0; i < cargoLotList[0].size(); i++) {
					CargoLot cargoLot = (CargoLot) cargoLotList[0].get(i);
					if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
						primaryKeys[0] = cargoLot.getPrimaryKey();
						lotId[0] = cargoLot.getLotId();
					}
				}
			}
		}).throwIfError();

		String tranType = TruckerFriendlyTranSubTypeEnum.PUB.getKey();
		String srvoNbr = cargoValueMap.get(OrdersField.SRVO_NBR);
		String itemSeqString1 = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
		String crgSoiGkey = cargoValueMap.get(OrdersField.CRGSOI_GKEY);

		assertNotNull(srvoNbr);
		assertNotNull(crgSoiGkey);

		Element truckTranElement = getTruckTranElement();
		Namespace namespace = truckTranElement.getNamespace();


		XmlUtil.setAttribute(truckTranElement, "tran-type", tranType, namespace);
		XmlUtil.setAttribute(truckTranElement, "category", UnitCategoryEnum.EXPORT.getKey(), namespace);

		// The delivery order is appended to the template first, and then the lot-specific submit
		// below adds the BL data.
		appendDeliveryOrderElementToCargo(srvoNbr, Long.valueOf(crgSoiGkey));

		appendItemQuantityAttributeToCargo();
		appendItemMoveQuantityAttributeToCargo();

		// This submit form also takes the yard lot id, BL id, commodity id and visit id, on top of
		// the appended delivery order.
		Element eTransaction = submitTransactionForBillOfLadingByTranFields("office", lotId[0], getBlId(), getCommodityId(), cvId);
		String tranKey = XmlUtil.getAttributeStringValue(eTransaction, "tran-key", eTransaction.getNamespace());
		Long tranGkey = Long.valueOf(tranKey);

		sessionForYard1111().invokeRunnable(() -> {

			// The transaction must load by the gkey from the reply.
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
			assertNotNull("Transaction not created", tran);

		}).throwIfError();

	}


	// A gate GATES4 is set up from a classpath file, a truck 1234 is created, and a default lot on
	// a new import BL is given a generated id. A raw RB request names that id as unit-id, and the
	// resulting transaction's unit must reach transit state S30_ECIN.
	public void testVerifyIdentifyLotGetsProcessedViaApi() {

		// The ids are also written literally into both XML strings below, so a change here has to
		// be made there too.
		final String gateConfigId = "GATES4";
		final String gateId = "GATES4";
		final String gateConfigFile = "GATES4_configuration.xml";
		// An array is used so the value stays reachable after the XML reply is parsed and inside
		// the last lambda.
		final Long tranKey[] = {null};
		final Commodity commodity[] = {null};
		final BlItem[] blItem = {null};
		final String cvId = ArgoTestUtil.getUniqueId("C",5);
		// This id is given to the default lot below and sent as the cargo unit-id.
		final String itentityLotId = ArgoTestUtil.getUniqueId("D", 2);
		final CarrierVisit[] cv = new CarrierVisit[1];
		final List[] cargoLotList = new List[1];
		final String[] itemSeqString = new String[1];
		final BillOfLading[] bl = new BillOfLading[1];


		Map<MetafieldId, String> cargoValueMap = getCargoValueMap();

		String tvGkey = getTvGkey();
		assertNotNull("Truck visit is not configured for this test hence aborting the same from execution...", tvGkey);

		assertTrue (
				"Cargo data (billofLading, Delivery order) is not configured for this test hence aborting the same from execution...",
				!cargoValueMap.isEmpty());



		// No throwIfError is chained on this run, unlike the other session runs.
		sessionForYard1111().invokeRunnable(() -> {
			// The configuration XML is read from the classpath; the assert on it runs only when
			// assertions are enabled.
			String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
			assert xmlStr != null;
			// findOrCreate lets reruns reuse an existing configuration with this id.
			GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
			assertNotNull("GateConfiguration not found", gateConfig);

			Gate.findOrCreateGateById(gateId, gateConfigId, gateConfig);
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			// License 1234 matches the license-nbr used in both XML requests.
			Truck.findOrCreate("1234", "1234", tc, null,false);
		});

		// This run builds the vessel visit and BL the same way as the manifest case, but with a
		// unique visit id.
		sessionForYard1111().invokeRunnable(() -> {
			itemSeqString[0] = cargoValueMap.get(InventoryCargoField.BLITEM_SEQ);
			assertNotNull(itemSeqString[0]);

			ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("POPEYE");

			VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
			cv[0] = vvf.createTestVesselVisit(
					ContextHelper.getThreadFacility(),
					"TOS",
					getVslService1().getSrvcId(),
					"LGK",
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					cvId,
					null);
			assertNotNull("CarrierVisit not found", cv[0]);
			//Mark the Carrier visit as inbound and the arrived.
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

			//Create a new Bill of lading for this test.

			bl[0] = BillOfLading.findOrCreateBillOfLading(getBlId(),
					lp, UnitCategoryEnum.IMPORT, cv[0], DataSourceEnum.TESTING);
			// The commodity from getCommodityId must exist, or the BL item lookup below has
			// nothing to match.
			commodity[0] = Commodity.findCommodity(getCommodityId());

			assertNotNull(commodity[0]);
			blItem[0] = BlItem.findBlItem(bl[0], commodity[0], false);
			CargoManager cargoMgr = (CargoManager) Roastery.getBean("cargoManager");
			// The default lot of the BL item is given the generated id, which the RB request then
			// names as its unit.
			cargoMgr.identifyDefaultLot(blItem[0],itentityLotId,null);



		}).throwIfError();

		// The truck visit is created first with the same gate, stage, truck and flex value that
		// the submission repeats.
		String xmlCreateTruckVisit = "<gate>\n" +
				"   <create-truck-visit>\n" +
				"      <gate-id>GATES4</gate-id>\n" +
				"      <stage-id>gatein</stage-id>\n" +
				"      <truck license-nbr=\"1234\"/>\n" +
				"      <truck-visit tvdtls-flex-string01=\"12\"/>\n" +
				"   </create-truck-visit>\n" +
				"</gate>";

		// The truck visit must exist before the transaction is submitted against the same truck.
		createTruckVisit(xmlCreateTruckVisit);
		String blId = getBlId();
		assertNotNull(blItem[0]);
		// The BL item number is read from the entity so that the request matches the item found
		// above.
		String blItemId = blItem[0].getBlitemNbr();


		// Attribute values built from variables are single-quoted and concatenated in. The cargo
		// has item quantity 1 and names the lot, the BL and the BL item.
		String xmlSubmitTran = "<gate>\n" +
				"<submit-transaction>\n" +
				"<gate-id>GATES4</gate-id>\n" +
				"<stage-id>gatein</stage-id>\n" +
				"<truck license-nbr=\"1234\"/>\n" +
				"<truck-visit tvdtls-flex-string01=\"12\"/>\n" +
				"<truck-transaction tran-type=\"RB\">\n" +
				"<cargo item-quantity=\"1\" unit-id='"+itentityLotId+"'>\n" +
				"<bill-of-lading nbr='"+blId+"' bl-item-nbr='"+blItemId+"'/>\n" +
				"</cargo>\n" +
				"</truck-transaction>\n" +
				"</submit-transaction>\n" +
				"</gate>";
		// The reply is walked down gate-response, submit-transaction-response, truck-transactions
		// and truck-transaction; each level is asserted so that a missing element fails with its
		// tag name.
		Element eResponse = invokeArgoWS(xmlSubmitTran, true);
		assertEquals("gate-response", eResponse.getName());
		// The child is read without a namespace, and that element's namespace is then used for the
		// deeper lookups.
		Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
		assertNotNull("<submit-transaction-response>", eTransactionResponse);
		Namespace ns = eTransactionResponse.getNamespace();
		Element eTransactions = eTransactionResponse.getChild("truck-transactions", ns);
		assertNotNull("<truck-transactions>", eTransactions);
		Element eTransaction = eTransactions.getChild("truck-transaction", ns);
		assertNotNull("<truck-transaction>", eTransaction);
		// The transaction gkey is read as a Long and stored for the session check below.
		tranKey[0] = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);



		sessionForYard1111().invokeRunnable(() -> {

			// The transaction and its unit facility visit must both be present before the state
			// check.
			TruckTransaction tran = TruckTransaction.hydrate(tranKey[0]);
			assertNotNull("Transaction not created", tran);
			assertNotNull(tran.getTranUfv());
			// Receiving the lot must leave its unit facility visit in S30_ECIN.
			assertTrue("unit is not received properly", UfvTransitStateEnum.S30_ECIN.equals(tran.getTranUfv().getUfvTransitState()));

		}).throwIfError();
	}

	// Returns the non-default CargoLot rows whose inbound BL item gkey matches, as a raw List. It
	// uses HibernateApi, so it is called only inside session runs.
	private List findIdCargoLotsByPosition(BlItem inInboundBlItem) {
		// The two predicates are combined by chaining: the inbound BL item gkey must match and the
		// default-lot flag must be false.
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
				.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, inInboundBlItem.getBlitemGkey()))
				.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_IS_DEFAULT_LOT, false));

		// An empty list results when no lot matches; the callers then keep their earlier primary
		// key.
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


}
