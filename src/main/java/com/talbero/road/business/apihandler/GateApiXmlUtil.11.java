package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.extension.model.DynamicExtensionConsts;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Measured;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.ITranBundleBean;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/*
 * Helper methods that convert, filter and attach XML content for gate API requests and responses.
 */
public class GateApiXmlUtil implements GateApiConstants {

    /**
     * Returns null for null. Atomized enums give their key rather than their toString text.
     */
    private static String valueToString(Object inValue) {
        if(inValue == null) {
            return null;
        }

        String valueString;
        if (inValue instanceof AtomizedEnum) {
            valueString = ((AtomizedEnum)inValue).getKey();
        } else {
            valueString = inValue.toString();
        }
        return valueString;
    }


    /**
     * "Empty" here means the element has no attributes. Child elements and text do not count.
     */
    public static void checkElementNotEmpty(Element inElement) throws BizViolation {
        if(inElement.getAttributes().isEmpty()) {
            throw BizViolation.create(RoadPropertyKeys.GATE__ELEMENT_EMPTY, null, new String[]{"<" + inElement.getName() + ">"});
        }
    }



    /**
     * A null or empty format id gives the default filter, and "all" gives a new filter with no
     * rules added. The named formats whitelist element and attribute names. Any other id raises a
     * BizViolation.
     */
    public static XmlContentFilter getContentFilter(String inFormatId) throws BizViolation {
        XmlContentFilter filter = new XmlContentFilter();
        if (!StringUtils.hasLength(inFormatId) || "".equals(inFormatId)) {
            filter = getDefaultContentFilter();
        }
        else if ("detail-transactions".equals(inFormatId)) {
            // Everything is excluded first, so only the names listed below pass the filter.
            filter.excludeAll(true);
            filter.include("tran-nbr");
            filter.include("tran-type");
            filter.include("container");
            filter.include("chassis");
            filter.include("eqid");
            filter.include("operator-id");
            filter.include("operator-name");
            filter.include("grade-id");
            filter.include("unit-flex-string-1");
            filter.include("unit-flex-string-2");
            filter.include("unit-flex-string-3");
            filter.include("unit-flex-string-4");
            filter.include("unit-flex-string-5");
            filter.include("unit-flex-string-6");
            filter.include("unit-flex-string-7");
            filter.include("unit-flex-string-8");
            filter.include("unit-flex-string-9");
            filter.include("unit-flex-string-10");
            filter.include("unit-flex-string-11");
            filter.include("unit-flex-string-12");
            filter.include("unit-flex-string-13");
            filter.include("unit-flex-string-14");
            filter.include("unit-flex-string-15");
            filter.include("ufv-flex-string-1");
            filter.include("ufv-flex-string-2");
            filter.include("ufv-flex-string-3");
            filter.include("ufv-flex-string-4");
            filter.include("ufv-flex-string-5");
            filter.include("ufv-flex-string-6");
            filter.include("ufv-flex-string-7");
            filter.include("ufv-flex-string-8");
            filter.include("ufv-flex-string-9");
            filter.include("ufv-flex-string-10");
            filter.include("ufv-flex-date-1");
            filter.include("ufv-flex-date-2");
            filter.include("ufv-flex-date-3");
            filter.include("ufv-flex-date-4");
            filter.include("reefer-details");
            filter.include("temp-required");
            filter.include("temp-setting");
            filter.include("temp-observed");
            filter.include("unit");
            filter.include("trucking-co");
            filter.include("id");
            filter.include("name");
            filter.include("operator-name");
            filter.include("tv-key");
            filter.include("gos-tv-key");
            filter.include("status");
            filter.include("entered");
            filter.include("exited");
            filter.include("truck-transactions");
            filter.include("truck-transaction");
            filter.include("cargo");
            filter.include("bill-of-lading");
            filter.include("cargo-delivery-order");
        }
        else if ("documents-only".equals(inFormatId)) {
            filter.excludeAll(true);
            filter.include("truck-visits");
            filter.include("truck-visit");
            filter.include("truck-transactions");
            filter.include("truck-transaction");
            filter.include("tran-nbr");
            filter.include("tv-key");
            filter.include("gos-tv-key");
            filter.include("documents");
            filter.include("document");
        }
        else if (!"all".equals(inFormatId)) {
            throw BizViolation.create(RoadPropertyKeys.GATE__CONTENT_FORMAT_UNKNOWN, null, new String[]{inFormatId});
        }
        return filter;
    }

