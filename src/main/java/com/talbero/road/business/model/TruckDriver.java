/*
 * Models a truck driver persisted through Hibernate and identified by a driver id derived from its
 * card id or license fields. Static finders look drivers up by card id, then by license number, in
 * three variants: active drivers only, any life cycle state, or obsolete drivers only.
 * findOrCreate builds on the active-only lookup and saves a new driver when it finds none.
 * Instance methods check whether a driver is suspended or banned at the gate, validate deletions
 * and field changes, and work out the delivery groups a driver may serve right now.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.OrderPurposeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.extension.business.IExtensibleEntity;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.DriverStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

public class TruckDriver extends TruckDriverHbr implements IObsoleteable, IExtensibleEntity {


	public TruckDriver() {
		// New drivers start ACTIVE, which is what the active-only finders filter on, so a freshly
		// created driver is found by later lookups.
		this.setDriverLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}

	/**
	 * Thin wrapper around the driver life cycle state field
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setDriverLifeCycleState(inLifeCycleState);
	}

	/**
	 * Thin wrapper around the driver life cycle state field
	 */
	public LifeCycleStateEnum getLifeCycleState() {
		return getDriverLifeCycleState();
	}

	public MetafieldId getScopeFieldId() {
		return RoadField.DRIVER_SCOPE;
	}

	public MetafieldId getNaturalKeyField() {
		return RoadField.DRIVER_ID;
	}

	public ScopeEnum getMinimumScope() {
		return ScopeEnum.COMPLEX;
	}

	public void setDriverCardId(String inDriverCardId) {
		// Each of the three identity setters re-derives the driver id, so the id follows whichever
		// card or license field was set last.
		super.setDriverCardId(inDriverCardId);
		setDriverId();
	}

	public void setDriverLicenseNbr(String inDriverLicenseNbr) {
		super.setDriverLicenseNbr(inDriverLicenseNbr);
		setDriverId();
	}

	public void setDriverLicenseState(String inDriverLicenseState) {
		super.setDriverLicenseState(inDriverLicenseState);
		setDriverId();
	}

	public void updateDriverHazLicenseExp(Date inDriverHazLicenseExp) {
		this.setDriverHazLicenseExp(inDriverHazLicenseExp);
	}

	private void setDriverId() {
		// The card id wins over the license. Card "A1" gives "card=A1"; with no card, license
		// "123" and state "XY" give "license=XY:123", and a null state gives "license=:123". With
		// neither set, the driver id is left as it was.
		if (getDriverCardId() != null)
			super.setDriverId("card=" + getDriverCardId());
		else if (getDriverLicenseNbr() != null)
			super.setDriverId("license=" + (getDriverLicenseState() == null ? "" : getDriverLicenseState()) + ":" + getDriverLicenseNbr());
	}


	/**
	 * Will always return a valid TruckDriver, either by reading an existing driver, or by creating a new one
	 */
	public static TruckDriver findOrCreate(String inName, String inLicNbr, String inCardId, TruckingCompany inTrkc, Truck inTruck, String inCallupId) {
		TruckDriver driver = null;
		// The lookup only sees ACTIVE drivers, so a matching obsolete driver is not returned, and
		// a new driver is created beside it.
		driver = findDriverByCardIdOrLicenseNbr(inCardId, inLicNbr);
		if (driver == null) {
			driver = createTruckDriver(inName, inLicNbr, inCardId, inTrkc, inTruck, inCallupId);
		}

		return driver;
	}

	public static TruckDriver createTruckDriver(String inName, String inLicNbr, String inCardId, TruckingCompany inTrkc, Truck inTruck, String inCallupId) {
		TruckDriver driver;
		driver = new TruckDriver();
		driver.setDriverName(inName);
		// The license is set before the card, so when both are given the later card setter
		// overwrites the license-based id with the "card=" form. The license state is not set
		// here, so a license-only driver gets an id like "license=:123".
		driver.setDriverLicenseNbr(inLicNbr);
		driver.setDriverCardId(inCardId);
		driver.setDriverTrkCo(inTrkc);
		driver.setDriverTruck(inTruck);
		driver.setDriverStatus(DriverStatusEnum.OK);
		driver.setDriverBatNbr(inCallupId);
		// The new driver is saved in the current Hibernate session before it is returned, so
		// callers receive a persistent entity.
		HibernateApi.getInstance().save(driver);

		return driver;
	}

	public static TruckDriver findDriverByLicNbr(String inLicNbr) {
		TruckDriver driver = null;
		// A null or empty license number returns null without running a query.
		if (StringUtils.hasLength(inLicNbr)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver")
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LICENSE_NBR, inLicNbr))
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return driver;
	}


	public static TruckDriver findDriverByCardId(String inCardId) {
		TruckDriver driver = null;
		if (StringUtils.hasLength(inCardId)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver")
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, inCardId))
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return driver;
	}

	public static TruckDriver findDriverByCardIdOrLicenseNbr(String inCardId, String inLicenseNbr) {
		TruckDriver driver = null;
		// The license number is tried only when no card id was given or the card lookup found
		// nothing.
		if (StringUtils.hasLength(inCardId))
			driver = findDriverByCardId(inCardId);
		if (driver == null && StringUtils.hasLength(inLicenseNbr))
			driver = findDriverByLicNbr(inLicenseNbr);
		return driver;
	}

	public static TruckDriver findDriverByLicNbrIgnoreLifeCycleState(String inLicNbr) {
		TruckDriver driver = null;
		if (StringUtils.hasLength(inLicNbr)) {
			// There is no life cycle predicate, so obsolete and active drivers alike can match.
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver").addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LICENSE_NBR, inLicNbr));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return driver;
	}


	public static TruckDriver findDriverByCardIdIgnoreLifeCycleState(String inCardId) {
		TruckDriver driver = null;
		if (StringUtils.hasLength(inCardId)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver").addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, inCardId));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return driver;
	}

	public static TruckDriver findDriverIgnoreLifeCycleState(String inCardId, String inLicenseNbr) {
		TruckDriver driver = null;
		if (StringUtils.hasLength(inCardId))
			driver = findDriverByCardIdIgnoreLifeCycleState(inCardId);
		if (driver == null && StringUtils.hasLength(inLicenseNbr))
			driver = findDriverByLicNbrIgnoreLifeCycleState(inLicenseNbr);
		return driver;
	}


	public BizViolation validateDeletion() {
		// Each later reference check chains its violation onto the result so far, and the driver
		// id fills the message.
		BizViolation bv = super.validateDeletion();

		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
				.addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_DRIVER, this.getDriverGkey()));
		// Drivers still referenced by truck visit details cannot be deleted.
		if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_EXIST, null, this.getDriverId());
		}

		dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_TRUCK_DRIVER, this.getDriverGkey()));
		if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRUCK_VISIT_APPOINTMENT_EXIST, bv, this.getDriverId());
		}

		dq = QueryUtils.createDomainQuery("GateAppointment")
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_DRIVER, this.getDriverGkey()));
		if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_DRIVER_WITH_TRANSACTION_APPOINTMENT_EXIST, bv, this.getDriverId());
		}

		DomainQuery trkcdrvDq;
		// The driver's trucking company link rows are deleted and flushed before returning,
		// whether or not a violation was built above.
		trkcdrvDq = QueryUtils.createDomainQuery("TruckCompanyDriver")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, this.getDriverGkey()));
		HibernateApi.getInstance().deleteByDomainQuery(trkcdrvDq);
		HibernateApi.getInstance().flush();

		return bv;
	}


	public static TruckDriver findObsDriverByCardIdOrLicNbr(String inCardId, String inLicenseNbr) {
		TruckDriver driver = null;
		// Same card-then-license order as the other finders, but only OBSOLETE drivers match.
		if (StringUtils.hasLength(inCardId)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver")
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, inCardId))
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LIFE_CYCLE_STATE, LifeCycleStateEnum.OBSOLETE));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		if (driver == null && StringUtils.hasLength(inLicenseNbr)) {
			DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver")
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LICENSE_NBR, inLicenseNbr))
					.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_LIFE_CYCLE_STATE, LifeCycleStateEnum.OBSOLETE));
			driver = (TruckDriver) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return driver;
	}


	/**
	 * Validate suspended state of the Truck Driver
	 * @throws BizViolation if the driver is suspended
	 */
	public void validateTruckDriverSuspended() throws BizViolation {
		if (isTruckDriverSuspended()) {
			// The driver name and the suspension date fill the message.
			throw BizViolation.create(RoadPropertyKeys.GATE__DRIVER_SUSPENDED, null, getDriverName(), getDriverSuspended());
		}
	}

	/**
	 * Check if the truck driver is suspended
	 */
	public boolean isTruckDriverSuspended() {
		boolean isSuspended = false;
		// A null suspension date means not suspended. Otherwise the driver is suspended from that
		// instant on: at date minus 1 ms this returns false, at the date itself true.
		if (getDriverSuspended() != null) {
			long now = ArgoUtils.timeNowMillis();
			if (now >= getDriverSuspended().getTime()) {
				isSuspended = true;
			}
		}
		return isSuspended;
	}


	/**
	 * Check if the truck driver is banned, without regard to a transaction subtype
	 */
	public boolean isTruckDriverBanned() {
		// With a null subtype none of the four RCVONLY subtypes can match, so only BANNED status
		// counts here.
		return isTruckDriverBanned(null);
	}

	public boolean isInternal() {
		// A null internal flag counts as not internal.
		return Boolean.TRUE.equals(getDriverIsInternal());
	}

	/**
	 * A BANNED driver is always banned; a RCVONLY driver is banned for the DC, DI, DM and DE subtypes.
	 */
	public boolean isTruckDriverBanned(TranSubTypeEnum inSubType) {
		// Besides returning true, each banned outcome appends a SEVERE message naming the driver
		// to the shared message collector, so repeated calls add repeated messages.
		boolean banned = false;
		if (DriverStatusEnum.BANNED.equals(getDriverStatus())) {
			banned = true;
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DRIVER_BANNED, null, new String[]{getDriverName()});
		} else if (DriverStatusEnum.RCVONLY.equals(getDriverStatus()) &&
				(TranSubTypeEnum.DC.equals(inSubType) || TranSubTypeEnum.DI.equals(inSubType) ||  TranSubTypeEnum.DM.equals(inSubType) || TranSubTypeEnum.DE.equals(inSubType))) {
			banned = true;
			RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DRIVER_RCVONLY, null, new String[]{getDriverName()});
		}
		return  banned;
	}

	public BizViolation validateChanges(FieldChanges inFieldChanges) {
		BizViolation bv = null;

		// A driver needs a license number or a card id; without either the method returns at once
		// and the superclass validation is not run.
		if ((!StringUtils.hasLength(getDriverLicenseNbr())) && (!StringUtils.hasLength(getDriverCardId()))) {
			return BizViolation.create(RoadPropertyKeys.DRIVER__LICENSE_OR_CARD_ID_REQUIRED, bv);
		}
		bv = super.validateChanges(inFieldChanges);
		// the batch number must be unique
		if (inFieldChanges.hasFieldChange(RoadField.DRIVER_BAT_NBR)) {
			// A null batch number is not checked for uniqueness.
			if (this.getDriverBatNbr() != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("TruckDriver");
				dq.addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_BAT_NBR, this.getDriverBatNbr()));
				// An unsaved driver has no gkey yet, so every driver with this batch number counts
				// as a clash; a saved one excludes itself.
				if (this.getDriverGkey() != null) dq.addDqPredicate(PredicateFactory.ne(RoadField.DRIVER_GKEY, this.getDriverGkey()));
				List drivers = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				if (drivers.size() > 0) {
					for (Iterator it=drivers.iterator(); it.hasNext();) {
						TruckDriver otherDriver = (TruckDriver) it.next();
						// One violation is chained per other driver using the number, so two
						// clashing drivers give two messages.
						bv = BizViolation.create(RoadPropertyKeys.DRIVER__BAT_NOT_UNIQUE, bv, this.getDriverName(), this.getDriverBatNbr(), otherDriver.getDriverName());
					}
				}
			}

		}
		// The hazardous license number and its expiry date must be given together: a number
		// without a date fails here, a date without a number fails below.
		if (StringUtils.hasText(getDriverHazLicenseNbr()) && getDriverHazLicenseExp()==null) {
			bv = BizViolation.create(RoadPropertyKeys.GATE__DRIVER_NO_HAZARD_LIC_EXPIRE_DATE, bv, this.getDriverName(), this.getDriverHazLicenseNbr());
		}
		if (getDriverHazLicenseExp()!=null && !StringUtils.hasText(getDriverHazLicenseNbr())) {
			bv = BizViolation.create(RoadPropertyKeys.GATE__DRIVER_HAZARD_LIC_NBR_REQUIRED, bv, this.getDriverName(), this.getDriverHazLicenseExp());
			}

		return bv;
	}

	public Object getTrkTableKey() {
		// Both table keys resolve to the driver's own gkey.
		return getDriverGkey();
	}


	public Object getTruckingCompanyTableKey() {
		return getDriverGkey();
	}

	public void updateLastTrkcDrivern(TruckingCompany inTrkc) {
		this.setDriverTrkCo(inTrkc);
	}

	/**
	 * This API will get the Delivery Group(s) for a driver at a given time.
	 *
	 * @param inDriverId the card id of the driver
	 * @return : List of present delivery Group(s)
	 */
	public static List findDeliveryGroupByDriver(String inDriverId) {
		/**
		 * A list of present Delivery Groups based on the Trucking Companies and the Group Time Delivery Start Date and End Date for a given driver
		 */
		List grpForPresentDelTime;
		/**
		 * A list of all Delivery Groups for a driver. However it does not take care the Time delivery Start Date and End Date.
		 */
		List grpForTrkCo;
		/**
		 * A list of all Delivery Groups for Trucking Companies and having containers in yard for a driver.
		 */
		List grpForCtrsInYard;

		grpForPresentDelTime = new ArrayList();
		grpForTrkCo = new ArrayList();
		grpForCtrsInYard = new ArrayList();

		// The argument is matched as a card id against active drivers only; an unknown card yields
		// the empty list.
		TruckDriver trkcDriver = TruckDriver.findDriverByCardId(inDriverId);

		if (trkcDriver != null) {
			List trkcCos = findTruckingCompaniesForDriver(trkcDriver);

			for (Iterator trkcCoItr = trkcCos.iterator(); trkcCoItr.hasNext();) {
				Facility grpDestFacility = null;
				OrderPurpose grpDestPurpose = null;
				TruckCompanyDriver trkcCoDrv = null;

				trkcCoDrv = (TruckCompanyDriver) trkcCoItr.next();
				/**
				 * All the groups attached to this Trucking company
				 */
				Set groupBzuSet = trkcCoDrv.getTrkcdrvTrkCo().getBzuGrpSet();
				// Each trucking company link yields that company's group set, and the groups are
				// pooled across all the driver's companies.
				for (Iterator groupBzuSetItr = groupBzuSet.iterator(); groupBzuSetItr.hasNext();) {
					Group grp = (Group) groupBzuSetItr.next();
					/**
					 * Consider only the active groups for this trucking company
					 */
					if (grp.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE)) {
						grpDestPurpose = grp.getGrpPurpose();
						grpDestFacility = grp.getGrpDestinationFacility();
						/**
						 * Consider the Delivery Groups for a Trucking Company
						 */
						if (grpDestPurpose != null && grpDestFacility != null && OrderPurposeEnum.IFT.getId().equals(grpDestPurpose.getOrderpurposeId())
								&& (!grpForTrkCo.contains(grp))) {
							grpForTrkCo.add(grp);
						}
					}
				}
			}

			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

			// if there are no dlvry groups for this truck driver for all his Delivery Trucking companies
			// return empty list for grpForPresentDelTime
			for (Iterator grpForTrkCoItr = grpForTrkCo.iterator(); grpForTrkCoItr.hasNext();) {
				Group grp = (Group) grpForTrkCoItr.next();
				// Yard presence is checked at the facility bound to the current thread.
				if (umgr.isAnyUnitInYardForGroupId(ContextHelper.getThreadFacility(), grp)) {
					grpForCtrsInYard.add(grp);
				}
			}

			// A missing bound leaves that side of the window open. Start 08:00 and end 17:00
			// include a group at 12:00, and no bounds at all always include it. before and after
			// are strict, so a start exactly equal to now excludes the group.
			Date rightNow = DateUtil.getDSTSafeCalendarTime(Calendar.getInstance());
			for (Iterator grpForCtrsInYardItr = grpForCtrsInYard.iterator(); grpForCtrsInYardItr.hasNext();) {

				Group grp = (Group) grpForCtrsInYardItr.next();
				Date deliveryStartTime = grp.getGrpTimeStartDelivery();
				Date deliveryEndTime = grp.getGrpTimeEndDelivery();

				if (deliveryStartTime != null && deliveryEndTime != null) {
					if (deliveryStartTime.before(rightNow) && deliveryEndTime.after(rightNow)) {
						grpForPresentDelTime.add(grp);
					}
				} else if (deliveryStartTime != null && deliveryEndTime == null) {
					if (deliveryStartTime.before(rightNow)) {
						grpForPresentDelTime.add(grp);
					}
				} else if (deliveryStartTime == null && deliveryEndTime != null) {
					if (deliveryEndTime.after(rightNow)) {
						grpForPresentDelTime.add(grp);
					}
				} else {
					// No time restrictions for this group
					grpForPresentDelTime.add(grp);
				}
			}
		}
		return grpForPresentDelTime;

	}

	/**
	 * Finds the trucking company links for a driver
	 */
	private static List findTruckingCompaniesForDriver(TruckDriver inTrkcDriver) {
		// Returns the TruckCompanyDriver link rows, not the companies; the caller reaches each
		// company through getTrkcdrvTrkCo.
		DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver").addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inTrkcDriver.getDriverGkey()));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


}
