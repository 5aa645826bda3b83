/*
 * Turns an inspection request into a new RoadInspection record. The equipment id and the lane from
 * the gate position are used to create it, and its key is written back in an inspection element of
 * the response. Truck, equipment, seal, out-of-gauge, reefer, accessory, flex, placard, damage and
 * bundle details are then copied onto it from optional child elements and attributes. Top-level
 * attributes go through setFieldIfNotNull, so absent ones cause no write. Grouped sections that
 * are present are written field by field, including null values. Equipment and bundle damage lists
 * are both built by parseDamages.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.Bundle;
import com.talbero.road.business.model.RoadInspection;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Gate API handler that records one inspection per request; unlike RecordScanHandler it does not
 * open its own transactions.
 */
public class RecordInspectionHandler extends BaseGateApiHandler {

	/**
	 * The inspection is created first because every later step writes to it or, for bundles, links
	 * to it; each optional section is handled only when its element is present.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inERecordInspection, Element inOutEResponse,
								List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation{

		Namespace ns = inERecordInspection.getNamespace();

		// The gate position is optional here: when extraction yields null, the inspection is
		// created with a null lane.
		TruckGatePosition trkGatePos = TruckGatePosition.extractFromXml(inERecordInspection);
		Lane inspectionLane = (trkGatePos != null ? trkGatePos.getLane() : null);

		Element eEquipment = inERecordInspection.getChild("equipment");
		// The equipment id is read as a required attribute, and it is the only identity handed to
		// createInspection.
		String eqId = XmlUtil.getRequiredAttributeStringValue(eEquipment, "eqid", ns);

		// Create the inspection
		RoadInspection inspection = RoadInspection.createInspection(eqId, inspectionLane);
		// Send back a response with the new inspection's gkey
		Element eInspection = new Element("inspection");
		inOutEResponse.addContent(eInspection);
		// The returned key is the inspection's gkey, which lets the caller refer to this record in
		// later requests.
		XmlUtil.setAttribute(eInspection, "key", inspection.getInspGkey(), eInspection.getNamespace());

		Element eTruck = inERecordInspection.getChild("truck", ns);
		// Set truck-level information
		setFieldIfNotNull(inspection, RoadField.INSP_LICENSE, XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns));
		// has-trouble is read from the request root, not from the truck or equipment element.
		setFieldIfNotNull(inspection, RoadField.INSP_HAD_TROUBLE, XmlUtil.getAttributeBooleanValue(inERecordInspection, "has-trouble", ns));
		// Set equipment-level information
		setFieldIfNotNull(inspection, RoadField.INSP_EQTYP_ID, XmlUtil.getAttributeStringValue(eEquipment, "type", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_NOTES, XmlUtil.getAttributeStringValue(eEquipment, "notes", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_LINE_OP, XmlUtil.getAttributeStringValue(eEquipment, "line-id", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_POS_ON_TRUCK, XmlUtil.getAttributeIntegerValue(eEquipment, "truck-position", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_REMAIN_ON_TRUCK, XmlUtil.getAttributeBooleanValue(eEquipment, "is-rot", ns));
		// The stored value is whatever getEnum returns for the attribute string, and a null result
		// causes no write.
		setFieldIfNotNull(inspection, RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(eEquipment, "door-direction", ns)));
		// csc-date is stored as the raw string, while csc-mnf-date on the next line is parsed as a
		// date in the thread user context's time zone.
		setFieldIfNotNull(inspection, RoadField.INSP_CSC_DATE, XmlUtil.getAttributeStringValue(eEquipment, "csc-date", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_CSC_MNF_DATE, XmlUtil.getAttributeDateValue(eEquipment, "csc-mnf-date", ns, ContextHelper.getThreadUserContext().getTimeZone()));
		setFieldIfNotNull(inspection, RoadField.INSP_TARE_WT, XmlUtil.getAttributeDoubleValue(eEquipment, "tare-weight", ns));
		setFieldIfNotNull(inspection, RoadField.INSP_SAFE_WT, XmlUtil.getAttributeDoubleValue(eEquipment, "safe-weight", ns));

		// The enum-typed fields convert through getEnum, and the reference fields below through
		// find lookups; a null from either leaves the field unwritten.
		setFieldIfNotNull(inspection, RoadField.INSP_TANK_RAILS, TankRailTypeEnum.getEnum(XmlUtil.getAttributeStringValue(eEquipment, "tank-rails", ns)));
		setFieldIfNotNull(inspection, RoadField.INSP_EQ_MATERIAL, EquipMaterialEnum.getEnum(XmlUtil.getAttributeStringValue(eEquipment, "material", ns)));
		setFieldIfNotNull(inspection, RoadField.INSP_EQ_GRADE, EquipGrade.findEquipGrade(XmlUtil.getAttributeStringValue(eEquipment, "grade", ns)));
		setFieldIfNotNull(inspection, RoadField.INSP_EQ_FTR, EquipFeature.findEquipFeature(XmlUtil.getAttributeStringValue(eEquipment, "feature", ns)));
		setFieldIfNotNull(inspection, RoadField.INSP_MNR_STATUS, MnrStatus.findMnrStatus(XmlUtil.getAttributeStringValue(eEquipment, "mnr-status", ns)));

		Element eSeals = eEquipment.getChild("seals");
		if (eSeals != null) {
			// Seal numbers are written without a null check, so a seals element carrying only
			// seal-1 still passes null for seals 2 to 5.
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, XmlUtil.getAttributeStringValue(eSeals, "seal-1", ns));
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR2, XmlUtil.getAttributeStringValue(eSeals, "seal-2", ns));
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR3, XmlUtil.getAttributeStringValue(eSeals, "seal-3", ns));
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR4, XmlUtil.getAttributeStringValue(eSeals, "seal-4", ns));
			inspection.setFieldValue(RoadField.INSP_SEAL_NBR5, XmlUtil.getAttributeStringValue(eSeals, "seal-5", ns));
		}

		Element eOog = eEquipment.getChild("oog", ns);
		if (eOog != null) {
			// Out-of-gauge values are written as read, so any omitted side is set to null rather
			// than left alone.
			inspection.setFieldValue(RoadField.INSP_IS_OOG, XmlUtil.getAttributeBooleanValue(eOog, "is-oog", ns));
			inspection.setFieldValue(RoadField.INSP_OOG_BACK, XmlUtil.getAttributeDoubleValue(eOog, "oog-back", ns));
			inspection.setFieldValue(RoadField.INSP_OOG_FRONT, XmlUtil.getAttributeDoubleValue(eOog, "oog-front", ns));
			inspection.setFieldValue(RoadField.INSP_OOG_LEFT, XmlUtil.getAttributeDoubleValue(eOog, "oog-left", ns));
			inspection.setFieldValue(RoadField.INSP_OOG_RIGHT, XmlUtil.getAttributeDoubleValue(eOog, "oog-right", ns));
			inspection.setFieldValue(RoadField.INSP_OOG_TOP, XmlUtil.getAttributeDoubleValue(eOog, "oog-top", ns));
		}

		Element eReefer = eEquipment.getChild("reefer-details", ns);
		if (eReefer != null) {
			inspection.setFieldValue(RoadField.INSP_IS_DRY, XmlUtil.getAttributeBooleanValue(eReefer, "is-dry", ns));
			// The temperatures come from child element text via getElementDoubleValue, whereas
			// is-dry is an attribute.
			inspection.setFieldValue(RoadField.INSP_TEMP_OBSERVED, XmlUtil.getElementDoubleValue(eReefer, "temp-observed"));
			inspection.setFieldValue(RoadField.INSP_TEMP_SETTING, XmlUtil.getElementDoubleValue(eReefer, "temp-setting"));
			inspection.setFieldValue(RoadField.INSP_TEMP_REQUIRED, XmlUtil.getElementDoubleValue(eReefer, "temp-required"));

			Element eVentDetails = eReefer.getChild("vent-details", ns);
			if (eVentDetails != null) {
				inspection.setFieldValue(RoadField.INSP_VENT_SETTING, XmlUtil.getElementDoubleValue(eVentDetails, "vent-setting"));
				// The vent unit is a required attribute, so a vent-details element must carry it
				// even though vent-setting is optional element text.
				inspection.setFieldValue(RoadField.INSP_VENT_UNIT, VentUnitEnum.getEnum(XmlUtil.getRequiredAttributeStringValue(eVentDetails, "unit", ns)));
			}
		}
		//accessory
		Element eAcc = eEquipment.getChild("accessory");
		if(eAcc!=null){
			inspection.setFieldValue(RoadField.INSP_GENSET_ID, XmlUtil.getAttributeStringValue(eAcc, "eqid", ns));
			String accTypeId = XmlUtil.getAttributeStringValue(eAcc, "type", ns);
			// The type lookup runs only when the attribute is present, and an unknown type id also
			// yields null.
			EquipType eqtyp = (accTypeId != null ? EquipType.findEquipType(accTypeId) : null);
			// The genset type field holds the equipment type's gkey, not the EquipType object.
			inspection.setFieldValue(RoadField.INSP_GENSET_TYPE, (eqtyp != null ? eqtyp.getEqtypGkey() : null));
		}

		Element eUnitFlexFields = eEquipment.getChild("unit-flex-fields", ns);
		if (eUnitFlexFields != null) {
			// Each flex string is written even when absent, so a present unit-flex-fields element
			// can set all fifteen fields, some to null.
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING01, eUnitFlexFields, "unit-flex-string-1");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING02, eUnitFlexFields, "unit-flex-string-2");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING03, eUnitFlexFields, "unit-flex-string-3");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING04, eUnitFlexFields, "unit-flex-string-4");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING05, eUnitFlexFields, "unit-flex-string-5");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING06, eUnitFlexFields, "unit-flex-string-6");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING07, eUnitFlexFields, "unit-flex-string-7");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING08, eUnitFlexFields, "unit-flex-string-8");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING09, eUnitFlexFields, "unit-flex-string-9");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING10, eUnitFlexFields, "unit-flex-string-10");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING11, eUnitFlexFields, "unit-flex-string-11");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING12, eUnitFlexFields, "unit-flex-string-12");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING13, eUnitFlexFields, "unit-flex-string-13");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING14, eUnitFlexFields, "unit-flex-string-14");
			setInspectionFlexField(inspection, RoadField.INSP_UNIT_FLEX_STRING15, eUnitFlexFields, "unit-flex-string-15");
		}

		Element ePlacards = eEquipment.getChild("placards");
		if (ePlacards != null) {
			setFieldIfNotNull(inspection, RoadField.INSP_IS_PLACARDED, XmlUtil.getAttributeBooleanValue(ePlacards, "is-placarded", ns));
			setFieldIfNotNull(inspection, RoadField.INSP_IS_PLACARDED_OK, XmlUtil.getAttributeBooleanValue(ePlacards, "is-placarded-ok", ns));

			List<Placard> placards = new ArrayList<Placard>();
			// getChildren returns a raw list, hence the unchecked cast allowed by the method's
			// suppression.
			List<Element> ePlacardList = (List<Element>)ePlacards.getChildren("placard");
			for (Element ePlacard : ePlacardList) {
				String placardText = XmlUtil.getAttributeStringValue(ePlacard, "text", ns);
				// A placard text with a known match reuses it; otherwise a new placard is created
				// with the text as both of its first two arguments and 0.00 as the third.
				Placard placard = Placard.findPlacard(placardText);
				if (placard != null)
					placards.add(placard);
				else {
					placards.add(Placard.createPlacard(placardText, placardText, 0.00));
				}
			}
			// Called even when the placards element has no placard children, in which case an
			// empty list is attached.
			inspection.attachPlacards(placards);
		}

		// Deal with damages
		Element eDamages = eEquipment.getChild("damages", ns);
		if (eDamages != null) {
			// Parse overall severity
			String overallSeverityId = XmlUtil.getAttributeStringValue(eDamages, "severity", ns);
			// The overall severity is written unconditionally, so a damages element without a
			// severity attribute stores whatever getEnum returns for null.
			EqDamageSeverityEnum overallSeverity = EqDamageSeverityEnum.getEnum(overallSeverityId);
			inspection.setFieldValue(RoadField.INSP_DAMAGE_SEVERITY, overallSeverity);

			// Parse damages
			UnitEquipDamages damages = parseDamages(eDamages);
			inspection.attachDamages(damages, true);
		}

		// Deal with bundles
		Element eBundles = eEquipment.getChild("bundles");
		if (eBundles != null) {
			// The equipment class is taken from the inspection's equipment type and is null when
			// it has none; it is passed to every bundle's damages.
			EquipClassEnum eqClass = (inspection.getInspEqType() == null ? null : inspection.getInspEqType().getEqtypClass());
			List<Element> eBundleList = (List<Element>)eBundles.getChildren("bundle");
			for (Element eBundle : eBundleList) {
				String bundleId = eBundle.getAttributeValue("bundle-nbr");
				// Bundle elements without a bundle-nbr attribute are skipped without any message.
				if (bundleId != null) {
					// Find or create the bundle
					Bundle bundle = Bundle.findOrCreateBundle(bundleId, inspection, null);
					// The bundle is saved before its damages are attached.
					Roastery.getHibernateApi().saveOrUpdate(bundle);

					// Deal with bundle damages
					Element eBundleDamages = eBundle.getChild("damages");
					if (eBundleDamages != null) {
						UnitEquipDamages bundleDamages = parseDamages(eBundleDamages);
						// Bundle damages are parsed the same way as equipment damages but attached
						// with the inspection's equipment class.
						bundle.attachDamages(bundleDamages, eqClass);
					}
				}
			}
		}
	}

	/**
	 * Builds a damage collection from damage children: each one becomes a single item whose type
	 * and component are found or created from their ids, using the id for both of the first two
	 * arguments and always under the container class, whatever the inspection's equipment class.
	 * Each item is stamped with the current time when it is parsed. An element with no damage
	 * children gives an empty collection, and a null element gives null.
	 */
	private static UnitEquipDamages parseDamages(Element inEDamages) {
		UnitEquipDamages damages = null;
		if (inEDamages != null) {
			damages = new UnitEquipDamages();
			@SuppressWarnings("unchecked")
			List<Element> eDamageList = (List<Element>)inEDamages.getChildren("damage");
			for (Element eDamage : eDamageList) {
				String dmgTypeId = eDamage.getAttributeValue("type");
				// The type id is looked up under CONTAINER even for bundle damages; a new damage
				// type is created when none matches.
				EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(dmgTypeId, dmgTypeId, EquipClassEnum.CONTAINER);
				String dmgCmpId = eDamage.getAttributeValue("component-id");
				EqComponent dmgComp = EqComponent.findOrCreateEqComponent(dmgCmpId, dmgCmpId, EquipClassEnum.CONTAINER);
				String severityId = eDamage.getAttributeValue("severity");
				// The severity can come back as null, and it is passed into the damage item
				// unchanged.
				EqDamageSeverityEnum dmgSevr = EqDamageSeverityEnum.getEnum(severityId);
				damages.addDamageItem(dmgType, dmgComp, dmgSevr, TimeUtils.getCurrentTime(), null);
			}
		}
		return damages;
	}