    /**
     * Drops audit data, stage history, and descriptive name and description items, while
     * everything else passes.
     */
    public static XmlContentFilter getDefaultContentFilter() {
        XmlContentFilter filter;
        filter = new XmlContentFilter();
        filter.exclude("audit");
        filter.exclude("truck-stages");
        filter.exclude("transaction-stages");
        filter.exclude("type-description");
        filter.exclude("description");
        filter.exclude("grade-description");
        filter.exclude("name");
        filter.exclude("owner-name");
        filter.exclude("operator-name");
        filter.exclude("pol-name");
        filter.exclude("pod-name");
        filter.exclude("pod2-name");
        filter.exclude("line-name");
        filter.exclude("eq-length-name");
        filter.exclude("eq-height-name");
        filter.exclude("eq-iso-group-name");
        return filter;
    }

    /**
     * Checks whether truck transactions are attached to the truck visit in the response.
     * @param inUserContext UserContext
     * @return true if the response attachment setting is TRUCK_VISIT
     */
    public static boolean embeddedTransactionFormat(UserContext inUserContext ) {
        return RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT.isSetTo("TRUCK_VISIT", inUserContext);
    }

    /**
     * Converts a mass value from the API unit to the user unit of the metafield.
     * @param inMetafieldId Metafield, can be null
     * @param inApiUnit api unit
     * @param inValue value
     * @return the converted value, or the value as is if it cannot be converted
     */
    public static double convertToUserUnit(MetafieldId inMetafieldId, String inApiUnit, Double inValue) {
        // The input is returned unchanged when the metafield, API unit, dictionary or either mass
        // unit cannot be resolved.
        double returnValue = inValue;
        if (inMetafieldId != null && inValue != null && inApiUnit != null) {
            IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
            if (dictionary != null) {
                Metafield metafield = dictionary.findMetafield(inMetafieldId);
                Measured measured = (metafield != null) ? metafield.getMeasured() : null;
                // A metafield with no measured information is treated as having kilograms as its
                // user unit.
                MeasurementUnit userUnit = (measured != null) ? measured.getUserUnit() : MassUnitEnum.KILOGRAMS;
                MassUnit unit = null;
                if ((userUnit != null) && (userUnit.getUnitName() != null) && (userUnit.getUnitName().getKey() != null)) {
                    // The user unit is matched to a mass unit by its abbreviation; the checks
                    // before it only require that the unit has a named key.
                    unit = MassUnitEnum.getEnum(userUnit.getAbbrevation());
                }

                MassUnit apiUnit = MassUnitEnum.getEnum(inApiUnit);
                if (unit != null && apiUnit != null) {
                    returnValue = UnitUtils.convertTo(inValue, apiUnit, unit);
                }
            }
        }
        return returnValue;
    }

    /**
     * Retrieves the external console ID reported in the ERecordScan.
     *
     * @param inERecordScan the eRecordScan element.
     * @return the external console ID or null.
     */
    @Nullable
    public static String getExternalConsoleId(Element inERecordScan) {
        Namespace ns = inERecordScan.getNamespace();
        return XmlUtil.getText(inERecordScan.getChild("external-console-id", ns));
    }

