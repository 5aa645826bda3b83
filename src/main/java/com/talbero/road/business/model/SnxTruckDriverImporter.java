/*
 * Imports one truck-driver XML element into a TruckDriver, keyed by card id or, failing that,
 * license number. It looks the driver up without regard to life cycle state and creates one if
 * none is found. For an existing driver, it revives an obsolete record and overwrites the identity
 * fields. It then maps each optional attribute onto one driver field, links the driver to the
 * listed trucking companies, and applies custom flex fields last. In replace mode the company list
 * is authoritative, and stored links that are not listed are deleted.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class SnxTruckDriverImporter extends AbstractSnxEntityImporter implements SnxTruckDriverBase {


	/**
	 * Each call handles one driver element. A BizViolation from any step is thrown out of this
	 * method to the caller.
	 */
	public void parseElement(Element inElement) throws BizViolation {

		// -------------------------------------------------------
		// Get data for create
		// -------------------------------------------------------

		String licenseNbr = getOptionalAttributeString(inElement, "license-nbr", null);
		String cardId = getOptionalAttributeString(inElement, "card-id" , null);

		// At least one key is required. An element with neither card-id nor license-nbr is
		// rejected before any lookup or write happens.
		if (cardId == null && licenseNbr == null) {
			throw requiredAttributeNotFound("card-id/license-nbr");
		}
		String identifierAttribute;

		// When both keys are present, card-id is the recorded identifier. For example,
		// card-id="C01" with license-nbr="L9" is recorded as card-id.
		if (cardId != null) {
			identifierAttribute = "card-id";
		} else {
			identifierAttribute = "license-nbr";
		}

		recordIdentifier(inElement, identifierAttribute);

		// Both keys are passed, and either may be null. The lookup ignores life cycle state, so an
		// obsolete driver is reused instead of being duplicated.
		TruckDriver truckDriver = TruckDriver.findDriverIgnoreLifeCycleState(cardId, licenseNbr);
		boolean isCreating = (truckDriver == null);
		if (isCreating) {
			String name = getOptionalAttributeString(inElement, "name", null);
			// Name, license number and card id are passed at creation. That is why only the update
			// branch sets them separately.
			truckDriver = TruckDriver.createTruckDriver(name, licenseNbr, cardId, null, null, null);
		} else {
			// Reactivation comes before the life-cycle-state mapping further down. Any
			// life-cycle-state value in the element is therefore applied after it.
			if (LifeCycleStateEnum.OBSOLETE.equals(truckDriver.getLifeCycleState())) {
				truckDriver.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			}
			// On an existing driver these three fields are mapped from the element. The element
			// can rename a driver or change the non-identifying key.
			setOptionalStringProperty(inElement, "name", truckDriver, RoadField.DRIVER_NAME);
			setOptionalStringProperty(inElement, "license-nbr", truckDriver, RoadField.DRIVER_LICENSE_NBR);
			setOptionalStringProperty(inElement, "card-id" , truckDriver, RoadField.DRIVER_CARD_ID);
		}

		// The enum class is passed so that the attribute text can be turned into a
		// LifeCycleStateEnum.
		setOptionalProperty(inElement, "life-cycle-state", truckDriver, RoadField.DRIVER_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
		setOptionalStringProperty(inElement, "bat-nbr", truckDriver, RoadField.DRIVER_BAT_NBR);
		setOptionalStringProperty(inElement, "license-state", truckDriver, RoadField.DRIVER_LICENSE_STATE);
		setOptionalStringProperty(inElement, "email-address", truckDriver, RoadField.DRIVER_EMAIL_ADDRESS);
		setOptionalDateProperty(inElement, "birth-date", truckDriver, RoadField.DRIVER_BIRTH_DATE);
		setOptionalDateProperty(inElement, "suspended", truckDriver, RoadField.DRIVER_SUSPENDED);
		setOptionalStringProperty(inElement, "status", truckDriver, RoadField.DRIVER_STATUS);
		// Truck, trucking company and the hazardous-license fields go through the untyped
		// setOptionalProperty, not the string or date variants.
		setOptionalProperty(inElement, "truck-id", truckDriver, RoadField.DRIVER_TRUCK);
		setOptionalProperty(inElement, "trucking-co-id", truckDriver, RoadField.DRIVER_TRK_CO);
		setOptionalProperty(inElement, "haz-license-exp", truckDriver, RoadField.DRIVER_HAZ_LICENSE_EXP);
		setOptionalProperty(inElement, "haz-license-nbr", truckDriver, RoadField.DRIVER_HAZ_LICENSE_NBR);
		setOptionalProperty(inElement, "is-hazard-licensed", truckDriver, RoadField.DRIVER_IS_HAZARD_LICENSED);
		setOptionalDateProperty(inElement,"card-expiration" , truckDriver,RoadField.DRIVER_CARD_EXPIRATION);
		setOptionalStringProperty(inElement, "flex-1", truckDriver, RoadField.DRIVER_FLEX_STRING01);
		setOptionalStringProperty(inElement, "flex-2", truckDriver, RoadField.DRIVER_FLEX_STRING02);
		setOptionalStringProperty(inElement, "flex-3", truckDriver, RoadField.DRIVER_FLEX_STRING03);
		setOptionalStringProperty(inElement, "flex-4", truckDriver, RoadField.DRIVER_FLEX_STRING04);

		// The child is looked up in the parent element's namespace. Without a trucking-companies
		// child, the driver's existing links are left as they are.
		Element truckingCompaniesElement = inElement.getChild("trucking-companies", inElement.getNamespace());
		if (truckingCompaniesElement != null) {
			parseTruckingCompanies(truckingCompaniesElement, truckDriver);
		}
		// Custom dynamic flex fields are applied after all fixed attributes and company links.
		parseCustomDynamicFlexFields(truckDriver, inElement);
	}


	/**
	 * Every trucking-company child needs an id that resolves to a TruckingCompany. Each one yields
	 * a link, found or created, that carries its own agreement expiration. The set of these links
	 * then decides which stored links survive in replace mode.
	 */
	private void parseTruckingCompanies(Element inTruckingCompaniesElement, TruckDriver inTruckDriver) throws BizViolation {
		List trkCoList = inTruckingCompaniesElement.getChildren("trucking-company", inTruckingCompaniesElement.getNamespace());
		Set<TruckCompanyDriver> trkCoDriverSet = new HashSet<TruckCompanyDriver>();
		Iterator itr = trkCoList.iterator();
		while (itr.hasNext()) {
			Element trkcCoElement = (Element) itr.next();

			TruckingCompany truckingCompany = (TruckingCompany) getRequiredAttributeValue(trkcCoElement, "id", TruckingCompany.class);

			// findOrCreate means a company listed twice, or a link that already exists, ends up as
			// one link, not two.
			TruckCompanyDriver trkCoDriver = TruckCompanyDriver.findOrCreateTruckCompanyDriver(truckingCompany, inTruckDriver);
			setOptionalDateProperty(trkcCoElement, "agreement-expiration", trkCoDriver, RoadField.TRKC_DRIVER_EXPIRATION);
			// The set gathers exactly the links named in this element. The replace step below
			// compares stored links against it.
			trkCoDriverSet.add(trkCoDriver);
		}


		// in replace mode, drop the driver's trucking company links that were not listed
		if (updateModeIsReplace(inTruckingCompaniesElement)) {
			// The query loads every stored link for this driver by its gkey, including the ones
			// just found or created above.
			DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver")
							.addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inTruckDriver.getDriverGkey()));
			List trkcdrvList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			Iterator itr1 = trkcdrvList.iterator() ;
			while (itr1.hasNext()) {
				TruckCompanyDriver trkcdrv = (TruckCompanyDriver) itr1.next() ;
				// Membership is decided by HashSet, so it relies on TruckCompanyDriver's equals
				// and hashCode. A stored link absent from the listed set is deleted.
				if (!trkCoDriverSet.contains(trkcdrv)) {
					HibernateApi.getInstance().delete(trkcdrv);
					
				}
			}
		}
	}

}