	/**
	 * Skips the write for a null value, so an absent attribute causes no setFieldValue call at
	 * all, while a present but empty string is still written.
	 */
	private static void setFieldIfNotNull(RoadInspection inInspection, MetafieldId inFieldId, Object inValue){
		if(inValue!=null){
			inInspection.setFieldValue(inFieldId, inValue);
		}
	}

	/**
	 * Reads the attribute in the holder's own namespace and writes it even when null, unlike
	 * setFieldIfNotNull.
	 */
	private static void setInspectionFlexField(RoadInspection inInsp, MetafieldId inMfid, Element inEFlexFieldHolder, String inFieldXmlTag) {
		Namespace ns = inEFlexFieldHolder.getNamespace();
		String ffValue = XmlUtil.getAttributeStringValue(inEFlexFieldHolder, inFieldXmlTag, ns);
		inInsp.setFieldValue(inMfid, ffValue);
	}

	/**
	 * This definition allows for the handler itself to manage transactions. This is normally not a desired
	 * behavior but certain operations might require it. Pay VERY close attention when using it and beware of
	 * your programmatically induced recursive calls.
	 *
	 * @return true if the execution of this handler is self managed.
	 */
	@Override
	public boolean isSelfManagedTransactionHandler() {
		// Not self-managed, so none of the work above, including the bundle save, opens its own
		// PersistenceTemplate transaction.
		return false;
	}

	private static final Logger LOGGER = Logger.getLogger(RecordInspectionHandler.class);
}