    /**
     * Returns null when the gate is null, does not support truck visit appointments, or nothing
     * matches the truck, trucking company and driver in the request. A single match is returned.
     * Several matches end in a BizViolation.
     */
    @Nullable
    public static TruckVisitAppointment findSuitableTVAppointmentForProcessing(Gate inGate, Element inElement, Element inOutResponse) throws BizViolation {

        TruckVisitAppointment tvAppt = null;
        if (inGate != null && inGate.supportsTruckVisitAppointments()) {

            Namespace ns = inElement.getNamespace();
            Element eTruck = inElement.getChild("truck", ns);
            Element eDriver = inElement.getChild("driver", ns);
            String truckId = XmlUtil.getAttributeStringValue(eTruck, "id", ns);
            String truckLicenseNbr = XmlUtil.getAttributeStringValue(eTruck, "license-nbr", ns);
            String trkcId = XmlUtil.getAttributeStringValue(eTruck, "trucking-co-id", ns);
            String driverCardId = XmlUtil.getAttributeStringValue(eDriver, "card-id", ns);
            String driverLicense = XmlUtil.getAttributeStringValue(eDriver, "license-nbr", ns);
            TruckingCompany trkComp = TruckingCompany.findTruckingCompany(trkcId);
            TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(driverCardId, driverLicense);
            List<TruckVisitAppointment> tvAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(inGate, trkComp, truckId, truckLicenseNbr, driver);
            if (tvAppts.size() > 1) {
                Element appointments = new Element("appointments");
                for (TruckVisitAppointment appt : tvAppts) {
                    Element appointment = new Element("appointment");
                    XmlUtil.setAttribute(appointment, "appointment-nbr", String.valueOf(appt.getTvapptNbr()), appointment.getNamespace());
                    XmlUtil.setOptionalAttribute(appointment, "external-ref-nbr", appt.getTvapptReferenceNbr(), appointment.getNamespace());
                    appointments.addContent(appointment);
                }
                // Every candidate's number and external reference is placed in the response before
                // the throw, so the caller can choose an appointment and retry.
                inOutResponse.addContent(appointments);
                throw BizViolation.create(RoadApptsPropertyKeys.GATE__MULTIPLE_MATCHING_TRUCK_VISIT_APPOINTMENTS_FOUND, null);
            }

            if (!tvAppts.isEmpty()) {
                tvAppt = tvAppts.get(0);
            }
        }
        return tvAppt;
    }

    /**
     * A null element gives an empty set. Placards with empty text are skipped, and duplicates
     * collapse into one entry. Unknown placard text fails the whole call with a BizFailure, so no
     * partial set is returned.
     */
    public static Set<Placard> extractPlacards(Element inEPlacards) {
        Set<Placard> placards = new HashSet<Placard>();
        if (inEPlacards == null) {
            return placards;
        }
        Namespace ns = inEPlacards.getNamespace();
        List ePlacardList = inEPlacards.getChildren("placard", ns);
        for (int j = 0; j < ePlacardList.size(); j++) {
            Element ePlacard = (Element) ePlacardList.get(j);
            String placardText = XmlUtil.getAttributeStringValue(ePlacard, "text", ns);
            if (StringUtils.hasLength(placardText)) {
                Placard placard = Placard.findPlacard(placardText);
                if (placard == null) {
                    throw BizFailure.create(
                            InventoryPropertyKeys.ERRKEY_INVALID_PLACARD, null, placardText);
                }
                placards.add(placard);
            }
        }
        return placards;
    }

