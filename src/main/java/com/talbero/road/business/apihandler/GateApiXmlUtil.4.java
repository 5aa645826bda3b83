package com.talbero.road.business.apihandler;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.GateApiConstants;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Static helpers that copy TruckTransaction data onto JDOM elements for the gate API, as
 * attributes and child elements.
 */
public class GateApiXmlUtil implements GateApiConstants {

	/**
	 * Does nothing when either argument is null. Attributes go on inEContainer in its own
	 * namespace, mostly through the content filter.
	 */
	public static void populateContainerElementFromTran(Element inEContainer, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		if (inEContainer == null || inTran == null) {
			return;
		}
		String containerId = null;
		// For a delivery, the assigned container number is used when no number was entered. A
		// receival only ever reports the entered number.
		if(inTran.isDelivery()){
			containerId = inTran.getTranCtrNbr() != null ? inTran.getTranCtrNbr() : inTran.getTranCtrNbrAssigned(); 
		}else {
			containerId = inTran.getTranCtrNbr();
		}
		String typeId = null;
        String typeDescription = null;
		// The description is looked up only when a type id exists. An id with no matching
		// EquipType still writes "type" but passes a null description.
		if (inTran.getTranCtrTypeId() != null) {
		    typeId = inTran.getTranCtrTypeId();
		    EquipType eqType = EquipType.findEquipType(typeId);
		    if (eqType != null) {
		        typeDescription = eqType.getEqtypDescription();
		    }
		}
		String onChassisId = inTran.getTranChsNbr() != null ? inTran.getTranChsNbr() : null;
		String sealNbr1 = inTran.getTranSealNbr1();
		String sealNbr2 = inTran.getTranSealNbr2();
		String sealNbr3 = inTran.getTranSealNbr3();
		String sealNbr4 = inTran.getTranSealNbr4();
        TankRailTypeEnum tankRailTypeEnum = inTran.getTranTankRails();
		boolean ctrIsSealed = inTran.getTranCtrIsSealed();
		boolean chsIsOwners = inTran.getTranChsIsOwners();
		// Prefers the linked commodity's id and falls back to the raw commodity code on the
		// transaction.
		String commodityId = inTran.getTranCommodity() != null ? inTran.getTranCommodity().getCmdyId() : inTran.getTranCommodityCode();
		Double grossWeight = inTran.getTranCtrGrossWeight();
		Double safeWeight = inTran.getTranCtrSafeWeight();
		// Prefers the linked operator's id and falls back to the plain line id.
		String lineId = inTran.getTranCtrOperator() != null ? inTran.getTranCtrOperator().getBzuId() : inTran.getTranLineId();
		String carrierVisitId = inTran.getTranCarrierVisit() != null ? inTran.getTranCarrierVisit().getCvId() : null;
		// Uses the container position's slot first and the chassis position's slot only when that
		// gives null.
		String slot = inTran.getTranCtrPosition() != null ? inTran.getTranCtrPosition().getPosSlot() : null;
		if (slot == null) {
		    slot = inTran.getTranChsPosition() != null ? inTran.getTranChsPosition().getPosSlot() : null;
		}
		String departureOrderNbr = inTran.getTranEqoNbr();

		Namespace ns = inEContainer.getNamespace();

		XmlUtil.setOptionalAttribute(inEContainer, "eqid", containerId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "type", typeId, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(inEContainer, "type-description", typeDescription, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "on-chassis-id", onChassisId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "truck-position", inTran.getTranCtrTruckPosition(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "door-direction", inTran.getTranCtrDoorDirection(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "center-to-back-mm", inTran.getTranCtrCenterToChassisBackMm(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-1", sealNbr1, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-2", sealNbr2, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-3", sealNbr3, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "seal-4", sealNbr4, ns, inContentFilter);
        XmlUtil.setOptionalAttribute(inEContainer, "tank-rails", tankRailTypeEnum, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "is-sealed", ctrIsSealed, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "chs-is-owners", chsIsOwners, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "commodity-id", commodityId, ns, inContentFilter);
        if (inTran.getTranEqGrade() != null) {
            XmlUtil.setOptionalAttribute(inEContainer, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(inEContainer, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
        }
        XmlUtil.setOptionalAttribute(inEContainer, "gross-weight", grossWeight, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "safe-weight", safeWeight, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "tare-weight", inTran.getTranCtrTareWeight(), ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);

       // These writes take no content filter, unlike the others on this element. "block-id" is
       // written for every transaction type once a position exists.
       LocPosition eqPosition = inTran.getEqPosition();
       // Only one of "slot" and "planned-slot" is set, chosen by the transaction type.
        if(eqPosition != null){
            String attrIdSlot = null;
            if (inTran.isDelivery()) {
                attrIdSlot = "slot";
            } else if (inTran.isReceival()) {
                attrIdSlot = "planned-slot";
            }
            // A transaction that is neither a delivery nor a receival gets no slot attribute from
            // this position, only "block-id".
            if (attrIdSlot != null) {
                XmlUtil.setOptionalAttribute(inEContainer, attrIdSlot, eqPosition.getPosSlot(), ns);
            }
            XmlUtil.setOptionalAttribute(inEContainer, "block-id", eqPosition.getBlockName(), ns);
        }
		XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

		XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId,ns, inContentFilter);
        if (inTran.isDelivery()) {
            XmlUtil.setOptionalAttribute(inEContainer, "slot", slot, ns, inContentFilter);
        } else if (inTran.isReceival()) {
            XmlUtil.setOptionalAttribute(inEContainer, "planned-slot", slot, ns, inContentFilter);
        }
		XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
		XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

		// Prefers the linked owner entity and otherwise looks the owner up by the stored owner id.
		if (inTran.getTranCtrOwner() != null) {
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-id", inTran.getTranCtrOwner().getBzuId(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-name", inTran.getTranCtrOwner().getBzuName(), ns, inContentFilter);
		} else if(inTran.getTranCtrOwnerId() != null){
		    ScopedBizUnit owner = ScopedBizUnit.findEquipmentOwner(inTran.getTranCtrOwnerId());
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-id", owner.getBzuId(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(inEContainer, "owner-name", owner.getBzuName(), ns, inContentFilter);
		}

		// The accessory is a child element only when an accessory number is set. If addElement
		// returns null, nothing about it is written.
		if (inTran.getTranCtrAccNbr() != null) {
		    Element eAcc = XmlUtil.addElement(inEContainer, "accessory", inContentFilter);
		    if (eAcc != null) {
		        // The accessory's attributes use the child's own namespace, not the container's.
		        Namespace nsAcc = eAcc.getNamespace();
		        XmlUtil.setOptionalAttribute(eAcc, "eqid", inTran.getTranCtrAccNbr(), nsAcc, inContentFilter);
		        if (inTran.getTranCtrAccTypeId() != null) {
		            XmlUtil.setOptionalAttribute(eAcc, "type", inTran.getTranCtrAccTypeId(), nsAcc, inContentFilter);
		            EquipType accType = EquipType.findEquipType(inTran.getTranCtrAccTypeId());
		            XmlUtil.setOptionalAttribute(eAcc, "type-description", accType != null ? accType.getEqtypDescription() : null, nsAcc, inContentFilter);
		        }
		    }
		}

		// The element appears when the flag is set or the dimensions say out-of-gauge. So "is-oog"
		// can carry false while the oog-* values are still written.
		if (inTran.getTranIsOog() || inTran.isTranReallyOog()) {
		    Element eOog = XmlUtil.addElement(inEContainer, "oog", inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "is-oog",    inTran.getTranIsOog(),    ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-top",   inTran.getTranOogTop(),   ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-left",  inTran.getTranOogLeft(),  ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-right", inTran.getTranOogRight(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-front", inTran.getTranOogFront(), ns, inContentFilter);
		    XmlUtil.setOptionalAttribute(eOog, "oog-back",  inTran.getTranOogBack(),  ns, inContentFilter);
		}

		// populate custom unit flex fields
		addUnitFlexFields(inEContainer, inTran, inContentFilter);

        // populate custom UFV flex fields
		addUfvFlexFields(inEContainer, inTran, inContentFilter);

        // add container damages
        addTransactionDamages(inEContainer, inTran.getTranCtrDmg(), inContentFilter);

		// Add reefer details element if transaction is for live reefer
		if (inTran.isLiveReefer()) {

		    // Built with new Element and added directly, so this subtree is not subject to the
		    // content filter and has no namespace. All three temperatures are labelled "C".
		    Element eReefer = new Element("reefer-details");
		    inEContainer.addContent(eReefer);

            if (inTran.getTranTempRequired() != null) {
                Element eTempRequired = new Element("temp-required");
		        XmlUtil.setAttribute(eTempRequired, "unit", String.valueOf("C"), ns, inContentFilter);
                // The element text is String.valueOf of the stored value, so no rounding or unit
                // conversion happens here.
                eTempRequired.setText(String.valueOf(inTran.getTranTempRequired()));
                eReefer.addContent(eTempRequired);
            }

            if (inTran.getTranTempObserved() != null) {
                Element eTempObserved = new Element("temp-observed");
		        XmlUtil.setAttribute(eTempObserved, "unit", String.valueOf("C"), ns, inContentFilter);
                eTempObserved.setText(String.valueOf(inTran.getTranTempObserved()));
                eReefer.addContent(eTempObserved);
            }

            if (inTran.getTranTempSetting() != null) {
                Element eTempSetting = new Element("temp-setting");
		        XmlUtil.setAttribute(eTempSetting, "unit", String.valueOf("C"), ns, inContentFilter);
                eTempSetting.setText(String.valueOf(inTran.getTranTempSetting()));
                eReefer.addContent(eTempSetting);
            }

            XmlUtil.setOptionalAttribute(eReefer, "reefer-hours", inTran.getTranReeferHours(), ns, inContentFilter);

            // The vent-details element exists only when a required vent value is set. A vent
            // setting alone is never written.
            if (inTran.getTranVentRequired() != null) {
                Element eVent = new Element("vent-details");
                eReefer.addContent(eVent);
                XmlUtil.setOptionalAttribute(eVent, "unit", inTran.getTranVentUnit(), ns, inContentFilter);

                if (inTran.getTranVentRequired() != null) {
                    Element eVentRequired = new Element("vent-required");
                    eVent.addContent(eVentRequired);
                    eVentRequired.setText(String.valueOf(inTran.getTranVentRequired()));
                }
                if (inTran.getTranVentSetting() != null) {
                    Element eVentSetting = new Element("vent-setting");
                    eVent.addContent(eVentSetting);
                    eVentSetting.setText(String.valueOf(inTran.getTranVentSetting()));
                }
            }
            // Humidity is a child element, while O2, CO2, fault code and fuel level are attributes
            // of reefer-details.
            if(inTran.getTranHumidityRequired() != null){
                Element eHumidityRequired = new Element("humidity-required");
                eHumidityRequired.setText(String.valueOf(inTran.getTranHumidityRequired()));
                eReefer.addContent(eHumidityRequired);
            }
            XmlUtil.setOptionalAttribute(eReefer, "o2-required", inTran.getTranO2Required(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "co2-required", inTran.getTranCo2Required(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "fault-code", inTran.getTranReeferFaultCode(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eReefer, "fuel-level", inTran.getTranReeferFuelLevel(), ns, inContentFilter);
		}

        XmlUtil.setOptionalAttribute(inEContainer, "is-placarded", inTran.getTranIsPlacarded(), ns, inContentFilter);
        // A "placards" wrapper is added only for a non-empty set. Each placard's text goes through
        // setAttribute rather than setOptionalAttribute.
        if(inTran.getTranPlacards() != null && !inTran.getTranPlacards().isEmpty()) {
            Element ePlacards = XmlUtil.addElement(inEContainer, "placards", inContentFilter);
            if(ePlacards != null){
                // The raw set from getTranPlacards is cast; each element must be a
                // TransactionPlacard.
                for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) inTran.getTranPlacards()) {
                    Element ePlacard = new Element("placard");
                    ePlacards.addContent(ePlacard);
                    XmlUtil.setAttribute(ePlacard, "text", tranPlacard.getTranplacardPlacard().getPlacardText(), ns, inContentFilter);
                }
            }
        }

        // Routing is requested for every container. Its contents are skipped when addElement
        // returns null.
        Element eRouting = XmlUtil.addElement(inEContainer, "routing", inContentFilter);
        if (eRouting != null) {
            XmlUtil.setOptionalAttribute(eRouting, "origin", inTran.getTranOrigin(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eRouting, "destination", inTran.getTranDestination(), ns, inContentFilter);
            if (inTran.getTranLoadPoint() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pol", inTran.getTranLoadPoint().getPointId(), ns, inContentFilter);
                // The place name comes from the point's UN/LOCODE entry; a point without one
                // passes a null name.
                String placeName = inTran.getTranLoadPoint().getPointUnLoc() != null ? inTran.getTranLoadPoint().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pol-name", placeName, ns, inContentFilter);
            }
            if (inTran.getTranDischargePoint1() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pod", inTran.getTranDischargePoint1().getPointId(), ns, inContentFilter);
                String placeName = inTran.getTranDischargePoint1().getPointUnLoc() != null ? inTran.getTranDischargePoint1().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pod-name", placeName, ns, inContentFilter);
            }
            if (inTran.getTranDischargePoint2() != null) {
                XmlUtil.setOptionalAttribute(eRouting, "pod2", inTran.getTranDischargePoint2().getPointId(), ns, inContentFilter);
                String placeName = inTran.getTranDischargePoint2().getPointUnLoc() != null ? inTran.getTranDischargePoint2().getPointUnLoc().getUnlocPlaceName() : null;
                XmlUtil.setOptionalAttribute(eRouting, "pod2-name", placeName, ns, inContentFilter);
            }
        }

	}

	/**
	 * The slot rule is the same as above: the container position first, then the chassis position,
	 * and null when neither has one.
	 */
	private static String getSlot(TruckTransaction inTran) {
		String slot = inTran.getTranCtrPosition() != null ? inTran.getTranCtrPosition().getPosSlot(): null;
		if (slot == null) {
		    slot = inTran.getTranChsPosition() != null ? inTran.getTranChsPosition().getPosSlot(): null;
		}
		return slot;
	}

	/**
	 * Does nothing when either argument is null. A TROUBLE transaction is filled from the
	 * transaction alone. Otherwise the linked Chassis entity is preferred over transaction fields.
	 */
	public static void populateChassisElement(Element inEChassis, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		if (inTran == null || inEChassis == null) {
			return;
		}
        if (inTran.getTranStatus() != null && inTran.getTranStatus().equals(TranStatusEnum.TROUBLE)) {
			// For a TROUBLE transaction the chassis data is taken from the transaction itself.
			populateChassisElementFromTran(inEChassis, inTran, inContentFilter);
		} else {
			Chassis chassis = inTran.getTranChassis();
			Namespace ns = inEChassis.getNamespace();
			// The id is taken in this order: the chassis entity's full id, the entered chassis
			// number, then the assigned number. For example, with no entity, no entered number and
			// an assigned number set, the assigned number becomes "eqid".
			String chassisId = chassis != null ? chassis.getEqIdFull() : inTran.getTranChsNbr();
			if (chassisId == null && inTran.getTranChsNbrAssigned() != null) {
				// Fall back to the assigned chassis number.
				chassisId = inTran.getTranChsNbrAssigned();
			}
			// "eqid" uses setAttribute, not the optional variant, and only when some id was found.
			if (chassisId != null) {
				XmlUtil.setAttribute(inEChassis, "eqid", chassisId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);
			}
			String typeId;
            String typeDescription = null;
			// With a linked chassis, type and description come from its equipment type. Otherwise
			// they come from the transaction's type id, looked up in EquipType.
			if (chassis != null) {
				typeId = chassis.getEqEquipType().getEqtypId();
		        typeDescription = chassis.getEqEquipType().getEqtypDescription();
			} else {
				typeId = inTran.getTranChsTypeId();
                EquipType chsType = EquipType.findEquipType(typeId);
                if (chsType != null) {
                    typeDescription = chsType.getEqtypDescription();
                }
			}
			XmlUtil.setOptionalAttribute(inEChassis, "type", typeId, ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "type-description", typeDescription, ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "safe-weight", inTran.getTranChsSafeWeight(), ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "tare-weight", inTran.getTranChsTareWeight(), ns, inContentFilter);
			XmlUtil.setOptionalAttribute(inEChassis, "is-owners", inTran.getTranChsIsOwners(), ns, inContentFilter);

            // A grade goes on the chassis only for a bare-chassis transaction. Otherwise the grade
            // belongs on the container element.
            if (inTran.isBareChassis() && inTran.getTranEqGrade() != null) {
                XmlUtil.setOptionalAttribute(inEChassis, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
                XmlUtil.setOptionalAttribute(inEChassis, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
            }

			// The chassis passed here may be null when the transaction has no linked Chassis.
			addOwnerAndOperator(inEChassis, chassis, inContentFilter);
			addChsAccessory(inEChassis, inTran, inTran.getTranChsAccessory(), inContentFilter);
			addTransactionDamages(inEChassis, inTran.getTranChsDmg(), inContentFilter);
		}
	}
}
