package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that read routing, reefer, hazard, placard, damage and bundle details from
 * gate API XML elements into field changes.
 */
public class GateApiXmlUtil implements GateApiConstants {

	/**
	 * A null element leaves inChanges untouched. Origin and destination are copied as raw strings,
	 * while the load and discharge points are resolved to RoutingPoint entities.
	 */
	public static void extractRoutingPoints(Element inRoutingElement, FieldChanges inChanges) {
		if (inRoutingElement == null) {
			return;
		}
		Namespace ns = inRoutingElement.getNamespace();

		// origin and destination
		String origin = XmlUtil.getAttributeStringValue(inRoutingElement, "origin", ns);
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_ORIGIN, origin);
		String destination = XmlUtil.getAttributeStringValue(inRoutingElement, "destination", ns);
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DESTINATION, destination);

		// Each pair applies the UN/LOCODE lookup first and the routing point id lookup second.
		// When both attributes resolve, the id result is applied last. An attribute that is absent
		// or does not resolve changes nothing.
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LOAD_POINT, resolveRoutingPoint(inRoutingElement, "pol-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LOAD_POINT, resolveRoutingPoint(inRoutingElement, "pol"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT1, resolveRoutingPoint(inRoutingElement, "pod-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT1, resolveRoutingPoint(inRoutingElement, "pod"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT2, resolveRoutingPoint(inRoutingElement, "pod2-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_DISCHARGE_POINT2, resolveRoutingPoint(inRoutingElement, "pod2"));

		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OPTIONAL_POD1, resolveRoutingPoint(inRoutingElement, "optional-pod1-name"));
		RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OPTIONAL_POD1, resolveRoutingPoint(inRoutingElement, "optional-pod1"));
	}

	/**
	 * Returns null when the attribute is absent or the lookup finds nothing. Any attribute ending
	 * in "name", not only "-name", takes the UN/LOCODE path.
	 */
	@Nullable
	private static RoutingPoint resolveRoutingPoint(final Element inRoutingElement, final String inAttribute) {
		Namespace ns = inRoutingElement.getNamespace();
		RoutingPoint rp = null;
		if (XmlUtil.hasAttribute(inRoutingElement, inAttribute, ns)) {
			String point = XmlUtil.getAttributeStringValue(inRoutingElement, inAttribute, ns);
			// "-name" attributes carry a UN/LOCODE, the others a routing point id
			if (inAttribute.endsWith("name")) {
				rp = RoutingPoint.resolveRoutingPointFromUnLoc(point);
			} else {
				rp = RoutingPoint.findRoutingPoint(point);
			}

		}
		return rp;
	}

	/**
	 * Always replaces the reefer value object as a whole. Fields whose child elements are missing
	 * are written with whatever the XmlUtil getters return for them.
	 */
	public static void extractReeferDetails(Element inRDElem, FieldChanges inChanges) {
		if (inRDElem == null) {
			return;
		}

		inRDElem.getNamespace();

		ValueObject reeferVO = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());

		// Only temp-required is guarded by a presence check. All other reefer fields are written
		// on every call.
		if (inRDElem.getChild("temp-required") != null) {
			reeferVO.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-required"));
		}
		reeferVO.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-observed"));
		reeferVO.setFieldValue(RoadField.TRAN_TEMP_SETTING, XmlUtil.getTemperatureUnitTypeValue(inRDElem, "temp-setting"));
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_HOURS, XmlUtil.getElementDoubleValue(inRDElem, "reefer-hours"));
		extractVentDetails(inRDElem.getChild("vent-details"), reeferVO);
		reeferVO.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, XmlUtil.getElementDoubleValue(inRDElem, "humidity-required"));
		reeferVO.setFieldValue(RoadField.TRAN_O2_REQUIRED, XmlUtil.getMassUnitTypeValue(inRDElem, "o2-required"));
		reeferVO.setFieldValue(RoadField.TRAN_CO2_REQUIRED, XmlUtil.getMassUnitTypeValue(inRDElem, "co2-required"));
		Element faultCodeElem = inRDElem.getChild("fault-code");
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, XmlUtil.getText(faultCodeElem));
		reeferVO.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, XmlUtil.getElementDoubleValue(inRDElem, "fuel-level"));

		inChanges.setFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVO);
	}

	/**
	 * Builds one hazard item per child element. An empty element sets no hazard field change. Any
	 * unknown class, code or packing group throws before TRAN_HAZ is set, so inChanges never gets
	 * a partial list.
	 */
	public static void extractHazardDetails(Element inHazardsElement, FieldChanges inChanges) {
		if (inHazardsElement == null) {
			return;
		}
		Namespace ns = inHazardsElement.getNamespace();

		List<Element> hazList = inHazardsElement.getChildren();
		if (!hazList.isEmpty()) {
			Hazards hazards = Hazards.createHazardsEntity();
			Iterator itrHazList = hazList.iterator();
			for (int i = 0; i < hazList.size(); i++) {
				Element hazElement = (Element) itrHazList.next();
				ValueObject hazVao = new HazardItem().getValueObject();

				String imdgClassId = XmlUtil.getAttributeStringValue(hazElement, "imdg-class", ns);
				// An absent attribute leaves the field unset, while a present value that does not
				// resolve to an ImdgClass fails the whole request. The same rule applies to
				// imdg-code, packing-group and both secondary IMO codes.
				if (imdgClassId != null) {
					ImdgClass imdgClass = ImdgClass.getEnum(imdgClassId);
					if (imdgClass == null) {
						throw BizFailure.create(InventoryPropertyKeys.IMDG__UNKNOWN_IMDG_CLASS, null, imdgClassId);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_IMDG_CLASS, imdgClass);
				}
				hazVao.setFieldValue(InventoryField.HZRDI_U_NNUM, XmlUtil.getAttributeStringValue(hazElement, "un-nbr", ns));
				// A missing ltd-qty attribute is stored as false rather than left unset. The same
				// holds for marine-pollutants.
				hazVao.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.valueOf(XmlUtil.getAttributeBooleanValue(hazElement, "ltd-qty", false, ns)));
				hazVao.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, XmlUtil.getAttributeStringValue(hazElement, "package-type", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_INHALATION_ZONE, XmlUtil.getAttributeStringValue(hazElement, "inhalation-zone", ns));

				String imdgCodeId = XmlUtil.getAttributeStringValue(hazElement, "imdg-code", ns);
				if (imdgCodeId != null) {
					ImdgClass imdgCode = ImdgClass.getEnum(imdgCodeId);
					if (imdgCode == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, imdgCodeId);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_IMDG_CODE, imdgCode);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_EXPLOSIVE_CLASS, XmlUtil.getAttributeStringValue(hazElement, "explosive-class", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PAGE_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "page-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_FLASH_POINT, XmlUtil.getAttributeDoubleValue(hazElement, "flash-point", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_TECH_NAME, XmlUtil.getAttributeStringValue(hazElement, "tech-name", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PROPER_NAME, XmlUtil.getAttributeStringValue(hazElement, "proper-name", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_E_M_S_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "ems-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_E_R_G_NUMBER, XmlUtil.getAttributeStringValue(hazElement, "ems-res-guide-nbr", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_M_F_A_G, XmlUtil.getAttributeStringValue(hazElement, "mfag", ns));

				String hazardPackingGroupEnumStr = XmlUtil.getAttributeStringValue(hazElement, "packing-group", ns);

				if (hazardPackingGroupEnumStr != null) {
					HazardPackingGroupEnum hazardPackingGroupEnum = HazardPackingGroupEnum.getEnum(hazardPackingGroupEnumStr);
					if (hazardPackingGroupEnum == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_PACKING_GROUP, null, hazardPackingGroupEnumStr);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_PACKING_GROUP, hazardPackingGroupEnum);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_HAZ_ID_UPPER, XmlUtil.getAttributeStringValue(hazElement, "haz-id-upper", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_SUBSTANCE_LOWER, XmlUtil.getAttributeStringValue(hazElement, "substance-lower", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_WEIGHT, XmlUtil.getAttributeDoubleValue(hazElement, "weight", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_PLANNER_REF, XmlUtil.getAttributeStringValue(hazElement, "planner-ref", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_QUANTITY, XmlUtil.getAttributeLongValue(hazElement, "qty", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_MOVE_METHOD, XmlUtil.getAttributeStringValue(hazElement, "move-method", ns));

				String secImdgCode1Id = XmlUtil.getAttributeStringValue(hazElement, "secondary-imo-1", ns);

				if (secImdgCode1Id != null) {
					ImdgClass secImdgCode1 = ImdgClass.getEnum(secImdgCode1Id);
					if (secImdgCode1 == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, secImdgCode1Id);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O1, secImdgCode1);
				}

				String secImdgCode2Id = XmlUtil.getAttributeStringValue(hazElement, "secondary-imo-2", ns);

				if (secImdgCode2Id != null) {
					ImdgClass secImdgCode2 = ImdgClass.getEnum(secImdgCode2Id);
					if (secImdgCode2 == null) {
						throw BizFailure.create(InventoryPropertyKeys.HAZITEM_UNKNOWN_IMDG_CODE, null, secImdgCode2Id);
					}
					hazVao.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O2, secImdgCode2);
				}

				hazVao.setFieldValue(InventoryField.HZRDI_DECK_RESTRICTIONS, XmlUtil.getAttributeStringValue(hazElement, "deck-restrictions", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_MARINE_POLLUTANTS, Boolean.valueOf(XmlUtil.getAttributeBooleanValue(hazElement, "marine-pollutants", false, ns)));
				hazVao.setFieldValue(InventoryField.HZRDI_DC_LG_REF, XmlUtil.getAttributeStringValue(hazElement, "dc-lg-ref", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, XmlUtil.getAttributeStringValue(hazElement, "emergency-telephone", ns));
				hazVao.setFieldValue(InventoryField.HZRDI_NOTES, XmlUtil.getAttributeStringValue(hazElement, "notes", ns));
				hazards.addHazardItem(hazVao);
			}
			inChanges.setFieldChange(RoadField.TRAN_HAZ, hazards);
		}
	}

	/**
	 * Builds one slot per child element, in child order, and always sets the placard field, even
	 * as an empty array when there are no children. A slot stays null when the child has no "text"
	 * attribute or the placard is unknown. The index still advances, so later slots keep their
	 * positions.
	 */
	public static void extractPlacardsDetails(Element inPlacardsElement, FieldChanges inChanges) {
		if (inPlacardsElement == null) {
			return;
		}
		Namespace ns = inPlacardsElement.getNamespace();

		List<Element> placardList = inPlacardsElement.getChildren();
		ValueHolder[] placardsVh = new ValueHolder[placardList.size()];
		Iterator iterPlacardsList = placardList.iterator();
		int i = 0;
		while (iterPlacardsList.hasNext()) {
			Element placardElement = (Element) iterPlacardsList.next();

			String placardTextId = XmlUtil.getAttributeStringValue(placardElement, "text", ns);
			if (placardTextId != null) {
				Placard placard = Placard.findPlacard(placardTextId);
				if (placard == null) {
					// An unknown placard only adds a SEVERE message and the loop continues.
					// Unknown hazard or damage codes, by contrast, throw.
					RoadBizUtil.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.ERRKEY_INVALID_PLACARD, placardTextId);
				} else {
					ValueObject vao = placard.getValueObject();
					placardsVh[i] = vao;
				}
			}
			i++;
		}
		inChanges.setFieldChange(RoadBizMetafield.T_TRAN_PLACARD_VAO, placardsVh);
	}

	/**
	 * Returns null, without saving, when the element is null or has no children. Otherwise every
	 * child becomes one damage item of the given equipment class.
	 */
	@Nullable
	public static UnitEquipDamages extractDamageDetails(Element inDamagesElement, final EquipClassEnum inEquipClass, FieldChanges inChanges) {
		if (inDamagesElement == null) {
			return null;
		}
		Namespace ns = inDamagesElement.getNamespace();

		List<Element> damageList = inDamagesElement.getChildren();
		if (!damageList.isEmpty()) {
			UnitEquipDamages damages = new UnitEquipDamages();
			Iterator itrDmgList = damageList.iterator();
			for (int i = 0; i < damageList.size(); i++) {
				Element damageElement = (Element) itrDmgList.next();
				UnitEquipDamageItem damageItem = new UnitEquipDamageItem();

				String dmgTypeId = XmlUtil.getAttributeStringValue(damageElement, "type", ns);
				if (dmgTypeId != null) {
					// The same type or component id can resolve differently for chassis and
					// containers, because the lookup is scoped by inEquipClass.
					EquipDamageType damageType = EquipDamageType.findEquipDamageType(dmgTypeId, inEquipClass);
					if (damageType == null) {
						throw BizFailure.create(InventoryPropertyKeys.INVALID_DAMAGE_TYPE, null, dmgTypeId);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_TYPE, damageType);
				}

				String componentId = XmlUtil.getAttributeStringValue(damageElement, "component-id", ns);
				if (componentId != null) {
					EqComponent component = EqComponent.findEqComponent(componentId, inEquipClass);
					if (component == null) {
						throw BizFailure.create(InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_COMPONENT, null, componentId);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_COMPONENT, component);
				}

				damageItem.setFieldValue(InventoryField.DMGITEM_LOCATION, XmlUtil.getAttributeStringValue(damageElement, "location", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_QUANTITY, XmlUtil.getAttributeLongValue(damageElement, "quantity", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_LENGTH, XmlUtil.getAttributeDoubleValue(damageElement, "length", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_WIDTH, XmlUtil.getAttributeDoubleValue(damageElement, "width", ns));
				damageItem.setFieldValue(InventoryField.DMGITEM_DEPTH, XmlUtil.getAttributeDoubleValue(damageElement, "depth", ns));

				String severityStr = XmlUtil.getAttributeStringValue(damageElement, "severity", ns);

				if (severityStr != null) {
					// The severity is upper-cased before lookup, so "minor" and "MINOR" are looked
					// up the same way. The error message still shows the value as sent.
					EqDamageSeverityEnum severityEnum = EqDamageSeverityEnum.getEnum(severityStr.toUpperCase());
					if (severityEnum == null) {
						throw BizFailure.create(InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_SEVERITY, null, severityStr);
					}
					damageItem.setFieldValue(InventoryField.DMGITEM_SEVERITY, severityEnum);
				}

				// Dates are interpreted in the time zone of the current thread's user, so the same
				// text can give different instants for different users.
				damageItem.setFieldValue(InventoryField.DMGITEM_REPORTED, XmlUtil.getAttributeDateValue(damageElement, "reported", ns, ContextHelper.getThreadUserTimezone()));
				damageItem.setFieldValue(InventoryField.DMGITEM_REPAIRED, XmlUtil.getAttributeDateValue(damageElement, "repaired", ns, ContextHelper.getThreadUserTimezone()));
				damageItem.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, XmlUtil.getAttributeStringValue(damageElement, "description", ns));
				damages.addDamageItem(damageItem);
			}

			// Saving happens only after every item has parsed, so a BizFailure on any item leaves
			// nothing saved here. On success the damages are persisted before they are returned,
			// even though callers only place them in a field change.
			HibernateApi.getInstance().save(damages);
			return damages;
		}
		return null;
	}

	public static void extractChassisDamageDetails(Element inDamagesElement, FieldChanges inChanges) {
		if (inDamagesElement != null) {
			// A present but empty damages element still sets TRAN_CHS_DMG, with a null value. Only
			// a null element leaves the field untouched.
			inChanges.setFieldChange(RoadField.TRAN_CHS_DMG, extractDamageDetails(inDamagesElement, EquipClassEnum.CHASSIS, inChanges));
		}
	}

	public static void extractContainerDamageDetails(Element inDamagesElement, FieldChanges inChanges) {
		if (inDamagesElement != null) {
			// A present but empty damages element still sets TRAN_CTR_DMG, with a null value. Only
			// a null element leaves the field untouched.
			inChanges.setFieldChange(RoadField.TRAN_CTR_DMG, extractDamageDetails(inDamagesElement, EquipClassEnum.CONTAINER, inChanges));
		}
	}

	/**
	 * Reads the "bundles" child, if present, into one value object per child. inETran must not be
	 * null because its namespace is read before any check. When "bundles" is absent or has no
	 * children, no bundle field change is set.
	 */
	public static void extractBundles(Element inETran, final TransactionClassEnum inTransactionClass, FieldChanges inChanges) {
		Namespace ns = inETran.getNamespace();

		Element eBundles = inETran.getChild("bundles", ns);

		if (eBundles != null) {
			List<Element> bundleList = eBundles.getChildren();
			if (!bundleList.isEmpty()) {
				ValueHolder[] bundlesValueHolder = new ValueObject[bundleList.size()];
				Iterator itrBundleList = bundleList.iterator();
				for (int i = 0; i < bundleList.size(); i++) {
					Element bundleElement = (Element) itrBundleList.next();
					ValueObject bundleVao = new TruckTransactionBundle().getValueObject();
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_NBR, XmlUtil.getAttributeStringValue(bundleElement, "bundle-nbr", ns));

					final String bundleEqTypeId = XmlUtil.getAttributeStringValue(bundleElement, "eq-type", ns);
					EquipType eqType = null;
					if (bundleEqTypeId != null) {
						eqType = EquipType.findEquipType(bundleEqTypeId);
						if (eqType == null) {
							throw BizFailure.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, bundleEqTypeId);
						}
						bundleVao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, eqType);
					}
					// Damage types and components are looked up per equipment class. A bundle with
					// no eq-type, or any non-chassis type, is treated as a container.
					EquipClassEnum eqClassEnum = null;
					if (eqType != null && eqType.isChassis()) {
						eqClassEnum = EquipClassEnum.CHASSIS;
					} else  {
						eqClassEnum = EquipClassEnum.CONTAINER;
					}

					// A bundle without a "damages" child gets a null damage value. Otherwise its
					// damages are saved per bundle, so when a later bundle throws, the damages of
					// earlier bundles stay saved.
					bundleVao.setFieldValue(RoadField.TRANBUNDLE_DMG, extractDamageDetails(bundleElement.getChild("damages"), eqClassEnum, inChanges));

					bundlesValueHolder[i] = bundleVao;
				}

				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_BNDLE_VAO, bundlesValueHolder);
			}
		}
	}

}
