/*
 * Turns trucking-company records into XML elements on top of a generic business-unit exporter.
 * createScalarQuery adds company columns to the base query, and createOneEntityElement reads those
 * same columns back through getProperty, formats them as attributes on the element the base class
 * builds, and then appends child sections. Each child section runs its own lookup keyed on the
 * current company's gkey or id: line agreements, restrictions per agreement, drivers, groups and
 * gate priority groups. A column added to the scalar query is only available to
 * createOneEntityElement if it is also read there by the same metafield id.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.AbstractSnxBusinessUnitExporter;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Exports the trucking-company entity, adding haulier-specific attributes and nested sections to
 * the business-unit element produced by the superclass.
 */
public class SnxTruckingCompanyExporterPea extends AbstractSnxBusinessUnitExporter implements SnxTruckingCompanyBase {

    /**
     * Compound ids walk a relation before reading a field. Here a company-line link is followed to
     * its line business unit, whose id is read.
     */
    private static final MetafieldId TRKCLINE_LINE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCLINE_LINE, ArgoRefField.BZU_ID);
    private static final MetafieldId TRKCLINE_LINE_NAME = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCLINE_LINE, ArgoRefField.BZU_NAME);
    private static final MetafieldId TRKCDRV_DRIVE_NAME = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCDRV_DRIVER, RoadField.DRIVER_NAME);
    private static final MetafieldId TRKCDRV_CARD_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCDRV_DRIVER, RoadField.DRIVER_CARD_ID);
    private static final MetafieldId TRKCDRV_LICENSE_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCDRV_DRIVER, RoadField.DRIVER_LICENSE_NBR);
    private static final MetafieldId TRKC_EQBO_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKC_DEFAULT_EDO, InventoryField.EQBO_NBR);
    private static final MetafieldId TRKC_EQO_LINE = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKC_DEFAULT_EDO, OrdersField.EQO_LINE);
    /**
     * Built from TRKC_EQO_LINE, which is itself compound, so the path is three hops: the company's
     * default EDO, then that order's line, then the line's business-unit id.
     */
    private static final MetafieldId TRKC_EQO_LINE_ID = MetafieldIdFactory.getCompoundMetafieldId(TRKC_EQO_LINE, ArgoRefField.BZU_ID);
    private static final String A_LIFE_CYCLE_STATE = "life-cycle-state";

    /**
     * Uses no translations and no namespace, and fixes the entity name to "TruckingCompany".
     */
    protected SnxTruckingCompanyExporterPea() {
        this(null, null, "TruckingCompany");
    }

    protected SnxTruckingCompanyExporterPea(Map inTranslations, Namespace inNamespace, String inEntityName) {
        super(inTranslations, inNamespace, inEntityName);
    }

    /**
     * Extends the base scalar query rather than replacing it, so the base columns stay available
     * to the superclass element builder.
     */
    protected DomainQuery createScalarQuery() {
        DomainQuery dq = super.createScalarQuery();
        dq.addDqField(RoadField.TRKC_INSURANCE_EXPIRATION);
        dq.addDqField(TRKC_EQBO_NBR);
        dq.addDqField(TRKC_EQO_LINE_ID);
        dq.addDqField(RoadField.TRKC_STATUS);
        dq.addDqField(RoadField.TRKC_IS_EXAM_SITE_CARRIER);
        dq.addDqField(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER);
        dq.addDqField(RoadField.TRKC_EXAM_AUTH_EXPIRATION);
        dq.addDqField(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION);
        dq.addDqField(RoadField.TRKC_REF_ID);
        return dq;
    }

    protected Element createOneEntityElement() {
        Element entityElement = super.createOneEntityElement();

        // getProperty reads a column added in createScalarQuery. The cast expects the field to
        // hold a Date.
        Date insuranceExpiration = (Date)getProperty(RoadField.TRKC_INSURANCE_EXPIRATION);

        // One local formatter is shared by all three date attributes. It writes a four-digit year,
        // two-digit month and two-digit day separated by hyphens, and it is not shared across
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);

        // A null date means the attribute is not written at all, rather than written empty.
        if (insuranceExpiration != null) {
            String strInsuranceExpirationDate = format.format(insuranceExpiration);
            setOptionalAttribute(entityElement ,"insurance-expires", strInsuranceExpirationDate);
        }
        setAttributeFromField(entityElement, "default-edo-nbr", TRKC_EQBO_NBR);
        setAttributeFromField(entityElement, "line-id", TRKC_EQO_LINE_ID);
        setAttributeFromField(entityElement, "status", RoadField.TRKC_STATUS);
        setAttributeFromField(entityElement, "is-exam-site-carrier", RoadField.TRKC_IS_EXAM_SITE_CARRIER);
        setAttributeFromField(entityElement, "is-seized-cargo-carrier", RoadField.TRKC_IS_SEIZED_CARGO_CARRIER);
        Date examAuthExpDate = (Date)getProperty(RoadField.TRKC_EXAM_AUTH_EXPIRATION);
        if (examAuthExpDate != null) {
             String strExamAuthExpDate = format.format(examAuthExpDate);
             setOptionalAttribute(entityElement ,"exam-authorization-expires", strExamAuthExpDate);
        }

        Date seizedCargoAuthExpDate = (Date)getProperty(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION);
        if (seizedCargoAuthExpDate != null) {
             String strSeizedCargoAuthExpDate = format.format(seizedCargoAuthExpDate);
             setOptionalAttribute(entityElement ,"seized-cargo-authorization-expires", strSeizedCargoAuthExpDate);
        }
        setAttributeFromField(entityElement, "ref-id", RoadField.TRKC_REF_ID);
        // Agent representatives are attached for the HAULIER role only.
        appendAgentRepElements(entityElement, ArgoRefField.AGENTREP_SCOPED_BUSINESS_UNIT, BizRoleEnum.HAULIER);
        // The order of these calls sets the order of the child sections inside the company
        // element.
        appendsLineAggrementsElement(entityElement);
        appendsDriversElement(entityElement);
        appendsTruckGroupsElement(entityElement);
        appendsTruckPriorityGruopsElement(entityElement);

        return entityElement;
    }

    private void appendsLineAggrementsElement(Element inEntityElement) {
        // The company's gkey is the foreign key that the line-agreement query filters on. A null
        // key or a null target element logs a warning and skips the whole section.
        Serializable trkc = (Serializable)getProperty(ArgoRefField.BZU_GKEY);
        if (trkc == null || inEntityElement == null) {
            LOGGER.warn("appendsLineAggrementsElement called with null args");
            return;
        }
        // Row values are read by position, so v[0]..v[13] must follow this addDqField order
        // exactly. Inserting a field in the middle shifts every later index.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine")
                .addDqField(TRKCLINE_LINE_ID)
                .addDqField(TRKCLINE_LINE_NAME)
                .addDqField(RoadField.TRKCLINE_ALIAS_ID)
                .addDqField(RoadField.TRKCLINE_EXPIRATION_DATE)
                .addDqField(RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE)
                .addDqField(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE)
                .addDqField(RoadField.TRKCLINE_STATUS)
                .addDqField(RoadField.TRKCLINE_IS_HOUSE_TRUCKER)
                .addDqField(RoadField.TRKCLINE_GKEY)
                .addDqField(RoadField.TRKCLINE_LIFE_CYCLE_STATE)
                .addDqField(RoadField.TRKCLINE_CREATOR)
                .addDqField(RoadField.TRKCLINE_CREATED)
                .addDqField(RoadField.TRKCLINE_CHANGER)
                .addDqField(RoadField.TRKCLINE_CHANGED)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_TRKCO, trkc));
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // With no matching rows, no "line-agreements" wrapper is emitted at all.
        if (qr == null || qr.getTotalResultCount() == 0) {
            return;
        }
        Element trkclinesElement = createElement("line-agreements");
        for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
            Object[] v = (Object[]) iterator.next();
            Element trkclineElement = createElement("line-agreement");
            Object lineId =v[0];
            Object lineName = v[1];
            Object lineAliasId = v[2];
            Object expirationDate= v[3];
            Object creditExpirationDate = v[4];
            Object insuranceExpirationDate = v[5];
            Object status = v[6];
            Object isHouseTrucker = v[7];
            // The agreement gkey is not written as an attribute. It is only passed on to fetch
            // that agreement's restrictions.
            Object trkcLineGkey = v[8];
            Object lifeCycleState = v[9];
            Object createdBy = v[10];
            Object createdDate = v[11];
            Object changedBy = v[12];
            Object changedDate = v[13];

            setAttribute(trkclineElement, "shipping-line", lineId);
            setAttribute(trkclineElement, "shipping-line-name", lineName);
            setAttribute(trkclineElement, "alias-id", lineAliasId);

            Date expireDate = (Date)expirationDate;

            // A fresh formatter is built for each agreement row, with the same pattern as the
            // company-level dates.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);

            if (expireDate != null) {
                String strExpireDate  = format.format(expireDate);
                setOptionalAttribute(trkclineElement ,"expiration-date", strExpireDate);
            }

            Date creditExpireDate = (Date)creditExpirationDate;
            if (creditExpireDate != null) {
                String strCreditExpireDate = format.format(creditExpireDate);
                setOptionalAttribute(trkclineElement, "credit-expiration-date", strCreditExpireDate);
            }

            Date insuranceExpireDate = (Date)insuranceExpirationDate;
            if (insuranceExpireDate != null) {
                String strInsuranceExpireDate = format.format(insuranceExpireDate);        
                setOptionalAttribute(trkclineElement, "insurance-expiration-date", strInsuranceExpireDate);
            }

            // The remaining values, including the created and changed timestamps, go through
            // setOptionalAttribute unformatted, unlike the three expiry dates above.
            setOptionalAttribute(trkclineElement, "truck-line-status", status);
            setOptionalAttribute(trkclineElement, "is-house-trucker", isHouseTrucker);
            setOptionalAttribute(trkclineElement, A_LIFE_CYCLE_STATE, lifeCycleState);
            setOptionalAttribute(trkclineElement, "created-by", createdBy);
            setOptionalAttribute(trkclineElement, "created-date", createdDate);
            setOptionalAttribute(trkclineElement, "modified-by", changedBy);
            setOptionalAttribute(trkclineElement, "modified-date", changedDate);
            // Restrictions are nested before the agreement is added to the wrapper. Each agreement
            // row triggers one more query, so N agreements cost N + 1 queries.
            appendsRestrictionElement(trkclineElement, (Serializable)trkcLineGkey);
            trkclinesElement.addContent(trkclineElement);
        }
        inEntityElement.addContent(trkclinesElement);
    }

    private void appendsRestrictionElement(Element inTrkclineElement, Serializable inTrkcLineGkey){
        if (inTrkcLineGkey == null || inTrkclineElement == null) {
            LOGGER.warn("appendsRestrictionElement called with null args");
            return;
        }

        // Selects restrictions belonging to one company-line agreement. Index 0 is the sub-type
        // and index 1 is the life-cycle state.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLineRestriction")
                .addDqField(RoadField.TLR_TRAN_SUB_TYPE)
                .addDqField(RoadField.TLR_LIFE_CYCLE_STATE)
                .addDqPredicate(PredicateFactory.eq(RoadField.TLR_TRUCKING_COMPANY_LINE, inTrkcLineGkey));

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        // An agreement with no restrictions gets no empty "restrictions" child.
        if (qr == null || qr.getTotalResultCount() == 0) {
            return;
        }
        Element tlrElements = createElement("restrictions");
        for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
            Object[] v = (Object[]) iterator.next();
            Element tlrElement = createElement("restriction");
            Object restrictionType = v[0];
            Object lifeCycleState = v[1];
            setOptionalAttribute(tlrElement, "sub-type", restrictionType);
            setOptionalAttribute(tlrElement, A_LIFE_CYCLE_STATE, lifeCycleState);
            tlrElements.addContent(tlrElement);
        }
        inTrkclineElement.addContent(tlrElements);
    }

    private void appendsDriversElement(Element inEntityElement) {
        Serializable trkc = (Serializable)getProperty(ArgoRefField.BZU_GKEY);
        // Unlike the line-agreement section, only the company key is checked here, because the
        // target element is assumed present.
        if (trkc == null) {
            LOGGER.warn("appendsDriversElement called with null args");
            return;
        }

        // Driver name, card id and licence number are reached through the driver relation of each
        // company-driver link. They are read back as v[0], v[1] and v[2] in that order.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqField(TRKCDRV_DRIVE_NAME)
                .addDqField(TRKCDRV_CARD_ID)
                .addDqField(TRKCDRV_LICENSE_NBR)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_TRK_CO, trkc))
                .setFullLeftOuterJoin(true);

        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // As with agreements, no "drivers" wrapper is added when the query returns nothing.
        if (qr == null || qr.getTotalResultCount() == 0) {
            return;
        }
        Element driversElement = createElement("drivers");
        for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
            Object[] v = (Object[]) iterator.next();
            Element driverElement = createElement("driver");
            setOptionalAttribute(driverElement, "name", v[0]);
            setOptionalAttribute(driverElement, "card-id", v[1]);
            setOptionalAttribute(driverElement, "license-nbr", v[2]);
            driversElement.addContent(driverElement);
        }
        inEntityElement.addContent(driversElement);
    }

    private void appendsTruckGroupsElement(Element inEntityElement) {
        // Groups are found through the business-unit id string rather than the gkey, by looking up
        // the scoped business unit in the HAULIER role.
        String trkc = (String)getProperty(ArgoRefField.BZU_ID);
        ScopedBizUnit bzu = ScopedBizUnit.findScopedBizUnit(trkc, BizRoleEnum.HAULIER);
        if (trkc == null) {
            LOGGER.warn("appendsTruckGroupsElement called with null args");
            return;
        }

        // This wrapper is always appended, even when the group set is null or empty. A company
        // without groups therefore still carries an empty "groups" element.
        Element truckGroupsElement = createElement("groups");

        Set bizgrpSet  = bzu.getBzuGrpSet();
        if (bizgrpSet != null) {
            for(Object aBizgrpSet : bizgrpSet) {
                // Each set member is cast to Group. Only its id and description are exported.
                Group grp = (Group)aBizgrpSet;
                Element truckGroupElement = createElement("group");
                setOptionalAttribute(truckGroupElement, "id", grp.getGrpId());
                setOptionalAttribute(truckGroupElement, "description", grp.getGrpDescription());
                truckGroupsElement.addContent(truckGroupElement);
            }
        }
        inEntityElement.addContent(truckGroupsElement);
    }

    // Priority groups are exported through the SNX exporter registered for that entity
    private void appendsTruckPriorityGruopsElement(Element inEntityElement) {

        // The company gkey filters the priority-group links by trucking company.
        Serializable trkc = (Serializable) getProperty(ArgoRefField.BZU_GKEY);

        DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
        .addDqField(RoadApptsField.TGPGRP_PRIORITY_GROUP)
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_TRUCKING_COMPANY, trkc));

        // Only primary keys are fetched here. The delegated exporter loads and renders the full
        // records from those keys.
        Serializable[] trkcPriorityGroupGkeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

        // Without any links, neither a wrapper nor a call to the delegate is made.
        if(trkcPriorityGroupGkeys == null || trkcPriorityGroupGkeys.length == 0) {
            return;
        }

        Element trkcPriorityGroupElement = createElement("trucking-company-priority-groups");
        IEntityXmlExporter priorityGroupExporter  = SnxUtil.getSnxExporterForEntity("TruckCoGatePriorityGroup");
        // Keys must be set before getElementIterator is called, because the iterator yields one
        // element for the keys supplied.
        priorityGroupExporter.setPrimaryKeys(trkcPriorityGroupGkeys);
        Iterator itr = priorityGroupExporter.getElementIterator();

        while(itr.hasNext()) {

            // Each element from the delegate is attached as-is under the
            // "trucking-company-priority-groups" wrapper.
            Element priorityGroupElement = (Element) itr.next();
            trkcPriorityGroupElement.addContent(priorityGroupElement);

        }

        inEntityElement.addContent(trkcPriorityGroupElement);
    }
    
    /**
     * Declared after the methods, but as a static field it is initialised when the class loads,
     * before any method can log through it.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxTruckingCompanyExporterPea.class);


}
