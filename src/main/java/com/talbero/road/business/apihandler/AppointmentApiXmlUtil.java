/*
 * Turns appointment request XML (JDOM elements) into field values on a GateAppointment, and writes
 * appointment data back into response elements. setValuesForAppointment drives the inbound path:
 * it hands the truck, driver, eq-order, container, chassis, appointment, import-delivery-order and
 * cargo children to dedicated extractors in a fixed order, because later steps read what earlier
 * ones stored, notably the line operator, bill of lading and unit. Referenced entities are
 * resolved through entity finders and Roastery beans; most unknown references raise a
 * BizViolation, while a few only append a message or keep the raw id. The set...InResponse methods
 * add elements in the response's own namespace and return without change when given a null
 * argument. renameBookingToEqOrder edits the request tree in place and must run before parsing for
 * its result to be seen.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.InventoryFacade;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.ObjectUtils;

/**
 * Holds only static helpers plus two static fields, the shared unit finder and the logger; the
 * private constructor keeps it from being instantiated.
 */
public class AppointmentApiXmlUtil implements GateApiConstants {

	/**
	 * Private util "class" constructor to disable creation of an instance of this class.
	 */
	private AppointmentApiXmlUtil() {	}

	/**
	 * This method renames a 'booking' element to 'eq-order' before the parsing begins,
	 * unless an 'eq-order' element is already present.
	 *
	 * @param inEAppointment
	 */
	public static void renameBookingToEqOrder(Element inEAppointment) {
		Element eBooking 		= inEAppointment.getChild("booking");
		Element eEqOrder		= inEAppointment.getChild("eq-order");
		// The rename happens only when no eq-order child exists, so a request carrying both keeps
		// its booking element untouched and the eq-order child is the one parsed later.
		if ((eEqOrder == null) && (eBooking != null)) {
			// Rename element
			eBooking.setName("eq-order");
			// Rename attributes
			Attribute aBkgNbr = eBooking.getAttribute("booking-nbr");
			if (aBkgNbr != null) {
				// The element and its attributes are renamed in place, so the caller's tree
				// changes; the renamed line-id attribute is what setAppointmentOrderValues reads
				// when no EquipmentOrder is passed in.
				aBkgNbr.setName("order-nbr");
			}
			Attribute aBkgLine = eBooking.getAttribute("line");
			if (null != aBkgLine) {
				aBkgLine.setName("line-id");
			}
		}
	}
	/**
	 * The data received is set onto a GateAppointment instance.
	 * Some of the sub-elements may be missing.
	 * @param inAppointment
	 * @param inAppointmentElement
	 * @param inEqo
	 * @return
	 */
	public static GateAppointment setValuesForAppointment(GateAppointment inAppointment, Element inAppointmentElement, EquipmentOrder inEqo)
	    throws BizViolation
	{
        // Truck Details
		Element truckElement = inAppointmentElement.getChild("truck");
		// The truck and driver extractors write their fields unconditionally, so a request without
		// a truck or driver child clears those values on the appointment.
		extractAppointmentTruckDetails(inAppointment, truckElement);
        // Driver Details
		Element driverElement = inAppointmentElement.getChild("driver");
		extractAppointmentDriverDetails(inAppointment, driverElement);
		// Orders information
		Element eqOrderElement = inAppointmentElement.getChild("eq-order");
		// setAppointmentOrderValues always overwrites the line operator, possibly with null, so it
		// must run before the container and chassis steps, which only fill the line operator while
		// it is still null.
		setAppointmentOrderValues(inAppointment, eqOrderElement, inEqo);

		// Container Details
		Element containerElement = inAppointmentElement.getChild("container");
		// The container step reads the vessel visit, freight kind, shipper, consignee and routing
		// already copied from the order, and for DOE appointments fills only those still blank.
		extractAppointmentContainerDetails(inAppointment, containerElement);

		// Chassis Details
		Element chassisElement = inAppointmentElement.getChild("chassis");
		extractAppointmentChassisDetails(inAppointment, chassisElement);
		// Miscellaneous details
		Element eAppointment = inAppointmentElement.getChild("appointment");
		extractAppointmentMiscDetails(inAppointment, eAppointment);

        Element importReleaseElement = inAppointmentElement.getChild("import-release-nbr");
        // These three values come from direct children looked up with getChild(name), which in
        // JDOM matches only elements in no namespace.
        String importReleaseNbr = XmlUtil.getText(importReleaseElement);
        inAppointment.setGapptImportReleaseNbr(importReleaseNbr);
        Element externalRefNbrElement = inAppointmentElement.getChild("external-ref-nbr");
        String externalRefNbr = XmlUtil.getText(externalRefNbrElement);
		inAppointment.updateReferenceNumber(externalRefNbr);
        Element pinElement = inAppointmentElement.getChild("pin-nbr");
        String pinNbr = XmlUtil.getText(pinElement);
		inAppointment.setPinNumber(pinNbr);

        // Import Delivery Order information
        Element importDeliveryOrderElement = inAppointmentElement.getChild("import-delivery-order");
		extractAppointmentImportDeliveryOrderDetails(inAppointment, importDeliveryOrderElement);

		// processCargo runs last on purpose: a line-id here replaces the line operator set by
		// earlier steps, and a cargo-weight replaces the container gross-weight written by the
		// container step.
		processCargo(inAppointment, inAppointmentElement);
		return inAppointment;
	}

	private static void processCargo(@NotNull GateAppointment inAppointment, @NotNull Element inAppointmentElement) throws BizViolation {
		Element lineIdElement = inAppointmentElement.getChild("line-id");
		String lineId = XmlUtil.getText(lineIdElement);

		// An unknown line id raises INVALID_LINE; an absent or empty one leaves whatever line
		// operator the earlier steps stored.
		final ScopedBizUnit lineOperator = StringUtils.isNotEmpty(lineId) ? identifyLineOperator(lineId) : null; // Line is optional
		if (lineOperator != null) {
			inAppointment.setGapptLineOperator(lineOperator);
		}

		Namespace ns = inAppointmentElement.getNamespace();

		// Unlike the earlier children, cargo is looked up in the appointment element's own
		// namespace, and so are its attributes.
		Element apptCargoE = inAppointmentElement.getChild("cargo", ns);

		if (apptCargoE != null) {
			String apptQtyStr = XmlUtil.getAttributeStringValue(apptCargoE, "item-quantity", ns);
			String apptWeightStr = XmlUtil.getAttributeStringValue(apptCargoE, "cargo-weight", ns);
			String apptVolumeStr = XmlUtil.getAttributeStringValue(apptCargoE, "cargo-volume", ns);

			// Quantity, weight and volume are each parsed only when non-empty; text that is not a
			// number makes Double.parseDouble throw NumberFormatException rather than a
			// BizViolation.
			setQtyWeightVol(inAppointment, apptQtyStr, apptWeightStr, apptVolumeStr);

			String unitId = XmlUtil.getAttributeStringValue(apptCargoE, "unit-id", ns);

			if (StringUtils.isNotEmpty(unitId)) {
				// Only an active breakbulk unit in the thread's complex counts; an id with no such
				// unit is still kept as a plain unit id.
				final Unit unit = findBreakbulkUnit(unitId);
				// Link an existing active breakbulk unit; otherwise keep only the unit id on the appointment.
				if (unit != null) {
					inAppointment.setGapptUnit(unit);
				} else {
					inAppointment.setGapptUnitId(unitId);
				}
			}
			// The bill of lading must be resolved before the delivery order, because
			// setDeliveryOrder picks the service order item by the appointment's BL and BL item
			// and compares against the unit set just above.
			setBillOfLadingAndBlItem(inAppointment, apptCargoE);

			setDeliveryOrder(inAppointment, apptCargoE);
		}
	}

