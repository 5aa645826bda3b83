package com.talbero.road.business.apihandler;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.GateApiConstants;
import java.util.Iterator;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Builds the gate API XML for a truck transaction's container from its equipment, reefer, hazard,
 * placard and routing data.
 */
public class GateApiXmlUtil implements GateApiConstants {

	/**
	 * Fills a container element with the container details of a TruckTransaction, including
	 * oog, reefer, hazard, placard and routing details. Transactions in trouble status are
	 * handled by populateContainerElementFromTran.
	 * @param inEContainer - container element that needs to be populated.
	 * @param inTran - source TruckTransaction object.
	 * @param inContentFilter - filter deciding which attributes and elements are written.
	 */
	public static void populateContainerElement(Element inEContainer, TruckTransaction inTran, XmlContentFilter inContentFilter) {
		if (inEContainer != null) {
			// Trouble transactions are written entirely by populateContainerElementFromTran.
			// Nothing in the else branch runs for them.
			if (inTran != null && inTran.getTranStatus() != null && inTran.getTranStatus().equals(TranStatusEnum.TROUBLE)) {
				populateContainerElementFromTran(inEContainer, inTran, inContentFilter);
			} else {
				Container container = inTran.getTranContainer();
				Chassis chassis = inTran.getTranChassis();
				// The id comes from the container record when there is one, else from the
				// transaction's number. The next two checks can still override it. Example: with a
				// container and the number "A" on the transaction but "B" assigned, "A" wins.
				String containerId = (container != null) ? container.getEqIdFull() : inTran.getTranCtrNbr();
				if (inTran.getTranCtrNbr() != null && inTran.getTranCtrNbrAssigned() != null && !inTran.getTranCtrNbr().equals(inTran.getTranCtrNbrAssigned())) {
					//Prefer the container number on the transaction when it differs from the assigned one.
					containerId = inTran.getTranCtrNbr();	
				}
				// The assigned number is used only when neither the container nor the
				// transaction's own number gave an id.
				if (containerId == null && inTran.getTranCtrNbrAssigned() != null) {
					containerId = inTran.getTranCtrNbrAssigned();
				}
				String typeId;
				String typeDescription = null;
				// With a container, the type and description come from its equipment type.
				// Otherwise the type id is looked up, and the description stays null if the lookup
				// finds nothing.
				if (container != null) {
					typeId = container.getEqEquipType().getEqtypId();
					typeDescription = container.getEqEquipType().getEqtypDescription();
				} else {
					typeId = inTran.getTranCtrTypeId();
					EquipType ctrType = EquipType.findEquipType(typeId);
					if (ctrType != null) {
						typeDescription = ctrType.getEqtypDescription();
					}
				}
				String onChassisId = (chassis != null) ? chassis.getEqIdFull(): null;
				String sealNbr1 = inTran.getTranSealNbr1();
				String sealNbr2 = inTran.getTranSealNbr2();
				String sealNbr3 = inTran.getTranSealNbr3();
				String sealNbr4 = inTran.getTranSealNbr4();
				String commodityId = (inTran.getTranCommodity() != null) ? inTran.getTranCommodity().getCmdyId() : null;
				Double grossWeight = inTran.getTranCtrGrossWeight();
				Double safeWeight = inTran.getTranCtrSafeWeight();
				String lineId = inTran.getTranLineId();
				// This is a primitive boolean, so a value is always passed for chs-is-owners, even
				// when it is false.
				boolean chsIsOwners = inTran.getTranChsIsOwners();
				String carrierVisitId = (inTran.getTranCarrierVisit() != null) ? inTran.getTranCarrierVisit().getCvId() : null;
				Double vgmWeight = inTran.getTranCtrVGMWeight();
				String vgmEntity = inTran.getTranCtrVGMEntity();
				String departureOrderNbr = inTran.getTranEqoNbr();

				// The container element's namespace is reused for every attribute written below.
				Namespace ns = inEContainer.getNamespace();
				//set all the attributes only if it exists.
				XmlUtil.setOptionalAttribute(inEContainer, "eqid", containerId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "type", typeId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "type-description", typeDescription, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "on-chassis-id", onChassisId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "chs-is-owners", chsIsOwners, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "truck-position", inTran.getTranCtrTruckPosition(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "door-direction", inTran.getTranCtrDoorDirection(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "tank-rails", inTran.getTranTankRails(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "center-to-back-mm", inTran.getTranCtrCenterToChassisBackMm(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-1", sealNbr1, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-2", sealNbr2, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-3", sealNbr3, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "seal-4", sealNbr4, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "is-sealed", inTran.getTranCtrIsSealed(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "commodity-id", commodityId, ns, inContentFilter);
				// Grade id and description are written only when the transaction has a grade.
				if (inTran.getTranEqGrade() != null) {
					XmlUtil.setOptionalAttribute(inEContainer, "grade-id", inTran.getTranEqGrade().getEqgrdId(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(inEContainer, "grade-description", inTran.getTranEqGrade().getEqgrdDescription(), ns, inContentFilter);
				}
				XmlUtil.setOptionalAttribute(inEContainer, "gross-weight", grossWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "safe-weight", safeWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "tare-weight", inTran.getTranCtrTareWeight(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "vgm-weight", vgmWeight, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "vgm-entity", vgmEntity, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "line-id", lineId, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "carrier-visit-id", carrierVisitId, ns, inContentFilter);
				//Slot and block details from the equipment position.
				LocPosition eqPosition = inTran.getEqPosition();
				if (eqPosition != null) {
					String attrIdSlot = null;
					// The slot goes under a different attribute name by direction: "slot" for a
					// delivery, "planned-slot" for a receival. For any other kind, only block-id
					// is written.
					if (inTran.isDelivery()) {
						attrIdSlot = "slot";
					} else if (inTran.isReceival()) {
						attrIdSlot = "planned-slot";
					}
					if (attrIdSlot != null) {
						// This call and the block-id call pass no content filter.
						XmlUtil.setOptionalAttribute(inEContainer, attrIdSlot, eqPosition.getPosSlot(), ns);
					}
					XmlUtil.setOptionalAttribute(inEContainer, "block-id", eqPosition.getBlockName(), ns);
				}

				XmlUtil.setOptionalAttribute(inEContainer, "departure-order-nbr", departureOrderNbr, ns, inContentFilter);
				XmlUtil.setOptionalAttribute(inEContainer, "has-documents", inTran.getTranHasDocuments(), ns, inContentFilter);

				// Child elements are appended in call order: flex fields, owner and operator,
				// accessory, oog, damages, reefer, hazards, placards, routing. Moving a call
				// changes where its element lands in the output.
				addUnitFlexFields(inEContainer, inTran, inContentFilter);
				addUfvFlexFields(inEContainer, inTran, inContentFilter);
				addOwnerAndOperator(inEContainer, container, inContentFilter);
				addCtrAccessory(inEContainer, inTran, inTran.getTranCtrAccessory(), inContentFilter);

				// The oog element appears when either flag holds. So is-oog can be written as
				// false while the element and its dimensions are still present.
				if (inTran.getTranIsOog() || inTran.isTranReallyOog()) {
					Element eOog = XmlUtil.addElement(inEContainer, "oog", inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "is-oog", inTran.getTranIsOog(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-top", inTran.getTranOogTop(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-left", inTran.getTranOogLeft(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-right", inTran.getTranOogRight(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-front", inTran.getTranOogFront(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eOog, "oog-back", inTran.getTranOogBack(), ns, inContentFilter);
				}
				addTransactionDamages(inEContainer, inTran.getTranCtrDmg(), inContentFilter);
				// Reefer details are written only for a live reefer. Each temperature value
				// becomes a child element labelled with unit "C".
				if (inTran.isLiveReefer()) {
					Element eReefer = new Element("reefer-details");
					inEContainer.addContent(eReefer);
					//Temperature Details
					if (inTran.getTranTempRequired() != null) {
						Element eTempRequired = new Element("temp-required");
						XmlUtil.setAttribute(eTempRequired, "unit", String.valueOf("C"), ns, inContentFilter);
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
					//Temp Min and Temp Max for the container.
					if (inTran.getTranUnit() != null) {
						ReeferRqmnts reeferRqmnts = inTran.getTranUnit().ensureGoods().getGdsReeferRqmnts();
						if (reeferRqmnts != null) {
							if (reeferRqmnts.getRfreqTempLimitMaxC() != null) {
								Element eTempMax = new Element("temp-max");
								XmlUtil.setAttribute(eTempMax, "unit", String.valueOf("C"), ns, inContentFilter);
								eTempMax.setText(String.valueOf(reeferRqmnts.getRfreqTempLimitMaxC()));
								eReefer.addContent(eTempMax);
							}
							if (reeferRqmnts.getRfreqTempLimitMinC() != null) {
								Element eTempMin = new Element("temp-min");
								XmlUtil.setAttribute(eTempMin, "unit",  String.valueOf("C"), ns, inContentFilter);
								eTempMin.setText(String.valueOf(reeferRqmnts.getRfreqTempLimitMinC()));
								eReefer.addContent(eTempMin);
							}
						}
					}

					XmlUtil.setOptionalAttribute(eReefer, "reefer-hours", inTran.getTranReeferHours(), ns, inContentFilter);

					// Vent details appear only when a required vent value exists. The vent unit
					// goes on vent-details itself, not on its children.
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

					if (inTran.getTranHumidityRequired() != null) {
						Element eHumidityRequired = new Element("humidity-required");
						eHumidityRequired.setText(String.valueOf(inTran.getTranHumidityRequired()));
						eReefer.addContent(eHumidityRequired);
					}

					XmlUtil.setOptionalAttribute(eReefer, "o2-required", inTran.getTranO2Required(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eReefer, "co2-required", inTran.getTranCo2Required(), ns, inContentFilter);

					XmlUtil.setOptionalAttribute(eReefer, "fault-code", inTran.getTranReeferFaultCode(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eReefer, "fuel-level", inTran.getTranReeferFuelLevel(), ns, inContentFilter);
				}
				// Nothing about hazards is written when there are no hazard items. If addElement
				// returns null for "hazards", the whole block is skipped.
				if (inTran.getTranHaz() != null && !inTran.getTranHaz().getHzrdItems().isEmpty()) {
					Element eHazards = XmlUtil.addElement(inEContainer,"hazards", inContentFilter);
					if (eHazards != null) {
						// Hazard elements are added in severity order, so their document order
						// follows that ordering.
						Iterator<HazardItem> itr = inTran.getTranHaz().getHazardItemsIteratorOrderedBySeverity();
						while (itr.hasNext()) {
							HazardItem hazitm = itr.next();
							Element eHazard = new Element("hazard"); // Note, each hazard goes directly under the hazards element
							eHazards.addContent(eHazard);
							XmlUtil.setAttribute(eHazard, "imdg-class",hazitm.getHzrdiImdgClass().getKey(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "un-nbr", hazitm.getHzrdiUNnum(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "ltd-qty",hazitm.getHzrdiLtdQty(), ns, inContentFilter);
							XmlUtil.setAttribute(eHazard, "marine-pollutants",hazitm.getHzrdiMarinePollutants(), ns, inContentFilter);
							if (hazitm.getHzrdiSecondaryIMO1() != null) {
								XmlUtil.setAttribute(eHazard, "secondary-imo-1",hazitm.getHzrdiSecondaryIMO1().getKey(), ns, inContentFilter);
							}
							if (hazitm.getHzrdiSecondaryIMO2() != null) {
								XmlUtil.setAttribute(eHazard, "secondary-imo-2",hazitm.getHzrdiSecondaryIMO2().getKey(), ns, inContentFilter);
							}
							Element ePlacards = XmlUtil.addElement(eHazard, "placards", inContentFilter); // Note, adding the placards to <hazard>
							if (ePlacards != null) {
								for (Placard hazPlacard : hazitm.getAllPlacards()) {
									Element ePlacard = new Element("placard");
									ePlacards.addContent(ePlacard);
									XmlUtil.setAttribute(ePlacard,  "text",hazPlacard.getPlacardText(), ns, inContentFilter);
								}
							}
						}
					}
				}
				// Note, the transaction placards are listed as well, apart from the hazard placards.
				if (inTran.getTranPlacards() != null && !inTran.getTranPlacards().isEmpty()) {
					Element ePlacards = XmlUtil.addElement(inEContainer, "placards", inContentFilter );
					if (ePlacards != null) {
						for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) inTran.getTranPlacards()) {
								Element ePlacard = new Element("placard");
								ePlacards.addContent(ePlacard);
								XmlUtil.setAttribute(ePlacard, "text",tranPlacard.getTranplacardPlacard().getPlacardText(), ns, inContentFilter);
						}
					}
				}
				//ADD ROUTING DETAILS
				Element eRouting = XmlUtil.addElement(inEContainer, "routing", inContentFilter);
				if (eRouting != null) {
					XmlUtil.setOptionalAttribute(eRouting, "origin", inTran.getTranOrigin(), ns, inContentFilter);
					XmlUtil.setOptionalAttribute(eRouting, "destination", inTran.getTranDestination(), ns, inContentFilter);
					if (inTran.getTranLoadPoint() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pol", inTran.getTranLoadPoint().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranLoadPoint().getPointUnLoc() != null) ? inTran.getTranLoadPoint().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pol-name", placeName, ns, inContentFilter);
					}
					if (inTran.getTranDischargePoint1() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pod", inTran.getTranDischargePoint1().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranDischargePoint1().getPointUnLoc() != null) ? inTran.getTranDischargePoint1().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pod-name", placeName, ns, inContentFilter);

					}
					if (inTran.getTranDischargePoint2() != null) {
						XmlUtil.setOptionalAttribute(eRouting, "pod2", inTran.getTranDischargePoint2().getPointId(), ns, inContentFilter);
						String placeName = (inTran.getTranDischargePoint2().getPointUnLoc() != null) ? inTran.getTranDischargePoint2().getPointUnLoc().getUnlocPlaceName() : null;
						XmlUtil.setOptionalAttribute(eRouting, "pod2-name", placeName, ns, inContentFilter);
					}
				}
			}
		}
	}
}
