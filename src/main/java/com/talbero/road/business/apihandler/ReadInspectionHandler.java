/*
 * Reads stored road inspections and writes them as XML into a gate API response. executeInternal
 * gathers inspections in one of two ways: for one equipment id from the request, or for the
 * container numbers of the active transactions of a truck visit matched from the truck's details.
 * Each inspection goes through createInspectionElement into one inspection element, and all of
 * these sit under a single inspections element. populateInspectionElement builds the nested
 * equipment subtree, reading most values through setOptionalAttribute, which fetches a metafield
 * value from any entity. It uses populateDamages to write damage items in one format, both for the
 * inspection's equipment and for each of its bundles.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.Bundle;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadInspectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class is used for reading inspection information entered via WS_API or built via a trucking
 * visit. Can read by equipments eqid (or) by the truck's created truck visit's active gate
 * transactions en-eqid's.
 */

public class ReadInspectionHandler extends BaseGateApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReadInspectionHandler.class);

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    /**
     * When the request has both equipment and truck children, only equipment is used. With
     * neither, the list stays empty and the response still gets an empty inspections element.
     */
    @Override
    public void executeInternal(UserContext inUserContext,
                                MessageCollector inOutMessageCollector,
                                Element inEReadInspection,
                                Element inOutEResponse,
                                List<Element> inOutAdditionalResponses,
                                Long inWslogGkey) throws BizViolation {
        final Namespace ns = inEReadInspection.getNamespace();
        final Element eTruck = inEReadInspection.getChild("truck");
        final Element eEquipment = inEReadInspection.getChild("equipment");
        List<RoadInspection> inspections = new ArrayList<RoadInspection>();

        if (eEquipment != null) {
            final String eqId = XmlUtil.getRequiredAttributeStringValue(eEquipment, "eqid", ns);
            // age-mins is read from the request element itself, not from the equipment child, and
            // is passed on even when absent; only the equipment path uses it.
            final Long ageMins = XmlUtil.getAttributeLongValue(inEReadInspection, "age-mins", ns);
            RoadInspection inspection = RoadInspectionUtil.readInspection(eqId, ageMins);
            // An equipment id with no matching inspection adds nothing, so the response lists only
            // found records.
            if(inspection!= null)
            {
                inspections.add(inspection);
            }
        } else if (eTruck != null) {
            // The truck's id and license-nbr are read as required attributes, while tag-id and
            // trucking-co-id are optional and may reach the search as null.
            final String truckId = XmlUtil.getRequiredAttributeStringValue(eTruck, "id", ns);
            final String truckTagId = XmlUtil.getAttributeStringValue(eTruck, "tag-id", ns);
            final String truckLicenseNbr = XmlUtil.getRequiredAttributeStringValue(eTruck, "license-nbr", ns);
            final String truckingCoId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);
            // The search leaves every other criterion null and restricts matches to visits in the
            // ACTIVE_COMPLETE status group.
            final TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisit(null,
                    null,
                    truckId,
                    truckingCoId,
                    null,
                    truckTagId,
                    truckLicenseNbr,
                    null,
                    null,
                    null,
                    null,
                    null,
                    TruckVisitStatusGroupEnum.ACTIVE_COMPLETE,
                    false);

            // No matching visit leaves the list empty, which gives an empty inspections element.
            if (tvdtls != null) {
                for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                    //get an equipment.
                    final String eqId = tran.getTranCtrNbr();
                    if (StringUtils.isNotBlank(eqId)) {
                        //populate.
                        final Long ageMins = 999999L;
                        RoadInspection inspection = RoadInspectionUtil.readInspection(eqId, ageMins);
                        if(inspection != null)
                        {
                            inspections.add(inspection);
                        }
                    }
                }
            }
        }
        // The inspections element is attached before it is filled. Because JDOM holds it by
        // reference, inspections added in the loop still appear in the response, in the order they
        // were collected.
        final Element eInspections = new Element("inspections");
        inOutEResponse.addContent(eInspections);
        for (RoadInspection inspection : inspections) {
            //Build the response.
            final Element eInspection = createInspectionElement(inspection);
            eInspections.addContent(eInspection);
        }
    }

    /**
     * Wraps populateInspectionElement around a new inspection element that has no namespace, so
     * the attributes it writes carry no namespace either.
     */
    public static Element createInspectionElement(RoadInspection inInsp) {
        Element eInspection = new Element("inspection");
        populateInspectionElement(inInsp, eInspection);
        return eInspection;
    }

    /**
     * Appends to the given element in this order: an optional lane-id, the equipment subtree, and
     * a truck element only when the inspection has a non-blank license. Under equipment, the
     * seals, oog, reefer-details, accessory, unit-flex-fields, placards, damages and bundles
     * children are always created, even when none of their attributes or items are set. Attributes
     * set directly through XmlUtil use the namespace of inEInspection, while newly created child
     * elements carry no namespace.
     */
    public static void populateInspectionElement(RoadInspection inInsp, Element inEInspection) {
        final Namespace ns = inEInspection.getNamespace();

        XmlUtil.setOptionalAttribute(inEInspection, "has-trouble", inInsp.getInspHadTrouble(), ns);

        // lane-id is written as a child element holding the lane's id as text, not as an
        // attribute, and only when the inspection has a lane.
        if(inInsp.getInspLane() != null){
            Element eLaneId = new Element("lane-id");
            inEInspection.addContent(eLaneId);
            eLaneId.setText(inInsp.getInspLane().getLaneId());
        }

        final Element eEquipment = new Element("equipment");
        inEInspection.addContent(eEquipment);

        // Each call reads the named RoadField through the entity's metafield accessor and leaves
        // the skipping of absent values to XmlUtil.setOptionalAttribute.
        setOptionalAttribute(eEquipment, "eqid", inInsp, RoadField.INSP_EQ_ID);
        setOptionalAttribute(eEquipment, "type", inInsp, RoadField.INSP_EQTYP_ID);
        setOptionalAttribute(eEquipment, "notes", inInsp, RoadField.INSP_NOTES);
        setOptionalAttribute(eEquipment, "line-id", inInsp, RoadField.INSP_LINE_OP);
        setOptionalAttribute(eEquipment, "truck-position", inInsp, RoadField.INSP_POS_ON_TRUCK);
        setOptionalAttribute(eEquipment, "is-rot", inInsp, RoadField.INSP_REMAIN_ON_TRUCK);
        setOptionalAttribute(eEquipment, "door-direction", inInsp, RoadField.INSP_DOOR_DIRECTION);
        setOptionalAttribute(eEquipment, "csc-date", inInsp, RoadField.INSP_CSC_DATE);
        setOptionalAttribute(eEquipment, "csc-mnf-date", inInsp, RoadField.INSP_CSC_MNF_DATE);
        setOptionalAttribute(eEquipment, "tare-weight", inInsp, RoadField.INSP_TARE_WT);
        setOptionalAttribute(eEquipment, "safe-weight", inInsp, RoadField.INSP_SAFE_WT);
        setOptionalAttribute(eEquipment, "tank-rails", inInsp, RoadField.INSP_TANK_RAILS);
        setOptionalAttribute(eEquipment, "material", inInsp, RoadField.INSP_EQ_MATERIAL);
        // These values come through getters on related objects rather than the metafield path.
        // Each is null-checked before its id or value is read, and the attribute is left out when
        // it is unset.
        if (inInsp.getInspEqGrade() != null) {
            XmlUtil.setAttribute(eEquipment, "grade", inInsp.getInspEqGrade(), ns);
        }
        if (inInsp.getInspEqFtr() != null) {
            XmlUtil.setAttribute(eEquipment, "feature", inInsp.getInspEqFtr().getEqftrId(), ns);
        }
        if (inInsp.getInspMnrStatus() != null) {
            XmlUtil.setAttribute(eEquipment, "mnr-status", inInsp.getInspMnrStatus().getMnrstatId(), ns);
        }
        final Element eSeals = new Element("seals");
        eEquipment.addContent(eSeals);

        setOptionalAttribute(eSeals, "seal-1", inInsp, RoadField.INSP_SEAL_NBR1);
        setOptionalAttribute(eSeals, "seal-2", inInsp, RoadField.INSP_SEAL_NBR2);
        setOptionalAttribute(eSeals, "seal-3", inInsp, RoadField.INSP_SEAL_NBR3);
        setOptionalAttribute(eSeals, "seal-4", inInsp, RoadField.INSP_SEAL_NBR4);
        setOptionalAttribute(eSeals, "seal-5", inInsp, RoadField.INSP_SEAL_NBR5);

        final Element eOog = new Element("oog");
        eEquipment.addContent(eOog);

        setOptionalAttribute(eOog, "is-oog", inInsp, RoadField.INSP_IS_OOG);
        setOptionalAttribute(eOog, "oog-front", inInsp, RoadField.INSP_OOG_FRONT);
        setOptionalAttribute(eOog, "oog-back", inInsp, RoadField.INSP_OOG_BACK);
        setOptionalAttribute(eOog, "oog-left", inInsp, RoadField.INSP_OOG_LEFT);
        setOptionalAttribute(eOog, "oog-right", inInsp, RoadField.INSP_OOG_RIGHT);
        setOptionalAttribute(eOog, "oog-top", inInsp, RoadField.INSP_OOG_TOP);

        final Element eReefer = new Element("reefer-details");
        eEquipment.addContent(eReefer);

        setOptionalAttribute(eReefer, "is-dry", inInsp, RoadField.INSP_IS_DRY);
        setOptionalAttribute(eReefer, "temp-observed", inInsp, RoadField.INSP_TEMP_OBSERVED);
        setOptionalAttribute(eReefer, "temp-setting", inInsp, RoadField.INSP_TEMP_SETTING);
        setOptionalAttribute(eReefer, "temp-required", inInsp, RoadField.INSP_TEMP_REQUIRED);

        final Element eVent = new Element("vent-details");
        // vent-details sits inside reefer-details, not directly under equipment.
        eReefer.addContent(eVent);

        setOptionalAttribute(eVent, "vent-setting", inInsp, RoadField.INSP_VENT_SETTING);
        if (inInsp.getInspVentUnit() != null) {
            XmlUtil.setAttribute(eVent, "unit", inInsp.getInspVentUnit().getKey(), ns);
        }


        final Element eAccessory = new Element("accessory");
        eEquipment.addContent(eAccessory);

        // The accessory element describes the genset: its eqid is the genset id and its type is
        // the id of the genset's equipment type.
        setOptionalAttribute(eAccessory, "eqid", inInsp, RoadField.INSP_GENSET_ID);
        if (inInsp.getInspGensetType() != null) {
            XmlUtil.setAttribute(eAccessory, "type", inInsp.getInspGensetType().getEqtypId(), ns);
        }


        final Element eUnitFlexFields = new Element("unit-flex-fields");
        eEquipment.addContent(eUnitFlexFields);

        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-1", inInsp, RoadField.INSP_UNIT_FLEX_STRING01);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-2", inInsp, RoadField.INSP_UNIT_FLEX_STRING02);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-3", inInsp, RoadField.INSP_UNIT_FLEX_STRING03);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-4", inInsp, RoadField.INSP_UNIT_FLEX_STRING04);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-5", inInsp, RoadField.INSP_UNIT_FLEX_STRING05);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-6", inInsp, RoadField.INSP_UNIT_FLEX_STRING06);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-7", inInsp, RoadField.INSP_UNIT_FLEX_STRING07);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-8", inInsp, RoadField.INSP_UNIT_FLEX_STRING08);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-9", inInsp, RoadField.INSP_UNIT_FLEX_STRING09);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-10", inInsp, RoadField.INSP_UNIT_FLEX_STRING10);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-11", inInsp, RoadField.INSP_UNIT_FLEX_STRING11);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-12", inInsp, RoadField.INSP_UNIT_FLEX_STRING12);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-13", inInsp, RoadField.INSP_UNIT_FLEX_STRING13);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-14", inInsp, RoadField.INSP_UNIT_FLEX_STRING14);
        setOptionalAttribute(eUnitFlexFields, "unit-flex-string-15", inInsp, RoadField.INSP_UNIT_FLEX_STRING15);

        final Element ePlacards = new Element("placards");
        eEquipment.addContent(ePlacards);
        setOptionalAttribute(ePlacards, "is-placarded", inInsp, RoadField.INSP_IS_PLACARDED);
        setOptionalAttribute(ePlacards, "is-placarded-ok", inInsp, RoadField.INSP_IS_PLACARDED_OK);
        // Each placard becomes one placard child with a text attribute, in the set's iteration
        // order. A null set leaves placards without children.
        Set<Placard> placards = inInsp.getInspPlacards();
        if (placards != null) {
            for (Placard placard : placards) {
                Element ePlacard = new Element("placard");
                ePlacards.addContent(ePlacard);
                setOptionalAttribute(ePlacard, "text", placard, InventoryField.PLACARD_TEXT);
            }
        }

        final Element eDamages = new Element("damages");
        eEquipment.addContent(eDamages);
        if (inInsp.getInspDamageSeverity() != null) {
            XmlUtil.setAttribute(eDamages, "severity", inInsp.getInspDamageSeverity().getKey(), ns);
        }

        setOptionalAttribute(eDamages, "severity", inInsp, RoadField.INSP_DAMAGE_SEVERITY);
        // The inspection's own damage items are written here in the same format used below for
        // each bundle's damages.
        populateDamages(inInsp.getInspDamages(), eDamages);

        Element eBundles = new Element("bundles");
        eEquipment.addContent(eBundles);
        // Each bundle gets a bundle-nbr, an eq-type and its own damages child. eq-type comes from
        // the Equipment record found by the bundle's eq id; when none is found, the inspection's
        // own equipment type id is written instead.
        Set<Bundle> bundles = inInsp.getInspBundles();
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                Element eBundle = new Element("bundle");
                eBundles.addContent(eBundle);
                setOptionalAttribute(eBundle, "bundle-nbr", bundle, RoadField.BNDL_EQ_ID);
                String bndlEqId = bundle.getBndlEqId();
                Equipment eq = Equipment.findEquipment(bndlEqId);
                if (eq != null) {
                    XmlUtil.setAttribute(eBundle, "eq-type", eq.getEqEquipType().getEqtypId(), ns);
                } else {
                    XmlUtil.setAttribute(eBundle, "eq-type", inInsp.getInspEqtypId(), ns);
                }
                Element eBndlDamages = new Element("damages");
                eBundle.addContent(eBndlDamages);
                populateDamages(bundle.getBndlDmg(), eBndlDamages);
            }
        }
        // The truck element comes after equipment and only for a non-blank license, so an empty or
        // whitespace-only license produces no truck element.
        if (StringUtils.isNotBlank(inInsp.getInspLicense())) {
            final Element eTruck = new Element("truck");
            inEInspection.addContent(eTruck);
            XmlUtil.setAttribute(eTruck, "license-nbr", inInsp.getInspLicense(), ns);
        }
    }


    /**
     * Writes one damage element per item, in the iterator's order, and a null damages object
     * leaves the target element empty. Severity uses the severity's key, while type and
     * component-id use the ids of the related type and component. Each of these is written only
     * when its related value is set. The namespace comes from the newly created damage element,
     * which has none.
     */
    private static void populateDamages(UnitEquipDamages inDamages, Element inEDamages) {
        if (inDamages != null) {
            Iterator<UnitEquipDamageItem> itr = inDamages.getDamageItemsIterator();
            UnitEquipDamageItem dmgitm;
            while (itr.hasNext()) {
                dmgitm = itr.next();
                Element eDamage = new Element("damage");
                Namespace ns = eDamage.getNamespace();
                inEDamages.addContent(eDamage);
                if (dmgitm.getDmgitemSeverity() != null) {
                    XmlUtil.setAttribute(eDamage, "severity", dmgitm.getDmgitemSeverity().getKey(), ns);
                }
                if (dmgitm.getDmgitemType() != null) {
                    XmlUtil.setAttribute(eDamage, "type", dmgitm.getDmgitemType().getEqdmgtypId(), ns);
                }
                if (dmgitm.getDmgitemComponent() != null) {
                    XmlUtil.setAttribute(eDamage, "component-id", dmgitm.getDmgitemComponent().getEqcmpId(), ns);
                }
            }
        }
    }

    /**
     * Accepts any HibernatingEntity, so the same helper serves inspections, placards and bundles.
     * The value is fetched by metafield id and written in the target element's namespace.
     */
    private static void setOptionalAttribute(Element inElement, String inAttributeName, HibernatingEntity inInsp, MetafieldId inFieldId) {
        XmlUtil.setOptionalAttribute(inElement, inAttributeName, inInsp.getFieldValue(inFieldId), inElement.getNamespace());
    }

}