	private static void setBillOfLadingAndBlItem(@NotNull GateAppointment inAppointment, Element inApptCargoE) throws BizViolation {
		final Namespace ns = inApptCargoE.getNamespace();

		Element blEle = inApptCargoE.getChild("bill-of-lading", ns);

		BlItem blItem = null;

		if (blEle != null) {
			String blNbr = XmlUtil.getAttributeStringValue(blEle, "nbr", ns);
			// The lookup uses the appointment's current line operator, which lets
			// identifyBillOfLading tell apart BLs that share a number across lines.
			final BillOfLading bl = StringUtils.isNotEmpty(blNbr) ? identifyBillOfLading(blNbr, inAppointment.getGapptLineOperator()) : null;

			if (bl != null) {
				inAppointment.setGapptBl(bl);
			} else if (StringUtils.isNotEmpty(blNbr)) { // The bill of lading does not exist; keep its number on the appointment.
				inAppointment.setGapptBlNbr(blNbr);
			}

			final String blItemSeqStr = XmlUtil.getAttributeStringValue(blEle, "bl-item-seq", ns);
			// A sequence that is not a whole number makes Long.valueOf throw
			// NumberFormatException.
			final Long blItemSeq = StringUtils.isNotEmpty(blItemSeqStr) ? Long.valueOf(blItemSeqStr) : null;

			// A BL item is looked up only when both a sequence and a resolved BL exist; a sequence
			// that is not on the resolved BL raises BL_ITEM_SEQUENCE_NOT_FOUND.
			blItem = ((blItemSeq != null) && (bl != null)) ? identifyBlItem(bl, blItemSeq) : null;

			if (blItem != null) {
				inAppointment.setGapptBlItem(blItem);
			}
		}
	}

	private static void setDeliveryOrder(GateAppointment inAppointment, Element inApptCargoE) throws BizViolation {
		Namespace ns = inApptCargoE.getNamespace();

		Element apptDo = inApptCargoE.getChild("cargo-delivery-order", ns);

		CargoServiceOrder cargoServiceOrder = null;
		if (apptDo != null) {
			String doNbr = XmlUtil.getAttributeStringValue(apptDo, "nbr", ns);
			// An unknown delivery order number raises INVALID_DELIVERY_ORDER_NUMBER; an absent or
			// empty one skips the whole delivery order step.
			cargoServiceOrder = StringUtils.isNotEmpty(doNbr) ? identifyServiceOrder(doNbr) : null;
			if (cargoServiceOrder != null) {

				inAppointment.setGapptCargoServiceOrder(cargoServiceOrder);

				// The BL and BL item passed here may be null when the cargo element named none;
				// the matching is then left to findCrgSrvItemByBlAndBlItem.
				CargoServiceOrderItem crgSrvItem = CargoServiceOrderItem.findCrgSrvItemByBlAndBlItem(cargoServiceOrder, inAppointment.getGapptBl(), inAppointment.getGapptBlItem());

				// A missing service order item for the BL and BL item is not reported here.
				if (crgSrvItem != null) {

					// A service order item already on the appointment is kept; the matched item
					// only fills a blank.
					if (inAppointment.getGapptCargoServiceOrderItem() == null) {
						inAppointment.setGapptCargoServiceOrderItem(crgSrvItem);
					}

					// The BL is taken from the first value of the item's BL/BL-item pair, and only
					// when the cargo element did not already supply one.
					if (inAppointment.getGapptBl() == null && crgSrvItem.getBlAndBlItem().getFirst() != null) {
						inAppointment.setGapptBl((BillOfLading) crgSrvItem.getBlAndBlItem().getFirst());
					}

					if (inAppointment.getGapptBlItem() == null && crgSrvItem.getCrgsoiBlItem() != null) {
						inAppointment.setGapptBlItem(crgSrvItem.getCrgsoiBlItem());
					}

					CargoLot cargoLot = crgSrvItem.getCrgsoiLot();
					if (cargoLot != null) {
						String srvOrdItemUnitId = cargoLot.getLotId();

						// Worked cases: cargo unit-id gave unit U1 and the item's lot id resolves
						// to U2, so a violation is raised; the lot resolves to U1, so nothing
						// changes; no unit was given, so U2 is attached; the lot id matches no
						// active breakbulk unit, so the appointment is left as it is.
						Unit unit = findBreakbulkUnit(srvOrdItemUnitId);

						if ((unit != null) && (inAppointment.getGapptUnit() != null) && !inAppointment.getGapptUnit().equals(unit)) { // both unit and delivery order given: the service order item must match the unit.
							throw BizViolation.create(RoadApptsPropertyKeys.ENTERED_UNIT_NOTMATCH_WITH_SRVORDITEM, null);
						}

						if ((unit != null) && (inAppointment.getGapptUnit() == null)) { // Only the delivery order given: attach the service order item's unit.
							inAppointment.setGapptUnit(unit);
						}
					}
				}
			}
		}
	}

	/**
	 * Each string is parsed only when non-empty, so an absent attribute leaves the stored value;
	 * for example "12" stores a quantity of 12.0, and a weight here overwrites the container gross
	 * weight.
	 */
	private static void setQtyWeightVol(GateAppointment inAppointment, String inApptQtyStr, String inApptWeightStr, String inApptVolumeStr) {
		if (StringUtils.isNotEmpty(inApptQtyStr)) {
			inAppointment.setGapptQty(Double.parseDouble(inApptQtyStr));
		}

		if (StringUtils.isNotEmpty(inApptWeightStr)) {
			inAppointment.setGapptCtrGrossWeight(Double.parseDouble(inApptWeightStr));
		}

		if (StringUtils.isNotEmpty(inApptVolumeStr)) {
			inAppointment.setGapptTotalVolumeCm3(Double.parseDouble(inApptVolumeStr));
		}
	}

