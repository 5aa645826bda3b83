/*
 * Exports truck drivers to SNX XML. createScalarQuery names the TruckDriver fields to load, and
 * createOneEntityElement reads them back through getProperty to build one truck-driver element.
 * Birth and suspension dates are formatted as yyyy-MM-dd here, and the other fields go through
 * setOptionalAttributeFromField. For each driver, a second query filtered on the driver's gkey
 * adds a trucking-companies child with one entry per linked company, giving its id and agreement
 * expiration.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.RoadField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxTruckDriverExporterPea extends AbstractSnxXmlExporter implements SnxTruckDriverBase {

    /**
     * Passes null translations and a null namespace to the base exporter.
     */
    protected SnxTruckDriverExporterPea() {
        this(null, null);
    }

    protected SnxTruckDriverExporterPea(Map inTranslations, Namespace inNamespace) {
        super(inTranslations, inNamespace);
    }

    /**
     * DRIVER_GKEY must stay in this list because appendTruckingCompaniesElement filters on it.
     * Birth date and suspended are read back and cast to Date.
     */
    protected DomainQuery createScalarQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver")
                .addDqField(RoadField.DRIVER_BAT_NBR)
                .addDqField(RoadField.DRIVER_BIRTH_DATE)
                .addDqField(RoadField.DRIVER_CARD_ID)
                .addDqField(RoadField.DRIVER_CARD_EXPIRATION)
                .addDqField(RoadField.DRIVER_EMAIL_ADDRESS)
                .addDqField(RoadField.DRIVER_GKEY)
                .addDqField(RoadField.DRIVER_HAZ_LICENSE_EXP)
                .addDqField(RoadField.DRIVER_HAZ_LICENSE_NBR)
                .addDqField(RoadField.DRIVER_ID)
                .addDqField(RoadField.DRIVER_LICENSE_NBR)
                .addDqField(RoadField.DRIVER_LICENSE_STATE)
                .addDqField(RoadField.DRIVER_NAME)
                .addDqField(RoadField.DRIVER_STATUS)
                .addDqField(RoadField.DRIVER_SUSPENDED)
                .addDqField(RoadField.DRIVER_FLEX_STRING01)
                .addDqField(RoadField.DRIVER_FLEX_STRING02)
                .addDqField(RoadField.DRIVER_FLEX_STRING03)
                .addDqField(RoadField.DRIVER_FLEX_STRING04)
                .addDqField(RoadField.DRIVER_IS_HAZARD_LICENSED);

        return dq;
    }

    protected Element createOneEntityElement() {
        Element driverElement = createElement("truck-driver");

        setOptionalAttributeFromField(driverElement, "name", RoadField.DRIVER_NAME);
        setOptionalAttributeFromField(driverElement, "card-id", RoadField.DRIVER_CARD_ID);
        setOptionalAttributeFromField(driverElement, "card-expiration", RoadField.DRIVER_CARD_EXPIRATION);
        setOptionalAttributeFromField(driverElement, "license-nbr", RoadField.DRIVER_LICENSE_NBR);
        setOptionalAttributeFromField(driverElement, "bat-nbr", RoadField.DRIVER_BAT_NBR);
        setOptionalAttributeFromField(driverElement, "license-state", RoadField.DRIVER_LICENSE_STATE);
        setOptionalAttributeFromField(driverElement, "email-address", RoadField.DRIVER_EMAIL_ADDRESS);
        setOptionalAttributeFromField(driverElement, "is-hazard-licensed", RoadField.DRIVER_IS_HAZARD_LICENSED);

        // The cast requires this field to hold a Date; a null value means no birth-date attribute
        // is written.
        Date driverBirthDate = (Date) getProperty(RoadField.DRIVER_BIRTH_DATE);

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. For
        // example, 5 March 1980 becomes "1980-03-05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        if (driverBirthDate != null) {
            String strDriverBirthDate = format.format(driverBirthDate);
            setOptionalAttribute(driverElement, "birth-date", strDriverBirthDate);
        }

        setOptionalAttributeFromField(driverElement, "haz-license-exp", RoadField.DRIVER_HAZ_LICENSE_EXP);
        setOptionalAttributeFromField(driverElement, "haz-license-nbr", RoadField.DRIVER_HAZ_LICENSE_NBR);

        // Suspended holds a date too and uses the same formatter; when it is null the attribute is
        // left out.
        Date driverSuspendedDate = (Date) getProperty(RoadField.DRIVER_SUSPENDED);
        if (driverSuspendedDate != null) {
            String strDriverSuspended = format.format(driverSuspendedDate);
            setOptionalAttribute(driverElement, "suspended", strDriverSuspended);
        }

        setOptionalAttributeFromField(driverElement, "status", RoadField.DRIVER_STATUS);

        setOptionalAttributeFromField(driverElement, "flex-1", RoadField.DRIVER_FLEX_STRING01);
        setOptionalAttributeFromField(driverElement, "flex-2", RoadField.DRIVER_FLEX_STRING02);
        setOptionalAttributeFromField(driverElement, "flex-3", RoadField.DRIVER_FLEX_STRING03);
        setOptionalAttributeFromField(driverElement, "flex-4", RoadField.DRIVER_FLEX_STRING04);

        // Runs an extra query for each exported driver.
        appendTruckingCompaniesElement(driverElement);
        return driverElement;
    }

    /**
     * Gives the base exporter the driver's life-cycle-state field.
     */
    protected MetafieldId getLifeCycleStateField() {
        return RoadField.DRIVER_LIFE_CYCLE_STATE;
    }

    private void appendTruckingCompaniesElement(Element inDriverElement) {
        // Now query the trucking company drivers
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqField(DRV_TRKC_ID)
                .addDqField(RoadField.TRKC_DRIVER_EXPIRATION)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, getProperty(RoadField.DRIVER_GKEY)));

        // Create the trucking-companies element first, and add it in case we have no trucking companies at all.
        Element truckingCompaniesElement = createElement("trucking-companies");
        inDriverElement.addContent(truckingCompaniesElement);

        // Run the query
        QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

        // If we have results, then create the trucking-company elements and add attributes
        if (qr != null && qr.getTotalResultCount() != 0) {
            // Each row is an Object[] in addDqField order: v[0] is the company id from
            // DRV_TRKC_ID, and v[1] is the link's expiration.
            for (Iterator iterator = qr.getIterator(); iterator.hasNext();) {
                Object[] v = (Object[]) iterator.next();
                Element truckingCompanyElement = createElement("trucking-company");
                setOptionalAttribute(truckingCompanyElement, "id", v[0]);
                setOptionalAttribute(truckingCompanyElement, "agreement-expiration", v[1]);
                truckingCompaniesElement.addContent(truckingCompanyElement);
            }
        }

    }
    
    /**
     * Compound field that goes from the driver-company link to the company's BZU_ID, so the export
     * writes the company's id rather than its key.
     */
    private static final MetafieldId DRV_TRKC_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCDRV_TRK_CO, ArgoRefField.BZU_ID);
}
