package com.talbero.road.business.apihandler;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.snx.AbstractReflectingHydratingXmlExporter;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.EntityMode;
import org.hibernate.metadata.ClassMetadata;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.springframework.util.StringUtils;

/**
 * Static helpers that read gate API request XML into field changes, and write transaction and gate
 * stage elements for responses.
 */
public class GateApiXmlUtil implements GateApiConstants {
    /**
     * Copies vent-required, vent-setting and the vent unit into the reefer value object. Unlike
     * the transaction fields, these are set even when the read returns null.
     */
    public static void extractVentDetails(Element inVDElem, ValueObject inReeferVO) {
        // If there is no matching element, we cannot extract any attribute,
        // so just return.
        if (inVDElem == null) {
            return;
        }

        // Extract and save the reefer related attribute information.
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_REQUIRED, XmlUtil.getElementDoubleValue(inVDElem, "vent-required"));
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_SETTING, XmlUtil.getElementDoubleValue(inVDElem, "vent-setting"));
        String ventUnit = XmlUtil.getAttributeStringValue(inVDElem, "unit", inVDElem.getNamespace());
        inReeferVO.setFieldValue(RoadField.TRAN_VENT_UNIT, VentUnitEnum.getEnum(ventUnit));
    }

    public static void extractTransactionDetails(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges,
                                                 TruckVisitDetails inTvdtls, TruckTransaction inTran) throws BizViolation {
        Namespace ns = inETran.getNamespace();

        String ctrId = XmlUtil.getAttributeStringValue(inETran, "eqid", ns);
        setEquipmentNbrField(ctrId, EquipClassEnum.CONTAINER, inTransactionClass, inChanges, inTvdtls, inTran);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_NOTES, XmlUtil.getAttributeStringValue(inETran, "notes", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_CONFIRMED, XmlUtil.getAttributeBooleanValue(inETran, "is-confirmed", ns));

        // The pin may not appear as an attribute of the transaction element; in that case
        // it is taken from the child container element.
        String pin = XmlUtil.getAttributeStringValue(inETran, "pin", ns);
        // Falls back to the pin on the child "container" element.
        if (pin == null) {
            Element eCtrType = inETran.getChild("container", ns);
            pin = XmlUtil.getAttributeStringValue(eCtrType, "pin", ns);
        }
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_PIN_NBR, pin);
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, XmlUtil.getAttributeStringValue(inETran, "category", ns));
        GateApiXmlUtil.extractPOTAndDoorDirection(inETran, inChanges);

        // Order number and the order item's size, group and height
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_NBR, XmlUtil.getAttributeStringValue(inETran, "order-nbr", ns));
        extractOrderSizeGroupHight(inETran, inChanges);

        // For all types, just look for these in the request. These correspond to attributes
        // in our tran record that may or may not have been set already
        Attribute aTruckingCoId = inETran.getAttribute("trucking-co-id", ns);
        // Unlike the setIfNotNull calls, a present but empty attribute records an explicit null
        // trucking company id. The company key is added only when a company with that id is found.
        if (aTruckingCoId != null) {
            String truckingCoId = StringUtils.hasLength(aTruckingCoId.getValue()) ? aTruckingCoId.getValue() : null;
            inChanges.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCoId);
            TruckingCompany trkco = TruckingCompany.findTruckingCompany(truckingCoId);
            if (trkco != null) {
                inChanges.setFieldChange(RoadField.TRAN_TRUCKING_COMPANY, trkco.getBzuGkey());
            }
        }

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LINE_ID, XmlUtil.getAttributeStringValue(inETran, "line-id", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_HAZARD, XmlUtil.getAttributeBooleanValue(inETran, "is-hazard", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_HAZARD_CHECKED, XmlUtil.getAttributeBooleanValue(inETran, "is-hazard-checked", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_OOG, XmlUtil.getAttributeBooleanValue(inETran, "is-oog", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_FRONT, XmlUtil.getAttributeStringValue(inETran, "oog-front", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_BACK, XmlUtil.getAttributeStringValue(inETran, "oog-back", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_RIGHT, XmlUtil.getAttributeStringValue(inETran, "oog-right", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_LEFT, XmlUtil.getAttributeStringValue(inETran, "oog-left", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_OOG_TOP, XmlUtil.getAttributeStringValue(inETran, "oog-top", ns));

        // Flex fields passed as attributes of the tran element.
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING01, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string01", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING02, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string02", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING03, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string03", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING04, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string04", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING05, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string05", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING06, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string06", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING07, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string07", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_STRING08, XmlUtil.getAttributeStringValue(inETran, "tran-flex-string08", ns));

        // Flex dates are parsed in the time zone of the current thread's user.
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE01, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date01", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE02, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date02", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE03, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date03", ns, ContextHelper.getThreadUserTimezone()));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_FLEX_DATE04, XmlUtil.getAttributeDateValue(inETran, "tran-flex-date04", ns, ContextHelper.getThreadUserTimezone()));

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_IS_OWNERS, XmlUtil.getAttributeBooleanValue(inETran, "chs-is-owners", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IDO_ID, XmlUtil.getAttributeStringValue(inETran, "ido-id", ns));
        RoadBizUtil.setIfNotNull(inChanges, RoadBizMetafield.T_TRAN_RELEASE_NBR, XmlUtil.getAttributeStringValue(inETran, "release-nbr", ns));

        // Set the tank rails metafield
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_TANK_RAILS, XmlUtil.getAttributeStringValue(inETran, "tank-rails", ns));

        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_CATEGORY, UnitCategoryEnum.getEnum(XmlUtil.getAttributeStringValue(inETran, "category", ns)));
        
        // The scale weight comes from the truck visit details, not from the request, so every
        // transaction of the visit gets the visit's weight.
        Double scaleWeight = inTvdtls.getTvdtlsScaleWeight();
        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SCALE_WEIGHT, scaleWeight);

        // Extract the cargo details, if any
        ICargoRequestHandler.extractAndSetCargoDetails(inETran, inChanges);
    }

    /**
     * "eq-order" and its children are looked up without a namespace, while their attributes are
     * read with the transaction's namespace. Only the first "eq-order-item" is read.
     */
    private static void extractOrderSizeGroupHight(Element inETran, FieldChanges inChanges) {
        Namespace ns = inETran.getNamespace();
        Element eTranEqOrder = inETran.getChild("eq-order");
        if (eTranEqOrder != null) {
            // Set the order Size, group, and height information (if available)
            Element eTranEqOrderItems = eTranEqOrder.getChild("eq-order-items");
            if (eTranEqOrderItems != null) {
                Element eTranEqOrderItem = eTranEqOrderItems.getChild("eq-order-item");
                if (eTranEqOrderItem != null) {
                    String eqoiLength = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-length", ns);
                    String eqoiISOGroup = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-iso-group", ns);
                    String eqoiHeight = XmlUtil.getAttributeStringValue(eTranEqOrderItem, "eq-height", ns);

                    // set these information for order item only if specified
                    if (eqoiLength != null) {
                        EquipNominalLengthEnum eqSize = EquipNominalLengthEnum.getEnum(eqoiLength);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_LENGTH, eqSize);
                    }
                    if (eqoiISOGroup != null) {
                        EquipIsoGroupEnum eqIsoGroup = EquipIsoGroupEnum.getEnum(eqoiISOGroup);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_ISO_GROUP, eqIsoGroup);
                    }
                    if (eqoiHeight != null) {
                        EquipNominalHeightEnum eqHeight = EquipNominalHeightEnum.getEnum(eqoiHeight);
                        RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_EQ_HEIGHT, eqHeight);
                    }
                }
            }
        }
    }

    /**
     * Each change is recorded only when its attribute is present, so an absent attribute leaves
     * the field as it was.
     */
    public static void extractPOTAndDoorDirection(Element inEHolder, FieldChanges inChanges) {
        Namespace ns = inEHolder.getNamespace();
        if (XmlUtil.hasAttribute(inEHolder, "truck-position", ns)) {
            inChanges.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION, XmlUtil.getAttributeIntegerValue(inEHolder, "truck-position", ns));
        }
        if (XmlUtil.hasAttribute(inEHolder, "door-direction", ns)) {
            inChanges.setFieldChange(RoadField.TRAN_CTR_DOOR_DIRECTION,
                    DoorDirectionEnum.getEnum(XmlUtil.getAttributeStringValue(inEHolder, "door-direction", ns)));
        }
        if (XmlUtil.hasAttribute(inEHolder, "center-to-back-distance", ns)) {
            Long centerToBackmm = getCenterToBackmm(inEHolder);
            inChanges.setFieldChange(RoadField.TRAN_CTR_CENTER_TO_CHASSIS_BACK_MM, centerToBackmm);
        }
    }

    /**
     * The distance is read in the unit named by "center-to-back-unit". A missing or unrecognised
     * unit falls back to centimetres. For example, distance 45 with no unit gives 450 mm. Returns
     * null when no distance is read.
     */
    public static Long getCenterToBackmm(Element inEHolder) {
        Long centerToBackmm = null;
        LengthUnit unit;
        unit = LengthUnitEnum.getEnum(XmlUtil.getAttributeStringValue(inEHolder, "center-to-back-unit", inEHolder.getNamespace()));
        if (unit == null) {
            unit = LengthUnitEnum.CENTIMETERS;
        }
        Long centerToBackDistance = XmlUtil.getAttributeLongValue(inEHolder, "center-to-back-distance", inEHolder.getNamespace());
        // convert to millimeters
        if (centerToBackDistance != null) {
            // The cast to long drops any fractional millimetres from the conversion.
            centerToBackmm = (long) UnitUtils.convertTo(centerToBackDistance.longValue(), unit, LengthUnitEnum.MILLIMETERS);
        }
        return centerToBackmm;
    }

    /**
     * Writes one element per stage of inTranStages1. inTranStages2 is read only to work out each
     * stage's status. An empty first list yields an empty "transaction-stages" element.
     */
    public static Element createTranStageElement(List<TruckTransactionStage> inTranStages1, List<TruckTransactionStage> inTranStages2, XmlContentFilter inContentFilter) {
        Element eStages = new Element("transaction-stages");
        Namespace ns = eStages.getNamespace();
        // Create a stage element for each stage
        for (TruckTransactionStage ttStage : inTranStages1) {
            Element eStage = new Element("transaction-stage");
            eStages.addContent(eStage);
            XmlUtil.setAttribute(eStage, "seq", ttStage.getTtstageSeq(), ns, inContentFilter);
            XmlUtil.setAttribute(eStage, "order", ttStage.getTtstageOrder(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "id", ttStage.getTtstageId(), ns, inContentFilter);
            TranStageStatusEnum tranStageStatus = checkIfTranStageStatusIsCancel(ttStage, inTranStages2);
            XmlUtil.setAttribute(eStage, "status", tranStageStatus, ns, inContentFilter);
            XmlUtil.setAttribute(eStage, "type", ttStage.getTtstageType(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "started", ttStage.getTtstageStart(), ns, inContentFilter);
            XmlUtil.setOptionalAttribute(eStage, "completed", ttStage.getTtstageEnd(), ns, inContentFilter);
        }

        return eStages;
    }

    /**
     * Starts from the stage's own status and checks stages with the same id (case-insensitive) in
     * the other list. A matching stage with a cancelled transaction marks this stage CANCEL, and
     * the search goes on. The first match whose transaction is not cancelled hands off to the
     * trouble check and stops, replacing any CANCEL found earlier. A stage with a null id always
     * keeps its own status.
     */
    private static TranStageStatusEnum checkIfTranStageStatusIsCancel(TruckTransactionStage inTranStage, List<TruckTransactionStage> inTranStages) {
        TranStageStatusEnum tranStageStatus = inTranStage.getTtstageStatus();

        for (Iterator tranStageItr = inTranStages.iterator(); tranStageItr.hasNext(); ) {
            TruckTransactionStage transactionStage = (TruckTransactionStage) tranStageItr.next();
            if (inTranStage.getTtstageId() != null && transactionStage.getTtstageId() != null && transactionStage.getTtstageId().equalsIgnoreCase(inTranStage.getTtstageId())) {

                TruckTransaction tran = transactionStage.getStageTransaction();
                // Matches with no transaction are ignored and have no effect on the result.
                if (tran == null) {
                    continue;
                }
                TranStatusEnum tranStatus = tran.getTranStatus();
                if (tranStatus.equals(TranStatusEnum.CANCEL)) {
                    tranStageStatus = TranStageStatusEnum.CANCEL;
                    continue;
                }
                tranStageStatus = checkIfTranStageStatusIsTrouble(inTranStage, inTranStages);
                break;
            }
        }
        return tranStageStatus;
    }

    /**
     * Among matching stages with a non-cancelled transaction, the first one in TROUBLE supplies
     * the status and ends the scan. Otherwise the last such match supplies it. With no such match,
     * the stage's own status is returned.
     */
    private static TranStageStatusEnum checkIfTranStageStatusIsTrouble(TruckTransactionStage inTranStage, List<TruckTransactionStage> inTranStages) {
        TranStageStatusEnum tranStageStatus = inTranStage.getTtstageStatus();

        for (Iterator tranStageItr = inTranStages.iterator(); tranStageItr.hasNext(); ) {
            TruckTransactionStage transactionStage = (TruckTransactionStage) tranStageItr.next();
            if (inTranStage.getTtstageId() != null && transactionStage.getTtstageId() != null && transactionStage.getTtstageId().equalsIgnoreCase(inTranStage.getTtstageId())) {
                TruckTransaction tran = transactionStage.getStageTransaction();
                if (tran == null) {
                    continue;
                }
                TranStatusEnum tranStatus = tran.getTranStatus();
                if (tranStatus.equals(TranStatusEnum.CANCEL)) {
                    continue;
                }
                if (tranStatus.equals(TranStatusEnum.TROUBLE)) {
                    tranStageStatus = transactionStage.getTtstageStatus();
                    break;
                }
                tranStageStatus = transactionStage.getTtstageStatus();
            }
        }
        return tranStageStatus;
    }

    public static Element createGateStageElement(List<GateConfigStage> inStages, XmlContentFilter inContentFilter) {
        Element egateStages = new Element("gate-stages");
        // Create a stage element for each stage
        for (GateConfigStage stage : inStages) {
            Element eStage = createStageElement(stage, inContentFilter);
            egateStages.addContent(eStage);
        }

        return egateStages;
    }

    /**
     * Every attribute goes through setAttribute rather than setOptionalAttribute.
     */
    public static Element createStageElement(GateConfigStage inStage, XmlContentFilter inContentFilter) {
        Element eGateStage = new Element("gate-stage");
        Namespace ns = eGateStage.getNamespace();
        XmlUtil.setAttribute(eGateStage, "stage-id", inStage.getStageId(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-order", inStage.getStageOrder(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-description", inStage.getStageDescription(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-menu", inStage.getStageMenuId(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "stage-type", inStage.getStageType(), ns, inContentFilter);
        XmlUtil.setAttribute(eGateStage, "life-cycle-state", inStage.getStageLifeCycleState(), ns, inContentFilter);
        return eGateStage;
    }

    public static Map<String, Serializable> getTagValues(HibernatingEntity inEntity, MetafieldIdList inMfIdList, String[][] inFieldMap) {
        // The metafield list is turned into qualified string ids, so dotted ids are resolved
        // through related entities as in the list overload.
        return getTagValues(inEntity, Arrays.asList(inMfIdList.asQualifiedStringArray()), inFieldMap);
    }

    /**
     * Builds a map from XML tag to value for the given field ids, keeping the order of inFieldIds
     * because the result is a LinkedHashMap. Fields whose value is null are left out. Tags from
     * nested lookups are merged into the same map, so a nested tag with the same name replaces an
     * earlier entry.
     */
    public static Map<String, Serializable> getTagValues(HibernatingEntity inEntity, List<String> inFieldIds, String[][] inFieldMap) {
        Map<String, Serializable> tagValues = new LinkedHashMap<String, Serializable>();
        Map<String, String> fieldMap = new HashMap<String, String>();
        if (inFieldMap != null) {
            // Each row is {fieldId, tagId}. A null tagId excludes the field, and a non-null one
            // renames its tag. If a field id appears twice, the last row wins.
            for (String[] mapEntry : inFieldMap) {
                fieldMap.put(mapEntry[0], mapEntry[1]);
            }
        }
        String entityName = inEntity.getEntityName();
        ClassMetadata metadata = HiberCache.getClassMetadata(entityName);
        for (String fieldId : inFieldIds) {
            // containsKey is needed because get() also returns null for ids that have no row.
            // Those fields are kept and get a derived tag.
            boolean isExcluded = fieldMap.containsKey(fieldId) && fieldMap.get(fieldId) == null;
            if (isExcluded) {
                continue;
            }
            // Only the first '.' splits the id. For "a.b.c", property "a" is read and "b.c" is
            // resolved against that value, splitting again one level down.
            boolean isCompoundFieldId = fieldId.indexOf('.') >= 0;
            String entityFieldId;
            String externalFieldId;
            if (isCompoundFieldId) {
                entityFieldId = fieldId.substring(0, fieldId.indexOf('.'));
                externalFieldId = fieldId.substring(fieldId.indexOf('.') + 1);
            } else {
                entityFieldId = fieldId;
                externalFieldId = null;
            }
            Serializable value = (Serializable) metadata.getPropertyValue(inEntity, entityFieldId, EntityMode.POJO);
            if (externalFieldId == null) {
                String tagId = fieldMap.get(fieldId);
                if (tagId == null) {
                    // Derive the tag id from the field name: camelCase becomes dash-separated lower case
                    String noprefix = AbstractReflectingHydratingXmlExporter.stripPrefix(entityFieldId);
                    StringBuilder attrIdBldr = new StringBuilder();
                    for (int i = 0; i < noprefix.length(); i++) {
                        char c = noprefix.charAt(i);
                        if (Character.isUpperCase(c)) {
                            attrIdBldr.append('-').append(Character.toLowerCase(c));
                        } else {
                            attrIdBldr.append(c);
                        }
                    }
                    tagId = attrIdBldr.toString();
                }
                if (value != null) {
                    tagValues.put(tagId, value);
                }
            } else {
                if (value != null) {
                    List<String> fieldIds = new ArrayList<String>();
                    fieldIds.add(externalFieldId);
                    // The nested call gets a null field map, so renames and exclusions apply only
                    // at the top level. The nested tag is derived from the nested field name
                    // alone, without the outer property name.
                    tagValues.putAll(getTagValues((HibernatingEntity) value, fieldIds, (String[][]) null));
                }
            }
        }
        return tagValues;
    }

}