	private static CargoServiceOrder identifyServiceOrder(String inDoNbr) throws BizViolation {
		// Used by setDeliveryOrder; a missing order is reported as a violation rather than
		// returned as null, so callers never see null from this method.
		CargoServiceOrder cargoServiceOrder = CargoServiceOrder.findCargoServiceOrder(inDoNbr);
		if (cargoServiceOrder == null) {
			throw BizViolation.create(RoadApptsPropertyKeys.INVALID_DELIVERY_ORDER_NUMBER, null);
		}
		return cargoServiceOrder;
	}

	private static ScopedBizUnit identifyLineOperator(String inLineId) throws BizViolation {
		// The id is matched only among business units in the line-operator role.
		ScopedBizUnit lineOperator = ScopedBizUnit.findScopedBizUnit(inLineId, BizRoleEnum.LINEOP);

		if (lineOperator == null) {
			throw BizViolation.create(RoadApptsPropertyKeys.INVALID_LINE, null);
		}
		return lineOperator;
	}

	/**
	 * With a line operator the BL is fetched directly by number and line. Without one, all BLs
	 * with that number are fetched: one match is returned, two or more raise
	 * LINE_NULL_FOR_DUPLICATE_BL, and none returns null, so the caller keeps only the BL number.
	 */
	private static BillOfLading identifyBillOfLading(String inBlNbr, ScopedBizUnit inLineOperator) throws BizViolation {

		BillOfLading bl = null;
		Long lineOperatorGkey = null;
		InventoryCargoManager cargoManager = ((InventoryFacade)Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
		List<BillOfLading> bls = new ArrayList<>();

		if (inLineOperator != null) {
			lineOperatorGkey = inLineOperator.getBzuGkey();
		}

		if (lineOperatorGkey != null) {
			// The line operator is reloaded by its gkey before being passed to the cargo manager.
			ScopedBizUnit scopedBizUnit = ScopedBizUnit.hydrate(lineOperatorGkey);
			bl = (BillOfLading) cargoManager.findBillOfLading(inBlNbr, scopedBizUnit, null);
		} else {
			bls = cargoManager.findBillOfLadings(inBlNbr);
		}

		// In the line-operator branch the list stays empty, so neither size check fires and the
		// direct lookup result stands.
		if (bls.size() == 1) {
			bl = bls.iterator().next();
		} else if (bls.size() > 1 && (lineOperatorGkey == null)) {
			throw BizViolation.create(RoadApptsPropertyKeys.LINE_NULL_FOR_DUPLICATE_BL, null);
		}

		return bl;
	}

	private static BlItem identifyBlItem(@NotNull BillOfLading inBl, @NotNull Long inBlItemSeq) throws BizViolation {
		// Both arguments must be non-null; a sequence not found on the BL is a violation, not a
		// null result.
		BlItem blItem = BlItem.findBlItemBySeqNbr(inBl, inBlItemSeq);
		if (blItem == null) {
			throw BizViolation.create(RoadApptsPropertyKeys.BL_ITEM_SEQUENCE_NOT_FOUND, null);
		}
		return blItem;
	}

    /**
     * Resolved once when the class is loaded and shared by every findBreakbulkUnit call.
     */
    public static UnitFinder _uf = (UnitFinder)Roastery.getBean("unitFinder");

	@Nullable
    private static Unit findBreakbulkUnit(@NotNull String inUnitId) throws BizViolation {
	    // Returns null when no active breakbulk unit has the id; callers then keep the raw id or
	    // attach no unit.
	    return _uf.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), inUnitId);
    }

	/**
	 * This helper method sets miscellaneous details onto the {@link GateAppointment}.
	 * @param inAppointment
	 * @param inAppointmentElement
	 * @throws BizViolation 
	 */
	public static void extractAppointmentMiscDetails(GateAppointment inAppointment, Element inAppointmentElement) throws BizViolation {
		LOGGER.debug("Extracting miscellaneous details");
		// Without an appointment element the X-ray flag is set to false; with one it takes the
		// requires-xray attribute as parsed by XmlUtil.
		Boolean xrayRequired = false;
		if(inAppointmentElement != null) {
            Namespace ns = inAppointmentElement.getNamespace();
            xrayRequired = XmlUtil.getAttributeBooleanValue(inAppointmentElement, "requires-xray", ns);
		}
		inAppointment.setGapptIsXrayRequired(xrayRequired);
		// Custom flex fields are copied from the same appointment element by GateApiXmlUtil.
		GateApiXmlUtil.setEntityCustomFlexFields(inAppointment, inAppointmentElement);
	}

	/**
	 * This helper method sets the {@link TruckDriver} onto the appointment.
	 * The driver is looked up by card id; without a card id the driver is cleared.
	 * @param inAppointment
	 * @param inDriverElement
	 */
	public static void extractAppointmentDriverDetails(IAppointment inAppointment, Element inDriverElement) {
		LOGGER.debug("Extracting driver details");
		TruckDriver driver = null;
		if ((inDriverElement != null)) {
			Namespace ns 		= inDriverElement.getNamespace();
			String cardId 		= XmlUtil.getAttributeStringValue(inDriverElement, "card-id", ns);
			// A blank card id such as "  " skips the lookup, so the driver ends null while any
			// card id stored earlier stays.
			if(StringUtils.isNotBlank(cardId)) {
				// The card id is stored before the lookup, so an unknown card still leaves its id
				// on the appointment with a null driver.
				inAppointment.setDriverCardId(cardId); // the card id is kept even if no driver is found.
				driver = TruckDriver.findDriverByCardId(cardId);
			}
		}
		
		// Written on every call, so a missing driver element or card id clears the driver.
		inAppointment.setTruckDriver(driver);
	}	
	/**
	 * This helper method sets the truck details onto the appointment. License
	 * number, trucking company and truck id are all optional; missing values are cleared.
	 * @param inAppointment
	 * @param inTruckElement
	 */
	public static void extractAppointmentTruckDetails(IAppointment inAppointment, Element inTruckElement) {
		LOGGER.debug("Extracting Truck details");
		String truckId = null;
		String truckLicenseNbr = null;
		TruckingCompany truckingCompany = null;
		if (inTruckElement != null) {
			Namespace ns = inTruckElement.getNamespace();
			truckLicenseNbr = XmlUtil.getAttributeStringValue(inTruckElement, "license-nbr", ns);
			// trim truck license number
			if (truckLicenseNbr != null) {
				// Only the license number is trimmed; the truck id and trucking company id are
				// stored as received.
				truckLicenseNbr = truckLicenseNbr.trim();
			}
			String truckingCompanyId = XmlUtil.getAttributeStringValue(inTruckElement, "trucking-co-id", ns);
			// The company id is stored even when no company matches it, and an empty string still
			// triggers a lookup; when the attribute is absent the stored id is left as it was.
			if (truckingCompanyId != null) {
				truckingCompany = TruckingCompany.findTruckingCompany(truckingCompanyId);
				inAppointment.setApptTrkcoId(truckingCompanyId);
			}
			truckId = XmlUtil.getAttributeStringValue(inTruckElement, "id", ns);
		}
		
		// These three are written on every call, so any of them absent from the request is
		// cleared.
		inAppointment.setTruckingCompany(truckingCompany);
		inAppointment.setTruckLicenseNbr(truckLicenseNbr);
		inAppointment.setTruckId(truckId);
	}	

	/**
	 * This helper method extracts the Import Delivery Order details
	 * like IDO number, line id from the element and sets them on
	 * the appointment.
	 * @param inAppointment
	 * @param inImportDeliveryOrder
	 * @throws BizViolation 
	 */
	private static void extractAppointmentImportDeliveryOrderDetails(
            GateAppointment inAppointment, Element inImportDeliveryOrder)
			throws BizViolation {
		LOGGER.debug("Extracting Import Delivery Order details");
		String idoNumber = null;
		ImportDeliveryOrder ido = null;
		if (inImportDeliveryOrder != null) {
			Namespace ns = inImportDeliveryOrder.getNamespace();
			idoNumber = XmlUtil.getAttributeStringValue(inImportDeliveryOrder, "ido-number", ns);
			String lineId = XmlUtil.getAttributeStringValue(inImportDeliveryOrder, "line-id", ns);
			// Both the IDO number and the line id are needed; if either is missing the step does
			// nothing and any IDO already on the appointment stays.
			if (StringUtils.isNotEmpty(idoNumber) && StringUtils.isNotEmpty(lineId)) {
				ScopedBizUnit line = ScopedBizUnit.findScopedBizUnit(lineId,
						BizRoleEnum.LINEOP);
				if (line == null) {
					// An unknown line only appends a SEVERE message here; the lookup below still
					// runs, with a null line.
					RoadBizUtil.appendMessage(MessageLevel.SEVERE,
							RoadPropertyKeys.GATE__LINE_UNKNOWN, lineId);
				}
				// Check for an IDO with the IDO number and line
				ido = ImportDeliveryOrder.findByLineAndId(line, idoNumber);
				// When no IDO matches the number and line, the appointment's existing IDO is left
				// unchanged.
				if (null != ido) {
					inAppointment.setGapptImportDeliveryOrder(ido);
				}
			}
		}
	}

	/**
	 * This helper method sets the chassis profile details from the visit
	 * appointment card
	 *
	 * @param inTvappt
	 * @param inEChpro
	 */
	public static void extractAppointmentChassisProfileDetails(TruckVisitAppointment inTvappt, Element inEChpro) {
		LOGGER.debug("Extracting Chassis profile details");

		// With no chassis profile element the method changes nothing on the truck visit
		// appointment.
		if (inEChpro != null) {
			Namespace ns = inEChpro.getNamespace();
			String chproId = XmlUtil.getAttributeStringValue(inEChpro, "id", ns);

			if(StringUtils.isNotEmpty(chproId)) {
				// If the profile id is found, we check to see if they are a valid ChassisProfile
				ChassisProfile chpro = ChassisProfile.findById(chproId, LifeCycleStateEnum.ACTIVE);
				// If they are not a valid ChassisProfile, we add an appropriate message.
				if (chpro == null) {
					// An unknown profile is recorded as a SEVERE message rather than thrown, so
					// parsing continues.
					RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,	RoadPropertyKeys.GATE__CHASSIS_PROFILE_UNKNOWN,null,new String[] {chproId});
				}

				// An unknown id therefore clears any profile set before; an empty id leaves the
				// profile as it was.
				inTvappt.setTvapptChassisProfile(chpro);
			}

			// Total TEU is written whenever the element is present, even when it carries no
			// profile id.
			inTvappt.setTvapptChassisTotalTeu(XmlUtil.getAttributeIntegerValue(inEChpro, "total-teu", ns));
		}		
	}

	/**
	 * This sets the order values on the {@link GateAppointment} from the {@link EquipmentOrder} if given,
	 * else only the line operator from the order element.
	 * @param inGappt
	 * @param inEqOrder
	 * @param inEqo
	 */
	public static void setAppointmentOrderValues(GateAppointment inGappt, Element inEqOrder, EquipmentOrder inEqo) throws BizViolation {
	    ScopedBizUnit line = null;
	    FreightKindEnum freightKind = null;
	    CarrierVisit cv = null;
	    RoutingPoint pol = null;
	    RoutingPoint pod1 = null;
	    RoutingPoint pod2 = null;
	    RoutingPoint optionalPod = null;
	    ScopedBizUnit shipper = null;
	    ScopedBizUnit consignee = null;
	    // A resolved EquipmentOrder wins: its line and routing are used and the element's line-id
	    // is ignored.
	    if (inEqo != null) {
	        line = inEqo.getEqoLine();
	        freightKind = inEqo.getEqoEqStatus();
	        cv = inEqo.getEqoVesselVisit();
	        pol = inEqo.getEqoPol();
	        pod1 = inEqo.getEqoPod1();
	        pod2 = inEqo.getEqoPod2();
	        optionalPod = inEqo.getEqoPodOptional();
	        consignee = inEqo.getEqoConsignee();
	        shipper = inEqo.getEqoShipper();
		} else if (inEqOrder != null) {
			Namespace ns = inEqOrder.getNamespace();
			String lineId = XmlUtil.getAttributeStringValue(inEqOrder, "line-id", ns);
			// No violation is raised here for a line id that matches no line operator.
			line = LineOperator.findLineOperatorById(lineId);
		}
		// All ten fields are written unconditionally, so without an order they are cleared,
		// including any order data stored on the appointment before.
		inGappt.setGapptLineOperator(line);
		inGappt.setGapptOrder(inEqo);
		inGappt.setGapptVesselVisit(cv);
		inGappt.setGapptPol(pol);
		inGappt.setGapptPod1(pod1);
		inGappt.setGapptPod2(pod2);
		inGappt.setGapptPod1Optional(optionalPod);
		inGappt.setGapptShipper(shipper);
		inGappt.setGapptConsignee(consignee);
		inGappt.setGapptFreightKind(freightKind);

		// The order item is searched only when both the element and the order exist; otherwise the
		// item already on the appointment is kept.
		EquipmentOrderItem eqoItem = findEquipmentOrderItem(inEqOrder, inEqo);
		if(eqoItem != null) {
			inGappt.setGapptOrderItem(eqoItem);
		}
	}

	/**
	 * Finds the order item matching the last listed 'eq-order-items' entry, by equipment type
	 * or else by length, ISO group and height.
	 * @param inEqOrder
	 * @param inEqo
	 * @return EquipmentOrderItem, or null if no order items are listed
	 * @throws BizViolation if items are listed but none matched
	 */
	private static EquipmentOrderItem findEquipmentOrderItem(
            Element inEqOrder, EquipmentOrder inEqo)
		    throws BizViolation {
		EquipmentOrderItem equipmentOrderItem = null;
        String eqoOrderStr = null;
		if ((inEqOrder != null) && (inEqo != null)) {						
			// The order number is read only to name the order in the no-match violation.
			eqoOrderStr = inEqo.getEqboNbr();
			
			Namespace ns = inEqOrder.getNamespace();
			// We need to see if equipment order items are matched with in the equipment order
			Element eqoiListElement = inEqOrder.getChild("eq-order-items");
			if (eqoiListElement != null) {
				List<Element> eqoiList = eqoiListElement.getChildren();
				// The result is overwritten on every pass; for example, items A then B where A
				// matches and B does not leave null and raise the violation below.
				for (Iterator iterator = eqoiList.iterator(); iterator.hasNext();) {
					Element eqoiElement = (Element) iterator.next();
					String eqoiLength = XmlUtil.getAttributeStringValue(
							eqoiElement, "eq-length", ns);
					String  eqoiISOGroup = XmlUtil.getAttributeStringValue(
							eqoiElement, "eq-iso-group", ns);
					String eqoiHeight = XmlUtil.getAttributeStringValue(eqoiElement, "eq-height", ns);
					EquipNominalLengthEnum eqSize = EquipNominalLengthEnum
							.getEnum(eqoiLength);
					EquipIsoGroupEnum eqIsoGroup = EquipIsoGroupEnum
							.getEnum(eqoiISOGroup);
					EquipNominalHeightEnum eqHeight = EquipNominalHeightEnum
							.getEnum(eqoiHeight);
					String equipType = XmlUtil.getAttributeStringValue(eqoiElement, "type", ns);
					EquipType eqType = null;
					// An unknown type here falls back to matching by length, ISO group and height
					// rather than raising, unlike the container and chassis steps.
					if(equipType != null) {
						eqType = EquipType.findEquipType(equipType);
					}					
					OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
					if(eqType != null) {
						equipmentOrderItem = ordersFinder.findEqoItemByEqType(inEqo, eqType);
					} else {
						equipmentOrderItem = ordersFinder.findEqoItemByEqType(inEqo, eqSize, eqIsoGroup, eqHeight);
					}
				}
				
				// An eq-order-items element with no children also ends here, since the loop never
				// runs and the result stays null.
				if (equipmentOrderItem == null) {
					BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__ORDER_ITEM_NOT_MATCHED, null,eqoOrderStr);
		            throw bv;
				}
				return equipmentOrderItem;
			}
		}

		return null;
	}

	/**
	 * This helper method sets all {@link Container} details onto the {@link GateAppointment}.
	 * If the container equipment type isn't provided, we'll try to use the one already present
	 * on the container.
	 * For DOE appointments, routing, shipper, consignee, vessel visit and freight kind are
	 * only set where the appointment has no value yet.
	 */
	public static void extractAppointmentContainerDetails(GateAppointment inGateAppointment, Element inContainerElement)
			throws BizViolation {
		if(inContainerElement != null && inGateAppointment != null) {
			Namespace ns 		= inContainerElement.getNamespace();
			String ctrId		= XmlUtil.getAttributeStringValue(inContainerElement, "eqid", ns);
            // nullSafeEquals treats two nulls as equal, so the container id is only rewritten when
            // it actually changes.
            if (!ObjectUtils.nullSafeEquals(inGateAppointment.getGapptCtrId(), ctrId)) {
                // if container ID is modified, update it on the appointment
                inGateAppointment.updateGapptContainerId(ctrId);
            }
			String equipType = XmlUtil.getAttributeStringValue(inContainerElement, "type", ns);
			EquipType eqType = null;
			// An explicit but unknown type raises ERROR_UNKNOWN_EQUIPMENT_TYPE; an absent type
			// falls back to the stored container's type, and if neither exists the type is set to
			// null.
			if(equipType != null) {
				eqType = EquipType.findEquipType(equipType);
				if(eqType == null) {
		            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UNKNOWN_EQUIPMENT_TYPE, null, equipType);		            
				}
			} else {
				Container container = Container.findContainer(ctrId);
				if (container != null && container.getEqEquipType() != null) {
					eqType = container.getEqEquipType();
				}
			}
			inGateAppointment.setGapptCtrEquipType(eqType);

			// Only a blank line operator is filled, trying line-id, then operator-id, then
			// owner-id; the first that resolves wins.
			if (inGateAppointment.getGapptLineOperator() == null) {
				LineOperator lineOp = getLineOperator(inContainerElement, "line-id");
				if (lineOp == null) {
					lineOp = getLineOperator(inContainerElement, "operator-id");
				}
				if (lineOp == null) {
					lineOp = getLineOperator(inContainerElement, "owner-id");
				}
				if (lineOp != null) {
					inGateAppointment.setGapptLineOperator(lineOp);
				}
			}

            // Accessory
            Element containerAccessory = inContainerElement.getChild("accessory", ns);
			if (null != containerAccessory) {
				inGateAppointment.setGapptCtrAccessoryId(XmlUtil.getAttributeStringValue(containerAccessory, "eqid", ns));
			}
            // OOG
            Element eOOG = inContainerElement.getChild("oog", ns);
			if (null != eOOG) {
				// Each dimension goes through updateCtrIsOog, so any single positive dimension
				// marks the container as out of gauge.
				inGateAppointment.setGapptCtrOogBackCm(updateCtrIsOog(XmlUtil.getAttributeLongValue(eOOG, "oog-back", ns), inGateAppointment));
				inGateAppointment.setGapptCtrOogFrontCm(updateCtrIsOog(XmlUtil.getAttributeLongValue(eOOG, "oog-front", ns), inGateAppointment));
				inGateAppointment.setGapptCtrOogLeftCm(updateCtrIsOog(XmlUtil.getAttributeLongValue(eOOG, "oog-left", ns), inGateAppointment));
				inGateAppointment.setGapptCtrOogRightCm(updateCtrIsOog(XmlUtil.getAttributeLongValue(eOOG, "oog-right", ns), inGateAppointment));
				inGateAppointment.setGapptCtrOogTopCm(updateCtrIsOog(XmlUtil.getAttributeLongValue(eOOG, "oog-top", ns), inGateAppointment));

				String isOOG = XmlUtil.getAttributeStringValue(eOOG, "is-oog", ns);
				// The flag is set only for "true" in any case; other values never reset it, so a
				// flag set by a dimension above stays.
				if ((null != isOOG) && isOOG.equalsIgnoreCase("true")) {
					inGateAppointment.setGapptCtrIsOog(Boolean.TRUE);
				}
			}
			// Hazards
			Element eHazards = inContainerElement.getChild("hazards");
			if (null != eHazards) {
				Element eHazard = eHazards.getChild("hazard");
				if (null != eHazard) {
					inGateAppointment.setGapptIsHaz(XmlUtil.getAttributeBooleanValue(eHazard, "is-hazard", ns));
				}
			}
			// Seals, gross weight and the flex fields below are written on every call, unlike
			// truck position and door direction, which change only when their attribute is
			// present.
			inGateAppointment.setGapptCtrSealNbr1(XmlUtil.getAttributeStringValue(inContainerElement, "seal-1", ns));
			inGateAppointment.setGapptCtrSealNbr2(XmlUtil.getAttributeStringValue(inContainerElement, "seal-2", ns));
			inGateAppointment.setGapptCtrSealNbr3(XmlUtil.getAttributeStringValue(inContainerElement, "seal-3", ns));
			inGateAppointment.setGapptCtrSealNbr4(XmlUtil.getAttributeStringValue(inContainerElement, "seal-4", ns));
			inGateAppointment.setGapptCtrGrossWeight(XmlUtil.getAttributeDoubleValue(inContainerElement, "gross-weight", ns));
			// Custom/Flex Fields
			inGateAppointment.setGapptUnitFlexString01(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-1", ns));
			inGateAppointment.setGapptUnitFlexString02(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-2", ns));
			inGateAppointment.setGapptUnitFlexString03(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-3", ns));
			inGateAppointment.setGapptUnitFlexString04(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-4", ns));
			inGateAppointment.setGapptUnitFlexString05(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-5", ns));
			inGateAppointment.setGapptUnitFlexString06(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-6", ns));
			inGateAppointment.setGapptUnitFlexString07(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-7", ns));
			inGateAppointment.setGapptUnitFlexString08(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-8", ns));
			inGateAppointment.setGapptUnitFlexString09(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-9", ns));
			inGateAppointment.setGapptUnitFlexString10(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-10", ns));
			inGateAppointment.setGapptUnitFlexString11(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-11", ns));
			inGateAppointment.setGapptUnitFlexString12(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-12", ns));
			inGateAppointment.setGapptUnitFlexString13(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-13", ns));
			inGateAppointment.setGapptUnitFlexString14(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-14", ns));
			inGateAppointment.setGapptUnitFlexString15(XmlUtil.getAttributeStringValue(inContainerElement, "unit-flex-string-15", ns));
			// UFV Flex Fields
			inGateAppointment.setGapptUfvFlexString01(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-1", ns));
			inGateAppointment.setGapptUfvFlexString02(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-2", ns));
			inGateAppointment.setGapptUfvFlexString03(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-3", ns));
			inGateAppointment.setGapptUfvFlexString04(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-4", ns));
			inGateAppointment.setGapptUfvFlexString05(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-5", ns));
			inGateAppointment.setGapptUfvFlexString06(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-6", ns));
			inGateAppointment.setGapptUfvFlexString07(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-7", ns));
			inGateAppointment.setGapptUfvFlexString08(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-8", ns));
			inGateAppointment.setGapptUfvFlexString09(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-9", ns));
			inGateAppointment.setGapptUfvFlexString10(XmlUtil.getAttributeStringValue(inContainerElement, "ufv-flex-string-10", ns));
			// Flex dates are parsed in the thread user's time zone.
			inGateAppointment.setGapptUfvFlexDate01(XmlUtil.getAttributeDateValue(inContainerElement, "ufv-flex-date-1", ns, ContextHelper.getThreadUserTimezone()));
			inGateAppointment.setGapptUfvFlexDate02(XmlUtil.getAttributeDateValue(inContainerElement, "ufv-flex-date-2", ns, ContextHelper.getThreadUserTimezone()));
			// Truck position
			if(XmlUtil.hasAttribute(inContainerElement, "truck-position", ns)){
				inGateAppointment.setGapptCtrTruckPosition(XmlUtil.getAttributeIntegerValue(inContainerElement, "truck-position", ns));
			}
			// Door direction
			if (XmlUtil.hasAttribute(inContainerElement, "door-direction", ns)) {
				inGateAppointment.setGapptCtrDoorDirection(DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(inContainerElement, "door-direction", ns)));
			}
			// Load details
			if(TruckerFriendlyTranSubTypeEnum.DOE.equals(inGateAppointment.getGapptTranType())) {

				if(inGateAppointment.getGapptVesselVisit() == null) {
					inGateAppointment.setGapptVesselVisit(extractCarrierVisit(inContainerElement));
				}

				if(inGateAppointment.getGapptFreightKind() == null) {
					String freightKind = XmlUtil.getAttributeStringValue(inContainerElement, "freight-kind", ns);
					if (freightKind != null) {
						inGateAppointment.setGapptFreightKind(FreightKindEnum.getEnum(freightKind));
					}
				}

				// A shipper-id that is present but empty is ignored; one that matches no shipper
				// raises GATE__ERROR_UNKNOWN_SHIPPER.
				if(inGateAppointment.getGapptShipper() == null && XmlUtil.hasAttribute(inContainerElement, "shipper-id", ns)) {
					String shipperId	= XmlUtil.getAttributeStringValue(inContainerElement, "shipper-id", ns);
					if(!StringUtils.isEmpty(shipperId)) {
						Shipper shipper = Shipper.findShipper(shipperId);
						if(shipper == null) {
							throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_UNKNOWN_SHIPPER, null, shipperId);
						}

						inGateAppointment.setGapptShipper(shipper);
					}
				}

				// The consignee follows the shipper's rule and is also resolved through
				// Shipper.findShipper.
				if(inGateAppointment.getGapptConsignee() == null && XmlUtil.hasAttribute(inContainerElement, "consignee-id", ns)) {
					String consigneeId	= XmlUtil.getAttributeStringValue(inContainerElement, "consignee-id", ns);
					if(!StringUtils.isEmpty(consigneeId)) {
						Shipper consignee = Shipper.findShipper(consigneeId);
						if(consignee == null) {
							throw BizViolation.create(RoadPropertyKeys.GATE__ERROR_UNKNOWN_CONSIGNEE, null, consigneeId);
						}

						inGateAppointment.setGapptConsignee(consignee);
					}
				}

				Element routingElement = inContainerElement.getChild("routing", ns);
				if(routingElement != null) {
					// Each routing point only fills a blank; an attribute that names no known
					// point raises ROUTING_POINT_NOT_FOUND, while an absent one yields null and
					// leaves the blank.
					if(inGateAppointment.getGapptPol() == null) {
						inGateAppointment.setGapptPol(extractRoutingPoint(routingElement, "pol"));
					}
					if(inGateAppointment.getGapptPod1() == null) {
						inGateAppointment.setGapptPod1(extractRoutingPoint(routingElement, "pod"));
					}
					if(inGateAppointment.getGapptPod2() == null) {
						inGateAppointment.setGapptPod2(extractRoutingPoint(routingElement, "pod2"));
					}
					if(inGateAppointment.getGapptPod1Optional() == null) {
						inGateAppointment.setGapptPod1Optional(extractRoutingPoint(routingElement, "optional-pod1"));
					}
					if(inGateAppointment.getGapptPod2Optional() == null) {
						inGateAppointment.setGapptPod2Optional(extractRoutingPoint(routingElement, "optional-pod2"));
					}
					if(inGateAppointment.getGapptOrigin() == null) {
						inGateAppointment.setGapptOrigin(XmlUtil.getAttributeStringValue(routingElement, "origin", ns));
					}
					if(inGateAppointment.getGapptDestination() == null) {
						inGateAppointment.setGapptDestination(XmlUtil.getAttributeStringValue(routingElement, "destination", ns));
					}
				}
			}
		}
	}
	/**
	 * This helper method sets all chassis details onto the {@link GateAppointment}.
	 * Existing values for chassis id and equipment type (if any) will be overridden with
	 * new or default values.
	 * @param inGateAppointment
	 * @param inChassisElement
	 */
	public static void extractAppointmentChassisDetails(GateAppointment inGateAppointment, Element inChassisElement) throws BizViolation {
		// Defaults used when there is no chassis element: no id, not owner's, no equipment type.
		String chsId = null;
		Boolean chsIsOwners = false;
		EquipType equipType = null;

		if(inChassisElement != null) {
			Namespace ns 	= inChassisElement.getNamespace();
			chsId 			= XmlUtil.getAttributeStringValue(inChassisElement, "eqid", ns);
			// This may yield null; the null check further down then leaves the stored owner flag
			// as it was.
			chsIsOwners		= XmlUtil.getAttributeBooleanValue(inChassisElement, "is-owners", ns);
						
			String eqType = XmlUtil.getAttributeStringValue(inChassisElement, "type", ns);
			if(eqType != null) {			
				equipType = EquipType.findEquipType(eqType);
				if(equipType == null) {
		            throw BizViolation.create(RoadApptsPropertyKeys.ERROR_UNKNOWN_EQUIPMENT_TYPE, null, eqType);					
				}
			}

			// Only a blank line operator is filled, from operator-id and then owner-id; the
			// chassis has no line-id fallback.
			if (inGateAppointment.getGapptLineOperator() == null) {
				LineOperator lineOp = getLineOperator(inChassisElement, "operator-id");
				if (lineOp == null) {
					lineOp = getLineOperator(inChassisElement, "owner-id");
				}
				if (lineOp != null) {
					inGateAppointment.setGapptLineOperator(lineOp);
				}
			}
		}
		
		// Chassis id and type are written on every call, so a missing chassis element clears them.
		inGateAppointment.setGapptChassisId(chsId);
		inGateAppointment.setGapptChassisEquipType(equipType);
		if (chsIsOwners != null) {
			inGateAppointment.setGapptChsIsOwners(chsIsOwners);
		}
	}

	/**
	 * Returns null when the attribute is empty by ArgoUtils.isEmpty, leaving the caller to try its
	 * next attribute.
	 */
	private static LineOperator getLineOperator(Element inElement, String inFieldId) {
		LineOperator lineOp = null;
		Namespace ns = inElement.getNamespace();
		String lineId = XmlUtil.getAttributeStringValue(inElement, inFieldId, ns);
		if (!ArgoUtils.isEmpty(lineId)) {
			lineOp = LineOperator.findLineOperatorById(lineId);
		}
		return lineOp;
	}
	/**
	 * This helper method sets the slot details onto the response dump and does nothing if
	 * they're not to be processed.
	 * @param inSlotStartDate
	 * @param inSlotEndDate
	 * @param inOutResponse
	 */
	public static void setAppointmentSlotInResponse(Date inSlotStartDate, Date inSlotEndDate, Element inOutResponse) {
		// The slot element is added only when both dates and the response are present; a
		// half-known slot adds nothing.
		if((inSlotStartDate == null) || (inSlotEndDate == null) || (inOutResponse == null)){
			return;
		}
		
		Namespace ns	 	= inOutResponse.getNamespace();
		Element slotWindow  = new Element("slot", ns);		
		// Both times use getDateFormattedForXml, so they are rendered in the thread user's time
		// zone.
		slotWindow.setAttribute("slot-start", getDateFormattedForXml(inSlotStartDate), ns);
		slotWindow.setAttribute("slot-end", getDateFormattedForXml(inSlotEndDate), ns);
		
		inOutResponse.addContent(slotWindow);
	}
	
	/**
	 * This helper method adds the truck details to the response if a license number or truck id is present
	 * @param inApp - Appointment
	 * @param inOutResponse - Response eLement
	 */
	public static void setTruckDetailsInResponse(IAppointment inApp, Element inOutResponse) {
		if((inApp == null) || (inOutResponse == null)){
			return;
		}
		
		Namespace ns	 	= inOutResponse.getNamespace();
		String truckLicenseNbr = inApp.getTruckLicenseNbr();
		String truckId = inApp.getTruckId();
		// The trucking company id is written only inside this truck element, so a company alone,
		// with no license or id, produces no output.
		if (truckLicenseNbr != null || truckId != null) { // element added only if license plate or truck id is set.
			Element truckElement = new Element("truck", ns);
			XmlUtil.setOptionalAttribute(truckElement, "id", truckId, ns);
			XmlUtil.setOptionalAttribute(truckElement, "license-nbr", truckLicenseNbr, ns);
			TruckingCompany truckingCompany = inApp.getTruckingCompany();
			if (truckingCompany != null) {
				String truckingCompanyId = truckingCompany.getBzuId();
				if (truckingCompanyId != null) {
					XmlUtil.setOptionalAttribute(truckElement, "trucking-co-id", truckingCompanyId, ns);
				}
			}
			inOutResponse.addContent(truckElement);
		}
	}
	
	/**
	 * This helper method produces a date string in ISO8601 format 'yyyy-MM-ddTHH:mm:ss'
	 * in the user's time zone.
	 * @param inDate
	 */
	public static String getDateFormattedForXml(Date inDate) {
		// A new formatter is built per call because SimpleDateFormat keeps mutable state; the
		// output carries no zone offset or milliseconds.
		DateFormat dateTimeFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateTimeFormatISO8601.setTimeZone(ContextHelper.getThreadUserTimezone());
		return dateTimeFormatISO8601.format(inDate);
	}


	/**
	 * Helper method to return the long value for the passed element. 
	 * @param inElement
	 * @param inElementName
	 * @return
	 */
	public static Long getElementLongValue(Element inElement, String inElementName) {
		if ((inElement == null) || (inElementName == null)) {
			return null;
		}
		// The value is parsed from inElement's own text; text that is not a whole number makes
		// Long.parseLong throw NumberFormatException.
		return Long.parseLong(inElement.getText());
	}
	
	/**
	 * Set appointment number in response dump.
	 * @param inAppt
	 * @param inOutResponse
	 */
	public static void setAppointmentNbrInResponse(IAppointment inAppt, Element inOutResponse) {		
		if (inAppt == null || inOutResponse == null) {
			return;
		}
		Namespace ns 	= inOutResponse.getNamespace();
		
		// The appointment number must be set, since it is converted to text without a null check.
		inOutResponse.addContent(new Element("appointment-nbr", ns).setText(inAppt.getApptNbr().toString()));
	}

	/**
	 * Set external reference number in response dump.
	 * @param inAppt
	 * @param inOutResponse
	 */
	public static void setReferenceNbrInResponse(IAppointment inAppt, Element inOutResponse) {		
		if (inAppt == null || inOutResponse == null) {
			return;
		}
		Namespace ns 	= inOutResponse.getNamespace();
		String externalRefNbr = inAppt.getApptRefNbr();
		// Only a null reference number is skipped; an empty string still produces an empty
		// element.
		if (externalRefNbr != null) { // element added only if refNbr value is set.
			Element refNbrElement = new Element("external-ref-nbr", ns);
			refNbrElement.setText(externalRefNbr);
			inOutResponse.addContent(refNbrElement);
		}
	}

	/**
	 * Set IDO details in response dump
	 * @param inAppt
	 * @param inOutResponse
	 */
	public static void setImportDeliveryOrderInResponse(GateAppointment inAppt, Element inOutResponse) {
		if (inAppt == null || inOutResponse == null) {
			return;
		}
		Namespace ns = inOutResponse.getNamespace();
		ImportDeliveryOrder importDeliveryOrder = inAppt.getGapptImportDeliveryOrder();
		if (importDeliveryOrder != null) {
			Element idoElement = new Element("import-delivery-order", ns);
			// The line-id attribute is written only when the IDO has a line.
			idoElement.setAttribute("ido-number", importDeliveryOrder.getIdoId(), ns);
			if (importDeliveryOrder.getIdoLine() != null) {
				idoElement.setAttribute("line-id", importDeliveryOrder.getIdoLine().getBzuId(), ns);
			}
			inOutResponse.addContent(idoElement);
		}
	}

	/**
	 * Method extracts the vessel visit details of container element.
	 * @param inContainerElement
	 * @return
	 * @throws BizViolation 
	 */
	@Nullable
	private static CarrierVisit extractCarrierVisit(Element inContainerElement) throws BizViolation {
		Namespace ns = inContainerElement.getNamespace();
		CarrierVisit cv = null;
		// An absent or empty carrier-visit-id yields null, which leaves the appointment's vessel
		// visit blank; an id that matches no vessel visit in the thread's facility raises
		// GATE__INVALID_VESSEL_VISIT_ID.
		if(XmlUtil.hasAttribute(inContainerElement, "carrier-visit-id", ns)) {
			String visitId 		= XmlUtil.getAttributeStringValue(inContainerElement, "carrier-visit-id", ns);
			if(!StringUtils.isEmpty(visitId)) {
				cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), visitId);
				if(cv == null) {
					throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_VESSEL_VISIT_ID, null, visitId);
				}
			}
		}
		
		return cv;
	}
	/**
	 * Method extract the {@link RoutingPoint} from the given attribute. If the attribute exists
	 * on the passed element but we couldn't find a valid {@link RoutingPoint} we throw a violation.
	 * @param inRoutingElement
	 * @param inAttribute
	 * @return
	 * @throws BizViolation 
	 */
	@Nullable
	private static RoutingPoint extractRoutingPoint(Element inRoutingElement, String inAttribute) throws BizViolation {
		Namespace ns = inRoutingElement.getNamespace();
		RoutingPoint rp = null;
		// An absent attribute yields null; a present one must resolve to a routing point or the
		// call fails.
		if(XmlUtil.hasAttribute(inRoutingElement, inAttribute, ns)) {
			String point 		= XmlUtil.getAttributeStringValue(inRoutingElement, inAttribute, ns);
			rp = RoutingPoint.findRoutingPoint(point);
			if(rp == null) {
				throw BizViolation.create(ArgoPropertyKeys.ROUTING_POINT_NOT_FOUND, null, point);
			}
		}		
		return rp;
	}
	private static Long updateCtrIsOog(Long inOogCm, GateAppointment inGateAppointment) {
		Long oog = null;
		// Only a positive value is kept, and keeping it also marks the container out of gauge: 30
		// returns 30 and sets the flag, while 0, -5 or null return null and leave the flag alone.
		if ((null != inOogCm) && (0 != inOogCm.intValue()) && (0 < inOogCm.intValue())) {
			oog = inOogCm;
			inGateAppointment.setGapptCtrIsOog(Boolean.TRUE);
		}
		
		return oog;
	}

    /**
     * This utility method finds a {@link GateAppointment} by appointment number or external reference number.
     * Whether a missing appointment is an error is decided by inIsRequired.
     *
     * @param inEAppointmentHolder
     * @param inIsRequired
     * @return
     * @throws BizViolation
     */
    public static GateAppointment findGateAppointmentByIdOrReferenceNbr(Element inEAppointmentHolder, boolean inIsRequired)
            throws BizViolation {
        // Both children are found by name in no namespace; the holder itself must not be null.
        Long apptNbr = XmlUtil.getElementLongValue(inEAppointmentHolder.getChild("appointment-nbr"));
        String refNbr = XmlUtil.getText(inEAppointmentHolder.getChild("external-ref-nbr"));
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");

        // The finder decides between the number and the reference and, by inIsRequired, whether a
        // miss is an error.
        return af.findGateAppointmentByIdOrReferenceNbr(apptNbr, refNbr, inIsRequired);
    }

	/**
	 * Declared last but only used inside methods, so its place among the static initializers does
	 * not matter.
	 */
	private static final Logger LOGGER = Logger.getLogger(AppointmentApiXmlUtil.class);
}