    /**
     * Routes an equipment id into the transaction field change that fits its equipment class and,
     * for pickups, the transaction's next stage. Only CONTAINER and CHASSIS ids are handled; other
     * classes return without any change.
     */
    private static void setEquipmentNbrField(String inEquipmentId, EquipClassEnum inEquipClass, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
        Boolean settingContainerNbr = false;
        Boolean settingChassisNbr = false;
        String ctrId = null;
        String chsId = null;

        // Determine equipment id and type being send
        if (EquipClassEnum.CONTAINER.equals(inEquipClass)) {
            settingContainerNbr = true;
            ctrId = inEquipmentId;
        } else if (EquipClassEnum.CHASSIS.equals(inEquipClass)) {
            settingChassisNbr = true;
            chsId = inEquipmentId;
        }

        // Validate we are not sending empty equipment id
        if ((!(settingContainerNbr && StringUtils.hasLength(ctrId))) && (!(settingChassisNbr && StringUtils.hasLength(chsId)))) {
            return;
        }


        // Update fields based on transaction class
        if (TransactionClassEnum.PICKUP.equals(inTransactionClass)) {

            // Determine we need to change PROVIDED or ASSIGNED
            CachedGateConfiguration config = inTvdtls.getGateConfiguration();
            // With no transaction and no pending TRAN_STAGE_ID change, these defaults treat the
            // pickup as being at the in-stage, so the id becomes the assigned number.
            boolean isInStage = true;
            boolean isYardStage = false;
            boolean isOutStage = false;
            //Get tran stage id, can be from tran or from field changes
            if (inTran != null) {
                isInStage = config.isInStage(inTran.getTranNextStageId());
                isYardStage = CachedGateStage.isYard(inTran.getTranNextStageId());
                isOutStage = config.isOutStage(inTran.getTranNextStageId());
            } else // Try get tran stage from field changes
            {
                if (inChanges.hasFieldChange(RoadField.TRAN_STAGE_ID)) {
                    isInStage = config.isInStage((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                    isYardStage = CachedGateStage.isYard((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                    isOutStage = config.isOutStage((String) inChanges.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue());
                }
            }

            // Advanced settings for PU tran
            if (isYardStage) {
                // At the yard stage a container id sets only the provided number, never the
                // container number itself.
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_PROVIDED, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                }
            } else if (isOutStage) {
                // At the out stage a container id sets both the provided number and the container
                // number.
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_PROVIDED, ctrId);
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                }
            } else if (isInStage) {
                // At the in-stage the id goes into the assigned fields.
                if (settingContainerNbr) {
                    inChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
                } else {
                    inChanges.setFieldChange(RoadField.TRAN_CHS_NBR_ASSIGNED, chsId);

                    // Also copy assigned chassis to provided if owner's chassis
                    if (inChanges.getFieldChange(RoadField.TRAN_CHS_IS_OWNERS) != null &&
                              (Boolean) inChanges.getFieldChange(RoadField.TRAN_CHS_IS_OWNERS).getNewValue()) {
                        inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
                    }
                }
            }

            // Basic settings for non PU tran
        } else {
            if (settingContainerNbr) {
                inChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId);
            } else {
                inChanges.setFieldChange(RoadField.TRAN_CHS_NBR, chsId);
            }
        }
    }

    /**
     * Gets the custom DFFs from XML and sets them in the entity.
     * @param inEntity the entity to update
     * @param inECustomDFFsHolder the element holding the custom flex fields, can be null
     * @throws BizViolation
     */
    public static void setEntityCustomFlexFields(HibernatingEntity inEntity, Element inECustomDFFsHolder) throws BizViolation {
        // Does nothing when the holder is null or has no custom-flex-fields child.
        if (inECustomDFFsHolder != null) {
            Namespace ns = inECustomDFFsHolder.getNamespace();
            Element eCustomDFFs = inECustomDFFsHolder.getChild("custom-flex-fields", ns);
            if (eCustomDFFs != null) {
                for (Element eCustomDFF : eCustomDFFs.getChildren("custom-flex-field", ns)) {
                    // The id may arrive with or without the custom flex field prefix. The full id
                    // is used to set the value, and the short id to look up the field class.
                    String customDFFFullId = getCustomFlexFieldIdFull(XmlUtil.getAttributeStringValue(eCustomDFF, "id", ns));
                    String customDFFId = getCustomFlexFieldId(XmlUtil.getAttributeStringValue(eCustomDFF, "id", ns));
                    Class customDFFClass = HiberCache.getFieldClass(customDFFId);
                    String strValue = XmlUtil.getAttributeStringValue(eCustomDFF, "value", ns);
                    // When the field class is known, the string is resolved into a typed value.
                    // Otherwise the raw string is stored.
                    if (customDFFClass != null) {
                        IPropertyResolver resolver = ArgoUtils.getPropertyResolver(customDFFClass);
                        inEntity.setFieldValue(customDFFFullId, resolver.resolve(customDFFFullId, strValue));
                    } else {
                        inEntity.setFieldValue(customDFFFullId, strValue);
                    }
                }
            }
        }
    }

