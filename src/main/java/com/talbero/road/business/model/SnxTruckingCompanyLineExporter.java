/*
 * Builds, for one shipping line key, a trucking-company-lines XML element listing the trucking
 * company agreements with that line, with each agreement's restrictions nested inside it.
 * exportTrkcLines runs one value query for the agreements and calls appendsRestrictionElement once
 * per row to query and attach that agreement's restrictions. The scalar-query and single-entity
 * hooks both return null, so output is produced through exportTrkcLines.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.argo.business.snx.query.ISnxTruckingCompanyLineExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public class SnxTruckingCompanyLineExporter extends AbstractSnxXmlExporter implements SnxTruckingCompanyLineBase, ISnxTruckingCompanyLineExporter {

	protected SnxTruckingCompanyLineExporter() {
		this(null, null);
	}

	protected SnxTruckingCompanyLineExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);

	}

	@Nullable
	@Override
	protected DomainQuery createScalarQuery() {

		return null;
	}

	@Nullable
	@Override
	public Element exportTrkcLines(Object inLineKey) {
		if (inLineKey == null) {
			LOGGER.warn("exportTrkcLines called with null args");
			return null;
		}

		// The positions in each result row follow the order of the addDqField calls: 0 is the
		// company id, 5 is the agreement gkey and 8 is the insurance expiration date. Adding or
		// reordering fields requires changing the index reads below.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLine")
				.addDqField(TRKCLINE_TRKCO_ID)
				.addDqField(RoadField.TRKCLINE_ALIAS_ID)
				.addDqField(RoadField.TRKCLINE_EXPIRATION_DATE)
				.addDqField(RoadField.TRKCLINE_IS_HOUSE_TRUCKER)
				.addDqField(RoadField.TRKCLINE_STATUS)
				.addDqField(RoadField.TRKCLINE_GKEY)
				.addDqField(RoadField.TRKCLINE_LIFE_CYCLE_STATE)
				.addDqField(RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE)
				.addDqField(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE)
				.addDqPredicate(PredicateFactory.eq(RoadField.TRKCLINE_LINE, inLineKey));

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Returns null rather than an empty element when the line has no agreements, so callers
		// can omit the section.
		if (qr == null || qr.getTotalResultCount() == 0) {
			return null;
		} else {
			Element trkclinesElement = createElement("trucking-company-lines");
			for (Iterator iterator = qr.getIterator(); iterator.hasNext();) {
				Object[] values = (Object[]) iterator.next();
				Element trkclineElement = createElement("trucking-company-line");

				Object trkingCompany = values[0];
				Object aliasId = values[1];
				Object expirationDate = values[2];
				Object isHouseTrucker = values[3];
				Object status = values[4];
				Object trkcLineGkey = values[5];
				Object lifeCycleState = values[6];
				Object creditExprDate = values[7];
				Object insuranceExprDate = values[8];

				// The company attribute is always written; the other attributes are written
				// through setOptionalAttribute.
				setAttribute(trkclineElement, "trucking-company", trkingCompany);
				setOptionalAttribute(trkclineElement, "alias-id", aliasId);
				setOptionalAttribute(trkclineElement, "expiration-date", expirationDate);
				setOptionalAttribute(trkclineElement, "truck-line-status", status);
				setOptionalAttribute(trkclineElement, "is-house-trucker", isHouseTrucker);
				setOptionalAttribute(trkclineElement, "credit-expiration-date", creditExprDate);
				setOptionalAttribute(trkclineElement, "insurance-expiration-date", insuranceExprDate);
				setOptionalAttribute(trkclineElement, A_LIFE_CYCLE_STATE, lifeCycleState);

				// The gkey is selected only to look up this agreement's restrictions and is never
				// written as an attribute.
				appendsRestrictionElement(trkclineElement, (Serializable) trkcLineGkey);

				trkclinesElement.addContent(trkclineElement);
			}
			return trkclinesElement;
		}
	}

	/**
	 * A restrictions child is appended only when the agreement has at least one restriction row.
	 * Each row gives its sub-type and lifecycle state as attributes.
	 */
	private void appendsRestrictionElement(Element inTrkclineElement, Serializable inTrkcLineGkey) {
		if (inTrkcLineGkey != null && inTrkclineElement != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckingCompanyLineRestriction")
					.addDqField(RoadField.TLR_TRAN_SUB_TYPE)
					.addDqField(RoadField.TLR_LIFE_CYCLE_STATE)
					.addDqPredicate(PredicateFactory.eq(RoadField.TLR_TRUCKING_COMPANY_LINE, inTrkcLineGkey));

			QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
			if (qr != null && qr.getTotalResultCount() != 0) {
				Element tlrElements = createElement("restrictions");
				for (Iterator iterator = qr.getIterator(); iterator.hasNext();) {
					Object[] values = (Object[]) iterator.next();
					Element tlrElement = createElement("restriction");

					Object restrictionType = values[0];
					Object lifeCycleState = values[1];

					setOptionalAttribute(tlrElement, "sub-type", restrictionType);
					setOptionalAttribute(tlrElement, A_LIFE_CYCLE_STATE, lifeCycleState);

					tlrElements.addContent(tlrElement);
				}
				inTrkclineElement.addContent(tlrElements);
			}
		} else {
			LOGGER.warn("appendsRestrictionElement called with null args");
		}
	}

	@Nullable
	@Override
	protected Element createOneEntityElement() {

		return null;
	}

	/**
	 * A compound path from the agreement to its trucking company's business-unit id, so the
	 * exported company attribute carries that id.
	 */
	private static final MetafieldId TRKCLINE_TRKCO_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.TRKCLINE_TRKCO, ArgoRefField.BZU_ID);
	private static final String A_LIFE_CYCLE_STATE = "life-cycle-state";

	private static final Logger LOGGER = Logger.getLogger(SnxTruckingCompanyLineExporter.class);
}
