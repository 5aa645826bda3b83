/*
 * Exports printers as printer elements carrying id, location and host address, which are the three
 * fields its query selects. SnxPrinterImporter reads the same attribute names, so its output can
 * be re-imported.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;

import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxPrinterExporter extends AbstractSnxXmlExporter implements SnxPrinterBase {

	/**
	 * Constructor for the SnxPrinterExporter class.
	 */
	protected SnxPrinterExporter() {
		super(null, null);
	}

	/**
	 * Constructor for the SnxPrinterExporter class.
	 */
	protected SnxPrinterExporter(Map inOutTranslations, Namespace inNamespace) {
		super(inOutTranslations, inNamespace);
	}

	/**
	 * @see com.talbero.argo.business.snx.AbstractSnxXmlExporter#createScalarQuery()
	 */
	@Override
	protected DomainQuery createScalarQuery() {
		// These are the only fields createOneEntityElement reads, so any new attribute needs its
		// field added here too.
		return QueryUtils.createDomainQuery("Printer")
			.addDqField(ArgoField.HW_ID)
			.addDqField(ArgoField.HW_LOCATION)
			.addDqField(ArgoField.HW_HOST_ADDRESS);
	}

	/**
	 * @see com.talbero.argo.business.snx.AbstractSnxXmlExporter#createOneEntityElement()
	 */
	@Override
	protected Element createOneEntityElement() {
		Element prtrElement = createElement("printer");
		setAttributeFromField(prtrElement, "id", ArgoField.HW_ID);
		// Location and host-address are optional, matching the optional string setters in
		// SnxPrinterImporter; the id is required on both sides.
		setOptionalAttributeFromField(prtrElement, "location", ArgoField.HW_LOCATION);
		setOptionalAttributeFromField(prtrElement, "host-address", ArgoField.HW_HOST_ADDRESS);
		return prtrElement;
	}

	@Override
	protected MetafieldId getLifeCycleStateField() {
		// Same hardware life-cycle field as SnxConsoleExporter uses for consoles.
		return ArgoField.HW_LIFE_CYCLE_STATE;
	}
}
