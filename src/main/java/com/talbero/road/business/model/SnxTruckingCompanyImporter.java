/*
 * Imports one trucking company from an SNX XML element and links the records that hang off it.
 * parseElement first resolves the company: by id, or by a unique SCAC when the id is empty and
 * nothing matched. If the company still is not found it is created, and an obsolete one is
 * reactivated. Scalar attributes and the optional default EDO are then applied. Each optional
 * child element (line agreements, agent representations, drivers, groups, gate priority groups) is
 * handed to its own parser, and custom flex fields are parsed last. For line agreements and
 * drivers, records not listed in the XML are dropped when that element's update mode is replace.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.AbstractSnxBusinessUnitImporter;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;
import com.talbero.road.business.appointment.model.TruckCoGatePriorityGroup;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.SnxAppointmentPriorityGroupBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class SnxTruckingCompanyImporter extends AbstractSnxBusinessUnitImporter implements SnxTruckingCompanyBase, SnxAppointmentPriorityGroupBase {

	@Override
	public void parseElement(Element inElement) throws BizViolation {

		recordIdentifier(inElement, "id");
		Namespace ns = inElement.getNamespace();

		// To load a complete Trucking Company definition, including the nested elements.
		//
		String id = getRequiredAttributeStringValue(inElement, "id");
		// The id is always tried first; the SCAC branch below is reached only when this lookup
		// fails and the id is empty.
		TruckingCompany trkc = TruckingCompany.findTruckingCompany(id);
		// Example: id="" and scac="ABCD". One match is used as the company. No match, or two
		// matches, throws a BizFailure and nothing is updated. An empty SCAC fails at once.
		if (trkc == null && id.isEmpty()) {
			String scac = getRequiredAttributeStringValue(inElement, "scac");
			if(scac.isEmpty()){
				throw BizFailure.create("No updates done, Incorrect ID/SCAC Code");
			}
			List<TruckingCompany> companies = TruckingCompany.findTruckingCompanyByScac(scac);
			if(companies.isEmpty()){
				throw BizFailure.create("Trucking Company not found for the given ID/SCAC code : "+scac);
			}else if(companies.size()>1){
				throw BizFailure.create("There are more than one Trucking Company for given SCAC code : "+scac);
			}else{
				trkc = companies.get(0);
			}
		}
		// Reached when a non-empty id matched nothing, so a new company is created under that id.
		// The name attribute is applied at this point only for a newly created company.
		if (trkc == null) {
			String masterId = inElement.getAttributeValue("master-id", ns);
			MasterBizUnit mbu = masterId == null ? null : MasterBizUnit.findBizUnit(masterId, BizRoleEnum.HAULIER);
			trkc = TruckingCompany.createTruckingCompany(id);
			setOptionalStringProperty(inElement, "name", trkc, ArgoRefField.BZU_NAME);
		}
		else if (LifeCycleStateEnum.OBSOLETE.equals(trkc.getLifeCycleState())) {
			trkc.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		}
		parseBusinessUnitFields(inElement, trkc);

		setOptionalProperty(inElement, "insurance-expires", trkc, RoadField.TRKC_INSURANCE_EXPIRATION);
		setOptionalProperty(inElement, "status", trkc, RoadField.TRKC_STATUS);
		setOptionalProperty(inElement, "ref-id", trkc, RoadField.TRKC_REF_ID);
		setOptionalBooleanProperty(inElement, "is-exam-site-carrier", trkc, RoadField.TRKC_IS_EXAM_SITE_CARRIER);
		setOptionalBooleanProperty(inElement, "is-seized-cargo-carrier", trkc, RoadField.TRKC_IS_SEIZED_CARGO_CARRIER);
		setOptionalDateProperty(inElement, "exam-authorization-expires", trkc, RoadField.TRKC_EXAM_AUTH_EXPIRATION);
		setOptionalDateProperty(inElement, "seized-cargo-authorization-expires", trkc, RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION);

		// Associate the edo, if present
		String edoNbr = getOptionalAttributeString(inElement, "default-edo-nbr", null);
		String lineId = getOptionalAttributeString(inElement, "line-id", null);
		// Both the EDO number and the line id must be present; if either is missing, the company's
		// default EDO is left unchanged.
		if (edoNbr != null && lineId != null) {
			// The line must resolve as a line operator, otherwise a bad-reference violation stops
			// the import. The EDO is then found or created under that line.
			ScopedBizUnit bizu = ScopedBizUnit.findScopedBizUnit(lineId, BizRoleEnum.LINEOP);
			if (bizu == null) {
				throw badReference("line-id", lineId);
			}
			EquipmentDeliveryOrder eqdo = EquipmentDeliveryOrder.findOrCreateEdo(edoNbr, bizu, null, null, null);
			trkc.setTrkcDefaultEdo(eqdo);

		}

		Element eAgreements = inElement.getChild("line-agreements", ns);
		if (eAgreements != null) {
			parseLineAgreementsElement(trkc, eAgreements);
		}
		Element arepsElement = getOptionalChildElement(inElement, "agent-representations");
		if (arepsElement != null) {
			parseRepsElement(trkc, arepsElement);
		}
		//Process <drivers> element if present
		Element driversElement = getOptionalChildElement(inElement, "drivers");
		if (driversElement != null) {
			parseDriversElement(driversElement, trkc, ns);
		}

		//Process <groups> element if present
		Element groupsElement = getOptionalChildElement(inElement, "groups");
		if (groupsElement != null) {
			parseGroupsElement(groupsElement, trkc, ns);
		}

		Element trkcPgGroupsElement = getOptionalChildElement(inElement, "trucking-company-priority-groups");
		if (trkcPgGroupsElement != null) {
			parseTrkcPgGroupsElement(trkcPgGroupsElement, trkc, ns);
		}

		//Process any Custom DFFs
		parseCustomDynamicFlexFields(trkc, inElement);
	}

	/**
	 * Each line-agreement child is keyed by its shipping-line. The company's existing agreement
	 * for that line is reused; otherwise a new one is created, added to the company's set and
	 * saved. Every agreement seen is collected so that replace mode can compare the collection
	 * with the company's current set.
	 */
	private void parseLineAgreementsElement(TruckingCompany inTrkc, Element inLineAgreements) throws BizViolation {

		Set<TruckingCompanyLine> referencedAgreements = new HashSet<TruckingCompanyLine>();

		// Ensure the trucker level assoc exists
		if (inTrkc.getTrkcLines() == null) {
			// Creates the collection when it is absent, so that the add of a new agreement below
			// has a set to go into.
			inTrkc.setTrkcLines(new HashSet<TruckingCompanyLine>());
		}

		for (
				Iterator itr = inLineAgreements.getChildren("line-agreement", inLineAgreements.getNamespace()).iterator();
				itr.hasNext();)
		{
			Element eAgreement = (Element) itr.next();
			LineOperator line = (LineOperator) getRequiredAttributeValue(eAgreement, "shipping-line", LineOperator.class);
			TruckingCompanyLine agreement = inTrkc.getLineAgreement(line);
			if (agreement == null) {
				agreement = new TruckingCompanyLine();
				agreement.setTrkclineTrkco(inTrkc);
				agreement.setTrkclineLine(line);
				inTrkc.getTrkcLines().add(agreement);
				HibernateApi.getInstance().save(agreement);
			}
			else if (LifeCycleStateEnum.OBSOLETE.equals(agreement.getLifeCycleState())) {
				agreement.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			}
			setOptionalProperty(eAgreement, "truck-line-status", agreement, RoadField.TRKCLINE_STATUS);
			setOptionalProperty(eAgreement, "alias-id", agreement, RoadField.TRKCLINE_ALIAS_ID);
			setOptionalDateProperty(eAgreement, "expiration-date", agreement, RoadField.TRKCLINE_EXPIRATION_DATE);
			// Every agreement listed in the XML ends up active, whatever its previous lifecycle
			// state was.
			agreement.setTrkclineLifeCycleState(LifeCycleStateEnum.ACTIVE);
			setOptionalBooleanProperty(eAgreement, "is-house-trucker", agreement, RoadField.TRKCLINE_IS_HOUSE_TRUCKER);
			setOptionalDateProperty(eAgreement, "insurance-expiration-date", agreement, RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE);
			setOptionalDateProperty(eAgreement, "credit-expiration-date", agreement, RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE);
			Element restrictionsElement = getOptionalChildElement(eAgreement, "restrictions");
			if (restrictionsElement != null) {
				parseRestrictionsElement(restrictionsElement, agreement, eAgreement.getNamespace());
			}
			referencedAgreements.add(agreement);
		}
		// Only in replace mode is the company's current set passed to replace together with the
		// agreements listed here. In other modes, unlisted agreements are kept.
		if (updateModeIsReplace(inLineAgreements)) {
			replace(inTrkc.getTrkcLines(), referencedAgreements);
		}
	}

	/**
	 * Each restriction child names a transaction sub-type, and one restriction is found or created
	 * per agreement and sub-type. Any exception raised here, including a bad reference, is logged
	 * and swallowed rather than thrown. A faulty restrictions block therefore does not abort the
	 * rest of the company import.
	 */
	private void parseRestrictionsElement(Element inRestrictionsElement, TruckingCompanyLine inLine, Namespace inNs) throws BizViolation {
		try {
			Set restrictionsSet = new HashSet();
			for (
					Iterator itr = inRestrictionsElement.getChildren("restriction", inNs).iterator();
					itr.hasNext();)
			{
				Element restrictionElement = (Element) itr.next();
				TranSubTypeEnum tranSubTypeEnum = (TranSubTypeEnum)getRequiredAttributeValue(restrictionElement, "sub-type", TranSubTypeEnum.class);
				TruckingCompanyLineRestriction tlr = TruckingCompanyLineRestriction.findOrCreateTruckingCompanyLineRestriction(inLine, tranSubTypeEnum);
				if (tlr == null) {
					throw badReference("sub-type", tranSubTypeEnum);
				}
				restrictionsSet.add(tlr);
			}
			// The agreement's restrictions become exactly the set built from this element.
			inLine.setTrkclineRestrictions(restrictionsSet);
			if (updateModeIsReplace(inRestrictionsElement)) {
				replace(inLine.getTrkclineRestrictions(), restrictionsSet);
			}
		}
		catch (Exception e) {
			LOGGER.error(e.toString() + "\n" + CarinaUtils.getStackTrace(e));
		}
	}


	/**
	 * Drivers without a name attribute are skipped. Each named driver is found or created from
	 * name, license and card id, then linked to this company through a TruckCompanyDriver record.
	 */
	private void parseDriversElement(Element inDriversElement, TruckingCompany inTrkCo, Namespace inNs) throws BizViolation {

		Set<TruckCompanyDriver> trkCoDriverSet = new HashSet<TruckCompanyDriver>();
		for (Iterator itr = inDriversElement.getChildren("driver", inNs).iterator(); itr.hasNext();) {
			Element driverElement = (Element) itr.next();
			String driverName = getOptionalAttributeString(driverElement, "name",null);
			String cardId = getOptionalAttributeString(driverElement, "card-id", null);
			String licenseNbr = getOptionalAttributeString(driverElement, "license-nbr",null);
			if (driverName != null) {
				TruckDriver trckDriver = TruckDriver.findOrCreate(driverName, licenseNbr, cardId, inTrkCo, null, null);
				//Link the driver to the trucking company.
				TruckCompanyDriver trkCoDriver = TruckCompanyDriver.findOrCreateTruckCompanyDriver(inTrkCo, trckDriver);
				trkCoDriverSet.add(trkCoDriver);
			}
		}
		//Removing the previously added trkcompanydrivers that are not in the incoming list
		if (updateModeIsReplace(inDriversElement)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
					.addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_TRK_CO, inTrkCo.getBzuGkey()));
			List trkcdrvList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			Iterator trkcdrvIterator = trkcdrvList.iterator();
			while (trkcdrvIterator.hasNext()){
				TruckCompanyDriver trkcdrv =(TruckCompanyDriver)trkcdrvIterator.next();
				if(!trkCoDriverSet.contains(trkcdrv)) {
					HibernateApi.getInstance().delete(trkcdrv);
				}
			}
		}
	}

	/**
	 * Every group id is found or created, so unknown ids create new groups rather than failing.
	 */
	private void parseGroupsElement(Element inGroupsElement, TruckingCompany inTrkCo, Namespace inNs) throws BizViolation {

		Set<Group> groupsSet = new HashSet<Group>();
		for (Iterator itr = inGroupsElement.getChildren("group", inNs).iterator(); itr.hasNext(); ) {
			Element groupElement = (Element) itr.next();
			String id = getRequiredAttributeStringValue(groupElement, "id");
			Group group = Group.findOrCreateGroup(id);
			groupsSet.add(group);
		}
		// The company's group set is overwritten with the groups listed in the XML.
		inTrkCo.setFieldValue(ArgoRefField.BZU_GRP_SET, groupsSet);

		if (updateModeIsReplace(inGroupsElement)) {
			replace(inTrkCo.getBzuGrpSet(), groupsSet);
		}
	}
	/**
	 * Each trucking-company-priority-group child names an appointment priority group and a gate by
	 * id. Both must already exist, otherwise a bad-reference violation is thrown. The link among
	 * group, company and gate is found or created. Nothing is removed here, whatever the update
	 * mode.
	 */
	private void parseTrkcPgGroupsElement(Element inTruckCoGatePriorityGroupElement, TruckingCompany inTrkCo, Namespace inNs) throws BizViolation {
		List<Element> truckCoGatePriorityGroupList = inTruckCoGatePriorityGroupElement.getChildren("trucking-company-priority-group", inNs);
		if(truckCoGatePriorityGroupList != null && !truckCoGatePriorityGroupList.isEmpty()){
			for(Element truckCoGatePriorityGroupE : truckCoGatePriorityGroupList){
				Element appointmentPriorityGrpE = truckCoGatePriorityGroupE.getChild("appointment-priority-group", inNs);
				String apptGrpId = getRequiredAttributeStringValue(appointmentPriorityGrpE, "id");
				AppointmentPriorityGroup appointmentPriorityGroup = AppointmentPriorityGroup.findPriorityGroup(apptGrpId);
				if(appointmentPriorityGroup == null) {
					throw AbstractSnxEntityImporter.badReference("id", apptGrpId);
				}
				Element gateE = truckCoGatePriorityGroupE.getChild("gate", inNs);
				String gateId = getRequiredAttributeStringValue(gateE, "id");
				Gate gate = Gate.findGateById(gateId);
				if(gate == null){
					throw AbstractSnxEntityImporter.badReference("id", gateId);
				}
				TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(appointmentPriorityGroup, inTrkCo, gate);
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(SnxTruckingCompanyImporter.class);
}
