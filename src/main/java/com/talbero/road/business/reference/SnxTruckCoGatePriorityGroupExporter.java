/*
 * Exports trucking-company gate priority group rows as trucking-company-priority-group elements.
 * The query selects the row's priority group reference and, through TGPGRP_GATE_ID, the gate's id.
 * Each element first nests every element that the AppointmentPriorityGroup exporter returns for
 * that group's key, so the group's full attributes appear inline. It then appends a gate element
 * carrying the gate id.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.SnxTruckingCompanyBase;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Snx class to export truck company priority groups.
 * 
 */
public class SnxTruckCoGatePriorityGroupExporter extends AbstractSnxXmlExporter implements SnxTruckingCompanyBase {

	/**
	 * Constructor for the SnxTruckCoGatePriorityGroupExporter class.
	 */
	protected SnxTruckCoGatePriorityGroupExporter() {
		super(null, null);
	}

	/**
	 * A compound path from the row's gate to that gate's id, used both as a query column and as
	 * the gate element's id.
	 */
	private static final MetafieldId TGPGRP_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TGPGRP_GATE,
			RoadField.GATE_ID);

	/**
	 * Snx Constructor
	 * @param inTranslations
	 * @param inNamespace
	 */
	protected SnxTruckCoGatePriorityGroupExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	@Override
	protected DomainQuery createScalarQuery() {
		return QueryUtils.createDomainQuery("TruckCoGatePriorityGroup")
			.addDqField(RoadApptsField.TGPGRP_PRIORITY_GROUP)
			.addDqField(TGPGRP_GATE_ID);
	}

	@Override
	protected Element createOneEntityElement() {
		Element trkcPriorityGroupElement = createElement("trucking-company-priority-group");

		// appt priority group
		IEntityXmlExporter priorityGroupExporter = SnxUtil.getSnxExporterForEntity("AppointmentPriorityGroup");
		// The priority group property is used as a gkey and passed as the only primary key to the
		// AppointmentPriorityGroup exporter.
		Serializable priorityGrpGkey = (Serializable) getProperty(RoadApptsField.TGPGRP_PRIORITY_GROUP);
		priorityGroupExporter.setPrimaryKeys(new Serializable[]{priorityGrpGkey});
		// Every element that exporter yields for that key is appended in order, ahead of the gate
		// element.
		Iterator itr = priorityGroupExporter.getElementIterator();
		while (itr.hasNext()) {
			Element priorityGroupElement = (Element)itr.next();
			trkcPriorityGroupElement.addContent(priorityGroupElement);
		}

		// gate
		Element trkcPriorityGroupGateE = createElement("gate");
		Serializable gateId = (Serializable) getProperty(SnxTruckCoGatePriorityGroupExporter.TGPGRP_GATE_ID);
		setOptionalAttribute(trkcPriorityGroupGateE, "id", gateId);
		trkcPriorityGroupElement.addContent(trkcPriorityGroupGateE);

		return trkcPriorityGroupElement;		
	}
	/**
	 * A compound path from the row's priority group to that group's gkey.
	 */
	public static final MetafieldId COMPOUND_FIELD = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TGPGRP_PRIORITY_GROUP,RoadApptsField.APGRP_GKEY);
}
