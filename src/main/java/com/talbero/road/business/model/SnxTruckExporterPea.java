/*
 * Exports trucks as XML. createScalarQuery selects the truck fields, including two values reached
 * through related entities: the trucking company's BZU_ID and the driver's license number.
 * createOneEntityElement then builds one truck element from the current row, reading those same
 * fields back through getProperty and the attribute setters. SnxDriverChildExporter supplies a
 * TruckDriver query keyed on the parent truck keys, and getLifeCycleStateField names the truck
 * field that holds the life cycle state.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.AbstractFastXmlExporter;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.business.snx.IChildEntityXmlExporter;
import com.talbero.argo.business.snx.IEntityChainXmlExporterAware;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Element;

public class SnxTruckExporterPea extends AbstractSnxXmlExporter implements SnxTruckBase, IEntityChainXmlExporterAware {

	protected SnxTruckExporterPea() {
		super(null, null);
	}

	/**
	 * A new child exporter instance is built on every call, so callers get a fresh array each
	 * time.
	 */
	public IChildEntityXmlExporter[] getChildExporters() {
		return new IChildEntityXmlExporter[]{new SnxDriverChildExporter()};
	}

	/**
	 * Compound path from the truck to its trucking company and then to that company's BZU_ID, so
	 * the query returns the company identifier and not the related entity itself.
	 */
	private static final MetafieldId TRKC_CO_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRUCK_TRK_CO, ArgoRefField.BZU_ID);
	/**
	 * Compound path from the truck to its driver's license number; it is exported below as
	 * "driver-id".
	 */
	private static final MetafieldId DRIVER_LIC_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRUCK_DRIVER, RoadField.DRIVER_LICENSE_NBR);

	@Override
	protected DomainQuery createScalarQuery() {
		// Every field read in createOneEntityElement must be listed here, including the two
		// compound fields, so that getProperty and the attribute setters can find a value for it.
		return QueryUtils.createDomainQuery("Truck")
				.addDqField(RoadField.TRUCK_ID)
				.addDqField(RoadField.TRUCK_LICENSE_NBR)
				.addDqField(RoadField.TRUCK_LICENSE_STATE)
				.addDqField(RoadField.TRUCK_LICENSE_EXPIRATION)
				.addDqField(RoadField.TRUCK_BAT_NBR)
				.addDqField(RoadField.TRUCK_AEI_TAG_ID)
				.addDqField(RoadField.TRUCK_TARE_WEIGHT)
				.addDqField(RoadField.TRUCK_SAFE_WEIGHT)
				.addDqField(RoadField.TRUCK_STATUS)
				.addDqField(TRKC_CO_ID)
				.addDqField(DRIVER_LIC_NBR)
				.addDqField(RoadField.TRUCK_IS_INTERNAL)
				.addDqField(RoadField.TRUCK_NOTES);
	}

	@Override
	protected Element createOneEntityElement() {
		Element entityElement = createElement("truck");
		setOptionalAttributeFromField(entityElement, "id", RoadField.TRUCK_ID);
		setOptionalAttributeFromField(entityElement, "license-nbr", RoadField.TRUCK_LICENSE_NBR);
		// This is the only attribute written with the non-optional setter; all the others in this
		// method use the optional variants.
		setAttributeFromField(entityElement, "license-state", RoadField.TRUCK_LICENSE_STATE);
		// The expiration is cast to Date and formatted as year-month-day, so the XML value does
		// not depend on the default date format.
		Date truckLicenseExpDate = (Date) getProperty(RoadField.TRUCK_LICENSE_EXPIRATION);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		// When there is no expiration date, the license-expiration attribute is left off the
		// element.
		if (truckLicenseExpDate != null) {
			String strTruckLicenseExpDate = format.format(truckLicenseExpDate);
			setOptionalAttribute(entityElement, "license-expiration", strTruckLicenseExpDate);
		}
		setOptionalAttributeFromField(entityElement, "bat-nbr", RoadField.TRUCK_BAT_NBR);
		setOptionalAttributeFromField(entityElement, "aei-tag-id", RoadField.TRUCK_AEI_TAG_ID);
		// The same AEI tag value is written under both "aei-tag-id" and "tag-id"; the importer
		// reads "tag-id" when it looks up an existing truck.
		setOptionalAttributeFromField(entityElement, "tag-id", RoadField.TRUCK_AEI_TAG_ID);
		setOptionalAttributeFromField(entityElement, "tare-weight", RoadField.TRUCK_TARE_WEIGHT);
		setOptionalAttributeFromField(entityElement, "safe-weight", RoadField.TRUCK_SAFE_WEIGHT);
		setOptionalAttributeFromField(entityElement, "status", RoadField.TRUCK_STATUS);
		setOptionalAttributeFromField(entityElement, "trucking-co-id", TRKC_CO_ID);
		// "driver-id" carries the driver's license number taken from the compound field, not a
		// driver key.
		setOptionalAttributeFromField(entityElement, "driver-id", DRIVER_LIC_NBR);
		setOptionalAttributeFromField(entityElement, "is-internal", RoadField.TRUCK_IS_INTERNAL);
		setOptionalAttributeFromField(entityElement, "notes", RoadField.TRUCK_NOTES);
		return entityElement;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		return RoadField.TRUCK_LIFE_CYCLE_STATE;
	}

	protected static class SnxDriverChildExporter extends AbstractFastXmlExporter.AbstractChildEntityExporter {

		protected SnxDriverChildExporter() {
			super("TruckDriver");
		}

		/**
		 * The query selects the driver field of every Truck whose gkey is among the parent primary
		 * keys passed in.
		 */
		protected DomainQuery getDq(Serializable[] inParentPrimaryKeys) {
			return QueryUtils.createDomainQuery("Truck").addDqField(RoadField.TRUCK_DRIVER).addDqPredicate(PredicateFactory.in(RoadField.TRUCK_GKEY, inParentPrimaryKeys));
		}
	}
}
