/*
 * Exports appointment priority groups as XML, one appointment-priority-group element per group.
 * createScalarQuery selects the seven fields that createOneEntityElement later reads back through
 * setAttributeFromField and setOptionalAttributeFromField. The attribute names written here are
 * the same ones SnxAppointmentPriorityGroupImporter reads, so exported output can be fed back to
 * that importer. The names differ from the field names: for example, APGRP_EARLY_TOLERANCE is
 * written as start-time-tolerance.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadApptsField;

import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxAppointmentPriorityGroupExporter extends AbstractSnxXmlExporter implements SnxAppointmentPriorityGroupBase {

	/**
	 * Constructor for the SnxAppointmentPriorityGroupExporter class.
	 */
	protected SnxAppointmentPriorityGroupExporter() {
		super(null, null);
	}

	/**
	 * Constructor for the SnxAppointmentPriorityGroupExporter class.
	 * 
	 * @param inOutTranslations a Map that captures the gkey-to-external-id mapping for entities.
	 * @param inNamespace Namespace. May be null.
	 */
	protected SnxAppointmentPriorityGroupExporter(Map inOutTranslations, Namespace inNamespace) {
		super(inOutTranslations, inNamespace);
	}

	/**
	 * @see com.talbero.argo.business.snx.AbstractSnxXmlExporter#createScalarQuery()
	 */
	@Override
	protected DomainQuery createScalarQuery() {
		// Every field that createOneEntityElement reads must be selected here. Adding an attribute
		// means adding its field to both methods, and reading the attribute in the importer if it
		// should round-trip.
		return QueryUtils.createDomainQuery("AppointmentPriorityGroup")
			.addDqField(RoadApptsField.APGRP_ID)
			.addDqField(RoadApptsField.APGRP_EARLY_TOLERANCE)
			.addDqField(RoadApptsField.APGRP_LATE_TOLERANCE)
			.addDqField(RoadApptsField.APGRP_APPT_WINDOW_OPEN_HOUR)
			.addDqField(RoadApptsField.APGRP_APPT_WINDOW_CLOSE_HOUR)
			.addDqField(RoadApptsField.APGRP_GUARANTEE)
			.addDqField(RoadApptsField.APGRP_GUARANTEE_EXPIRATION);
	}

	/**
	 * @see com.talbero.argo.business.snx.AbstractSnxXmlExporter#createOneEntityElement()
	 */
	@Override
	protected Element createOneEntityElement() {
		// The element name must match the name the importer side expects for this entity.
		Element apptPriorityGroupElement = createElement("appointment-priority-group");
		setAttributeFromField(apptPriorityGroupElement, "id", RoadApptsField.APGRP_ID);
		setAttributeFromField(apptPriorityGroupElement, "start-time-tolerance", RoadApptsField.APGRP_EARLY_TOLERANCE);
		setAttributeFromField(apptPriorityGroupElement, "end-time-tolerance", RoadApptsField.APGRP_LATE_TOLERANCE);
		// Window-open, guarantee and guarantee-expiration go through the optional setter. The id,
		// both tolerances and window-close go through setAttributeFromField, even though the
		// importer treats every attribute except id as optional.
		setOptionalAttributeFromField(apptPriorityGroupElement, "appointment-window-open", RoadApptsField.APGRP_APPT_WINDOW_OPEN_HOUR);
		setAttributeFromField(apptPriorityGroupElement, "appointment-window-close", RoadApptsField.APGRP_APPT_WINDOW_CLOSE_HOUR);
        setOptionalAttributeFromField(apptPriorityGroupElement, "guarantee", RoadApptsField.APGRP_GUARANTEE );
        setOptionalAttributeFromField(apptPriorityGroupElement, "guarantee-expiration", RoadApptsField.APGRP_GUARANTEE_EXPIRATION );
		return apptPriorityGroupElement;
	}
}