    private static String getCustomFlexFieldIdFull(String inFlexFieldId) {
        String customFFPrefix = DynamicExtensionConsts.CUSTOM_FLEX_FIELDS.getFieldId();
        // With prefix P, "abc" becomes "P.abc", and "P.abc" is kept as is.
        return inFlexFieldId.startsWith(customFFPrefix) ? inFlexFieldId : customFFPrefix.concat(".").concat(inFlexFieldId);
    }

    private static String getCustomFlexFieldId(String inFlexFieldId) {
        String customFFPrefix = DynamicExtensionConsts.CUSTOM_FLEX_FIELDS.getFieldId();
        // Strips the prefix and the one separator character after it, so "P.abc" becomes "abc".
        // Ids without the prefix are returned unchanged.
        return inFlexFieldId.startsWith(customFFPrefix) ? inFlexFieldId.substring(customFFPrefix.length() + 1) : inFlexFieldId;
    }


    /**
     * Returns a new list sorted by ascending gkey and leaves the input collection untouched. Every
     * gkey must be non-null for the comparison.
     */
    private static List<TruckTransaction> sortTransactionsByGkey(Collection<TruckTransaction> inTrans) {
        List list = new ArrayList(inTrans);
        Collections.sort(list, new Comparator<TruckTransaction>() { 

            public int compare(TruckTransaction inT1, TruckTransaction inT2) {
                return inT1.getTranGkey().compareTo(inT2.getTranGkey());
            }
        });
        return list;
    }

    /**
     * Converts a value in kilograms to the destination unit.
     * @param inSourceValue value in kilograms
     * @param inDestUnit destination unit
     * @return the converted value
     */
    public static double convertFromKgToDestUnit(double inSourceValue, MeasurementUnit inDestUnit) {
        // For example, 1000 in kilograms becomes about 2204.6 when the destination unit is pounds.
        return UnitUtils.convertTo(inSourceValue, MassUnit.KILOGRAMS, inDestUnit);
    }

    /**
     * Adds nothing for a null transaction or an empty bundle. Null bundle entries are skipped, and
     * eq-type is written only when the entry has an equipment type.
     */
    public static void addBundleUnits(Element inEParent, TruckTransaction inTran,XmlContentFilter inContentFilter) {
        if (inTran == null) {
            return;
        }
        Collection<ITranBundleBean> bundle = inTran.getTranBundle();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        Namespace ns = inEParent.getNamespace();
        Element eBundles = XmlUtil.addElement(inEParent, "bundles", inContentFilter);
        // When no bundles element comes back from the filtered add, none of the bundle entries are
        // written either.
        if (eBundles != null) {
            Iterator<ITranBundleBean> itr = bundle.iterator();
            while (itr.hasNext()) {
                ITranBundleBean eq = itr.next();
                if (eq == null) {
                    continue;
                }
                Element eBundle = new Element("bundle");
                eBundles.addContent(eBundle);
                XmlUtil.setAttribute(eBundle, "bundle-nbr", eq.getTranbundleNbr(), ns, inContentFilter);
                if (eq.getTranbundleEquipType() != null) {
                    XmlUtil.setAttribute(eBundle, "eq-type", eq.getTranbundleEquipType().getEqtypId(), ns, inContentFilter);
                }
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(GateApiXmlUtil.class);

}
